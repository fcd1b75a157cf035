package backend;

import com.google.gson.JsonObject;

import java.util.Map;

/**
 * One incoming call as a route sees it: path values, query and body parameters, headers, the
 * store, and the signed-in user when the route asks for one.
 */
public class Call {

    final String method;
    final String path;
    final Map<String, String> pathParams;
    final Map<String, String> query;
    final Map<String, String> params;
    final Map<String, String> headers;
    final Store store;
    final String baseUrl;
    /** The body as sent, for multipart uploads. */
    final byte[] body;

    Call(String method, String path, Map<String, String> pathParams, Map<String, String> query,
         Map<String, String> params, Map<String, String> headers, Store store, String baseUrl, byte[] body) {
        this.method = method;
        this.path = path;
        this.pathParams = pathParams;
        this.query = query;
        this.params = params;
        this.headers = headers;
        this.store = store;
        this.baseUrl = baseUrl;
        this.body = body;
    }

    /** A value from the route pattern, e.g. {email}. */
    public String path(String name) {
        return pathParams.get(name);
    }

    /** A body parameter, else a query parameter, else null. */
    public String param(String name) {
        String value = params.get(name);
        return value != null ? value : query.get(name);
    }

    /** A body or query parameter, "" when absent. */
    public String optional(String name) {
        String value = param(name);
        return value == null ? "" : value.trim();
    }

    /** A body or query parameter that must be present and not blank. */
    public String required(String name) {
        String value = optional(name);
        if (value.isEmpty()) {
            throw new ApiError(422, ApiError.VALIDATION, "The " + name + " field is required.")
                    .field(name, "The " + name + " field is required.");
        }
        return value;
    }

    /** Header names are matched case-insensitively. */
    public String header(String name) {
        return headers.get(name.toLowerCase());
    }

    /** The user of the "Authorization: Bearer <token>" header; refuses the call without one. */
    public JsonObject user() {
        String auth = header("Authorization");
        if (auth == null || !auth.startsWith("Bearer ") || auth.substring(7).trim().isEmpty()) {
            throw new ApiError(401, ApiError.NOT_AUTHENTICATED, "Unauthenticated.");
        }
        JsonObject user = store.userByToken(auth.substring(7).trim());
        if (user == null) {
            throw new ApiError(401, ApiError.INVALID_TOKEN, "The token is invalid or has expired.");
        }
        return user;
    }

    /** The bearer token as sent. */
    public String token() {
        user();
        return header("Authorization").substring(7).trim();
    }
}
