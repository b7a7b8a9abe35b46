/*
 * Fetches the recent turntable winners list for one video id and turns each JSON entry into an
 * AnnounceInfo. The constructor stores the vid, signs and builds the request. getPostTextParam
 * sends the vid with a fixed page size. onRawResultContent parses the reply into an ArrayList that
 * becomes the result object on status 200.
 */
package com.cmcm.game.turnplate.msg;

import com.cm.common.common.AsyncActionCallback;
import com.cmcm.live.utils.ServerAddressUtils;
import com.cmcm.market.fragment.AnnounceInfo;
import com.cmcm.user.account.SessionManager;
import com.torrovex.cmvideo.chat.SignatureGen;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 点转盘请求中奖记录
 */
public class GetLastGiftMessage extends SessionManager.BaseSessionHttpMsg2 {

    private String vid;
    /**
     * vid is stored before the setup calls so that the post body built from it carries the
     * caller's value.
     */
    public GetLastGiftMessage(String vid, AsyncActionCallback callback){
        super(true);
        this.vid = vid;
        addSignature();
        setCallback(callback);
        build();
    }
    @Override
    public String getBaseUrl() {
        return ServerAddressUtils.getApiBaseUrl() + "/turntable/lastWinList";
    }

    @Override
    public Map<String, String> getGetTextParam() {
        return null;
    }

    @Override
    public String getPostTextParam() {
        Map<String ,String> map = new HashMap<>();
        // The size is always the string "30", so the server is asked for at most that many winners
        // per call.
        map.put("size", "30");
        map.put("vid", vid);
        // The vid and size map goes through SignatureGen, which returns the encoded, signed body
        // string.
        return SignatureGen.buildSignedParams(map);
    }

    @Override
    public int onRawResultContent(String rawResult) {
        try {
            JSONObject jsonObject = new JSONObject(rawResult);
            int code = jsonObject.optInt("status");
            if (code == 200) {
                ArrayList<AnnounceInfo> array = new ArrayList<>();
                JSONArray ja = jsonObject.optJSONArray("data");

                // Entries keep the server's array order. Missing int fields read as 0 and missing
                // string fields as the empty string, through optInt and optString.
                for (int i = 0; i < ja.length(); i++) {
                    AnnounceInfo announceInfo = new AnnounceInfo();
                    announceInfo.num = ja.optJSONObject(i).optInt("num"); //份数
                    announceInfo.level = ja.optJSONObject(i).optInt("level");  //用户等级
                    announceInfo.nickname = ja.optJSONObject(i).optString("nickname");//昵称
                    announceInfo.giftName = ja.optJSONObject(i).optString("gift_name"); //gift名称
                    announceInfo.giftImg = ja.optJSONObject(i).optString("gift_img");  //gift图片
                    announceInfo.type = ja.optJSONObject(i).optInt("type");
                    array.add(announceInfo);
                }
                // An empty "data" array still yields an empty list and a return of 1.
                setResultObject(array);
                return 1;
            } else {
                return 2;
            }
        }catch (JSONException e){
            e.printStackTrace();
            return 2;
        }
    }
}
