/*
 * Sends a red packet for a live session to the API's redPacket/send path, optionally with an
 * idscore value, and turns the response into a SendBonusResult. parseResult always returns a
 * non-null object. Its success flag decides whether onRawResultContent reports 1 or 2.
 */
package com.torrovex.cmvideo.chat.request.param;

import android.text.TextUtils;

import com.cm.common.common.AsyncActionCallback;
import com.cmcm.live.utils.ServerAddressUtils;
import com.cmcm.user.account.SessionManager;
import com.torrovex.cmvideo.chat.AppUtil;
import com.torrovex.cmvideo.chat.SignatureGen;
import com.torrovex.cmvideo.chat.gift.SendBonusResult;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SendBonusMessage extends SessionManager.BaseSessionHttpMsg2 {
    private String liveId;
    private String idScore;

    public SendBonusMessage(String liveId, String idScore, AsyncActionCallback callback) {
        super(false);
        setCallback(callback);

        this.liveId = liveId;
        this.idScore = idScore;
        build();
    }

    @Override
    public String getPostTextParam() {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("liveId", liveId);
        // ptver is fixed at "1" for every send.
        params.put("ptver", "1");
        // idscore is left out when it is null or empty, rather than sent blank.
        if (!TextUtils.isEmpty(idScore)) {
            params.put("idscore", idScore);
        }
        // Common parameters are merged last, so they replace any key above with the same name. A
        // null map is skipped.
        HashMap<String, String> newParams = AppUtil.getCommonParams();
        if (newParams != null) {
            params.putAll(newParams);
        }
        String newParamsStr = SignatureGen.buildSignedParams(params);
        return newParamsStr;
    }

    @Override
    public int onRawResultContent(String content) {
        SendBonusResult actionResult = parseResult(content);
        setResultObject(actionResult);
        return actionResult.success?1:2;
    }

    private static SendBonusResult parseResult(String body) {
        SendBonusResult actionResult = new SendBonusResult();
        // An empty or null body returns a fresh result with success left at its initial value.
        if (TextUtils.isEmpty(body)) {
            return actionResult;
        }
        try {
            JSONObject jsonObject = new JSONObject(body).getJSONObject("data");
            // A missing data object or cstatus key throws here. The empty catch then leaves
            // success at its initial value, the same as a zero cstatus would set it false.
            if (jsonObject.getInt("cstatus") == 0) {
                actionResult.success = false;
            } else {
                // On a nonzero cstatus, the packet id, remaining gold and permill values are
                // copied into errorMessage, code and gold respectively. Their defaults are "", 600
                // and 1000.
                String redPacketId = jsonObject.optString("redPacketId", "");
                int remainGold = jsonObject.optInt("remainGold", 600);
                int permill = jsonObject.optInt("permill", 1000);

                actionResult.errorMessage = redPacketId;
                actionResult.code = remainGold;
                actionResult.gold = permill;
                actionResult.success = true;
            }
        } catch (JSONException e) {
        }
        return actionResult;
    }

    @Override
    public Map<String, String> getGetTextParam() {
        return null;
    }

    @Override
    public String getBaseUrl() {
        return ServerAddressUtils.getApiBaseUrl()+"/redPacket/send";
    }
}
