package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Calls of the batch chat: one batch's messages (which marks them seen by the reader) and posting a
 * message. Only the batch's faculty and its enrolled students take part. The message text is kept
 * as the app sends it (URL-encoded); the batch views count the unseen ones (Courses.unreadChats).
 */
final class ChatRoutes {

    private ChatRoutes() {
    }

    static void register(BackendServer server) {
        server.route("GET", "chats/{batchId}", ChatRoutes::messages);
        server.route("POST", "chats/post", ChatRoutes::post);
    }

    private static Reply messages(Call call) {
        JsonObject user = call.user();
        return chatView(call, chatBatch(call, user, call.path("batchId")), user);
    }

    private static Reply post(Call call) {
        JsonObject user = call.user();
        String text = call.required("message");
        JsonObject batch = chatBatch(call, user, call.required("batch_id"));
        JsonObject message = new JsonObject();
        message.addProperty("id", call.store.newId());
        message.add("user_id", user.get("id"));
        message.addProperty("message", text);
        message.addProperty("created_at", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
        message.add("_batch_id", batch.get("id"));
        message.add("_read_by", new JsonArray());
        call.store.chats.add(message);
        return chatView(call, batch, user);
    }

    /** The batch of the id, when the user is one of its members. */
    private static JsonObject chatBatch(Call call, JsonObject user, String batchId) {
        JsonObject batch = Courses.batch(call.store, batchId);
        if (batch == null) {
            throw ApiError.notFound("Batch " + batchId);
        }
        if (!Courses.isMember(batch, user)) {
            throw new ApiError(403, 403, "You are not a member of this batch.");
        }
        return batch;
    }

    /** {chats: {data: [message with its sender under "user"]}}, oldest first; all now seen by the user. */
    private static Reply chatView(Call call, JsonObject batch, JsonObject user) {
        JsonArray items = new JsonArray();
        for (JsonObject message : Courses.chatMessages(call.store, Store.text(batch, "id"))) {
            JsonObject item = Store.publicCopy(message).getAsJsonObject();
            JsonObject sender = call.store.userById(Store.text(message, "user_id"));
            item.add("user", sender == null ? null : Courses.teacherView(call.store, sender));
            items.add(item);
            JsonArray readBy = message.getAsJsonArray("_read_by");
            if (!readBy.contains(user.get("id"))) {
                readBy.add(new JsonPrimitive(Store.text(user, "id")));
            }
        }
        JsonObject data = new JsonObject();
        data.add("chats", Store.dataList(items));
        return Reply.ok(data);
    }
}
