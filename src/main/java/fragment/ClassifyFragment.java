/*
 * Shows a paged list of a category's books. onCreate reads the arguments into fields, and
 * onCreateView builds the list and asks for page 1. load posts one page request; its reply either
 * replaces the list (page 1) or appends to it. The fields page, loading and lastPage are shared
 * between load's callbacks and the scroll listener, which asks for page + 1 only while no request
 * is in flight and the last reply was a full page. onDestroyView clears the adapter so that a late
 * reply leaves the old view alone.
 */
package fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import adapter.BookShowAdapter;

import api.ApiResponse;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.ralbelio.bsread.R;
import com.ralbelio.jframework.widget.LoadMoreListView;

import model.HotBook;

import network.PostRequest;
import network.RequestManager;

import security.SignUtil;

import util.NonceGenerator;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * One tab of a category's books (class.php): the books of type and category cid in one order
 * (sort: "month" hottest, "utime" newest, "end" finished, "" the server's own), 30 a page, more
 * pages as the list is scrolled to its end. A book opens its detail (with feat when given).
 */
public class ClassifyFragment extends Fragment {
    /**
     * A reply with fewer books than this marks the last page: 30 books means more may follow,
     * while 12 means none will.
     */
    private static final int PAGE_SIZE = 30;
    private String sort, type, cid, feat;
    private LoadMoreListView listView;
    private TextView emptyText;
    private BookShowAdapter adapter;
    /**
     * Number of the last page shown. It advances only when that page's reply arrives, so a failed
     * request is asked for again on the next scroll.
     */
    private int page = 1;
    /**
     * Set while a request is in flight, so that scrolling to the end again does not send a second
     * request for the same page.
     */
    private boolean loading;
    private boolean lastPage;

    public static ClassifyFragment newInstance(String sort, String type, String cid) {
        // Passes an empty feat, which the click handler treats as none, so no feat extra is added.
        return newInstance(sort, type, cid, "");
    }

    static ClassifyFragment newInstance(String sort, String type, String cid, String feat) {
        ClassifyFragment fragment = new ClassifyFragment();
        Bundle args = new Bundle();
        args.putString("sort", sort);
        args.putString("type", type);
        args.putString("cid", cid);
        args.putString("feat", feat);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Falls back to an empty Bundle, so each field ends as an empty string instead of null
        // when no arguments were set.
        Bundle args = getArguments() == null ? new Bundle() : getArguments();
        sort = args.getString("sort", "");
        type = args.getString("type", "");
        cid = args.getString("cid", "");
        feat = args.getString("feat", "");
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_classify_books, container, false);
        listView = (LoadMoreListView) view.findViewById(R.id.lv_classifyBooks);
        emptyText = (TextView) view.findViewById(R.id.tv_classifyEmpty);
        adapter = new BookShowAdapter(getContext(), new ArrayList<HotBook>());
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Builds the detail intent for the tapped row from the adapter's current list,
                // which is the list setData last installed.
                Intent intent = BookShowAdapter.detailIntent(getContext(), adapter.getData().get(position));
                if (!TextUtils.isEmpty(feat)) {
                    intent.putExtra("feat", feat);
                }
                startActivity(intent);
            }
        });
        listView.setOnLoadMoreListener(new LoadMoreListView.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                if (!loading && !lastPage) {
                    load(page + 1);
                }
            }
        });
        load(1);
        return view;
    }

    private void load(final int p) {
        loading = true;
        // The request carries a fresh nonce in verify and its signature in key. Both come from the
        // same value, so they must be made together for each request.
        String verify = String.valueOf(NonceGenerator.generate());
        Map<String, String> params = new HashMap<>();
        params.put("verify", verify);
        params.put("key", SignUtil.sign(verify));
        params.put("type", type);
        params.put("cid", cid);
        params.put("o", sort);
        params.put("p", String.valueOf(p));
        PostRequest request = new PostRequest(Request.Method.POST, "https://api.service.example/class.php", params, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                loading = false;
                if (adapter == null) {
                    return;
                }
                ApiResponse apiResponse = new ApiResponse(response);
                if (apiResponse.isSuccess()) {
                    List<HotBook> books = HotBook.parseList(apiResponse.getData().optJSONArray("book_list"));
                    // Page 1 starts a new list, so a reload replaces the old rows. Later pages
                    // copy the shown books and add the new ones: 30 shown plus 30 received gives
                    // 60 rows.
                    List<HotBook> all = p == 1 ? new ArrayList<HotBook>() : new ArrayList<HotBook>(adapter.getData());
                    all.addAll(books);
                    page = p;
                    lastPage = books.size() < PAGE_SIZE;
                    adapter.setData(all);
                    emptyText.setVisibility(all.isEmpty() ? View.VISIBLE : View.GONE);
                } else if (apiResponse.isEmpty()) {
                    lastPage = true;
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                loading = false;
                // The error text replaces the list only when nothing is shown; if books are
                // already listed, the failure passes without a message.
                if (emptyText != null && adapter.getCount() == 0) {
                    emptyText.setText(R.string.network_error);
                    emptyText.setVisibility(View.VISIBLE);
                }
            }
        });
        RequestManager.getInstance(getContext()).add(request);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // onResponse checks this null, so a reply arriving after the view is gone is dropped
        // instead of filling a dead list.
        adapter = null;
    }
}
