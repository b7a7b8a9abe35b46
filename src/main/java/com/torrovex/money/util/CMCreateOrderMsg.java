/*
 * Describes an HTTP request that creates an order and reads the reply. getPostTextParam builds a
 * form body from payload and product_id, with a fixed type=151. onRawResultContent returns 1 after
 * storing a CMCreateOrderResult that wraps the reply's data object. It returns 2 when the reply is
 * empty, cannot be parsed or has no data object.
 */
package com.torrovex.money.util;

import android.text.TextUtils;

import com.cmcm.user.account.SessionManager;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class CMCreateOrderMsg extends SessionManager.BaseSessionHttpMsg2 {

    private String productId;
    private String payload;

    protected CMCreateOrderMsg() {
        super(false);
    }

    public String getBaseUrl() {
        return "http://203.0.113.10:32780/payx/v1/create";
    }

    public Map<String, String> getGetTextParam() {
        return null;
    }

    public String getPostTextParam() {
        StringBuilder sParam = new StringBuilder();
        sParam.append("payload=");
        // An empty or null value still leaves the key in the body, for example
        // payload=&product_id=p1&type=151.
        if (!TextUtils.isEmpty(this.payload)) {
            sParam.append(this.payload);
        }
        sParam.append("&");
        sParam.append("product_id=");
        if (!TextUtils.isEmpty(this.productId)) {
            sParam.append(this.productId);
        }
        sParam.append("&").append("type=151");
        return sParam.toString().trim();
    }

    public int onRawResultContent(String content) {
        if (TextUtils.isEmpty(content)) {
            return 2;
        }
        try {
            JSONObject mainObj = new JSONObject(content);
            CMCreateOrderResult result = new CMCreateOrderResult(mainObj
                    .optJSONObject("data"));
            // optJSONObject gives null when data is absent or is not an object, and that case is
            // reported as 2.
            boolean noData = result.data == null;
            if (!noData) {
                setResultObject(result);
                return 1;
            }
            return 2;
        } catch (JSONException e) {
            e.printStackTrace();
            return 2;
        } catch (Exception e2) {
            e2.printStackTrace();
            return 2;
        } catch (Throwable e3) {
            e3.printStackTrace();
            return 2;
        }
    }

    public static class CMCreateOrderResult {
        JSONObject data;

        public CMCreateOrderResult(JSONObject jsonObject) {
            this.data = jsonObject;
        }
    }
}
