/*
 * Requests one page of video stickers, fifty per page, and parses the reply into a
 * ChartletListResult that holds the parsed entries and a hasNext flag and becomes the result
 * object.
 */
package com.cmcm.cmlive.activity;

import android.text.TextUtils;

import com.cm.common.common.AsyncActionCallback;
import com.cmcm.live.utils.ServerAddressUtils;
import com.cmcm.user.account.SessionManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VideoChartletMessage extends SessionManager.BaseSessionHttpMsg2 {
    private int page;
    private int pageSize;

    /**
     * These are inner (non-static) classes, so instances are created through an enclosing message,
     * as parseChartletResult does.
     */
    public class ChartletInfo {
        public int index;
        public String name;
        public String imageUrl;
    }

    public class ChartletListResult {
        public List<ChartletInfo> chartlets;
        public int hasNext;
    }

    public VideoChartletMessage(int page, AsyncActionCallback callback) {
        super(true);
        this.page = page;
        this.pageSize = 50;
        setCallback(callback);
        build();
    }

    public String getBaseUrl() {
        return ServerAddressUtils.getApiBaseUrl() + "/video/stickers";
    }

    public Map<String, String> getGetTextParam() {
        Map<String, String> map = new HashMap<>();
        map.put("page", Integer.toString(this.page));
        map.put("pageSize", Integer.toString(this.pageSize));
        return map;
    }

    public String getPostTextParam() {
        return null;
    }

    /**
     * A 200 status with a data object yields 1 and the parsed result. An empty reply, bad JSON, a
     * missing status or data key, or any other status leaves the code at 2 and stores a null
     * result.
     */
    public int onRawResultContent(String result) {
        int code = 2;
        ChartletListResult chartletListResult = null;
        if (!TextUtils.isEmpty(result)) {
            try {
                JSONObject jsonObject = new JSONObject(result);
                if (jsonObject.getInt("status") == 200) {
                    chartletListResult = parseChartletResult(jsonObject.getJSONObject("data"));
                    code = 1;
                }
            } catch (JSONException e) {
            }
        }
        setResultObject(chartletListResult);
        return code;
    }

    private ChartletListResult parseChartletResult(JSONObject jsonObject) {
        JSONArray objArray = jsonObject.optJSONArray("list");
        ChartletListResult result = new ChartletListResult();
        // Without a list array, chartlets stays null rather than empty, but hasNext is still read.
        if (objArray != null) {
            result.chartlets = new ArrayList<>();
            int i = 0;
            while (i < objArray.length()) {
                JSONObject userObject = objArray.optJSONObject(i);
                // Entries that are not JSON objects are skipped, so chartlets can be shorter than
                // list; for example, a list of three with one null entry yields two chartlets.
                if (userObject != null) {
                    ChartletInfo chartletInfo = new ChartletInfo();
                    chartletInfo.index = userObject.optInt("index");
                    chartletInfo.name = userObject.optString("name");
                    chartletInfo.imageUrl = userObject.optString("img");
                    result.chartlets.add(chartletInfo);
                }
                i++;
            }
        }
        // optInt gives 0 when hasnext is missing.
        result.hasNext = jsonObject.optInt("hasnext");
        return result;
    }
}
