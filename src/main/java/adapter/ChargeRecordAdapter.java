/*
 * Fills the shared item_personal_record layout with one recharge record per row. The title holds
 * the amount and channel, the detail holds the order number and time, and the value holds the
 * coins gained. The record_cover view is never touched, so it keeps the layout's own visibility.
 */
package adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ralbelio.bsread.R;
import com.ralbelio.bsread.bean.personal.ChargeRecord;

import java.util.List;

/** Rows of the recharge records: amount and channel, time, and the coins got. */
public class ChargeRecordAdapter extends ItemsAdapter<ChargeRecord> {
    public ChargeRecordAdapter(Context context, List<ChargeRecord> items) {
        super(context, items);
    }

    /** Shows this list from now on. */
    public void updateRecords(List<ChargeRecord> items) {
        // Takes the list by reference; null shows an empty list.
        replace(items);
    }

    @Override
    public ChargeRecord getItem(int position) {
        return items.get(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_personal_record, parent, false);
        }
        ChargeRecord record = items.get(position);
        ((TextView) convertView.findViewById(R.id.record_title)).setText("充值" + record.getMoney() + "元  " + record.getChannel());
        ((TextView) convertView.findViewById(R.id.record_detail)).setText("订单号 " + record.getOrderNo() + "  " + record.getTime());
        ((TextView) convertView.findViewById(R.id.record_value)).setText("+" + record.getCoins() + "书币");
        return convertView;
    }
}
