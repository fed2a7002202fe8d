/*
 * Shows a list of HotBook results for a keyword passed in by its screen. search builds a signed
 * POST and, on success, fills the adapter. onDestroyView nulls the views made in onCreateView, and
 * both the reply handlers and search check for that. A search that arrives while there are no
 * views is kept in pendingKeyword and run from onViewCreated, which comes after onCreateView has
 * made the adapter.
 */
package com.ralbelio.bsread.activity.search;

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

import adapter.BookShowAdapter;

import api.ApiResponse;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.ralbelio.bsread.R;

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
 * The "搜书" page of the search screen: the books whose title or author match the keyword, as the
 * server finds them. A search asked before the page has its views runs once they exist.
 */
public class SearchResultFragment extends Fragment {
    private ListView resultList;
    private TextView emptyText;
    private BookShowAdapter adapter;
    /**
     * Only the last keyword asked for before the views exist is kept; a later call replaces an
     * earlier one.
     */
    private String pendingKeyword;

    public static SearchResultFragment newInstance() {
        return new SearchResultFragment();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_search_result, container, false);
        resultList = (ListView) view.findViewById(R.id.lv_searchResult);
        emptyText = (TextView) view.findViewById(R.id.tv_searchEmpty);
        adapter = new BookShowAdapter(getContext(), new ArrayList<HotBook>());
        resultList.setAdapter(adapter);
        resultList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes the adapter's own data, so a tap opens the detail screen
                // for the book in that row.
                Intent intent = BookShowAdapter.detailIntent(getContext(), adapter.getData().get(position));
                startActivity(intent);
            }
        });
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (pendingKeyword != null) {
            String keyword = pendingKeyword;
            // Cleared before search is called, so the keyword runs only once.
            pendingKeyword = null;
            search(keyword);
        }
    }

    /** Asks the server for the books matching keyword and lists them. */
    public void search(String keyword) {
        // adapter is null before onCreateView and after onDestroyView, and getContext is null
        // while the fragment is detached. In either case the keyword waits for the next
        // onViewCreated.
        if (adapter == null || getContext() == null) {
            pendingKeyword = keyword;
            return;
        }
        // Each request carries a fresh value from NonceGenerator as "verify" and its signature
        // from SignUtil as "key".
        String verify = String.valueOf(NonceGenerator.generate());
        Map<String, String> params = new HashMap<>();
        params.put("verify", verify);
        params.put("key", SignUtil.sign(verify));
        params.put("kw", keyword);
        params.put("sex_channel", NonceGenerator.getSexChannel());
        PostRequest request = new PostRequest(Request.Method.POST, "https://api.reader.example/search.php", params, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // The reply can arrive after onDestroyView. With no adapter left, it is dropped.
                if (adapter == null) {
                    return;
                }
                ApiResponse apiResponse = new ApiResponse(response);
                // A reply the server marks as failed is shown as an empty result, the same as a
                // search with no matches.
                List<HotBook> books = apiResponse.isSuccess() ? HotBook.parseList(apiResponse.getDataArray()) : new ArrayList<HotBook>();
                adapter.setData(books);
                emptyText.setText("没有找到相关书籍");
                // The no-result text is visible only while the list is empty.
                emptyText.setVisibility(books.isEmpty() ? View.VISIBLE : View.GONE);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Checks emptyText because the error can also arrive after the views were
                // destroyed.
                if (emptyText != null) {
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
        adapter = null;
        resultList = null;
        emptyText = null;
    }
}
