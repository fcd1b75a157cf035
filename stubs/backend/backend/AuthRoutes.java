package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.regex.Pattern;

/**
 * Calls of the start area: countries and languages, sign-in, registration, email verification,
 * passwords, institute codes, terms and privacy, profile completion, version check.
 */
final class AuthRoutes {

    /** user_status values, as StatusTypes.EmailVerificationStatus has them ("verified" otherwise). */
    static final String VERIFIED = "verified";
    static final String NOT_VERIFIED = "not_verified";

    private static final Pattern EMAIL = Pattern.compile("[^@\\s]+@[^@\\s]+\\.[^@\\s]+");

    private AuthRoutes() {
    }

    static void register(BackendServer server) {
        server.route("GET", "countries/languages", AuthRoutes::countriesWithLanguages);
        server.route("GET", "countries/phone-codes", AuthRoutes::phoneCodes);
        server.route("GET", "streams", AuthRoutes::streams);
        server.route("GET", "users/validate/{email}", AuthRoutes::validateEmail);
        server.route("POST", "users/login", AuthRoutes::login);
        server.route("POST", "users/login/temporary", AuthRoutes::login);
        server.route("POST", "users/social-login", AuthRoutes::socialLogin);
        server.route("POST", "users/password/forgot", AuthRoutes::forgotPassword);
        server.route("POST", "users/password/change", AuthRoutes::changePassword);
        server.route("POST", "students/register", AuthRoutes::registerStudent);
        server.route("POST", "users/verify/resend/{email}", AuthRoutes::resendVerification);
        server.route("GET", "users/verify-email/{code}", AuthRoutes::verifyEmail);
        server.route("POST", "users/email/change", AuthRoutes::changeEmail);
        server.route("POST", "users/language", AuthRoutes::changeLanguage);
        server.route("GET", "institutes/code/{code}", AuthRoutes::instituteByCode);
        server.route("GET", "institute/verifycode/{code}", AuthRoutes::instituteLanguages);
        server.route("GET", "terms-and-conditions/{lang}", AuthRoutes::termsForLanguage);
        server.route("POST", "terms-and-conditions/{id}/accept/{lang}", AuthRoutes::acceptTerms);
        server.route("GET", "privacy-policies/{lang}", AuthRoutes::privacyForLanguage);
        server.route("POST", "privacy-policies/{id}/accept", AuthRoutes::acceptPrivacy);
        server.route("GET", "documents/{kind}/{id}", AuthRoutes::document);
        server.route("POST", "teachers/profile", AuthRoutes::completeTeacherProfile);
        server.route("POST", "students/profile/update", AuthRoutes::completeStudentProfile);
        server.route("POST", "students/profile/social", AuthRoutes::completeSocialStudentProfile);
        server.route("GET", "app/version", AuthRoutes::latestVersion);
        server.route("GET", "batches/user-type/{typeId}", AuthRoutes::batchesOfUser);
        server.route("GET", "files/{name}", AuthRoutes::file);
    }

    // ----- countries, phone codes, streams -----

    private static Reply countriesWithLanguages(Call call) {
        List<JsonObject> sorted = new ArrayList<>(call.store.countries);
        sorted.sort(Comparator.comparing(country -> Store.text(country, "name")));
        JsonArray countries = new JsonArray();
        for (JsonObject country : sorted) {
            JsonObject item = new JsonObject();
            item.addProperty("name", Store.text(country, "name"));
            item.add("languages", Store.dataList(country.getAsJsonArray("languages").deepCopy()));
            countries.add(item);
        }
        JsonObject data = new JsonObject();
        data.add("countries", Store.dataList(countries));
        return Reply.ok(data);
    }

    private static Reply phoneCodes(Call call) {
        JsonArray codes = new JsonArray();
        for (JsonObject country : call.store.countries) {
            JsonObject item = new JsonObject();
            item.addProperty("country_name", Store.text(country, "name"));
            item.addProperty("country_code", Store.text(country, "phone_code"));
            codes.add(item);
        }
        JsonObject data = new JsonObject();
        data.add("country_code", Store.dataList(codes));
        return Reply.ok(data);
    }

    private static Reply streams(Call call) {
        JsonArray streams = new JsonArray();
        for (JsonObject stream : call.store.streams) {
            streams.add(Store.publicCopy(stream));
        }
        return Reply.ok(streams);
    }

    // ----- sign-in -----

    private static JsonObject knownUser(Store store, String email) {
        JsonObject user = store.userByEmail(email);
        if (user == null) {
            throw new ApiError(404, ApiError.UNKNOWN_EMAIL, "No account is registered with this email.");
        }
        return user;
    }

    private static Reply validateEmail(Call call) {
        JsonObject data = new JsonObject();
        data.add("user", call.store.userView(knownUser(call.store, call.path("email"))));
        return Reply.ok(data);
    }

    /** {token, user, notificationDisableDuration} for a signed-in user. */
    private static JsonObject loginData(Store store, JsonObject user, String token) {
        JsonObject data = new JsonObject();
        data.addProperty("token", token);
        data.add("user", store.userView(user));
        data.addProperty("notificationDisableDuration", Store.text(user, "notificationDisableDuration"));
        return data;
    }

    /** Password sign-in; also the first sign-in with a temporary password (which sends user_type_id). */
    private static Reply login(Call call) {
        String email = call.required("email");
        String password = call.required("password");
        JsonObject user = knownUser(call.store, email);
        String userType = call.optional("user_type_id");
        if (!Store.passwordMatches(user, password)
                || (!userType.isEmpty() && !userType.equals(Store.text(user, "user_type_id")))) {
            throw new ApiError(401, ApiError.WRONG_PASSWORD, "The email or password is incorrect.")
                    .field("password", "The password is incorrect.");
        }
        if (!Store.flag(user, "is_active")) {
            throw new ApiError(403, ApiError.INACTIVE, "This account has been suspended.");
        }
        return Reply.ok(loginData(call.store, user, call.store.issueToken(user)), "Logged in successfully.");
    }

    /** A known social account signs in; an unknown one gets a success without data. */
    private static Reply socialLogin(Call call) {
        String socialId = call.required("social_network_user_id");
        String socialType = call.required("social_network_type_id");
        for (JsonObject user : call.store.users) {
            if (socialId.equals(Store.text(user, "_social_network_user_id"))
                    && socialType.equals(Store.text(user, "_social_network_type_id"))) {
                if (!Store.flag(user, "is_active")) {
                    throw new ApiError(403, ApiError.INACTIVE, "This account has been suspended.");
                }
                return Reply.ok(loginData(call.store, user, call.store.issueToken(user)), "Logged in successfully.");
            }
        }
        return Reply.ok(null, "No account is linked to this social profile.");
    }

    /** Sets a new temporary password and mails it; the next sign-in must replace it. */
    private static Reply forgotPassword(Call call) {
        JsonObject user = knownUser(call.store, call.required("email"));
        String temporary = call.store.newCode(8);
        user.addProperty("_password", Store.hash(temporary));
        user.addProperty("is_first_login", true);
        call.store.sendMail(Store.text(user, "email"), "Your temporary password",
                "Your temporary password is: " + temporary);
        JsonObject data = new JsonObject();
        data.add("user", call.store.userView(user));
        return Reply.ok(data, "A temporary password has been sent to your email.");
    }

    private static Reply changePassword(Call call) {
        JsonObject user = call.user();
        String current = call.required("current_password");
        String next = call.required("new_password");
        if (!Store.passwordMatches(user, current)) {
            throw new ApiError(401, ApiError.WRONG_PASSWORD, "The current password is incorrect.")
                    .field("current_password", "The current password is incorrect.");
        }
        if (next.length() < 6) {
            throw new ApiError(422, ApiError.VALIDATION, "The new password must be at least 6 characters.")
                    .field("new_password", "The new password must be at least 6 characters.");
        }
        user.addProperty("_password", Store.hash(next));
        user.addProperty("is_first_login", false);
        acceptDocuments(call, user);
        return Reply.ok(null, "Password changed successfully.");
    }

    /** Records accepted_tc_id / accepted_privacy_policy_id when they name stored documents. */
    private static void acceptDocuments(Call call, JsonObject user) {
        String termsId = call.optional("accepted_tc_id");
        if (!termsId.isEmpty() && Store.find(call.store.terms, "id", termsId) != null) {
            user.addProperty("_accepted_tc_id", termsId);
            user.addProperty("is_term_condition_accepted", true);
        }
        String privacyId = call.optional("accepted_privacy_policy_id");
        if (!privacyId.isEmpty() && Store.find(call.store.privacyPolicies, "id", privacyId) != null) {
            user.addProperty("_accepted_privacy_policy_id", privacyId);
            user.addProperty("is_privacy_policy_accepted", true);
        }
    }

    // ----- registration and email verification -----

    private static Reply registerStudent(Call call) {
        String email = call.required("email");
        String password = call.required("password");
        String code = call.required("institute_code");
        if (!EMAIL.matcher(email).matches()) {
            throw new ApiError(422, ApiError.VALIDATION, "The email is not valid.").field("email", "The email is not valid.");
        }
        if (call.store.userByEmail(email) != null) {
            throw new ApiError(409, ApiError.EMAIL_TAKEN, "This email is already registered.")
                    .field("email", "This email is already registered.");
        }
        JsonObject institute = call.store.instituteByCode(code);
        if (institute == null) {
            throw new ApiError(404, ApiError.UNKNOWN_INSTITUTE, "The institute code is not valid.")
                    .field("institute_code", "The institute code is not valid.");
        }
        JsonObject user = new JsonObject();
        user.addProperty("id", call.store.newId());
        user.addProperty("first_name", call.optional("first_name"));
        user.addProperty("last_name", call.optional("last_name"));
        user.addProperty("email", email);
        user.addProperty("phone", "");
        user.addProperty("user_type_id", call.optional("user_type_id").isEmpty() ? "4" : call.optional("user_type_id"));
        user.addProperty("profile_pic", "");
        user.addProperty("is_profile_completed", false);
        user.addProperty("is_first_login", false);
        user.addProperty("is_active", true);
        user.addProperty("user_status", NOT_VERIFIED);
        user.add("temp_email", null);
        user.addProperty("is_term_condition_accepted", false);
        user.addProperty("is_privacy_policy_accepted", false);
        user.addProperty("is_language_consent_accepted", false);
        user.addProperty("user_language", call.optional("language"));
        user.addProperty("language", call.optional("language"));
        user.addProperty("created_at", java.time.LocalDate.now().toString() + " 00:00:00");
        user.addProperty("notificationDisableDuration", "0");
        user.addProperty("_institute_id", Store.text(institute, "institute_id"));
        user.addProperty("_password", Store.hash(password));
        acceptDocuments(call, user);
        call.store.users.add(user);
        mailVerification(call.store, user, email);
        return Reply.ok(null, "Registered successfully. Please verify your email.");
    }

    /** Stores a fresh verification code on the user and mails the link. */
    static void mailVerification(Store store, JsonObject user, String to) {
        String code = store.newToken();
        user.addProperty("_verify_code", code);
        store.sendMail(to, "Verify your email", "Open this link to verify your email: "
                + Store.BASE + "users/verify-email/" + code);
    }

    private static Reply resendVerification(Call call) {
        JsonObject user = knownUser(call.store, call.path("email"));
        if (VERIFIED.equals(Store.text(user, "user_status"))) {
            throw new ApiError(409, ApiError.RESEND_REFUSED, "This email is already verified.");
        }
        String pending = Store.text(user, "temp_email");
        mailVerification(call.store, user, pending != null ? pending : Store.text(user, "email"));
        return Reply.ok(null, "A verification email has been sent.");
    }

    /** The link in the verification mail: verifies, and a pending new email replaces the old. */
    private static Reply verifyEmail(Call call) {
        JsonObject user = Store.find(call.store.users, "_verify_code", call.path("code"));
        if (user == null) {
            throw ApiError.notFound("Verification link");
        }
        String pending = Store.text(user, "temp_email");
        if (pending != null) {
            user.addProperty("email", pending);
            user.add("temp_email", null);
        }
        user.addProperty("user_status", VERIFIED);
        user.remove("_verify_code");
        return Reply.ok(null, "Your email has been verified.");
    }

    /** A user whose email bounced gives a new one; it waits in temp_email until verified. */
    private static Reply changeEmail(Call call) {
        JsonObject user = call.user();
        String email = call.required("new_email");
        if (!EMAIL.matcher(email).matches()) {
            throw new ApiError(422, ApiError.VALIDATION, "The email is not valid.").field("new_email", "The email is not valid.");
        }
        JsonObject owner = call.store.userByEmail(email);
        if (owner != null && owner != user) {
            throw new ApiError(409, ApiError.EMAIL_TAKEN, "This email is already registered.")
                    .field("new_email", "This email is already registered.");
        }
        user.addProperty("temp_email", email);
        user.addProperty("user_status", NOT_VERIFIED);
        mailVerification(call.store, user, email);
        return Reply.ok(null, "A verification email has been sent to the new address.");
    }

    private static Reply changeLanguage(Call call) {
        JsonObject user = call.user();
        String language = call.required("language");
        user.addProperty("language", language);
        user.addProperty("user_language", language);
        user.addProperty("is_language_consent_accepted", true);
        return Reply.ok(null, "Language updated.");
    }

    // ----- institutes -----

    private static JsonObject knownInstitute(Call call) {
        JsonObject institute = call.store.instituteByCode(call.path("code"));
        if (institute == null) {
            throw new ApiError(404, ApiError.UNKNOWN_INSTITUTE, "The institute code is not valid.");
        }
        return institute;
    }

    private static Reply instituteByCode(Call call) {
        JsonObject data = new JsonObject();
        data.add("institute", call.store.instituteView(knownInstitute(call)));
        return Reply.ok(data);
    }

    /**
     * The institute's country and the languages offered there ({code, name}). An unknown code is
     * answered with HTTP 200, data null and the error: the app's callers read an error only from a
     * successful answer.
     */
    private static Reply instituteLanguages(Call call) {
        JsonObject institute = call.store.instituteByCode(call.path("code"));
        if (institute == null) {
            throw new ApiError(200, ApiError.UNKNOWN_INSTITUTE, "The institute code is not valid.");
        }
        JsonObject country = call.store.countryOf(institute);
        JsonObject data = new JsonObject();
        data.addProperty("institute_name", Store.text(institute, "institute_name"));
        data.addProperty("country", country == null ? null : Store.text(country, "name"));
        data.addProperty("country_code", country == null ? null : Store.text(country, "phone_code"));
        data.addProperty("country_id", country == null ? null : Store.text(country, "id"));
        JsonArray languages = new JsonArray();
        if (country != null) {
            for (JsonObject language : asObjects(country.getAsJsonArray("languages"))) {
                JsonObject item = new JsonObject();
                item.addProperty("code", Store.text(language, "code"));
                item.addProperty("name", Store.text(language, "language"));
                languages.add(item);
            }
        }
        data.add("country_languages", languages);
        return Reply.ok(data);
    }

    private static List<JsonObject> asObjects(JsonArray array) {
        List<JsonObject> objects = new ArrayList<>();
        for (int i = 0; i < array.size(); i++) {
            objects.add(array.get(i).getAsJsonObject());
        }
        return objects;
    }

    // ----- terms and privacy -----

    /** {id, url} of a stored document; the url opens it on this server. */
    private static JsonObject documentRef(JsonObject document, String kind) {
        JsonObject ref = new JsonObject();
        ref.addProperty("id", Store.text(document, "id"));
        ref.addProperty("url", Store.BASE + "documents/" + kind + "/" + Store.text(document, "id"));
        return ref;
    }

    /** The newest document (highest id) in the language, or an error. */
    private static List<JsonObject> documentsIn(List<JsonObject> documents, String language, String what) {
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject document : documents) {
            if (language.equals(Store.text(document, "language"))) {
                found.add(document);
            }
        }
        if (found.isEmpty()) {
            throw ApiError.notFound(what + " in language " + language);
        }
        found.sort(Comparator.comparing((JsonObject document) -> Integer.parseInt(Store.text(document, "id"))).reversed());
        return found;
    }

    private static Reply termsForLanguage(Call call) {
        return Reply.ok(documentRef(documentsIn(call.store.terms, call.path("lang"), "Terms and conditions").get(0), "terms"));
    }

    private static Reply privacyForLanguage(Call call) {
        JsonArray refs = new JsonArray();
        for (JsonObject document : documentsIn(call.store.privacyPolicies, call.path("lang"), "Privacy policy")) {
            refs.add(documentRef(document, "privacy"));
        }
        return Reply.ok(refs);
    }

    private static Reply acceptTerms(Call call) {
        JsonObject user = call.user();
        JsonObject terms = Store.find(call.store.terms, "id", call.path("id"));
        if (terms == null) {
            throw ApiError.notFound("Terms and conditions " + call.path("id"));
        }
        user.addProperty("_accepted_tc_id", call.path("id"));
        user.addProperty("is_term_condition_accepted", true);
        return Reply.ok(null, "Terms and conditions accepted.");
    }

    private static Reply acceptPrivacy(Call call) {
        JsonObject user = call.user();
        if (Store.find(call.store.privacyPolicies, "id", call.path("id")) == null) {
            throw ApiError.notFound("Privacy policy " + call.path("id"));
        }
        user.addProperty("_accepted_privacy_policy_id", call.path("id"));
        user.addProperty("is_privacy_policy_accepted", true);
        return Reply.ok(null, "Privacy policy accepted.");
    }

    private static Reply document(Call call) {
        List<JsonObject> documents = "terms".equals(call.path("kind")) ? call.store.terms
                : "privacy".equals(call.path("kind")) ? call.store.privacyPolicies : null;
        JsonObject document = documents == null ? null : Store.find(documents, "id", call.path("id"));
        if (document == null) {
            throw ApiError.notFound("Document");
        }
        return Reply.html("<html><head><meta charset=\"utf-8\"><title>" + escape(Store.text(document, "title"))
                + "</title></head><body><h1>" + escape(Store.text(document, "title")) + "</h1><p>"
                + escape(Store.text(document, "body")) + "</p></body></html>");
    }

    private static String escape(String text) {
        return text == null ? "" : text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    // ----- profiles -----

    /** Stores image_data (a base64 data URI) as files/profile-{id}.png and points profile_pic at it. */
    private static void saveProfilePicture(Call call, JsonObject user) {
        String image = call.optional("image_data");
        if (image.isEmpty()) {
            return;
        }
        String name = "profile-" + Store.text(user, "id") + "-" + call.store.newId() + ".png";
        user.addProperty("profile_pic", call.store.putImage(image, "image_data", name));
    }

    private static Reply completeTeacherProfile(Call call) {
        JsonObject user = call.user();
        user.addProperty("first_name", call.required("first_name"));
        user.addProperty("last_name", call.optional("last_name"));
        user.addProperty("phone", call.required("phone"));
        saveProfilePicture(call, user);
        user.addProperty("is_profile_completed", true);
        return Reply.ok(loginData(call.store, user, call.token()), "Profile updated successfully.");
    }

    /** The student fields the student profile calls and the profile edit take. */
    static void applyStudentFields(Call call, JsonObject user) {
        user.addProperty("first_name", call.required("first_name"));
        user.addProperty("last_name", call.optional("last_name"));
        user.addProperty("phone", call.optional("phone"));
        user.addProperty("gender", call.optional("gender"));
        user.addProperty("passing_year", call.optional("passing_year"));
        String streamId = call.optional("stream_id");
        user.addProperty("stream_id", streamId);
        JsonObject stream = Store.find(call.store.streams, "id", streamId);
        user.addProperty("stream", stream == null ? "" : Store.text(stream, "stream_name"));
        user.addProperty("other_stream", call.optional("other_stream"));
        String instituteId = call.optional("institute_id");
        if (!instituteId.isEmpty()) {
            if (Store.find(call.store.institutes, "institute_id", instituteId) == null) {
                throw new ApiError(404, ApiError.UNKNOWN_INSTITUTE, "The institute is not valid.")
                        .field("institute_id", "The institute is not valid.");
            }
            user.addProperty("_institute_id", instituteId);
        }
        saveProfilePicture(call, user);
        user.addProperty("is_profile_completed", true);
    }

    private static Reply completeStudentProfile(Call call) {
        JsonObject user = call.user();
        applyStudentFields(call, user);
        return Reply.ok(loginData(call.store, user, call.token()), "Profile updated successfully.");
    }

    /** Creates (or completes) the account of a social sign-in, and signs it in. */
    private static Reply completeSocialStudentProfile(Call call) {
        String socialId = call.required("social_network_user_id");
        String socialType = call.required("social_network_type_id");
        String email = call.required("email");
        JsonObject user = null;
        for (JsonObject candidate : call.store.users) {
            if (socialId.equals(Store.text(candidate, "_social_network_user_id"))
                    && socialType.equals(Store.text(candidate, "_social_network_type_id"))) {
                user = candidate;
            }
        }
        if (user == null) {
            JsonObject owner = call.store.userByEmail(email);
            if (owner != null) {
                throw new ApiError(409, ApiError.EMAIL_TAKEN, "This email is already registered.")
                        .field("email", "This email is already registered.");
            }
            user = new JsonObject();
            user.addProperty("id", call.store.newId());
            user.addProperty("email", email);
            user.addProperty("user_type_id", "4");
            user.addProperty("profile_pic", "");
            user.addProperty("is_first_login", false);
            user.addProperty("is_active", true);
            user.addProperty("user_status", VERIFIED);
            user.add("temp_email", null);
            user.addProperty("is_term_condition_accepted", false);
            user.addProperty("is_privacy_policy_accepted", false);
            user.addProperty("is_language_consent_accepted", false);
            user.addProperty("created_at", java.time.LocalDate.now().toString() + " 00:00:00");
            user.addProperty("notificationDisableDuration", "0");
            user.addProperty("_social_network_user_id", socialId);
            user.addProperty("_social_network_type_id", socialType);
            call.store.users.add(user);
        }
        applyStudentFields(call, user);
        return Reply.ok(loginData(call.store, user, call.store.issueToken(user)), "Profile updated successfully.");
    }

    // ----- other -----

    private static Reply latestVersion(Call call) {
        JsonObject latest = null;
        for (JsonObject version : call.store.versions) {
            if (latest == null || version.get("version_id").getAsInt() > latest.get("version_id").getAsInt()) {
                latest = version;
            }
        }
        if (latest == null) {
            throw ApiError.notFound("Version");
        }
        JsonObject data = new JsonObject();
        data.add("latest_version", Store.publicCopy(latest));
        return Reply.ok(data);
    }

    /** The batches the signed-in user teaches (type 3) or attends (type 4). */
    private static Reply batchesOfUser(Call call) {
        JsonObject user = call.user();
        boolean teacher = "3".equals(call.path("typeId"));
        String userId = Store.text(user, "id");
        JsonArray batches = new JsonArray();
        for (JsonObject batch : call.store.batches) {
            if (teacher ? userId.equals(Store.text(batch, "_teacher_id")) : Courses.studentStatus(batch, userId) != null) {
                batches.add(Store.publicCopy(batch));
            }
        }
        JsonObject data = new JsonObject();
        data.add("batches", Store.dataList(batches));
        return Reply.ok(data);
    }

    private static Reply file(Call call) {
        byte[] bytes = call.store.files.get(call.path("name"));
        if (bytes == null) {
            throw ApiError.notFound("File " + call.path("name"));
        }
        return Reply.raw(call.path("name").endsWith(".png") ? "image/png" : "application/octet-stream", bytes);
    }
}
