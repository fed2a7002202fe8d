/*
 * Cycles a list of ScrollItem texts through a TextSwitcher, sliding each new line up from below
 * while the old one leaves upward, and reports clicks as the index of the item on screen. A
 * Handler drives the cycle. Each MSG_SCROLL_NEXT shows the next item and schedules another after
 * interval milliseconds, and MSG_STOP removes the pending one to end the chain. setTextList
 * replaces the items and restarts from the first one at the next tick.
 */
package com.ralbelio.bsread.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.TextSwitcher;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import model.ScrollItem;

import com.ralbelio.bsread.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 垂直滚动TextView
 */
public class AutoScrollTextView extends TextSwitcher implements ViewSwitcher.ViewFactory {

    /**
     * Kept so makeView can build TextViews when the switcher asks for them.
     */
    private Context context;

    //消息常量：滚动至下一个、停止滚动
    private static final int MSG_SCROLL_NEXT = 8001;
    private static final int MSG_STOP = 8002;

    private Handler handler;
    //用于存储消息
    private ArrayList<ScrollItem>
            items;
    // 滚动间隔毫秒
    private int interval = 3000;
    // 滚动动画时长
    private int animDuration = 1000;
    //TextView字体大小
    private float textSize = 13f;
    //TextView间距
    private int padding = 6;
    //字体颜色
    private int textColor = Color.YELLOW;

    /**
     * Null means clicks on the text are ignored.
     */
    private OnItemClickListener onItemClickListener;
    //当前索引
    private int currentIndex = -1;

    /**
     * Without attributes the field defaults apply, so the animation here lasts 1000 ms, against
     * 800 ms as the XML default.
     */
    public AutoScrollTextView(Context context) {
        super(context, null);
        this.context = context;
        init();
    }

    /**
     * Attributes must be read before init, because init calls setFactory, which has makeView build
     * the switcher's views from textSize, padding and textColor, and init also sets the animation
     * durations from animDuration.
     */
    public AutoScrollTextView(Context context, AttributeSet attrs) {
        super(context, attrs);

        this.context = context;

        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.autoScrollHeight);
        textSize = array.getDimension(R.styleable.autoScrollHeight_scrollTextSize, 13f);
        padding = (int) array.getDimension(R.styleable.autoScrollHeight_scrollEdgePadding, 6f);
        interval = array.getInteger(R.styleable.autoScrollHeight_scrollInterval, 3 * 1000);
        animDuration = array.getInteger(R.styleable.autoScrollHeight_scrollAnimDuration, 800);
        textColor = array.getColor(R.styleable.autoScrollHeight_scrollTextColor, Color.YELLOW);
        array.recycle();
        init();
    }

    private void init() {
        items = new ArrayList<>();

        // Messages are handled on the thread that ran init, so setText runs on the thread that
        // built the view.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case MSG_SCROLL_NEXT:
                        // With an empty list nothing is shown, but the chain keeps rescheduling
                        // itself, so items set later start appearing without another
                        // startScrolling call.
                        if (items.size() > 0) {
                            currentIndex++;
                            // currentIndex only grows, and the modulo wraps it: with 3 items it
                            // runs 0,1,2,3,4 and shows items 0,1,2,0,1.
                            setText(items.get(currentIndex % items.size()).getText());
                        }
                        //间隔interval毫秒后滚动到下一条
                        handler.sendEmptyMessageDelayed(MSG_SCROLL_NEXT, interval);
                        break;
                    case MSG_STOP:
                        // Removes every pending MSG_SCROLL_NEXT, which ends all running chains;
                        // the current text stays on screen.
                        handler.removeMessages(MSG_SCROLL_NEXT);
                        break;
                }
            }
        };

        //设置工厂
        setFactory(this);
        //从底部移入屏幕的动画
        TranslateAnimation inAnim = new TranslateAnimation(Animation.ABSOLUTE, 0.0f, Animation.ABSOLUTE,
                0.0f, Animation.ABSOLUTE, 300.0f, Animation.ABSOLUTE, 0.0f);
        // Both animations move 300 pixels over animDuration: the new line rises from 300 below to
        // its place, and the old one leaves to 300 above.
        inAnim.setDuration(animDuration);
        inAnim.setInterpolator(new AccelerateInterpolator());

        //向上移出屏幕的动画
        TranslateAnimation outAnim = new TranslateAnimation(Animation.ABSOLUTE, 0.0f, Animation.ABSOLUTE,
                0.0f, Animation.ABSOLUTE, 0.0f, Animation.ABSOLUTE, -300.0f);
        outAnim.setDuration(animDuration);
        outAnim.setInterpolator(new AccelerateInterpolator());

        //设置动画
        setInAnimation(inAnim);
        setOutAnimation(outAnim);
    }

    /** 开始滚动 */
    public void startScrolling() {
        // Sent without delay, so the first item appears at once; each call starts its own chain of
        // MSG_SCROLL_NEXT messages, which only MSG_STOP ends.
        handler.sendEmptyMessage(MSG_SCROLL_NEXT);
    }

    /** 停止滚动 */
    public void stopScrolling() {
        handler.sendEmptyMessage(MSG_STOP);
    }

    /**
     * Copies the given list, so later changes to the caller's list don't affect scrolling;
     * resetting currentIndex to -1 makes the next tick show item 0 and blocks clicks until then.
     */
    public void setTextList(List<ScrollItem> items) {
        this.items.clear();
        this.items.addAll(items);
        currentIndex = -1;
    }

    /** 工厂方法创建一个显示文本 TextView */
    @Override
    public View makeView() {
        // Called by the switcher for each child view it needs, so every child gets the same
        // styling and click handler.
        TextView textView = new TextView(context);
        textView.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
        textView.setMaxLines(1);
        textView.setPadding(padding, padding, padding, padding);
        textView.setTextColor(textColor);
        textView.setTextSize(textSize);
        textView.setClickable(true);
        textView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reports the item last set, wrapped to the list size, and fires nothing before
                // the first item has been shown.
                if (onItemClickListener != null && items.size() > 0 && currentIndex != -1)
                    onItemClickListener.onItemClick(currentIndex % items.size());
            }
        });
        return textView;
    }


    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }


    /** 设置Item的点击事件 */
    public interface OnItemClickListener {
        void onItemClick(int position);
    }
}
