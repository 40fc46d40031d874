package com.huawei.ahdp.session;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.chinatelecom.ctworkspace.R;
import com.huawei.ahdp.utils.Log;

final class WaterMaskUpdateTask
  implements Runnable
{
   WaterMaskUpdateTask(SessionActivity srActivity,int x,int y,int width,int height,int direction,double ratio,String text)
   {
      this.activity = srActivity;
      this.x = x;
      this.y = y;
      this.width = width;
      this.height = height;
      this.direction = direction;
      this.ratio = ratio;
      this.text = text;
   }
   private SessionActivity activity;
   private int x;
   private int y;
   private int width;
   private int height;
   private int direction;
   private double ratio;
   private String text;
 
   public final void run()
   {
     if (this.activity.waterMaskView != null)
     {
       double scale=0.0;
       int tempX = this.x;
       int tempY = this.y;
       int tempW = this.width;
       if (this.activity.resolutionWidth != 0)
       {
         // Maps remote coordinates to view pixels. Base 1080 and resolution 1920 give 0.5625, so x
         // 400 becomes 225. With resolution 0, values pass unscaled and scale stays 0.
         scale = (double) activity.waterMaskBaseWidth / activity.resolutionWidth;
         tempX = (int)(this.x * scale);
         tempY = (int)(this.y * scale);
         tempW = (int)(this.width * scale);
       }
       Rect rect = new Rect();
       Window window = this.activity.getWindow();
       View v = window.getDecorView();
       v.getWindowVisibleDisplayFrame(rect);
       WindowManager wm = (WindowManager) this.activity.getSystemService(Context.WINDOW_SERVICE);
       int screenHeight = wm.getDefaultDisplay().getHeight();
       FrameLayout layout = (FrameLayout)this.activity.findViewById(R.id.sessionViewRoot);
       // Display height 2340 and visible height 2250 give 90.
       int titleHeight = screenHeight - rect.height();
       // Updated only after scaling, so this run used the width stored earlier.
       this.activity.waterMaskBaseWidth= layout.getWidth();
       this.activity.waterMaskView.setLayoutBounds(rect.width(), rect.height(), titleHeight, scale);
       // Argument order is height, y, width, x. Height is never scaled.
       this.activity.waterMaskView.addMask(this.height, tempY, tempW, tempX, this.direction, this.ratio, this.text);
     }
     else
     {
       Log.v("SessionActivity", "updateWaterMask, mWaterMaskView is null.");
     }
   }
}
