/*
 * Builds the dialogs that account screens show while waiting or asking: a spinner ProgressDialog,
 * with or without a message, and an AlertDialog whose buttons appear only when they are given
 * text. None of the dialogs is shown here. The caller calls show() and later dismisses the dialog.
 */
package cm;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;

/**
 * Spinner dialogs for account screens.
 */
public class LoadingDialogs {

    public static ProgressDialog create(Context context, boolean cancelable) {
        ProgressDialog dialog = new ProgressDialog(context);
        dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        dialog.setCancelable(cancelable);
        // Touching outside never dismisses the spinner, even when cancelable is true. Only the
        // back key can dismiss it, and only when cancelable is true.
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }

    /**
     * Goes through create so that both spinner forms keep the same style and cancel rules.
     */
    public static ProgressDialog createWithMessage(Context context, String message, boolean cancelable) {
        ProgressDialog dialog = create(context, cancelable);
        dialog.setMessage(message);
        return dialog;
    }

    /**
     * A message box with a title; a button whose text is empty is left out.
     */
    public static AlertDialog create(Context context, String title, String message, String positiveText,
                                     String negativeText, boolean cancelable,
                                     DialogInterface.OnClickListener positiveListener,
                                     DialogInterface.OnClickListener negativeListener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setCancelable(cancelable);
        // TextUtils.isEmpty treats null and "" alike. If both texts are empty the box has no
        // buttons, and if it is also not cancelable, only code can close it.
        if (!TextUtils.isEmpty(positiveText)) {
            builder.setPositiveButton(positiveText, positiveListener);
        }
        if (!TextUtils.isEmpty(negativeText)) {
            builder.setNegativeButton(negativeText, negativeListener);
        }
        return builder.create();
    }
}
