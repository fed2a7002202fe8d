/*
 * Lists the shelf books by title. refresh copies BookDatabase's shelf books into books and their
 * titles into titles in the same order, so a tapped position indexes both lists. It runs when the
 * view is created, when the tab is selected, and when the manage screen returns RESULT_OK. The
 * manage screen receives the books list as it stood when it was opened.
 */
package fragment;

import android.app.Activity;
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

import com.ralbelio.bsread.R;
import com.ralbelio.bsread.activity.ReadActivity;
import com.ralbelio.bsread.activity.personal.MyBookManageActivity;

import java.util.ArrayList;
import java.util.List;

import bean.BookItem;
import cj.BookDatabase;

/** The bookshelf tab: the books BookDatabase holds on the shelf; a tap opens the reader. */
public class BookCaseFragment extends Fragment {
    /**
     * Marks the manage screen's result in onActivityResult.
     */
    private static final int REQUEST_MANAGE = 1;
    private ListView bookList;
    private TextView emptyText;
    private ArrayAdapter<String> adapter;
    /**
     * books and titles run in parallel: titles.get(i) is the title of books.get(i). The adapter
     * shows titles, and a tap reads books.
     */
    private final ArrayList<BookItem> books = new ArrayList<>();
    private final List<String> titles = new ArrayList<>();

    public static BookCaseFragment newInstance() {
        return new BookCaseFragment();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_book_case, container, false);
        bookList = (ListView) view.findViewById(R.id.lv_book_case);
        emptyText = (TextView) view.findViewById(R.id.tv_book_case_empty);
        // The adapter holds the titles list itself, so refresh edits that list in place and then
        // calls notifyDataSetChanged.
        adapter = new ArrayAdapter<>(getActivity(), R.layout.item_server_list, titles);
        bookList.setAdapter(adapter);
        bookList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // The position the adapter reports indexes books, because refresh fills both lists
                // in the same order.
                BookItem book = books.get(position);
                ReadActivity.startSimple(getActivity(), book.getBookId(), book.getTitle(), true, book.getCover(), book.getEnd());
            }
        });
        view.findViewById(R.id.tv_book_case_manage).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The ArrayList goes as a Serializable extra, holding the shelf as currently
                // shown.
                startActivityForResult(new Intent(getActivity(), MyBookManageActivity.class).putExtra("list_bookshelf", books), REQUEST_MANAGE);
            }
        });
        refresh();
        return view;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a RESULT_OK return reloads the shelf; a cancelled manage screen leaves the list as
        // it is.
        if (requestCode == REQUEST_MANAGE && resultCode == Activity.RESULT_OK) {
            refresh();
        }
    }

    /** The tab came to the front. */
    public void onTabSelected() {
        refresh();
    }

    /** Shows the shelf as BookDatabase holds it now. */
    public void refresh() {
        // adapter is null until onCreateView runs, so refresh requests through onTabSelected or
        // reloadShelf that come before the view exists do nothing.
        if (adapter == null) {
            return;
        }
        books.clear();
        books.addAll(BookDatabase.getInstance().getShelfBooks());
        titles.clear();
        for (BookItem book : books) {
            titles.add(book.getTitle());
        }
        adapter.notifyDataSetChanged();
        // The empty text is visible exactly when the shelf has no books.
        emptyText.setVisibility(books.isEmpty() ? View.VISIBLE : View.GONE);
    }

    /**
     * Same as refresh.
     */
    public void reloadShelf() {
        refresh();
    }
}
