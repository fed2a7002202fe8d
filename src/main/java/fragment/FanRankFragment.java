/*
 * Loads one fan ranking once, when the view is built. onCreateView reads the type and book id from
 * the arguments, sets up an empty adapter and calls loadFans. loadFans posts the signed request
 * and fills the adapter from the reply. There is no paging or refresh; each new view sends a new
 * request.
 */
package fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.ralbelio.bsread.R;
import com.ralbelio.bsread.bean.personal.FanInfo;

import api.ApiResponse;
import listadapter.FanListAdapter;
import network.PostRequest;
import network.RequestManager;
import security.SignUtil;
import util.NonceGenerator;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** One tab of a book's fan ranking (type "week", "month" or "all"), from book_fans.php. */
public class FanRankFragment extends Fragment {
    private String type;
    private String bookId;
    private FanListAdapter adapter;
    private TextView emptyText;

    public static Fragment newInstance(String type, String bid) {
        FanRankFragment fragment = new FanRankFragment();
        Bundle args = new Bundle();
        args.putString("type", type);
        args.putString("bid", bid);
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_fan_rank, container, false);
        // Arguments must be set, so the fragment has to come from newInstance.
        type = getArguments().getString("type");
        bookId = getArguments().getString("bid");
        ListView listView = (ListView) view.findViewById(R.id.lv_fan_rank);
        emptyText = (TextView) view.findViewById(R.id.tv_fan_rank_empty);
        adapter = new FanListAdapter(getActivity(), new ArrayList<FanInfo>());
        listView.setAdapter(adapter);
        loadFans();
        return view;
    }

    private void loadFans() {
        String verify = String.valueOf(NonceGenerator.generate());
        Map<String, String> params = new HashMap<>();
        params.put("bid", bookId);
        // verify and key are made from the same nonce for each request.
        params.put("key", SignUtil.sign(verify));
        params.put("verify", verify);
        params.put("type", type);
        PostRequest request = new PostRequest(Request.Method.POST, "https://api.reader.example/book_fans.php", params,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String s) {
                        // A reply that arrives after the fragment is detached is ignored, so the
                        // adapter and empty text of a gone view are not touched.
                        if (!isAdded()) {
                            return;
                        }
                        ApiResponse response = new ApiResponse(s);
                        // A reply that is not a success changes nothing, so the list stays empty
                        // and the empty text stays as the layout left it.
                        if (response.isSuccess()) {
                            List<FanInfo> fans = FanInfo.parseList(response.getDataArray());
                            // At most 30 fans are shown: 45 parsed fans gives the first 30 in the
                            // server's order.
                            if (fans.size() > 30) {
                                fans = fans.subList(0, 30);
                            }
                            adapter.setData(fans);
                            emptyText.setVisibility(fans.isEmpty() ? View.VISIBLE : View.GONE);
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                if (isAdded()) {
                    // On a network error the empty text is shown over whatever the list holds.
                    emptyText.setVisibility(View.VISIBLE);
                }
            }
        });
        RequestManager.getInstance(getActivity()).add(request);
    }
}
