/*
 * Gift-fall message carrying a sender logo, gift image, id, zip URL and animation type, plus
 * CommonData. The JSON uses the keys logo, giftImage, id, zip_url and animationType beside the
 * commonData string. The Parcel form writes the four strings, then commonData, then the type, and
 * the Parcel constructor reads in that order. Send and show probabilities are always 1.0.
 */
package com.calvatra.immsgmodel;

import android.os.Parcel;
import android.os.Parcelable;

import io.rong.common.ParcelUtils;
import io.rong.imlib.MessageTag;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

@MessageTag(value = "app:giftsfallmsgcontent", flag = MessageTag.ISCOUNTED | MessageTag.ISPERSISTED)
public class GiftsFallMsgContent extends BaseContent {

    private String logo;
    private String giftImage;
    private String id;
    private String zipUrl;
    private int type;

    /**
     * Null fields are dropped from the JSON, because put with a null value removes the key. This
     * happens to giftImage and zipUrl after the three-argument constructor, and the byte
     * constructor then reads them back as null through optString(key, null).
     */
    @Override
    public byte[] encode() {
        JSONObject json = new JSONObject();
        try {
            json.put("logo", logo);
            json.put("giftImage", giftImage);
            json.put("id", id);
            json.put("zip_url", zipUrl);
            writeCommonDataToJson(json);
            json.put("animationType", type);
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


    @Override
    public void writeToParcel(Parcel dest, int flags) {
        ParcelUtils.writeToParcel(dest, logo);
        ParcelUtils.writeToParcel(dest, giftImage);
        ParcelUtils.writeToParcel(dest, id);
        ParcelUtils.writeToParcel(dest, zipUrl);
        writeCommonDataToParcel(dest);
        ParcelUtils.writeToParcel(dest, type);
    }

    public GiftsFallMsgContent(Parcel source) {
        setLogo(ParcelUtils.readFromParcel(source));
        setGiftImage(ParcelUtils.readFromParcel(source));
        setId(ParcelUtils.readFromParcel(source));
        setZipUrl(ParcelUtils.readFromParcel(source));
        readCommonDataFromParcel(source);
        setType(ParcelUtils.readIntFromParcel(source));
    }

    public static final Parcelable.Creator<GiftsFallMsgContent> CREATOR = new Parcelable.Creator<GiftsFallMsgContent>() {

        @Override
        public GiftsFallMsgContent createFromParcel(Parcel source) {
            return new GiftsFallMsgContent(source);
        }

        @Override
        public GiftsFallMsgContent[] newArray(int size) {
            return new GiftsFallMsgContent[size];
        }
    };

    /**
     * Leaves giftImage and zipUrl null and CommonData at its defaults.
     */
    public GiftsFallMsgContent(String logo, String id, int animationType) {
        setLogo(logo);
        setId(id);
        setType(animationType);
    }

    /**
     * JSON keys differ from field names for zipUrl (zip_url) and type (animationType). For
     * example, a payload lacking only animationType still fills every other field and leaves type
     * at 0.
     */
    public GiftsFallMsgContent(byte[] data) {
        String jsonStr = null;
        try {
            jsonStr = new String(data, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        try {
            // Strict getters are used for required keys: a missing one throws at that step, and
            // every later field is left unset. giftImage and zip_url are optional.
            JSONObject jsonObject = new JSONObject(jsonStr);
            setLogo(jsonObject.getString("logo"));
            setGiftImage(jsonObject.optString("giftImage", null));
            setId(jsonObject.getString("id"));
            setZipUrl(jsonObject.optString("zip_url", null));
            readCommonDataFromJson(jsonObject);
            setType(jsonObject.getInt("animationType"));
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getLogo() {
        return logo;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getZipUrl() {
        return zipUrl;
    }

    public void setZipUrl(String zipUrl) {
        this.zipUrl = zipUrl;
    }

    @Override
    public double probabilityOfSend(int condition) {
        return 1.0d;
    }

    @Override
    public double probabilityOfShow(int condition) {
        return 1.0d;
    }

    public String getGiftImage() {
        return giftImage;
    }

    public void setGiftImage(String giftImage) {
        this.giftImage = giftImage;
    }

    @Override
    public String toString() {
        return "GiftsFallMsgContent "
                + "logo=" + logo
                + " id=" + id
                + " type=" + type
                + " zipUrl=" + zipUrl
                + " giftImage=" + giftImage;
    }
}
