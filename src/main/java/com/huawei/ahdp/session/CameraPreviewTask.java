/*
 * Replaces whatever the activity's camera layout holds with a new CameraPreview for the given
 * camera id, sized from the activity's cameraWidth and cameraHeight.
 */
package com.huawei.ahdp.session;

import android.widget.FrameLayout;

import com.chinatelecom.ctworkspace.R;

final class CameraPreviewTask
  implements java.lang.Runnable
{
   CameraPreviewTask(SessionActivity sessionActivity, int cameraId)
   {
     this.activity = sessionActivity;
     this.cameraId = cameraId;
   }
   
   private SessionActivity activity;
   
   private int cameraId;

   public final void run()
   {
     FrameLayout layout = (FrameLayout)this.activity.findViewById(R.id.cameraLayout);
	 // Clearing first leaves exactly one preview in the layout after each run.
	 layout.removeAllViews();
     layout.addView(new com.huawei.ahdp.camera.CameraPreview(this.activity.activityContext, this.cameraId, this.activity.cameraWidth, this.activity.cameraHeight));
   }
}
