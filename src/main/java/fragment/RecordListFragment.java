/*
 * Loads the user's records with a signed POST each time the fragment resumes or refresh() is
 * called, and fills a SimpleAdapter that reads the shared rows list. Subclasses give the URL, any
 * extra parameters, the three strings for each JSON item and the empty hint. A successful reply
 * replaces the rows. Code 1006 on the visible tab starts the login once, NO_DATA shows the hint,
 * and any other failure shows the server's message. A network error shows a fixed string.
 */
package fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import api.ApiResponse;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.ralbelio.bsread.MyApplication;
import com.ralbelio.bsread.R;

import network.PostRequest;
import network.RequestManager;

import org.json.JSONArray;
import org.json.JSONObject;

import security.SignUtil;

import util.LoginManager;
import util.NonceGenerator;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A list of the user's records from one endpoint (data "list"), loaded when shown and on refresh():
 * each row a title, a detail and a value. The personal tabs (comments, replies, rewards,
 * suggestions) are its kinds.
 */
public abstract class RecordListFragment extends Fragment {
    /**
     * FROM and TO pair by index: the i-th string from row() is stored under FROM[i] and shown in
     * view TO[i], so row() must return at least three values.
     */
    private static final String[] FROM = {"title", "detail", "value"};
    private static final int[] TO = {R.id.record_title, R.id.record_detail, R.id.record_value};

    /**
     * The adapter reads this list directly, so it is cleared and refilled in place, never
     * replaced, before notifyDataSetChanged.
     */
    private final List<Map<String, String>> rows = new ArrayList<>();
    private SimpleAdapter adapter;
    private TextView emptyText;
    /**
     * Nothing in this class sets it back to false, so one fragment instance opens the login at
     * most once.
     */
    private boolean loginAsked;

    protected abstract String url();

    /** The title, detail and value shown for one record. */
    protected abstract String[] row(JSONObject item);

    protected abstract String emptyHint();

    /** Parameters besides the signature and the user's. */
    protected void addParams(Map<String, String> params) {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_personal_list, container, false);
        ListView listView = (ListView) view.findViewById(R.id.personal_list);
        emptyText = (TextView) view.findViewById(R.id.personal_list_empty);
        adapter = new SimpleAdapter(getActivity(), rows, R.layout.item_personal_record, FROM, TO);
        listView.setAdapter(adapter);
        listView.setEmptyView(emptyText);
        return view;
    }

    /** Loads when shown, and again when its screen comes back (e.g. from the login). */
    @Override
    public void onResume() {
        super.onResume();
        refresh();
    }

    /** Loads the list again. */
    public void refresh() {
        // A detached fragment has no activity to give the request queue, so nothing is sent.
        if (getActivity() == null) {
            return;
        }
        // Each request gets a fresh nonce, and "key" is SignUtil's signature of that nonce.
        String verify = String.valueOf(NonceGenerator.generate());
        Map<String, String> params = new HashMap<>();
        params.put("verify", verify);
        params.put("key", SignUtil.sign(verify));
        // A missing uid or token is sent as an empty string rather than left out.
        params.put("uid", orEmpty(MyApplication.getInstance().getUid()));
        params.put("token", orEmpty(MyApplication.getInstance().getToken()));
        // Subclass parameters go in last, so a subclass key replaces any shared key of the same
        // name.
        addParams(params);
        PostRequest request = new PostRequest(Request.Method.POST, url(), params, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // The reply can arrive after the fragment was detached; its views are then left
                // alone.
                if (getActivity() == null) {
                    return;
                }
                ApiResponse apiResponse = new ApiResponse(response);
                if (apiResponse.isSuccess()) {
                    rows.clear();
                    JSONArray list = apiResponse.getData().optJSONArray("list");
                    // A reply without a "list" array leaves rows empty, so the empty view shows
                    // with the hint.
                    for (int i = 0; list != null && i < list.length(); i++) {
                        String[] values = row(list.optJSONObject(i));
                        Map<String, String> row = new HashMap<>();
                        for (int j = 0; j < FROM.length; j++) {
                            row.put(FROM[j], values[j]);
                        }
                        rows.add(row);
                    }
                    adapter.notifyDataSetChanged();
                    // The hint is set even when rows exist, because the ListView shows emptyText
                    // only while the adapter is empty.
                    emptyText.setText(emptyHint());
                } else if (apiResponse.getCode() == 1006 && getUserVisibleHint() && !loginAsked) {
                    // Only the tab on screen asks, once: a tab not shown, or one whose login was
                    // left, shows the server's message.
                    loginAsked = true;
                    LoginManager.getInstance().login(getActivity());
                } else if (apiResponse.getCode() == ApiResponse.NO_DATA) {
                    emptyText.setText(emptyHint());
                } else {
                    emptyText.setText(apiResponse.getMessage());
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // emptyText is null when the view was never created.
                if (emptyText != null) {
                    emptyText.setText(R.string.network_error);
                }
            }
        });
        RequestManager.getInstance(getActivity()).add(request);
    }

    private static String orEmpty(String value) {
        return value == null ? "" : value;
    }
}
