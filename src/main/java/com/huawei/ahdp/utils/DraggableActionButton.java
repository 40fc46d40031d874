/*
 * A FrameLayout button that adds itself to the activity's content view, can hold one centred child
 * view, and can be dragged by touch or animated along either axis. The constructor turns a
 * numbered position into gravity, then attaches the child and the button. On touch, DOWN records
 * the finger's point, MOVE shifts the button by the finger's travel as far as the DragListener
 * allows, and UP ends the drag. moveTo and moveToX also read the listener and subtract its
 * horizontal offset on screens that are not large.
 */
package com.huawei.ahdp.utils;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;

import com.chinatelecom.ctworkspace.R;

public final class DraggableActionButton extends FrameLayout {
    /**
     * Static, so each new button overwrites the size used by every instance. It scales the child's
     * default margin.
     */
    private static int baseSize;
    private DragListener dragListener;
    private View child;
    /**
     * True between DOWN and UP. MOVE events are ignored while it is false.
     */
    private boolean pressed;
    /**
     * Touch point inside the button at DOWN. It is subtracted on each MOVE so the button keeps the
     * same spot under the finger.
     */
    private float downX;
    private float downY;

    public DraggableActionButton(Activity activity,
                                 GravityLayoutParams buttonParams,
                                 int position, View childView,
                                 FrameLayout.LayoutParams childParams,
                                 int size) {
        super(activity);
        this.dragListener = null;
        this.pressed = false;
        this.downX = 0.0F;
        this.downY = 0.0F;
        baseSize = size;
        int gravity = Gravity.BOTTOM | Gravity.RIGHT;
        // Positions are numbered clockwise from the top: 1 top-centre, 2 top-right, 3
        // right-centre, 5 bottom-centre, 6 bottom-left, 7 left-centre and 8 top-left. Any other
        // value, including the builder's default of 4, gives bottom-right.
        switch (position) {
            case 1:
                gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
                break;
            case 7:
                gravity = Gravity.CENTER_VERTICAL | Gravity.LEFT;
                break;
            case 8:
                gravity = Gravity.TOP | Gravity.LEFT;
                break;
            case 5:
                gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
                break;
            case 6:
                gravity = Gravity.BOTTOM | Gravity.LEFT;
                break;
            case 2:
                gravity = Gravity.TOP | Gravity.RIGHT;
                break;
            case 3:
                gravity = Gravity.CENTER_VERTICAL | Gravity.RIGHT;
                break;
            default:
                break;
        }
        buttonParams.gravity = gravity;
        setLayoutParams(buttonParams);
        if (childView != null) {
            this.child = childView;
            if (childParams == null) {
                // Without caller params, the child wraps its content and gets a margin scaled by
                // size/1200. For example, size 600 halves the dimension.
                childParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER);
                int margin = baseSize * getResources().getDimensionPixelSize(R.dimen.action_button_content_margin) /
                        1200;
                childParams.setMargins(margin, margin, margin, margin);
            }
            childParams.gravity = Gravity.CENTER;
            // Gravity is forced to centre even for caller params. The child is made unclickable so
            // touches fall through to this view's onTouchEvent.
            childView.setClickable(false);
            addView(childView, childParams);
        }
        // Being clickable keeps MOVE and UP events arriving after DOWN. The button then adds
        // itself to the content view, so constructing one is enough to show it.
        this.setClickable(true);
        ((ViewGroup) getContentView()).addView(this, buttonParams);
    }

    /**
     * Casts the context to Activity, so the button must have been created with one.
     */
    public final View getContentView() {
        Activity activity = (Activity) getContext();
        Window window = activity.getWindow();
        View decoView = window.getDecorView();
        return decoView.findViewById(android.R.id.content);
    }

    /**
     * Places the button at absolute coordinates. A listener must already be set, because it is
     * read whenever the screen is not large.
     */
    public final void moveTo(float x, float y) {
        if ((!PcModeUtil.isLargeScreen(getContext())) && (this.dragListener.isOffsetEnabled())) {
            x -= this.dragListener.getOffset();
        }
        this.setX(x);
        this.setY(y);
    }

    /**
     * A positive x is taken as the right edge, so the width is subtracted to land the button
     * flush; zero or a negative x is used as the left edge. The duration is a third of the
     * distance in ms: for example, X 100 to 400 takes 100 ms.
     */
    public final void animateToX(int x) {
        if (x > 0) {
            x -= getWidth();
        }
        int duration = Math.abs((int) (x - getX()) / 3);
        ObjectAnimator animator = ObjectAnimator.ofFloat(this, "X",
                new float[]{x});
        animator.setDuration(duration);
        animator.start();
    }

    /**
     * Subtracts the listener offset as moveTo does. This happens before animateToX subtracts the
     * width.
     */
    public final void moveToX(int x, int y) {
        if ((!PcModeUtil.isLargeScreen(getContext())) && (this.dragListener.isOffsetEnabled())) {
            x -= this.dragListener.getOffset();
        }
        animateToX(x);
    }

    public final void setDragListener(DragListener listener) {
        this.dragListener = listener;
    }

    /**
     * offset is relative to the current Y, not an absolute position. The duration is
     * |offset|/3 ms.
     */
    public final void animateToY(int offset) {
        int duration = Math.abs(offset / 3);
        ObjectAnimator animator = ObjectAnimator.ofFloat(this, "Y",
                new float[]{getY() + offset});
        animator.setDuration(duration);
        animator.start();
    }


    /**
     * Mouse path: DOWN and UP with only the primary button held report drag start and end to the
     * listener but never move the button.
     */
    @Override
    public final boolean onGenericMotionEvent(MotionEvent event) {
        // The event is always consumed.
        int buttonState = event.getButtonState();
        int action = event.getAction();
        if ((buttonState == MotionEvent.BUTTON_PRIMARY) && (action == MotionEvent.ACTION_DOWN)) {
            this.pressed = true;
            if (this.dragListener != null) {
                this.dragListener.onDragStarted((int) getX(), (int) getY());
            }
        }
        if ((buttonState == MotionEvent.BUTTON_PRIMARY) && (action == MotionEvent.ACTION_UP)) {
            this.pressed = false;
            if (this.dragListener != null) {
                this.dragListener.onDragEnded((int) getX(), (int) getY());
            }
        }
        return true;
    }

    @Override
    public final boolean onTouchEvent(MotionEvent event) {
        int allowedAxes;
        switch (event.getAction()) {
            case MotionEvent.ACTION_UP:
                this.pressed = false;
                if (this.dragListener != null) {
                    this.dragListener.onDragEnded((int) getX(), (int) getY());
                }
                break;
            case MotionEvent.ACTION_DOWN:
                this.pressed = true;
                this.downX = event.getX();
                this.downY = event.getY();
                if (this.dragListener != null) {
                    this.dragListener.onDragStarted((int) getX(), (int) getY());
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // No move happens when the listener disables dragging, when no DOWN came first, or
                // when there is no child.
                if (((this.dragListener != null) && (this.dragListener.isDragDisabled())) ||
                        (!this.pressed) || (this.child == null)) {
                    break;
                }
                // MOVE coordinates are relative to the already shifted view, so the finger's step
                // is measured from downX each time.
                float newX = getX() + event.getX() - this.downX;
                float newY = getY() + event.getY() - this.downY;
                if (this.dragListener != null) {
                    // The result picks the axes: 0 moves both, 1 moves X only, 2 moves Y only, and
                    // any other value blocks the move. Without a listener the button never moves.
                    allowedAxes = this.dragListener.constrainMove((int) newX, (int) newY, getWidth(), getHeight());
                    if (allowedAxes == 0) {
                        setX(newX);
                        setY(newY);
                    } else if (1 == allowedAxes) {
                        setX(newX);
                    } else if (2 == allowedAxes) {
                        setY(newY);
                    }
                }
                break;
            default:
                break;
        }
        return super.onTouchEvent(event);
    }
}
