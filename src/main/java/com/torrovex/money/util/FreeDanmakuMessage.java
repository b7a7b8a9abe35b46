/*
 * Posts a free danmaku request with an id, content and room id to the sendFree endpoint.
 * SignatureGen produces the signed body. The reply is turned into a SpendDanmakuMessage.Result.
 * The callback-only constructor leaves id at 0 and content and roomId null, and those defaults go
 * into the body. onRawResultContent returns 1 when data and its status parse, and 2 otherwise.
 */
package com.torrovex.money.util;

import android.text.TextUtils;

import com.cm.common.common.AsyncActionCallback;
import com.cmcm.live.utils.ServerAddressUtils;
import com.cmcm.user.account.SessionManager;
import com.torrovex.cmvideo.chat.SignatureGen;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class FreeDanmakuMessage extends SessionManager.BaseSessionHttpMsg2 {

    private int id = 0;
    private String content;
    private String roomId;

    public FreeDanmakuMessage(int id, String content, String roomId, AsyncActionCallback callback) {
        super(false);
        this.id = id;
        this.content = content;
        this.roomId = roomId;
        this.setCallback(callback);
        build();
    }

    public FreeDanmakuMessage(AsyncActionCallback callback) {
        super(false);
        this.setCallback(callback);
        build();
    }

    @Override
    public String getBaseUrl() {
        return ServerAddressUtils.getApiBaseUrl() + "/danmaku/sendFree";
    }

    @Override
    public Map<String, String> getGetTextParam() {
        return null;
    }

    @Override
    public String getPostTextParam() {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("id", String.valueOf(id));
        map.put("content", content);
        // The room id is sent under the key rId, and null content or roomId values are put into
        // the map as they are.
        map.put("rId", roomId);
        return SignatureGen.sign(map);
    }

    @Override
    public int onRawResultContent(String content) {
        if (TextUtils.isEmpty(content)) return 2;
        int errorCode = 2;
        try {
            JSONObject base = new JSONObject(content);
            JSONObject data = base.getJSONObject("data");
            // Only status and remain come from the reply. The style is fixed at 0, and both gold
            // amounts are -1.
            SpendDanmakuMessage.Result result = new SpendDanmakuMessage.Result();
            result.status = data.getInt("status");
            result.danmakuStyle = 0;
            result.preGold = -1;
            result.remainGold = -1;
            // remain is optional. If it is missing, extra is 0.
            result.extra = data.optInt("remain", 0);
            errorCode = 1;
            setResultObject(result);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return errorCode;
    }
}
