/*
 * Turns on the translucent status bar and adds a coloured view of the bar's height to the window's
 * decor view. It returns that view so the caller can recolour or remove it.
 */
package cm;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

/**
 * Colours the status bar of a translucent-status window by laying a view of the bar's height and
 * the given colour at the top of the window.
 */
public class StatusBarHelper {

    public static View create(Activity activity, int color) {
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        ViewGroup decorView = (ViewGroup) activity.getWindow().getDecorView();
        View statusBarView = new View(activity);
        statusBarView.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ScreenUtil.getStatusBarHeight(activity)));
        statusBarView.setBackgroundColor(color);
        // Each call adds another view, so calling create twice stacks two bars. The height is 0
        // where ScreenUtil finds no status bar dimen.
        decorView.addView(statusBarView);
        return statusBarView;
    }
}
