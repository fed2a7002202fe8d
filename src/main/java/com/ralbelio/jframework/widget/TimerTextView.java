/*
 * startCountdown saves the current text, disables the view and posts tick on the view's handler.
 * tick counts secondsLeft down once a second and, when it reaches zero, restores the saved text
 * and enables the view again.
 */
package com.ralbelio.jframework.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * The "send code" text: startCountdown() disables it for 60 seconds and shows the seconds left;
 * afterwards it shows its own text again and can be tapped again.
 */
public class TimerTextView extends TextView {

    private static final int COUNTDOWN_SECONDS = 60;

    private CharSequence idleText;
    private int secondsLeft;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            // Starting from 60, the first tick shows 59; the tick that takes 1 to 0 puts back
            // idleText.
            secondsLeft--;
            if (secondsLeft > 0) {
                setText(secondsLeft + "秒后重发");
                postDelayed(this, 1000);
            } else {
                setText(idleText);
                setEnabled(true);
            }
        }
    };

    public TimerTextView(Context context) {
        super(context);
    }

    public TimerTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TimerTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void startCountdown() {
        // A call while counting returns at once, so a second tap can neither restart the timer nor
        // store the countdown text as idleText.
        if (secondsLeft > 0) {
            return;
        }
        idleText = getText();
        secondsLeft = COUNTDOWN_SECONDS;
        setEnabled(false);
        setText(secondsLeft + "秒后重发");
        postDelayed(tick, 1000);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Removes the pending tick so that it is not posted again after the view has left its
        // window.
        removeCallbacks(tick);
        super.onDetachedFromWindow();
    }
}
