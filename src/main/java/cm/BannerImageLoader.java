/*
 * Loads each banner page's picture for the Banner widget by handing its path, as a string, to
 * Glide, which loads it into the given ImageView.
 */
package cm;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.youth.banner.loader.ImageLoader;

/**
 * Shows a banner page's picture (a URL) with Glide, for the channel home's Banner.
 */
public class BannerImageLoader extends ImageLoader {

    @Override
    public void displayImage(Context context, Object path, ImageView imageView) {
        // path is turned into a string with String.valueOf, so a null path is passed to Glide as
        // the string "null".
        Glide.with(context).load(String.valueOf(path)).into(imageView);
    }
}
