/*
 * Fetches per-session information with a GET request to /tqav/getSevenTqavInfo, passing only vid,
 * and hands the reply's data array to the caller as the result object. Its protected constructor
 * stores only the id and passes false to the base class.
 */
package com.torrovex.cmvideo.chat.vcall.sevencontrol.msg;

import android.text.TextUtils;

import com.cmcm.live.utils.ServerAddressUtils;
import com.cmcm.user.account.SessionManager;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SevenVCallUserQueryMessage extends SessionManager.BaseSessionHttpMsg2 {

    private String videoId;

    @Override
    public String getBaseUrl() {
        return ServerAddressUtils.getApiBaseUrl() + "/tqav/getSevenTqavInfo";
    }

    @Override
    public String getPostTextParam() {
        return null;
    }

    @Override
    public Map<String, String> getGetTextParam() {
        Map<String, String> map = new HashMap<>();
        map.put("vid", videoId);
        return map;
    }

    @Override
    public int onRawResultContent(String s) {
        if (TextUtils.isEmpty(s)) {
            return 2;
        }

        try {
            JSONObject json = new JSONObject(s);
            // getInt and getJSONArray throw if status is absent or data is not an array, and the
            // catch then yields 2. So 1 means status 200 with the array set as the result.
            if (json.getInt("status") == 200) {
                JSONArray array = json.getJSONArray("data");
                setResultObject(array);
                return array != null ? 1 : 2;
            }
        } catch (JSONException e) {
            // ignore.
        }
        return 2;
    }

    protected SevenVCallUserQueryMessage (String videoId) {
        super(false);
        this.videoId = videoId;
    }
}
