/*
 * Stand-in server (see StubServer): book detail, chapter list, the shelf add and delete, the fan
 * ranking and the reward and recommend-vote posts. Books come from the seed catalogue ("books"); a reward takes
 * the coins from State.User.balance and counts for the fan ranking and the comment area.
 * The user's shelf is kept in User.extra "shelf" (array of book ids), recommend votes in "votes";
 * a logged-in user's book.php puts the book first in the reading history (ReadEndpoints.addFootprint)
 * and gives a book on a free offer (RankEndpoints.offers) that offer's window.
 * The covers that the seed names (books, book lists, subjects) are served from the image files
 * beside seed.json (data/covers), one solid colour a book.
 */
package server;

import static server.SeedJson.str;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Serves the book calls from the shared State, and first registers a handler for each seeded cover
 * file whose bytes could be read. Fan events are listed per book and seeded with three readers on
 * first use. Rewards and votes both append an event through give(): a reward first charges the
 * coins with u.pay and also records a CommentEndpoints.Reward, while a vote counts ten fan value
 * per vote. ranking() sums the events inside the week or month window per uid, keeps the last
 * avatar seen and sorts highest first. book.php combines info(), any free-offer window, the first
 * two comments, the other books, same-author books and the book lists that name the book.
 */
public final class BookEndpoints implements StubServer.Endpoints {
    static final long DAY = 24 * 3600L;

    /** One gift of fan value (a reward in coins or votes x 10) to a book. */
    public static final class FanEvent {
        public String uid;
        public String name;
        public String avatar = "";
        public int value;
        public long time;
    }

    /** The fan events of a book, oldest first (a few seeded readers on first use). */
    public static List<FanEvent> fanEvents(State state, String bid) {
        Map<String, List<FanEvent>> all = state.area("book.fans", LinkedHashMap::new);
        return all.computeIfAbsent(bid, k -> {
            List<FanEvent> list = new ArrayList<>();
            long now = System.currentTimeMillis() / 1000;
            list.add(event("8001", "老书虫", 3000, now - 60 * DAY));
            list.add(event("8002", "夜读人", 800, now - 12 * DAY));
            list.add(event("8003", "追更党", 200, now - 2 * DAY));
            return list;
        });
    }

    private static FanEvent event(String uid, String name, int value, long time) {
        FanEvent e = new FanEvent();
        e.uid = uid;
        e.name = name;
        e.value = value;
        e.time = time;
        return e;
    }

    /** The ranking for type "week", "month" or "all": fan value summed per user, highest first. */
    static JsonArray ranking(State state, String bid, String type) {
        long now = System.currentTimeMillis() / 1000;
        long since = "week".equals(type) ? now - 7 * DAY : "month".equals(type) ? now - 30 * DAY : Long.MIN_VALUE;
        Map<String, FanEvent> sums = new LinkedHashMap<>();
        for (FanEvent e : fanEvents(state, bid)) {
            if (e.time >= since) {
                FanEvent sum = sums.computeIfAbsent(e.uid, k -> event(e.uid, e.name, 0, e.time));
                sum.avatar = e.avatar;
                sum.value += e.value;
            }
        }
        List<FanEvent> list = new ArrayList<>(sums.values());
        list.sort((a, b) -> b.value - a.value);
        JsonArray arr = new JsonArray();
        for (FanEvent e : list) {
            JsonObject o = new JsonObject();
            o.addProperty("uid", e.uid);
            o.addProperty("name", e.name);
            o.addProperty("avatar", e.avatar);
            o.addProperty("value", String.valueOf(e.value));
            arr.add(o);
        }
        return arr;
    }

    @Override
    public void register(StubServer server) {
        State state = server.state();

        for (String name : new String[] {"books", "booklists", "subjects"}) {
            for (JsonElement e : state.array(name)) {
                String path = str(e.getAsJsonObject(), e.getAsJsonObject().has("cover") ? "cover" : "pic");
                byte[] picture = StubServer.readBytes(path);
                if (picture != null) {
                    server.handle(path, call -> Reply.bytes(path.endsWith(".png") ? "image/png" : "image/jpeg", picture));
                }
            }
        }

        server.handle("book.php", call -> {
            String bid = call.required("bid");
            JsonObject b = state.requireBook(bid);
            if (call.user() != null) {          // a logged-in reader's detail (uid) goes in the history
                ReadEndpoints.addFootprint(call.user(), bid);
            }
            JsonObject data = new JsonObject();
            JsonObject bookInfo = info(server, b);
            for (JsonElement e : RankEndpoints.offers(state).getAsJsonArray("free")) {   // a free offer's window (free_type 1)
                JsonObject offer = e.getAsJsonObject();
                if (str(offer, "bid").equals(bid)) {
                    bookInfo.addProperty("free_start", Long.parseLong(str(offer, "start_time")));
                    bookInfo.addProperty("free_end", Long.parseLong(str(offer, "end_time")));
                    bookInfo.addProperty("free_type", 1);
                }
            }
            data.add("book_info", bookInfo);
            JsonArray cmt = new JsonArray();
            for (CommentEndpoints.Comment c : CommentEndpoints.comments(state, bid)) {
                if (cmt.size() < 2) {
                    cmt.add(CommentEndpoints.json(c, call.param("uid")));
                }
            }
            data.add("book_cmt", cmt);
            JsonArray stills = new JsonArray();
            JsonArray others = new JsonArray();
            for (JsonElement e : state.books()) {
                JsonObject o = e.getAsJsonObject();
                if (str(o, "id").equals(bid)) {
                    continue;
                }
                JsonObject item = SeedJson.summary(server, o, "cover");
                item.addProperty("intro", str(o, "intro"));
                stills.add(item);
                if (str(o, "author").equals(str(b, "author"))) {
                    others.add(item);
                }
            }
            data.add("book_still", stills);
            JsonArray lists = new JsonArray();
            for (JsonElement e : state.array("booklists")) {
                JsonObject l = e.getAsJsonObject();
                if (l.has("books") && l.getAsJsonArray("books").toString().contains("\"" + bid + "\"")) {
                    lists.add(SeedJson.listEntry(server, l));
                }
            }
            data.add("book_list", lists);
            if (others.size() > 0) {
                data.add("data_other", others);
            }
            return Reply.ok(data);
        });

        server.handle("chapter_list.php", call -> {
            JsonObject b = state.requireBook(call.required("bid"));
            JsonArray chapters = new JsonArray();
            int index = 0;
            for (JsonElement e : b.getAsJsonArray("chapters")) {
                JsonObject c = e.getAsJsonObject();
                index++;
                JsonObject o = new JsonObject();
                o.addProperty("id", str(c, "id"));
                o.addProperty("cpid", str(c, "id"));
                o.addProperty("title", str(c, "title"));
                o.addProperty("price", "0");
                o.addProperty("paid", "0");
                o.addProperty("index", index);
                o.addProperty("words", c.has("words") ? c.get("words").getAsInt() : 0);
                o.addProperty("vip", c.has("vip") ? c.get("vip").getAsInt() : 0);
                chapters.add(o);
            }
            JsonObject group = new JsonObject();
            group.addProperty("title", "正文");
            group.add("chapter_list", chapters);
            JsonArray groups = new JsonArray();
            groups.add(group);
            return Reply.ok(groups);
        });

        server.handle("p/member_bookshelf_add.php", call -> {
            State.User u = call.requireUser();
            String bid = call.required("bid");
            state.requireBook(bid);
            JsonArray shelf = u.array("shelf");
            if (!shelf.toString().contains("\"" + bid + "\"")) {
                shelf.add(bid);
            }
            return Reply.ok(Reply.result("ok"));
        });

        server.handle("p/member_bookshelf_del.php", call -> {
            State.User u = call.requireUser();
            JsonArray shelf = u.array("shelf");
            for (String bid : call.required("bids").split(",")) {
                shelf.remove(new JsonPrimitive(bid.trim()));
            }
            return Reply.ok(Reply.result("ok"));
        });

        server.handle("book_fans.php", call -> Reply.ok(ranking(state, call.required("bid"), call.param("type", "all"))));

        server.handle("p/member_reward.php", call -> {
            State.User u = call.requireUser();
            String bid = call.required("bid");
            int money = call.intParam("money", 0);
            if (state.book(bid) == null || money <= 0) {
                return Reply.fail(1001, "参数错误");
            }
            u.pay(money, 1005, "余额不足，请充值");
            give(state, u, bid, money);
            CommentEndpoints.Reward r = new CommentEndpoints.Reward();
            r.uid = u.uid;
            r.name = u.name;
            r.money = money;
            r.time = System.currentTimeMillis() / 1000;
            CommentEndpoints.rewards(state, bid).add(r);
            JsonObject data = Reply.result("ok");
            data.addProperty("balance", String.valueOf(u.balance));
            return Reply.ok(data);
        });

        server.handle("p/member_vote.php", call -> {
            State.User u = call.requireUser();
            String bid = call.required("bid");
            int votes = call.intParam("votes", 0);
            if (state.book(bid) == null || votes <= 0) {
                return Reply.fail(1001, "参数错误");
            }
            int have = u.extra.has("votes") ? u.extra.get("votes").getAsInt() : 0;
            if (have < votes) {
                return Reply.fail(1005, "推荐票不足");
            }
            u.extra.addProperty("votes", have - votes);
            give(state, u, bid, votes * 10);
            JsonObject data = Reply.result("ok");
            data.addProperty("votes", String.valueOf(have - votes));
            return Reply.ok(data);
        });
    }

    private static void give(State state, State.User u, String bid, int value) {
        FanEvent e = event(u.uid, u.name, value, System.currentTimeMillis() / 1000);
        e.avatar = u.avatar;
        fanEvents(state, bid).add(e);
    }

    /** The book_info object of book.php, as bean.BookInfo reads it. */
    static JsonObject info(StubServer server, JsonObject b) {
        JsonObject o = new JsonObject();
        o.addProperty("id", str(b, "id"));
        o.addProperty("title", str(b, "title"));
        o.addProperty("author", str(b, "author"));
        o.addProperty("cover", server.url(str(b, "cover")));
        o.addProperty("intro", str(b, "intro"));
        o.addProperty("tags", str(b, "tags"));
        o.addProperty("words", b.has("words") ? b.get("words").getAsInt() : 0);
        o.addProperty("status", b.has("status") ? b.get("status").getAsInt() : 0);
        o.addProperty("type", str(b, "type"));
        o.addProperty("price", str(b, "price"));
        o.addProperty("original_price", str(b, "price"));
        o.addProperty("vip_free", 0);
        o.addProperty("copyright", str(b, "publisher"));
        o.addProperty("latest_chapter", str(b, "latest_chapter"));
        o.addProperty("chapter_count", b.has("chapters") ? b.getAsJsonArray("chapters").size() : 0);
        o.addProperty("web_url", "");
        return o;
    }
}
