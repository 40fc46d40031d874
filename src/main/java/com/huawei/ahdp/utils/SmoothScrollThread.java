/*
 * Background thread that animates a StickyLayout scroll: it posts one position every 10 ms for a
 * set number of steps, ends exactly on targetY, and then, if asked, calls snapTo from this thread.
 */
package com.huawei.ahdp.utils;

final class SmoothScrollThread extends Thread
{
    final StickyLayout layout;
    private int steps;
    private int targetY;
    private int startY;
    private float stepSize;
    private boolean snapAtEnd;

    SmoothScrollThread(StickyLayout layout, String name, int steps, int targetY, int startY, float stepSize, boolean snapAtEnd)
    {
      super(name);
      this.layout = layout;
      this.steps = steps;
      this.targetY = targetY;
      this.startY = startY;
      this.stepSize = stepSize;
      this.snapAtEnd = snapAtEnd;
    }

    public final void run()
    {
      for (int i = 0; i < this.steps; i++)
      {
        // The last step posts targetY itself, so the truncation below cannot leave the scroll
        // short: startY 0 with stepSize 12.5 over 5 steps posts 0, 12, 25, 37, then targetY.
        if (i == this.steps - 1)
          this.layout.post(new ScrollStepRunnable(this, this.targetY));
        else
          this.layout.post(new ScrollStepRunnable(this, (int)(this.startY + this.stepSize * i)));
        try
        {
          sleep(10L);
        }
        catch (InterruptedException e)
        {
          // An interruption only prints the stack trace, and the loop goes on.
          e.printStackTrace();
        }
      }
      if (this.snapAtEnd)
        this.layout.snapTo(this.targetY);
    }
  }
