/*
 * Counts a bitmap's pixels into at most 4096 colour boxes and averages each box into a swatch.
 * from() returns a Builder, and generate() or build() makes the single pixel pass. The result is
 * fixed, and getDarkSwatch scans it in its stored order. Pixels with alpha below 128 are skipped,
 * so a fully transparent picture yields no swatches and no dark swatch.
 */
package bitmap;

import android.graphics.Bitmap;
import android.graphics.Color;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Finds the main colours of a picture, as a palette does: the pixels are grouped into colour
 * boxes (4 bits a channel), each box a swatch with its average colour and its number of pixels,
 * most pixels first. The dark swatch is the largest one whose lightness is at most 0.45.
 */
public class BitmapHelper {

    /**
     * Lightness is (max+min)/2 of the channels on a 0 to 1 scale. Pure black is 0; rgb(100,50,20)
     * gives (100+20)/510 ≈ 0.235, which counts as dark.
     */
    private static final float MAX_DARK_LIGHTNESS = 0.45f;

    private final List<ColorSwatch> swatches;

    private BitmapHelper(List<ColorSwatch> swatches) {
        this.swatches = swatches;
    }

    public static Builder from(Bitmap bitmap) {
        return new Builder(bitmap);
    }

    /**
     * All swatches, the most frequent colour first.
     */
    public List<ColorSwatch> getSwatches() {
        // A read-only view, so callers cannot reorder or change the stored swatches.
        return Collections.unmodifiableList(swatches);
    }

    /**
     * The most frequent dark colour, or null when the picture has none.
     */
    public ColorSwatch getDarkSwatch() {
        for (ColorSwatch swatch : swatches) {
            if (swatch.getLightness() <= MAX_DARK_LIGHTNESS) {
                return swatch;
            }
        }
        return null;
    }

    public static class Builder {

        private final Bitmap bitmap;

        private Builder(Bitmap bitmap) {
            this.bitmap = bitmap;
        }

        public BitmapHelper generate() {
            int width = bitmap.getWidth();
            int height = bitmap.getHeight();
            int[] pixels = new int[width * height];
            bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
            Map<Integer, long[]> boxes = new HashMap<Integer, long[]>();
            for (int pixel : pixels) {
                if (Color.alpha(pixel) < 128) {
                    continue;
                }
                int r = Color.red(pixel), g = Color.green(pixel), b = Color.blue(pixel);
                // Keeps the top 4 bits of each channel as a 12-bit key. For example,
                // rgb(200,100,30) gives (12<<8)|(6<<4)|1 = 3169.
                int key = ((r >> 4) << 8) | ((g >> 4) << 4) | (b >> 4);
                long[] sums = boxes.get(key);
                if (sums == null) {
                    sums = new long[4];
                    boxes.put(key, sums);
                }
                // The sums are longs, so a box with many pixels does not overflow; sums[3] counts
                // the pixels.
                sums[0] += r;
                sums[1] += g;
                sums[2] += b;
                sums[3]++;
            }
            List<ColorSwatch> swatches = new ArrayList<ColorSwatch>();
            for (long[] sums : boxes.values()) {
                int count = (int) sums[3];
                // A box exists only once a pixel lands in it, so count is at least 1 and the
                // division never divides by zero. Integer division truncates each average; for
                // example, sums of 301 over 2 pixels give 150.
                swatches.add(new ColorSwatch(Color.rgb((int) (sums[0] / count), (int) (sums[1] / count),
                        (int) (sums[2] / count)), count));
            }
            Collections.sort(swatches, new Comparator<ColorSwatch>() {
                @Override
                public int compare(ColorSwatch a, ColorSwatch b) {
                    // Populations are non-negative pixel counts, so the subtraction cannot
                    // overflow. Collections.sort is stable, so ties keep the HashMap's iteration
                    // order.
                    return b.getPopulation() - a.getPopulation();
                }
            });
            return new BitmapHelper(swatches);
        }

        public BitmapHelper build() {
            return generate();
        }
    }

    public static class ColorSwatch {

        private final int color;
        private final int population;

        ColorSwatch(int color, int population) {
            this.color = color;
            this.population = population;
        }

        public int getColor() {
            return color;
        }

        int getPopulation() {
            return population;
        }

        float getLightness() {
            int r = Color.red(color), g = Color.green(color), b = Color.blue(color);
            return (Math.max(r, Math.max(g, b)) + Math.min(r, Math.min(g, b))) / 510f;
        }
    }
}
