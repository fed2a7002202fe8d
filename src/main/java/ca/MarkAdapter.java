/*
 * Fills a bookmark row, inflated from item_read_mark, with a Mark's title and content. A recycled
 * row is reused as it is, and both texts are set again on every bind. getItems returns the base's
 * list as a raw List, and setItems swaps it through replace.
 */
package ca;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ralbelio.bsread.R;

import adapter.ItemsAdapter;

import java.util.List;

import cf.Mark;

/**
 * The reader's bookmark list: each row shows the chapter title and the marked page's first line.
 */
public class MarkAdapter extends ItemsAdapter<Mark> {
    public MarkAdapter(Context context, List<Mark> items) {
        super(context, items);
    }

    public List getItems() {
        return items;
    }

    public void setItems(List<Mark> items) {
        replace(items);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Inflates only when there is no recycled row; otherwise the existing row is refilled
        // below.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_read_mark, parent, false);
        }
        Mark mark = items.get(position);
        ((TextView) convertView.findViewById(R.id.mark_title)).setText(mark.getTitle());
        ((TextView) convertView.findViewById(R.id.mark_content)).setText(mark.getContent());
        return convertView;
    }
}
