package listadapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ralbelio.bsread.R;

import entity.RankEntry;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of a board whose entries are not books: place, name and value.
 */
public class BookStill extends BaseAdapter {
    private final Context context;
    private List<RankEntry> data;

    public BookStill(Context context, List<RankEntry> data) {
        this.context = context;
        this.data = data == null ? new ArrayList<RankEntry>() : data;
    }

    public void setData(List<RankEntry> data) {
        this.data = data == null ? new ArrayList<RankEntry>() : data;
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
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_rank_entry, parent, false);
        }
        RankEntry entry = data.get(position);
        ((TextView) convertView.findViewById(R.id.tv_rank_no)).setText(String.valueOf(position + 1));
        ((TextView) convertView.findViewById(R.id.tv_rank_name)).setText(entry.getName());
        ((TextView) convertView.findViewById(R.id.tv_rank_value)).setText(entry.getValue());
        return convertView;
    }
}
