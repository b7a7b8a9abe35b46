/*
 * Carries a gift message between users, with its star values, gift count, animation and
 * display-style settings, in three forms. encode writes UTF-8 JSON bytes that the byte[]
 * constructor reads back. writeToParcel writes an Android Parcel that the Parcel constructor reads
 * back. The field constructor and the setters build the object in memory. The JSON path matches
 * values by key, but the Parcel path depends on strict write and read order, and both decode paths
 * rebuild giftType from a payload string with getGiftTypeByKey. probabilityOfShow thins out
 * multi-count gifts and other users' gifts when showQ is positive, and isGradeGift and
 * isPkOtherGift classify the gift from gradeID and giftType.
 */
package com.calvatra.immsgmodel;

import android.os.Parcel;
import android.text.TextUtils;

import com.cm.common.util.StringUtil;
import com.cmcm.live.utils.CommonsSDK;

import io.rong.common.ParcelUtils;
import io.rong.imlib.MessageTag;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Gift message.
 */
@MessageTag(value = "app:starmsgcontent", flag = 3)
public class StarMsgContent extends BaseContent {
    public static final int TYPE_STAR = 260;

    /**
     * Rebuilds instances through the Parcel constructor, so it relies on writeToParcel and that
     * constructor keeping the same field order.
     */
    public static final Creator<StarMsgContent> CREATOR = new Creator<StarMsgContent>() {

        @Override
        public StarMsgContent createFromParcel(Parcel source) {
            return new StarMsgContent(source);
        }

        @Override
        public StarMsgContent[] newArray(int size) {
            return new StarMsgContent[size];
        }

    };

    private String sUid = "";
    private String sLogo = "";
    private String sMyName = "";
    private String mStar = "0";
    private String param1;
    private String param2;
    private String orderStamp;
    private int giftCount;
    private String mGiftUrl;
    private String giftImage;
    private int animationType;
    private String totalStar;
    private String rUid;
    private String rName;
    private String rLogo;
    /**
     * Left null by the field constructor; both decode paths set it through getGiftTypeByKey, which
     * falls back to COMMON, so it is null only on an object built in memory and not yet given a
     * type.
     */
    private CommonsSDK.GiftType giftType;
    private int isRecharge;
    /**
     * Both decode paths set this public field directly, from the JSON "trans" key or from its own
     * parcel slot. encode does not write this field; it writes the giftType payload under "trans".
     * So after a JSON round trip this field holds that payload or "", while a Parcel round trip
     * keeps the value set here.
     */
    public String trans = "";
    /**
     * "0" means no grade: isGradeGift treats an empty or "0" value as ungraded, and JSON decode
     * falls back to "0" when the key is absent.
     */
    private String gradeID = "0";
    private int gradeCount;
    private int panelStyle;
    private int lockType;
    private int comboStyle;
    /**
     * -1 is used both here and as the JSON decode fallback for a missing key, so an absent value
     * stays distinct from a sent 0; expAdd follows the same rule.
     */
    private int originPrice = -1;
    private int expAdd = -1;
    private String showContent;
    private String showLogo;
    private String showContentBg;
    private String showHeadBg;
    private String showTxtColor;

    /**
     * Sets only the sender, gift and star fields. rUid, rName, rLogo, giftType and the show*
     * strings stay null, gradeID stays "0", the int style fields stay 0, and originPrice and
     * expAdd stay -1 until setters change them.
     */
    public StarMsgContent(String myName, String myLogo, String uid, String param1,
                          String param2, String giftImage, String orderStamp, int giftCount,
                          String url, int animationType, String star, String totalStar, int isRecharge) {
        this.sLogo = myLogo;
        this.sMyName = myName;
        this.sUid = uid;
        this.param1 = param1;
        this.param2 = param2;
        this.giftImage = giftImage;
        this.orderStamp = orderStamp;
        this.giftCount = giftCount;
        this.mGiftUrl = url;
        this.animationType = animationType;
        this.mStar = star;
        this.totalStar = totalStar;
        this.isRecharge = isRecharge;
    }

    /**
     * A null giftType, as left by the field constructor, gives false; only PKGAME gives true.
     */
    public boolean isPkOtherGift() {
        return giftType != null && giftType == CommonsSDK.GiftType.PKGAME;
    }

    /**
     * Builds one flat JSON object from the fields plus the common data, then returns its UTF-8
     * bytes for the byte[] constructor. JSONObject.put with a null value removes the key, so null
     * fields are left out and decode back as "" through optString.
     */
    @Override
    public byte[] encode() {
        JSONObject object = new JSONObject();

        try {
            object.put("logo", sLogo);
            object.put("name", sMyName);
            object.put("uid", sUid);
            object.put("param1", param1);
            object.put("param2", param2);
            object.put("giftImage", giftImage);
            object.put("orderstamp", orderStamp);
            object.put("giftcount", giftCount);
            object.put("downloaduri", mGiftUrl);
            object.put("animationType", animationType);
            object.put("star", mStar);
            object.put("totalStar", totalStar);
            object.put("rUid", rUid);
            object.put("rName", rName);
            object.put("rLogo", rLogo);
            object.put("isRecharge", isRecharge);
            // Writes "" when giftType is null, and getGiftTypeByKey maps "" back to COMMON on
            // decode.
            object.put("trans", giftType != null ? giftType.payload : "");
            object.put("gradeID", gradeID);
            object.put("gradeCount", gradeCount);
            object.put("panelStyle", panelStyle);
            object.put("comboStyle", comboStyle);
            object.put("originPrice", originPrice);
            object.put("expAdd", expAdd);
            object.put("lockType", lockType);

            object.put("showContent", showContent);
            object.put("showLogo", showLogo);
            object.put("showContentBg", showContentBg);
            object.put("showTxtColor", showTxtColor);
            object.put("showHeadBg", showHeadBg);
            // Common data goes into the same object, so its keys must not reuse any key written
            // above, or one value would overwrite the other.
            writeCommonDataToJson(object);
        } catch (JSONException e) {
            // If a put fails, the keys after it are never written, but the partial object is still
            // turned into bytes below.
            e.getMessage();
        }

        try {
            // UTF-8 is a charset every Java platform must support, so the null return is not
            // reached in practice.
            return object.toString().getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Reads the bytes from encode with opt* lookups. A missing key gives "" for strings, 0 for
     * ints, or the explicit fallbacks passed below. Unknown keys are ignored, so newer or older
     * payloads still decode.
     */
    public StarMsgContent(byte[] data){
        String jsonStr = null;

        try {
            jsonStr = new String(data, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        try {
            // Malformed JSON throws here, before any setter runs, so every field keeps its
            // declared default.
            JSONObject object = new JSONObject(jsonStr);

            this.setLogo(object.optString("logo"));
            this.setMyName(object.optString("name"));
            this.setUid(object.optString("uid"));
            this.setParam1(object.optString("param1"));
            this.setParam2(object.optString("param2"));
            this.setGiftImage(object.optString("giftImage"));
            this.setOrderStamp(object.optString("orderstamp"));
            this.setGiftCount(object.optInt("giftcount"));
            this.setGiftUrl(object.optString("downloaduri"));
            this.setAnimationType(object.optInt("animationType"));
            this.setStar(object.optString("star"));
            this.setTotalStar(object.optString("totalStar"));
            // Key lookups make read order irrelevant for JSON, so common data can be read between
            // the sender and receiver fields.
            this.readCommonDataFromJson(object);
            this.setrUid(object.optString("rUid"));
            this.setrName(object.optString("rName"));
            this.setrLogo(object.optString("rLogo"));
            this.setIsRecharge(object.optInt("isRecharge", 0));
            // trans must be set before the next line, because giftType is derived from it.
            this.trans = object.optString("trans");
            this.setGiftType(getGiftTypeByKey(trans));
            this.setGradeID(object.optString("gradeID", "0"));
            this.setGradeCount(object.optInt("gradeCount"));
            this.setPanelStyle(object.optInt("panelStyle"));
            this.setComboStyle(object.optInt("comboStyle"));
            this.setOriginPrice(object.optInt("originPrice",-1));
            this.setExpAdd(object.optInt("expAdd",-1));
            this.setLockType(object.optInt("lockType",0));

            this.setShowContent(object.optString("showContent"));
            this.setShowLogo(object.optString("showLogo"));
            this.setShowContentBg(object.optString("showContentBg"));
            this.setShowTxtColor(object.optString("showTxtColor"));
            this.setShowHeadBg(object.optString("showHeadBg"));

        } catch (JSONException e) {
            e.getMessage();
        }

    }

    public int describeContents() {
        return 0;
    }

    /**
     * Writes values in a fixed sequence that the Parcel constructor must mirror exactly. Adding,
     * removing or moving one write without the matching read shifts every later value into the
     * wrong field.
     */
    public void writeToParcel(Parcel dest, int flags) {
        ParcelUtils.writeToParcel(dest, sLogo);
        ParcelUtils.writeToParcel(dest, sMyName);
        ParcelUtils.writeToParcel(dest, sUid);
        ParcelUtils.writeToParcel(dest, this.param1);
        ParcelUtils.writeToParcel(dest, this.param2);
        ParcelUtils.writeToParcel(dest, this.giftImage);
        ParcelUtils.writeToParcel(dest, this.orderStamp);
        ParcelUtils.writeToParcel(dest, this.giftCount);
        ParcelUtils.writeToParcel(dest, this.mGiftUrl);
        ParcelUtils.writeToParcel(dest, this.animationType);
        ParcelUtils.writeToParcel(dest, this.mStar);
        ParcelUtils.writeToParcel(dest, this.totalStar);
        // Common data sits in the middle of the sequence, after totalStar and before isRecharge,
        // and is read back at that same point.
        writeCommonDataToParcel(dest);
        ParcelUtils.writeToParcel(dest, this.isRecharge);
        ParcelUtils.writeToParcel(dest, this.trans);
        ParcelUtils.writeToParcel(dest, this.rLogo);
        ParcelUtils.writeToParcel(dest, this.rName);
        ParcelUtils.writeToParcel(dest, this.rUid);
        // giftType has its own slot after the receiver fields, separate from the trans field
        // written above; a null giftType is written as "" and reads back as COMMON.
        ParcelUtils.writeToParcel(dest, giftType == null ? "" : giftType.payload);
        ParcelUtils.writeToParcel(dest, this.gradeID);
        ParcelUtils.writeToParcel(dest, this.gradeCount);
        ParcelUtils.writeToParcel(dest, this.panelStyle);
        ParcelUtils.writeToParcel(dest, this.comboStyle);
        ParcelUtils.writeToParcel(dest, this.originPrice);
        ParcelUtils.writeToParcel(dest, this.expAdd);
        ParcelUtils.writeToParcel(dest, this.lockType);

        ParcelUtils.writeToParcel(dest, this.showContent);
        ParcelUtils.writeToParcel(dest, this.showLogo);
        ParcelUtils.writeToParcel(dest, this.showContentBg);
        ParcelUtils.writeToParcel(dest, this.showTxtColor);
        ParcelUtils.writeToParcel(dest, this.showHeadBg);
    }

    /**
     * Reads in exactly the order writeToParcel wrote. The receiver fields come back as rLogo,
     * rName, rUid here, unlike the JSON order.
     */
    public StarMsgContent(Parcel in) {
        this.setLogo(ParcelUtils.readFromParcel(in));
        this.setMyName(ParcelUtils.readFromParcel(in));
        this.setUid(ParcelUtils.readFromParcel(in));
        this.setParam1(ParcelUtils.readFromParcel(in));
        this.setParam2(ParcelUtils.readFromParcel(in));
        this.setGiftImage(ParcelUtils.readFromParcel(in));
        this.setOrderStamp(ParcelUtils.readFromParcel(in));
        this.setGiftCount(ParcelUtils.readIntFromParcel(in));
        this.setGiftUrl(ParcelUtils.readFromParcel(in));
        this.setAnimationType(ParcelUtils.readIntFromParcel(in));
        this.setStar(ParcelUtils.readFromParcel(in));
        this.setTotalStar(ParcelUtils.readFromParcel(in));
        this.readCommonDataFromParcel(in);
        this.setIsRecharge(ParcelUtils.readIntFromParcel(in));
        this.trans = ParcelUtils.readFromParcel(in);
        this.setrLogo(ParcelUtils.readFromParcel(in));
        this.setrName(ParcelUtils.readFromParcel(in));
        this.setrUid(ParcelUtils.readFromParcel(in));
        // An empty or unrecognised payload in this slot yields COMMON, so giftType is not null
        // after parcelling.
        this.setGiftType(getGiftTypeByKey(ParcelUtils.readFromParcel(in)));
        this.setGradeID(ParcelUtils.readFromParcel(in));
        this.setGradeCount(ParcelUtils.readIntFromParcel(in));
        this.setPanelStyle(ParcelUtils.readIntFromParcel(in));
        this.setComboStyle(ParcelUtils.readIntFromParcel(in));
        this.setOriginPrice(ParcelUtils.readIntFromParcel(in));
        this.setExpAdd(ParcelUtils.readIntFromParcel(in));
        this.setLockType(ParcelUtils.readIntFromParcel(in));

        this.setShowContent(ParcelUtils.readFromParcel(in));
        this.setShowLogo(ParcelUtils.readFromParcel(in));
        this.setShowContentBg(ParcelUtils.readFromParcel(in));
        this.setShowTxtColor(ParcelUtils.readFromParcel(in));
        this.setShowHeadBg(ParcelUtils.readFromParcel(in));
    }

    /**
     * One-line debug summary that labels param2 as the gift name and param1 as the icon URL. It
     * reads commonData.mUserLevel directly, so commonData must be non-null when this is called.
     */
    public String toString() {
        return "StarMsgContent giftName=" + this.param2 + " fromUser=" + this.sMyName + " fromUserId="
                + this.sUid + " mStar=" + this.mStar + " orderstamp=" + this.orderStamp
                + " giftCount=" + this.giftCount + " animationType=" + this.animationType + " lastContribute=" + " totalStar=" + this.totalStar
                + " commonData=" + this.commonData.mUserLevel + " downloaduri=" + this.mGiftUrl + " isMine= " + this.getIsMine() + " iconUrl= " + this.param1 + " giftImage= " + this.giftImage
                + ", showContent=" + this.showContent + ", showLogo=" + this.showLogo + ", showContentBg=" + this.showContentBg  + ", showTxtColor=" + this.showTxtColor  + ", showHeadBg=" + this.showHeadBg;
    }

    /**
     * Returns 1.0 whenever showQ is 0 or negative. For a positive showQ, any giftCount above 1
     * gives 0.0. A single gift from another user gives 0.0001 × showQ, and the current user's
     * single gift gives 1.0.
     */
    @Override
    public double probabilityOfShow(int showQ) {
        if (showQ > 0) {
            //连续礼物只显示其中一条
            if (getGiftCount() > 1) {
                return 0.0;
            }

            // Worked example: showQ 50 with giftCount 1 and getIsMine false gives 0.0001 × 50 =
            // 0.005.
            if (!getIsMine()) {
                //降级
                return 0.0001 * showQ;
            }

        }
        return 1.0;
    }

    /**
     * Sending is never thinned: every sendQ gives 1.0.
     */
    @Override
    public double probabilityOfSend(int sendQ) {
        return 1.0;
    }

    public String getUid() {
        return sUid;
    }

    public void setUid(String uid) {
        this.sUid = uid;
    }

    public String getLogo() {
        return sLogo;
    }

    public void setLogo(String logo) {
        this.sLogo = logo;
    }

    public String getMyName() {
        return sMyName;
    }

    public void setMyName(String name) {
        this.sMyName = name;
    }

    public String getStar() {
        return mStar;
    }

    public void setStar(String star) {
        this.mStar = star;
    }

    public String getGiftUrl() {
        return mGiftUrl;
    }

    public void setGiftUrl(String giftUrl) {
        this.mGiftUrl = giftUrl;
    }

    public String getParam1() {
        return param1;
    }

    public void setParam1(String param1) {
        this.param1 = param1;
    }

    public String getParam2() {
        return param2;
    }

    public void setParam2(String param2) {
        this.param2 = param2;
    }

    public String getOrderStamp() {
        return orderStamp;
    }

    public void setOrderStamp(String orderStamp) {
        this.orderStamp = orderStamp;
    }

    public int getGiftCount() {
        return giftCount;
    }

    public void setGiftCount(int giftCount) {
        this.giftCount = giftCount;
    }

    public int getAnimationType() {
        return animationType;
    }

    public void setAnimationType(int animationType) {
        this.animationType = animationType;
    }

    public String getTotalStar() {
        return totalStar;
    }

    public void setTotalStar(String totalStar) {
        this.totalStar = totalStar;
    }

    public String getrUid() {
        return rUid;
    }

    public String getrName() {
        return rName;
    }

    public void setrUid(String rUid) {
        this.rUid = rUid;
    }

    public void setrName(String rName) {
        this.rName = rName;
    }

    public String getrLogo() {
        return rLogo;
    }

    public void setrLogo(String rLogo) {
        this.rLogo = rLogo;
    }

    public CommonsSDK.GiftType getGiftType() {
        return giftType;
    }

    public void setGiftType(CommonsSDK.GiftType giftType) {
        this.giftType = giftType;
    }

    public int getIsRecharge() {
        return isRecharge;
    }

    public void setIsRecharge(int isRecharge) {
        this.isRecharge = isRecharge;
    }

    public String getGiftImage() {
        return giftImage;
    }

    public void setGiftImage(String giftImage) {
        this.giftImage = giftImage;
    }

    public String getTrans() {
        return trans;
    }

    public void setTrans(String trans) {
        this.trans = trans;
    }

    public String getGradeID() {
        return gradeID;
    }

    public void setGradeID(String gradeID) {
        this.gradeID = gradeID;
    }

    public int getGradeCount() {
        return gradeCount;
    }

    public void setGradeCount(int gradeCount) {
        this.gradeCount = gradeCount;
    }

    public int getPanelStyle() {
        return panelStyle;
    }

    public void setPanelStyle(int panelStyle) {
        this.panelStyle = panelStyle;
    }

    public int getComboStyle() {
        return comboStyle;
    }

    public void setComboStyle(int comboStyle) {
        this.comboStyle = comboStyle;
    }

    /**
     * For example, gradeID "12" gives true, while null, "" and the default "0" give false.
     */
    public boolean isGradeGift() {

        return !TextUtils.isEmpty(gradeID) && !TextUtils.equals("0", gradeID);
    }

    public int getOriginPrice() {
        return originPrice;
    }

    public void setOriginPrice(int originPrice) {
        this.originPrice = originPrice;
    }

    public int getExpAdd() {
        return expAdd;
    }

    public void setExpAdd(int expAdd) {
        this.expAdd = expAdd;
    }

    public int getLockType() {
        return lockType;
    }

    public void setLockType(int lockType) {
        this.lockType = lockType;
    }

    /**
     * Compares the key case-insensitively with the PKGAME payload first and then with VCALL. An
     * empty or unmatched key falls through to COMMON, so both decode paths always get a non-null
     * type.
     */
    public CommonsSDK.GiftType getGiftTypeByKey(String key) {
        if (!StringUtil.isEmpty(key) && key.equalsIgnoreCase(CommonsSDK.GiftType.PKGAME.payload)) {
            return CommonsSDK.GiftType.PKGAME;
        } else if (!StringUtil.isEmpty(key) && key.equalsIgnoreCase(CommonsSDK.GiftType.VCALL.payload)) {
            return CommonsSDK.GiftType.VCALL;
        }
        return CommonsSDK.GiftType.COMMON;
    }

    public String getShowLogo() {
        return showLogo;
    }

    public String getShowContent() {
        return showContent;
    }

    public void setShowContent(String showContent) {
        this.showContent = showContent;
    }

    public void setShowLogo(String showLogo) {
        this.showLogo = showLogo;
    }

    public String getShowContentBg() {
        return showContentBg;
    }

    public void setShowContentBg(String showContentBg) {
        this.showContentBg = showContentBg;
    }

    public String getShowTxtColor() {
        return showTxtColor;
    }

    public void setShowTxtColor(String showTxtColor) {
        this.showTxtColor = showTxtColor;
    }

    public String getShowHeadBg() {
        return showHeadBg;
    }

    public void setShowHeadBg(String showHeadBg) {
        this.showHeadBg = showHeadBg;
    }
}
