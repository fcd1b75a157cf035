/*
 * Registers the faculty's batch calls and the student's join, and changes batches in the shared
 * store. Create and edit check and store the same fields through applyForm, which rejects bad
 * input with 422 field errors. The change calls fetch the batch through ownBatch and stamp
 * updated_at through touch. Copy builds a new batch that takes selected settings and the enrolled
 * students of the source batch and keeps its start-to-end length, so a source lasting 30 days
 * gives a copy ending 30 days after the new start. It also clones the source's agenda items,
 * undated and open. Join checks, in order, that the batch is open, that the baseline answers exist
 * when course_type_id is "1", the student's current status, enrollment in another open batch of
 * the course, and free places.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

/**
 * Calls of the faculty's batches: the "My batches" list, a course's details, creating, editing
 * and copying a batch, closing, deleting, reopening and restoring it; and the student's join.
 * A faculty member acts only on the batches they teach. Deleting also closes a batch, so the app's
 * open-batch count (which reads is_batch_closed) leaves it out; restoring reopens it.
 */
final class BatchRoutes {

    private BatchRoutes() {
    }

    static void register(BackendServer server) {
        server.route("GET", "teachers/batches", BatchRoutes::facultyBatches);
        server.route("GET", "courses/details/{id}", BatchRoutes::courseDetails);
        server.route("POST", "batches/create", BatchRoutes::create);
        server.route("POST", "batches/edit/{id}", BatchRoutes::edit);
        server.route("GET", "courses/{id}/copyable-batches", BatchRoutes::copyableBatches);
        server.route("GET", "batches/{id}/copy-students/{courseId}", BatchRoutes::studentsToCopy);
        server.route("POST", "batches/copy", BatchRoutes::copy);
        server.route("PUT", "batches/{id}/close", BatchRoutes::close);
        server.route("POST", "batches/{id}/delete", BatchRoutes::delete);
        server.route("POST", "batches/{id}/reopen", BatchRoutes::reopen);
        server.route("POST", "batches/{id}/restore", BatchRoutes::restore);
        server.route("POST", "batches/join/{id}", BatchRoutes::join);
    }

    // ----- lookups and checks -----

    /** A course of the user's institute, or 404. */
    private static JsonObject courseOf(Call call, JsonObject user, String courseId) {
        JsonObject course = Courses.course(call.store, courseId);
        if (course == null || !Store.text(user, "_institute_id").equals(Store.text(course, "_institute_id"))) {
            throw ApiError.notFound("Course " + courseId);
        }
        return course;
    }

    /** The batch in the path, taught by the signed-in faculty member; 404 or 403 otherwise. */
    private static JsonObject ownBatch(Call call, String batchId) {
        return Courses.taughtBatch(call, batchId, "Only the batch's teacher can change it.");
    }

    private static ApiError invalid(String field, String message) {
        return new ApiError(422, ApiError.VALIDATION, message).field(field, message);
    }

    private static Date day(String field, String value) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        format.setLenient(false);
        try {
            return format.parse(value);
        } catch (ParseException e) {
            throw invalid(field, "The " + field + " must be a date (yyyy-MM-dd).");
        }
    }

    private static String dayText(Date date) {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(date);
    }

    /** Marks the batch changed now, in the shape updated_at is read. */
    private static void touch(JsonObject batch) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.000000", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        JsonObject updated = new JsonObject();
        updated.addProperty("date", format.format(new Date()));
        updated.addProperty("timezone_type", 3);
        updated.addProperty("timezone", "UTC");
        batch.add("updated_at", updated);
    }

    /** Checks and stores the batch form's fields (create and edit send the same ones). */
    private static void applyForm(Call call, JsonObject batch) {
        String name = call.required("batch_name");
        if (name.length() > 30) {
            throw invalid("batch_name", "The batch name may have at most 30 characters.");
        }
        int students;
        try {
            students = Integer.parseInt(call.required("number_of_students"));
        } catch (NumberFormatException e) {
            students = 0;
        }
        if (students < 1) {
            throw invalid("number_of_students", "The number of students must be at least 1.");
        }
        Date start = day("start_date", call.required("start_date"));
        Date end = day("end_date", call.required("end_date"));
        if (end.before(start)) {
            throw invalid("end_date", "The end date must not be before the start date.");
        }
        batch.addProperty("batch_name", name);
        batch.addProperty("number_of_students", students);
        batch.addProperty("start_date", dayText(start));
        batch.addProperty("end_date", dayText(end));
        batch.addProperty("class_room", call.optional("class_room"));
        batch.addProperty("activity_room", call.optional("activity_room"));
        batch.addProperty("is_auto_enroll_enabled", "0".equals(call.optional("is_auto_enroll_enabled")) ? 0 : 1);
        batch.addProperty("location", call.optional("location"));
        batch.addProperty("parent_organization", call.optional("parent_organization"));
        batch.addProperty("sector", call.optional("sector"));
        batch.addProperty("_preffered_days", call.optional("preffered_days"));
        touch(batch);
    }

    /** A new open batch of the course, taught by the user, with a fresh unique id. */
    private static JsonObject newBatch(Call call, JsonObject course, JsonObject user) {
        JsonObject batch = new JsonObject();
        String id = call.store.newId();
        batch.addProperty("id", id);
        batch.addProperty("batch_uid", (call.store.newCode(4) + "-" + call.store.newCode(4)).toUpperCase(Locale.US)
                + "-" + String.format("%04d", Integer.parseInt(id) % 10000));
        batch.addProperty("batch_color", "#00838F");
        batch.addProperty("is_batch_closed", false);
        batch.addProperty("is_batch_deleted", false);
        batch.addProperty("rating", 0);
        batch.addProperty("_course_id", Store.text(course, "id"));
        batch.addProperty("_teacher_id", Store.text(user, "id"));
        batch.add("_students", new JsonObject());
        return batch;
    }

    private static Reply batchReply(Call call, JsonObject batch, String message) {
        JsonObject data = new JsonObject();
        data.add("batch", Courses.batchView(call.store, batch, null));
        return Reply.ok(data, message);
    }

    // ----- the faculty's batches -----

    /** The courses in which the user teaches, each with all its batches of that teacher. */
    private static Reply facultyBatches(Call call) {
        JsonObject user = call.user();
        JsonArray courses = new JsonArray();
        for (JsonObject course : Courses.coursesOfInstitute(call.store, user)) {
            JsonArray batches = new JsonArray();
            for (JsonObject batch : Courses.batchesOfCourse(call.store, Store.text(course, "id"))) {
                if (Courses.teaches(user, batch)) {
                    batches.add(Courses.batchView(call.store, batch, null));
                }
            }
            if (batches.size() > 0) {
                JsonObject view = Courses.courseView(course);
                view.add("batches", Store.dataList(batches));
                courses.add(view);
            }
        }
        JsonObject data = new JsonObject();
        data.add("courses", Store.dataList(courses));
        return Reply.ok(data);
    }

    private static Reply courseDetails(Call call) {
        JsonObject course = courseOf(call, call.user(), call.path("id"));
        JsonObject data = new JsonObject();
        data.add("course", Courses.courseView(course));
        return Reply.ok(data);
    }

    private static Reply create(Call call) {
        JsonObject user = call.user();
        JsonObject course = courseOf(call, user, call.required("course_id"));
        JsonObject batch = newBatch(call, course, user);
        applyForm(call, batch);
        call.store.batches.add(batch);
        Courses.copyAgenda(call.store, batch);
        return batchReply(call, batch, "The batch is created.");
    }

    private static Reply edit(Call call) {
        JsonObject batch = ownBatch(call, call.path("id"));
        applyForm(call, batch);
        return batchReply(call, batch, "The batch is updated.");
    }

    // ----- copying -----

    /** The user's batches of the course that are not deleted: the ones a new batch can copy. */
    private static Reply copyableBatches(Call call) {
        JsonObject user = call.user();
        JsonObject course = courseOf(call, user, call.path("id"));
        JsonArray batches = new JsonArray();
        for (JsonObject batch : Courses.batchesOfCourse(call.store, Store.text(course, "id"))) {
            if (Courses.teaches(user, batch) && !Store.flag(batch, "is_batch_deleted")) {
                batches.add(Courses.batchView(call.store, batch, null));
            }
        }
        JsonObject data = new JsonObject();
        data.add("batches", Store.dataList(batches));
        return Reply.ok(data);
    }

    /** The enrolled students of a batch of the course, as a copy would take them over. */
    private static Reply studentsToCopy(Call call) {
        JsonObject batch = ownBatch(call, call.path("id"));
        if (!call.path("courseId").equals(Store.text(batch, "_course_id"))) {
            throw ApiError.notFound("Batch " + call.path("id") + " of course " + call.path("courseId"));
        }
        JsonArray students = new JsonArray();
        for (Map.Entry<String, JsonElement> entry : Courses.students(batch).entrySet()) {
            JsonObject student = call.store.userById(entry.getKey());
            if (student != null && Courses.ENROLLED.equals(entry.getValue().getAsString())) {
                JsonObject view = new JsonObject();
                view.addProperty("id", entry.getKey());
                view.add("name", call.store.userView(student).get("full_name"));
                for (String key : new String[]{"first_name", "email", "phone", "profile_pic"}) {
                    view.add(key, student.has(key) ? student.get(key) : JsonNull.INSTANCE);
                }
                view.addProperty("batch_id", Store.text(batch, "id"));
                view.addProperty("batch_student_status_id", Courses.ENROLLED);
                students.add(view);
            }
        }
        return Reply.ok(students);
    }

    /**
     * A new batch from an earlier one of the same course: its settings, its plan (undated and
     * open) and its enrolled students, under a new name and start date. The end date keeps the
     * earlier batch's length.
     */
    private static Reply copy(Call call) {
        JsonObject user = call.user();
        JsonObject course = courseOf(call, user, call.required("course_id"));
        JsonObject source = ownBatch(call, call.required("batch_id"));
        if (!Store.text(course, "id").equals(Store.text(source, "_course_id"))) {
            throw ApiError.notFound("Batch " + call.param("batch_id") + " of course " + call.param("course_id"));
        }
        String name = call.required("batch_name");
        Date start = day("start_date", call.required("start_date"));
        long length = day("end_date", Store.text(source, "end_date")).getTime()
                - day("start_date", Store.text(source, "start_date")).getTime();

        JsonObject batch = newBatch(call, course, user);
        for (String key : new String[]{"number_of_students", "class_room", "activity_room", "is_auto_enroll_enabled",
                "batch_color", "location", "parent_organization", "sector", "_preffered_days"}) {
            if (source.has(key)) {
                batch.add(key, source.get(key).deepCopy());
            }
        }
        batch.addProperty("batch_name", name);
        batch.addProperty("start_date", dayText(start));
        batch.addProperty("end_date", dayText(new Date(start.getTime() + length)));
        touch(batch);
        for (Map.Entry<String, JsonElement> entry : Courses.students(source).entrySet()) {
            if (Courses.ENROLLED.equals(entry.getValue().getAsString())) {
                Courses.setStudentStatus(batch, entry.getKey(), Courses.ENROLLED);
            }
        }
        call.store.batches.add(batch);
        for (JsonObject item : Courses.agendaItems(call.store, Store.text(source, "id"))) {
            JsonObject copy = new JsonObject();
            for (String key : new String[]{"item_name", "item_description", "venue", "course_agenda_item_type_id"}) {
                copy.add(key, item.get(key).deepCopy());
            }
            copy.addProperty("id", call.store.newId());
            copy.add("item_date", JsonNull.INSTANCE);
            copy.addProperty("is_closed", 0);
            copy.addProperty("rating", 0);
            copy.addProperty("_batch_id", Store.text(batch, "id"));
            call.store.agendaItems.add(copy);
        }
        JsonObject data = new JsonObject();
        data.addProperty("id", Integer.parseInt(Store.text(batch, "id")));
        data.addProperty("batch_unique_id", Store.text(batch, "batch_uid"));
        return Reply.ok(data, "The batch is copied.");
    }

    // ----- close, delete, reopen, restore -----

    /** Closes an open batch with the teacher's rating, comment and certificate choice. */
    private static Reply close(Call call) {
        JsonObject batch = ownBatch(call, call.path("id"));
        if (!Courses.isOpen(batch)) {
            throw new ApiError(422, ApiError.VALIDATION, "The batch is not open.");
        }
        int rating;
        try {
            rating = Integer.parseInt(call.required("rating"));
        } catch (NumberFormatException e) {
            rating = 0;
        }
        if (rating < 1 || rating > 5) {
            throw invalid("rating", "The rating must be from 1 to 5.");
        }
        batch.addProperty("is_batch_closed", true);
        batch.addProperty("rating", rating);
        batch.addProperty("_comment", call.optional("comment"));
        batch.addProperty("_take_online_certification", "true".equals(call.optional("takeOnlineCertification")));
        touch(batch);
        return Reply.ok(new JsonArray(), "The batch is closed.");
    }

    private static Reply delete(Call call) {
        JsonObject batch = ownBatch(call, call.path("id"));
        if (Store.flag(batch, "is_batch_deleted")) {
            throw new ApiError(422, ApiError.VALIDATION, "The batch is already deleted.");
        }
        batch.addProperty("is_batch_deleted", true);
        batch.addProperty("is_batch_closed", true);
        touch(batch);
        return Reply.ok(new JsonArray(), "The batch is deleted.");
    }

    private static Reply reopen(Call call) {
        JsonObject batch = ownBatch(call, call.path("id"));
        if (!Store.flag(batch, "is_batch_closed") || Store.flag(batch, "is_batch_deleted")) {
            throw new ApiError(422, ApiError.VALIDATION, "The batch is not closed.");
        }
        batch.addProperty("is_batch_closed", false);
        touch(batch);
        return Reply.ok(null, "The batch is reopened.");
    }

    private static Reply restore(Call call) {
        JsonObject batch = ownBatch(call, call.path("id"));
        if (!Store.flag(batch, "is_batch_deleted")) {
            throw new ApiError(422, ApiError.VALIDATION, "The batch is not deleted.");
        }
        batch.addProperty("is_batch_deleted", false);
        batch.addProperty("is_batch_closed", false);
        touch(batch);
        return Reply.ok(null, "The batch is restored.");
    }

    // ----- the student's join -----

    /**
     * Joins an open batch of the student's institute: enrolled at once when the batch enrolls
     * automatically, else requested. Refused when the course needs the baseline questionnaire
     * first, when the student is already in the batch or enrolled in another batch of the course,
     * and when the batch is full.
     */
    private static Reply join(Call call) {
        JsonObject user = call.user();
        JsonObject batch = Courses.batch(call.store, call.path("id"));
        if (batch == null) {
            throw ApiError.notFound("Batch " + call.path("id"));
        }
        JsonObject course = courseOf(call, user, Store.text(batch, "_course_id"));
        String userId = Store.text(user, "id");
        if (!Courses.isOpen(batch)) {
            throw new ApiError(422, ApiError.VALIDATION, "This batch is closed.");
        }
        if ("1".equals(Store.text(course, "course_type_id")) && !user.has("_baseline_answers")) {
            throw new ApiError(422, ApiError.VALIDATION, "Answer the baseline questions before joining this course.");
        }
        String status = Courses.studentStatus(batch, userId);
        if (status != null && !Courses.RELEASED.equals(status) && !Courses.REMOVED.equals(status)) {
            throw new ApiError(422, ApiError.VALIDATION, "You are already in this batch.");
        }
        for (JsonObject other : Courses.batchesOfCourse(call.store, Store.text(course, "id"))) {
            if (Courses.isOpen(other) && Courses.ENROLLED.equals(Courses.studentStatus(other, userId))) {
                throw new ApiError(422, ApiError.VALIDATION, "You are already enrolled in a batch of this course.");
            }
        }
        if (Courses.countStudents(batch, Courses.ENROLLED) >= batch.get("number_of_students").getAsInt()) {
            throw new ApiError(422, ApiError.VALIDATION, "This batch is full.");
        }
        boolean auto = batch.get("is_auto_enroll_enabled").getAsInt() == 1;
        Courses.setStudentStatus(batch, userId, auto ? Courses.ENROLLED : Courses.REQUESTED);
        return Reply.ok(null, auto ? "You are enrolled in the batch." : "Your request to join is sent.");
    }
}
