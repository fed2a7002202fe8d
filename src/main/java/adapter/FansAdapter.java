/*
 * Shows the fan value rules in item_fans_intro rows. Each item is a String array with the title at
 * index 0 and the text at index 1.
 */
package adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ralbelio.bsread.R;

import java.util.List;

/** Rows of the fan value rules (BuiltInLists.getFansIntroList()): a title and its text. */
public class FansAdapter extends ItemsAdapter<String[]> {
    public FansAdapter(Context context, List<String[]> items) {
        super(context, items);
    }

    @Override
    public String[] getItem(int position) {
        return items.get(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_fans_intro, parent, false);
        }
        // Every array must hold at least two entries; a shorter one throws
        // ArrayIndexOutOfBoundsException on bind.
        String[] row = items.get(position);
        ((TextView) convertView.findViewById(R.id.tv_fans_intro_title)).setText(row[0]);
        ((TextView) convertView.findViewById(R.id.tv_fans_intro_text)).setText(row[1]);
        return convertView;
    }
}
