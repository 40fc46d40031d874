package com.huawei.ahdp.utils;

import android.content.Context;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

/**
 * Turns a touch stream into a two-finger tap, pinch (state 1) or scroll (state 2); any other
 * finger count resets the gesture.
 */
public final class TwoFingerGestureDetector
{
  private final TwoFingerGestureListener listener;
  private int touchSlopSquared;
  private TwoFingerTapHandler handler;
  private ScaleGestureDetector scaleDetector;
  private MotionEvent pointerUpEvent;
  private MotionEvent lastUpEvent;
  private MotionEvent pointerDownEvent;
  private MotionEvent downEvent;
  private int gestureState;
  private int moveCount;
  private boolean tracking;
  private boolean ignoreEvents;

  public TwoFingerGestureDetector(Context paramContext, Handler paramHandler, TwoFingerGestureListener listener)
  {
    this.listener = listener;
    if (this.listener == null)
      throw new NullPointerException("OnGestureListener must not be null");
    if (false)
      this.handler = new TwoFingerTapHandler(this, null);
    else
      this.handler = new TwoFingerTapHandler(this);
    // slop of 5 mm on each axis, in pixels
    float f1 = 0.19685039F * paramContext.getResources().getDisplayMetrics().xdpi;
    float f2 = 0.19685039F * paramContext.getResources().getDisplayMetrics().ydpi;
    // This is the squared combined slop, e.g. at 160 dpi on both axes about 31.5 px per axis gives
    // about 1984.
    this.touchSlopSquared = (int)(f1 * f1 + f2 * f2);
  }

  /**
   * ignoreEvents drops the rest of the stream until the next ACTION_DOWN.
   */
  private void resetGesture()
  {
    this.handler.removeMessages(1);
    this.gestureState = 0;
    this.ignoreEvents = true;
    this.tracking = false;
  }

  public final void setScaleDetector(ScaleGestureDetector paramScaleGestureDetector)
  {
    this.scaleDetector = paramScaleGestureDetector;
  }

  public final boolean handleTouch(MotionEvent paramMotionEvent)
  {
    boolean bool = false;
    int i = paramMotionEvent.getAction();
    // Masking drops the pointer index: 0 down, 1 up, 2 move, 3 cancel, 5 pointer down, 6 pointer
    // up.
    switch (i & 255)
    {
    case 0:
      if (this.downEvent != null)
        this.downEvent.recycle();
      this.gestureState = 0;
      this.downEvent = MotionEvent.obtain(paramMotionEvent);
      this.ignoreEvents = false;
      this.tracking = false;
      this.moveCount = 0;
      bool = true;
      break;
    case 1:
      // If the second finger lifted more than 100 ms before the last one, the fingers did not end
      // together, so the gesture is dropped.
      if ((this.pointerUpEvent != null) && (paramMotionEvent.getEventTime() - this.pointerUpEvent.getEventTime() > 100L))
      {
        this.pointerUpEvent.recycle();
        this.pointerUpEvent = null;
        resetGesture();
        break;
      }
      if ((!this.ignoreEvents) && (this.tracking))
      {
        // a pending message means the tap timeout has not expired yet
        boolean bool1 = this.handler.hasMessages(1);
        MotionEvent localMotionEvent1 = MotionEvent.obtain(paramMotionEvent);
        // A tap needs no pinch or scroll to have started and the 1000 ms tap window to still be
        // open.
        if ((this.gestureState == 0) && (bool1))
          bool = this.listener.onTap(this.pointerDownEvent);
        else if (this.gestureState == 1)
          bool = this.scaleDetector.onTouchEvent(paramMotionEvent);
        if (this.lastUpEvent != null)
          this.lastUpEvent.recycle();
        this.lastUpEvent = localMotionEvent1;
        bool |= this.listener.onGestureEnd();
      }
      break;
    case 2:
      if ((!this.ignoreEvents) && (this.tracking) && (paramMotionEvent.getPointerCount() == 2))
      {
        if (this.gestureState == 0)
        {
          // These compare the change in finger spread on each axis since the second finger went
          // down.
          int j = Math.abs((int)this.pointerDownEvent.getX(0) - (int)this.pointerDownEvent.getX(1));
          int k = Math.abs((int)paramMotionEvent.getX(0) - (int)paramMotionEvent.getX(1));
          int m = Math.abs((int)this.pointerDownEvent.getY(0) - (int)this.pointerDownEvent.getY(1));
          int n = Math.abs((int)paramMotionEvent.getY(0) - (int)paramMotionEvent.getY(1));
          if ((n - m) * (n - m) + (k - j) * (k - j) > this.touchSlopSquared)
          {
            // The original down event and a copy carrying the pointer-down action are replayed so
            // the scale detector starts from the first positions.
            bool = false | this.scaleDetector.onTouchEvent(this.downEvent);
            MotionEvent localMotionEvent2 = MotionEvent.obtain(paramMotionEvent);
            localMotionEvent2.setAction(this.pointerDownEvent.getAction());
            bool |= this.scaleDetector.onTouchEvent(localMotionEvent2);
            this.gestureState = 1;
            break;
          }
          // After 10 moves within the slop, the gesture counts as a scroll.
          this.moveCount = (1 + this.moveCount);
          if (this.moveCount >= 10)
            this.gestureState = 2;
        }
        switch (this.gestureState)
        {
        case 1:
          if (this.scaleDetector != null)
            bool = false | this.scaleDetector.onTouchEvent(paramMotionEvent);
          break;
        case 2:
          bool = this.listener.onScroll(this.downEvent, paramMotionEvent);
          break;
        default:
          bool = true;
          break;
        }
      }
      break;
    case 3:
      resetGesture();
      break;
    case 5:
      // A third finger, or a second finger more than 100 ms after the first, is not treated as a
      // two-finger gesture.
      if ((paramMotionEvent.getPointerCount() > 2) || (paramMotionEvent.getEventTime() - this.downEvent.getEventTime() > 100L))
      {
        resetGesture();
        break;
      }
      if (this.ignoreEvents)
        break;
      this.tracking = true;
      if (this.pointerDownEvent != null)
        this.pointerDownEvent.recycle();
      this.pointerDownEvent = MotionEvent.obtain(paramMotionEvent);
      this.gestureState = 0;
      this.handler.sendEmptyMessageDelayed(1, 1000L);
      this.listener.onGestureBegin();
      bool = true;
      break;
    case 6:
      if (this.pointerUpEvent != null)
        this.pointerUpEvent.recycle();
      // The pointer-up time is kept for the 100 ms check at the final up.
      this.pointerUpEvent = MotionEvent.obtain(paramMotionEvent);
      break;
    default:
      break;
    }
    // This is true for every ACTION_MOVE, so the move stream keeps arriving even when nothing
    // consumed it.
    return ((i == 2) && (!bool)) || bool;
  }
}
