/*
 * Carries the choosing-language step: the examiner's uid, nickname and face, the time left to
 * pick, and the shared step, game_id, time and sync_format. The String constructor fills every
 * field from one JSON object. The no-arg constructor leaves the strings null and the numbers 0 for
 * the caller to set.
 */
package com.cmcm.game.drawinggame.msgcontent;

import android.annotation.SuppressLint;

import com.calvatra.immsgmodel.CMMessageTag;

import org.json.JSONException;
import org.json.JSONObject;

@CMMessageTag("calvatra:gartic_2")
@SuppressLint("ParcelCreator")
public class DrawingGameChoosingLanguageMsgContent extends DrawingGameBaseMsgContent {
    public String mAskedUid;    //当前出题人id(examiner)
    public String mNickName;    //当前出题人昵称(nickname)
    public String mFace;        //当前出题人头像(face)
    public long mCountDownTime; //选择语种剩余时间(countdown)

    public DrawingGameChoosingLanguageMsgContent() {

    }

    public DrawingGameChoosingLanguageMsgContent(String json) {
        // Only the JSONObject parse can throw. Once it succeeds, each opt call gives an empty
        // string or 0 for an absent key instead of failing.
        try {
            JSONObject jsonObject = new JSONObject(json);
            mGameStep = jsonObject.optInt("step");
            mGameId = jsonObject.optString("game_id");
            mTimeStamp = jsonObject.optLong("time");
            mSyncType = jsonObject.optInt("sync_format");
            mAskedUid = jsonObject.optString("examiner");
            mNickName = jsonObject.optString("nickname");
            mFace = jsonObject.optString("face");
            // countdown is read as a long. An absent key yields 0, the same result as an explicit
            // 0.
            mCountDownTime = jsonObject.optLong("countdown");
        } catch (JSONException e) {
            // 解析失败时保留已解析的字段
        }
    }

    @Override
    public String toString() {
        return "DrawingGameChoosingLanguageMsgContent{" +
            "mAskedUid='" + mAskedUid + '\'' +
            ", mNickName='" + mNickName + '\'' +
            ", mFace='" + mFace + '\'' +
            ", mCountDownTime=" + mCountDownTime +
            ", mGameStep=" + mGameStep +
            ", mGameId='" + mGameId + '\'' +
            ", mTimeStamp=" + mTimeStamp +
            ", mSyncType=" + mSyncType +
            '}';
    }
}
