/*
 * Looks up error text for an index from the activity's errorCodeHandler and posts it to uiHandler
 * as message 32, with the index in arg1 and the text in obj.
 */
package com.huawei.ahdp.session;

import android.os.Message;

final class ServerStatusTask
  implements Runnable
{
   ServerStatusTask(SessionActivity sessionActivity,int index)
   {
     this.activity = sessionActivity;
     this.index = index;
   }
   
   private SessionActivity activity;
   
   private int index;

   public final void run()
   {
     String str = this.activity.errorCodeHandler.getErrorInfo(this.index);
     Message message = new Message();
     message.what = 32;
     message.arg1 = this.index;
     message.obj = str;
     // With no uiHandler the looked-up text is dropped.
     if (this.activity.uiHandler != null) {
     this.activity.uiHandler.sendMessage(message);
     }
   }
}
