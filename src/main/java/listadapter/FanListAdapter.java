/*
 * Binds FanInfo into reused rows of a fan ranking. The place comes from the row position, the
 * avatar loads through BookCells.cover, and the name and fan value are set as text. setData swaps
 * in a new list through replace.
 */
package listadapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralbelio.bsread.R;
import com.ralbelio.bsread.bean.personal.FanInfo;

import adapter.BookCells;
import adapter.ItemsAdapter;

import java.util.List;

/** A book's fan ranking: place, avatar, name and fan value. */
public class FanListAdapter extends ItemsAdapter<FanInfo> {
    public FanListAdapter(Context context, List<FanInfo> items) {
        super(context, items);
    }

    public void setData(List<FanInfo> items) {
        replace(items);
    }

    @Override
    public FanInfo getItem(int position) {
        // Typed as FanInfo, so callers need no cast; a position outside the list throws from
        // List.get.
        return items.get(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_fan, parent, false);
        }
        FanInfo fan = items.get(position);
        ((TextView) convertView.findViewById(R.id.tv_fan_rank)).setText(String.valueOf(position + 1));
        ImageView avatar = (ImageView) convertView.findViewById(R.id.iv_fan_avatar);
        BookCells.cover(context, avatar, fan.getAvatar());
        ((TextView) convertView.findViewById(R.id.tv_fan_name)).setText(fan.getUserName());
        ((TextView) convertView.findViewById(R.id.tv_fan_value)).setText(fan.getFansValue() + "粉丝值");
        return convertView;
    }
}
