/*
 * Dialog button listener that dismisses the dialog and then finishes the session activity, for any
 * button, because which is not read.
 */
package com.huawei.ahdp.session;

import android.content.DialogInterface;

final class FinishOnClickListener
  implements DialogInterface.OnClickListener
{
  private SessionActivity activity;
  
  FinishOnClickListener(SessionActivity sessionActivity)
  {
    this.activity = sessionActivity;
  }
  
  public final void onClick(DialogInterface dialogInterface, int which)
  {
    dialogInterface.dismiss();
    this.activity.finish();
  }
}
