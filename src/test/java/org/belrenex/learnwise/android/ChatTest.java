/*
 * These tests open ChatActivity under Robolectric from a home screen signed in as a student or
 * faculty user. Each launch intent carries a batch object built from JSON, as that role's batch
 * list would supply it. The tests check the rendered RecyclerView rows against the backend store's
 * chats list, which holds two batch-1 messages before anything is posted. Rows are read only after
 * the list reaches the expected count and its last row is bound.
 */
package org.belrenex.learnwise.android;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import org.belrenex.learnwise.android.activities.ChatActivity;
import org.belrenex.learnwise.android.models.BatchListModel;
import org.belrenex.learnwise.android.models.newmodels.BatchesDataModel;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.net.URLDecoder;
import java.util.List;

import backend.Store;
import org.belrenex_foundation.learnwise.android.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Batch chat: one batch's messages, posting a message, and who may take part. */
public class ChatTest extends AppTestBase {

    private static final String STUDENT = "student@harbor-tech.example";
    private static final String FACULTY = "faculty@harbor-tech.example";

    /** The batch as the batch lists hand it to the chat button: id and name. */
    private static <T> T batch(String id, String name, Class<T> type) {
        // Being generic lets one helper serve both the faculty type BatchesDataModel.Batches and
        // the student type BatchListModel.Batch, with Gson filling whichever fields each class
        // maps to "id" and "batch_name".
        JsonObject batch = new JsonObject();
        batch.addProperty("id", id);
        batch.addProperty("batch_name", name);
        return new Gson().fromJson(batch, type);
    }

    private static RecyclerView waitForMessages(ChatActivity chat, int count) {
        RecyclerView list = chat.findViewById(R.id.recycler_chat);
        // A matching item count alone is not enough: the last position must also have a bound view
        // holder, so that rowAt can read every row up to count - 1.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == count
                && list.findViewHolderForAdapterPosition(count - 1) != null);
        return list;
    }

    private List<JsonObject> chats() {
        return backend.store().chats;
    }

    private static boolean readBy(JsonObject message, String userId) {
        // Searching for the id in quotes inside the array's JSON text keeps "1" from matching
        // "11".
        return message.getAsJsonArray("_read_by").toString().contains("\"" + userId + "\"");
    }

    @Test
    public void facultyReadsTheBatchChatAndPostsAMessageAsTyped() throws Exception {
        HomeActivity home = openHome(FACULTY);
        // FacultyBatchesAdapter's chat button.
        Intent intent = ChatActivity.newIntent(home, batch("1", "Marketing Morning", BatchesDataModel.Batches.class));
        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, intent).setup().get();

        RecyclerView list = waitForMessages(chat, 2);
        // The faculty user's own message shows in userLayout, while another member's message shows
        // in participantLayout with a name.
        assertEquals(View.VISIBLE, rowAt(list, 0).findViewById(R.id.userLayout).getVisibility());
        assertEquals("Welcome to Marketing Morning! Questions go here.", text(rowAt(list, 0), R.id.tv_chat_message));
        assertEquals(View.VISIBLE, rowAt(list, 1).findViewById(R.id.participantLayout).getVisibility());
        assertEquals("Siti Rahma", text(rowAt(list, 1), R.id.tv_participant_name));
        assertEquals("Thanks, see you in Room 12.", text(rowAt(list, 1), R.id.tv_participant_chat_message));

        // The '+', ':' and '%' characters make the check below meaningful: URLDecoder turns a raw
        // '+' into a space and fails on "% ", so the stored message must be URL-encoded.
        String typed = "Budget: 5+5 = 100% sure";
        type(chat.getWindow().getDecorView(), R.id.edt_chat_msg, typed);
        click(chat.getWindow().getDecorView(), R.id.rel_send_container);
        waitForMessages(chat, 3);
        assertEquals(typed, text(rowAt(list, 2), R.id.tv_chat_message));
        // Sending also clears the input field.
        assertEquals("", text(chat.getWindow().getDecorView(), R.id.edt_chat_msg));
        JsonObject stored = chats().get(2);
        assertEquals("1", Store.text(stored, "_batch_id"));
        // The sender is stored as user "2", the faculty account; the student is user "1", as the
        // read checks in the next test show.
        assertEquals("2", Store.text(stored, "user_id"));
        assertEquals(typed, URLDecoder.decode(Store.text(stored, "message"), "UTF-8"));
    }

    @Test
    public void studentOpeningTheChatSeesTheMessagesAndTheyCountAsRead() {
        // Opening the chat must change the store: the first message is unread by the student
        // beforehand and read afterwards.
        assertFalse(readBy(chats().get(0), "1"));
        HomeActivity home = openHome(STUDENT);
        // MyCoursesFragment's chat button.
        Intent intent = ChatActivity.newIntent(home, batch("1", "Marketing Morning", BatchListModel.Batch.class));
        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, intent).setup().get();

        RecyclerView list = waitForMessages(chat, 2);
        // Seen by the student, the first message is someone else's, and the second is the
        // student's own.
        assertEquals("Budi Santoso", text(rowAt(list, 0), R.id.tv_participant_name));
        assertEquals(View.VISIBLE, rowAt(list, 1).findViewById(R.id.userLayout).getVisibility());
        assertTrue(readBy(chats().get(0), "1"));
    }

    @Test
    public void anEmptyChatShowsItsEmptyStateAndBlankInputSendsNothing() {
        HomeActivity home = openHome(FACULTY);
        ChatActivity empty = Robolectric.buildActivity(ChatActivity.class,
                ChatActivity.newIntent(home, batch("2", "Founders Evening", BatchesDataModel.Batches.class))).setup().get();
        waitFor(() -> empty.findViewById(R.id.rel_empty_chatlist).getVisibility() == View.VISIBLE);
        // Blank input sends nothing.
        type(empty.getWindow().getDecorView(), R.id.edt_chat_msg, "   ");
        click(empty.getWindow().getDecorView(), R.id.rel_send_container);
        // The store still holds only the two batch-1 messages, so whitespace-only input stored
        // nothing.
        assertEquals(2, chats().size());
    }

    @Test
    public void aStudentWhoIsNotInTheBatchIsRefused() {
        HomeActivity home = openHome(STUDENT);
        // Batch 3: the student has only asked to join.
        ChatActivity refused = Robolectric.buildActivity(ChatActivity.class,
                ChatActivity.newIntent(home, batch("3", "Marketing Weekend", BatchListModel.Batch.class))).setup().get();
        waitFor(() -> hasText(refused.getWindow().getDecorView(), "Error: You are not a member of this batch."));
    }
}
