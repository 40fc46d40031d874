/*
 * Rebuilds the activity's watermark overlay. It removes any earlier WaterMaskView, adds a new one
 * to the watermaskview container, and sizes it from the window's visible frame, the screen height
 * outside that frame, and the ratio of the session root layout's width to the session resolution
 * width. That width is stored in waterMaskBaseWidth, which WaterMaskUpdateTask later uses to scale
 * each mask.
 */
package com.huawei.ahdp.session;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.chinatelecom.ctworkspace.R;
import com.huawei.ahdp.utils.Log;

final class WaterMaskInitTask
  implements Runnable
{
   WaterMaskInitTask(SessionActivity srActivity,Context context)
   {
     activity = srActivity;
     this.context = context;
   }
   private SessionActivity activity;
   private Context context;

   public final void run()
   {
     Log.i("SessionActivity", "initWaterMask");
     if (activity.waterMaskContainer != null)
     {
       activity.waterMaskContainer.removeView(activity.waterMaskView);
       activity.waterMaskContainer = null;
       // Both references are cleared together so the container and view are always replaced as a
       // pair.
       activity.waterMaskView = null;
     }
     activity.waterMaskView = new WaterMaskView(this.context);
     activity.waterMaskContainer = (FrameLayout)activity.findViewById(R.id.watermaskview);
     activity.waterMaskContainer.addView(activity.waterMaskView);

     Rect rect = new Rect();

     Window window = activity.getWindow();
     View v = window.getDecorView();
     v.getWindowVisibleDisplayFrame(rect);

     double ratio = 0.0D;
     WindowManager wm = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
     int screenHeight = wm.getDefaultDisplay().getHeight();

     FrameLayout layout = (FrameLayout)activity.findViewById(R.id.sessionViewRoot);
     // Screen height minus visible frame height, for example 1920 - 1800 = 120, is passed as the
     // title height.
     int titleHeight = screenHeight - rect.height();
     activity.waterMaskBaseWidth = layout.getWidth();
     Log.v("SessionActivity", "resolutionWidth: " + activity.resolutionWidth + " waterScreenWidth: " + activity.waterMaskBaseWidth);
     // With no resolution width yet, the ratio stays 0 instead of dividing by zero. Layout 1080
     // over resolution 1920 gives 0.5625.
     if (activity.resolutionWidth != 0) ratio = ((double) activity.waterMaskBaseWidth / activity.resolutionWidth);
     Log.v("SessionActivity", "rect.w: " + rect.width() + " rect.h: " + rect.height() + " ratio: " + ratio);
     activity.waterMaskView.setLayoutBounds(rect.width(), rect.height(), titleHeight, ratio);
   }
}
