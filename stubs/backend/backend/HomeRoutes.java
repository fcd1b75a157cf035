package backend;

import com.google.gson.JsonObject;

/**
 * Calls of the home area: the signed-in user's details and logging out.
 */
final class HomeRoutes {

    private HomeRoutes() {
    }

    static void register(BackendServer server) {
        server.route("GET", "users/me", HomeRoutes::currentUser);
        server.route("POST", "users/logout", HomeRoutes::logout);
    }

    /** The user of the bearer token, as {user: {...}}. */
    private static Reply currentUser(Call call) {
        JsonObject data = new JsonObject();
        data.add("user", call.store.userView(call.user()));
        return Reply.ok(data);
    }

    /** Ends the session: the token stops working. */
    private static Reply logout(Call call) {
        call.store.tokens.remove(call.token());
        return Reply.ok(null, "Logged out successfully.");
    }
}
