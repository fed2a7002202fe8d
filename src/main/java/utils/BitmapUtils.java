/*
 * Decodes images in two passes. The first pass reads only the dimensions. sampleSize picks a
 * power-of-two reduction from them and the requested size, and the second pass decodes the pixels
 * at that reduction. decodeFile reads a path, and decodeUri reads through the ContentResolver.
 */
package utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import java.io.IOException;
import java.io.InputStream;

/**
 * Decodes pictures scaled down to about the size they are shown or sent at.
 */
public class BitmapUtils {

    /** The picture at path, sampled down to at least reqWidth x reqHeight; null if it cannot be read. */
    public static Bitmap decodeFile(String path, int reqWidth, int reqHeight) {
        if (path == null) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        // With inJustDecodeBounds, the decode returns no bitmap but fills outWidth and outHeight.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        options.inSampleSize = sampleSize(options, reqWidth, reqHeight);
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(path, options);
    }

    /** The picture behind uri, sampled down to at least reqWidth x reqHeight; null if it cannot be read. */
    public static Bitmap decodeUri(Uri uri, Context context, int reqWidth, int reqHeight) {
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            InputStream in = context.getContentResolver().openInputStream(uri);
            try {
                BitmapFactory.decodeStream(in, null, options);
            } finally {
                in.close();
            }
            options.inSampleSize = sampleSize(options, reqWidth, reqHeight);
            // The first pass consumed its stream, so a fresh one is opened for the real decode.
            options.inJustDecodeBounds = false;
            in = context.getContentResolver().openInputStream(uri);
            try {
                return BitmapFactory.decodeStream(in, null, options);
            } finally {
                in.close();
            }
        } catch (IOException | RuntimeException e) {
            // A missing uri, an unreadable stream, or openInputStream returning null (the close
            // then throws) all end here as null.
            return null;
        }
    }

    /** The largest power of two that keeps both sides at or above the requested size. */
    private static int sampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        int sample = 1;
        // For 4000x3000 asked at 1000x700: 2 gives 2000x1500 and 4 gives 1000x750, while 8 would
        // give only 500 wide, so 4 is chosen.
        while (options.outWidth / (sample * 2) >= reqWidth && options.outHeight / (sample * 2) >= reqHeight) {
            sample *= 2;
        }
        return sample;
    }
}
