/*
 * Lists OtherBook entries as item_detail_book_row rows, filling cover, title and intro through
 * bindRow. bindRow is static and package-visible and needs only a context and an inflated row, not
 * this adapter's list. getItem is overridden to return the OtherBook at a position.
 */
package adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralbelio.bsread.R;

import model.OtherBook;

import java.util.List;

/** Rows of the author's other books on the book detail: cover, title and intro. */
public class OtherBookAdapter extends ItemsAdapter<OtherBook> {
    public OtherBookAdapter(Context context, List<OtherBook> items) {
        super(context, items);
    }

    public List<OtherBook> getData() {
        return items;
    }

    public void setData(List<OtherBook> items) {
        replace(items);
    }

    @Override
    public OtherBook getItem(int position) {
        return items.get(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_detail_book_row, parent, false);
        }
        OtherBook book = items.get(position);
        bindRow(context, convertView, book.getCoverUrl(), book.getTitle(), book.getIntro());
        return convertView;
    }

    /**
     * The row must come from item_detail_book_row, because the three ids are looked up in it and
     * cast without a check. Loading the cover image is left to BookCells.cover.
     */
    static void bindRow(Context context, View row, String cover, String title, String intro) {
        ImageView coverView = (ImageView) row.findViewById(R.id.iv_row_cover);
        BookCells.cover(context, coverView, cover);
        ((TextView) row.findViewById(R.id.tv_row_title)).setText(title);
        ((TextView) row.findViewById(R.id.tv_row_intro)).setText(intro);
    }
}
