/*
 * Fills a plan row, inflated from item_monthly_plan, with the plan's title, a months label and its
 * price followed by 元. The months label joins the month count with an optional bonus part. update
 * replaces the list through the ItemsAdapter base, and recycled rows are reused with all three
 * texts set again.
 */
package ca;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cf.MonthlyPlan;

import com.ralbelio.bsread.R;

import adapter.ItemsAdapter;

import java.util.List;

/** Rows of the monthly plans: title, months (with bonus months) and price in yuan. */
public class MonthlyAdapter extends ItemsAdapter<MonthlyPlan> {
    public MonthlyAdapter(Context context, List<MonthlyPlan> items) {
        super(context, items);
    }

    public void update(List<MonthlyPlan> items) {
        replace(items);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_monthly_plan, parent, false);
        }
        MonthlyPlan plan = items.get(position);
        String months = plan.getMonthCount() + "个月";
        // The bonus part is added only when the bonus string is non-empty and not "0". For
        // example, count 3 with bonus "1" gives "3个月+送1个月", while bonus "0" or "" gives "3个月".
        if (!TextUtils.isEmpty(plan.getBonusMonths()) && !TextUtils.equals("0", plan.getBonusMonths())) {
            months = months + "+送" + plan.getBonusMonths() + "个月";
        }
        ((TextView) convertView.findViewById(R.id.tv_planTitle)).setText(plan.getTitle());
        ((TextView) convertView.findViewById(R.id.tv_planMonths)).setText(months);
        ((TextView) convertView.findViewById(R.id.tv_planPrice)).setText(plan.getPrice() + "元");
        return convertView;
    }
}
