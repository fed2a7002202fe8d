/*
 * The two show methods only set the checked flag and invalidate. onDraw works out every size from
 * the view's current width and height on each pass, so the badge scales to whatever size layout
 * gives it.
 */
package com.ralbelio.bsread.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * The check-in badge: rings spreading out from a circle while today's check-in is still open
 * (showUncheckedState), one filled circle once it is done (showCheckedState).
 */
public class RippleIntroView extends View {

    private static final int RING_COUNT = 3;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean checked;

    public RippleIntroView(Context context) {
        super(context);
    }

    public RippleIntroView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RippleIntroView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void showCheckedState() {
        checked = true;
        invalidate();
    }

    public void showUncheckedState() {
        checked = false;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        float maxRadius = Math.min(cx, cy);
        // In a 100 by 100 view, maxRadius is 50 and the solid core is 25.
        float coreRadius = maxRadius / 2f;
        // setColor also resets the alpha to opaque, which undoes the ring fading left on the paint
        // by the previous draw.
        paint.setColor(Color.parseColor("#37b355"));
        paint.setStyle(Paint.Style.FILL);
        if (checked) {
            canvas.drawCircle(cx, cy, maxRadius, paint);
            return;
        }
        canvas.drawCircle(cx, cy, coreRadius, paint);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(2f);
        for (int i = 1; i <= RING_COUNT; i++) {
            paint.setAlpha(255 - i * 255 / (RING_COUNT + 1));
            // With 3 rings, a core of 25 and a maximum of 50, the radii are about 32.3, 40.7 and
            // 49, and the integer alphas are 192, 128 and 64. Taking off 1 keeps the outer half of
            // the 2px stroke inside the view.
            canvas.drawCircle(cx, cy, coreRadius + (maxRadius - coreRadius) * i / RING_COUNT - 1f, paint);
        }
    }
}
