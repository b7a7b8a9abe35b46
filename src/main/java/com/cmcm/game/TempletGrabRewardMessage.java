/*
 * Posts a grab request for a template reward and parses the reply. send builds the message: the
 * constructor stores idx, videoId and type, sets the callback, then calls build(). send then
 * passes the message to HttpManager. getBaseUrl and getPostTextParam supply the endpoint and the
 * signed body, and onRawResultContent turns the reply into a RewardResult or null.
 */
package com.cmcm.game;

import com.cm.common.common.AsyncActionCallback;
import com.cm.common.http.HttpManager;
import com.cmcm.live.utils.ServerAddressUtils;
import com.cmcm.user.account.SessionManager;
import com.torrovex.cmvideo.chat.AppUtil;
import com.torrovex.cmvideo.chat.SignatureGen;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class TempletGrabRewardMessage extends SessionManager.BaseSessionHttpMsg2 {
    public static final String CLASS_NAME = "com.cmcm.game.TempletGrabRewardMessage";
    private static final String URL = "/HPGame/rabSendGift";

    private String idx;
    private String videoId;
    private int type;

    public static void send(String idx, String videoId, int type, AsyncActionCallback call) {
        TempletGrabRewardMessage msg = new TempletGrabRewardMessage(idx, videoId, type, call);
        HttpManager.getInstance();
        HttpManager.send(msg);
    }

    private TempletGrabRewardMessage(String idx, String videoId, int type, AsyncActionCallback call) {
        super(false);
        this.idx = idx;
        this.videoId = videoId;
        this.type = type;
        setCallback(call);
        build();
    }

    @Override
    public String getBaseUrl() {
        return ServerAddressUtils.getApiBaseUrl() + URL;
    }

    @Override
    public String getPostTextParam() {
        HashMap<String, String> postParams = new HashMap<>();
        postParams.put("idx", idx);
        postParams.put("videoid", videoId);
        postParams.put("type", String.valueOf(type));
        // Common params are merged after the request fields, so a common key named idx, videoid or
        // type would replace the value set above.
        Map<String, String> publicParams = AppUtil.getCommonParams();
        if (publicParams != null) {
            postParams.putAll(publicParams);
        }
        // The merged map goes to SignatureGen.sign, and its result becomes the POST body.
        return SignatureGen.sign(postParams);
    }

    @Override
    public int onRawResultContent(String s) {
        // Returns 2 with a null result object when parsing fails, and 1 with the RewardResult
        // otherwise.
        RewardResult result = parseResult(s);
        if (result == null) {
            setResultObject(null);
            // 解析失败
            return 2;
        } else {
            setResultObject(result);
            return 1;
        }
    }

    private static RewardResult parseResult(String content) {
        RewardResult result;
        try {
            JSONObject json = new JSONObject(content);
            // A reply without a data object, or whose data lacks grabValue or type, throws
            // JSONException and yields null. grabType defaults to 0 and totalValue to 1.
            JSONObject data = json.getJSONObject("data");
            result = new RewardResult();
            result.grabType = data.optInt("grabType", 0);
            result.grabValue = data.getInt("grabValue");
            result.type = data.getInt("type");
            result.totalValue = data.optInt("totalValue", 1);
        } catch (JSONException e) {
            result = null;
        }
        return result;
    }

    @Override
    public Map<String, String> getGetTextParam() {
        // No query parameters; every field goes in the POST body.
        return null;
    }

    public static class RewardResult {
        public int grabType;
        public int grabValue;
        public int type;
        public int totalValue;
    }
}
