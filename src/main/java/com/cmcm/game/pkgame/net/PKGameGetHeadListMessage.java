/*
 * Asks /livePk/getrandicons for a list of icon strings, sending a signed body built from an empty
 * parameter map. On status 200 the entries of data.icons are collected in order into a
 * List<String>. That list becomes the result object, and the call returns 1.
 */
package com.cmcm.game.pkgame.net;

import android.text.TextUtils;

import com.cm.common.common.AsyncActionCallback;
import com.cmcm.live.utils.ServerAddressUtils;
import com.cmcm.user.account.SessionManager;
import com.torrovex.cmvideo.chat.SignatureGen;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PKGameGetHeadListMessage extends SessionManager.BaseSessionHttpMsg2 {
    public PKGameGetHeadListMessage(final AsyncActionCallback cb) {
        super(true);
        addSignature();
        setCallback(cb);
        build();
    }

    @Override
    public String getBaseUrl() {
        return ServerAddressUtils.getApiBaseUrl() + "/livePk/getrandicons";
    }

    @Override
    public String getPostTextParam() {
        Map<String, String> param = new HashMap<String, String>();
        // The map stays empty, so the body is only what buildSignedParam produces from no
        // parameters.
        return SignatureGen.buildSignedParam(param);
    }

    @Override
    public Map<String, String> getGetTextParam() {
        return null;
    }

    @Override
    public int onRawResultContent(String content) {
        if (TextUtils.isEmpty(content)) return 2;
        // The list exists before parsing starts, but it reaches setResultObject only on the
        // success path.
        List<String> headIconList = new ArrayList<>();
        try {
            JSONObject result = new JSONObject(content);
            int status = result.optInt("status");
            if (status != 200) return 2;
            JSONObject data = result.optJSONObject("data");
            JSONArray icons = data.optJSONArray("icons");
            // A missing or empty icons array still succeeds, with an empty list as the result.
            if (icons != null && icons.length() > 0) {
                for (int i = 0; i < icons.length(); i++) {
                    // optString turns each entry into text, so the list keeps one string per array
                    // slot, in array order.
                    headIconList.add(icons.optString(i));
                }
            }
            setResultObject(headIconList);
            return 1;
        } catch (JSONException e) {
            e.printStackTrace();
            return 2;
        }

    }
}
