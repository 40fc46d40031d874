/*
 * When a fill fade ends, clears the dot on its CircleAnimationView and sets idle again, so
 * startFill or startStroke can run; start and repeat callbacks do nothing.
 */
package com.huawei.ahdp.utils;

import android.view.animation.Animation;

final class FillAnimationListener
  implements Animation.AnimationListener
{
  private CircleAnimationView view;

  FillAnimationListener(CircleAnimationView view)
  {
    this.view = view;
  }

  public final void onAnimationEnd(Animation animation)
  {
    this.view.filling = false;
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
