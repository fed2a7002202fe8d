package ca;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cf.MonthlyPlan;

import com.ralbelio.bsread.R;

import java.util.ArrayList;
import java.util.List;

/** Rows of the monthly plans: title, months (with bonus months) and price in yuan. */
public class MonthlyAdapter extends BaseAdapter {
    private final Context context;
    private List<MonthlyPlan> plans;

    public MonthlyAdapter(Context context, List<MonthlyPlan> plans) {
        this.context = context;
        this.plans = plans == null ? new ArrayList<MonthlyPlan>() : plans;
    }

    public void update(List<MonthlyPlan> plans) {
        this.plans = plans == null ? new ArrayList<MonthlyPlan>() : plans;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return plans.size();
    }

    @Override
    public Object getItem(int position) {
        return plans.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_monthly_plan, parent, false);
        }
        MonthlyPlan plan = plans.get(position);
        String months = plan.getMonthCount() + "个月";
        if (!TextUtils.isEmpty(plan.getBonusMonths()) && !TextUtils.equals("0", plan.getBonusMonths())) {
            months = months + "+送" + plan.getBonusMonths() + "个月";
        }
        ((TextView) convertView.findViewById(R.id.tv_planTitle)).setText(plan.getTitle());
        ((TextView) convertView.findViewById(R.id.tv_planMonths)).setText(months);
        ((TextView) convertView.findViewById(R.id.tv_planPrice)).setText(plan.getPrice() + "元");
        return convertView;
    }
}
