package com.huawei.ahdp.session;

import android.view.MotionEvent;
import android.view.PointerIcon;

/**
 * Handles mouse pointer events. getPointerIcon returns the icon to show for an event.
 */
public interface PointerEventHandler {
    boolean onPointerDown(MotionEvent event);

    boolean onPointerUp(MotionEvent event);

    boolean onPointerMove(MotionEvent event);

    boolean onPointerHover(MotionEvent event);

    PointerIcon getPointerIcon(MotionEvent event, int key);
}
