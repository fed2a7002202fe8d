package adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ralbelio.bsread.R;
import com.ralbelio.bsread.bean.personal.PayChapterDetail;

import java.util.ArrayList;
import java.util.List;

/** Rows of a book's purchase detail (PayChapterDetail): each chapter bought and its price. */
public class BookInfo extends BaseAdapter {
    private final Context context;
    private List<PayChapterDetail> details;

    public BookInfo(Context context, List<PayChapterDetail> details) {
        this.context = context;
        this.details = details == null ? new ArrayList<PayChapterDetail>() : details;
    }

    public void setData(List<PayChapterDetail> details) {
        this.details = details == null ? new ArrayList<PayChapterDetail>() : details;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return details.size();
    }

    @Override
    public PayChapterDetail getItem(int position) {
        return details.get(position);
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
        PayChapterDetail detail = details.get(position);
        ((TextView) convertView.findViewById(R.id.record_title)).setText(detail.getTitle());
        ((TextView) convertView.findViewById(R.id.record_detail)).setText("");
        ((TextView) convertView.findViewById(R.id.record_value)).setText(detail.getPrice() + "书币");
        return convertView;
    }
}
