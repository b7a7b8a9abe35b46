/*
 * Fetches the daily coin state for the session user. request() creates the message, whose
 * constructor registers the callback and calls build(), and hands it to HttpManager.send. On reply
 * code 0, DailyCoinInfo.parse reads status, msg and data.isget into a fresh object, which becomes
 * the result, and 1 is returned. Otherwise the method returns 2.
 */
package com.cmcm.user.vip.request;

import com.cm.common.common.AsyncActionCallback;
import com.cm.common.http.HttpManager;
import com.cmcm.live.utils.ServerAddressUtils;
import com.cmcm.user.account.SessionManager;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class VipDailyCoinHttpMsg extends SessionManager.BaseSessionHttpMsg2 {

    public static int defaultType = 1;

    private VipDailyCoinHttpMsg(AsyncActionCallback callback) {
        super(false);
        this.setCallback(callback);
        this.build();
    }

    @Override
    public String getBaseUrl() {
        return ServerAddressUtils.getApiBaseUrl() + "/user/getDailyCoin";
    }

    @Override
    public Map<String, String> getGetTextParam() {
        return null;
    }

    @Override
    public String getPostTextParam() {
        return null;
    }

    @Override
    public int onRawResultContent(String json) {

        try {
            JSONObject jsonObject = new JSONObject(json);
            int status = jsonObject.optInt("code");
            if (status == 0) {
                // DailyCoinInfo is an inner class, so it is created with this message as its
                // enclosing instance. parse then returns a separate new object, which replaces it.
                DailyCoinInfo dailyCoinInfo = new DailyCoinInfo();
                dailyCoinInfo = dailyCoinInfo.parse(json);
                setResultObject(dailyCoinInfo);
                return 1;
            } else {
                return 2;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return 2;
    }


    public static void request(AsyncActionCallback callback) {
        VipDailyCoinHttpMsg msg = new VipDailyCoinHttpMsg(callback);
        HttpManager.getInstance();
        HttpManager.send(msg);
    }

    public class DailyCoinInfo {
        public int status;
        public String msg;
        public int isGet;

        public final DailyCoinInfo parse(String json) {

            DailyCoinInfo dailyCoinInfo = new DailyCoinInfo();
            // json must not be null, because isEmpty runs outside the try. An empty string returns
            // an object with status 0, msg null and isGet 0.
            if (!json.isEmpty()) {
                try {
                    JSONObject dataObj = new JSONObject(json);
                    dailyCoinInfo.status = dataObj.optInt("status", 0);
                    dailyCoinInfo.msg = dataObj.optString("msg", "");
                    JSONObject data = dataObj.optJSONObject("data");
                    // When data is missing, optJSONObject gives null and this call throws. The
                    // catch keeps the status and msg already set and leaves isGet at 0.
                    dailyCoinInfo.isGet = data.optInt("isget", 0);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return dailyCoinInfo;
        }

    }
}
