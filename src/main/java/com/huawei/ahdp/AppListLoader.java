/*
 * Runnable that fetches the application list from the address in activity.pendingAddress,
 * publishes it to LibHDP and records its size in activity.appCount. It uses the vmCount field that
 * VmListLoader writes: when both counts are zero it shows a "no desktop or app" toast instead of
 * sending the update message. The cancelRequested field is cleared at the start and checked after
 * the network call, so a cancel that arrives during the fetch stops the run. The check clears the
 * flag again, so the next load starts clean.
 */
package com.huawei.ahdp;

import com.chinatelecom.ctworkspace.R;
import com.huawei.ahdp.service.LibHDP;
import com.huawei.ahdp.wi.GetVMListRsp;
import com.huawei.ahdp.wi.WIInterface;

final class AppListLoader implements Runnable {
    private MainActivity activity = null;

    AppListLoader(MainActivity mainActivity) {
        this.activity = mainActivity;
    }

    @Override
    public final void run() {
        this.activity.cancelRequested = false;
        GetVMListRsp appList = WIInterface.getAppList(this.activity.pendingAddress, MainActivity.appContext);
        // A null response, a null list and an empty list all count as no apps. For example, three
        // app infos give appCount 3 and publish the response.
        if (appList != null && appList.getAppInfos() != null && appList.getAppInfos().size() != 0) {
            if (this.activity.cancelRequested) {
                this.activity.cancelRequested = false;
                return;
            }
            this.activity.appCount = appList.getAppInfos().size();
            LibHDP.setAppListRsp(appList);
        } else if (this.activity.cancelRequested) {
            this.activity.cancelRequested = false;
            return;
        } else {
            this.activity.appCount = 0;
            LibHDP.setAppListRsp(null);
        }
        // The progress indicator ends on every path past this point. A cancel still suppresses the
        // toast or the update.
        if (this.activity.appCount == 0 && this.activity.vmCount == 0) {
            MainActivity.notifyProgressDone();
            if (this.activity.cancelRequested) {
                this.activity.cancelRequested = false;
                return;
            }
            this.activity.errorNotifier.showToast(this.activity.getString(R.string.no_desktop_app));
            return;
        }
        MainActivity.notifyProgressDone();
        if (this.activity.cancelRequested) {
            this.activity.cancelRequested = false;
        } else {
            MainActivity.sendUpdateMessage(this.activity);
        }
    }
}
