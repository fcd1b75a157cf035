package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

/**
 * The stand-in's data, in memory, seeded from stubs/backend/seed.json (or the system property
 * "learnwise.seed", or a "seed.json" on the class path).
 * <p>
 * Records are Gson JsonObjects shaped as the app reads them. Keys starting with "_" are private
 * (password hashes, links to other records) and never leave the server. The text {base} in a
 * value stands for the server's base URL and is replaced when the answer is written.
 */
public class Store {

    /** Placeholder for the base URL inside stored values. */
    public static final String BASE = "{base}";

    public final List<JsonObject> users = new ArrayList<>();
    public final List<JsonObject> institutes = new ArrayList<>();
    public final List<JsonObject> countries = new ArrayList<>();
    public final List<JsonObject> streams = new ArrayList<>();
    public final List<JsonObject> terms = new ArrayList<>();
    public final List<JsonObject> privacyPolicies = new ArrayList<>();
    public final List<JsonObject> versions = new ArrayList<>();
    /**
     * Batches of a course ("_course_id") taught by "_teacher_id"; "_students" maps a student's user
     * id to the status id (1 requested, 2 enrolled, 3 released, 4 blocked, 5 leave requested,
     * 6 removed). Courses.batchView shapes one as the app reads it.
     */
    public final List<JsonObject> batches = new ArrayList<>();
    /**
     * Courses per institute ("_institute_id"); course_type_id "1" needs the baseline questionnaire
     * before joining. "_agenda" holds the course plan that a new batch copies (Courses.copyAgenda).
     */
    public final List<JsonObject> courses = new ArrayList<>();
    /**
     * Agenda items of a batch ("_batch_id"), in plan order, with their type in
     * "course_agenda_item_type_id" (Courses.AGENDA_TYPES); "_comments" holds the closing comment.
     */
    public final List<JsonObject> agendaItems = new ArrayList<>();
    /**
     * Baseline questions with their choices; a user's answers are kept in "_baseline_answers"
     * (question id → choice), which also marks the questionnaire as attempted.
     */
    public final List<JsonObject> baselineQuestions = new ArrayList<>();
    /** Notifications per user ("_user_id"), with the sender in "_display_user_id" and "_read". */
    public final List<JsonObject> notifications = new ArrayList<>();
    /** Notification setting types; a user's subscribed ids are in "_notification_types" (absent = all). */
    public final List<JsonObject> notificationTypes = new ArrayList<>();
    /** Durations for which a user can pause notifications; "0" means not paused. */
    public final List<JsonObject> disableFrequencies = new ArrayList<>();
    /**
     * E-cells, one per institute ("_institute_id"), with the adviser in "_adviser_id", the CEO in
     * "_president_id" and the members in "_member_ids"; "ecell_status_id" 1 CEO nominated, 2 profile
     * completed, 3 activated.
     */
    public final List<JsonObject> ecells = new ArrayList<>();
    /** Notes of an agenda item ("_agenda_item_id") in the order they were added, by "_user_id". */
    public final List<JsonObject> agendaNotes = new ArrayList<>();
    /**
     * Students' submissions to an agenda item ("_agenda_item_id", "_user_id"): submission_date,
     * the file's assignment_url, and is_starred/starred_date once the faculty shared it with the batch.
     */
    public final List<JsonObject> agendaSubmissions = new ArrayList<>();
    /** Videos of an agenda item ("_agenda_item_id"): video_id, title, description; "_view_count". */
    public final List<JsonObject> agendaVideos = new ArrayList<>();
    /**
     * Quizzes of a course ("_course_id"): nid, quiz_name, max_attempts, enabled, the questions with
     * the index of the right choice in "_questions"; "_final" marks the course's final assessment.
     */
    public final List<JsonObject> quizzes = new ArrayList<>();
    /**
     * Quiz attempts: id (the page's key), "_quiz_nid", "_user_id", and once the page was submitted
     * "_completed" with the counts of correct, incorrect and unanswered questions.
     */
    public final List<JsonObject> quizAttempts = new ArrayList<>();
    /**
     * Batch chat messages ("_batch_id"), oldest first, with the sender in "user_id"; "_read_by" lists
     * the ids of the users who have seen the message (Courses.unreadChats).
     */
    public final List<JsonObject> chats = new ArrayList<>();
    /** E-cell roles; "_kind" is ceo, adviser, member, leader (assignable) or external. */
    public final List<JsonObject> ecellRoles = new ArrayList<>();
    /** Served under files/{name}: images and uploads. */
    public final Map<String, byte[]> files = new LinkedHashMap<>();
    /** Practicum levels, with the folder ("_folder") their files sit under. */
    public final List<JsonObject> practicumTypes = new ArrayList<>();
    /** Practicum files, each in the folder path "_folder" and served as files/{"_file"}. */
    public final List<JsonObject> practicumFiles = new ArrayList<>();
    /** E-cell activity resources by "path" (folders are the path's parents), served as files/{"_file"}. */
    public final List<JsonObject> ecellResources = new ArrayList<>();
    /** Bearer token → user id. */
    public final Map<String, String> tokens = new LinkedHashMap<>();
    /** Mails the server "sent", newest last; tests read passwords and links from here. */
    public final List<Mail> mails = new ArrayList<>();
    /** E-cell activity levels (the server's "types"), types ("groups") and templates; see EcellActivityRoutes. */
    public final List<JsonObject> ecellActivityLevels = new ArrayList<>();
    public final List<JsonObject> ecellActivityGroups = new ArrayList<>();
    public final List<JsonObject> ecellActivityTemplates = new ArrayList<>();
    /** E-cell activities with their participants, and the assignments submitted to them. */
    public final List<JsonObject> ecellActivities = new ArrayList<>();
    public final List<JsonObject> ecellActivitySubmissions = new ArrayList<>();
    /**
     * When not 0, every call is answered with this HTTP code and a blank body (maintenance 503,
     * crash 500): the app shows its dialogs only for a body that is neither JSON nor other text.
     */
    public int outage;

    private final SecureRandom random = new SecureRandom();
    private int nextId = 1000;

    /** A mail the server would have sent. */
    public static class Mail {
        public final String to;
        public final String subject;
        public final String body;

        Mail(String to, String subject, String body) {
            this.to = to;
            this.subject = subject;
            this.body = body;
        }

        @Override
        public String toString() {
            return "Mail{to=" + to + ", subject=" + subject + ", body=" + body + "}";
        }
    }

    // ----- loading -----

    public static Store seeded() throws IOException {
        String path = System.getProperty("learnwise.seed", "stubs/backend/seed.json");
        File file = new File(path);
        if (file.isFile()) {
            try (Reader reader = Files.newBufferedReader(file.toPath(), StandardCharsets.UTF_8)) {
                return load(reader);
            }
        }
        InputStream in = Store.class.getResourceAsStream("/seed.json");
        if (in == null) {
            throw new IOException("Seed file not found: " + file.getAbsolutePath());
        }
        try (Reader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
            return load(reader);
        }
    }

    public static Store load(Reader reader) {
        JsonObject seed = new JsonParser().parse(reader).getAsJsonObject();
        Store store = new Store();
        store.addAll(seed, "institutes", store.institutes);
        store.addAll(seed, "countries", store.countries);
        store.addAll(seed, "streams", store.streams);
        store.addAll(seed, "terms", store.terms);
        store.addAll(seed, "privacy_policies", store.privacyPolicies);
        store.addAll(seed, "versions", store.versions);
        store.addAll(seed, "batches", store.batches);
        store.addAll(seed, "courses", store.courses);
        store.addAll(seed, "agenda_items", store.agendaItems);
        store.addAll(seed, "baseline_questions", store.baselineQuestions);
        store.addAll(seed, "notifications", store.notifications);
        store.addAll(seed, "notification_types", store.notificationTypes);
        store.addAll(seed, "disable_frequencies", store.disableFrequencies);
        store.addAll(seed, "ecell_activity_levels", store.ecellActivityLevels);
        store.addAll(seed, "ecell_activity_groups", store.ecellActivityGroups);
        store.addAll(seed, "ecell_activity_templates", store.ecellActivityTemplates);
        store.addAll(seed, "ecell_activities", store.ecellActivities);
        store.addAll(seed, "ecell_activity_submissions", store.ecellActivitySubmissions);
        // The students who take part in the e-cell's activities.
        store.addAll(seed, "ecell_activity_users", store.users);
        store.addAll(seed, "ecells", store.ecells);
        store.addAll(seed, "agenda_notes", store.agendaNotes);
        store.addAll(seed, "agenda_submissions", store.agendaSubmissions);
        store.addAll(seed, "agenda_videos", store.agendaVideos);
        store.addAll(seed, "quizzes", store.quizzes);
        store.addAll(seed, "quiz_attempts", store.quizAttempts);
        Courses.countVideos(store);
        store.addAll(seed, "chats", store.chats);
        store.addAll(seed, "practicum_types", store.practicumTypes);
        store.addAll(seed, "practicum_files", store.practicumFiles);
        store.addAll(seed, "ecell_resources", store.ecellResources);
        store.addAll(seed, "ecell_roles", store.ecellRoles);
        store.addAll(seed, "users", store.users);
        // The e-cell area's users (a leader, students and a teacher to pick) have a key of their own.
        store.addAll(seed, "ecell_users", store.users);
        for (JsonObject user : store.users) {
            // The seed holds plain passwords; only their hashes are kept.
            if (user.has("password")) {
                user.addProperty("_password", hash(user.remove("password").getAsString()));
            }
        }
        if (seed.has("images")) {
            for (Map.Entry<String, JsonElement> image : seed.getAsJsonObject("images").entrySet()) {
                store.files.put(image.getKey(), solidPng(Color.decode(image.getValue().getAsString())));
            }
        }
        if (seed.has("media_files")) {
            // {"text": ...} is stored as UTF-8, {"pdf": ...} as a one-page PDF showing the text,
            // {"base64": ...} as the decoded bytes.
            for (Map.Entry<String, JsonElement> media : seed.getAsJsonObject("media_files").entrySet()) {
                JsonObject spec = media.getValue().getAsJsonObject();
                store.files.put(media.getKey(), spec.has("pdf") ? MediaRoutes.onePagePdf(text(spec, "pdf"))
                        : spec.has("base64") ? Base64.getDecoder().decode(text(spec, "base64"))
                        : text(spec, "text").getBytes(StandardCharsets.UTF_8));
            }
        }
        return store;
    }

    private void addAll(JsonObject seed, String key, List<JsonObject> target) {
        if (seed.has(key)) {
            for (JsonElement element : seed.getAsJsonArray(key)) {
                target.add(element.getAsJsonObject());
            }
        }
    }

    // ----- helpers for routes -----

    /**
     * Stores a base64 image (a data URI or the bare base64) as files/{name} and returns its
     * address; an image that does not decode is refused on the field.
     */
    public String putImage(String image, String field, String name) {
        byte[] bytes;
        try {
            bytes = Base64.getMimeDecoder().decode(image.substring(image.indexOf(',') + 1));
        } catch (IllegalArgumentException e) {
            throw new ApiError(422, ApiError.VALIDATION, "The image is not valid.").field(field, "The image is not valid.");
        }
        files.put(name, bytes);
        return BASE + "files/" + name;
    }

    /** A new id, unique in this store. */
    public String newId() {
        return String.valueOf(nextId++);
    }

    public String newToken() {
        byte[] bytes = new byte[24];
        random.nextBytes(bytes);
        StringBuilder token = new StringBuilder();
        for (byte b : bytes) {
            token.append(String.format("%02x", b));
        }
        return token.toString();
    }

    /** A readable random password or code of the given length. */
    public String newCode(int length) {
        String chars = "ABCDEFGHJKLMNPQRSTUVWXYZabcdefghijkmnpqrstuvwxyz23456789";
        StringBuilder code = new StringBuilder();
        for (int i = 0; i < length; i++) {
            code.append(chars.charAt(random.nextInt(chars.length())));
        }
        return code.toString();
    }

    public static String hash(String password) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256")
                    .digest(("learnwise:" + password).getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    public static boolean passwordMatches(JsonObject user, String password) {
        return user.has("_password") && user.get("_password").getAsString().equals(hash(password));
    }

    public void sendMail(String to, String subject, String body) {
        mails.add(new Mail(to, subject, body));
    }

    /** The newest mail to this address, or null. */
    public Mail lastMailTo(String email) {
        for (int i = mails.size() - 1; i >= 0; i--) {
            if (mails.get(i).to.equalsIgnoreCase(email)) {
                return mails.get(i);
            }
        }
        return null;
    }

    /** The first record whose key has this value (compared as text), or null. */
    public static JsonObject find(List<JsonObject> records, String key, String value) {
        if (value == null) {
            return null;
        }
        for (JsonObject record : records) {
            if (record.has(key) && !record.get(key).isJsonNull() && record.get(key).getAsString().equals(value)) {
                return record;
            }
        }
        return null;
    }

    public static String text(JsonObject record, String key) {
        return record.has(key) && !record.get(key).isJsonNull() ? record.get(key).getAsString() : null;
    }

    public static boolean flag(JsonObject record, String key) {
        return record.has(key) && !record.get(key).isJsonNull() && record.get(key).getAsBoolean();
    }

    /** A copy without the private "_" keys, recursively. */
    public static JsonElement publicCopy(JsonElement element) {
        if (element.isJsonObject()) {
            JsonObject copy = new JsonObject();
            for (Map.Entry<String, JsonElement> entry : element.getAsJsonObject().entrySet()) {
                if (!entry.getKey().startsWith("_")) {
                    copy.add(entry.getKey(), publicCopy(entry.getValue()));
                }
            }
            return copy;
        }
        if (element.isJsonArray()) {
            JsonArray copy = new JsonArray();
            for (JsonElement item : element.getAsJsonArray()) {
                copy.add(publicCopy(item));
            }
            return copy;
        }
        return element;
    }

    /** {"data": [...]} as the app's list wrappers read it. */
    public static JsonObject dataList(JsonArray items) {
        JsonObject wrapper = new JsonObject();
        wrapper.add("data", items);
        return wrapper;
    }

    // ----- users -----

    public JsonObject userById(String id) {
        return find(users, "id", id);
    }

    /** The user with this email, or with it as the pending new email; case-insensitive. */
    public JsonObject userByEmail(String email) {
        for (JsonObject user : users) {
            String current = text(user, "email");
            String pending = text(user, "temp_email");
            if (email.equalsIgnoreCase(current) || email.equalsIgnoreCase(pending)) {
                return user;
            }
        }
        return null;
    }

    public JsonObject userByToken(String token) {
        String id = tokens.get(token);
        return id == null ? null : userById(id);
    }

    /** Signs the user in: a new token. Earlier tokens stay valid. */
    public String issueToken(JsonObject user) {
        String token = newToken();
        tokens.put(token, text(user, "id"));
        return token;
    }

    /** The user as the app reads it: public keys, full_name and the institute object. */
    public JsonObject userView(JsonObject user) {
        JsonObject view = publicCopy(user).getAsJsonObject();
        String first = text(user, "first_name");
        String last = text(user, "last_name");
        view.addProperty("full_name", ((first == null ? "" : first) + " " + (last == null ? "" : last)).trim());
        JsonObject institute = find(institutes, "institute_id", text(user, "_institute_id"));
        view.add("institute", institute == null ? null : instituteView(institute));
        return view;
    }

    // ----- institutes and countries -----

    public JsonObject instituteByCode(String code) {
        for (JsonObject institute : institutes) {
            if (code.equalsIgnoreCase(text(institute, "institute_code"))) {
                return institute;
            }
        }
        return null;
    }

    public JsonObject instituteView(JsonObject institute) {
        return publicCopy(institute).getAsJsonObject();
    }

    public JsonObject countryOf(JsonObject institute) {
        return find(countries, "id", text(institute, "_country_id"));
    }

    // ----- images -----

    /** A 64x64 PNG of one colour. */
    public static byte[] solidPng(Color color) {
        BufferedImage image = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < 64; y++) {
            for (int x = 0; x < 64; x++) {
                image.setRGB(x, y, color.getRGB());
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, "png", out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return out.toByteArray();
    }
}
