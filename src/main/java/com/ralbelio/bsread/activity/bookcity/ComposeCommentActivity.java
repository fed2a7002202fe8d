/*
 * Lets the user write either a new comment on a book or a reply to an existing comment, with an
 * emoji keypad that inserts picture spans into the text. The intent extras choose the mode: a
 * non-empty "bid" sends through submitComment, otherwise the "book_reply" object is answered
 * through submitReply. The emotionShown flag records whether the keypad should be attached to
 * contentLayout, and onClick, onKeyDown, onPause and the delayed Runnable all read or reset it
 * together with addView or removeView. Leaving with non-blank text goes through showExitDialog,
 * from both the title bar back button and the back key. Sending checks login, network and a
 * minimum length, then shows loading, which each response and error callback hides.
 */
package com.ralbelio.bsread.activity.bookcity;

import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import adapter.EmotionGridAdapter;

import api.ApiResponse;

import util.EmotionHelper;
import util.LoginManager;
import util.NonceGenerator;

import toast.ToastUtil;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.ralbelio.bsread.MyApplication;
import com.ralbelio.bsread.R;
import com.ralbelio.bsread.activity.BaseActivity;
import com.ralbelio.bsread.bean.personal.BookReply;

import security.SignUtil;

import dd.Logger;
import util.NetworkUtil;

import network.ErrorUtils;
import network.PostRequest;
import network.RequestManager;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 评论界面
 */
public class ComposeCommentActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Tag for the Logger call in the reply error path.
     */
    public static final String TAG = "ComposeActivity";
    private LinearLayout contentLayout;
    private ImageView backButton;
    private TextView titleView;
    private ImageView moreButton;
    private TextView submitView;
    private EditText contentEdit;
    private ImageView emotionButton;
    private View emotionKeypad;
    private GridView emotionGrid;
    private EmotionGridAdapter emotionAdapter;

    /**
     * Non-empty when commenting on a book; if empty or null, sending switches to reply mode.
     */
    private String bookId;

    /**
     * Comment being answered, read from the "book_reply" extra; used only when bookId is empty,
     * and it supplies the cmid and reid parameters.
     */
    private BookReply replyTarget;

    /**
     * Turns true at the tap that opens the keypad, while the view itself is attached up to 50 ms
     * later.
     */
    private boolean emotionShown = false;

    @Override
    protected boolean requiresLogin(Bundle savedInstanceState) {
        // The screen opens without login; login is checked only when the user taps send.
        return false;
    }

    @Override
    protected void initLayout() {
        setContentView(R.layout.activity_compose);
    }

    @Override
    protected void bindViews() {
        contentLayout = (LinearLayout) this.findViewById(R.id.compose_layout);
        backButton = (ImageView) this.findViewById(R.id.navigation_back);
        titleView = (TextView) this.findViewById(R.id.navigation_title);
        moreButton = (ImageView) this.findViewById(R.id.navigation_more);
        submitView = (TextView) this.findViewById(R.id.navigation_checkAll);
        contentEdit = (EditText) this.findViewById(R.id.compose_content);
        emotionButton = (ImageView) this.findViewById(R.id.add_emotion);

        // Inflated with no parent and attached to contentLayout only while the keypad is open, so
        // getParent() tells whether it is currently added.
        emotionKeypad = LayoutInflater.from(this).inflate(R.layout.view_emotion_keypad, null);
        emotionGrid = (GridView) emotionKeypad.findViewById(R.id.emotion_keypad_grid_view);
        // Grid positions are passed straight to EmotionHelper.getEmotionKey and getEmotionResId in
        // the item click handler, so the adapter's list and those lookups share one index order.
        emotionAdapter = new EmotionGridAdapter(this, EmotionHelper.getEmotions());
        emotionGrid.setAdapter(emotionAdapter);
        this.nightMaskView = this.findViewById(R.id.custom_night_mask);
    }

    private void initTitleBar() {
        titleView.setText("发布评论");
        moreButton.setVisibility(View.GONE);
        submitView.setVisibility(View.VISIBLE);
        submitView.setText("发送");
    }

    @Override
    protected void initData() {
        initTitleBar();
        if (getIntent() == null) {
            this.finish();
        }
        bookId = getIntent().getStringExtra("bid");
        replyTarget = (BookReply) getIntent().getSerializableExtra("book_reply");
        // Keeps the soft keyboard hidden on open and resizes the window when it appears, so the
        // input stays above it.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN |
                WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
    }

    @Override
    protected void initWidgets() {
        backButton.setOnClickListener(this);
        emotionButton.setOnClickListener(this);
        contentEdit.setOnClickListener(this);
        submitView.setOnClickListener(this);

        emotionGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View i, int position, long id) {
                String emotionKey = EmotionHelper.getEmotionKey(position);
                int emotionResId = EmotionHelper.getEmotionResId(position);
                // The key text itself is inserted, with an ImageSpan over all its characters, so
                // the field draws the picture while getText() still yields the key string that is
                // sent.
                SpannableString ss = new SpannableString(emotionKey);
                Bitmap bitmap = BitmapFactory.decodeResource(getResources(), emotionResId);
                ImageSpan span = new ImageSpan(ComposeCommentActivity.this, bitmap);
                ss.setSpan(span, 0, emotionKey.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                int start = contentEdit.getSelectionStart();
                Editable et = contentEdit.getEditableText();
                // No cursor (-1) or a cursor at or past the end appends; otherwise the span goes
                // in at the cursor. With text of length 10 and the cursor at 4, the key is
                // inserted at index 4.
                if (start < 0 || start >= et.length()) {
                    et.append(ss);
                } else {
                    et.insert(start, ss);
                }
            }
        });
    }

    @Override
    protected void initListeners() {

    }

    @Override
    protected void onPause() {
        super.onPause();
        // Closing the keypad on pause means the screen comes back with the keypad shut and the
        // flag false.
        if (emotionShown) {
            contentLayout.removeView(emotionKeypad);
            emotionShown = false;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // While the keypad is open, back closes it and consumes the key instead of leaving the
        // screen. Otherwise it goes through onBackPressed, which asks before dropping typed text.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            if (emotionShown) {
                contentLayout.removeView(emotionKeypad);
                emotionShown = false;
                return true;
            } else {
                onBackPressed();
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.navigation_back:
                // Trimmed, so whitespace-only text counts as empty and the screen closes without
                // asking.
                if (!TextUtils.isEmpty(contentEdit.getText().toString().trim())) {
                    showExitDialog();
                } else {
                    hideSoftKeyboard(contentEdit);
                    finish();
                }
                break;
            case R.id.add_emotion:
                if (!emotionShown) {
                    // The keyboard is hidden first and the keypad added 50 ms later. This gives
                    // the keyboard time to close before the keypad takes the space below the
                    // input. The add is skipped if the keypad was closed or added meanwhile.
                    hideSoftKeyboard(contentEdit);
                    new Handler().postDelayed(new Runnable() {
                        public void run() {
                            if (!emotionShown || emotionKeypad.getParent() != null)
                                return;
                            contentLayout.addView(emotionKeypad, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
                            emotionKeypad.setAnimation(AnimationUtils.loadAnimation(ComposeCommentActivity.this, R.anim.up_appear));
                        }
                    }, 50);

                } else {
                    // Removes the view only when visible; the flag below is flipped either way.
                    if (emotionKeypad.getVisibility() == View.VISIBLE)
                        contentLayout.removeView(emotionKeypad);
                }
                // The flip happens at tap time, before the delayed Runnable runs, so that Runnable
                // sees the new value.
                emotionShown = !emotionShown;
                break;
            case R.id.compose_content:
                // Tapping the input closes the keypad so the soft keyboard can take its place.
                if (emotionShown) {
                    contentLayout.removeView(emotionKeypad);
                    emotionShown = false;
                }
                break;
            case R.id.navigation_checkAll:
                // When checkLogin returns false, nothing below runs and the text stays.
                if (LoginManager.getInstance().checkLogin(this)) {
                    String content = contentEdit.getText().toString().trim();
                    if (!NetworkUtil.isConnected(context)) {
                        ToastUtil.show(MyApplication.getInstance(), "网络无法连接");
                        return;
                    }
                    // Counts characters of the trimmed text, an emotion key counting as all its
                    // characters. For example "  abcd  " trims to "abcd", length 4, and is
                    // rejected.
                    if (content.length() < 5) {
                        ToastUtil.show(MyApplication.getInstance(), "评论最少要五个字哦");
                        return;
                    }
                    if (TextUtils.isEmpty(content)) {
                        ToastUtil.show(MyApplication.getInstance(), "请填写内容后再提交");
                        return;
                    }
                    // hideLoading is called in both the response and the error callback of each
                    // submit method.
                    showLoading();
                    // A non-empty bookId picks a book comment; otherwise replyTarget is answered.
                    if (!TextUtils.isEmpty(bookId)) {
                        //评论
                        submitComment(bookId, content);
                    } else {
                        // 回复
                        submitReply(replyTarget, content);
                    }
                }
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // Same rule as the title bar back button: non-blank text opens the confirm dialog,
        // otherwise the keyboard is hidden and the screen closes.
        if (!TextUtils.isEmpty(contentEdit.getText().toString().trim())) {
            showExitDialog();
        } else {
            hideSoftKeyboard(contentEdit);
            super.onBackPressed();
        }
    }

    /**
     * Posts a reply to the comment held in target. The screen closes only when the server answers
     * with result "ok".
     */
    private void submitReply(BookReply target, String content) {
        Map<String, String> params = new HashMap<>();
        // verify is a fresh value from NonceGenerator and key is SignUtil.sign of it, so the pair
        // changes on every request.
        String verify = String.valueOf(NonceGenerator.generate());
        String key = SignUtil.sign(verify);
        params.put("key", key);
        params.put("verify", verify);
        // uid carries the user id from MyApplication.
        params.put("uid", MyApplication.getInstance().getUid());
        params.put("cmid", target.getCommentId());
        params.put("cont", content);
        params.put("reid", target.getReplyId());
        params.put("source", "2");
        PostRequest request = new PostRequest(Request.Method.POST,
                "https://api.reader.example/p/member_reply_in.php", params, new Response.Listener<String>() {
            @Override
            public void onResponse(String rsp) {
                // ApiResponse parses the raw body; a success whose result is not "ok" keeps the
                // screen and the text as they are, with no toast.
                ApiResponse rspVo = new ApiResponse(rsp);
                hideLoading();
                if (rspVo.isSuccess()) {
                    JSONObject json = rspVo.getData();
                    String jsonResult = json.optString("result");
                    if (jsonResult.equals("ok")) {
                        ToastUtil.show(MyApplication.getInstance(), "评论成功");
                        finish();
                    }
                } else {
                    ToastUtil.show(MyApplication.getInstance(), "评论失败");
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                hideLoading();
                // Logs the Volley error text, then shows the shared network error message.
                Logger.error(TAG, ErrorUtils.getMessage(error));
                ToastUtil.show(MyApplication.getInstance(), getString(R.string.network_error));
            }
        });
        // Queued on the app's RequestManager; the method returns at once and the outcome arrives
        // in the listeners above.
        RequestManager.getInstance(context).add(request);
    }

    /**
     * 评论接口
     */
    private void submitComment(String bookId, String msg) {
        // Same signed fields as submitReply, but with the book id instead of the comment and reply
        // ids.
        Map<String, String> params = new HashMap<>();
        String verify = String.valueOf(NonceGenerator.generate());
        String key = SignUtil.sign(verify);
        params.put("key", key);
        params.put("verify", verify);
        params.put("uid", MyApplication.getInstance().getUid());
        params.put("bid", bookId);
        params.put("cid", "1");
        params.put("cont", msg);
        params.put("source", "2");
        PostRequest request = new PostRequest(Request.Method.POST,
                "https://api.reader.example/p/member_comment_in.php", params, new Response.Listener<String>() {
            @Override
            public void onResponse(String rsp) {
                ApiResponse rspVo = new ApiResponse(rsp);
                hideLoading();
                if (rspVo.isSuccess()) {
                    JSONObject json = rspVo.getData();
                    String jsonResult = json.optString("result");
                    if (jsonResult.equals("ok")) {
                        ToastUtil.show(MyApplication.getInstance(), " 发布评论成功");
                        // RESULT_OK tells a caller that started this screen for a result that a
                        // comment was posted; the reply path finishes without setting a result.
                        setResult(RESULT_OK);
                        finish();
                    } else {
                        // Reached only when the response is a success but result is not "ok".
                        ToastUtil.show(MyApplication.getInstance(), "评论失败");
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // An error only hides the loading indicator; the text stays so the user can send
                // again.
                hideLoading();
            }
        });
        RequestManager.getInstance(context).add(request);
    }

    /**
     * Confirm hides the keyboard and closes the screen, dropping the text; cancel only dismisses
     * the dialog.
     */
    private void showExitDialog() {
        new AlertDialog.Builder(context)
                .setTitle(getString(R.string.app_tip))
                .setMessage(getString(R.string.back_from_compose_tint))
                .setPositiveButton(getString(R.string.confirm), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        hideSoftKeyboard(contentEdit);
                        finish();
                    }
                }).setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        }).create().show();
    }
}
