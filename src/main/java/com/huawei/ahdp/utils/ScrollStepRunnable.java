/*
 * Carries one scroll position from SmoothScrollThread to the UI thread, where it calls the
 * layout's scrollTo.
 */
package com.huawei.ahdp.utils;

final class ScrollStepRunnable
  implements Runnable
{
  private SmoothScrollThread thread;
  private int position;

  ScrollStepRunnable(SmoothScrollThread thread, int position)
  {
    this.thread = thread;
    this.position = position;
  }

  public final void run()
  {
    this.thread.layout.scrollTo(this.position);
  }
}
