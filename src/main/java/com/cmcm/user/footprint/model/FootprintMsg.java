/*
 * Defines two paged footprint requests that post form-encoded parameters to the API server and
 * turn its JSON reply into lists of footprint records. Each request takes its URL from
 * ServerAddressUtils and builds its body in getPostTextParam. Then onRawResultContent parses the
 * reply, stores the list with setResultObject, and returns 1 on success or 2 on a bad status or a
 * parse failure. SelfFootprintMsg sends the signed-in user's id and fills SelfFootprintBO items;
 * StarFootprintMsg sends a trackId and fills StarFootprintBO items.
 */
package com.cmcm.user.footprint.model;

import com.cmcm.live.utils.ServerAddressUtils;
import com.cmcm.user.account.AccountManager;
import com.cmcm.user.account.SessionManager;
import com.cmcm.user.footprint.presenter.bo.SelfFootprintBO;
import com.cmcm.user.footprint.presenter.bo.StarFootprintBO;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FootprintMsg {
    //用户自身足迹
    public static class SelfFootprintMsg extends SessionManager.BaseSessionHttpMsg2 {

        /**
         * Page position and size sent in the body; both start at Java's default of 0 and are sent
         * as decimal text.
         */
        private int pageIndex;
        private int pageSize;

        @Override
        public String getBaseUrl() {
            return ServerAddressUtils.getApiBaseUrl() + "/voice/selfFoot";
        }

        @Override
        public Map<String, String> getGetTextParam() {
            // No query parameters are supplied; every value travels in the POST body instead.
            return null;
        }

        @Override
        public String getPostTextParam() {
            StringBuilder br = new StringBuilder();
            try {
                // Builds uid=…&page_index=…&page_size=…, URL-encoding each value as UTF-8, so
                // pageIndex 2 and pageSize 20 give the tail &page_index=2&page_size=20; the user
                // id is read from AccountManager at call time.
                br.append("uid=" + URLEncoder.encode(AccountManager.getInstance().getUserId(), "UTF-8")).append("&page_index=" + URLEncoder.encode(pageIndex + "", "UTF-8"))
                        .append("&page_size=" + URLEncoder.encode(pageSize + "", "UTF-8"));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
                // If encoding fails, the request body is the empty string rather than a partial
                // one.
                return "";
            }
            return br.toString().trim();
        }

        @Override
        public int onRawResultContent(String rawContent) {
            try {

                JSONObject obj = new JSONObject(rawContent);
                // The status is read as a string and then parsed, so both 200 and "200" pass; a
                // missing status yields "", whose NumberFormatException lands in the catch and
                // returns 2.
                int status = Integer.parseInt(obj.optString("status"));

                if (status != 200) {
                    return 2;
                }

                // A missing or non-array data field skips the list and leaves the result object
                // unset while still returning 1; an empty array stores an empty list.
                JSONArray dataArray = obj.optJSONArray("data");
                if (dataArray != null) {
                    ArrayList<SelfFootprintBO> applyList = new ArrayList<SelfFootprintBO>();
                    for (int i = 0; i < dataArray.length(); i++) {
                        JSONObject item = (JSONObject) dataArray.get(i);
                        SelfFootprintBO selfFootprintBO = new SelfFootprintBO();
                        // optString, optInt and optLong fall back to "", 0 and 0L for absent keys,
                        // so an item with missing fields still yields a record.
                        selfFootprintBO.uid = item.optString("uid");
                        selfFootprintBO.name = item.optString("name");
                        selfFootprintBO.logo = item.optString("logo");
                        selfFootprintBO.sex = item.optInt("sex");
                        selfFootprintBO.level = item.optInt("level");
                        selfFootprintBO.relation = item.optInt("relation");
                        selfFootprintBO.time = item.optLong("time");

                        applyList.add(selfFootprintBO);
                    }
                    setResultObject(applyList);
                }
                return 1;

            } catch (JSONException | NumberFormatException e) {
                e.printStackTrace();
            }
            // Reached only after a JSON or number parse failure.
            return 2;
        }

        protected SelfFootprintMsg() {
            super(false);
        }
    }

    //观察内容的明星 足迹
    public static class StarFootprintMsg extends SessionManager.BaseSessionHttpMsg2 {

        private int pageIndex;
        private int pageSize;
        private String trackId;

        @Override
        public String getBaseUrl() {
            return ServerAddressUtils.getApiBaseUrl() + "/voice/starFoot";
        }

        @Override
        public Map<String, String> getGetTextParam() {
            return null;
        }

        @Override
        public String getPostTextParam() {
            StringBuilder br = new StringBuilder();
            try {
                // An unset trackId is sent as an empty value, because URLEncoder.encode rejects
                // null.
                br.append("trackId=" + URLEncoder.encode(trackId == null ? "" : trackId, "UTF-8")).append("&page_index=" + URLEncoder.encode(pageIndex + "", "UTF-8"))
                        .append("&page_size=" + URLEncoder.encode(pageSize + "", "UTF-8"));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
                return "";
            }
            return br.toString().trim();
        }

        @Override
        public int onRawResultContent(String rawContent) {
            try {

                JSONObject obj = new JSONObject(rawContent);
                // Same status rule as the self request: any value other than 200, or a status that
                // cannot be parsed, returns 2.
                int status = Integer.parseInt(obj.optString("status"));

                if (status != 200) {
                    return 2;
                }

                JSONArray dataArray = obj.optJSONArray("data");
                if (dataArray != null) {
                    ArrayList<StarFootprintBO> applyList = new ArrayList<StarFootprintBO>();
                    for (int i = 0; i < dataArray.length(); i++) {
                        JSONObject item = (JSONObject) dataArray.get(i);
                        StarFootprintBO starFootprintBO = new StarFootprintBO();
                        starFootprintBO.uid = item.optString("uid");
                        starFootprintBO.name = item.optString("name");
                        starFootprintBO.logo = item.optString("logo");
                        // Keys must match the reply exactly; is_verified is snake_case while
                        // isLive and activeType are camelCase.
                        starFootprintBO.activeType = item.optInt("activeType");
                        starFootprintBO.level = item.optInt("level");
                        starFootprintBO.isLive = item.optInt("isLive");
                        starFootprintBO.isVerified = item.optInt("is_verified");
                        starFootprintBO.time = item.optLong("time");

                        applyList.add(starFootprintBO);
                    }
                    // The stored list holds StarFootprintBO items, so readers of this result must
                    // cast to that element type, not SelfFootprintBO.
                    setResultObject(applyList);
                }
                return 1;

            } catch (JSONException | NumberFormatException e) {
                e.printStackTrace();
            }
            return 2;
        }

        protected StarFootprintMsg() {
            super(false);
        }
    }
}
