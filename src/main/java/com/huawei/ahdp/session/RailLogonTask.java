/*
 * Logs on to a selected app through WIInterface and, when a response comes back, starts it as a
 * rail app in the session with the response's logon ticket. It fetches the user's token and calls
 * appLogon with the activity's client info. It passes "ok" only for emergency logins. On result
 * code 410409 or 410202, it calls reGetToken once and repeats the same appLogon call.
 */
package com.huawei.ahdp.session;

import com.huawei.ahdp.model.SessionState;
import com.huawei.ahdp.service.LibHDP;
import com.huawei.ahdp.utils.AppSelection;
import com.huawei.ahdp.utils.AppState;
import com.huawei.ahdp.wi.AppLogonRsp;
import com.huawei.ahdp.wi.WIInterface;

final class RailLogonTask
  implements Runnable
{
   RailLogonTask(SessionActivity srActivity, AppSelection appSelection)
   {
     this.activity = srActivity;
     this.appSelection = appSelection; 
   }
   
   private SessionActivity activity;
   
   private AppSelection appSelection;

   public void run()
   {
     String token = LibHDP.getToken(this.activity.activityContext, LibHDP.getUser());
     AppLogonRsp appLogonRsp;
     if (this.activity.emergencyLogin) {
       // Emergency logins pass "ok" in this argument and others pass null; the retry below makes
       // the same choice.
       appLogonRsp = WIInterface.appLogon(LibHDP.getWiAddress(), this.appSelection.getAppModel(), LibHDP.getUser(), LibHDP.getDomain(), token, this.activity.activityContext, this.activity.clientInfoDeviceId, this.activity.clientInfoAppName, this.activity.clientInfoVersionCode, this.activity.clientInfoVersionName, this.activity.clientInfoPlatform, "ok", AppState.pendingPosition);
     } else {
       appLogonRsp = WIInterface.appLogon(LibHDP.getWiAddress(), this.appSelection.getAppModel(), LibHDP.getUser(), LibHDP.getDomain(), token, this.activity.activityContext, this.activity.clientInfoDeviceId, this.activity.clientInfoAppName, this.activity.clientInfoVersionCode, this.activity.clientInfoVersionName, this.activity.clientInfoPlatform, null, AppState.pendingPosition);
     }
     // Refresh the token and retry once when the server rejects it.
     if ( (appLogonRsp != null) && ((appLogonRsp.getResultCode()==410409) || (appLogonRsp.getResultCode()==410202)) ) {
       // Only one retry is made, and its response replaces the first one whatever code it carries.
       WIInterface.reGetToken(LibHDP.getWiAddress(), LibHDP.getUser(), token, this.activity.activityContext, AppState.pendingPosition);
       if (this.activity.emergencyLogin) {
         appLogonRsp = WIInterface.appLogon(LibHDP.getWiAddress(), this.appSelection.getAppModel(), LibHDP.getUser(), LibHDP.getDomain(), token, this.activity.activityContext, this.activity.clientInfoDeviceId, this.activity.clientInfoAppName, this.activity.clientInfoVersionCode, this.activity.clientInfoVersionName, this.activity.clientInfoPlatform, "ok", AppState.pendingPosition);
       } else {
         appLogonRsp = WIInterface.appLogon(LibHDP.getWiAddress(), this.appSelection.getAppModel(), LibHDP.getUser(), LibHDP.getDomain(), token, this.activity.activityContext, this.activity.clientInfoDeviceId, this.activity.clientInfoAppName, this.activity.clientInfoVersionCode, this.activity.clientInfoVersionName, this.activity.clientInfoPlatform, null, AppState.pendingPosition);
       }
     }
     if (appLogonRsp != null)
     {
       // Pointers on the surface view are cancelled before the app starts. A null response skips
       // both steps, so nothing starts and this task reports nothing.
       if (this.activity.surfaceView != null) {
         this.activity.surfaceView.cancelPointers();
       }
       SessionState.getInstance().startRailApp(appLogonRsp.getLoginInfoTicket());
     }
   }
}
