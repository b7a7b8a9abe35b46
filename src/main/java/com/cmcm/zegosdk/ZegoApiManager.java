/*
 * Process-wide holder for the ZegoLiveRoom instance and the settings around it, such as camera,
 * audio, capture and codec switches, the app id and sign key. getInstance builds the manager, and
 * with it the ZegoLiveRoom, on first use. getVideoDevice reaches the active capture device through
 * captureFactory, so it only returns one once a factory is set and the SDK has called its create.
 */
package com.cmcm.zegosdk;

import com.zego.zegoliveroom.ZegoLiveRoom;
import com.zego.zegoliveroom.constants.ZegoAvConfig;

public class ZegoApiManager {
    private static volatile ZegoApiManager instance = null;
    public ZegoLiveRoom liveRoom = null;
    public boolean autoPreview = true;
    public boolean publishing = false;
    public boolean cameraOn = true;
    public ZegoVideoCaptureFactory captureFactory = null;
    private boolean initialized = false;
    private ZegoAvConfig avConfig = null;
    public boolean audioOn = true;
    public boolean useBackCamera = false;
    public boolean audioEnabled = true;
    public long lastTimestamp = 0;
    public byte[] lastFrame = null;
    public long appId = 0;
    public byte[] signKey = null;
    public boolean useTestEnv = false;
    // The app feeds the camera frames itself and draws the remote streams itself.
    public boolean useExternalCapture = true;
    public boolean useExternalRender = true;
    public boolean hardwareEncode = true;
    public boolean hardwareDecode = false;
    public boolean rateControl = false;
    /**
     * Private, so getInstance is the only way to obtain a manager and its ZegoLiveRoom.
     */
    private ZegoApiManager(){
        liveRoom = new ZegoLiveRoom();
    }

    /**
     * Double-checked lazy creation; instance is volatile, so other threads see a fully built manager.
     */
    public static ZegoApiManager getInstance(){
        if (instance == null) {
            synchronized (ZegoApiManager.class) {
                if (instance == null) {
                    instance = new ZegoApiManager();
                }
            }
        }
        return instance;
    }

    /**
     * Null when no factory is set, before the SDK calls create, or after it calls destroy.
     */
    public final ZegoVideoDevice getVideoDevice() { return captureFactory != null ? captureFactory.device : null; }
    /**
     * The config is applied to liveRoom immediately, not deferred.
     */
    public final void setAvConfig(ZegoAvConfig config) {
        this.avConfig = config;
        liveRoom.setAVConfig(avConfig);
    }
}
