/*
 * Requests one page of user rows from the /BigR/lists API path and parses the JSON reply into a
 * Result. The constructor stores pageIndex, which getPostTextParam sends as the signed POST body,
 * then calls addSignature and build; GET parameters are null. onRawResultContent turns the reply's
 * data object into RichItemInfo items plus a next-page flag, stores them with setResultObject and
 * returns 1. It returns 2 when the text is empty, is not valid JSON, or has no data object.
 */
package com.cmcm.notification.message;

import android.text.TextUtils;

import com.cm.common.common.AsyncActionCallback;
import com.cmcm.live.utils.ServerAddressUtils;
import com.cmcm.notification.bean.RichItemInfo;
import com.cmcm.user.account.SessionManager;
import com.torrovex.cmvideo.chat.SignatureGen;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RichNoticeListMessage extends SessionManager.BaseSessionHttpMsg2 {
    private int pageIndex;

    public RichNoticeListMessage(int pageIndex, AsyncActionCallback callback) {
        super(true);
        this.pageIndex = pageIndex;
        setCallback(callback);
        addSignature();
        build();
    }

    @Override
    public String getBaseUrl() {
        return ServerAddressUtils.getApiBaseUrl() + "/BigR/lists";
    }

    @Override
    public Map<String, String> getGetTextParam() {
        return null;
    }

    @Override
    public String getPostTextParam() {
        HashMap<String, String> param = new HashMap<>();
        // The page number goes as a decimal string, for example 3 becomes "3", before the map is
        // signed.
        param.put("pageIndex", pageIndex + "");
        return SignatureGen.signParams(param);
    }

    @Override
    public int onRawResultContent(String s) {
        if (TextUtils.isEmpty(s)) return 2;

        try {
            JSONObject json = new JSONObject(s);
            JSONObject data = json.optJSONObject("data");
            if (data != null) {
                Result result = new Result();
                ArrayList<RichItemInfo> richItems = new ArrayList<>();
                // A missing userlist array is not an error: the result then has an empty item list
                // and still counts as success.
                JSONArray array = data.optJSONArray("userlist");
                if (array != null) {
                    for (int i = 0; i < array.length(); i++) {
                        RichItemInfo item = new RichItemInfo();
                        JSONObject object = array.optJSONObject(i);
                        item.uid = object.optString("uid");
                        item.faceUrl = object.optString("face");
                        item.nickname = object.optString("nickname");
                        item.contribution = object.optInt("contribution");
                        // optInt gives 0 when remindstate is absent, which the adapter shows as
                        // off.
                        item.remindState = object.optInt("remindstate");
                        richItems.add(item);
                    }
                }
                // Only nextpage equal to 1 sets the flag; 0, other values or an absent key mean no
                // further page.
                result.hasNextPage = (data.optInt("nextpage") == 1);
                result.items.addAll(richItems);
                setResultObject(result);
                return 1;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Reached when the JSON fails to parse or when it has no data object.
        return 2;
    }

    public static class Result {
        public ArrayList<RichItemInfo> items = new ArrayList<>();
        public boolean hasNextPage;
    }
}
