/*
 * Adds one watermark entry to the activity's WaterMaskView, scaling its font size and position
 * from session resolution to on-screen width. It also refreshes the view's bounds from the
 * window's visible frame with the same scale. When no watermark view exists yet, it only logs.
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

final class WaterMaskUpdateTask
  implements Runnable
{
   WaterMaskUpdateTask(SessionActivity srActivity,int fontSize,int x,int y,int index,int color,double rotate,String text)
   {
      this.activity = srActivity;
      this.fontSize = fontSize;
      this.x = x;
      this.y = y;
      this.index = index;
      this.color = color;
      this.rotate = rotate;
      this.text = text;
   }
   private SessionActivity activity;
   private int fontSize;
   private int x;
   private int y;
   private int index;
   private int color;
   private double rotate;
   private String text;
 
   public final void run()
   {
     if (this.activity.waterMaskView != null)
     {
       // With resolutionWidth 0, scale stays 0: the mask keeps unscaled values, but the bounds
       // receive a 0 ratio.
       double scale=0.0;
       int scaledFontSize = this.fontSize;
       int scaledX = this.x;
       int scaledY = this.y;
       if (this.activity.resolutionWidth != 0)
       {
         // Uses the waterMaskBaseWidth stored before this run: base 1080 and resolution 1920 give
         // 0.5625, so x 800 becomes 450 and font 32 becomes 18.
         scale = (double) activity.waterMaskBaseWidth / activity.resolutionWidth;
         scaledFontSize = (int)(this.fontSize * scale);
         scaledX = (int)(this.x * scale);
         scaledY = (int)(this.y * scale);
       }
       Rect rect = new Rect();
       Window window = this.activity.getWindow();
       View v = window.getDecorView();
       v.getWindowVisibleDisplayFrame(rect);
       WindowManager wm = (WindowManager) this.activity.getSystemService(Context.WINDOW_SERVICE);
       int screenHeight = wm.getDefaultDisplay().getHeight();
       FrameLayout layout = (FrameLayout)this.activity.findViewById(R.id.sessionViewRoot);
       int titleHeight = screenHeight - rect.height();
       // The base width is refreshed only after scaling, so a changed layout width affects the
       // next update, not this one.
       this.activity.waterMaskBaseWidth= layout.getWidth();
       this.activity.waterMaskView.setLayoutBounds(rect.width(), rect.height(), titleHeight, scale);
       // The index is never scaled.
       this.activity.waterMaskView.addMask(this.index, scaledX, scaledY, scaledFontSize, this.color, this.rotate, this.text);
     }
     else
     {
       Log.v("SessionActivity", "updateWaterMask, mWaterMaskView is null.");
     }
   }
}
