/*
 * Fetches one page of live streams for a family together with its activity banners. The
 * constructor stores familyId, page and size, signs the request and sets the callback.
 * getPostTextParam sends those three values as signed form fields. On status 200,
 * onRawResultContent hands the data object to two static parsers and stores their lists together
 * in a single Result object.
 */
package com.cmcm.letter.message;

import android.text.TextUtils;

import com.cm.common.common.AsyncActionCallback;
import com.cmcm.cmlive.activity.VideoDataInfo;
import com.cmcm.live.utils.ServerAddressUtils;
import com.cmcm.user.account.SessionManager;
import com.torrovex.cmvideo.chat.SignatureGen;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GroupGetLiveMembersMessage extends SessionManager.BaseSessionHttpMsg2 {

    /**
     * Either list may be null when the reply has no entries of that kind. Callers should
     * null-check rather than expect an empty list.
     */
    public static class Result {
        public ArrayList<VideoDataInfo> livingMembers;
        public ArrayList<BannerInfo> banners;
    }

    /**
     * Holds a banner's link url and its image address, read as plain strings from each entry of
     * activity_list.
     */
    public static class BannerInfo {
        public String url;
        public String image;
    }

    private String familyId;
    private int page;
    private int size;


    public GroupGetLiveMembersMessage(String familyId, int page, int size, AsyncActionCallback callback) {
        super(false);
        this.familyId = familyId;
        this.page = page;
        this.size = size;
        addSignature();
        setCallback(callback);
    }

    @Override
    public String getBaseUrl() {
        // The endpoint is built by appending a fixed path to the API base URL instead of using a
        // dedicated ServerAddressUtils getter.
        return ServerAddressUtils.getApiBaseUrl() + "/family/getLivingMembers";
    }

    @Override
    public String getPostTextParam() {
        HashMap<String, String> params = new HashMap<>();
        params.put("family_id", familyId);
        // page and size are sent as decimal strings. For example, page 2 and size 20 become "2"
        // and "20".
        params.put("page", page + "");
        params.put("size", size + "");
        return SignatureGen.signParams(params);
    }

    @Override
    public Map<String, String> getGetTextParam() {
        return null;
    }

    @Override
    public int onRawResultContent(String rawContent) {
        if (TextUtils.isEmpty(rawContent)) {
            return 2;
        }

        int status = 0;
        JSONObject obj = null;
        try {
            obj = new JSONObject(rawContent);
            status = obj.optInt("status");
        } catch (JSONException e) {
            e.printStackTrace();
            return 2;
        }

        // A 200 reply with no data object still returns 1, with both lists in Result left null.
        if (status == 200) {
            JSONObject data = obj.optJSONObject("data");
            Result result = new Result();
            result.livingMembers = parseLivingMembers(data);
            result.banners = parseBanners(data);
            setResultObject(result);
            return 1;
        } else {
            return 2;
        }
    }


    /**
     * Returns null, not an empty list, when data is null or living_list is missing or empty.
     * Otherwise it converts each array entry with VideoDataInfo.fromJson and keeps the array's
     * order.
     */
    private static ArrayList<VideoDataInfo> parseLivingMembers(JSONObject data) {
        if (data == null) {
            return null;
        }
        JSONArray liveList = data.optJSONArray("living_list");
        if (liveList == null || liveList.length() == 0) {
            return null;
        }

        ArrayList<VideoDataInfo> livingMembers = new ArrayList<VideoDataInfo>();
        for (int i = 0; i < liveList.length(); i++) {
            JSONObject videoData = liveList.optJSONObject(i);
            VideoDataInfo videoDataInfo = VideoDataInfo.fromJson(videoData);
            livingMembers.add(videoDataInfo);
        }
        return livingMembers;
    }

    /**
     * Reads activity_list into BannerInfo objects, taking url and image from each entry. optString
     * gives "" for missing keys. The method returns null when data is null or the array is missing
     * or empty.
     */
    private static ArrayList<BannerInfo> parseBanners(JSONObject data) {
        if (data == null) {
            return null;
        }

        JSONArray liveList = data.optJSONArray("activity_list");
        if (liveList == null || liveList.length() == 0) {
            return  null;
        }

        ArrayList<BannerInfo> bannerList = new ArrayList<BannerInfo>();
        for (int i = 0; i < liveList.length(); i++) {
            BannerInfo info = new BannerInfo();
            info.url = liveList.optJSONObject(i).optString("url");
            info.image = liveList.optJSONObject(i).optString("image");
            bannerList.add(info);
        }
        return bannerList;
    }
}
