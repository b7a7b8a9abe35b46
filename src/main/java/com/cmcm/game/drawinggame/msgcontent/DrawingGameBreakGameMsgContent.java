/*
 * Holds the drawing game's break-game message. The String constructor copies step, game_id, time
 * and countdown from one JSON object into fields, and toString prints them for logging.
 * sync_format is not read here, so mSyncType stays 0 and is left out of toString.
 */
package com.cmcm.game.drawinggame.msgcontent;

import android.annotation.SuppressLint;

import com.calvatra.immsgmodel.CMMessageTag;

import org.json.JSONException;
import org.json.JSONObject;

@CMMessageTag("calvatra:gartic_0")
@SuppressLint("ParcelCreator")
public class DrawingGameBreakGameMsgContent extends DrawingGameBaseMsgContent{
    public long mCountDownTime; //距离游戏结束时间(countdown)

    public DrawingGameBreakGameMsgContent() {

    }

    /**
     * @param json json字符串
     */
    public DrawingGameBreakGameMsgContent(String json) {
        // Only the JSONObject parse can throw. The opt getters return 0 or an empty string for
        // absent keys, so malformed input leaves every field at its default.
        try {
            JSONObject jsonObject = new JSONObject(json);
            mGameStep = jsonObject.optInt("step");
            mGameId = jsonObject.optString("game_id");
            mTimeStamp = jsonObject.optLong("time");
            mCountDownTime = jsonObject.optLong("countdown");
        } catch (JSONException e) {
            // 解析失败时保留已解析的字段
        }
    }

    @Override
    public String toString() {
        return "DrawingGameBreakGameMsgContent{" +
            "mCountDownTime=" + mCountDownTime +
            ", mGameStep=" + mGameStep +
            ", mGameId='" + mGameId + '\'' +
            ", mTimeStamp=" + mTimeStamp +
            '}';
    }
}
