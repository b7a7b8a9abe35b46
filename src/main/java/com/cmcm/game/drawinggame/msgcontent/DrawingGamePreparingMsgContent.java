/*
 * Carries the preparing step of a game. It has the examiner's uid, nickname and face, plus an init
 * type that records whether the game was asked for or started by itself. The String constructor
 * reads all fields from one JSON object, and isAutoPrepare turns the init type into a yes/no
 * answer.
 */
package com.cmcm.game.drawinggame.msgcontent;

import android.annotation.SuppressLint;

import com.calvatra.immsgmodel.CMMessageTag;

import org.json.JSONException;
import org.json.JSONObject;

@CMMessageTag("calvatra:gartic_1")
@SuppressLint("ParcelCreator")
public class DrawingGamePreparingMsgContent extends DrawingGameBaseMsgContent {

    public static final int INIT_TYPE_MANUAL = 1; //主动申请
    public static final int INIT_TYPE_AUTO = 2; //自动开始

    /**
     * INIT_TYPE_MANUAL applies only to objects built with the no-arg constructor. The String
     * constructor replaces it, and an absent type becomes 0.
     */
    public int mInitType = INIT_TYPE_MANUAL; //消息类型(type)
    public String mUid;         //出题人Uid(examiner)
    public String mNickName;    //出题人昵称(nickname)
    public String mFace;        //出题人头像(face)

    public DrawingGamePreparingMsgContent() {

    }

    public DrawingGamePreparingMsgContent(String json) {
        try {
            JSONObject jsonObject = new JSONObject(json);
            // type is read before the shared fields. A parse failure happens earlier, leaving
            // mInitType at INIT_TYPE_MANUAL.
            mInitType = jsonObject.optInt("type");
            mGameStep = jsonObject.optInt("step");
            mGameId = jsonObject.optString("game_id");
            mTimeStamp = jsonObject.optLong("time");
            mSyncType = jsonObject.optInt("sync_format");
            mUid = jsonObject.optString("examiner");
            mNickName = jsonObject.optString("nickname");
            mFace = jsonObject.optString("face");
        } catch (JSONException e) {
            // 解析失败时保留已解析的字段
        }
    }

    /**
     * True only when the type equals INIT_TYPE_AUTO, that is 2. A type of 1, 0 from an absent key,
     * or any other number gives false.
     */
    public boolean isAutoPrepare() {
        return mInitType == INIT_TYPE_AUTO;
    }

    @Override
    public String toString() {
        return "DrawingGamePreparingMsgContent{" +
            "mUid='" + mUid + '\'' +
            ", mNickName='" + mNickName + '\'' +
            ", mFace='" + mFace + '\'' +
            ", mInitType=" + mInitType +
            ", mGameStep=" + mGameStep +
            ", mSyncType=" + mSyncType +
            ", mGameId='" + mGameId + '\'' +
            ", mTimeStamp=" + mTimeStamp +
            '}';
    }
}
