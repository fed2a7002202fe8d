/*
 * Approximates a Gaussian blur on a bitmap by running a row-and-column box blur three times over
 * an int array of its ARGB pixels. blur copies the pixels out and alternates boxBlur between two
 * arrays whose roles swap on each call, then writes the result back into the bitmap. boxBlur
 * writes its output transposed, so two calls with width and height swapped blur the rows, then the
 * columns, and restore the original layout. clamp repeats the edge pixels for windows that reach
 * past either end of a row.
 */
package blur;

import android.graphics.Bitmap;

/**
 * Blurs a picture: three passes of a box blur of the given radius in each direction, which comes
 * close to a Gaussian blur.
 */
public class ImageBlurUtil {

    /**
     * @param canReuseInBitmap true to blur the given bitmap itself (it must be mutable), false to
     *                         blur a copy
     */
    public static Bitmap blur(Bitmap sentBitmap, int radius, boolean canReuseInBitmap) {
        // The copy is created mutable so that setPixels can write into it; when the source reports
        // no config, the copy uses ARGB_8888.
        Bitmap bitmap = canReuseInBitmap ? sentBitmap : sentBitmap.copy(sentBitmap.getConfig() == null
                ? Bitmap.Config.ARGB_8888 : sentBitmap.getConfig(), true);
        // A radius below 1 returns without blurring, but the result is still a copy when
        // canReuseInBitmap is false.
        if (radius < 1) {
            return bitmap;
        }
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int[] pixels = new int[w * h];
        int[] buffer = new int[w * h];
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        // In each pass the first call reads pixels (w by h) and leaves its blurred rows transposed
        // in buffer (h by w). The second call blurs buffer's rows, which are the original columns,
        // and transposes them back into pixels.
        for (int pass = 0; pass < 3; pass++) {
            boxBlur(pixels, buffer, w, h, radius);
            boxBlur(buffer, pixels, h, w, radius);
        }
        bitmap.setPixels(pixels, 0, w, 0, 0, w, h);
        return bitmap;
    }

    /**
     * Blurs each row of in (width w, height h) and writes it transposed into out, so that a second
     * call blurs the columns and transposes back.
     */
    private static void boxBlur(int[] in, int[] out, int w, int h, int radius) {
        // Worked example: radius 2 gives a window of 5. The first sum covers indices -2..2, which
        // clamp turns into 0,0,0,1,2, so the first pixel is counted three times.
        int window = radius * 2 + 1;
        for (int y = 0; y < h; y++) {
            int row = y * w;
            int a = 0, r = 0, g = 0, b = 0;
            for (int i = -radius; i <= radius; i++) {
                int p = in[row + clamp(i, w)];
                // The unsigned shift keeps alpha in 0..255 even when its top bit is set.
                a += p >>> 24;
                r += (p >> 16) & 0xff;
                g += (p >> 8) & 0xff;
                b += p & 0xff;
            }
            for (int x = 0; x < w; x++) {
                // Each channel is the integer average of the window, so it stays in 0..255 and
                // needs no mask before shifting. The index x*h+y writes the pixel transposed.
                out[x * h + y] = ((a / window) << 24) | ((r / window) << 16) | ((g / window) << 8) | (b / window);
                // Slides the window one step: it adds the pixel entering on the right and drops
                // the one leaving on the left, with both indices clamped to the row's ends.
                int add = in[row + clamp(x + radius + 1, w)];
                int remove = in[row + clamp(x - radius, w)];
                a += (add >>> 24) - (remove >>> 24);
                r += ((add >> 16) & 0xff) - ((remove >> 16) & 0xff);
                g += ((add >> 8) & 0xff) - ((remove >> 8) & 0xff);
                b += (add & 0xff) - (remove & 0xff);
            }
        }
    }

    /**
     * Keeps i within 0..size-1.
     */
    private static int clamp(int i, int size) {
        return i < 0 ? 0 : (i >= size ? size - 1 : i);
    }
}
