/*
 * Parses the word-list reply: the base fields, a countdown, the language name, and the title_list
 * array turned into WordItem entries with id, word and type. sync_format is not read, so syncType
 * stays 0. DrawingGameProgressInfo also reuses WordItem, as the single chosen word.
 */
package com.cmcm.game.drawinggame.bean;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 单词列表
 */
public class DrawingGameWordsListInfo extends DrawingGameBaseInfo {

    /**
     * 倒计时时间
     */
    public long countDownTime;

    /**
     * 单词列表
     */
    public ArrayList<WordItem> wordList = new ArrayList<>();

    /**
     * 语言名称
     */
    public String languageName;

    public static DrawingGameWordsListInfo fromJson(JSONObject infoObj) {
        DrawingGameWordsListInfo result = new DrawingGameWordsListInfo();
        result.gameId = infoObj.optString("game_id");
        result.timeStamp = infoObj.optLong("time");
        result.gameStep = infoObj.optInt("step");

        result.countDownTime = infoObj.optLong("countdown");
        result.languageName = infoObj.optString("language_name");
        JSONArray wordArray = infoObj.optJSONArray("title_list");
        if (wordArray != null) {
            // Items are gathered in a temporary list and added with one addAll. Non-object
            // elements are skipped, and a missing array leaves wordList empty.
            ArrayList<WordItem> tempList = new ArrayList<>();
            for (int i = 0; i < wordArray.length(); i++) {
                JSONObject wordObj = wordArray.optJSONObject(i);
                if (wordObj != null) {
                    WordItem _wordItem = new WordItem();
                    _wordItem.wordId = wordObj.optString("word_id");
                    _wordItem.word = wordObj.optString("word");
                    _wordItem.wordType = wordObj.optString("word_type");

                    tempList.add(_wordItem);
                }
            }
            result.wordList.addAll(tempList);
        }

        return result;
    }

    @Override
    public String toString() {
        // WordItem does not override toString, so each list entry prints in Object's default
        // class-name-and-hash form.
        return "DrawingGameWordsListInfo{" +
                "mCountDownTime=" + countDownTime +
                ", mWordsList=" + wordList +
                ", mLanguageName='" + languageName + '\'' +
                ", mGameId='" + gameId + '\'' +
                ", mTimeStamp=" + timeStamp +
                ", mGameStep=" + gameStep +
                '}';
    }

    /**
     * Holds one word choice. selected is never set by parsing and starts false.
     */
    public static class WordItem {

        /**
         * 单词id
         */
        public String wordId;

        /**
         * 单词名称
         */
        public String word;

        /**
         * 类型
         */
        public String wordType;

        /**
         * 是否选中
         */
        public boolean selected;
    }
}
