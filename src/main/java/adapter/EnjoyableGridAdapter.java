package adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import model.EnjoyableBook;

import java.util.ArrayList;
import java.util.List;

/**
 * Grid of the next-week and enjoyable books of the offer screens: cover and title.
 */
public class EnjoyableGridAdapter extends BaseAdapter {
    private final Context context;
    private List<EnjoyableBook> data;

    public EnjoyableGridAdapter(Context context, List<EnjoyableBook> data) {
        this.context = context;
        this.data = data == null ? new ArrayList<EnjoyableBook>() : data;
    }

    public List<EnjoyableBook> getData() {
        return data;
    }

    public void setData(List<EnjoyableBook> data) {
        this.data = data == null ? new ArrayList<EnjoyableBook>() : data;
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
        EnjoyableBook book = data.get(position);
        return BookCells.cell(context, convertView, parent, book.getImgUrl(), book.getTitle());
    }
}
