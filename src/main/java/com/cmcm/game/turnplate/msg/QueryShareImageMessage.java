/*
 * Requests share details (link, image and title) for the given turntable gift ids and area. It
 * writes them into the caller's VideoDataInfo through its infoProxy. On success the same
 * VideoDataInfo instance is refreshed and handed back as the result object, so the caller's object
 * is changed in place.
 */
package com.cmcm.game.turnplate.msg;

import com.cm.common.common.AsyncActionCallback;
import com.cmcm.cmlive.activity.VideoDataInfo;
import com.cmcm.live.utils.ServerAddressUtils;
import com.cmcm.user.account.SessionManager;
import com.torrovex.cmvideo.chat.SignatureGen;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**查询转盘中奖分享信息
 */
public class QueryShareImageMessage extends SessionManager.BaseSessionHttpMsg2 {

    private String giftIds;
    private String area;
    private VideoDataInfo videoInfo;

    /**
     * The VideoDataInfo is kept by reference and is modified when the reply arrives.
     */
    public QueryShareImageMessage(String area, String ids, VideoDataInfo videoDataInfo, AsyncActionCallback callback) {
        super(true);
        giftIds = ids;
        this.area = area;
        this.videoInfo = videoDataInfo;
        setCallback(callback);
        build();
    }


    @Override
    public String getBaseUrl() {
        return ServerAddressUtils.getApiBaseUrl() + "/share/info";
    }

    @Override
    public Map<String, String> getGetTextParam() {
        return null;
    }

    @Override
    public String getPostTextParam() {
        Map<String, String> map = new HashMap<>();
        map.put("gift_ids", giftIds);
        map.put("area", area);
        // The type parameter is always the fixed string "1001".
        map.put("type", "1001");
        return SignatureGen.buildSignedParams(map);
    }

    @Override
    public int onRawResultContent(String rawResult) {
        try {
            JSONObject respon = new JSONObject(rawResult);
            int code = respon.optInt("status");
            if (code == 200) {

                JSONObject jsonData = respon.optJSONObject("data");
                String shareUrl = jsonData.optString("h5_url");
                String imageUrl = jsonData.optString("pic_rectangle");
                String title = jsonData.optString("title");
                videoInfo.infoProxy.access_videocapture(imageUrl, 2);
                videoInfo.infoProxy.access_shareurl(shareUrl, 2);
                videoInfo.infoProxy.access_title(title, 2);
                // The refresh runs after all three proxy writes, so the VideoDataInfo picks up the
                // image, URL and title together.
                videoInfo.refreshFromProxy();
                setResultObject(videoInfo);
                return 1;
            } else {
                return 2;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return 2;
    }
}
