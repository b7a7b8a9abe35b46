/*
 * Builds three badge HTTP requests: fetching a user's badge list, fetching the badge image list,
 * and choosing a badge to wear. Each one turns the raw response into a result code and, on
 * success, an optional result object. Each message puts its uid, and for choosing also the badge
 * id, into GET parameters, sets the caller's callback and calls build in its constructor, and is
 * then sent through HttpManager. Parsers return 1 on success, and 2 on an empty body, a JSON error
 * or a response without the expected content.
 */
package com.cmcm.user.badge.msg;

import android.text.TextUtils;

import com.cm.common.common.AsyncActionCallback;
import com.cm.common.http.HttpManager;
import com.cmcm.live.utils.ServerAddressUtils;
import com.cmcm.user.account.SessionManager;
import com.cmcm.user.badge.bo.BadgeBo;
import com.cmcm.user.badge.bo.BadgeInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BadgeMsgs {

    /**
     * On success the parsed BadgeInfo is stored as the message's result object.
     */
    public final void requestBadgeList(String uid, AsyncActionCallback callback) {
        BadgeListMsg msg = new BadgeListMsg(uid, callback);
        HttpManager.getInstance();
        HttpManager.send(msg);
    }

    /**
     * On success the result object is the raw JSONArray of images, not parsed badges.
     */
    public final void requestBadgeImages(String uid, AsyncActionCallback callback) {
        BadgeImgMsg msg = new BadgeImgMsg(uid, callback);
        HttpManager.getInstance();
        HttpManager.send(msg);
    }

    /**
     * A public inner class, so it needs an enclosing BadgeMsgs instance. Note the constructor
     * takes badgeId before uid.
     */
    public final class PostDressBadgeMsg extends SessionManager.BaseSessionHttpMsg2 {
        private String uid;
        private String badgeId;

        public PostDressBadgeMsg(String badgeId, String uid, AsyncActionCallback callback) {
            super(false);
            this.badgeId = badgeId;
            this.uid = uid;
            setCallback(callback);
            build();
        }

        @Override
        public final String getBaseUrl() {
            return ServerAddressUtils.getApiBaseUrl() + "/Badge/chose";
        }

        @Override
        public final String getPostTextParam() {
            // No POST body; uid and badgeid travel only as GET parameters.
            return null;
        }

        @Override
        public final Map<String, String> getGetTextParam() {
            Map<String, String> params = new HashMap<String, String>();
            params.put("uid", uid);
            params.put("badgeid", badgeId);
            return params;
        }

        /**
         * For example, {"status":200} gives 1. {"status":500}, or a body with no status (optInt
         * yields 0), gives 2. No result object is set in either case.
         */
        @Override
        public final int onRawResultContent(String s) {
            if (TextUtils.isEmpty(s)) {
                return 2;
            }
            try {
                JSONObject o = new JSONObject(s);
                int status = o.optInt("status");
                if (status == 200) {
                    return 1;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return 2;
        }
    }

    /**
     * Fetches a user's profile badge summary and the honor and activity badge lists.
     */
    final class BadgeListMsg extends SessionManager.BaseSessionHttpMsg2 {

        private String uid;
        private AsyncActionCallback callback;

        public BadgeListMsg(String uid, AsyncActionCallback callback) {
            super(false);
            this.uid = uid;
            this.callback = callback;
            // The callback is also kept in a field, which this class does not read again.
            setCallback(this.callback);
            build();
        }

        @Override
        public final String getBaseUrl() {
            return ServerAddressUtils.getApiBaseUrl() + "/Badge/getList";
        }

        @Override
        public final String getPostTextParam() {
            return null;
        }

        @Override
        public final Map<String, String> getGetTextParam() {

            Map<String, String> params = new HashMap<String, String>();
            params.put("uid", uid);

            return params;
        }

        @Override
        public final int onRawResultContent(String s) {
            if (TextUtils.isEmpty(s)) {
                return 2;
            }
            try {
                JSONObject o = new JSONObject(s);
                int status = o.optInt("status");
                if (status == 200) {
                    // The BadgeInfo is returned with code 1 even when "data" is missing; it then
                    // keeps null strings, a count of 0 and null lists.
                    BadgeInfo bo = new BadgeInfo();

                    JSONObject json = o.optJSONObject("data");
                    if (json != null) {
                        // Missing keys become "" through optString and 0 through optInt, not null.
                        bo.nickname = json.optString("nickname");
                        bo.badgeCount = json.optInt("badgecount");
                        bo.badgeUrl = json.optString("badge_url");
                        JSONArray honorListJson = json.optJSONArray("honorlist");
                        // parseBadges returns a non-null list, so when "data" exists both lists
                        // are non-null, though they may be empty.
                        ArrayList<BadgeBo> honorList = parseBadges(honorListJson);
                        bo.honorList = honorList;
                        JSONArray activityListJson = json.optJSONArray("activitylist");
                        ArrayList<BadgeBo> activityList = parseBadges(activityListJson);
                        bo.activityList = activityList;
                    }

                    setResultObject(bo);
                    return 1;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return 2;
        }
    }

    /**
     * Turns each element into a BadgeBo. Any element whose read or parse throws JSONException is
     * skipped without failing the rest; for example, [obj, 5, obj] yields two badges. A null or
     * empty array gives an empty list.
     */
    private static ArrayList<BadgeBo> parseBadges(JSONArray list) {
        ArrayList<BadgeBo> badges = new ArrayList<BadgeBo>();
        if (list != null && list.length() > 0) {
            for (int i = 0; i < list.length(); i++) {
                try {
                    JSONObject r = list.getJSONObject(i);
                    BadgeBo item = BadgeBo.fromJson(r);
                    badges.add(item);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        return badges;
    }

    /**
     * Fetches the badge image list for a uid.
     */
    final class BadgeImgMsg extends SessionManager.BaseSessionHttpMsg2 {

        private String uid;

        public BadgeImgMsg(String uid, AsyncActionCallback callback) {
            super(false);
            this.uid = uid;
            setCallback(callback);
            build();
        }

        @Override
        public final String getBaseUrl() {
            return ServerAddressUtils.getApiBaseUrl() + "/Badge/getImg";
        }

        @Override
        public final String getPostTextParam() {
            return null;
        }

        @Override
        public final Map<String, String> getGetTextParam() {
            Map<String, String> params = new HashMap<String, String>();
            params.put("uid", uid);

            return params;
        }

        @Override
        public final int onRawResultContent(String s) {
            if (TextUtils.isEmpty(s)) {
                return 2;
            }
            try {
                // Unlike the other parsers, this one does not check "status". Success depends only
                // on a non-empty data.list, so {"data":{"list":[]}} gives 2.
                JSONObject o = new JSONObject(s);
                JSONObject data = o.optJSONObject("data");
                // A missing "data" object is treated like an empty list.
                JSONArray imgList = data != null ? data.optJSONArray("list") : null;
                if (imgList != null && imgList.length() > 0) {
                    setResultObject(imgList);
                    return 1;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return 2;
        }
    }
}
