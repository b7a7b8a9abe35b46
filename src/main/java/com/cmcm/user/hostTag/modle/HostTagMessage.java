/*
 * Defines three HTTP requests to the anchor tag API. Each is a BaseSessionHttpMsg2 subclass whose
 * constructor sets the callback and then calls build(). Every request sends anchor_id as a GET
 * parameter and a POST body of tuid (the current user id) and xid (the Base64 of the device id),
 * both URL-encoded. The two read requests parse data.list into TagModel objects and pass the list
 * on with setResultObject; the write request only checks status. onRawResultContent returns 1 when
 * the status is 200 and 2 otherwise.
 */
package com.cmcm.user.hostTag.modle;

import com.cm.common.common.AsyncActionCallback;
import com.cmcm.cmim.utils.Base64Utils;
import com.cmcm.live.utils.CommonsSDK;
import com.cmcm.live.utils.ServerAddressUtils;
import com.cmcm.user.account.AccountManager;
import com.cmcm.user.account.SessionManager;

import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HostTagMessage
{

    /**
     * 查询选中标签
     */
    public static class GetTagListMessage extends SessionManager.BaseSessionHttpMsg2 {
        private String anchorId;

        public GetTagListMessage(String aid, AsyncActionCallback callback) {
            super(true);
            anchorId = aid;
            setCallback(callback);
            build();
        }
        @Override
        public String getBaseUrl() {
            return ServerAddressUtils.getApiBaseUrl() + "/anchor/getTag";
        }

        @Override
        public Map<String, String> getGetTextParam() {
            Map<String, String> map = new HashMap<>();
            // Concatenating with "" turns a null id into the literal string "null" instead of
            // leaving the parameter out.
            map.put("anchor_id", "" + anchorId);

            return map;
        }

        @Override
        public String getPostTextParam() {
            StringBuilder postSb = new StringBuilder();
            try {
                // The user id and the Base64 of the device id's UTF-8 bytes are each URL-encoded,
                // so Base64 characters such as +, / and = reach the server escaped. On
                // UnsupportedEncodingException the body is empty, not partial.
                postSb.append("tuid=" + URLEncoder.encode("" + AccountManager.getInstance().getUserId(), "UTF-8"));
                postSb.append("&xid=" + URLEncoder.encode(""
                        + Base64Utils.encode(CommonsSDK.getDeviceId().getBytes("UTF-8")), "UTF-8"));

            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
                return "";
            }
            return postSb.toString().trim();
        }

        /**
         * The status checked is the "status" field inside the JSON body, compared with 200, not
         * the HTTP response code.
         */
        @Override
        public int onRawResultContent(String content) {

            try {
                List<TagModel> tagList = new ArrayList<>();
                JSONObject result = new JSONObject(content);
                int ch = result.optInt("status");
                if (ch == HttpURLConnection.HTTP_OK) {
                    result = result.optJSONObject("data");
                    // With status 200 but no data object, 1 is returned and no result object is
                    // set.
                    if(result != null) {
                        // getJSONArray throws when list is missing or is not an array. The catch
                        // below then returns 2 even though status was 200.
                        JSONArray arr = result.getJSONArray("list");
                        if(arr != null){
                            for(int i = 0; i<arr.length(); i++){
                                TagModel tagModel = new TagModel();
                                JSONObject _obj = arr.getJSONObject(i);
                                // optString gives "" for a missing key, so a tag without tag_color
                                // has getColorHex "#" and HostTagView skips it. selected is left
                                // false.
                                tagModel.tagColor = _obj.optString("tag_color");
                                tagModel.tagId = _obj.optString("tag_id");
                                tagModel.tagName = _obj.optString("tag_name");
                                tagList.add(tagModel);
                            }
                            setResultObject(tagList);
                        }
                    }
                    return 1;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return 2;
        }
    }

    /**
     * 设置主播的API
     */
    public static class SetTagMessage extends SessionManager.BaseSessionHttpMsg2 {
        private String tagIds;
        private String anchorId;
        private String videoId;

        /**
         * The argument order is video id, anchor id, tag ids, which differs from the field order.
         */
        public SetTagMessage(String vid, String aid, String ids, AsyncActionCallback callback) {
            super(true);
            anchorId = aid;
            videoId = vid;
            tagIds = ids;
            setCallback(callback);
            build();
        }

        @Override
        public String getBaseUrl() {
            return ServerAddressUtils.getApiBaseUrl() + "/anchor/setTag";
        }

        @Override
        public Map<String, String> getGetTextParam() {
            Map<String, String> map = new HashMap<>();
            map.put("anchor_id", ""+anchorId);
            // tag_ids is sent as one string, just as the caller formatted it. A null becomes
            // "null".
            map.put("tag_ids", ""+tagIds);
            map.put("vid", ""+videoId);
            return map;
        }

        @Override
        public String getPostTextParam() {
            StringBuilder postSb = new StringBuilder();
            try {
                postSb.append("tuid=" + URLEncoder.encode("" + AccountManager.getInstance().getUserId(), "UTF-8"));
                postSb.append("&xid=" + URLEncoder.encode(""
                        + Base64Utils.encode(CommonsSDK.getDeviceId().getBytes("UTF-8")), "UTF-8"));

            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
                return "";
            }
            return postSb.toString().trim();
        }

        /**
         * Only status is checked. No result object is set, so success shows only as the return
         * value 1.
         */
        @Override
        public int onRawResultContent(String content) {
            try {
                JSONObject result = new JSONObject(content);
                int ch = result.optInt("status");
                if (ch == HttpURLConnection.HTTP_OK) {
                    result.optJSONObject("data");
                    return 1;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return 2;
        }
    }

    /**
     * 取前N个标签
     */
    public static class GetTopTagMessage extends SessionManager.BaseSessionHttpMsg2 {
        private String anchorId;

        public GetTopTagMessage(String aid, AsyncActionCallback callback) {
            super(true);
            anchorId = aid;
            setCallback(callback);
            // Only this request calls setCanBatch(true).
            setCanBatch(true);
            build();
        }
        @Override
        public String getBaseUrl() {
            return ServerAddressUtils.getApiBaseUrl() + "/anchor/getTagList";
        }

        @Override
        public Map<String, String> getGetTextParam() {

            Map<String, String> map = new HashMap<>();
            map.put("anchor_id", "" + anchorId);

            return map;
        }

        @Override
        public String getPostTextParam() {
            StringBuilder postSb = new StringBuilder();
            try {
                postSb.append("tuid=" + URLEncoder.encode("" + AccountManager.getInstance().getUserId(), "UTF-8"));
                postSb.append("&xid=" + URLEncoder.encode(""
                        + Base64Utils.encode(CommonsSDK.getDeviceId().getBytes("UTF-8")), "UTF-8"));

            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
                return "";
            }
            return postSb.toString().trim();
        }

        /**
         * Parses the response the same way as GetTagListMessage, giving the same TagModel list
         * shape.
         */
        @Override
        public int onRawResultContent(String content) {

            try {
                List<TagModel> tagList = new ArrayList<>();
                JSONObject result = new JSONObject(content);
                int ch = result.optInt("status");
                if (ch == HttpURLConnection.HTTP_OK) {
                    result = result.optJSONObject("data");
                    if(result != null) {
                        JSONArray arr = result.getJSONArray("list");
                        if(arr != null){
                            for(int i = 0; i<arr.length(); i++){
                                TagModel tagModel = new TagModel();
                                JSONObject _obj = arr.getJSONObject(i);
                                tagModel.tagColor = _obj.optString("tag_color");
                                tagModel.tagId = _obj.optString("tag_id");
                                tagModel.tagName = _obj.optString("tag_name");
                                tagList.add(tagModel);
                            }
                            setResultObject(tagList);
                        }
                    }
                    return 1;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return 2;
        }
    }

}
