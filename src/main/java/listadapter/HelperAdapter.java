/*
 * Backs an expandable list of help questions. Group i is titles[i], and its children are
 * items.get(i), each child a {question, answer} pair. Groups and children use the platform's
 * simple list layouts, and positions serve as ids. A click on a child's view opens
 * HelperAnswerActivity with both strings as extras.
 */
package listadapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.ralbelio.bsread.activity.personal.HelperAnswerActivity;

import java.util.List;

/**
 * The help page: one group a title, its children the questions ({question, answer}); a question
 * opens HelperAnswerActivity with its answer.
 */
public class HelperAdapter extends BaseExpandableListAdapter {
    private final Context context;
    /**
     * Each inner array needs at least two elements: index 0 is shown and sent as the question,
     * index 1 is sent as the answer.
     */
    private final List<List<String[]>> items;
    private final String[] titles;

    public HelperAdapter(Context context, List<List<String[]>> items, String[] titles) {
        this.context = context;
        this.items = items;
        this.titles = titles;
    }

    @Override
    public int getGroupCount() {
        // Takes the smaller of the two sizes, so extra titles or extra item lists are never shown:
        // 5 titles and 4 lists give 4 groups.
        return Math.min(titles.length, items.size());
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return items.get(groupPosition).size();
    }

    @Override
    public String getGroup(int groupPosition) {
        return titles[groupPosition];
    }

    @Override
    public String[] getChild(int groupPosition, int childPosition) {
        return items.get(groupPosition).get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // The child's position is its id, so ids are unique only within one group.
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(android.R.layout.simple_expandable_list_item_1, parent, false);
        }
        ((TextView) convertView.findViewById(android.R.id.text1)).setText(titles[groupPosition]);
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_1, parent, false);
        }
        final String[] item = getChild(groupPosition, childPosition);
        ((TextView) convertView.findViewById(android.R.id.text1)).setText(item[0]);
        // Set on every bind, replacing the previous listener, so a reused view opens the question
        // it now shows.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, HelperAnswerActivity.class);
                intent.putExtra("question", item[0]);
                intent.putExtra("answer", item[1]);
                context.startActivity(intent);
            }
        });
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Children report selectable, so the list treats them as clickable.
        return true;
    }
}
