package ca;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import adapter.BookRows;

import com.ralbelio.bsread.R;

import ce.RecommendBean;

import java.util.ArrayList;
import java.util.List;

/** Rows of the featured recommendations: cover, title and intro. */
public class RecommendAdapter extends BaseAdapter {
    private final Context context;
    private List<RecommendBean> items;

    public RecommendAdapter(Context context, List<RecommendBean> items) {
        this.context = context;
        this.items = items == null ? new ArrayList<RecommendBean>() : items;
    }

    public List<RecommendBean> getData() {
        return items;
    }

    public void setData(List<RecommendBean> items) {
        this.items = items == null ? new ArrayList<RecommendBean>() : items;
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
        RecommendBean item = items.get(position);
        BookRows.bind(context, convertView, item.getCover(), item.getTitle(), item.getIntro());
        return convertView;
    }
}
