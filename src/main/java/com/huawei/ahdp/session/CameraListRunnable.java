package com.huawei.ahdp.session;

import com.huawei.ahdp.model.SessionState;

final class CameraListRunnable implements Runnable {
    private CameraPermissionCallback permissionCallback;

    CameraListRunnable(CameraPermissionCallback callback) {
        permissionCallback = callback;
    }

    @Override
    public final void run() {
        // The list must be loaded before sending. Front cameras are sent with id 0 and back
        // cameras with backCameraId.
        permissionCallback.activity.sessionConfig.loadCameraList();
        SessionState.getInstance().sendCamraList(0, permissionCallback.activity.sessionConfig.frontCameras);
        SessionState.getInstance().sendCamraList(permissionCallback.activity.sessionConfig.backCameraId,
                permissionCallback.activity.sessionConfig.backCameras);
    }
}
