/*
 * Binds each PaymentRule in the list to an item_privilege row. The rule's title and content go
 * into the row's two text views; the list and context come from ItemsAdapter.
 */
package adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ralbelio.bsread.R;

import entity.PaymentRule;

import java.util.List;

/** The rules of the monthly plan: heading and text of each. */
public class MonthPaymentAdapter extends ItemsAdapter<PaymentRule> {
    public MonthPaymentAdapter(Context context, List<PaymentRule> items) {
        super(context, items);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A row is inflated only when there is no recycled view to reuse. A reused row still shows
        // its old texts until both are overwritten below.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_privilege, parent, false);
        }
        PaymentRule rule = items.get(position);
        ((TextView) convertView.findViewById(R.id.tv_privilegeTitle)).setText(rule.getTitle());
        ((TextView) convertView.findViewById(R.id.tv_privilegeDesc)).setText(rule.getContent());
        return convertView;
    }
}
