package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Calls of the practicum library, the e-cell activity resources and the push token. Files are the
 * store's files map (served by files/{name}); folders are computed from the paths of the records
 * that point at them: a practicum file's "_folder", an e-cell resource's "path".
 */
final class MediaRoutes {

    /** The practicum list and its search give at most this many entries a page. */
    static final int PAGE_SIZE = 30;

    private MediaRoutes() {
    }

    static void register(BackendServer server) {
        server.route("GET", "ecells/{id}/practicum", MediaRoutes::practicumLevels);
        server.route("GET", "ecells/directory/files", MediaRoutes::practicumFolder);
        server.route("GET", "ecells/directory/search", MediaRoutes::practicumSearch);
        server.route("GET", "ecells/{id}/files/{fileId}", MediaRoutes::practicumFileUrl);
        server.route("GET", "ecell-activities/{activityId}/resources", MediaRoutes::resources);
        server.route("GET", "ecell-activities/{activityId}/resources/folder", MediaRoutes::resourceFolder);
        server.route("GET", "ecells/{id}/resources/download", MediaRoutes::resourceFileUrl);
        server.route("GET", "ecell-activities/resources/download-all", MediaRoutes::resourcesZip);
        server.route("POST", "users/fcm", MediaRoutes::registerPushToken);
    }

    // ----- practicum library -----

    /** The levels with the number of folders and files right under each level's folder. */
    private static Reply practicumLevels(Call call) {
        EcellRoutes.ecellOf(call, call.user());
        JsonArray levels = new JsonArray();
        for (JsonObject type : call.store.practicumTypes) {
            JsonObject level = Store.publicCopy(type).getAsJsonObject();
            String typeId = Store.text(type, "id");
            level.addProperty("folder_count", subfolders(call.store, typeId, Store.text(type, "_folder")).size());
            level.addProperty("file_count", filesIn(call.store, typeId, Store.text(type, "_folder")).size());
            levels.add(level);
        }
        JsonObject data = new JsonObject();
        data.add("ecell_activity_types", Store.dataList(levels));
        return Reply.ok(data);
    }

    /** One page of the folder "title" of a level: its sub-folders, then its files. */
    private static Reply practicumFolder(Call call) {
        call.user();
        String typeId = call.required("activity_type_id");
        String folder = call.required("title");
        JsonArray entries = new JsonArray();
        for (String name : subfolders(call.store, typeId, folder)) {
            JsonObject entry = new JsonObject();
            entry.addProperty("filename", name);
            entry.addProperty("original_filename", name);
            entry.addProperty("mime", "text/directory");
            entry.addProperty("ecell_activity_type_id", typeId);
            entry.addProperty("path", folder);
            entry.addProperty("folderCount", String.valueOf(subfolders(call.store, typeId, folder + "/" + name).size()));
            entry.addProperty("fileCount", String.valueOf(filesIn(call.store, typeId, folder + "/" + name).size()));
            entries.add(entry);
        }
        for (JsonObject file : filesIn(call.store, typeId, folder)) {
            entries.add(fileView(file));
        }
        return page(call, entries);
    }

    /** The files of the level under the folder "title", at any depth, whose name holds the search text. */
    private static Reply practicumSearch(Call call) {
        call.user();
        String typeId = call.required("activity_type_id");
        String folder = call.required("title");
        String search = call.optional("search").toLowerCase();
        JsonArray entries = new JsonArray();
        for (JsonObject file : call.store.practicumFiles) {
            String path = Store.text(file, "_folder");
            if (typeId.equals(Store.text(file, "ecell_activity_type_id"))
                    && (path.equals(folder) || path.startsWith(folder + "/"))
                    && Store.text(file, "original_filename").toLowerCase().contains(search)) {
                entries.add(fileView(file));
            }
        }
        return page(call, entries);
    }

    /** The address of a practicum file; "view" and "download" requests are counted on the file. */
    private static Reply practicumFileUrl(Call call) {
        EcellRoutes.ecellOf(call, call.user());
        JsonObject file = Store.find(call.store.practicumFiles, "id", call.path("fileId"));
        if (file == null) {
            throw ApiError.notFound("File " + call.path("fileId"));
        }
        String request = call.required("request");
        String counter = "view".equals(request) ? "total_view" : "download".equals(request) ? "total_download" : null;
        if (counter == null) {
            throw new ApiError(422, ApiError.VALIDATION, "The request must be view or download.")
                    .field("request", "The request must be view or download.");
        }
        file.addProperty(counter, String.valueOf(Integer.parseInt(Store.text(file, counter)) + 1));
        return Reply.ok(new JsonPrimitive(fileUrl(file)));
    }

    private static List<JsonObject> filesIn(Store store, String typeId, String folder) {
        List<JsonObject> files = new ArrayList<>();
        for (JsonObject file : store.practicumFiles) {
            if (typeId.equals(Store.text(file, "ecell_activity_type_id")) && folder.equals(Store.text(file, "_folder"))) {
                files.add(file);
            }
        }
        return files;
    }

    private static Set<String> subfolders(Store store, String typeId, String folder) {
        List<String> paths = new ArrayList<>();
        for (JsonObject file : store.practicumFiles) {
            if (typeId.equals(Store.text(file, "ecell_activity_type_id"))) {
                paths.add(Store.text(file, "_folder") + "/");
            }
        }
        return childFolders(paths, folder);
    }

    private static JsonObject fileView(JsonObject file) {
        JsonObject view = Store.publicCopy(file).getAsJsonObject();
        view.addProperty("path", Store.text(file, "_folder"));
        return view;
    }

    /** The page asked for (1 when absent) as files {meta.pagination, data}. */
    private static Reply page(Call call, JsonArray entries) {
        int totalPages = Math.max(1, (entries.size() + PAGE_SIZE - 1) / PAGE_SIZE);
        int current = call.optional("page").isEmpty() ? 1 : Integer.parseInt(call.optional("page"));
        JsonArray items = new JsonArray();
        for (int i = (current - 1) * PAGE_SIZE; i >= 0 && i < Math.min(entries.size(), current * PAGE_SIZE); i++) {
            items.add(entries.get(i));
        }
        JsonObject pagination = new JsonObject();
        pagination.addProperty("current_page", current);
        pagination.addProperty("total_pages", totalPages);
        JsonObject meta = new JsonObject();
        meta.add("pagination", pagination);
        JsonObject files = Store.dataList(items);
        files.add("meta", meta);
        JsonObject data = new JsonObject();
        data.add("files", files);
        return Reply.ok(data);
    }

    // ----- e-cell activity resources -----

    /** The top folder of an activity's resources for a user type and language: path/user_type/lang. */
    private static Reply resources(Call call) {
        call.user();
        return Reply.ok(listing(call.store, rootOf(call)));
    }

    /** A folder below the top one, by its full path; a path holding no resource is unknown. */
    private static Reply resourceFolder(Call call) {
        call.user();
        String folder = call.required("path");
        JsonObject listing = listing(call.store, folder);
        if (listing.getAsJsonArray("directories").size() == 0 && listing.getAsJsonArray("files").size() == 0) {
            throw ApiError.notFound("Folder " + folder);
        }
        return Reply.ok(listing);
    }

    /** The address of one resource file, for the user's own e-cell. */
    private static Reply resourceFileUrl(Call call) {
        EcellRoutes.ecellOf(call, call.user());
        JsonObject resource = Store.find(call.store.ecellResources, "path", call.required("files"));
        if (resource == null) {
            throw ApiError.notFound("File " + call.param("files"));
        }
        return Reply.ok(new JsonPrimitive(fileUrl(resource)));
    }

    /** Every resource under the top folder as one zip, with paths relative to that folder. */
    private static Reply resourcesZip(Call call) {
        call.user();
        String root = rootOf(call) + "/";
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            for (JsonObject resource : call.store.ecellResources) {
                String path = Store.text(resource, "path");
                if (path.startsWith(root)) {
                    zip.putNextEntry(new ZipEntry(path.substring(root.length())));
                    zip.write(call.store.files.get(Store.text(resource, "_file")));
                    zip.closeEntry();
                }
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return Reply.raw("application/zip", bytes.toByteArray());
    }

    private static String rootOf(Call call) {
        return call.required("path") + "/" + call.required("user_type") + "/" + call.required("lang");
    }

    /** {directories, files}: full paths of what lies right under the folder. */
    private static JsonObject listing(Store store, String folder) {
        List<String> paths = new ArrayList<>();
        JsonArray files = new JsonArray();
        for (JsonObject resource : store.ecellResources) {
            String path = Store.text(resource, "path");
            paths.add(path);
            if (path.startsWith(folder + "/") && path.indexOf('/', folder.length() + 1) < 0) {
                files.add(path);
            }
        }
        JsonArray directories = new JsonArray();
        for (String name : childFolders(paths, folder)) {
            directories.add(folder + "/" + name);
        }
        JsonObject listing = new JsonObject();
        listing.add("directories", directories);
        listing.add("files", files);
        return listing;
    }

    // ----- push token -----

    /** Keeps the device's push token on the signed-in user. */
    private static Reply registerPushToken(Call call) {
        JsonObject user = call.user();
        user.addProperty("_fcm_token", call.required("fcm_token"));
        return Reply.ok(null, "Token registered");
    }

    // ----- helpers -----

    /** The names of the folders right under the folder, from paths of what the folders hold. */
    private static Set<String> childFolders(List<String> paths, String folder) {
        Set<String> names = new LinkedHashSet<>();
        for (String path : paths) {
            if (path.startsWith(folder + "/")) {
                int slash = path.indexOf('/', folder.length() + 1);
                if (slash > 0) {
                    names.add(path.substring(folder.length() + 1, slash));
                }
            }
        }
        return names;
    }

    private static String fileUrl(JsonObject record) {
        return Store.BASE + "files/" + Store.text(record, "_file");
    }

    /** A one-page PDF (A6) that shows the line of text. */
    static byte[] onePagePdf(String line) {
        String content = "BT /F1 12 Tf 20 380 Td (" + line.replace("\\", "\\\\").replace("(", "\\(").replace(")", "\\)")
                + ") Tj ET";
        String[] objects = {
            "<< /Type /Catalog /Pages 2 0 R >>",
            "<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
            "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 298 420] /Contents 4 0 R"
                    + " /Resources << /Font << /F1 5 0 R >> >> >>",
            "<< /Length " + content.length() + " >>\nstream\n" + content + "\nendstream",
            "<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>"
        };
        StringBuilder pdf = new StringBuilder("%PDF-1.4\n");
        int[] offsets = new int[objects.length];
        for (int i = 0; i < objects.length; i++) {
            offsets[i] = pdf.length();
            pdf.append(i + 1).append(" 0 obj\n").append(objects[i]).append("\nendobj\n");
        }
        int xref = pdf.length();
        pdf.append("xref\n0 ").append(objects.length + 1).append("\n0000000000 65535 f \n");
        for (int offset : offsets) {
            pdf.append(String.format("%010d 00000 n \n", offset));
        }
        pdf.append("trailer\n<< /Size ").append(objects.length + 1).append(" /Root 1 0 R >>\nstartxref\n")
                .append(xref).append("\n%%EOF\n");
        return pdf.toString().getBytes(StandardCharsets.ISO_8859_1);
    }
}
