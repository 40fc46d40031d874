/*
 * Receives session input actions translated from gestures: taps, presses, drags, scrolls, relative
 * moves, scroll locking and app menu control. It also answers whether a pointer may start and
 * whether a screen capture is needed, and is told when the surface is ready.
 */
package com.huawei.ahdp.session;

import java.util.List;

public interface SessionInputCallback {
    void lockScroll();

    void onPointersChanged(List points);

    void tapAt(float x, float y);

    void scrollAt(float x, float y, float distance);

    void dragAt(float x, float y, float dx, float dy);

    void slideAppMenu(int amount);

    void moveBy(int x, int y, long time);

    void unlockScroll();

    void doubleTapAt(float x, float y);

    void rightClick();

    void pressAt(float x, float y);

    void tripleTap();

    void releaseAt(float x, float y);

    boolean needsScreenCapture();

    void onSurfaceReady();

    void openAppMenu();

    void closeAppMenu();

    boolean canStartPointer();
}
