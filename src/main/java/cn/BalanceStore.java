/*
 * Reads and writes the user's profile as strings in the session file, one key per field, with ""
 * for anything unset. Single setters go through put, which applies at once and returns this for
 * chaining. save writes a whole AppConfig in one edit and mirrors it into the config that
 * MyApplication holds. Only the user id is passed on to MyApplication, so a token set here reaches
 * AccountManager.getToken but not MyApplication.
 */
package cn;

import android.content.Context;
import android.content.SharedPreferences;

import cc.AppConfig;

import com.ralbelio.bsread.MyApplication;

/**
 * Keeps the logged-in user's profile (cc.AppConfig: ids, names, balance, monthly state,
 * bindings) on the phone. It shares its file with AccountManager, so the user id and token that
 * one writes the other reads. Each setter is stored at once; a change of the user id is handed
 * on to MyApplication.
 */
public class BalanceStore {

    /** The session file shared with AccountManager. */
    static final String FILE = "bsread_session";
    /** Whether the bound phone is confirmed ("1"). */
    private static final String BIND_STATE = "bind_state";

    private final SharedPreferences prefs;

    public BalanceStore(Context context) {
        prefs = context.getApplicationContext().getSharedPreferences(FILE, Context.MODE_PRIVATE);
    }

    /**
     * Every unset key reads as "", never null.
     */
    private String get(String key) {
        return prefs.getString(key, "");
    }

    private BalanceStore put(String key, String value) {
        // apply() updates the in-memory values at once and writes the file in the background, so a
        // get right after the put sees the new value.
        prefs.edit().putString(key, value == null ? "" : value).apply();
        // Only the user id key triggers the hand-on, whichever setter wrote it.
        if (AppConfig.UID.equals(key)) {
            handOnUid(value);
        }
        return this;
    }

    /** Hands the user id on to MyApplication. */
    private static void handOnUid(String uid) {
        MyApplication app = MyApplication.getInstance();
        if (app != null) {
            app.setUid(uid);
        }
    }

    /** Forgets the user (AccountManager's login state too: they share the file). */
    public void clear() {
        // Clears every key in the file, including AccountManager's token and logged-in flag. Only
        // the uid is handed on, as "".
        prefs.edit().clear().apply();
        handOnUid("");
    }

    /** Stores every field of config and copies them into the config that MyApplication holds. */
    public void save(AppConfig config) {
        if (config == null) {
            return;
        }
        // Screens keep the config they read when they opened: the one the app holds gets the new
        // values, so that they reach it too.
        AppConfig held = MyApplication.getInstance().getAppConfig();
        SharedPreferences.Editor editor = prefs.edit();
        // Each key goes both to the file and to the held config, so the two end up with the same
        // values. The single apply after the loop writes them all together.
        for (String key : AppConfig.KEYS) {
            editor.putString(key, config.get(key));
            held.set(key, config.get(key));
        }
        editor.apply();
        // Runs after the loop, so MyApplication receives the saved config's uid once.
        handOnUid(config.getUid());
    }

    /** The stored profile as an AppConfig. */
    public AppConfig loadAppConfig() {
        AppConfig config = new AppConfig();
        for (String key : AppConfig.KEYS) {
            // Keys missing from the file come back as "".
            config.set(key, get(key));
        }
        return config;
    }

    /** The changes are already stored; gives the profile as it now stands. */
    public AppConfig commit() {
        // Writes nothing. It exists for callers that chain setters and end with commit().
        return loadAppConfig();
    }

    public String getUid() {
        return get(AppConfig.UID);
    }

    public BalanceStore setUid(String uid) {
        return put(AppConfig.UID, uid);
    }

    public String getToken() {
        return get(AppConfig.TOKEN);
    }

    public BalanceStore setToken(String token) {
        return put(AppConfig.TOKEN, token);
    }

    public String getNickname() {
        return get(AppConfig.NICKNAME);
    }

    public BalanceStore setNickname(String nickname) {
        return put(AppConfig.NICKNAME, nickname);
    }

    public String getAvatar() {
        return get(AppConfig.AVATAR);
    }

    public BalanceStore setAvatar(String avatar) {
        return put(AppConfig.AVATAR, avatar);
    }

    public String getLoginType() {
        return get(AppConfig.USER_TYPE);
    }

    public String getMobile() {
        return get(AppConfig.MOBILE);
    }

    public BalanceStore setPhone(String mobile) {
        return put(AppConfig.MOBILE, mobile);
    }

    public BalanceStore setBindState(String state) {
        return put(BIND_STATE, state);
    }

    public String getPenName() {
        return get(AppConfig.PEN_NAME);
    }

    public BalanceStore setPenName(String penName) {
        return put(AppConfig.PEN_NAME, penName);
    }

    public String getBalance() {
        return get(AppConfig.BALANCE);
    }

    /**
     * Reads the same key as getBalance, so both names return the one stored balance.
     */
    public String getBi() {
        return get(AppConfig.BALANCE);
    }

    public BalanceStore setBalance(String balance) {
        return put(AppConfig.BALANCE, balance);
    }

    public BalanceStore setBi(String balance) {
        // Writes the same key as setBalance. Likewise, setRedpack and setRedPacket, setMon and
        // setMonthStatus, and setMonEt and setExpireTime are pairs over one key each, so either
        // name of a pair can be used.
        return put(AppConfig.BALANCE, balance);
    }

    public String getVouchers() {
        return get(AppConfig.VOUCHERS);
    }

    public BalanceStore setVouchers(String vouchers) {
        return put(AppConfig.VOUCHERS, vouchers);
    }

    public String getVotes() {
        return get(AppConfig.VOTES);
    }

    public BalanceStore setVotes(String votes) {
        return put(AppConfig.VOTES, votes);
    }

    public BalanceStore setRedPacket(String amount) {
        return put(AppConfig.RED_PACKET, amount);
    }

    public BalanceStore setRedpack(String amount) {
        return put(AppConfig.RED_PACKET, amount);
    }

    public BalanceStore setMonthStatus(String flag) {
        return put(AppConfig.MONTHLY, flag);
    }

    public BalanceStore setMon(String flag) {
        return put(AppConfig.MONTHLY, flag);
    }

    public BalanceStore setExpireTime(String seconds) {
        return put(AppConfig.MONTHLY_END, seconds);
    }

    public BalanceStore setMonEt(String seconds) {
        return put(AppConfig.MONTHLY_END, seconds);
    }

    public BalanceStore setVersion(String version) {
        return put(AppConfig.VERSION, version);
    }

    public String getWxBinding() {
        return get(AppConfig.BIND_WX);
    }

    public BalanceStore setWxBinding(String bound) {
        return put(AppConfig.BIND_WX, bound);
    }

    public String getQqBinding() {
        return get(AppConfig.BIND_QQ);
    }

    public BalanceStore setQqBinding(String bound) {
        return put(AppConfig.BIND_QQ, bound);
    }

    public String getWeiboBinding() {
        return get(AppConfig.BIND_WB);
    }

    public BalanceStore setWeiboBinding(String bound) {
        return put(AppConfig.BIND_WB, bound);
    }
}
