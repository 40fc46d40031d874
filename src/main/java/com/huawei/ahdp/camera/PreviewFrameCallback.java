/*
 * Feeds each camera preview frame into the encoder. It waits briefly for a free input buffer and
 * checks that the frame has the expected NV21 size. It then converts the chroma order in place and
 * queues the frame with a microsecond timestamp.
 */
package com.huawei.ahdp.camera;

import android.hardware.Camera;

import com.huawei.ahdp.utils.Log;

import java.nio.Buffer;
import java.nio.ByteBuffer;

final class PreviewFrameCallback implements Camera.PreviewCallback {

    private CameraPreview owner;

    private ByteBuffer[] inputBuffers;

    PreviewFrameCallback(CameraPreview preview, ByteBuffer[] inBuffers) {
        owner = preview;
        inputBuffers = inBuffers;
    }

    @Override
    public final void onPreviewFrame(byte[] data, Camera camera) {

        // The wait is a quarter of a frame period: at 10 fps it is 1000000/10/4 = 25000 µs.
        long timeoutUs = 1000000 / owner.frameRate / 4;
        int bufferIndex = owner.encoder.dequeueInputBuffer(timeoutUs);

        if (bufferIndex >= 0) {
            int i;

            // For 640x480 a valid frame is 460800 bytes: 307200 luma bytes plus 153600 chroma
            // bytes.
            if (data.length != owner.width * owner.height * 3 / 2) {
                Log.e("CamSurfaceView", "Data length != width*height*1.5, maybe not NV21 format.");
                // The dequeued buffer goes back empty, so the encoder does not run out of buffers.
                owner.encoder.queueInputBuffer(bufferIndex, 0, 0, System.nanoTime() / 1000, 0);
                return;
            }

            // Swap each V/U byte pair of the chroma plane (NV21 -> NV12) for the encoder.
            int frameSize = owner.width * owner.height;
            // For 640x480 the loop runs i = 0, 2, … 153598 and covers all 76800 pairs; the swap
            // changes the camera's own data array.
            for (i = 0; i < frameSize / 2; i = i + 2) {
                byte temp = data[frameSize + i];
                data[frameSize + i] = data[frameSize + i + 1];
                data[frameSize + i + 1] = temp;
            }

            ((Buffer) inputBuffers[bufferIndex]).clear();
            inputBuffers[bufferIndex].put(data, 0, data.length);
            // nanoTime divided by 1000 gives the presentation time in microseconds.
            owner.encoder.queueInputBuffer(bufferIndex, 0, data.length, System.nanoTime() / 1000, 0);

        } else {
            // With no free input buffer within the timeout, the frame is dropped and nothing is
            // queued.
            Log.e("CamSurfaceView", "No buffer available! bufferIndex=" + bufferIndex);
        }
    }
}
