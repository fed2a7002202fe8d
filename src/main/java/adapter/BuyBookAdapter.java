/*
 * Fills item_personal_record rows with a bought book: the cover through ImageLoader, the title,
 * the author as the detail line and the count of bought chapters as the value. The cover view is
 * made visible explicitly on every bind, because the layout is shared with the recharge records.
 */
package adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralbelio.bsread.R;
import com.ralbelio.bsread.bean.personal.PurchasedBook;

import image.ImageLoader;

import java.util.List;

/** Rows of the bought books: cover, title, author and how many chapters were bought. */
public class BuyBookAdapter extends ItemsAdapter<PurchasedBook> {
    public BuyBookAdapter(Context context, List<PurchasedBook> items) {
        super(context, items);
    }

    /**
     * Returns the raw live list the adapter shows, not a copy.
     */
    public List getDataList() {
        return items;
    }

    public void setDataList(List<PurchasedBook> items) {
        replace(items);
    }

    @Override
    public PurchasedBook getItem(int position) {
        return items.get(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_personal_record, parent, false);
        }
        PurchasedBook book = items.get(position);
        ImageView cover = (ImageView) convertView.findViewById(R.id.record_cover);
        cover.setVisibility(View.VISIBLE);
        // When the URL is empty, no load is started for this row.
        if (!book.getImgUrl().isEmpty()) {
            ImageLoader.with(context).load(book.getImgUrl()).into(cover);
        }
        ((TextView) convertView.findViewById(R.id.record_title)).setText(book.getTitle());
        ((TextView) convertView.findViewById(R.id.record_detail)).setText(book.getAuthor());
        ((TextView) convertView.findViewById(R.id.record_value)).setText("已购" + book.getChapters() + "章");
        return convertView;
    }
}
