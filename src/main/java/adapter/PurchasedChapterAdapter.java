package adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ralbelio.bsread.R;
import com.ralbelio.bsread.bean.personal.PurchasedChapter;

import java.util.ArrayList;
import java.util.List;

/** Rows of the purchase records: the book, the chapter bought and the coins paid. */
public class PurchasedChapterAdapter extends BaseAdapter {
    private final Context context;
    private List<PurchasedChapter> chapters;

    public PurchasedChapterAdapter(Context context, List<PurchasedChapter> chapters) {
        this.context = context;
        this.chapters = chapters == null ? new ArrayList<PurchasedChapter>() : chapters;
    }

    public List getDataList() {
        return chapters;
    }

    public void setDataList(List<PurchasedChapter> chapters) {
        this.chapters = chapters == null ? new ArrayList<PurchasedChapter>() : chapters;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return chapters.size();
    }

    @Override
    public PurchasedChapter getItem(int position) {
        return chapters.get(position);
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
        PurchasedChapter chapter = chapters.get(position);
        ((TextView) convertView.findViewById(R.id.record_title)).setText(chapter.getTitle());
        ((TextView) convertView.findViewById(R.id.record_detail)).setText(chapter.getChapterTitle());
        ((TextView) convertView.findViewById(R.id.record_value)).setText(chapter.getPrice() + "书币");
        return convertView;
    }
}
