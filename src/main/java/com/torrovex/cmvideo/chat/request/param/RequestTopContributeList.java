/*
 * Fetches a ranked list of contributors and parses it into a Result that holds the caller's own
 * rank and gap plus one entry per listed user. The constructor does not call build(). Instead the
 * caller adds parameters with addParam and then calls send(), which merges in common parameters,
 * sets the callback and builds. The signed POST body comes from the accumulated params map, and
 * parseResult turns the response into the callback's result object.
 */
package com.torrovex.cmvideo.chat.request.param;

import android.text.TextUtils;

import com.cm.common.common.AsyncActionCallback;
import com.cmcm.user.account.AccountInfoOptional;
import com.cmcm.user.account.SessionManager;
import com.torrovex.cmvideo.chat.AppUtil;
import com.torrovex.cmvideo.chat.SignatureGen;
import com.torrovex.cmvideo.chat.request.result.IconListResult;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RequestTopContributeList extends SessionManager.BaseSessionHttpMsg2 {
    private HashMap<String, String> params = new HashMap<String, String>();
    private AsyncActionCallback callback;
    private String baseUrl;

    public RequestTopContributeList(String liveRoomId, AsyncActionCallback callback) {
        super(false);
        // The constructor's first argument is used as it stands for the request URL that
        // getBaseUrl returns.
        this.baseUrl = liveRoomId;
        this.callback = callback;
    }

    /**
     * Repeated keys overwrite earlier values. The method returns this so calls can be chained, as
     * in new RequestTopContributeList(url, cb).addParam(k, v).send().
     */
    public final RequestTopContributeList addParam(String key, String value) {
        params.put(key, value);
        return this;
    }

    public final RequestTopContributeList send() {
        // Common parameters are merged after the caller's, so a common key replaces the same key
        // set by addParam. A null common map is skipped.
        HashMap<String, String> hashMap = AppUtil.getCommonParams();
        if (hashMap != null) {
            params.putAll(hashMap);
        }
        setCallback(callback);
        build();

        return this;
    }

    // 拼参数
    @Override
    public String getPostTextParam() {
        return SignatureGen.buildSignedParams(params);
    }


    @Override
    public int onRawResultContent(String content) {
        Object actionResult = null;
        try {
            // An empty body or a parse failure returns status 2 with no result set.
            if (!TextUtils.isEmpty(content)) {
                Result messageResult = parseResult(content);
                if (messageResult == null) {
                    return 2;
                }
                actionResult = messageResult;
                setResultObject(actionResult);
                return 1;
            }
        } catch (Exception e) {
            // Any runtime failure while parsing ends up here and falls through to status 2, for
            // example a non-object element in the data array, which gives a null aDataJSON.
            e.printStackTrace();
        }
        return 2;
    }

    private static Result parseResult(String body) {
        try {
            Result result = new Result();
            result.data = new ArrayList<IconListResult.Data>();
            JSONObject responseJSON = new JSONObject(body);
            // A missing "data" array makes dataJSON null, and it is then treated as an empty list.
            JSONArray dataJSON = responseJSON.optJSONArray("data");

            result.timezone = responseJSON.optString("timezone");
            result.topRewardIcon = responseJSON.optString("topRewardIcon");
            result.topRewardInfo = responseJSON.optString("topRewardInfo");
            // myRank defaults to -1 when absent, the same as the field's initial value, while
            // contribution and gap default to 0.
            result.myRank = responseJSON.optInt("myRank", -1);
            result.myContribute = responseJSON.optInt("myContribute", 0);
            result.myGap = responseJSON.optInt("myGap", 0);

            int dataSize = dataJSON == null ? 0 : dataJSON.length();
            for (int i = 0; i < dataSize; ++i) {
                JSONObject aDataJSON = dataJSON.optJSONObject(i);
                IconListResult.Data data = new IconListResult.Data();
                data.uid = aDataJSON.optString("uid");
                // uname takes precedence, and nickname is read only when the uname key is absent.
                if (aDataJSON.has("uname")) {
                    data.nickname = aDataJSON.optString("uname");
                } else {
                    data.nickname = aDataJSON.optString("nickname");
                }
                data.face = aDataJSON.optString("face");
                // reg_type defaults to "1", and "0" is also mapped to "1", so a stored type is
                // never "0".
                data.type = aDataJSON.optString("reg_type", "1");
                if (data.type.equals("0")) {
                    data.type = "1";
                }
                // verify_type defaults to 2 and cnt defaults to 0.
                data.verify_type = aDataJSON.optInt("verify_type", 2);
                data.contribute = aDataJSON.optInt("cnt", 0);
                data.level = aDataJSON.optString("level", "1");//默认等级为1

                data.badgeUrl = aDataJSON.optString("worn_badge");

                // When commonExt is absent, optJSONObject returns null and that null is what
                // fromJson receives.
                data.mOptionalRight = AccountInfoOptional.AccountOptionalRight.fromJson(aDataJSON.optJSONObject("commonExt"));

                result.data.add(data);
            }
            return result;
        } catch (JSONException e) {
            // A body that is not a JSON object returns null here, and onRawResultContent turns
            // that into status 2.
            e.printStackTrace();
            return null;
        }
    }

    @Override
    public Map<String, String> getGetTextParam() {
        return null;
    }

    @Override
    public String getBaseUrl() {
        return baseUrl;
    }

    /**
     * Adds the requester's own standing to the icon list result. myRank starts at -1, the same
     * value parseResult uses when the key is missing.
     */
    public static class Result extends IconListResult {
        public String topRewardIcon;
        public String topRewardInfo;
        public int myRank = -1;
        public int myContribute;
        public int myGap;
    }
}
