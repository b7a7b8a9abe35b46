/*
 * Fetches the country list for the current account's country code. It parses the reply into a list
 * of CountryBo that becomes the result object, or sets null when the reply status is not 200.
 */
package com.cmcm.user.global.model;

import com.cm.common.common.AsyncActionCallback;
import com.cmcm.GlobalEnv;
import com.cmcm.live.utils.ServerAddressUtils;
import com.cmcm.user.account.AccountManager;
import com.cmcm.user.account.SessionManager;
import com.cmcm.user.global.presenter.bo.CountryBo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GlobalCountryListMessage extends SessionManager.BaseSessionHttpMsg2 {

    private AsyncActionCallback callback;

    public GlobalCountryListMessage(AsyncActionCallback callback) {
        super(true);
        this.callback = callback;
        setCallback(callback);
        setCanBatch(true);
        build();
    }

    @Override
    public String getBaseUrl() {
        return ServerAddressUtils.getApiBaseUrl() + "/CountryLive/getCountryList";
    }

    @Override
    public Map<String, String> getGetTextParam() {
        Map<String, String> result = new HashMap<String, String>();
        // Reads the country code from the current account each time the parameters are built.
        result.put("countryCode", AccountManager.getInstance().getCurrentAccount().countryCode);
        return result;
    }

    @Override
    public String getPostTextParam() {
        return null;
    }

    @Override
    public int onRawResultContent(String rawContent) {
        try {
            ArrayList<CountryBo> countries = new ArrayList<CountryBo>();
            final JSONObject jsonObject = new JSONObject(rawContent);
            // A missing status key, or a missing data array when the status is 200, throws and
            // returns 2. Any other status sets a null result and returns 2.
            if (jsonObject.getInt("status") == 200) {
                JSONArray jsonArray = jsonObject.getJSONArray("data");
                for (int i = 0; i < jsonArray.length(); ++i) {
                    CountryBo country = new CountryBo();
                    // getJSONObject throws on an entry that is not an object, which fails the
                    // whole list instead of skipping that entry.
                    JSONObject data = jsonArray.getJSONObject(i);
                    country.name = data.optString("countryName");
                    country.code = data.optString("countryCode");
                    country.num = data.optInt("countryNum");
                    // The flag URL is derived from the code, and missing coordinates come out as
                    // NaN.
                    country.flagUrl = GlobalEnv.getCountryFlagUrl(country.code);
                    country.lat = data.optDouble("countryLat");
                    country.lng = data.optDouble("countryLnt");

                    countries.add(country);
                }
                setResultObject(countries);
            } else {
                setResultObject(null);
                return 2;
            }
        } catch (JSONException e) {
            e.printStackTrace();
            return 2;
        }

        return 1;
    }
}
