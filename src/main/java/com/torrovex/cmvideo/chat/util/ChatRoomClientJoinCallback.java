/*
 * Records how a chatroom join request ended. The success and error callbacks both record the
 * result in IMStats, tagged by IM type and measured from the captured start time. Both then log
 * the outcome and schedule a message report for the live ID. On success the callback also calls
 * ChatRoomClient.joinChatroom with the captured user and room details. On error it instead posts a
 * JoinChatroomEvent with code 101 on the default EventBus. Every input is fixed in a final field
 * at construction, so one instance serves one join attempt.
 */
package com.torrovex.cmvideo.chat.util;

import com.ralviria.recordlib.service.util.KewlLiveLogger;
import com.torrovex.cmvideo.chat.event.JoinChatroomEvent;
import com.torrovex.cmvideo.chat.stats.IMStats;
import com.calvatra.imutil.IMManager;

import de.greenrobot.event.EventBus;

import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Message;

public final class ChatRoomClientJoinCallback implements IMManager.ActionCallback {
    final ChatRoomClient client;
    final boolean isCmim;
    final String liveId;
    final long startTime;
    final String userId;
    final String userNickname;
    final String avatar;
    final String rongYunToken;
    final int roomType;
    final int sdkType;
    final String extraInfo;
    final int clientType;
    final int reserved;
    final boolean isLiveReconnectExec;

    /**
     * Arguments fill the fields in declaration order. reserved takes no argument and is always
     * zero.
     */
    public ChatRoomClientJoinCallback(ChatRoomClient chatRoomClient, boolean z, String str, long j, String str2, String str3, String str4, String str5, int i, int i2, String str6, int i3, boolean z2) {
        this.client = chatRoomClient;
        this.isCmim = z;
        this.liveId = str;
        this.startTime = j;
        this.userId = str2;
        this.userNickname = str3;
        this.avatar = str4;
        this.rongYunToken = str5;
        this.roomType = i;
        this.sdkType = i2;
        this.extraInfo = str6;
        this.clientType = i3;
        this.reserved = 0;
        this.isLiveReconnectExec = z2;
    }

    @Override
    public final void onProgress(int i) {
    }

    @Override
    public final void onSuccess(Message message) {
        IMStats instance = IMStats.getInstance();
        // A true isCmim selects CMIM and false selects Rongyun; onError reaches the same choice
        // through an if statement.
        IMStats.IMType type = this.isCmim ? IMStats.IMType.CMIM : IMStats.IMType.Rongyun;
        String str = this.liveId;
        long j = this.startTime;
        instance.recordJoin(type, str, true, j);
        CRLog.init();
        KewlLiveLogger.log("ChatRoomClient::add2Chatroom:: success");
        // roomType, sdkType and clientType are passed on here, while extraInfo and reserved are
        // not used by either callback.
        ChatRoomClient.joinChatroom(this.liveId, this.userId, this.userNickname, this.avatar, this.rongYunToken, this.roomType, this.sdkType, this.clientType);
        ChatRoomClient chatRoomClient = this.client;
        String str2 = this.liveId;
        boolean z2 = this.isLiveReconnectExec;
        // Both callbacks schedule the report with the same arguments, so the report follows the
        // join whatever its outcome.
        ChatRoomClient.scheduleMessageReport(chatRoomClient, str2, z2, 0);
    }

    @Override
    public final void onError(Message message, RongIMClient.ErrorCode errorCode) {
        IMStats instance = IMStats.getInstance();
        boolean z = this.isCmim;
        IMStats.IMType type = IMStats.IMType.Rongyun;
        if (z) {
            type = IMStats.IMType.CMIM;
        }
        instance.recordJoin(type, this.liveId, false, this.startTime);
        CRLog.init();
        KewlLiveLogger.log("ChatRoomClient::add2Chatroom:: error");
        // Code 101 with two null payloads tells subscribers the join failed; it is posted before
        // the report is scheduled.
        JoinChatroomEvent event = new JoinChatroomEvent(101, null, null);
        EventBus.getDefault().post(event);
        ChatRoomClient chatRoomClient = this.client;
        String str = this.liveId;
        boolean z2 = this.isLiveReconnectExec;
        ChatRoomClient.scheduleMessageReport(chatRoomClient, str, z2, 0);
    }
}
