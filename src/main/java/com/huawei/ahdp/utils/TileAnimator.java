/*
 * Animates a tile menu opening and closing around a given point by giving each item's view one
 * ObjectAnimator that moves, spins, scales and fades it over 350 ms. Opening starts views at zero
 * scale and alpha and grows them with a slight overshoot. Closing targets the negated offsets and
 * rotation and shrinks views to nothing. Items start in reverse index order, 20 ms apart. Each
 * item gets a TileAnimatorListener to reset its layout when its animator stops, and only item 0's
 * animator also carries a MenuAnimatorListener for the whole menu.
 */
package com.huawei.ahdp.utils;

import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.graphics.Point;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.OvershootInterpolator;

public final class TileAnimator extends MenuAnimationHandler
{
  /**
   * Raised when an open or close starts; otherwise changed only through setAnimating.
   */
  private boolean animating = false;

  @Override
  public final void animateOpen(Point buttonOrigin)
  {
    super.animateOpen(buttonOrigin);
    this.animating = true;
    ObjectAnimator firstTileAnimator = null;
    for (int i = 0; i < this.menu.getItems().size(); i++)
    {
      // Views start collapsed and invisible, so the scale and alpha targets below grow them from
      // nothing.
      this.menu.getItems().get(i).view.setScaleX(0.0F);
      this.menu.getItems().get(i).view.setScaleY(0.0F);
      this.menu.getItems().get(i).view.setAlpha(0.0F);
      // The end offset is measured from the given point to the tile centre, e.g. x=100,
      // buttonOrigin.x=40, width=60 gives 100-40+30=90.
      PropertyValuesHolder translationX = PropertyValuesHolder.ofFloat(View.TRANSLATION_X, new float[] { this.menu.getItems().get(i).x - buttonOrigin.x + this.menu.getItems().get(i).width / 2 });
      // Same centre offset as X, using y and height.
      PropertyValuesHolder translationY = PropertyValuesHolder.ofFloat(View.TRANSLATION_Y, new float[] { this.menu.getItems().get(i).y - buttonOrigin.y + this.menu.getItems().get(i).height / 2 });
      // 720 degrees is two full turns over the move.
      PropertyValuesHolder rotation = PropertyValuesHolder.ofFloat(View.ROTATION, new float[] { 720.0F });
      PropertyValuesHolder scaleX = PropertyValuesHolder.ofFloat(View.SCALE_X, new float[] { 1.0F });
      PropertyValuesHolder scaleY = PropertyValuesHolder.ofFloat(View.SCALE_Y, new float[] { 1.0F });
      PropertyValuesHolder alpha = PropertyValuesHolder.ofFloat(View.ALPHA, new float[] { 1.0F });
      ObjectAnimator animator = ObjectAnimator.ofPropertyValuesHolder(this.menu.getItems().get(i).view, new PropertyValuesHolder[] { translationX, translationY, rotation, scaleX, scaleY, alpha });
      animator.setDuration(350L);
      // Tension 0.9 lets tiles pass their end values slightly before settling.
      animator.setInterpolator(new OvershootInterpolator(0.9F));
      // Each item's own listener, given ORIGIN, resets that item's layout when its animator ends
      // or is cancelled.
      animator.addListener(new TileAnimatorListener(this, this.menu.getItems().get(i), MenuDirection.ORIGIN));
      // Item 0 has the longest delay, so with equal durations its animator finishes last and
      // carries the whole-menu listener.
      if (i == 0)
        firstTileAnimator = animator;
      // The delay shrinks as the index grows: with 3 items, item 0 waits 60 ms, item 1 40 ms and
      // item 2 20 ms.
      animator.setStartDelay(20 * (this.menu.getItems().size() - i));
      animator.start();
    }
    // An empty menu creates no animator, so no menu listener is added.
    if (firstTileAnimator != null)
      firstTileAnimator.addListener(new MenuAnimatorListener(this));
  }

  @Override
  protected final void setAnimating(boolean isAnimating)
  {
    this.animating = isAnimating;
  }

  @Override
  public final boolean isAnimating()
  {
    return this.animating;
  }

  @Override
  public final void animateClose(Point buttonOrigin)
  {
    super.animateOpen(buttonOrigin);
    this.animating = true;
    ObjectAnimator firstTileAnimator = null;
    for (int i = 0; i < this.menu.getItems().size(); i++)
    {
      // Targets the negated open offset, rotation turns the other way, and scale and alpha go to
      // zero.
      PropertyValuesHolder translationX = PropertyValuesHolder.ofFloat(View.TRANSLATION_X, new float[] { -(this.menu.getItems().get(i).x - buttonOrigin.x + this.menu.getItems().get(i).width / 2) });
      PropertyValuesHolder translationY = PropertyValuesHolder.ofFloat(View.TRANSLATION_Y, new float[] { -(this.menu.getItems().get(i).y - buttonOrigin.y + this.menu.getItems().get(i).height / 2) });
      PropertyValuesHolder rotation = PropertyValuesHolder.ofFloat(View.ROTATION, new float[] { -720.0F });
      PropertyValuesHolder scaleX = PropertyValuesHolder.ofFloat(View.SCALE_X, new float[] { 0.0F });
      PropertyValuesHolder scaleY = PropertyValuesHolder.ofFloat(View.SCALE_Y, new float[] { 0.0F });
      PropertyValuesHolder alpha = PropertyValuesHolder.ofFloat(View.ALPHA, new float[] { 0.0F });
      ObjectAnimator animator = ObjectAnimator.ofPropertyValuesHolder(this.menu.getItems().get(i).view, new PropertyValuesHolder[] { translationX, translationY, rotation, scaleX, scaleY, alpha });
      animator.setDuration(350L);
      // Plain accelerate-decelerate here, so scale never overshoots past zero.
      animator.setInterpolator(new AccelerateDecelerateInterpolator());
      // CENTER is passed instead of ORIGIN, so the layout reset knows this was a close.
      animator.addListener(new TileAnimatorListener(this, this.menu.getItems().get(i), MenuDirection.CENTER));
      if (i == 0)
        firstTileAnimator = animator;
      animator.setStartDelay(20 * (this.menu.getItems().size() - i));
      animator.start();
    }
    if (firstTileAnimator != null)
      firstTileAnimator.addListener(new MenuAnimatorListener(this));
  }
}
