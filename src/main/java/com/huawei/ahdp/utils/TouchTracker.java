package com.huawei.ahdp.utils;

import android.view.MotionEvent;

public final class TouchTracker
{
  private TouchCallback callback = null;

  private boolean pressed = false;

  private boolean gestureStarted = false;

  public TouchTracker(TouchCallback paramTouchCallback)
  {
    this.callback = paramTouchCallback;
  }

  public final boolean onTouchEvent(MotionEvent paramMotionEvent)
  {
    boolean bool = false;
    // Masked actions used here: 0 is down, 1 is up, 2 is move and 5 is a further pointer going
    // down.
    switch (paramMotionEvent.getAction() & 0xFF)
    {
      case 0:
        this.pressed = true;
        bool = true;
        break;
     // A second finger stops tracking, so later moves are not passed on and a release follows only
     // if a move was already handled.
     case 5:
        this.pressed = false;
        break;
      case 2:
        if (this.pressed)
        {
          this.callback.onMove(paramMotionEvent);
          this.gestureStarted = true;
          bool = true;
        }
        break;
      case 1:
        if (this.pressed)
          this.pressed = false;
        // Release is reported only after a move was handled
        if (this.gestureStarted)
        {
          this.callback.onRelease();
          this.gestureStarted = false;
        }
        // An up event is always consumed, even when no move came before it.
        bool = true;
        break;
    }
    return bool;
  }
}
