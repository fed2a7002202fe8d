/*
 * Generic tap callback that gives the tapped view, its position and its typed item.
 */
package listener;

import android.view.View;

/** A tap on one item of a list: its view, position and item. */
public interface ItemClickListener<T> {
    void onItemClick(View itemView, int position, T item);
}
