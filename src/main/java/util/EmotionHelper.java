/*
 * Holds the emoji keypad as two parallel arrays: index i of KEYS is the text written into a
 * comment, and index i of RES_IDS is its picture. The static getters serve the keypad by position.
 * getDrawable goes the other way, from a key found in text to its sized drawable, as
 * CommentTextParser uses it.
 */
package util;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;

import com.ralbelio.bsread.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The emoji keypad: each emotion is written in a comment as its key text ("[微笑]") and drawn
 * from its drawable.
 */
public class EmotionHelper {
    /**
     * Must keep the same length and order as RES_IDS, since both arrays are read with the same
     * index.
     */
    private static final String[] KEYS = {"[微笑]", "[大笑]", "[害羞]", "[流泪]", "[生气]", "[惊讶]", "[点赞]", "[爱心]"};
    private static final int[] RES_IDS = {R.drawable.emotion_smile, R.drawable.emotion_laugh, R.drawable.emotion_shy,
            R.drawable.emotion_cry, R.drawable.emotion_angry, R.drawable.emotion_surprise, R.drawable.emotion_like,
            R.drawable.emotion_heart};

    private final Context context;

    public EmotionHelper(Context context) {
        this.context = context;
    }

    /** The drawable ids of the keypad, in order. */
    public static List<Integer> getEmotions() {
        List<Integer> list = new ArrayList<>();
        for (int id : RES_IDS) {
            list.add(id);
        }
        return list;
    }

    /**
     * A position outside 0 to 7 throws ArrayIndexOutOfBoundsException, here and in the two getters
     * below.
     */
    public static String getEmotionKey(int position) {
        return KEYS[position];
    }

    public static String getEmotionName(int position) {
        return KEYS[position];
    }

    public static int getEmotionResId(int position) {
        return RES_IDS[position];
    }

    /** The drawable of an emotion key, sized to size pixels; null if the key is not an emotion. */
    public Drawable getDrawable(String key, int size) {
        // Exact string match against KEYS, so the brackets must be part of the key.
        int index = Arrays.asList(KEYS).indexOf(key);
        if (index < 0) {
            return null;
        }
        Drawable drawable = ContextCompat.getDrawable(context, RES_IDS[index]);
        if (drawable != null) {
            drawable.setBounds(0, 0, size, size);
        }
        return drawable;
    }
}
