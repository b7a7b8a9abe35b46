/*
 * Requests one page of videos for a country and gender, and hands the parsed reply to the callback
 * as a raw JSONObject, leaving it to the caller to read the fields. All query values are fixed at
 * construction and sent as GET parameters.
 */
package com.cmcm.user.global.model;

import android.text.TextUtils;

import com.cm.common.common.AsyncActionCallback;
import com.cmcm.live.utils.ServerAddressUtils;
import com.cmcm.user.account.SessionManager;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class GlobalVideoMessage extends SessionManager.BaseSessionHttpMsg2 {
    private int pageIndex;
    private int pageSize;
    private boolean isFirstPage;
    private String country;
    private int spiFlag;

    /**
     * Replaced by the constructor's gender argument.
     */
    private String gender = "1";

    public GlobalVideoMessage(boolean firstPage, int index, int size, String countryCode, String gender, AsyncActionCallback callback, int spiFlag) {
        super(true);
        isFirstPage = firstPage;
        pageIndex = index;
        // the page size is always 30, the size argument is not used
        pageSize = 30;
        country = countryCode;
        this.gender = gender;
        this.spiFlag = spiFlag;
        setCallback(callback);
        build();
    }

    @Override
    public String getBaseUrl() {
        return ServerAddressUtils.getApiBaseUrl() + "/CountryLive/getCountryVideoList";
    }

    @Override
    public Map<String, String> getGetTextParam() {

        Map<String, String> result = new HashMap<String, String>();
        result.put("page_index", "" + this.pageIndex);
        result.put("page_size", "" + this.pageSize);
        result.put("country", country);
        result.put("gender", gender);
        result.put("pid", "8");
        result.put("posid", "8008");
        // spi is added only when spiFlag is 1.
        if (spiFlag == 1) {
            result.put("spi", "016");
        }
        return result;
    }

    @Override
    public String getPostTextParam() {

        final StringBuilder postData = new StringBuilder();
        postData.append("page_index=" + this.pageIndex);
        postData.append("&page_size=" + this.pageSize);
        postData.append("&countryCode=" + this.country);
        postData.append("&gender=" + this.gender);

        return null;
    }

    @Override
    public int onRawResultContent(String rawContent) {

        // Empty content returns 2 with no result set. Otherwise any valid JSON object becomes the
        // result, whatever its contents, and 1 is returned.
        if (TextUtils.isEmpty(rawContent)) {
            return 2;
        }

        try {
            final JSONObject jsonObject = new JSONObject(rawContent);
            setResultObject(jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
            return 2;
        }
        return 1;
    }
}
