/* Stand-in server (see StubServer): its in-memory state, seeded from data/seed.json. */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;
import java.util.function.Supplier;

public final class State {
    /** An account. balance is in the app's smallest coin unit. */
    public static final class User {
        public String uid;
        public String phone;
        public String password;
        public String name;
        public String token;
        public String avatar = "";
        public boolean tourist;
        public int balance;
        /** Anything else an area keeps per user. */
        public final JsonObject extra = new JsonObject();

        /** The text kept in extra under key, or fallback when there is none. */
        public String extra(String key, String fallback) {
            return extra.has(key) && !extra.get(key).isJsonNull() ? extra.get(key).getAsString() : fallback;
        }

        /** The array kept in extra under key, made empty on first use. */
        public JsonArray array(String key) {
            if (!extra.has(key) || !extra.get(key).isJsonArray()) {
                extra.add(key, new JsonArray());
            }
            return extra.getAsJsonArray(key);
        }

        /** Takes cost coins from the balance; when it is short, answers code and message and takes nothing. */
        public void pay(int cost, int code, String message) {
            if (balance < cost) {
                throw new Reply.Failure(Reply.fail(code, message));
            }
            balance -= cost;
        }
    }

    /** The seed file as read (books, chapters and the rest of the catalogue). */
    public final JsonObject seed;
    public final Map<String, User> users = new LinkedHashMap<>();
    private final Map<String, Object> areas = new LinkedHashMap<>();
    private int nextUid = 10001;

    private State(JsonObject seed) {
        this.seed = seed;
    }

    static State seeded() {
        JsonElement e = StubServer.readJson("seed.json");
        return new State(e.isJsonObject() ? e.getAsJsonObject() : new JsonObject());
    }

    /** The seed's array of that name (empty if absent). */
    public JsonArray array(String name) {
        JsonElement e = seed.get(name);
        return e != null && e.isJsonArray() ? e.getAsJsonArray() : new JsonArray();
    }

    public JsonArray books() {
        return array("books");
    }

    /** The seed book whose "id" is bookId, or null. */
    public JsonObject book(String bookId) {
        for (JsonElement e : books()) {
            JsonObject b = e.getAsJsonObject();
            if (b.has("id") && b.get("id").getAsString().equals(bookId)) {
                return b;
            }
        }
        return null;
    }

    /** The seed book whose "id" is bookId; failing that, the reply code 1002 (no such book). */
    public JsonObject requireBook(String bookId) {
        JsonObject b = book(bookId);
        if (b == null) {
            throw new Reply.Failure(Reply.fail(1002, "书籍不存在"));
        }
        return b;
    }

    /** An area's own state, made on first use. */
    @SuppressWarnings("unchecked")
    public synchronized <T> T area(String name, Supplier<T> make) {
        Object o = areas.get(name);
        if (o == null) {
            o = make.get();
            areas.put(name, o);
        }
        return (T) o;
    }

    public synchronized User newUser(String phone, String password, String name) {
        User u = new User();
        u.uid = String.valueOf(nextUid++);
        u.phone = phone;
        u.password = password;
        u.name = name;
        u.token = UUID.randomUUID().toString().replace("-", "");
        users.put(u.uid, u);
        return u;
    }

    public User byPhone(String phone) {
        for (User u : users.values()) {
            if (phone != null && phone.equals(u.phone)) {
                return u;
            }
        }
        return null;
    }

    /** The user whose token matches; failing that, with no token given, the one whose uid matches. */
    public User userOf(String token, String uid) {
        if (token != null && !token.isEmpty()) {
            for (User u : users.values()) {
                if (token.equals(u.token)) {
                    return u;
                }
            }
            return null;
        }
        return uid == null ? null : users.get(uid);
    }
}
