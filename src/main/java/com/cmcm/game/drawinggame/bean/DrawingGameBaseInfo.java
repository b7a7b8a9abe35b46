package com.cmcm.game.drawinggame.bean;

/**
 * 画画游戏消息的基础信息
 */
public class DrawingGameBaseInfo {

    /**
     * 时间戳
     */
    public long timeStamp;

    /**
     * 游戏id
     */
    public String gameId;

    /**
     * 游戏步骤描述
     */
    public int gameStep;

    /**
     * 同步数据类型, 取值sync_format字段
     */
    public int syncType;
}
