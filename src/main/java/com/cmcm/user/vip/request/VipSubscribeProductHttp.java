/*
 * Requests the list of subscription products with type 21 as a GET parameter and no body. A reply
 * with code 0 is parsed by VipSubscribeProduct.parse, the result is stored, and 1 is returned. Any
 * other code, or invalid JSON, returns 2.
 */
package com.cmcm.user.vip.request;

import com.cmcm.live.utils.ServerAddressUtils;
import com.cmcm.user.account.SessionManager;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class VipSubscribeProductHttp extends SessionManager.BaseSessionHttpMsg2 {


    @Override
    public String getBaseUrl() {
        return ServerAddressUtils.getApiBaseUrl() + "/com/subscribelists";
    }

    @Override
    public Map<String, String> getGetTextParam() {
        Map<String, String> map = new HashMap<>();
        map.put("type", "21");
        return map;
    }

    @Override
    public int onRawResultContent(String s) {

        try {
            JSONObject jsonObject = new JSONObject(s);
            int code = jsonObject.optInt("code");
            if (code == 0) {
                VipSubscribeProduct vipSubscribeProduct = new VipSubscribeProduct();
                // parse is static, so the instance created above only serves as the receiver of
                // the call and is replaced by the parsed object.
                vipSubscribeProduct = vipSubscribeProduct.parse(s);
                setResultObject(vipSubscribeProduct);
                return 1;
            } else {
                return 2;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return 2;
    }

    @Override
    public String getPostTextParam() {
        return null;
    }

    protected VipSubscribeProductHttp() {
        super(false);
    }
}
