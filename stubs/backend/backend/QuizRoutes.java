package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.List;

/**
 * Quizzes of the courses a student is enrolled in: the courses with quizzes, a course's quiz list
 * with the student's attempts, the quiz page itself (a small HTML form; its answer page calls the
 * app's JavaScript bridge Quiz.onQuizComplete) and the final assessment, offered once the student
 * has attempted every enabled quiz of the course.
 */
final class QuizRoutes {

    private QuizRoutes() {
    }

    static void register(BackendServer server) {
        server.route("GET", "quizzes/mine", QuizRoutes::quizCourses);
        server.route("GET", "courses/{id}/quizzes", QuizRoutes::quizList);
        server.route("POST", "courses/{id}/final-assessment", QuizRoutes::finalAssessment);
        server.route("GET", "quizzes/url/{nid}", QuizRoutes::quizUrl);
        server.route("GET", "quizzes/page/{key}", QuizRoutes::quizPage);
        server.route("POST", "quizzes/page/{key}", QuizRoutes::submitQuiz);
    }

    /** The courses of the batches the user is enrolled in, each once. */
    private static List<JsonObject> enrolledCourses(Call call, JsonObject user) {
        List<JsonObject> courses = new ArrayList<>();
        for (JsonObject batch : call.store.batches) {
            JsonObject course = Courses.course(call.store, Store.text(batch, "_course_id"));
            if (Courses.ENROLLED.equals(Courses.studentStatus(batch, Store.text(user, "id")))
                    && course != null && !courses.contains(course)) {
                courses.add(course);
            }
        }
        return courses;
    }

    /** The course of the path, which the user must be enrolled in. */
    private static JsonObject enrolledCourse(Call call, JsonObject user, String courseId) {
        JsonObject course = Courses.course(call.store, courseId);
        if (course == null) {
            throw ApiError.notFound("Course");
        }
        if (!enrolledCourses(call, user).contains(course)) {
            throw new ApiError(403, 403, "You are not enrolled in this course.");
        }
        return course;
    }

    /** The course's quizzes; the final assessment only when asked for. */
    private static List<JsonObject> quizzesOf(Store store, String courseId, boolean finalAssessment) {
        List<JsonObject> quizzes = new ArrayList<>();
        for (JsonObject quiz : store.quizzes) {
            if (courseId.equals(Store.text(quiz, "_course_id")) && Store.flag(quiz, "_final") == finalAssessment) {
                quizzes.add(quiz);
            }
        }
        return quizzes;
    }

    /** How many times the user completed the quiz. */
    private static int attempts(Store store, JsonObject quiz, JsonObject user) {
        int count = 0;
        for (JsonObject attempt : store.quizAttempts) {
            if (Store.text(quiz, "nid").equals(Store.text(attempt, "_quiz_nid"))
                    && Store.text(user, "id").equals(Store.text(attempt, "_user_id")) && Store.flag(attempt, "_completed")) {
                count++;
            }
        }
        return count;
    }

    private static Reply quizCourses(Call call) {
        JsonArray courses = new JsonArray();
        for (JsonObject course : enrolledCourses(call, call.user())) {
            if (!quizzesOf(call.store, Store.text(course, "id"), false).isEmpty()) {
                JsonObject view = new JsonObject();
                view.add("id", course.get("id"));
                view.add("course_name", course.get("course_name"));
                courses.add(view);
            }
        }
        JsonObject data = new JsonObject();
        data.add("courses", Store.dataList(courses));
        return Reply.ok(data);
    }

    private static Reply quizList(Call call) {
        JsonObject user = call.user();
        JsonObject course = enrolledCourse(call, user, call.path("id"));
        JsonArray quizzes = new JsonArray();
        for (JsonObject quiz : quizzesOf(call.store, Store.text(course, "id"), false)) {
            JsonObject view = Store.publicCopy(quiz).getAsJsonObject();
            view.addProperty("quiz_count", quiz.getAsJsonArray("_questions").size());
            view.addProperty("quiz_attempt", attempts(call.store, quiz, user));
            quizzes.add(view);
        }
        return Reply.ok(quizzes);
    }

    /** Eligible once every enabled quiz of the course has a completed attempt. quiz_data is not needed. */
    private static Reply finalAssessment(Call call) {
        JsonObject user = call.user();
        JsonObject course = enrolledCourse(call, user, call.path("id"));
        List<JsonObject> finals = quizzesOf(call.store, Store.text(course, "id"), true);
        boolean eligible = !finals.isEmpty();
        for (JsonObject quiz : quizzesOf(call.store, Store.text(course, "id"), false)) {
            if (Store.flag(quiz, "enabled") && attempts(call.store, quiz, user) == 0) {
                eligible = false;
            }
        }
        JsonObject data = new JsonObject();
        data.addProperty("eligible", eligible);
        if (eligible) {
            JsonObject finalAssessment = new JsonObject();
            finalAssessment.add("nid", finals.get(0).get("nid"));
            data.add("final_assessment", finalAssessment);
        }
        return Reply.ok(data);
    }

    /** A new attempt at the quiz: the address of its page, keyed to the attempt (the page is opened without a token). */
    private static Reply quizUrl(Call call) {
        JsonObject user = call.user();
        JsonObject quiz = Store.find(call.store.quizzes, "nid", call.path("nid"));
        if (quiz == null) {
            throw ApiError.notFound("Quiz");
        }
        enrolledCourse(call, user, Store.text(quiz, "_course_id"));
        if (!Store.flag(quiz, "enabled") && !Store.flag(quiz, "_final")) {
            throw new ApiError(422, 422, "This quiz is not open.");
        }
        if (attempts(call.store, quiz, user) >= quiz.get("max_attempts").getAsInt()) {
            throw new ApiError(422, 422, "You have no attempts left for this quiz.");
        }
        JsonObject attempt = new JsonObject();
        attempt.addProperty("id", call.store.newToken());
        attempt.addProperty("_quiz_nid", Store.text(quiz, "nid"));
        attempt.addProperty("_user_id", Store.text(user, "id"));
        attempt.addProperty("_completed", false);
        call.store.quizAttempts.add(attempt);
        return Reply.ok(new JsonPrimitive(call.baseUrl + "quizzes/page/" + Store.text(attempt, "id")));
    }

    private static JsonObject openAttempt(Call call) {
        JsonObject attempt = Store.find(call.store.quizAttempts, "id", call.path("key"));
        if (attempt == null || Store.flag(attempt, "_completed")) {
            throw ApiError.notFound("Quiz attempt");
        }
        return attempt;
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static Reply page(String title, String body) {
        return Reply.html("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + escape(title)
                + "</title></head><body><h1>" + escape(title) + "</h1>" + body + "</body></html>");
    }

    /** The questions as a form of radio buttons q0, q1 … that posts back to this page. */
    private static Reply quizPage(Call call) {
        JsonObject quiz = Store.find(call.store.quizzes, "nid", Store.text(openAttempt(call), "_quiz_nid"));
        StringBuilder form = new StringBuilder("<form method=\"post\" action=\"" + BackendServer.PREFIX
                + "quizzes/page/" + call.path("key") + "\">");
        JsonArray questions = quiz.getAsJsonArray("_questions");
        for (int q = 0; q < questions.size(); q++) {
            JsonObject question = questions.get(q).getAsJsonObject();
            form.append("<p>").append(escape(Store.text(question, "question"))).append("</p>");
            JsonArray choices = question.getAsJsonArray("choices");
            for (int c = 0; c < choices.size(); c++) {
                form.append("<label><input type=\"radio\" name=\"q").append(q).append("\" value=\"").append(c)
                        .append("\">").append(escape(choices.get(c).getAsString())).append("</label><br>");
            }
        }
        form.append("<button type=\"submit\">Submit</button></form>");
        return page(Store.text(quiz, "quiz_name"), form.toString());
    }

    /** Scores the answers, completes the attempt and hands the counts to the app's bridge. */
    private static Reply submitQuiz(Call call) {
        JsonObject attempt = openAttempt(call);
        JsonObject quiz = Store.find(call.store.quizzes, "nid", Store.text(attempt, "_quiz_nid"));
        JsonArray questions = quiz.getAsJsonArray("_questions");
        int correct = 0;
        int unsure = 0;
        for (int q = 0; q < questions.size(); q++) {
            String answer = call.optional("q" + q);
            if (answer.isEmpty()) {
                unsure++;
            } else if (answer.equals(Store.text(questions.get(q).getAsJsonObject(), "answer"))) {
                correct++;
            }
        }
        int incorrect = questions.size() - correct - unsure;
        attempt.addProperty("_completed", true);
        attempt.addProperty("_correct", correct);
        attempt.addProperty("_incorrect", incorrect);
        attempt.addProperty("_unsure", unsure);
        int history = attempts(call.store, quiz, call.store.userById(Store.text(attempt, "_user_id")));
        return page(Store.text(quiz, "quiz_name"), "<p>" + correct + " of " + questions.size() + " correct</p>"
                + "<script>Quiz.onQuizComplete(" + correct + ", " + incorrect + ", " + unsure + ", " + history + ");</script>");
    }
}
