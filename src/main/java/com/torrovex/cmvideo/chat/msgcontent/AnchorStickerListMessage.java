/*
 * Requests a host's sticker list over HTTP and turns the JSON reply into StickersItem objects. The
 * constructor stores the uid and callback and calls build(). The request goes to the API base URL
 * plus "/material/getHostStickerList", with uid as the only query parameter and no POST body.
 * onRawResultContent parses the "data" array and stores a Result through setResultObject. It
 * returns 1 on success and 2 otherwise.
 */
package com.torrovex.cmvideo.chat.msgcontent;

import android.text.TextUtils;

import com.cm.common.common.AsyncActionCallback;
import com.cmcm.live.utils.ServerAddressUtils;
import com.cmcm.sticker.view.StickersItem;
import com.cmcm.user.account.SessionManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Anchor sticker 列表消息
 */
public class AnchorStickerListMessage extends SessionManager.BaseSessionHttpMsg2{

    private String uid = null;

    
    public static class Result {
        public ArrayList<StickersItem> stickers;
    }
    
    public AnchorStickerListMessage(String uid, AsyncActionCallback callback) {
        super(true);
        this.uid = uid;
        setCallback(callback);
        build();
    }

    @Override
    public String getBaseUrl() {

        String errorRetryUrl = ServerAddressUtils.getApiBaseUrl();
        return errorRetryUrl + "/material/getHostStickerList";
    }

    @Override
    public String getPostTextParam() {
        return null;
    }

    @Override
    public Map<String, String> getGetTextParam() {
        Map<String, String> paramMap = new HashMap<>();
        paramMap.put("uid", uid);
        return paramMap;
    }

    @Override
    public int onRawResultContent(String content) {
        if (TextUtils.isEmpty(content)) {
            // An empty or null body is treated as failure.
            return 2;
        }

        try {
            JSONObject resObj = new JSONObject(content);
            JSONArray data = resObj.optJSONArray("data");

            Result result = new Result();
            result.stickers = parseStickers(data);
            
            // parseStickers returns null only for a missing or empty "data" array, which falls
            // through to the failure code 2. A non-empty array whose items all lack an id yields
            // an empty list and still counts as success.
            if (result.stickers != null) {
                setResultObject(result);
                return 1;
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return 2;
    }

    /**
     * Builds one StickersItem per array entry, with "img" as the bitmap path and "type2" as type.
     * anchor_level defaults to 0 when absent.
     */
    private static ArrayList<StickersItem> parseStickers(JSONArray data) {
        if (data != null && data.length() > 0) {
            ArrayList<StickersItem> imgs = new ArrayList<>();
            imgs.clear();
            for (int i = 0; i < data.length(); i++) {
                JSONObject item = data.optJSONObject(i);
                StickersItem stickersItem = new StickersItem();
                stickersItem.id = item.optString("id");
                stickersItem.name = item.optString("name");
                stickersItem.setBitmapPath(item.optString("img"));
                stickersItem.url = item.optString("url");
                stickersItem.setAnchorLevel(item.optInt("anchor_level", 0));
                // Every sticker from this endpoint gets the fixed category value "10001", whatever
                // the server sends.
                stickersItem.type1 = "10001";
                stickersItem.type = item.optString("type2");
                // Items with an empty id are dropped. For example, ids ["5", ""] give a
                // one-element list.
                if (!TextUtils.isEmpty(stickersItem.id)) {
                    imgs.add(stickersItem);
                }
            }

            return imgs;
        } else {
            return null;
        }
    }
}
