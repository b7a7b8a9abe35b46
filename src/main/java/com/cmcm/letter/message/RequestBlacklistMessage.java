/*
 * Fetches one page of the current user's blacklist from "/converse/getHostidBlacklist" and sets a
 * List of BlackUserInfo as the result object. The signed POST text holds "hostid", "page" and any
 * common params. Unlike the other list requests in this package, onRawResultContent does not read
 * the reply status. Any reply with a "data" array yields 1, while an empty body yields 2.
 */
package com.cmcm.letter.message;

import android.text.TextUtils;

import com.cm.common.common.AsyncActionCallback;
import com.cmcm.letter.view.BO.BlackUserInfo;
import com.cmcm.live.utils.ServerAddressUtils;
import com.cmcm.user.account.AccountManager;
import com.cmcm.user.account.SessionManager;
import com.torrovex.cmvideo.chat.AppUtil;
import com.torrovex.cmvideo.chat.SignatureGen;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RequestBlacklistMessage extends SessionManager.BaseSessionHttpMsg2 {
    private int page;

    public RequestBlacklistMessage(int page, AsyncActionCallback cb) {
        super(false);
        this.page = page;
        setCallback(cb);
        build();
    }

    @Override
    public String getBaseUrl() {
        return ServerAddressUtils.getApiBaseUrl() + "/converse/getHostidBlacklist";
    }

    @Override
    public Map<String, String> getGetTextParam() {
        return null;
    }

    @Override
    public String getPostTextParam() {
        Map<String, String> paramsMap = new HashMap<>();
        paramsMap.put("hostid", AccountManager.getInstance().getUserId());
        paramsMap.put("page", String.valueOf(page));

        Map<String, String> map = AppUtil.getCommonParams();
        if (map != null) {
            // Common params are merged last and would replace "hostid" or "page" if they carried
            // the same key.
            paramsMap.putAll(map);
        }

        return SignatureGen.sign(paramsMap);
    }

    @Override
    public int onRawResultContent(String result) {
        if (TextUtils.isEmpty(result)) {
            return 2;
        }

        try {
            List<BlackUserInfo> userList = new ArrayList<>();
            JSONObject json = new JSONObject(result);
            JSONArray list = json.getJSONArray("data");

            // A missing "data" array throws JSONException, which this catch turns into a failed
            // result.
            for (int i = 0; i < list.length(); i++) {
                JSONObject item = list.optJSONObject(i);
                BlackUserInfo info = BlackUserInfo.fromJson(item);
                // Entries that fromJson turns into null are dropped; for example, a 20-item array
                // with one such entry gives a 19-element list.
                if (info != null) {
                    userList.add(info);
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
