/*
 * Runs a background thread that pulls encoded H.264 output from a MediaCodec and hands each chunk
 * to the session under the camera id. The thread field makes start and stop act only once each.
 * stop interrupts the loop and waits up to one second for it to end. Every output buffer is copied
 * into one reused byte array, and that array is sent before the next dequeue.
 */
package com.huawei.ahdp.camera;

import android.media.MediaCodec;

import com.huawei.ahdp.model.SessionState;
import com.huawei.ahdp.utils.Log;

import java.io.InputStream;
import java.nio.Buffer;
import java.nio.ByteBuffer;

public final class H264Packetizer implements Runnable {

    private int cameraId = -1;

    private Thread thread = null;

    private int bufferSize = 0;

    private byte[] frameBuffer = null;

    private byte[] scratchBuffer = null;

    private byte[] spareBuffer = null;

    private InputStream inputStream = null;

    private MediaCodec codec = null;

    private MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();

    private ByteBuffer[] outputBuffers = null;

    private ByteBuffer outputBuffer = null;

    public H264Packetizer(MediaCodec mediaCodec, int deviceId, int width, int height) {
        codec = mediaCodec;
        cameraId = deviceId;
        // Three bytes per pixel, for example 921600 for 640x480, sets the largest encoded frame
        // that gets copied; larger output is not copied.
        bufferSize = width * height * 3;
        frameBuffer = new byte[bufferSize];
    }

    public final void start() {
        if (thread == null) {
            thread = new Thread(this);
            thread.start();
        }
    }

    public final void stop() {
        if (thread != null) {
            thread.interrupt();

            try {
                thread.join(1000);
            } catch (InterruptedException e) {
            }

            thread = null;
        }
    }

    @Override
    public final void run() {

        if (codec == null) {
            return;
        }

        Log.d("H264StreamSender", "H264 packetizer started !");
        outputBuffers = codec.getOutputBuffers();
        int len = 0;
        int bufferIndex;

        while (!Thread.interrupted()) {
            len = 0;
            // The 100000 µs (0.1 s) timeout lets the loop notice an interrupt well within stop's
            // one-second join.
            bufferIndex = codec.dequeueOutputBuffer(bufferInfo, 100000);
            if (bufferIndex >= 0) {
                outputBuffer = outputBuffers[bufferIndex];
                ((Buffer) outputBuffer).position(0);
                if (bufferInfo.size <= bufferSize) {
                    outputBuffer.get(frameBuffer, 0, bufferInfo.size);
                    codec.releaseOutputBuffer(bufferIndex, false);
                    len = bufferInfo.size;
                }
            } else if (bufferIndex == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
                outputBuffers = codec.getOutputBuffers();
            } else if (bufferIndex != MediaCodec.INFO_TRY_AGAIN_LATER) {
                Log.e("H264StreamSender", "sendCodec failed! bufferIndex=" + bufferIndex);
            }

            // len stays 0 when nothing was copied, so only real data is sent.
            if (len > 0) {
                SessionState.getInstance().sendCameraBuffer2Server(cameraId, len, frameBuffer);
            }
        }
        Log.d("H264StreamSender", "H264 packetizer stopped !");
    }
}
