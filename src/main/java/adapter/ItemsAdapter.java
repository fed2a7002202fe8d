/*
 * Base for the single-list adapters. It holds the Context and the shown list, answers count, item
 * and id from that list, and swaps lists through replace, which notifies the view. The list is
 * kept by reference and never copied.
 */
package adapter;

import android.content.Context;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * A list adapter over one list of items (an empty list in place of null); the subclasses draw the
 * rows and name the getters and setters their screens call.
 */
public abstract class ItemsAdapter<T> extends BaseAdapter {
    protected final Context context;
    protected List<T> items;

    protected ItemsAdapter(Context context, List<T> items) {
        this.context = context;
        // Null becomes an empty list, so getCount never has to check for null.
        this.items = items == null ? new ArrayList<T>() : items;
    }

    /** Shows these items from now on. */
    protected void replace(List<T> items) {
        this.items = items == null ? new ArrayList<T>() : items;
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
        // The id is just the position, so ids are not stable across changes to the list.
        return position;
    }
}
