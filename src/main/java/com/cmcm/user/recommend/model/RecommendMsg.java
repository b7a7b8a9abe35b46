package com.cmcm.user.recommend.model;

import com.cm.common.common.AsyncActionCallback;
import com.cmcm.live.utils.ServerAddressUtils;
import com.cmcm.user.account.AccountManager;
import com.cmcm.user.account.SessionManager;
import com.cmcm.user.login.presenter.util.SimUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class RecommendMsg {
    private static final String logTag = RecFriendsMsg.class.getCanonicalName();

    /**
     * Maps a status of 200 to 1 and anything else to 2; missing or malformed JSON yields 2.
     */
    private static int parseResultStatus(String content) {
        int iStatus = 200;
        try {
            JSONObject json = new JSONObject(content);
            String sStatus = json.getString("status");
            // A status that is not numeric throws NumberFormatException, which is not caught here.
            iStatus = Integer.parseInt(sStatus);

        } catch (JSONException e) {
            e.printStackTrace();
            return 2;
        }
        return (iStatus == 200 ? 1 : 2);
    }

    public static class RecContactsMsg extends SessionManager.BaseSessionHttpMsg2 {

        public RecContactsMsg(final AsyncActionCallback callback) {
            super(true);

            setCallback(callback);
            build();
        }


        @Override
        public String getBaseUrl() {
            return ServerAddressUtils.getApiBaseUrl() + "/contact/recommend";
        }


        @Override
        public int onRawResultContent(String content) {
            return parseResultStatus(content);
        }

        @Override
        public Map<String, String> getGetTextParam() {
            return null;
        }

        @Override
        public String getPostTextParam() {
            return null;
        }
    }

    /*
    通讯录获取好友的推荐列表
    * */
    public static class RecFriendsMsg extends SessionManager.BaseSessionHttpMsg2 {
        int pageSize;
        int page;
        String source;

        public RecFriendsMsg(String source, int page, final AsyncActionCallback callback) {
            super(false);
            this.source = source;
            // pageSize is fixed at 30 but is not sent; only page and source are posted.
            this.pageSize = 30;
            this.page = page;
            setCallback(callback);
            setCanBatch(true);
            build();
        }

        @Override
        public String getBaseUrl() {
            return ServerAddressUtils.getApiBaseUrl() + "/recommend/lists";
        }

        @Override
        public String getPostTextParam() {
            StringBuilder sb = new StringBuilder();
            try {
                sb.append("page=" + URLEncoder.encode("" + page, "UTF-8") + "&");
                // A null source is sent as the text "null" because of the string concatenation.
                sb.append("source=" + URLEncoder.encode("" + source, "UTF-8"));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
                return "";
            }
            return sb.toString().trim();
        }

        @Override
        public int onRawResultContent(String content) {
            return parseResultStatus(content);
        }

        @Override
        public Map<String, String> getGetTextParam() {
            return null;
        }

    }

    /*上传用户的通讯录列表*/
    public static class UploadContactsMsg extends SessionManager.BaseSessionHttpMsg2 {
        String contacts;
        /**
         * Always 1 here; no code changes it.
         */
        boolean sync = true;

        public UploadContactsMsg(String contacts, final AsyncActionCallback callback) {
            super(true);
            this.contacts = contacts;
            setCallback(callback);
            build();
        }


        @Override
        public String getBaseUrl() {
            return ServerAddressUtils.getApiBaseUrl() + "/contact/upload";
        }


        @Override
        public String getPostTextParam() {
            StringBuilder sb = new StringBuilder();
            try {
                // ccc is the SIM calling code, sent with the contacts so the server can read local
                // numbers.
                sb.append("ccc=" + URLEncoder.encode(SimUtils.getCallingCode(), "UTF-8") + "&");
                String sSync = sync ? "1" : "0";
                sb.append("sync=" + URLEncoder.encode(sSync, "UTF-8") + "&");
                // contacts must be non-null, since URLEncoder.encode throws on null.
                sb.append("contacts=" + URLEncoder.encode(contacts, "UTF-8"));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
                return "";
            }
            return sb.toString().trim();
        }

        @Override
        public int onRawResultContent(String content) {
            return parseResultStatus(content);
        }

        @Override
        public Map<String, String> getGetTextParam() {
            return null;
        }

    }


    /*上传用户的facebook好友列表*/
    public static class UploadFacebookMsg extends SessionManager.BaseSessionHttpMsg2 {
        String fbToken;
        String content;

        /**
         * Neither the callback nor the fields are set and build() is not called; subclasses must
         * fill fbToken and content before use.
         */
        protected UploadFacebookMsg() {
            super(false);

        }


        @Override
        public String getBaseUrl() {
            return ServerAddressUtils.getApiBaseUrl() + "/fb/upload";
        }

        @Override
        public String getPostTextParam() {
            StringBuilder sb = new StringBuilder();
            try {

                sb.append("tuid=" + URLEncoder.encode(AccountManager.getInstance().getUserId(), "UTF-8") + "&");
                sb.append("fbtoken=" + URLEncoder.encode(fbToken, "UTF-8") + "&");
                sb.append("content=" + URLEncoder.encode(content, "UTF-8"));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
                return "";
            }
            return sb.toString().trim();
        }

        @Override
        public int onRawResultContent(String content) {
            return parseResultStatus(content);
        }

        @Override
        public Map<String, String> getGetTextParam() {
            return null;
        }

    }


    /*获取Facebook好友的推荐列表*/
    public static class RecFbFriendMsg extends SessionManager.BaseSessionHttpMsg2 {
        int pageSize;
        int page;

        public RecFbFriendMsg(int page, final AsyncActionCallback callback) {
            super(true);

            // Sends 20 items per page.
            this.pageSize = 20;
            this.page = page;
            setCallback(callback);
            build();
        }


        @Override
        public String getBaseUrl() {
            return ServerAddressUtils.getApiBaseUrl() + "/fb/getFbFollowList";
        }


        @Override
        public String getPostTextParam() {
            StringBuilder sb = new StringBuilder();
            try {

                sb.append("tuid=" + URLEncoder.encode(AccountManager.getInstance().getUserId(), "UTF-8") + "&");
                sb.append("pagesize=" + URLEncoder.encode("" + pageSize, "UTF-8") + "&");
                sb.append("page=" + URLEncoder.encode("" + page, "UTF-8"));


            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
                return "";
            }
            return sb.toString().trim();
        }

        @Override
        public int onRawResultContent(String content) {
            return parseResultStatus(content);
        }

        @Override
        public Map<String, String> getGetTextParam() {
            return null;
        }
    }


}
