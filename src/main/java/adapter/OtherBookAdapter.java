package adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.ralbelio.bsread.R;

import model.OtherBook;

import java.util.ArrayList;
import java.util.List;

/** Rows of the author's other books on the book detail: cover, title and intro. */
public class OtherBookAdapter extends BaseAdapter {
    private final Context context;
    private List<OtherBook> items;

    public OtherBookAdapter(Context context, List<OtherBook> items) {
        this.context = context;
        this.items = items == null ? new ArrayList<OtherBook>() : items;
    }

    public List<OtherBook> getData() {
        return items;
    }

    public void setData(List<OtherBook> items) {
        this.items = items == null ? new ArrayList<OtherBook>() : items;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public OtherBook getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_detail_book_row, parent, false);
        }
        OtherBook book = items.get(position);
        bindRow(context, convertView, book.getCoverUrl(), book.getTitle(), book.getIntro());
        return convertView;
    }

    static void bindRow(Context context, View row, String cover, String title, String intro) {
        ImageView coverView = (ImageView) row.findViewById(R.id.iv_row_cover);
        if (TextUtils.isEmpty(cover)) {
            coverView.setImageResource(R.drawable.img_book);
        } else {
            Glide.with(context).load(cover).placeholder(R.drawable.img_book).into(coverView);
        }
        ((TextView) row.findViewById(R.id.tv_row_title)).setText(title);
        ((TextView) row.findViewById(R.id.tv_row_intro)).setText(intro);
    }
}
