/*
 * A banner built on RecyclerViewBannerBase that lays items out with an unreversed
 * LinearLayoutManager in the given orientation, fills them through a BannerAdapter, and keeps
 * currentPosition in step with scrolling. onScrolled updates the position mid-drag from how far
 * the first view still reaches across the banner. onScrollStateChanged corrects it when exactly
 * one item is fully in view. Both call notifyPositionChanged only when the position really
 * changes.
 */
package com.ralbelio.bsread.view;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;

import adapter.BannerAdapter;

import entity.BannerItem;

import java.util.List;

public class NormalRecyclerViewBanner extends RecyclerViewBannerBase {

    public NormalRecyclerViewBanner(Context context) {
        this(context, null);
    }

    public NormalRecyclerViewBanner(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NormalRecyclerViewBanner(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected LinearLayoutManager createLinearLayoutManager(Context context, int orientation) {
        return new LinearLayoutManager(context, orientation, false);
    }

    @Override
    protected BannerAdapter createBannerAdapter(Context context, List<BannerItem> items, OnBannerItemClickListener listener) {
        return new BannerAdapter(context, items, listener);
    }

    @Override
    protected void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        // With fewer than two items there is nothing to switch to.
        if (itemCount < 2) {
            return;
        }
        int firstCompletelyVisibleItemPosition = ((LinearLayoutManager)layoutManager).t();
        View firstCompletelyVisibleItemView = ((LinearLayoutManager)layoutManager).c(firstCompletelyVisibleItemPosition);
        // Each item's width is taken to be the banner's own width.
        float itemWidth = getWidth();
        // Skips frames before layout has given the banner a width, which also avoids dividing by
        // zero, and frames where no view came back.
        if (itemWidth == 0 || firstCompletelyVisibleItemView == null) {
            return;
        }
        // The ratio is how far the first view's right edge reaches across the banner: with width
        // 1000 and a right edge at 150 it is 0.15, below 0.2, so the next position becomes
        // current. Between 0.2 and 0.8 the position is left alone, so it doesn't flip back and
        // forth mid-swipe.
        float rateOfFirstView = firstCompletelyVisibleItemView.getRight() / itemWidth;
        if (rateOfFirstView > 0.8) {
            if (currentPosition != firstCompletelyVisibleItemPosition) {
                currentPosition = firstCompletelyVisibleItemPosition;
                notifyPositionChanged();
            }
        } else if (rateOfFirstView < 0.2) {
            if (currentPosition != firstCompletelyVisibleItemPosition+1) {
                currentPosition = firstCompletelyVisibleItemPosition+1;
                notifyPositionChanged();
            }
        }
    }

    @Override
    protected void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        int firstCompletelyVisibleItemPosition = ((LinearLayoutManager)layoutManager).t();
        int lastCompletelyVisibleItemPosition = ((LinearLayoutManager)layoutManager).v();
        if (currentPosition != firstCompletelyVisibleItemPosition) {
            // Acts only when the first and last positions match, meaning a single item sits fully
            // in view.
            if (firstCompletelyVisibleItemPosition == lastCompletelyVisibleItemPosition) {
                currentPosition = firstCompletelyVisibleItemPosition;
                notifyPositionChanged();
            }
        }
    }
}
