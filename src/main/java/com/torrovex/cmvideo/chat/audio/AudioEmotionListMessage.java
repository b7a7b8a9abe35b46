/*
 * Requests the emotion list from the API's /message/emojilist path and turns the JSON reply into
 * EmotionModel objects. The constructor stores the callback and then calls build(); no GET or POST
 * parameters are sent. onRawResultContent parses the data object through parseResult and stores a
 * Result for the callback. It returns 1 when a result was stored and 2 otherwise.
 */
package com.torrovex.cmvideo.chat.audio;

import android.text.TextUtils;

import com.cm.common.common.AsyncActionCallback;
import com.cmcm.cmlive.activity.EmotionModel;
import com.cmcm.live.utils.ServerAddressUtils;
import com.cmcm.user.account.SessionManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AudioEmotionListMessage extends SessionManager.BaseSessionHttpMsg2 {

    public static class Result {
        public List<EmotionModel> emotions;
    }

    public AudioEmotionListMessage(AsyncActionCallback callback) {
        super(true);
        setCallback(callback);
        build();
    }

    @Override
    public String getBaseUrl() {
        return ServerAddressUtils.getApiBaseUrl() + "/message/emojilist";
    }

    @Override
    public Map<String, String> getGetTextParam() {
        return null;
    }

    @Override
    public String getPostTextParam() {
        return null;
    }

    @Override
    public int onRawResultContent(String contentStr) {
        // An empty body, a missing data object and any parse failure all return 2 without storing
        // a result.
        if (TextUtils.isEmpty(contentStr)) {
            return 2;
        }
        try {
            JSONObject jObject = new JSONObject(contentStr);
            Result result = parseResult(jObject.getJSONObject("data"));
            if (result != null) {
                setResultObject(result);
                return 1;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return 2;
    }

    private static Result parseResult(JSONObject jsonObject) {
        if (jsonObject == null) {
            return null;
        }
        Result result = new Result();
        try {
            // Every entry must have type, iswebp, img, webp and msg with the right types. A single
            // bad entry throws and discards the whole list. An empty list still gives a Result
            // with no emotions.
            JSONArray jsonArray = jsonObject.getJSONArray("list");
            if (jsonArray == null) {
                return null;
            }
            List<EmotionModel> list = new ArrayList<>();
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject object = jsonArray.getJSONObject(i);
                int type = object.getInt("type");
                int isWebp = object.getInt("iswebp");
                String img = object.getString("img");
                String webp = object.getString("webp");
                String msg = object.getString("msg");
                EmotionModel emotionModel = new EmotionModel();
                emotionModel.type = type;
                emotionModel.isWebp = isWebp;
                // img becomes the thumbnail URL, webp the icon URL and msg the display name.
                emotionModel.thumbUrl = img;
                emotionModel.iconUrl = webp;
                emotionModel.name = msg;
                list.add(emotionModel);
            }
            result.emotions = list;
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
        return result;
    }
}
