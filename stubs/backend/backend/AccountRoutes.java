package backend;

import com.google.gson.JsonObject;

/**
 * Calls of the account area that the start area does not already serve: sending the signed-in
 * user a verification link, and a student's profile edit. (Password and language changes use
 * AuthRoutes' users/password/change and users/language; the teacher edit uses teachers/profile.)
 */
final class AccountRoutes {

    private AccountRoutes() {
    }

    static void register(BackendServer server) {
        server.route("GET", "users/verify/send", AccountRoutes::sendVerification);
        server.route("POST", "students/profile", AccountRoutes::editStudentProfile);
    }

    /** Mails a fresh verification link (to the pending new email when there is one). */
    private static Reply sendVerification(Call call) {
        JsonObject user = call.user();
        if (AuthRoutes.VERIFIED.equals(Store.text(user, "user_status"))) {
            throw new ApiError(409, ApiError.RESEND_REFUSED, "This email is already verified.");
        }
        String pending = Store.text(user, "temp_email");
        AuthRoutes.mailVerification(call.store, user, pending != null ? pending : Store.text(user, "email"));
        return Reply.ok(null, "A verification email has been sent.");
    }

    /** Saves the edited student fields, and image_data (a base64 data URI) as the new photo. */
    private static Reply editStudentProfile(Call call) {
        JsonObject user = call.user();
        if (Store.find(call.store.streams, "id", call.optional("stream_id")) == null) {
            throw new ApiError(422, ApiError.VALIDATION, "The stream is not valid.").field("stream_id", "The stream is not valid.");
        }
        AuthRoutes.applyStudentFields(call, user);
        JsonObject data = new JsonObject();
        data.add("user", call.store.userView(user));
        return Reply.ok(data, "Profile updated successfully.");
    }
}
