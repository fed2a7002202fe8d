/*
 * Shows one server list in a ListView. onCreateView builds the adapter and shows the fixed rows at
 * once, then load() sends a signed POST, and the subclass's parse() turns a successful reply into
 * Rows. show() rebuilds rows as fixedRows() followed by the found rows and copies their texts into
 * the adapter's list, so a clicked position indexes rows directly. A failed reply, a parse
 * exception or a network error all reach show() with no found rows, which leaves only the fixed
 * rows.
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
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.ralbelio.bsread.MyApplication;
import com.ralbelio.bsread.R;
import com.ralbelio.bsread.activity.bookcity.BookDetailActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import api.ApiResponse;
import bean.BookItem;
import network.PostRequest;
import network.RequestManager;
import security.SignUtil;
import util.NonceGenerator;

/**
 * A tab that shows one list from the server (one row a text, a tap does the row's action), after
 * any fixed rows the tab puts first.
 */
public abstract class ServerListFragment extends Fragment {
    /** One row: its text and what a tap does. */
    protected static class Row {
        final String text;
        /**
         * May be null; a tap on such a row does nothing.
         */
        final Runnable action;

        protected Row(String text, Runnable action) {
            this.text = text;
            this.action = action;
        }
    }

    /**
     * Set in onCreateView; a subclass tests it for null to know whether the view exists yet.
     */
    protected ListView listView;
    protected TextView emptyText;
    /**
     * Kept index-aligned with texts: list position i is rows.get(i).
     */
    protected final List<Row> rows = new ArrayList<>();
    private ArrayAdapter<String> adapter;
    /**
     * The adapter's backing list, filled only by show() from the texts of rows.
     */
    private final List<String> texts = new ArrayList<>();

    /** The request URL. */
    protected abstract String url();

    /** The rows of a successful reply. */
    protected abstract List<Row> parse(ApiResponse response) throws Exception;

    /** Rows shown before the server's, e.g. entries to other screens. */
    protected List<Row> fixedRows() {
        // Returns a new list on each call, because show() copies its contents into rows on every
        // refresh.
        return new ArrayList<>();
    }

    /** Adds the tab's own parameters to the signed ones. */
    protected void putParams(Map<String, String> params) {
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_server_list, container, false);
        listView = (ListView) view.findViewById(R.id.lv_server_list);
        emptyText = (TextView) view.findViewById(R.id.tv_server_list_empty);
        adapter = new ArrayAdapter<>(getActivity(), R.layout.item_server_list, texts);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // Skips positions past the end of rows and rows that have no action.
                if (position < rows.size() && rows.get(position).action != null) {
                    rows.get(position).action.run();
                }
            }
        });
        // Shows the fixed rows before the server answers; the empty text is visible because no
        // server rows have been found yet.
        show(new ArrayList<Row>());
        load();
        return view;
    }

    /** Asks the server for the list again. */
    protected void load() {
        Map<String, String> params = new HashMap<>();
        String verify = String.valueOf(NonceGenerator.generate());
        params.put("verify", verify);
        params.put("key", SignUtil.sign(verify));
        params.put("source", "2");
        params.put("sex_channel", NonceGenerator.getSexChannel());
        // uid and token are sent only when the user is logged in; otherwise both keys are left
        // out.
        if (MyApplication.getInstance().isLoggedIn()) {
            params.put("uid", MyApplication.getInstance().getUid());
            params.put("token", MyApplication.getInstance().getToken());
        }
        // The tab's own parameters go in last, so they replace any shared key of the same name.
        putParams(params);
        PostRequest request = new PostRequest(Request.Method.POST, url(), params, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                ApiResponse apiResponse = new ApiResponse(response);
                // Starts empty, so a failed reply or an exception in parse shows only the fixed
                // rows.
                List<Row> found = new ArrayList<>();
                if (apiResponse.isSuccess()) {
                    try {
                        found = parse(apiResponse);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                show(found);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (emptyText != null) {
                    emptyText.setText(R.string.network_error);
                }
                // Also clears any earlier server rows, keeping only the fixed rows.
                show(new ArrayList<Row>());
            }
        });
        RequestManager.getInstance(getActivity()).add(request);
    }

    /** The books of a reply's array; an entry that holds a "list" or "book_list" gives its books. */
    protected List<Row> bookRows(org.json.JSONArray array) {
        List<Row> found = new ArrayList<>();
        if (array == null) {
            return found;
        }
        for (int i = 0; i < array.length(); i++) {
            org.json.JSONObject entry = array.optJSONObject(i);
            if (entry == null) {
                continue;
            }
            // "book_list" is chosen whenever the key exists, even if its value is not an array; in
            // that case inner is null and "list" is not tried. For example, {"book_list":[a,b]}
            // gives two rows.
            org.json.JSONArray inner = entry.has("book_list") ? entry.optJSONArray("book_list") : entry.optJSONArray("list");
            // An entry with no inner array is taken as one book, by wrapping it alone in a new
            // array.
            List<BookItem> books = inner != null ? BookItem.parseList(inner) : BookItem.parseList(new org.json.JSONArray().put(entry));
            // book is final so the Runnable can pass its bid, title and cover to
            // BookDetailActivity on a tap.
            for (final BookItem book : books) {
                found.add(new Row(book.getTitle(), new Runnable() {
                    @Override
                    public void run() {
                        startActivity(new Intent(getActivity(), BookDetailActivity.class)
                                .putExtra("bid", book.getBid())
                                .putExtra("title", book.getTitle())
                                .putExtra("img_url", book.getImgUrl()));
                    }
                }));
            }
        }
        return found;
    }

    private void show(List<Row> found) {
        // Before onCreateView there is no adapter, so nothing is shown.
        if (adapter == null) {
            return;
        }
        rows.clear();
        rows.addAll(fixedRows());
        rows.addAll(found);
        texts.clear();
        for (Row row : rows) {
            texts.add(row.text);
        }
        adapter.notifyDataSetChanged();
        // The empty text depends only on the server rows: with fixed rows but nothing found, both
        // the fixed rows and the empty text show.
        emptyText.setVisibility(found.isEmpty() ? View.VISIBLE : View.GONE);
    }
}
