package adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralbelio.bsread.R;
import com.ralbelio.bsread.bean.personal.PurchasedBook;

import image.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/** Rows of the bought books: cover, title, author and how many chapters were bought. */
public class BuyBookAdapter extends BaseAdapter {
    private final Context context;
    private List<PurchasedBook> books;

    public BuyBookAdapter(Context context, List<PurchasedBook> books) {
        this.context = context;
        this.books = books == null ? new ArrayList<PurchasedBook>() : books;
    }

    public List getDataList() {
        return books;
    }

    public void setDataList(List<PurchasedBook> books) {
        this.books = books == null ? new ArrayList<PurchasedBook>() : books;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return books.size();
    }

    @Override
    public PurchasedBook getItem(int position) {
        return books.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_personal_record, parent, false);
        }
        PurchasedBook book = books.get(position);
        ImageView cover = (ImageView) convertView.findViewById(R.id.record_cover);
        cover.setVisibility(View.VISIBLE);
        if (!book.getImgUrl().isEmpty()) {
            ImageLoader.with(context).load(book.getImgUrl()).into(cover);
        }
        ((TextView) convertView.findViewById(R.id.record_title)).setText(book.getTitle());
        ((TextView) convertView.findViewById(R.id.record_detail)).setText(book.getAuthor());
        ((TextView) convertView.findViewById(R.id.record_value)).setText("已购" + book.getChapters() + "章");
        return convertView;
    }
}
