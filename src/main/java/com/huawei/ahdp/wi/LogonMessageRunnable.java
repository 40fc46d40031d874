/*
 * Logs on to the activity's current app on a worker thread, like the dialog variant. Instead of
 * closing a progress dialog, it signals every failure by posting message 11 to m_uiHandler. On
 * 410409 or 410202, it refreshes the token through reGetToken and tries appLogon once more, and
 * the activity finishes if the refresh fails. A zero result code passes the response to
 * startConnect. Emergency mode only changes the argument passed as "ok" instead of null.
 */
package com.huawei.ahdp.wi;

import android.os.Message;

import com.chinatelecom.ctworkspace.R;
import com.huawei.ahdp.service.LibHDP;
import com.huawei.ahdp.utils.AppState;

class LogonMessageRunnable implements Runnable {
    final LocalWIActivity activity;

    LogonMessageRunnable(LocalWIActivity activity) {
        this.activity = activity;
    }

    public void run() {
        AppLogonRsp rsp;
        // The token is read once, then passed both to the first logon and to reGetToken.
        String token = LibHDP.getToken(this.activity.context, this.activity.UserNameInput);
        if (this.activity.isEmergencyMode) {
            rsp = WIInterface.appLogon(this.activity.ServerUrl, this.activity.curapp, this.activity.UserNameInput, this.activity.Domain, token, this.activity.context, LocalWIActivity.clientMac, LocalWIActivity.clientName, LocalWIActivity.clientIp, LocalWIActivity.clientVersion, LocalWIActivity.clientType, "ok", AppState.pendingPosition);
        } else {
            rsp = WIInterface.appLogon(this.activity.ServerUrl, this.activity.curapp, this.activity.UserNameInput, this.activity.Domain, token, this.activity.context, LocalWIActivity.clientMac, LocalWIActivity.clientName, LocalWIActivity.clientIp, LocalWIActivity.clientVersion, LocalWIActivity.clientType, null, AppState.pendingPosition);
        }
        // Message 11 goes out first, then the generic connect-error text is sent through
        // mHandleErrorCode.
        if (rsp == null) {
            Message message = new Message();
            message.what = 11;
            if (LocalWIActivity.m_uiHandler != null) {
                LocalWIActivity.m_uiHandler.sendMessage(message);
            }
            this.activity.mHandleErrorCode.sendErrorMessage(this.activity.getString(R.string.connect_wi_error));
            return;
        }
        // Session expired or invalid: fetch a new token and log on again
        if (rsp.getResultCode() == 410409 || rsp.getResultCode() == 410202) {
            if (!this.activity.reGetToken(this.activity.ServerUrl, this.activity.UserNameInput, token, this.activity.context, AppState.pendingPosition)) {
                // This exit sends no message 11, so the UI handler is not told about this failure.
                this.activity.finish();
                return;
            }
            if (this.activity.isEmergencyMode) {
                rsp = WIInterface.appLogon(this.activity.ServerUrl, this.activity.curapp, this.activity.UserNameInput, this.activity.Domain, token, this.activity.context, LocalWIActivity.clientMac, LocalWIActivity.clientName, LocalWIActivity.clientIp, LocalWIActivity.clientVersion, LocalWIActivity.clientType, "ok", AppState.pendingPosition);
            } else {
                rsp = WIInterface.appLogon(this.activity.ServerUrl, this.activity.curapp, this.activity.UserNameInput, this.activity.Domain, token, this.activity.context, LocalWIActivity.clientMac, LocalWIActivity.clientName, LocalWIActivity.clientIp, LocalWIActivity.clientVersion, LocalWIActivity.clientType, null, AppState.pendingPosition);
            }
        }
        if ((rsp != null) && (rsp.getResultCode() == 0)) {
            // On success no message is posted; the flow continues in startConnect.
            this.activity.startConnect(rsp, this.activity.curapp);
            return;
        }
        // This point is reached for a non-zero code, or for a null response from the retry.
        // Message 11 is sent in both cases.
        Message failMessage = new Message();
        failMessage.what = 11;
        if (LocalWIActivity.m_uiHandler != null) {
            LocalWIActivity.m_uiHandler.sendMessage(failMessage);
        }
        if (rsp != null) {
            int resultCode = rsp.getResultCode();
            // Code -10 still triggers message 11 but shows no error code.
            if (-10 != resultCode) {
                this.activity.mHandleErrorCode.showErrorCode(resultCode);
            }
        }
    }
}
