package listadapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.ralbelio.bsread.R;
import com.ralbelio.bsread.bean.personal.FanInfo;

import java.util.ArrayList;
import java.util.List;

/** A book's fan ranking: place, avatar, name and fan value. */
public class FanListAdapter extends BaseAdapter {
    private final Context context;
    private List<FanInfo> items;

    public FanListAdapter(Context context, List<FanInfo> items) {
        this.context = context;
        this.items = items == null ? new ArrayList<FanInfo>() : items;
    }

    public void setData(List<FanInfo> items) {
        this.items = items == null ? new ArrayList<FanInfo>() : items;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public FanInfo getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_fan, parent, false);
        }
        FanInfo fan = items.get(position);
        ((TextView) convertView.findViewById(R.id.tv_fan_rank)).setText(String.valueOf(position + 1));
        ImageView avatar = (ImageView) convertView.findViewById(R.id.iv_fan_avatar);
        if (TextUtils.isEmpty(fan.getAvatar())) {
            avatar.setImageResource(R.drawable.img_book);
        } else {
            Glide.with(context).load(fan.getAvatar()).placeholder(R.drawable.img_book).into(avatar);
        }
        ((TextView) convertView.findViewById(R.id.tv_fan_name)).setText(fan.getUserName());
        ((TextView) convertView.findViewById(R.id.tv_fan_value)).setText(fan.getFansValue() + "粉丝值");
        return convertView;
    }
}
