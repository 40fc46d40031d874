/*
 * Transparent overlay that draws touch feedback in one color at the last touch point: a filled dot
 * or a ring that fades out, an arc that sweeps a full circle, and a larger fixed hold ring. Each
 * effect is a flag that onDraw reads, so several can draw at once. Animations only change those
 * flags, arcProgress and alpha, and then call invalidate. The idle flag lets only one fade run at
 * a time, and the listener classes set idle again when an animation ends. startArc replaces
 * whatever is running, and cancel stops the arc from reporting that it finished.
 */
package com.huawei.ahdp.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

public final class CircleAnimationView extends View
{
  public float touchX = 0.0F;

  public float touchY = 0.0F;

  /**
   * Sizes in dp, converted to pixels once in the constructor.
   */
  private float radiusDp = 7.0F;

  private float strokeWidthDp = 4.0F;

  private float arcRadiusDp = 40.0F;

  /**
   * Fade and arc durations, in milliseconds.
   */
  private int fadeDuration = 300;

  private int arcDuration = 500;

  private int color = Color.rgb(22, 126, 255);
  AnimationFinishedListener listener = null;
  private Paint paint = new Paint();

  /**
   * True when no fill, stroke or arc is running; startFill and startStroke do nothing while it is
   * false.
   */
  boolean idle = true;

  /**
   * Set by cancel and cleared by startArc; while it is set, ArcAnimationListener does not call the
   * finished callback.
   */
  boolean cancelled = false;

  boolean filling = false;

  boolean stroking = false;

  boolean arcing = false;

  /**
   * Hold ring shown from showHold until clearHold or reset, whatever the value of idle.
   */
  private boolean holding = false;

  /**
   * Arc sweep fraction from 0 to 1, written by ArcAnimation on each frame.
   */
  float arcProgress = 0.0F;

  private Animation arcAnimation = null;
  private float radiusPx;
  private float strokeWidthPx;
  private float arcRadiusPx;

  public CircleAnimationView(Context context)
  {
    super(context);
    setBackgroundColor(Color.TRANSPARENT);
    float density = getResources().getDisplayMetrics().density;

    // The sum stays a float, so 7 dp at density 2 becomes 14.5 px, not a whole pixel.
    this.radiusPx = (this.radiusDp * density + 0.5F);
    this.strokeWidthPx = (this.strokeWidthDp * density + 0.5F);
    this.arcRadiusPx = (this.arcRadiusDp * density + 0.5F);
  }

  /**
   * Detaches any running animation and clears the three animated effects but keeps the hold ring;
   * the cancelled flag makes ArcAnimationListener skip the finished callback.
   */
  public final void cancel()
  {
    this.cancelled = true;
    clearAnimation();
    this.filling = false;
    this.stroking = false;
    this.arcing = false;
    this.idle = true;
    invalidate();
  }

  public final void startFill(float x, float y)
  {
    // Ignored unless idle, so a second tap during a fade is dropped.
    if (this.idle)
    {
      this.touchX = x;
      this.touchY = y;
      this.idle = false;
      this.filling = true;
      setAlpha(1.0F);
      invalidate();

      // Fades from 1 to 0 with acceleration, so the dot dims slowly at first and then quickly;
      // FillAnimationListener then clears filling and sets idle again.
      AlphaAnimation fadeOut = new AlphaAnimation(1.0F, 0.0F);
      fadeOut.setAnimationListener(new FillAnimationListener(this));
      fadeOut.setDuration(this.fadeDuration);
      fadeOut.setInterpolator(new AccelerateInterpolator());
      startAnimation(fadeOut);
    }
  }

  public final void setListener(AnimationFinishedListener listener)
  {
    this.listener = listener;
  }

  public final void clearHold()
  {
    this.holding = false;
    invalidate();
  }

  public final void startStroke(float x, float y)
  {
    if (this.idle)
    {
      this.touchX = x;
      this.touchY = y;
      this.idle = false;
      this.stroking = true;
      setAlpha(1.0F);
      invalidate();

      AlphaAnimation fadeOut = new AlphaAnimation(1.0F, 0.0F);
      // When the fade ends, StrokeAnimationListener clears stroking and sets idle again.
      fadeOut.setAnimationListener(new StrokeAnimationListener(this));
      fadeOut.setDuration(this.fadeDuration);
      fadeOut.setInterpolator(new AccelerateInterpolator());
      startAnimation(fadeOut);
    }
  }

  /**
   * Clears every effect flag, hold included, but leaves idle and any running animation as they
   * are.
   */
  public final void reset()
  {
    this.filling = false;
    this.stroking = false;
    this.arcing = false;
    this.holding = false;
    invalidate();
  }

  /**
   * Runs whatever the value of idle and replaces any running animation; resetting cancelled lets
   * this arc report that it finished.
   */
  public final void startArc(float x, float y)
  {
    clearAnimation();
    setAlpha(1.0F);
    this.filling = false;
    this.stroking = false;
    this.arcing = true;
    this.idle = false;
    this.cancelled = false;
    this.arcProgress = 0.0F;
    setAlpha(1.0F);

    this.touchX = x;
    this.touchY = y;

    this.arcAnimation = new ArcAnimation(this);
    this.arcAnimation.setAnimationListener(new ArcAnimationListener(this));
    this.arcAnimation.setDuration(this.arcDuration);
    // No interpolator is set, so the platform default shapes the sweep.
    startAnimation(this.arcAnimation);
  }

  /**
   * Not gated by idle and starts no animation; the ring stays until clearHold or reset.
   */
  public final void showHold(float x, float y)
  {
      this.holding = true;
      setAlpha(1.0F);
      this.touchX = x;
      this.touchY = y;
      invalidate();
  }

  /**
   * Draws fill, stroke, arc, then hold, so later effects paint over earlier ones where they
   * overlap.
   */
  public final void onDraw(Canvas canvas)
  {
    super.onDraw(canvas);
    if (this.filling)
    {
      canvas.save();
      this.paint.setColor(this.color);
      this.paint.setStyle(Paint.Style.FILL);
      canvas.drawCircle(this.touchX, this.touchY, this.radiusPx, this.paint);
      canvas.restore();
    }
    if (this.stroking)
    {
      canvas.save();
      this.paint.setColor(this.color);
      this.paint.setStyle(Paint.Style.STROKE);
      this.paint.setStrokeWidth(this.strokeWidthPx);
      canvas.drawCircle(this.touchX, this.touchY, this.radiusPx, this.paint);
      canvas.restore();
    }

    if (this.arcing)
    {
      canvas.save();
      this.paint.setColor(this.color);
      this.paint.setStyle(Paint.Style.STROKE);
      this.paint.setStrokeWidth(this.strokeWidthPx);
      // The sweep starts at 180 degrees, the left side, and grows clockwise: arcProgress 0.25
      // draws 90 degrees, from left to top.
      canvas.drawArc(new RectF(this.touchX - this.arcRadiusPx, this.touchY - this.arcRadiusPx, this.touchX + this.arcRadiusPx, this.touchY + this.arcRadiusPx), 180.0F, 360.0F * this.arcProgress, false, this.paint);
      canvas.restore();
    }
    if (this.holding)
    {
      canvas.save();
      this.paint.setColor(this.color);
      this.paint.setStyle(Paint.Style.STROKE);
      this.paint.setStrokeWidth(this.strokeWidthPx);
      // The hold ring uses the arc radius rather than the dot radius, so it matches a finished
      // arc.
      canvas.drawCircle(this.touchX, this.touchY, this.arcRadiusPx, this.paint);
      canvas.restore();
    }
  }
}
