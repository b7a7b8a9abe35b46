/*
 * Builds the signed POST request for room icon configuration and parses the reply into a
 * LiveDataBean. The constructor splits the mixed key list: Integer keys go straight into the
 * action array, and if any String key exists, one role action is appended, 2 for the liver and 1
 * for a viewer. onRawResultContent returns 1 and sets the bean as its result only on status 200
 * with a data object. Every other outcome, including malformed JSON, returns 2.
 */
package com.torrovex.cmvideo.chat.manager;

import android.text.TextUtils;

import com.cm.common.common.AsyncActionCallback;
import com.cmcm.live.utils.ServerAddressUtils;
import com.cmcm.user.account.SessionManager;
import com.torrovex.cmvideo.chat.SignatureGen;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 请求动态div数据 服务端接口
 */
public class LiveDataMessage extends SessionManager.BaseSessionHttpMsg2 {

    private List<Object> keys;
    private String videoId;
    private String hostId;
    private boolean isLiver;
    private int source;
    /**
     * Sent as the action parameter. For example, keys ["bottom_beam", 14, 15] from a viewer give
     * [14,15,1].
     */
    private JSONArray actions;
    private boolean hasStringKeys = false;
    private boolean hasIntKeys = false;

    public LiveDataMessage(String vid, boolean isLiver, String hostId, int source, List<Object> keys, AsyncActionCallback callback) {
        super(true);
        this.videoId = vid;
        this.isLiver = isLiver;
        this.keys = keys;
        this.hostId = hostId;
        this.source = source;
        actions = new JSONArray();
        for (int i = 0; i < keys.size(); i++) {
            if (keys.get(i) instanceof Integer) {
                actions.put(keys.get(i));
                hasIntKeys = true;
            } else {
                hasStringKeys = true;
            }
        }
        if (hasStringKeys) {
            actions.put(isLiver ? 2 : 1);
        }
        addSignature();
        setCallback(callback);
    }

    @Override
    public String getBaseUrl() {
        return ServerAddressUtils.getApiBaseUrl() + "/offon/liveRoomIcons";
    }

    @Override
    public String getPostTextParam() {
        HashMap map = new HashMap();
        map.put("vid", videoId);
        map.put("action", actions.toString());
        map.put("hostid", hostId);
        map.put("source", source + "");
        // A new random uniqid is generated each time the body is built, so two builds of the same
        // message differ.
        map.put("uniqid", UUID.randomUUID().toString());

        return SignatureGen.a(map);
    }

    @Override
    public int onRawResultContent(String jsonData) {
        if (TextUtils.isEmpty(jsonData)) {
            return 2;
        }
        try {
            JSONObject data = new JSONObject(jsonData);
            if (data.optInt("status", -1) == 200) {
                JSONObject config = data.optJSONObject("data");
                if (config == null) {
                    return 2;
                }
                LiveDataBean dataBean = new LiveDataBean();

                if (hasStringKeys) {
                    // The string keys are read from the entry for the liver (2) or viewer (1) action.
                    JSONObject jsonObject = config.optJSONObject(isLiver ? "2" : "1");
                    // A missing role entry fails the whole response, even when id data is present.
                    if (jsonObject == null) {
                        return 2;
                    }
                    for (int i = 0; i < keys.size(); i++) {
                        if (keys.get(i) instanceof String) {
                            String key = String.valueOf(keys.get(i));
                            // A key absent from the reply is stored with a null value, which
                            // LiveDataManager later treats as shown.
                            JSONObject json = jsonObject.optJSONObject(key);
                            dataBean.dataByName.put(key, json);
                        }

                    }
                }
                if (hasIntKeys) {
                    for (int i = 0; i < keys.size(); i++) {
                        if (keys.get(i) instanceof Integer) {
                            String key = String.valueOf(keys.get(i));
                            // Id entries sit at the top level of data, keyed by the id's decimal
                            // string, whereas string keys sit under the role entry.
                            JSONObject json = config.optJSONObject(key);
                            dataBean.dataById.put(Integer.valueOf(key), json);

                        }
                    }
                }
                setResultObject(dataBean);
                return 1;
            } else {
                return 2;
            }
        } catch (JSONException e) {
            // Malformed JSON is logged here and falls through to failure code 2.
            e.printStackTrace();
        }

        return 2;

    }

    @Override
    public Map<String, String> getGetTextParam() {
        // No GET query parameters are supplied, because everything goes in the POST body.
        return null;
    }
}
