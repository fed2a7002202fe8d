/*
 * Fills item_privilege rows with each privilege's title and description, reusing recycled rows.
 * The list is held by the ItemsAdapter base. It shares the layout with PrivilegeAdapter, which
 * hides the description.
 */
package ca;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cf.PrivilegeItem;

import com.ralbelio.bsread.R;

import adapter.ItemsAdapter;

import java.util.List;

/** The full privilege list: name and description of each. */
public class PrivilegeListAdapter extends ItemsAdapter<PrivilegeItem> {
    public PrivilegeListAdapter(Context context, List<PrivilegeItem> items) {
        super(context, items);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_privilege, parent, false);
        }
        PrivilegeItem item = items.get(position);
        ((TextView) convertView.findViewById(R.id.tv_privilegeTitle)).setText(item.getTitle());
        TextView desc = (TextView) convertView.findViewById(R.id.tv_privilegeDesc);
        // Set visible on every bind so that the description shows whatever visibility the layout
        // or a recycled row had before.
        desc.setVisibility(View.VISIBLE);
        desc.setText(item.getDescription());
        return convertView;
    }
}
