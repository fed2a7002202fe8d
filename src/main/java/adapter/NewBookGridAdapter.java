package adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import model.BookSimpleInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Grid of books of the offer screens (new books, special books, crazy buy): cover and title.
 */
public class NewBookGridAdapter extends BaseAdapter {
    private final Context context;
    private List<BookSimpleInfo> data;

    public NewBookGridAdapter(Context context, List<BookSimpleInfo> data) {
        this.context = context;
        this.data = data == null ? new ArrayList<BookSimpleInfo>() : data;
    }

    public List<BookSimpleInfo> getData() {
        return data;
    }

    public void setData(List<BookSimpleInfo> data) {
        this.data = data == null ? new ArrayList<BookSimpleInfo>() : data;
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
        BookSimpleInfo book = data.get(position);
        return BookCells.cell(context, convertView, parent, book.getImgUrl(), book.getTitle());
    }
}
