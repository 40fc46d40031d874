/*
 * Handles the camera permission result. A grant posts CameraListRunnable to the activity's UI
 * handler, which enumerates the cameras and sends the lists; a denial only logs and shows a
 * warning toast.
 */
package com.huawei.ahdp.session;

import android.content.Context;
import android.widget.Toast;

import com.chinatelecom.ctworkspace.R;
import com.huawei.ahdp.utils.Log;

import java.util.ArrayList;

final class CameraPermissionCallback
        extends com.huawei.ahdp.permission.PermissionCallback {
    /**
     * Package-visible so CameraListRunnable can reach the activity's camera enumerator.
     */
    final SessionActivity activity;

    private CameraPermissionCallback(SessionActivity act) {
        this.activity = act;
    }

    CameraPermissionCallback(SessionActivity act, byte unused) {
        this(act);
    }

    @Override
    public final void onPermissionGranted() {
        this.activity.uiHandler.post(new CameraListRunnable(this));
    }

    @Override
    public final void onPermissionDenied(Context ctx, ArrayList<String> permissions) {
        Log.i("SessionActivity", "No permission open camera");
        Toast.makeText(this.activity, this.activity.getString(R.string.camera_permission_lack_warning), Toast.LENGTH_LONG)
                .show();
    }
}
