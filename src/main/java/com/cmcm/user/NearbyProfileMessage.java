/*
 * Asks for a page of nearby users by POSTing signed paging, coordinate and gender values to the
 * nearby user list endpoint. The parsed JSON reply is stored whole as the result object. The
 * protected constructor limits creation to subclasses and code in this package.
 */
package com.cmcm.user;

import android.text.TextUtils;

import com.cmcm.live.utils.ServerAddressUtils;
import com.cmcm.user.account.SessionManager;
import com.torrovex.cmvideo.chat.SignatureGen;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取附近人
 */
public class NearbyProfileMessage extends SessionManager.BaseSessionHttpMsg2 {
    private int pageSize;
    private int pageIndex;

    private double lon;
    private double lat;
    private String gender;

    protected NearbyProfileMessage() {
        super(false);
    }

    @Override
    public String getBaseUrl() {
        return ServerAddressUtils.getApiBaseUrl() + "/live/nearbyuserlist";
    }

    @Override
    public Map<String, String> getGetTextParam() {
        return null;
    }

    @Override
    public String getPostTextParam() {
        // Numbers become strings by concatenation, so a latitude of 31.5 is sent as "31.5".
        Map<String, String> postttr = new HashMap<>();
        postttr.put("page_size", pageSize + "");
        postttr.put("page_index", pageIndex + "");
        postttr.put("lon", lon + "");
        postttr.put("lat", lat + "");
        postttr.put("gender", gender);
        postttr.put("pid", "8");
        postttr.put("posid", "8023");
        return SignatureGen.signParams(postttr);
    }

    @Override
    public int onRawResultContent(String content) {
        // Returns 2 for an empty or unparseable body and 1 for any valid JSON, without checking a
        // status field.
        if (TextUtils.isEmpty(content)) {
            return 2;
        }
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject(content);
            setResultObject(jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
            return 2;
        }
        return 1;
    }
}
