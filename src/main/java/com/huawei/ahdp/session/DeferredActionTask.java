/*
 * Keeps a SessionActivity reference so that its keyboardHeightProvider can be shown later, from
 * whatever queue runs this task.
 */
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
    * Starts keyboardHeightProvider when this deferred runnable runs.
    */
   public final void run()
   {
     this.activity.keyboardHeightProvider.show();
   }
}
