package adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import bean.FreeBook;

import java.util.ArrayList;
import java.util.List;

/**
 * Grid of limited-time free books (channel home, limited-free zone): cover and title.
 */
public class FreeOnTimeBookAdapter extends BaseAdapter {
    private final Context context;
    private List<FreeBook> data;

    public FreeOnTimeBookAdapter(Context context, List<FreeBook> data) {
        this.context = context;
        this.data = data == null ? new ArrayList<FreeBook>() : data;
    }

    public List<FreeBook> getData() {
        return data;
    }

    public void setData(List<FreeBook> data) {
        this.data = data == null ? new ArrayList<FreeBook>() : data;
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
        FreeBook book = data.get(position);
        return BookCells.cell(context, convertView, parent, book.getImgUrl(), book.getTitle());
    }
}
