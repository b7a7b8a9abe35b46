/*
 * Builds a request that sends one gift in a room and posts its fields as the text returned by
 * SignatureGen.sign. onRawResultContent copies the reply's data object into a Result and returns
 * 1, or returns 2 on empty text or a JSONException.
 */
package com.torrovex.cmvideo.chat.gift_v2;

import android.text.TextUtils;

import com.cm.common.common.AsyncActionCallback;
import com.cmcm.live.utils.ServerAddressUtils;
import com.cmcm.user.account.SessionManager;
import com.torrovex.cmvideo.chat.SignatureGen;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SendGiftMessageV2 extends SessionManager.BaseSessionHttpMsg2 {
    /**
     * All values are kept as strings and posted as given; only extra is replaced when it is null.
     */
    private String roomId,
            sceneType,
            sourceType,
            finanType, // 财务类型
            giftId, // 礼物的ID
            resourceId,
            gradeId,
            trans,
            extra;

    public SendGiftMessageV2(String giftId, String roomId, String sceneType, String sourceType,
                             String finanType, String resourceId, String gradeId, String trans,
                             AsyncActionCallback callback, String extra) {
        super(true);
        this.giftId = giftId;
        this.roomId = roomId;
        this.sceneType = sceneType;
        this.sourceType = sourceType;
        this.finanType = finanType;
        this.resourceId = resourceId;
        this.gradeId = gradeId;
        this.trans = trans;
        this.extra = extra;
        // A null extra becomes "", so the c parameter always carries a string.
        if (this.extra == null) {
            this.extra = "";
        }
        setCallback(callback);
        build();
    }

    @Override
    public String getBaseUrl() {
        return ServerAddressUtils.getApiBaseUrl() + "/giftV2/sendGift";
    }

    @Override
    public Map<String, String> getGetTextParam() {
        return null;
    }

    @Override
    public String getPostTextParam() {
        // Parameter names differ from the field names: roomId goes out as rid, gradeId as gradeID
        // and extra as c.
        HashMap<String, String> params = new HashMap<>();
        params.put("giftId", giftId);
        params.put("rid", roomId);
        params.put("sceneType", sceneType);
        params.put("sourceType", sourceType);
        params.put("finanType", finanType);
        params.put("resourceId", resourceId);
        params.put("gradeID", gradeId);
        params.put("trans", trans);
        params.put("c", extra);
        // The whole parameter map passes through SignatureGen.sign, and the string it returns is
        // the POST body.
        return SignatureGen.sign(params);
    }

    @Override
    public int onRawResultContent(String jsonText) {
        if (TextUtils.isEmpty(jsonText)) {
            return 2;
        }

        try {
            JSONObject json = new JSONObject(jsonText);
            // A missing data throws JSONException here, which gives 2.
            JSONObject data = json.getJSONObject("data");

            Result result = new Result();
            // Absent fields take the opt defaults, 0 for numbers and empty text for strings. So
            // status reads 0, not the field default of 2, when the reply omits it.
            result.status = data.optInt("status");
            result.sceneType = data.optInt("sceneType");
            result.sourceType = data.optInt("sourceType");
            result.remainValue = data.optInt("remainValue");
            result.gradeId = data.optString("gradeID");
            result.gradeCount = data.optInt("gradeCount");
            result.orderId = data.optString("orderID");
            result.comboCount = data.optInt("comboCount");
            result.panelStyle = data.optInt("panelStyle");
            result.comboStyle = data.optInt("comboStyle");
            result.minExpr = data.optInt("minExpr");
            // trans echoes the value this request sent rather than a field of the reply.
            result.trans = trans;
            result.msgValue = data.optInt("msgValue");
            result.showContent = data.optString("showContent");
            result.showLogo = data.optString("showLogo");
            result.showContentBg = data.optString("showContentBg");
            result.showTxtColor = data.optString("showTxtColor");
            result.showHeadBg = data.optString("showHeadBg");
            setResultObject(result);
            return 1;
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return 2;
    }

    /**
     * Holds the parsed outcome of a send; gradeId and orderId are kept as text while the counters
     * and styles are ints.
     */
    public static class Result {
        public int status = 2;
        public int sceneType;
        public int sourceType;
        public int remainValue;
        public String gradeId;
        public int gradeCount;
        public String orderId;
        public int comboCount;
        public int panelStyle;
        public int comboStyle;
        public int msgValue;
        public String trans;
        public int minExpr;

        public String showContent;
        public String showLogo;
        public String showContentBg;
        public String showTxtColor;
        public String showHeadBg;
    }
}
