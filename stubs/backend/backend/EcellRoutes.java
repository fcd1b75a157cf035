package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 * Calls of the e-cell entry: the signed-in user's institute e-cell and its team. The e-cell's
 * leader is its CEO ("_president_id"), its internal adviser is "_adviser_id".
 */
final class EcellRoutes {

    /** Permission ids as the app's StatusTypes.EcellPermission has them. */
    static final int EDIT_PROFILE = 1, EDIT_EVENTS = 2, ADD_EVENT = 3, DELETE_EVENT = 4, ADD_MEMBER = 5,
            ACTIVATE_ECELL = 6, LEADER_ECELL = 7, ECELL_MEMBER = 8;

    private EcellRoutes() {
    }

    static void register(BackendServer server) {
        server.route("GET", "ecells", EcellRoutes::currentEcell);
        server.route("GET", "ecells/{id}/leaders", EcellRoutes::leaders);
    }

    /**
     * The e-cell of the user's institute as {ecell_status, data: {ecell}}; ecell_status 0 and no
     * data when the institute has none yet.
     */
    private static Reply currentEcell(Call call) {
        JsonObject user = call.user();
        JsonObject ecell = Store.find(call.store.ecells, "_institute_id", Store.text(user, "_institute_id"));
        JsonObject data = new JsonObject();
        if (ecell == null) {
            data.addProperty("ecell_status", 0);
            data.add("data", null);
        } else {
            data.addProperty("ecell_status", Integer.parseInt(Store.text(ecell, "ecell_status_id")));
            JsonObject wrapper = new JsonObject();
            wrapper.add("ecell", ecellView(call.store, ecell, user));
            data.add("data", wrapper);
        }
        return Reply.ok(data);
    }

    /** The team: the CEO under leaders, the internal adviser under advisers, the viewer's permissions. */
    private static Reply leaders(Call call) {
        JsonObject user = call.user();
        JsonObject ecell = ecellOf(call, user);
        JsonArray leaders = new JsonArray();
        JsonObject president = call.store.userById(Store.text(ecell, "_president_id"));
        if (president != null) {
            leaders.add(leaderView(call.store, president, "102", "Chief Executive Officer", "CEO", "1"));
        }
        JsonArray advisers = new JsonArray();
        JsonObject adviser = call.store.userById(Store.text(ecell, "_adviser_id"));
        if (adviser != null) {
            advisers.add(leaderView(call.store, adviser, "101", "Internal Advisor", "Internal Advisor", "2"));
        }
        JsonObject data = new JsonObject();
        data.add("leaders", Store.dataList(leaders));
        data.add("advisers", Store.dataList(advisers));
        data.add("external_advisers", Store.dataList(new JsonArray()));
        data.add("permissions", permissions(ecell, user));
        return Reply.ok(data);
    }

    /** The e-cell of the path's id, which must be the user's institute's. */
    static JsonObject ecellOf(Call call, JsonObject user) {
        JsonObject ecell = Store.find(call.store.ecells, "id", call.path("id"));
        if (ecell == null || !Store.text(ecell, "_institute_id").equals(Store.text(user, "_institute_id"))) {
            throw ApiError.notFound("E-cell " + call.path("id"));
        }
        return ecell;
    }

    /** The e-cell as the app reads it, with the viewer's permissions. */
    static JsonObject ecellView(Store store, JsonObject ecell, JsonObject viewer) {
        JsonObject view = Store.publicCopy(ecell).getAsJsonObject();
        JsonObject adviser = store.userById(Store.text(ecell, "_adviser_id"));
        JsonObject president = store.userById(Store.text(ecell, "_president_id"));
        view.add("internal_adviser", adviser == null ? null : store.userView(adviser));
        view.add("president", president == null ? null : store.userView(president));
        JsonObject institute = Store.find(store.institutes, "institute_id", Store.text(ecell, "_institute_id"));
        view.add("ecell_location", institute == null ? null : institute.get("address"));
        JsonArray members = new JsonArray();
        for (JsonElement id : ecell.getAsJsonArray("_member_ids")) {
            JsonObject member = store.userById(id.getAsString());
            if (member != null) {
                JsonObject memberView = store.userView(member);
                memberView.add("role", id.getAsString().equals(Store.text(ecell, "_president_id"))
                        ? role("102", "Chief Executive Officer", "CEO", "1") : role("103", "E-Member", "E-Member", "3"));
                members.add(memberView);
            }
        }
        view.addProperty("participant_count", members.size());
        view.add("participant_list", Store.dataList(members));
        view.add("permission", permissions(ecell, viewer));
        return view;
    }

    /** The adviser and the CEO lead the e-cell; members may only take part. */
    static JsonObject permissions(JsonObject ecell, JsonObject viewer) {
        String id = Store.text(viewer, "id");
        JsonArray list = new JsonArray();
        if (id.equals(Store.text(ecell, "_adviser_id")) || id.equals(Store.text(ecell, "_president_id"))) {
            int[] ids = {EDIT_PROFILE, EDIT_EVENTS, ADD_EVENT, DELETE_EVENT, ADD_MEMBER, ACTIVATE_ECELL, LEADER_ECELL};
            for (int permission : ids) {
                list.add(permission(permission));
            }
        } else if (ecell.getAsJsonArray("_member_ids").contains(viewer.get("id"))) {
            list.add(permission(ECELL_MEMBER));
        }
        return Store.dataList(list);
    }

    private static JsonObject permission(int id) {
        JsonObject permission = new JsonObject();
        permission.addProperty("id", id);
        return permission;
    }

    private static JsonObject leaderView(Store store, JsonObject user, String roleId, String roleName,
                                         String roleTempName, String templateRoleId) {
        JsonObject view = store.userView(user);
        view.add("user_role", role(roleId, roleName, roleTempName, templateRoleId));
        return view;
    }

    /** An e-cell role; template "1" is the CEO's, "2" the internal adviser's. */
    static JsonObject role(String id, String roleName, String roleTempName, String templateRoleId) {
        JsonObject role = new JsonObject();
        role.addProperty("id", id);
        role.addProperty("role_name", roleName);
        role.addProperty("role_temp_name", roleTempName);
        role.addProperty("ecell_template_role_id", templateRoleId);
        return role;
    }
}
