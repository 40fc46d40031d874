/*
 * Runnable that fetches the VM list from the address in activity.pendingAddress. It drops invalid
 * VMs and publishes the result to LibHDP and activity.vmCount. AppListLoader reads that count.
 */
package com.huawei.ahdp;

import com.huawei.ahdp.service.LibHDP;
import com.huawei.ahdp.wi.GetVMListRsp;
import com.huawei.ahdp.wi.VmModel;
import com.huawei.ahdp.wi.WIInterface;

import java.util.ArrayList;

final class VmListLoader implements Runnable {
    private MainActivity activity = null;

    VmListLoader(MainActivity mainActivity) {
        this.activity = mainActivity;
    }

    @Override
    public final void run() {
        // The flag is cleared but never checked here; this loader always stores its result.
        this.activity.cancelRequested = false;
        GetVMListRsp vMList = WIInterface.getVmList(this.activity.pendingAddress, MainActivity.appContext);
        if (vMList != null) {
            if (vMList.getVms() != null) {
                // Filtering happens before the count is taken, so vmCount counts only the VMs that
                // remain.
                vMList.setVms(MainActivity.removeInvalidVms(vMList.getVms()));
            }
            ArrayList<VmModel> vms = vMList.getVms();
            if (vms != null) {
                LibHDP.setVmListRsp(vMList);
                this.activity.vmCount = vms.size();
            } else {
                // A null response or a null VM list both give a count of 0 and clear the LibHDP
                // list.
                this.activity.vmCount = 0;
                LibHDP.setVmListRsp(null);
            }
        } else {
            this.activity.vmCount = 0;
            LibHDP.setVmListRsp(null);
        }
    }
}
