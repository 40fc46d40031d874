/*
 * A ViewPager page-change listener that also binds and refreshes pages, moves to a page and
 * forwards events to further page-change listeners.
 */
package com.huawei.ahdp.utils;

import android.support.v4.view.ViewPager;

public interface ExtendedPageChangeListener extends ViewPager.OnPageChangeListener
{
   void addPageChangeListener(ViewPager.OnPageChangeListener listener);

   void onPageBound(final ViewPager pager, final int pageIndex);

   void refreshPages();

   void setCurrentPage(final int pageIndex);
}
