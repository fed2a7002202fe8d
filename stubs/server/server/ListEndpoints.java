/*
 * Stand-in server (see StubServer): the book-city lists (book lists, tags, shown lists, subjects,
 * search and hot words), the monthly plans and their purchase, and the recharge amounts and orders.
 * Everything answers from the seed catalogue ("books", and this area's "booklists", "subjects",
 * "monthly_plans", "monthly_des", "recharge_amounts", "recharge_des").
 */
package server;

import static server.SeedJson.str;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public final class ListEndpoints implements StubServer.Endpoints {
    /** Books a page of the paged lists (tag.php, class.php, rec_stack.php, monthly_stack.php). */
    static final int PAGE_SIZE = 30;
    /** One plan month, in seconds. */
    static final long MONTH_SECONDS = 30L * 24 * 3600;

    /** A recharge order made by alipay/rsa_sign.php or wxpay/native_wxpay1.php; unpaid until a test pays it. */
    public static final class Order {
        public String orderNo;
        public String uid;
        public int money;
        public int bonus;
        public String channel;
        public boolean paid;
        /** When the order was made, epoch seconds. */
        public long time = System.currentTimeMillis() / 1000;

        /** The coins the order gives: money x 100 plus the bonus. */
        public int coins() {
            return money * 100 + bonus;
        }
    }

    /** The recharge orders, by order number, oldest first. */
    public static Map<String, Order> orders(State state) {
        return state.area("list.orders", LinkedHashMap::new);
    }

    /**
     * For tests only (the app never calls it): the payer paid this order; the user's balance goes up
     * by money x 100 coins plus the bonus, once.
     */
    public static boolean payOrder(State state, String orderNo) {
        synchronized (state) {
            Order o = orders(state).get(orderNo);
            if (o == null || o.paid) {
                return false;
            }
            State.User u = state.users.get(o.uid);
            if (u == null) {
                return false;
            }
            o.paid = true;
            u.balance += o.coins();
            return true;
        }
    }

    /** The user's monthly plan expiry (epoch seconds; 0 = none), kept in User.extra as "mon_et". */
    public static long monthlyExpiry(State.User u) {
        return u.extra.has("mon_et") ? u.extra.get("mon_et").getAsLong() : 0L;
    }

    @Override
    public void register(StubServer server) {
        State state = server.state();

        // one book list ("bl") or subject ("zt") with its books
        server.handle("booklist_cont.php", call -> {
            String type = call.param("type", "bl");
            JsonObject entry = find(state.array("zt".equals(type) ? "subjects" : "booklists"), call.param("id"));
            if (entry == null) {
                return Reply.fail(9999, "暂无内容");
            }
            JsonArray books = books(server, state, entry.getAsJsonArray("books"));
            JsonObject data = new JsonObject();
            data.addProperty("title", str(entry, "title"));
            data.addProperty("intro", str(entry, "intro"));
            data.addProperty("tag", str(entry, "tags"));
            data.addProperty("num", "共" + books.size() + "本书");
            data.addProperty("pic", server.url(str(entry, "pic")));
            data.add("book_list", books);
            return Reply.ok(data);
        });

        // the book lists under one tag
        server.handle("booklist_tag.php", call -> {
            String kw = call.param("kw", "");
            JsonArray result = new JsonArray();
            for (JsonElement e : state.array("booklists")) {
                JsonObject l = e.getAsJsonObject();
                if (kw.isEmpty() || tags(l).contains(kw)) {
                    result.add(SeedJson.listEntry(server, l));
                }
            }
            JsonObject data = new JsonObject();
            data.add("result", result);
            return Reply.ok(data);
        });

        // the subjects
        server.handle("booklist.php", call -> {
            JsonArray result = new JsonArray();
            for (JsonElement e : state.array("subjects")) {
                JsonObject s = e.getAsJsonObject();
                JsonObject o = new JsonObject();
                o.addProperty("id", str(s, "id"));
                o.addProperty("title", str(s, "title"));
                o.addProperty("intro", str(s, "intro"));
                o.addProperty("pic", server.url(str(s, "pic")));
                result.add(o);
            }
            JsonObject data = new JsonObject();
            data.add("result", result);
            return Reply.ok(data);
        });

        // a shown list: the books whose category or tags hold kw, paged
        server.handle("tag.php", call -> {
            String kw = call.param("kw", "");
            List<JsonObject> found = new ArrayList<>();
            for (JsonElement e : state.books()) {
                JsonObject b = e.getAsJsonObject();
                if (kw.isEmpty() || kw.equals(str(b, "category")) || tags(b).contains(kw)) {
                    found.add(b);
                }
            }
            return page(server, call, found);
        });

        // the books of one category (cid, else type as category discovery sends it; all for neither), paged; o=utime puts the latest first, o=end keeps the finished ones
        server.handle("class.php", call -> {
            String cid = call.param("cid", call.param("type", ""));
            boolean finishedOnly = "end".equals(call.param("o"));
            List<JsonObject> found = new ArrayList<>();
            for (JsonElement e : state.books()) {
                JsonObject b = e.getAsJsonObject();
                if ((cid.isEmpty() || cid.equals(str(b, "category")) || cid.equals(str(b, "category_id")))
                        && (!finishedOnly || "1".equals(str(b, "status")))) {
                    found.add(b);
                }
            }
            if ("utime".equals(call.param("o"))) {
                java.util.Collections.reverse(found);
            }
            return page(server, call, found);
        });

        // the search: books whose title or author holds kw
        server.handle("search.php", call -> {
            String kw = call.required("kw");
            JsonArray result = new JsonArray();
            for (JsonElement e : state.books()) {
                JsonObject b = e.getAsJsonObject();
                if (str(b, "title").contains(kw) || str(b, "author").contains(kw)) {
                    result.add(SeedJson.bookEntry(server, b));
                }
            }
            return Reply.ok(result);
        });

        // hot words, and the week's hot searches: the catalogue's books, the channel's sex first
        StubServer.Handler hot = call -> Reply.ok(channelFirst(server, state, call.param("sex_channel", "1")));
        server.handle("search_rec.php", hot);
        server.handle("channel/week_hot_search.php", hot);

        // the categories of a channel (sex_channel 1 boys, 2 girls, 3 publishing): one group
        server.handle("class_list.php", call -> {
            String sex = call.param("sex_channel", "1");
            Map<String, JsonArray> covers = new LinkedHashMap<>();
            for (JsonElement e : state.books()) {
                JsonObject b = e.getAsJsonObject();
                if ("3".equals(sex) ? !str(b, "publisher").isEmpty() : sex.equals(str(b, "sex"))) {
                    covers.computeIfAbsent(str(b, "category"), k -> new JsonArray()).add(server.url(str(b, "cover")));
                }
            }
            JsonArray list = new JsonArray();
            for (Map.Entry<String, JsonArray> c : covers.entrySet()) {
                JsonObject o = new JsonObject();
                o.addProperty("id", c.getKey());
                o.addProperty("name", c.getKey());
                o.add("pic_list", c.getValue());
                list.add(o);
            }
            JsonObject group = new JsonObject();
            group.addProperty("id", Integer.parseInt(sex.matches("[0-9]+") ? sex : "1"));
            group.addProperty("type", "u");
            group.addProperty("name", "分类");
            group.add("list", list);
            JsonArray groups = new JsonArray();
            groups.add(group);
            return Reply.ok(groups);
        });

        // recommended books: the channel's section "type" (RankEndpoints.section, as channel.php's set),
        // paged (an array); past the last page code 9999
        server.handle("channel/rec_stack.php", call -> {
            JsonArray section = RankEndpoints.section(server, state, call.param("sex_channel", "1"), call.param("type", ""));
            JsonArray page = new JsonArray();
            for (JsonElement e : call.page(section.asList(), PAGE_SIZE)) {
                page.add(e);
            }
            return Reply.ok(page);
        });

        // the monthly library: paged (an array); past the last page code 9999
        server.handle("monthly_stack.php", call -> Reply.ok(SeedJson.bookEntries(server,
                call.page(SeedJson.channelFirst(state, call.param("sex_channel", "1")), PAGE_SIZE))));

        // the monthly home's sections: b1 new books, b2 editors' picks, b3 the list
        server.handle("monthly.php", call -> {
            JsonArray all = channelFirst(server, state, call.param("sex_channel", "1"));
            JsonObject data = new JsonObject();
            data.add("b1", slice(all, 0, 4));
            data.add("b2", slice(all, 4, 8));
            data.add("b3", all);
            return Reply.ok(data);
        });

        // featured recommendations: each book with the chapter the reader opens at
        server.handle("channel/featured.php", call -> {
            JsonArray result = new JsonArray();
            for (JsonElement e : channelFirst(server, state, call.param("sex_channel", "1"))) {
                JsonObject o = e.getAsJsonObject();
                JsonObject b = state.book(str(o, "bid"));
                JsonArray chapters = b != null && b.has("chapters") ? b.getAsJsonArray("chapters") : new JsonArray();
                o.addProperty("chapter_id", chapters.size() > 0 ? str(chapters.get(0).getAsJsonObject(), "id") : "1");
                o.addProperty("cwid", "1");
                result.add(o);
            }
            return Reply.ok(result);
        });

        // the monthly plans: each [price, title, bonus months, months, type]
        server.handle("monthly_amt.php", call -> {
            JsonArray list = new JsonArray();
            for (JsonElement e : state.array("monthly_plans")) {
                JsonObject p = e.getAsJsonObject();
                JsonArray row = new JsonArray();
                row.add(str(p, "price"));
                row.add(str(p, "title"));
                row.add(str(p, "bonus"));
                row.add(str(p, "months"));
                row.add(p.has("type") ? p.get("type").getAsInt() : 0);
                list.add(row);
            }
            JsonObject data = new JsonObject();
            data.add("des", state.seed.has("monthly_des") ? state.seed.get("monthly_des") : new JsonObject());
            data.add("list", list);
            return Reply.ok(data);
        });

        // opens a monthly plan: takes its price from the balance once and sets the expiry
        server.handle("p/member_monthly.php", call -> {
            State.User u = call.requireUser();
            String num = call.required("num");
            String money = call.required("money");
            JsonObject plan = null;
            for (JsonElement e : state.array("monthly_plans")) {
                JsonObject p = e.getAsJsonObject();
                if (num.equals(str(p, "months")) && money.equals(str(p, "price"))) {
                    plan = p;
                }
            }
            if (plan == null) {
                return Reply.fail(1001, "没有这个包月档位");
            }
            int cost = Integer.parseInt(money) * 100;
            u.pay(cost, 1002, "书币余额不足");
            int months = Integer.parseInt(num) + Integer.parseInt(str(plan, "bonus").isEmpty() ? "0" : str(plan, "bonus"));
            long now = System.currentTimeMillis() / 1000;
            long expiry = Math.max(now, monthlyExpiry(u)) + months * MONTH_SECONDS;
            u.extra.addProperty("mon", "1");
            u.extra.addProperty("mon_et", expiry);
            JsonObject data = new JsonObject();
            data.addProperty("msg", "ok");
            data.addProperty("mon", String.valueOf(months));
            data.addProperty("mon_et", String.valueOf(expiry));
            return Reply.ok(data);
        });

        // the recharge amounts: each [id, money, label, bonus]
        server.handle("recharge_amt.php", call -> {
            JsonArray list = new JsonArray();
            for (JsonElement e : state.array("recharge_amounts")) {
                JsonObject a = e.getAsJsonObject();
                JsonArray row = new JsonArray();
                row.add(a.get("id").getAsInt());
                row.add(a.get("money").getAsInt());
                row.add(str(a, "label"));
                row.add(a.get("bonus").getAsInt());
                list.add(row);
            }
            JsonObject data = new JsonObject();
            data.add("des", state.array("recharge_des"));
            data.add("list", list);
            return Reply.ok(data);
        });

        // a recharge order for Alipay: the order string the payer signs
        server.handle("alipay/rsa_sign.php", call -> {
            Order o = newOrder(state, call, "alipay");
            JsonObject data = new JsonObject();
            data.addProperty("data", "out_trade_no=" + o.orderNo + "&total_amount=" + o.money + "&subject=书币充值");
            return Reply.ok(data);
        });

        // a recharge order for WeChat Pay
        server.handle("wxpay/native_wxpay1.php", call -> {
            Order o = newOrder(state, call, "wxpay");
            JsonObject data = new JsonObject();
            data.addProperty("prepayid", o.orderNo);
            data.addProperty("package", "Sign=WXPay");
            data.addProperty("noncestr", UUID.randomUUID().toString().replace("-", ""));
            data.addProperty("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
            data.addProperty("sign", Signature.sign(o.orderNo));
            data.addProperty("switch_wxpay", "1");
            return Reply.ok(data);
        });
    }

    /** An unpaid order of the logged-in user for one of the recharge amounts. */
    private static Order newOrder(State state, Call call, String channel) {
        State.User u = call.requireUser();
        String money = call.required("money");
        JsonObject amount = null;
        for (JsonElement e : state.array("recharge_amounts")) {
            if (money.equals(e.getAsJsonObject().get("money").getAsString())) {
                amount = e.getAsJsonObject();
            }
        }
        if (amount == null) {
            throw new Reply.Failure(Reply.fail(1001, "没有这个充值金额"));
        }
        Order o = new Order();
        o.orderNo = channel + System.nanoTime();
        o.uid = u.uid;
        o.money = amount.get("money").getAsInt();
        o.bonus = amount.get("bonus").getAsInt();
        o.channel = channel;
        orders(state).put(o.orderNo, o);
        return o;
    }

    /** One page (p, from 1) of books: {"book_list": [...]}; past the last page code 9999. */
    private static Reply page(StubServer server, Call call, List<JsonObject> found) {
        JsonObject data = new JsonObject();
        data.add("book_list", SeedJson.bookEntries(server, call.page(found, PAGE_SIZE)));
        return Reply.ok(data);
    }

    private static JsonArray slice(JsonArray all, int from, int to) {
        JsonArray part = new JsonArray();
        for (int i = from; i < Math.min(all.size(), to); i++) {
            part.add(all.get(i));
        }
        return part;
    }

    /** All books, those of the given channel's sex first. */
    private static JsonArray channelFirst(StubServer server, State state, String sex) {
        return SeedJson.bookEntries(server, SeedJson.channelFirst(state, sex));
    }

    private static JsonArray books(StubServer server, State state, JsonArray ids) {
        JsonArray list = new JsonArray();
        if (ids != null) {
            for (JsonElement id : ids) {
                JsonObject b = state.book(id.getAsString());
                if (b != null) {
                    list.add(SeedJson.bookEntry(server, b));
                }
            }
        }
        return list;
    }

    private static JsonObject find(JsonArray array, String id) {
        for (JsonElement e : array) {
            JsonObject o = e.getAsJsonObject();
            if (str(o, "id").equals(id)) {
                return o;
            }
        }
        return null;
    }

    private static List<String> tags(JsonObject o) {
        List<String> tags = new ArrayList<>();
        for (String t : str(o, "tags").split(",")) {
            if (!t.trim().isEmpty()) {
                tags.add(t.trim());
            }
        }
        return tags;
    }
}
