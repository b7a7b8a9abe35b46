/*
 * HTTP request that fetches a paid video's description by its video id, signing a "vid" POST body
 * like the password request does. The reply's "data" object is mapped into a Result holding the
 * description, password, price and video type, and the result is handed to the callback.
 */
package com.cmcm.live.pay;

import android.text.TextUtils;

import com.cm.common.common.AsyncActionCallback;
import com.cmcm.live.utils.ServerAddressUtils;
import com.cmcm.user.account.SessionManager;
import com.torrovex.cmvideo.chat.SignatureGen;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PaidLiveFetchRequest extends SessionManager.BaseSessionHttpMsg2 {
    private static final String TAG = "PaidLiveFetchRequest";
    private String videoId;

    public PaidLiveFetchRequest(String videoId, AsyncActionCallback callback) {
        super(true);
        this.videoId = videoId;
        setCallback(callback);
        addSignature();
        build();
    }

    @Override
    public String getBaseUrl() {
        return ServerAddressUtils.getApiBaseUrl() + "/live/getPdesc";
    }

    @Override
    public Map<String, String> getGetTextParam() {
        return null;
    }

    @Override
    public String getPostTextParam() {
        HashMap<String, String> parameter = new HashMap<>();
        parameter.put("vid", videoId);
        return SignatureGen.sign(parameter);
    }

    /**
     * Returns 1 with a Result set on success, or 2 for empty content, malformed JSON or a
     * non-numeric number field.
     */
    @Override
    public int onRawResultContent(String content) {
        int res = 2;
        if (TextUtils.isEmpty(content)) {
            return 2;
        }
        JSONObject dataObject;
        Result result = null;
        try {
            // A missing or non-object "data" throws JSONException here, so the method returns 2.
            dataObject = new JSONObject(content).getJSONObject("data");
            if (dataObject == null) {
                result = null;
            } else {
                result = new Result();

                result.description = dataObject.optString("pdesc");
                result.password = dataObject.optString("passwd");

                // Here "pgold" maps to gold, while the password request stores the same key in
                // paidGold.
                String pgold = dataObject.optString("pgold");
                String ispvt = dataObject.optString("ispvt");

                if (!TextUtils.isEmpty(pgold)) {
                    // An absent pgold or ispvt leaves the field at 0. A non-numeric value throws
                    // NumberFormatException and the method returns 2.
                    result.gold = Integer.valueOf(pgold);
                }

                if (!TextUtils.isEmpty(ispvt)) {
                    result.videoType = Integer.valueOf(ispvt);
                }
            }

            if (result != null) {
                setResultObject(result);
                res = 1;
            }
        } catch (JSONException e) {
            new StringBuilder("json parse exception: ").append(e);
        } catch (NumberFormatException e) {
            new StringBuilder("number format exception: ").append(e);
        }

        return res;
    }

    /**
     * Parsed description reply. The string fields are "" when their JSON keys are absent.
     */
    public static final class Result {
        public String description;
        public int gold;
        public String password;
        public int videoType;

        @Override
        public final String toString() {
            return "Result{mDescription='" + this.description + '\'' + ", mGold='" + this.gold
                    + '\'' + ", mPassword='" + this.password + '\'' + ", mVideoType='"
                    + this.videoType + '\'' + '}';
        }
    }
}
