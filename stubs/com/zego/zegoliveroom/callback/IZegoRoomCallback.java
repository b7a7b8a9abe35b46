// Stand-in for the Zego live video SDK (com.zego.*): told what happens in the room.
package com.zego.zegoliveroom.callback;

import com.zego.zegoliveroom.entity.ZegoStreamInfo;

public interface IZegoRoomCallback {
    void onKickOut(int reason, String roomID);

    void onDisconnect(int errorCode, String roomID);

    void onReconnect(int errorCode, String roomID);

    void onTempBroken(int errorCode, String roomID);

    void onStreamUpdated(int type, ZegoStreamInfo[] streamList, String roomID);

    void onStreamExtraInfoUpdated(ZegoStreamInfo[] streamList, String roomID);

    void onRecvCustomCommand(String userID, String userName, String content, String roomID);
}
