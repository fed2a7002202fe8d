/*
 * Supplies RecordListFragment with the endpoint, a three-line row per comment (the book title in
 * 《》, the comment text and its time text) and the hint shown for an empty list.
 */
package fragment;

import android.support.v4.app.Fragment;

import org.json.JSONObject;

/** 我的评论: the comments the user wrote, with their book and time. */
public class MyCommentsFragment extends RecordListFragment {

    public static Fragment newInstance() {
        return new MyCommentsFragment();
    }

    @Override
    protected String url() {
        return "https://api.reader.example/p/member_my_comment.php";
    }

    @Override
    protected String[] row(JSONObject item) {
        return new String[]{"《" + item.optString("title") + "》", item.optString("content"), item.optString("time_text")};
    }

    @Override
    protected String emptyHint() {
        return "暂无评论";
    }
}
