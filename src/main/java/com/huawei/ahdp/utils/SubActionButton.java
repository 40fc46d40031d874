package com.huawei.ahdp.utils;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import com.chinatelecom.ctworkspace.R;

public final class SubActionButton extends FrameLayout
{
  private int scale;
  public OnActionClickListener listener = null;

  /**
   * Themes 0 to 3 choose a built-in background when no drawable is given; any other theme throws
   * RuntimeException.
   */
  public SubActionButton(Activity paramActivity, LayoutParams paramLayoutParams1, int paramInt1, Drawable paramDrawable, View paramView, LayoutParams paramLayoutParams2, int paramInt2, OnActionClickListener paramOnActionClickListener, int paramInt3)
  {
    super(paramActivity);
    this.scale = paramInt3;
    setLayoutParams(paramLayoutParams1);
    // A supplied drawable is mutated and copied from its constant state, so each button gets its
    // own instance.
    if (paramDrawable == null)
      if (paramInt1 == 0)
        paramDrawable = paramActivity.getResources().getDrawable(R.drawable.button_sub_action_selector);
      else if (paramInt1 == 1)
        paramDrawable = paramActivity.getResources().getDrawable(R.drawable.button_sub_action_dark_selector);
      else if (paramInt1 == 2)
        paramDrawable = paramActivity.getResources().getDrawable(R.drawable.button_action_selector);
      else if (paramInt1 == 3)
        paramDrawable = paramActivity.getResources().getDrawable(R.drawable.button_action_dark_selector);
      else
        throw new RuntimeException("Unknown SubActionButton theme: " + paramInt1);
    else
      paramDrawable = paramDrawable.mutate().getConstantState().newDrawable();
    // setBackground exists only from API 16; older releases need setBackgroundDrawable.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
      setBackground(paramDrawable);
    else
      setBackgroundDrawable(paramDrawable);
    if (paramView != null)
    {
      if (paramLayoutParams2 == null)
      {
        paramLayoutParams2 = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER);
        // The margin scales by scale/1200 with integer division. A scale of 1200 keeps the
        // dimension, and 600 halves it.
        int margin = paramInt3 * getResources().getDimensionPixelSize(R.dimen.sub_action_button_content_margin) / 1200;
        paramLayoutParams2.setMargins(margin, margin, margin, margin);
      }
      // Content is made non-clickable so taps reach this button's own click listener.
      paramView.setClickable(false);
      addView(paramView, paramLayoutParams2);
    }
    setClickable(true);
    setOnClickListener(new SubActionButtonClickListener(this));
    // This id is what the click listener passes to onActionClick.
    setId(paramInt2);
    this.listener = paramOnActionClickListener;
  }
}
