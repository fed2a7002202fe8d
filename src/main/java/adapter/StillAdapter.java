/*
 * Binds a mixed list to item_book_still cells. HotWordBean items are read through their own
 * getters. Any other object has its title and cover read by method name through BookCells.text.
 * Holding the list as Object lets callers pass lists of either element type.
 */
package adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralbelio.bsread.R;

import model.HotWordBean;

import java.util.List;

/**
 * Grid of books shown by cover and title: the stills of the book detail (HotWordBean), the
 * end-of-book picks (HotWordBean) and the footprint list (FootPrintBook).
 */
public class StillAdapter extends ItemsAdapter<Object> {

    @SuppressWarnings("unchecked")
    public StillAdapter(Context context, List<?> items) {
        super(context, (List<Object>) items);
    }

    @SuppressWarnings("unchecked")
    public List<HotWordBean> getData() {
        // The double cast checks nothing. Elements should be read as HotWordBean only when the
        // adapter was filled with HotWordBean items; otherwise the caller's read fails with
        // ClassCastException.
        return (List<HotWordBean>) (List<?>) items;
    }

    public void setData(List<HotWordBean> data) {
        setItems(data);
    }

    public List<?> getItems() {
        return items;
    }

    @SuppressWarnings("unchecked")
    public void setItems(List<?> items) {
        replace((List<Object>) items);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_book_still, parent, false);
        }
        Object item = items.get(position);
        String title;
        String cover;
        if (item instanceof HotWordBean) {
            title = ((HotWordBean) item).getTitle();
            cover = ((HotWordBean) item).getCoverUrl();
        } else {
            // Objects other than HotWordBean are read by the method names getTitle and getImgUrl.
            // BookCells.text decides what is returned when such a method is absent.
            title = BookCells.text(item, "getTitle");
            cover = BookCells.text(item, "getImgUrl");
        }
        ((TextView) convertView.findViewById(R.id.tv_still_title)).setText(title);
        ImageView coverView = (ImageView) convertView.findViewById(R.id.iv_still_cover);
        BookCells.cover(context, coverView, cover);
        return convertView;
    }
}
