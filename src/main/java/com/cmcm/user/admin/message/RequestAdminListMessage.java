/*
 * Posts to the API's manager-list path with no query or body of its own and, on status 200, parses
 * the "data" array into a list of BlackUserInfo entries stored as the result object; any other
 * status, an empty reply or bad JSON yields 2 and stores nothing.
 */
package com.cmcm.user.admin.message;

import android.text.TextUtils;

import com.cm.common.common.AsyncActionCallback;
import com.cmcm.letter.view.BO.BlackUserInfo;
import com.cmcm.live.utils.ServerAddressUtils;
import com.cmcm.user.account.SessionManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 房管理列表
 */
public class RequestAdminListMessage extends SessionManager.BaseSessionHttpMsg2 {

    public RequestAdminListMessage(AsyncActionCallback callback){
        super(false);
        setCallback(callback);
        build();
    }

    @Override
    public String getBaseUrl() {
        return ServerAddressUtils.getApiBaseUrl() + "/manager/getmanagerlist";
    }

    @Override
    public Map<String, String> getGetTextParam() {
        return null;
    }

    @Override
    public String getPostTextParam() {
        // No body is built here, so this class adds no user id, common parameters or signature.
        return null;
    }

    @Override
    public int onRawResultContent(String resultContent) {
        if (TextUtils.isEmpty(resultContent)) {
            return 2;
        }

        try {
            JSONObject jsonObject = new JSONObject(resultContent);
            int status = jsonObject.optInt("status");

            if (status != 200) {
                return 2;
            }

            List<BlackUserInfo> resultList = new ArrayList<>();
            // A missing or non-array "data" gives null, so the loop is skipped and an empty list
            // is still stored with code 1.
            JSONArray adminArray = jsonObject.optJSONArray("data");

            if (adminArray != null) {
                for (int i = 0; i < adminArray.length(); i++) {
                    JSONObject userInfo = adminArray.optJSONObject(i);
                    BlackUserInfo blackUserInfo = new BlackUserInfo();
                    // Example: {"uid":"7","uname":"a","uface":"u"} fills userId "7", nickname "a"
                    // and faceUrl "u"; absent keys become empty strings.
                    blackUserInfo.userId = userInfo.optString("uid");
                    blackUserInfo.nickname = userInfo.optString("uname");
                    blackUserInfo.faceUrl = userInfo.optString("uface");

                    resultList.add(blackUserInfo);
                }
            }

            // Reached only with status 200; the stored list keeps the order of the "data" array.
            this.setResultObject(resultList);
            return 1;

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return 2;
    }

}
