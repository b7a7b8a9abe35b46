/*
 * Defines three HTTP requests for bulletins: ResList fetches the selectable bulletin resources
 * plus optional shop info, Announce publishes or edits a bulletin (or the shop entry), and Delete
 * removes the bulletin from a video. Each request builds its URL from
 * ServerAddressUtils.getApiBaseUrl() plus a fixed path and supplies any form-encoded POST body.
 * onRawResultContent in each turns the raw response into 1 when the JSON status is 200 and into 2
 * otherwise, including unparsable text. Each constructor stores its arguments, sets the callback
 * and calls build() last.
 */
package com.torrovex.cmvideo.chat.bulletin;

import com.cm.common.common.AsyncActionCallback;
import com.cmcm.live.utils.ServerAddressUtils;
import com.cmcm.user.account.SessionManager;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Bulletin http requests: get the list, publish and delete.
 */
public class BulletinMsg {

    /**
     * http ResList.
     */
    public static final class ResList extends SessionManager.BaseSessionHttpMsg2 {

        /**
         * Constructor.
         *
         * @param callback the callback.
         */
        public ResList(final AsyncActionCallback callback) {
            super(false);
            setCallback(callback);
            build();
        }

        @Override
        public String getBaseUrl() {
            StringBuilder builder = new StringBuilder();
            builder.append(ServerAddressUtils.getApiBaseUrl());
            // Gives e.g. "<api base>/announcement/getList"; no query or body parameters are sent.
            builder.append("/announcement/getList");
            return builder.toString();
        }

        @Override
        public String getPostTextParam() {
            return null;
        }

        @Override
        public Map<String, String> getGetTextParam() {
            return null;
        }

        // server status 200 maps to result 1, anything else to 2
        @Override
        public int onRawResultContent(String responseString) {

            try {
                JSONObject jsonObject = new JSONObject(responseString);
                int status = jsonObject.optInt("status");
                // A non-200 status fails before any list or shop data is read, so no result object
                // is set in that case.
                if (status != 200) {
                    return 2;
                }
                JSONArray jsonArray = jsonObject.optJSONArray("data");
                ArrayList<BulletinInfo.BulletinRes> bulletinResList = new ArrayList<>();
                if (jsonArray != null) {
                    // Non-object entries in data are skipped; a missing data array yields an empty
                    // list, not a failure.
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject object = jsonArray.optJSONObject(i);
                        if (object != null) {
                            // Each element is serialized back to text so it can go through the
                            // same BulletinRes.fromJson parser used elsewhere.
                            BulletinInfo.BulletinRes res = BulletinInfo.BulletinRes.fromJson(object.toString());
                            bulletinResList.add(res);
                        }
                    }
                }

                BulletinShopInfo shopInfo = null;
                // Shop info is optional; without a shopInfo object the result carries null.
                JSONObject shopObject = jsonObject.optJSONObject("shopInfo");
                if (null == shopObject) {
                    shopInfo = null;
                } else {
                    int shopOrHf = shopObject.optInt("shopOrH5");
                    String shopEntry = shopObject.optString("shop_entry_dec");
                    String shopH5Url = shopObject.optString("shop_h5_android_url");
                    String shopIcon = shopObject.optString("shop_icon");
                    // The constructor order is entry text, icon, then H5 url, which differs from
                    // the order the keys are read above.
                    shopInfo = new BulletinShopInfo(shopOrHf, shopEntry, shopIcon, shopH5Url);
                }

                Result result = new Result();
                result.bulletinResList = bulletinResList;
                result.shopInfo = shopInfo;
                // The result is stored before success is returned, so a callback seeing 1 can read
                // both the list and the shop info.
                setResultObject(result);
            } catch (JSONException e) {
                e.printStackTrace();
                return 2;
            }
            return 1;
        }

        /**
         * Plain holder for a parsed response; its fields are package-private and filled only
         * inside onRawResultContent.
         */
        public static class Result {
            ArrayList<BulletinInfo.BulletinRes> bulletinResList;
            BulletinShopInfo shopInfo;
        }
    }

    /**
     * Announce http.
     */
    public static final class Announce extends SessionManager.BaseSessionHttpMsg2 {

        /**
         * Set once in the constructor; a null bulletinInfo switches the request body to the shop
         * entry form.
         */
        private BulletinInfo bulletinInfo;
        private String videoId = "";
        private int contentType = 1;

        /**
         * constructor.
         *
         * @param videoId     videoId.
         * @param info        Bulletin info.
         * @param contentType content type.
         * @param callback    callback.
         */
        public Announce(final String videoId, final BulletinInfo info,
                        final int contentType, final AsyncActionCallback callback) {
            super(true);
            this.videoId = videoId;
            this.bulletinInfo = info;
            this.contentType = contentType;
            setCallback(callback);
            build();
        }

        @Override
        public String getBaseUrl() {
            StringBuilder builder = new StringBuilder();
            builder.append(ServerAddressUtils.getApiBaseUrl());
            builder.append("/announcement/addOrEditAnnouncement");
            return builder.toString();
        }

        @Override
        public String getPostTextParam() {
            // Example body:
            // videoid=v1&announcement_id=7&content=hi&x_coordinate=0.5&y_coordinate=0.25&content_type=1,
            // every value URL-encoded as UTF-8.
            StringBuilder builder = new StringBuilder();
            try {
                builder.append("videoid=" + URLEncoder.encode(videoId, "UTF-8"));
                if (bulletinInfo != null) {
                    // When bulletinInfo is present its bulletinRes must be non-null, as its id is
                    // read unconditionally; appending "" turns a null id or content into the text
                    // "null".
                    builder.append("&announcement_id=" + URLEncoder.encode(bulletinInfo.bulletinRes.id + "",
                            "UTF-8"));
                    builder.append("&content=" + URLEncoder.encode(bulletinInfo.content + "", "UTF-8"));
                    // The float is written through its Java string form, e.g. 0.5f becomes "0.5".
                    builder.append("&x_coordinate=" + URLEncoder.encode(bulletinInfo.xPercent + "", "UTF-8"));
                    builder.append("&y_coordinate=" + URLEncoder.encode(bulletinInfo.yPercent + "", "UTF-8"));
                } else {
                    // without bulletin info the shop entry is announced
                    builder.append("&content=" + URLEncoder.encode("shop", "UTF-8"));
                    builder.append("&announcement_id=" + URLEncoder.encode("shop", "UTF-8"));
                }

                // content_type is sent in both branches, after the bulletin or shop fields.
                builder.append("&content_type=" + URLEncoder.encode(contentType + "", "UTF-8"));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
                return "";
            }
            return builder.toString().trim();
        }

        @Override
        public Map<String, String> getGetTextParam() {
            return null;
        }

        @Override
        public int onRawResultContent(String s) {
            // Only the status field matters; any response body beyond it is ignored.
            try {
                JSONObject jsonObject = new JSONObject(s);
                int status = jsonObject.optInt("status");
                if (status != 200) {
                    return 2;
                }
            } catch (JSONException e) {
                e.printStackTrace();
                return 2;
            }
            return 1;
        }
    }

    /**
     * Delete http.
     */
    public static final class Delete extends SessionManager.BaseSessionHttpMsg2 {
        private String videoId = "";
        private int contentType = 1;

        /**
         * constructor.
         *
         * @param videoId     videoId.
         * @param contentType content type.
         * @param callback    callback.
         */
        public Delete(final String videoId, final int contentType, final AsyncActionCallback callback) {
            super(true);
            this.videoId = videoId;
            this.contentType = contentType;

            setCallback(callback);
            build();
        }

        @Override
        public String getBaseUrl() {
            StringBuilder builder = new StringBuilder();
            builder.append(ServerAddressUtils.getApiBaseUrl());
            builder.append("/announcement/delAnnouncement");
            return builder.toString();
        }

        @Override
        public String getPostTextParam() {
            // Example body: videoid=v1&content_type=1; unlike Announce no bulletin fields are
            // sent.
            StringBuilder builder = new StringBuilder();
            try {
                builder.append("videoid=" + URLEncoder.encode(videoId, "UTF-8"));
                builder.append("&content_type=" + URLEncoder.encode(contentType + "", "UTF-8"));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
                return "";
            }
            return builder.toString().trim();
        }

        @Override
        public Map<String, String> getGetTextParam() {
            return null;
        }

        @Override
        public int onRawResultContent(String s) {
            // Same status mapping as Announce: 200 gives 1, any other status or unparsable text
            // gives 2.
            try {
                JSONObject jsonObject = new JSONObject(s);
                int status = jsonObject.optInt("status");
                if (status != 200) {
                    return 2;
                }
            } catch (JSONException e) {
                e.printStackTrace();
                return 2;
            }
            return 1;
        }


    }
}
