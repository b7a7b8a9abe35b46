/*
 * Parses the submit-answer reply: the base time, game_id and step, plus is_right stored as an int
 * in result. A missing key gives 0. sync_format is not read here, so syncType stays 0.
 */
package com.cmcm.game.drawinggame.bean;

import org.json.JSONObject;

/**
 * 提交答案返回的结果
 */
public class DrawingGameSubmitAnswerResult extends DrawingGameBaseInfo {

    public int result;

    public static DrawingGameSubmitAnswerResult fromJson(JSONObject infoObj) {

        // This local variable has the same name as the int field, so result.result refers to the
        // field of the new object.
        DrawingGameSubmitAnswerResult result = new DrawingGameSubmitAnswerResult();
        result.timeStamp = infoObj.optLong("time");
        result.gameId = infoObj.optString("game_id");
        result.gameStep = infoObj.optInt("step");
        result.result = infoObj.optInt("is_right");
        return result;
    }

    @Override
    public String toString() {
        return "DrawingGameSubmitAnswerResult{" +
                "mResult=" + result +
                ", mGameId='" + gameId + '\'' +
                ", mTimeStamp=" + timeStamp +
                ", mGameStep=" + gameStep +
                '}';
    }
}
