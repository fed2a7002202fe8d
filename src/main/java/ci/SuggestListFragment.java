/*
 * Supplies the suggestion list's endpoint, row cells and empty text to RecordListFragment, which
 * does the loading and showing.
 */
package ci;

import org.json.JSONObject;

import fragment.RecordListFragment;

/** 我的意见: the suggestions the user sent, newest first, with the answer when there is one. */
public class SuggestListFragment extends RecordListFragment {

    @Override
    protected String url() {
        return "https://api.reader.example/p/member_suggest_list.php";
    }

    @Override
    protected String[] row(JSONObject item) {
        String reply = item.optString("reply");
        // optString gives an empty string for a missing key, so a reply that is absent or blank
        // both show the placeholder as the third cell.
        return new String[]{item.optString("content"), item.optString("time"), reply.isEmpty() ? "待回复" : reply};
    }

    @Override
    protected String emptyHint() {
        return "暂无意见";
    }
}
