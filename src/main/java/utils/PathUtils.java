/*
 * Resolves an image Uri to a file path. File Uris give their path directly, and content Uris are
 * queried for the MediaStore DATA column. Any other scheme or failure gives null.
 */
package utils;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

/**
 * Turns a picture's Uri into a file path.
 */
public class PathUtils {

    /** The file path of a file:// Uri, or the DATA column of a content:// Uri (null if unknown). */
    public static String getPath(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        // The scheme comparison ignores case, so "FILE" is treated the same.
        if ("file".equalsIgnoreCase(uri.getScheme())) {
            return uri.getPath();
        }
        if ("content".equalsIgnoreCase(uri.getScheme())) {
            String[] projection = {MediaStore.Images.Media.DATA};
            Cursor cursor = null;
            try {
                cursor = context.getContentResolver().query(uri, projection, null, null, null);
                if (cursor != null && cursor.moveToFirst()) {
                    int index = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
                    if (index >= 0) {
                        return cursor.getString(index);
                    }
                }
            } catch (RuntimeException e) {
                return null;
            } finally {
                // Runs on every exit, including the early return of the path, so an opened cursor
                // is always closed.
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        return null;
    }
}
