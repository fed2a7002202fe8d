/* Stand-in server (see StubServer): the seed catalogue's entries as the replies of several areas carry them. */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

final class SeedJson {
    private SeedJson() {
    }

    /** The text of o's key ("" when absent or null). */
    static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    /** A book as the list screens read it. */
    static JsonObject bookEntry(StubServer server, JsonObject b) {
        JsonObject o = new JsonObject();
        o.addProperty("bid", str(b, "id"));
        o.addProperty("id", str(b, "id"));
        o.addProperty("title", str(b, "title"));
        o.addProperty("author", str(b, "author"));
        o.addProperty("intro", str(b, "intro"));
        o.addProperty("tag", str(b, "tags"));
        o.addProperty("category", str(b, "category"));
        String cover = server.url(str(b, "cover"));
        o.addProperty("img_url", cover);
        o.addProperty("pic", cover);
        o.addProperty("end", b.has("status") ? str(b, "status") : "0");
        return o;
    }

    /** The books as list entries (bookEntry). */
    static JsonArray bookEntries(StubServer server, List<JsonObject> books) {
        JsonArray list = new JsonArray();
        for (JsonObject b : books) {
            list.add(bookEntry(server, b));
        }
        return list;
    }

    /** A book in short: bid, title and its cover's URL under coverKey. */
    static JsonObject summary(StubServer server, JsonObject b, String coverKey) {
        JsonObject o = new JsonObject();
        o.addProperty("bid", str(b, "id"));
        o.addProperty("title", str(b, "title"));
        o.addProperty(coverKey, server.url(str(b, "cover")));
        return o;
    }

    /** A book list (seed "booklists"): id, title, intro, cover. */
    static JsonObject listEntry(StubServer server, JsonObject l) {
        JsonObject o = new JsonObject();
        o.addProperty("id", str(l, "id"));
        o.addProperty("title", str(l, "title"));
        o.addProperty("intro", str(l, "intro"));
        o.addProperty("cover", server.url(str(l, "cover")));
        return o;
    }

    /** The seed books, in seed order. */
    static List<JsonObject> books(State state) {
        List<JsonObject> all = new ArrayList<>();
        for (JsonElement e : state.books()) {
            all.add(e.getAsJsonObject());
        }
        return all;
    }

    /** All books, those of the channel's sex first. */
    static List<JsonObject> channelFirst(State state, String sex) {
        List<JsonObject> first = ofSex(books(state), sex);
        for (JsonObject b : books(state)) {
            if (!sex.equals(str(b, "sex"))) {
                first.add(b);
            }
        }
        return first;
    }

    static List<JsonObject> ofSex(List<JsonObject> books, String sex) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject b : books) {
            if (sex.equals(str(b, "sex"))) {
                list.add(b);
            }
        }
        return list;
    }
}
