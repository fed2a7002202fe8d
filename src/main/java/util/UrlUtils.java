/*
 * Builds and starts intents for three jobs: viewing a web address, picking an image from the
 * gallery, and taking a camera photo into a given file. Results of the pickers arrive in the
 * calling activity's onActivityResult under the request codes used here, so that code must expect
 * the same numbers.
 */
package util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;

import java.io.File;

/** Opens addresses in the browser and asks the gallery or the camera for a picture. */
public final class UrlUtils {

    /** Request code of a gallery pick before Android 4.4 (ACTION_PICK). */
    private static final int GALLERY_REQUEST_CODE = 0;
    /** Request code of a gallery pick from Android 4.4 on (ACTION_GET_CONTENT; the result may carry no data). */
    private static final int GALLERY_KITKAT_REQUEST_CODE = 1;

    private UrlUtils() {
    }

    /** Opens address in the browser; an address without a scheme is taken as http. */
    public static void openUrl(Context context, String address) {
        String url = address.contains("://") ? address : "http://" + address;
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        // Starting an activity from a non-activity context needs FLAG_ACTIVITY_NEW_TASK.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /** Asks for an image from the gallery; the result comes back with request code 0 or 1. */
    public static void pickFromGallery(Activity activity) {
        // From API 19, the document picker is used through ACTION_GET_CONTENT; older releases pick
        // straight from the MediaStore image table.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            // CATEGORY_OPENABLE limits the choices to items that can be opened as a stream.
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            intent.setType("image/*");
            activity.startActivityForResult(intent, GALLERY_KITKAT_REQUEST_CODE);
        } else {
            Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            intent.setType("image/*");
            activity.startActivityForResult(intent, GALLERY_REQUEST_CODE);
        }
    }

    /** Asks the camera for a photo written to dir + fileName; the result comes back with requestCode. */
    public static void takePhoto(Activity activity, String dir, String fileName, int requestCode) {
        File folder = new File(dir);
        // Creates the folder first, so the camera app has somewhere to write the file.
        if (!folder.exists()) {
            folder.mkdirs();
        }
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // EXTRA_OUTPUT tells the camera to save the full-size photo at this file rather than
        // return a thumbnail in the result.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(folder, fileName)));
        activity.startActivityForResult(intent, requestCode);
    }
}
