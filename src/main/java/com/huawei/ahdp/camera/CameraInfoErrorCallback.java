/*
 * Logs asynchronous camera errors raised while CameraEnumerator probes a camera and tags a
 * media-server death with the probed index; it takes no other action.
 */
package com.huawei.ahdp.camera;

import android.hardware.Camera;

import com.huawei.ahdp.utils.Log;

final class CameraInfoErrorCallback implements Camera.ErrorCallback {

    private int cameraIndex;

    CameraInfoErrorCallback(CameraEnumerator cameraEnumerator, int cameraIndex) {
        this.cameraIndex = cameraIndex;
    }

    @Override
    public final void onError(int error, Camera camera) {
        if (error == Camera.CAMERA_ERROR_SERVER_DIED) {
            Log.e("HDPCameraService", "Camera Media server died! cameraIndex=" + this.cameraIndex);
        } else {
            Log.e("HDPCameraService", "Error unknown with the camera: " + error);
        }
    }
}
