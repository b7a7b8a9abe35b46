/*
 * Carries an interaction switch code as two ints, interact and interact2, and chooses between them
 * in solutionId. The int constructor sets both to the given type but clears interact for a fixed
 * set of codes. The JSON constructor fills whichever of the pair is missing. The Parcel route
 * stores the two ints on either side of the base class's common data, and solutionId prefers
 * interact2 whenever it is non-negative.
 */
package com.torrovex.cmvideo.chat.msgcontent;

import android.os.Parcel;
import android.os.Parcelable;
import android.os.Parcelable.Creator;

import com.calvatra.immsgmodel.BaseContent;

import io.rong.common.ParcelUtils;
import io.rong.imlib.MessageTag;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

@MessageTag(value = "app:interactswitch2msgcontent", flag = MessageTag.ISCOUNTED | MessageTag.ISPERSISTED)
public class InteractSwitch2MsgContent extends BaseContent implements Parcelable {
    private int interact = 0;
    /**
     * -1 marks interact2 as unset, which makes solutionId fall back to interact.
     */
    private int interact2 = -1;

    public InteractSwitch2MsgContent(int type) {
        interact = type;
        interact2 = type;

        // For the six listed codes only interact becomes 0, and interact2 keeps the code; e.g.
        // type 0x0040 gives interact 0 and interact2 0x0040, while type 3 leaves both at 3.
        if (type == 0x0010 || type == 0x0040 || type == 0x0080 || type == 0x0400 || type == 0x0800 || type == (0x80000)) {//重置全部关闭
            this.interact = 0;
        }
    }

    // 生成消息体
    @Override
    public byte[] encode() {
        JSONObject json = new JSONObject();

        try {
            json.put("interact", interact);
            json.put("interact2", interact2);
            writeCommonDataToJson(json);
        } catch (JSONException e) {
            e.getMessage();
        }

        try {
            return json.toString().getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return null;
    }

    // 解析消息体,默认是通过json格式解析
    public InteractSwitch2MsgContent(byte[] data) {
        String jsonStr = null;

        try {
            jsonStr = new String(data, "UTF-8");
        } catch (UnsupportedEncodingException e) {
        }

        try {
            JSONObject json = new JSONObject(jsonStr);
            interact = json.optInt("interact", 0);
            interact2 = json.optInt("interact2", -1);
            // Keeps the pair consistent after decoding: a non-negative interact2 fills interact only
            // when it is absent, otherwise interact2 copies interact; e.g. {"interact":3} gives 3 and 3.
            if (interact2 >= 0) {
                interact = json.optInt("interact", interact2);
            } else {
                interact2 = interact;
            }
            readCommonDataFromJson(json);
        } catch (JSONException e) {
            e.getMessage();
        }
    }

    public double probabilityOfSend(int userLevel) {
        return 1.0;
    }

    @Override
    public double probabilityOfShow(int userLevel) {
        return 1.0;
    }

    public static final Creator<InteractSwitch2MsgContent> CREATOR = new Creator<InteractSwitch2MsgContent>() {
        @Override
        public InteractSwitch2MsgContent createFromParcel(Parcel source) {
            return new InteractSwitch2MsgContent(source);
        }

        @Override
        public InteractSwitch2MsgContent[] newArray(int size) {
            return new InteractSwitch2MsgContent[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The common data sits between the two ints, so the Parcel constructor must read interact,
        // then the common data, then interact2.
        ParcelUtils.writeToParcel(dest, interact);
        writeCommonDataToParcel(dest);
        ParcelUtils.writeToParcel(dest, interact2);
    }

    public InteractSwitch2MsgContent(Parcel in) {
        this.interact = ParcelUtils.readIntFromParcel(in);
        readCommonDataFromParcel(in);
        this.interact2 = ParcelUtils.readIntFromParcel(in);
    }

    /**
     * Returns interact2 when it is 0 or more, otherwise interact; e.g. interact 5 with interact2
     * -1 gives 5, and interact 0 with interact2 0x0040 gives 0x0040.
     */
    public int solutionId() {
        if (interact2 >= 0) {//使用msgcontent2
            return interact2;
        } else {//使用msgcontent1
            return interact;
        }

    }
}
