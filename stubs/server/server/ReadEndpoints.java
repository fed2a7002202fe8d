/*
 * Stand-in server (see StubServer): the reader's area: the recommended books at the end of a book
 * (chapter_last.php), the batch download (the list of a book's chapters with their prices, the
 * payment, and the package of the chapters paid for) and the reading history (footprints).
 * The reader's own chapter and catalogue requests have blank URLs in the app, so nothing here
 * answers them. A chapter's price is its seed "price", or 10 coins for a "vip" 1 chapter, else 0.
 * Chapters bought are kept in User.extra "bought" ({bid: [chapter ids]}), the history in
 * User.extra "footprints" (book ids, most recent first); a download takes its price once, from the
 * vouchers first and then the coins, as the app counts it (WalletEndpoints.spend).
 */
package server;

import static server.SeedJson.str;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public final class ReadEndpoints implements StubServer.Endpoints {
    /** Books per page of the reading history. */
    static final int HISTORY_PAGE = 5;
    /** Where the server serves a paid download's package. */
    public static final String DOWNLOAD_PATH = "download/chapters.php";

    /** One paid download: the book and the ids of its chapters. */
    public static final class Download {
        public String bid;
        public List<String> ids;
    }

    /** The downloads paid for, by token. */
    public static Map<String, Download> downloads(State state) {
        return state.area("read.downloads", LinkedHashMap::new);
    }

    /** Puts the book first in the user's reading history. */
    public static void addFootprint(State.User u, String bid) {
        JsonArray old = u.array("footprints");
        JsonArray list = new JsonArray();
        list.add(bid);
        for (JsonElement e : old) {
            if (!e.getAsString().equals(bid)) {
                list.add(e);
            }
        }
        u.extra.add("footprints", list);
    }

    /** The chapters the user has bought: {bid: [chapter ids]}. */
    static JsonObject boughtBooks(State.User u) {
        if (!u.extra.has("bought")) {
            u.extra.add("bought", new JsonObject());
        }
        return u.extra.getAsJsonObject("bought");
    }

    /** The ids of the book's chapters the user has bought. */
    public static JsonArray bought(State.User u, String bid) {
        JsonObject all = boughtBooks(u);
        if (!all.has(bid)) {
            all.add(bid, new JsonArray());
        }
        return all.getAsJsonArray(bid);
    }

    static int price(JsonObject chapter) {
        if (chapter.has("price")) {
            return chapter.get("price").getAsInt();
        }
        return chapter.has("vip") && chapter.get("vip").getAsInt() == 1 ? 10 : 0;
    }

    private static boolean contains(JsonArray array, String value) {
        for (JsonElement e : array) {
            if (e.getAsString().equals(value)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void register(StubServer server) {
        State state = server.state();

        server.handle("chapter_last.php", call -> {
            JsonArray books = new JsonArray();
            for (JsonElement e : state.books()) {
                books.add(SeedJson.summary(server, e.getAsJsonObject(), "cover"));
            }
            return Reply.ok(books);
        });

        server.handle("p/member_download_list.php", call -> {
            State.User u = call.requireUser();
            JsonObject b = state.requireBook(call.required("bid"));
            JsonArray bought = bought(u, str(b, "id"));
            JsonArray list = new JsonArray();
            int total = 0;
            int unpaid = 0;
            int sum = 0;
            for (JsonElement e : b.getAsJsonArray("chapters")) {
                JsonObject c = e.getAsJsonObject();
                String id = str(c, "id");
                boolean paid = contains(bought, id);
                JsonObject o = new JsonObject();
                o.addProperty("id", id);
                o.addProperty("cpid", id);
                o.addProperty("title", str(c, "title"));
                o.addProperty("price", String.valueOf(paid ? 0 : price(c)));
                o.addProperty("paid", paid ? "1" : "0");
                list.add(o);
                total++;
                if (!paid && price(c) > 0) {
                    unpaid++;
                    sum += price(c);
                }
            }
            JsonObject data = new JsonObject();
            data.addProperty("chapter_total", String.valueOf(total));
            data.addProperty("chapter_num", String.valueOf(unpaid));
            data.addProperty("chapter_bi", String.valueOf(sum));
            data.add("chapter_list", list);
            return Reply.ok(data);
        });

        // pays for the chapters aid (comma-joined ids) not bought yet, once, and gives the link to their package
        server.handle("p/member_download_pay.php", call -> {
            State.User u = call.requireUser();
            JsonObject b = state.requireBook(call.required("bid"));
            String bid = str(b, "id");
            List<String> ids = Arrays.asList(call.required("aid").split(","));
            JsonArray bought = bought(u, bid);
            int cost = 0;
            for (JsonElement e : b.getAsJsonArray("chapters")) {
                JsonObject c = e.getAsJsonObject();
                String id = str(c, "id");
                if (ids.contains(id) && !contains(bought, id)) {
                    cost += price(c);
                }
            }
            WalletEndpoints.spend(u, cost, 1005, "余额不足");
            for (JsonElement e : b.getAsJsonArray("chapters")) {
                String id = str(e.getAsJsonObject(), "id");
                if (ids.contains(id) && !contains(bought, id)) {
                    bought.add(id);
                }
            }
            Download d = new Download();
            d.bid = bid;
            d.ids = ids;
            String token = UUID.randomUUID().toString().replace("-", "");
            downloads(state).put(token, d);
            JsonObject data = new JsonObject();
            data.addProperty("download_link", server.url() + "/" + DOWNLOAD_PATH + "?t=" + token);
            data.addProperty("bi", cost);
            return Reply.ok(data);
        });

        // the package of a paid download: each chapter with its 1-based place in the book
        server.handle(DOWNLOAD_PATH, call -> {
            Download d = downloads(state).get(call.param("t"));
            if (d == null) {
                return Reply.raw(404, "text/plain", "no such download");
            }
            JsonObject b = state.book(d.bid);
            JsonArray chapters = new JsonArray();
            int index = 0;
            for (JsonElement e : b.getAsJsonArray("chapters")) {
                JsonObject c = e.getAsJsonObject();
                index++;
                if (d.ids.contains(str(c, "id"))) {
                    JsonObject o = new JsonObject();
                    o.addProperty("id", str(c, "id"));
                    o.addProperty("index", index);
                    o.addProperty("title", str(c, "title"));
                    o.addProperty("content", str(c, "content"));
                    chapters.add(o);
                }
            }
            JsonObject pkg = new JsonObject();
            pkg.addProperty("bid", d.bid);
            pkg.add("chapters", chapters);
            return Reply.raw(200, "application/json; charset=utf-8", pkg.toString());
        });

        // the reading history, HISTORY_PAGE books a page ("day" is the page, from 1)
        server.handle("p/member_recent_history.php", call -> {
            State.User u = call.requireUser();
            JsonArray ids = u.array("footprints");
            if (ids.size() == 0) {
                return Reply.fail(1005, "暂无记录");
            }
            JsonArray books = new JsonArray();
            for (JsonElement id : call.page("day", ids.asList(), HISTORY_PAGE)) {
                JsonObject b = state.book(id.getAsString());
                if (b != null) {
                    books.add(SeedJson.summary(server, b, "cover"));
                }
            }
            JsonArray pages = new JsonArray();
            pages.add(books);
            JsonObject data = new JsonObject();
            data.addProperty("book_count", String.valueOf(ids.size()));
            data.add("book_list", pages);
            return Reply.ok(data);
        });

        server.handle("p/member_clear_history.php", call -> {
            State.User u = call.requireUser();
            u.extra.add("footprints", new JsonArray());
            // the history screen reads data {"result": ...} (ApiResponse.getData() is data)
            return Reply.ok(Reply.result("ok"));
        });
    }
}
