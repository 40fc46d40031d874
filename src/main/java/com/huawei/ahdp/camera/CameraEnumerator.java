/*
 * Builds one description string per camera listing its supported preview sizes: one for the back
 * camera at index 0 and one for the front camera at frontCameraId. enumerateCameras walks every
 * camera index and calls getResolutions, which briefly opens that camera, reads its sizes and
 * releases it. The static currentCameraId is shared with CameraPreview, which sets it while it
 * holds a camera. For that index, enumeration reuses the earlier string instead of opening the
 * camera again.
 */
package com.huawei.ahdp.camera;

import android.hardware.Camera;

import com.huawei.ahdp.utils.Log;

import java.util.Iterator;
import java.util.List;

public final class CameraEnumerator {
    /**
     * Index of the camera CameraPreview currently holds, or -1 when none; CameraPreview sets it in
     * its constructor and resets it on stop.
     */
    public static int currentCameraId = -1;

    public int backCameraId = 0;

    public int frontCameraId = 1;

    public String frontCameraInfo = "";

    public String backCameraInfo = "";

    /**
     * Returns a string such as "numberResolution=2;Resolutions=640x480,320x240", or "" if opening
     * or querying the camera throws; the camera is released on both paths.
     */
    private String getResolutions(int cameraIndex) {
        String resolutionInfo = "";
        Camera camera = null;

        try {
            camera = Camera.open(cameraIndex);
            camera.setErrorCallback(new CameraInfoErrorCallback(this, cameraIndex));
            List<Camera.Size> resolutions = camera.getParameters().getSupportedPreviewSizes();
            int numberResolution = resolutions.size();
            resolutionInfo = "numberResolution=" + numberResolution + ";Resolutions=";
            Iterator<Camera.Size> iterator = resolutions.iterator();
            while (iterator.hasNext()) {
                Camera.Size size = iterator.next();
                // The comma is appended only while more sizes follow, so the list ends without a
                // separator.
                resolutionInfo += size.width + "x" + size.height + (iterator.hasNext() ? "," : "");
            }
            Log.i("HDPCameraService", "getSupportedPreviewSizes: " + resolutionInfo);
            camera.release();
            return resolutionInfo;
        } catch (Exception e) {
            e.printStackTrace();
            Log.i("HDPCameraService", "Open camera Exception: " + e.getMessage());
            if (camera != null) {
                camera.release();
            }
            return "";
        }
    }

    public final void enumerateCameras() {
        int numberCameras = Camera.getNumberOfCameras();
        Log.i("HDPCameraService", "Enum camera list, Camera number is " + numberCameras);

        // The old strings are saved before the fields are cleared, so an index that is probed and
        // fails ends up with "".
        String[] oldCameraInfo = new String[] { backCameraInfo, frontCameraInfo };
        frontCameraInfo = "";
        backCameraInfo = "";
        Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
        for (int i = 0; i < numberCameras; i++) {
            // The camera held by CameraPreview is not reopened; with currentCameraId 0, for
            // example, the back string stays as it was before this call.
            if (i == currentCameraId) {
                if (i == 0) {
                    backCameraInfo = oldCameraInfo[i];
                } else {
                    frontCameraInfo = oldCameraInfo[i];
                }
            } else {
                String res;
                Camera.getCameraInfo(i, cameraInfo);
                if (i == 0) {
                    res = getResolutions(i);
                    // An empty result leaves the field at "", so a camera that cannot be opened is
                    // reported as having no entry.
                    if (!res.isEmpty()) {
                        backCameraInfo = "DeviceIndex=0;" + res;
                    }
                } else if (i == frontCameraId) {
                    res = getResolutions(i);
                    if (!res.isEmpty()) {
                        frontCameraInfo = "DeviceIndex=1;" + res;
                    }
                } else {
                    Log.e("HDPCameraService", "Unknow device index.");
                }
                Log.i("HDPCameraService", "BackCameraInfoString: " + backCameraInfo);
                Log.i("HDPCameraService", "FrontCameraInfoString: " + frontCameraInfo);
            }
        }
    }
}
