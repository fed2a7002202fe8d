/*
 * Shows the app's "about" screen: version text, a link to the contact screen, the service rules
 * screen, a store rating link and a share panel. initData builds the share URL, title, text and
 * image, then buildShareAction wraps them into one ShareAction that the recommend row opens later.
 * ShareCallback turns share results into toasts. The activity also forwards activity results to
 * the share library and closes the panel on configuration changes.
 */
package com.ralbelio.bsread.activity.personal;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.ralbelio.bsread.MyApplication;
import com.ralbelio.bsread.R;
import com.ralbelio.bsread.activity.BaseActivity;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;

import util.AppInfoUtil;
import dd.Logger;

import java.lang.ref.WeakReference;

public class AboutActivity extends BaseActivity implements View.OnClickListener {

    private ImageView backButton;
    private TextView titleView;
    private ImageView moreButton;

    private TextView versionText;
    /**
     * Each of these rows is only a click target, dispatched by id in onClick.
     */
    private View contactUsView, evaluationView, serviceRuleView, recommendView;


    /**
     * Built once in buildShareAction and kept for the activity's lifetime. The static
     * ShareCallback holds the activity only weakly.
     */
    private UMShareListener shareListener;
    /**
     * The web link payload sent to every share target. It is filled from shareUrl, shareTitle,
     * shareDescription and shareImage.
     */
    private UMWeb shareWeb;
    private UMImage shareImage;//分享图片
    /**
     * Stays null until initData runs buildShareAction. onClick and onConfigurationChanged both
     * rely on it.
     */
    private ShareAction shareAction;//分享的动作
    private String shareUrl;//分享的网页链接地址
    private String shareTitle;//分享的标题
    private String shareDescription;//分享的描述

    @Override
    protected boolean requiresLogin(Bundle args) {
        return false;
    }

    @Override
    protected void initLayout() {
        setContentView(R.layout.activity_about);
    }

    @Override
    protected void bindViews() {
        backButton = (ImageView) findViewById(R.id.navigation_back);
        titleView = (TextView) findViewById(R.id.navigation_title);
        moreButton = (ImageView) findViewById(R.id.navigation_more);
        versionText = (TextView) findViewById(R.id.tv_version);
        evaluationView = findViewById(R.id.view_evaluation);
        serviceRuleView = findViewById(R.id.view_service_rule);
        recommendView = findViewById(R.id.view_recommend);
        contactUsView = findViewById(R.id.view_contact_us);
        nightMaskView = findViewById(R.id.custom_night_mask);
    }

    @Override
    protected void initData() {
        initTitleBar();
        // Reads versionText, so bindViews must already have run. The label is the fixed app name
        // followed by two spaces and the version name.
        versionText.setText("示例书城  " + AppInfoUtil.getVersionName(this));
        shareImage = new UMImage(this, R.mipmap.plam_reading);//分享的图片
        // String.concat throws NullPointerException on null, so a missing user id falls back to
        // a fixed u value instead of reaching concat.
        if (MyApplication.getInstance().getUid() == null) {
            shareUrl = "http://a.partner.example/ad/b.htm?u=339&o=1&t=1&share=1";
        } else {
            // The user id is spliced in unchanged as the u parameter. For example, uid "42" gives
            // a link ending in u=42&o=1&t=1&share=1.
            shareUrl = "http://a.partner.example/ad/b.htm?u=".concat(MyApplication.getInstance().getUid()).concat("&o=1&t=1&share=1");
        }
        shareTitle = "示例书城，精品小说从这里开始！！！";
        shareDescription = "示例书城提供精选热门小说，包括言情小说、都市小说、玄幻小说、校园小说、穿越小说、悬疑小说、恐怖小说、灵异小说等。 \n必备小说阅读神器！";
        // This must stay after shareUrl, shareTitle, shareDescription and shareImage are assigned,
        // because it reads them once and does not rebuild later.
        buildShareAction();
    }

    private void buildShareAction() {
        shareListener = new ShareCallback(this);
        shareWeb = new UMWeb(shareUrl);//分享的网页链接地址
        shareWeb.setTitle(shareTitle);//设置标题
        shareWeb.setDescription(shareDescription);//设置描述
        shareWeb.setThumb(shareImage);//缩略图设置为分享的图片
        // Only the six listed targets appear in the panel. The panel reuses the same UMWeb and the
        // same listener on every open.
        shareAction = new ShareAction(this).setDisplayList(
                SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.WEIXIN_FAVORITE,
                SHARE_MEDIA.SINA, SHARE_MEDIA.QQ, SHARE_MEDIA.QZONE)
                .withMedia(shareWeb)
                .setCallback(shareListener);
    }

    private void initTitleBar() {
        titleView.setText("关于我们");
        // INVISIBLE rather than GONE, so the title keeps the space the button would take.
        moreButton.setVisibility(View.INVISIBLE);
    }

    @Override
    protected void initWidgets() {
        backButton.setOnClickListener(this);
        evaluationView.setOnClickListener(this);
        serviceRuleView.setOnClickListener(this);
        recommendView.setOnClickListener(this);
        contactUsView.setOnClickListener(this);
    }

    @Override
    protected void initListeners() {
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Passes results on to the share library, so it can finish flows that returned through
        // another app's screen.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        try {
            // A configuration change can arrive before buildShareAction has run, so a null panel
            // is skipped. Any exception from close is printed and swallowed.
            if (shareAction != null) {
                shareAction.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.navigation_back:

                finish();
                break;
            case R.id.view_contact_us:

                startActivity(new Intent(this, ContactActivity.class));
                break;
            case R.id.view_recommend:

                // Depends on initData having built shareAction. Clicks are only wired in
                // initWidgets.
                shareAction.open();
                break;
            case R.id.view_evaluation:

                // The rating opens the app's page in the phone's store app.
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName())));
                } catch (ActivityNotFoundException e) {
                    // This toast appears when no installed app handles the market: scheme.
                    Toast.makeText(this, "未找到应用市场", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.view_service_rule:

                startActivity(new Intent(AboutActivity.this, RuleActivity.class));
                break;
            default:
                break;
        }
    }

    /**
     * Static, so the listener held by the share library keeps no strong reference to the activity.
     * Each toast gets its context from activityRef.get().
     */
    private static class ShareCallback implements UMShareListener {

        /**
         * 弱引用使内存泄漏不存在
         */
        private WeakReference<AboutActivity> activityRef;

        private ShareCallback(AboutActivity activity) {

            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void onStart(SHARE_MEDIA share_media) {
        }

        @Override
        public void onResult(SHARE_MEDIA platform) {

            // The favorite target is matched by enum name and gets its own wording. For example, a
            // WEIXIN_FAVORITE result shows "… 收藏成功啦".
            if (platform.name().equals("WEIXIN_FAVORITE")) {

                Toast.makeText(activityRef.get(), platform + " 收藏成功啦", Toast.LENGTH_SHORT).show();
            } else {

                // Every other platform shows a success toast, except those in this exclusion list.
                // For example, SINA shows "SINA 分享成功啦", while EMAIL shows nothing.
                if (platform != SHARE_MEDIA.MORE && platform != SHARE_MEDIA.SMS
                        && platform != SHARE_MEDIA.EMAIL
                        && platform != SHARE_MEDIA.FLICKR
                        && platform != SHARE_MEDIA.FOURSQUARE
                        && platform != SHARE_MEDIA.TUMBLR
                        && platform != SHARE_MEDIA.POCKET
                        && platform != SHARE_MEDIA.PINTEREST
                        && platform != SHARE_MEDIA.LINKEDIN
                        && platform != SHARE_MEDIA.INSTAGRAM
                        && platform != SHARE_MEDIA.GOOGLEPLUS
                        && platform != SHARE_MEDIA.YNOTE
                        && platform != SHARE_MEDIA.EVERNOTE) {
                    Toast.makeText(activityRef.get(), platform + " 分享成功啦", Toast.LENGTH_SHORT).show();
                }
            }
        }

        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {

            // The same exclusion list as onResult. Excluded platforms get neither a toast nor a
            // log line on error.
            if (platform != SHARE_MEDIA.MORE && platform != SHARE_MEDIA.SMS
                    && platform != SHARE_MEDIA.EMAIL
                    && platform != SHARE_MEDIA.FLICKR
                    && platform != SHARE_MEDIA.FOURSQUARE
                    && platform != SHARE_MEDIA.TUMBLR
                    && platform != SHARE_MEDIA.POCKET
                    && platform != SHARE_MEDIA.PINTEREST
                    && platform != SHARE_MEDIA.LINKEDIN
                    && platform != SHARE_MEDIA.INSTAGRAM
                    && platform != SHARE_MEDIA.GOOGLEPLUS
                    && platform != SHARE_MEDIA.YNOTE
                    && platform != SHARE_MEDIA.EVERNOTE) {
                Toast.makeText(activityRef.get(), platform + " 分享失败啦", Toast.LENGTH_SHORT).show();
                // The throwable may be null. Only its message is logged, and only at debug level.
                if (t != null) {
                    Logger.debug("throw", "throw:" + t.getMessage());
                }
            }

        }

        @Override
        public void onCancel(SHARE_MEDIA platform) {

            // Unlike success and error, every platform gets this toast, with no exclusion list.
            Toast.makeText(activityRef.get(), platform + " 分享取消了", Toast.LENGTH_SHORT).show();
        }
    }
}
