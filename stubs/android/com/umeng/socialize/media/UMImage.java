package com.umeng.socialize.media;

import android.content.Context;

/**
 * Stand-in for UMeng share SDK's UMImage: the picture of a share, by URL or by resource.
 */
public class UMImage {

    private String imageUrl;
    private int imageResource;

    public UMImage(Context context, String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public UMImage(Context context, int imageResource) {
        this.imageResource = imageResource;
    }
}
