/*
 * Logs the user on to the selected application (activity.curapp) on a worker thread and either
 * starts the connection or reports the failure. The request carries the stored token and
 * LocalWIActivity's client fields; in emergency mode it also passes "ok" where normal mode passes
 * null. On result code 410409 or 410202 the token is renewed and the logon is sent once more; if
 * renewal fails, the activity is finished. Every exit path except the finish one destroys the
 * progress dialog.
 */
package com.huawei.ahdp.wi;

import com.chinatelecom.ctworkspace.R;
import com.huawei.ahdp.service.LibHDP;
import com.huawei.ahdp.utils.Log;
import com.huawei.ahdp.utils.AppState;

class AppLogonRunnable implements Runnable
{
    
    private final LocalWIActivity activity;

    AppLogonRunnable(LocalWIActivity activity)
    {
        this.activity = activity;
    }

    public void run()
    {
        AppLogonRsp rsp = null;
        
        String tempToken = LibHDP.getToken(activity.context, activity.UserNameInput);
        
        if (activity.isEmergencyMode)
        {
            // The only difference between the two calls is the twelfth argument: "ok" in emergency
            // mode and null otherwise.
            rsp = WIInterface.appLogon(activity.ServerUrl, activity.curapp, activity.UserNameInput, activity.Domain,tempToken, activity.context,
                    LocalWIActivity.clientMac, LocalWIActivity.clientName, LocalWIActivity.clientIp, LocalWIActivity.clientVersion, LocalWIActivity.clientType, "ok",AppState.pendingPosition);
        }
        else
        {
            rsp = WIInterface.appLogon(activity.ServerUrl, activity.curapp, activity.UserNameInput, activity.Domain,tempToken, activity.context,
                    LocalWIActivity.clientMac, LocalWIActivity.clientName, LocalWIActivity.clientIp, LocalWIActivity.clientVersion, LocalWIActivity.clientType, null,AppState.pendingPosition);
        }
        Log.i(LocalWIActivity.TAG, "OnItemClick, rspgetResultCode=" + (rsp != null ? rsp.getResultCode() : "null"));

        // A null first response shows the generic WI connection error toast. A null response after
        // the retry falls to the else branch below, which only closes the dialog.
        if (rsp == null)
        {
            activity.destroyProgressDialog();
            activity.mHandleErrorCode.showErrorToast(activity.getString(R.string.connect_wi_error));
            return;
        }
        
        if (rsp.getResultCode() == 410409 || rsp.getResultCode() == 410202)
        {
            // The retry passes the same tempToken that was read before renewal.
            if (activity.reGetToken(activity.ServerUrl, activity.UserNameInput, tempToken, activity.context,AppState.pendingPosition))
            {
                if (activity.isEmergencyMode)
                {
                    rsp = WIInterface.appLogon(activity.ServerUrl, activity.curapp, activity.UserNameInput, activity.Domain, tempToken, activity.context, LocalWIActivity.clientMac,
                        LocalWIActivity.clientName, LocalWIActivity.clientIp, LocalWIActivity.clientVersion, LocalWIActivity.clientType, "ok",AppState.pendingPosition);
                    
                }
                else
                {
                    rsp = WIInterface.appLogon(activity.ServerUrl, activity.curapp, activity.UserNameInput, activity.Domain, tempToken, activity.context, LocalWIActivity.clientMac,
                        LocalWIActivity.clientName, LocalWIActivity.clientIp, LocalWIActivity.clientVersion, LocalWIActivity.clientType, null,AppState.pendingPosition);
                }
                
            }
            else
            {
                activity.finish();
                return;
            }
        }

        if (rsp != null && rsp.getResultCode() == 0)
        {
            activity.destroyProgressDialog();
            activity.showDisplayProgress();
            // The progress dialog is swapped for the display progress before startConnect receives
            // the logon response and the app.
            activity.startConnect(rsp, activity.curapp);
            
        }
        else
        {
            if (rsp != null)
            {
                int ErrorCode = rsp.getResultCode();
                // Result code -10 produces no error message; the dialog is still destroyed
                // afterwards.
                if (-10 != ErrorCode)
                {
                    activity.mHandleErrorCode.showErrorCode(ErrorCode);
                }
            }
            activity.destroyProgressDialog();
        }
    }
}
