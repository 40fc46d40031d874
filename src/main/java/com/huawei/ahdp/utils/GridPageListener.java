/*
 * Callbacks from the grid pager: drag-mode switches plus page scroll, selection and scroll-state
 * events.
 */
package com.huawei.ahdp.utils;

public abstract interface GridPageListener
{
  public abstract void onModeChange(boolean dragMode);

  public abstract void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);

  public abstract void onPageSelected(int position);

  public abstract void onPageScrollStateChanged(int state);
}
