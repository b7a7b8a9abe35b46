// Stand-in for the Zego live video SDK (com.zego.*): the room client. No media server can be reached, so rooms live in this process: logging in, publishing and playing answer their callbacks, nothing is rendered.
package com.zego.zegoliveroom;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.zego.zegoavkit2.CaptureBridge;
import com.zego.zegoavkit2.ZegoVideoCaptureDevice;
import com.zego.zegoavkit2.ZegoVideoCaptureFactory;
import com.zego.zegoavkit2.videofilter.ZegoVideoFilterFactory;
import com.zego.zegoliveroom.callback.IZegoAudioRecordCallback2;
import com.zego.zegoliveroom.callback.IZegoExternalRenderCallback;
import com.zego.zegoliveroom.callback.IZegoLivePlayerCallback;
import com.zego.zegoliveroom.callback.IZegoLivePublisherCallback;
import com.zego.zegoliveroom.callback.IZegoLoginCompletionCallback;
import com.zego.zegoliveroom.callback.IZegoRoomCallback;
import com.zego.zegoliveroom.constants.ZegoAvConfig;
import com.zego.zegoliveroom.entity.ZegoAudioRecordConfig;
import com.zego.zegoliveroom.entity.ZegoStreamInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ZegoLiveRoom {

    /** onStreamUpdated types. */
    public static final int STREAM_ADDED = 2001;
    public static final int STREAM_DELETED = 2002;

    private static final Map<String, Object> sConfig = new HashMap<>();
    /** The streams published in each room of this process. */
    private static final Map<String, List<ZegoStreamInfo>> sRooms = new HashMap<>();
    private static final List<ZegoLiveRoom> sClients = new ArrayList<>();
    private static final List<String> sPlaying = new ArrayList<>();
    private static String sUserID;
    private static String sUserName;
    private static ZegoVideoCaptureFactory sCaptureFactory;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private Context context;
    private boolean initialized;
    private String roomID;
    private String publishingStreamID;
    private final Map<String, Boolean> playing = new LinkedHashMap<>();
    private ZegoVideoCaptureDevice captureDevice;
    private boolean micEnabled = true;
    private boolean speakerEnabled = true;
    private boolean audioRecord;
    private ZegoAvConfig avConfig;
    private IZegoRoomCallback roomCallback;
    private IZegoLivePublisherCallback publisherCallback;
    private IZegoLivePlayerCallback playerCallback;
    private IZegoExternalRenderCallback renderCallback;
    private IZegoAudioRecordCallback2 audioRecordCallback;

    public static void setTestEnv(boolean useTestEnv) {
        sConfig.put("test_env", useTestEnv);
    }

    public static void setBusinessType(int type) {
        sConfig.put("business_type", type);
    }

    public static void setConfig(String config) {
        int eq = config == null ? -1 : config.indexOf('=');
        if (eq > 0) {
            sConfig.put(config.substring(0, eq), config.substring(eq + 1));
        }
    }

    public static boolean setUser(String userID, String userName) {
        if (userID == null || userID.isEmpty()) {
            return false;
        }
        sUserID = userID;
        sUserName = userName;
        return true;
    }

    public static void enableExternalRender(boolean enable) {
        sConfig.put("external_render", enable);
    }

    public static void requireHardwareEncoder(boolean require) {
        sConfig.put("hardware_encoder", require);
    }

    public static void requireHardwareDecoder(boolean require) {
        sConfig.put("hardware_decoder", require);
    }

    public static void setVideoCaptureFactory(ZegoVideoCaptureFactory factory) {
        sCaptureFactory = factory;
    }

    public static void setVideoFilterFactory(ZegoVideoFilterFactory factory) {
        sConfig.put("video_filter", factory != null);
    }

    /** The streams being played by any client of this process. */
    public static List<String> playingStreams() {
        synchronized (sRooms) {
            return new ArrayList<>(sPlaying);
        }
    }

    /** The users publishing in a room of this process. */
    public static List<String> publishers(String roomID) {
        List<String> users = new ArrayList<>();
        synchronized (sRooms) {
            List<ZegoStreamInfo> list = sRooms.get(roomID);
            for (int i = 0; list != null && i < list.size(); i++) {
                users.add(list.get(i).userID);
            }
        }
        return users;
    }

    /** Takes the app's id and signature as given (null too): the stand-in holds no sign to check them against. */
    public boolean initSDK(long appID, byte[] appSignature, Context context) {
        if (context == null) {
            return false;
        }
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        initialized = true;
        synchronized (sRooms) {
            if (!sClients.contains(this)) {
                sClients.add(this);
            }
        }
        return true;
    }

    public boolean unInitSDK() {
        logoutRoom();
        initialized = false;
        synchronized (sRooms) {
            sClients.remove(this);
        }
        return true;
    }

    public boolean setAVConfig(ZegoAvConfig config) {
        if (config == null) {
            return false;
        }
        avConfig = config;
        return true;
    }

    public void setZegoRoomCallback(IZegoRoomCallback callback) {
        roomCallback = callback;
    }

    public void setZegoLivePublisherCallback(IZegoLivePublisherCallback callback) {
        publisherCallback = callback;
    }

    public void setZegoLivePlayerCallback(IZegoLivePlayerCallback callback) {
        playerCallback = callback;
    }

    public void setZegoExternalRenderCallback(IZegoExternalRenderCallback callback) {
        renderCallback = callback;
    }

    public void setZegoAudioRecordCallback(IZegoAudioRecordCallback2 callback) {
        audioRecordCallback = callback;
    }

    /** Logs into the room; the callback gets success and the streams already published there. */
    public boolean loginRoom(final String roomID, String roomName, int role, final IZegoLoginCompletionCallback callback) {
        if (!initialized || sUserID == null || roomID == null || roomID.isEmpty()) {
            return false;
        }
        this.roomID = roomID;
        final ZegoStreamInfo[] streams;
        synchronized (sRooms) {
            List<ZegoStreamInfo> list = sRooms.get(roomID);
            streams = list == null ? new ZegoStreamInfo[0] : list.toArray(new ZegoStreamInfo[0]);
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onLoginCompletion(0, streams);
                }
            }
        });
        return true;
    }

    public boolean logoutRoom() {
        stopPublishing();
        for (String streamID : new ArrayList<>(playing.keySet())) {
            stopPlayingStream(streamID);
        }
        roomID = null;
        return true;
    }

    /** The chat room goes with the room here: nothing else to leave. */
    public boolean logoutChatRoom() {
        return true;
    }

    /** Publishes the stream: the app's capture device (if any) is started, the room is told, and the callback gets success. */
    public boolean startPublishing(final String streamID, String title, int flag) {
        if (roomID == null || streamID == null || streamID.isEmpty() || publishingStreamID != null) {
            return false;
        }
        publishingStreamID = streamID;
        if (sCaptureFactory != null) {
            captureDevice = createDevice(sCaptureFactory);
        }
        ZegoStreamInfo info = new ZegoStreamInfo();
        info.userID = sUserID;
        info.userName = sUserName;
        info.streamID = streamID;
        info.extraInfo = title;
        synchronized (sRooms) {
            List<ZegoStreamInfo> list = sRooms.get(roomID);
            if (list == null) {
                list = new ArrayList<>();
                sRooms.put(roomID, list);
            }
            list.add(info);
        }
        notifyRoom(STREAM_ADDED, info);
        handler.post(new Runnable() {
            @Override
            public void run() {
                IZegoLivePublisherCallback callback = publisherCallback;
                if (callback != null && streamID.equals(publishingStreamID)) {
                    HashMap<String, Object> streamInfo = new HashMap<>();
                    streamInfo.put("streamID", streamID);
                    streamInfo.put("rtmpList", new String[0]);
                    streamInfo.put("flvList", new String[0]);
                    streamInfo.put("hlsList", new String[0]);
                    callback.onPublishStateUpdate(0, streamID, streamInfo);
                }
            }
        });
        return true;
    }

    private ZegoVideoCaptureDevice createDevice(ZegoVideoCaptureFactory factory) {
        final ZegoVideoCaptureDevice device = CaptureBridge.create(factory);
        if (device == null) {
            return null;
        }
        CaptureBridge.start(device, new ZegoVideoCaptureDevice.Client() {
            private boolean firstFrame = true;

            @Override
            public void destroy() {
            }

            @Override
            public void setFlipMode(int mode) {
            }

            @Override
            public void onByteBufferFrameCaptured(byte[] data, int size, ZegoVideoCaptureDevice.VideoCaptureFormat format, long referenceTime, int referenceTimeScale) {
                frameCaptured();
            }

            @Override
            public void onTextureCaptured(int textureID, int width, int height, double referenceTime) {
                frameCaptured();
            }

            private void frameCaptured() {
                if (firstFrame) {
                    firstFrame = false;
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (publisherCallback != null) {
                                publisherCallback.onCaptureVideoFirstFrame();
                            }
                        }
                    });
                }
            }
        });
        return device;
    }

    public boolean stopPublishing() {
        if (publishingStreamID == null) {
            return false;
        }
        ZegoStreamInfo removed = null;
        synchronized (sRooms) {
            List<ZegoStreamInfo> list = roomID == null ? null : sRooms.get(roomID);
            if (list != null) {
                for (ZegoStreamInfo info : list) {
                    if (publishingStreamID.equals(info.streamID)) {
                        removed = info;
                    }
                }
                list.remove(removed);
            }
        }
        if (captureDevice != null && sCaptureFactory != null) {
            CaptureBridge.stop(sCaptureFactory, captureDevice);
        }
        captureDevice = null;
        publishingStreamID = null;
        if (removed != null) {
            notifyRoom(STREAM_DELETED, removed);
        }
        return true;
    }

    private void notifyRoom(final int type, final ZegoStreamInfo info) {
        final String room = roomID;
        List<ZegoLiveRoom> others = new ArrayList<>();
        synchronized (sRooms) {
            for (ZegoLiveRoom client : sClients) {
                if (client != this && room != null && room.equals(client.roomID)) {
                    others.add(client);
                }
            }
        }
        for (final ZegoLiveRoom client : others) {
            client.handler.post(new Runnable() {
                @Override
                public void run() {
                    if (client.roomCallback != null) {
                        client.roomCallback.onStreamUpdated(type, new ZegoStreamInfo[]{info}, room);
                    }
                }
            });
        }
    }

    /** Plays the stream: the callback gets success (state 0); nothing is decoded or shown. */
    public boolean startPlayingStream(final String streamID, Object view) {
        if (roomID == null || streamID == null || streamID.isEmpty()) {
            return false;
        }
        playing.put(streamID, Boolean.TRUE);
        synchronized (sRooms) {
            sPlaying.add(streamID);
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (playerCallback != null && playing.containsKey(streamID)) {
                    playerCallback.onPlayStateUpdate(0, streamID);
                }
            }
        });
        return true;
    }

    public boolean stopPlayingStream(String streamID) {
        if (playing.remove(streamID) == null) {
            return false;
        }
        synchronized (sRooms) {
            sPlaying.remove(streamID);
        }
        return true;
    }

    public boolean enableMic(boolean enable) {
        micEnabled = enable;
        return true;
    }

    public boolean enableSpeaker(boolean enable) {
        speakerEnabled = enable;
        return true;
    }

    public boolean enableRateControl(boolean enable) {
        sConfig.put("rate_control", enable);
        return true;
    }

    public void setMinVideoBitrateForTrafficControl(int bitrate, int mode) {
        sConfig.put("min_video_bitrate", bitrate);
    }

    public boolean enableAudioRecord(boolean enable) {
        audioRecord = enable;
        return true;
    }

    public boolean enableSelectedAudioRecord(ZegoAudioRecordConfig config) {
        if (config == null) {
            return false;
        }
        audioRecord = config.mask != 0;
        return true;
    }

    /** Nothing is captured from a microphone here, so the level is that of silence. */
    public float getCaptureSoundLevel() {
        return 0f;
    }
}
