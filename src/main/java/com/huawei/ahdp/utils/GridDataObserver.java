/*
 * Forwards both adapter change and invalidation callbacks to the pager's static refreshGrid, so
 * any data change redraws the grid.
 */
package com.huawei.ahdp.utils;

import android.database.DataSetObserver;

final class GridDataObserver extends DataSetObserver
{
  private DraggableGridViewPager pager;

  GridDataObserver(DraggableGridViewPager pager)
  {
    this.pager = pager;
  }

  @Override
  public final void onChanged()
  {
    DraggableGridViewPager.refreshGrid(this.pager);
  }

  @Override
  public final void onInvalidated()
  {
    DraggableGridViewPager.refreshGrid(this.pager);
  }
}
