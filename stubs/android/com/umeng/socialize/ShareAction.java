package com.umeng.socialize;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMWeb;

/**
 * Stand-in for UMeng share SDK's ShareAction: the share board. open() shows the platforms of the
 * display list; none of their apps is installed on this phone, so picking one answers onStart and
 * then onError "not installed". Dismissing the board answers nothing, as the SDK's board does.
 */
public class ShareAction {

    private static final String NOT_INSTALLED = "错误码：2008 错误信息：没有安装应用";

    private final Activity activity;
    private SHARE_MEDIA[] displayList = new SHARE_MEDIA[0];
    private UMWeb web;
    private UMShareListener callback;
    private AlertDialog board;

    public ShareAction(Activity activity) {
        this.activity = activity;
    }

    public ShareAction setDisplayList(SHARE_MEDIA... platforms) {
        this.displayList = platforms;
        return this;
    }

    /**
     * The page is kept but never read, whereas the SDK hands it to the platform the user picks on
     * the board.
     */
    public ShareAction withMedia(UMWeb web) {
        this.web = web;
        return this;
    }

    public ShareAction setCallback(UMShareListener callback) {
        this.callback = callback;
        return this;
    }

    public void open() {
        String[] names = new String[displayList.length];
        for (int i = 0; i < displayList.length; i++) {
            // The board lists the constants' names, such as WEIXIN_CIRCLE, where the SDK's board
            // shows each platform's icon and display name.
            names[i] = displayList[i].toString();
        }
        board = new AlertDialog.Builder(activity)
                .setItems(names, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        SHARE_MEDIA platform = displayList[which];
                        if (callback != null) {
                            callback.onStart(platform);
                            callback.onError(platform, new Throwable(NOT_INSTALLED));
                        }
                    }
                })
                .create();
        board.show();
    }

    public void close() {
        if (board != null && board.isShowing()) {
            board.dismiss();
        }
    }
}
