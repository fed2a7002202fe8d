/*
 * Stand-in server (see StubServer): the personal area: recharge records (the paid orders of
 * ListEndpoints), the books and chapters bought (User.extra "bought" of ReadEndpoints) and a book's
 * purchase detail, vouchers, the red pack's conversion to coins, the daily check-in and its
 * records, the rewards given and received (CommentEndpoints' rewards), suggestions, and the user's
 * comments and the replies to them (CommentEndpoints' comments).
 * Per user, in User.extra: "vouchers" (array of {amount, source, time, expire}), "redpack" (cash in
 * yuan, e.g. "2.50"), "checkins" (array of {date "yyyy-MM-dd", reward}, oldest first),
 * "suggestions" (array of {content, time, reply}).
 * One check-in a day; each gives CHECKIN_REWARD vouchers, a seventh day in a row CHECKIN_WEEK_REWARD.
 */
package server;

import static server.SeedJson.str;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public final class PersonalEndpoints implements StubServer.Endpoints {
    /** Rows a page of the paged record lists. */
    static final int PAGE_SIZE = 30;
    static final int CHECKIN_REWARD = 10;
    static final int CHECKIN_WEEK_REWARD = 30;
    /** Days a voucher stays valid. */
    static final int VOUCHER_DAYS = 30;

    /** Today on the server's clock (tests may move the check-ins they seed relative to it). */
    static LocalDate today() {
        return LocalDate.now();
    }

    static String time(long seconds) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(seconds * 1000));
    }

    /** The days in a row up to today (or up to yesterday when today is not checked in yet). */
    static int streak(JsonArray checkins) {
        LocalDate day = today();
        if (!hasDate(checkins, day)) {
            day = day.minusDays(1);
        }
        int n = 0;
        while (hasDate(checkins, day)) {
            n++;
            day = day.minusDays(1);
        }
        return n;
    }

    static boolean hasDate(JsonArray checkins, LocalDate day) {
        for (JsonElement e : checkins) {
            if (day.toString().equals(str(e.getAsJsonObject(), "date"))) {
                return true;
            }
        }
        return false;
    }

    /** {"list": rows of page p}; past the last page (p > 1) code 9999. */
    static Reply page(Call call, List<JsonObject> rows) {
        JsonArray list = new JsonArray();
        for (JsonObject row : call.page(rows, PAGE_SIZE)) {
            list.add(row);
        }
        return Reply.ok(listData(list));
    }

    static JsonObject listData(JsonArray list) {
        JsonObject data = new JsonObject();
        data.add("list", list);
        return data;
    }

    static JsonObject checkinState(JsonArray checkins) {
        JsonObject data = new JsonObject();
        data.addProperty("checkin", String.valueOf(checkins.size()));
        data.addProperty("checkinc", String.valueOf(streak(checkins)));
        data.addProperty("isin", hasDate(checkins, today()) ? "1" : "0");
        return data;
    }

    @Override
    public void register(StubServer server) {
        State state = server.state();

        // the user's paid recharge orders, newest first
        server.handle("p/member_recharge_record.php", call -> {
            State.User u = call.requireUser();
            List<JsonObject> rows = new ArrayList<>();
            for (ListEndpoints.Order o : ListEndpoints.orders(state).values()) {
                if (o.paid && u.uid.equals(o.uid)) {
                    JsonObject r = new JsonObject();
                    r.addProperty("order_no", o.orderNo);
                    r.addProperty("money", String.valueOf(o.money));
                    r.addProperty("bi", String.valueOf(o.coins()));
                    r.addProperty("channel", "alipay".equals(o.channel) ? "支付宝" : "微信支付");
                    r.addProperty("time", time(o.time));
                    rows.add(0, r);
                }
            }
            return page(call, rows);
        });

        // the books the user bought chapters of
        server.handle("p/member_buy_book.php", call -> {
            State.User u = call.requireUser();
            List<JsonObject> rows = new ArrayList<>();
            JsonObject all = ReadEndpoints.boughtBooks(u);
            for (String bid : all.keySet()) {
                JsonObject b = state.book(bid);
                if (b != null && all.getAsJsonArray(bid).size() > 0) {
                    JsonObject r = SeedJson.summary(server, b, "img_url");
                    r.addProperty("author", str(b, "author"));
                    r.addProperty("chapters", String.valueOf(all.getAsJsonArray(bid).size()));
                    rows.add(r);
                }
            }
            return page(call, rows);
        });

        // every chapter bought, with its book and price
        server.handle("p/member_purchase_book_record.php", call -> {
            State.User u = call.requireUser();
            List<JsonObject> rows = new ArrayList<>();
            JsonObject all = ReadEndpoints.boughtBooks(u);
            for (String bid : all.keySet()) {
                JsonObject b = state.book(bid);
                if (b == null) {
                    continue;
                }
                for (JsonObject c : boughtChapters(b, all.getAsJsonArray(bid))) {
                    JsonObject r = SeedJson.summary(server, b, "img_url");
                    r.addProperty("chapter_title", str(c, "title"));
                    r.addProperty("price", String.valueOf(ReadEndpoints.price(c)));
                    rows.add(r);
                }
            }
            return page(call, rows);
        });

        // the chapters bought of one book
        server.handle("p/member_buy_bookinfo.php", call -> {
            State.User u = call.requireUser();
            JsonObject b = state.requireBook(call.required("bid"));
            JsonArray list = new JsonArray();
            JsonObject all = ReadEndpoints.boughtBooks(u);
            if (all.has(str(b, "id"))) {
                for (JsonObject c : boughtChapters(b, all.getAsJsonArray(str(b, "id")))) {
                    JsonObject r = new JsonObject();
                    r.addProperty("cid", str(c, "id"));
                    r.addProperty("title", str(c, "title"));
                    r.addProperty("price", String.valueOf(ReadEndpoints.price(c)));
                    list.add(r);
                }
            }
            return Reply.ok(listData(list));
        });

        // the user's vouchers; none: code 9999
        server.handle("p/member_vouchers.php", call -> {
            State.User u = call.requireUser();
            JsonArray vouchers = u.array("vouchers");
            if (vouchers.size() == 0) {
                return Reply.fail(9999, "暂无书券");
            }
            JsonArray list = new JsonArray();
            for (int i = vouchers.size() - 1; i >= 0; i--) {
                list.add(vouchers.get(i));
            }
            return Reply.ok(listData(list));
        });

        // converts the whole red pack (yuan) to coins, 100 a yuan; under one yuan is refused
        server.handle("i/income_coins.php", call -> {
            State.User u = call.requireUser();
            double cash = Double.parseDouble(u.extra("redpack", "0"));
            if (cash < 1) {
                return Reply.fail(1002, "账户余额小于一元，无法转换");
            }
            u.balance += (int) Math.round(cash * 100);
            u.extra.addProperty("redpack", "0.00");
            JsonObject data = Reply.result("ok");
            data.addProperty("bi", String.valueOf(u.balance));
            return Reply.ok(data);
        });

        // today's check-in state; with act=checkin checks in once a day
        server.handle("p/member_checkin.php", call -> {
            State.User u = call.requireUser();
            JsonArray checkins = u.array("checkins");
            if (!"checkin".equals(call.param("act"))) {
                return Reply.ok(checkinState(checkins));
            }
            if (hasDate(checkins, today())) {
                return Reply.fail(1002, "今天已经签到过了");
            }
            int inRow = streak(checkins) + 1;
            int reward = inRow % 7 == 0 ? CHECKIN_WEEK_REWARD : CHECKIN_REWARD;
            JsonObject record = new JsonObject();
            record.addProperty("date", today().toString());
            record.addProperty("reward", reward);
            checkins.add(record);
            JsonObject voucher = new JsonObject();
            voucher.addProperty("amount", String.valueOf(reward));
            voucher.addProperty("source", "每日签到");
            voucher.addProperty("time", today().toString());
            voucher.addProperty("expire", today().plusDays(VOUCHER_DAYS).toString());
            u.array("vouchers").add(voucher);
            JsonObject data = checkinState(checkins);
            data.addProperty("dam", String.valueOf(reward));
            data.addProperty("msg", "签到成功");
            return Reply.ok(data);
        });

        // the days checked in, and the next two days that give the week reward (rd1, rd2)
        server.handle("p/member_checkin_record.php", call -> {
            State.User u = call.requireUser();
            JsonArray checkins = u.array("checkins");
            JsonObject data = checkinState(checkins);
            JsonArray dates = new JsonArray();
            for (JsonElement e : checkins) {
                dates.add(str(e.getAsJsonObject(), "date"));
            }
            data.add("checkin_date", dates);
            boolean todayIn = hasDate(checkins, today());
            int inRow = streak(checkins);
            // the day the streak reaches the next multiple of 7, if kept up from today on
            LocalDate next = (todayIn ? today() : today().minusDays(1)).plusDays(7 - inRow % 7);
            data.addProperty("rd1", next.toString());
            data.addProperty("rd2", next.plusDays(7).toString());
            return Reply.ok(data);
        });

        // rewards: type 1 those the user gave, type 2 those given to the books the user wrote
        server.handle("p/member_reward_record.php", call -> {
            State.User u = call.requireUser();
            boolean given = !"2".equals(call.param("type", "1"));
            String penName = u.extra("pen_name", "");
            List<JsonObject> rows = new ArrayList<>();
            for (JsonElement e : state.books()) {
                JsonObject b = e.getAsJsonObject();
                String author = str(b, "author");
                boolean mine = !author.isEmpty() && (author.equals(u.name) || author.equals(penName));
                for (CommentEndpoints.Reward r : CommentEndpoints.rewards(state, str(b, "id"))) {
                    if (given ? u.uid.equals(r.uid) : mine) {
                        JsonObject o = new JsonObject();
                        o.addProperty("bid", str(b, "id"));
                        o.addProperty("title", str(b, "title"));
                        o.addProperty("name", r.name);
                        o.addProperty("money", String.valueOf(r.money));
                        o.addProperty("time", time(r.time));
                        rows.add(0, o);
                    }
                }
            }
            return page(call, rows);
        });

        // a suggestion; an empty one is refused
        server.handle("p/member_suggest_in.php", call -> {
            State.User u = call.requireUser();
            String content = call.param("cont", "").trim();
            if (content.isEmpty()) {
                return Reply.fail(1001, "意见不能为空");
            }
            JsonObject s = new JsonObject();
            s.addProperty("content", content);
            s.addProperty("time", time(System.currentTimeMillis() / 1000));
            s.addProperty("reply", "");
            u.array("suggestions").add(s);
            return Reply.ok(Reply.result("ok"));
        });

        // the user's suggestions, newest first
        server.handle("p/member_suggest_list.php", call -> {
            State.User u = call.requireUser();
            List<JsonObject> rows = new ArrayList<>();
            for (JsonElement e : u.array("suggestions")) {
                rows.add(0, e.getAsJsonObject());
            }
            return page(call, rows);
        });

        // the comments the user wrote, newest first
        server.handle("p/member_my_comment.php", call -> {
            State.User u = call.requireUser();
            List<CommentEndpoints.Comment> mine = new ArrayList<>();
            for (List<CommentEndpoints.Comment> list : CommentEndpoints.data(state).byBook.values()) {
                for (CommentEndpoints.Comment c : list) {
                    if (u.uid.equals(c.uid)) {
                        mine.add(c);
                    }
                }
            }
            mine.sort((a, b) -> Long.compare(b.time, a.time));
            List<JsonObject> rows = new ArrayList<>();
            for (CommentEndpoints.Comment c : mine) {
                JsonObject o = CommentEndpoints.json(c, u.uid);
                JsonObject b = state.book(c.bid);
                o.addProperty("title", b == null ? "" : str(b, "title"));
                o.addProperty("time_text", time(c.time));
                rows.add(o);
            }
            return page(call, rows);
        });

        // replies by others to the user's comments or to the user, newest first
        server.handle("p/member_my_reply.php", call -> {
            State.User u = call.requireUser();
            List<JsonObject> rows = new ArrayList<>();
            List<Long> times = new ArrayList<>();
            for (List<CommentEndpoints.Comment> list : CommentEndpoints.data(state).byBook.values()) {
                for (CommentEndpoints.Comment c : list) {
                    for (CommentEndpoints.ReplyRecord r : c.replies) {
                        boolean toMe = u.uid.equals(c.uid) || (u.name != null && u.name.equals(r.toName));
                        if (toMe && !u.uid.equals(r.uid)) {
                            JsonObject o = new JsonObject();
                            o.addProperty("cmid", c.cmid);
                            o.addProperty("bid", c.bid);
                            o.addProperty("name", r.name);
                            o.addProperty("content", r.content);
                            o.addProperty("comment", c.content);
                            o.addProperty("time_text", time(r.time));
                            int at = 0;
                            while (at < times.size() && times.get(at) >= r.time) {
                                at++;
                            }
                            times.add(at, r.time);
                            rows.add(at, o);
                        }
                    }
                }
            }
            return page(call, rows);
        });

        // the message screen was opened: nothing is kept
        server.handle("p/member_notify_update.php", call -> {
            call.requireUser();
            return Reply.ok(Reply.result("ok"));
        });
    }

    /** The book's chapters whose ids are in ids, in book order. */
    static List<JsonObject> boughtChapters(JsonObject book, JsonArray ids) {
        List<String> wanted = new ArrayList<>();
        for (JsonElement e : ids) {
            wanted.add(e.getAsString());
        }
        List<JsonObject> found = new ArrayList<>();
        if (book.has("chapters")) {
            for (JsonElement e : book.getAsJsonArray("chapters")) {
                JsonObject c = e.getAsJsonObject();
                if (wanted.contains(str(c, "id"))) {
                    found.add(c);
                }
            }
        }
        return found;
    }
}
