package com.torrovex.money.util;

import android.text.TextUtils;

import com.cm.common.common.AsyncActionCallback;
import com.cm.common.http.HttpManager;
import com.cmcm.live.utils.ServerAddressUtils;
import com.cmcm.user.account.AccountManager;
import com.cmcm.user.account.SessionManager;
import com.torrovex.cmvideo.chat.SignatureGen;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Cash-out account requests. The path of the binding request is a guess: no file names it.
 */
public class MoneyUtil {

    /** Submits the account the user cashes out to; the callback gets 1 on status 200, else 2. */
    public static void updateBindingAccount(String accountToken, String accountEmail, String accountId,
                                            String accountName, AsyncActionCallback callback) {
        HttpManager.getInstance();
        HttpManager.send(new BindingAccountMessage(accountToken, accountEmail, accountId, accountName, callback));
    }

    static class BindingAccountMessage extends SessionManager.BaseSessionHttpMsg2 {
        private String accountToken;
        private String accountEmail;
        private String accountId;
        private String accountName;

        BindingAccountMessage(String accountToken, String accountEmail, String accountId, String accountName,
                              AsyncActionCallback callback) {
            super(false);
            this.accountToken = accountToken;
            this.accountEmail = accountEmail;
            this.accountId = accountId;
            this.accountName = accountName;
            setCallback(callback);
            build();
        }

        @Override
        public String getBaseUrl() {
            return ServerAddressUtils.getApiBaseUrl() + "/pay/bindAccount";
        }

        @Override
        protected String getPostTextParam() {
            Map<String, String> params = new HashMap<String, String>();
            params.put("tuid", AccountManager.getInstance().getUserId());
            params.put("token", accountToken);
            params.put("email", accountEmail);
            params.put("account", accountId);
            params.put("name", accountName);
            return SignatureGen.sign(params);
        }

        @Override
        protected int onRawResultContent(String resultContent) {
            if (TextUtils.isEmpty(resultContent)) {
                return 2;
            }
            try {
                if (new JSONObject(resultContent).optInt("status") != 200) {
                    return 2;
                }
                setResultObject(null);
                return 1;
            } catch (JSONException e) {
                e.printStackTrace();
                return 2;
            }
        }

        @Override
        protected Map<String, String> getGetTextParam() {
            return null;
        }
    }
}
