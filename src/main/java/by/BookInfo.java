package by;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import adapter.BookCells;
import book.BookSummary;

import java.util.ArrayList;
import java.util.List;

/**
 * Grid of the books of a channel-home section (BoyOrGirlChannelActivity): cover and title.
 */
public class BookInfo extends BaseAdapter {
    private final Context context;
    private List<BookSummary> data;

    public BookInfo(Context context, List<BookSummary> data) {
        this.context = context;
        this.data = data == null ? new ArrayList<BookSummary>() : data;
    }

    public void setData(List<BookSummary> data) {
        this.data = data == null ? new ArrayList<BookSummary>() : data;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        BookSummary book = data.get(position);
        return BookCells.cell(context, convertView, parent, book.getImageUrl(), book.getTitle());
    }
}
