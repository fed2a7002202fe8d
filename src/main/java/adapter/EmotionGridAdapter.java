package adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.ralbelio.bsread.R;

import java.util.ArrayList;
import java.util.List;

/** The emoji keypad's cells, one drawable each (EmotionHelper.getEmotions()). */
public class EmotionGridAdapter extends BaseAdapter {
    private final Context context;
    private final List<Integer> emotions;

    public EmotionGridAdapter(Context context, List<Integer> emotions) {
        this.context = context;
        this.emotions = emotions == null ? new ArrayList<Integer>() : emotions;
    }

    @Override
    public int getCount() {
        return emotions.size();
    }

    @Override
    public Integer getItem(int position) {
        return emotions.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_emotion, parent, false);
        }
        ((ImageView) convertView.findViewById(R.id.iv_emotion)).setImageResource(emotions.get(position));
        return convertView;
    }
}
