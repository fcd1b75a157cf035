package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

/**
 * Minimal stand-ins for calls that the courses area serves (CourseRoutes), needed on the way to
 * and from the batch screens until it is merged. Drop this file and its registration line when
 * CourseRoutes is merged.
 */
final class CourseRoutesPending {

    private CourseRoutesPending() {
    }

    static void register(BackendServer server) {
        server.route("GET", "users/faculty/check", CourseRoutesPending::facultyHasBatch);
        server.route("GET", "institute/courses", CourseRoutesPending::coursesOfInstitute);
        server.route("GET", "batches/{id}", CourseRoutesPending::batch);
        server.route("GET", "batches/uid/{uid}", CourseRoutesPending::batchByUid);
        server.route("GET", "students/courses/mine", CourseRoutesPending::myCourses);
        server.route("GET", "students/courses/all", CourseRoutesPending::allCourses);
        server.route("POST", "batches/{id}/release", CourseRoutesPending::release);
        server.route("POST", "agenda/edit/{id}", CourseRoutesPending::editAgendaItem);
    }

    private static Reply facultyHasBatch(Call call) {
        String userId = Store.text(call.user(), "id");
        for (JsonObject batch : call.store.batches) {
            if (userId.equals(Store.text(batch, "_teacher_id"))) {
                return Reply.ok(new JsonPrimitive(true));
            }
        }
        return Reply.ok(new JsonPrimitive(false));
    }

    private static Reply coursesOfInstitute(Call call) {
        JsonArray courses = new JsonArray();
        for (JsonObject course : Courses.coursesOfInstitute(call.store, call.user())) {
            courses.add(Courses.courseView(course));
        }
        JsonObject data = new JsonObject();
        data.add("courses", Store.dataList(courses));
        return Reply.ok(data);
    }

    private static Reply batch(Call call) {
        JsonObject batch = Courses.batch(call.store, call.path("id"));
        if (batch == null) {
            throw ApiError.notFound("Batch " + call.path("id"));
        }
        JsonObject data = new JsonObject();
        data.add("batch", Courses.batchView(call.store, batch, call.user()));
        return Reply.ok(data);
    }

    private static Reply batchByUid(Call call) {
        JsonObject user = call.user();
        JsonObject batch = Courses.batchByUid(call.store, call.path("uid"));
        if (batch == null) {
            throw ApiError.notFound("Batch " + call.path("uid"));
        }
        JsonObject data = Courses.batchView(call.store, batch, user);
        data.addProperty("isBaslineAttempted", user.has("_baseline_answers"));
        data.add("approved_students", new JsonArray());
        return Reply.ok(data);
    }

    /** The courses of the institute with the open batches the student may see (all, or own ones). */
    private static Reply courses(Call call, boolean own) {
        JsonObject user = call.user();
        String userId = Store.text(user, "id");
        JsonArray courses = new JsonArray();
        for (JsonObject course : Courses.coursesOfInstitute(call.store, user)) {
            JsonArray batches = new JsonArray();
            boolean inCourse = false;
            for (JsonObject batch : Courses.batchesOfCourse(call.store, Store.text(course, "id"))) {
                String status = Courses.studentStatus(batch, userId);
                boolean active = status != null && !Courses.RELEASED.equals(status) && !Courses.REMOVED.equals(status);
                inCourse |= active && Courses.isOpen(batch);
                if (Courses.isOpen(batch) && (!own || active)) {
                    batches.add(Courses.batchView(call.store, batch, user));
                }
            }
            if (!own || batches.size() > 0) {
                JsonObject view = Courses.courseView(course);
                view.addProperty("can_join_course", !inCourse);
                view.addProperty("course_has_batch_which_user_already_enrolled_to", inCourse);
                view.add("batches", Store.dataList(batches));
                courses.add(view);
            }
        }
        JsonObject list = Store.dataList(courses);
        list.addProperty("isBaslineAttempted", user.has("_baseline_answers"));
        JsonObject data = new JsonObject();
        data.add("courses", list);
        return Reply.ok(data);
    }

    private static Reply myCourses(Call call) {
        return courses(call, true);
    }

    private static Reply allCourses(Call call) {
        return courses(call, false);
    }

    /** Withdraws a join request, or asks to leave a batch the student is enrolled in. */
    private static Reply release(Call call) {
        String userId = Store.text(call.user(), "id");
        JsonObject batch = Courses.batch(call.store, call.path("id"));
        if (batch == null) {
            throw ApiError.notFound("Batch " + call.path("id"));
        }
        String status = Courses.studentStatus(batch, userId);
        if (Courses.REQUESTED.equals(status)) {
            Courses.students(batch).remove(userId);
        } else if (Courses.ENROLLED.equals(status)) {
            Courses.setStudentStatus(batch, userId, Courses.LEAVE_REQUESTED);
        } else {
            throw new ApiError(422, ApiError.VALIDATION, "You have no request in this batch.");
        }
        return Reply.ok(null, "Done.");
    }

    private static Reply editAgendaItem(Call call) {
        call.user();
        JsonObject item = Courses.agendaItem(call.store, call.path("id"));
        if (item == null) {
            throw ApiError.notFound("Agenda item " + call.path("id"));
        }
        item.addProperty("item_name", call.required("item_name"));
        item.addProperty("item_description", call.optional("item_description"));
        item.addProperty("item_date", call.required("item_date"));
        if (call.param("venue") != null) {
            item.addProperty("venue", call.optional("venue"));
        }
        return Reply.ok(null, "The agenda item is updated.");
    }
}
