/*
 * Builds a session HTTP request asking the API's /user/livestatus endpoint about one user, and
 * turns the JSON reply into a VideoDataInfo result. The POST body carries only the URL-encoded
 * user id; no query parameters are sent. onRawResultContent returns 1 when the reply's status is
 * 200 and 2 for any other status, malformed JSON or an unparseable status.
 */
package com.cmcm.user.livestatus.model;

import android.text.TextUtils;

import com.cm.common.common.AsyncActionCallback;
import com.cmcm.cmlive.activity.VideoDataInfo;
import com.cmcm.live.utils.ServerAddressUtils;
import com.cmcm.user.account.SessionManager;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * <p/>
 * Http message
 */
public class LiveStatusMsg {
    /**
     * 请求某个主播是否在直播
     */
    public static class AnchorLiveStatusMsg extends SessionManager.BaseSessionHttpMsg2 {
        /**
         * userId
         */
        String userId;
        /**
         * mode = 1 时若返回 hostvid，则使用 hostvid 并设置 vtype 为 8
         */
        int mode;

        /**
         * 请求某个主播是否在直播
         *
         * @param userId 主播userId
         * @param mode   mode = 1 时若返回 hostvid，则使用 hostvid
         */
        public AnchorLiveStatusMsg(String userId, int mode, AsyncActionCallback callback) {
            super(true);
            this.userId = userId;
            this.mode = mode;
            setCallback(callback);
            // The fields are assigned before build(), so anything that reads them while building
            // sees the given id and mode.
            build();
        }

        @Override
        public String getBaseUrl() {
            return ServerAddressUtils.getApiBaseUrl() + "/user/livestatus";
        }

        @Override
        public Map<String, String> getGetTextParam() {
            return null;
        }

        @Override
        public String getPostTextParam() {
            StringBuilder postText = new StringBuilder();
            try {
                // userId must not be null, because URLEncoder.encode throws on null; UTF-8 is a
                // required charset, so the catch branch that returns an empty body is not expected
                // to run.
                postText.append("userid=" + URLEncoder.encode(userId, "UTF-8"));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
                return "";
            }
            return postText.toString().trim();
        }

        @Override
        public int onRawResultContent(String content) {
            try {
                JSONObject root = new JSONObject(content);
                // status is read as a string and then parsed; a missing field gives an empty
                // string, whose NumberFormatException is caught and yields 2.
                int status = Integer.parseInt(root.optString("status"));
                if (status == 200) {
                    JSONObject data = root.optJSONObject("data");
                    if (data != null) {
                        VideoDataInfo infoData = new VideoDataInfo("");
                        infoData.infoProxy.access_vid(data.optString("vid"), 2);
                        if (mode == 1) {
                            if (!TextUtils.isEmpty(data.optString("hostvid"))) {
                                // This write comes after the plain vid, so with mode 1 and a
                                // non-empty hostvid the hostvid replaces it; for example, vid "a"
                                // and hostvid "b" leave "b" with vtype 8.
                                infoData.infoProxy.access_vid(data.optString("hostvid"), 2);
                                infoData.infoProxy.access_vtype(8, 2);
                            }
                        }
                        // refreshFromProxy runs after every proxy write, so it sees the final vid
                        // and vtype.
                        infoData.refreshFromProxy();
                        setResultObject(infoData);
                    }
                    // Status 200 counts as success even when data is absent; in that case no
                    // result object is set.
                    return 1;
                }
            } catch (JSONException | NumberFormatException e) {
                e.printStackTrace();
            }
            return 2;
        }
    }
}
