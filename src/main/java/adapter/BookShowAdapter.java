package adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.ralbelio.bsread.R;

import model.HotBook;

import java.util.ArrayList;
import java.util.List;

/** Rows of a shown book list: cover, title and author of each HotBook. */
public class BookShowAdapter extends BaseAdapter {
    private final Context context;
    private List<HotBook> items;

    public BookShowAdapter(Context context, List<HotBook> items) {
        this.context = context;
        this.items = items == null ? new ArrayList<HotBook>() : items;
    }

    public List<HotBook> getData() {
        return items;
    }

    public void setData(List<HotBook> items) {
        this.items = items == null ? new ArrayList<HotBook>() : items;
        notifyDataSetChanged();
    }

    public List<HotBook> getItems() {
        return getData();
    }

    public void setItems(List<HotBook> items) {
        setData(items);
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
        HotBook book = items.get(position);
        BookRows.bind(context, convertView, book.getImageUrl(), book.getTitle(), book.getAuthor());
        return convertView;
    }
}
