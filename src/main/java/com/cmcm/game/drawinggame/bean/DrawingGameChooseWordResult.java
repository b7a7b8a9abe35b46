/*
 * Parses the reply to choosing a word: the base fields, plus countdown, language name, word type
 * and word, with sync_format stored in syncType. Missing keys fall back to org.json's opt
 * defaults, which are 0 for numbers and an empty string for text. So no String field is null after
 * fromJson.
 */
package com.cmcm.game.drawinggame.bean;

import org.json.JSONObject;

/**
 * 选择单词返回的结果
 */
public class DrawingGameChooseWordResult extends DrawingGameBaseInfo {

    /**
     * 倒计时时间
     */
    public long countDownTime;

    /**
     * 语言名称
     */
    public String languageName;

    /**
     * 单词类型
     */
    public String wordType;

    /**
     * 单词内容
     */
    public String word;

    public static DrawingGameChooseWordResult fromJson(JSONObject infoObj) {

        DrawingGameChooseWordResult result = new DrawingGameChooseWordResult();
        result.timeStamp = infoObj.optLong("time");
        result.gameId = infoObj.optString("game_id");
        result.gameStep = infoObj.optInt("step");

        result.countDownTime = infoObj.optLong("countdown");
        result.languageName = infoObj.optString("language_name");
        result.wordType = infoObj.optString("word_type");
        result.word = infoObj.optString("word");

        result.syncType = infoObj.optInt("sync_format");
        return result;
    }

    /**
     * Log labels keep an m prefix, and the word field is labelled mWordName, so searches through
     * logs must use these labels rather than the field names.
     */
    @Override
    public String toString() {
        return "DrawingGameChooseWordResult{" +
                "mCountDownTime=" + countDownTime +
                ", mLanguageName='" + languageName + '\'' +
                ", mWordType='" + wordType + '\'' +
                ", mWordName='" + word + '\'' +
                ", mGameId='" + gameId + '\'' +
                ", mTimeStamp=" + timeStamp +
                ", mGameStep=" + gameStep +
                ", mSyncType=" + syncType +
                '}';
    }
}
