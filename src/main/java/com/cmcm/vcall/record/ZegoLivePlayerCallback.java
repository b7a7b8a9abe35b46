/*
 * Receives Zego player events for one ZegoLive and turns them into logs, room disconnects, error
 * reports and pull-quality statistics. When the host's stream stops, a viewer leaves the room, and
 * every non-zero state code is reported as a join error. Each quality update passes the decode
 * frame rate to the delegate. When the counter read from the stream's report entry has reached 5,
 * one quality sample is folded into the entry keyed by the beam user and the counter there is
 * reset to 0; otherwise that counter is raised by one.
 */
package com.cmcm.vcall.record;

import com.cmcm.vcall.AudienceVcallPlayer;
import com.cmcm.vcall.VCallReporter;
import com.ralviria.recordlib.service.model.processor.VcallReportDataForOther;
import com.zego.zegoliveroom.callback.IZegoLivePlayerCallback;
import com.zego.zegoliveroom.entity.ZegoPlayStreamQuality;

final class ZegoLivePlayerCallback implements IZegoLivePlayerCallback {

    ZegoLivePlayerCallback(ZegoLive live) {
        zegoLive=live;
    }

    /**
     * All state read or changed here lives on this ZegoLive: the log, the host stream ID, the
     * viewer flag, the room ID, the report data and the delegate.
     */
    final ZegoLive zegoLive;
    @Override
    public final void onPlayStateUpdate(int stateCode, String streamID) {
        // A state code of 0 is treated as the stream starting, and only a log line is written for
        // it.
        if(stateCode==0){
            zegoLive.liveLog("onPlayStateUpdate streamID:" + streamID + " start");
            return;
        }
        zegoLive.liveLog("onPlayStateUpdate streamID:" + streamID + " stop   stateCode  : " + stateCode);
        // The ID match ignores case, and only a viewer leaves the room, only when the stopped
        // stream is the host's.
        if(streamID.equalsIgnoreCase(zegoLive.hostStreamID)&& zegoLive.mIsViewer){
            zegoLive.roomDisconnect(AudienceVcallPlayer.roomDisconnectReason, zegoLive.roomId);
        }

        // This runs for every non-zero code, including the host-stop case after the disconnect,
        // and the code is sent as text.
        VCallReporter.reportBeamJoinWithError(false, zegoLive.roomId, 21, zegoLive.sdk_type, false, String.valueOf(stateCode));
    }

    @Override
    public final void onPlayQualityUpdate(String streamID, ZegoPlayStreamQuality playStreamQuality) {
        // Updates are dropped while the session isn't working, so neither delegate ticks nor
        // statistics advance then.
        if (!zegoLive.isWorking())
            return;
        if(zegoLive.vcallReportPullData!=null && playStreamQuality!=null){
            VcallReportDataForOther currentPullData = zegoLive.vcallReportPullData.getOtherInfoForStreamID(streamID);
            if (currentPullData != null) {
                // The delegate gets the decode frame rate on every update, not only on sampled
                // ones.
                if (zegoLive.mDelegate != null) {
                    zegoLive.mDelegate.onPlayerPlayingTick(currentPullData.getBeamUserID(), streamID, playStreamQuality.vdecFps);
                }
                int staNum = currentPullData.getStatisticsNum();
                zegoLive.liveLog("onPlayQualityUpdate staNum: " + staNum + "   streamID:" + streamID + " quality:"+playStreamQuality.quality+ " videoFPS:" + playStreamQuality.vdecFps + "videoBitrate"+playStreamQuality.vkbps + "  Thread:  " + Thread.currentThread());
                // The counter read from the stream-keyed entry decides. At 5 a sample is taken and
                // the counter on the user-keyed entry goes back to 0; otherwise that counter is
                // raised by one.
                if (staNum == 5) {
                    VcallReportDataForOther pullData = zegoLive.vcallReportPullData.getOtherInfoForKey(currentPullData.getBeamUserID());
                    if (pullData != null) {
                        int totalNum = pullData.getTotalNum();
                        // A stored minimum of 0 counts as unset, so the next sample replaces it;
                        // the video minimum below works the same way.
                        if (pullData.getPullAudioBitrateMin() == 0 || playStreamQuality.akbps < pullData.getPullAudioBitrateMin()) {
                            pullData.setPullAudioBitrateMin(playStreamQuality.akbps);
                        }
                        if (playStreamQuality.akbps > pullData.getPullAudioBitrateMax()) {
                            pullData.setPullAudioBitrateMax(playStreamQuality.akbps);
                        }
                        if (pullData.getPullVideoBitrateMin() == 0 || playStreamQuality.vkbps < pullData.getPullVideoBitrateMin())
                            pullData.setPullVideoBitrateMin(playStreamQuality.vkbps);
                        if (playStreamQuality.vkbps > pullData.getPullVideoBitrateMax()) {
                            pullData.setPullVideoBitrateMax(playStreamQuality.vkbps);
                        }
                        // The running sums and totalNum together hold the sum of every sampled
                        // bitrate and the number of samples.
                        pullData.setPullAudiobitrateTotal(pullData.getPullAudiobitrateTotal() + playStreamQuality.akbps);
                        pullData.setPullVideobitrateTotal(pullData.getPullVideobitrateTotal() + playStreamQuality.vkbps);
                        totalNum++;
                        pullData.setTotalNum(totalNum);
                        staNum = 0;
                        pullData.setStatisticsNum(staNum);
                        // pktLostRate is divided by 255 to get a fraction: 2 gives about 0.008
                        // (bucket 0), 10 about 0.039 (bucket 1), 20 about 0.078 (bucket 2) and 40
                        // about 0.157 (bucket 3).
                        float lossrate = (float) (playStreamQuality.pktLostRate / 255.0f);
                        if (lossrate <= 0.01f) {
                            pullData.setPullPktLostRate0(pullData.getPullPktLostRate0() + 1);
                        } else if (lossrate <= 0.05f && lossrate > 0.01f) {
                                pullData.setPullPktLostRate1(pullData.getPullPktLostRate1() + 1);
                        } else if (lossrate <= 0.1f && lossrate > 0.05f) {
                            pullData.setPullPktLostRate2(pullData.getPullPktLostRate2() + 1);
                        } else if (lossrate > 0.1f) {
                            pullData.setPullPktLostRate3(pullData.getPullPktLostRate3() + 1);
                        }
                    }
                } else {
                    VcallReportDataForOther pullData = zegoLive.vcallReportPullData.getOtherInfoForKey(currentPullData.getBeamUserID());
                    if (pullData != null) {
                        // Between samples only the counter moves, and no quality values are
                        // recorded.
                        staNum += 1;
                        pullData.setStatisticsNum(staNum);
                    }
                }
            }
        }
    }

    /**
     * Join-live invitations and end commands are ignored, because both methods are empty.
     */
    @Override
    public final void onInviteJoinLiveRequest(int seq, String fromUserId, String fromUserName, String roomId) {
    }

    @Override
    public final void onRecvEndJoinLiveCommand(String fromUserId, String fromUserName, String roomId) {
    }

    @Override
    public final void onVideoSizeChangedTo(String streamID, int width, int height) {
        zegoLive.liveLog("onVideoSizeChangedTo streamID:" + streamID + " w:" + width + " h:" + height);
    }
}
