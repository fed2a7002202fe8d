/*
 * Fills item_personal_record rows with a voucher's source, its valid period and its amount
 * followed by 书券. The list lives in the ItemsAdapter base, and setData replaces it. Recycled rows
 * are reused, and all three texts are set again on each bind.
 */
package ca;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cc.Voucher;

import com.ralbelio.bsread.R;

import adapter.ItemsAdapter;

import java.util.List;

/** Rows of the user's vouchers: where each came from, when it ends, how many. */
public class VoucherListAdapter extends ItemsAdapter<Voucher> {
    public VoucherListAdapter(Context context, List<Voucher> items) {
        super(context, items);
    }

    public void setData(List<Voucher> items) {
        replace(items);
    }

    /**
     * Narrows the return type to Voucher so that callers need no cast.
     */
    @Override
    public Voucher getItem(int position) {
        return items.get(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_personal_record, parent, false);
        }
        // The detail line joins time and expire with " 至 ", and the value line appends 书券 to the
        // amount.
        Voucher voucher = items.get(position);
        ((TextView) convertView.findViewById(R.id.record_title)).setText(voucher.getSource());
        ((TextView) convertView.findViewById(R.id.record_detail)).setText(voucher.getTime() + " 至 " + voucher.getExpire());
        ((TextView) convertView.findViewById(R.id.record_value)).setText(voucher.getAmount() + "书券");
        return convertView;
    }
}
