/*
 * Returns absolute paths of the app's own files folders, creating them if needed. External storage
 * is preferred, and the internal folder is used when there is none.
 */
package utils;

import android.content.Context;

import java.io.File;

/**
 * The app's folders for files it writes itself, such as camera pictures.
 */
public class StorageUtils {

    /** The app's folder on external storage (falls back to the internal one if there is none). */
    public static String getExternalDir(Context context) {
        File dir = context.getExternalFilesDir(null);
        // getExternalFilesDir gives null when shared storage is not available.
        if (dir == null) {
            return getInternalDir(context);
        }
        dir.mkdirs();
        return dir.getAbsolutePath();
    }

    /** The app's private files folder. */
    public static String getInternalDir(Context context) {
        File dir = context.getFilesDir();
        dir.mkdirs();
        return dir.getAbsolutePath();
    }
}
