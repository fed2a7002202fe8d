/*
 * Renders featured recommendations as list rows through BookCells.row, passing the cover, title
 * and intro. getData returns the list held by the ItemsAdapter base, and setData replaces it.
 */
package ca;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import adapter.BookCells;
import adapter.ItemsAdapter;

import ce.RecommendBean;

import java.util.List;

/** Rows of the featured recommendations: cover, title and intro. */
public class RecommendAdapter extends ItemsAdapter<RecommendBean> {
    public RecommendAdapter(Context context, List<RecommendBean> items) {
        super(context, items);
    }

    public List<RecommendBean> getData() {
        return items;
    }

    public void setData(List<RecommendBean> items) {
        replace(items);
    }
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        RecommendBean item = items.get(position);
        return BookCells.row(context, convertView, parent, item.getCover(), item.getTitle(), item.getIntro());
    }
}
