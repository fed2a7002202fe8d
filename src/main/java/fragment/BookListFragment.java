/*
 * Shows the book lists for one tag. onCreateView reads the tag, binds a TagBookAdapter to lists
 * and calls load, which posts a signed request to booklist_tag.php. A successful reply replaces
 * lists with the parsed result and hands it to the adapter; a network error shows the error string
 * in emptyText. onDestroyView sets adapter to null, and onResponse drops any reply that arrives
 * after that.
 */
package fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import api.ApiResponse;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.ralbelio.bsread.R;
import com.ralbelio.bsread.activity.bookcity.BookListContentActivity;

import model.BookListItem;

import network.PostRequest;
import network.RequestManager;

import security.SignUtil;

import tagadapter.TagBookAdapter;

import util.NonceGenerator;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * One tab of the book lists (书单): the lists under the tag it is made with (all lists for ""), from
 * booklist_tag.php. A list opens its page (type "bl").
 */
public class BookListFragment extends Fragment {
    private String tag;
    private TagBookAdapter adapter;
    /**
     * Replaced by a new list on every successful reply. The click listener reads this field, so a
     * tapped position refers to the list last given to the adapter.
     */
    private List<BookListItem> lists = new ArrayList<>();
    private TextView emptyText;

    public static BookListFragment newInstance(String tag) {
        BookListFragment fragment = new BookListFragment();
        Bundle args = new Bundle();
        args.putString("tag", tag);
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Missing arguments or a missing key both fall back to "", which is sent as an empty kw.
        tag = getArguments() == null ? "" : getArguments().getString("tag", "");
        View view = inflater.inflate(R.layout.fragment_classify_books, container, false);
        ListView listView = (ListView) view.findViewById(R.id.lv_classifyBooks);
        emptyText = (TextView) view.findViewById(R.id.tv_classifyEmpty);
        adapter = new TagBookAdapter(getContext(), lists);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(getContext(), BookListContentActivity.class);
                intent.putExtra("id", lists.get(position).getId());
                intent.putExtra("type", "bl");
                startActivity(intent);
            }
        });
        load();
        return view;
    }

    private void load() {
        // A new nonce for each request. key is SignUtil's signature of this same value, so verify
        // and key must always come from one generated number.
        String verify = String.valueOf(NonceGenerator.generate());
        Map<String, String> params = new HashMap<>();
        params.put("verify", verify);
        params.put("key", SignUtil.sign(verify));
        params.put("kw", tag);
        PostRequest request = new PostRequest(Request.Method.POST, "https://api.reader.example/booklist_tag.php", params, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // A null adapter means onDestroyView has already run, so the reply is dropped
                // without touching any views.
                if (adapter == null) {
                    return;
                }
                // A reply that is not a success changes nothing: the list and the empty text stay
                // as they were.
                ApiResponse apiResponse = new ApiResponse(response);
                if (apiResponse.isSuccess()) {
                    // Assigned before setData, so the click listener and the adapter always see
                    // the same list.
                    lists = BookListItem.parseList(apiResponse.getData().optJSONArray("result"));
                    adapter.setData(lists);
                    // The empty text shows only when the parsed result has no lists.
                    emptyText.setVisibility(lists.isEmpty() ? View.VISIBLE : View.GONE);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Puts the network_error text in place of the empty message and shows it. Any list
                // shown earlier stays in the adapter.
                if (emptyText != null) {
                    emptyText.setText(R.string.network_error);
                    emptyText.setVisibility(View.VISIBLE);
                }
            }
        });
        // Queued on RequestManager's queue. Volley calls back on the main thread by default, after
        // load has returned.
        RequestManager.getInstance(getContext()).add(request);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // A null adapter is the signal onResponse checks, so a reply arriving later leaves views
        // of the destroyed layout alone.
        adapter = null;
    }
}
