package backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonNull;

import java.nio.charset.StandardCharsets;

/**
 * What a route returns: the data of a success envelope (with an optional status message), or a
 * raw body such as a page or an image.
 */
public class Reply {

    final JsonElement data;
    final String message;
    final String contentType;
    final byte[] body;

    private Reply(JsonElement data, String message, String contentType, byte[] body) {
        this.data = data;
        this.message = message;
        this.contentType = contentType;
        this.body = body;
    }

    public static Reply ok(JsonElement data) {
        return ok(data, "OK");
    }

    public static Reply ok(JsonElement data, String message) {
        return new Reply(data == null ? JsonNull.INSTANCE : data, message, null, null);
    }

    public static Reply raw(String contentType, byte[] body) {
        return new Reply(null, null, contentType, body);
    }

    public static Reply html(String html) {
        return raw("text/html; charset=UTF-8", html.getBytes(StandardCharsets.UTF_8));
    }
}
