/*
 * Shows each category keyword in a grid cell inflated from item_rank_category. A view passed back
 * as convertView is reused and only its text is set again, so a recycled cell never keeps an old
 * keyword. The list lives in the ItemsAdapter base and setData swaps it through replace.
 */
package by;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ralbelio.bsread.R;

import cc.Category;

import adapter.ItemsAdapter;

import java.util.List;

/**
 * Grid of the categories of a channel home (BoyOrGirlChannelActivity): one keyword a cell.
 */
public class ChannelCategoryAdapter extends ItemsAdapter<Category> {
    public ChannelCategoryAdapter(Context context, List<Category> items) {
        super(context, items);
    }

    public List<Category> getData() {
        return items;
    }

    public void setData(List<Category> items) {
        replace(items);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Inflates only when no recycled view is offered; passing false for attachToRoot leaves
        // attaching the view to the grid.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_rank_category, parent, false);
        }
        ((TextView) convertView.findViewById(R.id.tv_category)).setText(items.get(position).getKeyword());
        return convertView;
    }
}
