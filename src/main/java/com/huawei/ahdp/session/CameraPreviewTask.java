package com.huawei.ahdp.session;

import android.widget.FrameLayout;

import com.chinatelecom.ctworkspace.R;

final class CameraPreviewTask
  implements java.lang.Runnable
{
   CameraPreviewTask(SessionActivity sessionActivity, int viewIndex)
   {
     this.activity = sessionActivity;
     this.viewIndex = viewIndex;
   }
   
   private SessionActivity activity;
   
   private int viewIndex;

   /**
    * Changes views, so it must run on the UI thread. Clearing first keeps a single preview in the
    * layout.
    */
   public final void run()
   {
     FrameLayout layout = (FrameLayout)this.activity.findViewById(R.id.cameraLayout);
	 layout.removeAllViews();
     layout.addView(new com.huawei.ahdp.camera.CameraPreview(this.activity.activityContext, this.viewIndex, this.activity.cameraWidth, this.activity.cameraHeight));
   }
}
