/*
 * Fetches a user's task coin status from /redPacket/taskCoinStatus by uid. It parses the reply's
 * data object into a flat Result covering the task owner, the gift, gold, the number fields and an
 * optional sponsor. The constructor sets the uid and callback and enables batching before calling
 * build.
 */
package com.torrovex.cmvideo.chat.bonus;

import android.text.TextUtils;

import com.cm.common.common.AsyncActionCallback;
import com.cmcm.live.utils.ServerAddressUtils;
import com.cmcm.user.account.SessionManager;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class TaskBonusStatusMessage extends SessionManager.BaseSessionHttpMsg2 {

    private String uid;

    public TaskBonusStatusMessage(String uid, AsyncActionCallback callback) {
        super(true);
        this.uid = uid;
        setCallback(callback);
        setCanBatch(true);
        build();
    }

    @Override
    public String getBaseUrl() {
        return ServerAddressUtils.getApiBaseUrl() + "/redPacket/taskCoinStatus";
    }

    @Override
    public Map<String, String> getGetTextParam() {
        Map<String, String> list = new HashMap<>();
        list.put("uid", uid);
        return list;
    }

    @Override
    public String getPostTextParam() {
        return null;
    }

    /**
     * Returns 1 only after a Result has been set. Empty content, a missing data object
     * (getJSONObject throws) or any other JSONException returns 2.
     */
    @Override
    public int onRawResultContent(String content) {
        if (TextUtils.isEmpty(content)) {
            return 2;
        }
        try {
            JSONObject res = new JSONObject(content);
            JSONObject data = res.getJSONObject("data");
            Result result = (data == null) ? null : new Result();
            if (result != null) {
                // optString and optInt give an empty string and 0 for missing keys, so these
                // fields are never left null.
                result.uid = data.optString("uid");
                result.name = data.optString("name");
                result.logo = data.optString("logo");
                result.gift = data.optString("gift");
                result.taskType = data.optInt("taskType");
                result.gold = data.optInt("gold");
                result.totalNumber = data.optInt("totalNumber");
                result.completeNumber = data.optInt("completeNumber");
                result.verified = data.optInt("verified");
                result.giftId = data.optString("gift_id");
                JSONObject sponsorInfo = data.optJSONObject("sponsor_info");
                // The sponsor fields stay null when sponsor_info is absent or is not an object,
                // unlike the other string fields.
                if (sponsorInfo != null) {
                    result.sponsorLink = sponsorInfo.optString("link");
                    result.sponsorNickname = sponsorInfo.optString("nickname");
                    result.sponsorFace = sponsorInfo.optString("face");
                }
                result.link = data.optString("link");
            }
            if (result != null) {
                setResultObject(result);
                return 1;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return 2;
    }

    /**
     * Field names mostly match the JSON keys. gift_id maps to giftId, and the link, nickname and
     * face inside sponsor_info map to the sponsor fields.
     */
    public static class Result {
        public String uid;
        public String name;
        public String logo;
        public String gift;
        public int taskType;
        public int gold;
        public int totalNumber;
        public int completeNumber;
        public int verified;
        public String giftId;
        public String sponsorLink;
        public String link;
        public String sponsorNickname;
        public String sponsorFace;
    }
}
