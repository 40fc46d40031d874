/*
 * Handles camera errors during preview: a media-server death shuts down the owning CameraPreview's
 * camera, encoder and packetizer through stopCamera, while other error codes are only logged.
 */
package com.huawei.ahdp.camera;

import android.hardware.Camera;

import com.huawei.ahdp.utils.Log;

final class PreviewErrorCallback implements Camera.ErrorCallback {

    private CameraPreview owner;

    PreviewErrorCallback(CameraPreview camPreview) {
        owner = camPreview;

    }

    @Override
    public final void onError(int error, Camera camera) {
        if (error == Camera.CAMERA_ERROR_SERVER_DIED) {
            Log.e("CamSurfaceView", "Camera Media server died! cameraIndex=" + owner.cameraId);
            owner.stopCamera();
        } else {
            Log.e("CamSurfaceView", "Error unknown with the camera: " + error);
        }
    }
}
