/*
 * Shows text in a vertical LinearLayout. When the text runs past maxLines lines, it cuts the text
 * to that many lines and shows a button that animates between the cut and full heights. setText
 * marks the view for remeasure, and the next onMeasure measures the full text, records
 * fullTextHeight, collapsedHeight and heightOffset, and decides whether the button appears. A
 * click on the text or the button flips collapsed and runs ExpandAnimation, which resizes the
 * whole layout and caps the TextView height frame by frame. An optional SparseBooleanArray keyed
 * by position keeps each row's state when the view is reused in a list.
 */
package com.ralbelio.bsread.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.SparseBooleanArray;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralbelio.bsread.R;

/**
 * 可展开收起的TextView
 */
public class ExpandableTextView extends LinearLayout implements View.OnClickListener {
    private static final String TAG = ExpandableTextView.class.getSimpleName();
    private static final int DEFAULT_ANIM_DURATION = 300;
    private static final int DEFAULT_MAX_LINES = 8;
    /**
     * 收起状态时按钮的图片
     */
    private Drawable expandDrawable;
    /**
     * 展开状态时按钮的图片
     */
    private Drawable collapseDrawable;
    /**
     * Both children come from the inflated XML with ids expandable_text and expand_collapse, and
     * are looked up in onFinishInflate.
     */
    protected TextView textView;
    protected ImageButton expandButton;
    // 动画时长
    private int animDuration;
    // 最大行数
    private int maxLines;
    //是否在动画
    private boolean isAnimating;
    // 是否收起
    private boolean collapsed = true;
    /**
     * Set by setText so the next onMeasure redoes the line counting; onMeasure clears it, so later
     * passes are plain measures.
     */
    private boolean needsRemeasure;
    //最大高度时的TextView的高度
    private int fullTextHeight;
    /**
     * Measured height of the whole layout while collapsed; the collapse animation always ends
     * here.
     */
    private int collapsedHeight;
    /**
     * Layout height minus TextView height, which is the room taken by the button and padding; each
     * animated height is reduced by it so the text fills only the rest.
     */
    private int heightOffset;
    //动画开始时TextView的透明度
    private float dimAlpha;
    private OnExpandStateChangeListener expandStateListener;
    /**
     * Supplied by the caller through the list variant of setText; each click writes the new
     * collapsed value under position.
     */
    private SparseBooleanArray expandStates;
    private int position;
    public ExpandableTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttributes(attrs);
    }
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public ExpandableTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttributes(attrs);
    }
    public ExpandableTextView(Context context) {
        this(context, null);
    }

    @Override
    public void setOrientation(int orientation) {
        // Horizontal orientation is rejected with an exception; initAttributes sets VERTICAL
        // itself during construction.
        if (orientation == HORIZONTAL){
            throw new IllegalArgumentException("ExpandableTextView only supports Vertical Orientation.");
        }
        super.setOrientation(orientation);
    }

    /**
     * ImageButton和TextView的点击事件，切换展开/收起状态
     */
    @Override
    public void onClick(View view) {
        //不可见的状态
        if (expandButton.getVisibility() != View.VISIBLE) return;
        //取反
        collapsed = !collapsed;
        //设置ImageButton里面的图片
        expandButton.setImageDrawable(collapsed ? expandDrawable : collapseDrawable);
        //改变SparseBooleanArray的值
        if (expandStates != null)
            expandStates.put(position, collapsed);
        //处于动画状态
        isAnimating = true;
        // Collapsing always ends at collapsedHeight as recorded by the last onMeasure, whatever
        // height the layout has now.
        Animation animation;
        //改变某个View所在的布局大小的效果
        if (collapsed) {
            //第一个参数是要改变大小的View
            animation = new ExpandAnimation(this, getHeight(), collapsedHeight);
        } else {
            // Expanding grows the layout by the hidden part of the text: with layout height 200,
            // TextView height 160 and fullTextHeight 400, the target is 440.
            animation = new ExpandAnimation(this, getHeight(), getHeight() + fullTextHeight - textView.getHeight());
        }
        //动画停留在结束的位置
        animation.setFillAfter(true);
        //监听事件
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                // Dims the text at the start; applyTransformation brings it back to full opacity
                // by the end.
                setViewAlpha(textView, dimAlpha);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The final height stays in the layout params written by applyTransformation, so
                // clearing the animation doesn't undo the resize.
                clearAnimation();
                isAnimating = false;
                if (expandStateListener != null) {
                    // The listener receives true when the text is now expanded.
                    expandStateListener.onExpandStateChanged(textView, !collapsed);
                }
            }
        });
        //先清空，在开始使用
        clearAnimation();
        startAnimation(animation);
    }
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // While animating, touches are kept from the text and the button, so no second toggle can
        // start; otherwise they pass through.
        return isAnimating;
    }
    @Override
    protected void onFinishInflate() {
        // Runs after the XML children are added, the earliest point at which the text and button
        // can be found.
        initViews();
    }
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Fast path when the text hasn't changed since the last pass, or when empty text has
        // hidden the view.
        if (!needsRemeasure || getVisibility() == GONE) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }
        needsRemeasure = false;
        //隐藏
        expandButton.setVisibility(View.GONE);
        //设置最大行数
        textView.setMaxLines(Integer.MAX_VALUE);
        //使用MeasureSpec算法模式去设置控件大小
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        //超过最大行数时才显示按钮
        if (textView.getLineCount() <= maxLines) return;
        //最大高度
        fullTextHeight = getTextHeight(textView);
        // fullTextHeight was read while maxLines was unlimited, so it covers every line even when
        // the view then collapses to maxLines.
        if (collapsed)
            textView.setMaxLines(maxLines);
        //显示ImageButton按钮
        expandButton.setVisibility(View.VISIBLE);
        //按钮可见后重新测量
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // When expanded, collapsedHeight and heightOffset keep their earlier values.
        if (!collapsed) return;
        // heightOffset is read after layout has given both views their real heights, which
        // measuring alone does not set.
        textView.post(new Runnable() {
            @Override
            public void run() {
                //控件高度与TextView高度之差
                heightOffset = getHeight() - textView.getHeight();
            }
        });
        //闭合的高度
        collapsedHeight = getMeasuredHeight();
    }
    public void setOnExpandStateChangeListener(@Nullable OnExpandStateChangeListener listener) {
        this.expandStateListener = listener;
    }
    public void setText(@Nullable CharSequence text) {
        // Flags the remeasure so the coming layout recounts lines; empty or null text hides the
        // whole view.
        needsRemeasure = true;
        textView.setText(text);
        setVisibility(TextUtils.isEmpty(text) ? GONE : VISIBLE);
    }
    public void setText(@Nullable CharSequence text, @NonNull SparseBooleanArray collapsedStates, int position) {
        this.expandStates = collapsedStates;
        this.position = position;
        // Positions never stored default to collapsed.
        boolean isCollapsed = collapsedStates.get(position, true);
        // Stops an animation left from a previous row, so it can't keep resizing this reused view.
        clearAnimation();
        this.collapsed = isCollapsed;
        expandButton.setImageDrawable(collapsed ? expandDrawable : collapseDrawable);
        setText(text);
        // The animation writes a fixed pixel height into the layout params; resetting to
        // WRAP_CONTENT lets the new text size the view, which needs the view to already have
        // layout params from a parent.
        getLayoutParams().height = LayoutParams.WRAP_CONTENT;
        requestLayout();
    }
    @Nullable
    public CharSequence getText() {
        // Returns an empty string before inflation has supplied the TextView.
        return textView == null ? "" : textView.getText();
    }
    //初始化函数
    private void initAttributes(AttributeSet attrs) {
        //获取属性集
        TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.ExpandableTextView);
        //最大行数
        maxLines = typedArray.getInt(R.styleable.ExpandableTextView_maxCollapsedLines, DEFAULT_MAX_LINES);
        //动画时长
        animDuration = typedArray.getInt(R.styleable.ExpandableTextView_animDuration, DEFAULT_ANIM_DURATION);
        //动画开始时TextView的透明度
        dimAlpha = typedArray.getFloat(R.styleable.ExpandableTextView_animAlphaStart, .7f);
        //展开的Drawable
        expandDrawable = typedArray.getDrawable(R.styleable.ExpandableTextView_expandDrawable);
        //收缩的Drawable
        collapseDrawable = typedArray.getDrawable(R.styleable.ExpandableTextView_collapseDrawable);
        // Falls back to the bundled arrow drawables when the XML sets none.
        if (expandDrawable == null) {
            expandDrawable = getDrawableCompat(getContext(), R.drawable.ic_expand_more_black_12dp);
        }
        if (collapseDrawable == null) {
            collapseDrawable = getDrawableCompat(getContext(), R.drawable.ic_expand_less_black_12dp);
        }
        //回收TypedArray
        typedArray.recycle();
        //设置竖直方向
        setOrientation(VERTICAL);
        //隐藏
        setVisibility(View.GONE);
    }
    //初始化View
    private void initViews() {
        textView = (TextView) findViewById(R.id.expandable_text);
        // Text and button share this onClick, so tapping either one toggles.
        textView.setOnClickListener(this);
        //主要控制展开收缩
        expandButton = (ImageButton) findViewById(R.id.expand_collapse);
        expandButton.setImageDrawable(collapsed ? expandDrawable : collapseDrawable);
        expandButton.setOnClickListener(this);
    }
    
    private static boolean isHoneycombOrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
    }
    
    private static boolean isLollipopOrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }
    /**
     * 设置View的透明度
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private static void setViewAlpha(View v, float alpha) {
        // Before Honeycomb there is no View.setAlpha, so a zero-length AlphaAnimation with
        // fillAfter holds the alpha instead.
        if (isHoneycombOrLater()) {
            v.setAlpha(alpha);
        } else {
            AlphaAnimation alphaAnimation = new AlphaAnimation(alpha, alpha);
            //不是动画过程中，一定的透明度
            alphaAnimation.setDuration(0);
            alphaAnimation.setFillAfter(true);
            v.startAnimation(alphaAnimation);
        }
    }
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private static Drawable getDrawableCompat(@NonNull Context context, @DrawableRes int id) {
        final Resources resources = context.getResources();
        if (isLollipopOrLater()) {
            // The themed overload is used from Lollipop on.
            return resources.getDrawable(id, context.getTheme());
        } else {
            return resources.getDrawable(id);
        }
    }
    //文本内容的实际高度
    private static int getTextHeight(@NonNull TextView textView) {
        //文本高度加上上下padding
        int textPadding = textView.getCompoundPaddingTop() + textView.getCompoundPaddingBottom();
        // getLineTop(lineCount) is the top of the line after the last one, which is the total text
        // height; getLayout must already exist, and it does after the measure pass that calls
        // this.
        int textHeight = textView.getLayout().getLineTop(textView.getLineCount());
        return textHeight + textPadding;
    }
    
    public interface OnExpandStateChangeListener {
        void onExpandStateChanged(TextView textView, boolean isExpanded);
    }

    /**
     * Not static, so each frame reads the outer view's textView, heightOffset and dimAlpha, and
     * the constructor takes animDuration from it.
     */
    class ExpandAnimation extends Animation {
        //要改变高度的View
        private final View target;
        private final int start;
        private final int end;
        public ExpandAnimation(View target, int start, int end) {
            this.target = target;
            this.start = start;
            this.end = end;
            setDuration(animDuration);
        }
        @Override
        public void initialize(int width, int height, int parentWidth, int parentHeight) {
            super.initialize(width, height, parentWidth, parentHeight);
        }
        /**
         * 根据动画进度改变高度和透明度
         */
        @Override
        protected void applyTransformation(float interpolatedTime, Transformation transformation) {
            //初始高度加变换高度
            //动画效果的高度 =（endHeight - startHeight）* 0 到 1 的进度 + startHeight
            int value = (int) ((end - start) * interpolatedTime + start);
            //设置对应的最大高度
            textView.setMaxHeight(value - heightOffset);
            // Alpha goes from dimAlpha to 1, so with 0.7 it is 0.85 halfway; the step is skipped
            // when dimAlpha is already 1.
            if (Float.compare(dimAlpha, 1f) != 0)
                setViewAlpha(textView, dimAlpha + (1 - dimAlpha) * interpolatedTime);
            // Writing the height into the layout params and requesting layout is what resizes the
            // layout each frame, while the cap above keeps the text inside it; going from 200 to
            // 440, time 0.25 gives 260.
            target.getLayoutParams().height = value;
            target.requestLayout();
        }
        @Override
        public boolean willChangeBounds() {
            // Reports that this animation changes the view's bounds.
            return true;
        }
    }
}
