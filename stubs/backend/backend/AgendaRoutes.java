package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Calls of an agenda item's tabs in module details: its notes (faculty add them), the students'
 * submissions with the faculty's share to the batch, and its videos with their view counts (the
 * statistics call answers in the video service's own shape). Also the download of an e-cell
 * activity's assignment file.
 */
final class AgendaRoutes {

    private AgendaRoutes() {
    }

    static void register(BackendServer server) {
        server.route("GET", "agenda/notes/{id}", AgendaRoutes::notes);
        server.route("POST", "agenda/notes/{id}", AgendaRoutes::addNote);
        server.route("GET", "agenda/submissions/{id}", AgendaRoutes::submissions);
        server.route("POST", "agenda/share/{id}/{userId}", AgendaRoutes::share);
        server.route("GET", "agenda/{id}/media", AgendaRoutes::videos);
        server.route("GET", "videos/{videoId}/statistics", AgendaRoutes::videoStatistics);
        server.route("GET", "ecell-activities/submissions/{id}/files", AgendaRoutes::assignmentFileUrl);
        server.route("GET", "assignment-files/{id}/{name}", AgendaRoutes::assignmentFile);
    }

    /** The agenda item of the path, which the user teaches or is enrolled in. */
    private static JsonObject item(Call call, JsonObject user) {
        JsonObject item = Courses.agendaItem(call.store, call.path("id"));
        if (item == null) {
            throw ApiError.notFound("Agenda item");
        }
        if (!Courses.isInBatch(call.store, item, user)) {
            throw new ApiError(403, 403, "You are not in this batch.");
        }
        return item;
    }

    /** The item, which only the batch's faculty may change. */
    private static JsonObject taughtItem(Call call, String refusal) {
        JsonObject user = call.user();
        JsonObject item = item(call, user);
        if (!Courses.teaches(user, Courses.batchOfItem(call.store, item))) {
            throw new ApiError(403, 403, refusal);
        }
        return item;
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    // ----- notes -----

    private static Reply notes(Call call) {
        JsonObject item = item(call, call.user());
        JsonArray notes = new JsonArray();
        for (JsonObject note : call.store.agendaNotes) {
            if (Store.text(item, "id").equals(Store.text(note, "_agenda_item_id"))) {
                JsonObject view = Store.publicCopy(note).getAsJsonObject();
                view.addProperty("agenda_item_id", Integer.parseInt(Store.text(item, "id")));
                notes.add(view);
            }
        }
        JsonObject data = new JsonObject();
        data.add("agenda_item_note", Store.dataList(notes));
        return Reply.ok(data);
    }

    private static Reply addNote(Call call) {
        JsonObject item = taughtItem(call, "Only the batch's faculty can add notes.");
        JsonObject note = new JsonObject();
        note.addProperty("id", Integer.parseInt(call.store.newId()));
        note.addProperty("agenda_item_note", call.required("agenda_item_note"));
        note.addProperty("_agenda_item_id", Store.text(item, "id"));
        note.addProperty("_user_id", Store.text(call.user(), "id"));
        call.store.agendaNotes.add(note);
        return Reply.ok(null, "Note added");
    }

    // ----- submissions -----

    private static JsonObject submission(Store store, String itemId, String userId) {
        for (JsonObject submission : store.agendaSubmissions) {
            if (itemId.equals(Store.text(submission, "_agenda_item_id")) && userId.equals(Store.text(submission, "_user_id"))) {
                return submission;
            }
        }
        return null;
    }

    /** The batch's enrolled students: those who submitted (with their status) and those still pending. */
    private static Reply submissions(Call call) {
        JsonObject item = item(call, call.user());
        JsonObject batch = Courses.batchOfItem(call.store, item);
        JsonArray submitted = new JsonArray();
        JsonArray pending = new JsonArray();
        for (String studentId : Courses.students(batch).keySet()) {
            JsonObject student = call.store.userById(studentId);
            if (student == null || !Courses.ENROLLED.equals(Courses.studentStatus(batch, studentId))) {
                continue;
            }
            JsonObject view = call.store.userView(student);
            JsonObject submission = submission(call.store, Store.text(item, "id"), studentId);
            if (submission == null) {
                pending.add(view);
            } else {
                view.add("user_assignment_status", Store.publicCopy(submission));
                submitted.add(view);
            }
        }
        JsonObject data = new JsonObject();
        data.add("submissions", Store.dataList(submitted));
        data.add("pending", Store.dataList(pending));
        return Reply.ok(data);
    }

    /** The faculty shares a student's submission with the batch: it is starred from then on. */
    private static Reply share(Call call) {
        JsonObject item = taughtItem(call, "Only the batch's faculty can share a submission.");
        JsonObject submission = submission(call.store, Store.text(item, "id"), call.path("userId"));
        if (submission == null) {
            throw ApiError.notFound("Submission");
        }
        submission.addProperty("is_starred", 1);
        submission.addProperty("starred_date", now());
        return Reply.ok(null, "The submission is shared with the batch");
    }

    // ----- videos -----

    private static Reply videos(Call call) {
        JsonObject item = item(call, call.user());
        JsonArray videos = new JsonArray();
        for (JsonObject video : call.store.agendaVideos) {
            if (Store.text(item, "id").equals(Store.text(video, "_agenda_item_id"))) {
                videos.add(Store.publicCopy(video));
            }
        }
        JsonObject data = new JsonObject();
        data.add("media", Store.dataList(videos));
        return Reply.ok(data);
    }

    /** {"items":[{"statistics":{"viewCount":…}}]}, as the video service answers; no items for an unknown video. */
    private static Reply videoStatistics(Call call) {
        JsonArray items = new JsonArray();
        JsonObject video = Store.find(call.store.agendaVideos, "video_id", call.path("videoId"));
        if (video != null) {
            JsonObject statistics = new JsonObject();
            statistics.addProperty("viewCount", Store.text(video, "_view_count"));
            JsonObject entry = new JsonObject();
            entry.add("statistics", statistics);
            items.add(entry);
        }
        JsonObject answer = new JsonObject();
        answer.add("items", items);
        return Reply.raw("application/json; charset=UTF-8", answer.toString().getBytes(StandardCharsets.UTF_8));
    }

    // ----- e-cell assignment files -----

    /** The download address of a submission (EcellActivityRoutes), under the file's own name. */
    private static Reply assignmentFileUrl(Call call) {
        call.user();
        JsonObject file = Store.find(call.store.ecellActivitySubmissions, "id", call.path("id"));
        if (file == null) {
            throw ApiError.notFound("Assignment file");
        }
        return Reply.ok(new JsonPrimitive(call.baseUrl + "assignment-files/" + Store.text(file, "id") + "/"
                + Store.text(file, "original_filename")));
    }

    private static Reply assignmentFile(Call call) {
        JsonObject file = Store.find(call.store.ecellActivitySubmissions, "id", call.path("id"));
        if (file == null || !call.path("name").equals(Store.text(file, "original_filename"))) {
            throw ApiError.notFound("File " + call.path("name"));
        }
        return Reply.raw("application/octet-stream", call.store.files.get(Store.text(file, "_file")));
    }
}
