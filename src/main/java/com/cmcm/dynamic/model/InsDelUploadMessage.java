/*
 * Sends feed_id and tuid to /ins/insDel as a form body with a callback that does nothing, and maps
 * the reply to 1 for status 200 or 2 for anything else, including unparseable text.
 */
package com.cmcm.dynamic.model;

import com.cm.common.common.AsyncActionCallback;
import com.cmcm.live.utils.ServerAddressUtils;
import com.cmcm.user.account.SessionManager;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reports a deleted feed to the server; the result is ignored.
 */
public class InsDelUploadMessage extends SessionManager.BaseSessionHttpMsg2 {
    private String feedId;
    private String tuid;

    public InsDelUploadMessage(String feedId, String tuid) {
        super(true);
        this.feedId = feedId;
        this.tuid = tuid;
        // A no-op callback is registered before build(), so the message still has a callback set
        // though its result goes nowhere.
        setCallback(new AsyncActionCallback() {
            @Override
            public final void onResult(int errCode, Object result) {
            }
        });
        build();
    }

    @Override
    public String getBaseUrl() {
        return ServerAddressUtils.getApiBaseUrl() + "/ins/insDel";
    }

    @Override
    public String getPostTextParam() {
        StringBuilder parms = new StringBuilder();
        try {
            // Both values are encoded as given; e.g. tuid 5 and feed 9 give &tuid=5&feed_id=9.
            parms.append("&tuid=" + URLEncoder.encode(tuid, "UTF-8"));
            parms.append("&feed_id=" + URLEncoder.encode(feedId, "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return "";
        }
        return parms.toString().trim();
    }

    @Override
    public int onRawResultContent(String s) {
        int status = 0;
        try {
            JSONObject root = new JSONObject(s);
            // A missing or non-numeric "status" makes Integer.parseInt throw, which gives 2 as a
            // JSON error does.
            status = Integer.parseInt(root.optString("status"));
        } catch (JSONException | NumberFormatException e) {
            e.printStackTrace();
            return 2;
        }
        // optString returns the value's text, so a numeric 200 and a string "200" both parse to
        // 200 and return 1.
        if (status == 200) {
            return 1;
        } else {
            return 2;
        }
    }

    @Override
    public Map<String, String> getGetTextParam() {
        return null;
    }


}
