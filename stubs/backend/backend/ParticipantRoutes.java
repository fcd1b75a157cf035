package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Calls of a batch's students and participants: the faculty's student list with its statuses, the
 * students it adds by hand (Courses.manualStudents) and their edits and removal, status changes,
 * the participants a member sees, and a user's activities.
 */
final class ParticipantRoutes {

    /** The app's "type" of a student with an account in the batch, and of one added by hand. */
    static final String PARTICIPANT = "PARTICIPANT", STUDENT = "Student";

    private ParticipantRoutes() {
    }

    static void register(BackendServer server) {
        server.route("GET", "batches/{id}/participants", ParticipantRoutes::students);
        server.route("POST", "batches/{id}/participants/add", ParticipantRoutes::add);
        server.route("PUT", "batches/{id}/participants/{studentId}/update", ParticipantRoutes::update);
        server.route("POST", "batches/{id}/participants/{studentId}/delete", ParticipantRoutes::delete);
        server.route("POST", "batches/participants/status/{id}", ParticipantRoutes::changeStatus);
        server.route("GET", "batches/participants/{id}", ParticipantRoutes::participants);
        server.route("GET", "users/activities/{userId}", ParticipantRoutes::activities);
    }

    /** The batch of the path, which the signed-in user must teach. */
    private static JsonObject taughtBatch(Call call) {
        return Courses.taughtBatch(call, call.path("id"), "Only the batch's faculty can manage its students.");
    }

    private static JsonObject batchOfPath(Call call) {
        JsonObject batch = Courses.batch(call.store, call.path("id"));
        if (batch == null) {
            throw ApiError.notFound("Batch " + call.path("id"));
        }
        return batch;
    }

    /** The student added by hand under the path's id. */
    private static JsonObject manualStudent(JsonObject batch, String id) {
        JsonObject student = Store.find(manualList(batch), "id", id);
        if (student == null) {
            throw ApiError.notFound("Student " + id);
        }
        return student;
    }

    private static List<JsonObject> manualList(JsonObject batch) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement element : Courses.manualStudents(batch)) {
            list.add(element.getAsJsonObject());
        }
        return list;
    }

    /**
     * The batch's students as AddParticipantNetworkModel reads them: those with an account first
     * (type PARTICIPANT), then those added by hand (type Student), each with its status id.
     */
    private static Reply studentList(Call call, JsonObject batch, String message) {
        JsonArray items = new JsonArray();
        for (Map.Entry<String, JsonElement> entry : Courses.students(batch).entrySet()) {
            JsonObject user = call.store.userById(entry.getKey());
            JsonObject full = call.store.userView(user);
            JsonObject item = new JsonObject();
            item.add("id", user.get("id"));
            item.add("name", full.get("full_name"));
            item.add("first_name", user.get("first_name"));
            item.addProperty("email", Store.text(user, "email"));
            item.addProperty("phone", Store.text(user, "phone") == null ? "" : Store.text(user, "phone"));
            item.addProperty("register_id", "");
            item.add("batch_id", batch.get("id"));
            item.addProperty("country_id", "");
            item.add("batch_student_status_id", entry.getValue());
            item.addProperty("type", PARTICIPANT);
            item.add("profile_pic", user.get("profile_pic"));
            items.add(item);
        }
        for (JsonObject student : manualList(batch)) {
            items.add(Store.publicCopy(student));
        }
        return Reply.ok(items, message);
    }

    private static Reply students(Call call) {
        return studentList(call, taughtBatch(call), "OK");
    }

    /** The form's fields of a student added by hand; the name is required. */
    private static void applyFields(Call call, JsonObject student) {
        student.addProperty("name", call.required("name"));
        for (String key : new String[]{"email", "phone", "register_id", "country_id"}) {
            student.addProperty(key, call.optional(key));
        }
    }

    private static Reply add(Call call) {
        JsonObject batch = taughtBatch(call);
        JsonObject student = new JsonObject();
        student.addProperty("id", call.store.newId());
        applyFields(call, student);
        student.add("batch_id", batch.get("id"));
        String status = call.optional("batch_student_status_id");
        student.addProperty("batch_student_status_id", status.isEmpty() ? Courses.ENROLLED : status);
        student.addProperty("type", STUDENT);
        student.addProperty("profile_pic", "");
        Courses.manualStudents(batch).add(student);
        return studentList(call, batch, "Student added.");
    }

    private static Reply update(Call call) {
        JsonObject batch = taughtBatch(call);
        applyFields(call, manualStudent(batch, call.path("studentId")));
        return studentList(call, batch, "Student updated.");
    }

    private static Reply delete(Call call) {
        JsonObject batch = taughtBatch(call);
        JsonObject student = manualStudent(batch, call.path("studentId"));
        for (Iterator<JsonElement> it = Courses.manualStudents(batch).iterator(); it.hasNext(); ) {
            if (it.next() == student) {
                it.remove();
            }
        }
        return studentList(call, batch, "Student deleted.");
    }

    /**
     * Sets the status (1 to 6) of a student of the batch: one with an account, or else one added by
     * hand.
     */
    private static Reply changeStatus(Call call) {
        JsonObject batch = taughtBatch(call);
        String status = call.required("batch_student_status_id");
        String studentId = call.required("student_user_id");
        if (!Courses.STATUS_NAMES.containsKey(status)) {
            String message = "The selected batch student status id is invalid.";
            throw new ApiError(422, ApiError.VALIDATION, message).field("batch_student_status_id", message);
        }
        if (Courses.studentStatus(batch, studentId) != null) {
            Courses.setStudentStatus(batch, studentId, status);
        } else {
            manualStudent(batch, studentId).addProperty("batch_student_status_id", status);
        }
        return Reply.ok(null, "The student is now " + Courses.STATUS_NAMES.get(status).toLowerCase() + ".");
    }

    /**
     * The batch's participants for one of its members: the students with an account who are in it
     * (enrolled, blocked or asking to leave), each with its student_batch_status.
     */
    private static Reply participants(Call call) {
        JsonObject user = call.user();
        JsonObject batch = batchOfPath(call);
        if (!Courses.isMember(batch, user)) {
            throw new ApiError(403, 403, "You are not a participant of this batch.");
        }
        JsonArray items = new JsonArray();
        for (Map.Entry<String, JsonElement> entry : Courses.students(batch).entrySet()) {
            String status = entry.getValue().getAsString();
            if (Courses.ENROLLED.equals(status) || Courses.BLOCKED.equals(status)
                    || Courses.LEAVE_REQUESTED.equals(status)) {
                JsonObject item = Courses.teacherView(call.store, call.store.userById(entry.getKey()));
                item.add("student_batch_status", Courses.statusView(status));
                items.add(item);
            }
        }
        JsonObject data = new JsonObject();
        data.add("participants", Store.dataList(items));
        return Reply.ok(data);
    }

    /**
     * A user's activities as {activities: {data: []}}: the e-cell activities the user created and
     * those the user takes part in (approved), each with its message and date_time.
     */
    private static Reply activities(Call call) {
        JsonObject viewer = call.user();
        JsonObject user = call.store.userById(call.path("userId"));
        if (user == null || !Store.text(user, "_institute_id").equals(Store.text(viewer, "_institute_id"))) {
            throw ApiError.notFound("User " + call.path("userId"));
        }
        JsonArray activities = new JsonArray();
        for (JsonObject activity : call.store.ecellActivities) {
            if (Store.text(user, "id").equals(Store.text(activity, "_created_by"))) {
                activities.add(userActivity(activity, "Created ", Store.text(activity, "_created_at")));
            }
            JsonObject participant = EcellActivityRoutes.participant(activity, Store.text(user, "id"));
            if (participant != null && participant.get("status").getAsInt() == EcellActivityRoutes.APPROVED) {
                activities.add(userActivity(activity, "Joined ", Store.text(participant, "approved_at")));
            }
        }
        JsonObject data = new JsonObject();
        data.add("activities", Store.dataList(activities));
        return Reply.ok(data);
    }

    private static JsonObject userActivity(JsonObject activity, String verb, String dateTime) {
        JsonObject entry = new JsonObject();
        entry.addProperty("id", Integer.parseInt(Store.text(activity, "id")));
        entry.addProperty("message", verb + Store.text(activity, "name"));
        entry.addProperty("date_time", dateTime);
        return entry;
    }
}
