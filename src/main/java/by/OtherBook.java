package by;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ralbelio.bsread.R;

import cc.Category;

import java.util.ArrayList;
import java.util.List;

/**
 * Grid of the categories of a channel home (BoyOrGirlChannelActivity): one keyword a cell.
 */
public class OtherBook extends BaseAdapter {
    private final Context context;
    private List<Category> data;

    public OtherBook(Context context, List<Category> data) {
        this.context = context;
        this.data = data == null ? new ArrayList<Category>() : data;
    }

    public List<Category> getData() {
        return data;
    }

    public void setData(List<Category> data) {
        this.data = data == null ? new ArrayList<Category>() : data;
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
            convertView = LayoutInflater.from(context).inflate(R.layout.item_rank_category, parent, false);
        }
        ((TextView) convertView.findViewById(R.id.tv_category)).setText(data.get(position).getKeyword());
        return convertView;
    }
}
