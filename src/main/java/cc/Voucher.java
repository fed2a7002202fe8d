/*
 * Models one voucher row and parses the list from a data object's rows through
 * JsonRows.parseDataList, which runs the lambda once for each row object.
 */
package cc;

import model.JsonRows;

import org.json.JSONObject;

import java.util.ArrayList;

/** One book voucher of the user (member_vouchers.php): how many, where it came from, when it ends. */
public class Voucher {
    /**
     * The fields start as "" so that a Voucher never holds null, and the parser overwrites each
     * one with optString, which also gives "" for a missing key.
     */
    private String amount = "";
    private String source = "";
    private String time = "";
    private String expire = "";

    /** The rows of data "list"; a mutable list, empty when there is none. */
    public static ArrayList<Voucher> parseList(JSONObject data) {
        return JsonRows.parseDataList(data, o -> {
            Voucher v = new Voucher();
            v.amount = o.optString("amount");
            v.source = o.optString("source");
            v.time = o.optString("time");
            v.expire = o.optString("expire");
            return v;
        });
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
