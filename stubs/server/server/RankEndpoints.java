/*
 * Stand-in server (see StubServer): the ranks, channel homes, free books and special offers
 * (leaderboard.php, leaderboard_index.php, channel.php, special.php, free_book_list.php). Everything
 * answers from the seed catalogue ("books") and this area's "rank_boards" (each board's week, month
 * and year order; 土豪榜 "th" ranks readers, not books) and "rank_offers" (free and special-price
 * offers, whose start and end, given in seconds from the server's start, become fixed epoch seconds
 * the first time they are asked for; the app's countdowns count down to those ends, by the HTTP Date
 * header of the reply).
 */
package server;

import static server.SeedJson.bookEntries;
import static server.SeedJson.bookEntry;
import static server.SeedJson.books;
import static server.SeedJson.channelFirst;
import static server.SeedJson.ofSex;
import static server.SeedJson.str;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

public final class RankEndpoints implements StubServer.Endpoints {
    /** Books a page of free_book_list.php. */
    static final int FREE_PAGE_SIZE = 5;
    /** The single-list board (RankWbfyActivity): its reply is the week list as an array. */
    static final String SINGLE_LIST_BOARD = "wbfy";
    /** The board of readers (RankEntry), not books. */
    static final String READER_BOARD = "th";
    static final String[] BOARDS = {"sytj", "rqbs", "syds", "sylc", "ksrd", "wbfy", "gx", "th"};

    /** The boards: key to {week, month, year}; tests may change them (e.g. empty one). */
    public static JsonObject boards(State state) {
        return state.area("rank_boards", () -> {
            JsonElement e = state.seed.get("rank_boards");
            return e != null && e.isJsonObject() ? e.getAsJsonObject().deepCopy() : new JsonObject();
        });
    }

    /** The offers ("free", "special"), with start/end turned into epoch seconds ("start_time", "end_time"). */
    public static JsonObject offers(State state) {
        return state.area("rank_offers", () -> {
            long now = System.currentTimeMillis() / 1000;
            JsonObject out = new JsonObject();
            JsonElement e = state.seed.get("rank_offers");
            JsonObject seed = e != null && e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
            for (String kind : new String[] {"free", "special"}) {
                JsonArray list = new JsonArray();
                if (seed.has(kind)) {
                    for (JsonElement o : seed.getAsJsonArray(kind)) {
                        JsonObject offer = o.getAsJsonObject().deepCopy();
                        offer.addProperty("start_time", String.valueOf(now + offer.get("start").getAsLong()));
                        offer.addProperty("end_time", String.valueOf(now + offer.get("end").getAsLong()));
                        list.add(offer);
                    }
                }
                out.add(kind, list);
            }
            return out;
        });
    }

    @Override
    public void register(StubServer server) {
        State state = server.state();

        server.handle("leaderboard.php", call -> {
            String type = call.required("type");
            JsonObject board = boards(state).getAsJsonObject(type);
            if (board == null) {
                return Reply.fail(1001, "没有这个榜单");
            }
            if (SINGLE_LIST_BOARD.equals(type)) {
                return Reply.ok(entries(server, state, type, board.getAsJsonArray("week")));
            }
            JsonObject data = new JsonObject();
            for (String period : new String[] {"week", "month", "year"}) {
                data.add(period, entries(server, state, type, board.getAsJsonArray(period)));
            }
            return Reply.ok(data);
        });

        server.handle("leaderboard_index.php", call -> {
            JsonObject data = new JsonObject();
            for (String key : BOARDS) {
                JsonArray top = new JsonArray();
                JsonObject board = boards(state).getAsJsonObject(key);
                JsonArray week = board == null ? null : board.getAsJsonArray("week");
                if (week != null) {
                    for (JsonElement e : week) {
                        if (e.isJsonObject()) {
                            top.add(str(e.getAsJsonObject(), "name"));
                        } else {
                            JsonObject b = state.book(e.getAsString());
                            if (b != null) {
                                top.add(str(b, "title"));
                            }
                        }
                    }
                }
                data.add(key, top);
            }
            return Reply.ok(data);
        });

        server.handle("channel.php", call -> {
            // "n" is the boy channel (seed sex "1"), anything else the girl channel (sex "2").
            String sex = "n".equals(call.param("type")) ? "1" : "2";
            String set = call.param("set");
            if (set != null) {
                // CommonRefreshBookListActivity: one section, as an array.
                return Reply.ok(section(server, state, sex, set));
            }
            JsonObject data = new JsonObject();
            for (int i = 1; i <= 7; i++) {
                data.add("set" + i, section(server, state, sex, String.valueOf(i)));
            }
            JsonArray categories = new JsonArray();
            for (JsonObject b : channelFirst(state, sex)) {
                JsonObject c = new JsonObject();
                c.addProperty("keyword", str(b, "category"));
                categories.add(c);
            }
            data.add("category", categories);
            return Reply.ok(data);
        });

        server.handle("special.php", call -> {
            String type = call.required("type");
            List<JsonObject> all = books(state);
            List<JsonObject> finished = new ArrayList<>();
            for (JsonObject b : all) {
                if ("1".equals(str(b, "status"))) {
                    finished.add(b);
                }
            }
            JsonObject data = new JsonObject();
            switch (type) {
                case "m": // free books (price "0")
                case "w": { // finished books
                    List<JsonObject> books = new ArrayList<>();
                    for (JsonObject b : "m".equals(type) ? all : finished) {
                        if (!"m".equals(type) || "0".equals(str(b, "price"))) {
                            books.add(b);
                        }
                    }
                    data.add(type + "1", priced(server, books, false));
                    data.add(type + "2", priced(server, reversed(books), true));
                    data.add(type + "3", priced(server, ofSex(books, "1"), true));
                    data.add(type + "4", priced(server, ofSex(books, "2"), true));
                    return Reply.ok(data);
                }
                case "x": // the limited-free zone
                    data.add("x1", featured(server, state));
                    data.add("x2", freeBooks(server, state, null));
                    data.add("x3", bookEntries(server, ofSex(all, "1")));
                    data.add("x4", bookEntries(server, ofSex(all, "2")));
                    data.add("x5", bookEntries(server, reversed(all)));
                    return Reply.ok(data);
                case "t": // the special offers
                    data.add("t1", featured(server, state));
                    data.add("t2", bookEntries(server, reversed(all)));
                    data.add("t3", bookEntries(server, finished));
                    data.add("t4", bookEntries(server, all));
                    data.add("t5", bookEntries(server, ofSex(all, "1")));
                    data.add("t6", bookEntries(server, ofSex(all, "2")));
                    data.add("t7", bookEntries(server, all));
                    return Reply.ok(data);
                default:
                    return Reply.fail(1001, "没有这个专区");
            }
        });

        server.handle("free_book_list.php", call -> {
            List<JsonObject> free = new ArrayList<>();
            for (JsonObject b : books(state)) {
                if ("0".equals(str(b, "price"))) {
                    free.add(b);
                }
            }
            List<JsonObject> page = call.page(free, FREE_PAGE_SIZE);
            if (page.isEmpty()) {
                return Reply.fail(9999, "没有更多了");
            }
            return Reply.ok(priced(server, page, true));
        });
    }

    /**
     * One section (set) of a channel's books, the channel's sex first: 1 editors' picks, 2 hot, 7
     * guesses (the whole catalogue), 3 weighty (newest first), 4 the free offers running now, 5 the
     * featured book, 6 potential new books (six; 11 all of them), 8 earlier editors' picks (those
     * after the three the home shows), 9 users' favourites (the 人气榜 board's week), 10 the
     * channel's own books. Any other set is empty.
     */
    static JsonArray section(StubServer server, State state, String sex, String set) {
        List<JsonObject> books = channelFirst(state, sex);
        switch (set) {
            case "":                // none named (the book city tab): the whole channel
            case "1":
            case "2":
            case "7":
                return bookEntries(server, books);
            case "3":
            case "11":
                return bookEntries(server, reversed(books));
            case "4": {
                long now = System.currentTimeMillis() / 1000;
                JsonArray running = new JsonArray();
                for (JsonElement e : freeBooks(server, state, channelFirstIds(state, sex))) {
                    JsonObject o = e.getAsJsonObject();
                    if (Long.parseLong(str(o, "start_time")) <= now && now < Long.parseLong(str(o, "end_time"))) {
                        running.add(o);
                    }
                }
                return running;
            }
            case "5":
                return bookEntries(server, books.subList(0, 1));
            case "6":
                return bookEntries(server, reversed(books).subList(0, Math.min(6, books.size())));
            case "8":
                return bookEntries(server, books.subList(Math.min(3, books.size()), books.size()));
            case "9": {
                JsonObject board = boards(state).getAsJsonObject("sylc");
                return entries(server, state, "sylc", board == null ? null : board.getAsJsonArray("week"));
            }
            case "10":
                return bookEntries(server, ofSex(books, sex));
            default:
                return new JsonArray();
        }
    }

    /** A board's period: books as list entries, or (土豪榜) readers {name, value} as they are. */
    private static JsonArray entries(StubServer server, State state, String type, JsonArray ids) {
        JsonArray list = new JsonArray();
        if (ids == null) {
            return list;
        }
        for (JsonElement e : ids) {
            if (READER_BOARD.equals(type) || e.isJsonObject()) {
                list.add(e.deepCopy());
            } else {
                JsonObject b = state.book(e.getAsString());
                if (b != null) {
                    list.add(bookEntry(server, b));
                }
            }
        }
        return list;
    }

    /** The offers' books with their free or offer time (start_time, end_time in epoch seconds). */
    private static JsonArray freeBooks(StubServer server, State state, List<String> order) {
        JsonArray offers = offers(state).getAsJsonArray("free");
        JsonArray list = new JsonArray();
        List<JsonObject> sorted = new ArrayList<>();
        for (JsonElement e : offers) {
            sorted.add(e.getAsJsonObject());
        }
        if (order != null) {
            sorted.sort((a, b) -> Integer.compare(order.indexOf(str(a, "bid")), order.indexOf(str(b, "bid"))));
        }
        for (JsonObject offer : sorted) {
            JsonObject b = state.book(str(offer, "bid"));
            if (b != null) {
                JsonObject o = bookEntry(server, b);
                o.addProperty("start_time", str(offer, "start_time"));
                o.addProperty("end_time", str(offer, "end_time"));
                list.add(o);
            }
        }
        return list;
    }

    /** The special-price offers: book, status ("1" finished), tags, start_time and end_time. */
    private static JsonArray featured(StubServer server, State state) {
        JsonArray list = new JsonArray();
        for (JsonElement e : offers(state).getAsJsonArray("special")) {
            JsonObject offer = e.getAsJsonObject();
            JsonObject b = state.book(str(offer, "bid"));
            if (b != null) {
                JsonObject o = bookEntry(server, b);
                o.addProperty("status", str(b, "status"));
                o.addProperty("tags", offer.has("tags") ? str(offer, "tags") : str(b, "tags"));
                o.addProperty("start_time", str(offer, "start_time"));
                o.addProperty("end_time", str(offer, "end_time"));
                list.add(o);
            }
        }
        return list;
    }

    /** Books as the free and finished screens read them: id, title, pic, tag, end, daodu, prices, contact. */
    private static JsonArray priced(StubServer server, List<JsonObject> books, boolean rows) {
        JsonArray list = new JsonArray();
        for (JsonObject b : books) {
            JsonObject e = bookEntry(server, b);
            JsonObject o = new JsonObject();
            o.addProperty("id", str(b, "id"));
            o.addProperty("title", str(b, "title"));
            o.addProperty("pic", str(e, "pic"));
            o.addProperty("unit_price", str(b, "price"));
            o.addProperty("unit_price_pre", str(b, "price"));
            if (rows) {
                o.addProperty("tag", str(b, "tags"));
                o.addProperty("end", str(b, "status"));
                o.addProperty("daodu", str(b, "intro"));
                o.addProperty("contact", str(b, "author"));
            }
            list.add(o);
        }
        return list;
    }

    private static List<String> channelFirstIds(State state, String sex) {
        List<String> ids = new ArrayList<>();
        for (JsonObject b : channelFirst(state, sex)) {
            ids.add(str(b, "id"));
        }
        return ids;
    }

    private static List<JsonObject> reversed(List<JsonObject> books) {
        List<JsonObject> list = new ArrayList<>(books);
        java.util.Collections.reverse(list);
        return list;
    }
}
