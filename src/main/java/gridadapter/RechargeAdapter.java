/*
 * Binds each RechargeItem into a reused grid cell. It shows the yuan amount and the coins, which
 * are the amount × 100, plus an optional line that joins the item's label with its bonus coins.
 * setData swaps in a new list through replace, and the extra line is hidden when it comes out
 * empty.
 */
package gridadapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ralbelio.bsread.R;
import com.ralbelio.bsread.bean.personal.RechargeItem;

import adapter.ItemsAdapter;

import java.util.List;

/** Cells of the recharge grid: the amount in yuan, its coins, and the label and bonus coins when there are any. */
public class RechargeAdapter extends ItemsAdapter<RechargeItem> {
    public RechargeAdapter(Context context, List<RechargeItem> items) {
        super(context, items);
    }

    public void setData(List<RechargeItem> items) {
        replace(items);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_recharge, parent, false);
        }
        RechargeItem item = items.get(position);
        ((TextView) convertView.findViewById(R.id.tv_rechargeMoney)).setText(item.getMoney() + "元");
        ((TextView) convertView.findViewById(R.id.tv_rechargeCoins)).setText((item.getMoney() * 100) + "书币");
        // A null label counts as empty.
        String extra = item.getLabel() == null ? "" : item.getLabel();
        if (item.getBonus() > 0) {
            // The label and the bonus are joined by a space. Label "A" with bonus 50 gives "A
            // 送50书币", no label gives "送50书币", and a bonus of 0 keeps the label alone.
            extra = (TextUtils.isEmpty(extra) ? "" : extra + " ") + "送" + item.getBonus() + "书币";
        }
        TextView label = (TextView) convertView.findViewById(R.id.tv_rechargeLabel);
        label.setText(extra);
        // Visibility is set on every bind because convertView may be reused from a cell whose
        // label was shown.
        label.setVisibility(TextUtils.isEmpty(extra) ? View.GONE : View.VISIBLE);
        return convertView;
    }
}
