/*
 * Every constructor registers the view as its own scroll listener, so an outside call to
 * setOnScrollListener replaces it and ends the load-more calls. The check runs only when the
 * scroll state turns idle, never during a fling.
 */
package com.ralbelio.jframework.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AbsListView;
import android.widget.ListView;

/**
 * A ListView that asks for more items when the user scrolls to its last row: once scrolling stops
 * with the last row in sight, the OnLoadMoreListener is called.
 */
public class LoadMoreListView extends ListView implements AbsListView.OnScrollListener {

    private OnLoadMoreListener onLoadMoreListener;

    public LoadMoreListView(Context context) {
        super(context);
        setOnScrollListener(this);
    }

    public LoadMoreListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnScrollListener(this);
    }

    public LoadMoreListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOnScrollListener(this);
    }

    public void setOnLoadMoreListener(OnLoadMoreListener onLoadMoreListener) {
        this.onLoadMoreListener = onLoadMoreListener;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // getCount includes headers and footers. With 20 rows the listener fires when row 19 is in
        // sight as scrolling stops, and an empty list never fires. It fires again each time
        // scrolling stops at the bottom.
        if (scrollState == SCROLL_STATE_IDLE && onLoadMoreListener != null && getCount() > 0
                && getLastVisiblePosition() == getCount() - 1) {
            onLoadMoreListener.onLoadMore();
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }

    public interface OnLoadMoreListener {

        void onLoadMore();
    }
}
