/*
 * Models one doodle-pad stroke message in both directions. The String constructor decodes an
 * incoming payload into the drawer uid, doodle position and doodle JSON. sendMsg builds an
 * outgoing payload for the current account, marks this instance as the sender's own message, and
 * hands the JSON text to the inherited sendMsgToChatRoom. toString logs only the doodle length,
 * not its content.
 */
package com.cmcm.game.drawinggame.msgcontent;

import android.annotation.SuppressLint;
import android.os.SystemClock;
import android.text.TextUtils;

import com.cmcm.user.account.AccountManager;
import com.calvatra.immsgmodel.CMMessageTag;

import org.json.JSONException;
import org.json.JSONObject;

@CMMessageTag("calvatra:doodlepadmsg")
@SuppressLint("ParcelCreator")
public class DrawingGameDoodlePadMsgContent extends DrawingGameBaseMsgContent {
    public String mDrawingUid; //画家uid
    public int mDoodlePosition; //涂鸦位置信息
    public String mDoodleJson; //涂鸦详细信息

    public DrawingGameDoodlePadMsgContent() {

    }

    /**
     * step is not read here, so mGameStep stays 0. doodle_position is read, but sendMsg never
     * writes it, so messages from sendMsg decode it as 0.
     */
    public DrawingGameDoodlePadMsgContent(String json) {
        try {
            JSONObject jsonObject = new JSONObject(json);
            mGameId = jsonObject.optString("game_id");
            mTimeStamp = jsonObject.optLong("time");
            mSyncType = jsonObject.optInt("sync_format");
            mDrawingUid = jsonObject.optString("draw_uid");
            mDoodlePosition = jsonObject.optInt("doodle_position");
            mDoodleJson = jsonObject.optString("doodle_content");
        } catch (JSONException e) {
            // 解析失败时保留已解析的字段
        }
    }

    /**
     * The payload takes its uid and nickname from AccountManager, not from this object's fields,
     * and it carries no sync_format or doodle_position.
     */
    public void sendMsg(String gameId, String doodleInfo,boolean isMaster) {
        JSONObject json = new JSONObject();
        try {
            json.put("game_id", gameId);
            json.put("draw_uid", AccountManager.getInstance().getUserId());
            json.put("draw_nickname", AccountManager.getInstance().getCurrentAccount().nickname);
            // elapsedRealtime counts milliseconds since device boot, not wall-clock time, so these
            // stamps only compare within one device's uptime.
            json.put("time", SystemClock.elapsedRealtime());
            json.put("doodle_content", doodleInfo);

            // Both flags are set on this instance before the JSON text is passed on, and only when
            // every put succeeded.
            setIsMine(true);
            mIsMaster = isMaster;

            sendMsgToChatRoom(json.toString());
        } catch (JSONException e) {
            // If building the JSON fails, the error is printed and nothing is sent.
            e.printStackTrace();
        }
    }

    @Override
    public String toString() {
        return "DrawingGameDoodlePadMsgContent{" +
            "mGameId='" + mGameId + '\'' +
            ", mTimeStamp=" + mTimeStamp +
            ", mDrawingUid='" + mDrawingUid + '\'' +
            ", mSyncType='" + mSyncType + '\'' +
            ", mDoodleJson.size='" + (TextUtils.isEmpty(mDoodleJson) ? "empty" : mDoodleJson.length()) + '\'' +
            '}';
    }
}
