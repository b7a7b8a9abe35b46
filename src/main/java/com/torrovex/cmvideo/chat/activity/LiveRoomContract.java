package com.torrovex.cmvideo.chat.activity;

public interface LiveRoomContract {
}
