package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Shared lookups of courses, batches and agenda items, and the views the app's models read.
 * Store documents the records' private keys.
 */
final class Courses {

    /** A student's status in a batch ("_students" values). */
    static final String REQUESTED = "1", ENROLLED = "2", RELEASED = "3", BLOCKED = "4", LEAVE_REQUESTED = "5",
            REMOVED = "6";

    /** Status names by id. */
    static final Map<String, String> STATUS_NAMES = new LinkedHashMap<>();
    /** Agenda item type names by id, as the app's adapters tell the types apart (4 = quiz rows). */
    static final Map<String, String> AGENDA_TYPES = new LinkedHashMap<>();

    static {
        STATUS_NAMES.put(REQUESTED, "Requested");
        STATUS_NAMES.put(ENROLLED, "Enrolled");
        STATUS_NAMES.put(RELEASED, "Released");
        STATUS_NAMES.put(BLOCKED, "Blocked");
        STATUS_NAMES.put(LEAVE_REQUESTED, "Leave requested");
        STATUS_NAMES.put(REMOVED, "Removed");
        AGENDA_TYPES.put("1", "Module");
        AGENDA_TYPES.put("2", "Assignment");
        AGENDA_TYPES.put("3", "Lesson");
        AGENDA_TYPES.put("4", "Quiz");
    }

    private Courses() {
    }

    // ----- lookups -----

    static JsonObject course(Store store, String id) {
        return Store.find(store.courses, "id", id);
    }

    /** The courses of the user's institute. */
    static List<JsonObject> coursesOfInstitute(Store store, JsonObject user) {
        List<JsonObject> result = new ArrayList<>();
        for (JsonObject course : store.courses) {
            if (Store.text(user, "_institute_id").equals(Store.text(course, "_institute_id"))) {
                result.add(course);
            }
        }
        return result;
    }

    static JsonObject batch(Store store, String id) {
        return Store.find(store.batches, "id", id);
    }

    static boolean teaches(JsonObject user, JsonObject batch) {
        return Store.text(user, "id").equals(Store.text(batch, "_teacher_id"));
    }

    /** The batch of the id, which the signed-in faculty must teach; 404, or 403 with the refusal. */
    static JsonObject taughtBatch(Call call, String batchId, String refusal) {
        JsonObject user = call.user();
        JsonObject batch = batch(call.store, batchId);
        if (batch == null) {
            throw ApiError.notFound("Batch " + batchId);
        }
        if (!teaches(user, batch)) {
            throw new ApiError(403, 403, refusal);
        }
        return batch;
    }

    /** The batch with this unique id (XXXX-XXXX-XXXX), compared without case; or null. */
    static JsonObject batchByUid(Store store, String uid) {
        for (JsonObject batch : store.batches) {
            if (uid != null && uid.equalsIgnoreCase(Store.text(batch, "batch_uid"))) {
                return batch;
            }
        }
        return null;
    }

    /** All batches of the course, closed and deleted ones included. */
    static List<JsonObject> batchesOfCourse(Store store, String courseId) {
        List<JsonObject> result = new ArrayList<>();
        for (JsonObject batch : store.batches) {
            if (courseId.equals(Store.text(batch, "_course_id"))) {
                result.add(batch);
            }
        }
        return result;
    }

    static JsonObject students(JsonObject batch) {
        if (!batch.has("_students")) {
            batch.add("_students", new JsonObject());
        }
        return batch.getAsJsonObject("_students");
    }

    /** The student's status id in the batch, or null when the student is not in it. */
    static String studentStatus(JsonObject batch, String userId) {
        return Store.text(students(batch), userId);
    }

    static void setStudentStatus(JsonObject batch, String userId, String status) {
        students(batch).addProperty(userId, status);
    }

    /** How many students have the status in the batch. */
    static int countStudents(JsonObject batch, String status) {
        int count = 0;
        for (Map.Entry<String, JsonElement> entry : students(batch).entrySet()) {
            if (status.equals(entry.getValue().getAsString())) {
                count++;
            }
        }
        return count;
    }

    static boolean isOpen(JsonObject batch) {
        return !Store.flag(batch, "is_batch_closed") && !Store.flag(batch, "is_batch_deleted");
    }

    /** The batch's agenda items in plan order. */
    static List<JsonObject> agendaItems(Store store, String batchId) {
        List<JsonObject> result = new ArrayList<>();
        for (JsonObject item : store.agendaItems) {
            if (batchId.equals(Store.text(item, "_batch_id"))) {
                result.add(item);
            }
        }
        return result;
    }

    static JsonObject agendaItem(Store store, String id) {
        return Store.find(store.agendaItems, "id", id);
    }

    /** Gives a new batch the course plan of its course: one undated, open item per plan entry. */
    static void copyAgenda(Store store, JsonObject batch) {
        JsonObject course = course(store, Store.text(batch, "_course_id"));
        if (course == null || !course.has("_agenda")) {
            return;
        }
        for (JsonElement entry : course.getAsJsonArray("_agenda")) {
            JsonObject item = entry.getAsJsonObject().deepCopy();
            item.addProperty("id", store.newId());
            item.add("item_date", JsonNull.INSTANCE);
            item.addProperty("is_closed", 0);
            item.addProperty("rating", 0);
            item.addProperty("_batch_id", Store.text(batch, "id"));
            store.agendaItems.add(item);
        }
    }

    /** The first open item with a date, in plan order; or null. */
    static JsonObject upcomingItem(Store store, String batchId) {
        for (JsonObject item : agendaItems(store, batchId)) {
            if (item.get("is_closed").getAsInt() == 0 && Store.text(item, "item_date") != null) {
                return item;
            }
        }
        return null;
    }

    // ----- views -----

    static JsonObject courseView(JsonObject course) {
        return Store.publicCopy(course).getAsJsonObject();
    }

    /** A user as the batch's teacher/faculty entries read it. */
    static JsonObject teacherView(Store store, JsonObject user) {
        JsonObject view = new JsonObject();
        for (String key : new String[]{"id", "first_name", "last_name", "email", "phone", "user_type_id",
                "profile_pic", "is_profile_completed", "user_language"}) {
            if (user.has(key)) {
                view.add(key, user.get(key));
            }
        }
        view.add("full_name", store.userView(user).get("full_name"));
        return view;
    }

    static JsonObject statusView(String status) {
        if (status == null) {
            return null;
        }
        JsonObject view = new JsonObject();
        view.addProperty("id", status);
        view.addProperty("status_name", STATUS_NAMES.get(status));
        return view;
    }

    static JsonObject agendaItemView(JsonObject item) {
        JsonObject view = Store.publicCopy(item).getAsJsonObject();
        String type = Store.text(item, "course_agenda_item_type_id");
        JsonObject typeView = new JsonObject();
        typeView.addProperty("id", type);
        typeView.addProperty("item_type_name", AGENDA_TYPES.get(type));
        view.add("batch_agenda_item_type", typeView);
        view.add("course_agenda_item_type", typeView.deepCopy());
        return view;
    }

    /**
     * The batch as BatchListModel.Batch and BatchesDataModel.Batches read it (both spellings of the
     * unique id and the upcoming item), for the viewer (batch_student_status).
     */
    static JsonObject batchView(Store store, JsonObject batch, JsonObject viewer) {
        JsonObject view = Store.publicCopy(batch).getAsJsonObject();
        String batchId = Store.text(batch, "id");
        view.addProperty("batch_unique_id", Store.text(batch, "batch_uid"));
        view.addProperty("course_id", Store.text(batch, "_course_id"));
        JsonObject course = course(store, Store.text(batch, "_course_id"));
        view.add("course", course == null ? null : courseView(course));
        JsonObject teacher = store.userById(Store.text(batch, "_teacher_id"));
        JsonArray faculty = new JsonArray();
        if (teacher != null) {
            view.add("teacher", teacherView(store, teacher));
            faculty.add(teacherView(store, teacher));
        }
        view.add("faculty", Store.dataList(faculty));
        view.addProperty("enrolled_student_count", countStudents(batch, ENROLLED));
        view.addProperty("pending_student_count", countStudents(batch, REQUESTED));
        view.add("batch_student_status", viewer == null ? null
                : statusView(studentStatus(batch, Store.text(viewer, "id"))));
        JsonArray items = new JsonArray();
        for (JsonObject item : agendaItems(store, batchId)) {
            items.add(agendaItemView(item));
        }
        view.add("batch_agenda_items", Store.dataList(items));
        JsonObject upcoming = upcomingItem(store, batchId);
        view.add("upcommig_item", upcoming == null ? null : agendaItemView(upcoming));
        view.add("upcoming_item", upcoming == null ? null : agendaItemView(upcoming));
        view.addProperty("unread_chat_count", unreadChats(store, batch, viewer));
        return view;
    }

    // ----- agenda notes, submissions and videos -----

    /** Gives each agenda item the number of its videos ("media_count"), which opens its Videos tab. */
    static void countVideos(Store store) {
        for (JsonObject video : store.agendaVideos) {
            JsonObject item = agendaItem(store, Store.text(video, "_agenda_item_id"));
            if (item != null) {
                item.addProperty("media_count", (item.has("media_count") ? item.get("media_count").getAsInt() : 0) + 1);
            }
        }
    }

    /** The agenda item's batch, or null. */
    static JsonObject batchOfItem(Store store, JsonObject item) {
        return batch(store, Store.text(item, "_batch_id"));
    }

    /** Whether the user is a member of the item's batch (see isMember). */
    static boolean isInBatch(Store store, JsonObject item, JsonObject user) {
        JsonObject batch = batchOfItem(store, item);
        return batch != null && isMember(batch, user);
    }

    // ----- participants and batch chat -----

    /**
     * Students the batch's faculty added by hand (no account; "type" Student in the app), kept on the
     * batch record under "_manual_students".
     */
    static JsonArray manualStudents(JsonObject batch) {
        if (!batch.has("_manual_students")) {
            batch.add("_manual_students", new JsonArray());
        }
        return batch.getAsJsonArray("_manual_students");
    }

    /** Whether the user teaches the batch or is in it as an enrolled student (or one asking to leave). */
    static boolean isMember(JsonObject batch, JsonObject user) {
        String id = Store.text(user, "id");
        String status = studentStatus(batch, id);
        return teaches(user, batch) || ENROLLED.equals(status) || LEAVE_REQUESTED.equals(status);
    }

    /** The batch's chat messages, oldest first. */
    static List<JsonObject> chatMessages(Store store, String batchId) {
        List<JsonObject> result = new ArrayList<>();
        for (JsonObject message : store.chats) {
            if (batchId.equals(Store.text(message, "_batch_id"))) {
                result.add(message);
            }
        }
        return result;
    }

    /** How many of the batch's chat messages the viewer has not seen yet; 0 without a viewer. */
    static int unreadChats(Store store, JsonObject batch, JsonObject viewer) {
        if (viewer == null) {
            return 0;
        }
        int count = 0;
        for (JsonObject message : chatMessages(store, Store.text(batch, "id"))) {
            if (!message.getAsJsonArray("_read_by").contains(viewer.get("id"))) {
                count++;
            }
        }
        return count;
    }
}
