/*
 * Shows a book's purchased chapters as item_personal_record rows: chapter title, an empty middle
 * line and the price with a coin suffix. getItem is overridden to return the PayChapterDetail at
 * that position. PurchasedChapterAdapter uses the same row layout.
 */
package adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ralbelio.bsread.R;
import com.ralbelio.bsread.bean.personal.PayChapterDetail;

import java.util.List;

/** Rows of a book's purchase detail (PayChapterDetail): each chapter bought and its price. */
public class PayChapterDetailAdapter extends ItemsAdapter<PayChapterDetail> {
    public PayChapterDetailAdapter(Context context, List<PayChapterDetail> items) {
        super(context, items);
    }

    public void setData(List<PayChapterDetail> items) {
        replace(items);
    }

    @Override
    public PayChapterDetail getItem(int position) {
        return items.get(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_personal_record, parent, false);
        }
        // The detail line is set to an empty string explicitly, so no text the layout holds for it
        // shows. The price is joined as is to the 书币 suffix; for example, a price of 12 shows as
        // 12书币.
        PayChapterDetail detail = items.get(position);
        ((TextView) convertView.findViewById(R.id.record_title)).setText(detail.getTitle());
        ((TextView) convertView.findViewById(R.id.record_detail)).setText("");
        ((TextView) convertView.findViewById(R.id.record_value)).setText(detail.getPrice() + "书币");
        return convertView;
    }
}
