package adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.ralbelio.bsread.R;

import bean.ListBook;
import model.BookListItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of books or book lists, by cover, title and intro: the book lists of the book detail
 * (BookListItem) and the lists of the free-and-finished screen (bean.ListBook).
 */
public class BookListAdapter2 extends BaseAdapter {
    private final Context context;
    private List<?> items;

    public BookListAdapter2(Context context, List<?> items) {
        this.context = context;
        this.items = items == null ? new ArrayList<Object>() : items;
    }

    @SuppressWarnings("unchecked")
    public List<BookListItem> getData() {
        return (List<BookListItem>) items;
    }

    public void setData(List<BookListItem> data) {
        setItems(data);
    }

    @SuppressWarnings("unchecked")
    public List<ListBook> getBooks() {
        return (List<ListBook>) items;
    }

    public void setBooks(List<?> books) {
        setItems(books);
    }

    private void setItems(List<?> items) {
        this.items = items == null ? new ArrayList<Object>() : items;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_detail_book_row, parent, false);
        }
        Object item = items.get(position);
        if (item instanceof BookListItem) {
            BookListItem b = (BookListItem) item;
            OtherBookAdapter.bindRow(context, convertView, b.getCoverUrl(), b.getTitle(), b.getIntro());
        } else {
            OtherBookAdapter.bindRow(context, convertView, BookCells.text(item, "getPic"), BookCells.text(item, "getTitle"), BookCells.text(item, "getIntro"));
        }
        return convertView;
    }
}
