/*
 * ScrollView whose single child can be dragged past the top or bottom end and springs back when
 * the finger lifts. onFinishInflate records the child's resting bounds in contentRect. ACTION_MOVE
 * shifts the child by a damped amount, but only while the scroll sits at either end. ACTION_UP
 * queues a chain of BounceScrollTask steps on a handler to move the child back, and the next move
 * cancels any steps still pending. Every event still reaches ScrollView afterwards, and the
 * built-in overscroll effect is switched off.
 */
package com.huawei.ahdp.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Rect;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ScrollView;

public class BounceScrollView extends ScrollView {
    View contentView;
    /**
     * Resting bounds of the child. Before the first layout every edge reads 0, so this can be
     * empty at inflation; it is then filled on the first drag at an edge.
     */
    Rect contentRect = new Rect();
    private float startY, lastY;
    private Handler handler = new Handler();
    /**
     * Pixels the child moves per spring-back step.
     */
    private int scrollStep = 30;
    boolean isDragDown = false;

    public BounceScrollView(Context context) {
        super(context);
        setOverScrollMode(android.view.View.OVER_SCROLL_NEVER);
    }

    public BounceScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOverScrollMode(android.view.View.OVER_SCROLL_NEVER);
    }

    @Override
    protected void onFinishInflate() {
        contentView = getChildAt(0);
        if (contentView != null) {
            contentRect.set(contentView.getLeft(), contentView.getTop(), contentView.getRight(),
                    contentView.getBottom());
        }
        super.onFinishInflate();
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (contentView != null) {
            switch (ev.getAction() & MotionEvent.ACTION_MASK) {
                case MotionEvent.ACTION_DOWN:
                    lastY = ev.getY();
                    startY = ev.getY();
                    break;
                case MotionEvent.ACTION_UP:
                    int top = contentView.getTop();
                    int bottom = contentView.getBottom();
                    int contentRectTop = contentRect.top;
                    int contentRectBottom = contentRect.bottom;
                    int currentDelay = 0;
                    // Walks the top edge back past its resting top in 30 px steps and queues one
                    // task per step, each 10 ms after the last. Example: released 95 px below rest
                    // after a downward drag, top goes 95, 65, 35, 5, -25, giving four tasks at 10,
                    // 20, 30 and 40 ms.
                    while ((isDragDown && top >= contentRectTop) || (!isDragDown && top <= contentRectTop)) {
                        if (isDragDown) {
                            top -= scrollStep;
                            bottom -= scrollStep;
                        } else {
                            top += scrollStep;
                            bottom += scrollStep;
                        }
                        currentDelay += 10;
                        handler.postDelayed(new BounceScrollTask(this, top, contentRectTop, bottom,
                                contentRectBottom), currentDelay);
                    }
                    break;
                case MotionEvent.ACTION_MOVE:
                    // A new move cancels any spring-back steps still queued from an earlier
                    // release.
                    handler.removeCallbacksAndMessages(null);
                    float nowY = ev.getY();
                    float moveY = lastY - nowY;
                    float startMoveY = nowY - startY;
                    isDragDown = (startMoveY > 0);
                    // moveY is positive when the finger moves up. Dividing by 2.5 damps the drag,
                    // so a 25 px finger move shifts the child 10 px.
                    int moveOffset = (int) (moveY / 2.5);
                    int layoutTopNew = contentView.getTop() - moveOffset;
                    int layoutBottomNew = contentView.getBottom() - moveOffset;
                    lastY = nowY;
                    // Largest scroll position: child height minus view height plus vertical
                    // padding. scrollY is 0 at the top end and equals this value at the bottom
                    // end.
                    int offset = contentView.getHeight() - getHeight() + getPaddingBottom() + getPaddingTop();
                    int scrollY = getScrollY();
                    //Move the view after slide top and bottom side
                    boolean canBounce = (scrollY == 0 || scrollY == offset);
                    if (canBounce) {
                        // If the resting bounds are still unknown, the first edge move only
                        // records them; the child starts moving from the next event.
                        if (contentRect.isEmpty()) {
                            contentRect
                                    .set(contentView.getLeft(), contentView.getTop(),
                                                contentView.getRight(), contentView.getBottom());
                        } else {
                            contentView.layout(contentView.getLeft(), layoutTopNew, contentView.getRight(),
                                    layoutBottomNew);
                        }
                    }
                    break;
            }
        }
        return super.onTouchEvent(ev);
    }
}
