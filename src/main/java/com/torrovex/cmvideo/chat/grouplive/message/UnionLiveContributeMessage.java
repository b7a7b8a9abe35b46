/*
 * Builds a session HTTP request that posts a video id and user id to the live contribution
 * endpoint and turns the JSON reply into a list of VCallUser entries. The constructor fixes the
 * paging values, registers the callback and calls build() once every field is set.
 * onRawResultContent maps the reply to 1 for success or 2 for failure and stores the parsed list
 * as the result object.
 */
package com.torrovex.cmvideo.chat.grouplive.message;

import android.text.TextUtils;

import com.cm.common.common.AsyncActionCallback;
import com.cmcm.live.utils.ServerAddressUtils;
import com.cmcm.user.account.SessionManager;
import com.torrovex.cmvideo.chat.vcall.host.VCallUser;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 查询直播贡献榜
 */
public class UnionLiveContributeMessage extends SessionManager.BaseSessionHttpMsg2 {
    private String videoId;
    private String userId;
    private int page;
    private int pageSize;

    /**
     * page is always 1 and pageSize always 50, so each request asks for one fixed first page.
     */
    public UnionLiveContributeMessage(String vid, String uid, AsyncActionCallback callback) {
        super(true);
        this.videoId = vid;
        this.userId = uid;
        this.page = 1;
        this.pageSize = 50;
        setCallback(callback);
        build();
    }

    /**
     * Returns 1 whenever status is 200, even when "data" is missing; in that case no result object
     * is set. A non-200 status or unparsable text returns 2.
     */
    @Override
    public int onRawResultContent(String rawResult) {
        // 1: 成功, 2: 失败
        try {
            JSONObject jsonObject = new JSONObject(rawResult);

            int retCode = jsonObject.optInt("status");
            if (retCode == 200) {
                // succeed
                JSONArray list = jsonObject.optJSONArray("data");
                if (null != list) {
                    List<VCallUser> dataList = new ArrayList<>();
                    for (int i = 0; i < list.length(); i++) {
                        // getJSONObject throws if an element is not an object, and the catch below
                        // then turns the whole reply into 2, dropping entries already parsed.
                        JSONObject obj = list.getJSONObject(i);
                        VCallUser user = new VCallUser();
                        user.uid = obj.optString("uid");
                        user.nickname = obj.optString("uname");
                        user.face = obj.optString("face");
                        user.verifyType = obj.optString("is_verified");
                        user.level = obj.optString("level");
                        // The per-user "cnt" value is kept in groupDivideDiamond.
                        user.groupDivideDiamond = obj.optLong("cnt");
                        dataList.add(user);
                    }
                    setResultObject(dataList);
                }
                return 1;
            }
            return 2;
        } catch (JSONException e) {
            e.printStackTrace();
            return 2;
        }
    }

    @Override
    public String getBaseUrl() {
        return ServerAddressUtils.getApiBaseUrl() + "/contribution/getLiveContribute";
    }

    @Override
    public Map<String, String> getGetTextParam() {
        return null;
    }

    @Override
    public String getPostTextParam() {
        StringBuilder sb = new StringBuilder();
        try {
            // Example: vid "a b", uid "7" gives "vid=a+b&uid=7&page=1&pagesize=50", because
            // URLEncoder encodes spaces as '+'.
            if (!TextUtils.isEmpty(videoId))
                sb.append("vid=" + URLEncoder.encode(videoId, "UTF-8"));

            if (!TextUtils.isEmpty(userId))
                sb.append("&uid=" + URLEncoder.encode(userId, "UTF-8"));

            sb.append("&page=" + URLEncoder.encode(page + "", "UTF-8"));
            sb.append("&pagesize=" + URLEncoder.encode(pageSize + "", "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return "";
        }
        return sb.toString().trim();
    }

}
