/*
 * Sends one turntable draw and parses the outcome into a TurnplateResultBo. The request posts
 * hash, vid, tid, the draw type and an extra text field, all signed. A 200 reply fills the score,
 * gold, the won gifts, the one-draw and ten-draw prices, the share info, the anchor gift, and the
 * share and voucher fields. Four other statuses map to distinct result codes, and every other case
 * maps to 2.
 */
package com.cmcm.game.turnplate.msg;

import android.text.TextUtils;

import com.cm.common.common.AsyncActionCallback;
import com.cmcm.game.turnplate.data.BitWheelInfo;
import com.cmcm.game.turnplate.data.TurnplateResultBo;
import com.cmcm.live.utils.ServerAddressUtils;
import com.cmcm.user.account.SessionManager;
import com.torrovex.cmvideo.chat.SignatureGen;
import com.torrovex.money.util.Gift;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**点转盘请求抽奖
 */
public class PlayPlateMessage extends SessionManager.BaseSessionHttpMsg2 {

    private String extra;
    private String vid;
    private String hash;
    private String tid;
    private int type;

    /**
     * text may be null. It is replaced by "" so the "c" parameter is always a string.
     */
    public PlayPlateMessage(String vid, String tid, String hash, int type, AsyncActionCallback callback,String text) {
        super(true);
        this.vid = vid;
        this.hash = hash;
        this.type = type;
        this.tid = tid;
        this.extra = text;
        if(null == extra){
            extra = "";
        }
        addSignature();
        setCallback(callback);
        build();
    }

    @Override
    public String getBaseUrl() {
        return ServerAddressUtils.getApiBaseUrl() + "/turntable/go";
    }

    @Override
    public Map<String, String> getGetTextParam() {
        return null;
    }

    @Override
    public String getPostTextParam() {
        Map<String, String> map = new HashMap<>();
        map.put("hash", hash);
        map.put("vid", vid);
        map.put("tid", tid);
        // type is sent as its decimal text, for example 10 becomes "10".
        map.put("type", "" + type);
        map.put("c", extra);
        return SignatureGen.buildSignedParams(map);
    }

    @Override
    public int onRawResultContent(String rawResult) {
        try {
            JSONObject respon = new JSONObject(rawResult);
            int code = respon.optInt("status");
            if (code == 200) {
                TurnplateResultBo turnplateResultBo = new TurnplateResultBo();
                JSONObject dataJson = respon.optJSONObject("data");

                turnplateResultBo.score = dataJson.optInt("score");
                turnplateResultBo.type = dataJson.optInt("type");
                turnplateResultBo.gold = dataJson.optInt("gold");
                JSONArray giftArray = dataJson.optJSONArray("gift");
                if (giftArray != null) {
                    for (int i = 0; i < giftArray.length(); i++) {
                        JSONObject giftJson = giftArray.optJSONObject(i);
                        // A gift with both "p_img" and "p_num" non-empty uses "p_gold" as its
                        // price and "p_img" as its image. Otherwise "price" and "img" are used.
                        // For example, a gift with p_img set but p_num empty keeps its normal
                        // price and img.
                        boolean free = !TextUtils.isEmpty(giftJson.optString("p_img"))
                                && !TextUtils.isEmpty(giftJson.optString("p_num"));
                        String price = free ? giftJson.optString("p_gold") : giftJson.optString("price");
                        String img = free ? giftJson.optString("p_img") : giftJson.optString("img");
                        // The BitWheelInfo arguments are, in order, tgid, the chosen price, gid,
                        // the chosen image, the type and the name.
                        BitWheelInfo bitWheelInfo = new BitWheelInfo(
                                giftJson.optString("tgid"),
                                price,
                                giftJson.optString("gid"),
                                img,
                                giftJson.optInt("type"),
                                giftJson.optString("name"));
                        turnplateResultBo.gifts.add(bitWheelInfo);
                    }
                }
                JSONObject priceTypes = dataJson.optJSONObject("priceTypes");
                // When "priceTypes" is absent, priceOne and priceTen keep the defaults of
                // TurnplateResultBo.
                if (priceTypes != null) {
                    turnplateResultBo.priceOne = priceTypes.optInt("one");
                    turnplateResultBo.priceTen = priceTypes.optInt("ten");
                }

                JSONObject share = dataJson.optJSONObject("share");
                if (share != null) {
                    turnplateResultBo.shareUrl = share.optString("h5_url");
                    turnplateResultBo.shareImage = share.optString("pic_rectangle");
                    turnplateResultBo.shareTitle = share.optString("title");
                }
                JSONObject gift = dataJson.optJSONObject("anchor_gift");
                // If "anchor_gift" is missing, gift is null and no anchor gift or count is set.
                JSONObject giftInfo = gift != null ? gift.optJSONObject("gift") : null;
                // An "anchor_gift" object without an inner "gift" still sets the count below, but
                // leaves anchorGift unset.
                if (giftInfo != null) {
                    Gift agift = Gift.fromJson(giftInfo);
                    turnplateResultBo.anchorGift = agift;
                }
                if (gift != null) {
                    turnplateResultBo.anchorGiftCount = gift.optInt("gift_count");
                }
                // tid is copied from the request, not from the reply.
                turnplateResultBo.tid = tid;
                turnplateResultBo.shareGiftIds = dataJson.optString("share_gift_ids");
                turnplateResultBo.audienceArea = dataJson.optString("audience_area");
                // The voucher count is read from the key "vouchNumber".
                turnplateResultBo.voucherNumber = dataJson.optInt("vouchNumber");
                setResultObject(turnplateResultBo);
                return 1;
            } else if (code == 407) {
                return 4;
            } else if (code == 406) {
                return 6;
            } else if (code == 301) {
                return 5;
            } else {
                return 2;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return 2;
    }
}
