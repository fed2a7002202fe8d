package ca;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cc.Voucher;

import com.ralbelio.bsread.R;

import java.util.ArrayList;
import java.util.List;

/** Rows of the user's vouchers: where each came from, when it ends, how many. */
public class VoucherListAdapter extends BaseAdapter {
    private final Context context;
    private List<Voucher> vouchers;

    public VoucherListAdapter(Context context, List<Voucher> vouchers) {
        this.context = context;
        this.vouchers = vouchers == null ? new ArrayList<Voucher>() : vouchers;
    }

    public void setData(List<Voucher> vouchers) {
        this.vouchers = vouchers == null ? new ArrayList<Voucher>() : vouchers;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return vouchers.size();
    }

    @Override
    public Voucher getItem(int position) {
        return vouchers.get(position);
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
        Voucher voucher = vouchers.get(position);
        ((TextView) convertView.findViewById(R.id.record_title)).setText(voucher.getSource());
        ((TextView) convertView.findViewById(R.id.record_detail)).setText(voucher.getTime() + " 至 " + voucher.getExpire());
        ((TextView) convertView.findViewById(R.id.record_value)).setText(voucher.getAmount() + "书券");
        return convertView;
    }
}
