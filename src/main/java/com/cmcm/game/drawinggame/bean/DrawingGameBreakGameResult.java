/*
 * Parses the break-game reply into the shared base fields, reading only time, game_id and step.
 * sync_format is not read, so syncType stays 0. toString prints those three fields for logging.
 */
package com.cmcm.game.drawinggame.bean;

import org.json.JSONObject;

/**
 * 中断游戏返回的结果
 */
public class DrawingGameBreakGameResult extends DrawingGameBaseInfo {

    public static DrawingGameBreakGameResult fromJson(JSONObject infoObj) {

        DrawingGameBreakGameResult result = new DrawingGameBreakGameResult();
        result.timeStamp = infoObj.optLong("time");
        result.gameId = infoObj.optString("game_id");
        result.gameStep = infoObj.optInt("step");
        return result;
    }

    @Override
    public String toString() {
        return "DrawingGameBreakGameResult{" +
                "mGameId='" + gameId + '\'' +
                ", mTimeStamp=" + timeStamp +
                ", mGameStep=" + gameStep +
                '}';
    }
}
