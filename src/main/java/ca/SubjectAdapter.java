package ca;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import adapter.BookRows;

import com.ralbelio.bsread.R;

import ce.SubjectItem;

import java.util.ArrayList;
import java.util.List;

/** Rows of the subjects: cover, title and intro. */
public class SubjectAdapter extends BaseAdapter {
    private final Context context;
    private List<SubjectItem> items;

    public SubjectAdapter(Context context, List<SubjectItem> items) {
        this.context = context;
        this.items = items == null ? new ArrayList<SubjectItem>() : items;
    }

    public List<SubjectItem> getItems() {
        return items;
    }

    public void setItems(List<SubjectItem> items) {
        this.items = items == null ? new ArrayList<SubjectItem>() : items;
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
        SubjectItem item = items.get(position);
        BookRows.bind(context, convertView, item.getPic(), item.getTitle(), item.getIntro());
        return convertView;
    }
}
