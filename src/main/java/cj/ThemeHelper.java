/*
 * Maps a theme number to its page colour and builds the list of themes for the picker. The numbers
 * are indexes into one colour table, and the night theme is its last entry.
 */
package cj;

import android.view.View;

import java.util.ArrayList;
import java.util.List;

import cf.Theme;

/**
 * The reader's page themes: five day backgrounds (0-4) and the night one (5, the last).
 */
public class ThemeHelper {
    /**
     * NIGHT must stay the index of the last entry in BACKGROUNDS.
     */
    public static final int NIGHT = 5;
    private static final int[] BACKGROUNDS = {
            0xFFF5F1E8, // paper
            0xFFE8F3E0, // green
            0xFFF6E6C8, // parchment
            0xFFDDE8F2, // blue
            0xFFF3DDE2, // pink
            0xFF1C1C1E  // night
    };

    /** Page background colour of a theme; out-of-range values give theme 0. */
    public static int background(int theme) {
        // A saved number outside 0-5, such as -1 or 7, falls back to theme 0, so a bad stored
        // value never throws.
        return BACKGROUNDS[theme >= 0 && theme < BACKGROUNDS.length ? theme : 0];
    }

    /** Colours the reader's root view with the theme's background. */
    public static void apply(int theme, View root) {
        if (root != null) {
            root.setBackgroundColor(background(theme));
        }
    }

    /** All themes in order, night last; current is the theme in use (the list is the same for all). */
    public static List<Theme> themesFor(int current) {
        // New Theme objects are made on each call, one per colour in table order, so index i in
        // the list is theme i.
        List<Theme> themes = new ArrayList<Theme>();
        for (int background : BACKGROUNDS) {
            themes.add(new Theme(background));
        }
        return themes;
    }
}
