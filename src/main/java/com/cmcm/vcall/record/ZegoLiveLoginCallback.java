/*
 * Completes a room login and starts the session, or reports the failure. Only while ZegoLive is
 * working, it records the login duration. On error code zero it reports the join and installs a
 * PublisherCallback bound to itself. It then either starts publishing or, for viewers, enables
 * audio record, plays remote streams for non-hosts and starts the sampler. On any other code it
 * reports the error and either notifies the host's action callback or disconnects. PullCountTask
 * and PublisherCallback both reach the session through this object's live field.
 */
package com.cmcm.vcall.record;

import com.cmcm.vcall.VCallReporter;
import com.cmcm.zegosdk.ZegoApiManager;
import com.ralviria.recordlib.service.model.processor.CommonIMLive;
import com.zego.zegoliveroom.callback.IZegoLoginCompletionCallback;
import com.zego.zegoliveroom.entity.ZegoAudioRecordConfig;
import com.zego.zegoliveroom.entity.ZegoStreamInfo;

final class ZegoLiveLoginCallback implements IZegoLoginCompletionCallback {
    /**
     * Wall-clock millis when login began; subtracted on completion to give the login room time. A
     * start of 1000 and a completion at 1850 record 850.
     */
    final long loginStartTime;
    final CommonIMLive.IMLiveActionCallback actionCallback;
    final ZegoLive live;

    ZegoLiveLoginCallback(ZegoLive zegoLive, long loginStartTime, CommonIMLive.IMLiveActionCallback actionCallback) {
        this.live = zegoLive;
        this.loginStartTime = loginStartTime;
        this.actionCallback = actionCallback;
    }

    public final void onLoginCompletion(int errorCode, ZegoStreamInfo[] loginStreamInfos) {
        ZegoLive zegoLive;
        this.live.liveLog("onLoginCompletion errorCode:" + errorCode + " isViewer:" + this.live.mIsViewer);
        // Completions that arrive after the session stopped working are ignored entirely.
        if (this.live.isWorking()) {
            this.live.getVcallReportPullData().setLoginRoomTime(System.currentTimeMillis() - this.loginStartTime);
            if (errorCode == 0) {
                if (this.live.mIsHost) {
                    VCallReporter.reportBroadcastJoin(false, this.live.roomId, 2, this.live.sdk_type, false);
                } else {
                    VCallReporter.reportViewerJoin(this.live.mIsHostCallMode, this.live.roomId, 2, this.live.sdk_type, this.live.mIsThird);
                }
                // Non-hosts take the streams already in the room from the login result; these are
                // played in the loop below.
                if (!this.live.mIsHost) {
                    ZegoLive.addRemoteStreams(this.live, loginStreamInfos);
                }
                // Only the host's action callback hears of success here; non-hosts complete init
                // later, from the first remote frame in the render callback.
                if (this.live.mIsHost) {
                    ZegoLive.notifyLoginSuccess(this.live, this.actionCallback);
                }
                // Installed before publishing starts, so the publish state update is received.
                this.live.liveRoom.setZegoLivePublisherCallback(new PublisherCallback(this));
                // Anyone who is not a viewer publishes, including non-host participants, who also
                // play remote streams below.
                if (!this.live.mIsViewer) {
                    ZegoApiManager.getInstance().setAvConfig(this.live.avConfig);
                    this.live.liveLog("setEncodeParams  mMinVideoBitrate:" + this.live.minVideoBitrate);
                    // The bitrate floor is set here before publishing and set again when the
                    // publish state reports a start.
                    this.live.liveRoom.setMinVideoBitrateForTrafficControl(this.live.minVideoBitrate * 1000, 1);
                    this.live.mediaSideInfo.setMediaSideFlags(true, false, 1, 1, 0);
                    this.live.liveRoom.startPublishing(this.live.publishStreamId, this.live.myUserId(), 0);
                    zegoLive = this.live;
                    zegoLive.startBeamForReport(zegoLive.publishStreamId, this.live.roomId);
                    if (this.live.vcallReportPullData != null) {
                        this.live.vcallReportPullData.setStreamID(this.live.publishStreamId);
                    }
                    if (this.live.vcallReportPushData != null) {
                        this.live.vcallReportPushData.setPush_min_bitrate(this.live.minVideoBitrate);
                    }
                    this.live.liveLog("startPublishing mPublishStreamID:" + this.live.publishStreamId);
                } else {
                    // Viewers do not publish; they only enable audio record with this config,
                    // whose mask differs from the one publishers get once publishing starts.
                    ZegoAudioRecordConfig zegoAudioRecordConfig = new ZegoAudioRecordConfig();
                    zegoAudioRecordConfig.channels = 2;
                    zegoAudioRecordConfig.mask = 2;
                    zegoAudioRecordConfig.sampleRate = 44100;
                    this.live.liveRoom.enableSelectedAudioRecord(zegoAudioRecordConfig);
                }
                if (!this.live.mIsHost) {
                    // Each remote user gets play data and remote data keyed by user id, so a
                    // second stream from the same user replaces the first entry.
                    for (ZegoStreamInfo zegoStreamInfo : this.live.remoteStreams) {
                        this.live.liveLog("startPlayingStream " + zegoStreamInfo.streamID);
                        CommonIMLive.VcallPlayData vcallPlayData = this.live.new VcallPlayData();
                        vcallPlayData.uid = zegoStreamInfo.userID;
                        vcallPlayData.streamId = zegoStreamInfo.streamID;
                        this.live.mVcallPlayData.put(zegoStreamInfo.userID, vcallPlayData);
                        if (!(this.live.vcallReportPullData == null || this.live.vcallReportPullData.getOtherInfoForKey(zegoStreamInfo.userID) == null)) {
                            this.live.vcallReportPullData.getOtherInfoForKey(zegoStreamInfo.userID).setBeamUserID(zegoStreamInfo.userID);
                            this.live.vcallReportPullData.getOtherInfoForKey(zegoStreamInfo.userID).setStreamID(zegoStreamInfo.streamID);
                            this.live.vcallReportPullData.getOtherInfoForKey(zegoStreamInfo.userID).setStartTS(System.currentTimeMillis());
                        }
                        // Remote data that already exists only gets its stream id updated and
                        // keeps its callback flag.
                        if (!this.live.mRemoteDataList.containsKey(zegoStreamInfo.userID)) {
                            CommonIMLive.RemoteInfoData remoteInfoData = this.live.new RemoteInfoData();
                            remoteInfoData.setStreamId(zegoStreamInfo.streamID);
                            remoteInfoData.setUid(zegoStreamInfo.userID);
                            remoteInfoData.setCallBack(false);
                            this.live.mRemoteDataList.put(zegoStreamInfo.userID, remoteInfoData);
                        } else {
                            ((CommonIMLive.RemoteInfoData) this.live.mRemoteDataList.get(zegoStreamInfo.userID)).setStreamId(zegoStreamInfo.streamID);
                        }
                        ZegoLive.playRemoteStream(this.live, zegoStreamInfo.userID, zegoStreamInfo.streamID);
                    }
                    // After ten seconds, PullCountTask closes the first-frame reporting window.
                    this.live.handler.postDelayed(new PullCountTask(this), 10000);
                    // Counts distinct user ids, since play data is keyed by user.
                    this.live.vcallReportPullData.setRoomStreamCount(this.live.mVcallPlayData.size());
                }
                // The sampler starts for every role on success, whether publisher or viewer.
                this.live.sampler.start();
                // Room type 7 also starts the sound monitor, with an argument of 100.
                if (this.live.mRoomType == 7) {
                    this.live.startSoundMonitor(100);
                    return;
                }
                return;
            }
            // Failure reporting uses code 12, with the SDK error code as text.
            if (this.live.mIsHost) {
                VCallReporter.reportBroadcasterStart(this.live.roomId, 12, this.live.sdk_type, String.valueOf(errorCode));
            } else {
                VCallReporter.reportBeamJoinWithError(this.live.mIsHostCallMode, this.live.roomId, 12, this.live.sdk_type, this.live.mIsThird, String.valueOf(errorCode));
            }
            if (this.live.vcallReportPullData != null) {
                this.live.vcallReportPullData.setEnterType(errorCode);
            }
            // A failed host login goes back to its action callback; other roles are torn down as a
            // room disconnect.
            if (this.live.mIsHost) {
                ZegoLive.notifyLoginFailure(this.live, this.actionCallback);
            } else {
                zegoLive = this.live;
                zegoLive.roomDisconnect(errorCode, zegoLive.roomId);
            }
        }
    }
}
