/*
 * Builds a request for a room's gift list, where each of the three constructors fixes a scene.
 * Scene 1 sends vid with ptver 17, is batchable, and asks for tabbed gifts and grades. Scene 2
 * sends vid plus a receiver, and scene 3 sends ptver plus a receiver but no vid; both ask for a
 * flat gift list. getGetTextParam turns the fields into query parameters. onRawResultContent
 * parses the reply's data object into a Result, sets it and returns 1, or returns 2 on empty text
 * or any exception.
 */
package com.torrovex.cmvideo.chat.gift_v2;

import android.text.TextUtils;

import com.cm.common.common.AsyncActionCallback;
import com.cm.common.util.MD5Util;
import com.cmcm.live.utils.ServerAddressUtils;
import com.cmcm.user.account.SessionManager;
import com.torrovex.cmvideo.chat.gift_v2.bean.GiftGrade;
import com.torrovex.cmvideo.chat.gift_v2.bean.GiftTabV2;
import com.torrovex.cmvideo.chat.gift_v2.bean.GiftV2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class QueryAreaGiftListMessageV2 extends SessionManager.BaseSessionHttpMsg2 {
    private String vid;
    /**
     * -1 means no ptver is sent. Only the scene 1 and scene 3 constructors set it.
     */
    private int platformVersion = -1;
    /**
     * Selects both the query parameters and the parsing branch; the constructors set it only to 1,
     * 2 or 3.
     */
    private int sceneType = 0;
    private String receiveUid;//接收者uid

    /**
     * Scene 2 leaves platformVersion at -1, so no ptver goes out.
     */
    public QueryAreaGiftListMessageV2(String vid, String senderId, AsyncActionCallback callback) {
        super(false);
        this.vid = vid;
        this.sceneType = 2;
        this.receiveUid = senderId;
        setCallback(callback);
        build();
    }
    /**
     * Scene 1 is the one GiftsListManagerV2 uses, and this is the only constructor that marks the
     * request batchable.
     */
    public QueryAreaGiftListMessageV2(String vid, AsyncActionCallback callback) {
        super(false);
        this.vid = vid;
        this.platformVersion = 17;
        this.sceneType = 1;
        setCallback(callback);
        setCanBatch(true);
        build();
    }

    /**
     * Scene 3 leaves vid null, and the vid parameter is still put into the map.
     */
    public QueryAreaGiftListMessageV2(int platformVersion, String senderId, AsyncActionCallback callback) {
        super(false);
        this.platformVersion = platformVersion;
        this.sceneType = 3;
        this.receiveUid = senderId;
        setCallback(callback);
        build();
    }

    @Override
    public String getBaseUrl() {
        return ServerAddressUtils.getApiBaseUrl() + "/giftV2/liveGiftList";
    }

    @Override
    public Map<String, String> getGetTextParam() {
        Map<String, String> map = new HashMap<>();
        map.put("vid", vid);

        if (platformVersion != -1) {
            map.put("ptver", String.valueOf(platformVersion));
        }
        map.put("sceneType", String.valueOf(sceneType));
        if (sceneType == 2 || sceneType == 3) {
            map.put("receiveUid", String.valueOf(receiveUid));
        }
        return map;
    }


    @Override
    public String getPostTextParam() {
        return null;
    }

    @Override
    public int onRawResultContent(String jsonText) {
        // Empty or null text fails with 2 before any parsing.
        if (TextUtils.isEmpty(jsonText)) {
            return 2;
        }

        try {
            Result result = new Result();
            result.gradeList = new ArrayList<>();
            result.tabList = new ArrayList<>();
            result.giftList = new ArrayList<>();

            JSONObject json = new JSONObject(jsonText);
            // getJSONObject throws when data is missing or is not an object, which ends in 2. The
            // top-level fields below use opt getters, so their absence is tolerated.
            JSONObject data = json.getJSONObject("data");

            JSONArray giftListJson;
            result.danmakuGold = data.optInt("danmakuGold", 0);
            result.countryCode = data.optString("countryCode");
            result.defaultTip = data.optString("defaultTip");
            result.panelImage = data.optString("panelImage");
            result.hardware = data.optInt("hardware", 1);
            // optDouble yields NaN when star_to_exp is absent.
            result.starToExp = data.optDouble("star_to_exp");

            if (sceneType == 1) {
                // Grades are optional. A missing gradeList leaves an empty list, which makes
                // GiftsListManagerV2.hasNewData return false.
                JSONArray grades = data.optJSONArray("gradeList");

                if (grades != null) {
                    for (int i = 0; i < grades.length(); i++) {
                        JSONObject json1 = grades.getJSONObject(i);
                        GiftGrade grade = new GiftGrade();
                        grade.level = json1.optInt("gradeID");
                        grade.color = json1.optInt("count");
                        // Here name is not a display name: it holds MD5Util.encryptString of the
                        // grade's full JSON text.
                        grade.name = MD5Util.encryptString(json1.toString());
                        result.gradeList.add(grade);
                    }
                }

                // Unlike gradeList, dataList is required in scene 1, so a missing array throws and
                // the whole parse returns 2.
                giftListJson = data.getJSONArray("dataList");
                if (giftListJson != null) {

                    for (int i = 0; i < giftListJson.length(); i++) {
                        JSONObject json2 = giftListJson.getJSONObject(i);

                        GiftTabV2 tab = new GiftTabV2();
                        tab.id = json2.optInt("tabID");
                        tab.type = json2.optInt("tabType");
                        tab.title = json2.optString("tabTitle");
                        tab.isDefault = json2.optInt("isDefault") == 1 ? true : false;
                        tab.activitySubTitle = json2.optString("actPlacePic");
                        tab.activityType = json2.optInt("actPlaceType");
                        tab.activityId = json2.optString("actPlaceId");
                        tab.activityUrl = json2.optString("actPlaceUrl");
                        JSONArray array3 = json2.optJSONArray("giftList");
                        tab.gifts = new ArrayList<>();
                        if (array3 != null) {
                            for (int j = 0; j < array3.length(); j++) {
                                // An exception from GiftV2.fromJson is caught below and fails the
                                // whole reply with 2.
                                GiftV2 gift = GiftV2.fromJson(array3.getJSONObject(j));
                                // 跳过animationType为9000的项
                                if (gift.animationType != 9000) {
                                    tab.gifts.add(gift);
                                }

                            }
                        }
                        // The hash covers the raw tab JSON, including gifts with animationType
                        // 9000 that are filtered out of gifts.
                        tab.key = MD5Util.encryptString(json2.toString());
                        result.tabList.add(tab);
                    }
                }
            } else if (sceneType == 2 || sceneType == 3) {
                // Scenes 2 and 3 read dataList as optional and keep every gift, including
                // animationType 9000, in giftList; tabList and gradeList stay empty.
                giftListJson = data.optJSONArray("dataList");
                if (giftListJson != null) {
                    for (int j = 0; j < giftListJson.length(); j++) {
                        GiftV2 gift = GiftV2.fromJson(giftListJson.getJSONObject(j));
                        result.giftList.add(gift);
                    }
                }
            }
            // All three lists are non-null in a successful Result, even when they are empty.
            setResultObject(result);
            return 1;
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return 2;
    }

    /**
     * Holds the parsed reply that is handed to the callback as data. Which lists are filled
     * depends on sceneType.
     */
    public static class Result {
        public int danmakuGold;
        public String countryCode;
        public String defaultTip;
        public String panelImage;
        public int hardware;
        public double starToExp;
        public List<GiftTabV2> tabList;
        public List<GiftGrade> gradeList;
        public List<GiftV2> giftList;
    }
}
