/*
 * Request that asks for the current red packet (bonus) and turns it into a Gift. It sends no GET
 * or POST parameters. The constructor is protected and, unlike the others in this package, sets no
 * callback and does not call build. The reply becomes a Gift only when the packet is enabled and
 * has a logo and a gold value; otherwise the result is null with code 2.
 */
package com.torrovex.cmvideo.chat.request.param;

import com.cm.common.runtime.ApplicationDelegate;
import com.cmcm.live.utils.ServerAddressUtils;
import com.cmcm.livesdk.R;
import com.cmcm.user.account.SessionManager;
import com.torrovex.cmvideo.chat.gift.BonusManager;
import com.torrovex.money.util.Gift;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class QueryBonusMessage extends SessionManager.BaseSessionHttpMsg2 {
    protected QueryBonusMessage() {
        super(false);
    }

    @Override
    public int onRawResultContent(String resultContent) {
        Gift gift = parseBonus(resultContent);
        // The Gift is stored even when null, so a disabled packet and a malformed reply both reach
        // the callback as null data with code 2.
        setResultObject(gift);
        if (gift == null) {
            return 2;
        }
        return 1;
    }

    private static Gift parseBonus(String json){
        try {
            JSONObject root = new JSONObject(json);
            JSONObject jsonObject = root.getJSONObject("data");
            // Only isEnable equal to 1 goes on; a missing key counts as 0 and returns null before
            // logo and gold are read.
            boolean isEnable = jsonObject.optInt("isEnable",0) == 1;
            if(!isEnable){
                return null;
            }
            // getString and getInt throw JSONException when logo or gold is absent; the catch
            // below then yields null.
            String icon = jsonObject.getString("logo");
            int gold = jsonObject.getInt("gold");

            Gift gift = new Gift();
            // Example: {"data":{"isEnable":1,"logo":"a","gold":50}} gives a Gift with the
            // invalid-id marker, gold "50", the localized bonus name, imageUrl "a" and vip 0.
            gift.id = BonusManager.INVALID_ID;
            gift.gold = String.valueOf(gold);
            gift.name = ApplicationDelegate.getContext().getString(R.string.bonus_name);
            gift.imageUrl = icon;
            gift.vip = 0;

            return gift;
        }catch (JSONException e){
        }
        return null;
    }

    @Override
    public String getBaseUrl() {
        return ServerAddressUtils.getApiBaseUrl() + "/redPacket/get";
    }

    @Override
    public Map<String, String> getGetTextParam() {
        return null;
    }

    @Override
    public String getPostTextParam() {
        return null;
    }
}
