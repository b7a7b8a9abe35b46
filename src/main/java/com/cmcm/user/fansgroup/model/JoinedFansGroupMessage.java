/*
 * Loads a page of fan groups joined by the signed-in user from /fansGroup/mineJoinList. uid, page
 * and count go in the query. The data array is parsed element by element with
 * FansGroupUtils.INSTANCE.parseFansGroupInfo into a list, which is stored as the result.
 */
package com.cmcm.user.fansgroup.model;

import android.text.TextUtils;

import com.cm.common.common.AsyncActionCallback;
import com.cmcm.live.utils.ServerAddressUtils;
import com.cmcm.user.account.AccountManager;
import com.cmcm.user.account.SessionManager;
import com.cmcm.user.fansgroup.FansGroupUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class JoinedFansGroupMessage extends SessionManager.BaseSessionHttpMsg2 {


    private int page;
    private int count;


    public JoinedFansGroupMessage(int page, int count, AsyncActionCallback callback) {
        super(true);
        this.page = page;
        this.count = count;
        setCallback(callback);
        build();
    }

    @Override
    public String getBaseUrl() {
        return ServerAddressUtils.getApiBaseUrl() + "/fansGroup/mineJoinList";
    }

    @Override
    public Map<String, String> getGetTextParam() {
        Map<String, String> params = new HashMap<String, String>();
        // The uid is read when the parameters are built, not when the message is constructed.
        params.put("uid", AccountManager.getInstance().getUserId());
        params.put("page", String.valueOf(page));
        params.put("count", String.valueOf(count));
        return params;
    }

    @Override
    public int onRawResultContent(String content) {
        if (TextUtils.isEmpty(content)) {
            return 2;
        }

        try {
            JSONObject json = new JSONObject(content);
            // getJSONArray throws if data is missing or is not an array, and the catch then gives
            // 2.
            JSONArray data = json.getJSONArray("data");

            List<FansGroupInfo> list = new ArrayList<>();
            // An empty array still returns 1 with an empty list. Three objects give three entries
            // in array order.
            if (null != data && data.length() > 0) {
                for (int i = 0; i < data.length(); i++) {
                    list.add(FansGroupUtils.INSTANCE.parseFansGroupInfo(data.getJSONObject(i)));
                }

            }
            setResultObject(list);
            return 1;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return 2;
    }

    @Override
    public String getPostTextParam() {
        return null;
    }
}
