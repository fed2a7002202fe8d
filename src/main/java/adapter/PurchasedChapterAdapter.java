/*
 * Shows purchase records as item_personal_record rows: book title, chapter title, and the price
 * followed by the coin suffix. PayChapterDetailAdapter shares this row layout and leaves its
 * middle line empty. getItem is overridden to return the PurchasedChapter at a position.
 */
package adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ralbelio.bsread.R;
import com.ralbelio.bsread.bean.personal.PurchasedChapter;

import java.util.List;

/** Rows of the purchase records: the book, the chapter bought and the coins paid. */
public class PurchasedChapterAdapter extends ItemsAdapter<PurchasedChapter> {
    public PurchasedChapterAdapter(Context context, List<PurchasedChapter> items) {
        super(context, items);
    }

    /**
     * Returns the adapter's own list field, raw-typed. Changing that list changes what the view
     * shows after the next notifyDataSetChanged.
     */
    public List getDataList() {
        return items;
    }

    public void setDataList(List<PurchasedChapter> items) {
        replace(items);
    }

    @Override
    public PurchasedChapter getItem(int position) {
        return items.get(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_personal_record, parent, false);
        }
        PurchasedChapter chapter = items.get(position);
        ((TextView) convertView.findViewById(R.id.record_title)).setText(chapter.getTitle());
        ((TextView) convertView.findViewById(R.id.record_detail)).setText(chapter.getChapterTitle());
        ((TextView) convertView.findViewById(R.id.record_value)).setText(chapter.getPrice() + "书币");
        return convertView;
    }
}
