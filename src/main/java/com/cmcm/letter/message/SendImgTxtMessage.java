/*
 * Sends a message with content, extra and extra_param fields to "/converse/pushConverseMixData"
 * and stores the server's "code" string as the result object. All fields are fixed in the
 * constructor before build, and common params are merged into the signed POST text.
 * onRawResultContent returns 1 once data.code is read, whatever its value, and 260 when the outer
 * status is not 200. It returns 261 when parsing fails or "status", "data" or "code" is missing.
 */
package com.cmcm.letter.message;

import com.cm.common.common.AsyncActionCallback;
import com.cmcm.live.utils.ServerAddressUtils;
import com.cmcm.user.account.SessionManager;
import com.torrovex.cmvideo.chat.AppUtil;
import com.torrovex.cmvideo.chat.SignatureGen;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SendImgTxtMessage extends SessionManager.BaseSessionHttpMsg2 {
    private String senderId = "";
    private String roomId = "";
    private String content = "";
    private String extra = "";
    private String extraParam = "";
    private int type;

    public SendImgTxtMessage(String senderId, String roomId, String content, String extra, String extraParam, int type, AsyncActionCallback cb) {
        super(true);
        this.senderId = senderId;
        this.roomId = roomId;
        this.content = content;
        this.extra = extra;
        this.extraParam = extraParam;
        this.type = type;
        setCallback(cb);
        build();
    }

    @Override
    public String getBaseUrl() {
        return ServerAddressUtils.getApiBaseUrl() + "/converse/pushConverseMixData";
    }

    @Override
    public Map<String, String> getGetTextParam() {
        return null;
    }

    @Override
    public String getPostTextParam() {
        HashMap<String, String> params = new HashMap<>();
        params.put("sid", senderId);
        params.put("rid", roomId);
        params.put("type", type + "");
        params.put("content", content);
        params.put("extra", extra);
        params.put("extra_param", extraParam);
        Map<String, String> paramsTmp = AppUtil.getCommonParams();
        if (paramsTmp != null) {
            // Common params are merged after the message fields, so a shared key such as "type"
            // would be replaced by the common value.
            params.putAll(paramsTmp);
        }

        return SignatureGen.sign(params);
    }

    @Override
    public int onRawResultContent(String result) {
        try {
            JSONObject json = new JSONObject(result);

            if (json.getInt("status") != 200) {
                return 260;
            }

            JSONObject data = json.getJSONObject("data");
            String retcode = data.getString("code");

            // A non-"200" code still returns 1, so the code string is the only sign of whether the
            // server accepted the message.
            setResultObject(retcode);
            return 1;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return 261;
    }
}
