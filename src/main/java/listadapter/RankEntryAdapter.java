/*
 * Binds RankEntry objects into reused rows of a board whose entries are not books. The place is
 * derived from the position, and the name and value are shown as the entry gives them. setData
 * replaces the list through replace.
 */
package listadapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ralbelio.bsread.R;

import entity.RankEntry;

import adapter.ItemsAdapter;

import java.util.List;

/**
 * Rows of a board whose entries are not books: place, name and value.
 */
public class RankEntryAdapter extends ItemsAdapter<RankEntry> {
    public RankEntryAdapter(Context context, List<RankEntry> items) {
        super(context, items);
    }

    public void setData(List<RankEntry> items) {
        replace(items);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_rank_entry, parent, false);
        }
        RankEntry entry = items.get(position);
        ((TextView) convertView.findViewById(R.id.tv_rank_no)).setText(String.valueOf(position + 1));
        ((TextView) convertView.findViewById(R.id.tv_rank_name)).setText(entry.getName());
        ((TextView) convertView.findViewById(R.id.tv_rank_value)).setText(entry.getValue());
        return convertView;
    }
}
