/*
 * Fetches the banners for one location from /banner/bannerToList with a signed POST holding the
 * location id, and stores the parsed BannerData as the result.
 */
package com.cmcm.user.message;

import android.text.TextUtils;

import com.cm.common.common.AsyncActionCallback;
import com.cmcm.live.utils.ServerAddressUtils;
import com.cmcm.user.account.SessionManager;
import com.torrovex.cmvideo.chat.SignatureGen;
import com.torrovex.tasksystem.banner.BannerData;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class QueryChannelBannerMessage extends SessionManager.BaseSessionHttpMsg2 {
    private int locationId;

    public QueryChannelBannerMessage(int locationId, AsyncActionCallback callback) {
        super(false);
        this.locationId = locationId;
        setCallback(callback);
        this.setCanBatch(true);
        build();
    }

    @Override
    public String getBaseUrl() {
        return ServerAddressUtils.getApiBaseUrl() + "/banner/bannerToList";
    }

    @Override
    public int onRawResultContent(String rawContent) {
        if (TextUtils.isEmpty(rawContent)) {
            return 2;
        }
        try {
            int status = new JSONObject(rawContent).optInt("status");
            if (status == 200) {
                setResultObject(BannerData.parse(rawContent));
                return 1;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return 2;
    }

    @Override
    public Map<String, String> getGetTextParam() {
        return null;
    }

    @Override
    public String getPostTextParam() {
        Map<String, String> params = new HashMap();
        // The location id is sent as its decimal string, so 5 becomes "5".
        params.put("location_id", "" + this.locationId);
        return SignatureGen.signParams(params);
    }
}
