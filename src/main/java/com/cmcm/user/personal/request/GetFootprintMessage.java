/*
 * Fetches one page of the current user's footprints from /voice/selfFoot for the page index given
 * at construction. Each array entry becomes a FootprintsBo, and the list is stored as the result.
 * A data value of "{}" succeeds with a null result. A 400 status or a parse failure returns 2.
 */
package com.cmcm.user.personal.request;

import com.cm.common.common.AsyncActionCallback;
import com.cmcm.live.utils.ServerAddressUtils;
import com.cmcm.user.account.AccountManager;
import com.cmcm.user.account.SessionManager;
import com.cmcm.user.personal.bo.FootprintsBo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetFootprintMessage extends SessionManager.BaseSessionHttpMsg2 {
    private int pageIndex;
    private int pageSize;

    public GetFootprintMessage(AsyncActionCallback asyncActionCallback, int pageIndex) {
        super(false);
        this.pageIndex = pageIndex;
        // Page size is fixed at 30; only the index varies between requests.
        this.pageSize = 30;
        setCallback(asyncActionCallback);
        build();
    }

    @Override
    public String getBaseUrl() {
        return ServerAddressUtils.getApiBaseUrl() + "/voice/selfFoot";
    }

    @Override
    public String getPostTextParam() {
        return null;
    }

    @Override
    public Map<String, String> getGetTextParam() {
        Map hashMap = new HashMap();
        // uid comes from the signed-in account when the query is built, not from the constructor.
        hashMap.put("uid", AccountManager.getInstance().getUserId());
        hashMap.put("page_index", "" + this.pageIndex);
        hashMap.put("page_size", "" + this.pageSize);
        return hashMap;
    }

    @Override
    public int onRawResultContent(String response) {
        try {
            JSONObject responseJson = new JSONObject(response);
            // status is read as text and parsed. A missing status gives "", and parseInt throws
            // NumberFormatException, which the catch turns into 2. Only 400 is rejected here; any
            // other number goes on to parse data.
            if (Integer.parseInt(responseJson.optString("status")) == 400) {
                return 2;
            }
            // The text "{}" means no footprints: success with a null result, so the callback must
            // accept null rather than an empty list.
            if (responseJson.getString("data").equals("{}")) {
                setResultObject(null);
                return 1;
            }
            List arrayList = new ArrayList();
            // getJSONArray throws when data is neither "{}" nor an array, ending in the failure
            // path.
            JSONArray dataArray = responseJson.getJSONArray("data");
            if (dataArray != null) {
                for (int index = 0; index < dataArray.length(); index++) {
                    JSONObject itemJson = dataArray.getJSONObject(index);
                    FootprintsBo footprintsBo = new FootprintsBo();
                    // Keys map onto FootprintsBo exactly as written: "logo" into location, "level"
                    // into visitTime, "sex" into imageUrl. visitCount falls back to 2 when
                    // "is_verified" is absent.
                    footprintsBo.location = itemJson.optString("logo");
                    footprintsBo.visitCount = itemJson.optInt("is_verified", 2);
                    footprintsBo.visitTime = itemJson.optLong("level");
                    footprintsBo.imageUrl = itemJson.optString("sex");
                    footprintsBo.title = itemJson.optString("name");
                    int optInt = itemJson.optInt("relation", 0);
                    // relation 50001 or 50008 gives status 1; anything else, including a missing
                    // relation read as 0, gives 0. For example 50008 gives 1 and 50002 gives 0.
                    if (50001 == optInt || 50008 == optInt) {
                        footprintsBo.status = 1;
                    } else {
                        footprintsBo.status = 0;
                    }
                    footprintsBo.lastVisitTime = itemJson.optLong("time");
                    footprintsBo.footprintId = itemJson.optString("uid");
                    arrayList.add(footprintsBo);
                }
            }
            setResultObject(arrayList);
            return 1;
        } catch (JSONException | NumberFormatException e) {
            e.printStackTrace();
            return 2;
        }
    }
}
