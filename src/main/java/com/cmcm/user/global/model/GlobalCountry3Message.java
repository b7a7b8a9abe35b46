/*
 * Requests one page of countries with their video lists and parses the reply into a Result of
 * GlobalCountry3BO entries plus the next page number. getGetTextParam supplies the paging and
 * placement fields. onRawResultContent walks data.video_info, using parse for each entry's country
 * fields and parseVideoList for its videos. The rid read from the reply is kept in a field so that
 * parseVideoList can tag each video with it.
 */
package com.cmcm.user.global.model;

import android.text.TextUtils;

import com.cm.common.common.AsyncActionCallback;
import com.cmcm.GlobalEnv;
import com.cmcm.cmlive.activity.VideoDataInfo;
import com.cmcm.live.utils.ServerAddressUtils;
import com.cmcm.user.account.SessionManager;
import com.cmcm.user.global.presenter.bo.CountryBo;
import com.cmcm.user.global.presenter.bo.GlobalCountry3BO;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GlobalCountry3Message extends SessionManager.BaseSessionHttpMsg2 {

    public static class Result {
        public ArrayList<GlobalCountry3BO> countries;
        public int nextPage;
    }

    private int page;
    private String rid = "";
    /**
     * When this is 1, getGetTextParam adds an spi parameter; any other value leaves it out.
     */
    private int spi;

    public GlobalCountry3Message(int pageIndex, AsyncActionCallback callback, int spiFlag) {
        super(true);
        page = pageIndex;
        spi = spiFlag;
        setCallback(callback);
        setCanBatch(true);
        build();
    }

    @Override
    public String getBaseUrl() {
        return ServerAddressUtils.getApiBaseUrl() + "/CountryLive/getCountryVideoThree";
    }

    @Override
    public Map<String, String> getGetTextParam() {
        Map<String, String> result = new HashMap<>();
        result.put("page_index", "" + page);
        // The page size is fixed at 10 whatever page is asked for.
        result.put("page_size", "" + 10);
        result.put("pid", "8");
        result.put("posid", "8008");
        if (spi == 1) {
            result.put("spi", "015");
        }
        return result;
    }

    @Override
    public String getPostTextParam() {
        return null;
    }

    @Override
    public int onRawResultContent(String rawContent) {
        try {
            // Empty content returns 2 without setting a result. Malformed JSON, or a reply missing
            // data or video_info, also returns 2, because getJSONObject and getJSONArray throw.
            if (TextUtils.isEmpty(rawContent)) {
                return 2;
            }

            ArrayList<GlobalCountry3BO> countryVideos = new ArrayList<>();

            JSONObject jsonObject = new JSONObject(rawContent);
            JSONObject responseData = jsonObject.getJSONObject("data");
            // rid must be read before the loop, because parseVideoList copies it into each video's
            // pageTag.
            rid = responseData.optString("rid");
            JSONArray videoObjectArray = responseData.getJSONArray("video_info");

            for (int i = 0; i < videoObjectArray.length(); ++i) {
                JSONObject obj = videoObjectArray.optJSONObject(i);
                if (obj != null) {
                    GlobalCountry3BO country3BO = new GlobalCountry3BO();
                    CountryBo country = parse(obj);
                    country3BO.country = country;
                    ArrayList<VideoDataInfo> videos = parseVideoList(obj);
                    country3BO.videos = videos;
                    // Countries with no parsed videos are dropped from the result, including
                    // entries that have no list array.
                    if (country3BO != null && country3BO.videos != null && country3BO.videos.size() > 0) {
                        countryVideos.add(country3BO);
                    }
                }
            }

            Result result = new Result();
            result.countries = countryVideos;
            // Read from the top-level object, not from data. A missing next_page gives 0.
            result.nextPage = jsonObject.optInt("next_page");
            setResultObject(result);
        } catch (JSONException e) {
            e.printStackTrace();
            return 2;
        }

        return 1;
    }

    private CountryBo parse(JSONObject object) {
        CountryBo country = null;
        if (null != object) {
            country = new CountryBo();
            country.name = object.optString("countryName");
            country.code = object.optString("countryCode");
            country.num = object.optInt("countryNum");
            country.flagUrl = GlobalEnv.getCountryFlagUrl(country.code);
            // Missing coordinates become NaN through optDouble, and the flag URL is derived from
            // the code rather than read from the reply.
            country.lat = object.optDouble("countryLat");
            country.lng = object.optDouble("countryLnt");
        }
        return country;
    }

    private ArrayList<VideoDataInfo> parseVideoList(JSONObject jsonObject) {
        if (jsonObject == null) {
            return null;
        }
        JSONArray arr = jsonObject.optJSONArray("list");
        if (arr != null) {
            ArrayList<VideoDataInfo> list = new ArrayList<VideoDataInfo>();
            for (int k = 0; k < arr.length(); k++) {
                VideoDataInfo data = VideoDataInfo.fromJson(arr.optJSONObject(k));
                // Every video in one response gets the same pageTag.
                data.pageTag = rid;
                list.add(data);
            }
            return list;
        }
        return null;
    }
}
