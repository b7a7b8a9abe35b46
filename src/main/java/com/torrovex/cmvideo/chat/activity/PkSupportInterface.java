/*
 * Declares hooks for choosing a gift target and for tracking which PK room is current.
 */
package com.torrovex.cmvideo.chat.activity;

import com.torrovex.cmvideo.chat.gift.SendGiftTargetInfo;

/**
 * 增加PK功能相关的接口
 */
public interface PkSupportInterface {
    void onGiftTargetSelected(SendGiftTargetInfo targetInfo);

    String getPkRoomId();

    void onPkRoomChanged(String newRoomId);
}
