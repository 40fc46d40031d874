/*
 * Per-item animator listener that hands its item and direction to the owner's resetButtonLayout
 * when the animation ends or is cancelled. Start and repeat are ignored.
 */
package com.huawei.ahdp.utils;

import android.animation.Animator;

public final class TileAnimatorListener
  implements Animator.AnimatorListener
{
  private TileAnimator owner;
  private GridItem item;
  private int direction;

  public TileAnimatorListener(TileAnimator owner, GridItem item, int direction)
  {
    this.owner = owner;
    this.item = item;
    this.direction = direction;
  }

  /**
   * A cancel is treated like an end, so the layout is still reset when an animation is cut short.
   */
  @Override
  public final void onAnimationCancel(Animator animation)
  {
    this.owner.resetButtonLayout(this.item, this.direction);
  }

  @Override
  public final void onAnimationEnd(Animator animation)
  {
    this.owner.resetButtonLayout(this.item, this.direction);
  }

  @Override
  public final void onAnimationRepeat(Animator animation)
  {
  }

  @Override
  public final void onAnimationStart(Animator animation)
  {
  }
}
