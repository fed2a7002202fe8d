/*
 * A RecyclerView adapter that shows each category in the item_list_book_row layout. The first
 * entry of the category's picture list is the cover and its name is the title, and taps go to an
 * optional ItemClickListener. The list is held by reference and never replaced, so the owner
 * changes it and calls the RecyclerView notify methods itself.
 */
package adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralbelio.bsread.R;
import com.ralbelio.bsread.bean.personal.BookClassifyListBean;

import listener.ItemClickListener;

import java.util.List;

/** The categories: name and first cover of each; a tap goes to the listener. */
public class ClassifyAdapter extends RecyclerView.Adapter<ClassifyAdapter.Holder> {
    private final Context context;
    private final List<BookClassifyListBean> items;
    private final ItemClickListener<BookClassifyListBean> listener;

    public ClassifyAdapter(Context context, List<BookClassifyListBean> items, ItemClickListener<BookClassifyListBean> listener) {
        this.context = context;
        this.items = items;
        this.listener = listener;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(context).inflate(R.layout.item_list_book_row, parent, false));
    }

    @Override
    public void onBindViewHolder(final Holder holder, int position) {
        final BookClassifyListBean item = items.get(position);
        List<String> pics = item.getPicList();
        // A null or empty picture list gives "", which BookCells.cover turns into the placeholder.
        String pic = pics == null || pics.isEmpty() ? "" : pics.get(0);
        BookCells.cover(context, holder.cover, pic);
        holder.name.setText(item.getName());
        // A new click listener is set on every bind, so it carries the item now bound to this
        // holder.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // The position is read when the click happens, because the bound position can
                    // be stale after inserts or removals; it can be NO_POSITION (-1) while a
                    // change is pending.
                    listener.onItemClick(v, holder.getAdapterPosition(), item);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    static class Holder extends RecyclerView.ViewHolder {
        final ImageView cover;
        final TextView name;

        Holder(View itemView) {
            super(itemView);
            cover = (ImageView) itemView.findViewById(R.id.iv_listBookCover);
            name = (TextView) itemView.findViewById(R.id.tv_listBookTitle);
        }
    }
}
