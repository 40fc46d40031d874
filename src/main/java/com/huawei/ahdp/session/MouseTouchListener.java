/*
 * Turns mouse touch events on the session view into remote mouse button events. Each event's
 * button state is reduced to a remote mask and compared with lastButtonMask. Only a change is
 * sent, as MOUSE_DOWN or MOUSE_UP for the changed bits, at the pointer position mapped into
 * session coordinates. Non-mouse events clear flag 4 on the frame and flags 4 and 8 on the pointer
 * view. Every path returns false, so the view's own handling still runs.
 */
package com.huawei.ahdp.session;

import android.os.Build;
import android.view.InputDevice;
import android.view.MotionEvent;
import android.view.View;

import com.huawei.ahdp.model.KeyboardMapper;
import com.huawei.ahdp.service.LibHDP;
import com.huawei.ahdp.utils.SwipeDetector;

final class MouseTouchListener
  implements View.OnTouchListener
{
  private SessionActivity activity;
  
  MouseTouchListener(SessionActivity sessionActivity)
  {
    this.activity = sessionActivity;
  }
  
  public final boolean onTouch(View view, MotionEvent event)
  {
    if ((event.getSource() & InputDevice.SOURCE_MOUSE) != InputDevice.SOURCE_MOUSE)
    {
      this.activity.srFrame.removeFlags(4);
      this.activity.pointerView.removeFlags(4);
      this.activity.pointerView.removeFlags(8);
      return false;
    }
    if (1 == this.activity.gestureStartShow) {
      // A mouse event hides the gesture grid when gestureStartShow is 1.
      this.activity.hideGestureGrid();
    }
    this.activity.hoverX = ((int)event.getX());
    this.activity.hoverY = ((int)event.getY());
    int buttons = 0;
    int buttonState = event.getButtonState();
    // Remote mask mapping: primary gives 1, secondary and back give 2, and tertiary (bit 4) gives 4.
    if ((buttonState & MotionEvent.BUTTON_PRIMARY) != 0) {
      buttons |= 1;
    }
    if ((buttonState & MotionEvent.BUTTON_SECONDARY) != 0) {
      buttons |= 0x2;
    }
    if ((buttonState & MotionEvent.BUTTON_BACK) != 0) {
      buttons |= 0x2;
    }
    if ((buttonState & MotionEvent.BUTTON_TERTIARY) != 0) {
      buttons |= 0x4;
    }
    this.activity.pointerView.setPointerPosition(this.activity.hoverX, this.activity.hoverY);
    // lastButtonMask holds the last mask sent. An unchanged mask sends nothing and can only drive an
    // edge-swipe app menu.
    if (this.activity.lastButtonMask == buttons)
    {
      if ((LibHDP.isSessionTypeApp()) && (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)) {
        if (SwipeDetector.edgeSwipeActive)
        {
          // Horizontal raw-screen distance from SwipeDetector.downRawX; swipeEnabled is cleared
          // before the menu slides by that amount.
          int delta = (int)(event.getRawX() - SwipeDetector.downRawX);
          SwipeDetector.swipeEnabled = false;
          new TouchGestureHandler(this.activity, (byte) 0).slideAppMenu(delta);
        }
      }
      return false;
    }
    // View position plus scroll offset, divided by currentScale and rounded: hoverX 101, scrollX
    // 50, scale 2 gives 151 / 2 + 0.5 = 76.
    int x = (int)((this.activity.hoverX + this.activity.scrollView.getScrollX()) / this.activity.currentScale + 0.5F);
    int y = (int)((this.activity.hoverY + this.activity.scrollView.getScrollY()) / this.activity.currentScale + 0.5F);
    // If the new mask is a subset of the old one, buttons were released, and the XOR holds the
    // changed bits. From 3 to 1 sends MOUSE_UP with 2, and from 1 to 3 sends MOUSE_DOWN with 2. A
    // mixed change from 1 to 2 goes out as one MOUSE_DOWN with 3.
    if ((this.activity.lastButtonMask & buttons) == buttons) {
      this.activity.keyboardMapper.processMouseEvent(KeyboardMapper.MOUSE_UP, this.activity.lastButtonMask ^ buttons, x, y, 0);
    } else {
      this.activity.keyboardMapper.processMouseEvent(KeyboardMapper.MOUSE_DOWN, this.activity.lastButtonMask ^ buttons, x, y, 0);
    }
    // Hover is cleared to -1 only after a button event is sent; the unchanged-mask path keeps the
    // values set above.
    this.activity.hoverX = -1;
    this.activity.hoverY = -1;
    this.activity.lastButtonMask = buttons;
    return false;
  }
}
