/*
 * Describes a session HTTP GET request for one page of game videos of a given game type, sent to
 * the "/game/gVideoList" path under the API base URL. The query parameters come from the fields
 * set in the constructor plus the current user id. The response body is parsed into a JSONObject
 * that becomes the result object.
 */
package com.cmcm.record.game;

import android.text.TextUtils;

import com.cm.common.common.AsyncActionCallback;
import com.cmcm.live.utils.ServerAddressUtils;
import com.cmcm.user.account.AccountManager;
import com.cmcm.user.account.SessionManager;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class GameVideoListMessage extends SessionManager.BaseSessionHttpMsg2 {

    private int pageSize;

    private int pageIndex;

    private boolean needRefresh;

    private int gameType;

    private int spiMode;

    public GameVideoListMessage(boolean needRefresh, int pageIndex, int pageSize, int gameType, AsyncActionCallback callback, int spiMode) {
        super(true);
        this.needRefresh = needRefresh;
        this.pageIndex = pageIndex;
        this.pageSize = 30;
        this.gameType = gameType;
        this.spiMode = spiMode;
        setCallback(callback);
        build();
    }

    @Override
    public String getBaseUrl() {
        return ServerAddressUtils.getApiBaseUrl()+"/game/gVideoList";
    }

    @Override
    public Map<String, String> getGetTextParam() {

        Map<String, String> getTextParam = new HashMap<>();

        getTextParam.put("userid", AccountManager.getInstance().getUserId());
        getTextParam.put("page_size", pageSize +"");
        getTextParam.put("page_index", pageIndex +"");
        getTextParam.put("gtype", gameType +"");
        getTextParam.put("pid", "8");
        getTextParam.put("posid", "8007");

        // Any spiMode other than 1 leaves the spi parameter out of the query entirely.
        if (spiMode == 1) {
            getTextParam.put("spi", "016");
        }

        return getTextParam;
    }

    @Override
    public int onRawResultContent(String rawResult) {
        // Status 2 is returned only for an empty body. Any other body returns 1, and the result
        // object is set only when the body parses as JSON.
        if (TextUtils.isEmpty(rawResult)) {
            return 2;
        }

        try {
            JSONObject json = new JSONObject(rawResult);
            setResultObject(json);
        }catch (JSONException e) {
            e.printStackTrace();
        }

        return 1;
    }

    /**
     * No text body is supplied, so the request's parameters travel only in the query map above.
     */
    @Override
    public String getPostTextParam() {
        return null;
    }


}
