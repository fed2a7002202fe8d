/*
 * Turns each bracketed emotion key in a comment into an inline image: a pattern finds the keys,
 * and EmotionHelper supplies the drawable for each one.
 */
package util;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ImageSpan;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Draws the emotion keys of a comment's text ("[微笑]") as their images. */
public final class CommentTextParser {
    /**
     * Matches one bracket pair with no brackets inside, so "[a][b]" yields two keys, and "[[a]"
     * yields only "[a]".
     */
    private static final Pattern KEY = Pattern.compile("\\[[^\\[\\]]+\\]");

    private CommentTextParser() {
    }

    public static SpannableString parse(String content, Context context, EmotionHelper helper) {
        SpannableString text = new SpannableString(content == null ? "" : content);
        // 20 density-independent pixels; at density 2 this is 40 px.
        int size = (int) (20 * context.getResources().getDisplayMetrics().density);
        Matcher m = KEY.matcher(text);
        while (m.find()) {
            Drawable drawable = helper.getDrawable(m.group(), size);
            if (drawable != null) {
                text.setSpan(new ImageSpan(drawable), m.start(), m.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        return text;
    }
}
