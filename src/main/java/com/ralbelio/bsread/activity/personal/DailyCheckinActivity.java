/*
 * Shows the daily check-in screen: a ripple animation, a check-in button, the running day counts
 * and a month calendar that marks past check-in days. Two signed POST requests drive it. The
 * check-in request is sent once on start to read the state, and again on a button tap to check in.
 * The record request returns the checked-in dates and two further dates for the calendar
 * decorators. Volley callbacks update the button, count text, calendar and a success dialog built
 * once in bindViews. initData, initWidgets and the callbacks all use the views found in bindViews,
 * so bindViews must run before them.
 */
package com.ralbelio.bsread.activity.personal;

import android.app.Dialog;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import manager.ActivityStack;

import decorator.CheckinDatesDecorator;
import decorator.CheckinDecorator;
import decorator.CalendarDayDecorator;
import decorator.SelectedDatesDecorator;
import decorator.TodayDecorator;

import api.ApiResponse;

import security.SignUtil;

import util.LoginManager;
import util.NonceGenerator;

import cm.ClickGuard;

import network.PostRequest;
import network.RequestManager;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.ralbelio.bsread.MyApplication;
import com.ralbelio.bsread.R;
import com.ralbelio.bsread.activity.BaseActivity;
import com.ralbelio.bsread.activity.MainActivity;
import com.ralbelio.bsread.view.RippleIntroView;
import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.MaterialCalendarView;
import com.prolificinteractive.materialcalendarview.OnDateSelectedListener;

import dd.Logger;

import dialog.DialogFactory;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Stack;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DailyCheckinActivity extends BaseActivity implements View.OnClickListener, OnDateSelectedListener {

    /**
     * Request type passed to requestCheckin; it also picks the branch of the response handler, so
     * each response is handled as the kind of request that sent it.
     */
    private static final String TYPE_LOAD = "1";
    private static final String TYPE_CLICK = "2";
    private ImageView backButton, moreButton;
    private TextView titleView;
    private RippleIntroView rippleIntroView;
    private Button checkinButton;
    private TextView checkinNumText;
    private TextView awardSpecialText;
    private MaterialCalendarView calendarView;
    private View dialogView;
    private Dialog checkinDialog;
    private FrameLayout dialogBackground, dialogCheckinLayout;
    private TextView voucherText;
    /**
     * Reference to the shared ActivityStack list, taken in initData and walked after a successful
     * check-in to refresh the other open screens.
     */
    private Stack<BaseActivity> activityStack;
    /**
     * Holds the date the user tapped; onDateSelected updates it and asks the calendar to redraw.
     */
    private final SelectedDatesDecorator selectedDecorator = new SelectedDatesDecorator();
    /**
     * Starts with an empty set in initData; loadCheckinRecord replaces its dates with the two
     * parsed from rd1 and rd2.
     */
    private CheckinDecorator checkinDecorator;

    @Override
    protected boolean requiresLogin(Bundle savedInstanceState) {
        // The screen opens without login. Requests identify the user by uid and token.
        return false;
    }

    @Override
    protected void initLayout() {
        setContentView(R.layout.activity_dailycheckin);
    }

    @Override
    protected void bindViews() {
        backButton = (ImageView) findViewById(R.id.navigation_back);
        titleView = (TextView) findViewById(R.id.navigation_title);
        moreButton = (ImageView) findViewById(R.id.navigation_more);
        rippleIntroView = (RippleIntroView) findViewById(R.id.rippleIntroView);
        checkinButton = (Button) findViewById(R.id.bt_checkin);
        checkinNumText = (TextView) findViewById(R.id.tv_checkinNum);
        awardSpecialText = (TextView) findViewById(R.id.tv_awardSpecial);
        calendarView = (MaterialCalendarView) findViewById(R.id.calendarView);
        // The dialog's view is inflated with no parent and handed to DialogFactory once, so the
        // same dialog is reused for every successful check-in.
        dialogView = LayoutInflater.from(context).inflate(R.layout.dialog_checkin_succeed, null);
        dialogBackground = (FrameLayout) dialogView.findViewById(R.id.ff_background);
        dialogCheckinLayout = (FrameLayout) dialogView.findViewById(R.id.fl_dialogCheckIn);
        voucherText = (TextView) dialogView.findViewById(R.id.tv_checkVouchers);
        checkinDialog = DialogFactory.create(context, dialogView, DialogFactory.DialogPosition.CENTER);
        checkinDialog.setCancelable(true);
        // nightMaskView is not declared here; it is a BaseActivity field that this screen fills
        // in.
        nightMaskView = findViewById(R.id.custom_night_mask);
    }

    @Override
    protected void initData() {
        initTitleBar();
        activityStack = ActivityStack.getInstance().getStack();
        // Date taps on the calendar arrive at onDateSelected below.
        calendarView.setOnDateChangedListener(this);
        calendarView.setShowOtherDates(7);
        Calendar calendar = Calendar.getInstance();
        // Today starts as the calendar's selected date.
        calendarView.setSelectedDate(calendar.getTime());
        calendarView.setSelected(false);
        // The empty set means no extra dates are marked until loadCheckinRecord supplies them.
        checkinDecorator = new CheckinDecorator(this, new HashSet<>());
        // These decorators are registered once; loadCheckinRecord later adds one more
        // CheckinDatesDecorator on each successful response rather than replacing one.
        calendarView.addDecorators(
                new CalendarDayDecorator(this),
                new TodayDecorator(),
                selectedDecorator,
                checkinDecorator
        );
    }

    private void initTitleBar() {
        titleView.setText("每日签到");
        moreButton.setVisibility(View.INVISIBLE);
    }

    @Override
    protected void initWidgets() {
        checkinButton.setOnClickListener(this);
        backButton.setOnClickListener(this);
        dialogCheckinLayout.setOnClickListener(this);
    }

    @Override
    protected void initListeners() {
        // Both requests are queued at once and run asynchronously, so either may answer first, and
        // both can write the day-count text.
        requestCheckin(TYPE_LOAD);
        loadCheckinRecord();
    }

    /**
     * 请求签到结果
     *
     * @param type 请求类型
     */
    private void requestCheckin(final String type) {
        // 获取请求参数
        String verify = String.valueOf(NonceGenerator.generate());
        // A fresh nonce per request, with key derived from it by SignUtil, so each call sends a
        // new verify/key pair alongside uid and token.
        String key = SignUtil.sign(verify);
        String uid = MyApplication.getInstance().getUid();
        String token = MyApplication.getInstance().getToken();
        Map<String, String> params = new HashMap<String, String>();
        params.put("verify", verify);
        params.put("key", key);
        params.put("uid", uid);
        params.put("token", token);
        //choose source
        params.put("source", "2");
        // Only the click request carries act=checkin; the load request only reads the current state.
        if (type.equals(TYPE_CLICK)) {
            params.put("act", "checkin");
        }
        Logger.error(logTag, params.toString());
        // 发送请求
        PostRequest request = new PostRequest(Request.Method.POST, "https://reader.example/p/member_checkin.php", params,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // 处理response
                        ApiResponse apiResponse = new ApiResponse(response);
                        Logger.error(logTag, response);
                        if (apiResponse.isSuccess()) {                                        //成功
                            JSONObject data = apiResponse.getData();
                            // optString yields a default instead of throwing when a field is
                            // absent, so a missing isin matches neither case in TYPE_LOAD and
                            // leaves the button as it was.
                            String checkin = data.optString("checkin");
                            String checkinc = data.optString("checkinc");
                            String isin = data.optString("isin");
                            // type is the argument captured from the requestCheckin call, not a
                            // field of the response.
                            switch (type) {
                                // 2:点击按钮
                                case TYPE_CLICK:
                                    String dam = data.optString("dam");
                                    data.optString("msg");
                                    checkinButton.setText(getString(R.string.hasCheck));
                                    // dam fills the reward placeholder of the dialog text before
                                    // the dialog is shown.
                                    voucherText.setText(String.format(getString(R.string.vouchersAward), dam));
                                    // checkinc is passed first and checkin second, the same order
                                    // used in the TYPE_LOAD branch and in loadCheckinRecord.
                                    checkinNumText.setText(String.format(getString(R.string.checkDayState), checkinc, checkin));
                                    // The button is disabled once the check-in succeeds.
                                    // ClickGuard in onClick only drops taps that come before
                                    // that.
                                    checkinButton.setClickable(false);
                                    // A dialog is only shown while the activity is not finishing,
                                    // since showing one for a closing window can fail, and while
                                    // onDestroy has not dropped it.
                                    if (!isFinishing() && checkinDialog != null) {
                                        checkinDialog.show();
                                    }
                                    rippleIntroView.showCheckedState();
                                    // Reloads the record so the calendar marks the new day and the
                                    // counts match the server.
                                    loadCheckinRecord();
                                    // Walks the stack on a new thread: every MainActivity found
                                    // gets reloadMyBook, and each other activity in the stack,
                                    // this one included if it is there, gets onSessionExpired.
                                    new Thread(new Runnable() {
                                        @Override
                                        public void run() {
                                            for (int i = 0; i < activityStack.size(); i++) {
                                                BaseActivity activity = activityStack.get(i);
                                                if (activity instanceof MainActivity) {
                                                    Logger.error(logTag, activity.getLocalClassName() + "---------刷新个人信息------------");
                                                    ((MainActivity) activity).reloadMyBook();
                                                } else {
                                                    activity.onSessionExpired();
                                                }
                                            }
                                        }
                                    }).start();

                                    break;
                                // 1:初始化
                                case TYPE_LOAD:
                                    // Only "0" and "1" are handled; any other value changes
                                    // nothing on screen.
                                    if (isin.equals("0")) {      // 0:未签到,1:已签到
                                        checkinButton.setText(getString(R.string.noCheck));
                                        //设置动画状态未签到
                                        rippleIntroView.showUncheckedState();
                                        checkinButton.setClickable(true);
                                    } else if (isin.equals("1")) {
                                        checkinButton.setText(getString(R.string.hasCheck));
                                        checkinNumText.setText(String.format(getString(R.string.checkDayState), checkinc, checkin));
                                        //设置已签到状态选中
                                        rippleIntroView.showCheckedState();

                                        checkinButton.setClickable(false);
                                    }
                                    break;
                            }
                        } else if (apiResponse.getCode() == 1006) {
                            // Code 1006 goes to LoginManager instead of a toast; every other
                            // failure shows the server message.
                            LoginManager.getInstance().handleSessionExpired(DailyCheckinActivity.this);
                        } else {
                            showLongToast(apiResponse.getMessage().concat(""));
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // A network failure shows the same toast for both request types, and the
                        // screen keeps its previous state.
                        showLongToast(getString(R.string.network_error));
                    }
                }
        );
        // The request is only queued here; the listeners above run later, when the response or
        // error arrives.
        RequestManager.getInstance(context).add(request);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The field is set to null only when the dialog was showing at teardown; a later
        // TYPE_CLICK response then skips show() through its null check.
        if (checkinDialog != null && checkinDialog.isShowing()) {
            checkinDialog.dismiss();
            checkinDialog = null;
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.bt_checkin:
                // Taps that ClickGuard reports as repeated are dropped, so no second request is
                // sent.
                if (!ClickGuard.isFastClick()) {
                    requestCheckin(TYPE_CLICK);
                }
                break;
            case R.id.fl_dialogCheckIn:
                // Tapping the dialog's own layout closes it; since it is cancelable, the back key
                // closes it too.
                if (checkinDialog != null && checkinDialog.isShowing()) {
                    checkinDialog.dismiss();
                }
                break;
            case R.id.navigation_back:   // 后退
                finish();
                break;
            default:
        }
    }

    /**
     * Fetches the check-in history with the same signed uid and token parameters as
     * requestCheckin, but without source or act; it runs at start and after each successful
     * check-in.
     */
    private void loadCheckinRecord() {
        String verify = String.valueOf(NonceGenerator.generate());
        String key = SignUtil.sign(verify);
        String uid = MyApplication.getInstance().getUid();
        String token = MyApplication.getInstance().getToken();
        Map<String, String> params = new HashMap<String, String>();
        params.put("verify", verify);
        params.put("key", key);
        params.put("uid", uid);
        params.put("token", token);
        PostRequest request = new PostRequest(Request.Method.POST, "https://reader.example/p/member_checkin_record.php", params, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Logger.error(logTag, response);
                ApiResponse apiResponse = new ApiResponse(response);
                if (apiResponse.isSuccess()) {
                    JSONObject data = apiResponse.getData();
                    // optJSONArray gives null when checkin_date is missing, and the loop condition
                    // then runs zero times.
                    JSONArray checkinDate = data.optJSONArray("checkin_date");
                    // Dates are read as year-month-day strings; the formatter uses the device's
                    // default locale and time zone.
                    SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
                    List<CalendarDay> days = new ArrayList<>();
                    for (int j = 0; checkinDate != null && j < checkinDate.length(); j++) {
                        // A bad entry is logged and skipped on its own, so one unparsable string
                        // out of three still leaves two marked days.
                        try {
                            Date date = format.parse(checkinDate.getString(j));
                            days.add(CalendarDay.from(date));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                    }
                    // 签到日期标记
                    calendarView.addDecorator(new CheckinDatesDecorator(Color.parseColor("#58b058"), days));

                    String rd1 = data.optString("rd1");
                    String rd2 = data.optString("rd2");
                    List<CalendarDay> rdDays = new ArrayList<>();
                    // Both parses share one try: if rd1 fails, rd2 is not attempted and the list
                    // stays empty; if only rd2 fails, the list keeps rd1 alone.
                    try {
                        rdDays.add(CalendarDay.from(format.parse(rd1)));
                        rdDays.add(CalendarDay.from(format.parse(rd2)));
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                    // setDates takes the list through a raw ArrayList cast; invalidateDecorators
                    // then redraws the calendar with the new marks.
                    checkinDecorator.setDates((ArrayList) rdDays);
                    calendarView.invalidateDecorators();
                    //获取展示签到天数
                    String checkin = data.optString("checkin");
                    String checkinc = data.optString("checkinc");
                    // Same format and argument order as the check-in response, so the text reads
                    // the same whichever request finishes last.
                    checkinNumText.setText(String.format(getString(R.string.checkDayState), checkinc, checkin));
                }
            }
        }, new Response.ErrorListener() {
            // Errors are ignored here, so a failed load leaves the calendar and count text
            // unchanged and shows no message.
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        });
        RequestManager.getInstance(context).add(request);
    }

    @Override
    public void onDateSelected(@NonNull MaterialCalendarView widget, @NonNull CalendarDay date, boolean selected) {
        // date.getDate() converts the calendar day to a Date for the decorator, and the redraw
        // applies the new selection mark.
        selectedDecorator.setDate(date.getDate());
        widget.invalidateDecorators();
    }
}
