/*
 * Shows the invite screen: a title bar with a back arrow and a QR-code action that opens a centred
 * dialog holding a QR image. bindViews fills every view field and builds the dialog once. initData
 * sets the title from those bound views, and initWidgets wires only the back arrow and the QR text
 * to onClick. A tap on the QR text builds a bitmap from a fixed URI plus the app logo and shows it
 * in the reused dialog.
 */
package com.ralbelio.bsread.activity.personal;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import util.NonceGenerator;

import tools.QrCodeUtils;

import com.ralbelio.bsread.R;
import com.ralbelio.bsread.activity.BaseActivity;
import com.ralbelio.bsread.view.SelfListView;

import dialog.DialogFactory;

public class InviteActivity extends BaseActivity implements View.OnClickListener {

    private ImageView navigationBack;
    private TextView navigationTitle;
    private ImageView navigationMore;

    private TextView inviteFriendCount; //好友
    private TextView inviteIncome;      //收益数
    private Button inviteButton;       //邀请
    private TextView qrCodeButton;      //二维码
    private TextView copyLinkButton;    //复制链接
    private SelfListView inviteLinkList;//邀请记录

    private View qrCodeView;
    private Dialog qrCodeDialog;
    private ImageView qrCodeImage;
    private ImageView dismissQrCodeButton;
    @Override
    protected boolean requiresLogin(Bundle savedInstanceState) {
        // Returns false whatever savedInstanceState holds.
        return false;
    }

    @Override
    protected void initLayout() {
        setContentView(R.layout.activity_invite);
    }

    @Override
    protected void bindViews() {
        navigationBack = (ImageView) findViewById(R.id.navigation_back);
        navigationTitle = (TextView) findViewById(R.id.navigation_title);
        navigationMore = (ImageView) findViewById(R.id.navigation_more);
        // nightMaskView is not declared in this class, so it is the inherited BaseActivity field,
        // pointed here at this layout's mask view.
        nightMaskView = findViewById(R.id.custom_night_mask);

        inviteFriendCount = (TextView) findViewById(R.id.tv_friend);
        inviteIncome = (TextView) findViewById(R.id.tv_income);
        inviteButton = (Button) findViewById(R.id.bt_yq);
        qrCodeButton = (TextView) findViewById(R.id.tv_errcode);
        copyLinkButton = (TextView) findViewById(R.id.tv_copylink);
        inviteLinkList = (SelfListView) findViewById(R.id.slv_inviteRecord);

        // The QR dialog view is inflated once and reused, so each tap only swaps the bitmap in
        // qrCodeImage.
        qrCodeView = LayoutInflater.from(context).inflate(R.layout.dialog_show_errcode, null);
        qrCodeImage = (ImageView) qrCodeView.findViewById(R.id.iv_errcode);
        dismissQrCodeButton = (ImageView) qrCodeView.findViewById(R.id.iv_dismiss_share_dialog);
        qrCodeDialog = DialogFactory.create(context, qrCodeView, DialogFactory.DialogPosition.CENTER);
        // Cancelable, so the back key closes the dialog; dismissQrCodeButton gets no listener in
        // this class.
        qrCodeDialog.setCancelable(true);
    }

    private void initTitleBar() {
        // 设置导航栏
        navigationTitle.setText("邀请");
        // INVISIBLE rather than GONE hides the icon but keeps its layout space.
        navigationMore.setVisibility(View.INVISIBLE);
    }

    @Override
    protected void initData() {
        initTitleBar();
    }

    @Override
    protected void initWidgets() {
        // Only these two views get this listener, so onClick's switch handles just their ids.
        navigationBack.setOnClickListener(this);
        qrCodeButton.setOnClickListener(this);
    }

    @Override
    protected void initListeners() {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.navigation_back:
                finish();
                break;
            case R.id.tv_errcode:
                // 点击生成二维码
                if (!qrCodeDialog.isShowing()) {
                    // The isShowing guard above skips this whole block while the dialog is open,
                    // so a second tap does nothing. Otherwise the mipmap logo is turned into a
                    // Bitmap so it can be passed to QrCodeUtils with the URI.
                    Bitmap logoImage = NonceGenerator.drawableToBitmap(getResources().getDrawable(R.mipmap.plam_reading));
                    String targetUri = "http://blog.reader-app.example/users/demo/latest_articles";
                    // The target URI is fixed in code, and 500 is passed unchanged as the size
                    // argument. A new bitmap is built on each tap that opens the dialog.
                    Bitmap qrCodeBitmap = QrCodeUtils.generateQrCode(targetUri, 500, logoImage);
                    qrCodeImage.setImageBitmap(qrCodeBitmap);
                    qrCodeDialog.show();
                }
                break;
        }
    }
}
