/*
 * Page indicator bound to a ViewPager. It draws one outlined circle per adapter page in a row or
 * column, plus a filled circle for the current page that slides with the scroll offset unless snap
 * is set. onPageBound makes it the pager's page-change listener; each callback then updates its
 * page fields, is forwarded to an optional extra listener and triggers a redraw. A touch either
 * fake-drags the pager once it passes the touch slop or, as a tap outside the middle third, steps
 * one page. Orientation 0 is horizontal; any other value swaps the roles of width and height.
 */
package com.huawei.ahdp.utils;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Parcelable;
import android.support.v4.view.MotionEventCompat;
import android.support.v4.view.ViewConfigurationCompat;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.chinatelecom.ctworkspace.R;

/**
 * Draws circles (one for each view). The current view position is filled and
 * others are only stroked.
 */
public class CirclePageIndicator extends View implements ExtendedPageChangeListener {
	/**
	 * Fills the inside of each page circle; onDraw skips it when the color is fully transparent.
	 */
	private final Paint pageFillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint selectedFillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	/**
	 * Outlines every page circle; it is drawn only when its stroke width is above zero.
	 */
	private final Paint strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float radius;

    /**
     * Last pager scroll state; onPageSelected reads it when snap is off.
     */
    private int scrollState;
    /**
     * Page the fill follows when not snapping; every scroll callback updates it.
     */
    private int currentPage;
    /**
     * Page whose circle is filled when snap is on; only onPageSelected and state restore change
     * it.
     */
    private int selectedPage;
    /**
     * Fraction of the way from currentPage toward the next page, as reported by the pager.
     */
    private float positionOffset;

    private boolean centered;
    private boolean snap;

    private int orientation;

    private ViewPager viewPager;
    private ViewPager.OnPageChangeListener pageListener;

    private boolean isDragging;
    /**
     * -1 means no pointer is being tracked.
     */
    private float lastTouchX = -1;
    private int touchSlop;
    private int activePointerId = -1;

    public CirclePageIndicator(Context context) {
        this(context, null);
    }

    public CirclePageIndicator(Context context, AttributeSet attrs) {
        this(context, attrs, R.attr.vpiCirclePageIndicatorStyle);
    }

    public CirclePageIndicator(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        // Layout editor previews stop here, leaving the paints unstyled and the radius at 0.
        if (isInEditMode()) {
            return;
        }

        // Resource defaults, each overridden by any matching styled attribute from XML or the
        // default style.
        Resources res = getResources();
        int defaultPageColor = res.getColor(R.color.default_circle_indicator_page_color);
        int defaultFillColor = res.getColor(R.color.default_circle_indicator_fill_color);
        int defaultOrientation = res.getInteger(R.integer.default_circle_indicator_orientation);
        int defaultStrokeColor = res.getColor(R.color.default_circle_indicator_stroke_color);
        float defaultStrokeWidth = res.getDimension(R.dimen.default_circle_indicator_stroke_width);
        float defaultRadius = res.getDimension(R.dimen.default_circle_indicator_radius);
        boolean defaultCentered = res.getBoolean(R.bool.default_circle_indicator_centered);
        boolean defaultSnap = res.getBoolean(R.bool.default_circle_indicator_snap);

        // Retrieve styles attributes
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CirclePageIndicator, defStyle, 0);

        centered = a.getBoolean(R.styleable.CirclePageIndicator_centered, defaultCentered);
        orientation = a.getInt(R.styleable.CirclePageIndicator_android_orientation, defaultOrientation);
        pageFillPaint.setStyle(Paint.Style.FILL);
        pageFillPaint.setColor(a.getColor(R.styleable.CirclePageIndicator_pageColor, defaultPageColor));
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setColor(a.getColor(R.styleable.CirclePageIndicator_strokeColor, defaultStrokeColor));
        strokePaint.setStrokeWidth(a.getDimension(R.styleable.CirclePageIndicator_strokeWidth, defaultStrokeWidth));
        selectedFillPaint.setStyle(Paint.Style.FILL);
        selectedFillPaint.setColor(a.getColor(R.styleable.CirclePageIndicator_fillColor, defaultFillColor));
        radius = a.getDimension(R.styleable.CirclePageIndicator_radius, defaultRadius);
        snap = a.getBoolean(R.styleable.CirclePageIndicator_snap, defaultSnap);

        Drawable background = a.getDrawable(R.styleable.CirclePageIndicator_android_background);
        if (background != null) {
            setBackgroundDrawable(background);
        }

        // The TypedArray must be recycled after the last read from it.
        a.recycle();

        final ViewConfiguration configuration = ViewConfiguration.get(context);
        // Distance in pixels a finger must move before a touch counts as a drag.
        touchSlop = ViewConfigurationCompat.getScaledPagingTouchSlop(configuration);
    }

    private int measureWidth(int measureSpec) {
        int result = 0;
        int specMode = View.MeasureSpec.getMode(measureSpec);
        int specSize = View.MeasureSpec.getSize(measureSpec);

        // With no pager bound there is nothing to count, so the given size is used even in
        // UNSPECIFIED mode.
        if (specMode == View.MeasureSpec.EXACTLY || viewPager == null) {
            // We were told how big to be
            result = specSize;
        } else {
            final int count = viewPager.getAdapter().getCount();
            // Each circle is 2r wide with a gap of r between circles, plus 1 px for rounding.
            // Example: 4 pages at radius 6 give 48 + 18 + 1 = 67 px, plus padding.
            result = (int)(getPaddingLeft() + getPaddingRight()
                    + (count * 2 * radius) + (count - 1) * radius + 1);

            // Respect AT_MOST value if that was what is called for by measureSpec
            if (specMode == View.MeasureSpec.AT_MOST) {
                result = Math.min(result, specSize);
            }
        }

        return result;
    }

    private int measureHeight(int measureSpec) {
        int result = 0;
        int specMode = View.MeasureSpec.getMode(measureSpec);
        int specSize = View.MeasureSpec.getSize(measureSpec);
        if (specMode == View.MeasureSpec.EXACTLY) {
            // We were told how big to be
            result = specSize;
        } else {
            // Measure the height
            result = (int)(2 * radius + getPaddingTop() + getPaddingBottom() + 1);
            // Respect AT_MOST value if that was what is called for by
            // measureSpec
            if (specMode == View.MeasureSpec.AT_MOST) {
                result = Math.min(result, specSize);
            }
        }
        return result;
    }

    @Override
    public final void refreshPages() {
        // Only redraws; onDraw reads the page count from the adapter again.
        invalidate();
    }

    @Override
    public final void setCurrentPage(int item) {
        // onPageBound must be called first, since that is what sets the pager.
        if (viewPager == null) {
            throw new IllegalStateException("ViewPager has not been bound.");
        }
        viewPager.setCurrentItem(item);
        currentPage = item;
        invalidate();
    }

    @Override
    public final void addPageChangeListener(ViewPager.OnPageChangeListener pageListener) {
        // Only one extra listener is kept, and a later call replaces it. It hears events only
        // through this view's forwarding, because this view holds the pager's single listener
        // slot.
        this.pageListener = pageListener;
    }

    @Override
    public final void onPageBound(ViewPager view, int initialPage) {
        // Binding the same pager again skips registration and only moves to initialPage.
        if (viewPager != view) {
            if (viewPager != null) {
                // Detaches from the old pager so it stops calling this view.
                viewPager.setOnPageChangeListener(null);
            }
            // Ensures an adapter exists at bind time, because measuring, drawing and touch
            // handling all call getAdapter().getCount().
            if (view.getAdapter() == null) {
                throw new IllegalStateException("ViewPager does not have adapter instance.");
            }
            viewPager = view;
            viewPager.setOnPageChangeListener(this);
            invalidate();
        }
        setCurrentPage(initialPage);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (viewPager == null) {
            return;
        }

        final int count = viewPager.getAdapter().getCount();
        // With no pages nothing is drawn.
        if (count == 0) {
            return;
        }

        // After the adapter shrinks, an index past the end is clamped to the last page.
        // setCurrentPage invalidates, so the circles are drawn on the next pass.
        if (currentPage >= count) {
            setCurrentPage(count - 1);
            return;
        }

        int width;
        int paddingLeft;
        int paddingRight;
        int paddingTop;
        // In vertical mode the axes swap: width becomes the height along which circles line up,
        // and the left padding becomes the offset across that line.
        if (orientation == 0) {
            width = getWidth();
            paddingLeft = getPaddingLeft();
            paddingRight = getPaddingRight();
            paddingTop = getPaddingTop();
        } else {
            width = getHeight();
            paddingLeft = getPaddingTop();
            paddingRight = getPaddingBottom();
            paddingTop = getPaddingLeft();
        }

        // Circle centres are three radii apart: one diameter plus a gap of one radius.
        float threeCurrentRadius = radius * 3.0f;
        float shortOffset = paddingTop + radius;
        float longOffset = paddingLeft + radius;
        // Centring moves the first centre by half the free space minus half of count × 3r.
        // Example: width 200, no padding, radius 6 and 4 pages give 6 + 100 − 36 = 70.
        if (centered) {
            longOffset += ((width - paddingLeft - paddingRight) / 2.0f) - ((count * threeCurrentRadius) / 2.0f);
        }

        float dX = 0;
        float dY = 0;

        // Pulling the fill in by half the stroke width keeps it inside the outline, which is
        // centred on the full radius. For example, radius 6 with stroke 2 gives a fill radius of
        // 5.
        float drawCurrentRadius = radius;
        if (strokePaint.getStrokeWidth() > 0) {
        	drawCurrentRadius -= strokePaint.getStrokeWidth() / 2.0f;
        }
        
        // Draw stroked circles
        for (int iLoop = 0; iLoop < count; iLoop++) {
            float drawLong = longOffset + (iLoop * threeCurrentRadius);
            if (orientation == 0) {
                dX = drawLong;
                dY = shortOffset;
            } else {
                dX = shortOffset;
                dY = drawLong;
            }
            // Only paint fill if not completely transparent
            if (pageFillPaint.getAlpha() > 0) {
                canvas.drawCircle(dX, dY, drawCurrentRadius, pageFillPaint);
            }

            // Only paint stroke if a stroke width was non-zero
            if (drawCurrentRadius != radius) {
                canvas.drawCircle(dX, dY, radius, strokePaint);
            }
        }

        
        // Draw the filled circle according to the current scroll
        float cx = (snap ? selectedPage : currentPage) * threeCurrentRadius;
        if (!snap) {
            cx += positionOffset * threeCurrentRadius;
        }
        if (orientation == 0) {
            dX = longOffset + cx;
            dY = shortOffset;
        } else {
            dX = shortOffset;
            dY = longOffset + cx;
        }
        // The selected circle is drawn last at full radius, so it covers the page circle
        // underneath.
        canvas.drawCircle(dX, dY, radius, selectedFillPaint);
    }

    @Override
    protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
        // In vertical mode the width uses the one-circle formula and the height uses the
        // row-length formula.
        if (orientation == 0) {
            setMeasuredDimension(measureWidth(widthMeasureSpec), measureHeight(heightMeasureSpec));
        } else {
            setMeasuredDimension(measureHeight(widthMeasureSpec), measureWidth(heightMeasureSpec));
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        // Stored so that onPageSelected can tell whether a scroll is still under way.
        scrollState = state;

        if (pageListener != null) {
            pageListener.onPageScrollStateChanged(state);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // Drives the sliding fill. position is the page the scroll starts from, and positionOffset
        // is how far it has moved toward the next page.
        currentPage = position;
        this.positionOffset = positionOffset;
        invalidate();

        if (pageListener != null) {
            pageListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }
    }

    @Override
    public void onPageSelected(int position) {
        // Without snap, a selection made during a scroll is ignored because onPageScrolled already
        // moves the fill. With snap, or when the pager is idle, both page fields jump to the new
        // page.
        if (snap || scrollState == ViewPager.SCROLL_STATE_IDLE) {
            currentPage = position;
            selectedPage = position;
            invalidate();
        }

        if (pageListener != null) {
            pageListener.onPageSelected(position);
        }
    }

    @Override
    public void onRestoreInstanceState(final Parcelable state) {
        // Any exception, including a failed cast when the state is not a SavedState, is swallowed
        // and leaves the page fields unchanged.
        try {
            SavedState savedState = (SavedState)state;
            super.onRestoreInstanceState(savedState.getSuperState());
            currentPage = savedState.currentPage;
            selectedPage = savedState.currentPage;
            requestLayout();
        } catch (Exception e) {
        }
    }

    @Override
    public Parcelable onSaveInstanceState() {
        final Parcelable superState = super.onSaveInstanceState();
        SavedState savedState = new SavedState(superState);
        // Only currentPage is saved; on restore it sets both currentPage and selectedPage.
        savedState.currentPage = currentPage;
        return savedState;
    }

    @Override
    public boolean onTouchEvent(android.view.MotionEvent ev) {
        // If View's default handling consumes the event, the paging logic below is skipped.
        if (super.onTouchEvent(ev)) {
            return true;
        }
        // With no pager or no pages, the touch is left unconsumed.
        if ((viewPager == null) || (viewPager.getAdapter().getCount() == 0)) {
            return false;
        }

        final int action = ev.getAction() & MotionEventCompat.ACTION_MASK;
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                // Tracks the first finger's id so that later moves read that same finger even when
                // others join.
                activePointerId = MotionEventCompat.getPointerId(ev, 0);
                lastTouchX = ev.getX();
                break;

            case MotionEvent.ACTION_MOVE:
                // Only horizontal movement is read, even in vertical orientation.
                final int activePointerIndex = MotionEventCompat.findPointerIndex(ev, activePointerId);
                final float x = MotionEventCompat.getX(ev, activePointerIndex);
                final float deltaX = x - lastTouchX;

                if (!isDragging) {
                    // Once the finger has moved more than the slop, the touch counts as a drag
                    // until it ends. The whole distance since the down event is passed on as the
                    // first delta.
                    if (Math.abs(deltaX) > touchSlop) {
                        isDragging = true;
                    }
                }

                if (isDragging) {
                    lastTouchX = x;
                    // The first drag move starts a fake drag on the pager, and each later move
                    // feeds it the new x delta. If beginFakeDrag returns false, that move is
                    // dropped.
                    if (viewPager.isFakeDragging() || viewPager.beginFakeDrag()) {
                        viewPager.fakeDragBy(deltaX);
                    }
                }

                break;

            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                // A touch that never became a drag counts as a tap, judged against width/2 ±
                // width/6. On a 300 px view, a tap left of 100 goes back a page and one right of
                // 200 goes forward; the middle third does nothing.
                if (!isDragging) {
                    final int count = viewPager.getAdapter().getCount();
                    final int width = getWidth();
                    final float halfWidth = width / 2f;
                    final float sixthWidth = width / 6f;

                    if ((currentPage > 0) && (ev.getX() < halfWidth - sixthWidth)) {
                        // A cancelled tap still returns true but leaves the page unchanged.
                        if (action != MotionEvent.ACTION_CANCEL) {
                            viewPager.setCurrentItem(currentPage - 1);
                        }
                        return true;
                    } else if ((currentPage < count - 1) && (ev.getX() > halfWidth + sixthWidth)) {
                        if (action != MotionEvent.ACTION_CANCEL) {
                            viewPager.setCurrentItem(currentPage + 1);
                        }
                        return true;
                    }
                }

                // Resets the gesture and ends any fake drag so the pager settles on a page.
                isDragging = false;
                activePointerId = -1;
                if (viewPager.isFakeDragging()) {
                    viewPager.endFakeDrag();
                }
                break;

            // A new finger becomes the tracked one, and its x becomes the baseline so the drag
            // does not jump.
            case MotionEventCompat.ACTION_POINTER_DOWN: {
                final int index = MotionEventCompat.getActionIndex(ev);
                lastTouchX = MotionEventCompat.getX(ev, index);
                activePointerId = MotionEventCompat.getPointerId(ev, index);
                break;
            }

            case MotionEventCompat.ACTION_POINTER_UP:
                final int pointerIndex = MotionEventCompat.getActionIndex(ev);
                final int pointerId = MotionEventCompat.getPointerId(ev, pointerIndex);
                // If the tracked finger lifts, tracking moves to another finger: index 1 if the
                // lifted one was at index 0, otherwise index 0.
                if (pointerId == activePointerId) {
                    final int newPointerIndex = pointerIndex == 0 ? 1 : 0;
                    activePointerId = MotionEventCompat.getPointerId(ev, newPointerIndex);
                }
                // Re-reads the baseline x for whichever pointer is tracked now.
                lastTouchX = MotionEventCompat.getX(ev, MotionEventCompat.findPointerIndex(ev, activePointerId));
                break;
        }

        // Consumes the event so that this view keeps receiving the rest of the gesture.
        return true;
    }
}
