/*
 * Fetches one page of user entries for the current user from the "/manager/gagList" endpoint and
 * sets a List of BlackUserInfo as the result object. The page number is fixed at construction, the
 * page size is always "30", and no common params are added. onRawResultContent returns 1 with a
 * possibly empty list when status is 200. It returns 2 for an empty body, another status or
 * unparseable JSON.
 */
package com.cmcm.letter.message;

import android.text.TextUtils;

import com.cm.common.common.AsyncActionCallback;
import com.cmcm.letter.view.BO.BlackUserInfo;
import com.cmcm.live.utils.ServerAddressUtils;
import com.cmcm.user.account.AccountManager;
import com.cmcm.user.account.SessionManager;
import com.torrovex.cmvideo.chat.SignatureGen;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RequestBannerMessage extends SessionManager.BaseSessionHttpMsg2 {
    private int page;

    public RequestBannerMessage(int page, AsyncActionCallback cb) {
        super(false);
        this.page = page;
        setCallback(cb);
        build();
    }

    @Override
    public String getBaseUrl() {
        return ServerAddressUtils.getApiBaseUrl() + "/manager/gagList";
    }

    @Override
    public Map<String, String> getGetTextParam() {
        return null;
    }

    @Override
    public String getPostTextParam() {
        HashMap<String, String> params = new HashMap<>();

        params.put("hostid", AccountManager.getInstance().getUserId());
        params.put("page", String.valueOf(page));
        params.put("pagesize", "30");

        return SignatureGen.sign(params);
    }

    @Override
    public int onRawResultContent(String result) {
        if (TextUtils.isEmpty(result)) {
            return 2;
        }

        try {
            JSONObject json = new JSONObject(result);
            if (json.optInt("status") != 200) {
                return 2;
            }

            List<BlackUserInfo> userList = new ArrayList<>();
            JSONArray list = json.optJSONArray("data");
            // A missing "data" array leaves the list empty but still returns 1, so callers cannot
            // tell "no entries" from "no array".
            if (list != null) {
                for (int i = 0; i < list.length(); i++) {
                    JSONObject item = list.optJSONObject(i);
                    BlackUserInfo info = BlackUserInfo.fromJson(item);
                    // Items that BlackUserInfo.fromJson maps to null are skipped, so the list may
                    // be shorter than the JSON array; for example, 30 items with 2 rejected give
                    // 28.
                    if (info != null) {
                        userList.add(info);
                    }
                }
            }
            setResultObject(userList);

            return 1;
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return 2;
    }
}
