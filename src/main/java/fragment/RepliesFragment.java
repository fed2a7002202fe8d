/*
 * Lists the replies others wrote to the user. Each title is the replier's name with a fixed
 * suffix, the detail is the reply text and the value is the server's time_text; no extra
 * parameters are sent.
 */
package fragment;

import android.support.v4.app.Fragment;

import org.json.JSONObject;

/** 回复我的: the replies others wrote to the user's comments. */
public class RepliesFragment extends RecordListFragment {

    public static Fragment newInstance() {
        return new RepliesFragment();
    }

    @Override
    protected String url() {
        return "https://api.reader.example/p/member_my_reply.php";
    }

    @Override
    protected String[] row(JSONObject item) {
        return new String[]{item.optString("name") + " 回复了你", item.optString("content"), item.optString("time_text")};
    }

    @Override
    protected String emptyHint() {
        return "暂无回复";
    }
}
