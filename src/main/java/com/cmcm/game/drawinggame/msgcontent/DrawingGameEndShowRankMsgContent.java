/*
 * Carries the final ranking screen of a game: the countdown to the game's end and the ranked
 * player list from "ranks". The String constructor reads the shared step, game_id, time and
 * sync_format, then builds one GroupAudioUser per object entry, in array order with no re-sorting.
 * Several ranking values are stored in GroupAudioUser fields with different names, so any reader
 * of this list must use the same field mapping.
 */
package com.cmcm.game.drawinggame.msgcontent;

import android.annotation.SuppressLint;

import com.cmcm.letter.vcall.GroupAudioUser;
import com.calvatra.immsgmodel.CMMessageTag;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@CMMessageTag("calvatra:gartic_6")
@SuppressLint("ParcelCreator")
public class DrawingGameEndShowRankMsgContent extends DrawingGameBaseMsgContent {
    public long mCountDownTime; //距离游戏结束时间(countdown)
    public ArrayList<GroupAudioUser> mPlayersList = new ArrayList<>(); //当前所有玩家(ranks)

    public DrawingGameEndShowRankMsgContent() {

    }

    public DrawingGameEndShowRankMsgContent(String json) {
        try {
            JSONObject jsonObject = new JSONObject(json);
            mGameStep = jsonObject.optInt("step");
            mGameId = jsonObject.optString("game_id");
            mTimeStamp = jsonObject.optLong("time");
            mSyncType = jsonObject.optInt("sync_format");
            mCountDownTime = jsonObject.optLong("countdown");
            // If ranks is absent or is not an array, mPlayersList stays empty. Entries that are
            // not objects are skipped.
            JSONArray playerArray = jsonObject.optJSONArray("ranks");
            if (null != playerArray) {
                GroupAudioUser audioUser;
                for (int i = 0; i < playerArray.length(); i++) {
                    JSONObject jsonPlayer = playerArray.optJSONObject(i);
                    if (null != jsonPlayer) {
                        // Each entry gets a new object. Any key absent from an entry leaves that
                        // field as an empty string or 0.
                        audioUser = new GroupAudioUser();
                        audioUser.uid = jsonPlayer.optString("uid");
                        audioUser.gameScore = jsonPlayer.optInt("integral");
                        audioUser.face = jsonPlayer.optString("face");
                        audioUser.nickname = jsonPlayer.optString("nickname");
                        // rank goes to level4, gift_num goes to seatNo, and icon goes to
                        // extraInfo. Code that shows this list has to read those same fields.
                        audioUser.level4 = jsonPlayer.optInt("rank");
                        audioUser.seatNo = jsonPlayer.optInt("gift_num");
                        audioUser.extraInfo = jsonPlayer.optString("icon");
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
        return "DrawingGameEndShowRankMsgContent{" +
            "mCountDownTime=" + mCountDownTime +
            ", mPlayersList=" + mPlayersList +
            ", mGameStep=" + mGameStep +
            ", mGameId='" + mGameId + '\'' +
            ", mTimeStamp=" + mTimeStamp +
            ", mSyncType=" + mSyncType +
            '}';
    }
}
