/*
 * A signed HTTP POST request that opens a task bonus box for a video and parses the server's
 * reward reply. The constructor stores the four ids, then runs the base-class steps addSignature,
 * setCallback and build. getBaseUrl and getPostTextParam supply the endpoint and the signed body.
 * onRawResultContent turns the reply's "data" object into a TaskBonusRewardMessages, hands it to
 * setResultObject and returns 1, or returns 2 when the reply is empty or cannot be parsed.
 */
package com.torrovex.cmvideo.chat.taskbonus;

import android.text.TextUtils;

import com.cm.common.common.AsyncActionCallback;
import com.cmcm.live.utils.ServerAddressUtils;
import com.cmcm.user.account.SessionManager;
import com.torrovex.cmvideo.chat.SignatureGen;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class TaskBonusDetailMessages extends SessionManager.BaseSessionHttpMsg2 {

    private String tuid;
    private String videoUid;
    private String videoId;
    private String boxId;

    /**
     * The ids are assigned before the base-class calls below, so any of those calls that reads the
     * overridden getters already sees them.
     */
    public TaskBonusDetailMessages(String tuid, String videoUid, String videoId, String boxId, AsyncActionCallback callback) {
        super(true);
        this.tuid = tuid;
        this.videoUid = videoUid;
        this.videoId = videoId;
        this.boxId = boxId;
        addSignature();
        setCallback(callback);
        build();
    }

    @Override
    public String getBaseUrl() {
        return ServerAddressUtils.getApiBaseUrl() + "/Studio/openBox";
    }

    @Override
    public Map<String, String> getGetTextParam() {
        // No GET parameters are supplied; the ids travel only in the POST body built below.
        return null;
    }

    @Override
    public String getPostTextParam() {
        // The four ids go under the server's field names, and SignatureGen.buildSignedParams turns
        // the map into the signed body string.
        HashMap<String,String> map = new HashMap<String, String>();
        map.put("tuid", tuid);
        map.put("video_uid", videoUid);
        map.put("videoid", videoId);
        map.put("boxid", boxId);
        return SignatureGen.buildSignedParams(map);
    }

    @Override
    public int onRawResultContent(String result) {
        // A null or empty reply fails with 2 without being parsed.
        if (TextUtils.isEmpty(result)) {
            return 2;
        } else {
            try {
                JSONObject datas = new JSONObject(result);
                // getJSONObject throws JSONException when "data" is missing or is not an object;
                // the catch below then leads to the final return of 2.
                JSONObject dataObject = datas.getJSONObject("data");
                TaskBonusRewardMessages rewardMessages = null;
                if (dataObject != null) {
                    rewardMessages = new TaskBonusRewardMessages();
                    // optInt and optString fall back to 0 and "" for absent keys, so a reply with
                    // only some fields still yields a result object.
                    rewardMessages.canSendGift = dataObject.optInt("is_can_send_gift");
                    rewardMessages.win = dataObject.optInt("win");
                    rewardMessages.phase = dataObject.optInt("phase");
                    rewardMessages.taskSchedule = dataObject.optInt("task_schedule");
                    rewardMessages.giftId = dataObject.optString("giftId");
                    rewardMessages.finanType = dataObject.optInt("finanType");
                    rewardMessages.img = dataObject.optString("img");
                    rewardMessages.num = dataObject.optInt("num");
                    rewardMessages.text = dataObject.optString("text");
                    rewardMessages.values = dataObject.optInt("values");
                    rewardMessages.boxPhase = dataObject.optInt("box_phase");
                    rewardMessages.status = dataObject.optInt("status");
                    rewardMessages.remainGold = dataObject.optInt("remainGold");
                }
                if (rewardMessages != null) {
                    setResultObject(rewardMessages);
                    return 1;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return 2;
    }

    /**
     * Reward fields copied one-to-one from the reply's "data" object; flags and counts stay as the
     * raw ints the server sent.
     */
    public static class TaskBonusRewardMessages {
        public int canSendGift;
        public int win;
        public int phase;
        public int taskSchedule;
        public String giftId;
        public int finanType;
        public String img;
        public int num;
        public String text;
        public int values;
        public int boxPhase;
        public int status;
        public int remainGold;

        /**
         * True only for exactly 1, e.g. 0 or 2 both give false.
         */
        public final boolean isCanSendGift() {
            return (canSendGift == 1);
        }
    }
}
