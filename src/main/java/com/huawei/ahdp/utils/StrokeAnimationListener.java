/*
 * When a stroke fade ends, removes the ring from its CircleAnimationView and sets idle again, so
 * another fill or stroke can start; start and repeat callbacks do nothing.
 */
package com.huawei.ahdp.utils;

import android.view.animation.Animation;

final class StrokeAnimationListener
  implements Animation.AnimationListener
{
  private CircleAnimationView view;

  StrokeAnimationListener(CircleAnimationView view)
  {
    this.view = view;
  }

  public final void onAnimationEnd(Animation animation)
  {
    this.view.stroking = false;
    this.view.idle = true;
    this.view.invalidate();
  }

  public final void onAnimationRepeat(Animation animation)
  {
  }

  public final void onAnimationStart(Animation animation)
  {
  }
}
