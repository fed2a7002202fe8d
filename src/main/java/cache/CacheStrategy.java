package cache;

import com.bumptech.glide.load.engine.DiskCacheStrategy;

/** The disk cache choices of image loads (Glide's DiskCacheStrategy). */
public final class CacheStrategy {

    /** Nothing is cached on disk. */
    public static final DiskCacheStrategy NONE = DiskCacheStrategy.NONE;

    private CacheStrategy() {
    }
}
