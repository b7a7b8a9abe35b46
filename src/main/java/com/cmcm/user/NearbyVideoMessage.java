package com.cmcm.user;

import android.text.TextUtils;

import com.cm.common.common.AsyncActionCallback;
import com.cmcm.live.utils.ServerAddressUtils;
import com.cmcm.user.account.SessionManager;
import com.torrovex.cmvideo.chat.SignatureGen;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Requests one page of the lives near a location (404/404 when the location is unknown),
 * filtered by gender (SelectedMenu values). The result object is the whole response JSON.
 */
public class NearbyVideoMessage extends SessionManager.BaseSessionHttpMsg2 {
    private final boolean refresh;
    private final int pageIndex;
    private final int pageSize;
    private final double lon;
    private final double lat;
    private final int gender;

    public NearbyVideoMessage(boolean refresh, int pageIndex, int pageSize, double lon, double lat, int gender,
                              AsyncActionCallback callback) {
        super(true);
        this.refresh = refresh;
        this.pageIndex = pageIndex;
        this.pageSize = pageSize;
        this.lon = lon;
        this.lat = lat;
        this.gender = gender;
        setCallback(callback);
        build();
    }

    @Override
    public String getBaseUrl() {
        return ServerAddressUtils.getApiBaseUrl() + "/live/nearby";
    }

    @Override
    public Map<String, String> getGetTextParam() {
        return null;
    }

    @Override
    public String getPostTextParam() {
        Map<String, String> params = new HashMap<>();
        params.put("page_size", pageSize + "");
        params.put("page_index", pageIndex + "");
        params.put("lon", lon + "");
        params.put("lat", lat + "");
        params.put("gender", gender + "");
        params.put("refresh", refresh ? "1" : "0");
        return SignatureGen.signParams(params);
    }

    @Override
    public int onRawResultContent(String content) {
        if (TextUtils.isEmpty(content)) {
            return 2;
        }
        try {
            setResultObject(new JSONObject(content));
            return 1;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return 2;
    }
}
