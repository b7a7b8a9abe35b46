/*
 * Holds four deprecated request types for the older sign endpoints: status, check-in, award and
 * exp. They share one test-mode body and one reply check, parseResultCode, which reduces the reply
 * to 1 or 2 and stores no result object. Only ExpMsg has a public constructor, which sets a
 * callback and calls build(). The other three have protected constructors that do neither, so only
 * this package or a subclass can create them. CheckInPresenterStatusCallback creates ExpMsg and
 * sends it.
 */
package com.cmcm.user.checkin.model;

import com.cm.common.common.AsyncActionCallback;
import com.cmcm.live.utils.CommonConflict;
import com.cmcm.live.utils.ServerAddressUtils;
import com.cmcm.user.account.SessionManager;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

@Deprecated
public class CheckInMessage {

    /**
     * 获取签到状态
     */
    @Deprecated
    public static class StatusMsg extends SessionManager.BaseSessionHttpMsg2 {
        @Override
        public String getBaseUrl() {
            return ServerAddressUtils.getApiBaseUrl() + "/sign/status";
        }

        @Override
        public String getPostTextParam() {
            // Same body as the other check-in messages: testime set to the current time in whole
            // seconds in test mode, otherwise null.
            if (CommonConflict.isTestMode) {
                StringBuilder sb = new StringBuilder();
                try {
                    sb.append("testime" + "=" + URLEncoder.encode("" + System.currentTimeMillis() / 1000L, "UTF-8"));
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                    return "";
                }
                return sb.toString().trim();
            }
            return null;
        }

        @Override
        public Map<String, String> getGetTextParam() {
            return null;
        }

        @Override
        public int onRawResultContent(String rawResultContent) {
            // Success depends only on the status field. Nothing from the reply is kept as a result
            // object.
            return parseResultCode(rawResultContent);
        }

        /**
         * Unlike ExpMsg, this constructor passes false to the base class, sets no callback and
         * does not call build().
         */
        protected StatusMsg() {
            super(false);
        }
    }

    /**
     * 签到
     */
    @Deprecated
    public static class CheckInMsg extends SessionManager.BaseSessionHttpMsg2 {
        @Override
        public String getBaseUrl() {
            return ServerAddressUtils.getApiBaseUrl() + "/sign/in";
        }

        @Override
        public String getPostTextParam() {
            if (CommonConflict.isTestMode) {
                StringBuilder sb = new StringBuilder();
                try {
                    sb.append("testime" + "=" + URLEncoder.encode("" + System.currentTimeMillis() / 1000L, "UTF-8"));
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                    return "";
                }
                return sb.toString().trim();
            }
            return null;
        }

        @Override
        public Map<String, String> getGetTextParam() {
            return null;
        }

        @Override
        public int onRawResultContent(String rawResultContent) {
            return parseResultCode(rawResultContent);
        }

        /**
         * Same construction as StatusMsg: protected, base flag false, and no callback or build()
         * call.
         */
        protected CheckInMsg() {
            super(false);
        }
    }

    /**
     * 领取签到奖励
     */
    @Deprecated
    public static class AwardMsg extends SessionManager.BaseSessionHttpMsg2 {
        @Override
        public String getBaseUrl() {
            return ServerAddressUtils.getApiBaseUrl() + "/sign/award";
        }

        @Override
        public String getPostTextParam() {
            if (CommonConflict.isTestMode) {
                StringBuilder sb = new StringBuilder();
                try {
                    sb.append("testime" + "=" + URLEncoder.encode("" + System.currentTimeMillis() / 1000L, "UTF-8"));
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                    return "";
                }
                return sb.toString().trim();
            }
            return null;
        }

        @Override
        public Map<String, String> getGetTextParam() {
            return null;
        }

        @Override
        public int onRawResultContent(String rawResultContent) {
            return parseResultCode(rawResultContent);
        }

        /**
         * Same construction as StatusMsg: protected, base flag false, and no callback or build()
         * call.
         */
        protected AwardMsg() {
            super(false);
        }
    }

    /**
     * 领取这个礼包本期 7天的活动 对应多少经验
     */
    @Deprecated
    public static class ExpMsg extends SessionManager.BaseSessionHttpMsg2 {
        /**
         * Sets the callback before calling build(), so the message can be handed to
         * HttpManager.send right after construction, as CheckInPresenterStatusCallback does.
         */
        public ExpMsg(AsyncActionCallback callback) {
            super(true);
            setCallback(callback);
            build();
        }

        @Override
        public String getBaseUrl() {
            return ServerAddressUtils.getApiBaseUrl() + "/sign/newsignexp";
        }

        @Override
        public String getPostTextParam() {
            if (CommonConflict.isTestMode) {
                StringBuilder sb = new StringBuilder();
                try {
                    sb.append("testime" + "=" + URLEncoder.encode("" + System.currentTimeMillis() / 1000L, "UTF-8"));
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                    return "";
                }
                return sb.toString().trim();
            }
            return null;
        }

        @Override
        public Map<String, String> getGetTextParam() {
            return null;
        }

        @Override
        public int onRawResultContent(String rawResultContent) {
            // Like the other three, this returns only 1 or 2; the exp list itself is parsed later
            // by the callback's owner.
            return parseResultCode(rawResultContent);
        }
    }

    /**
     * Returns 1 only when status reads as 200. optString turns a numeric 200 into "200", so
     * {"status":200} and {"status":"200"} both give 1, while {"status":404} or {} give 2.
     */
    private static int parseResultCode(String rawResultContent) {
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject(rawResultContent);
            // A missing status yields an empty string, and a non-numeric one makes parseInt throw
            // NumberFormatException, which is caught below so that 2 is returned.
            int ret = Integer.parseInt(jsonObject.optString("status"));
            return ret == 200 ? 1 : 2;
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        // Reached after either caught exception, so malformed JSON and a non-numeric status both
        // count as failure.
        return 2;
    }

}
