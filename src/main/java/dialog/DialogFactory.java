/*
 * Builds dialogs without a title on a transparent window. The message variant wraps the text in a
 * padded TextView with white text on a rounded coloured GradientDrawable, then passes it to the
 * view variant. The view variant places the window by position and always lets its height follow
 * the content. Only the message variant sets whether the dialog can be cancelled; the view variant
 * keeps the Dialog default.
 */
package dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

/**
 * Plain dialogs without a title: a message on a rounded coloured card, or a given content view,
 * placed in the middle or at the bottom of the screen.
 */
public class DialogFactory {

    /**
     * Any value other than BOTTOM, null included, takes the CENTER branch.
     */
    public enum DialogPosition {
        CENTER, BOTTOM
    }

    /**
     * A message in white on a rounded card of argbColor.
     */
    public static Dialog create(Context context, DialogPosition position, int argbColor, String text, boolean cancelable) {
        // 16dp in pixels for this screen's density, for example 48px at density 3.0. It is used as
        // the padding, and half of it as the corner radius.
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, context.getResources().getDisplayMetrics());
        TextView textView = new TextView(context);
        textView.setText(text);
        textView.setTextColor(Color.WHITE);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        textView.setGravity(Gravity.CENTER);
        textView.setPadding(padding, padding, padding, padding);
        GradientDrawable background = new GradientDrawable();
        background.setColor(argbColor);
        // Half the padding, so the corners are 8dp, or 24px at density 3.0.
        background.setCornerRadius(padding / 2f);
        textView.setBackground(background);
        Dialog dialog = create(context, textView, position);
        // Back press and an outside touch follow the same flag, so a message that cannot be
        // cancelled can only be closed from code.
        dialog.setCancelable(cancelable);
        dialog.setCanceledOnTouchOutside(cancelable);
        return dialog;
    }

    public static Dialog create(Context context, View view, DialogPosition position) {
        Dialog dialog = new Dialog(context);
        // Must come before setContentView, because a window feature cannot be requested once
        // content has been added.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(view);
        Window window = dialog.getWindow();
        if (window != null) {
            // A transparent window means only the content view's own background shows, including
            // the rounded corners of the message card.
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            WindowManager.LayoutParams params = window.getAttributes();
            // BOTTOM docks the window to the bottom edge across the full width.
            if (position == DialogPosition.BOTTOM) {
                params.gravity = Gravity.BOTTOM;
                params.width = WindowManager.LayoutParams.MATCH_PARENT;
            } else {
                // a layout inflated without a parent loses its root's width: a content view takes
                // most of the screen's width, a message card (a TextView) only what it needs
                params.gravity = Gravity.CENTER;
                // For a content view on a screen 1080px wide, the width is 1080 × 0.85 = 918px.
                params.width = view instanceof TextView ? WindowManager.LayoutParams.WRAP_CONTENT
                        : (int) (context.getResources().getDisplayMetrics().widthPixels * 0.85f);
            }
            // Both positions let the height follow the content.
            params.height = WindowManager.LayoutParams.WRAP_CONTENT;
            window.setAttributes(params);
        }
        return dialog;
    }

}
