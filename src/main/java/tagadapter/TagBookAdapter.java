package tagadapter;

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

import model.BookListItem;

import java.util.ArrayList;
import java.util.List;

/** Rows of the book lists under one tag: cover, title and intro of each list. */
public class TagBookAdapter extends BaseAdapter {
    private final Context context;
    private List<BookListItem> items;

    public TagBookAdapter(Context context, List<BookListItem> items) {
        this.context = context;
        this.items = items == null ? new ArrayList<BookListItem>() : items;
    }

    public void setData(List<BookListItem> items) {
        this.items = items == null ? new ArrayList<BookListItem>() : items;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_list_book_row, parent, false);
        }
        BookListItem item = items.get(position);
        ImageView cover = (ImageView) convertView.findViewById(R.id.iv_listBookCover);
        if (TextUtils.isEmpty(item.getCoverUrl())) {
            cover.setImageResource(R.drawable.img_book);
        } else {
            Glide.with(context).load(item.getCoverUrl()).placeholder(R.drawable.img_book).into(cover);
        }
        ((TextView) convertView.findViewById(R.id.tv_listBookTitle)).setText(item.getTitle());
        ((TextView) convertView.findViewById(R.id.tv_listBookSecond)).setText(item.getIntro());
        return convertView;
    }
}
