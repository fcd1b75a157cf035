/*
 * Keeps e-cell activities in the in-memory Store's JSON lists and serves them over routes.
 * register first turns seed records into usable ones (start dates counted from today, solid-colour
 * template pictures) and then maps each path to a handler. Every handler begins with call.user();
 * most look the activity up through activity(), which answers not found for an activity of an
 * e-cell outside the user's institute, and those that manage activities check an EcellRoutes
 * permission first. An activity's status (upcoming, ongoing or completed) is worked out from the
 * clock on each read. activityView builds the reply, and Multipart takes one named part out of an
 * upload body.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.awt.Color;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.List;

/**
 * Calls of the e-cell activities: levels (the server's "types"), types (its "groups"), templates,
 * the activities of an e-cell with their participants, drafts, ratings, assignment submissions and
 * marks.
 * <p>
 * An activity keeps its e-cell in "_ecell_id", its level, type and template in "_level_id",
 * "_group_id" and "_template_id" (none for a custom activity), and its participants in
 * "_participants" as {user_id, status (1 waiting, 2 approved, 3 declined), requested_at,
 * approved_at, closed, rating, comments, is_attended}. The seed gives its start as "_start_day"
 * (days from today) and "_start_time"; the end follows from the duration. "_created_by" and
 * "_created_at" tell who created it and when (ParticipantRoutes lists it on their profile). A
 * submission keeps "_activity_id", "_user_id" and the stored file's name in "_file"; AgendaRoutes
 * serves its download.
 */
final class EcellActivityRoutes {

    private static final DateTimeFormatter DATE_TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    private static final DateTimeFormatter LIST_DAY = DateTimeFormatter.ofPattern("dd-MM-yyyy");
    private static final int PAGE_SIZE = 10;
    static final int WAITING = 1, APPROVED = 2, DECLINED = 3;
    private static final int ONGOING = 1, UPCOMING = 2, COMPLETED = 3;

    private EcellActivityRoutes() {
    }

    static void register(BackendServer server) {
        materializeSeed(server.store());
        server.route("GET", "ecell-activities/types", EcellActivityRoutes::levels);
        server.route("GET", "ecell-activities/groups", EcellActivityRoutes::groups);
        server.route("GET", "ecell-activities/templates", EcellActivityRoutes::templates);
        server.route("GET", "ecell-activities", EcellActivityRoutes::list);
        server.route("POST", "ecell-activities", EcellActivityRoutes::create);
        server.route("PUT", "ecell-activities/{id}", EcellActivityRoutes::edit);
        server.route("GET", "ecell-activities/{id}/details", EcellActivityRoutes::details);
        server.route("DELETE", "ecell-activities/{id}/details", EcellActivityRoutes::delete);
        server.route("PUT", "ecell-activities/publish/{id}", EcellActivityRoutes::publish);
        server.route("GET", "ecells/{id}/activities/pending", EcellActivityRoutes::drafts);
        server.route("POST", "ecell-activities/join", EcellActivityRoutes::join);
        server.route("POST", "ecell-activities/leave", EcellActivityRoutes::leave);
        server.route("POST", "ecell-activities/{id}/close", EcellActivityRoutes::rate);
        server.route("GET", "ecell-activities/{id}/users", EcellActivityRoutes::participants);
        server.route("POST", "ecell-activities/users/status", EcellActivityRoutes::participantStatus);
        server.route("GET", "ecell-activities/{id}/users/{userId}/files", EcellActivityRoutes::submissions);
        server.route("POST", "ecell-activity/upload-ecell-activity-assignment-files/{id}", EcellActivityRoutes::upload);
        server.route("POST", "ecell-activities/files/{id}/delete", EcellActivityRoutes::removeSubmission);
        server.route("POST", "ecells/activities/evaluation", EcellActivityRoutes::evaluate);
    }

    /** Seed activities get their dates from today; templates get their pictures. */
    private static void materializeSeed(Store store) {
        for (JsonObject activity : store.ecellActivities) {
            if (activity.has("_start_day")) {
                LocalDateTime start = LocalDate.now().plusDays(activity.remove("_start_day").getAsInt())
                        .atTime(LocalTime.parse(activity.remove("_start_time").getAsString()));
                activity.addProperty("start_date", DATE_TIME.format(start));
            }
        }
        for (JsonObject template : store.ecellActivityTemplates) {
            if (template.has("_colour")) {
                Color colour = Color.decode(template.remove("_colour").getAsString());
                store.files.put(fileName(template, "logo_image"), Store.solidPng(colour));
                store.files.put(fileName(template, "cover_photo"), Store.solidPng(colour.darker()));
            }
        }
    }

    private static String fileName(JsonObject record, String key) {
        String url = Store.text(record, key);
        return url.substring(url.lastIndexOf('/') + 1);
    }

    // ----- levels, types and templates -----

    private static Reply levels(Call call) {
        call.user();
        JsonObject data = new JsonObject();
        data.add("ecell_activity_types", Store.dataList(publicList(call.store.ecellActivityLevels)));
        return Reply.ok(data);
    }

    private static Reply groups(Call call) {
        call.user();
        JsonObject data = new JsonObject();
        data.add("ecell_activity_groups", Store.dataList(publicList(call.store.ecellActivityGroups)));
        return Reply.ok(data);
    }

    /** The templates of the level in activity_types_id. */
    private static Reply templates(Call call) {
        call.user();
        String levelId = call.required("activity_types_id");
        JsonArray templates = new JsonArray();
        for (JsonObject template : call.store.ecellActivityTemplates) {
            if (levelId.equals(Store.text(template, "_level_id"))) {
                JsonObject view = Store.publicCopy(template).getAsJsonObject();
                view.add("ecell_activity_type", level(call.store, Store.text(template, "_level_id")));
                view.add("ecell_activity_group", group(call.store, Store.text(template, "_group_id")));
                templates.add(view);
            }
        }
        JsonObject data = new JsonObject();
        data.add("ecell_activity_templates", Store.dataList(templates));
        return Reply.ok(data);
    }

    // ----- activities -----

    /** A page of the e-cell's published activities, of one day (date dd-MM-yyyy) or of all. */
    private static Reply list(Call call) {
        JsonObject user = call.user();
        JsonObject ecell = EcellRoutes.ecellOf(call, user, call.required("ecell_id"));
        String date = call.optional("date");
        LocalDateTime dayStart = null;
        if (!date.isEmpty()) {
            try {
                dayStart = LocalDate.parse(date, LIST_DAY).atStartOfDay();
            } catch (DateTimeParseException e) {
                throw new ApiError(422, ApiError.VALIDATION, "The date is not valid.").field("date", "The date is not valid.");
            }
        }
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject activity : call.store.ecellActivities) {
            if (Store.text(ecell, "id").equals(Store.text(activity, "_ecell_id")) && published(activity)
                    && (dayStart == null || (start(activity).isBefore(dayStart.plusDays(1)) && end(activity).isAfter(dayStart)))) {
                found.add(activity);
            }
        }
        found.sort((a, b) -> start(a).compareTo(start(b)));
        return Reply.ok(activityPage(call, found, user));
    }

    /** The e-cell's drafts, for those who edit its activities. */
    private static Reply drafts(Call call) {
        JsonObject user = call.user();
        JsonObject ecell = EcellRoutes.ecellOf(call, user);
        EcellRoutes.require(ecell, user, EcellRoutes.EDIT_EVENTS);
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject activity : call.store.ecellActivities) {
            if (Store.text(ecell, "id").equals(Store.text(activity, "_ecell_id")) && !published(activity)) {
                found.add(activity);
            }
        }
        return Reply.ok(activityPage(call, found, user));
    }

    private static JsonObject activityPage(Call call, List<JsonObject> activities, JsonObject user) {
        int page = Math.max(1, parseInt(call.optional("page"), 1));
        int total = Math.max(1, (activities.size() + PAGE_SIZE - 1) / PAGE_SIZE);
        JsonArray items = new JsonArray();
        for (int i = (page - 1) * PAGE_SIZE; i < Math.min(activities.size(), page * PAGE_SIZE); i++) {
            items.add(activityView(call.store, activities.get(i), user));
        }
        JsonObject pagination = new JsonObject();
        pagination.addProperty("current_page", page);
        pagination.addProperty("total_pages", total);
        JsonObject meta = new JsonObject();
        meta.add("pagination", pagination);
        JsonObject list = Store.dataList(items);
        list.add("meta", meta);
        JsonObject data = new JsonObject();
        data.add("ecell_activity", list);
        return data;
    }

    /**
     * A new activity of the e-cell: from a template (ecell_activity_template_id) or custom
     * (ecell_activity_type_id is its level, ecell_activity_group_id its type).
     */
    private static Reply create(Call call) {
        JsonObject user = call.user();
        JsonObject ecell = EcellRoutes.ecellOf(call, user, call.required("ecell_id"));
        EcellRoutes.require(ecell, user, EcellRoutes.ADD_EVENT);
        JsonObject activity = new JsonObject();
        activity.addProperty("id", call.store.newId());
        activity.addProperty("_ecell_id", Store.text(ecell, "id"));
        activity.addProperty("_created_by", Store.text(user, "id"));
        activity.addProperty("_created_at", DATE_TIME.format(LocalDateTime.now()));
        String templateId = call.optional("ecell_activity_template_id");
        if (!templateId.isEmpty()) {
            JsonObject template = Store.find(call.store.ecellActivityTemplates, "id", templateId);
            if (template == null) {
                throw ApiError.notFound("Template " + templateId);
            }
            activity.addProperty("_template_id", templateId);
            activity.addProperty("_level_id", Store.text(template, "_level_id"));
            activity.addProperty("_group_id", Store.text(template, "_group_id"));
            activity.addProperty("resource_path", Store.text(template, "resource_path"));
            activity.addProperty("cover_photo", Store.text(template, "cover_photo"));
            activity.addProperty("logo", Store.text(template, "logo_image"));
        } else {
            setLevelAndType(call, activity);
            activity.addProperty("resource_path", "");
            activity.addProperty("cover_photo", "");
            activity.addProperty("logo", "");
        }
        applyForm(call, activity);
        activity.add("_participants", new JsonArray());
        call.store.ecellActivities.add(activity);
        return Reply.ok(wrap(call.store, activity, user), published(activity)
                ? "Activity published successfully." : "Activity saved as draft.");
    }

    private static Reply edit(Call call) {
        JsonObject user = call.user();
        JsonObject activity = activity(call, user, call.path("id"));
        EcellRoutes.require(ecellOf(call.store, activity), user, EcellRoutes.EDIT_EVENTS);
        if (!call.optional("ecell_activity_group_id").isEmpty()) {
            setLevelAndType(call, activity);
        }
        applyForm(call, activity);
        return Reply.ok(wrap(call.store, activity, user), "Activity updated successfully.");
    }

    private static void setLevelAndType(Call call, JsonObject activity) {
        String levelId = call.required("ecell_activity_type_id");
        String groupId = call.required("ecell_activity_group_id");
        if (Store.find(call.store.ecellActivityLevels, "id", levelId) == null) {
            throw ApiError.notFound("Level " + levelId);
        }
        if (Store.find(call.store.ecellActivityGroups, "id", groupId) == null) {
            throw ApiError.notFound("Activity type " + groupId);
        }
        activity.addProperty("_level_id", levelId);
        activity.addProperty("_group_id", groupId);
    }

    /** The form's fields; the start may not lie before today. Pictures sent as "" stay as they are. */
    private static void applyForm(Call call, JsonObject activity) {
        String name = call.required("name");
        String shortDescription = call.required("short_description");
        String description = call.required("description");
        String venue = call.required("venue");
        String seats = call.required("participants");
        LocalDateTime start;
        try {
            start = LocalDate.parse(call.required("start_date")).atTime(LocalTime.parse(call.required("time")));
        } catch (DateTimeParseException e) {
            throw new ApiError(422, ApiError.VALIDATION, "The start date is not valid.").field("start_date", "The start date is not valid.");
        }
        if (start.toLocalDate().isBefore(LocalDate.now())) {
            throw new ApiError(422, ApiError.VALIDATION, "The start date must not be before today.")
                    .field("start_date", "The start date must not be before today.");
        }
        int days = parseInt(call.optional("duration_days"), -1);
        int hours = parseInt(call.optional("duration_hours"), -1);
        int seatCount = parseInt(seats, -1);
        if (days < 0 || hours < 0) {
            throw new ApiError(422, ApiError.VALIDATION, "The duration is not valid.").field("duration_days", "The duration is not valid.");
        }
        if (seatCount < 1) {
            throw new ApiError(422, ApiError.VALIDATION, "The number of seats must be at least 1.")
                    .field("participants", "The number of seats must be at least 1.");
        }
        activity.addProperty("name", name);
        activity.addProperty("short_description", shortDescription);
        activity.addProperty("description", description);
        activity.addProperty("venue", venue);
        activity.addProperty("start_date", DATE_TIME.format(start));
        activity.addProperty("duration_days", String.valueOf(days));
        activity.addProperty("duration_hours", String.valueOf(hours));
        activity.addProperty("participants", seatCount);
        activity.addProperty("invite_alumini_status", "1".equals(call.optional("invite_alumini_status")));
        activity.addProperty("is_invite_only", "1".equals(call.optional("is_invite_only")));
        activity.addProperty("ecell_activity_status", "1".equals(call.optional("ecell_activity_status")) ? 1 : 0);
        savePicture(call, activity, "cover_photo", "cover");
        savePicture(call, activity, "logo", "logo");
    }

    /** A base64 data URI is stored under files/ and the activity points at it. */
    private static void savePicture(Call call, JsonObject activity, String key, String kind) {
        String image = call.optional(key);
        if (image.isEmpty()) {
            return;
        }
        String type = image.startsWith("data:image/png") ? ".png" : ".jpg";
        String name = "ecell-activity-" + Store.text(activity, "id") + "-" + kind + "-" + call.store.newId() + type;
        activity.addProperty(key, call.store.putImage(image, key, name));
    }

    private static Reply details(Call call) {
        JsonObject user = call.user();
        return Reply.ok(wrap(call.store, activity(call, user, call.path("id")), user));
    }

    private static Reply delete(Call call) {
        JsonObject user = call.user();
        JsonObject activity = activity(call, user, call.path("id"));
        EcellRoutes.require(ecellOf(call.store, activity), user, EcellRoutes.DELETE_EVENT);
        call.store.ecellActivities.remove(activity);
        call.store.ecellActivitySubmissions.removeIf(s -> Store.text(activity, "id").equals(Store.text(s, "_activity_id")));
        return Reply.ok(null, "Activity deleted successfully.");
    }

    private static Reply publish(Call call) {
        JsonObject user = call.user();
        JsonObject activity = activity(call, user, call.path("id"));
        EcellRoutes.require(ecellOf(call.store, activity), user, EcellRoutes.EDIT_EVENTS);
        activity.addProperty("ecell_activity_status", "1".equals(call.required("ecell_activity_status")) ? 1 : 0);
        return Reply.ok(null, published(activity) ? "Activity published successfully." : "Activity saved as draft.");
    }

    // ----- taking part -----

    /** Anyone open joins at once; an invite-only activity takes a request the leaders approve. */
    private static Reply join(Call call) {
        JsonObject user = call.user();
        JsonObject activity = activity(call, user, call.required("ecell_activity_id"));
        if (!published(activity) || status(activity) == COMPLETED) {
            throw new ApiError(422, ApiError.VALIDATION, "This activity cannot be joined.");
        }
        JsonObject participant = participant(activity, Store.text(user, "id"));
        if (participant != null && participant.get("status").getAsInt() != DECLINED) {
            throw new ApiError(422, ApiError.VALIDATION, "You have already asked to join this activity.");
        }
        if (participant == null) {
            participant = new JsonObject();
            participant.addProperty("user_id", Store.text(user, "id"));
            activity.getAsJsonArray("_participants").add(participant);
        }
        boolean inviteOnly = Store.flag(activity, "is_invite_only");
        participant.addProperty("status", inviteOnly ? WAITING : APPROVED);
        participant.addProperty("requested_at", DATE_TIME.format(LocalDateTime.now()));
        participant.addProperty("approved_at", inviteOnly ? "" : DATE_TIME.format(LocalDateTime.now()));
        return Reply.ok(wrap(call.store, activity, user), inviteOnly
                ? "Your request to join has been sent." : "You have joined the activity.");
    }

    private static Reply leave(Call call) {
        JsonObject user = call.user();
        JsonObject activity = activity(call, user, call.required("ecell_activity_id"));
        JsonObject participant = participant(activity, Store.text(user, "id"));
        if (participant == null) {
            throw new ApiError(422, ApiError.VALIDATION, "You have not joined this activity.");
        }
        activity.getAsJsonArray("_participants").remove(participant);
        return Reply.ok(wrap(call.store, activity, user), "You have withdrawn from the activity.");
    }

    /** A participant closes a completed activity: attended with a rating and comments, or not. */
    private static Reply rate(Call call) {
        JsonObject user = call.user();
        JsonObject activity = activity(call, user, call.path("id"));
        JsonObject participant = participant(activity, Store.text(user, "id"));
        if (participant == null || participant.get("status").getAsInt() != APPROVED || status(activity) != COMPLETED) {
            throw new ApiError(422, ApiError.VALIDATION, "Only participants can rate a completed activity.");
        }
        boolean attended = "1".equals(call.required("is_attended"));
        if (attended) {
            int rating = parseInt(call.required("rating"), 0);
            if (rating < 1 || rating > 5) {
                throw new ApiError(422, ApiError.VALIDATION, "The rating must be between 1 and 5.").field("rating", "The rating must be between 1 and 5.");
            }
            participant.addProperty("rating", rating);
            participant.addProperty("comments", call.optional("comments"));
        }
        participant.addProperty("is_attended", attended);
        participant.addProperty("closed", true);
        return Reply.ok(null, "Thank you for your feedback.");
    }

    /** The approved participants and, for those who manage requests, the waiting ones. */
    private static Reply participants(Call call) {
        JsonObject user = call.user();
        JsonObject activity = activity(call, user, call.path("id"));
        JsonArray approved = new JsonArray();
        JsonArray pending = new JsonArray();
        for (JsonElement element : activity.getAsJsonArray("_participants")) {
            JsonObject participant = element.getAsJsonObject();
            JsonObject member = call.store.userById(Store.text(participant, "user_id"));
            int status = participant.get("status").getAsInt();
            if (member != null && (status == APPROVED || status == WAITING)) {
                JsonObject view = call.store.userView(member);
                view.addProperty("user_request_date", textOr(participant, "requested_at"));
                view.addProperty("user_approved_date", textOr(participant, "approved_at"));
                (status == APPROVED ? approved : pending).add(view);
            }
        }
        JsonObject data = new JsonObject();
        data.add("approved", Store.dataList(approved));
        data.add("pending", Store.dataList(pending));
        return Reply.ok(data);
    }

    /** Approves (2) or declines (3) a request to join. */
    private static Reply participantStatus(Call call) {
        JsonObject user = call.user();
        JsonObject activity = activity(call, user, call.required("ecell_activity_id"));
        EcellRoutes.require(ecellOf(call.store, activity), user, EcellRoutes.DELETE_EVENT);
        JsonObject participant = participant(activity, call.required("user_id"));
        if (participant == null) {
            throw ApiError.notFound("Participant " + call.param("user_id"));
        }
        int status = parseInt(call.required("user_status_id"), 0);
        if (status != APPROVED && status != DECLINED) {
            throw new ApiError(422, ApiError.VALIDATION, "The status is not valid.").field("user_status_id", "The status is not valid.");
        }
        participant.addProperty("status", status);
        participant.addProperty("approved_at", status == APPROVED ? DATE_TIME.format(LocalDateTime.now()) : "");
        return Reply.ok(null, status == APPROVED ? "The participant has been approved." : "The request has been declined.");
    }

    // ----- assignments -----

    private static Reply submissions(Call call) {
        JsonObject user = call.user();
        JsonObject activity = activity(call, user, call.path("id"));
        JsonArray list = new JsonArray();
        for (JsonObject submission : call.store.ecellActivitySubmissions) {
            if (Store.text(activity, "id").equals(Store.text(submission, "_activity_id"))
                    && call.path("userId").equals(Store.text(submission, "_user_id"))) {
                list.add(Store.publicCopy(submission));
            }
        }
        return Reply.ok(list);
    }

    /** The multipart part "file" becomes the user's submission, replacing an unmarked one. */
    private static Reply upload(Call call) {
        JsonObject user = call.user();
        JsonObject activity = activity(call, user, call.path("id"));
        JsonObject participant = participant(activity, Store.text(user, "id"));
        if (participant == null || participant.get("status").getAsInt() != APPROVED || status(activity) == UPCOMING) {
            throw new ApiError(422, ApiError.VALIDATION, "Only participants can submit once the activity has started.");
        }
        Multipart.Part file = Multipart.part(call, "file");
        if (file == null || file.filename == null || file.filename.isEmpty()) {
            throw new ApiError(422, ApiError.VALIDATION, "The file field is required.").field("file", "The file field is required.");
        }
        JsonObject submission = submission(call.store, activity, Store.text(user, "id"));
        if (submission != null && Store.text(submission, "marks") != null) {
            throw new ApiError(422, ApiError.VALIDATION, "Your assignment has already been evaluated.");
        }
        if (submission == null) {
            submission = new JsonObject();
            submission.addProperty("id", call.store.newId());
            submission.addProperty("_activity_id", Store.text(activity, "id"));
            submission.addProperty("_user_id", Store.text(user, "id"));
            submission.add("marks", null);
            submission.add("remarks", null);
            call.store.ecellActivitySubmissions.add(submission);
        }
        String name = "ecell-submission-" + Store.text(submission, "id") + "-" + file.filename;
        call.store.files.put(name, file.bytes);
        submission.addProperty("original_filename", file.filename);
        submission.addProperty("resource_path", Store.BASE + "files/" + name);
        submission.addProperty("_file", name);
        return Reply.ok(Store.publicCopy(submission), "Assignment submitted successfully.");
    }

    private static Reply removeSubmission(Call call) {
        JsonObject user = call.user();
        JsonObject submission = Store.find(call.store.ecellActivitySubmissions, "id", call.path("id"));
        if (submission == null || !Store.text(user, "id").equals(Store.text(submission, "_user_id"))) {
            throw ApiError.notFound("Submission " + call.path("id"));
        }
        if (Store.text(submission, "marks") != null) {
            throw new ApiError(422, ApiError.VALIDATION, "An evaluated assignment cannot be removed.");
        }
        call.store.ecellActivitySubmissions.remove(submission);
        call.store.files.remove(Store.text(submission, "_file"));
        return Reply.ok(null, "Assignment removed.");
    }

    /** Marks (0 to 100) and remarks for a participant's submission, given by the CEO or the adviser. */
    private static Reply evaluate(Call call) {
        JsonObject user = call.user();
        JsonObject activity = activity(call, user, call.required("ecell_activity_id"));
        EcellRoutes.require(ecellOf(call.store, activity), user, EcellRoutes.ADD_MEMBER);
        JsonObject submission = submission(call.store, activity, call.required("user_id"));
        if (submission == null) {
            throw ApiError.notFound("Submission of user " + call.param("user_id"));
        }
        int marks = parseInt(call.required("marks"), -1);
        if (marks < 0 || marks > 100) {
            throw new ApiError(422, ApiError.VALIDATION, "The marks must be a number from 0 to 100.")
                    .field("marks", "The marks must be a number from 0 to 100.");
        }
        submission.addProperty("marks", String.valueOf(marks));
        submission.addProperty("remarks", call.optional("remarks"));
        submission.addProperty("_evaluated_by", Store.text(user, "id"));
        return Reply.ok(null, "The assignment has been evaluated.");
    }

    // ----- views and lookups -----

    private static JsonObject wrap(Store store, JsonObject activity, JsonObject viewer) {
        JsonObject data = new JsonObject();
        data.add("ecell_activity", activityView(store, activity, viewer));
        return data;
    }

    /** The activity as the app reads it, with the viewer's part in it. */
    static JsonObject activityView(Store store, JsonObject activity, JsonObject viewer) {
        JsonObject view = Store.publicCopy(activity).getAsJsonObject();
        view.addProperty("end_date", DATE_TIME.format(end(activity)));
        JsonArray joined = new JsonArray();
        int pending = 0;
        for (JsonElement element : activity.getAsJsonArray("_participants")) {
            JsonObject participant = element.getAsJsonObject();
            JsonObject member = store.userById(Store.text(participant, "user_id"));
            int status = participant.get("status").getAsInt();
            if (status == APPROVED && member != null) {
                joined.add(store.userView(member));
            } else if (status == WAITING) {
                pending++;
            }
        }
        int seats = activity.get("participants").getAsInt();
        view.addProperty("joined_member_count", joined.size());
        view.addProperty("pending_member_count", pending);
        view.addProperty("remaining_seats", Math.max(0, seats - joined.size()));
        view.addProperty("activity_status_type", status(activity));
        JsonObject own = participant(activity, Store.text(viewer, "id"));
        int joinStatus = own == null ? 0 : own.get("status").getAsInt();
        view.addProperty("activity_join_status", joinStatus);
        view.addProperty("is_joined", joinStatus == APPROVED);
        view.addProperty("is_closed", own != null && Store.flag(own, "closed"));
        view.addProperty("is_custom_activity", !activity.has("_template_id"));
        view.add("ecell_activity_type", level(store, Store.text(activity, "_level_id")));
        view.add("ecell_activity_group", group(store, Store.text(activity, "_group_id")));
        view.add("participant_list", Store.dataList(joined));
        return view;
    }

    private static JsonObject level(Store store, String id) {
        JsonObject level = Store.find(store.ecellActivityLevels, "id", id);
        return level == null ? null : Store.publicCopy(level).getAsJsonObject();
    }

    private static JsonObject group(Store store, String id) {
        JsonObject group = Store.find(store.ecellActivityGroups, "id", id);
        return group == null ? null : Store.publicCopy(group).getAsJsonObject();
    }

    private static JsonObject ecellOf(Store store, JsonObject activity) {
        return Store.find(store.ecells, "id", Store.text(activity, "_ecell_id"));
    }

    /** The activity of the id, of an e-cell of the user's institute. */
    private static JsonObject activity(Call call, JsonObject user, String id) {
        JsonObject activity = Store.find(call.store.ecellActivities, "id", id);
        JsonObject ecell = activity == null ? null : ecellOf(call.store, activity);
        if (ecell == null || !Store.text(ecell, "_institute_id").equals(Store.text(user, "_institute_id"))) {
            throw ApiError.notFound("Activity " + id);
        }
        return activity;
    }

    static JsonObject participant(JsonObject activity, String userId) {
        for (JsonElement element : activity.getAsJsonArray("_participants")) {
            if (element.getAsJsonObject().get("user_id").getAsString().equals(userId)) {
                return element.getAsJsonObject();
            }
        }
        return null;
    }

    private static JsonObject submission(Store store, JsonObject activity, String userId) {
        for (JsonObject submission : store.ecellActivitySubmissions) {
            if (Store.text(activity, "id").equals(Store.text(submission, "_activity_id"))
                    && userId.equals(Store.text(submission, "_user_id"))) {
                return submission;
            }
        }
        return null;
    }

    private static boolean published(JsonObject activity) {
        return activity.get("ecell_activity_status").getAsInt() == 1;
    }

    private static LocalDateTime start(JsonObject activity) {
        return LocalDateTime.parse(Store.text(activity, "start_date"), DATE_TIME);
    }

    private static LocalDateTime end(JsonObject activity) {
        return start(activity).plusDays(parseInt(Store.text(activity, "duration_days"), 0))
                .plusHours(parseInt(Store.text(activity, "duration_hours"), 0));
    }

    private static int status(JsonObject activity) {
        LocalDateTime now = LocalDateTime.now();
        return now.isBefore(start(activity)) ? UPCOMING : now.isBefore(end(activity)) ? ONGOING : COMPLETED;
    }

    private static JsonArray publicList(List<JsonObject> records) {
        JsonArray list = new JsonArray();
        for (JsonObject record : records) {
            list.add(Store.publicCopy(record));
        }
        return list;
    }

    private static String textOr(JsonObject record, String key) {
        String text = Store.text(record, key);
        return text == null ? "" : text;
    }

    private static int parseInt(String text, int fallback) {
        try {
            return Integer.parseInt(text.trim());
        } catch (RuntimeException e) {
            return fallback;
        }
    }

    /** The parts of a multipart/form-data body. */
    static final class Multipart {

        static final class Part {
            final String filename;
            final byte[] bytes;

            Part(String filename, byte[] bytes) {
                this.filename = filename;
                this.bytes = bytes;
            }
        }

        /** The part of this name, or null. */
        static Part part(Call call, String name) {
            String type = call.header("Content-Type");
            int at = type == null ? -1 : type.indexOf("boundary=");
            if (at < 0) {
                return null;
            }
            byte[] boundary = ("--" + type.substring(at + 9).replace("\"", "").trim()).getBytes(StandardCharsets.ISO_8859_1);
            byte[] body = call.body;
            int from = indexOf(body, boundary, 0);
            while (from >= 0) {
                int headersStart = from + boundary.length + 2;
                int headersEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), headersStart);
                int next = indexOf(body, boundary, headersStart);
                if (headersEnd < 0 || next < 0) {
                    return null;
                }
                String headers = new String(body, headersStart, headersEnd - headersStart, StandardCharsets.UTF_8);
                if (headers.contains("name=\"" + name + "\"")) {
                    int f = headers.indexOf("filename=\"");
                    String filename = f < 0 ? null : headers.substring(f + 10, headers.indexOf('"', f + 10));
                    byte[] bytes = new byte[next - 2 - (headersEnd + 4)];
                    System.arraycopy(body, headersEnd + 4, bytes, 0, bytes.length);
                    return new Part(filename, bytes);
                }
                from = next;
            }
            return null;
        }

        private static int indexOf(byte[] data, byte[] pattern, int from) {
            outer:
            for (int i = Math.max(0, from); i <= data.length - pattern.length; i++) {
                for (int j = 0; j < pattern.length; j++) {
                    if (data[i + j] != pattern[j]) {
                        continue outer;
                    }
                }
                return i;
            }
            return -1;
        }
    }
}
