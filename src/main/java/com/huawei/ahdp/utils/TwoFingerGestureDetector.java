/*
 * Recognises a two-finger tap, pinch or two-finger scroll from raw touch events and reports it to
 * a listener. Pinch events go to a ScaleGestureDetector that setScaleDetector must supply before
 * any two-finger input, because the pinch start calls it without a null check. The second finger
 * must land within 100 ms of the first. That starts tracking and posts message 1 with a 1 s delay
 * as the tap window. While the gesture is undecided, a spread change beyond a 5 mm slop makes it a
 * pinch, and 10 smaller moves make it a scroll.
 */
package com.huawei.ahdp.utils;

import android.content.Context;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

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
  /**
   * 0 while undecided, 1 once a pinch, 2 once a scroll.
   */
  private int gestureState;
  private int moveCount;
  private boolean tracking;
  private boolean ignoreEvents;

  public TwoFingerGestureDetector(Context context, Handler handler, TwoFingerGestureListener listener)
  {
    this.listener = listener;
    if (this.listener == null)
      throw new NullPointerException("OnGestureListener must not be null");
    if (false)
      this.handler = new TwoFingerTapHandler(this, null);
    else
      this.handler = new TwoFingerTapHandler(this);
    // slop of 5 mm on each axis, in pixels
    float slopX = 0.19685039F * context.getResources().getDisplayMetrics().xdpi;
    float slopY = 0.19685039F * context.getResources().getDisplayMetrics().ydpi;
    // Kept squared so spread changes are compared without a square root; at 160 dpi on both axes
    // each slop is about 31.5 px, giving (int)1984.
    this.touchSlopSquared = (int)(slopX * slopX + slopY * slopY);
  }

  private void resetGesture()
  {
    // Dropping message 1 closes the tap window early.
    this.handler.removeMessages(1);
    this.gestureState = 0;
    // Stays set until the next ACTION_DOWN, so the rest of this touch sequence is dropped.
    this.ignoreEvents = true;
    this.tracking = false;
  }

  public final void setScaleDetector(ScaleGestureDetector scaleDetector)
  {
    this.scaleDetector = scaleDetector;
  }

  public final boolean handleTouch(MotionEvent event)
  {
    boolean handled = false;
    int action = event.getAction();
    // Masking drops the pointer index.
    switch (action & MotionEvent.ACTION_MASK)
    {
    case MotionEvent.ACTION_DOWN:
      // Copies from obtain are recycled here before being replaced.
      if (this.downEvent != null)
        this.downEvent.recycle();
      this.gestureState = 0;
      this.downEvent = MotionEvent.obtain(event);
      this.ignoreEvents = false;
      this.tracking = false;
      this.moveCount = 0;
      handled = true;
      break;
    case MotionEvent.ACTION_UP:
      // If the last finger lifts more than 100 ms after the previous one (for example at 1000 ms
      // and then 1150 ms), the gesture is abandoned.
      if ((this.pointerUpEvent != null) && (event.getEventTime() - this.pointerUpEvent.getEventTime() > 100L))
      {
        this.pointerUpEvent.recycle();
        this.pointerUpEvent = null;
        resetGesture();
        break;
      }
      if ((!this.ignoreEvents) && (this.tracking))
      {
        // a pending message means the tap timeout has not expired yet
        boolean tapPending = this.handler.hasMessages(1);
        MotionEvent upEvent = MotionEvent.obtain(event);
        // A tap needs an undecided gesture with the 1 s window still open; a pinch instead gets
        // the up forwarded to finish it.
        if ((this.gestureState == 0) && (tapPending))
          handled = this.listener.onTap(this.pointerDownEvent);
        else if (this.gestureState == 1)
          handled = this.scaleDetector.onTouchEvent(event);
        if (this.lastUpEvent != null)
          this.lastUpEvent.recycle();
        this.lastUpEvent = upEvent;
        // onGestureEnd runs on every tracked up, whatever the outcome, and its result is OR-ed in.
        handled |= this.listener.onGestureEnd();
      }
      break;
    case MotionEvent.ACTION_MOVE:
      // Moves count only for a tracked gesture with exactly two fingers down.
      if ((!this.ignoreEvents) && (this.tracking) && (event.getPointerCount() == 2))
      {
        if (this.gestureState == 0)
        {
          // The spread is compared per axis with the second-finger-down event; fingers 100 px
          // apart growing to 150 px on X alone give 2500, which is over 1984.
          int downSpreadX = Math.abs((int)this.pointerDownEvent.getX(0) - (int)this.pointerDownEvent.getX(1));
          int spreadX = Math.abs((int)event.getX(0) - (int)event.getX(1));
          int downSpreadY = Math.abs((int)this.pointerDownEvent.getY(0) - (int)this.pointerDownEvent.getY(1));
          int spreadY = Math.abs((int)event.getY(0) - (int)event.getY(1));
          if ((spreadY - downSpreadY) * (spreadY - downSpreadY) + (spreadX - downSpreadX) * (spreadX - downSpreadX) > this.touchSlopSquared)
          {
            // The detector is fed the saved down and then a pointer-down built from this move's
            // positions, so the pinch starts from here; the break skips feeding the move itself.
            handled = this.scaleDetector.onTouchEvent(this.downEvent);
            MotionEvent pointerDownCopy = MotionEvent.obtain(event);
            pointerDownCopy.setAction(this.pointerDownEvent.getAction());
            handled |= this.scaleDetector.onTouchEvent(pointerDownCopy);
            this.gestureState = 1;
            break;
          }
          // Ten moves inside the slop turn the gesture into a scroll; until then each move is only
          // consumed.
          this.moveCount = (1 + this.moveCount);
          if (this.moveCount >= 10)
            this.gestureState = 2;
        }
        switch (this.gestureState)
        {
        case 1:
          if (this.scaleDetector != null)
            handled = this.scaleDetector.onTouchEvent(event);
          break;
        case 2:
          handled = this.listener.onScroll(this.downEvent, event);
          break;
        // An undecided gesture still consumes the move.
        default:
          handled = true;
          break;
        }
      }
      break;
    case MotionEvent.ACTION_CANCEL:
      resetGesture();
      break;
    case MotionEvent.ACTION_POINTER_DOWN:
      // A third finger, or a second one landing more than 100 ms after the first, cancels the
      // gesture.
      if ((event.getPointerCount() > 2) || (event.getEventTime() - this.downEvent.getEventTime() > 100L))
      {
        resetGesture();
        break;
      }
      // After a reset, further fingers are ignored until the next down.
      if (this.ignoreEvents)
        break;
      this.tracking = true;
      if (this.pointerDownEvent != null)
        this.pointerDownEvent.recycle();
      this.pointerDownEvent = MotionEvent.obtain(event);
      this.gestureState = 0;
      // The pending message is the tap window that ACTION_UP checks with hasMessages.
      this.handler.sendEmptyMessageDelayed(1, 1000L);
      this.listener.onGestureBegin();
      handled = true;
      break;
    case MotionEvent.ACTION_POINTER_UP:
      if (this.pointerUpEvent != null)
        this.pointerUpEvent.recycle();
      // Only stored here; ACTION_UP compares its time with the final lift.
      this.pointerUpEvent = MotionEvent.obtain(event);
      break;
    default:
      break;
    }
    // True for every plain ACTION_MOVE, handled or not; for other actions, the handled result.
    return ((action == MotionEvent.ACTION_MOVE) && (!handled)) || handled;
  }
}
