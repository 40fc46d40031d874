package com.huawei.ahdp.session;

import com.huawei.ahdp.model.SessionState;

final class CameraListRunnable implements Runnable {
    private CameraPermissionCallback permissionCallback;

    CameraListRunnable(CameraPermissionCallback callback) {
        permissionCallback = callback;
    }

    @Override
    public final void run() {
        // The list must be loaded before sending. Front cameras are sent with frontCameraId and
        // back cameras with backCameraId; sending the front list under id 0 gave it the back id.
        permissionCallback.activity.cameraEnumerator.enumerateCameras();
        SessionState.getInstance().sendCamraList(permissionCallback.activity.cameraEnumerator.frontCameraId,
                permissionCallback.activity.cameraEnumerator.frontCameraInfo);
        SessionState.getInstance().sendCamraList(permissionCallback.activity.cameraEnumerator.backCameraId,
                permissionCallback.activity.cameraEnumerator.backCameraInfo);
    }
}
