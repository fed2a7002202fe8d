/* Stand-in server (see StubServer): a reply, most often the app's JSON envelope. */
package server;

import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;

public final class Reply {
    public final int status;
    public final String contentType;
    public final byte[] body;

    private Reply(int status, String contentType, byte[] body) {
        this.status = status;
        this.contentType = contentType;
        this.body = body;
    }

    /** {"code":1000,"message":"ok","data":data}; data may be a Gson JsonElement or any object Gson writes. */
    public static Reply ok(Object data) {
        return envelope(StubServer.OK, "ok", data);
    }

    /** The data {"result": value} that most posts answer with. */
    public static JsonObject result(String value) {
        JsonObject o = new JsonObject();
        o.addProperty("result", value);
        return o;
    }

    public static Reply fail(int code, String message) {
        return envelope(code, message, null);
    }

    public static Reply envelope(int code, String message, Object data) {
        JsonObject o = new JsonObject();
        o.addProperty("code", code);
        o.addProperty("message", message);
        if (data != null) {
            o.add("data", StubServer.GSON.toJsonTree(data));
        }
        return raw(200, "application/json; charset=utf-8", o.toString());
    }

    public static Reply raw(int status, String contentType, String body) {
        return new Reply(status, contentType, body.getBytes(StandardCharsets.UTF_8));
    }

    public static Reply bytes(String contentType, byte[] body) {
        return new Reply(200, contentType, body);
    }

    public String text() {
        return new String(body, StandardCharsets.UTF_8);
    }

    /** Thrown by a handler to answer at once. */
    public static final class Failure extends RuntimeException {
        public final Reply reply;

        public Failure(Reply reply) {
            super(reply.text());
            this.reply = reply;
        }
    }
}
