/*
 * Fetches the user's gift bag for a video as an HTTP GET with uid and vid query parameters and no
 * POST body text. It then parses the JSON reply into a Result of GiftBagV2 items.
 * onRawResultContent stores the Result and returns 1 on success, and returns 2 on empty input or
 * any parse error. Each kept item carries a bag-item bean, a GiftV2, or both, depending on its
 * type.
 */
package com.torrovex.cmvideo.chat.gift_v2;

import android.text.TextUtils;

import com.cm.common.common.AsyncActionCallback;
import com.cmcm.live.utils.ServerAddressUtils;
import com.cmcm.user.account.SessionManager;
import com.cmcm.user.bag.model.BagProduct;
import com.torrovex.cmvideo.chat.gift_v2.bean.GiftBagItemBeanV2;
import com.torrovex.cmvideo.chat.gift_v2.bean.GiftBagV2;
import com.torrovex.cmvideo.chat.gift_v2.bean.GiftV2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class GiftBagListMessageV2 extends SessionManager.BaseSessionHttpMsg2 {
    private String userId;
    private String videoId;

    @Override
    public String getPostTextParam() {
        return null;
    }

    /**
     * Marks the message as batchable and calls build() last, after the uid, video id and callback
     * are assigned.
     */
    public GiftBagListMessageV2(String userId, String videoId, AsyncActionCallback callback) {
        super(true);
        this.userId = userId;
        this.videoId = videoId;
        setCallback(callback);
        setCanBatch(true);
        build();
    }

    @Override
    public String getBaseUrl() {
        return ServerAddressUtils.getApiBaseUrl() + "/giftV2/bagGiftList";
    }

    @Override
    public Map<String, String> getGetTextParam() {
        HashMap<String, String> param = new HashMap<>();
        param.put("uid", this.userId);
        param.put("vid", this.videoId);
        return param;
    }

    @Override
    public int onRawResultContent(String rawContent) {
        // An empty or null body counts as failure (2).
        if (TextUtils.isEmpty(rawContent)) {
            return 2;
        } else {
            try {
                JSONObject rootObj = new JSONObject(rawContent);
                // getJSONArray throws when data is absent or not an array, so that case ends in
                // the catch and also returns 2.
                JSONArray dataArray = rootObj.getJSONArray("data");
                if (dataArray == null) {
                    return 2;
                }

                Result result = new Result();
                result.items = new ArrayList<>();

                // Any exception inside the loop, such as an element that is not an object,
                // abandons the whole list; no partial result is stored.
                for (int i = 0; i < dataArray.length(); i++) {
                    JSONObject itemObj = dataArray.getJSONObject(i);
                    GiftBagV2 item = new GiftBagV2();
                    item.count = itemObj.optInt("cnt");
                    // min_expr defaults to -1 when absent.
                    item.minExpr = itemObj.optInt("min_expr", -1);
                    // The seconds the item has left, -1 for one that never runs out: the grid shows them, the bag's tick counts them down.
                    item.expireTime = item.remainingSeconds = item.minExpr;
                    // item_id is kept as the item name; for gift types it is also parsed as the
                    // effect.
                    item.name = itemObj.optString("item_id");
                    item.type = itemObj.optInt("type");
                    item.createdAt = itemObj.optLong("created_at");
                    // Only these seven type codes become items. Every other type is skipped
                    // without error.
                    if (item.type == 2 || item.type == 0 || item.type == 13 || item.type == 24 || item.type == 25 || item.type == 18 || item.type == 22) {
                        GiftBagItemBeanV2 bagItemBean = null;
                        GiftV2 gift;
                        // The gift-type branch comes first. The type 18 branch and the fallback
                        // branch run only when isGiftType returns false.
                        if (BagProduct.isGiftType(item.type)) {
                            JSONObject jsonObject = itemObj.optJSONObject("item_info");
                            if (jsonObject != null) {
                                bagItemBean = new GiftBagItemBeanV2();
                                bagItemBean.id = jsonObject.optString("id");
                                bagItemBean.finanType = jsonObject.optInt("finanType");
                                bagItemBean.img = jsonObject.optString("img");
                                bagItemBean.name = jsonObject.optString("name");
                                bagItemBean.effect = jsonObject.optInt("effect");
                                bagItemBean.chosen = jsonObject.optInt("chosen");
                            }

                            // The outer type and item_id override finanType and effect from
                            // item_info. For example, item_id "37" sets effect 37. A non-numeric
                            // or empty id throws, the exception is caught and printed, and the
                            // effect read from item_info stays.
                            if (bagItemBean != null) {
                                bagItemBean.finanType = item.type;
                                try {
                                    bagItemBean.effect = Integer.parseInt(item.name);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        } else if (item.type == 18) {
                            // Type 18 items fill both a bag bean and a GiftV2 from the same
                            // item_info, using gift_id, gift_name and the image fields. finanType
                            // defaults to 101 in both.
                            JSONObject jsonObject = itemObj.optJSONObject("item_info");
                            if (jsonObject != null) {
                                bagItemBean = new GiftBagItemBeanV2();
                                bagItemBean.giftId = jsonObject.optInt("gift_id");
                                bagItemBean.giftName = jsonObject.optString("gift_name");
                                bagItemBean.pieceImg = jsonObject.optString("piece_img");
                                bagItemBean.giftImg = jsonObject.optString("gift_img");
                                bagItemBean.finanType = jsonObject.optInt("finanType", 101);
                                bagItemBean.limit = jsonObject.optInt("limit");
                            }
                            jsonObject = itemObj.optJSONObject("item_info");
                            gift = null;
                            if (jsonObject != null) {
                                gift = new GiftV2();
                                gift.id = jsonObject.optString("gift_id");
                                gift.name = jsonObject.optString("gift_name");
                                gift.img = jsonObject.optString("piece_img");
                                gift.giftImage = jsonObject.optString("gift_img");
                                gift.finanType = jsonObject.optInt("finanType", 101);
                                gift.sceneType2 = jsonObject.optInt("sceneType");
                                gift.sourceType = jsonObject.optInt("sourceType");
                                // sceneType2 takes sceneType, while sceneType takes the limit
                                // value, the same value stored in bagItemBean.limit.
                                gift.sceneType = jsonObject.optInt("limit");
                                gift.previewUrl = jsonObject.optString("previewUrl");
                                gift.clickStyle = jsonObject.optInt("clickStyle");
                                gift.tipContent = jsonObject.optString("tipContent");
                                gift.expAdd = jsonObject.optDouble("expAdd");
                            }

                            // gift stays null when item_info is missing.
                            item.gift = gift;
                        } else {
                            // Every other kept type fills a full bag bean and a parallel GiftV2
                            // from item_info.
                            JSONObject jsonObject = itemObj.optJSONObject("item_info");
                            if (jsonObject != null) {
                                bagItemBean = new GiftBagItemBeanV2();
                                bagItemBean.id = jsonObject.optString("id");
                                bagItemBean.name = jsonObject.optString("name");
                                bagItemBean.gold = jsonObject.optInt("gold");
                                bagItemBean.img = jsonObject.optString("img");
                                bagItemBean.giftImage = jsonObject.optString("giftImage");
                                bagItemBean.effect = jsonObject.optInt("effect");
                                bagItemBean.levelRequired = jsonObject.optInt("levelRequired");
                                bagItemBean.sticker = jsonObject.optString("sticker");
                                bagItemBean.vip = jsonObject.optInt("vip", 0);
                                bagItemBean.finanType = jsonObject.optInt("finanType", 101);
                                bagItemBean.tab = jsonObject.optInt("tab");
                                bagItemBean.previewUrl = jsonObject.optString("previewUrl");
                                bagItemBean.clickStyle = jsonObject.optInt("clickStyle");
                                bagItemBean.tipContent = jsonObject.optString("tipContent");
                                // expAdd is read as an int here but as a double for the GiftV2.
                                bagItemBean.expAdd = jsonObject.optInt("expAdd");
                                // rain is true for any nonzero value.
                                bagItemBean.rain = jsonObject.optInt("rain") != 0;
                            }

                            jsonObject = itemObj.optJSONObject("item_info");
                            gift = null;
                            if (jsonObject != null) {
                                // The gift stores the same keys under other fields: effect becomes
                                // animationType, sticker becomes resourceUrl and vip becomes
                                // lockType.
                                gift = new GiftV2();
                                gift.id = jsonObject.optString("id");
                                gift.name = jsonObject.optString("name");
                                gift.gold = jsonObject.optInt("gold");
                                gift.img = jsonObject.optString("img");
                                gift.finanType = jsonObject.optInt("finanType", 101);
                                gift.sceneType2 = jsonObject.optInt("sceneType");
                                gift.sourceType = jsonObject.optInt("sourceType");
                                gift.giftImage = jsonObject.optString("giftImage");
                                gift.animationType = jsonObject.optInt("effect");
                                gift.levelRequired = jsonObject.optInt("levelRequired");
                                gift.resourceUrl = jsonObject.optString("sticker");
                                gift.lockType = jsonObject.optInt("vip", 0);
                                gift.sceneType2 = jsonObject.optInt("sceneType");
                                gift.sourceType = jsonObject.optInt("sourceType");
                                gift.previewUrl = jsonObject.optString("previewUrl");
                                gift.clickStyle = jsonObject.optInt("clickStyle");
                                gift.tipContent = jsonObject.optString("tipContent");
                                gift.expAdd = jsonObject.optDouble("expAdd");
                                gift.rain = jsonObject.optInt("rain") != 0;
                            }

                            item.gift = gift;
                        }

                        // Type 22 items that have a gift are flagged on the gift itself.
                        if (item.type == 22 && item.gift != null) {
                            item.gift.isType22 = true;
                        }

                        // bagItem is null when item_info is missing, but the item is still added.
                        item.bagItem = bagItemBean;
                        result.items.add(item);
                    }
                }

                // An empty data array still succeeds, with an empty list.
                this.setResultObject(result);
                return 1;
            } catch (Exception e) {
                e.printStackTrace();
                return 2;
            }
        }
    }

    /**
     * items is non-null after any successful parse.
     */
    public static class Result {
        public List<GiftBagV2> items;

        public Result() {
        }
    }
}
