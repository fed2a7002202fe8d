/*
 * The logged-in user's profile, as the server returns it at login (AppConfig.fromJson) and as
 * BalanceStore keeps it. These JSON keys are fixed here; the stand-in server's login replies
 * (data object) must use them:
 *   uid        user id (String)                     -> getUid
 *   token      session token                        -> getToken
 *   nickname   shown name                           -> getNickname
 *   avatar     avatar image URL                     -> getAvatar
 *   user_type  "1" member (phone account), "2" tourist  -> getUserType
 *   mobile     bound phone number ("" when none)    -> getMobile
 *   pen_name   pen name                             -> getPenName
 *   bi         coin balance                         -> getBalance
 *   vouchers   vouchers                             -> getVouchers
 *   redpack    red-packet amount                    -> getRedPacket
 *   votes      recommendation votes                 -> getVotes
 *   mon        monthly subscription, "1" open, "0" not -> getMonthlyFlag, getFlag
 *   mon_et     monthly subscription end, unix seconds ("0" none) -> getExpireTime
 *   v          version of the user's data
 *   bind_wx, bind_qq, bind_wb   social binding, "1" bound, "0" not -> getWxBinding, getQqBinding, getWeiboBinding
 * (bi, vouchers, redpack, votes, mon, mon_et, v are also the keys of the balance refresh replies.)
 */
package cc;

import org.json.JSONObject;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stores every profile field as a string under its JSON key, so each typed getter is a thin
 * wrapper over get. fromJson copies only the keys listed in KEYS; any other key in the reply is
 * dropped, and a missing one is stored as "". Because set turns null into "" and get turns an
 * absent key into "", no getter ever returns null.
 */
public class AppConfig {

    /**
     * Each constant is both the JSON field name read by fromJson and the map key used by get and
     * set.
     */
    public static final String UID = "uid";
    public static final String TOKEN = "token";
    public static final String NICKNAME = "nickname";
    public static final String AVATAR = "avatar";
    public static final String USER_TYPE = "user_type";
    public static final String MOBILE = "mobile";
    public static final String PEN_NAME = "pen_name";
    public static final String BALANCE = "bi";
    public static final String VOUCHERS = "vouchers";
    public static final String RED_PACKET = "redpack";
    public static final String VOTES = "votes";
    public static final String MONTHLY = "mon";
    public static final String MONTHLY_END = "mon_et";
    public static final String VERSION = "v";
    public static final String BIND_WX = "bind_wx";
    public static final String BIND_QQ = "bind_qq";
    public static final String BIND_WB = "bind_wb";

    /** Every key above, in order. */
    public static final String[] KEYS = {UID, TOKEN, NICKNAME, AVATAR, USER_TYPE, MOBILE, PEN_NAME, BALANCE, VOUCHERS,
            RED_PACKET, VOTES, MONTHLY, MONTHLY_END, VERSION, BIND_WX, BIND_QQ, BIND_WB};

    /**
     * LinkedHashMap keeps insertion order, so after fromJson, toString lists the fields in KEYS
     * order.
     */
    private final Map<String, String> values = new LinkedHashMap<>();

    /**
     * A null json gives a config with no entries, so every getter returns "". A numeric value
     * becomes its text; for example, bi 120 is stored as "120".
     */
    public static AppConfig fromJson(JSONObject json) {
        AppConfig config = new AppConfig();
        if (json != null) {
            for (String key : KEYS) {
                config.set(key, json.optString(key, ""));
            }
        }
        return config;
    }

    /** The value of key, "" when unset. */
    public String get(String key) {
        String v = values.get(key);
        return v == null ? "" : v;
    }

    /**
     * Storing "" instead of null keeps get's result non-null. Setting an existing key again
     * replaces its value but keeps its place in the order.
     */
    public void set(String key, String value) {
        values.put(key, value == null ? "" : value);
    }

    public String getUid() {
        return get(UID);
    }

    public String getToken() {
        return get(TOKEN);
    }

    public String getNickname() {
        return get(NICKNAME);
    }

    public String getAvatar() {
        return get(AVATAR);
    }

    public String getUserType() {
        return get(USER_TYPE);
    }

    public String getMobile() {
        return get(MOBILE);
    }

    public String getPenName() {
        return get(PEN_NAME);
    }

    public String getBalance() {
        return get(BALANCE);
    }

    /**
     * Updates only bi, so a balance change doesn't require rebuilding the whole config.
     */
    public void setBalance(String balance) {
        set(BALANCE, balance);
    }

    public String getVouchers() {
        return get(VOUCHERS);
    }

    public String getRedPacket() {
        return get(RED_PACKET);
    }

    public String getVotes() {
        return get(VOTES);
    }

    /**
     * Returns the raw text of mon; a reply without the key gives "", not "0".
     */
    public String getMonthlyFlag() {
        return get(MONTHLY);
    }

    /**
     * Reads the same mon value as getMonthlyFlag.
     */
    public String getFlag() {
        return get(MONTHLY);
    }

    /**
     * Unix seconds as text; when the key is unset the result is "", not "0".
     */
    public String getExpireTime() {
        return get(MONTHLY_END);
    }

    public String getWxBinding() {
        return get(BIND_WX);
    }

    public String getQqBinding() {
        return get(BIND_QQ);
    }

    public String getWeiboBinding() {
        return get(BIND_WB);
    }

    /**
     * Map.toString gives {key=value, ...} in stored order, with the class name in front.
     */
    @Override
    public String toString() {
        return "AppConfig" + values;
    }
}
