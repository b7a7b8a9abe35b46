/*
 * Capture device that does nothing on its own: it only keeps the SDK client between
 * allocateAndStart and stopAndDeAllocate, and the holder of that client feeds frames through it.
 * Every camera control call returns 0 without acting or storing its argument. The flip flag chosen
 * at construction selects the buffer type reported to the SDK and whether the client gets
 * setFlipMode(0).
 */
package com.cmcm.zegosdk;

import android.view.View;

import com.zego.zegoavkit2.ZegoVideoCaptureDevice;

public class ZegoVideoDevice extends ZegoVideoCaptureDevice {

    // sdk传入的Client接口，用于将采集的数据回调给 sdk
    public com.zego.zegoavkit2.ZegoVideoCaptureDevice.Client client = null;
    private boolean flipEnabled = false;

    public ZegoVideoDevice(boolean flip) {
        this.flipEnabled = flip;
    }

    @Override
    public void allocateAndStart(com.zego.zegoavkit2.ZegoVideoCaptureDevice.Client client) {
        // sdk会将回调接口传入，保存该接口，之后回调采集的数据就是使用这个接口来回调
        this.client = client;
        // setFlipMode is called once here, right after the client arrives, and is not undone.
        if (this.flipEnabled) {
            this.client.setFlipMode(0);
        }
    }

    @Override
    public void stopAndDeAllocate() {
        // 不再使用采集回调接口，释放占用的资源
        client.destroy();
        client = null;

    }

    @Override
    public int supportBufferType(){
        // Returns 8 with flipping on, otherwise 1 << 0, which is 1.
        return this.flipEnabled ? 8 : 1 << 0;
    }

    /**
     * This and the following setters ignore their arguments and report 0.
     */
    @Override
    public int setFrameRate(int i) {
        return 0;
    }

    @Override
    public int setCaptureRotation(int i) {
        return 0;
    }

    @Override
    public int setView(View view) {
        return 0;
    }

    @Override
    public int setViewMode(int i) {
        return 0;
    }

    @Override
    public int setViewRotation(int i) {
        return 0;
    }

    @Override
    public int enableTorch(boolean b) {
        return 0;
    }

    @Override
    public int takeSnapshot() {
        return 0;
    }

    @Override
    public int setFrontCam(int i) {
        return 0;
    }

    @Override
    public int setResolution(int i, int i1) {
        return 0;
    }



    @Override
    public int setPowerlineFreq(int i) {
        return 0;
    }

    /**
     * Preview and capture start and stop calls change no state; frames reach the SDK only through
     * client.
     */
    @Override
    public int startPreview() {
        return 0;
    }

    @Override
    public int stopPreview() {
        return 0;
    }

    @Override
    public int startCapture() {
        return 0;
    }

    @Override
    public int stopCapture() {
        return 0;
    }

}
