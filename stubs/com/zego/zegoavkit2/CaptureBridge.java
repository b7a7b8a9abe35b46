// Stand-in for the Zego live video SDK (com.zego.*): the SDK's side of the capture device calls (they are protected, so they are made from this package).
package com.zego.zegoavkit2;

public final class CaptureBridge {

    private CaptureBridge() {
    }

    public static ZegoVideoCaptureDevice create(ZegoVideoCaptureFactory factory) {
        ZegoVideoCaptureDevice device = factory.create("");
        return device;
    }

    public static void start(ZegoVideoCaptureDevice device, ZegoVideoCaptureDevice.Client client) {
        device.allocateAndStart(client);
        device.startCapture();
    }

    public static void stop(ZegoVideoCaptureFactory factory, ZegoVideoCaptureDevice device) {
        device.stopCapture();
        device.stopAndDeAllocate();
        factory.destroy(device);
    }
}
