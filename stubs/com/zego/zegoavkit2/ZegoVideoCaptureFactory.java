// Stand-in for the Zego live video SDK (com.zego.*): makes the app's video source when publishing starts.
package com.zego.zegoavkit2;

public abstract class ZegoVideoCaptureFactory {

    protected abstract ZegoVideoCaptureDevice create(String deviceId);

    protected abstract void destroy(ZegoVideoCaptureDevice device);
}
