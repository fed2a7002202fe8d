package adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.ralbelio.bsread.R;

/** Fills one item_list_book_row: the cover (placeholder when there is no URL), title and second line. */
public final class BookRows {
    private BookRows() {
    }

    public static void bind(Context context, View row, String coverUrl, String title, String secondLine) {
        ImageView cover = (ImageView) row.findViewById(R.id.iv_listBookCover);
        if (TextUtils.isEmpty(coverUrl)) {
            cover.setImageResource(R.drawable.img_book);
        } else {
            Glide.with(context).load(coverUrl).placeholder(R.drawable.img_book).into(cover);
        }
        ((TextView) row.findViewById(R.id.tv_listBookTitle)).setText(title);
        ((TextView) row.findViewById(R.id.tv_listBookSecond)).setText(secondLine);
    }
}
