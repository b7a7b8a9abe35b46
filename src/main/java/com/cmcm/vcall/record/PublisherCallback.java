/*
 * Handles publisher events from the live-room SDK for the session that ZegoLiveLoginCallback
 * logged into; the login callback installs it after a successful login. Every handler reads or
 * writes state on the ZegoLive reached through closure.live. A publish state of zero starts the
 * outgoing side: a remix for a host, the bitrate floor, audio record and mic, and for non-viewers
 * a selected audio record config. Any other state is treated as a room disconnect and reported.
 * Quality updates copy the latest publish statistics into ZegoLive fields, and mix-config results
 * go to ZegoLive's success or failure reporting.
 */
package com.cmcm.vcall.record;

import com.cmcm.vcall.VCallReporter;
import com.zego.zegoliveroom.callback.IZegoLivePublisherCallback;
import com.zego.zegoliveroom.entity.AuxData;
import com.zego.zegoliveroom.entity.ZegoAudioRecordConfig;
import com.zego.zegoliveroom.entity.ZegoPublishStreamQuality;

import java.util.HashMap;

/**
 * Publisher events for the session that ZegoLiveLoginCallback logged into. It reaches the ZegoLive
 * through the closure.
 */
final class PublisherCallback implements IZegoLivePublisherCallback {
    /**
     * Login callback that installed this handler; its live field is the session that every method
     * acts on.
     */
    final ZegoLiveLoginCallback closure;

    PublisherCallback(ZegoLiveLoginCallback loginCallback) {
        this.closure = loginCallback;
    }

    public final void onPublishStateUpdate(int stateCode, String streamId, HashMap<String, Object> streamInfo) {
        ZegoLive zegoLive = this.closure.live;
        StringBuilder sb = new StringBuilder("onPublishStateUpdate ");
        sb.append(streamId);
        sb.append(" stateCode:");
        sb.append(stateCode);
        sb.append("  mMinVideoBitrate:  ");
        sb.append(this.closure.live.minVideoBitrate);
        zegoLive.liveLog(sb.toString());
        // Zero takes the start path and returns; any other state code falls through to the
        // disconnect handling below.
        if (stateCode == 0) {
            if (this.closure.live.mIsHost) {
                ZegoLive.remixAfterPublishStart(this.closure.live);
            }
            // The configured floor is multiplied by 1000 before it reaches the SDK, so a
            // minVideoBitrate of 300 is passed as 300000. Login applies the same scaling before
            // publishing starts.
            this.closure.live.liveRoom.setMinVideoBitrateForTrafficControl(this.closure.live.minVideoBitrate * 1000, 1);
            this.closure.live.liveRoom.enableAudioRecord(true);
            // The mic is enabled only while mMuteOutput is false, so a mute set before publishing
            // carries into the started stream.
            this.closure.live.liveRoom.enableMic(!this.closure.live.mMuteOutput.get());
            StringBuilder sb2 = new StringBuilder("onPublishStateUpdate:   ");
            sb2.append(!this.closure.live.mMuteOutput.get());
            // Viewers skip this config; ZegoLiveLoginCallback gives viewers their own config, with
            // a different mask, at login.
            if (!this.closure.live.mIsViewer) {
                ZegoAudioRecordConfig zegoAudioRecordConfig = new ZegoAudioRecordConfig();
                zegoAudioRecordConfig.channels = 2;
                zegoAudioRecordConfig.mask = 4;
                zegoAudioRecordConfig.sampleRate = 44100;
                this.closure.live.liveRoom.enableSelectedAudioRecord(zegoAudioRecordConfig);
                return;
            }
            return;
        }
        // The disconnect is handled before reporting. A host reports a stream disconnect plus a
        // join result; everyone else reports only a viewer join result. Both use code 20.
        this.closure.live.roomDisconnect(stateCode, this.closure.live.roomId);
        if (this.closure.live.mIsHost) {
            VCallReporter.reportStreamDisconnect(this.closure.live.mVid, this.closure.live.roomId, this.closure.live.getSDKtype(), stateCode, new StringBuilder("onPublishStateUpdate ").append(stateCode).toString());
            VCallReporter.reportBroadcastJoin(false, this.closure.live.roomId, 20, this.closure.live.sdk_type, false);
            return;
        }
        VCallReporter.reportViewerJoin(this.closure.live.mIsHostCallMode, this.closure.live.roomId, 20, this.closure.live.sdk_type, this.closure.live.mIsThird);
    }

    public final void onJoinLiveRequest(int seq, String fromUserId, String fromUserName, String roomId) {
        this.closure.live.liveLog("onJoinLiveRequest");
    }

    public final void onPublishQualityUpdate(String streamId, ZegoPublishStreamQuality zegoPublishStreamQuality) {
        // Overwrites the session's statistics with the latest sample; rtt and isHardwareVenc are
        // only logged, not stored.
        this.closure.live.packetLossRaw = zegoPublishStreamQuality.pktLostRate;
        this.closure.live.videoBitrate = zegoPublishStreamQuality.vkbps;
        this.closure.live.audioBitrate = zegoPublishStreamQuality.akbps;
        this.closure.live.quality = zegoPublishStreamQuality.quality;
        this.closure.live.frameRate = zegoPublishStreamQuality.vnetFps;
        this.closure.live.liveLog("Quality lossrate:" + this.closure.live.packetLossRaw + " v: " + this.closure.live.videoBitrate + " a: " + this.closure.live.audioBitrate + " rtt " + zegoPublishStreamQuality.rtt + " fps:" + this.closure.live.frameRate + " quality" + zegoPublishStreamQuality.quality + " isHardwareVenc:" + zegoPublishStreamQuality.isHardwareVenc);
    }

    public final void onCaptureVideoSizeChangedTo(int width, int height) {
        this.closure.live.liveLog("onCaptureVideoSizeChangedTo w:" + width + " h:" + height);
    }

    public final void onCaptureVideoFirstFrame() {
    }

    public final void onMixStreamConfigUpdate(int code, String mixStreamId, HashMap<String, Object> streamInfo) {
        this.closure.live.liveLog("onMixStreamConfigUpdate code:" + code + " id: " + mixStreamId);
        // Zero counts as a successful mix. Any other code is reported as a failure with a message
        // such as "code:5 streamID:mix1".
        if (code == 0) {
            ZegoLive.reportMixSuccess(this.closure.live);
            return;
        }
        ZegoLive zegoLive = this.closure.live;
        StringBuilder sb = new StringBuilder("code:");
        sb.append(code);
        sb.append(" streamID:");
        sb.append(mixStreamId);
        ZegoLive.reportMixFailure(zegoLive, sb.toString());
    }

    /**
     * Only logs the requested length and returns null, supplying no aux data.
     */
    public final AuxData onAuxCallback(int dataLength) {
        this.closure.live.liveLog("onAuxCallback".concat(String.valueOf(dataLength)));
        return null;
    }
}
