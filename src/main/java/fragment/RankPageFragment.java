/*
 * Holds one period page whose content is pushed in by RankActivity rather than loaded here.
 * onCreateView picks one of two adapters by class type and wires the retry button to
 * RankActivity.loadRankData. RankActivity then calls showBooks or showEntries with this page's
 * data, or showEmptyView. Only the adapter that matches the class type is created, so the caller
 * must use the show method that matches it.
 */
package fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.ralbelio.bsread.R;
import com.ralbelio.bsread.activity.bookcity.BookDetailActivity;
import com.ralbelio.bsread.activity.bookcity.RankActivity;

import adapter.BookAdapter;
import entity.RankEntry;
import listadapter.RankEntryAdapter;
import model.RankBook;

import java.util.ArrayList;
import java.util.List;

/**
 * One period page (week, month or year) of RankActivity. Class type "1" lists the board's books
 * (a tap opens the book detail with the board's feat/sfea); any other lists its entries. RankActivity
 * hands each page its part of the one leaderboard.php response, or the empty state: 0 no content,
 * 1 network error with a retry that reloads the board.
 */
public class RankPageFragment extends Fragment {
    /**
     * Keys of the argument Bundle; newInstance writes them and onCreateView reads them back.
     */
    private static final String ARG_TYPE = "type";
    private static final String ARG_CLASS_TYPE = "rank_class_type";
    private static final String ARG_FEAT = "feat";
    private static final String ARG_SFEA = "sfea";

    private ListView listView;
    private View emptyView;
    private BookAdapter bookAdapter;
    private RankEntryAdapter entryAdapter;

    public static RankPageFragment newInstance(String type, String classType, String feat, String sfea) {
        RankPageFragment fragment = new RankPageFragment();
        Bundle args = new Bundle();
        args.putString(ARG_TYPE, type);
        args.putString(ARG_CLASS_TYPE, classType);
        args.putString(ARG_FEAT, feat);
        args.putString(ARG_SFEA, sfea);
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_rank_still, container, false);
        listView = (ListView) view.findViewById(R.id.lv_rank);
        emptyView = view.findViewById(R.id.empty_view);
        // Final so the click listener can read feat and sfea when a book is tapped. Arguments must
        // be set, so the page has to come from newInstance.
        final Bundle args = getArguments();
        // Only class type "1" gets a book adapter and tap handling; entries are shown with no
        // click listener.
        if ("1".equals(args.getString(ARG_CLASS_TYPE))) {
            bookAdapter = new BookAdapter(getActivity(), new ArrayList<RankBook>());
            listView.setAdapter(bookAdapter);
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                    Intent intent = new Intent(getActivity(), BookDetailActivity.class);
                    // position indexes the adapter's data, which showBooks replaces as a whole.
                    intent.putExtra("bid", bookAdapter.getData().get(position).getBid());
                    intent.putExtra("title", bookAdapter.getData().get(position).getTitle());
                    intent.putExtra("img_url", bookAdapter.getData().get(position).getImgUrl());
                    intent.putExtra("feat", args.getString(ARG_FEAT));
                    intent.putExtra("sfea", args.getString(ARG_SFEA));
                    startActivity(intent);
                }
            });
        } else {
            entryAdapter = new RankEntryAdapter(getActivity(), new ArrayList<RankEntry>());
            listView.setAdapter(entryAdapter);
        }
        // The retry button lives inside the empty view and reloads the whole board through
        // RankActivity, which refills every page. Under any other host activity it does nothing.
        emptyView.findViewById(R.id.retry).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getActivity() instanceof RankActivity) {
                    ((RankActivity) getActivity()).loadRankData();
                }
            }
        });
        return view;
    }

    public void showBooks(List<RankBook> books) {
        // Null and empty both give the no-content state, without a retry button.
        if (books == null || books.isEmpty()) {
            showEmptyView(0);
            return;
        }
        // Hides any empty state left by an earlier call before showing the data.
        emptyView.setVisibility(View.GONE);
        bookAdapter.setData(books);
    }

    public void showEntries(ArrayList<RankEntry> entries) {
        if (entries == null || entries.isEmpty()) {
            showEmptyView(0);
            return;
        }
        emptyView.setVisibility(View.GONE);
        // Hides any earlier empty state, then replaces the entry list as a whole.
        entryAdapter.setData(entries);
    }

    /** 0: no content (no image, no retry); 1: network error, with image and retry. */
    public void showEmptyView(int type) {
        emptyView.setVisibility(View.VISIBLE);
        // Any type other than 1 is treated as no content.
        boolean network = type == 1;
        emptyView.findViewById(R.id.empty_image).setVisibility(network ? View.VISIBLE : View.GONE);
        emptyView.findViewById(R.id.retry).setVisibility(network ? View.VISIBLE : View.GONE);
        ((TextView) emptyView.findViewById(R.id.empty_text)).setText(network ? "网络貌似不给力" : "暂无内容，试试其他类别吧");
    }
}
