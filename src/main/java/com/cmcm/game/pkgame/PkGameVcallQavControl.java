/*
 * Follows the record client's linked-room callbacks during a PK and reports progress to one
 * VcallQavCallBack. prepareSdk saves the current room type and switches the SDK type to 6. A
 * linked room sets roomState to 1, and a starting remote video sets it to 2, marks the vcall
 * active and asks for a mixed stream. A mixed stream sets it to 3 and calls onVcallReady.
 * shutdownVcall undoes this and puts back the saved room type, while room disconnects are passed
 * on as errors.
 */
package com.cmcm.game.pkgame;

import com.ralviria.recordlib.service.core.KsyRecordClient;
import com.ralviria.recordlib.service.model.processor.CommonIMLive;
import com.ralviria.recordlib.service.util.KewlLiveLogger;
import com.torrovex.cmvideo.chat.util.LiveCommonReport;
import com.torrovex.cmvideo.chat.vcall.PowerInfoMessage;

import de.greenrobot.event.EventBus;

import java.util.concurrent.atomic.AtomicBoolean;

public class PkGameVcallQavControl implements CommonIMLive.Delegate {

    //	------------------ variables----------------------------
    public KsyRecordClient recordClient = null;//KSY SDK
    /**
     * Room type saved by prepareSdk and restored in resetState; it stays 0 if prepareSdk never
     * ran.
     */
    private int roomType = 0;
    /**
     * Static, so one value is shared by every instance and read by PKGameReportControl as
     * beamstep.
     */
    public static int roomState = 0; //0 未连接, 1 已连房间, 2 远端视频开始, 3 混流成功
    public AtomicBoolean vcallActive = new AtomicBoolean(false);
    //	------------------- callback ---------------------------
    public interface VcallQavCallBack {
        void onVcallReady();

        void onVcallError(int errCode, String errMsg);
    }
    public VcallQavCallBack callBack = null;

    //	------------------- functions --------------------------
    public PkGameVcallQavControl(KsyRecordClient recordClient, VcallQavCallBack callBack) {
        this.recordClient = recordClient;
        this.callBack = callBack;
    }

    public void prepareSdk() {
        // The room type is read before the SDK type changes, so the saved value is the one in use
        // beforehand.
        roomType = recordClient.getRoomType();
        recordClient.setSDKTpye(6);
    }

    private void resetState() {
        roomState = 0;

        if (recordClient != null) {
            recordClient.unlinkRoom();
            recordClient.setBeamType(roomType);
        }
    }

    /**
     * Resets the room state and beam type first, then clears the active flag and stops the
     * opponent's remote video by id. An empty id is passed through unchanged.
     */
    public void shutdownVcall(String opponentId) {

        resetState();

        vcallActive.compareAndSet(true, false);
        if (recordClient != null) {
            recordClient.shutdownRemoteVideo(opponentId);
            recordClient.unlinkRoom();
        }
    }

    @Override
    public void onLinkRoomSuccess() {
        roomState = 1;
    }

    @Override
    public void onLefAllRoom() {
    }

    @Override
    public void onRoomDisconnect(int errcode, String errmsg) {
        if (callBack != null) {
            callBack.onVcallError(errcode, errmsg);
        }
    }

    @Override
    public void onMixStreamSuccess() {

        KewlLiveLogger.log("PKHostControl   onMixStreamSuccess: ");

        roomState = 3;
        if (callBack != null) {
            callBack.onVcallReady();
        }
    }

    @Override
    public void onRemoteVideoEnd(String uid) {
        KewlLiveLogger.log("PKHostControl   onRemoteVideoEnd: " + uid);
    }

    @Override
    public boolean onRemoteVideoBegin(String uid) {

        KewlLiveLogger.log("PKHostControl   onRemoteVideoBegin: " + uid);

        if ("onRemoteVideoBegin: " + uid + "     mVcallQavCallBack:  " + callBack != null) {
            new StringBuilder().append(callBack);
        }
        // The start of remote video triggers the mix request; only onMixStreamSuccess then reports
        // ready.
        roomState = 2;

        if (recordClient != null) {
            recordClient.sendMixStreamMessage();
        }

        // The flag becomes true only if it was false, so repeated begin events leave it set.
        vcallActive.compareAndSet(false, true);
        return true;
    }


    @Override
    public void onAudioVolume(int volume) {
    }

    @Override
    public void onRemoteAudioVolume(String rtmpUrl, int volume) {
    }

    @Override
    public void onPlayerPlayingTick(String rtmpUrl, String destUrl, Double timeValue) {
    }

    @Override
    public void onContextReady() {
    }

    @Override
    public void onForWardqCloudUrl(
            String src, String des, String des_stream_name,
            CommonIMLive.ReSendNetCallBack reSendNetCallBack) {
    }

    @Override
    public void onRemoteStreamRecvd(String stream, boolean destUrl) {
    }

    @Override
    public void onRemoteStreamUrl(String rtmpUrl, String destUrl) {
    }

    @Override
    public void onSendPowerinfoMessage(String message) {
        // Wraps the message as the local user's own power info and posts it on the default
        // EventBus.
        PowerInfoMessage powerInfoMessage = new PowerInfoMessage(message, true);
        powerInfoMessage.setIsMine(true);
        EventBus.getDefault().post(powerInfoMessage);
    }

    @Override
    public void onRemoteQualityReport(int statusType, String selfSrvID, String rtmpUrl, long stat_time_s, long more_5_ms_frame_count, long more_9_ms_frame_count) {
        // The long counters are narrowed to int, and 6 is passed as a fixed value along with the
        // status type.
        LiveCommonReport.reportQuality((int) stat_time_s, (int) more_5_ms_frame_count, (int) more_9_ms_frame_count, selfSrvID, rtmpUrl, 6, statusType);
    }
}
