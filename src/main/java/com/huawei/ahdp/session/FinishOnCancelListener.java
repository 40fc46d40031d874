/*
 * Finishes the given SessionActivity whenever the dialog it is attached to is cancelled.
 */
package com.huawei.ahdp.session;

import android.content.DialogInterface;

final class FinishOnCancelListener
  implements DialogInterface.OnCancelListener
{
  private SessionActivity activity;
  
  FinishOnCancelListener(SessionActivity sessionActivity)
  {
	this.activity = sessionActivity;
  }
  
  public final void onCancel(DialogInterface dialogInterface)
  {
	this.activity.finish(); 
  }
}
