/*
 * Drives the quiz area under Robolectric against the test backend's store. openQuizList opens home
 * as the student, taps Quiz in the drawer, clicks the only course row and builds QuizListActivity
 * from the intent that click started. The first test takes a quiz: it fetches the quiz page over
 * HTTP the way the WebView would, posts answers, finds the bridge call in the answer page's script
 * and invokes the registered bridge itself. It then pauses and resumes the list so that the
 * recorded attempt shows up. The second test seeds attempts before the list loads and checks that
 * a further attempt is refused.
 */
package org.belrenex.learnwise.android;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;

import com.google.gson.JsonObject;

import org.belrenex.learnwise.android.activities.QuizListActivity;
import org.belrenex.learnwise.android.fragments.QuizCourseListFragment;
import org.belrenex.learnwise.android.utility.DrawerItemType;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import backend.Store;
import org.belrenex_foundation.learnwise.android.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Quizzes from the drawer: the courses with quizzes, a course's quizzes with the attempts, taking
 * one in the quiz page, whose script reports to the app's bridge, and the final assessment.
 */
public class QuizTest extends AppTestBase {

    /**
     * The seeded account that openHome signs in as; the drawer should list one course with quizzes
     * for it.
     */
    private static final String STUDENT = "student@harbor-tech.example";

    /** Drawer → Quiz → the course's row: its quiz list once loaded. */
    private ActivityController<QuizListActivity> openQuizList() {
        HomeActivity home = openHome(STUDENT);
        QuizCourseListFragment courses = tapAndWait(home, DrawerItemType.QUIZ, QuizCourseListFragment.class);
        RecyclerView list = courses.getView().findViewById(R.id.quizrecycler_view);
        // The course list fills after a backend answer, so the test waits until exactly one row is
        // present before reading it.
        waitFor(() -> list.getChildCount() == 1);
        assertEquals("Digital Marketing Basics", text(list.getChildAt(0), R.id.txt_quiz_list));
        list.getChildAt(0).findViewById(R.id.rel_quiz_list).performClick();
        // lastStarted(home) is the intent the row click started, so the activity is built with
        // whatever extras the course row put into it.
        ActivityController<QuizListActivity> quizzes = Robolectric.buildActivity(QuizListActivity.class, lastStarted(home)).setup();
        View button = quizzes.get().findViewById(R.id.final_assessment);
        // The final-assessment button turning visible is the sign that the course's quizzes have
        // loaded; callers rely on it before reading rows.
        waitFor(() -> button.getVisibility() == View.VISIBLE);
        return quizzes;
    }

    /**
     * Looked up on each call so that waits and later reads see the rows the adapter currently
     * holds, including after a reload.
     */
    private static RecyclerView quizRows(QuizListActivity activity) {
        return activity.findViewById(R.id.my_recycler_view);
    }

    /** What the WebView does with a page: GET it, or POST a form to it. */
    private static String fetch(String url, String form) throws Exception {
        // A null form means a plain GET; a non-null form makes setDoOutput switch
        // HttpURLConnection to POST. The form is written as given, so callers pass it already
        // URL-encoded (as in "q0=0&q1=1"). The whole body is read into memory in 4096-byte chunks
        // until read returns -1, and it is decoded as UTF-8 whatever the response headers say.
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        if (form != null) {
            connection.setDoOutput(true);
            try (OutputStream out = connection.getOutputStream()) {
                out.write(form.getBytes(StandardCharsets.UTF_8));
            }
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (InputStream in = connection.getInputStream()) {
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) > 0; ) {
                bytes.write(buffer, 0, n);
            }
        }
        return new String(bytes.toByteArray(), StandardCharsets.UTF_8);
    }

    private static void addAttempt(Store store, String nid) {
        // Builds a completed attempt for user id "1" on quiz nid, with a fresh id from the store;
        // tests call it before the list is opened so that the first load counts it.
        JsonObject attempt = new JsonObject();
        attempt.addProperty("id", store.newToken());
        attempt.addProperty("_quiz_nid", nid);
        attempt.addProperty("_user_id", "1");
        attempt.addProperty("_completed", true);
        store.quizAttempts.add(attempt);
    }

    @Test
    public void studentTakesAQuizAndIsOfferedTheFinalAssessment() throws Exception {
        ActivityController<QuizListActivity> controller = openQuizList();
        QuizListActivity quizzes = controller.get();
        // The disabled quiz is left out; the final assessment waits for the enabled quizzes.
        waitFor(() -> quizRows(quizzes).getChildCount() == 1);
        View row = quizRows(quizzes).getChildAt(0);
        assertEquals("Channels check", text(row, R.id.txt_quiz_name));
        assertEquals("Your attempts: 0", text(row, R.id.tv_total_score));
        assertFalse(quizzes.findViewById(R.id.final_assessment).isEnabled());

        // Starting the quiz may happen after an asynchronous step, hence the wait on
        // peekNextStartedActivity before the intent is consumed with getNextStartedActivity.
        click(row, R.id.tv_take_quiz);
        waitFor(() -> shadowOf(quizzes).peekNextStartedActivity() != null);
        Intent intent = shadowOf(quizzes).getNextStartedActivity();
        assertEquals(BatchQuizActivity.class.getName(), intent.getComponent().getClassName());
        BatchQuizActivity quiz = Robolectric.buildActivity(BatchQuizActivity.class, intent).setup().get();
        WebView web = quiz.findViewById(R.id.quizWebView);
        String url = shadowOf(web).getLastLoadedUrl();
        // The quiz page must load exactly the url extra it was started with; the HTTP fetches
        // below reuse that URL.
        assertEquals(intent.getStringExtra("url"), url);

        // The page: the questions as a form; the answers posted; the answer page's script calls the bridge.
        String page = fetch(url, null);
        assertTrue(page.contains("Which channel reaches people who search for a product?"));
        // Posting q0=0&q1=1 answers both questions; the answer page embeds a Quiz.onQuizComplete
        // call with four integers, which the regex captures in order.
        String answer = fetch(url, "q0=0&q1=1");
        Matcher call = Pattern.compile("Quiz\\.onQuizComplete\\((\\d+), (\\d+), (\\d+), (\\d+)\\)").matcher(answer);
        assertTrue(call.find());
        assertEquals("2, 0, 0, 1", call.group(1) + ", " + call.group(2) + ", " + call.group(3) + ", " + call.group(4));
        // getJavascriptInterface returns the object the activity registered under the name "Quiz".
        // Reflection is used because its class is not visible here, so onQuizComplete must be
        // public and take exactly four ints.
        Object bridge = shadowOf(web).getJavascriptInterface("Quiz");
        bridge.getClass().getMethod("onQuizComplete", int.class, int.class, int.class, int.class)
                .invoke(bridge, 2, 0, 0, 1);
        // Receiving the completion call makes the quiz activity finish itself.
        assertTrue(quiz.isFinishing());

        // Back on the list: one attempt, and the final assessment is open.
        controller.pause().resume();
        waitFor(() -> quizzes.findViewById(R.id.final_assessment).isEnabled());
        waitFor(() -> "Your attempts: 1".equals(text(quizRows(quizzes).getChildAt(0), R.id.tv_total_score)));
        // This test starts with no attempts for the student ("Your attempts: 0"), so the first
        // stored attempt is expected to be the one just posted, with 2 correct answers.
        JsonObject attempt = backend.store().quizAttempts.get(0);
        assertEquals("101", Store.text(attempt, "_quiz_nid"));
        assertEquals(2, attempt.get("_correct").getAsInt());
        assertTrue(Store.flag(attempt, "_completed"));
    }

    @Test
    public void usedUpAttemptsAreRefused() {
        // Two attempts at quiz 101 use up that quiz's attempts, and the attempt at 109 is the
        // third record; all three exist before the first load.
        addAttempt(backend.store(), "101");
        addAttempt(backend.store(), "101");
        addAttempt(backend.store(), "109");
        QuizListActivity quizzes = openQuizList().get();
        View finalAssessment = quizzes.findViewById(R.id.final_assessment);
        waitFor(finalAssessment::isEnabled);
        // With no attempts left, the row hides its take-quiz action rather than disabling it.
        assertEquals(View.GONE, quizRows(quizzes).getChildAt(0).findViewById(R.id.tv_take_quiz).getVisibility());

        // A refused final assessment only shows the error toast: no activity is started and the
        // store still holds exactly the three seeded attempts.
        finalAssessment.performClick();
        waitFor(() -> "Error: You have no attempts left for this quiz.".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(null, shadowOf(quizzes).getNextStartedActivity());
        assertEquals(3, backend.store().quizAttempts.size());
    }
}
