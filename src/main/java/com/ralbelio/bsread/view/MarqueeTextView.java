/*
 * Makes a TextView always report itself as focused, so TextView's marquee scrolling, which runs
 * only for focused views, starts and keeps going without the view holding real focus.
 */
package com.ralbelio.bsread.view;

import android.content.Context;
import android.util.AttributeSet;

public class MarqueeTextView extends android.support.v7.widget.AppCompatTextView {

	public MarqueeTextView(Context context) {
		super(context);
	}
	
	public MarqueeTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

    public MarqueeTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override//使TextView获取焦点，从而启动滚动（只有获取到了焦点，文本才会滚动）
	public boolean isFocused() {//始终使其具有焦点
		return true;
	}
}
