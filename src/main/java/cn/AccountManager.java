/*
 * Reads and writes the login state in two preference files: the session file, opened under
 * BalanceStore.FILE, and a device file. Setters only queue changes, on editors made on first use,
 * and return this for chaining. commit writes both files and only then passes the queued token and
 * logged-in flag to MyApplication. Getters read the files, so a value that was set but not yet
 * committed is not seen by them.
 */
package cn;

import android.content.Context;
import android.content.SharedPreferences;

import cc.AppConfig;

import com.ralbelio.bsread.MyApplication;

/**
 * The login state on the phone: the session token and the logged-in flag (kept in the session
 * file shared with BalanceStore), and the phone's own flags (statistics still to upload, reader
 * guide still to show), which survive a logout. Setters are collected and stored by commit(),
 * which also hands the token and the logged-in flag on to MyApplication.
 */
public class AccountManager {

    private static final String LOGGED_IN = "logged_in";
    private static final String DEVICE_FILE = "bsread_device";
    private static final String NEED_UPLOAD = "need_upload";
    private static final String SHOW_GUIDE = "show_guide";

    /**
     * BalanceStore opens the same file name, and getSharedPreferences gives one shared instance
     * per name within a process, so each class sees the other's writes.
     */
    private final SharedPreferences session;
    private final SharedPreferences device;
    /**
     * Null when nothing is queued for that file. sessionEdits() creates the editor, and commit or
     * clear drops it.
     */
    private SharedPreferences.Editor sessionEdits;
    private SharedPreferences.Editor deviceEdits;
    /**
     * Kept beside the editor so that commit hands on only values that were set. Null means
     * unchanged.
     */
    private String newToken;
    private Boolean newLoggedIn;

    public AccountManager(Context context) {
        Context app = context.getApplicationContext();
        session = app.getSharedPreferences(BalanceStore.FILE, Context.MODE_PRIVATE);
        device = app.getSharedPreferences(DEVICE_FILE, Context.MODE_PRIVATE);
    }

    private SharedPreferences.Editor sessionEdits() {
        if (sessionEdits == null) {
            sessionEdits = session.edit();
        }
        return sessionEdits;
    }

    private SharedPreferences.Editor deviceEdits() {
        if (deviceEdits == null) {
            deviceEdits = device.edit();
        }
        return deviceEdits;
    }

    /** The session token ("" when none). */
    public String getToken() {
        return session.getString(AppConfig.TOKEN, "");
    }

    public String getUserId() {
        return session.getString(AppConfig.UID, "");
    }

    public AccountManager setToken(String token) {
        // A null token is stored and handed on as "", which matches what getToken returns when no
        // token is stored.
        newToken = token == null ? "" : token;
        sessionEdits().putString(AppConfig.TOKEN, newToken);
        return this;
    }

    public boolean isLoggedIn() {
        return session.getBoolean(LOGGED_IN, false);
    }

    public AccountManager setLoggedIn(boolean loggedIn) {
        newLoggedIn = loggedIn;
        sessionEdits().putBoolean(LOGGED_IN, loggedIn);
        return this;
    }

    /** Whether the phone's statistics are still to be uploaded (true until the server took them). */
    public boolean shouldSendStatistics() {
        // Defaults to true, so a fresh install counts as having statistics to send.
        return device.getBoolean(NEED_UPLOAD, true);
    }

    public AccountManager setNeedUpload(boolean needUpload) {
        deviceEdits().putBoolean(NEED_UPLOAD, needUpload);
        return this;
    }

    /** Whether the reader's guide is still to be shown (true until it was). */
    public boolean isShowGuide() {
        return device.getBoolean(SHOW_GUIDE, true);
    }

    public AccountManager setShowGuide(boolean show) {
        deviceEdits().putBoolean(SHOW_GUIDE, show);
        return this;
    }

    /** Forgets the login (BalanceStore's profile too: they share the file); the phone's flags stay. */
    public void clear() {
        // Uses a fresh editor with a synchronous commit, so queued session setters are discarded
        // rather than written after the clear. Queued device flags stay queued for the next
        // commit.
        session.edit().clear().commit();
        sessionEdits = null;
        newToken = null;
        newLoggedIn = null;
        MyApplication app = MyApplication.getInstance();
        if (app != null) {
            app.setToken("");
            app.setLoggedIn(false);
        }
    }

    /** Stores the changes set since the last commit. */
    public boolean commit() {
        boolean ok = true;
        if (sessionEdits != null) {
            ok = sessionEdits.commit();
            sessionEdits = null;
        }
        if (deviceEdits != null) {
            // The &= form still calls commit on the device editor after a failed session write.
            // The result is true only if every queued write succeeded, and it is also true when
            // nothing was queued.
            ok &= deviceEdits.commit();
            deviceEdits = null;
        }
        MyApplication app = MyApplication.getInstance();
        if (app != null) {
            // Values are handed on only after the writes, and they are handed on even when a write
            // failed.
            if (newToken != null) {
                app.setToken(newToken);
            }
            if (newLoggedIn != null) {
                app.setLoggedIn(newLoggedIn);
            }
        }
        newToken = null;
        newLoggedIn = null;
        return ok;
    }

}
