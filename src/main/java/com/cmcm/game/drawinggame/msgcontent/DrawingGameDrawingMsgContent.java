/*
 * Carries the drawing step. It has the examiner's identity, the drawn word's language and type,
 * the time left to draw, and an operation type that tells a round start from a correct answer. The
 * String constructor reads every field from one JSON object, submitter data included, whatever the
 * operation type. The two MSG_TYPE constants are the values mOperationType is meant to hold.
 */
package com.cmcm.game.drawinggame.msgcontent;

import android.annotation.SuppressLint;

import com.calvatra.immsgmodel.CMMessageTag;

import org.json.JSONException;
import org.json.JSONObject;

@CMMessageTag("calvatra:gartic_4")
@SuppressLint("ParcelCreator")
public class DrawingGameDrawingMsgContent extends DrawingGameBaseMsgContent {
    public static final int MSG_TYPE_INIT = 1;
    public static final int MSG_TYPE_ANSWER_RIGHT = 2;

    /**
     * The MSG_TYPE_INIT default only survives the no-arg constructor. The String constructor
     * overwrites it with optInt, and an absent operation_type becomes 0, which matches neither
     * constant.
     */
    public int mOperationType = MSG_TYPE_INIT; //操作类型(operation_type, 1游戏初始/2回答正确)
    public String mAskedUid;  //当前出题人id(examiner)
    public String mNickName; //当前出题人昵称(nickname)
    public String mFace;     //当前出题人头像(face)
    public String mLanguageName;    //画的题目的语种名字(language_name)
    public long mCountDownTime; //画画剩余时间(countdown)
    public String mWordType; //题目类型(word_type)
    public String mAnsweredUid; //答对人id(submitter)
    public int mAnsweredScore;  //答对人得分(submitter_integral)

    public DrawingGameDrawingMsgContent() {

    }

    public DrawingGameDrawingMsgContent(String json) {
        try {
            // Only the JSONObject parse can throw. After that, absent keys give empty strings or
            // 0, so a parsed object never holds null strings.
            JSONObject jsonObject = new JSONObject(json);
            mGameStep = jsonObject.optInt("step");
            mGameId = jsonObject.optString("game_id");
            mTimeStamp = jsonObject.optLong("time");
            mSyncType = jsonObject.optInt("sync_format");
            mAskedUid = jsonObject.optString("examiner");
            mNickName = jsonObject.optString("nickname");
            mFace = jsonObject.optString("face");
            mLanguageName = jsonObject.optString("language_name");
            mCountDownTime = jsonObject.optLong("countdown");
            mOperationType = jsonObject.optInt("operation_type");
            mWordType = jsonObject.optString("word_type");
            // submitter and submitter_integral are read even for MSG_TYPE_INIT payloads. When they
            // are absent they become an empty string and 0.
            mAnsweredUid = jsonObject.optString("submitter");
            mAnsweredScore = jsonObject.optInt("submitter_integral");
        } catch (JSONException e) {
            // 解析失败时保留已解析的字段
        }
    }

    @Override
    public String toString() {
        // mLanguageName is parsed but not included in this log string.
        return "DrawingGameDrawingMsgContent{" +
            "mOperationType=" + mOperationType +
            ", mAskedUid='" + mAskedUid + '\'' +
            ", mNickName='" + mNickName + '\'' +
            ", mFace='" + mFace + '\'' +
            ", mCountDownTime=" + mCountDownTime +
            ", mWordType='" + mWordType + '\'' +
            ", mAnsweredUid='" + mAnsweredUid + '\'' +
            ", mAnsweredScore='" + mAnsweredScore + '\'' +
            ", mGameStep=" + mGameStep +
            ", mGameId='" + mGameId + '\'' +
            ", mTimeStamp=" + mTimeStamp +
            ", mSyncType=" + mSyncType +
            '}';
    }
}
