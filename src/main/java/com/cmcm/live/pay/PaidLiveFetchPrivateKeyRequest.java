/*
 * HTTP request that asks the server for a paid video's password by its video id and parses the
 * reply into a Result. The constructor stores the id, attaches the callback, then signs and builds
 * the request. The POST body is the signed "vid" map. onRawResultContent turns the raw JSON into a
 * Result for the callback: status 801 gives a gold-shortage Result, and any other status reads the
 * fields under "data".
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

public class PaidLiveFetchPrivateKeyRequest extends SessionManager.BaseSessionHttpMsg2 {
    private static final String TAG = "PaidLiveFetchPrivateKeyRequest";
    private String videoId;

    public PaidLiveFetchPrivateKeyRequest(String videoId, AsyncActionCallback callback) {
        super(true);
        this.videoId = videoId;
        setCallback(callback);
        // videoId is assigned before addSignature and build run, so the body built from it is
        // complete.
        addSignature();
        build();
    }

    @Override
    public String getBaseUrl() {
        return ServerAddressUtils.getApiBaseUrl() + "/live/getPwd";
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

    @Override
    public int onRawResultContent(String content) {
        // 1 reports success with a result object set, and 2 reports failure.
        int res = 2;
        if (TextUtils.isEmpty(content)) {
            return 2;
        }
        JSONObject jsonObject;
        int status;
        Result result;
        try {
            jsonObject = new JSONObject(content);
            // A missing status becomes an empty string, which makes Integer.valueOf throw
            // NumberFormatException. That is caught, so the method returns 2.
            status = Integer.valueOf(jsonObject.optString("status"));

            if (status == 801) {
                result = parseResult(null, status);
            } else {
                // For any status but 801, a missing or non-object "data" throws JSONException, and
                // the method returns 2.
                result = parseResult(jsonObject.getJSONObject("data"), status);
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
     * Returns null only when data is null and the status is not 801. Numeric fields that are
     * absent stay 0, and a non-numeric one throws NumberFormatException to the caller. For
     * example, gold "120", pgold "30" and ispvt "1" give remainGold 120, paidGold 30 and videoType
     * 1.
     */
    private static Result parseResult(JSONObject data, int status) {
        Result result = null;
        String password;
        String gold;
        String pgold;
        String ispvt;
        // status 801 means the account has not enough gold
        if (status == 801) {
            result = new Result();
            result.isGoldNotEnough = true;
        } else if (data == null) {
            return null;
        } else {
            result = new Result();
            password = data.optString("passwd");
            result.password = password;
            gold = data.optString("gold");
            pgold = data.optString("pgold");
            ispvt = data.optString("ispvt");

            if (!TextUtils.isEmpty(gold)) {
                result.remainGold = Integer.valueOf(gold);
            }

            if (!TextUtils.isEmpty(pgold)) {
                result.paidGold = Integer.valueOf(pgold);
            }

            if (!TextUtils.isEmpty(ispvt)) {
                result.videoType = Integer.valueOf(ispvt);
            }
        }

        return result;
    }

    /**
     * Parsed reply. When isGoldNotEnough is true, every other field keeps its default.
     */
    public static final class Result {
        public int remainGold;
        public int paidGold;

        public String password;
        public int videoType;
        public boolean isGoldNotEnough = false;

        @Override
        public final String toString() {
            return "Result{mRemainGold=" + this.remainGold + ", mPaidGold=" + this.paidGold +
                    ", mPassword='" + this.password + "', mVideoType=" + this.videoType +
                    ", mIsGoldNotEnough=" + this.isGoldNotEnough + "}";

        }
    }
}
