/*
 * Declares hover and touch interception and handling for pointer events, plus choosing a
 * PointerIcon for an event and key.
 */
package com.huawei.ahdp.session;

import android.view.MotionEvent;
import android.view.PointerIcon;

public interface PointerEventHandler {
    boolean interceptHoverEvent(MotionEvent event);

    boolean interceptTouchEvent(MotionEvent event);

    boolean handleHoverEvent(MotionEvent event);

    boolean handleTouchEvent(MotionEvent event);

    PointerIcon getPointerIcon(MotionEvent event, int key);
}
