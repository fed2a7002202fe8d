package adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ralbelio.bsread.R;

import entity.PaymentRule;

import java.util.ArrayList;
import java.util.List;

/** The rules of the monthly plan: heading and text of each. */
public class MonthPaymentAdapter extends BaseAdapter {
    private final Context context;
    private final List<PaymentRule> rules;

    public MonthPaymentAdapter(Context context, List<PaymentRule> rules) {
        this.context = context;
        this.rules = rules == null ? new ArrayList<PaymentRule>() : rules;
    }

    @Override
    public int getCount() {
        return rules.size();
    }

    @Override
    public Object getItem(int position) {
        return rules.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_privilege, parent, false);
        }
        PaymentRule rule = rules.get(position);
        ((TextView) convertView.findViewById(R.id.tv_privilegeTitle)).setText(rule.getTitle());
        ((TextView) convertView.findViewById(R.id.tv_privilegeDesc)).setText(rule.getContent());
        return convertView;
    }
}
