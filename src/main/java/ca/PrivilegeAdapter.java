package ca;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cf.PrivilegeItem;

import com.ralbelio.bsread.R;

import java.util.ArrayList;
import java.util.List;

/** The privileges on the plan purchase screen: one name a row (a tap opens the full list). */
public class PrivilegeAdapter extends BaseAdapter {
    private final Context context;
    private final List<PrivilegeItem> items;

    public PrivilegeAdapter(Context context, List<PrivilegeItem> items) {
        this.context = context;
        this.items = items == null ? new ArrayList<PrivilegeItem>() : items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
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
        ((TextView) convertView.findViewById(R.id.tv_privilegeTitle)).setText(items.get(position).getTitle());
        convertView.findViewById(R.id.tv_privilegeDesc).setVisibility(View.GONE);
        return convertView;
    }
}
