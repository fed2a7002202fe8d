/*
 * Account settings screen that shows the signed-in user's id, avatar, pen name, mobile number and
 * QQ, Weibo and WeChat binding state, all read from a BalanceStore. It also lets the user change
 * those. initData creates the store and fills the views, and initWidgets wires the clicks. A
 * binding row click runs loadSnsPlatforms, then either startOAuth, whose authListener passes the
 * platform ids to requestBinding, or requestBinding directly to unbind. A successful server reply
 * writes the new state back to the store and the label. The avatar path runs from the photo dialog
 * to openGallery or openCamera, then onActivityResult, which previews the image and calls
 * uploadAvatar.
 */
package com.ralbelio.bsread.activity.personal;

import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import security.SignUtil;

import util.LoginManager;
import util.NonceGenerator;

import cn.BalanceStore;

import api.ApiResponse;

import toast.ToastUtil;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.ralbelio.bsread.MyApplication;
import com.ralbelio.bsread.R;
import com.ralbelio.bsread.activity.AccountBaseActivity;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.shareboard.SnsPlatform;

import utils.BitmapUtils;
import dd.Logger;
import utils.PathUtils;
import utils.StorageUtils;
import util.UrlUtils;

import network.PostRequest;
import network.RequestManager;

import dialog.DialogFactory;

import image.ImageLoader;

import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 账号设置页
 *
 */
public class MyCountSettingActivity extends AccountBaseActivity implements View.OnClickListener {

    private ImageView backButton, moreButton, avatarImage;
    private TextView titleText, userIdText, penNameText, pickFromGalleryText, pickFromCameraText;
    private LinearLayout accountAndSafeLayout, modifyPenNameLayout, modifyPassWordLayout, userIdLayout;
    /**
     * Bottom dialog offering gallery or camera as the avatar source, built once in bindViews and
     * reused on every click of the account row.
     */
    private Dialog photoSourceDialog;
    /**
     * Filled by loadSnsPlatforms in shareMedias order, so index 0 is QQ, 1 is Weibo and 2 is
     * WeChat; startOAuth depends on that order.
     */
    public ArrayList<SnsPlatform> snsPlatforms = new ArrayList<SnsPlatform>();
    /**
     * Source of every value shown on the page, and the object requestBinding updates after a
     * successful bind or unbind; onActivityResult replaces it with a fresh instance after the pen
     * name or mobile changes.
     */
    private BalanceStore userInfo;
    /**
     * Request code passed to UrlUtils.takePhoto and matched in onActivityResult to pick up the
     * camera photo.
     */
    private static final int CAMERA_REQUEST_CODE = 1245;
    /**
     * Set by openCamera and read again in onActivityResult to rebuild the photo's path, so the two
     * must use the same directory choice.
     */
    private String photoFileName;

    private TextView mobileText;
    private TextView wxText, qqText, weiboText;
    private LinearLayout mobileBindingLayout, wxBindingLayout, qqBindingLayout, weiboBindingLayout;

    /**
     * The order here fixes the indexes in snsPlatforms: QQ, then SINA (Weibo), then WEIXIN
     * (WeChat), matching binding codes 1, 2 and 3.
     */
    private SHARE_MEDIA[] shareMedias = {
            SHARE_MEDIA.QQ,
            SHARE_MEDIA.SINA,
            SHARE_MEDIA.WEIXIN
    };

    @Override
    protected boolean requiresLogin(Bundle savedInstanceState) {
        // Tells AccountBaseActivity that this page does not require a login, whatever the saved
        // state.
        return false;
    }

    @Override
    protected void initLayout() {
        setContentView(R.layout.activity_setting_mycount);
    }

    @Override
    protected void bindViews() {
        backButton = (ImageView) this.findViewById(R.id.navigation_back);
        titleText = (TextView) this.findViewById(R.id.navigation_title);
        moreButton = (ImageView) this.findViewById(R.id.navigation_more);
        userIdText = (TextView) this.findViewById(R.id.userIdTxt);
        avatarImage = (ImageView) this.findViewById(R.id.avatar_cv);
        penNameText = (TextView) this.findViewById(R.id.contact_tv);
        accountAndSafeLayout = (LinearLayout) this.findViewById(R.id.accountAndSafeLL);
        modifyPenNameLayout = (LinearLayout) this.findViewById(R.id.modifyPenNameLL);
        modifyPassWordLayout = (LinearLayout) this.findViewById(R.id.modifyPassWordLL);
        userIdLayout = (LinearLayout) this.findViewById(R.id.userIdLL);
        // The dialog's content is inflated on its own, so its two option views must be looked up
        // in photoSourceView rather than in the activity layout.
        View photoSourceView = LayoutInflater.from(this).inflate(R.layout.dialog_photo_source, null);
        photoSourceDialog = DialogFactory.create(this, photoSourceView, DialogFactory.DialogPosition.BOTTOM);
        pickFromGalleryText = (TextView) photoSourceView.findViewById(R.id.get_from_gallery);
        pickFromCameraText = (TextView) photoSourceView.findViewById(R.id.get_from_camera);

        mobileText = (TextView) this.findViewById(R.id.tv_mobile);
        mobileBindingLayout = (LinearLayout) this.findViewById(R.id.ll_mobile_binding);
        wxBindingLayout = (LinearLayout) this.findViewById(R.id.ll_wx_binding);
        wxText = (TextView) this.findViewById(R.id.tv_wx);
        qqBindingLayout = (LinearLayout) this.findViewById(R.id.ll_qq_binding);
        qqText = (TextView) this.findViewById(R.id.tv_qq);
        weiboBindingLayout = (LinearLayout) this.findViewById(R.id.ll_wb_binding);
        weiboText = (TextView) this.findViewById(R.id.tv_wb);

        // nightMaskView is a field of the base activity; it is bound here from this page's layout.
        nightMaskView = this.findViewById(R.id.custom_night_mask);
    }


    @Override
    protected void initListeners() {

    }

    @Override
    protected void initData() {
        // The order matters: the store must exist before fillUserInfo reads from it.
        initTitleBar();
        userInfo = new BalanceStore(this);
        fillUserInfo();
    }

    private void initTitleBar() {
        titleText.setText("我的账号");
        moreButton.setVisibility(View.INVISIBLE);
    }

    private void fillUserInfo() {
        userIdText.setText(userInfo.getUid());
        Logger.debug(logTag, userInfo.getAvatar());
        // An avatar is loaded only when the stored URL is non-empty. Memory and disk caching are
        // both skipped, so each display fetches the image from the URL again.
        if (!userInfo.getAvatar().equals("")) {
            ImageLoader.with(MyApplication.getInstance()).load(userInfo.getAvatar()).centerCrop().skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.NONE).dontAnimate().into(avatarImage);
        }
        penNameText.setText(userInfo.getPenName());
        // Without a mobile number, the three social binding rows are made INVISIBLE, which keeps
        // their space. onActivityResult shows them again after request code 20016 succeeds.
        if (TextUtils.isEmpty(userInfo.getMobile())) {
            mobileText.setText("绑定手机送书券");
            wxBindingLayout.setVisibility(View.INVISIBLE);
            qqBindingLayout.setVisibility(View.INVISIBLE);
            weiboBindingLayout.setVisibility(View.INVISIBLE);
        } else {
            mobileText.setText(userInfo.getMobile());
        }

        //初始化微信绑定状态
        if (TextUtils.isEmpty(userInfo.getWxBinding()) || userInfo.getWxBinding().equals("0")) {
            wxText.setText("去绑定");
        } else {
            wxText.setText("已绑定");
        }
        //初始化QQ绑定状态
        if (TextUtils.isEmpty(userInfo.getQqBinding()) || userInfo.getQqBinding().equals("0")) {
            qqText.setText("去绑定");
        } else {
            qqText.setText("已绑定");
        }
        //初始化微博绑定状态
        if (TextUtils.isEmpty(userInfo.getWeiboBinding()) || userInfo.getWeiboBinding().equals("0")) {
            weiboText.setText("去绑定");
        } else {
            weiboText.setText("已绑定");
        }
    }

    @Override
    protected void initWidgets() {
        wxBindingLayout.setOnClickListener(this);
        qqBindingLayout.setOnClickListener(this);
        weiboBindingLayout.setOnClickListener(this);
        backButton.setOnClickListener(this);
        accountAndSafeLayout.setOnClickListener(this);
        modifyPenNameLayout.setOnClickListener(this);
        modifyPassWordLayout.setOnClickListener(this);

        //点击选择从相册选取
        pickFromGalleryText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // openGallery catches its own exceptions, so the dialog is still dismissed when
                // opening the gallery fails.
                openGallery();
                photoSourceDialog.dismiss();
            }
        });
        //点击选择拍照选取
        pickFromCameraText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openCamera();
                photoSourceDialog.dismiss();
            }
        });
        userIdLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Copies whatever userIdText currently shows, which is the uid set in
                // fillUserInfo.
                ClipboardManager cmb = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                cmb.setPrimaryClip(ClipData.newPlainText("复制用户ID", userIdText.getText().toString()));
                ToastUtil.show(MyApplication.getInstance(), "复制用户ID成功");
            }
        });
        mobileBindingLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The click does nothing once a mobile number is stored. Login type "2" opens the
                // tourist bind flow and "1" opens the phone bind flow; any other login type does
                // nothing.
                if (TextUtils.isEmpty(userInfo.getMobile())) {
                    /* 未绑定手机时，按账号类型进入绑定手机界面 */
                    if (userInfo.getLoginType().equals("2")) {
                        FindPassWordActivity.startForResult(MyCountSettingActivity.this, FindPassWordActivity.TYPE_TOURIST_BIND);
                    }
                    if (userInfo.getLoginType().equals("1")) {
                        FindPassWordActivity.startForResult(MyCountSettingActivity.this, FindPassWordActivity.TYPE_BIND_PHONE);
                    }
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.navigation_back:
                finish();
                break;
            // The account and safety row opens the photo source dialog, which leads to the avatar
            // change.
            case R.id.accountAndSafeLL:
                photoSourceDialog.show();
                break;
            case R.id.modifyPenNameLL:
                // Started for result with 20003; onActivityResult reloads the store on that code
                // and shows the new pen name.
                Intent changePanNameIntent = new Intent(this, ModifyPanNameActicity.class);
                startActivityForResult(changePanNameIntent, 20003);
                break;
            case R.id.modifyPassWordLL:
                Intent changePassWordIntent = new Intent(this, ModifyPassWordActivity.class);
                startActivity(changePassWordIntent);
                break;
            case R.id.ll_qq_binding:
                // snsPlatforms must be filled before startOAuth indexes into it. The progress is
                // dismissed later by authListener's callbacks or by requestBinding's response and
                // error handlers.
                loadSnsPlatforms();
                showProgress(R.string.progress_submit);
                // Uses the same unbound test as fillUserInfo: an empty or "0" value starts OAuth,
                // and any other value sends an unbind with empty ids.
                if (TextUtils.isEmpty(userInfo.getQqBinding()) || userInfo.getQqBinding().equals("0")) {
                    //绑定逻辑
                    startOAuth(1);
                } else {
                    //解绑逻辑
                    requestBinding(1, "", "", "unbind");
                }
                break;
            case R.id.ll_wb_binding:
                loadSnsPlatforms();
                showProgress(R.string.progress_submit);
                if (TextUtils.isEmpty(userInfo.getWeiboBinding()) || userInfo.getWeiboBinding().equals("0")) {
                    startOAuth(2);
                } else {
                    requestBinding(2, "", "", "unbind");
                }
                break;
            case R.id.ll_wx_binding:
                loadSnsPlatforms();
                showProgress(R.string.progress_submit);
                if (TextUtils.isEmpty(userInfo.getWxBinding()) || userInfo.getWxBinding().equals("0")) {
                    startOAuth(3);
                } else {
                    requestBinding(3, "", "", "unbind");
                }
                break;
        }
    }


    private void loadSnsPlatforms() {
        // The list is cleared first, so repeated clicks keep it at three entries and the indexes
        // used by startOAuth stay the same.
        this.snsPlatforms.clear();
        for (SHARE_MEDIA media : shareMedias) {
            // GENERIC entries would be skipped, but shareMedias holds none, so all three platforms
            // are added.
            if (media.toString().equals(SHARE_MEDIA.GENERIC.toString())) {
                continue;
            }
            this.snsPlatforms.add(media.toSnsPlatform());
        }
    }

    /**
     * Maps binding code to list index. For example, position 2 reads snsPlatforms.get(1), which is
     * SINA, and the result comes back through authListener. Codes other than 1, 2 or 3 start
     * nothing and leave the progress showing.
     */
    public void startOAuth(int position) {
        switch (position) {
            case 1:
                UMShareAPI.get(this).getPlatformInfo(this, snsPlatforms.get(0).mPlatform, authListener);
                break;
            case 2:
                UMShareAPI.get(this).getPlatformInfo(this, snsPlatforms.get(1).mPlatform, authListener);
                break;
            case 3:
                UMShareAPI.get(this).getPlatformInfo(this, snsPlatforms.get(2).mPlatform, authListener);
                break;
        }
    }

    UMAuthListener authListener = new UMAuthListener() {
        @Override
        public void onStart(SHARE_MEDIA platform) {
        }

        @Override
        public void onComplete(SHARE_MEDIA platform, int action, Map<String, String> data) {
            // The progress shown before startOAuth is dismissed here, and requestBinding later
            // manages its own dismissal.
            dismissProgress();
            Logger.debug(logTag, "platform: " + platform.toString() + "  data:  " + data.keySet().toString() + " action: " + action);

            // Each platform's keys are mapped to requestBinding's unionId and openId. QQ sends
            // "uid" as unionId and "openid" as openId, and WeChat sends "unionid" and "openid".
            // Weibo passes "uid" as both, and requestBinding sends only usid for code 2.
            switch (platform) {
                case QQ:
                    String qqUnionId = data.get("uid");
                    String openid = data.get("openid");
                    requestBinding(1, qqUnionId, openid, "bind");
                    break;
                case WEIXIN:
                    String wxUnionId = data.get("unionid");
                    String openId = data.get("openid");
                    requestBinding(3, wxUnionId, openId, "bind");
                    break;
                case SINA:
                    String wbUnionId = data.get("uid");
                    requestBinding(2, wbUnionId, wbUnionId, "bind");
                    break;
            }
            Logger.debug(logTag, "platform: " + platform.toString() + "  data:  " + data.keySet().toString() + " action: " + action);
        }

        @Override
        public void onError(SHARE_MEDIA platform, int action, Throwable t) {
            dismissProgress();
            ToastUtil.show(MyApplication.getInstance(), "失败：" + t.getMessage());
            Logger.debug(logTag, "失败：" + t.getMessage());
        }

        @Override
        public void onCancel(SHARE_MEDIA platform, int action) {
            // The progress is dismissed on cancel as on error, so the page never stays blocked
            // after the SDK returns.
            ToastUtil.show(MyApplication.getInstance(), "取消了");
            dismissProgress();
        }
    };


    /**
     * 请求绑定
     *
     * @param binding  分享平台 1 ，QQ，2微博，3微信
     * @param unionId  unionId
     * @param openId   openId
     * @param operator bind 绑定，unbind 解绑
     */
    private void requestBinding(final int binding, String unionId, String openId, final String operator) {
        // The url is chosen per binding code from the app config's user type: "1" picks the member
        // endpoint and any other value picks the tourist endpoint.
        String url = "";
        Map<String, String> params = new HashMap<String, String>();
        switch (binding) {
            case 1:
                if (MyApplication.getInstance().getAppConfig().getUserType().equals("1")) {
                    url = "https://api.reader.example/p/member_bind_qq.php";
                } else {
                    url = "https://api.reader.example/p/tourist_bind_qq.php";
                }
                // A bind sends the SDK ids as usid and unionid. An unbind sends fixed values in
                // those fields instead, since on that path the ids passed in are empty.
                if (operator.equals("bind")) {
                    params.put("usid", openId);
                    params.put("unionid", unionId);
                    params.put("type", "bind");
                } else {
                    params.put("type", "unbind");
                    params.put("usid", "123");
                    params.put("unionid", "123");
                }
                break;
            case 2:
                if (MyApplication.getInstance().getAppConfig().getUserType().equals("1")) {
                    url = "https://api.reader.example/p/member_bind_wb.php";
                } else {
                    url = "https://api.reader.example/p/tourist_bind_wb.php";
                }
                // Weibo sends only usid, with no unionid field.
                if (operator.equals("bind")) {
                    params.put("usid", openId);
                    params.put("type", "bind");
                } else {
                    params.put("type", "unbind");
                    params.put("usid", "123");
                }
                break;
            case 3:
                if (MyApplication.getInstance().getAppConfig().getUserType().equals("1")) {
                    url = "https://api.reader.example/p/member_bind_wx.php";
                } else {
                    url = "https://api.reader.example/p/tourist_bind_wx.php";
                }
                if (operator.equals("bind")) {
                    params.put("usid", openId);
                    params.put("unionid", unionId);
                    params.put("type", "bind");
                } else {
                    params.put("type", "unbind");
                    params.put("usid", "123");
                    params.put("unionid", "123");
                }
                break;
        }

        // Each request gets a fresh nonce as "verify" and its signature as "key". The user id is
        // sent as "uid" and the token as "token". uploadAvatar builds the same four fields.
        String verify = String.valueOf(NonceGenerator.generate());
        // The signature is computed from the nonce alone, so verify and key must be sent as a pair
        // from the same call.
        String key = SignUtil.sign(verify);
        String uid = MyApplication.getInstance().getUid();
        String token = MyApplication.getInstance().getToken();
        params.put("verify", verify);
        params.put("key", key);
        params.put("uid", uid);
        params.put("token", token);
        Logger.error(logTag, params.keySet().toString());
        PostRequest request = new PostRequest(Request.Method.POST, url, params, new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                final ApiResponse response = new ApiResponse(s);
                Logger.error(logTag, s);
                dismissProgress();
                // A change is applied only when the response succeeds and its data holds result
                // "ok". A successful response with any other result updates nothing and shows no
                // message.
                if (response.isSuccess()) {
                    if ("ok".equals(response.getData().optString("result"))) {
                        //绑定
                        if (operator.equals("bind")) {
                            switch (binding) {
                                case 1:
                                    // The setter writes "1" to the store, and the value returned
                                    // by commit is passed to setAppConfig. The label is then set
                                    // to match fillUserInfo's rule for a bound platform.
                                    MyApplication.getInstance().setAppConfig(userInfo.setQqBinding("1").commit());
                                    qqText.setText("已绑定");
                                    ToastUtil.show(MyApplication.getInstance(), "绑定QQ成功");
                                    break;
                                case 2:
                                    MyApplication.getInstance().setAppConfig(userInfo.setWeiboBinding("1").commit());
                                    weiboText.setText("已绑定");
                                    ToastUtil.show(MyApplication.getInstance(), "绑定微博成功");
                                    break;
                                case 3:
                                    MyApplication.getInstance().setAppConfig(userInfo.setWxBinding("1").commit());
                                    wxText.setText("已绑定");
                                    ToastUtil.show(MyApplication.getInstance(), "绑定微信成功");
                                    break;
                            }
                        }
                        //解绑
                        else if (operator.equals("unbind")) {
                            switch (binding) {
                                case 1:
                                    // Writes "0", which fillUserInfo and onClick both read as
                                    // unbound, so the next click on this row starts OAuth again.
                                    MyApplication.getInstance().setAppConfig(userInfo.setQqBinding("0").commit());
                                    qqText.setText("去绑定");
                                    ToastUtil.show(MyApplication.getInstance(), "解绑QQ成功");
                                    break;
                                case 2:
                                    MyApplication.getInstance().setAppConfig(userInfo.setWeiboBinding("0").commit());
                                    weiboText.setText("去绑定");
                                    ToastUtil.show(MyApplication.getInstance(), "解绑微博成功");
                                    break;
                                case 3:
                                    MyApplication.getInstance().setAppConfig(userInfo.setWxBinding("0").commit());
                                    wxText.setText("去绑定");
                                    ToastUtil.show(MyApplication.getInstance(), "解绑微信成功");
                                    break;
                            }
                        }
                    }
                } else {
                    // Code 1005 always shows the message, even an empty one. Any other failure
                    // shows a message only when one is present, so a failure with no message shows
                    // nothing.
                    if (response.getCode() == 1005) {
                        ToastUtil.show(MyApplication.getInstance(), response.getMessage());
                    } else if (!TextUtils.isEmpty(response.getMessage())) {
                        ToastUtil.show(MyApplication.getInstance(), response.getMessage());
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // The progress is also dismissed on network errors, so a failed request does not
                // leave the page blocked.
                Logger.logVolleyError(logTag, error);
                dismissProgress();
            }
        });
        RequestManager.getInstance(context).add(request);
    }

    /**
     * 从相册获取
     */
    private void openGallery() {
        try {
            // Any exception thrown while opening the gallery is logged and not rethrown.
            UrlUtils.pickFromGallery(MyCountSettingActivity.this);
        } catch (Exception e) {
            e.printStackTrace();
            Logger.debug(logTag, "getPhotoFromGalleryFailed");
        }
    }

    /**
     * 从相机获取
     */
    private void openCamera() {
        // The name is the current time in milliseconds plus ".jpg", kept in photoFileName so
        // onActivityResult can find the file.
        photoFileName = System.currentTimeMillis() + ".jpg";
        String path;
        // Uses external storage when it is mounted and internal storage otherwise;
        // onActivityResult repeats this test to rebuild the same path.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            path = StorageUtils.getExternalDir(this) + File.separator;
        } else {
            path = StorageUtils.getInternalDir(this) + File.separator;
        }
        UrlUtils.takePhoto(this, path, photoFileName, CAMERA_REQUEST_CODE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result is handed to the share SDK so it can finish a login started by startOAuth
        // and report it to authListener.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
        Uri uri = null;
        // Request codes 0 and 1 both take the picked image's Uri from the returned intent. Code 1
        // takes it only when the intent and its Uri are present.
        if (requestCode == 0 && resultCode == RESULT_OK) {
            uri = data.getData();
            Logger.debug(logTag, uri.toString());
        }
        if (requestCode == 1 && resultCode == RESULT_OK && data != null && data.getData() != null) {
            uri = data.getData();
            Logger.debug(logTag, uri.toString());
        }
        if (requestCode == CAMERA_REQUEST_CODE && resultCode == RESULT_OK) {
            String path;
            // The path is rebuilt with the same storage test and file name as openCamera. If the
            // storage state changed in between, it points to the other directory.
            if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                path = StorageUtils.getExternalDir(this) + File.separator + photoFileName;
            } else {
                path = StorageUtils.getInternalDir(this) + File.separator + photoFileName;
            }
            Logger.debug(logTag, path);
            uri = Uri.fromFile(new File(path));
            Logger.debug(logTag, uri.toString());
        }
        // A Uri from any of the three image paths leads to a preview and an upload; all other
        // results leave it null and skip this block.
        if (uri != null) {
            // The preview is decoded from the file path PathUtils resolves, within 100 by 100
            // bounds. uploadAvatar decodes the Uri separately at 400 by 400.
            Bitmap bitmap = BitmapUtils.decodeFile(PathUtils.getPath(this, uri), 100, 100);
            avatarImage.setImageBitmap(bitmap);
            showDialog("上传中");
            // The upload dialog can be cancelled by the user, and uploadAvatar's success and error
            // callbacks both dismiss it.
            dialog.setCancelable(true);
            uploadAvatar(uri);
        }
        switch (requestCode) {
            case 20003:
                if (resultCode == RESULT_OK) {
                    // A new store is created so values changed by the pen name page are read
                    // again.
                    userInfo = new BalanceStore(this);
                    penNameText.setText(userInfo.getPenName());
                }
                break;
            case 20016:
                if (resultCode == RESULT_OK) {
                    // Reloads the store, shows the new mobile number and makes visible the binding
                    // rows that fillUserInfo hid while no mobile was stored.
                    userInfo = new BalanceStore(this);
                    mobileText.setText(userInfo.getMobile());
                    wxBindingLayout.setVisibility(View.VISIBLE);
                    qqBindingLayout.setVisibility(View.VISIBLE);
                    weiboBindingLayout.setVisibility(View.VISIBLE);
                }
                break;
        }
    }

    /**
     * 上传头像图片
     *
     * @param uri
     */
    private void uploadAvatar(final Uri uri) {
        // The same four signed fields are built here as in requestBinding.
        String verify = String.valueOf(NonceGenerator.generate());
        String key = SignUtil.sign(verify);
        String uid = MyApplication.getInstance().getUid();
        String token = MyApplication.getInstance().getToken();
        Map<String, String> map = new HashMap<String, String>();
        map.put("verify", verify);
        map.put("key", key);
        map.put("uid", uid);
        map.put("token", token);
        // The image is decoded from the Uri within 400 by 400 bounds and passed through
        // NonceGenerator.encodeToString before being sent as the "file" field.
        map.put("file", NonceGenerator.encodeToString(BitmapUtils.decodeUri(uri, this, 400, 400)));
        Logger.debug(logTag, map.keySet().toString());
        PostRequest request = new PostRequest(Request.Method.POST, "https://api.reader.example/p/member_avatar.php", map, new Response.Listener<String>() {
            @Override
            public void onResponse(final String s) {
                Logger.debug(logTag, s.toString());
                // The upload dialog is dismissed before the response is parsed, so it closes
                // whatever the outcome.
                dismissDialog();
                ApiResponse response = new ApiResponse(s);
                if (response.isSuccess()) {
                    JSONObject json = response.getData();
                    String newUserId = json.optString("id");
                    String avatarUrl = json.optString("pic");
                    // The avatar URL is stored only when the returned id equals the user id and
                    // the URL is non-empty.
                    if (MyApplication.getInstance().getUid().equals(newUserId) && !TextUtils.isEmpty(avatarUrl)) {
                        userInfo.setAvatar(avatarUrl);
                    }
                } else {
                    // Code 1006 hands the activity to LoginManager.handleSessionExpired. Other
                    // failure codes are logged and their message shown in a long toast.
                    if (response.getCode() == 1006) {
                        LoginManager.getInstance().handleSessionExpired(MyCountSettingActivity.this);
                    } else {
                        Logger.warn(logTag, "" + response.getCode());
                        showLongToast("" + response.getMessage());
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                dismissDialog();
                // On a network error only a generic failure toast is shown, and the preview set in
                // onActivityResult stays on screen.
                showLongToast("上传失败");
            }
        });
        RequestManager.getInstance(this).add(request);
    }
}
