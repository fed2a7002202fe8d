/*
 * Passes Glide.with through, so callers get Glide's request manager for the given context and
 * build each load on it.
 */
package image;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;

/**
 * The app's one door to image loading: a Glide request manager for the given context, on which the
 * callers build their load (load, centerCrop, placeholder, transform, into ...).
 */
public class ImageLoader {

    public static RequestManager with(Context context) {
        return Glide.with(context);
    }
}
