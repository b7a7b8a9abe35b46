/*
 * Declares the callbacks and controls that connection code expects from its host: notices for
 * joining a room, errors, coin and user-state updates and disconnection, plus a connection query
 * and a microphone switch.
 */
package com.torrovex.cmvideo.chat.activity;

import com.cmcm.letter.vcall.msg.GroupAudioOperMsgContent;
import com.torrovex.money.util.KCoinInfo;

public interface IConnectInterface {
    public void onRoomJoined(String hostuid);

    public void onConnectError(int code, String msg, int feedType);

    public boolean isConnectedTo(String activity);

    public void onCoinInfoUpdated(KCoinInfo coninInfo);

    public void onGroupAudioOper(GroupAudioOperMsgContent content);

    void onUserStateChanged(String fid, int status);

    void onDisconnected();

    public void setMicEnabled(boolean enabled);
}
