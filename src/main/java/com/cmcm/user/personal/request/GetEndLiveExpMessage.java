/*
 * Requests the experience summary of a finished live session from /growth/getEndLiveExp, with the
 * target user and video as query values. The constructor stores both, registers the callback and
 * then calls build(). onRawResultContent turns the "data" object into an EndLiveExpInfo wrapped in
 * a Result and returns 1. It returns 2 for an empty body or for JSON that fails to parse.
 */
package com.cmcm.user.personal.request;

import android.text.TextUtils;

import com.cm.common.common.AsyncActionCallback;
import com.cmcm.live.utils.ServerAddressUtils;
import com.cmcm.user.account.SessionManager;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class GetEndLiveExpMessage extends SessionManager.BaseSessionHttpMsg2 {
    private String tuid;
    private String videoId;

    public GetEndLiveExpMessage(String tuid, String videoId, AsyncActionCallback asyncActionCallback) {
        super(true);
        this.tuid = tuid;
        this.videoId = videoId;
        setCallback(asyncActionCallback);
        build();
    }

    @Override
    public String getBaseUrl() {
        return ServerAddressUtils.getApiBaseUrl() + "/growth/getEndLiveExp";
    }

    @Override
    public String getPostTextParam() {
        // No POST body; the request carries its values only through getGetTextParam.
        return null;
    }

    @Override
    public Map<String, String> getGetTextParam() {
        Map<String, String> hashMap = new HashMap();
        // The video key is the lower-case "videoid". A null tuid or videoId is stored as a null
        // map value rather than as the text "null".
        hashMap.put("tuid", this.tuid);
        hashMap.put("videoid", this.videoId);
        return hashMap;
    }

    @Override
    public int onRawResultContent(String response) {
        if (TextUtils.isEmpty(response)) {
            return 2;
        }
        Object obj;
        try {
            // getJSONObject throws JSONException when "data" is absent or is not an object; the
            // catch below turns that into a return of 2.
            JSONObject dataJson = new JSONObject(response).getJSONObject("data");
            if (dataJson != null) {
                Result result = new Result();
                EndLiveExpInfo endLiveExpInfo;
                if (dataJson != null) {
                    endLiveExpInfo = new EndLiveExpInfo();
                    // The opt* calls yield 0 or "" for absent keys, so a sparse data object still
                    // fills every field; for example {"exp":5} gives exp 5 and level 0.
                    endLiveExpInfo.exp = dataJson.optLong("exp");
                    endLiveExpInfo.addExp = dataJson.optLong("add_exp");
                    endLiveExpInfo.nextExp = dataJson.optLong("next_exp");
                    endLiveExpInfo.nextLevel = dataJson.optInt("next_level");
                    endLiveExpInfo.nextLevelName = dataJson.optString("next_level_name");
                    endLiveExpInfo.levelName = dataJson.optString("level_name");
                    endLiveExpInfo.level = dataJson.optInt("level");
                    endLiveExpInfo.upgrade = dataJson.optInt("upgrade");
                    endLiveExpInfo.rate = dataJson.optInt("rate");
                    endLiveExpInfo.isShow = dataJson.optInt("isshow");
                    endLiveExpInfo.showLiveLog = dataJson.optInt("showlivelog");
                    endLiveExpInfo.recordSaveUserType = dataJson.optInt("recordSaveUserType", 0);
                } else {
                    endLiveExpInfo = null;
                }
                result.expInfo = endLiveExpInfo;
                obj = result;
            } else {
                obj = null;
            }
            if (obj != null) {
                // The Result is stored for the callback before 1 signals success.
                setResultObject(obj);
                return 1;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return 2;
    }

    /**
     * Field-for-field copy of the data object; the int flags (upgrade, isShow, showLiveLog) keep
     * the server's numbers unchanged.
     */
    public static class EndLiveExpInfo {
        public long exp;
        public long addExp;
        public long nextExp;
        public int nextLevel;
        public String nextLevelName;
        public String levelName;
        public int level;
        public int upgrade;
        public int rate;
        public int isShow;
        public int showLiveLog;
        public int recordSaveUserType;
    }

    public static class Result {
        public EndLiveExpInfo expInfo;
    }
}
