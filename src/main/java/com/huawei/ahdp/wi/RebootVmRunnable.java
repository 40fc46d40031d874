/*
 * Sends a reboot request for the activity's current desktop on a worker thread, forced or not
 * according to bForce. It then closes the progress dialog through destroyProgressDialogSyn,
 * whatever the request returned.
 */
package com.huawei.ahdp.wi;

import com.huawei.ahdp.utils.AppState;

class RebootVmRunnable implements Runnable {
    final LocalWIActivity activity;
    final boolean bForce;

    RebootVmRunnable(LocalWIActivity activity, boolean bForce) {
        this.activity = activity;
        this.bForce = bForce;
    }

    public void run() {
        WIInterface.rebootVM(this.activity.ServerUrl, this.activity.UserNameInput, this.activity.Domain, this.activity.curdesk, this.bForce, this.activity.context, AppState.pendingPosition);
        this.activity.destroyProgressDialogSyn();
    }
}
