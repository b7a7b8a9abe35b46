/*
 * Fetches the trivia trailer list from the API and parses at most its first three entries into
 * TriviaTimeLineData objects.
 */
package com.cmcm.game.trivia.message;

import com.cm.common.common.AsyncActionCallback;
import com.cmcm.game.trivia.data.TriviaTimeLineData;
import com.cmcm.live.utils.ServerAddressUtils;
import com.cmcm.user.account.SessionManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TriviaTimeLineMessage extends SessionManager.BaseSessionHttpMsg2 {
    /**
     * The request carries no parameters: getPostTextParam and getGetTextParam both return null.
     */
    public TriviaTimeLineMessage(AsyncActionCallback cb) {
        super(true);
        addSignature();
        setCallback(cb);
        build();
    }

    @Override
    public String getBaseUrl() {
        return ServerAddressUtils.getApiBaseUrl() + "/liveGameTrivia/trailer";
    }

    @Override
    public String getPostTextParam() {
        return null;
    }

    @Override
    public Map<String, String> getGetTextParam() {
        return null;
    }

    /**
     * On status 200 the result object is always a list, empty when "data" is absent. Any other
     * status, or a parse error, returns 2 without setting it.
     */
    @Override
    public int onRawResultContent(String content) {
        try {
            JSONObject jsonObject = new JSONObject(content);
            int status = jsonObject.optInt("status");
            if (status == 200) {
                JSONArray jsonarr = jsonObject.optJSONArray("data");
                List<TriviaTimeLineData> listData = new ArrayList<>();
                if (null != jsonarr) {
                    for (int i = 0; i < jsonarr.length(); i++) {
                        // 最多取前3条
                        if (i >= 3) {
                            break;
                        } else {
                            JSONObject object = jsonarr.optJSONObject(i);
                            TriviaTimeLineData tdata = TriviaTimeLineData.parse(object);
                            // Entries that parse to null are dropped, and no later entry takes
                            // their place. With five entries where the second parses to null, the
                            // list holds entries 0 and 2 only.
                            if (null != tdata) {
                                listData.add(tdata);
                            }
                        }
                    }

                }
                setResultObject(listData);

                return 1;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return 2;
    }

}
