/*
 * Opens SearchActivity against the test server and walks one search. It checks the saved history
 * and the hot words on opening, that an empty keyword sends nothing, that a keyword's results
 * match the catalogue and join the history, and that clearing the history empties both the list
 * and SearchHistoryStore. matches recounts the catalogue by the same title-or-author rule, so the
 * expected result count follows the seed data.
 */
package com.ralbelio.bsread.activity.search;

import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.ralbelio.bsread.R;
import com.ralbelio.jframework.widget.flowlayout.FlowLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import store.SearchHistoryStore;
import support.AppTestBase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class SearchActivityTest extends AppTestBase {

    /** The catalogue's books whose title or author holds kw. */
    private int matches(String kw) {
        int n = 0;
        // Every catalogue book needs title and author strings here: get gives null for a missing
        // one, and the call on that null throws.
        for (com.google.gson.JsonElement e : server.state().books()) {
            com.google.gson.JsonObject b = e.getAsJsonObject();
            if (b.get("title").getAsString().contains(kw) || b.get("author").getAsString().contains(kw)) {
                n++;
            }
        }
        return n;
    }

    @Test
    public void searchListsTheServersMatchesAndKeepsTheKeyword() {
        // Written before the activity starts so that the activity loads it into the history list.
        new SearchHistoryStore(app).add("星河").commit();
        SearchActivity activity = Robolectric.buildActivity(SearchActivity.class).setup().visible().get();
        awaitCall("search_rec.php");
        ListView history = (ListView) activity.findViewById(R.id.search_record_list);
        assertEquals(1, history.getAdapter().getCount());
        assertEquals("星河", history.getAdapter().getItem(0));
        FlowLayout hotWords = (FlowLayout) activity.findViewById(R.id.flow_layout);
        // At most 9 hot words are shown, fewer when the catalogue holds fewer books.
        assertEquals(Math.min(9, server.state().books().size()), hotWords.getChildCount());

        // an empty keyword is not searched
        activity.findViewById(R.id.navigation_more).performClick();
        // Waiting for all queued requests first means that a search.php call, had one been sent,
        // would be recorded before the check.
        awaitReplies();
        assertTrue(server.callsTo("search.php").isEmpty());

        ((EditText) activity.findViewById(R.id.navigation_edit)).setText("林墨");
        // The result area shows as soon as text is typed, before any search.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.search_result_LL).getVisibility());
        activity.findViewById(R.id.navigation_more).performClick();
        assertEquals("林墨", awaitCall("search.php").param("kw"));
        ListView results = (ListView) activity.findViewById(R.id.lv_searchResult);
        assertEquals(matches("林墨"), results.getAdapter().getCount());
        // The history now holds 星河 and the new 林墨.
        assertEquals(2, history.getAdapter().getCount());
        assertTrue(new SearchHistoryStore(app).getAll().contains("林墨"));

        // clearing the history empties it, in the list and in the store
        ((EditText) activity.findViewById(R.id.navigation_edit)).setText("");
        activity.findViewById(R.id.delete_history).performClick();
        assertEquals(0, history.getAdapter().getCount());
        assertEquals(null, new SearchHistoryStore(app).getAll());
    }
}
