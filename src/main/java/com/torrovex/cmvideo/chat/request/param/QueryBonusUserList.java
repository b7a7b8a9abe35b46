/*
 * POST request for one page of users who grabbed a given red packet. The body holds redPacketId
 * and page plus the SDK stat parameters, signed by SignatureGen. The reply's data object is read
 * into a GrabAllBonusesResult that holds summary fields and a BonusUser list. Any parse failure
 * gives a null result and code 2.
 */
package com.torrovex.cmvideo.chat.request.param;

import android.text.TextUtils;

import com.cm.common.common.AsyncActionCallback;
import com.cmcm.live.utils.ServerAddressUtils;
import com.cmcm.user.account.SessionManager;
import com.torrovex.cmvideo.chat.AppUtil;
import com.torrovex.cmvideo.chat.SignatureGen;
import com.torrovex.cmvideo.chat.gift.GrabAllBonusesResult;
import com.torrovex.cmvideo.chat.gift.GrabAllBonusesResult.BonusUser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import com.cmcm.live.utils.CommonsSDK;

public class QueryBonusUserList extends SessionManager.BaseSessionHttpMsg2 {
    private String bonusId;
    private int page;
    public QueryBonusUserList(String bonusId, int page, AsyncActionCallback callback) {
        super(false);
        this.bonusId = bonusId;
        this.page = page;
        setCallback(callback);
        build();
    }

    @Override
    public int onRawResultContent(String resultContent) {
        GrabAllBonusesResult result = parseBonusUsers(resultContent);
        // The parsed result is stored even when null, so failures reach the callback as null data
        // with code 2.
        setResultObject(result);
        if (result == null) {
            return 2;
        }
        return 1;
    }

    private static GrabAllBonusesResult parseBonusUsers(String str) {
        // Empty or null text returns null before any JSON work.
        if(TextUtils.isEmpty(str)){
            return null;
        }
        List<BonusUser> list = new ArrayList<>();
        GrabAllBonusesResult result = new GrabAllBonusesResult();
        // Any key read with getInt, getString or getJSONArray must be present, or JSONException
        // aborts the whole parse. Keys read with optInt or optString fall back to 0 or an empty
        // string.
        try {
            JSONObject root = new JSONObject(str);
            JSONObject data = root.getJSONObject("data");
            int total = data.getInt("userCount");
            int grab = data.optInt("count");
            int amount = data.getInt("grabGold");
            String message = data.getString("sender");
            String roomId = data.getString("senderIcon");
            String bonusId = data.optString("desc");
            JSONArray userArray = data.getJSONArray("userList");
            // A single user entry missing a required key fails the entire response; no partial
            // list is returned.
            for(int i = 0; i < userArray.length(); i++){
                JSONObject userJo = userArray.getJSONObject(i);
                BonusUser user = new BonusUser();
                user.userId = userJo.getString("uid");
                user.userName = userJo.getString("name");
                user.userLogo = userJo.getString("logo");
                user.gold = userJo.getInt("gender");
                user.userKey = userJo.getString("gold");
                user.verifyType = userJo.getInt("top");
                user.level = userJo.optInt("verified");
                list.add(user);
            }
            // The summary values are copied into the result only after every user entry has
            // parsed. The result is therefore either complete or not returned at all.
            result.code = amount;
            result.totalBonus = total;
            result.remainingBonus = grab;
            result.message = message;
            result.roomId = roomId;
            result.bonusId = bonusId;
            result.users = list;
            return result;
        } catch (JSONException e) {

        }
        return null;
    }

    @Override
    public String getBaseUrl() {
        return ServerAddressUtils.getApiBaseUrl() + "/redPacket/userList";
    }

    @Override
    public Map<String, String> getGetTextParam() {
        return null;
    }

    @Override
    public String getPostTextParam() {
        HashMap<String, String> params = new HashMap<>();
        params.put("redPacketId", bonusId);
        // The page number is sent as its decimal string, for example 2 becomes "2".
        params.put("page", page + "");
        HashMap<String, String> systemParams = CommonsSDK.getStatParams();
        // The null check means a missing stat map leaves only redPacketId and page in the signed
        // body.
        if(systemParams != null){
            params.putAll(systemParams);
        }
        return SignatureGen.sign(params);
    }
}
