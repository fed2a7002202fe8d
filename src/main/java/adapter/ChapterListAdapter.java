/*
 * Lists a book's chapters and colours each title by its state. The current chapter gets CURRENT, a
 * chapter that BookDatabase returns for (bookId, chapter) gets HELD, and every other chapter gets
 * NOT_HELD. Each row is mapped to a 1-based chapter number that depends on ascending. The list is
 * kept by reference; setData and setAscending do not notify, so the caller calls
 * notifyDataSetChanged, while setCurrent redraws by itself.
 */
package adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ralbelio.bsread.R;

import java.util.List;

import cj.BookDatabase;
import model.ChapterItem;

/**
 * A book's chapter list (the reader's table of contents and the catalogue screen). The list is the
 * caller's own, so changes to it show on notify. The current chapter (1-based) is highlighted, and
 * chapters the phone holds are shown darker than the ones it does not.
 */
public class ChapterListAdapter extends BaseAdapter {
    /**
     * Opaque ARGB text colours.
     */
    private static final int CURRENT = 0xFFE65100;
    private static final int HELD = 0xFF212121;
    private static final int NOT_HELD = 0xFF9E9E9E;
    private final Context context;
    private List<ChapterItem> chapters;
    private final String bookId;
    /**
     * A 1-based chapter number, compared with the number derived for each row.
     */
    private int current;
    /** false while the list is shown last chapter first. */
    private boolean ascending = true;

    public ChapterListAdapter(Context context, List<ChapterItem> chapters, String bookId, int current) {
        this.context = context;
        this.chapters = chapters;
        this.bookId = bookId;
        this.current = current;
    }

    /** Highlights chapter (1-based) and redraws. */
    public void setCurrent(int current) {
        this.current = current;
        notifyDataSetChanged();
    }

    /** Whether the list is in chapter order (false: reversed), so that rows know their chapter number. */
    public void setAscending(boolean ascending) {
        this.ascending = ascending;
    }

    public void setData(List<ChapterItem> chapters) {
        this.chapters = chapters;
    }

    @Override
    public int getCount() {
        // A null list shows no rows, so getItem and getView are only called for positions below
        // this count.
        return chapters == null ? 0 : chapters.size();
    }

    @Override
    public Object getItem(int position) {
        return chapters.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_chapter_list, parent, false);
        }
        TextView title = convertView.findViewById(R.id.chapter_title);
        title.setText(chapters.get(position).getTitle());
        // With 10 chapters: in ascending order position 0 is chapter 1; in reversed order position
        // 0 is chapter 10 and position 9 is chapter 1. This relies on the list really being in the
        // order that ascending states.
        int chapter = ascending ? position + 1 : chapters.size() - position;
        if (chapter == current) {
            title.setTextColor(CURRENT);
        } else if (BookDatabase.getInstance().getChapter(bookId, chapter) != null) {
            title.setTextColor(HELD);
        } else {
            title.setTextColor(NOT_HELD);
        }
        return convertView;
    }
}
