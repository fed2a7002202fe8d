/*
 * Encodes the text with ZXing's QRCodeWriter into a BitMatrix of the requested size, copies it
 * pixel by pixel into an ARGB bitmap, then draws the optional logo scaled into the centre.
 */
package tools;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;

import java.util.EnumMap;
import java.util.Map;

/** QR codes (ZXing): a square bitmap of the text, with a logo in its middle. */
public class QrCodeUtils {

    /** size: the side in pixels; logo may be null. Null when the text cannot be encoded. */
    public static Bitmap generateQrCode(String text, int size, Bitmap logo) {
        Map<EncodeHintType, Object> hints = new EnumMap<>(EncodeHintType.class);
        hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
        // high correction, so that the logo over the middle does not stop a reader
        hints.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.H);
        // Sets a quiet zone of one module around the code.
        hints.put(EncodeHintType.MARGIN, 1);
        BitMatrix matrix;
        try {
            matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, size, size, hints);
        } catch (WriterException | IllegalArgumentException e) {
            // Anything ZXing refuses, such as an empty text, gives null rather than an exception.
            return null;
        }
        // Pixels are row-major, at index y * size + x: black for a set module, opaque white
        // otherwise. Size 300 fills 90,000 ints.
        int[] pixels = new int[size * size];
        for (int y = 0; y < size; y++) {
            for (int x = 0; x < size; x++) {
                pixels[y * size + x] = matrix.get(x, y) ? 0xFF000000 : 0xFFFFFFFF;
            }
        }
        Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        bitmap.setPixels(pixels, 0, size, 0, 0, size, size);
        if (logo != null) {
            // The logo is scaled to a fifth of the side and centred. Size 300 gives side 60 and
            // left 120, so the logo covers Rect(120, 120, 180, 180), 4% of the area.
            int side = size / 5;
            int left = (size - side) / 2;
            // A null source rect draws the whole logo, stretched to the square whatever its aspect
            // ratio.
            new Canvas(bitmap).drawBitmap(logo, null, new Rect(left, left, left + side, left + side), null);
        }
        return bitmap;
    }
}
