/*
 * Holds one turntable's setup: its eight prize slots, draw prices, free voucher count, fire
 * values, turntable id, hash and wheel images. fromJson builds it from a server response. It
 * returns null unless the response is present, reports status 1 and carries exactly eight gifts.
 * The object can also go through a Parcel, with the gift list nested as typed BitWheelInfo
 * entries.
 */
package com.cmcm.game.turnplate.data;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class TurnplateBo implements Parcelable {

    public String hash = "";           //hash
    /**
     * The 10 and 100 defaults survive only when the response has no priceTypes object. If that
     * object is present, a missing 'one' or 'ten' key becomes 0 through optInt.
     */
    public int oneDrawPrice = 10;//抽一次价格
    public int tenDrawPrice = 100;//抽十次价格
    public int vouchNumber = 0;//免费券数量
    public int myFireValue = 0;//当前帐号火力值
    public int fullFireValue = 0;//满火力值
    public int onceFireValue = 0;//一次抽奖增加火力值

    public List<BitWheelInfo> gifts = new ArrayList<>();
    public String turntableId; //转盘id
    public String originalImageUrl = "";  //转盘原图
    public String imageUrl = ""; //转盘图片

    public TurnplateBo() {
    }

    /**
     * Field order must match writeToParcel exactly; gifts sits between turntableId and
     * originalImageUrl on both sides.
     */
    protected TurnplateBo(Parcel in) {
        hash = in.readString();
        oneDrawPrice = in.readInt();
        tenDrawPrice = in.readInt();
        vouchNumber = in.readInt();
        myFireValue = in.readInt();
        fullFireValue = in.readInt();
        onceFireValue = in.readInt();
        turntableId = in.readString();
        gifts = in.createTypedArrayList(BitWheelInfo.CREATOR);
        originalImageUrl = in.readString();
        imageUrl = in.readString();
    }

    public static final Creator<TurnplateBo> CREATOR = new Creator<TurnplateBo>() {
        @Override
        public TurnplateBo createFromParcel(Parcel in) {
            return new TurnplateBo(in);
        }

        @Override
        public TurnplateBo[] newArray(int size) {
            return new TurnplateBo[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(hash);
        dest.writeInt(oneDrawPrice);
        dest.writeInt(tenDrawPrice);
        dest.writeInt(vouchNumber);
        dest.writeInt(myFireValue);
        dest.writeInt(fullFireValue);
        dest.writeInt(onceFireValue);
        dest.writeString(turntableId);
        dest.writeTypedList(gifts);
        dest.writeString(originalImageUrl);
        dest.writeString(imageUrl);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static TurnplateBo fromJson(JSONObject response) {
        if (response == null) {
            return null;
        }
        TurnplateBo turnplateBo = new TurnplateBo();

        // optInt gives 0 for a missing status, so a response without one is rejected like any
        // status other than 1.
        int status = response.optInt("status");
        if (status != 1)
            return null;

        JSONArray giftArray = response.optJSONArray("gift");

        // The wheel needs exactly eight slots, so seven or nine gifts reject the whole response
        // rather than filling part of the wheel.
        if (giftArray == null || giftArray.length() != 8) {
            return null;
        }
        for (int i = 0; i < giftArray.length(); i++) {
            JSONObject giftItem = giftArray.optJSONObject(i);
            // The giveaway image and price replace the normal ones only when both p_img and p_num
            // are non-empty. For example, p_img set with p_num missing keeps price and img. p_num
            // itself is only checked, never stored.
            boolean isUseGiveaway = !TextUtils.isEmpty(giftItem.optString("p_img")) && !TextUtils.isEmpty(giftItem.optString("p_num")); //使用赠送礼物
            String price = isUseGiveaway ? giftItem.optString("p_gold") : giftItem.optString("price"); //价格
            String img = isUseGiveaway ? giftItem.optString("p_img") : giftItem.optString("img"); //图片地址

            // Arguments follow the BitWheelInfo constructor order: tgid becomes itemId and gid
            // becomes giftId, while count stays at its default of 1.
            BitWheelInfo bitWheelInfo = new BitWheelInfo(
                    giftItem.optString("tgid"),
                    price,
                    giftItem.optString("gid"),
                    img,
                    giftItem.optInt("type"),
                    giftItem.optString("name"));

            turnplateBo.gifts.add(bitWheelInfo);
        }
        // optString returns an empty string, not null, for a missing tid or hash.
        turnplateBo.turntableId = response.optString("tid");
        turnplateBo.hash = response.optString("hash");

        if (response.optJSONObject("priceTypes") != null) {
            turnplateBo.oneDrawPrice = response.optJSONObject("priceTypes").optInt("one");
            turnplateBo.tenDrawPrice = response.optJSONObject("priceTypes").optInt("ten");
        }

        if (response.optJSONObject("fireVal") != null) {
            turnplateBo.myFireValue = response.optJSONObject("fireVal").optInt("my");
            turnplateBo.fullFireValue = response.optJSONObject("fireVal").optInt("full");
            turnplateBo.onceFireValue = response.optJSONObject("fireVal").optInt("once");
        }

        // Without an img object, both image URLs keep their empty-string defaults.
        JSONObject imgObj = response.optJSONObject("img");
        if (imgObj != null) {
            turnplateBo.originalImageUrl = imgObj.optString("o");
            turnplateBo.imageUrl = imgObj.optString("i");
        }

        // A missing vouchNumber reads as 0.
        turnplateBo.vouchNumber = response.optInt("vouchNumber");  //免费券
        return turnplateBo;
    }
}
