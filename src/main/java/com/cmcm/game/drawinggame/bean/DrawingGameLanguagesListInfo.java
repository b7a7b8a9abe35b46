/*
 * Parses the language-list reply: the base fields, a countdown, and the language_list array turned
 * into LanguageItem objects. sync_format is not read, so syncType stays 0. Each item takes its id
 * from the "language" key and its name from "language_name". selected is never read from JSON and
 * starts false. DrawingGameProgressInfo also reuses LanguageItem.
 */
package com.cmcm.game.drawinggame.bean;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 请求语言列表信息返回的结果
 */
public class DrawingGameLanguagesListInfo extends DrawingGameBaseInfo {

    /**
     * 倒计时时间
     */
    public long countDownTime;

    public ArrayList<LanguageItem> languageList = new ArrayList<>();

    public static DrawingGameLanguagesListInfo fromJson(JSONObject infoObj) {

        DrawingGameLanguagesListInfo result = new DrawingGameLanguagesListInfo();
        result.gameId = infoObj.optString("game_id");
        result.timeStamp = infoObj.optLong("time");
        result.gameStep = infoObj.optInt("step");

        result.countDownTime = infoObj.optLong("countdown");
        JSONArray languageArray = infoObj.optJSONArray("language_list");
        if (languageArray != null) {
            // Items are collected in a temporary list and appended with a single addAll, so
            // languageList gets nothing until the whole array has been walked. A missing array
            // leaves the list empty.
            ArrayList<LanguageItem> tempList = new ArrayList<>();
            for (int i = 0; i < languageArray.length(); i++) {
                JSONObject languageObj = languageArray.optJSONObject(i);
                // Elements that are not JSON objects are skipped, so the list can be shorter than
                // the array, for example two items from a three-element array that holds one plain
                // string.
                if (languageObj != null) {
                    LanguageItem _languageItem = new LanguageItem();
                    _languageItem.languageId = languageObj.optString("language");
                    _languageItem.languageName = languageObj.optString("language_name");
                    tempList.add(_languageItem);
                }
            }
            result.languageList.addAll(tempList);
        }

        return result;
    }

    @Override
    public String toString() {
        // The list is printed through LanguageItem.toString, so each entry shows its id, name and
        // selected flag.
        return "DrawingGameLanguagesListInfo{" +
                "mCountDownTime=" + countDownTime +
                ", mLanguagesList=" + languageList +
                ", mGameId='" + gameId + '\'' +
                ", mTimeStamp=" + timeStamp +
                ", mGameStep=" + gameStep +
                '}';
    }

    /**
     * 语言选项信息
     */
    public static class LanguageItem {

        /**
         * 语言id
         */
        public String languageId;

        /**
         * 语言名称
         */
        public String languageName;

        /**
         * 是否选中
         */
        public boolean selected;

        @Override
        public String toString() {
            return "LanguageItem{" +
                    "mLanguageId='" + languageId + '\'' +
                    ", mLanguageName='" + languageName + '\'' +
                    ", mIsSelected=" + selected +
                    '}';
        }
    }
}
