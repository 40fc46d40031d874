/*
 * Runs after a long press and works directly on the pager's touch point and drag fields. If the
 * finger still rests on the pressed item and that item can move, it records originalPosition,
 * starts dragging, clears the pending drag and hover positions, and enters drag mode with a
 * listener callback if not already in it. A movable-check failure, or no pressed item at all,
 * leaves drag mode instead.
 */
package com.huawei.ahdp.utils;

import android.view.HapticFeedbackConstants;

final class LongPressTask
  implements Runnable
{
  private DraggableGridViewPager pager;

  LongPressTask(DraggableGridViewPager pager)
  {
    this.pager = pager;
  }

  @Override
  public final void run()
  {
    Log.i("info", "LongPress");
    // A negative dragPosition means no item was under the press; that case is handled in the else
    // branch.
    if (this.pager.dragPosition >= 0)
    {
      int position = this.pager.pointToPosition((int)this.pager.touchX, (int)this.pager.touchY);
      DraggableGridViewPager.logMove("Moved to currentPosition=" + position);
      // If the finger has slid onto another item, the long press does nothing at all.
      if (position == this.pager.dragPosition)
      {
        if (DraggableGridViewPager.canMove(this.pager, position))
        {
          if (this.pager.dragMode)
          {
            this.pager.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
            this.pager.originalPosition = this.pager.dragPosition;
            DraggableGridViewPager.setDragging(this.pager, true);
            DraggableGridViewPager.setDragPosition(this.pager, -1);
            DraggableGridViewPager.clearDragState(this.pager);
            DraggableGridViewPager.setHoverPosition(this.pager, -1);
          }
          else
          {
            this.pager.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
            this.pager.originalPosition = this.pager.dragPosition;
            DraggableGridViewPager.setDragging(this.pager, true);
            DraggableGridViewPager.setDragPosition(this.pager, -1);
            DraggableGridViewPager.clearDragState(this.pager);
            DraggableGridViewPager.setHoverPosition(this.pager, -1);
            // Set before notifying, so the listener already sees dragMode as true.
            this.pager.dragMode = true;
            if (this.pager.modeChangeListener != null)
              this.pager.modeChangeListener.onModeChange(true);
          }
        }
        else if (this.pager.dragMode)
        {
          this.pager.exitDragMode();
          if (this.pager.modeChangeListener != null)
            this.pager.modeChangeListener.onModeChange(false);
          this.pager.dragMode = false;
        }
        DraggableGridViewPager.scheduleReset(this.pager, Long.MAX_VALUE);
      }
    }
    else
    {
      // With no pressed item, hover is cleared whether or not drag mode was on.
      DraggableGridViewPager.setHoverPosition(this.pager, -1);
      if (this.pager.dragMode)
      {
        this.pager.exitDragMode();
        if (this.pager.modeChangeListener != null)
          this.pager.modeChangeListener.onModeChange(false);
        this.pager.dragMode = false;
      }
    }
  }
}
