package com.huawei.ahdp.utils;

import android.view.animation.Animation;
import android.view.animation.Transformation;

final class ArcAnimation extends Animation
{
  private CircleAnimationView view;

  ArcAnimation(CircleAnimationView paramCircleAnimationView)
  {
    this.view = paramCircleAnimationView;
  }

  /**
   * The interpolated time runs from 0 to 1 over the duration. It becomes the arc's sweep fraction
   * and is redrawn every frame.
   */
  protected final void applyTransformation(float paramFloat, Transformation paramTransformation)
  {
    this.view.arcProgress = paramFloat;
    this.view.invalidate();
  }
}
