/*
 * Shows HotBook rows through BookCells.row with cover, title and author. getItems and setItems
 * only delegate to getData and setData, which return the live list or replace it and notify.
 * detailIntent is static and does not depend on the list: it builds the Intent that opens
 * BookDetailActivity for one book.
 */
package adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.ralbelio.bsread.activity.bookcity.BookDetailActivity;

import model.HotBook;

import java.util.List;

/** Rows of a shown book list: cover, title and author of each HotBook. */
public class BookShowAdapter extends ItemsAdapter<HotBook> {
    public BookShowAdapter(Context context, List<HotBook> items) {
        super(context, items);
    }

    public List<HotBook> getData() {
        return items;
    }

    public void setData(List<HotBook> items) {
        replace(items);
    }

    public List<HotBook> getItems() {
        return getData();
    }

    public void setItems(List<HotBook> items) {
        setData(items);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        HotBook book = items.get(position);
        return BookCells.row(context, convertView, parent, book.getImageUrl(), book.getTitle(), book.getAuthor());
    }

    /** Opens the detail of book: its bid, title and cover URL go to BookDetailActivity. */
    public static Intent detailIntent(Context context, HotBook book) {
        // The extra keys "bid", "title" and "img_url" must match the names the receiving activity
        // reads.
        Intent intent = new Intent(context, BookDetailActivity.class);
        intent.putExtra("bid", book.getBid());
        intent.putExtra("title", book.getTitle());
        intent.putExtra("img_url", book.getImageUrl());
        return intent;
    }
}
