/*
 * Parses a game progress message into one object. It reads the base fields, the examiner's uid,
 * nickname and face, a countdown and the answer, and the sketchpad entries. It builds one language
 * and one word from top-level keys, and turns the userlist array into GroupAudioUser players.
 * Missing arrays give empty lists, and non-object elements are skipped. Several declared fields
 * are not filled by fromJson and keep their defaults: the answerer's uid and score, the
 * draw-or-guess type, autoPrepare, the language and word lists, and pendingPlayers.
 */
package com.cmcm.game.drawinggame.bean;

import com.cmcm.letter.vcall.GroupAudioUser;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 游戏进度信息
 */
public class DrawingGameProgressInfo extends DrawingGameBaseInfo {

    /**
     * 出题人id
     */
    public String askedUid;

    /**
     * 出题人头像
     */
    public String askedFace;

    /**
     * 出题人昵称
     */
    public String askedNickName;

    /**
     * 答题人id
     */
    public String answeredUid;

    /**
     * 答题人得分
     */
    public int answeredScore;

    /**
     * 是我画还是猜
     */
    public int drawingOrAnswerType;

    /**
     * 倒计时
     */
    public long countDownTime;

    /**
     * 正确的答案
     */
    public String correctAnswer;

    /**
     * 是否自动准备
     */
    public boolean autoPrepare;

    /**
     * 画板内容
     */
    public ArrayList<DoodlePadDataInfo> doodleList = new ArrayList<>();

    /**
     * fromJson does not fill either list, so both stay empty after parsing, yet toString still
     * prints them.
     */
    public ArrayList<DrawingGameLanguagesListInfo.LanguageItem> languageList = new ArrayList<>();
    public ArrayList<DrawingGameWordsListInfo.WordItem> wordList = new ArrayList<>();
    /**
     * Both are initialized, so they are non-null even before parsing. fromJson replaces both with
     * fresh items built from top-level keys.
     */
    public DrawingGameLanguagesListInfo.LanguageItem languageItem = new DrawingGameLanguagesListInfo.LanguageItem();
    public DrawingGameWordsListInfo.WordItem wordItem = new DrawingGameWordsListInfo.WordItem();

    /**
     * 玩家列表信息数据
     */
    public ArrayList<GroupAudioUser> playersList = new ArrayList<>();

    /**
     * Not read by fromJson and not printed by toString.
     */
    public ArrayList<GroupAudioUser> pendingPlayers = new ArrayList<>();

    public static DrawingGameProgressInfo fromJson(JSONObject infoObj) {

        DrawingGameProgressInfo result = new DrawingGameProgressInfo();
        result.timeStamp = infoObj.optLong("time");
        result.gameId = infoObj.optString("game_id");
        result.gameStep = infoObj.optInt("step");
        // The "examiner" key supplies askedUid. The nickname and face come from top-level keys of
        // the same message, not from userlist.
        result.askedUid = infoObj.optString("examiner");
        result.askedNickName = infoObj.optString("nickname");
        result.askedFace = infoObj.optString("face");

        result.countDownTime = infoObj.optLong("countdown");
        result.correctAnswer = infoObj.optString("answer");

        result.syncType = infoObj.optInt("sync_format");

        // 解析画板内容
        JSONArray sketchpadArray = infoObj.optJSONArray("sketchpad");
        // Same per-entry parsing as DoodlePadSyncResult.fromJson. A missing sketchpad array leaves
        // doodleList empty.
        if (sketchpadArray != null) {
            for (int i = 0; i < sketchpadArray.length(); i++) {
                JSONObject _sketchpad = sketchpadArray.optJSONObject(i);
                if (_sketchpad != null) {
                    DoodlePadDataInfo doodlePadDataInfo = new DoodlePadDataInfo();
                    doodlePadDataInfo.doodlePosition = _sketchpad.optInt("doodle_position");
                    doodlePadDataInfo.doodleContent = _sketchpad.optString("doodle_content");
                    result.doodleList.add(doodlePadDataInfo);
                }
            }
        }


        // The language and word come flat from the message root, not from nested objects. Absent
        // keys give empty strings, and selected stays false on both items.
        DrawingGameLanguagesListInfo.LanguageItem _languageItem = new DrawingGameLanguagesListInfo.LanguageItem();
        _languageItem.languageId = infoObj.optString("language");
        _languageItem.languageName = infoObj.optString("language_name");
        result.languageItem = _languageItem;

        DrawingGameWordsListInfo.WordItem _wordItem = new DrawingGameWordsListInfo.WordItem();
        _wordItem.wordType = infoObj.optString("word_type");
        _wordItem.wordId = infoObj.optString("word_id");
        _wordItem.word = infoObj.optString("word");
        result.wordItem = _wordItem;


        // Players are appended in array order, and elements that are not JSON objects are skipped.
        // A missing userlist leaves playersList empty.
        JSONArray playersArray = infoObj.optJSONArray("userlist");
        if (playersArray != null) {
            for (int i = 0; i < playersArray.length(); i++) {
                JSONObject _playerObj = playersArray.optJSONObject(i);
                if (_playerObj != null) {
                    GroupAudioUser _groupAudioUser = new GroupAudioUser();

                    // JSON key names differ from field names here: position goes to index,
                    // gift_num to seatNo, and integral to gameScore.
                    _groupAudioUser.uid = _playerObj.optString("uid");
                    _groupAudioUser.nickname = _playerObj.optString("nickname");
                    _groupAudioUser.face = _playerObj.optString("face");
                    _groupAudioUser.index = _playerObj.optInt("position");
                    _groupAudioUser.seatNo = _playerObj.optInt("gift_num");
                    _groupAudioUser.gameScore = _playerObj.optInt("integral");
                    result.playersList.add(_groupAudioUser);
                }
            }
        }

        return result;
    }

    @Override
    public String toString() {
        // Only the player count is printed, not each player, and a null list prints as the text
        // null.
        return "DrawingGameProgressInfo{" +
                "mAskedUid='" + askedUid + '\'' +
                ", mAskedFace='" + askedFace + '\'' +
                ", mAskedNickName='" + askedNickName + '\'' +
                ", mAnsweredUid='" + answeredUid + '\'' +
                ", mAnsweredScore=" + answeredScore +
                ", mDrawingOrAnswerType=" + drawingOrAnswerType +
                ", mCountDownTime=" + countDownTime +
                ", mCorrectAnswer='" + correctAnswer + '\'' +
                ", mAutoPrepare=" + autoPrepare +
                ", mLanguageList=" + languageList +
                ", mWordList=" + wordList +
                ", mLanguageItem=" + languageItem +
                ", mWordItem=" + wordItem +
                ", mPlayersList=" + (playersList == null ? "null" : playersList.size()) +
                ", mGameId='" + gameId + '\'' +
                ", mTimeStamp=" + timeStamp +
                ", mGameStep=" + gameStep +
                ", mSyncType=" + syncType +
                '}';
    }


}
