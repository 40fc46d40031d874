/*
 * Shows and hides a ring of buttons around an anchor view. The constructor links itself to the
 * animation handler and takes the anchor's clicks. onClick toggles between open and close, but
 * only while tapPending is set through setDragging. open places each GridItem on the arc, adds its
 * view to the content view and hands off to the handler when animated. close either lets the
 * handler remove the views or removes them itself, and both report the new state to the optional
 * listener.
 */
package com.huawei.ahdp.utils;

import android.app.Activity;
import android.graphics.Point;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.List;

/**
 * The floating menu: a tap on the anchor button fans its buttons out on an arc around it, in the
 * activity's content view, and a second tap takes them back. Angles are in degrees with 0 pointing
 * right and 90 pointing down, so the arc 90 to 270 opens to the left of an anchor on the right
 * edge.
 */
public final class FloatPanelHolder implements View.OnClickListener
{
    private Activity activity;
    private View anchor;
    private List<GridItem> items;
    private int radius;
    private MenuAnimationHandler animationHandler;
    private ConnectionCallback stateListener = null;
    private boolean open = false;
    /**
     * Set when a press on the anchor starts and cleared once it has moved too far to be a tap.
     */
    private boolean tapPending = false;
    private int startAngle = 90;
    private int endAngle = 270;
    private int screenRotation = 0;

    /**
     * The anchor must be non-null here, since its click listener is set at once; the items list is
     * kept as given, not copied.
     */
    FloatPanelHolder(Activity activity, View anchor, List<GridItem> items, int radius,
                     MenuAnimationHandler animationHandler)
    {
        this.activity = activity;
        this.anchor = anchor;
        this.items = items;
        this.radius = radius;
        this.animationHandler = animationHandler;
        // Links the handler back to this menu before any animation can start.
        animationHandler.setMenu(this);
        anchor.setOnClickListener(this);
    }

    @Override
    public final void onClick(View view)
    {
        // A click that arrives after the press has turned into a drag is ignored, so moving the
        // anchor does not toggle the menu.
        if (!tapPending) {
            return;
        }
        if (open) {
            close(true);
        } else {
            open(true);
        }
    }

    public final void open(boolean animated)
    {
        Point center = getActionViewCenter();
        ViewGroup container = (ViewGroup) getContainerView();
        int count = items.size();
        int sweep = endAngle - startAngle;
        // A full circle would put the last button on the first, so it is split into count steps.
        int steps = (Math.abs(sweep) >= 360 || count < 2) ? count : count - 1;
        for (int i = 0; i < count; i++) {
            GridItem item = items.get(i);
            double angle = Math.toRadians(startAngle + (steps == 0 ? 0 : sweep * i / (double) steps));
            // item.x and item.y are the top-left corner that centres the button on the arc point:
            // centre (1000, 500), radius 200 and angle 180 give x = 800 - width / 2 and y = 500 -
            // height / 2.
            item.x = (int) (center.x + radius * Math.cos(angle)) - item.width / 2;
            item.y = (int) (center.y + radius * Math.sin(angle)) - item.height / 2;
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(item.width, item.height,
                    Gravity.TOP | Gravity.LEFT);
            // Animated buttons start on the anchor's centre and the animator moves them out.
            if (animated) {
                params.setMargins(center.x - item.width / 2, center.y - item.height / 2, 0, 0);
            } else {
                params.setMargins(item.x, item.y, 0, 0);
            }
            // A view may still be in a parent from an earlier open, and addView throws
            // IllegalStateException for a view that already has one.
            if (item.view.getParent() != null) {
                ((ViewGroup) item.view.getParent()).removeView(item.view);
            }
            container.addView(item.view, params);
        }
        if (animated) {
            // Called only after every view is in the container at its start margins.
            animationHandler.animateOpen(center);
        }
        open = true;
        if (stateListener != null) {
            stateListener.onTouchHighlight();
        }
    }

    /**
     * An animated close removes the buttons when their animation ends; otherwise they go at once.
     */
    public final void close(boolean animated)
    {
        // If the menu is already closed, the animated path is skipped and any views still in the
        // container are removed at once.
        if (animated && open) {
            animationHandler.animateClose(getActionViewCenter());
        } else {
            ViewGroup container = (ViewGroup) getContainerView();
            for (GridItem item : items) {
                container.removeView(item.view);
            }
        }
        // State and listener change at once, even while a close animation still runs; isAnimating
        // tells that case apart.
        open = false;
        if (stateListener != null) {
            stateListener.onTouchRelease();
        }
    }

    /**
     * Stops the anchor from opening this menu, before a new menu replaces it.
     */
    public final void detach()
    {
        anchor.setOnClickListener(null);
    }

    public final boolean isOpen()
    {
        return open;
    }

    public final boolean isAnimating()
    {
        return animationHandler.isAnimating();
    }

    public final void setArc(int startAngle, int endAngle)
    {
        this.startAngle = startAngle;
        this.endAngle = endAngle;
    }

    public final void setDragging(boolean tapPending)
    {
        this.tapPending = tapPending;
    }

    public final void setScreenRotation(int rotation)
    {
        this.screenRotation = rotation;
    }

    public final void setStateListener(ConnectionCallback listener)
    {
        this.stateListener = listener;
    }

    public final List<GridItem> getItems()
    {
        return items;
    }

    /**
     * The anchor's centre in the content view's coordinates.
     */
    public final Point getActionViewCenter()
    {
        // getX and getY include any translation, so a dragged anchor still yields its current
        // centre.
        return new Point((int) anchor.getX() + anchor.getWidth() / 2, (int) anchor.getY() + anchor.getHeight() / 2);
    }

    public final View getContainerView()
    {
        // Every button goes into the android.R.id.content frame that holds the activity's layout,
        // so the buttons float above that layout.
        return activity.getWindow().getDecorView().findViewById(android.R.id.content);
    }
}
