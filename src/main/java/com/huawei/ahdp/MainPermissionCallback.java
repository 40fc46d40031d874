/*
 * Permission result handler for MainActivity. When permissions are granted it starts logging on a
 * thread named "Client-Log" and creates the log directory. When they are denied it shows a warning
 * toast.
 */
package com.huawei.ahdp;

import android.content.Context;
import android.widget.Toast;

import com.chinatelecom.ctworkspace.R;
import com.huawei.ahdp.permission.PermissionCallback;

import java.util.ArrayList;

final class MainPermissionCallback extends PermissionCallback {
    private MainActivity activity = null;

    private MainPermissionCallback(MainActivity mainActivity) {
        this.activity = mainActivity;
    }

    /**
     * The byte argument is ignored; this constructor only delegates.
     */
    MainPermissionCallback(MainActivity mainActivity, byte unused) {
        this(mainActivity);
    }

    @Override
    public final void onPermissionGranted() {
        new Thread(new LogInitRunnable(this), "Client-Log").start();
        // Runs on the calling thread, so it can run before or after initLog on the new thread.
        MainActivity.createLogDir(activity);
    }

    @Override
    public final void onPermissionDenied(Context context, ArrayList<String> arrayList) {
        // The denied-permission list is not used.
        Toast.makeText(activity, activity.getString(R.string.permission_lack_warning), Toast.LENGTH_SHORT).show();
    }
}
