/*
 * Shows one emoji drawable per item_emotion cell; each item is a drawable resource id passed
 * straight to setImageResource. getItem is narrowed to Integer, so callers get the id without a
 * cast.
 */
package adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.ralbelio.bsread.R;

import java.util.List;

/** The emoji keypad's cells, one drawable each (EmotionHelper.getEmotions()). */
public class EmotionGridAdapter extends ItemsAdapter<Integer> {
    public EmotionGridAdapter(Context context, List<Integer> items) {
        super(context, items);
    }

    @Override
    public Integer getItem(int position) {
        return items.get(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_emotion, parent, false);
        }
        ((ImageView) convertView.findViewById(R.id.iv_emotion)).setImageResource(items.get(position));
        return convertView;
    }
}
