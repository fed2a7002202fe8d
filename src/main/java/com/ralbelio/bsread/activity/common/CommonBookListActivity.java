/*
 * Displays a book list passed in by the caller and makes no network request of its own. initData
 * reads a title and a serializable list of BookSummary from the intent. initListeners puts that
 * list into a BookListAdapter and sets the title. Tapping a row opens BookDetailActivity for that
 * book.
 */
package com.ralbelio.bsread.activity.common;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import booklist.BookListAdapter;

import book.BookSummary;

import com.ralbelio.bsread.R;
import com.ralbelio.bsread.activity.BaseActivity;
import com.ralbelio.bsread.activity.bookcity.BookDetailActivity;

import base.BookListBaseAdapter;

import java.util.List;

public class CommonBookListActivity extends BaseActivity implements View.OnClickListener {
    // 标题栏
    private ImageView backButton;
    private TextView titleView;
    private ImageView moreButton;

    private ListView bookListView;

    /**
     * Title text from the intent, applied to the title bar in initListeners.
     */
    private String title;

    private List<BookSummary> books;

    @Override
    protected boolean requiresLogin(Bundle savedInstanceState) {
        return false;
    }

    @Override
    protected void initLayout() {
        setContentView(R.layout.activity_common_book_list);
    }

    @Override
    protected void bindViews() {
        backButton = (ImageView) findViewById(R.id.navigation_back);
        titleView = (TextView) findViewById(R.id.navigation_title);
        moreButton = (ImageView) findViewById(R.id.navigation_more);

        bookListView = (ListView) findViewById(R.id.lv_book);
        nightMask = findViewById(R.id.custom_night_mask);
    }

    @Override
    protected void initData() {
        if (getIntent() != null) {
            title = getIntent().getStringExtra("title");
            // The cast is unchecked, so the caller must put a List of BookSummary under
            // "list_book_detail".
            books = (List<BookSummary>) getIntent().getSerializableExtra("list_book_detail");
        }
    }

    @Override
    protected void initWidgets() {
        backButton.setOnClickListener(this);

        bookListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The row is read back from the adapter's own items by position, so it matches
                // what the list shows. Its bid, title and image URL become the extras for
                // BookDetailActivity.
                BookSummary bookSummary = (BookSummary) ((BookListBaseAdapter) bookListView.getAdapter()).getItems().get(position);
                Intent intent = new Intent(CommonBookListActivity.this, BookDetailActivity.class);
                intent.putExtra("bid", bookSummary.getBid());
                intent.putExtra("title", bookSummary.getTitle());
                intent.putExtra("img_url", bookSummary.getImageUrl());
                startActivity(intent);
            }
        });
    }

    @Override
    protected void initListeners() {
        bookListView.setAdapter(new BookListAdapter(this, books));

        titleView.setText(title);
        moreButton.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onClick(View v) {
        // Only the back button is registered with this listener, so any other id falls through.
        switch (v.getId()) {
            case R.id.navigation_back:
                finish();
                break;
        }
    }
}
