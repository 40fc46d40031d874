package com.huawei.ahdp.session;

import android.view.InputDevice;
import android.view.MotionEvent;
import android.view.View;

final class MouseWheelListener
  implements View.OnGenericMotionListener
{
  private SessionActivity activity;
  
  MouseWheelListener(SessionActivity sessionActivity)
  {
    this.activity = sessionActivity;
  }
  
  public final boolean onGenericMotion(View view, MotionEvent event)
  {
    // Only mouse scroll actions are handled. Everything else returns false unconsumed.
    if (((event.getSource() & InputDevice.SOURCE_MOUSE) != InputDevice.SOURCE_MOUSE) || (event.getAction() != MotionEvent.ACTION_SCROLL)) {
      return false;
    }
    this.activity.hoverX = ((int)event.getX());
    this.activity.hoverY = ((int)event.getY());
    int x = (int)((this.activity.hoverX + this.activity.scrollView.getScrollX()) / this.activity.currentScale + 0.5F);
    int y = (int)((this.activity.hoverY + this.activity.scrollView.getScrollY()) / this.activity.currentScale + 0.5F);
    int delta;
    // On the vertical scroll axis, positive sends +mouseWheelStep and zero or negative sends
    // the negative, as event 8 with no buttons.
    if (event.getAxisValue(MotionEvent.AXIS_VSCROLL) > 0.0F) {
      delta = SessionActivity.mouseWheelStep;
    } else {
      delta = -SessionActivity.mouseWheelStep;
    }
    this.activity.keyboardMapper.processMouseEvent(this.activity.mouseWheelType, 0, x, y, delta);
    this.activity.hoverX = -1;
    this.activity.hoverY = -1;
    return true;
  }
}
