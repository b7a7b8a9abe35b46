// Stand-in for the Zego live video SDK (com.zego.*): a video source of the app's own, that the SDK starts and hands frames to.
package com.zego.zegoavkit2;

import android.view.View;

import java.nio.ByteBuffer;

public abstract class ZegoVideoCaptureDevice {

    public static class VideoCaptureFormat {
        public int width;
        public int height;
        public int[] strides = new int[4];
        public int rotation;
        public int pixel_format;
    }

    /** What the device hands its frames to. */
    public interface Client {
        void destroy();

        void setFlipMode(int mode);

        void onByteBufferFrameCaptured(byte[] data, int size, VideoCaptureFormat format, long referenceTime, int referenceTimeScale);

        void onTextureCaptured(int textureID, int width, int height, double referenceTime);
    }

    protected abstract void allocateAndStart(Client client);

    protected abstract void stopAndDeAllocate();

    protected abstract int startCapture();

    protected abstract int stopCapture();

    protected abstract int supportBufferType();

    protected abstract int setFrameRate(int framerate);

    protected abstract int setResolution(int width, int height);

    protected abstract int setFrontCam(int bFront);

    protected abstract int setView(View view);

    protected abstract int setViewMode(int nMode);

    protected abstract int setViewRotation(int nRotation);

    protected abstract int setCaptureRotation(int nRotation);

    protected abstract int startPreview();

    protected abstract int stopPreview();

    protected abstract int enableTorch(boolean bEnable);

    protected abstract int takeSnapshot();

    protected abstract int setPowerlineFreq(int nFreq);
}
