/*
 * Drives a CircleAnimationView's arc sweep: each frame it writes the interpolated time into
 * arcProgress and asks the view to redraw.
 */
package com.huawei.ahdp.utils;

import android.view.animation.Animation;
import android.view.animation.Transformation;

final class ArcAnimation extends Animation
{
  private CircleAnimationView view;

  ArcAnimation(CircleAnimationView view)
  {
    this.view = view;
  }

  protected final void applyTransformation(float interpolatedTime, Transformation t)
  {
    this.view.arcProgress = interpolatedTime;
    this.view.invalidate();
  }
}
