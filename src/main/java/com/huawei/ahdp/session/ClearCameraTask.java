/*
 * Empties the activity's camera layout, removing any preview added there by CameraPreviewTask.
 * Since it changes views, it has to run on the UI thread.
 */
package com.huawei.ahdp.session;

import android.widget.FrameLayout;

import com.chinatelecom.ctworkspace.R;

final class ClearCameraTask
  implements Runnable
{
   ClearCameraTask(SessionActivity sessionActivity)
   {
	 this.activity = sessionActivity;
   }
   
   private SessionActivity activity;

   public final void run()
   {
     FrameLayout layout = (FrameLayout)this.activity.findViewById(R.id.cameraLayout);
     layout.removeAllViews();
   }
}
