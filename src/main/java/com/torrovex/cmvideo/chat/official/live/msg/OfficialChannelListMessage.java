/*
 * Fetches one channel's programme schedule by id and converts it into an OfficialChannelListInfo.
 * The id goes into a signed POST body. parseList reads the response's data object and also works
 * out the index of the last ended programme from the server time. Returns 1 when a list object was
 * built, and 2 for an empty body, missing data or malformed JSON.
 */
package com.torrovex.cmvideo.chat.official.live.msg;

import android.text.TextUtils;

import com.cm.common.common.AsyncActionCallback;
import com.cmcm.live.utils.ServerAddressUtils;
import com.cmcm.user.account.SessionManager;
import com.torrovex.cmvideo.chat.SignatureGen;
import com.torrovex.cmvideo.chat.official.live.bo.OfficialChannelInfo;
import com.torrovex.cmvideo.chat.official.live.bo.OfficialChannelListInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OfficialChannelListMessage extends SessionManager.BaseSessionHttpMsg2 {

    private String channelId;

    public OfficialChannelListMessage(String channelId, AsyncActionCallback callback) {
        super(false);
        this.channelId = channelId;
        addSignature();
        setCallback(callback);
        build();
    }

    @Override
    public String getBaseUrl() {
        return ServerAddressUtils.getApiBaseUrl() + "/programme/getByID";
    }

    @Override
    public Map<String, String> getGetTextParam() {
        return null;
    }

    @Override
    public String getPostTextParam() {
        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("id", channelId);
        return SignatureGen.signParams(hashMap);
    }

    @Override
    public int onRawResultContent(String rawResult) {
        if (TextUtils.isEmpty(rawResult)) {
            return 2;
        }
        try {
            JSONObject jo = new JSONObject(rawResult);
            JSONObject dataJson = jo.optJSONObject("data");
            OfficialChannelListInfo resultInfo = parseList(dataJson);
            if (resultInfo != null) {
                setResultObject(resultInfo);
                return 1;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return 2;
    }

    /**
     * Returns null only when data is missing; otherwise it returns an object, with channels left
     * null when the list array is absent or empty.
     */
    private static OfficialChannelListInfo parseList(JSONObject dataJson) {
        if (dataJson == null) {
            return null;
        }
        OfficialChannelListInfo result = new OfficialChannelListInfo();
        String id = dataJson.optString("id");
        long systime = dataJson.optLong("systime");
        int follow = dataJson.optInt("follow");
        JSONArray channels = dataJson.optJSONArray("list");
        // Stays 0 when no entry has ended, which is the same value as when only the first entry
        // has ended.
        int currentIndex = 0;
        if (channels != null && channels.length() > 0) {
            ArrayList<OfficialChannelInfo> list = new ArrayList<>();
            for (int i = 0; i < channels.length(); i++) {
                // Elements that are not JSON objects are skipped, but currentIndex records the
                // JSON index i. After a skipped element it therefore differs from the position in
                // the built list: for [non-object, e1 ended, e2 live], the list has size 2 and
                // currentIndex is 1, while e1 sits at 0.
                OfficialChannelInfo channelInfo = OfficialChannelInfo.fromJson(channels.optJSONObject(i));
                if (channelInfo != null) {
                    list.add(channelInfo);
                    // Each ended entry overwrites the index, so the result is the last ended entry
                    // in array order, not the one with the largest end time. For example, systime
                    // 100 with end times 50, 90, 150 gives currentIndex 1. An entry ending exactly
                    // at systime does not count as ended.
                    if (systime > channelInfo.endTime) {
                        currentIndex = i;
                    }
                }
            }
            result.channels = list;
        }
        result.currentIndex = currentIndex;
        result.channelId = id;
        result.systemTime = systime;
        result.follow = follow;
        return result;
    }
}
