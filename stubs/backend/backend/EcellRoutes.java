package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.List;

/**
 * Calls of the e-cell area: the signed-in user's institute e-cell (nominating its CEO, its profile,
 * images, activation, members), its team (leaders, advisers, roles and permissions) and the
 * institute user search that picks them.
 * <p>
 * The e-cell's CEO is "_president_id", its first internal adviser "_adviser_id". "_leaders" holds
 * {user_id, role_ids, permissions} per assigned user (permissions are ids 1 edit profile and
 * 2 edit events, as the app's checkboxes send them); an entry with the adviser role is an internal
 * adviser. "_external_advisers" holds advisers from outside, who have no account.
 */
final class EcellRoutes {

    /** Permission ids as the app's StatusTypes.EcellPermission has them. */
    static final int EDIT_PROFILE = 1, EDIT_EVENTS = 2, ADD_EVENT = 3, DELETE_EVENT = 4, ADD_MEMBER = 5,
            ACTIVATE_ECELL = 6, LEADER_ECELL = 7, ECELL_MEMBER = 8;

    /** Role ids of the seed's ecell_roles that the app and the stand-in treat apart. */
    static final String ADVISER_ROLE = "101", CEO_ROLE = "102", MEMBER_ROLE = "103", EXTERNAL_ROLE = "106";

    /** ecell_status_id values. */
    static final String CEO_NOMINATED = "1", PROFILE_COMPLETED = "2", ACTIVATED = "3";

    private static final String STUDENT = "4", TEACHER = "3";

    private EcellRoutes() {
    }

    static void register(BackendServer server) {
        server.route("GET", "ecells", EcellRoutes::currentEcell);
        server.route("POST", "ecells/create", EcellRoutes::create);
        server.route("PUT", "ecells/{id}/update", EcellRoutes::updateCeo);
        server.route("PUT", "ecells/{id}", EcellRoutes::setUp);
        server.route("PUT", "ecells/{id}/image", EcellRoutes::images);
        server.route("PUT", "ecells/{id}/activate", EcellRoutes::activate);
        server.route("GET", "ecells/members", EcellRoutes::members);
        server.route("POST", "ecells/members/join", EcellRoutes::join);
        server.route("POST", "ecells/members/remove", EcellRoutes::removeUser);
        server.route("GET", "ecells/{id}/leaders", EcellRoutes::leaders);
        server.route("GET", "ecells/roles", EcellRoutes::roles);
        server.route("POST", "ecells/leaders", EcellRoutes::addLeader);
        server.route("POST", "ecells/external-adviser", EcellRoutes::addExternalAdviser);
        server.route("GET", "ecells/{id}/users/{user}/permissions", EcellRoutes::rolesAndPermissions);
        server.route("POST", "ecells/{id}/users/{user}/roles/delete", EcellRoutes::deleteRoles);
        server.route("POST", "ecells/{id}/users/{user}/permissions/update", EcellRoutes::updatePermissions);
        server.route("GET", "institute/students", call -> searchUsers(call, STUDENT));
        server.route("GET", "institute/teachers", call -> searchUsers(call, TEACHER));
        server.route("GET", "institute/ecell-members", EcellRoutes::members);
    }

    // ----- the e-cell -----

    /**
     * The e-cell of the user's institute as {ecell_status, data: {ecell}}; ecell_status 0 and no
     * data when the institute has none yet.
     */
    private static Reply currentEcell(Call call) {
        JsonObject user = call.user();
        JsonObject ecell = institutesEcell(call.store, user);
        JsonObject data = new JsonObject();
        if (ecell == null) {
            data.addProperty("ecell_status", 0);
            data.add("data", null);
        } else {
            data.addProperty("ecell_status", Integer.parseInt(Store.text(ecell, "ecell_status_id")));
            data.add("data", ecellData(call.store, ecell, user));
        }
        return Reply.ok(data);
    }

    /** A teacher nominates a student of the institute as the CEO of its new e-cell. */
    private static Reply create(Call call) {
        JsonObject user = call.user();
        if (!TEACHER.equals(Store.text(user, "user_type_id"))) {
            throw new ApiError(403, 403, "Only teachers can set up the e-cell.");
        }
        if (institutesEcell(call.store, user) != null) {
            throw new ApiError(409, 409, "The institute already has an e-cell.");
        }
        JsonObject ceo = instituteUser(call, user, call.required("leader_id"), STUDENT);
        String adviserId = call.optional("adviser_id").isEmpty() ? Store.text(user, "id") : call.optional("adviser_id");
        instituteUser(call, user, adviserId, TEACHER);
        JsonObject ecell = new JsonObject();
        ecell.addProperty("id", call.store.newId());
        for (String key : new String[]{"name", "image", "cover_photo", "website", "fb_link", "twitter_link",
                "instagram_link", "description"}) {
            ecell.addProperty(key, "");
        }
        ecell.addProperty("ecell_status_id", CEO_NOMINATED);
        ecell.addProperty("from_date", call.required("from_date"));
        ecell.addProperty("to_date", call.required("to_date"));
        ecell.addProperty("created_user_id", Store.text(user, "id"));
        ecell.addProperty("_institute_id", Store.text(user, "_institute_id"));
        ecell.addProperty("_adviser_id", adviserId);
        ecell.addProperty("_president_id", Store.text(ceo, "id"));
        ecell.add("_member_ids", new JsonArray());
        ecell.add("_leaders", new JsonArray());
        ecell.add("_external_advisers", new JsonArray());
        call.store.ecells.add(ecell);
        return Reply.ok(null, "CEO nominated successfully.");
    }

    /** The creator changes the term and, when leader_id is not empty, the CEO. */
    private static Reply updateCeo(Call call) {
        JsonObject user = call.user();
        JsonObject ecell = ecellOf(call, user);
        if (!Store.text(user, "id").equals(Store.text(ecell, "created_user_id"))) {
            throw new ApiError(403, 403, "Only the e-cell's creator can change its CEO.");
        }
        String from = call.required("from_date");
        String to = call.required("to_date");
        if (from.compareTo(to) > 0) {
            throw new ApiError(422, ApiError.VALIDATION, "The term must end after it starts.").field("to_date", "The term must end after it starts.");
        }
        if (!call.optional("leader_id").isEmpty()) {
            ecell.addProperty("_president_id", Store.text(instituteUser(call, user, call.optional("leader_id"), STUDENT), "id"));
        }
        ecell.addProperty("from_date", from);
        ecell.addProperty("to_date", to);
        return Reply.ok(null, "E-cell updated successfully.");
    }

    /** The profile form; the first save completes the profile. */
    private static Reply setUp(Call call) {
        JsonObject user = call.user();
        JsonObject ecell = ecellOf(call, user);
        require(ecell, user, EDIT_PROFILE);
        ecell.addProperty("name", call.required("ecell_name"));
        ecell.addProperty("description", call.required("description"));
        for (String key : new String[]{"website", "fb_link", "twitter_link", "instagram_link"}) {
            ecell.addProperty(key, call.optional(key));
        }
        if (CEO_NOMINATED.equals(Store.text(ecell, "ecell_status_id"))) {
            ecell.addProperty("ecell_status_id", PROFILE_COMPLETED);
        }
        return Reply.ok(ecellData(call.store, ecell, user), "E-cell profile saved.");
    }

    /** cover_image and profile_image are base64 data URIs, or "" to keep the image. */
    private static Reply images(Call call) {
        JsonObject user = call.user();
        JsonObject ecell = ecellOf(call, user);
        require(ecell, user, EDIT_PROFILE);
        saveImage(call, ecell, "cover_image", "cover_photo");
        saveImage(call, ecell, "profile_image", "image");
        return Reply.ok(ecellData(call.store, ecell, user), "E-cell images saved.");
    }

    private static void saveImage(Call call, JsonObject ecell, String param, String key) {
        String image = call.optional(param);
        if (image.isEmpty()) {
            return;
        }
        String name = "ecell-" + Store.text(ecell, "id") + "-" + key + "-" + call.store.newId() + ".jpg";
        ecell.addProperty(key, call.store.putImage(image, param, name));
    }

    private static Reply activate(Call call) {
        JsonObject user = call.user();
        JsonObject ecell = ecellOf(call, user);
        require(ecell, user, ACTIVATE_ECELL);
        if (!PROFILE_COMPLETED.equals(Store.text(ecell, "ecell_status_id"))) {
            throw new ApiError(409, 409, "Only an e-cell with a completed profile can be activated.");
        }
        ecell.addProperty("ecell_status_id", ACTIVATED);
        return Reply.ok(ecellData(call.store, ecell, user), "E-cell activated.");
    }

    // ----- members -----

    /** The people of the user's e-cell, each with a role, filtered by name or email. */
    private static Reply members(Call call) {
        JsonObject user = call.user();
        JsonObject ecell = institutesEcell(call.store, user);
        JsonArray list = new JsonArray();
        if (ecell != null) {
            for (String id : people(ecell)) {
                JsonObject person = call.store.userById(id);
                if (person != null && matches(call.store.userView(person), call.optional("search"))) {
                    JsonObject view = call.store.userView(person);
                    view.add("role", roleById(call.store, rolesOf(ecell, id).get(0)));
                    list.add(view);
                }
            }
        }
        return Reply.ok(users(list));
    }

    private static Reply join(Call call) {
        JsonObject user = call.user();
        JsonObject ecell = ecellOf(call, user, call.required("ecell_id"));
        if (ecell.getAsJsonArray("_member_ids").contains(user.get("id"))) {
            throw new ApiError(409, 409, "You are already a member of this e-cell.");
        }
        ecell.getAsJsonArray("_member_ids").add(Store.text(user, "id"));
        return Reply.ok(ecellData(call.store, ecell, user), "You have joined the e-cell.");
    }

    /** Takes a leader or member out of the e-cell; the CEO and the first adviser stay. */
    private static Reply removeUser(Call call) {
        JsonObject user = call.user();
        JsonObject ecell = ecellOf(call, user, call.required("ecell_id"));
        require(ecell, user, ADD_MEMBER);
        String id = call.required("user_id");
        if (id.equals(Store.text(ecell, "_president_id")) || id.equals(Store.text(ecell, "_adviser_id"))) {
            throw new ApiError(409, 409, "The CEO and the internal adviser cannot be removed.");
        }
        JsonObject entry = leaderEntry(ecell, id);
        boolean removed = ecell.getAsJsonArray("_member_ids").remove(new JsonPrimitive(id));
        if (entry != null) {
            ecell.getAsJsonArray("_leaders").remove(entry);
        } else if (!removed) {
            throw ApiError.notFound("E-cell user " + id);
        }
        return Reply.ok(null, "User removed from the e-cell.");
    }

    // ----- team, roles and permissions -----

    /** The team: CEO and leaders, internal advisers, external advisers, the viewer's permissions. */
    private static Reply leaders(Call call) {
        JsonObject user = call.user();
        JsonObject ecell = ecellOf(call, user);
        JsonArray leaders = new JsonArray();
        JsonArray advisers = new JsonArray();
        for (String id : people(ecell)) {
            JsonObject person = call.store.userById(id);
            String role = rolesOf(ecell, id).get(0);
            if (person == null || MEMBER_ROLE.equals(role)) {
                continue;
            }
            JsonObject view = call.store.userView(person);
            view.add("user_role", roleById(call.store, role));
            (ADVISER_ROLE.equals(role) ? advisers : leaders).add(view);
        }
        JsonArray external = new JsonArray();
        for (JsonElement adviser : ecell.getAsJsonArray("_external_advisers")) {
            JsonObject view = adviser.getAsJsonObject().deepCopy();
            view.addProperty("full_name", Store.text(view, "first_name") + " " + Store.text(view, "last_name"));
            view.addProperty("profile_pic", "");
            view.add("user_role", roleById(call.store, EXTERNAL_ROLE));
            external.add(view);
        }
        JsonObject data = new JsonObject();
        data.add("leaders", Store.dataList(leaders));
        data.add("advisers", Store.dataList(advisers));
        data.add("external_advisers", Store.dataList(external));
        data.add("permissions", permissions(ecell, user));
        return Reply.ok(data);
    }

    /** The roles one can be given: leader roles and adviser roles. */
    private static Reply roles(Call call) {
        call.user();
        JsonArray leader = new JsonArray();
        JsonArray adviser = new JsonArray();
        for (JsonObject role : call.store.ecellRoles) {
            if ("leader".equals(Store.text(role, "_kind"))) {
                leader.add(Store.publicCopy(role));
            } else if ("adviser".equals(Store.text(role, "_kind"))) {
                adviser.add(Store.publicCopy(role));
            }
        }
        JsonObject data = new JsonObject();
        data.add("leader", Store.dataList(leader));
        data.add("adviser", Store.dataList(adviser));
        return Reply.ok(data);
    }

    /** Gives an institute user a leader role with permissions, or an adviser role. */
    private static Reply addLeader(Call call) {
        JsonObject user = call.user();
        JsonObject ecell = ecellOf(call, user, call.required("ecell_id"));
        require(ecell, user, ADD_MEMBER);
        JsonObject role = Store.find(call.store.ecellRoles, "id", call.required("role_id"));
        String kind = role == null ? "" : Store.text(role, "_kind");
        if (!"leader".equals(kind) && !"adviser".equals(kind)) {
            throw new ApiError(422, ApiError.VALIDATION, "The role is not valid.").field("role_id", "The role is not valid.");
        }
        JsonObject person = instituteUser(call, user, call.required("user_id"), "leader".equals(kind) ? STUDENT : TEACHER);
        String id = Store.text(person, "id");
        JsonObject entry = leaderEntry(ecell, id);
        if (entry == null) {
            entry = new JsonObject();
            entry.addProperty("user_id", id);
            entry.add("role_ids", new JsonArray());
            ecell.getAsJsonArray("_leaders").add(entry);
        }
        if (!entry.getAsJsonArray("role_ids").contains(role.get("id"))) {
            entry.getAsJsonArray("role_ids").add(role.get("id"));
        }
        entry.add("permissions", idList(call.optional("permissions")));
        return Reply.ok(null, Store.text(role, "role_name") + " assigned.");
    }

    private static Reply addExternalAdviser(Call call) {
        JsonObject user = call.user();
        JsonObject ecell = ecellOf(call, user, call.required("ecell_id"));
        require(ecell, user, ADD_MEMBER);
        String email = call.required("email");
        if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
            throw new ApiError(422, ApiError.VALIDATION, "The email is not valid.").field("email", "The email is not valid.");
        }
        JsonObject adviser = new JsonObject();
        adviser.addProperty("id", call.store.newId());
        adviser.addProperty("first_name", call.required("first_name"));
        adviser.addProperty("last_name", call.required("last_name"));
        adviser.addProperty("email", email);
        ecell.getAsJsonArray("_external_advisers").add(adviser);
        return Reply.ok(null, "External adviser added.");
    }

    /** A user's roles in the e-cell and their permissions (ids 1 and 2). */
    private static Reply rolesAndPermissions(Call call) {
        JsonObject user = call.user();
        JsonObject ecell = ecellOf(call, user);
        String id = call.path("user");
        JsonArray roles = new JsonArray();
        for (String roleId : rolesOf(ecell, id)) {
            if (!MEMBER_ROLE.equals(roleId)) {
                roles.add(roleById(call.store, roleId));
            }
        }
        JsonArray granted = new JsonArray();
        JsonObject entry = leaderEntry(ecell, id);
        if (id.equals(Store.text(ecell, "_president_id"))) {
            granted.add(permissionView(EDIT_PROFILE));
            granted.add(permissionView(EDIT_EVENTS));
        } else if (entry != null && entry.has("permissions")) {
            for (JsonElement permission : entry.getAsJsonArray("permissions")) {
                granted.add(permissionView(permission.getAsInt()));
            }
        }
        JsonArray available = new JsonArray();
        available.add(permissionView(EDIT_PROFILE));
        available.add(permissionView(EDIT_EVENTS));
        JsonObject data = new JsonObject();
        data.add("userRoles", roles);
        data.add("availablePermissions", available);
        data.add("userPermissions", granted);
        return Reply.ok(data);
    }

    /** roleIds "[5, 7]": the assigned roles taken from the user; with none left they leave the team. */
    private static Reply deleteRoles(Call call) {
        JsonObject user = call.user();
        JsonObject ecell = ecellOf(call, user);
        require(ecell, user, ADD_MEMBER);
        JsonObject entry = leaderEntry(ecell, call.path("user"));
        if (entry == null) {
            throw ApiError.notFound("E-cell leader " + call.path("user"));
        }
        for (JsonElement id : idList(call.optional("roleIds"))) {
            entry.getAsJsonArray("role_ids").remove(new JsonPrimitive(id.getAsString()));
        }
        if (entry.getAsJsonArray("role_ids").size() == 0) {
            ecell.getAsJsonArray("_leaders").remove(entry);
        }
        return Reply.ok(null, "Roles removed.");
    }

    /** permissionIds "[1,2]" replace the leader's permissions. */
    private static Reply updatePermissions(Call call) {
        JsonObject user = call.user();
        JsonObject ecell = ecellOf(call, user);
        require(ecell, user, ADD_MEMBER);
        JsonObject entry = leaderEntry(ecell, call.path("user"));
        if (entry == null) {
            throw ApiError.notFound("E-cell leader " + call.path("user"));
        }
        entry.add("permissions", idList(call.optional("permissionIds")));
        return Reply.ok(null, "Permissions updated.");
    }

    // ----- institute user search -----

    /** Students or teachers of the user's institute whose name or email holds the search text. */
    private static Reply searchUsers(Call call, String type) {
        JsonObject user = call.user();
        JsonArray list = new JsonArray();
        for (JsonObject other : call.store.users) {
            JsonObject view = call.store.userView(other);
            if (type.equals(Store.text(other, "user_type_id"))
                    && Store.text(user, "_institute_id").equals(Store.text(other, "_institute_id"))
                    && matches(view, call.optional("search"))) {
                list.add(view);
            }
        }
        return Reply.ok(users(list));
    }

    private static boolean matches(JsonObject view, String search) {
        String query = search.toLowerCase();
        return Store.text(view, "full_name").toLowerCase().contains(query)
                || String.valueOf(Store.text(view, "email")).toLowerCase().contains(query);
    }

    private static JsonObject users(JsonArray list) {
        JsonObject data = new JsonObject();
        data.add("users", Store.dataList(list));
        return data;
    }

    // ----- helpers, also for the e-cell activity routes -----

    private static JsonObject institutesEcell(Store store, JsonObject user) {
        return Store.find(store.ecells, "_institute_id", Store.text(user, "_institute_id"));
    }

    /** The e-cell of the path's id, which must be the user's institute's. */
    static JsonObject ecellOf(Call call, JsonObject user) {
        return ecellOf(call, user, call.path("id"));
    }

    /** The e-cell of the id, which must be the user's institute's. */
    static JsonObject ecellOf(Call call, JsonObject user, String id) {
        JsonObject ecell = Store.find(call.store.ecells, "id", id);
        if (ecell == null || !Store.text(ecell, "_institute_id").equals(Store.text(user, "_institute_id"))) {
            throw ApiError.notFound("E-cell " + id);
        }
        return ecell;
    }

    /** A user of the caller's institute and of the given type, or a refusal. */
    private static JsonObject instituteUser(Call call, JsonObject caller, String id, String type) {
        JsonObject user = call.store.userById(id);
        if (user == null || !Store.text(caller, "_institute_id").equals(Store.text(user, "_institute_id"))
                || !type.equals(Store.text(user, "user_type_id"))) {
            throw new ApiError(422, ApiError.VALIDATION, "The " + (STUDENT.equals(type) ? "student" : "teacher")
                    + " is not of this institute.").field("user_id", "The user is not of this institute.");
        }
        return user;
    }

    /** Refuses the call unless the user holds the permission in the e-cell. */
    static void require(JsonObject ecell, JsonObject user, int permission) {
        if (!permissions(ecell, user).getAsJsonArray("data").contains(permissionView(permission))) {
            throw new ApiError(403, 403, "You are not allowed to do this in the e-cell.");
        }
    }

    /** {data: {ecell}} as EcellNetworkModel and EcellDetailsNetworkModel read it. */
    private static JsonObject ecellData(Store store, JsonObject ecell, JsonObject viewer) {
        JsonObject data = new JsonObject();
        data.add("ecell", ecellView(store, ecell, viewer));
        return data;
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
                memberView.add("role", roleById(store, rolesOf(ecell, id.getAsString()).get(0)));
                members.add(memberView);
            }
        }
        view.addProperty("participant_count", members.size());
        view.add("participant_list", Store.dataList(members));
        view.add("permission", permissions(ecell, viewer));
        return view;
    }

    /**
     * The advisers and the CEO lead the e-cell; leaders hold what they were given (1 edit profile,
     * 2 edit events); members may only take part.
     */
    static JsonObject permissions(JsonObject ecell, JsonObject viewer) {
        String id = Store.text(viewer, "id");
        JsonObject entry = leaderEntry(ecell, id);
        JsonArray list = new JsonArray();
        if (id.equals(Store.text(ecell, "_adviser_id")) || id.equals(Store.text(ecell, "_president_id"))
                || entry != null && entry.getAsJsonArray("role_ids").contains(new JsonPrimitive(ADVISER_ROLE))) {
            int[] ids = {EDIT_PROFILE, EDIT_EVENTS, ADD_EVENT, DELETE_EVENT, ADD_MEMBER, ACTIVATE_ECELL, LEADER_ECELL};
            for (int permission : ids) {
                list.add(permissionView(permission));
            }
        } else if (entry != null) {
            list.add(permissionView(LEADER_ECELL));
            for (JsonElement permission : entry.getAsJsonArray("permissions")) {
                list.add(permissionView(permission.getAsInt()));
            }
        } else if (ecell.getAsJsonArray("_member_ids").contains(viewer.get("id"))) {
            list.add(permissionView(ECELL_MEMBER));
        }
        return Store.dataList(list);
    }

    private static JsonObject permissionView(int id) {
        JsonObject permission = new JsonObject();
        permission.addProperty("id", id);
        return permission;
    }

    private static JsonObject leaderEntry(JsonObject ecell, String userId) {
        for (JsonElement entry : ecell.getAsJsonArray("_leaders")) {
            if (entry.getAsJsonObject().get("user_id").getAsString().equals(userId)) {
                return entry.getAsJsonObject();
            }
        }
        return null;
    }

    /** Everyone of the e-cell: the CEO, the advisers, the leaders, then the members, once each. */
    private static List<String> people(JsonObject ecell) {
        List<String> ids = new ArrayList<>();
        ids.add(Store.text(ecell, "_president_id"));
        ids.add(Store.text(ecell, "_adviser_id"));
        for (JsonElement entry : ecell.getAsJsonArray("_leaders")) {
            ids.add(entry.getAsJsonObject().get("user_id").getAsString());
        }
        for (JsonElement id : ecell.getAsJsonArray("_member_ids")) {
            ids.add(id.getAsString());
        }
        List<String> once = new ArrayList<>();
        for (String id : ids) {
            if (id != null && !once.contains(id)) {
                once.add(id);
            }
        }
        return once;
    }

    /** The user's role ids in the e-cell, the leading one first; a plain member's is MEMBER_ROLE. */
    private static List<String> rolesOf(JsonObject ecell, String userId) {
        List<String> roles = new ArrayList<>();
        if (userId.equals(Store.text(ecell, "_president_id"))) {
            roles.add(CEO_ROLE);
        }
        if (userId.equals(Store.text(ecell, "_adviser_id"))) {
            roles.add(ADVISER_ROLE);
        }
        JsonObject entry = leaderEntry(ecell, userId);
        if (entry != null) {
            for (JsonElement role : entry.getAsJsonArray("role_ids")) {
                if (!roles.contains(role.getAsString())) {
                    roles.add(role.getAsString());
                }
            }
        }
        if (roles.isEmpty()) {
            roles.add(MEMBER_ROLE);
        }
        return roles;
    }

    /** A role as the app reads it (id, role_name, role_temp_name, ecell_template_role_id). */
    private static JsonElement roleById(Store store, String id) {
        JsonObject role = Store.find(store.ecellRoles, "id", id);
        return role == null ? null : Store.publicCopy(role);
    }

    /** "[1,2]" or "[5, 7]" as a list of numbers. */
    private static JsonArray idList(String text) {
        JsonArray ids = new JsonArray();
        for (String id : text.replace("[", "").replace("]", "").split(",")) {
            if (!id.trim().isEmpty()) {
                ids.add(Integer.parseInt(id.trim()));
            }
        }
        return ids;
    }
}
