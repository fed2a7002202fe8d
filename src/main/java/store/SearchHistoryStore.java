/*
 * Keeps typed keywords in one private SharedPreferences file under a single key. getAll and add
 * work on a copy of the stored set, add hands back an uncommitted editor, and clear commits
 * immediately.
 */
package store;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashSet;
import java.util.Set;

/**
 * The search keywords typed so far, kept as a string set in SharedPreferences. add returns the
 * editor to commit; clear writes at once.
 */
public class SearchHistoryStore {
    private static final String PREFS = "search_history";
    private static final String KEY = "keywords";
    private final SharedPreferences prefs;

    public SearchHistoryStore(Context context) {
        prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /** A copy of the stored keywords, or null when none was ever stored. */
    public Set<String> getAll() {
        Set<String> stored = prefs.getStringSet(KEY, null);
        // The set SharedPreferences returns must not be modified, so a fresh HashSet is handed out
        // instead.
        return stored == null ? null : new HashSet<String>(stored);
    }

    /** Adds the keyword to the stored set; the caller commits the returned editor. */
    public SharedPreferences.Editor add(String keyword) {
        Set<String> all = getAll();
        if (all == null) {
            all = new HashSet<String>();
        }
        // A keyword already present is not added twice, and the set keeps no order of entry.
        all.add(keyword);
        // Nothing is stored until the caller commits or applies this editor.
        return prefs.edit().putStringSet(KEY, all);
    }

    public void clear() {
        // commit writes synchronously. Afterwards getAll returns null, not an empty set.
        prefs.edit().remove(KEY).commit();
    }
}
