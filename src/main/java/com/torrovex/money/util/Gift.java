/*
 * Represents one gift parsed from JSON and exposed through IGiftComBo getters. fromJson needs id,
 * name, gold and sticker, and returns null if any is missing. The other keys fall back to empty
 * strings or 0. equals compares an MD5 hash of the whole source JSON text, so two parsed gifts are
 * equal only when their serialized JSON matches. hashCode uses id and name, which are part of that
 * text, so equal gifts hash alike. The lock checks turn the vip value into flags, and
 * isFinanTypeTarget tests the type value.
 */
package com.torrovex.money.util;

import android.text.TextUtils;

import com.cm.common.util.MD5Util;
import com.torrovex.cmvideo.chat.gift_v2.bean.IGiftComBo;

import org.json.JSONException;
import org.json.JSONObject;

public class Gift implements IGiftComBo {

    public String id;
    public String name;
    public String gold = "";
    public String imageUrl;
    public String giftImage;
    public String sticker;
    public int animationType;
    public int levelRequired = 0;
    /**
     * timeStamp and count are not set by fromJson, and toString is the only method here that reads
     * them.
     */
    public String timeStamp;
    public int count;

    public int vip = 0;

    public int type = 0;

    public int tab;

    /**
     * Set only in fromJson, and read only by equals.
     */
    private String contentHash;

    public static Gift fromJson(JSONObject src) {
        try {
            Gift gift = new Gift();
            gift.id = src.getString("id");
            gift.name = src.getString("name");
            gift.gold = src.getString("gold");
            gift.imageUrl = src.optString("img");
            gift.giftImage = src.optString("giftImage");
            gift.animationType = src.optInt("animationType");
            gift.levelRequired = src.optInt("levelRequired");
            gift.sticker = src.getString("sticker");
            gift.vip = src.optInt("vip", 0);
            gift.type = src.optInt("type", 0);
            gift.tab = src.optInt("tab");
            // Because the full text is hashed, any difference in the serialized JSON makes two
            // gifts unequal, even when id and name match.
            gift.contentHash = MD5Util.encryptString(src.toString());
            return gift;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public final String getId() {
        return id;
    }

    @Override
    public final String getName2() {
        return name;
    }

    @Override
    public final String getGoldString() {
        return gold;
    }

    @Override
    public final String getImageUrl() {
        return imageUrl;
    }

    @Override
    public final int getLevelRequired() {
        return this.levelRequired;
    }

    @Override
    public final int getAnimationType() {
        return this.animationType;
    }

    @Override
    public boolean equals(Object object) {
        if (object == null || !(object instanceof Gift)) {
            return false;
        }
        return TextUtils.equals(contentHash, ((Gift) object).contentHash);
    }

    @Override
    public int hashCode() {
        int hash = 0;
        // Each part is halved before adding, which keeps the sum inside int range. For example, an
        // id hash of 10 and a name hash of 7 give 5 + 3 = 8.
        hash += id.hashCode() / 2;
        hash += name.hashCode() / 2;
        return hash;
    }

    @Override
    public String toString() {
        StringBuilder b = new StringBuilder();
        b.append("GiftName: ").append(name);
        b.append(" GiftId: ").append(id);
        b.append(" mUrl: ").append(imageUrl);
        b.append(" giftImage: ").append(giftImage);
        b.append(" downloaduri: ").append(sticker);
        b.append(" animationType: ").append(animationType);
        b.append(" levelRequired: ").append(levelRequired);
        b.append(" timeStamp: ").append(timeStamp);
        b.append(" count: ").append(count);
        b.append(" isVIPGift: ").append(vip);
        b.append(" type: ").append(type);
        b.append(" tab: ").append(tab);
        return b.toString();
    }

    /**
     * The method numbers do not follow the vip value. vip 1 is isLocked2, 2 is isLocked3, 3 is
     * isLocked5, 4 is isLocked4 and 10 is isLocked10.
     */
    @Override
    public final boolean isLocked2() {
        return vip == 1;
    }

    @Override
    public final boolean isLocked5() {
        return vip == 3;
    }

    @Override
    public final boolean isLocked3() {
        return vip == 2;
    }

    @Override
    public final boolean isLocked4() {
        return vip == 4;
    }

    @Override
    public final boolean isFinanTypeTarget() {
        // type 4 is the only type value this class tests.
        return type == 4;
    }

    @Override
    public final boolean isLocked10() {
        return vip == 10;
    }

    @Override
    public final int getType() {
        return type;
    }

    /**
     * Free gifts (animation type 100) are the ones the panel keeps as its bag gifts.
     */
    @Override
    public final boolean isBagGift() {
        return animationType == 100;
    }
}
