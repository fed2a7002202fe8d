/*
 * Shows one search keyword per item_search_history row. The list is held by reference, so a caller
 * that edits it in place must call notifyDataSetChanged itself; setData swaps the list and
 * redraws.
 */
package adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ralbelio.bsread.R;

import java.util.List;

/** Rows of the search history: one keyword each. */
public class HistoryAdapter extends ItemsAdapter<String> {
    public HistoryAdapter(Context context, List<String> items) {
        super(context, items);
    }

    public void setData(List<String> items) {
        replace(items);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_search_history, parent, false);
        }
        ((TextView) convertView.findViewById(R.id.tv_historyKeyword)).setText(items.get(position));
        return convertView;
    }
}
