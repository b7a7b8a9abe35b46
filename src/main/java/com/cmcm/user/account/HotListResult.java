/*
 * Parses a JSON response into a status, a count and a list of user entries. parse reads the
 * top-level status and data array, then maps each data object onto a HotList whose fields are all
 * strings. Entries without a uid are dropped. Any JSONException, such as a missing data array or
 * status, makes parse return null instead of a partial result.
 */
package com.cmcm.user.account;

import com.torrovex.db.Keepbase;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HotListResult implements Keepbase {
    private List<HotList> allHot;
    public int count;
    public int status;

    public static class HotList implements Keepbase {
        public String badgeUrl;
        public String cnt;
        public String face;
        public String is_verified;
        public String level;
        public String relation;
        public String sex;
        public String uid;
        public String uname;
    }

    public static HotListResult parse(String result) {
        try {
            HotListResult hotListResult = new HotListResult();
            hotListResult.allHot = new ArrayList<>();
            JSONObject root = new JSONObject(result);
            JSONArray dataArray = root.getJSONArray("data");
            hotListResult.status = root.getInt("status");
            // count comes from the response when present, otherwise from the raw array length
            // before filtering: three entries, one with no uid and no count field, give count 3
            // but only two entries in allHot.
            if (root.has("count")) {
                hotListResult.count = root.getInt("count");
            } else {
                hotListResult.count = dataArray.length();
            }
            for (int i = 0; i < dataArray.length(); i++) {
                JSONObject object = dataArray.getJSONObject(i);
                HotList hotList = new HotList();
                hotList.uid = object.optString("uid");
                // uname comes from the "nickname" key and, below, badgeUrl from "worn_badge".
                hotList.uname = object.optString("nickname");
                hotList.face = object.optString("face");
                // An absent is_verified defaults to "1".
                hotList.is_verified = object.optString("is_verified", "1");
                hotList.level = object.optString("level");
                hotList.cnt = object.optString("cnt");
                hotList.sex = object.optString("sex");
                hotList.relation = object.optString("relation");
                hotList.badgeUrl = object.optString("worn_badge");
                // Keeps only entries with a non-empty uid.
                if (hotList.uid != null && !hotList.uid.isEmpty()) {
                    hotListResult.allHot.add(hotList);
                }
            }
            return hotListResult;
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    public List<HotList> getAllHot() {
        return this.allHot;
    }
}
