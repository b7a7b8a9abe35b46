/*
 * Builds HTTP requests against the /bind endpoints of the API base URL, with one nested class per
 * endpoint, plus a plain GET to an arbitrary URL. The session messages carry their parameters
 * either as a URL-encoded POST body or as a query map. They turn the JSON reply into 1 for success
 * or 2 for failure, mostly through the shared parseResult. The public constructors set fields and
 * the callback before calling build(). InsMediaMsg and GetEmialBindGoldMsg have protected
 * constructors that do neither.
 */
package com.cmcm.user.account.social.model.network;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.cm.common.common.AsyncActionCallback;
import com.cm.common.http.HttpMsg;
import com.cmcm.live.utils.ServerAddressUtils;
import com.cmcm.user.account.AccountInfo;
import com.cmcm.user.account.SessionManager;
import com.cmcm.user.account.social.presenter.util.TransferUtil;
import com.cmcm.user.account.social.view.BO.SnsAccountBO;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SnsBindModel {

    public static class SnsReportMsg extends SessionManager.BaseSessionHttpMsg2 {
        private AccountInfo accountInfo = null;
        private SnsAccountBO account = null;

        public SnsReportMsg(@NonNull AccountInfo accountInfo, @NonNull SnsAccountBO account, @NonNull AsyncActionCallback callback) {
            super(true);
            this.accountInfo = accountInfo;
            this.account = account;
            setCallback(callback);
            setCanBatch(true);
            build();
        }

        @Override
        public String getBaseUrl() {
            // Each URL appends a path to ServerAddressUtils.getApiBaseUrl(), which is read every
            // time getBaseUrl runs.
            return ServerAddressUtils.getApiBaseUrl() + "/bind/report";
        }

        @Override
        public int onRawResultContent(String content) {
            return parseResult(content);
        }

        @Override
        public Map<String, String> getGetTextParam() {
            return null;
        }

        @Override
        public String getPostTextParam() {
            StringBuilder sb = new StringBuilder();

            if (account==null)
            {
                return "";
            }

            try {
                // Every field used below must be non-null, because URLEncoder.encode throws
                // NullPointerException on null. Values are UTF-8 form-encoded, so a snsUid of "a
                // b" becomes "bind_uid=a+b&".
                sb.append( "bind_uid=" + URLEncoder.encode(account.snsUid, "UTF-8")+ "&");
                sb.append( "bind_uname=" + URLEncoder.encode(account.userName, "UTF-8") + "&");
                // The stored snsName is turned into the server's code by TransferUtil before
                // encoding.
                sb.append("bind_type=" + URLEncoder.encode(TransferUtil.getSnsCode(account.snsName), "UTF-8") + "&");
                sb.append("bind_url=" + URLEncoder.encode(account.snsLink, "UTF-8") + "&");
                sb.append("bind_token=" + URLEncoder.encode(account.snsAccessToken, "UTF-8") + "&");
                sb.append("work=" + URLEncoder.encode(account.work, "UTF-8") + "&");
                sb.append("school=" + URLEncoder.encode(account.school, "UTF-8") + "&");
                // The last pair has no trailing '&', so the body ends on a value.
                sb.append("interest=" + URLEncoder.encode(account.interest, "UTF-8"));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
                return "";
            }

            return sb.toString().trim();
        }
    }

    public static class SnsEditMsg extends SessionManager.BaseSessionHttpMsg2 {
        private SnsAccountBO account = null;
        private String isShow;
        private String bindStatus;

        public SnsEditMsg(@NonNull String isShow, @NonNull String bindStatus, @NonNull SnsAccountBO account, @NonNull AsyncActionCallback callback) {
            super(true);
            this.isShow = isShow;
            this.bindStatus = bindStatus;
            this.account = account;
            setCallback(callback);
            build();
        }

        @Override
        public String getBaseUrl() {
            return ServerAddressUtils.getApiBaseUrl() + "/bind/edit";
        }

        @Override
        public int onRawResultContent(String content) {
            return parseResult(content);
        }

        @Override
        public Map<String, String> getGetTextParam() {
            return null;
        }

        /**
         * Sends bind_type, bind_uid, bind_token, isshow and bind_status in that order. The
         * following must all be non-null for URLEncoder.encode: account, the code TransferUtil
         * gives for snsName, snsUid, snsAccessToken, isShow and bindStatus.
         */
        @Override
        public String getPostTextParam() {
            StringBuilder sb = new StringBuilder();

            try {
                sb.append("bind_type=" + URLEncoder.encode(TransferUtil.getSnsCode(account.snsName), "UTF-8") + "&");
                sb.append( "bind_uid=" + URLEncoder.encode(account.snsUid, "UTF-8")+ "&");
                sb.append("bind_token=" + URLEncoder.encode(account.snsAccessToken, "UTF-8") + "&");
                sb.append("isshow=" + URLEncoder.encode(isShow , "UTF-8") + "&");
                sb.append("bind_status=" + URLEncoder.encode(bindStatus, "UTF-8"));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
                return "";
            }

            return sb.toString().trim();
        }
    }

    public static class SnsGetMsg extends SessionManager.BaseSessionHttpMsg2 {
        private AccountInfo accountInfo = null;

        public SnsGetMsg(@NonNull AccountInfo accountInfo, @NonNull AsyncActionCallback callback) {
            super(true);
            this.accountInfo = accountInfo;
            setCallback(callback);
            build();
        }

        @Override
        public String getBaseUrl() {
            return ServerAddressUtils.getApiBaseUrl() + "/bind/get";
        }

        @Override
        public int onRawResultContent(String content) {
            return parseResult(content);
        }

        @Override
        public Map<String, String> getGetTextParam() {
            return null;
        }

        @Override
        public String getPostTextParam() {
            StringBuilder sb = new StringBuilder();

            try {
                // The body holds only uid, taken from accountInfo.userId, for example "uid=123".
                sb.append("uid=" + URLEncoder.encode(accountInfo.userId, "UTF-8"));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
                return "";
            }

            return sb.toString().trim();
        }
    }

    /**
     * tuid and userId are package-private, so only code in this package can set them. Both must be
     * non-null before getPostTextParam runs, since URLEncoder.encode rejects null.
     */
    public static class InsMediaMsg extends SessionManager.BaseSessionHttpMsg2 {
        String tuid;

        protected InsMediaMsg() {
            super(false);
        }

        @Override
        public String getBaseUrl() {
            return ServerAddressUtils.getApiBaseUrl() + "/bind/getinsimg";
        }

        @Override
        public String getPostTextParam() {
            StringBuilder sb = new StringBuilder();
            try {
                sb.append("tuid=" + URLEncoder.encode(tuid, "UTF-8") + "&");
                sb.append("userid=" + URLEncoder.encode(userId, "UTF-8"));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
                return "";
            }

            return sb.toString().trim();
        }

        @Override
        public int onRawResultContent(String content) {
            return parseResult(content);
        }

        @Override
        public Map<String, String> getGetTextParam() {
            return null;
        }

        String userId;
    }

    /**
     * Sends its parameters as a query map with no POST body. The callback is stored directly in
     * the inherited mCb field instead of through setCallback.
     */
    public static class SendEmailBindVerifiMsg extends SessionManager.BaseSessionHttpMsg2 {
        private String email;

        public SendEmailBindVerifiMsg(String email, AsyncActionCallback mCb) {
            super(false);
            this.email = email;
            this.mCb = mCb;
            build();
        }


        @Override
        public String getBaseUrl() {
            return ServerAddressUtils.getApiBaseUrl() + "/bind/getcode";
        }

        @Override
        public Map<String, String> getGetTextParam() {
            // tuid is read from the AccountManager singleton each time the map is built, not when
            // the message is constructed. It therefore holds whatever user id AccountManager has
            // at that moment.
            Map<String, String> params = new HashMap<>();
            params.put("tuid", com.cmcm.user.account.AccountManager.getInstance().getUserId());
            params.put("mail", email);
            return params;
        }

        @Override
        public String getPostTextParam() {
            return null;
        }

        @Override
        public int onRawResultContent(String content) {
            return parseResult(content);
        }

    }

    // 1: 成功；2: 失败
    private static synchronized int parseResult(String content) {

        // Reads status through getString, which org.json coerces from a number, so both 200 and
        // "200" give 1. Any other status, such as {"status":"404"}, gives 2. Malformed JSON or a
        // missing status key throws JSONException and also gives 2. The method is synchronized on
        // the SnsBindModel class, so replies are parsed one at a time.
        try {
            JSONObject json = new JSONObject(content);
            int status = Integer.parseInt(json.getString("status"));
            if (status == 200) {
                return 1;
            } else {
                return 2;
            }
        } catch (JSONException e) {
            e.printStackTrace();
            return 2;
        }
    }

    /**
     * A plain GET to the given URL, outside the session messages. An empty or null url throws
     * NullPointerException from the constructor before the URL or listener is set.
     */
    public static class YoutubeChannelMsg extends HttpMsg {
        AsyncActionCallback callback;
        String url;
        public YoutubeChannelMsg(String url, AsyncActionCallback callback) {
            this.url = url;
            this.callback = callback;
            if (TextUtils.isEmpty(this.url)) {
                throw new NullPointerException("empty url");
            }
            setUrl(this.url);
            setMethod(Method.GET);
            // The listener reports through callback only on response, failure and error. Start,
            // cancel, retry, timeout and the other events do nothing here.
            setListener(new AbstractHttpMsgListener() {
                @Override
                public final void onResponse(int returnCode, HashMap<String, String> respHeaders, int type, String content) {
                    // The HTTP return code is not checked, and the body counts as success only if
                    // it parses as a JSON object. In that case the raw string, not the parsed
                    // object, is passed with 1. A body of "[1]" or a null body ends with
                    // onResult(2, null).
                    if (content != null) {
                        try {
                            new JSONObject(content);
                            callback.onResult(1, content);
                            return;
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    callback.onResult(2, null);
                }

                @Override
                public final void onFailure(Exception exception) {
                    callback.onResult(2, null);
                }

                @Override
                public final void onError(Exception exception) {
                    callback.onResult(2, null);
                }

                @Override
                public final void onStart() {
                }

                @Override
                public final void onCancel() {
                }

                @Override
                public final void onRetry() {
                }

                @Override
                public final void onTimeout(Exception e) {
                }

                @Override
                public final void onConnected() {
                }

                @Override
                public final void onAfterSend() {
                }

                @Override
                public final void onReceive() {
                }

                @Override
                public final void onFinish() {
                }
            });
        }
    }

    public static class EmailBindVerifiMsg extends SessionManager.BaseSessionHttpMsg2 {
        private String email;
        private String code;

        public EmailBindVerifiMsg(String email,String code, AsyncActionCallback mCb) {
            super(false);
            this.email = email;
            this.code = code;
            this.mCb = mCb;
            build();
        }


        @Override
        public String getBaseUrl() {
            return ServerAddressUtils.getApiBaseUrl() + "/bind/checkcode";
        }

        @Override
        public Map<String, String> getGetTextParam() {
            Map<String, String> params = new HashMap<>();
            // tuid, mail and code go as query parameters, with tuid read from AccountManager when
            // the map is built.
            params.put("tuid", com.cmcm.user.account.AccountManager.getInstance().getUserId());
            params.put("mail", email);
            params.put("code", code);
            return params;
        }

        @Override
        public String getPostTextParam() {
            return null;
        }

        @Override
        public int onRawResultContent(String content) {
            return parseResult(content);
        }

    }

    /**
     * Requests /bind/mailgold with tuid as the only query parameter and parses the reply itself
     * instead of using parseResult. Its protected constructor sets no callback and does not call
     * build().
     */
    public static class GetEmialBindGoldMsg extends SessionManager.BaseSessionHttpMsg2 {


        protected GetEmialBindGoldMsg() {
            super(false);
        }

        @Override
        public String getBaseUrl() {
            return ServerAddressUtils.getApiBaseUrl() + "/bind/mailgold";
        }

        @Override
        public Map<String, String> getGetTextParam() {
            Map<String, String> params = new HashMap<>();
            params.put("tuid", com.cmcm.user.account.AccountManager.getInstance().getUserId());
            return params;
        }

        @Override
        public int onRawResultContent(String result) {
            // Success needs status 200 and a data object whose gold is above zero, so
            // {"status":200,"data":{"gold":50}} gives 1. A gold of 0 gives 2. A missing data or
            // gold key also gives 2, by way of JSONException.
            try {
                JSONObject json = new JSONObject(result);
                int responseCode = Integer.parseInt(json.getString("status"));
                if (responseCode == 200) {
                    JSONObject responseData = json.getJSONObject("data");
                    int gold = responseData.getInt("gold");
                    return gold>0?1:2;
                } else {
                    return 2;
                }
            } catch (JSONException e) {
                e.printStackTrace();
                return 2;
            }
        }

        @Override
        public String getPostTextParam() {
            return null;
        }
    }
}
