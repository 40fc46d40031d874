/*
 * Collects the settings for a SubActionButton and creates it in build, always passing null content
 * params so the button uses its own centred, scaled default.
 */
package com.huawei.ahdp.utils;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import com.chinatelecom.ctworkspace.R;

/**
 * By default: theme 0, a square size scaled by scale/1200, and gravity top and left.
 */
public final class SubActionButtonBuilder
{
  private int theme;
  private Drawable drawable;
  private FrameLayout.LayoutParams layoutParams;
  private Activity activity;
  private View view;
  private int id;
  private OnActionClickListener listener = null;
  private int scale;

  public SubActionButtonBuilder(Activity activity, int scale)
  {
    this.activity = activity;
    this.scale = scale;
    // Integer scaling: a 48 px dimension stays 48 at scale 1200 and becomes 900 * 48 / 1200 = 36
    // at scale 900.
    int size = this.scale * activity.getResources().getDimensionPixelSize(R.dimen.sub_action_button_size) / 1200;
    this.layoutParams = new FrameLayout.LayoutParams(size, size, Gravity.TOP | Gravity.LEFT);
    this.theme = 0;
  }

  public final SubActionButton build()
  {
    // Each build reads the current fields, so one builder can make several buttons; a null
    // drawable falls back to the theme.
    return new SubActionButton(this.activity, this.layoutParams, this.theme, this.drawable, this.view, null, this.id, this.listener, this.scale);
  }

  public final SubActionButtonBuilder setDrawable(Drawable drawable)
  {
    this.drawable = drawable;
    return this;
  }

  /**
   * Replaces the constructor's scale, which the button then uses only for the content margin; the
   * size already in layoutParams stays as it was.
   */
  public final SubActionButtonBuilder setContent(View view, int id, OnActionClickListener listener, int scale)
  {
    this.view = view;
    this.id = id;
    this.listener = listener;
    this.scale = scale;
    return this;
  }

  /**
   * Replaces the default size and top-left gravity as a whole.
   */
  public final SubActionButtonBuilder setLayoutParams(FrameLayout.LayoutParams layoutParams)
  {
    this.layoutParams = layoutParams;
    return this;
  }
}
