/*
 * Renders subjects as list rows through BookCells.row, passing each SubjectItem's pic, title and
 * intro. The ItemsAdapter base keeps the list, and setItems swaps it through replace.
 */
package ca;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import adapter.BookCells;
import adapter.ItemsAdapter;

import ce.SubjectItem;

import java.util.List;

/** Rows of the subjects: cover, title and intro. */
public class SubjectAdapter extends ItemsAdapter<SubjectItem> {
    public SubjectAdapter(Context context, List<SubjectItem> items) {
        super(context, items);
    }

    public void setItems(List<SubjectItem> items) {
        replace(items);
    }
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        SubjectItem item = items.get(position);
        return BookCells.row(context, convertView, parent, item.getPic(), item.getTitle(), item.getIntro());
    }
}
