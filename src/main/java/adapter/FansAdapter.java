package adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ralbelio.bsread.R;

import java.util.ArrayList;
import java.util.List;

/** Rows of the fan value rules (FansRepository.getFansIntroList()): a title and its text. */
public class FansAdapter extends BaseAdapter {
    private final Context context;
    private final List<String[]> rows;

    public FansAdapter(Context context, List<String[]> rows) {
        this.context = context;
        this.rows = rows == null ? new ArrayList<String[]>() : rows;
    }

    @Override
    public int getCount() {
        return rows.size();
    }

    @Override
    public String[] getItem(int position) {
        return rows.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_fans_intro, parent, false);
        }
        String[] row = rows.get(position);
        ((TextView) convertView.findViewById(R.id.tv_fans_intro_title)).setText(row[0]);
        ((TextView) convertView.findViewById(R.id.tv_fans_intro_text)).setText(row[1]);
        return convertView;
    }
}
