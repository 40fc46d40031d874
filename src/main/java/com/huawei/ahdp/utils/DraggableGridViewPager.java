/*
 * Pages an adapter's views in a fixed grid and drives page turns, clicks and drag and drop from a
 * single onTouchEvent. refreshGrid rebuilds every child view from the adapter, onMeasure and
 * onLayout place the children by index, and pointToPosition maps a touch back to an index. Down
 * records the press and schedules longPressTask; a move either drags the lifted item or scrolls;
 * up drops the item, snaps to a page or clicks. onLayout and pointToPosition share the cell
 * geometry, so they must change together.
 */
package com.huawei.ahdp.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.Scroller;

/**
 * Lays the item views of an adapter out in pages of COLUMNS x ROWS cells, side by side. A swipe
 * turns the page and a tap clicks an item. A long press lifts the item and puts the grid in drag
 * mode: the item follows the finger and is dropped on the cell under it, which the rearrange
 * listener is told of.
 */
public class DraggableGridViewPager extends ViewGroup
{
    private static final int COLUMNS = 4;
    private static final int ROWS = 3;
    /**
     * Twelve cells per page; each page is one view width and the pages run left to right.
     */
    private static final int PAGE_SIZE = COLUMNS * ROWS;

    /**
     * The item pressed, or -1.
     */
    int dragPosition = -1;
    /**
     * Last touch point in view coordinates, set before each event is handled; package visible.
     */
    float touchX;
    float touchY;
    boolean dragMode;
    /**
     * The item lifted, or -1.
     */
    int originalPosition = -1;
    /**
     * Told of every page that scrollToPosition starts toward.
     */
    GridPageListener modeChangeListener;

    /**
     * Registered with the adapter in setAdapter and unregistered when the adapter is replaced.
     */
    private final GridDataObserver dataObserver = new GridDataObserver(this);
    /**
     * Posted on down with the long press timeout; removed on up, on cancel, or once a swipe
     * starts.
     */
    private final LongPressTask longPressTask = new LongPressTask(this);
    private final Scroller scroller;
    /**
     * Horizontal distance in pixels a finger must move before a press becomes a swipe.
     */
    private final int touchSlop;
    private ListAdapter adapter;
    private AdapterView.OnItemClickListener itemClickListener;
    private OnRearrangeListener rearrangeListener;
    /**
     * True while an item is lifted; moves then drag the item instead of scrolling.
     */
    private boolean dragging;
    /**
     * Cell under the finger while dragging, used as the drop target on up; -1 when the finger is
     * over no item.
     */
    private int hoverPosition = -1;
    /**
     * Page the grid rests on or animates to; swipes are measured from its left edge.
     */
    private int currentPage;
    /**
     * Time of the press; Long.MAX_VALUE once a long press has used it, so that no click follows.
     */
    private long pressTime;
    /**
     * X of the down event, the base of both the swipe offset and the page snap.
     */
    private float downX;
    /**
     * Set once the finger passes touchSlop and kept until up, so later small moves still scroll.
     */
    private boolean scrolling;

    public DraggableGridViewPager(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        scroller = new Scroller(context, new QuinticEaseOutInterpolator());
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setAdapter(ListAdapter adapter)
    {
        if (this.adapter != null)
        {
            // The old adapter's observer is dropped first, so its changes no longer rebuild this
            // grid.
            this.adapter.unregisterDataSetObserver(dataObserver);
        }
        this.adapter = adapter;
        if (adapter != null)
        {
            adapter.registerDataSetObserver(dataObserver);
        }
        // Rebuilds at once, also for a null adapter, which leaves the grid empty.
        refreshGrid(this);
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener)
    {
        itemClickListener = listener;
    }

    public void setOnRearrangeListener(OnRearrangeListener listener)
    {
        rearrangeListener = listener;
    }

    public void setGridPageListener(GridPageListener listener)
    {
        modeChangeListener = listener;
    }

    public int getPageCount()
    {
        // Rounds up: 13 children give (13 + 11) / 12 = 2 pages, and no children give 0.
        return (getChildCount() + PAGE_SIZE - 1) / PAGE_SIZE;
    }

    /**
     * The item whose cell holds the point (x, y) of this view, or -1.
     */
    int pointToPosition(int x, int y)
    {
        int width = getWidth();
        int gridX = x + getScrollX();
        // Zero width, a point left of page 0, or a point above or below the view has no cell.
        if (width <= 0 || gridX < 0 || y < 0 || y >= getHeight())
        {
            return -1;
        }
        // e.g. width 400, height 300, scrollX 400, point (150, 160): gridX 550 gives page 1 (12),
        // row 1 (4) and column 150 * 4 / 400 = 1, so position 17.
        int position = (gridX / width) * PAGE_SIZE + (y * ROWS / getHeight()) * COLUMNS
            + (gridX % width) * COLUMNS / width;
        // Cells past the last item, such as the empty ones on the final page, give -1.
        return position < getChildCount() ? position : -1;
    }

    /**
     * Puts the lifted item back in its cell.
     */
    void exitDragMode()
    {
        // The item is restored while originalPosition still names it; clearing the index first
        // would leave it scaled and faded, since getChildAt(-1) returns null.
        setDragging(this, false);
        originalPosition = -1;
        setHoverPosition(this, -1);
    }

    static void logMove(String message)
    {
        Log.d("DraggableGridViewPager", message);
    }

    static boolean canMove(DraggableGridViewPager pager, int position)
    {
        // Needs a non-null adapter; isEnabled lets the adapter lock single items in place.
        return position >= 0 && position < pager.getChildCount() && pager.adapter.isEnabled(position);
    }

    static void setDragging(DraggableGridViewPager pager, boolean dragging)
    {
        pager.dragging = dragging;
        // Uses originalPosition, which must be set before dragging starts; with -1 only the flag
        // changes.
        View item = pager.getChildAt(pager.originalPosition);
        if (item != null)
        {
            // Lifted look is 60 percent opacity at 1.2 times size; zero translation puts the item
            // back on its cell.
            item.setAlpha(dragging ? 0.6f : 1f);
            item.setScaleX(dragging ? 1.2f : 1f);
            item.setScaleY(dragging ? 1.2f : 1f);
            item.setTranslationX(0f);
            item.setTranslationY(0f);
        }
    }

    static void setDragPosition(DraggableGridViewPager pager, int position)
    {
        pager.dragPosition = position;
    }

    /**
     * Ends the swipe that the press may have begun and keeps the parents from taking the touches
     * that now move the lifted item.
     */
    static void clearDragState(DraggableGridViewPager pager)
    {
        pager.scrolling = false;
        if (pager.getParent() != null)
        {
            // This holds for the current gesture only; parents may intercept touches again once it
            // ends.
            pager.getParent().requestDisallowInterceptTouchEvent(true);
        }
    }

    static void setHoverPosition(DraggableGridViewPager pager, int position)
    {
        pager.hoverPosition = position;
    }

    static void scheduleReset(DraggableGridViewPager pager, long time)
    {
        // Only compared with Long.MAX_VALUE in onTouchEvent, where that value blocks the click.
        pager.pressTime = time;
    }

    /**
     * Makes one view for each adapter item; when the current page is gone, returns to the first.
     */
    static void refreshGrid(DraggableGridViewPager pager)
    {
        // All views are dropped and made again with no convertView, so nothing is reused and child
        // order follows the adapter.
        pager.removeAllViews();
        int count = (pager.adapter == null) ? 0 : pager.adapter.getCount();
        for (int i = 0; i < count; i++)
        {
            pager.addView(pager.adapter.getView(i, null, pager));
        }
        // e.g. resting on page 2 when items fall from 30 to 10 leaves only 1 page, so the grid
        // must move back.
        if (pager.currentPage > 0 && pager.currentPage >= pager.getPageCount())
        {
            pager.post(new PositionResetTask(pager));
        }
    }

    static void scrollToPosition(DraggableGridViewPager pager, int page)
    {
        // currentPage changes at once, before the animation reaches the page.
        pager.currentPage = page;
        // Scrolls by the difference to the target: scrollX 500, page 1 and width 400 give dx -100.
        pager.scroller.startScroll(pager.getScrollX(), 0, page * pager.getWidth() - pager.getScrollX(), 0);
        // invalidate starts the drawing that calls computeScroll each frame.
        pager.invalidate();
        if (pager.modeChangeListener != null)
        {
            pager.modeChangeListener.onPageSelected(page);
        }
    }

    @Override
    public void computeScroll()
    {
        // Each frame moves to the scroller's current x and asks for another frame until the
        // scroller finishes.
        if (scroller.computeScrollOffset())
        {
            scrollTo(scroller.getCurrX(), 0);
            postInvalidate();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        int width = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
        int height = getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec);
        setMeasuredDimension(width, height);
        // Cells get an exact share of the size; a width of 1001 gives 250 per cell and leaves 1
        // pixel unused.
        int cellWidth = MeasureSpec.makeMeasureSpec(width / COLUMNS, MeasureSpec.EXACTLY);
        int cellHeight = MeasureSpec.makeMeasureSpec(height / ROWS, MeasureSpec.EXACTLY);
        for (int i = 0; i < getChildCount(); i++)
        {
            getChildAt(i).measure(cellWidth, cellHeight);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b)
    {
        int width = r - l;
        int cellWidth = width / COLUMNS;
        int cellHeight = (b - t) / ROWS;
        for (int i = 0; i < getChildCount(); i++)
        {
            int cell = i % PAGE_SIZE;
            // Item 13 goes on page 1, cell 1: left is width + cellWidth and top is 0.
            int left = (i / PAGE_SIZE) * width + (cell % COLUMNS) * cellWidth;
            int top = (cell / COLUMNS) * cellHeight;
            getChildAt(i).layout(left, top, left + cellWidth, top + cellHeight);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        touchX = event.getX();
        touchY = event.getY();
        switch (event.getActionMasked())
        {
            case MotionEvent.ACTION_DOWN:
                // Stops a page animation still running so the finger takes over.
                scroller.abortAnimation();
                downX = touchX;
                scrolling = false;
                // Records the press; the click test on up requires this value not to be
                // Long.MAX_VALUE.
                scheduleReset(this, event.getEventTime());
                // The pressed item, or -1 on an empty cell; this is the item clicked on up.
                setDragPosition(this, pointToPosition((int) touchX, (int) touchY));
                postDelayed(longPressTask, ViewConfiguration.getLongPressTimeout());
                // Claiming the down is what delivers the moves and the up that follow.
                return true;
            case MotionEvent.ACTION_MOVE:
                if (dragging)
                {
                    View item = getChildAt(originalPosition);
                    // Centres the item on the finger: touchX plus scrollX is a grid x, as getLeft
                    // is; there is no vertical scroll, so y needs no offset.
                    item.setTranslationX(touchX + getScrollX() - item.getLeft() - item.getWidth() / 2f);
                    item.setTranslationY(touchY - item.getTop() - item.getHeight() / 2f);
                    setHoverPosition(this, pointToPosition((int) touchX, (int) touchY));
                }
                else if (scrolling || Math.abs(touchX - downX) > touchSlop)
                {
                    // Once past the slop, the long press is cancelled so a swipe cannot lift an
                    // item.
                    scrolling = true;
                    removeCallbacks(longPressTask);
                    // Follows the finger from the page's left edge: page 1, width 400, downX 300
                    // and touchX 200 give 500.
                    int x = (int) (currentPage * getWidth() + downX - touchX);
                    // With no items the upper bound is -width, and max with 0 keeps the scroll at
                    // 0.
                    scrollTo(Math.max(0, Math.min(x, (getPageCount() - 1) * getWidth())), 0);
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Up or cancel always drops a pending long press.
                removeCallbacks(longPressTask);
                if (dragging)
                {
                    // Both indexes are read before exitDragMode, which resets them to -1.
                    int from = originalPosition;
                    int to = hoverPosition;
                    exitDragMode();
                    // Dropping over no item or on its own cell calls no listener.
                    if (to >= 0 && to != from && rearrangeListener != null)
                    {
                        rearrangeListener.onRearrange(from, to);
                    }
                }
                else if (scrolling)
                {
                    // Past a third of the width the swipe turns the page.
                    int shift = (int) (downX - touchX);
                    // With width 400, a shift of 150 turns one page right and a shift of -50
                    // stays; a swipe never moves more than one page.
                    int page = currentPage + (Math.abs(shift) > getWidth() / 3 ? Integer.signum(shift) : 0);
                    // Clamped so the first and last pages are not passed; an empty grid goes to
                    // page 0.
                    scrollToPosition(this, Math.max(0, Math.min(page, getPageCount() - 1)));
                }
                else if (event.getActionMasked() == MotionEvent.ACTION_UP && dragPosition >= 0
                    && pressTime != Long.MAX_VALUE && itemClickListener != null)
                {
                    // There is no AdapterView, so the parent is null and the position doubles as
                    // the id; cancel never clicks.
                    itemClickListener.onItemClick(null, getChildAt(dragPosition), dragPosition, dragPosition);
                }
                // Reset on up and cancel alike, so the next gesture starts with no pressed item.
                setDragPosition(this, -1);
                return true;
            default:
                // Other actions, such as extra pointers, get the default handling.
                return super.onTouchEvent(event);
        }
    }
}
