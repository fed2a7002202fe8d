/*
 * Shows only the title of each privilege, using the item_privilege layout that
 * PrivilegeListAdapter also uses. The list comes from the ItemsAdapter base, and a recycled row is
 * refilled instead of inflated again.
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

/** The privileges on the plan purchase screen: one name a row (a tap opens the full list). */
public class PrivilegeAdapter extends ItemsAdapter<PrivilegeItem> {
    public PrivilegeAdapter(Context context, List<PrivilegeItem> items) {
        super(context, items);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_privilege, parent, false);
        }
        ((TextView) convertView.findViewById(R.id.tv_privilegeTitle)).setText(items.get(position).getTitle());
        // Hidden on every bind because the shared layout also holds a description view; this rule
        // keeps a recycled row from showing one here.
        convertView.findViewById(R.id.tv_privilegeDesc).setVisibility(View.GONE);
        return convertView;
    }
}
