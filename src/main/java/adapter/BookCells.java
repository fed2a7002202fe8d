/*
 * Static helpers the adapters share to fill a recycled or newly inflated view. cell() fills the
 * grid layout, row() fills the row layout, cover() loads any ImageView, and text() reads a getter
 * by name when the item's type is not known at compile time. cell and row inflate only when
 * convertView is null, then overwrite every text field, so a recycled view never keeps an old
 * title.
 */
package adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.ralbelio.bsread.R;

import java.lang.reflect.Method;

/**
 * Fills the cells of the book grids of the rank, channel and offer screens (item_rank_grid_book:
 * cover and title) and their book rows (item_list_book_row: cover, title and second line); loads
 * a cover into any ImageView (placeholder when there is no URL).
 */
public final class BookCells {
    private BookCells() {
    }

    public static View cell(Context context, View convertView, ViewGroup parent, String cover, String title) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_rank_grid_book, parent, false);
        }
        // A reused convertView must come from item_rank_grid_book, or these id lookups return
        // null.
        cover(context, (ImageView) convertView.findViewById(R.id.iv_grid_cover), cover);
        ((TextView) convertView.findViewById(R.id.tv_grid_title)).setText(title);
        return convertView;
    }

    public static View row(Context context, View convertView, ViewGroup parent, String cover, String title, String second) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_list_book_row, parent, false);
        }
        // The ids belong to item_list_book_row, so a convertView from another layout cannot be
        // reused here.
        cover(context, (ImageView) convertView.findViewById(R.id.iv_listBookCover), cover);
        ((TextView) convertView.findViewById(R.id.tv_listBookTitle)).setText(title);
        ((TextView) convertView.findViewById(R.id.tv_listBookSecond)).setText(second);
        return convertView;
    }

    public static void cover(Context context, ImageView view, String url) {
        // A null or empty URL sets the placeholder directly, without going through Glide.
        if (TextUtils.isEmpty(url)) {
            view.setImageResource(R.drawable.img_book);
        } else {
            Glide.with(context).load(url).placeholder(R.drawable.img_book).into(view);
        }
    }

    /** A String getter of a book of another kind; "" where it has none. */
    public static String text(Object item, String getter) {
        try {
            // getMethod finds only public no-argument methods, inherited ones included. When no
            // such method exists it throws NoSuchMethodException, which is caught below, so for
            // example text(item, "getPic") on an object without getPic returns "".
            Method m = item.getClass().getMethod(getter);
            Object v = m.invoke(item);
            return v == null ? "" : String.valueOf(v);
        } catch (ReflectiveOperationException e) {
            return "";
        }
    }
}
