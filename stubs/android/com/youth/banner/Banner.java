package com.youth.banner;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.youth.banner.loader.ImageLoaderInterface;

/**
 * Stand-in for youth Banner's Banner: a plain view that shows banner pictures through the image
 * loader it is given. The app gives it a loader but no pictures, so it stays empty.
 */
public class Banner extends FrameLayout {

    private ImageLoaderInterface imageLoader;

    /**
     * Unlike the library's Banner, no pager or indicator is built here, so the view has no
     * children and the image loader is never asked for a page.
     */
    public Banner(Context context) {
        super(context);
    }

    public Banner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Banner(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public Banner setImageLoader(ImageLoaderInterface imageLoader) {
        this.imageLoader = imageLoader;
        return this;
    }
}
