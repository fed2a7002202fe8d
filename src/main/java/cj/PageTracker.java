/*
 * Keeps the reader's choices in the private preferences file "page_tracker" through one instance,
 * which is rebuilt when the module's Context changes. Single values are stored under fixed keys
 * with defaults for first use. Each book's marks are stored as one JSON array string under
 * "marks_" plus the book id: getMarks parses it into Mark objects, and addMark reads the list,
 * appends the new mark and writes the whole array back. All writes use apply, so they are queued
 * to disk without blocking the caller.
 */
package cj;

import android.content.Context;
import android.content.SharedPreferences;

import cf.Mark;

import cm.ModuleInitializer;
import cm.ScreenUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * What the reader chose and where they went, kept in the settings file "page_tracker": the gender
 * picked on first start, the last main tab page shown, the reading settings (brightness, font
 * size, theme, volume keys) and the bookmarks of each book.
 */
public class PageTracker {
    private static final String FILE = "page_tracker";
    private static final String KEY_GENDER = "gender";
    private static final String KEY_PAGE = "page";
    private static final String KEY_BRIGHTNESS = "brightness";
    private static final String KEY_AUTO_BRIGHTNESS = "autoBrightness";
    private static final String KEY_FONT_SIZE = "fontSize";
    private static final String KEY_THEME = "theme";
    private static final String KEY_VOLUME_TURN = "volumeTurn";
    private static final String KEY_MARKS = "marks_";

    private static PageTracker instance;
    private final Context context;
    private final SharedPreferences preferences;

    private PageTracker(Context context) {
        this.context = context;
        preferences = context.getSharedPreferences(FILE, Context.MODE_PRIVATE);
    }

    public static synchronized PageTracker getInstance() {
        Context context = ModuleInitializer.getContext();
        // Comparing against the current Context means a new module Context gets fresh preferences,
        // and the old Context is not held.
        if (instance == null || instance.context != context) {
            instance = new PageTracker(context);
        }
        return instance;
    }

    public boolean isGenderSet() {
        // Any saved value counts, so after saveGender the check is true even for an empty string.
        return preferences.contains(KEY_GENDER);
    }

    public void saveGender(String gender) {
        preferences.edit().putString(KEY_GENDER, gender).apply();
    }

    /**
     * "male" or "female" as saved by the gender screen; null before.
     */
    public String getGender() {
        return preferences.getString(KEY_GENDER, null);
    }

    public void trackPage(String page) {
        preferences.edit().putString(KEY_PAGE, page).apply();
    }

    /**
     * Manual reading brightness, 0-100.
     */
    public int getBrightness() {
        // Until the user moves the slider, the manual brightness is the middle of 0-100.
        return preferences.getInt(KEY_BRIGHTNESS, 50);
    }

    public void setBrightness(int brightness) {
        preferences.edit().putInt(KEY_BRIGHTNESS, brightness).apply();
    }

    public boolean isAutoBrightness() {
        // Automatic brightness is on until the user turns it off.
        return preferences.getBoolean(KEY_AUTO_BRIGHTNESS, true);
    }

    public void setAutoBrightness(boolean autoBrightness) {
        preferences.edit().putBoolean(KEY_AUTO_BRIGHTNESS, autoBrightness).apply();
    }

    /**
     * Reading font size in px; by default the middle step of the reader's scale (12 + 1.7 * 5 dp).
     */
    public int getFontSize() {
        // The default is 12 + 8.5 = 20.5 dp, turned to px for this screen by ScreenUtil, so it
        // differs between devices until a size is saved.
        return preferences.getInt(KEY_FONT_SIZE, ScreenUtil.dpToPx(12 + 1.7f * 5));
    }

    public int getTheme() {
        // Theme 0, the first day background in ThemeHelper, is used until one is chosen.
        return preferences.getInt(KEY_THEME, 0);
    }

    public void setTheme(int theme) {
        preferences.edit().putInt(KEY_THEME, theme).apply();
    }

    public void setFontSize(int fontSize) {
        preferences.edit().putInt(KEY_FONT_SIZE, fontSize).apply();
    }

    public boolean isVolumeTurn() {
        return preferences.getBoolean(KEY_VOLUME_TURN, false);
    }

    public void setVolumeTurn(boolean volumeTurn) {
        preferences.edit().putBoolean(KEY_VOLUME_TURN, volumeTurn).apply();
    }

    /**
     * The book's marks in the order they were added.
     */
    public List<Mark> getMarks(String bookId) {
        List<Mark> marks = new ArrayList<Mark>();
        try {
            // A book with no marks saved reads as "[]", so the result is an empty list, never
            // null.
            JSONArray array = new JSONArray(preferences.getString(KEY_MARKS + bookId, "[]"));
            for (int i = 0; i < array.length(); i++) {
                JSONObject object = array.getJSONObject(i);
                Mark mark = new Mark();
                mark.setChapter(object.optInt("chapter"));
                mark.setStartPos(object.optInt("startPos"));
                mark.setEndPos(object.optInt("endPos"));
                mark.setTitle(object.optString("title"));
                mark.setContent(object.optString("content"));
                marks.add(mark);
            }
        } catch (JSONException e) {
            // If the stored text can't be parsed, the marks read before the error are returned.
            e.printStackTrace();
        }
        return marks;
    }

    /**
     * Adds the mark unless the book already has one at the same chapter and start position.
     */
    public boolean addMark(String bookId, Mark mark) {
        List<Mark> marks = getMarks(bookId);
        for (Mark old : marks) {
            // For example, a saved mark at chapter 3 and start 1200 blocks a new one at chapter 3
            // and start 1200 even with a different end, and false is returned.
            if (old.getChapter() == mark.getChapter() && old.getStartPos() == mark.getStartPos()) {
                return false;
            }
        }
        marks.add(mark);
        // The whole list, old marks and new, is written again as one array, so the order of adding
        // is kept.
        JSONArray array = new JSONArray();
        try {
            for (Mark each : marks) {
                JSONObject object = new JSONObject();
                object.put("chapter", each.getChapter());
                object.put("startPos", each.getStartPos());
                object.put("endPos", each.getEndPos());
                object.put("title", each.getTitle());
                object.put("content", each.getContent());
                array.put(object);
            }
        } catch (JSONException e) {
            // When building the array fails, nothing is written and the stored marks stay as they
            // were.
            return false;
        }
        preferences.edit().putString(KEY_MARKS + bookId, array.toString()).apply();
        return true;
    }

    public void clearMarks(String bookId) {
        // Only this book's marks key is removed; the other books and settings stay.
        preferences.edit().remove(KEY_MARKS + bookId).apply();
    }
}
