package com.huawei.ahdp.utils;

/**
 * Applies one precomputed scroll position when the posted runnable runs.
 */
final class ScrollStepRunnable
  implements Runnable
{
  private SmoothScrollThread thread;
  private int position;

  ScrollStepRunnable(SmoothScrollThread paramSmoothScrollThread, int paramInt)
  {
    this.thread = paramSmoothScrollThread;
    this.position = paramInt;
  }

  public final void run()
  {
    this.thread.layout.scrollTo(this.position);
  }
}
