/*
 * Shows one comment with its replies, loaded in pages, and lets the user post a reply to the
 * comment or to another replier. The comment comes in as a CommentDetail extra. If that extra is
 * missing, requestCommentInfo fetches the comment using the BookReply extra, fills the list header
 * and then calls requestCommentList. requestCommentList loads pages of up to 30 replies into the
 * shared comments list, and the page and loading fields tie together swipe refresh, load-more and
 * rolling back a failed page. Sending goes through postReply, which on success reloads the page
 * the new reply should land on. An emoji keypad view is attached to and removed from contentLayout
 * by hand, and keypadShown tracks whether it is open.
 */
package com.ralbelio.bsread.activity.personal;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.text.style.ImageSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import adapter.EmotionGridAdapter;
import adapter.CommentListAdapter;

import model.CommentDetail;

import api.ApiResponse;

import util.EmotionHelper;
import util.CommentTextParser;
import util.LoginManager;
import util.NonceGenerator;

import toast.ToastUtil;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.android.volley.Response;
import com.ralbelio.bsread.MyApplication;
import com.ralbelio.bsread.R;
import com.ralbelio.bsread.activity.BaseActivity;
import com.ralbelio.bsread.activity.bookcity.BookDetailActivity;
import com.ralbelio.bsread.bean.personal.CommentReply;
import com.ralbelio.bsread.bean.personal.BookReply;
import com.ralbelio.jframework.widget.LoadMoreListView;
import com.ralbelio.jframework.widget.progressbar.MaterialProgressBar;

import security.SignUtil;
import transform.CircleCropTransform;
import dd.Logger;
import network.ErrorUtils;
import network.PostRequest;
import network.RequestManager;
import image.ImageLoader;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * Acts as its own click listener, and onClick dispatches by view id to the emotion, back and send
 * actions.
 */
public class PersonalMyCommentDetailActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Modes for requestCommentList: TYPE_REFRESH replaces the shown replies with the requested
     * page, and TYPE_LOAD_MORE appends it.
     */
    public static final int TYPE_REFRESH = 0;
    public static final int TYPE_LOAD_MORE = 1;
    private EmotionHelper emotionHelper;
    private LinearLayout contentLayout;
    private LoadMoreListView listView;
    private SwipeRefreshLayout refreshLayout;
    private View emptyView;
    private Button addEmotionButton;
    private EditText commentEditText;
    private Button sendButton;
    private View emotionKeypadView;
    private GridView emotionGrid;
    /**
     * Parsed comment text with its emotion spans, shown in the header.
     */
    private SpannableString spannableContent;

    /**
     * Null until it arrives in the intent or from requestCommentInfo; the refresh and send paths
     * branch on whether it is set.
     */
    private CommentDetail commentDetail;
    /**
     * Used to fetch the comment when comment_data is absent, and its book id is preferred when
     * opening book details.
     */
    private BookReply bookReply;

    /**
     * Reply the next message answers; null means the message replies to the comment itself and
     * sends an empty reid.
     */
    private CommentReply replyTarget;

    private ImageView backButton;
    private TextView titleText;
    private ImageView moreButton;

    private TextView bookDetailButton;
    private View headerView;
    private ImageView avatarImage;
    private TextView creatorText;
    private TextView contentText;
    private TextView timeText;
    private TextView commentCountText;
    private TextView niceText;
    private View footerView;
    private MaterialProgressBar footerProgress;
    private TextView footerNotice;

    private EmotionGridAdapter emotionAdapter;
    private CommentListAdapter commentAdapter;

    /**
     * Backing list of replies for commentAdapter. The header takes list position 0, so each reply
     * sits one position below its index.
     */
    private List<CommentReply> comments;

    /**
     * Last page requested. Load-more increments it before requesting, and the failure paths step
     * it back.
     */
    private int page = 1;
    /**
     * Set while a list or info request is outstanding, so refresh and load-more do not start a
     * second one.
     */
    private boolean loading = false;

    /**
     * Whether the emoji keypad should be attached to contentLayout; every close path removes the
     * view and clears this flag.
     */
    private boolean keypadShown = false;

    /**
     * Passed through unchanged to BookDetailActivity.
     */
    private String feat = "";

    @Override
    protected boolean requiresLogin(Bundle savedInstanceState) {
        // The page opens without login; sending checks login itself.
        return false;
    }

    @Override
    protected void initLayout() {
        setContentView(R.layout.activity_personal_mycommentdetail);
    }

    @Override
    protected void bindViews() {
        contentLayout = (LinearLayout) findViewById(R.id.status_detail_layout);
        backButton = (ImageView) findViewById(R.id.navigation_back);
        titleText = (TextView) findViewById(R.id.navigation_title);
        moreButton = (ImageView) findViewById(R.id.navigation_more);
        bookDetailButton = (TextView) findViewById(R.id.navigation_checkAll);
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.status_detail_swipe_refresh);
        listView = (LoadMoreListView) findViewById(R.id.status_detail_list);
        emptyView = findViewById(R.id.empty_view);
        addEmotionButton = (Button) findViewById(R.id.add_emotion);
        commentEditText = (EditText) findViewById(R.id.comment_edit_text);
        sendButton = (Button) findViewById(R.id.send_comment_button);

        // Header and footer are inflated only once, so the views later handed to the list stay the
        // same objects.
        if (headerView == null) {
            headerView = LayoutInflater.from(this).inflate(R.layout.view_content_detail_header, null);
            avatarImage = (ImageView) headerView.findViewById(R.id.item_avatar);
            creatorText = (TextView) headerView.findViewById(R.id.group_creator);
            contentText = (TextView) headerView.findViewById(R.id.group_content);
            timeText = (TextView) headerView.findViewById(R.id.item_time);
            commentCountText = (TextView) headerView.findViewById(R.id.item_comment);
            niceText = (TextView) headerView.findViewById(R.id.item_nice);
        }
        if (footerView == null) {
            footerView = LayoutInflater.from(this).inflate(R.layout.view_list_footer, null);
            footerProgress = (MaterialProgressBar) footerView.findViewById(R.id.footer_progressBar);
            footerNotice = (TextView) footerView.findViewById(R.id.footer_notice);
        }
        // The keypad is inflated here but is attached to contentLayout only when the emotion
        // button is pressed.
        emotionKeypadView = LayoutInflater.from(this).inflate(R.layout.view_emotion_keypad, null);
        emotionGrid = (GridView) emotionKeypadView.findViewById(R.id.emotion_keypad_grid_view);
        emotionAdapter = new EmotionGridAdapter(this, EmotionHelper.getEmotions());
        emotionGrid.setAdapter(emotionAdapter);

        // nightMaskView is inherited from the base activity and bound here with the other views.
        nightMaskView = findViewById(R.id.custom_night_mask);
    }

    @Override
    protected void initData() {
        initTitleBar();
        // ADJUST_RESIZE shrinks the layout above the soft keyboard so the input row stays visible,
        // and STATE_HIDDEN keeps the keyboard closed on entry.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE | WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        if (getIntent() != null) {

            emotionHelper = new EmotionHelper(context);

            commentDetail = (CommentDetail) getIntent().getSerializableExtra("comment_data");
            bookReply = (BookReply) getIntent().getSerializableExtra("book_reply");
            feat = getIntent().getStringExtra("feat");
            // With no book id there is no book to open, so the book-details button is hidden and
            // made unclickable.
            if (commentDetail != null && TextUtils.isEmpty(commentDetail.getBookId())) {
                bookDetailButton.setVisibility(View.INVISIBLE);
                bookDetailButton.setClickable(false);
            }

            if (commentDetail != null) {
                ImageLoader.with(MyApplication.getInstance())
                        .load(commentDetail.getCoverUrl())
                        .centerCrop()
                        .placeholder(R.drawable.img_book).fitCenter()
                        .transform(new CircleCropTransform(context))
                        .into(avatarImage);
                creatorText.setText(commentDetail.getUserName());
                // The text uses the first color only when stateFlag is "0" and stateCode is 0; any
                // other combination turns it red.
                if (commentDetail.getStateFlag().equals("0") && commentDetail.getStateCode() == 0) {
                    contentText.setTextColor(Color.parseColor("#6a000000"));
                } else {
                    contentText.setTextColor(Color.parseColor("#FF0000"));
                }
                spannableContent = CommentTextParser.parse(commentDetail.getContent(), context, emotionHelper);
                contentText.setText(spannableContent);
                // createTime is multiplied by 1000 because the formatter takes milliseconds; for
                // example 60 becomes 60000.
                timeText.setText(DateUtils.formatDateTime(context, commentDetail.getCreateTime() * 1000L, DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE));
                // setCompoundDrawables does not size the drawable, so its bounds are set from its
                // minimum size first. A praise state other than 0 or 1 leaves the icon as the
                // layout gave it.
                if (commentDetail.getPraiseState() == 0) {
                    Drawable drawable = context.getResources().getDrawable(R.drawable.ic_topic_item_not_praised);
                    drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                    niceText.setCompoundDrawables(drawable, null, null, null);
                } else if (commentDetail.getPraiseState() == 1) {
                    Drawable drawable = context.getResources().getDrawable(R.drawable.ic_topic_item_praised);
                    drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                    niceText.setCompoundDrawables(drawable, null, null, null);
                }
                niceText.setText(String.valueOf(commentDetail.getNiceCount()));
                commentCountText.setText(String.valueOf(commentDetail.getReplyCount()));

                // Header and footer are added only when absent because requestCommentInfo runs the
                // same setup. The footer stays hidden until loading or the end of the list shows
                // it.
                if (listView.getHeaderViewsCount() == 0) {
                    listView.addHeaderView(headerView);
                }
                if (listView.getFooterViewsCount() == 0) {
                    listView.addFooterView(footerView);
                    footerView.setVisibility(View.GONE);
                }

                // The adapter gets the author id along with the list, and requestCommentList later
                // hands it new lists through setData.
                comments = new LinkedList<>();
                commentAdapter = new CommentListAdapter(this, comments, commentDetail.getAuthorId());
                listView.setAdapter(commentAdapter);
            }
        }
    }

    @Override
    protected void initWidgets() {
        backButton.setOnClickListener(this);
        listView.setOnLoadMoreListener(new LoadMoreListView.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // Ignored while another request runs. page is bumped before the request, and a
                // failure gives it back.
                if (!loading) {
                    footerView.setVisibility(View.VISIBLE);
                    loading = true;
                    page++;
                    requestCommentList(TYPE_LOAD_MORE, page, commentDetail.getCommentId());
                }
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Position 0 is the header, so tapping it replies to the comment. With n replies,
                // positions 1 to n map to index position-1, and n+1 is the footer, which is
                // ignored; with 3 replies, position 2 picks comments.get(1).
                if (position == 0) {
                    replyTarget = null;
                    showKeyboard(commentEditText);
                    commentEditText.setHint("回复：");
                } else if (position != comments.size() + 1) {
                    replyTarget = comments.get(position - 1);
                    // Tapping one's own reply clears the target and opens no keyboard.
                    if (replyTarget.getUserId().equals(MyApplication.getInstance().getUid())) {
                        replyTarget = null;
                    } else {
                        showKeyboard(commentEditText);
                        commentEditText.setHint("回复：" + replyTarget.getUserName());
                    }
                }
            }
        });
        listView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Any drag over the list closes the emoji keypad and the soft keyboard;
                // hideSoftInputFromWindow returns true only when it actually hid a keyboard.
                // Returning false leaves the event to the list so it still scrolls.
                switch (event.getAction()) {
                    case MotionEvent.ACTION_MOVE:
                        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        //强制隐藏键盘
                        if (keypadShown || imm.hideSoftInputFromWindow(commentEditText.getWindowToken(), 0)) {
                            hideKeyboard(commentEditText);
                            contentLayout.removeView(emotionKeypadView);
                            keypadShown = false;
                        }
                        break;
                }
                return false;
            }
        });
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (!loading) {
                    loading = true;
                    // Back to page 1, so a later load-more continues from page 2.
                    page = 1;
                    // Posted to the layout's queue, so the request and the spinner start after the
                    // current touch handling finishes. A comment that failed to load is asked for
                    // again first.
                    refreshLayout.post(new Runnable() {
                        @Override
                        public void run() {
                            if (commentDetail != null) {
                                requestCommentList(TYPE_REFRESH, page, commentDetail.getCommentId());
                            } else {
                                requestCommentInfo(bookReply);
                            }
                            refreshLayout.setRefreshing(true);
                        }
                    });
                }
            }
        });
        commentEditText.setOnClickListener(this);
        niceText.setOnClickListener(this);
        addEmotionButton.setOnClickListener(this);
        sendButton.setOnClickListener(this);
        avatarImage.setOnClickListener(this);
        emotionGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The emotion's name stays in the text and is covered by an ImageSpan, so the sent
                // string holds the name while the field shows the image.
                String emotionName = EmotionHelper.getEmotionName(position);
                int resId = EmotionHelper.getEmotionResId(position);
                SpannableString string = new SpannableString(emotionName);
                Bitmap bitmap = BitmapFactory.decodeResource(getResources(), resId);
                string.setSpan(new ImageSpan(PersonalMyCommentDetailActivity.this, bitmap), 0, emotionName.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                int cursor = commentEditText.getSelectionStart();
                Editable edit = commentEditText.getEditableText();
                // A cursor of -1 or at the end appends the emotion; otherwise it is inserted at
                // the cursor.
                if (cursor < 0 || cursor >= edit.length()) {
                    edit.append(string);
                } else {
                    edit.insert(cursor, string);
                }
            }
        });
        // This replaces the activity listener set on the field above, so a tap on the field only
        // closes the emoji keypad when it is open.
        commentEditText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (keypadShown) {
                    contentLayout.removeView(emotionKeypadView);
                    keypadShown = false;
                }
            }
        });
        bookDetailButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // bookReply's book id wins when present; otherwise commentDetail's id is used.
                if (bookReply != null && !TextUtils.isEmpty(bookReply.getBookId())) {
                    Intent intent = new Intent(context, BookDetailActivity.class);
                    intent.putExtra("bid", bookReply.getBookId());
                    intent.putExtra("feat", feat);
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(context, BookDetailActivity.class);
                    intent.putExtra("bid", commentDetail.getBookId());
                    intent.putExtra("feat", feat);
                    startActivity(intent);
                }
            }
        });
    }

    @Override
    protected void initListeners() {
        refreshLayout.setColorSchemeResources(R.color.theme_color, R.color.dark_theme_color);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE | WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        // loading is set before the first request, so a pull or load-more in the meantime is
        // ignored. The posted task runs after layout so the spinner can show, then either loads
        // replies directly or first fetches the comment.
        loading = true;
        refreshLayout.post(new Runnable() {
            @Override
            public void run() {
                refreshLayout.setRefreshing(true);
                if (commentDetail != null) {
                    requestCommentList(TYPE_REFRESH, 1, commentDetail.getCommentId());
                } else {
                    requestCommentInfo(bookReply);
                }
            }
        });
    }

    /**
     * Shows a fixed title, hides the more button and turns the check-all slot into the
     * book-details button; initData may hide that button again when there is no book id.
     */
    private void initTitleBar() {
        titleText.setText("评论详情");
        moreButton.setVisibility(View.GONE);
        bookDetailButton.setVisibility(View.VISIBLE);
        bookDetailButton.setText("书籍详情");
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The keypad is detached on pause so the page returns without it.
        if (keypadShown) {
            contentLayout.removeView(emotionKeypadView);
            keypadShown = false;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back with the keypad open only closes the keypad and consumes the key. Otherwise the
        // keyboard is hidden, the activity finishes, and super still runs.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            if (keypadShown) {
                contentLayout.removeView(emotionKeypadView);
                keypadShown = false;
                return true;
            } else {
                hideKeyboard(contentLayout);
                finish();
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.add_emotion:
                if (!keypadShown) {
                    hideKeyboard(contentText);
                    // The keyboard is hidden first, and the keypad is added 50 ms later so the two
                    // do not compete for the same space. The add is skipped if the keypad was
                    // closed or added meanwhile.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (!keypadShown || emotionKeypadView.getParent() != null) {
                                return;
                            }
                            contentLayout.addView(emotionKeypadView, LinearLayout.LayoutParams.MATCH_PARENT,
                                    LinearLayout.LayoutParams.WRAP_CONTENT);
                            emotionKeypadView.setAnimation(AnimationUtils.loadAnimation(PersonalMyCommentDetailActivity.this, R.anim.up_appear));
                        }
                    }, 50);
                } else {
                    // Closing removes the keypad only if it is visible; keypadShown is flipped
                    // below in either case.
                    if (emotionKeypadView.getVisibility() == View.VISIBLE) {
                        contentLayout.removeView(emotionKeypadView);
                    }
                }
                // Flipped after the add is scheduled, so when opening, the delayed task sees true.
                keypadShown = !keypadShown;
                break;
            case R.id.navigation_back:
                hideKeyboard(contentLayout);
                finish();
                break;
            case R.id.send_comment_button:
                // When not logged in, the button does nothing here.
                if (LoginManager.getInstance().isLoggedIn(PersonalMyCommentDetailActivity.this)) {
                    // The trimmed text is what gets sent, so whitespace alone counts as empty.
                    String content = commentEditText.getText().toString().trim();
                    if (TextUtils.isEmpty(content)) {
                        ToastUtil.show(MyApplication.getInstance(), "请填写内容后再提交");
                        break;
                    }
                    // Without the comment (its info request failed) there is nothing to reply to.
                    if (commentDetail == null) {
                        ToastUtil.show(MyApplication.getInstance(), "评论失败");
                        break;
                    }
                    showLoading();
                    // A null target sends an empty reid, which replies to the comment itself.
                    if (replyTarget == null) {
                        postReply(content, "", commentDetail.getCommentId());
                    } else {
                        postReply(content, replyTarget.getUserId(), commentDetail.getCommentId());
                    }
                }
                break;
        }
    }

    /**
     * Fetches the comment named by the BookReply's cmid when no CommentDetail was passed in. The
     * request is signed with a fresh nonce sent as verify and its signature as key, along with
     * uid, token and source. On success it fills the header as initData does, creates the adapter
     * and requests page 1 of the replies, leaving loading set until that page returns.
     */
    private void requestCommentInfo(BookReply bookReply) {
        Map<String, String> params = new HashMap<>();
        String nonce = String.valueOf(NonceGenerator.generate());
        params.put("key", SignUtil.sign(nonce));
        params.put("verify", nonce);
        params.put("uid", MyApplication.getInstance().getUid());
        params.put("token", MyApplication.getInstance().getToken());
        params.put("source", "2");
        params.put("cmid", bookReply.getCommentId());
        PostRequest request = new PostRequest(Request.Method.POST, "https://api.reader.example/p/member_comment_info.php",
                params, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                ApiResponse apiResponse = new ApiResponse(response);
                Logger.error(logTag, response);
                if (apiResponse.isSuccess()) {
                    commentDetail = CommentDetail.parse(apiResponse.getData());

                    ImageLoader.with(MyApplication.getInstance())
                            .load(commentDetail.getCoverUrl())
                            .centerCrop()
                            .placeholder(R.drawable.img_book).fitCenter()
                            .transform(new CircleCropTransform(context))
                            .into(avatarImage);
                    creatorText.setText(commentDetail.getUserName());
                    if (commentDetail.getStateFlag().equals("0") && commentDetail.getStateCode() == 0) {
                        contentText.setTextColor(Color.parseColor("#6a000000"));
                    } else {
                        contentText.setTextColor(Color.parseColor("#FF0000"));
                    }
                    spannableContent = CommentTextParser.parse(commentDetail.getContent(), context, emotionHelper);
                    contentText.setText(spannableContent);
                    timeText.setText(DateUtils.formatDateTime(context, commentDetail.getCreateTime() * 1000L, DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE));
                    if (commentDetail.getPraiseState() == 0) {
                        Drawable drawable = context.getResources().getDrawable(R.drawable.ic_topic_item_not_praised);
                        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                        niceText.setCompoundDrawables(drawable, null, null, null);
                    } else if (commentDetail.getPraiseState() == 1) {
                        Drawable drawable = context.getResources().getDrawable(R.drawable.ic_topic_item_praised);
                        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                        niceText.setCompoundDrawables(drawable, null, null, null);
                    }
                    niceText.setText(String.valueOf(commentDetail.getNiceCount()));
                    commentCountText.setText(String.valueOf(commentDetail.getReplyCount()));

                    // Same guards as in initData, so a header already on the list is not added
                    // twice.
                    if (listView.getHeaderViewsCount() == 0) {
                        listView.addHeaderView(headerView);
                    }
                    if (listView.getFooterViewsCount() == 0) {
                        listView.addFooterView(footerView);
                        footerView.setVisibility(View.GONE);
                    }

                    comments = new LinkedList<CommentReply>();
                    commentAdapter = new CommentListAdapter(PersonalMyCommentDetailActivity.this, comments, commentDetail.getAuthorId());
                    listView.setAdapter(commentAdapter);

                    requestCommentList(TYPE_REFRESH, 1, commentDetail.getCommentId());
                } else {
                    // On failure the spinner stops and a refresh may ask again.
                    refreshLayout.setRefreshing(false);
                    loading = false;
                    Logger.error(logTag, apiResponse.getMessage() + apiResponse.getCode());
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                refreshLayout.setRefreshing(false);
                loading = false;
                Logger.error(logTag, ErrorUtils.getMessage(error));
            }
        });
        RequestManager.getInstance(context).add(request);
    }


    /**
     * Loads one page of replies for cmid; the page parameter shadows the field of the same name.
     * uid goes along only when the application reports a login. Every response first stops the
     * spinner and clears loading, then handles success, code 9999 or failure according to type.
     */
    private void requestCommentList(final int type, int page, String cmid) {
        Map<String, String> params = new HashMap<>();
        String nonce = String.valueOf(NonceGenerator.generate());
        params.put("key", SignUtil.sign(nonce));
        params.put("verify", nonce);
        // uid is sent only when the application reports isLoggedIn().
        if (MyApplication.getInstance().isLoggedIn()) {
            params.put("uid", MyApplication.getInstance().getUid());
        }
        params.put("cmid", cmid);
        params.put("p", String.valueOf(page));
        PostRequest request = new PostRequest(Request.Method.POST, "https://api.reader.example/comment_reply.php",
                params, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                refreshLayout.setRefreshing(false);
                loading = false;
                ApiResponse apiResponse = new ApiResponse(response);
                if (apiResponse.isSuccess()) {
                    List<CommentReply> pageReplies = CommentReply.parseList(apiResponse.getDataArray());
                    switch (type) {
                        case TYPE_REFRESH:
                            // A refresh resets the footer to its loading look. A page of fewer
                            // than 30 replies is taken as the last one, so a refresh returning 12
                            // replies shows the end notice at once.
                            footerProgress.setVisibility(View.VISIBLE);
                            footerNotice.setText("正在加载中...");
                            if (pageReplies.size() != 0) {//刷新返回有数据
                                if (pageReplies.size() < 30) {
                                    footerView.setVisibility(View.VISIBLE);
                                    footerProgress.setVisibility(View.GONE);
                                    footerNotice.setText("^_^ 已经加载完啦");
                                }
                                // clear() empties the old list the adapter held, and then the
                                // field points to the new page. An empty refresh keeps the current
                                // replies and only shows a toast.
                                comments.clear();
                                comments = pageReplies;
                            } else {//刷新返回无数据
                                ToastUtil.show(MyApplication.getInstance(), "还没有评论哦,快来抢沙发吧~");
                            }

                            commentAdapter.setData(comments);
                            break;
                        case TYPE_LOAD_MORE:
                            if (pageReplies.size() != 0) {// 加载更多上拉有数据
                                // Load-more appends the page. A short page ends the list; after 30
                                // replies, a page of 7 shows the end notice.
                                comments.addAll(pageReplies);
                                if (pageReplies.size() < 30) {
                                    footerProgress.setVisibility(View.GONE);
                                    footerNotice.setText("^_^ 已经加载完啦");
                                }
                                commentAdapter.setData(comments);
                            } else {//加载更多上拉无数据
                                // An empty page hides the spinner but keeps the footer's current
                                // text.
                                footerProgress.setVisibility(View.GONE);
                                footerView.setVisibility(View.VISIBLE);
                            }
                            break;
                    }
                } else if (apiResponse.getCode() == 9999) {//上拉或者下拉无数据
                    if (type == TYPE_LOAD_MORE) {//加载更多上拉无数据
                        footerProgress.setVisibility(View.GONE);
                        footerNotice.setText("^_^ 已经加载完啦");
                    } else {
                        footerProgress.setVisibility(View.GONE);
                        footerView.setVisibility(View.VISIBLE);
                        footerNotice.setText("^_^ 已经加载完啦");
                        ToastUtil.show(MyApplication.getInstance(), "还没有评论哦,快来抢沙发吧~");
                    }
                } else {//失败
                    Logger.error(logTag, apiResponse.getMessage() + apiResponse.getCode());
                    // A failed load-more gives its page back, so the next one asks for it again.
                    if (type == TYPE_LOAD_MORE) {
                        PersonalMyCommentDetailActivity.this.page = page - 1;
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                refreshLayout.setRefreshing(false);
                refreshLayout.setRefreshing(false);
                loading = false;
                Logger.error(logTag, ErrorUtils.getMessage(error));
                // As above, a failed load-more gives back its page.
                if (type == TYPE_LOAD_MORE) {
                    PersonalMyCommentDetailActivity.this.page = page - 1;
                }
            }
        });
        RequestManager.getInstance(context).add(request);
    }

    /**
     * Posts message as a reply to comment cmid, with target as reid (empty for the comment
     * itself), signed like the other requests. The loading view shown by the caller is hidden on
     * any response.
     */
    private void postReply(String message, String target, String cmid) {
        Map<String, String> params = new HashMap<>();
        String nonce = String.valueOf(NonceGenerator.generate());
        params.put("key", SignUtil.sign(nonce));
        params.put("verify", nonce);
        if (LoginManager.getInstance().isLoggedIn(context)) {
            params.put("uid", MyApplication.getInstance().getUid());
        }
        params.put("cmid", cmid);
        params.put("cont", message);
        params.put("reid", target);
        params.put("source", "2");
        PostRequest request = new PostRequest(Request.Method.POST, "https://api.reader.example/p/member_reply_in.php",
                params, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                ApiResponse apiResponse = new ApiResponse(response);
                hideLoading();
                if (apiResponse.isSuccess()) {
                    // Only a result of "ok" counts. A success without it hides the loading view
                    // and does nothing else.
                    String result = apiResponse.getData().optString("result");
                    if (result.equals("ok")) {

                        // Reloads the page the new reply falls on, at 30 replies per page. Under
                        // 30 replies, page 1 is refreshed. With 45 replies, the partial last page
                        // is cut to 30 entries and page 2 (30/30+1) is loaded again. With an exact
                        // multiple such as 60, the page after the current one is requested.
                        if (comments.size() < 30) {
                            requestCommentList(TYPE_REFRESH, 1, commentDetail.getCommentId());
                        } else if (comments.size() % 30 != 0) {
                            comments = comments.subList(0, comments.size() - comments.size() % 30);
                            page = comments.size() / 30 + 1;
                            requestCommentList(TYPE_LOAD_MORE, page, commentDetail.getCommentId());
                        } else {
                            page += 1;
                            requestCommentList(TYPE_LOAD_MORE, page, commentDetail.getCommentId());
                        }
                        // After 200 ms the list jumps to position 130, whether or not the reload
                        // has returned.
                        listView.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                listView.setSelection(30 * 4 + 10);
                            }
                        }, 200);
                        // The field is emptied only after the server accepts the reply.
                        commentEditText.setText("");
                        ToastUtil.show(MyApplication.getInstance(), "评论成功");
                    }
                } else {
                    ToastUtil.show(MyApplication.getInstance(), "评论失败");
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                hideLoading();
                Logger.error(logTag, ErrorUtils.getMessage(error));
                ToastUtil.show(MyApplication.getInstance(), getString(R.string.network_error));
            }
        });
        RequestManager.getInstance(context).add(request);
    }
}
