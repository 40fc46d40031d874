package com.huawei.ahdp.session;

import android.graphics.Rect;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

import com.huawei.ahdp.utils.Log;

/**
 * Runs on every global layout pass and keeps the last seen root height in oh, so growth can be
 * detected.
 */
final class LayoutChangeListener implements ViewTreeObserver.OnGlobalLayoutListener {
    private FrameLayout rootLayout;
    private SessionActivity activity;
    /**
     * Starts at 0, so the first pass with a nonzero height counts as a resize when no orientation
     * change is pending.
     */
    private int oh = 0;

    LayoutChangeListener(SessionActivity act, FrameLayout view) {
        activity = act;
        rootLayout = view;
    }

    @Override
    public final void onGlobalLayout() {
        // the top of the visible display frame is the status bar height
        Rect r = new Rect();
        activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(r);
        activity.statusBarHeight = r.top;

        /**
         * Without an orientation change, a taller root view means the layout grew and
         * is refreshed. After an orientation change, a new root size is stored and the
         * floating widgets are moved back into the visible area.
         */
        boolean isResize = !activity.orientationChanged && oh < rootLayout.getHeight();
        // Compares against the size stored in rootSize; once the new size is stored below,
        // later passes at that size skip this branch.
        boolean isAdjust =
                activity.orientationChanged && (activity.rootSize.width != rootLayout.getWidth() || activity.rootSize.height != rootLayout.getHeight());
        if (isResize) {
            SessionActivity.handleKeyboardClosed(activity);
        } else if (isAdjust) {
            // The timer is started only when it is not already running, so repeated layout passes
            // do not restart it.
            if (!activity.timeoutTimer.isRunning()) {
                Log.i("SessionActivity", "[solution] startTimer");
                activity.timeoutTimer.start(false);
            }
            activity.rootSize.width = rootLayout.getWidth();
            activity.rootSize.height = rootLayout.getHeight();
            // adjust floating ball
            if ((activity.floatingMenuAnchor != null) && (activity.floatingMenu != null)) {
                if (activity.floatingMenu.isOpen()) {
                    activity.floatingMenu.close(false);
                }
                // Puts the anchor at the right edge, halfway down; e.g. a 1080x2340 root and a 120
                // px wide anchor gives (960, 1170).
                activity.floatingMenuAnchor.moveTo(rootLayout.getWidth() - activity.floatingMenuAnchor.getWidth(), rootLayout.getHeight() / 2);
                activity.floatingMenu.setArc(90, 270);
            }

            if (activity.touchBlocked) {
                activity.touchPadListener.closeAppMenu();
            }

            // adjust pointer
            if (activity.pointerView != null) {
                PointerImageView pointerView = activity.pointerView;
                // 60 dp converted to px for the current display density.
                int offSet = (int) activity.dpToPx(60);
                pointerView.movePointer(0, 0);

                // if landscape to portrait, pointer's y may larger than screen bottom,
                // need adjust position
                if (pointerView.getY() >= r.bottom) {
                    pointerView.setPointerPosition((int) pointerView.getX(), r.bottom - offSet);
                    pointerView.setPointerPosition((int) pointerView.getX(), r.bottom);
                }

                // if portrait to landscape, pointer's y may exceed the top, need adjust
                // position
                if (pointerView.getY() <= 0) {
                    pointerView.setPointerPosition((int) pointerView.getX(), offSet);
                    pointerView.setPointerPosition((int) pointerView.getX(), 0);
                }

                // if landscape to portrait, pointer's x may exceed the left, need adjust
                // position
                if (pointerView.getX() <= 0) {
                    pointerView.setPointerPosition(offSet, (int) pointerView.getY());
                    pointerView.setPointerPosition(0, (int) pointerView.getY());
                }

                // if portrait to landscape, pointer's x may exceed the right, need adjust
                // position
                if (pointerView.getX() >= r.right) {
                    pointerView.setPointerPosition(r.right - offSet, (int) pointerView.getY());
                    pointerView.setPointerPosition(r.right, (int) pointerView.getY());
                }
            }
        }
        // Stored after either branch, so the next pass compares against this height.
        oh = rootLayout.getHeight();
    }
}
