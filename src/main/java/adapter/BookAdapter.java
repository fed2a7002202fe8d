package adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.ralbelio.bsread.R;

import bean.BookItem;
import model.RankBook;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of the books of a book list and of a ranking (a RankBook is held as the BookItem of its
 * book, as RankBook's own static parseList keeps it from being a BookItem): cover, title and author.
 */
public class BookAdapter extends BaseAdapter {
    private final Context context;
    private List<BookItem> items;

    public BookAdapter(Context context, List<?> items) {
        this.context = context;
        this.items = books(items);
    }

    public List<BookItem> getData() {
        return items;
    }

    public void setData(List<?> items) {
        this.items = books(items);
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
            convertView = LayoutInflater.from(context).inflate(R.layout.item_list_book_row, parent, false);
        }
        BookItem book = items.get(position);
        BookRows.bind(context, convertView, book.getImgUrl(), book.getTitle(), book.getAuthor());
        return convertView;
    }

    private static List<BookItem> books(List<?> items) {
        List<BookItem> books = new ArrayList<BookItem>();
        if (items != null) {
            for (Object item : items) {
                books.add(item instanceof RankBook ? ((RankBook) item).toBookItem() : (BookItem) item);
            }
        }
        return books;
    }
}
