/*
 * Builds server URLs as plain strings. The URL methods join the current base from baseUrl with a
 * relative path, which comes from the ApiEndpoint switch in path or is written inline. The base is
 * read again on each call, so a changed property affects only URLs built after the change. Values
 * typed by a user go through encode, while ids, numbers and some query values are joined as given.
 * A few methods take values that the caller has already encoded. The class holds no state and has
 * only static members.
 */
package org.belrenex.learnwise.android.client;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;

import org.belrenex.learnwise.android.utility.ApiEndpoint;

/**
 * Builds the full URLs of the server calls. The base is read from the system property
 * "learnwise.api" on every call, so a run or a test can point the app at another server.
 * Values typed by the user (emails, search text) are URL-encoded here; ids are used as given.
 */
public final class ApiEndpoints {

    /**
     * Used only when the "learnwise.api" property is not set; baseUrl adds a trailing slash
     * itself, so the default would work with or without one.
     */
    public static final String DEFAULT_BASE_URL = "https://api.app-backend.example/api/";

    /**
     * A private constructor stops the class from being instantiated, because every member is
     * static.
     */
    private ApiEndpoints() {
    }

    /**
     * The base URL, always ending in "/".
     */
    public static String baseUrl() {
        // The two-argument getProperty returns the default only when the property is absent, so a
        // property that is set always wins, whatever its value.
        String base = System.getProperty("learnwise.api", DEFAULT_BASE_URL);
        // The slash is added only when it is missing, so a base ending in "api" becomes "api/" and
        // one ending in "api/" is kept as is. This is why every path in this class starts without
        // a leading slash.
        return base.endsWith("/") ? base : base + "/";
    }

    /**
     * Plain concatenation: the path is neither checked nor encoded here, so each caller decides
     * which parts to pass through encode.
     */
    private static String url(String path) {
        return baseUrl() + path;
    }

    private static String encode(String value) {
        try {
            // Form encoding: a space becomes "+", "@" becomes "%40" and "&" becomes "%26", so "a
            // b@c" turns into "a+b%40c".
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // Every Java platform must support UTF-8, so this branch is not expected to run.
            // Rethrowing the exception unchecked spares every URL method a throws clause.
            throw new IllegalStateException(e);
        }
    }

    /**
     * One query parameter for buildQueryString.
     */
    public static class QueryParam {
        /**
         * buildQueryString reads these fields directly, and it encodes the name as well as the
         * value.
         */
        private final String name;
        private final String value;

        public QueryParam(String name, String value) {
            this.name = name;
            this.value = value;
        }
    }

    /**
     * "?a=1&b=2" with encoded values, or "" for an empty list.
     */
    public static String buildQueryString(List<QueryParam> params) {
        StringBuilder query = new StringBuilder();
        for (QueryParam param : params) {
            // The length check holds because each appended pair makes the builder non-empty, so
            // only the first pair gets "?". For example, [("q","a b"), ("page","2")] gives
            // "?q=a+b&page=2". A null list fails at the loop itself.
            query.append(query.length() == 0 ? "?" : "&")
                    .append(encode(param.name)).append('=').append(encode(param.value));
        }
        return query.toString();
    }

    // ----- calls named by the ApiEndpoint enum -----

    private static String path(ApiEndpoint endpoint) {
        // Maps each enum constant to a relative path. DOMAIN maps to "", so endpointUrl(DOMAIN)
        // returns the bare base.
        switch (endpoint) {
            case DOMAIN: return "";
            case LOGIN: return "users/login";
            case REGISTRATION: return "users/register";
            case VALIDATE_USER: return "users/validate";
            case USER_ROLE_TYPE: return "users/roles";
            case INSTITUTE_LISTING: return "institutes";
            case SOCIAL_LOGIN: return "users/social-login";
            case STUDENTS_COMPLETE_PROFILE_SOCIAL: return "students/profile/social";
            case STUDENTS_COMPLETE_PROFILE: return "students/profile";
            case TEACHERS_COMPLETE_PROFILE: return "teachers/profile";
            case FORGOT_PASSWORD: return "users/password/forgot";
            case COURSE_LISTING_UNDER_INSTITUTE: return "courses/institute";
            case COURSE_DETAILS: return "courses/details";
            case COURSE_LISTING: return "courses";
            case BATCH_LISTING_UNDER_USERTYPE: return "batches/user-type";
            case BATCH_CREATION: return "batches/create";
            case BATCH_EDIT_SUBMISSION: return "batches/edit";
            case JOINBATCH_LISTING_FOR_COURSE: return "batches/joinable";
            case JOIN_BATCH_ACTION: return "batches/join";
            case BATCH_DETAILS: return "batches/details";
            case BATCH_AGENDA_EDIT: return "agenda/edit";
            case BATCH_AGENDA_ADD: return "agenda/add";
            case BATCH_PARTICIPANTS_LIST: return "batches/participants";
            case PARTICIPANTS_STATUS_CHANGE: return "batches/participants/status";
            case CHANGE_PASSWORD: return "users/password/change";
            case AGENDA_SUBMISSION_LISTING: return "agenda/submissions";
            case STUDENT_AGENDA_COMPLETION_DONE: return "agenda/done";
            case STUDENT_AGENDA_COMPLETION_UNDONE: return "agenda/undone";
            case TEACHER_AGENDA_CALENDAR_LISTING: return "agenda/calendar";
            case NOTIFICATION_SETTINGS_LISTING: return "notifications/settings";
            case SHARE_ASSIGNMENT: return "agenda/share";
            case ASSIGNMENT_LIST_NOTES: return "agenda/notes";
            case NOTIFICATION_LISTING: return "notifications";
            case ACIVITY_LISTING: return "users/activities";
            case NOTIFICATION_COUNT: return "notifications/count";
            case FCM_REGISTRATION: return "users/fcm";
            case CHAT_LISTING: return "chats";
            case CHAT_POST_MESSAGE: return "chats/post";
            case LOGOUT: return "users/logout";
            case CHAT_UNREAD_COUNT: return "chats/unread-count";
            case BATCH_CLOSE: return "batches/close";
            case VERSION_UPDATE_CHECK: return "app/version";
            case ECELL_LEADER_ROLES: return "ecells/leader-roles";
            case ECELL_EVENT_LEVEL_LIST: return "ecells/activities/levels";
            case ECELL_ASSIGNMENT_EVALUATION: return "ecells/activities/evaluation";
            case JOIN_BATCH_UID: return "batches/join-uid";
            // This branch is reached by any constant that has no case above and throws with that
            // constant's name, so a new ApiEndpoint constant needs a case here before its URL can
            // be built.
            default: throw new IllegalArgumentException(endpoint.name());
        }
    }

    public static String endpointUrl(ApiEndpoint endpoint) {
        // For example, endpointUrl(LOGIN) gives the base followed by "users/login", the same
        // string that loginUrl returns.
        return url(path(endpoint));
    }

    /**
     * The endpoint's path followed by one id segment.
     */
    public static String endpointWithCode(ApiEndpoint endpoint, String id) {
        // The id is not encoded, so endpointWithCode(BATCH_DETAILS, "42") gives the base followed
        // by "batches/details/42".
        return url(path(endpoint) + "/" + id);
    }

    /**
     * The endpoint's path followed by two id segments.
     */
    public static String buildUrl(ApiEndpoint endpoint, String firstId, String secondId) {
        // For example, buildUrl(BATCH_DETAILS, "7", "3") gives the base followed by
        // "batches/details/7/3". Neither id is encoded.
        return url(path(endpoint) + "/" + firstId + "/" + secondId);
    }

    // ----- sign-in, registration and profile -----

    public static String loginUrl() {
        return url("users/login");
    }

    public static String newLoginUrl() {
        return url("users/login/temporary");
    }

    public static String validateTeacherByEmailUrl(String email) {
        return url("users/validate/" + encode(email));
    }

    public static String registerStudentUrl() {
        return url("students/register");
    }

    public static String resendVerifyEmailUrl(String email) {
        return url("users/verify/resend/" + encode(email));
    }

    public static String verifyEmailUrl() {
        return url("users/verify/send");
    }

    public static String changeEmailForInvalidUsersUrl() {
        return url("users/email/change");
    }

    public static String changeUserLanguageUrl() {
        return url("users/language");
    }

    public static String studentProfileUpdateUrl() {
        return url("students/profile/update");
    }

    public static String userUrl() {
        return url("users/me");
    }

    public static String userQuestionUrl() {
        return url("users/questions");
    }

    public static String checkFacultyUrl() {
        return url("users/faculty/check");
    }

    public static String disableFrequenciesUrl() {
        return url("notifications/disable/frequencies");
    }

    public static String disableNotificationsUrl(String duration) {
        // The duration is joined as given, so it must already be a valid path segment.
        return url("notifications/disable/" + duration);
    }

    public static String instituteByCodeUrl(String code) {
        return url("institutes/code/" + encode(code));
    }

    public static String sortedCountriesUrl() {
        return url("countries/languages");
    }

    public static String phoneCodesUrl() {
        return url("countries/phone-codes");
    }

    public static String allStreamsUrl() {
        return url("streams");
    }

    public static String termsAndConditionUrl(String language) {
        return url("terms-and-conditions/" + encode(language));
    }

    public static String acceptTermsUrl(String id, String language) {
        // Only the language is encoded; the terms id is joined as given.
        return url("terms-and-conditions/" + id + "/accept/" + encode(language));
    }

    public static String privacyPolicyUrl(String language) {
        return url("privacy-policies/" + encode(language));
    }

    public static String acceptPrivacyPolicyUrl(String id) {
        return url("privacy-policies/" + id + "/accept");
    }

    // ----- institute users -----

    public static String searchStudentsUrl(String query) {
        // The search text is encoded so that a "&" or "=" typed by the user stays inside the one
        // parameter. For example, "a&b" is sent as "search=a%26b".
        return url("institute/students?search=" + encode(query));
    }

    public static String searchTeachersUrl(String query) {
        return url("institute/teachers?search=" + encode(query));
    }

    public static String searchEcellMembersUrl(String query) {
        return url("institute/ecell-members?search=" + encode(query));
    }

    // ----- courses, batches and agenda -----

    public static String coursesOfInstituteUrl() {
        return url("institute/courses");
    }

    public static String allCoursesForStudentUrl() {
        return url("students/courses/all");
    }

    public static String myCoursesForStudentUrl() {
        return url("students/courses/mine");
    }

    public static String facultyBatchesUrl() {
        return url("teachers/batches");
    }

    public static String batchUrl(String batchId) {
        return url("batches/" + batchId);
    }

    public static String batchByUidUrl(String uid) {
        // Unlike the batch ids elsewhere in this class, the uid goes through encode.
        return url("batches/uid/" + encode(uid));
    }

    public static String batchCloseUrl(String batchId) {
        return url("batches/" + batchId + "/close");
    }

    public static String batchDeleteUrl(String batchId) {
        return url("batches/" + batchId + "/delete");
    }

    public static String releaseBatchUrl(String batchId) {
        return url("batches/" + batchId + "/release");
    }

    public static String reopenBatchUrl(String batchId) {
        return url("batches/" + batchId + "/reopen");
    }

    public static String restoreBatchUrl(String batchId) {
        return url("batches/" + batchId + "/restore");
    }

    public static String copyBatchUrl() {
        return url("batches/copy");
    }

    public static String copyableBatchesUrl(int courseId) {
        // The int course id is joined in its decimal form, for example 12 gives
        // "courses/12/copyable-batches".
        return url("courses/" + courseId + "/copyable-batches");
    }

    public static String copyBatchStudentUrl(String batchId, String courseId) {
        return url("batches/" + batchId + "/copy-students/" + courseId);
    }

    public static String allParticipantTypesUrl(String batchId) {
        return url("batches/" + batchId + "/participants");
    }

    public static String addParticipantUrl(String batchId) {
        return url("batches/" + batchId + "/participants/add");
    }

    public static String updateParticipantUrl(String batchId, String participantId) {
        return url("batches/" + batchId + "/participants/" + participantId + "/update");
    }

    public static String deleteParticipantUrl(String batchId, String participantId) {
        return url("batches/" + batchId + "/participants/" + participantId + "/delete");
    }

    public static String closeAgendaItemUrl(String batchId) {
        return url("batches/" + batchId + "/agenda/close");
    }

    public static String agendaItemMediaUrl(String agendaId) {
        return url("agenda/" + agendaId + "/media");
    }

    /**
     * Statistics of one video, as the video service returns them (items[].statistics).
     */
    public static String youtubeVideoUrl(String videoId) {
        // The video id is encoded because it forms a path segment.
        return url("videos/" + encode(videoId) + "/statistics");
    }

    // ----- quizzes -----

    public static String myQuizzesUrl() {
        return url("quizzes/mine");
    }

    public static String getQuizListUrl(String courseId) {
        return url("courses/" + courseId + "/quizzes");
    }

    public static String getFinalAssessmentUrl(String courseId) {
        return url("courses/" + courseId + "/final-assessment");
    }

    /**
     * Callers append the separator, the quiz node id and the language parameter.
     */
    public static String getQuizUrlBase() {
        // Returns only the prefix, with no trailing separator, because callers build the rest.
        return url("quizzes/url");
    }

    // ----- e-cells -----

    public static String ecellUrl() {
        return url("ecells");
    }

    public static String createEcellUrl() {
        return url("ecells/create");
    }

    public static String ecellByIdUrl(String ecellId) {
        return url("ecells/" + ecellId);
    }

    public static String updateEcellUrl(String ecellId) {
        return url("ecells/" + ecellId + "/update");
    }

    public static String activateEcellUrl(String ecellId) {
        return url("ecells/" + ecellId + "/activate");
    }

    public static String updateEcellProfileImageUrl(String ecellId) {
        return url("ecells/" + ecellId + "/image");
    }

    public static String practicumUrl(String ecellId) {
        return url("ecells/" + ecellId + "/practicum");
    }

    public static String pendingListUrl(String ecellId) {
        return url("ecells/" + ecellId + "/activities/pending");
    }

    public static String ecellLeaderListUrl(String ecellId) {
        return url("ecells/" + ecellId + "/leaders");
    }

    public static String ecellMemberListUrl(String query) {
        // The query is encoded in the same way as the institute search methods.
        return url("ecells/members?search=" + encode(query));
    }

    public static String ecellRolesUrl() {
        return url("ecells/roles");
    }

    public static String ecellLeaderUrl() {
        return url("ecells/leaders");
    }

    public static String ecellExternalAdviserUrl() {
        return url("ecells/external-adviser");
    }

    public static String joinEcellMemberUrl() {
        return url("ecells/members/join");
    }

    public static String removeEcellUserUrl() {
        return url("ecells/members/remove");
    }

    public static String ecellRolesPermissionsUrl(String ecellId, String userId) {
        return url("ecells/" + ecellId + "/users/" + userId + "/permissions");
    }

    public static String ecellUpdatePermissionsUrl(String ecellId, String userId) {
        return url("ecells/" + ecellId + "/users/" + userId + "/permissions/update");
    }

    public static String ecellDeleteRolesUrl(String ecellId, String userId) {
        return url("ecells/" + ecellId + "/users/" + userId + "/roles/delete");
    }

    /**
     * Callers append a query string.
     */
    public static String ecellActivityUrl() {
        return url("ecell-activities");
    }

    public static String ecellActivityByIdUrl(String activityId) {
        return url("ecell-activities/" + activityId);
    }

    public static String ecellActivityDetailUrl(String activityId) {
        return url("ecell-activities/" + activityId + "/details");
    }

    public static String publishActivityUrl(String id) {
        return url("ecell-activities/publish/" + id);
    }

    public static String closeEcellActivityUrl(String activityId) {
        return url("ecell-activities/" + activityId + "/close");
    }

    public static String activityUsersUrl(String activityId) {
        return url("ecell-activities/" + activityId + "/users");
    }

    public static String joinActivityUrl() {
        return url("ecell-activities/join");
    }

    public static String leaveActivityUrl() {
        return url("ecell-activities/leave");
    }

    public static String updateUserStatusUrl() {
        return url("ecell-activities/users/status");
    }

    /**
     * Callers append "?activity_types_id=".
     */
    public static String ecellActivityTemplatesUrl() {
        return url("ecell-activities/templates");
    }

    public static String ecellActivityTypesUrl() {
        return url("ecell-activities/types");
    }

    public static String ecellActivityGroupsUrl() {
        return url("ecell-activities/groups");
    }

    public static String activityAssignmentFilesUrl(String activityId, String userId) {
        return url("ecell-activities/" + activityId + "/users/" + userId + "/files");
    }

    public static String ecellActivityAssignmentFileUrl(String submissionId) {
        return url("ecell-activities/submissions/" + submissionId + "/files");
    }

    public static String deleteActivityAssignmentFileUrl(String fileId) {
        return url("ecell-activities/files/" + fileId + "/delete");
    }

    public static String activityFileUrl(int fileId, String requestName, String ecellId) {
        // The int file id and the e-cell id are joined as given; only the request name is encoded.
        return url("ecells/" + ecellId + "/files/" + fileId + "?request=" + encode(requestName));
    }

    public static String ecellSearchUrl(String query, String activityTypeId, String title) {
        // Delegates with page 1, so the unpaged search always returns the first page.
        return ecellSearchPagedUrl(1, query, activityTypeId, title);
    }

    public static String ecellSearchPagedUrl(int page, String query, String activityTypeId, String title) {
        // The query and title are encoded, but activityTypeId is joined raw. For example, page 2,
        // query "x y", type "5" and title "t" give "search=x+y&activity_type_id=5&title=t&page=2".
        return url("ecells/directory/search?search=" + encode(query) + "&activity_type_id=" + activityTypeId
                + "&title=" + encode(title) + "&page=" + page);
    }

    public static String ecellDirectoryFilesByTypeUrl(String activityTypeId, String title) {
        // Delegates with page 1.
        return ecellDirectoryFilesByActivityUrl(1, activityTypeId, title);
    }

    public static String ecellDirectoryFilesByActivityUrl(int page, String activityTypeId, String title) {
        return url("ecells/directory/files?activity_type_id=" + activityTypeId + "&title=" + encode(title)
                + "&page=" + page);
    }

    /**
     * The resource path arrives already URL-encoded.
     */
    public static String getEcellDownloadUrl(String activityId, String encodedPath, String language, String userType) {
        // The path is inserted without encoding because it arrives already encoded; encoding it
        // again would turn each "%" into "%25" and send the wrong path. The language is encoded
        // here, while userType is joined raw.
        return url("ecell-activities/" + activityId + "/resources?path=" + encodedPath + "&lang=" + encode(language)
                + "&user_type=" + userType);
    }

    /**
     * The resource path arrives already URL-encoded.
     */
    public static String getEcellFolderDownloadUrl(String activityId, String encodedPath) {
        return url("ecell-activities/" + activityId + "/resources/folder?path=" + encodedPath);
    }

    public static String getDownloadAllUrl(String resourcePath, String language, String userType) {
        // Unlike the two methods above, this one takes a raw resource path and encodes it itself.
        return url("ecell-activities/resources/download-all?path=" + encode(resourcePath) + "&lang=" + encode(language)
                + "&user_type=" + userType);
    }

    /**
     * The file list arrives already URL-encoded.
     */
    public static String getSingleFileDownloadUrl(String requestName, String ecellId, String encodedFiles) {
        // The file list is joined as given because the caller has already encoded it; only the
        // request name is encoded here.
        return url("ecells/" + ecellId + "/resources/download?request=" + encode(requestName) + "&files=" + encodedFiles);
    }
}
