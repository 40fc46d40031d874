/*
 * Polls once a second, on whichever thread runs it, whether this app's package owns the top
 * running task. When it does not and backgroundRunEnabled is false, it releases the session. The
 * loop ends only when the activity's sessionEnding flag is seen set at the start of a pass.
 */
package com.huawei.ahdp.session;

import android.app.ActivityManager;
import android.content.Context;

import java.util.List;

final class ForegroundMonitor
  implements Runnable
{
   ForegroundMonitor(SessionActivity sessionActivity)
   {
     this.activity = sessionActivity;
   }
   
   private SessionActivity activity;

   public final void run()
   {
     for (;;)
     {
       if (this.activity.sessionEnding) {
         return;
     }
     boolean isForeground = false;
     ActivityManager activityManager = (ActivityManager)this.activity.getSystemService(Context.ACTIVITY_SERVICE);
     String packageName = this.activity.getPackageName();
     // Only the top task is requested; an empty list leaves isForeground false, so it counts as
     // background.
     List<ActivityManager.RunningTaskInfo> runningTasks = activityManager.getRunningTasks(1);
     if (runningTasks.size() > 0)
     {
       String topPackageName = runningTasks.get(0).topActivity.getPackageName();
       if (packageName.equals(topPackageName)) {
         isForeground = true;
       }
     }
     // While the app is in the background and backgroundRunEnabled is false, releaseSession(0) repeats on
     // every pass.
     if (!isForeground)
     {
       if (!this.activity.backgroundRunEnabled) {
         this.activity.releaseSession(0);
       }
     }
       try
       {
         Thread.sleep(1000L);
       }
       catch (InterruptedException e)
       {
         // An interrupt is only logged and polling goes on; sessionEnding is the one exit.
         e.printStackTrace();
       }
     }
   }
}
