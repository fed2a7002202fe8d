/*
 * Draws the reader themes as a grid of swatches, each coloured with its theme's background, and
 * ticks the one at index selected. It extends BaseAdapter directly and keeps the caller's list as
 * it is given. select stores a new index and calls notifyDataSetChanged so that the visible
 * swatches redraw.
 */
package ca;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ralbelio.bsread.R;

import java.util.List;

import cf.Theme;

/**
 * The reader's theme grid: one swatch per theme in its background colour; the selected one is ticked.
 */
public class ThemeAdapter extends BaseAdapter {
    private final Context context;
    private final List<Theme> themes;
    /**
     * An index into themes; a value outside 0..size-1, such as -1, ticks nothing.
     */
    private int selected;

    public ThemeAdapter(Context context, List<Theme> themes, int selected) {
        this.context = context;
        this.themes = themes;
        this.selected = selected;
    }

    /** Ticks the theme at position and redraws. */
    public void select(int position) {
        selected = position;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // A null list counts as empty. getItem and getView index the list directly, and the grid
        // calls them only for positions below this count.
        return themes == null ? 0 : themes.size();
    }

    @Override
    public Object getItem(int position) {
        return themes.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_read_theme, parent, false);
        }
        TextView swatch = convertView.findViewById(R.id.theme_swatch);
        swatch.setBackgroundColor(themes.get(position).getBackground());
        // The text is cleared for every unselected position so that a recycled swatch loses an old
        // tick.
        swatch.setText(position == selected ? "✓" : "");
        return convertView;
    }
}
