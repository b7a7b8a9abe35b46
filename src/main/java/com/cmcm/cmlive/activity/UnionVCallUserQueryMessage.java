/*
 * Fetches and parses participant details of a multi-guest video call for one video id. getBaseUrl
 * and getGetTextParam define a request whose only parameter is vid; onRawResultContent turns the
 * response body into a UnionVCallUserInfo through parseUserInfo and stores it with
 * setResultObject. The response's data array is read as one host entry plus up to two guest
 * entries, and a result counts only when a guest uid was found.
 */
package com.cmcm.cmlive.activity;

import android.text.TextUtils;

import com.cmcm.live.utils.ServerAddressUtils;
import com.cmcm.user.account.SessionManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UnionVCallUserQueryMessage extends SessionManager.BaseSessionHttpMsg2 {
    private String vid;

    /**
     * Flat holder for a host slot and two guest slots; each slot's fields come from one data
     * entry, and stream width and height are taken from the first guest entry only. A top-3 list
     * stays null when its entry has no contribution_top3 array.
     */
    public static class UnionVCallUserInfo {
        public int secondGuestInterviewHeight;
        public int streamWidth;
        public int streamHeight;
        public long secondGuestGroupDivideCoin;
        public List<String> secondGuestContributionTop3;
        public String hostUid;
        public long hostGroupDivideCoin;
        public List<String> hostContributionTop3;
        public String guestUid;
        public long guestLevel;
        public String guestNickname;
        public String guestFaceUrl;
        public long guestContribution;
        public int guestVerifyType;
        public long guestCurrentExp;
        public int guestInterviewX;
        public int guestInterviewY;
        public int guestInterviewWidth;
        public int guestInterviewHeight;
        public long guestGroupDivideCoin;
        public List<String> guestContributionTop3;
        public String secondGuestUid;
        public long secondGuestLevel;
        public String secondGuestNickname;
        public String secondGuestFaceUrl;
        public long secondGuestContribution;
        public int secondGuestVerifyType;
        public long secondGuestCurrentExp;
        public int secondGuestInterviewX;
        public int secondGuestInterviewY;
        public int secondGuestInterviewWidth;
    }

    @Override
    public String getBaseUrl() {
        return ServerAddressUtils.getApiBaseUrl() + "/tqav/getNewTqavInfoV2";
    }

    @Override
    public Map<String, String> getGetTextParam() {
        Map<String, String> params = new HashMap<>();
        params.put("vid", this.vid);
        return params;
    }

    /**
     * Returns 1 when status is 200 and parseUserInfo yields a result, otherwise 2; an empty
     * payload, malformed JSON, a missing status or data field, or a non-200 status all give 2.
     * setResultObject is called on both outcomes, with null on failure.
     */
    @Override
    public int onRawResultContent(String payload) {
        UnionVCallUserInfo info = null;
        int statusFail = 2;
        if (!TextUtils.isEmpty(payload)) {
            try {
                JSONObject json_root = new JSONObject(payload);
                if (json_root.getInt("status") == 200) {
                    info = UnionVCallUserQueryMessage.parseUserInfo(json_root.getJSONArray("data"));
                    if (info != null) {
                        statusFail = 1;
                    }
                }
            } catch (JSONException e) {
            }
        }
        setResultObject(info);
        return statusFail;
    }

    /**
     * Walks the array in order and sorts entries by role: any entry with isBroadcaster 1 fills the
     * host fields (a later one overwrites them), the first other entry fills the guest slot, the
     * next fills the second-guest slot, and any further entries are dropped. Example: [host, A, B,
     * C] gives host, guest A, second guest B, with C ignored.
     */
    public static UnionVCallUserInfo parseUserInfo(JSONArray jsonArray) {
        if (jsonArray == null) {
            return null;
        }
        UnionVCallUserInfo userInfo = new UnionVCallUserInfo();
        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject obj_data = (JSONObject) jsonArray.opt(i);
            if (obj_data.optInt("isBroadcaster") == 1) {
                userInfo.hostUid = obj_data.optString("uid", "");
                userInfo.hostGroupDivideCoin = obj_data.optLong("group_divide_coin", 0);
                JSONArray json_info = obj_data.optJSONArray("contribution_top3");
                if (json_info != null) {
                    userInfo.hostContributionTop3 = new ArrayList<>();
                    for (int j = 0; j < json_info.length(); j++) {
                        userInfo.hostContributionTop3.add(json_info.optString(j));
                    }
                }
            } else if (TextUtils.isEmpty(userInfo.guestUid)) {
                userInfo.guestUid = obj_data.optString("uid", "");
                // A missing level defaults to 1; other numbers default to 0 and strings to empty.
                userInfo.guestLevel = obj_data.optLong("level", 1);
                userInfo.guestNickname = obj_data.optString("nickname", "");
                userInfo.guestFaceUrl = obj_data.optString("faceUrl", "");
                userInfo.guestContribution = obj_data.optLong("contribution", 0);
                userInfo.guestVerifyType = obj_data.optInt("verify_type", 0);
                userInfo.guestCurrentExp = obj_data.optLong("currentExp", 0);
                userInfo.guestInterviewX = obj_data.optInt("interviewx", 0);
                userInfo.guestInterviewY = obj_data.optInt("interviewy", 0);
                userInfo.guestInterviewWidth = obj_data.optInt("interviewwidth", 0);
                userInfo.guestInterviewHeight = obj_data.optInt("interviewheight", 0);
                userInfo.streamWidth = obj_data.optInt("streamwidth", 0);
                userInfo.streamHeight = obj_data.optInt("streamheight", 0);
                userInfo.guestGroupDivideCoin = obj_data.optLong("group_divide_coin", 0);
                JSONArray json_info = obj_data.optJSONArray("contribution_top3");
                if (json_info != null) {
                    userInfo.guestContributionTop3 = new ArrayList<>();
                    for (int j = 0; j < json_info.length(); j++) {
                        userInfo.guestContributionTop3.add(json_info.optString(j));
                    }
                }
            } else if (TextUtils.isEmpty(userInfo.secondGuestUid)) {
                userInfo.secondGuestUid = obj_data.optString("uid", "");
                userInfo.secondGuestInterviewX = obj_data.optInt("interviewx", 0);
                userInfo.secondGuestInterviewY = obj_data.optInt("interviewy", 0);
                userInfo.secondGuestInterviewWidth = obj_data.optInt("interviewwidth", 0);
                userInfo.secondGuestInterviewHeight = obj_data.optInt("interviewheight", 0);
                userInfo.secondGuestLevel = obj_data.optLong("level", 1);
                userInfo.secondGuestNickname = obj_data.optString("nickname", "");
                userInfo.secondGuestFaceUrl = obj_data.optString("faceUrl", "");
                userInfo.secondGuestContribution = obj_data.optLong("contribution", 0);
                userInfo.secondGuestVerifyType = obj_data.optInt("verify_type", 0);
                userInfo.secondGuestCurrentExp = obj_data.optLong("currentExp", 0);
                userInfo.secondGuestGroupDivideCoin = obj_data.optLong("group_divide_coin", 0);
                JSONArray json_info = obj_data.optJSONArray("contribution_top3");
                if (json_info != null) {
                    userInfo.secondGuestContributionTop3 = new ArrayList<>();
                    for (int j = 0; j < json_info.length(); j++) {
                        userInfo.secondGuestContributionTop3.add(json_info.optString(j));
                    }
                }
            }
        }
        // Without a guest uid the whole result is discarded, even when host data was read, and
        // onRawResultContent then returns 2.
        if (TextUtils.isEmpty(userInfo.guestUid)) {
            return null;
        }
        return userInfo;
    }

    @Override
    public String getPostTextParam() {
        return null;
    }

    protected UnionVCallUserQueryMessage(String vid) {
        super(false);
        this.vid = vid;
    }
}
