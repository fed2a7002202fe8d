package adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ralbelio.bsread.R;

import java.util.ArrayList;
import java.util.List;

/** Rows of the search history: one keyword each. */
public class HistoryAdapter extends BaseAdapter {
    private final Context context;
    private List<String> keywords;

    public HistoryAdapter(Context context, List<String> keywords) {
        this.context = context;
        this.keywords = keywords == null ? new ArrayList<String>() : keywords;
    }

    public void setData(List<String> keywords) {
        this.keywords = keywords == null ? new ArrayList<String>() : keywords;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return keywords.size();
    }

    @Override
    public Object getItem(int position) {
        return keywords.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_search_history, parent, false);
        }
        ((TextView) convertView.findViewById(R.id.tv_historyKeyword)).setText(keywords.get(position));
        return convertView;
    }
}
