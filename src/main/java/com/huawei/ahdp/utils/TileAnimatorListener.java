package com.huawei.ahdp.utils;

import android.animation.Animator;

/**
 * This is a per-tile listener that resets the tile's layout for its direction whether the
 * animation finishes or is cancelled.
 */
public final class TileAnimatorListener
  implements Animator.AnimatorListener
{
  private TileAnimator owner;
  private GridItem item;
  private int direction;

  public TileAnimatorListener(TileAnimator paramTileAnimator, GridItem paramGridItem, int paramInt)
  {
    this.owner = paramTileAnimator;
    this.item = paramGridItem;
    this.direction = paramInt;
  }

  /**
   * Android calls onAnimationEnd after a cancel as well, so resetButtonLayout runs twice for a
   * cancelled tile.
   */
  @Override
  public final void onAnimationCancel(Animator paramAnimator)
  {
    this.owner.resetButtonLayout(this.item, this.direction);
  }

  @Override
  public final void onAnimationEnd(Animator paramAnimator)
  {
    this.owner.resetButtonLayout(this.item, this.direction);
  }

  @Override
  public final void onAnimationRepeat(Animator paramAnimator)
  {
  }

  @Override
  public final void onAnimationStart(Animator paramAnimator)
  {
  }
}
