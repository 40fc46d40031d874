/*
 * Passes a click on a SubActionButton to its OnActionClickListener with the clicked view's id, and
 * does nothing when no listener is set.
 */
package com.huawei.ahdp.utils;

import android.view.View;

public final class SubActionButtonClickListener
  implements View.OnClickListener
{
  private SubActionButton button;

  public SubActionButtonClickListener(SubActionButton button)
  {
    this.button = button;
  }

  public final void onClick(View view)
  {
    if (this.button.listener != null)
      this.button.listener.onActionClick(view.getId());
  }
}
