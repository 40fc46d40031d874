/*
 * Ends an arc on a CircleAnimationView by clearing arcing, setting idle and redrawing. It then
 * calls the AnimationFinishedListener only if cancel was not called after startArc.
 */
package com.huawei.ahdp.utils;

import android.view.animation.Animation;

final class ArcAnimationListener implements Animation.AnimationListener
{
  private CircleAnimationView view;

  ArcAnimationListener(CircleAnimationView view)
  {
    this.view = view;
  }

  public final void onAnimationEnd(Animation animation)
  {
    this.view.arcing = false;
    this.view.idle = true;
    this.view.invalidate();
    if ((this.view.listener != null) && (!this.view.cancelled))
      this.view.listener.onAnimationFinished();
  }

  public final void onAnimationRepeat(Animation animation)
  {
  }

  public final void onAnimationStart(Animation animation)
  {
  }
}
