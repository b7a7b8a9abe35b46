/*
 * Represents a user's entry into a chat room: identity fields, contribution totals, block state,
 * and entry and head effect settings. encode writes a UTF-8 JSON object that the byte[]
 * constructor reads back by key, with optional keys falling back to defaults. writeToParcel writes
 * the fields in an order that the Parcel constructor reads back in the same order, and both pairs
 * end with the base class's common-data step. The field constructors stamp the platform and the
 * current version code. probabilityOfSend drops below 1 for low-level senders in a non-empty room.
 */
package com.calvatra.immsgmodel;

import android.os.Parcel;
import android.os.Parcelable;

import com.cm.common.runtime.ApplicationDelegate;
import com.cm.crash.Env;

import io.rong.common.ParcelUtils;
import io.rong.imlib.MessageTag;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 这里定义一条进场消息
 */

@MessageTag(value = "app:joinchatroommsgcontent",
            flag =  MessageTag.ISPERSISTED | MessageTag.ISCOUNTED)
public class JoinChatroomMsgContent extends BaseContent {

    public static final int JOIN_ANIM_TYPE_NULL  = 0;
    /**
     * Value of is_new_user that isNewUser treats as new; any other value, including the default 0,
     * means not new.
     */
    public static final int TYPE_NEW_USER  = 1;
    private String sLogo = "";
    private String sMyName = "";
    private String sUid = "";
    private String sType = ""; //utype
    /**
     * Defaults to 2, the same fallback the byte[] constructor uses when "verify_type" is absent.
     */
    private int verify_type = 2;
    /**
     * The full constructor sets this to "Android" and sVersion to the current version code. encode
     * writes those live values rather than these fields, while writeToParcel copies the fields as
     * they are.
     */
    public String splatform = "";
    public String sVersion = "";
    public int contribute = 0;
    public int contributeV2 = 0;
    /**
     * Starts as "0", and the shorter constructors also pass "0", but the byte[] constructor falls
     * back to an empty string when the key is missing.
     */
    public String star_is_verified = "0";
    public int mblock_state = 0;
    /**
     * Neither encode nor writeToParcel carries this flag, so a decoded copy always has false.
     */
    public boolean IsServerMsg = false;
    public int is_nearby;
    /**
     * joinEffect is the older effect value, reached through get/setJoinEffectOld. joinEffectNew is
     * the one behind getJoinEffect and setJoinEffect.
     */
    private int joinEffect = 0;
    private int joinEffectNew = 0;
    private String joinEffectSrc;
    /**
     * Stays null unless set or decoded. encode omits "joinEffectSrcs" for a null or empty list, so
     * an empty list comes back from JSON as null.
     */
    private ArrayList<String> joinEffectSrcList;
    private int headEffect = 0;
    private int inVisible = 0;
    private String headEffectSrc;
    private int type = 0;
    /**
     * Mirrored into commonData.is_new_user by setIsNewUser and by the byte[] constructor.
     */
    private int is_new_user;
    /**
     * Level threshold in probabilityOfSend: a sender whose common-data level is at or above 30
     * always gets 1.
     */
    public static final int ENTER_LEVEL = 30;

    public boolean isServerMsg() {
        return IsServerMsg;
    }

    public void setServerMsg(boolean isServerMsg) {
        this.IsServerMsg = isServerMsg;
    }

    /**
     * Passes star_is_verified "0" down the chain; the next step adds isServerMsg false and the
     * last adds is_nearby 0 and joinEffect 0 before reaching the full constructor.
     */
    public JoinChatroomMsgContent(String userName, String userLogo, String userUid, String userType,int verifyType,int contribute,int blockState) {
        this(userName, userLogo, userUid, userType,verifyType,contribute,blockState,"0");
    }

    private JoinChatroomMsgContent(String userName, String userLogo, String userUid, String userType,int verifyType,int contribute,int blockState,String star_is_verified) {
        this(userName, userLogo, userUid, userType, verifyType, contribute, blockState, false,star_is_verified);
    }

    private JoinChatroomMsgContent(String userName, String userLogo, String userUid, String userType,int verifyType,int contribute,int blockState,boolean isServerMsg,String star_is_verified) {
        this(userName, userLogo, userUid, userType, verifyType, contribute, blockState, isServerMsg,star_is_verified, 0, 0);
    }

    /**
     * Every field constructor ends here. headEffect and inVisible are reset to 0, while
     * joinEffectNew, the effect sources, type and is_new_user keep their field defaults.
     */
    public JoinChatroomMsgContent(String userName, String userLogo, String userUid, String userType, int verifyType,int contribute,int blockState,boolean isServerMsg,String star_is_verified,int is_nearby,int joinEffect) {
        this.sMyName = userName;
        this.sLogo = userLogo;
        this.sUid = userUid;
        this.sType = userType;
        this.verify_type = verifyType;
        this.splatform = "Android";
        // ApplicationDelegate.c() is called just before Env.getVersionCode(), here and in encode
        // alike.
        ApplicationDelegate.c();
        this.sVersion = "" + Env.getVersionCode();
        this.contribute = contribute;
        this.mblock_state = blockState;
        this.IsServerMsg = isServerMsg;
        this.star_is_verified = star_is_verified;
        this.is_nearby = is_nearby;
        this.joinEffect = joinEffect;
        this.headEffect = 0;
        this.inVisible = 0;
    }

    @Override
    public String toString() {
        // Starts as "err", so that marker is printed if building the list text throws; a null list
        // prints "null".
        String strJoinEffectSrcList = "err";
        try {
            if (joinEffectSrcList == null) {
                strJoinEffectSrcList = "null";
            } else {
                strJoinEffectSrcList = joinEffectSrcList.toString();
            }
        } catch (Exception e) {
        }
        // Labels follow the JSON keys rather than the field names, for example contributeV2 prints
        // as "contributev2" and sType as "utype".
        String msg = "logo: " + sLogo +
                " name: " + sMyName +
                " uid: " + sUid +
                " utype: " + sType +
                " verify_type: " + verify_type +
                " contribute: " + contribute +
                " contributev2: " + contributeV2 +
                " block_state: " + mblock_state +
                " star_is_verified: " + star_is_verified +
                " is_nearby: " + is_nearby +
                " joinEffect: " + joinEffect +
                " joinEffectNew: " + joinEffectNew +
                " joinEffectSrc: " + joinEffectSrc +
                " joinEffectSrcs: " + strJoinEffectSrcList +
                " headEffect: " + headEffect +
                " headEffectSrc: " + headEffectSrc +
                " inVisible: " + inVisible+
                " type: " + type;
        return msg;
    }

    /**
     * Key names must match those the byte[] constructor reads: sType travels as "utype",
     * contributeV2 as "contributev2" and mblock_state as "block_state".
     */
    @Override
    public byte[] encode() {

        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put("logo", sLogo);
            jsonObj.put("name", sMyName);
            jsonObj.put("uid", sUid);
            jsonObj.put("utype", sType);
            jsonObj.put("verify_type", verify_type);
            // Writes the literal and the live version code, not splatform and sVersion, so
            // re-encoding a Parcel copy stamps this device's values.
            jsonObj.put("platform", "Android");
            ApplicationDelegate.c();
            jsonObj.put("version", "" + Env.getVersionCode());
            jsonObj.put("contribute", contribute);
            jsonObj.put("contributev2", contributeV2);
            jsonObj.put("block_state", mblock_state);
            jsonObj.put("star_is_verified", star_is_verified);
            jsonObj.put("is_nearby", is_nearby);
            jsonObj.put("joinEffect", joinEffect);
            jsonObj.put("joinEffectNew", joinEffectNew);
            jsonObj.put("joinEffectSrc", joinEffectSrc);
            // Skipping the key for an empty list means the byte[] constructor leaves the list null
            // rather than empty.
            if (joinEffectSrcList != null && !joinEffectSrcList.isEmpty()) {
                JSONArray joinEffectSrcArray = new JSONArray();
                for (String s : joinEffectSrcList) {
                    joinEffectSrcArray.put(s);
                }
                jsonObj.put("joinEffectSrcs", joinEffectSrcArray);
            }
            jsonObj.put("headEffect", headEffect);
            jsonObj.put("headEffectSrc", headEffectSrc);
            jsonObj.put("inVisible", inVisible);
            jsonObj.put("type", type);
            jsonObj.put("is_new_user", is_new_user);
            writeCommonDataToJson(jsonObj);
        } catch (JSONException e) {
            // A JSONException stops adding keys at that point, but the object built so far is
            // still encoded below.
            e.getMessage();
        }

        try {
            return jsonObj.toString().getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        return null;

    }

    /**
     * Writes 21 values and then common data in a fixed order that the Parcel constructor reads
     * back one for one. Any change here must be mirrored there, or later values land in the wrong
     * fields.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        ParcelUtils.writeToParcel(dest, sLogo);
        ParcelUtils.writeToParcel(dest, sMyName);
        ParcelUtils.writeToParcel(dest, sUid);
        ParcelUtils.writeToParcel(dest, sType);
        ParcelUtils.writeToParcel(dest, verify_type);
        ParcelUtils.writeToParcel(dest, splatform);
        ParcelUtils.writeToParcel(dest, sVersion);
        ParcelUtils.writeToParcel(dest, contribute);
        ParcelUtils.writeToParcel(dest, contributeV2);
        ParcelUtils.writeToParcel(dest, mblock_state);
        ParcelUtils.writeToParcel(dest, star_is_verified);
        ParcelUtils.writeToParcel(dest, is_nearby);
        ParcelUtils.writeToParcel(dest, joinEffect);
        ParcelUtils.writeToParcel(dest, joinEffectNew);
        ParcelUtils.writeToParcel(dest, joinEffectSrc);
        ParcelUtils.writeListToParcel(dest, joinEffectSrcList);
        ParcelUtils.writeToParcel(dest, headEffect);
        ParcelUtils.writeToParcel(dest, headEffectSrc);
        ParcelUtils.writeToParcel(dest, inVisible);
        ParcelUtils.writeToParcel(dest, type);
        ParcelUtils.writeToParcel(dest, is_new_user);
        writeCommonDataToParcel(dest);
    }

    /**
     * Reads the JSON written by encode; field initializers have already run, so untouched fields
     * keep their declared defaults.
     */
    public JoinChatroomMsgContent(byte[] data) {
        String jsonStr = null;
        try {
            jsonStr = new String(data, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        JSONObject jsonObj = null;
        try {
            jsonObj = new JSONObject(jsonStr);
            // logo, name and uid use getString, so a missing one throws and skips every later
            // assignment, including readCommonDataFromJson. All other keys use opt* readers with
            // fallbacks.
            setLogo(jsonObj.getString("logo"));
            setName(jsonObj.getString("name"));
            setUid(jsonObj.getString("uid"));
            // A missing "utype" gives "0" and a missing "verify_type" gives 2.
            setType(jsonObj.optString("utype", "0"));
            setVerifyType(jsonObj.optInt("verify_type", 2));
            splatform = jsonObj.optString("platform", "");
            sVersion = jsonObj.optString("version", "");
            star_is_verified = jsonObj.optString("star_is_verified", "");
            // contribute is set only when the key exists; otherwise it keeps its initializer 0.
            if (jsonObj.has("contribute")) {
                setContribute(jsonObj.optInt("contribute", 0));
            }

            setContributeV2(jsonObj.optInt("contributev2", 0));
            // optInt without a fallback yields 0 for a missing or non-numeric key.
            mblock_state = jsonObj.optInt("block_state");
            is_nearby = jsonObj.optInt("is_nearby");
            joinEffect = jsonObj.optInt("joinEffect");
            joinEffectNew = jsonObj.optInt("joinEffectNew");
            // optString without a fallback yields "" for a missing key. A null source dropped by
            // put in encode therefore decodes as "", not null.
            joinEffectSrc = jsonObj.optString("joinEffectSrc");
            // A missing or non-array "joinEffectSrcs" leaves joinEffectSrcList as it was, null by
            // default.
            JSONArray joinEffectSrcArray = jsonObj.optJSONArray("joinEffectSrcs");
            if (joinEffectSrcArray != null) {
                ArrayList<String> joinEffectSrcs = new ArrayList<>();
                for (int i = 0; i < joinEffectSrcArray.length(); i++) {
                    // optString(i) turns a non-string element into its text.
                    joinEffectSrcs.add(joinEffectSrcArray.optString(i));
                }
                setJoinEffectSrcList(joinEffectSrcs);
            }
            headEffect = jsonObj.optInt("headEffect");
            headEffectSrc = jsonObj.optString("headEffectSrc");
            inVisible = jsonObj.optInt("inVisible");
            type = jsonObj.optInt("type", 0);
            is_new_user = jsonObj.optInt("is_new_user");
            // Copied into commonData before readCommonDataFromJson runs, mirroring setIsNewUser.
            commonData.is_new_user = is_new_user;
            readCommonDataFromJson(jsonObj);
        } catch (JSONException e) {
            e.getMessage();

        }
    }

    /**
     * Reads the 21 values in exactly the order writeToParcel wrote them, then the common data.
     */
    public JoinChatroomMsgContent(Parcel in) {
        setLogo(ParcelUtils.readFromParcel(in));
        setName(ParcelUtils.readFromParcel(in));
        setUid(ParcelUtils.readFromParcel(in));
        setType(ParcelUtils.readFromParcel(in));
        setVerifyType(ParcelUtils.readIntFromParcel(in));
        splatform = ParcelUtils.readFromParcel(in);
        sVersion = ParcelUtils.readFromParcel(in);
        setContribute(ParcelUtils.readIntFromParcel(in));
        setContributeV2(ParcelUtils.readIntFromParcel(in));
        mblock_state = ParcelUtils.readIntFromParcel(in);
        star_is_verified = ParcelUtils.readFromParcel(in);
        is_nearby = ParcelUtils.readIntFromParcel(in);
        joinEffect = ParcelUtils.readIntFromParcel(in);
        joinEffectNew = ParcelUtils.readIntFromParcel(in);
        joinEffectSrc = ParcelUtils.readFromParcel(in);
        // The list read back is cast to ArrayList to fit the field's type.
        joinEffectSrcList = (ArrayList<String>)ParcelUtils.readListFromParcel(in, String.class);
        headEffect = ParcelUtils.readIntFromParcel(in);
        headEffectSrc = ParcelUtils.readFromParcel(in);
        inVisible = ParcelUtils.readIntFromParcel(in);
        type = ParcelUtils.readIntFromParcel(in);
        is_new_user = ParcelUtils.readIntFromParcel(in);
        readCommonDataFromParcel(in);
    }

    public int getMessageType() {
        return type;
    }

    public void setMessageType(int type) {
        this.type = type;
    }

    /**
     * True only when is_new_user equals TYPE_NEW_USER (1); for example, 0 or 2 gives false.
     */
    @Override
    public boolean isNewUser() {
        return is_new_user == TYPE_NEW_USER;
    }

    /**
     * Updates both the local value and commonData, so encode and the common data agree.
     */
    @Override
    public void setIsNewUser(int is_new_user) {
        this.is_new_user = is_new_user;
        commonData.is_new_user = is_new_user;
    }

    public String getName() {
        return sMyName;
    }

    public void setName(String sMyName) {
        this.sMyName = sMyName;
    }

    public String getLogo() {
        return sLogo;
    }

    public void setLogo(String sLogo) {
        this.sLogo = sLogo;
    }

    public void setUid(String sUid) {
        this.sUid = sUid;
    }

    public String getUid() {
        return sUid;
    }

    // utype
    public String getType() {
        return sType;
    }

    public void setType(String sType) {
        this.sType = sType;
    }

    public void setVerifyType(int type) {
        this.verify_type = type;
    }

    public int getVerifyType() {
        return verify_type;
    }

    public int getContribute() {
        return contribute;
    }

    public void setContribute(int contribute) {
        this.contribute = contribute;
    }

    public int getContributeV2() {
        return contributeV2;
    }

    public void setContributeV2(int contributeV2) {
        this.contributeV2 = contributeV2;
    }

    public int getIs_nearby() {
        return is_nearby;
    }

    public void setIs_nearby(int is_nearby) {
        this.is_nearby = is_nearby;
    }

    /**
     * Returns joinEffectNew, not joinEffect; the older value is behind getJoinEffectOld.
     */
    public int getJoinEffect() {
        return joinEffectNew;
    }

    public void setJoinEffect(int joinEffect) {
        this.joinEffectNew = joinEffect;
    }

    public String getJoinEffectSrc() {
        return joinEffectSrc;
    }

    public void setJoinEffectSrc(String joinEffectSrc) {
        this.joinEffectSrc = joinEffectSrc;
    }

    public void setJoinEffectOld(int joinEffect) {
        this.joinEffect = joinEffect;
    }

    public int getJoinEffectOld() {
        return joinEffect;
    }

    public int getInVisible() {
        return inVisible;
    }

    public void setInVisible(int inVisible) {
        this.inVisible = inVisible;
    }

    public int getHeadEffect() {
        return headEffect;
    }

    public void setHeadEffect(int headEffect) {
        this.headEffect = headEffect;
    }

    public ArrayList<String> getJoinEffectSrcList() {
        return joinEffectSrcList;
    }

    public void setJoinEffectSrcList(ArrayList<String> joinEffectSrcList) {
        this.joinEffectSrcList = joinEffectSrcList;
    }

    public String getHeadEffectSrc() {
        return headEffectSrc;
    }

    public void setHeadEffectSrc(String headEffectSrc) {
        this.headEffectSrc = headEffectSrc;
    }

    @Override
    public double probabilityOfShow(int onlineUserCount) {
        return 1;
    }

    /**
     * For a room with a positive count and a sender level below ENTER_LEVEL, returns 0.0001 *
     * count / 4 under 10000 users and 0.0001 * count from 10000 up; otherwise returns 1. For
     * example, 4000 users gives 0.1 and 9999 gives 0.249975. At 10000 the result jumps to 1.0, and
     * 20000 gives 2.0. A count of 0 or less returns 1.
     */
    @Override
    public double probabilityOfSend(int onlineUserCount) {
        return onlineUserCount > 0 && getCommonData()
                .mUserLevel < ENTER_LEVEL ? (onlineUserCount < 10000 ? 0.0001 * onlineUserCount
                                                                         / 4
                                                                         : 0.0001
                                                                           * onlineUserCount)
                                              :
                1;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Parcelable factory that rebuilds instances through the Parcel constructor.
     */
    public final static Parcelable.Creator<JoinChatroomMsgContent> CREATOR = new Parcelable.Creator<JoinChatroomMsgContent>() {

        @Override
        public JoinChatroomMsgContent createFromParcel(Parcel source) {
            return new JoinChatroomMsgContent(source);
        }

        @Override
        public JoinChatroomMsgContent[] newArray(int size) {
            return new JoinChatroomMsgContent[size];
        }
    };
}
