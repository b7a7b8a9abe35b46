/*
 * Models one gift in the panel: fromJson fills it from a JSON object, and the display and combo
 * interfaces read it through getters. The isLocked queries each test lockType against a single
 * value, so at most one of them is true for any gift. The display count is stored in a private
 * position field, and the label is the gift id.
 */
package com.torrovex.cmvideo.chat.gift_v2.bean;

import com.torrovex.cmvideo.chat.gift_v2.GiftDisplayObservable;

import org.json.JSONObject;

public class GiftV2 implements GiftDisplayObservable.IGiftDisplay,IGiftComBo{
    /**
     * Marks a filler entry with no gift data; GiftTabV2 inserts these at the front of activity
     * tabs.
     */
    public boolean placeholder;
    public int lockType;
    public boolean selected;
    private int position;
    public String id;
    public String name;
    public int gold;
    public String img;
    public int animationType;
    public int levelRequired;
    public GiftGrade grade;
    public boolean hidden = false;
    public int sceneType, finanType, sourceType;
    public String giftImage, previewUrl;
    public String resourceUrl;

    public String tipContent;
    public double expAdd;
    public int diamondAdd;
    public int clickStyle;
    public String tagUrl, tagContent;
    public boolean rain;
    public int originPrice;
    public int sceneType2;
    public boolean isType22;
    public String tagImage;

    /**
     * A null object gives a gift with every field at its Java default. Keys missing from the JSON
     * give an empty string from optString, 0 from optInt and NaN from optDouble. placeholder,
     * hidden, sceneType2, isType22 and tagImage are never read here.
     */
    public static GiftV2 fromJson(JSONObject object) {
        GiftV2 gift = new GiftV2();
        if (object == null) {
            return gift;
        }
        // Each field takes the value under the key of the same name, except rain, which is
        // converted from an int.
        gift.id = object.optString("id");
        gift.name = object.optString("name");
        gift.gold = object.optInt("gold");
        gift.img = object.optString("img");
        gift.animationType = object.optInt("animationType");
        gift.levelRequired = object.optInt("levelRequired");
        // lockType drives the isLocked queries and the lock-10 filter in
        // GiftTabV2.copyWithActivity.
        gift.lockType = object.optInt("lockType");
        gift.sceneType = object.optInt("sceneType");
        gift.finanType = object.optInt("finanType");
        gift.sourceType = object.optInt("sourceType");
        gift.giftImage = object.optString("giftImage");
        gift.previewUrl = object.optString("previewUrl");
        gift.tipContent = object.optString("tipContent");
        gift.resourceUrl = object.optString("resourceUrl");
        // A missing expAdd is NaN rather than 0, so every numeric comparison with it is false.
        gift.expAdd = object.optDouble("expAdd");
        gift.diamondAdd = object.optInt("diamondAdd");
        gift.clickStyle = object.optInt("clickStyle");
        gift.tagUrl = object.optString("tagUrl");
        gift.tagContent = object.optString("tagContent");
        // Any nonzero rain value, negatives included, sets rain to true; a missing key gives 0 and
        // so false.
        gift.rain = object.optInt("rain") != 0;
        gift.originPrice = object.optInt("originPrice");
        return gift;
    }

    public final String getImage() {
        return this.img;
    }

    @Override
    public final String getId() {
        return this.id;
    }

    @Override
    public final String getGoldString() {
        // Formats gold in decimal with no grouping; for example, 1500 gives "1500".
        return String.valueOf(gold);
    }

    @Override
    public final String getName2() {
        return this.name;
    }

    @Override
    public final String getImageUrl() {
        // Returns the same img field as getImage.
        return this.img;
    }

    @Override
    public final int getAnimationType() {
        return this.animationType;
    }


    @Override
    public final int getLevelRequired() {
        return this.levelRequired;
    }

    @Override
    public final boolean isLocked2() {
        return lockType == 2;
    }

    @Override
    public final boolean isLocked5() {
        return lockType == 5;
    }

    @Override
    public final boolean isLocked3() {
        return lockType == 3;
    }

    @Override
    public final boolean isLocked4() {
        return lockType == 4;
    }

    @Override
    public final boolean isFinanTypeTarget() {
        // Checks finanType rather than lockType, so it is independent of the isLocked queries.
        return finanType == 102;
    }

    @Override
    public final boolean isLocked10() {
        return lockType == 10;
    }

    /**
     * The finance type, the value isFinanTypeTarget tests.
     */
    @Override
    public final int getType() {
        return finanType;
    }

    /**
     * Free gifts (animation type 100) are the ones the panel keeps as its bag gifts.
     */
    @Override
    public final boolean isBagGift() {
        return animationType == 100;
    }

    @Override
    public final void setSelected(boolean selected) {
        this.selected = selected;
    }

    @Override
    public final void setCount(int count) {
        // The count passed in by the display interface is kept as this gift's position.
        this.position = count;
    }

    @Override
    public final int getCount() {
        return this.position;
    }

    @Override
    public final void setGrade(GiftGrade grade) {
        this.grade = grade;
    }

    @Override
    public final String getLabel() {
        // Uses id alone, which fromJson sets to an empty string when the key is missing.
        return this.id;
    }

}
