package com.cmcm.vcall;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.SurfaceView;

import com.ralviria.recordlib.service.core.BeamClient;
import com.ralviria.recordlib.service.model.processor.CommonIMLive;

import java.util.HashMap;
import java.util.Map;

/**
 * The audience side of a video call, run through a BeamClient.
 */
public class AudienceVcallPlayer {

    public static final String TAG = "AudienceVcallPlayer";

    /** The reason a viewer leaves the room with when the host's stream stops. */
    public static final int roomDisconnectReason = 1001;

    public static final int MSG_SOUND_BITMAPS = 14;
    public static final int MSG_VIDEO_OUTPUT = 15;
    public static final int MSG_USER_LEFT = 16;

    public interface RemoteAudioCallBack {
        void onRemoteAudio(String uid, int volume);
    }

    /** The call's link: its session id is set while the call runs. */
    public static class LinkInfo {
        public String sessionId;
    }

    public final LinkInfo linkInfo = new LinkInfo();

    public final PlayerHandler handler;

    public WorkHandler workHandler;

    private final String roomId;

    private final Map<String, Integer> userIndexes = new HashMap<>();

    private final Map<String, Integer> userStatus = new HashMap<>();

    private final String[] streamInfo = new String[4];

    private RemoteAudioCallBack remoteAudioCallBack;

    private int mode;

    public AudienceVcallPlayer(BeamClient recorder, String roomId) {
        this.roomId = roomId;
        handler = new PlayerHandler(Looper.getMainLooper());
        handler.recorder = recorder;
        if (recorder.getWorkHandler() != null) {
            workHandler = new WorkHandler(recorder.getWorkHandler().getLooper());
        }
    }

    /** Handles what the room sends the player: sound bitmaps, video output on/off, a user leaving. */
    public class PlayerHandler extends Handler {

        public BeamClient recorder;

        PlayerHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            if (recorder == null) {
                return;
            }
            switch (msg.what) {
                case MSG_SOUND_BITMAPS:
                    recorder.setSoundAnimation((Bitmap[]) msg.obj, (long) msg.arg1);
                    break;
                case MSG_VIDEO_OUTPUT:
                    recorder.closeVideoOutput((Boolean) msg.obj);
                    break;
                case MSG_USER_LEFT:
                    removeUser((String) msg.obj);
                    break;
                default:
                    break;
            }
        }
    }

    /** Runs the stream work on the recorder's thread; its engine plays and stops the remote streams. */
    public class WorkHandler extends Handler {

        public CommonIMLive engine;

        WorkHandler(Looper looper) {
            super(looper);
            engine = handler.recorder.getLiveSolution();
        }

        /** Drops every user bound to a window, as a fresh call starts with none. */
        public void reset() {
            removeCallbacksAndMessages(null);
            userIndexes.clear();
            userStatus.clear();
        }
    }

    public void start(VCall.IVCallCallback callback) {
        handler.recorder.setIVcallCallBack(callback);
        linkInfo.sessionId = roomId;
        handler.recorder.startBeam(true);
    }

    public void stop() {
        handler.recorder.stopBeam();
        handler.recorder.setIVcallCallBack(null);
        linkInfo.sessionId = null;
        if (workHandler != null) {
            workHandler.reset();
        }
    }

    public void setMute(boolean mute) {
        handler.recorder.setMuteOutput(mute, true);
    }

    public void bindUser(String uid, int index) {
        userIndexes.put(uid, index);
        handler.recorder.setRemoteIndex(uid, index);
    }

    public void showUser(String uid, int index) {
        bindUser(uid, index);
        handler.recorder.playOnStreamId(uid, roomId);
    }

    private void removeUser(String uid) {
        if (userIndexes.remove(uid) != null) {
            handler.recorder.stopOnStreamId(uid, roomId);
        }
        userStatus.remove(uid);
    }

    public void setUserStatus(String uid, int status) {
        userStatus.put(uid, status);
    }

    public void setMode(int mode) {
        this.mode = mode;
        handler.recorder.switchRoomType(mode);
    }

    public void switchMode(int mode) {
        if (this.mode != mode) {
            setMode(mode);
        }
    }

    public void enableVideo(boolean enable) {
        if (enable) {
            handler.recorder.openVideo();
        } else {
            handler.recorder.closeVideo();
        }
    }

    public void setVideoVisible(boolean visible) {
        handler.recorder.closeVideoOutput(!visible);
    }

    public void setPreview(boolean show, SurfaceView view) {
        handler.recorder.setPreviewMode(show);
        if (show) {
            handler.recorder.setPreviewView(view);
        }
    }

    public void setBackgroundBitmap(Bitmap bitmap) {
        handler.recorder.setBg(bitmap);
    }

    public void setAudioBitmap(Bitmap bitmap) {
        handler.recorder.setHeadImg(bitmap);
    }

    /** kind 1 holds the two users' ids, kind 0 their names. */
    public void setStreamInfo(String toUser, String fromUser, int kind) {
        streamInfo[kind * 2] = toUser;
        streamInfo[kind * 2 + 1] = fromUser;
    }

    public void setRemoteAudioCallBack(int interval, RemoteAudioCallBack callBack) {
        remoteAudioCallBack = callBack;
        handler.recorder.startSoundMonitor(interval);
    }

    /** Hands a remote user's volume to the callback set by setRemoteAudioCallBack. */
    public void onRemoteAudio(String uid, int volume) {
        if (remoteAudioCallBack != null) {
            remoteAudioCallBack.onRemoteAudio(uid, volume);
        }
    }
}
