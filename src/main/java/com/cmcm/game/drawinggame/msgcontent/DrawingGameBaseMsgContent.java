package com.cmcm.game.drawinggame.msgcontent;

import android.annotation.SuppressLint;

import com.calvatra.immsgmodel.CMBaseMsgContent;

/**
 * Drawing类型游戏消息内容基类
 */
@SuppressLint("ParcelCreator")
public class DrawingGameBaseMsgContent extends CMBaseMsgContent {

    public String mGameId;  //通用参数 - 游戏id(game_id)
    public int mGameStep;   //通用参数 - 游戏步骤(step)
    /**
     * Each subclass fills these from its own JSON. A key that a subclass never reads keeps its
     * Java default: 0 for numbers, null for mGameId.
     */
    public int mSyncType;    //通用参数 - 同步类型(sync_format)
    public long mTimeStamp; //通用参数 - 时间戳 (time)

}
