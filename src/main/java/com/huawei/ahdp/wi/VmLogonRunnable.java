/*
 * Logs the user on to the selected desktop (activity.curdesk) on a worker thread and, on success,
 * starts a background session from a hwcloud command line. The emergency-mode and token-renewal
 * handling mirrors the application logon. Renewal is attempted only when isPassRight is 1;
 * otherwise the logon is simply repeated. Failures show an error code or the generic connection
 * toast, and every exit path except the finish one destroys the progress dialog.
 */
package com.huawei.ahdp.wi;

import com.chinatelecom.ctworkspace.R;
import com.huawei.ahdp.model.SessionState;
import com.huawei.ahdp.service.LibHDP;
import com.huawei.ahdp.utils.AppState;

class VmLogonRunnable implements Runnable
{

    private final LocalWIActivity activity;

    VmLogonRunnable(LocalWIActivity activity)
    {
        this.activity = activity;
    }

    public void run()
    {
        VmLogonRsp rsp = null;
        String tempToken = LibHDP.getToken(activity.context, activity.UserNameInput);
        if (activity.isEmergencyMode)
        {
            // Emergency mode passes "ok" as the twelfth argument; normal mode passes null.
            rsp = WIInterface.vmLogon(activity.ServerUrl, activity.curdesk, activity.UserNameInput, activity.Domain,tempToken, activity.context, LocalWIActivity.clientMac,
                LocalWIActivity.clientName, LocalWIActivity.clientIp, LocalWIActivity.clientVersion, LocalWIActivity.clientType, "ok",AppState.pendingPosition);
        }
        else
        {
            rsp = WIInterface.vmLogon(activity.ServerUrl, activity.curdesk, activity.UserNameInput, activity.Domain,tempToken, activity.context, LocalWIActivity.clientMac,
                LocalWIActivity.clientName, LocalWIActivity.clientIp, LocalWIActivity.clientVersion, LocalWIActivity.clientType, null,AppState.pendingPosition);
        }

        if (rsp != null && (rsp.getResultCode() == 410409 || rsp.getResultCode() == 410202))
        {
            // The dialog is destroyed before the retry, so no progress dialog is left showing
            // while the second request runs.
            activity.destroyProgressDialog();
            // This reGetToken overload takes no context. When isPassRight is not 1, the logon is
            // repeated with the old token and no renewal.
            if (activity.isPassRight == 1 && !activity.reGetToken(activity.ServerUrl, activity.UserNameInput, tempToken,AppState.pendingPosition))
            {
                activity.finish();
                return;
            }
            if (activity.isEmergencyMode)
            {
                rsp = WIInterface.vmLogon(activity.ServerUrl, activity.curdesk, activity.UserNameInput, activity.Domain,tempToken, activity.context, LocalWIActivity.clientMac,
                    LocalWIActivity.clientName, LocalWIActivity.clientIp, LocalWIActivity.clientVersion, LocalWIActivity.clientType, "ok",AppState.pendingPosition);
            }
            else
            {
                rsp = WIInterface.vmLogon(activity.ServerUrl, activity.curdesk, activity.UserNameInput, activity.Domain,tempToken, activity.context, LocalWIActivity.clientMac,
                    LocalWIActivity.clientName, LocalWIActivity.clientIp, LocalWIActivity.clientVersion, LocalWIActivity.clientType, null,AppState.pendingPosition);
            }

        }

        if (rsp != null && rsp.getResultCode() == 0)
        {
            activity.destroyProgressDialog();
            activity.showDisplayProgress();
            String cmdline = "hwcloud://localhost/" + rsp.toCmd(activity.curdesk.getFarmId());
            // The activity instance is registered as the session event listener before the
            // background connect starts.
            SessionState.getInstance().setEventListener(activity.instance);
            activity.doConnectBackground(cmdline);
            
            // Both flags are cleared after a successful desktop logon; UiHandler case 0 reads
            // isSessionTypeApp to decide whether to record app info.
            activity.isSessionTypeApp = false;
            activity.isSessionTypeShareD = false;
        }
        else if (rsp != null && rsp.getResultCode() == 6033)
        {
            activity.destroyProgressDialog();
            activity.mHandleErrorCode.showErrorCode(6033);
        }
        else
        {
            if (rsp != null)
            {
                int ErrorCode = rsp.getResultCode();
                // Result code -10 produces no message; a null response, including one from the
                // retry, shows the generic connection error toast.
                if (-10 != ErrorCode)
                {
                    activity.mHandleErrorCode.showErrorCode(ErrorCode);
                }
            }
            else
            {
                activity.mHandleErrorCode.showErrorToast(activity.getString(R.string.connect_wi_error));
            }
            activity.destroyProgressDialog();
        }
    }
}
