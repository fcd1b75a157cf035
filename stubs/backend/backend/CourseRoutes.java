/*
 * Serves the course screens' calls from the in-memory Store: register binds a method and path
 * pattern to each handler, and the handlers resolve the signed-in user through Call.user(), look
 * up courses, batches and agenda items through Courses, and answer with Reply. State changes are
 * made in place on the Store's JSON records: a student's status in a batch's "_students" map, an
 * agenda item's fields, and the user's "_baseline_answers". Those answers must be stored through
 * record/userAnswer before a student can join a batch of a course of type 1, and the course and
 * batch lists report whether they exist as "isBaslineAttempted".
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.util.Map;

/**
 * Calls of the course screens: the institute's courses, a student's courses and batches, joining
 * by a batch's unique id, withdrawing, the course plan and its agenda items, and the baseline
 * questionnaire.
 */
final class CourseRoutes {

    private CourseRoutes() {
    }

    static void register(BackendServer server) {
        server.route("GET", "users/faculty/check", CourseRoutes::facultyHasBatches);
        server.route("GET", "institute/courses", CourseRoutes::coursesOfInstitute);
        server.route("GET", "students/courses/all", CourseRoutes::allCoursesForStudent);
        server.route("GET", "students/courses/mine", CourseRoutes::myCourses);
        server.route("GET", "batches/uid/{uid}", CourseRoutes::batchByUid);
        server.route("POST", "batches/join-uid", CourseRoutes::joinByUid);
        server.route("POST", "batches/{id}/release", CourseRoutes::release);
        server.route("GET", "batches/{id}", CourseRoutes::batch);
        server.route("PUT", "batches/{id}/agenda/close", CourseRoutes::closeAgendaItem);
        server.route("POST", "agenda/edit/{id}", CourseRoutes::editAgendaItem);
        server.route("GET", "users/questions", CourseRoutes::baselineQuestions);
        server.route("POST", "record/userAnswer", CourseRoutes::baselineAnswers);
    }

    /** Whether the faculty teaches a batch that is not deleted. */
    private static Reply facultyHasBatches(Call call) {
        String userId = Store.text(call.user(), "id");
        boolean present = false;
        for (JsonObject batch : call.store.batches) {
            present |= userId.equals(Store.text(batch, "_teacher_id")) && !Store.flag(batch, "is_batch_deleted");
        }
        return Reply.ok(new JsonPrimitive(present));
    }

    /** {courses: {data: [...]}} of the user's institute. */
    private static Reply coursesOfInstitute(Call call) {
        JsonArray courses = new JsonArray();
        for (JsonObject course : Courses.coursesOfInstitute(call.store, call.user())) {
            courses.add(Courses.courseView(course));
        }
        JsonObject data = new JsonObject();
        data.add("courses", Store.dataList(courses));
        return Reply.ok(data);
    }

    /** The institute's courses with their open batches, as the student may join them. */
    private static Reply allCoursesForStudent(Call call) {
        JsonObject user = call.user();
        JsonArray courses = new JsonArray();
        for (JsonObject course : Courses.coursesOfInstitute(call.store, user)) {
            JsonArray batches = new JsonArray();
            boolean enrolled = false;
            for (JsonObject batch : Courses.batchesOfCourse(call.store, Store.text(course, "id"))) {
                enrolled |= Courses.ENROLLED.equals(Courses.studentStatus(batch, Store.text(user, "id")));
                if (Courses.isOpen(batch)) {
                    batches.add(Courses.batchView(call.store, batch, user));
                }
            }
            JsonObject view = Courses.courseView(course);
            view.addProperty("can_join_course", batches.size() > 0);
            view.addProperty("course_has_batch_which_user_already_enrolled_to", enrolled);
            view.add("batches", Store.dataList(batches));
            courses.add(view);
        }
        return Reply.ok(coursesData(user, courses));
    }

    /** The courses in which the student has a status in some batch, with those batches. */
    private static Reply myCourses(Call call) {
        JsonObject user = call.user();
        JsonArray courses = new JsonArray();
        for (JsonObject course : Courses.coursesOfInstitute(call.store, user)) {
            JsonArray batches = new JsonArray();
            for (JsonObject batch : Courses.batchesOfCourse(call.store, Store.text(course, "id"))) {
                if (Courses.studentStatus(batch, Store.text(user, "id")) != null) {
                    batches.add(Courses.batchView(call.store, batch, user));
                }
            }
            if (batches.size() > 0) {
                JsonObject view = Courses.courseView(course);
                view.add("batches", Store.dataList(batches));
                courses.add(view);
            }
        }
        return Reply.ok(coursesData(user, courses));
    }

    private static JsonObject coursesData(JsonObject user, JsonArray courses) {
        JsonObject list = Store.dataList(courses);
        list.addProperty("isBaslineAttempted", user.has("_baseline_answers"));
        JsonObject data = new JsonObject();
        data.add("courses", list);
        return data;
    }

    /** An open batch of the user's institute by its unique id, as the join preview reads it. */
    private static Reply batchByUid(Call call) {
        JsonObject user = call.user();
        JsonObject batch = Courses.batchByUid(call.store, call.path("uid"));
        JsonObject course = batch == null ? null : Courses.course(call.store, Store.text(batch, "_course_id"));
        if (course == null || !Store.text(user, "_institute_id").equals(Store.text(course, "_institute_id"))) {
            throw ApiError.notFound("Batch " + call.path("uid"));
        }
        if (!Courses.isOpen(batch)) {
            throw new ApiError(422, ApiError.VALIDATION, "This batch is closed and takes no new students.");
        }
        JsonObject data = new JsonObject();
        data.addProperty("id", Integer.parseInt(Store.text(batch, "id")));
        data.addProperty("batch_name", Store.text(batch, "batch_name"));
        data.addProperty("start_date", Store.text(batch, "start_date"));
        data.addProperty("course_id", Store.text(course, "id"));
        data.addProperty("isBaslineAttempted", user.has("_baseline_answers"));
        JsonArray approved = new JsonArray();
        for (Map.Entry<String, JsonElement> student : Courses.students(batch).entrySet()) {
            if (Courses.ENROLLED.equals(student.getValue().getAsString())) {
                JsonObject pivot = new JsonObject();
                pivot.addProperty("batch_id", Integer.parseInt(Store.text(batch, "id")));
                pivot.addProperty("student_id", Integer.parseInt(student.getKey()));
                pivot.addProperty("batch_student_status_id", 2);
                JsonObject entry = new JsonObject();
                entry.add("pivot", pivot);
                approved.add(entry);
            }
        }
        data.add("approved_students", approved);
        data.add("course", Courses.courseView(course));
        JsonObject teacher = call.store.userById(Store.text(batch, "_teacher_id"));
        data.add("teacher", teacher == null ? null : Courses.teacherView(call.store, teacher));
        return Reply.ok(data);
    }

    /**
     * Joins the student to the batch (auto-enrolled). A course of type 1 needs the baseline
     * questionnaire first; a blocked or already enrolled student is refused.
     */
    private static Reply joinByUid(Call call) {
        JsonObject user = call.user();
        JsonObject batch = Courses.batch(call.store, call.required("batch_id"));
        if (batch == null || !Courses.isOpen(batch) || !call.required("course_id").equals(Store.text(batch, "_course_id"))) {
            throw ApiError.notFound("Batch " + call.param("batch_id"));
        }
        JsonObject course = Courses.course(call.store, Store.text(batch, "_course_id"));
        if ("1".equals(Store.text(course, "course_type_id")) && !user.has("_baseline_answers")) {
            throw new ApiError(422, ApiError.VALIDATION, "Please answer the baseline questions before joining.");
        }
        String status = Courses.studentStatus(batch, Store.text(user, "id"));
        if (Courses.ENROLLED.equals(status)) {
            throw new ApiError(422, ApiError.VALIDATION, "You are already enrolled in this batch.");
        }
        if (Courses.BLOCKED.equals(status)) {
            throw new ApiError(403, ApiError.VALIDATION, "You are blocked from this batch.");
        }
        Courses.setStudentStatus(batch, Store.text(user, "id"), Courses.ENROLLED);
        return Reply.ok(null, "You have joined " + Store.text(batch, "batch_name") + ".");
    }

    /** A requested join is withdrawn (released); an enrolled student asks to leave. */
    private static Reply release(Call call) {
        JsonObject user = call.user();
        JsonObject batch = Courses.batch(call.store, call.path("id"));
        if (batch == null) {
            throw ApiError.notFound("Batch " + call.path("id"));
        }
        String status = Courses.studentStatus(batch, Store.text(user, "id"));
        if (Courses.REQUESTED.equals(status)) {
            Courses.setStudentStatus(batch, Store.text(user, "id"), Courses.RELEASED);
            return Reply.ok(null, "Your request was withdrawn.");
        }
        if (Courses.ENROLLED.equals(status)) {
            Courses.setStudentStatus(batch, Store.text(user, "id"), Courses.LEAVE_REQUESTED);
            return Reply.ok(null, "Your request to leave was sent.");
        }
        throw new ApiError(422, ApiError.VALIDATION, "You are not in this batch.");
    }

    /** {batch: {...}} with its course plan, for its teacher or one of its students. */
    private static Reply batch(Call call) {
        JsonObject user = call.user();
        JsonObject batch = Courses.batch(call.store, call.path("id"));
        if (batch == null || !(Courses.teaches(user, batch)
                || Courses.studentStatus(batch, Store.text(user, "id")) != null)) {
            throw ApiError.notFound("Batch " + call.path("id"));
        }
        JsonObject data = new JsonObject();
        data.add("batch", Courses.batchView(call.store, batch, user));
        return Reply.ok(data);
    }

    /** The batch of the path, which the signed-in faculty must teach. */
    private static JsonObject taughtBatch(Call call, String batchId) {
        return Courses.taughtBatch(call, batchId, "Only the batch's faculty can change its course plan.");
    }

    /** Closes an agenda item of the batch with the faculty's rating (1 to 5) and comments. */
    private static Reply closeAgendaItem(Call call) {
        JsonObject batch = taughtBatch(call, call.path("id"));
        JsonObject item = Courses.agendaItem(call.store, call.required("batch_agenda_item_id"));
        if (item == null || !Store.text(batch, "id").equals(Store.text(item, "_batch_id"))) {
            throw ApiError.notFound("Agenda item " + call.param("batch_agenda_item_id"));
        }
        int rating = Integer.parseInt(call.required("rating"));
        if (rating < 1 || rating > 5) {
            throw new ApiError(422, ApiError.VALIDATION, "The rating must be between 1 and 5.")
                    .field("rating", "The rating must be between 1 and 5.");
        }
        item.addProperty("is_closed", 1);
        item.addProperty("rating", rating);
        item.addProperty("_comments", call.optional("comments"));
        return Reply.ok(new JsonArray(), "Agenda item closed.");
    }

    /** Changes an agenda item's name, description, date, venue and type. */
    private static Reply editAgendaItem(Call call) {
        JsonObject item = Courses.agendaItem(call.store, call.path("id"));
        if (item == null) {
            throw ApiError.notFound("Agenda item " + call.path("id"));
        }
        taughtBatch(call, Store.text(item, "_batch_id"));
        String type = call.required("course_agenda_item_type_id");
        item.addProperty("item_name", call.required("item_name"));
        item.addProperty("item_description", call.optional("item_description"));
        item.addProperty("item_date", call.required("item_date"));
        if (call.param("venue") != null) {
            item.addProperty("venue", call.optional("venue"));
        }
        item.addProperty("course_agenda_item_type_id", type);
        return Reply.ok(null, "Agenda item updated.");
    }

    private static Reply baselineQuestions(Call call) {
        call.user();
        JsonArray questions = new JsonArray();
        for (JsonObject question : call.store.baselineQuestions) {
            questions.add(Store.publicCopy(question));
        }
        return Reply.ok(questions);
    }

    /** Stores the answers {answers: [{question_id, choice}]}; every question needs one. */
    private static Reply baselineAnswers(Call call) {
        JsonObject user = call.user();
        JsonObject answers = new JsonObject();
        for (JsonElement answer : new JsonParser().parse(call.required("answers")).getAsJsonArray()) {
            JsonObject entry = answer.getAsJsonObject();
            if (entry.has("choice") && !entry.get("choice").isJsonNull() && entry.has("question_id")) {
                answers.addProperty(entry.get("question_id").getAsString(), entry.get("choice").getAsString());
            }
        }
        for (JsonObject question : call.store.baselineQuestions) {
            if (!answers.has(Store.text(question, "id"))) {
                throw new ApiError(422, ApiError.VALIDATION, "Please answer every question.");
            }
        }
        user.add("_baseline_answers", answers);
        return Reply.ok(null, "Your response has been recorded.");
    }
}
