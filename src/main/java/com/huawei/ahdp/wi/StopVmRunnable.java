/*
 * Sends a stop request for the activity's current desktop on a worker thread, honouring bForce. It
 * then closes the progress dialog through destroyProgressDialogSyn regardless of the outcome.
 */
package com.huawei.ahdp.wi;

import com.huawei.ahdp.utils.AppState;

class StopVmRunnable implements Runnable {
    final LocalWIActivity activity;
    final boolean bForce;

    StopVmRunnable(LocalWIActivity activity, boolean bForce) {
        this.activity = activity;
        this.bForce = bForce;
    }

    public void run() {
        WIInterface.stopUserVM(this.activity.ServerUrl, this.activity.UserNameInput, this.activity.Domain, this.activity.curdesk, this.bForce, AppState.pendingPosition);
        this.activity.destroyProgressDialogSyn();
    }
}
