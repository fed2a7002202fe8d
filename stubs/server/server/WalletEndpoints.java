/*
 * Stand-in server (see StubServer): the wallet: the account's balance and the rest of its money
 * state (member_money_refresh.php), and the auto-buy subscriptions with their cancel.
 * Per user, in User.extra: "subscriptions" (array of book ids whose new chapters are bought
 * automatically; nothing in the app adds one, a test may); "votes" (BookEndpoints), "vouchers" and
 * "redpack" (PersonalEndpoints), "mon_et" (ListEndpoints) are read. The balance is User.balance;
 * nothing here raises it (recharge orders are paid only through ListEndpoints.payOrder).
 */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

public final class WalletEndpoints implements StubServer.Endpoints {

    /** For tests (the app's auto-buy switch sends to a blank URL): the user subscribes to a book's new chapters. */
    public static void subscribe(State state, State.User u, String bookId) {
        synchronized (state) {
            JsonArray list = u.array("subscriptions");
            for (JsonElement e : list) {
                if (e.getAsString().equals(bookId)) {
                    return;
                }
            }
            list.add(bookId);
        }
    }

    /** The vouchers the user holds: the sum of their amounts. */
    private static int vouchers(State.User u) {
        int sum = 0;
        for (JsonElement e : u.array("vouchers")) {
            JsonObject v = e.getAsJsonObject();
            sum += v.has("amount") ? v.get("amount").getAsInt() : 0;
        }
        return sum;
    }

    /**
     * Takes cost from the user's vouchers first (oldest first; one used up is gone), the rest from
     * the coins; when both together are short, answers code and message and takes nothing.
     */
    static void spend(State.User u, int cost, int code, String message) {
        int fromVouchers = Math.min(cost, vouchers(u));
        u.pay(cost - fromVouchers, code, message);
        JsonArray list = u.array("vouchers");
        for (int i = 0; i < list.size() && fromVouchers > 0; ) {
            JsonObject v = list.get(i).getAsJsonObject();
            int amount = v.has("amount") ? v.get("amount").getAsInt() : 0;
            int used = Math.min(amount, fromVouchers);
            fromVouchers -= used;
            if (used == amount) {
                list.remove(i);
            } else {
                v.addProperty("amount", String.valueOf(amount - used));
                i++;
            }
        }
    }

    /**
     * The account's money state: bi (coins), votes, vouchers, mon ("1" while a monthly plan runs),
     * mon_et (its expiry, epoch seconds; "0" none), v (User.extra "v", "0" unless set), redpack (yuan).
     */
    static JsonObject money(State.User u) {
        long expiry = ListEndpoints.monthlyExpiry(u);
        boolean monthly = expiry > System.currentTimeMillis() / 1000;
        JsonObject data = new JsonObject();
        data.addProperty("bi", String.valueOf(u.balance));
        data.addProperty("votes", u.extra("votes", "0"));
        data.addProperty("vouchers", String.valueOf(vouchers(u)));
        data.addProperty("mon", monthly ? "1" : "0");
        data.addProperty("mon_et", String.valueOf(expiry));
        data.addProperty("v", u.extra("v", "0"));
        data.addProperty("redpack", u.extra("redpack", "0.00"));
        return data;
    }

    @Override
    public void register(StubServer server) {
        State state = server.state();

        server.handle("p/member_money_refresh.php", call -> Reply.ok(money(call.requireUser())));

        // the auto-buy subscriptions: {"list": [{bid, title, author, img_url}]}; none: code 9999
        server.handle("p/member_subscribe_list.php", call -> {
            State.User u = call.requireUser();
            JsonArray list = new JsonArray();
            for (JsonElement e : u.array("subscriptions")) {
                JsonObject b = state.book(e.getAsString());
                if (b == null) {
                    b = new JsonObject();
                    b.addProperty("id", e.getAsString());
                }
                JsonObject o = SeedJson.summary(server, b, "img_url");
                o.addProperty("author", SeedJson.str(b, "author"));
                list.add(o);
            }
            if (list.size() == 0) {
                return Reply.fail(9999, "暂无自动购买");
            }
            JsonObject data = new JsonObject();
            data.add("list", list);
            return Reply.ok(data);
        });

        // cancels the auto-buy of one book
        server.handle("p/member_subscribe_cancel.php", call -> {
            State.User u = call.requireUser();
            String bookId = call.required("bid");
            JsonArray list = u.array("subscriptions");
            for (int i = 0; i < list.size(); i++) {
                if (list.get(i).getAsString().equals(bookId)) {
                    list.remove(i);
                    return Reply.ok(Reply.result("ok"));
                }
            }
            return Reply.fail(1001, "没有这本书的自动购买");
        });
    }
}
