/*
 * Receives the RECORD_AUDIO permission result for SessionActivity. It clears audioPermissionDone
 * so another request can be made, stores the outcome in audioGranted, then wakes every thread
 * waiting on audioLock. The flags are written before the wake-up, so woken threads see the new
 * value.
 */
package com.huawei.ahdp.session;

import android.content.Context;
import android.widget.Toast;

import com.chinatelecom.ctworkspace.R;

import java.util.ArrayList;

final class AudioRecordPermissionCallback extends com.huawei.ahdp.permission.PermissionCallback {
    private SessionActivity activity;

    private AudioRecordPermissionCallback(SessionActivity act) {
        this.activity = act;
    }

    AudioRecordPermissionCallback(SessionActivity act, byte unused) {
        this(act);
    }

    /**
     * notifyAll may only be called while holding audioLock's monitor; outside the synchronized
     * block it throws IllegalMonitorStateException.
     */
    private void signalWaiters() {
        // signal all waiting threads to continue, either RECORD_AUDIO perssion is
        // granted or denied
        synchronized (this.activity.audioLock) {
            this.activity.audioLock.notifyAll();
        }
    }

    @Override
    public final void onPermissionGranted() {
        this.activity.audioPermissionDone = false;
        this.activity.audioGranted = true;
        signalWaiters();
    }

    @Override
    public final void onPermissionDenied(Context ctx, ArrayList<String> permissions) {
        this.activity.audioPermissionDone = false;
        Toast.makeText(this.activity, this.activity.getString(R.string.audiorecord_permission_lack_warning),
                Toast.LENGTH_LONG).show();
        this.activity.audioGranted = false;
        signalWaiters();
    }
}
