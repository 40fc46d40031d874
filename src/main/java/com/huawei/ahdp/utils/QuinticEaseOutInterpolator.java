/*
 * Ease-out curve 1 + (t-1)^5: fast start, slow finish; t=0.5 gives 1 - 0.03125 = 0.96875.
 */
package com.huawei.ahdp.utils;

import android.view.animation.Interpolator;

final class QuinticEaseOutInterpolator
  implements Interpolator
{
  @Override
  public final float getInterpolation(float input)
  {
    return 1.0F + (input - 1.0F) * (input - 1.0F) * (input - 1.0F) * (input - 1.0F) * (input - 1.0F);
  }
}
