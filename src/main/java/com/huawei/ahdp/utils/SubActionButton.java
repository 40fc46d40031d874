/*
 * Clickable frame used as a sub-action button. It takes its background from one of four theme
 * selectors unless a drawable is given, centres an optional content view with a scaled margin, and
 * reports clicks through SubActionButtonClickListener to an OnActionClickListener with the
 * button's id. Scaled values use scale divided by 1200.
 */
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

  public SubActionButton(Activity activity, LayoutParams layoutParams, int theme, Drawable background, View content, LayoutParams contentParams, int id, OnActionClickListener listener, int scale)
  {
    super(activity);
    this.scale = scale;
    setLayoutParams(layoutParams);
    // Themes 0 to 3 each pick a selector drawable; any other value throws, but only when no
    // background was passed.
    if (background == null)
      if (theme == 0)
        background = activity.getResources().getDrawable(R.drawable.button_sub_action_selector);
      else if (theme == 1)
        background = activity.getResources().getDrawable(R.drawable.button_sub_action_dark_selector);
      else if (theme == 2)
        background = activity.getResources().getDrawable(R.drawable.button_action_selector);
      else if (theme == 3)
        background = activity.getResources().getDrawable(R.drawable.button_action_dark_selector);
      else
        throw new RuntimeException("Unknown SubActionButton theme: " + theme);
    else
      background = background.mutate().getConstantState().newDrawable();
    // setBackground exists from API 16; older releases use setBackgroundDrawable instead.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
      setBackground(background);
    else
      setBackgroundDrawable(background);
    if (content != null)
    {
      if (contentParams == null)
      {
        contentParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER);
        // Integer math multiplies first: a 16 px dimension at scale 600 gives 600 * 16 / 1200 = 8
        // px.
        int margin = scale * getResources().getDimensionPixelSize(R.dimen.sub_action_button_content_margin) / 1200;
        contentParams.setMargins(margin, margin, margin, margin);
      }
      // The content is made non-clickable so taps reach this frame's click listener.
      content.setClickable(false);
      addView(content, contentParams);
    }
    setClickable(true);
    setOnClickListener(new SubActionButtonClickListener(this));
    // The click listener passes on the id set here.
    setId(id);
    this.listener = listener;
  }
}
