package com.huawei.ahdp.utils;

import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.graphics.Point;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.OvershootInterpolator;

/**
 * Animates each menu tile out from a point on open and back towards it on close, starting the
 * tiles in a staggered order.
 */
public final class TileAnimator extends MenuAnimationHandler
{
  private boolean animating = false;

  @Override
  public final void animateOpen(Point paramPoint)
  {
    // The tiles start at zero scale and zero alpha so they grow in from nothing; the animator
    // below only sets end values.
    super.animateOpen(paramPoint);
    this.animating = true;
    ObjectAnimator localObjectAnimator1 = null;
    for (int i = 0; i < this.menu.getItems().size(); i++)
    {
      ((GridItem)this.menu.getItems().get(i)).view.setScaleX(0.0F);
      ((GridItem)this.menu.getItems().get(i)).view.setScaleY(0.0F);
      ((GridItem)this.menu.getItems().get(i)).view.setAlpha(0.0F);
      // The end offset is measured from the given point to the tile centre, e.g. x=100,
      // point.x=40, width=60 gives 100-40+30=90.
      PropertyValuesHolder localPropertyValuesHolder1 = PropertyValuesHolder.ofFloat(View.TRANSLATION_X, new float[] { ((GridItem)this.menu.getItems().get(i)).x - paramPoint.x + ((GridItem)this.menu.getItems().get(i)).width / 2 });
      PropertyValuesHolder localPropertyValuesHolder2 = PropertyValuesHolder.ofFloat(View.TRANSLATION_Y, new float[] { ((GridItem)this.menu.getItems().get(i)).y - paramPoint.y + ((GridItem)this.menu.getItems().get(i)).height / 2 });
      // Each tile makes two full turns on its way out.
      PropertyValuesHolder localPropertyValuesHolder3 = PropertyValuesHolder.ofFloat(View.ROTATION, new float[] { 720.0F });
      PropertyValuesHolder localPropertyValuesHolder4 = PropertyValuesHolder.ofFloat(View.SCALE_X, new float[] { 1.0F });
      PropertyValuesHolder localPropertyValuesHolder5 = PropertyValuesHolder.ofFloat(View.SCALE_Y, new float[] { 1.0F });
      PropertyValuesHolder localPropertyValuesHolder6 = PropertyValuesHolder.ofFloat(View.ALPHA, new float[] { 1.0F });
      ObjectAnimator localObjectAnimator2 = ObjectAnimator.ofPropertyValuesHolder(((GridItem)this.menu.getItems().get(i)).view, new PropertyValuesHolder[] { localPropertyValuesHolder1, localPropertyValuesHolder2, localPropertyValuesHolder3, localPropertyValuesHolder4, localPropertyValuesHolder5, localPropertyValuesHolder6 });
      localObjectAnimator2.setDuration(350L);
      // The overshoot lets a tile grow slightly past full size before it settles.
      localObjectAnimator2.setInterpolator(new OvershootInterpolator(0.9F));
      localObjectAnimator2.addListener(new TileAnimatorListener(this, (GridItem)this.menu.getItems().get(i), MenuDirection.ORIGIN));
      // Item 0 is delayed longest and every tile runs 350 ms, so item 0 finishes last and its end
      // marks the end of the whole menu animation.
      if (i == 0)
        localObjectAnimator1 = localObjectAnimator2;
      // The delay is 20 ms per remaining tile, e.g. with 5 tiles item 0 waits 100 ms and item 4
      // waits 20 ms.
      localObjectAnimator2.setStartDelay(20 * (this.menu.getItems().size() - i));
      localObjectAnimator2.start();
    }
    // This is null only when the menu has no items, and then no menu-level listener is attached.
    if (localObjectAnimator1 != null)
      localObjectAnimator1.addListener(new MenuAnimatorListener(this));
  }

  @Override
  protected final void setAnimating(boolean paramBoolean)
  {
    this.animating = paramBoolean;
  }

  @Override
  public final boolean isAnimating()
  {
    return this.animating;
  }

  @Override
  public final void animateClose(Point paramPoint)
  {
    super.animateOpen(paramPoint);
    this.animating = true;
    ObjectAnimator localObjectAnimator1 = null;
    for (int i = 0; i < this.menu.getItems().size(); i++)
    {
      // The close targets are the negated open offsets; rotation reverses the two turns, and scale
      // and alpha end at zero.
      PropertyValuesHolder localPropertyValuesHolder1 = PropertyValuesHolder.ofFloat(View.TRANSLATION_X, new float[] { -(((GridItem)this.menu.getItems().get(i)).x - paramPoint.x + ((GridItem)this.menu.getItems().get(i)).width / 2) });
      PropertyValuesHolder localPropertyValuesHolder2 = PropertyValuesHolder.ofFloat(View.TRANSLATION_Y, new float[] { -(((GridItem)this.menu.getItems().get(i)).y - paramPoint.y + ((GridItem)this.menu.getItems().get(i)).height / 2) });
      PropertyValuesHolder localPropertyValuesHolder3 = PropertyValuesHolder.ofFloat(View.ROTATION, new float[] { -720.0F });
      PropertyValuesHolder localPropertyValuesHolder4 = PropertyValuesHolder.ofFloat(View.SCALE_X, new float[] { 0.0F });
      PropertyValuesHolder localPropertyValuesHolder5 = PropertyValuesHolder.ofFloat(View.SCALE_Y, new float[] { 0.0F });
      PropertyValuesHolder localPropertyValuesHolder6 = PropertyValuesHolder.ofFloat(View.ALPHA, new float[] { 0.0F });
      ObjectAnimator localObjectAnimator2 = ObjectAnimator.ofPropertyValuesHolder(((GridItem)this.menu.getItems().get(i)).view, new PropertyValuesHolder[] { localPropertyValuesHolder1, localPropertyValuesHolder2, localPropertyValuesHolder3, localPropertyValuesHolder4, localPropertyValuesHolder5, localPropertyValuesHolder6 });
      localObjectAnimator2.setDuration(350L);
      localObjectAnimator2.setInterpolator(new AccelerateDecelerateInterpolator());
      localObjectAnimator2.addListener(new TileAnimatorListener(this, (GridItem)this.menu.getItems().get(i), MenuDirection.CENTER));
      if (i == 0)
        localObjectAnimator1 = localObjectAnimator2;
      localObjectAnimator2.setStartDelay(20 * (this.menu.getItems().size() - i));
      localObjectAnimator2.start();
    }
    if (localObjectAnimator1 != null)
      localObjectAnimator1.addListener(new MenuAnimatorListener(this));
  }
}
