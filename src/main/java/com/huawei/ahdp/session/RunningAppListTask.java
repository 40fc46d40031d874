/*
 * Asks the shared SessionState instance for its running app list when run, holding no state of its
 * own.
 */
package com.huawei.ahdp.session;

import com.huawei.ahdp.model.SessionState;

final class RunningAppListTask
  implements Runnable
{
   RunningAppListTask(SessionActivity sessionActivity)
   {
  }

   public final void run()
   {
    SessionState.getInstance().getRunningAppList();
   }
}
