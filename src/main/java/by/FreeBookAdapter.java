package by;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import adapter.BookCells;
import cc.FreeBookItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of the free zone (MoreFreeActivity): cover, title and intro.
 */
public class FreeBookAdapter extends BaseAdapter {
    private final Context context;
    private List<FreeBookItem> data;

    public FreeBookAdapter(Context context, List<FreeBookItem> data) {
        this.context = context;
        this.data = data == null ? new ArrayList<FreeBookItem>() : data;
    }

    public List<FreeBookItem> getItems() {
        return data;
    }

    public void setItems(List<FreeBookItem> data) {
        this.data = data == null ? new ArrayList<FreeBookItem>() : data;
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
        FreeBookItem book = data.get(position);
        return BookCells.row(context, convertView, parent, book.getImgUrl(), book.getTitle(), book.getDaodu());
    }
}
