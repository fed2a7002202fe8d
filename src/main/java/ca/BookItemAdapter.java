package ca;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import adapter.BookRows;

import com.ralbelio.bsread.R;

import model.BookItem2;

import java.util.ArrayList;
import java.util.List;

/** Rows of the books of a subject: cover, title and intro. */
public class BookItemAdapter extends BaseAdapter {
    private final Context context;
    private List<BookItem2> items;

    public BookItemAdapter(Context context, List<BookItem2> items) {
        this.context = context;
        this.items = items == null ? new ArrayList<BookItem2>() : items;
    }

    public List<BookItem2> getItems() {
        return items;
    }

    public void setItems(List<BookItem2> items) {
        this.items = items == null ? new ArrayList<BookItem2>() : items;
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
        BookItem2 item = items.get(position);
        BookRows.bind(context, convertView, item.getImageUrl(), item.getTitle(), item.getIntro());
        return convertView;
    }
}
