/*
 * Reports an uploaded video's cover URL and video URL to /home/upvideoposter. Both URLs go into a
 * map that SignatureGen.sign turns into the POST body, and no query parameters are sent. The reply
 * carries no result object: onRawResultContent only checks its status.
 */
package com.cmcm.user.message;

import android.text.TextUtils;

import com.cm.common.common.AsyncActionCallback;
import com.cmcm.live.utils.ServerAddressUtils;
import com.cmcm.user.account.SessionManager;
import com.ralviria.recordlib.service.util.LogHelper;
import com.torrovex.cmvideo.chat.SignatureGen;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class UpUserVideoMessage extends SessionManager.BaseSessionHttpMsg2 {
    private String coverUrl;

    private String videoUrl;

    public UpUserVideoMessage(String coverUrl, String videoUrl, AsyncActionCallback callback) {
        super(true);
        this.coverUrl = coverUrl;
        this.videoUrl = videoUrl;

        setCallback(callback);
        build();
    }

    @Override
    public String getBaseUrl() {
        return ServerAddressUtils.getApiBaseUrl() + "/home/upvideoposter";
    }

    @Override
    public String getPostTextParam() {
        HashMap<String, String> map = new HashMap<>();
        map.put("coverUrl", coverUrl);
        map.put("videoUrl", videoUrl);
        return SignatureGen.sign(map);
    }

    @Override
    public Map<String, String> getGetTextParam() {
        return null;
    }

    @Override
    public int onRawResultContent(String s) {
        // The raw body is logged before any check, so empty replies are logged too.
        LogHelper.d("UpUserVideoMessage", "onRawResultContent = " + s);
        if (TextUtils.isEmpty(s)) {
            return 2;
        } else {
            try {
                JSONObject root = new JSONObject(s);
                // optInt gives 0 when status is missing, so only an explicit 200 returns 1; a
                // missing status, any other value, an empty body or invalid JSON returns 2.
                int status = root.optInt("status");
                if (status == 200) {
                    return 1;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return 2;
    }
}
