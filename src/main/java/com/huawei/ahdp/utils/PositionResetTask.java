/*
 * When run, asks the pager's static scrollToPosition to move to position 0.
 */
package com.huawei.ahdp.utils;

final class PositionResetTask
  implements Runnable
{
  private DraggableGridViewPager pager;

  PositionResetTask(DraggableGridViewPager pager)
  {
    this.pager = pager;
  }

  @Override
  public final void run()
  {
    DraggableGridViewPager.scrollToPosition(this.pager, 0);
  }
}
