/*
 * Turns a JSON string with a "data" array into a list of banner items and exposes the first item
 * as the default. parse always returns an object whose list is non-null. Empty input leaves the
 * list empty, and bad JSON leaves it empty or holding only the items read before the error.
 */
package com.torrovex.tasksystem.banner;

import android.text.TextUtils;

import com.torrovex.db.Keepbase;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BannerData implements Keepbase {

    public String order;

    public ArrayList<BannerItemData> data = null;

    public static final int BANNER_NOT_EXISTED = 2;

    public static BannerData parse(String bannerJsonStr) {
        BannerData bannerData = new BannerData();
        ArrayList<BannerItemData> dataList = new ArrayList<BannerItemData>();
        bannerData.data = dataList;
        // Null or empty input skips parsing entirely, so the result holds an empty list.
        if (!TextUtils.isEmpty(bannerJsonStr)) {
            try {
                JSONObject jObj = new JSONObject(bannerJsonStr);
                // getJSONArray throws when "data" is missing or is not an array, so the catch
                // below returns the still-empty list.
                JSONArray arr = jObj.getJSONArray("data");
                if (arr != null && arr != null) {
                    for (int i = 0; i < arr.length(); i++) {
                        JSONObject jBanner = arr.getJSONObject(i);
                        BannerItemData itemData = new BannerItemData();
                        if (jBanner != null) {
                            // optString gives an empty string for a missing key, so absent fields
                            // become "" rather than null.
                            itemData.id = jBanner.optString("id");
                            itemData.title = jBanner.optString("title");
                            itemData.img = jBanner.optString("img");
                            itemData.url = jBanner.optString("url");
                            itemData.type = jBanner.optString("type");
                            itemData.status = jBanner.optString("status");
                            itemData.order = jBanner.optString("order");
                            itemData.extra = jBanner.optString("extra");
                        }
                        dataList.add(itemData);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return bannerData;
    }

    public BannerItemData getDefaultData() {
        // Returns null when there are no items, for example after parsing empty input.
        if (data != null && data.size() > 0) {
            return data.get(0);
        }
        return null;
    }

}
