/*
 * Requests the groups recommended for one user. The constructor stores the user id, adds a
 * signature, sets the callback and builds the request against the recommend-groups address. The
 * POST body is a signed map of that id and the IM device instance id. The reply is parsed into a
 * list of GroupDetailBo that is set as the result object, and the parser returns 1 for success and
 * 2 for failure.
 */
package com.cmcm.letter.message;

import android.text.TextUtils;

import com.cm.common.common.AsyncActionCallback;
import com.cmcm.cmim.CMIMSDK;
import com.cmcm.letter.view.BO.GroupDetailBo;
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

/**
 * 根据用户id获取推荐的群组列表
 */
public class UserRecommedGroupListMessage extends SessionManager.BaseSessionHttpMsg2 {

    private String userId;

    public UserRecommedGroupListMessage(String userId, AsyncActionCallback callback) {
        super(false);
        this.userId = userId;
        addSignature();
        setCallback(callback);
        build();
    }

    @Override
    public String getBaseUrl() {
        return ServerAddressUtils.getRecommendGroupsUrl();
    }

    @Override
    public Map<String, String> getGetTextParam() {
        // No query parameters are sent; every value goes in the signed POST body from
        // getPostTextParam.
        return null;
    }

    @Override
    public String getPostTextParam() {
        HashMap<String, String> params = new HashMap<>();
        params.put("uid", userId);
        params.put("cmimDeviceId", "" + CMIMSDK.getInstance().getInstanceId());
        // chatSystem=3 is added only while the IM SDK reports groups enabled, so the map holds two
        // or three keys before signing.
        if (CMIMSDK.getInstance().isGroupEnabled()) {
            params.put("chatSystem", "3");
        }
        return SignatureGen.signParams(params);
    }

    @Override
    public int onRawResultContent(String resData) {
        // A null or empty reply counts as failure code 2, the same as a non-200 status or
        // unparsable JSON.
        if (TextUtils.isEmpty(resData)) {
            return 2;
        }

        try {
            JSONObject resJo = new JSONObject(resData);
            int status = resJo.optInt("status");
            if (status != 200) { // 服务器返回过程失败
                return 2;
            }
            JSONObject dataJo = resJo.optJSONObject("data");
            // Stays null when data or grps is absent, so a reply of {"status":200,"data":{}} still
            // returns 1, with a null result rather than an empty list.
            List<GroupDetailBo> groupList = null;
            if (dataJo != null) {
                JSONArray grpJa = dataJo.optJSONArray("grps");
                if (grpJa != null) {
                    groupList = new ArrayList<>();
                    for (int i = 0; i < grpJa.length(); i++) {
                        // A non-object entry yields null here and is handed to fromJson as is.
                        JSONObject itemJo = grpJa.optJSONObject(i);
                        GroupDetailBo item = GroupDetailBo.fromJson(itemJo);
                        groupList.add(item);
                    }
                }
            }
            setResultObject(groupList);
            return 1;

        } catch (JSONException e) {
            e.printStackTrace();
            return 2;
        }
    }
}
