/*
 * Gives the SDK a ZegoVideoDevice built with this factory's flip setting each time it asks for
 * one, keeping only the newest in the package-visible device field that
 * ZegoApiManager.getVideoDevice reads; destroy clears that field.
 */
package com.cmcm.zegosdk;

import android.content.Context;

import com.zego.zegoavkit2.ZegoVideoCaptureDevice;

public class ZegoVideoCaptureFactory extends com.zego.zegoavkit2.ZegoVideoCaptureFactory {

    ZegoVideoDevice device = null;
    private Context context = null;
    /**
     * Stored boxed but set from the boolean constructor argument, so it is never null when unboxed
     * in create.
     */
    private Boolean flipMode = Boolean.FALSE;

    public ZegoVideoCaptureFactory(boolean flipMode) {
        this.flipMode = flipMode;
    }

    @Override
    public ZegoVideoCaptureDevice create(String deviceId) {

        // deviceId 未使用，这里默认只有一个摄像头设备
        device = new ZegoVideoDevice(flipMode);
        return device;
    }

    @Override
    public void destroy(ZegoVideoCaptureDevice zegoVideoCaptureDevice) {
        // sdk不再使用该设备时调用，这里释放对设备的引用
        device = null;
    }
}
