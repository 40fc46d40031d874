package com.huawei.ahdp.session;

import android.graphics.Rect;
import android.view.ViewTreeObserver;

import com.huawei.ahdp.model.SessionState;

/**
 * Installed by tripleTap. Every layout pass runs this check again, so the branch can repeat while
 * the keyboard stays visible.
 */
final class KeyboardLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
  private TouchGestureHandler handler;

  KeyboardLayoutListener(TouchGestureHandler handler) {
    this.handler = handler;
  }

  @Override
  public final void onGlobalLayout() {
    Rect rect = new Rect();
    this.handler.activity.globalLayoutView.getWindowVisibleDisplayFrame(rect);
    // Example: root height 1800 and visible bottom 1000 leave 800 px hidden. That is more than
    // 600, so the branch runs.
    int totalHeight = this.handler.activity.globalLayoutView.getRootView().getHeight();
    // More than a third of the screen hidden means the soft keyboard is shown
    if (totalHeight - rect.bottom > totalHeight / 3) {
      SessionState.getInstance().requestCareInfo(0);
      if (this.handler.activity.caretY > rect.bottom) {
        this.handler.activity.scrollView.scrollTo(this.handler.activity.caretX, rect.bottom);
      }

      // Like KeyboardVisibilityListener, the caret target is reset. Reporting a keyboard height
      // of 0 here hid the extend key bar whenever the keyboard came up.
      SessionActivity.resetCaretY(this.handler.activity, 0);
      SessionActivity.resetCaretX(this.handler.activity, 0);
    }
  }
}
