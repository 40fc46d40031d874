/*
 * Draws a pinned group header over an ExpandableListView. setOnHeaderUpdateListener creates the
 * header once, and onMeasure sizes it. updateHeader rebinds and places it after every layout and
 * scroll, and dispatchDraw paints it after the rows so it sits on top.
 */
package com.huawei.ahdp.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ExpandableListView;

/**
 * An ExpandableListView that keeps the header of the topmost visible group pinned over the list
 * while it scrolls. The header view comes from the listener, which also fills it for a group.
 */
public class PinnedHeaderExpandableListView extends ExpandableListView implements AbsListView.OnScrollListener
{
    private ViewCallback headerListener;
    private View headerView;
    /**
     * While loading, the list shows a placeholder group and no pinned header.
     */
    private boolean loading;

    public PinnedHeaderExpandableListView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        // The list listens to its own scrolling; another setOnScrollListener call would replace
        // this listener and the header would stop following.
        setOnScrollListener(this);
    }

    public void setOnHeaderUpdateListener(ViewCallback listener)
    {
        headerListener = listener;
        // Null removes the header; each new listener supplies a fresh header view.
        headerView = (listener == null) ? null : listener.createHeaderView();
        requestLayout();
    }

    public void setLoading(boolean loading)
    {
        this.loading = loading;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (headerView != null)
        {
            // The header is never added as a child, so the list measures it itself with its own
            // specs.
            measureChild(headerView, widthMeasureSpec, heightMeasureSpec);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b)
    {
        super.onLayout(changed, l, t, r, b);
        updateHeader();
    }

    @Override
    protected void dispatchDraw(Canvas canvas)
    {
        super.dispatchDraw(canvas);
        // Nothing is pinned while loading, without an adapter, or when there are no groups.
        if (headerView != null && !loading && getExpandableListAdapter() != null
            && getExpandableListAdapter().getGroupCount() > 0)
        {
            drawChild(canvas, headerView, getDrawingTime());
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState)
    {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
    {
        updateHeader();
    }

    /**
     * Fills the header for the group of the first visible row and lays it out at the top.
     */
    private void updateHeader()
    {
        if (headerView == null || headerListener == null)
        {
            return;
        }
        // Maps the first visible flat row to its packed position. A row that belongs to no group
        // gives -1, and the header then keeps its last binding.
        int group = getPackedPositionGroup(getExpandableListPosition(getFirstVisiblePosition()));
        if (group >= 0)
        {
            headerListener.bindView(headerView, group);
        }
        // The header is always placed at 0, 0 with its measured size, so it covers the top of the
        // list and does not slide.
        headerView.layout(0, 0, headerView.getMeasuredWidth(), headerView.getMeasuredHeight());
        invalidate();
    }
}
