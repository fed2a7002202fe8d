package cc;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/** One book voucher of the user (member_vouchers.php): how many, where it came from, when it ends. */
public class Voucher {
    private String amount = "";
    private String source = "";
    private String time = "";
    private String expire = "";

    /** The rows of data "list"; a mutable list, empty when there is none. */
    public static ArrayList<Voucher> parseList(JSONObject data) {
        ArrayList<Voucher> list = new ArrayList<>();
        JSONArray array = data == null ? null : data.optJSONArray("list");
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                JSONObject o = array.optJSONObject(i);
                if (o != null) {
                    Voucher v = new Voucher();
                    v.amount = o.optString("amount");
                    v.source = o.optString("source");
                    v.time = o.optString("time");
                    v.expire = o.optString("expire");
                    list.add(v);
                }
            }
        }
        return list;
    }

    public String getAmount() {
        return amount;
    }

    public String getSource() {
        return source;
    }

    public String getTime() {
        return time;
    }

    public String getExpire() {
        return expire;
    }
}
