package adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import model.SpecialEnjoyBook;

import java.util.ArrayList;
import java.util.List;

/**
 * Grid of the special-enjoy books of the special offers: cover and title.
 */
public class SpecialEnjoyGridAdapter extends BaseAdapter {
    private final Context context;
    private List<SpecialEnjoyBook> data;

    public SpecialEnjoyGridAdapter(Context context, List<SpecialEnjoyBook> data) {
        this.context = context;
        this.data = data == null ? new ArrayList<SpecialEnjoyBook>() : data;
    }

    public List<SpecialEnjoyBook> getData() {
        return data;
    }

    public void setData(List<SpecialEnjoyBook> data) {
        this.data = data == null ? new ArrayList<SpecialEnjoyBook>() : data;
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
        SpecialEnjoyBook book = data.get(position);
        return BookCells.cell(context, convertView, parent, book.getImgUrl(), book.getTitle());
    }
}
