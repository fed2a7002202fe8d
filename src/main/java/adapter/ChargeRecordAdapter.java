package adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ralbelio.bsread.R;
import com.ralbelio.bsread.bean.personal.ChargeRecord;

import java.util.ArrayList;
import java.util.List;

/** Rows of the recharge records: amount and channel, time, and the coins got. */
public class ChargeRecordAdapter extends BaseAdapter {
    private final Context context;
    private List<ChargeRecord> records;

    public ChargeRecordAdapter(Context context, List<ChargeRecord> records) {
        this.context = context;
        this.records = records == null ? new ArrayList<ChargeRecord>() : records;
    }

    /** Shows this list from now on. */
    public void updateRecords(List<ChargeRecord> records) {
        this.records = records == null ? new ArrayList<ChargeRecord>() : records;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return records.size();
    }

    @Override
    public ChargeRecord getItem(int position) {
        return records.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_personal_record, parent, false);
        }
        ChargeRecord record = records.get(position);
        ((TextView) convertView.findViewById(R.id.record_title)).setText("充值" + record.getMoney() + "元  " + record.getChannel());
        ((TextView) convertView.findViewById(R.id.record_detail)).setText("订单号 " + record.getOrderNo() + "  " + record.getTime());
        ((TextView) convertView.findViewById(R.id.record_value)).setText("+" + record.getCoins() + "书币");
        return convertView;
    }
}
