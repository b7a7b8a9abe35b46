/*
 * Parses the init-game reply into the base fields only: time, game_id, step and sync_format.
 * Missing keys give 0 or an empty string. No extra fields are declared, and toString prints all
 * four values for logging.
 */
package com.cmcm.game.drawinggame.bean;

import org.json.JSONObject;

/**
 * 初始化游戏信息返回的结果
 */
public class DrawingGameInitGameResult extends DrawingGameBaseInfo {

    public static DrawingGameInitGameResult fromJson(JSONObject infoObj) {
        DrawingGameInitGameResult result = new DrawingGameInitGameResult();
        result.timeStamp = infoObj.optLong("time");
        result.gameId = infoObj.optString("game_id");
        result.gameStep = infoObj.optInt("step");
        result.syncType = infoObj.optInt("sync_format");
        return result;
    }

    @Override
    public String toString() {
        return "DrawingGameInitGameResult{" +
                "mGameId='" + gameId + '\'' +
                ", mTimeStamp=" + timeStamp +
                ", mGameStep=" + gameStep +
                ", mSyncType=" + syncType +
                '}';
    }
}
