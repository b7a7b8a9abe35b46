/*
 * Fetches follow-guide texts from /comCopyWriting/getLiveFollowGuide with no query or body params,
 * and turns the response's data array into a List of strings stored as the result object.
 */
package com.cmcm.user.account;

import android.text.TextUtils;

import com.cm.common.common.AsyncActionCallback;
import com.cmcm.live.utils.ServerAddressUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class QueryFollowTextMessage extends SessionManager.BaseSessionHttpMsg2 {
    public QueryFollowTextMessage(AsyncActionCallback cb) {
        super(false);
        this.setCallback(cb);
        this.build();
    }

    @Override
    public String getBaseUrl() {
        final String url = ServerAddressUtils.getApiBaseUrl();
        StringBuilder sb = new StringBuilder(url);
        sb.append("/comCopyWriting/getLiveFollowGuide");
        return sb.toString();
    }

    @Override
    protected Map<String, String> getGetTextParam() {
        return null;
    }

    @Override
    protected String getPostTextParam() {
        return null;
    }

    /**
     * Returns 1 only when status is 200 and data is a non-empty array; empty content, any other
     * status, a missing or empty array, or malformed JSON all return 2 without setting a result.
     */
    @Override
    protected int onRawResultContent(String content) {
        if (TextUtils.isEmpty(content)) {
            return 2;
        }

        try {
            final JSONObject obj = new JSONObject(content);
            // optInt yields 0 when status is absent, which fails the 200 check.
            final int status = obj.optInt("status");
            if (status == 200) {
                final JSONArray array = obj.optJSONArray("data");
                if (array != null && array.length() > 0) {
                    final List<String> list = new ArrayList<String>();
                    for (int i = 0; i < array.length(); i++) {
                        // optString stores non-string elements in their string form.
                        list.add(array.optString(i));
                    }
                    setResultObject(list);
                    return 1;
                }
            }

            return 2;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return 2;
    }


}
