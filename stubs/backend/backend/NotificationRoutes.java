package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.List;

/**
 * Calls of the notifications area: the unread count behind the bell, the notification list (which
 * marks the listed notifications read), the per-type settings and the "disable for a while"
 * durations.
 */
final class NotificationRoutes {

    private NotificationRoutes() {
    }

    static void register(BackendServer server) {
        server.route("GET", "notifications/count", NotificationRoutes::unreadCount);
        server.route("GET", "notifications", NotificationRoutes::list);
        server.route("GET", "notifications/settings", NotificationRoutes::settings);
        server.route("POST", "notifications/settings", NotificationRoutes::saveSettings);
        server.route("GET", "notifications/disable/frequencies", NotificationRoutes::frequencies);
        server.route("POST", "notifications/disable/{duration}", NotificationRoutes::disable);
    }

    /** The user's notifications, newest first. */
    private static List<JsonObject> notificationsOf(Call call, JsonObject user) {
        List<JsonObject> own = new ArrayList<>();
        for (JsonObject notification : call.store.notifications) {
            if (Store.text(user, "id").equals(Store.text(notification, "_user_id"))) {
                own.add(notification);
            }
        }
        own.sort((a, b) -> Store.text(b, "date_time").compareTo(Store.text(a, "date_time")));
        return own;
    }

    private static Reply unreadCount(Call call) {
        int count = 0;
        for (JsonObject notification : notificationsOf(call, call.user())) {
            if (!Store.flag(notification, "_read")) {
                count++;
            }
        }
        JsonObject data = new JsonObject();
        data.addProperty("unread_notification_count", count);
        return Reply.ok(data);
    }

    /** Lists the notifications with their sender ("display_user", null for system ones) and marks them read. */
    private static Reply list(Call call) {
        JsonArray items = new JsonArray();
        for (JsonObject notification : notificationsOf(call, call.user())) {
            JsonObject item = Store.publicCopy(notification).getAsJsonObject();
            JsonObject sender = call.store.userById(Store.text(notification, "_display_user_id"));
            item.add("display_user", sender == null ? null : senderView(call, sender));
            items.add(item);
            notification.addProperty("_read", true);
        }
        JsonObject data = new JsonObject();
        data.add("notifications", Store.dataList(items));
        return Reply.ok(data);
    }

    /** The sender as a notification shows it: id, names and picture. */
    private static JsonObject senderView(Call call, JsonObject sender) {
        JsonObject full = call.store.userView(sender);
        JsonObject view = new JsonObject();
        for (String key : new String[]{"id", "first_name", "last_name", "full_name", "profile_pic"}) {
            view.add(key, full.get(key));
        }
        return view;
    }

    /** The ids of the types the user is subscribed to; all types until the user saves a choice. */
    private static JsonArray subscribedTypes(Call call, JsonObject user) {
        if (user.has("_notification_types")) {
            return user.getAsJsonArray("_notification_types");
        }
        JsonArray all = new JsonArray();
        for (JsonObject type : call.store.notificationTypes) {
            all.add(type.get("id"));
        }
        return all;
    }

    private static Reply settingsView(Call call, JsonObject user) {
        JsonArray subscribed = subscribedTypes(call, user);
        JsonArray items = new JsonArray();
        for (JsonObject type : call.store.notificationTypes) {
            JsonObject item = Store.publicCopy(type).getAsJsonObject();
            item.addProperty("is_user_subscribed_to_notification_type", subscribed.contains(type.get("id")));
            items.add(item);
        }
        JsonObject data = new JsonObject();
        data.add("notification_settings", Store.dataList(items));
        return Reply.ok(data);
    }

    private static Reply settings(Call call) {
        return settingsView(call, call.user());
    }

    /** preferred_notification_setting_types is the list of subscribed ids as text, e.g. "[1,3]" or "[]". */
    private static Reply saveSettings(Call call) {
        JsonObject user = call.user();
        String value = call.required("preferred_notification_setting_types");
        if (!value.startsWith("[") || !value.endsWith("]")) {
            throw invalidTypes();
        }
        JsonArray ids = new JsonArray();
        for (String id : value.substring(1, value.length() - 1).split(",")) {
            if (id.trim().isEmpty()) {
                continue;
            }
            if (Store.find(call.store.notificationTypes, "id", id.trim()) == null) {
                throw invalidTypes();
            }
            ids.add(new JsonPrimitive(id.trim()));
        }
        user.add("_notification_types", ids);
        return settingsView(call, user);
    }

    private static ApiError invalidTypes() {
        String message = "The preferred notification setting types are invalid.";
        return new ApiError(422, ApiError.VALIDATION, message).field("preferred_notification_setting_types", message);
    }

    private static Reply frequencies(Call call) {
        call.user();
        JsonArray items = new JsonArray();
        for (JsonObject frequency : call.store.disableFrequencies) {
            items.add(Store.publicCopy(frequency));
        }
        return Reply.ok(items);
    }

    /** Pauses the user's notifications for one of the durations; "0" switches them back on. */
    private static Reply disable(Call call) {
        JsonObject user = call.user();
        String duration = call.path("duration");
        if (!"0".equals(duration) && Store.find(call.store.disableFrequencies, "id", duration) == null) {
            throw ApiError.notFound("Duration " + duration);
        }
        user.addProperty("notificationDisableDuration", duration);
        return Reply.ok(null);
    }
}
