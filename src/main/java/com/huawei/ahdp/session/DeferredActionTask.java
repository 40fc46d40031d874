package com.huawei.ahdp.session;

final class DeferredActionTask
  implements Runnable
{
   DeferredActionTask(SessionActivity srActivity)
   {
     this.activity = srActivity;
   }
   private SessionActivity activity;

   /**
    * Starts sensorHelper when this deferred runnable runs.
    */
   public final void run()
   {
     this.activity.sensorHelper.show();
   }
}
