/*
 * Fetches one page of the gifts received on a video and turns the JSON reply into a ShortSendRes.
 * The four fields go out as GET query parameters. onRawResultContent walks data.list and builds a
 * ShortGiftBean from each entry's gift object, with a ShortGiftTopBean from its user object
 * attached. Every path stores a result object before returning: 1 for a parsed status-200 reply
 * and 2 otherwise. A failure therefore still delivers a ShortSendRes, with a null list and a zero
 * count.
 */
package com.cmcm.shortvideo.gift.Message;

import android.text.TextUtils;

import com.cmcm.live.utils.ServerAddressUtils;
import com.cmcm.shortvideo.gift.ShortGiftBean;
import com.cmcm.shortvideo.gift.ShortGiftTopBean;
import com.cmcm.user.account.SessionManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Request for the gift list of a video; the URL is getReceiveGiftList. The no-argument
 * constructor is protected and never sets page, pageSize, vid or fid; the protected constructor
 * with arguments takes them from a subclass or same-package code.
 */
public class ShortGetSendGiftMessage extends SessionManager.BaseSessionHttpMsg2 {
    private int page;   //第几页
    private int pageSize; //每页的数量
    private String vid; //视频ID
    private String fid; //用户编号

    /**
     * Neither constructor sets a callback or calls build(), unlike the other gift messages, which
     * do both in their constructors.
     */
    protected ShortGetSendGiftMessage() {
        super(false);
    }

    protected ShortGetSendGiftMessage(String vid, String fid, int page, int pageSize) {
        super(false);
        this.vid = vid;
        this.fid = fid;
        this.page = page;
        this.pageSize = pageSize;
    }

    @Override
    public String getBaseUrl() {
        return ServerAddressUtils.getApiBaseUrl() + "/videoGift/getReceiveGiftList";
    }

    @Override
    public String getPostTextParam() {
        // There is no POST body; all four parameters travel in the query map from getGetTextParam.
        return null;
    }

    @Override
    public Map<String, String> getGetTextParam() {
        // The page size goes out under the lowercase key pagesize. A null vid or fid is stored as
        // a null value, which HashMap allows.
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("page", Integer.toString(page));
        map.put("pagesize", Integer.toString(pageSize));
        map.put("vid", vid);
        map.put("fid", fid);
        return map;
    }

    @Override
    public int onRawResultContent(String content) {
        ShortSendRes result = new ShortSendRes();
        if (!TextUtils.isEmpty(content)) {
            try {
                JSONObject json = new JSONObject(content);
                // getInt throws JSONException when status is missing or not a number, which lands
                // in the catch and yields 2.
                int status = json.getInt("status");
                if (status == 200) {
                    JSONObject data = json.optJSONObject("data");
                    // getJSONArray throws when list is absent, so a status-200 reply without a
                    // list also ends as 2 with an empty result.
                    JSONArray listArray = data.getJSONArray("list");
                    List<ShortGiftBean> listBack = new ArrayList<>();
                    if (listArray != null) {
                        for (int i = 0; i < listArray.length(); i++) {
                            // Entries that are not JSON objects are skipped, so the built list can
                            // be shorter than the array.
                            JSONObject obj = listArray.optJSONObject(i);
                            if (obj == null) {
                                continue;
                            }
                            JSONObject giftObj = obj.optJSONObject("gift");
                            ShortGiftBean giftBean = new ShortGiftBean();
                            giftBean.type = giftObj.optString("type");
                            giftBean.giftId = giftObj.optString("gift_id");
                            giftBean.imageUrl = giftObj.optString("img");
                            giftBean.animationUrl = giftObj.optString("giftImage");
                            // The gift's num value is stored in sortOrder; optInt gives 0 when it
                            // is absent.
                            giftBean.sortOrder = giftObj.optInt("num");
                            ShortGiftTopBean topBean = new ShortGiftTopBean();
                            JSONObject userObj = obj.optJSONObject("user");
                            topBean.level = userObj.optString("level");
                            topBean.uid = userObj.optString("uid");
                            topBean.nickname = userObj.optString("nickname");
                            topBean.face = userObj.optString("face");
                            topBean.sex = userObj.optString("sex");
                            topBean.isVerified = userObj.optString("is_verified");
                            // Each gift carries the profile of the user who sent it as topInfo.
                            giftBean.topInfo = topBean;
                            listBack.add(giftBean);
                        }
                    }
                    result.list = listBack;
                    // count is read straight from the reply and defaults to 0; it need not match
                    // the size of this page's list.
                    result.count = data.optInt("count");
                    if (result.list != null) {
                        setResultObject(result);
                        return 1;
                    }
                }
            } catch (JSONException e) {
            }
        }
        setResultObject(result);
        return 2;
    }

    public static class ShortSendRes {
        public List<ShortGiftBean> list; //礼物列表
        public int count; //总数
    }
}
