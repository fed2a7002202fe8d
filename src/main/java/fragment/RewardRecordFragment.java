/*
 * Lists reward records. The type given to newInstance is kept in the arguments, sent as "type"
 * with every request, and chooses the empty hint. Each row shows the book title in 《》, the name
 * and time, and the amount followed by 书币.
 */
package fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import org.json.JSONObject;

import java.util.Map;

/** Reward records: type "1" the rewards the user gave, "2" those the user's books received. */
public class RewardRecordFragment extends RecordListFragment {
    public static final String TYPE_GIVEN = "1";
    public static final String TYPE_RECEIVED = "2";

    public static Fragment newInstance(String type) {
        RewardRecordFragment fragment = new RewardRecordFragment();
        Bundle args = new Bundle();
        args.putString("type", type);
        fragment.setArguments(args);
        return fragment;
    }

    private String type() {
        // With no arguments, or no stored "type", it falls back to TYPE_GIVEN, so a fragment built
        // without newInstance lists given rewards.
        return getArguments() == null ? TYPE_GIVEN : getArguments().getString("type", TYPE_GIVEN);
    }

    @Override
    protected String url() {
        return "https://api.reader.example/p/member_reward_record.php";
    }

    @Override
    protected void addParams(Map<String, String> params) {
        params.put("type", type());
    }

    @Override
    protected String[] row(JSONObject item) {
        // optString gives "" for a missing key, so a row holds no null, only blank parts.
        return new String[]{"《" + item.optString("title") + "》", item.optString("name") + "  " + item.optString("time"),
                item.optString("money") + "书币"};
    }

    @Override
    protected String emptyHint() {
        return TYPE_RECEIVED.equals(type()) ? "暂无收到的打赏" : "暂无打赏记录";
    }
}
