package backend;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A refused call. The server answers it with the error envelope and the given HTTP code.
 */
public class ApiError extends RuntimeException {

    /** No token sent. The app logs the user out on 10, 12, 122 and 123. */
    public static final int NOT_AUTHENTICATED = 10;
    /** The token is unknown or was replaced by a newer login. */
    public static final int INVALID_TOKEN = 12;
    /** One or more fields are missing or wrong; see field_errors. */
    public static final int VALIDATION = 100;
    /** The password does not match. */
    public static final int WRONG_PASSWORD = 120;
    /** The account is switched off. */
    public static final int INACTIVE = 121;
    /** No institute has this code. */
    public static final int UNKNOWN_INSTITUTE = 130;
    /** The email is taken by another account. */
    public static final int EMAIL_TAKEN = 131;
    /** No user has this email. */
    public static final int UNKNOWN_EMAIL = 139;
    /** A verification mail cannot be sent, e.g. the email is already verified. */
    public static final int RESEND_REFUSED = 144;
    /** Nothing is stored under the id in the path. */
    public static final int NOT_FOUND = 404;

    final int httpCode;
    final int errorCode;
    final Map<String, String> fieldErrors = new LinkedHashMap<>();

    public ApiError(int httpCode, int errorCode, String message) {
        super(message);
        this.httpCode = httpCode;
        this.errorCode = errorCode;
    }

    public ApiError field(String name, String message) {
        fieldErrors.put(name, message);
        return this;
    }

    public static ApiError notFound(String what) {
        return new ApiError(404, NOT_FOUND, what + " not found");
    }
}
