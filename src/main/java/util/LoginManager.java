/*
 * Keeps one shared instance that reads login state from MyApplication and builds the intents for
 * the login and recharge screens. Plain openings use startActivity. The reader's openings use
 * startActivityForResult with REQUEST_LOGIN or REQUEST_PAY, so its onActivityResult can tell them
 * apart. A session expiry first writes the logged-out flag through AccountManager, then opens the
 * login screen.
 */
package util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import cn.AccountManager;

import com.ralbelio.bsread.MyApplication;
import com.ralbelio.bsread.activity.LoginActivity;
import com.ralbelio.bsread.activity.personal.GhostPayActivity;

/**
 * Whether the user is logged in, and the ways to the login screen. The screen is opened with
 * back_to_origin_activity, so that after a login it returns to the screen that asked.
 */
public final class LoginManager {

    /** Request code of a login asked for by the reader (ReadActivity.onActivityResult). */
    public static final int REQUEST_LOGIN = 20010;
    /** Request code of a recharge asked for by the reader when a chapter needs paying. */
    public static final int REQUEST_PAY = 20014;
    /**
     * Extra set to true on every login and recharge intent built here.
     */
    private static final String BACK_TO_ORIGIN = "back_to_origin_activity";

    private static final LoginManager INSTANCE = new LoginManager();

    private LoginManager() {
    }

    public static LoginManager getInstance() {
        return INSTANCE;
    }

    /** The application's logged-in flag (read from AccountManager at start, handed on by each login and logout). */
    public boolean isLoggedIn() {
        MyApplication app = MyApplication.getInstance();
        // Gives false before MyApplication has an instance, rather than throwing.
        return app != null && app.isLoggedIn();
    }

    /**
     * The context is not read; the answer is the same as isLoggedIn().
     */
    public boolean isLoggedIn(Context context) {
        return isLoggedIn();
    }

    /** true when logged in; otherwise opens the login screen and gives false. */
    public boolean checkLogin(Context context) {
        if (isLoggedIn()) {
            return true;
        }
        openLogin(context);
        return false;
    }

    private static Intent loginIntent(Context context) {
        Intent intent = new Intent(context, LoginActivity.class);
        intent.putExtra(BACK_TO_ORIGIN, true);
        // Android requires FLAG_ACTIVITY_NEW_TASK when an activity is started from a context that
        // is not an activity, such as the application; without it the start fails.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        return intent;
    }

    private static void openLogin(Context context) {
        context.startActivity(loginIntent(context));
    }

    /** The server no longer takes the session: it is marked logged out and the login screen opens. */
    private static void sessionExpired(Context context) {
        MyApplication app = MyApplication.getInstance();
        if (app != null) {
            // Committed before the login screen opens; with no application instance, the flag is
            // left as it was and only the screen opens.
            new AccountManager(app).setLoggedIn(false).commit();
        }
        openLogin(context);
    }

    /** The reader's login: its result comes back with request code 20010. */
    public void promptLogin(Activity activity) {
        activity.startActivityForResult(loginIntent(activity), REQUEST_LOGIN);
    }

    /** The reader's chapter needs paying: the recharge screen for that book and chapter, result with 20014. */
    public void requestPayLogin(Activity activity, String bookId, String chapterId) {
        Intent intent = new Intent(activity, GhostPayActivity.class);
        intent.putExtra(BACK_TO_ORIGIN, true);
        // The recharge screen receives the book as bid and the chapter as aid.
        intent.putExtra("bid", bookId);
        intent.putExtra("aid", chapterId);
        activity.startActivityForResult(intent, REQUEST_PAY);
    }

    public void login(Activity activity) {
        openLogin(activity);
    }

    public void handleSessionExpired(Context context) {
        sessionExpired(context);
    }
}
