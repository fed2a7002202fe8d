package adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import model.ReviewBook;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of the review books of the special offers: cover, title and intro.
 */
public class ReviewBookAdapter extends BaseAdapter {
    private final Context context;
    private List<ReviewBook> data;

    public ReviewBookAdapter(Context context, List<ReviewBook> data) {
        this.context = context;
        this.data = data == null ? new ArrayList<ReviewBook>() : data;
    }

    public List<ReviewBook> getData() {
        return data;
    }

    public void setData(List<ReviewBook> data) {
        this.data = data == null ? new ArrayList<ReviewBook>() : data;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ReviewBook book = data.get(position);
        return BookCells.row(context, convertView, parent, book.getImgUrl(), book.getTitle(), book.getIntro());
    }
}
