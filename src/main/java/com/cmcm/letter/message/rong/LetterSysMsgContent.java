/*
 * Carries a system message for the Rong IM library, tagged as persisted and counted. The content
 * fields are filled from UTF-8 JSON, from a Parcel or by the field constructor. They leave through
 * encode, writeToParcel or getJsonString. The JSON forms and the Parcel form hold different field
 * sets, so a round trip through one keeps only that form's fields. Constants name the system
 * sender accounts and the message type codes, and small helpers test type ranges.
 */
package com.cmcm.letter.message.rong;

import android.os.Parcelable.Creator;
import android.os.Parcel;

import com.ralviria.recordlib.service.util.LogHelper;
import com.calvatra.immsgmodel.BaseContent;

import io.rong.common.ParcelUtils;
import io.rong.imlib.MessageTag;

import java.io.UnsupportedEncodingException;
import java.util.Arrays;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 类描述： 系统消息
 */
@MessageTag(value = "app:lettersysmsgcontent", flag = MessageTag.ISPERSISTED | MessageTag.ISCOUNTED)
public class LetterSysMsgContent extends BaseContent {
    private static final String TAG = "LetterSysMsgContent";

    public static final String ACCOUNT_SYSTEM_ID = "1";
    public static final String ACCOUNT_SHOPME_ID = "790647015033274368";
    public static final String ACCOUNT_CALVATRA_ID = "790643910363185152";
    public static final String ACCOUNT_EVENTME_ID = "790648249609879552";

    /**
     * Arrays.asList gives a fixed-size list: elements can be replaced, but add and remove throw
     * UnsupportedOperationException.
     */
    public static final List<String> SYSTEM_IDS = Arrays.asList(ACCOUNT_SYSTEM_ID,
            ACCOUNT_SHOPME_ID, ACCOUNT_CALVATRA_ID, ACCOUNT_EVENTME_ID);

    public static final int COMMON_TYPE_TEXT = 1;
    public static final int COMMON_TYPE_URL = 2;
    public static final int COMMON_TYPE_IMAGE = 5;

    public static class TypeSystemImageText {
        public static boolean isImageTextType(int type) {
            // Accepts 1 and 2 only, the text and URL types; image (5) is outside.
            return (COMMON_TYPE_TEXT <= type && type <= COMMON_TYPE_URL);
        }
    }

    public static final int TYPE_SYSTEM_GRADE_UPDATE = 3;
    public static final int TYPE_SYSTEM_VERIFY = 4;

    public static final int TYPE_SYSTEM_RECT_IMAGE_AND_TEXT = 6;
    public static class TypeSystemRectImageAndText {
        public static boolean isRectImageAndTextType(int type) {
            // Accepts every type from 1 to 6 inclusive.
            return (COMMON_TYPE_TEXT <= type && type <= TYPE_SYSTEM_RECT_IMAGE_AND_TEXT);
        }
    }

    public static final int TYPE_SYSTEM_ROUND_IMAGE_AND_TEXT = 7;
    public static class TypeSystemRoundImageAndText {
        public static boolean isRoundImageAndTextType(int type) {
            // Bounded by TYPE_SYSTEM_GRADE_UPDATE, so only 1 to 3 pass.
            return (COMMON_TYPE_TEXT <= type && type <= TYPE_SYSTEM_GRADE_UPDATE);
        }
    }


    // ShopMe
    public static final int TYPE_SHOPME_DELETE = 8;

    // CalvaTra
    public static final int TYPE_SHORT_GIFT_TOP3 = 9; // 短视频礼物打赏

    // EventMe
    public static final int TYPE_FAMILY_ACT_START = 10; // 家族活动开始
    public static final int TYPE_FAMILY_ACT_END = 11; //  家族活动结束

    public int type;
    public String content;
    public String extra;
    public String sid;
    public int offon = 0;
    public String time;

    /**
     * Defaults to 2 and travels only in the Parcel. encode, getJsonString and the bytes
     * constructor leave it out, so objects decoded from JSON hold 2.
     */
    public int status = 2;
    public String extra1;
    public int version;
    public int miniversion;
    public String show_window;
    public long expire; // 有效期 时间戳
    public String cmsid; // cms后台生成活动id

    public LetterSysMsgContent() {
    }

    public LetterSysMsgContent(String sid, int offon, String time, int type, String content,
            String extra, String extra1, int version, int miniversion) {
        this.sid = sid;
        this.offon = offon;
        this.time = time;
        this.type = type;
        this.content = content;
        this.extra = extra;
        this.extra1 = extra1;
        this.version = version;
        this.miniversion = miniversion;
    }

    /**
     * Missing keys fall back to empty strings, to 0 for type, offon and expire, and to 1 for
     * version and miniversion. show_window is read here although encode does not write it.
     */
    public LetterSysMsgContent(byte[] data) {
        String jsonStr = null;
        try {
            jsonStr = new String(data, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        try {
            // A JSONException, such as from unparsable text, is swallowed and leaves the fields
            // not yet read at their defaults.
            JSONObject jsonObj = new JSONObject(jsonStr);
            sid = jsonObj.optString("sid");
            time = jsonObj.optString("time");
            type = jsonObj.optInt("type");
            content = jsonObj.optString("content");
            extra = jsonObj.optString("extra");
            offon = jsonObj.optInt("offon");
            extra1 = jsonObj.optString("extra1", "");
            show_window = jsonObj.optString("show_window", "");
            version = jsonObj.optInt("version", 1);
            miniversion = jsonObj.optInt("miniversion", 1);

            super.getCUUIDFromJson(jsonObj);
            expire = jsonObj.optLong("expire", 0);
            cmsid = jsonObj.optString("cmsid", "");
        } catch (JSONException e) {
            String err = e.getMessage();
        }
    }

    @Override
    public double probabilityOfSend(int msgType) {
        return 1;
    }

    @Override
    public double probabilityOfShow(int msgType) {
        return 1;
    }


    @Override
    public byte[] encode() {
        // Writes every JSON field except status and show_window; getJsonString is the variant that
        // also adds show_window.
        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put("sid", sid);
            jsonObj.put("time", time);
            jsonObj.put("type", type);
            jsonObj.put("content", content);
            jsonObj.put("extra", extra);
            jsonObj.put("offon", offon);
            jsonObj.put("extra1", extra1);
            jsonObj.put("version", version);
            jsonObj.put("miniversion", miniversion);
            // String concatenation turns a null _cuuid_ into the text "null".
            jsonObj.put("_cuuid_", "" + _cuuid_);
            jsonObj.put("expire", expire);
            jsonObj.put("cmsid", cmsid);
        } catch (JSONException e) {
            String err = e.getMessage();
        }

        // A JSONException above is swallowed, so the bytes hold whatever keys were put before it.
        byte[] data = null;
        try {
            data = jsonObj.toString().getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        return data;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order and the value kinds (string, int, long) must match the Parcel
        // constructor exactly. Unlike the JSON forms, status and show_window are included here.
        ParcelUtils.writeToParcel(dest, sid);
        ParcelUtils.writeToParcel(dest, time);
        ParcelUtils.writeToParcel(dest, type);
        ParcelUtils.writeToParcel(dest, content);
        ParcelUtils.writeToParcel(dest, extra);
        ParcelUtils.writeToParcel(dest, offon);
        ParcelUtils.writeToParcel(dest, status);
        ParcelUtils.writeToParcel(dest, extra1);
        ParcelUtils.writeToParcel(dest, version);
        ParcelUtils.writeToParcel(dest, miniversion);
        ParcelUtils.writeToParcel(dest, show_window);
        ParcelUtils.writeToParcel(dest, _cuuid_);
        ParcelUtils.writeToParcel(dest, expire);
        ParcelUtils.writeToParcel(dest, cmsid);
    }

    /**
     * Reads fields in the order writeToParcel writes them; any mismatch would shift every later
     * field.
     */
    public LetterSysMsgContent(Parcel in) {
        sid      = ParcelUtils.readFromParcel(in);
        time     = ParcelUtils.readFromParcel(in);
        type     = ParcelUtils.readIntFromParcel(in);
        content  = ParcelUtils.readFromParcel(in);
        extra    = ParcelUtils.readFromParcel(in);
        offon    = ParcelUtils.readIntFromParcel(in);
        status   = ParcelUtils.readIntFromParcel(in);
        extra1   = ParcelUtils.readFromParcel(in);
        version  = ParcelUtils.readIntFromParcel(in);
        miniversion = ParcelUtils.readIntFromParcel(in);
        show_window = ParcelUtils.readFromParcel(in);
        _cuuid_  = ParcelUtils.readFromParcel(in);
        expire   = ParcelUtils.readLongFromParcel(in);
        cmsid    = ParcelUtils.readFromParcel(in);
    }

    public static final Creator<LetterSysMsgContent> CREATOR = new Creator<LetterSysMsgContent>() {
        @Override
        public LetterSysMsgContent createFromParcel(Parcel source) {
            return new LetterSysMsgContent(source);
        }

        @Override
        public LetterSysMsgContent[] newArray(int size) {
            return new LetterSysMsgContent[size];
        }
    };

    public static final int NOTIFI_OPENED = 1;

    /**
     * Builds the same JSON as encode plus show_window and returns it as text; on a JSONException
     * it logs and returns the empty string.
     */
    public String getJsonString() {
        String jsonStr = "";
        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put("sid", sid);
            jsonObj.put("time", time);
            jsonObj.put("type", type);
            jsonObj.put("content", content);
            jsonObj.put("extra", extra);
            jsonObj.put("offon", offon);
            jsonObj.put("extra1", extra1);
            jsonObj.put("version", version);
            jsonObj.put("miniversion", miniversion);
            jsonObj.put("show_window", show_window);
            jsonObj.put("_cuuid_", "" + _cuuid_);
            jsonObj.put("expire", expire);
            jsonObj.put("cmsid", cmsid);

            jsonStr = jsonObj.toString();
        } catch (JSONException e) {
            LogHelper.d(TAG, "getJsonString JSONException = " + e );
        }

        return jsonStr;
    }
}
