/*
 * Logs on to the activity's current app on a worker thread and, on success, hands the response to
 * startConnect. Failures close the progress dialog and report through mHandleErrorCode. When the
 * first result code is 410409 or 410202, the logon is repeated once after reGetToken, and the
 * activity finishes if that refresh fails. Emergency mode differs only in passing "ok" instead of
 * null to appLogon.
 */
package com.huawei.ahdp.wi;

import com.chinatelecom.ctworkspace.R;
import com.huawei.ahdp.service.LibHDP;
import com.huawei.ahdp.utils.AppState;

class LogonDialogRunnable implements Runnable {
    final LocalWIActivity activity;

    LogonDialogRunnable(LocalWIActivity activity) {
        this.activity = activity;
    }

    public void run() {
        AppLogonRsp rsp;
        // Every appLogon call here uses the activity's ServerUrl, curapp, user name and domain,
        // the static client descriptors and AppState.pendingPosition.
        String token = LibHDP.getToken(this.activity.context, this.activity.UserNameInput);
        if (this.activity.isEmergencyMode) {
            rsp = WIInterface.appLogon(this.activity.ServerUrl, this.activity.curapp, this.activity.UserNameInput, this.activity.Domain, token, this.activity.context, LocalWIActivity.clientMac, LocalWIActivity.clientName, LocalWIActivity.clientIp, LocalWIActivity.clientVersion, LocalWIActivity.clientType, "ok", AppState.pendingPosition);
        } else {
            rsp = WIInterface.appLogon(this.activity.ServerUrl, this.activity.curapp, this.activity.UserNameInput, this.activity.Domain, token, this.activity.context, LocalWIActivity.clientMac, LocalWIActivity.clientName, LocalWIActivity.clientIp, LocalWIActivity.clientVersion, LocalWIActivity.clientType, null, AppState.pendingPosition);
        }
        // With no response at all, the dialog is closed and a generic connect-error string is
        // shown instead of a result code.
        if (rsp == null) {
            this.activity.destroyProgressDialog();
            this.activity.mHandleErrorCode.sendErrorMessage(this.activity.getString(R.string.connect_wi_error));
            return;
        }
        // Session expired or invalid: fetch a new token and log on again
        if (rsp.getResultCode() == 410409 || rsp.getResultCode() == 410202) {
            if (!this.activity.reGetToken(this.activity.ServerUrl, this.activity.UserNameInput, token, this.activity.context, AppState.pendingPosition)) {
                // Finishing the activity here leaves the progress dialog untouched.
                this.activity.finish();
                return;
            }
            if (this.activity.isEmergencyMode) {
                rsp = WIInterface.appLogon(this.activity.ServerUrl, this.activity.curapp, this.activity.UserNameInput, this.activity.Domain, token, this.activity.context, LocalWIActivity.clientMac, LocalWIActivity.clientName, LocalWIActivity.clientIp, LocalWIActivity.clientVersion, LocalWIActivity.clientType, "ok", AppState.pendingPosition);
            } else {
                rsp = WIInterface.appLogon(this.activity.ServerUrl, this.activity.curapp, this.activity.UserNameInput, this.activity.Domain, token, this.activity.context, LocalWIActivity.clientMac, LocalWIActivity.clientName, LocalWIActivity.clientIp, LocalWIActivity.clientVersion, LocalWIActivity.clientType, null, AppState.pendingPosition);
            }
        }
        // A null response from the retry skips both the success path and the error-code display,
        // and only closes the dialog.
        if ((rsp != null) && (rsp.getResultCode() == 0)) {
            // The progress dialog is not closed on this path.
            this.activity.startConnect(rsp, this.activity.curapp);
            return;
        }
        if (rsp != null) {
            int resultCode = rsp.getResultCode();
            // Result code -10 closes the dialog without showing any error code.
            if (-10 != resultCode) {
                this.activity.mHandleErrorCode.showErrorCode(resultCode);
            }
        }
        this.activity.destroyProgressDialog();
    }
}
