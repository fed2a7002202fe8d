/*
 * Turns the recharge rows in a reply's data object into read-only records, one field per JSON key.
 * Records are filled only by parseList, and their getters return the strings as sent.
 */
package com.ralbelio.bsread.bean.personal;

import model.JsonRows;

import org.json.JSONObject;

import java.util.List;

/** One recharge of the account (member_recharge_record.php): amount paid, coins got, channel, time. */
public class ChargeRecord {
    private String orderNo = "";
    private String money = "";
    private String coins = "";
    private String channel = "";
    private String time = "";

    /** The rows of data "list"; a mutable list, empty when there is none. */
    public static List<ChargeRecord> parseList(JSONObject data) {
        return JsonRows.parseDataList(data, o -> {
            ChargeRecord r = new ChargeRecord();
            // optString gives "" for a missing key, so any absent field reads as "".
            r.orderNo = o.optString("order_no");
            r.money = o.optString("money");
            // The coins come from the "bi" key.
            r.coins = o.optString("bi");
            r.channel = o.optString("channel");
            r.time = o.optString("time");
            return r;
        });
    }

    public String getOrderNo() {
        return orderNo;
    }

    /** The amount paid, in yuan. */
    public String getMoney() {
        return money;
    }

    /** The book coins the recharge gave. */
    public String getCoins() {
        return coins;
    }

    public String getChannel() {
        return channel;
    }

    public String getTime() {
        return time;
    }
}
