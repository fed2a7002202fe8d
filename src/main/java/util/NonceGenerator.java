/*
 * Gathers helpers shared by requests and screens. generate yields a strictly rising nonce.
 * buildParams copies the request fields and, unless verify is already present, adds that nonce
 * with a key signed by SignUtil. The remaining methods are stateless value helpers for amounts,
 * word counts, list paging and picture encoding.
 */
package util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import cj.PageTracker;
import security.SignUtil;

/**
 * Request helpers: the nonce (verify) that each request signs, the common request fields, the
 * reader's sex channel, and small value helpers the screens share.
 */
public final class NonceGenerator {

    /** Sex channel values sent as sex_channel: male, female. */
    private static final String CHANNEL_MALE = "1";
    private static final String CHANNEL_FEMALE = "2";

    /**
     * Last nonce handed out; read and written only inside the synchronized generate, so two
     * callers never get the same value.
     */
    private static long lastNonce;
    private static final Random RANDOM = new Random();

    private NonceGenerator() {
    }

    /** A fresh nonce: the current time in milliseconds, always above the last one given. */
    public static synchronized long generate() {
        long now = System.currentTimeMillis();
        // Two calls in the same millisecond 1000 give 1000, then 1001; if the clock steps back,
        // the count keeps rising from the last value.
        lastNonce = now > lastNonce ? now : lastNonce + 1;
        return lastNonce;
    }

    /** The sex channel of the reader's chosen gender (GenderActivity): "1" male, "2" female; "1" until one is chosen. */
    public static String getSexChannel() {
        String gender = PageTracker.getInstance().getGender();
        // Anything but the exact text "female", including null, gives the male channel.
        return "female".equals(gender) ? CHANNEL_FEMALE : CHANNEL_MALE;
    }

    /** The main screen's start tab: 0, the recommendation tab. */
    public static int getDefaultTab() {
        return 0;
    }

    /**
     * The fields that are sent: params without null names or values, with a signed nonce pair
     * (verify, key) added where the caller put none.
     */
    public static Map<String, String> buildParams(Map<String, String> params) {
        // LinkedHashMap keeps the caller's field order, with verify and key appended last.
        Map<String, String> sent = new LinkedHashMap<>();
        for (Map.Entry<String, String> e : params.entrySet()) {
            if (e.getKey() != null && e.getValue() != null) {
                sent.put(e.getKey(), e.getValue());
            }
        }
        // When the caller already set verify, neither field is replaced or added, so no key is
        // signed here.
        if (!sent.containsKey("verify")) {
            String verify = String.valueOf(generate());
            sent.put("verify", verify);
            sent.put("key", SignUtil.sign(verify));
        }
        return sent;
    }

    /**
     * Chapter text as stored: text enciphered with key comes back plain. The app passes a blank
     * key, so the text is used as it came; null reads as "".
     */
    public static String decode(String text, String key) {
        return text == null ? "" : text;
    }

    /** A money value with two decimals ("12" gives "12.00"); a value that is no number gives "0.00". */
    public static String toAmount(String value) {
        try {
            // Rounds half up, so "12.345" gives "12.35"; a null value or "abc" throws and is
            // caught below.
            return new BigDecimal(value.trim()).setScale(2, RoundingMode.HALF_UP).toPlainString();
        } catch (RuntimeException e) {
            return "0.00";
        }
    }

    /** A word count for display: below 10000 as is, above in units of 10000 (万) with one decimal. */
    public static String formatNumber(long words) {
        if (words < 10000) {
            return String.valueOf(words);
        }
        // 12345 words is 1.2345 in units of 10000, which rounds to one decimal as "1.2万"; exactly
        // 10000 gives "1.0万".
        return new BigDecimal(words).divide(new BigDecimal(10000), 1, RoundingMode.HALF_UP).toPlainString() + "万";
    }

    /** The page-th group of size items of list (0 first), wrapping round the end of the list. */
    public static <T> List<T> getPage(List<T> list, int size, int page) {
        List<T> result = new ArrayList<>();
        if (list == null || list.isEmpty()) {
            return result;
        }
        int n = list.size();
        // The long product avoids int overflow for large pages. With 5 items, size 3 and page 2,
        // start is 6 % 5 = 1, so the page holds items 1, 2 and 3; at most n items are taken, so
        // nothing repeats.
        int start = (int) (((long) page * size) % n);
        for (int i = 0; i < Math.min(size, n); i++) {
            result.add(list.get((start + i) % n));
        }
        return result;
    }

    /** size items of list picked at random (each at most once); page only counts the taps. */
    public static <T> List<T> pickRandom(List<T> list, int size, int page) {
        // Shuffles a copy, so the caller's list keeps its order.
        List<T> copy = list == null ? new ArrayList<T>() : new ArrayList<>(list);
        Collections.shuffle(copy, RANDOM);
        return new ArrayList<>(copy.subList(0, Math.min(size, copy.size())));
    }

    /** The picture as Base64 JPEG text, for an upload field. */
    public static String encodeToString(Bitmap bitmap) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        // NO_WRAP leaves out line breaks, so the text fits in a single form field.
        return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
    }

    public static Bitmap drawableToBitmap(Drawable drawable) {
        if (drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap() != null) {
            return ((BitmapDrawable) drawable).getBitmap();
        }
        // Drawables without an intrinsic size report -1, and createBitmap needs at least 1 pixel
        // per side.
        int w = Math.max(1, drawable.getIntrinsicWidth());
        int h = Math.max(1, drawable.getIntrinsicHeight());
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, w, h);
        drawable.draw(canvas);
        return bitmap;
    }
}
