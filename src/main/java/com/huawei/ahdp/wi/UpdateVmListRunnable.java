/*
 * Refreshes the activity's VM list on a worker thread and posts message 21 to m_uiHandler once
 * vminfos holds a non-null list. For result codes 410409 and 410202, it loads the stored password
 * for the activity's Id from the server-list database, decrypts it, renews the token through
 * reGetToken and fetches the list again. A failed renewal finishes the activity. Other codes
 * except 0 and -10 show an error and close the progress dialog.
 */
package com.huawei.ahdp.wi;

import android.database.Cursor;
import android.os.Message;

import com.huawei.ahdp.utils.Log;
import com.huawei.ahdp.utils.WccCrypter;
import com.huawei.ahdp.utils.AppState;

class UpdateVmListRunnable implements Runnable {
    final LocalWIActivity activity;

    UpdateVmListRunnable(LocalWIActivity activity) {
        this.activity = activity;
    }

    public void run() {
        Log.i(LocalWIActivity.TAG, "onUpdateVm begin..");
        GetVMListRsp vmListRsp = WIInterface.getVmList(this.activity.ServerUrl, this.activity.context);
        // A null first response ends the task with no message and no change to the dialog.
        if (vmListRsp != null) {
            int resultCode = vmListRsp.getResultCode();
            if ((vmListRsp.getResultCode() != 410409) && (vmListRsp.getResultCode() != 410202)) {
                // After an error is shown, execution still reaches the VM-list read below, so
                // message 21 can follow when the response carries VMs.
                if ((resultCode != 0) && (resultCode != -10)) {
                    this.activity.mHandleErrorCode.showErrorCode(resultCode);
                    this.activity.destroyProgressDialog();
                }
            } else {
                Log.i(LocalWIActivity.TAG, "Login timeout or the session is invalid, need reGetToken.");
                // A new adapter replaces the activity's m_DataBaseAdapter field. Both exits below
                // close it before continuing or returning.
                this.activity.m_DataBaseAdapter = new ServerListAdapter(this.activity.context);
                this.activity.m_DataBaseAdapter.open();
                Cursor cursor = this.activity.m_DataBaseAdapter.fetchDataById(this.activity.Id);
                // With no row for Id, the task ends without retrying and without notifying the UI.
                if ((cursor == null) || (!cursor.moveToFirst())) {
                    this.activity.m_DataBaseAdapter.close();
                    return;
                }
                // The userpassword column holds the encrypted form. It is decrypted just before
                // use, and the cursor is closed right after.
                String password = WccCrypter.decrypt(cursor.getString(cursor.getColumnIndex("userpassword")));
                cursor.close();
                this.activity.m_DataBaseAdapter.close();
                if (!this.activity.reGetToken(this.activity.ServerUrl, this.activity.UserNameInput, password, this.activity.context, AppState.pendingPosition)) {
                    this.activity.finish();
                    return;
                }
                // The retried response replaces the first one even if it is null, and its result
                // code is not checked before the VM list is read.
                vmListRsp = WIInterface.getVmList(this.activity.ServerUrl, this.activity.context);
            }
            if (vmListRsp != null) {
                this.activity.vminfos = vmListRsp.getVms();
                if (this.activity.vminfos != null) {
                    Message message = new Message();
                    message.what = 21;
                    if (LocalWIActivity.m_uiHandler != null)
                        LocalWIActivity.m_uiHandler.sendMessage(message);
                }
            }
        }
    }
}
