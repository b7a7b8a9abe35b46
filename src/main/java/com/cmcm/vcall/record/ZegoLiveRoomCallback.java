/*
 * Reacts to room-level events for a ZegoLive session. A disconnect tears the session down through
 * roomDisconnect and reports the drop. Stream updates keep the session's per-user maps in step
 * with the room: added streams start playing, and removed ones are stopped, announced as ended and
 * reported. The render callback uses the streamIdToUid map written here to accept frames, and the
 * callback flag reset here lets it post its ready tasks again for a re-added user. Kick-outs,
 * reconnects, temporary breaks, extra info and custom commands are only logged.
 */
package com.cmcm.vcall.record;

import com.cmcm.vcall.VCallReporter;
import com.ralviria.recordlib.service.model.processor.CommonIMLive;
import com.zego.zegoliveroom.callback.IZegoRoomCallback;
import com.zego.zegoliveroom.entity.ZegoStreamInfo;

final class ZegoLiveRoomCallback implements IZegoRoomCallback {
    final ZegoLive live;

    ZegoLiveRoomCallback(ZegoLive zegoLive) {
        this.live = zegoLive;
    }

    public final void onKickOut(int reason, String roomId) {
        ZegoLive zegoLive = this.live;
        StringBuilder sb = new StringBuilder("onKickOut ");
        sb.append(roomId);
        zegoLive.liveLog(sb.toString());
    }

    public final void onDisconnect(int errorCode, String roomId) {
        // Ignored once the session is not working. Otherwise it does the same teardown and reports
        // as a failed publish state in PublisherCallback, except that the host's disconnect
        // message is empty.
        if (this.live.isWorking()) {
            ZegoLive zegoLive = this.live;
            StringBuilder sb = new StringBuilder("onDisconnect errorCode:");
            sb.append(errorCode);
            sb.append(" id: ");
            sb.append(roomId);
            zegoLive.liveLog(sb.toString());
            this.live.roomDisconnect(errorCode, roomId);
            if (this.live.mIsHost) {
                VCallReporter.reportStreamDisconnect(this.live.mVid, roomId, this.live.getSDKtype(), errorCode, "");
                VCallReporter.reportBroadcastJoin(false, this.live.roomId, 20, this.live.sdk_type, false);
            } else {
                VCallReporter.reportViewerJoin(this.live.mIsHostCallMode, this.live.roomId, 20, this.live.sdk_type, this.live.mIsThird);
            }
        }
    }

    public final void onReconnect(int errorCode, String roomId) {
        this.live.liveLog("onReconnect error:" + errorCode + " " + roomId);
    }

    public final void onTempBroken(int errorCode, String roomId) {
        this.live.liveLog("onTempBroken error:" + errorCode + "  " + roomId);
    }

    public final void onStreamUpdated(int type, ZegoStreamInfo[] streamInfos, String roomId) {
        this.live.liveLog("onStreamUpdated type +".concat(String.valueOf(type)));
        // Null or empty stream lists and sessions that are not working are ignored, and types
        // other than 2001 and 2002 do nothing.
        if (this.live.isWorking() && streamInfos != null && streamInfos.length > 0) {
            int addIndex = 0;
            // 2001: streams added, 2002: streams removed
            if (type != 2001) {
                if (type == 2002) {
                    for (int removeIndex = 0; removeIndex < streamInfos.length; removeIndex++) {
                        // Unmapping first makes queueInputBuffer drop any later frames from this
                        // stream.
                        this.live.streamIdToUid.remove(streamInfos[removeIndex].streamID);
                        this.live.remoteLeave(streamInfos[removeIndex].userID);
                        this.live.stopRemoteStream(streamInfos[removeIndex].userID, streamInfos[removeIndex].streamID);
                        ZegoLive.sendRemoteVideoEnd(this.live, streamInfos[removeIndex].userID);
                        this.live.remoteVideoEnd(streamInfos[removeIndex].userID);
                        // getOtherInfoForKey is null-checked here, as on the
                        // add path.
                        if (this.live.vcallReportPullData != null && this.live.vcallReportPullData.getOtherInfoForKey(streamInfos[removeIndex].userID) != null) {
                            this.live.vcallReportPullData.getOtherInfoForKey(streamInfos[removeIndex].userID).setEndFreamTS(System.currentTimeMillis());
                        }
                        String userId = streamInfos[removeIndex].userID;
                        if (this.live.vcallReportPullData != null) {
                            // Role is 1 for a host and 0 otherwise.
                            this.live.vcallReportPullData.setRole(this.live.mIsHost ? 1 : 0);
                        }
                        this.live.setVcallReportDataBaseInfo();
                        // The downline report is sent before removeCacheForReport is called for
                        // the user.
                        VCallReporter.reportBeamDownline(userId, this.live.vcallReportPullData, this.live.sdk_type);
                        this.live.removeCacheForReport(userId);
                        this.live.liveLog("onStreamUpdated delete +" + streamInfos[removeIndex].streamID);
                    }
                    // After all removals, a host remixes unless the room type is 6, while a
                    // non-host in third mode clears that flag.
                    if (this.live.mIsHost) {
                        if (this.live.mRoomType != 6) {
                            ZegoLive.remixAfterStreamRemoved(this.live);
                        }
                    } else if (this.live.mIsThird) {
                        ZegoLive.clearThirdFlag(this.live);
                    }
                }
            } else {
                while (addIndex < streamInfos.length) {
                    // A new user gets fresh remote data and a known user keeps its entry. Both
                    // then get the stream id, the uid and a false callback flag, so the next first
                    // frame posts the ready tasks again.
                    if (!this.live.mRemoteDataList.containsKey(streamInfos[addIndex].userID)) {
                        this.live.mRemoteDataList.put(streamInfos[addIndex].userID, this.live.new RemoteInfoData());
                    }
                    ((CommonIMLive.RemoteInfoData) this.live.mRemoteDataList.get(streamInfos[addIndex].userID)).setStreamId(streamInfos[addIndex].streamID);
                    ((CommonIMLive.RemoteInfoData) this.live.mRemoteDataList.get(streamInfos[addIndex].userID)).setUid(streamInfos[addIndex].userID);
                    ((CommonIMLive.RemoteInfoData) this.live.mRemoteDataList.get(streamInfos[addIndex].userID)).setCallBack(false);
                    // The mapping is written before playback starts, since queueInputBuffer drops
                    // frames from unmapped streams.
                    this.live.streamIdToUid.put(streamInfos[addIndex].streamID, streamInfos[addIndex].userID);
                    ZegoLive.playRemoteStream(this.live, streamInfos[addIndex].userID, streamInfos[addIndex].streamID);
                    // Ends up holding the last user in the batch.
                    this.live.mLastRemoteId = streamInfos[addIndex].userID;
                    // Report fields are filled only if the pull data already has an entry for this
                    // user.
                    if (!(this.live.vcallReportPullData == null || this.live.vcallReportPullData.getOtherInfoForKey(streamInfos[addIndex].userID) == null)) {
                        this.live.vcallReportPullData.getOtherInfoForKey(streamInfos[addIndex].userID).setBeamUserID(streamInfos[addIndex].userID);
                        this.live.vcallReportPullData.getOtherInfoForKey(streamInfos[addIndex].userID).setStreamID(streamInfos[addIndex].streamID);
                        this.live.vcallReportPullData.getOtherInfoForKey(streamInfos[addIndex].userID).setStartTS(System.currentTimeMillis());
                    }
                    this.live.liveLog("onStreamUpdated add +" + streamInfos[addIndex].streamID);
                    addIndex++;
                }
            }
        }
    }

    public final void onStreamExtraInfoUpdated(ZegoStreamInfo[] streamInfos, String roomId) {
        this.live.liveLog("onStreamExtraInfoUpdated ");
    }

    public final void onRecvCustomCommand(String userId, String userName, String content, String roomId) {
        this.live.liveLog("onRecvCustomCommand ");
    }
}
