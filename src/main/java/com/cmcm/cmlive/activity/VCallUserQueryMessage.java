/*
 * Fetches host and guest details for a vid. A GET request carries the vid, and the reply's data
 * array is turned into a VCallUserInfo, with the host taken from the first element and the guest
 * from the second. onRawResultContent stores that object as the result, or null on any failure,
 * and reports the outcome as a status code. parseUserInfo is static, so it can also turn an array
 * that was already fetched into the same object.
 */
package com.cmcm.cmlive.activity;

import android.text.TextUtils;

import com.cmcm.live.utils.ServerAddressUtils;
import com.cmcm.user.account.SessionManager;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VCallUserQueryMessage extends SessionManager.BaseSessionHttpMsg2 {
    private String vid;

    /**
     * Flat holder filled by parseUserInfo: host fields come from the first array element and guest
     * fields from the second. Only the host gets stream width and height, and the guest fields
     * stay null or 0 when the array has just one element.
     */
    public static class VCallUserInfo {
        public long guestContribution;
        public long guestCurrentExp;
        public String guestFaceUrl;
        public int guestInterviewHeight;
        public int guestInterviewWidth;
        public int guestInterviewX;
        public int guestInterviewY;
        public long guestLevel;
        public String guestNickname;
        public String guestUid;
        public int guestVerifyType;
        public long hostContribution;
        public long hostCurrentExp;
        public String hostFaceUrl;
        public int hostInterviewHeight;
        public int hostInterviewWidth;
        public int hostInterviewX;
        public int hostInterviewY;
        public long hostLevel;
        public String hostNickname;
        public int hostStreamHeight;
        public int hostStreamWidth;
        public String hostUid;
        public int hostVerifyType;
    }

    protected VCallUserQueryMessage(String vid) {
        super(false);
        this.vid = vid;
    }

    public String getBaseUrl() {
        return ServerAddressUtils.getApiBaseUrl() + "/tqav/getNewTqavInfo";
    }

    public Map<String, String> getGetTextParam() {
        Map<String, String> map = new HashMap<>();
        map.put("vid", this.vid);
        return map;
    }

    /**
     * Returns 1 only when the status is 200 and a host uid was parsed. A missing status or data
     * key throws JSONException, which is swallowed, so every failure path clears the result to
     * null and returns 2.
     */
    public int onRawResultContent(String result) {
        VCallUserInfo uInfo = null;
        if (!TextUtils.isEmpty(result)) {
            try {
                JSONObject jsonObject = new JSONObject(result);
                if (jsonObject.getInt("status") == 200) {
                    uInfo = parseUserInfo(jsonObject.getJSONArray("data"));
                    if (uInfo != null) {
                        setResultObject(uInfo);
                        return 1;
                    }
                }
            } catch (JSONException e) {
            }
        }
        setResultObject(null);
        return 2;
    }

    public static VCallUserInfo parseUserInfo(JSONArray array) {
        if (array == null) {
            return null;
        }
        VCallUserInfo uInfo = new VCallUserInfo();
        // Only indices 0 and 1 are read; the loop passes over any later elements without using
        // them.
        for (int i = 0; i < array.length(); i++) {
            JSONObject object = (JSONObject) array.opt(i);
            if (i == 0) {
                uInfo.hostUid = object.optString("uid", "");
                // When absent, level defaults to 1 rather than 0 for both host and guest, while
                // other numbers default to 0 and strings to empty.
                uInfo.hostLevel = object.optLong("level", 1L);
                uInfo.hostNickname = object.optString("nickname", "");
                uInfo.hostFaceUrl = object.optString("faceUrl", "");
                uInfo.hostContribution = object.optLong("contribution", 0L);
                uInfo.hostVerifyType = object.optInt("verify_type", 0);
                uInfo.hostCurrentExp = object.optLong("currentExp", 0L);
                uInfo.hostInterviewX = object.optInt("interviewx", 0);
                uInfo.hostInterviewY = object.optInt("interviewy", 0);
                uInfo.hostInterviewWidth = object.optInt("interviewwidth", 0);
                uInfo.hostInterviewHeight = object.optInt("interviewheight", 0);
                uInfo.hostStreamWidth = object.optInt("streamwidth", 0);
                uInfo.hostStreamHeight = object.optInt("streamheight", 0);
            } else if (i == 1) {
                uInfo.guestUid = object.optString("uid", "");
                uInfo.guestLevel = object.optLong("level", 1L);
                uInfo.guestInterviewX = object.optInt("interviewx", 0);
                uInfo.guestInterviewY = object.optInt("interviewy", 0);
                uInfo.guestInterviewWidth = object.optInt("interviewwidth", 0);
                uInfo.guestInterviewHeight = object.optInt("interviewheight", 0);
                uInfo.guestNickname = object.optString("nickname", "");
                uInfo.guestFaceUrl = object.optString("faceUrl", "");
                uInfo.guestContribution = object.optLong("contribution", 0L);
                uInfo.guestVerifyType = object.optInt("verify_type", 0);
                uInfo.guestCurrentExp = object.optLong("currentExp", 0L);
            }
        }
        // An empty array, or a first element without a uid, leaves hostUid null or empty, so no
        // usable info is returned.
        if (TextUtils.isEmpty(uInfo.hostUid)) {
            return null;
        }
        return uInfo;
    }

    public String getPostTextParam() {
        return null;
    }
}
