/*
 * Captures frames from one camera and turns them into an H.264 stream. When the surface is
 * created, openCamera configures the camera. startEncoder then creates an AVC encoder and installs
 * a PreviewFrameCallback that feeds NV21 frames into it. An H264Packetizer thread drains the
 * encoded output to the session, and preview starts last. stopCamera tears these down and is
 * reached from surfaceDestroyed, from PreviewErrorCallback and on start failure. The encoder,
 * width, height and frameRate fields are package-visible because the frame callback reads them on
 * every frame.
 */
package com.huawei.ahdp.camera;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.ImageFormat;
import android.hardware.Camera;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.os.Build;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.huawei.ahdp.utils.Log;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.Iterator;
import java.util.List;

@SuppressLint({ "DefaultLocale", "InlinedApi" })
public final class CameraPreview extends SurfaceView implements SurfaceHolder.Callback {
    private Camera camera = null;

    int width = 640;

    int height = 480;

    int frameRate = 10;

    private int maxBitrate = 1000000;

    private int bitrate = 500000;

    private boolean previewing = false;

    private H264Packetizer packetizer = null;

    MediaCodec encoder = null;

    public int cameraId = -1;

    public CameraPreview(Context context, int deviceID, int width, int height) {
        super(context);

        cameraId = deviceID;
        this.width = width;
        this.height = height;
        // The bitrate is two bits per pixel, then capped: 640x480 gives 614400 and is kept, while
        // 1280x720 gives 1843200 and is cut to 1000000.
        bitrate = this.width * this.height << 1;
        if (bitrate > maxBitrate) {
            bitrate = maxBitrate;
        }

        Log.i("CamSurfaceView", "cameraDeviceID=" + cameraId + ", width=" + this.width + ", height=" + this.height + ", bitrate" + bitrate);
        // Publishing the id lets CameraEnumerator skip reopening the camera this view holds.
        CameraEnumerator.currentCameraId = deviceID;
        // The surface is held at 1x1 pixels; the size of the frames fed to the encoder comes from
        // the preview parameters, not from the surface.
        getHolder().setFixedSize(1, 1);
        getHolder().addCallback(this);
        Log.i("CamSurfaceView", "Device manufacturer:" + Build.MANUFACTURER.toLowerCase());
    }

    private void selectFrameRate(Camera.Parameters parameters) {
        List<Camera.Size> resolutions = parameters.getSupportedPreviewSizes();
        String resStr = "Supported resolutions: ";
        for (Iterator<Camera.Size> iterator = resolutions.iterator(); iterator.hasNext();) {
            Camera.Size size = iterator.next();
            resStr += size.width + "x" + size.height + (iterator.hasNext() ? ", " : "");
        }
        Log.i("CamSurfaceView", "getSupportedPreviewSizes: " + resStr);

        String supportedFrameRatesStr = "Supported frame rates: ";
        List<Integer> supportedFrameRates = parameters.getSupportedPreviewFrameRates();
        for (Iterator<Integer> iterator = supportedFrameRates.iterator(); iterator.hasNext();) {
            supportedFrameRatesStr += iterator.next() + "fps" + (iterator.hasNext() ? ", " : "");
        }
        Log.i("CamSurfaceView", "supportedFrameRatesStr: " + supportedFrameRatesStr);

        // If the requested rate is not listed, the nearest listed rate wins, and on a tie the
        // first one wins. With 10 requested and 15 and 30 supported, the result is 15. An empty
        // list leaves the rate unchanged.
        if (!supportedFrameRates.contains(frameRate)) {
            int min = Integer.MAX_VALUE;
            int closestSupportedFrameRate = frameRate;
            for (Iterator<Integer> iterator = supportedFrameRates.iterator(); iterator.hasNext();) {
                int fps = iterator.next();
                int diff = Math.abs(fps - frameRate);
                if (diff < min) {
                    min = diff;
                    closestSupportedFrameRate = fps;
                }
            }
            Log.i("CamSurfaceView", "Frame rate modified: " + frameRate + "->" + closestSupportedFrameRate);
            frameRate = closestSupportedFrameRate;
        }
    }

    // Returns true without doing anything when a camera is already open; any exception from
    // opening, setting parameters or attaching the display returns false.
    private boolean openCamera() {
        boolean ret = true;
        try {
            if (camera == null) {
                Log.i("CamSurfaceView", "Open camera " + cameraId);
                camera = Camera.open(cameraId);
                camera.setErrorCallback(new PreviewErrorCallback(this));

                Camera.Parameters parameters = camera.getParameters();
                // The rate is settled before setPreviewFrameRate, so the camera and the encoder
                // later get the same value.
                selectFrameRate(parameters);
                parameters.setPreviewSize(width, height);
                parameters.setPreviewFormat(ImageFormat.NV21);
                parameters.setPreviewFrameRate(frameRate);

                camera.setParameters(parameters);
                camera.setPreviewDisplay(getHolder());
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("CamSurfaceView", "Can not open camera");
            ret = false;
        }
        return ret;
    }

    @SuppressLint("InlinedApi")
    private boolean startEncoder() {
        boolean success = true;
        try {
            encoder = MediaCodec.createEncoderByType(MediaFormat.MIMETYPE_VIDEO_AVC);
        } catch (IOException e) {
            Log.e("CamSurfaceView", "Create encoder type: video/avc exception: " + e.getMessage());
            return false;
        }

        try {
            MediaFormat mediaFormat = MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, width, height);
            mediaFormat.setInteger(MediaFormat.KEY_BIT_RATE, bitrate);
            mediaFormat.setInteger(MediaFormat.KEY_FRAME_RATE, frameRate);
            // This semi-planar format puts U before V, which is why PreviewFrameCallback swaps
            // each NV21 chroma pair.
            mediaFormat.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar);

            // The key is measured in seconds, so a keyframe is requested only every 100 seconds.
            mediaFormat.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, 100);
            encoder.configure(mediaFormat, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
            encoder.start();
        } catch (Exception e) {
            Log.i("CamSurfaceView", "MediaCodec start exception: " + e.getMessage());
            return false;
        }

        // The input buffer array is fetched once, after start, and shared with the callback, which
        // indexes it by the buffer index it dequeues.
        ByteBuffer[] inputBuffers = encoder.getInputBuffers();
        camera.setPreviewCallback(new PreviewFrameCallback(this, inputBuffers));
        return success;
    }

    // Can run more than once: each resource is checked for null and set to null after release.
    public final void stopCamera() {
        Log.i("CamSurfaceView", "onStopCamera");

        // The packetizer thread is stopped first, so it no longer dequeues output from the encoder
        // about to be released.
        if (packetizer != null) {
            packetizer.stop();
            packetizer = null;
        }
        try {
            if (encoder != null) {
                try {
                    encoder.stop();
                } catch (IllegalStateException e) {
                    // A codec that is not running cannot stop; it is released all the same.
                }
                encoder.release();
                encoder = null;
            }
        } catch (Exception e) {
        }

        if (camera != null) {
            // The preview callback is cleared before preview stops, so no further frames are
            // handed to the encoder.
            camera.setPreviewCallback(null);
            camera.stopPreview();
            CameraEnumerator.currentCameraId = -1;
            try {
                camera.release();
            } catch (Exception e) {
                Log.e("CamSurfaceView", e.getMessage() != null ? e.getMessage() : "unknown error");
            }

            camera = null;
        }
        previewing = false;
    }

    @Override
    public final void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        Log.i("CamSurfaceView", "surfaceChanged begin. width=" + width + ", height=" + height);
    }

    @Override
    public final void surfaceCreated(SurfaceHolder holder) {
        Log.i("CamSurfaceView", "surfaceCreated begin.");

        Log.i("CamSurfaceView", "on startCamera");
        // A session that is still running is torn down first, so a recreated surface starts with a
        // fresh camera and encoder.
        if (previewing && camera != null) {
            stopCamera();
        }

        if (openCamera()) {
            // On encoder failure, stopCamera also releases the camera that openCamera just opened.
            if (!startEncoder()) {
                stopCamera();
                return;
            }
            // The packetizer starts before preview, so encoded output is drained from the first
            // frame on.
            packetizer = new H264Packetizer(encoder, cameraId, width, height);
            packetizer.start();
            camera.startPreview();
            previewing = true;
        }
    }

    @Override
    public final void surfaceDestroyed(SurfaceHolder holder) {
        Log.i("CamSurfaceView", "surfaceDestroyed begin. ");
        stopCamera();
        CameraEnumerator.currentCameraId = -1;
    }
}
