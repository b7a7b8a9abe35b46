/*
 * Carries the end-of-round step. It has the examiner's identity, the countdown to the next round,
 * the word's type and language, and the correct answer. It also has a score list built from
 * integral_info. The String constructor reads the header fields first, then turns each
 * integral_info entry into a GroupAudioUser that carries only a uid and a score. toString prints
 * everything for logging.
 */
package com.cmcm.game.drawinggame.msgcontent;

import android.annotation.SuppressLint;

import com.cmcm.letter.vcall.GroupAudioUser;
import com.calvatra.immsgmodel.CMMessageTag;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@CMMessageTag("calvatra:gartic_5")
@SuppressLint("ParcelCreator")
public class DrawingGameEndOfRoundMsgContent extends DrawingGameBaseMsgContent {
    public String mAskedUid;    //当前出题人id(examiner)
    public String mNickName;    //当前出题人昵称(nickname)
    public String mFace;        //当前出题人头像(face)
    public long mCountDownTime; //距离下回合开始时间(countdown)
    public String mWordType;    //题目类型(word_type)
    public String mLanguageName;//画的题目的语种名字(language_name)
    public String mCorrectAnswer;   //本局正确答案(answer)
    /**
     * Each parsed element has only uid and gameScore set. Every other GroupAudioUser field keeps
     * that class's defaults.
     */
    public ArrayList<GroupAudioUser> mPlayersList = new ArrayList<>(); //当前所有玩家(integral_info)

    public DrawingGameEndOfRoundMsgContent() {

    }

    public DrawingGameEndOfRoundMsgContent(String json) {
        try {
            JSONObject jsonObject = new JSONObject(json);
            mGameStep = jsonObject.optInt("step");
            mGameId = jsonObject.optString("game_id");
            mTimeStamp = jsonObject.optLong("time");
            mSyncType = jsonObject.optInt("sync_format");
            mAskedUid = jsonObject.optString("examiner");
            mNickName = jsonObject.optString("nickname");
            mFace = jsonObject.optString("face");
            mCountDownTime = jsonObject.optLong("countdown");
            mWordType = jsonObject.optString("word_type");
            mLanguageName = jsonObject.optString("language_name");
            mCorrectAnswer = jsonObject.optString("answer");
            // If integral_info is absent or is not an array, nothing is added and mPlayersList
            // stays empty.
            JSONArray playerArray = jsonObject.optJSONArray("integral_info");
            if (null != playerArray) {
                GroupAudioUser audioUser;
                // Entries are kept in array order. For example, [{"uid":"a","integral":5}, 7,
                // {"uid":"b"}] gives two players: a with score 5 and b with score 0, and the
                // number 7 is skipped.
                for (int i = 0; i < playerArray.length(); i++) {
                    JSONObject jsonPlayer = playerArray.optJSONObject(i);
                    if (null != jsonPlayer) {
                        // A fresh object is created for each entry, so the list elements never
                        // share state.
                        audioUser = new GroupAudioUser();
                        audioUser.uid = jsonPlayer.optString("uid");
                        audioUser.gameScore = jsonPlayer.optInt("integral");
                        mPlayersList.add(audioUser);
                    }
                }
            }
        } catch (JSONException e) {
            // 解析失败时保留已解析的字段
        }
    }

    @Override
    public String toString() {
        return "DrawingGameEndOfRoundMsgContent{" +
            "mAskedUid='" + mAskedUid + '\'' +
            ", mNickName='" + mNickName + '\'' +
            ", mFace='" + mFace + '\'' +
            ", mCountDownTime=" + mCountDownTime +
            ", mWordType='" + mWordType + '\'' +
            ", mLanguageName='" + mLanguageName + '\'' +
            ", mPlayersList=" + mPlayersList +
            ", mGameStep=" + mGameStep +
            ", mGameId='" + mGameId + '\'' +
            ", mTimeStamp=" + mTimeStamp +
            ", mSyncType=" + mSyncType +
            ", mCorrectAnswer=" + mCorrectAnswer +
            '}';
    }
}
