/*
 * Describes one prize slot of a turntable: its ids, price, name, level, image URL, count and
 * decoded bitmaps. It can go through a Parcel, where fields are written and read back in the same
 * fixed order. It can also be copied through clone, which uses a private constructor. loadImage
 * fills the image field, either at once from a local drawable for special gift ids or later from a
 * network callback.
 */
package com.cmcm.game.turnplate.data;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;

import com.cm.common.runtime.ApplicationDelegate;
import com.cmcm.live.utils.CommonsSDK;
import com.cmcm.live.utils.FailReason;
import com.cmcm.live.utils.ImageUtils;
import com.cmcm.livesdk.R;

public class BitWheelInfo implements Parcelable {

    public String price;//礼物价格

    public String itemId;//礼物项id

    public String giftId;//礼物id

    public String imageUrl;//礼物图片url

    public String name;//礼物名称

    public int type;//礼物等级

    public Bitmap image;//礼物图片

    public Bitmap extraImage;//额外图片

    /**
     * The public constructor leaves this at 1.
     */
    public int count = 1;

    public BitWheelInfo(String itemId, String price, String giftId, String imageUrl, int type, String name) {
        super();
        this.price = price;
        this.itemId = itemId;
        this.giftId = giftId;
        this.imageUrl = imageUrl;
        this.type = type;
        this.name = name;
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them: price, itemId, giftId,
     * imageUrl, name, type, image, extraImage, count. Any change to one side must be mirrored on
     * the other.
     */
    protected BitWheelInfo(Parcel in) {
        price = in.readString();
        itemId = in.readString();
        giftId = in.readString();
        imageUrl = in.readString();
        name = in.readString();
        type = in.readInt();
        image = in.readParcelable(Bitmap.class.getClassLoader());
        extraImage = in.readParcelable(Bitmap.class.getClassLoader());
        count = in.readInt();
    }

    public static final Creator<BitWheelInfo> CREATOR = new Creator() {
        @Override
        public final Object[] newArray(int size) {
            return new BitWheelInfo[size];
        }

        @Override
        public final Object createFromParcel(Parcel parcel) {
            return new BitWheelInfo(parcel);
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Copies only the text and number fields, so image and extraImage stay null in the copy and a
     * clone needs loadImage again to show a picture.
     */
    private BitWheelInfo(BitWheelInfo bitWheelInfo) {
        price = bitWheelInfo.price;
        itemId = bitWheelInfo.itemId;
        giftId = bitWheelInfo.giftId;
        imageUrl = bitWheelInfo.imageUrl;
        type = bitWheelInfo.type;
        count = bitWheelInfo.count;
        name = bitWheelInfo.name;
    }

    public void loadImage() {//加载
        // giftId must be non-null, since equals is called on it; id -3 decodes the
        // failed-turnplate icon.
        if (giftId.equals("-2")) {//金币
            image = BitmapFactory.decodeResource(ApplicationDelegate.getContext().getResources(), R.drawable.com_coin);
        } else if (giftId.equals("-1")) {//弹幕
            image = BitmapFactory.decodeResource(ApplicationDelegate.getContext().getResources(), R.drawable.icon_danmaku_orange);
        } else if (giftId.equals("-3")) {
            image = BitmapFactory.decodeResource(ApplicationDelegate.getContext().getResources(), R.drawable.icon_turnplate_failed);
        } else {
            // For ordinary gifts the bitmap arrives in a callback, so image can still be null, or
            // hold an older bitmap, right after this method returns.
            CommonsSDK.loadImage(imageUrl, new ImageUtils.LoadImageCallback() {


                @Override
                public void onLoaded(String imageUri, View view, Bitmap bitmap) {
                    image = bitmap;
                }

                @Override
                public void onLoadFailed(String imageUri, View view, FailReason failReason) {
                    // A failed download falls back to the default gift drawable, so image is not
                    // left unset after a failure.
                    image = BitmapFactory.decodeResource(ApplicationDelegate.getContext().getResources(), R.drawable.pkgame_chatbutton_gift);
                }
            });
        }
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(price);
        out.writeString(itemId);
        out.writeString(giftId);
        out.writeString(imageUrl);
        out.writeString(name);
        out.writeInt(type);
        // Null bitmaps are allowed; writeParcelable records a null marker that readParcelable
        // turns back into null.
        out.writeParcelable(image, flags);
        out.writeParcelable(extraImage, flags);
        out.writeInt(count);
    }

    public boolean isTopPrize() {
        // The same rule decides the spinning top-prize background in TurnplateResultAdapter.
        return type == 1 || type == 2;
    }

    @Override
    public boolean equals(Object other) {
        if (other == null || !(other instanceof BitWheelInfo)) {
            return false;
        }
        // Equality uses itemId alone, so two slots with the same itemId but different counts
        // compare equal.
        return itemId.equals(((BitWheelInfo) other).itemId);
    }

    @Override
    public String toString() {
        return "name=" + name + " gold:" + price + " giftId:" + giftId + " type:" + type + " id:" + itemId;
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        // Returns a copy without bitmaps made by the private constructor; it never actually throws
        // CloneNotSupportedException.
        return new BitWheelInfo(this);
    }

}
