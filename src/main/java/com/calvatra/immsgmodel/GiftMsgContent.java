/*
 * Holds one gift message for the io.rong IM library: sender, receiver, gift, vote, grade and
 * display fields, each with a getter and setter. It moves between three forms: UTF-8 JSON bytes
 * (read by the byte[] constructor, written by encode), a Parcel (read by the Parcel constructor,
 * written by writeToParcel), and direct construction through a chain of constructors that each
 * fill defaults and pass to a wider one. Both the JSON and the Parcel paths hand the BaseContent
 * data to its hooks at a fixed point. getGiftTypeByKey turns the wire string trans into a gift
 * type, and the two probability methods give weights for sending and showing.
 */
package com.calvatra.immsgmodel;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.cm.common.util.StringUtil;
import com.cmcm.live.utils.CommonsSDK;

import io.rong.common.ParcelUtils;
import io.rong.imlib.MessageTag;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The tag value names this content type to the IM library, so changing it changes which incoming
 * messages are built with this class.
 */
@MessageTag(value = "app:giftmsgcontent", flag = 3)
public class GiftMsgContent extends BaseContent {

    public static final int DEFINE_GIFT_SEND_SUCCESS = 1;
    /**
     * Values meant for nType; this class only stores and sends the number and never branches on
     * it.
     */
    public static final int TYPE_THANKS = 257;
    public static final int TYPE_WITHDRAW = 258;
    public static final int TYPE_NORMAL = 259;
    public static final int TYPE_CARDGAME_1 = 261;
    public static final int TYPE_CARDGAME_2 = 262;
    public static final int TYPE_CARDGAME_3 = 263;
    /**
     * Sentinel meaning no life value: the default of mLeftLife and curLife, the JSON fallback for
     * leftLife and curLife, and the leftLife passed in by the shorter constructors.
     */
    public static final int INVALID_LIFE = -1;

    /**
     * These initial values stay whenever a path leaves a field untouched, for example sGold "0",
     * gradeID "0", display 1 and originPrice and expAdd -1; JSON text that cannot be parsed leaves
     * every field at these values.
     */
    private String sLogo = "";
    private String sMyName = "";
    private String sUid = "";
    private String sGold = "0";
    private String param2;
    private String param1;
    private String giftImage;
    private int nType;
    private int mLastContribute = 0;
    private int mLastContributeV2 = 0;
    private String orderStamp;
    private int giftCount;
    private int mUserVerifyType;
    private int animationType;
    private int comboStyle;
    private String totalDiamond;
    private String mGiftUrl;
    public int rewardDiamond;
    private String voteid;
    private int anchorRank;
    private int anchorGap;
    private int anchorVote;
    private int voteCnt;
    private String receiverName;
    private int display = 1;
    private int tryCount = 0;

    /**
     * Rebuilt from a string through getGiftTypeByKey on both decode paths, so it is never null
     * there; it is null after the convenience constructors, which is why encode and writeToParcel
     * test it before reading payload.
     */
    private CommonsSDK.GiftType giftType;
    public int group_divide_diamond;
    /**
     * Starts empty. The JSON constructor replaces it only when a contribution_top3 array is
     * present, while the Parcel constructor and the setter store whatever they are given.
     */
    public ArrayList<String> contribution_top3 = new ArrayList<>();
    private String giftId;
    private String rLogo;
    private String rName;
    private String rUid;
    private String trans;
    private String gradeID = "0";
    private int gradeCount = 0;
    private int panelStyle;
    private int originPrice = -1;
    private int expAdd = -1;
    private int lockType;
    private String messageType = "";

    public int mLeftLife = INVALID_LIFE;
    public int curLife = INVALID_LIFE;

    public int mGiftKValue;
    public int mCountType;

    private String showContent;
    private String showLogo;
    private String showContentBg;
    private String showTxtColor;
    private String showHeadBg;

    public int getTryCount() {
        return tryCount;
    }

    public void setTryCount(int tryCount) {
        this.tryCount = tryCount;
    }

    public String getMessageType() {
        return messageType;
    }

    public void setMessageType(String messageType) {
        this.messageType = messageType;
    }

    /**
     * True only for PKGAME; a null giftType, as the convenience constructors leave it, gives
     * false.
     */
    public boolean isPkOtherGift() {
        return null != giftType && giftType == CommonsSDK.GiftType.PKGAME;
    }

    /**
     * Required by Parcelable; each instance is rebuilt through the Parcel constructor.
     */
    public static final Parcelable.Creator<GiftMsgContent> CREATOR = new Parcelable.Creator<GiftMsgContent>() {
        @Override
        public GiftMsgContent createFromParcel(Parcel source) {
            return new GiftMsgContent(source);
        }

        @Override
        public GiftMsgContent[] newArray(int size) {
            return new GiftMsgContent[size];
        }
    };

    /**
     * Reads values in exactly the order writeToParcel writes them, because a Parcel carries no
     * field names. Adding, removing or moving a slot on only one side shifts every later read onto
     * the wrong value.
     */
    public GiftMsgContent(Parcel parcel) {
        setLogo(ParcelUtils.readFromParcel(parcel));
        setName(ParcelUtils.readFromParcel(parcel));
        setUid(ParcelUtils.readFromParcel(parcel));
        setParam1(ParcelUtils.readFromParcel(parcel));
        setParam2(ParcelUtils.readFromParcel(parcel));
        setGiftImage(ParcelUtils.readFromParcel(parcel));

        setType(ParcelUtils.readIntFromParcel(parcel));
        setGold(ParcelUtils.readFromParcel(parcel));
        setLastContribute(ParcelUtils.readIntFromParcel(parcel));
        setLastContributeV2(ParcelUtils.readIntFromParcel(parcel));
        setOrderStamp(ParcelUtils.readFromParcel(parcel));
        setGiftCount(ParcelUtils.readIntFromParcel(parcel));
        setVerifyType(ParcelUtils.readIntFromParcel(parcel));
        setAnimationType(ParcelUtils.readIntFromParcel(parcel));
        // Base-class data sits between animationType and totalDiamond, matching where
        // writeToParcel calls writeCommonDataToParcel.
        readCommonDataFromParcel(parcel);
        setTotalDiamond(ParcelUtils.readFromParcel(parcel));
        setGiftUrl(ParcelUtils.readFromParcel(parcel));
        setLeftLife(ParcelUtils.readIntFromParcel(parcel));
        setRewardDiamond(ParcelUtils.readIntFromParcel(parcel));
        setVoteid(ParcelUtils.readFromParcel(parcel));
        setAnchorRank(ParcelUtils.readIntFromParcel(parcel));
        setAnchorVote(ParcelUtils.readIntFromParcel(parcel));
        setAnchorGap(ParcelUtils.readIntFromParcel(parcel));
        setVoteCnt(ParcelUtils.readIntFromParcel(parcel));
        setReceiverName(ParcelUtils.readFromParcel(parcel));
        setDisplay(ParcelUtils.readIntFromParcel(parcel));
        setCurLife(ParcelUtils.readIntFromParcel(parcel));

        setGroup_divide_diamond(ParcelUtils.readIntFromParcel(parcel));
        // Read as a list of String at the same slot where writeToParcel calls writeListToParcel.
        setContribution_top3(ParcelUtils.<String>readListFromParcel(parcel, String.class));
        setGiftId(ParcelUtils.readFromParcel(parcel));
        setrLogo(ParcelUtils.readFromParcel(parcel));
        setrName(ParcelUtils.readFromParcel(parcel));
        setrUid(ParcelUtils.readFromParcel(parcel));
        // This slot holds the payload of the sender's giftType, or an empty string when it was
        // null, so mapping it back restores the same type, with empty giving COMMON. The raw trans
        // string comes from the next slot and is kept apart from it.
        setGiftType(getGiftTypeByKey(ParcelUtils.readFromParcel(parcel)));
        setTrans(ParcelUtils.readFromParcel(parcel));
        setGradeID(ParcelUtils.readFromParcel(parcel));
        setGradeCount(ParcelUtils.readIntFromParcel(parcel));
        setPanelStyle(ParcelUtils.readIntFromParcel(parcel));
        setComboStyle(ParcelUtils.readIntFromParcel(parcel));
        setOriginPrice(ParcelUtils.readIntFromParcel(parcel));
        setExpAdd(ParcelUtils.readIntFromParcel(parcel));
        setLockType(ParcelUtils.readIntFromParcel(parcel));
        setShowContent(ParcelUtils.readFromParcel(parcel));
        setShowLogo(ParcelUtils.readFromParcel(parcel));
        setShowContentBg(ParcelUtils.readFromParcel(parcel));
        setShowTxtColor(ParcelUtils.readFromParcel(parcel));
        setShowHeadBg(ParcelUtils.readFromParcel(parcel));
    }

    /**
     * Widest constructor; every public constructor ends here. It never touches lastContributeV2,
     * giftType, giftId, the receiver fields, the grade and style fields or the show fields, so
     * those keep their declared defaults or null.
     */
    private GiftMsgContent(String sMyName, String sLogo, String sUid, String param1, String param2,
                           String giftImage, int nType, String sGold, String orderStamp, int giftCount,
                           int mUserVerifyType, int mLastContribute, int animationType, String totalDiamond,
                           String giftUrl, int leftLife, int rewardDiamond, String voteId, int anchorRank,
                           int anchorVote, int anchorGap, int voteCnt, String receiverName, int display) {
        this.sMyName = sMyName;
        this.sLogo = sLogo;
        this.sUid = sUid;
        this.param2 = param2;
        this.param1 = param1;
        this.giftImage = giftImage;
        this.nType = nType;
        this.sGold = sGold;
        this.mLastContribute = mLastContribute;
        this.orderStamp = orderStamp;
        this.giftCount = giftCount;
        this.mUserVerifyType = mUserVerifyType;
        this.animationType = animationType;
        this.totalDiamond = totalDiamond;
        this.mGiftUrl = giftUrl;
        this.mLeftLife = leftLife;
        this.rewardDiamond = rewardDiamond;
        this.voteid = voteId;
        this.anchorRank = anchorRank;
        this.anchorVote = anchorVote;
        this.anchorGap = anchorGap;
        this.voteCnt = voteCnt;
        this.receiverName = receiverName;
        this.display = display;
        curLife = INVALID_LIFE;
    }

    /**
     * Shortest public form. The chain fills sGold "0", verify type 2, lastContribute 0, an empty
     * totalDiamond, INVALID_LIFE and reward 0, then an empty vote id with rank, vote and gap 0,
     * and finally voteCnt 0, an empty receiverName and display 1.
     */
    public GiftMsgContent(String sMyName, String sLogo, String sUid, String param1, String param2,
                          String giftImage, int nType, int animationType, String orderStamp,
                          int giftCount, String giftUrl) {
        this(sMyName, sLogo, sUid, param1, param2, giftImage, nType, "0", animationType, orderStamp, giftCount, giftUrl);
    }

    /**
     * Its argument order differs from the wider constructors: animationType comes before
     * orderStamp here and is moved to its later position when passed on.
     */
    private GiftMsgContent(String sMyName, String sLogo, String sUid, String param1, String param2,
                           String giftImage, int nType, String sGold, int animationType,
                           String orderStamp, int giftCount, String giftUrl) {
        this(sMyName, sLogo, sUid, param1, param2, giftImage, nType, sGold, orderStamp, giftCount,
                2, 0, animationType, "", giftUrl, INVALID_LIFE, 0);
    }

    /**
     * Same as the next constructor with leftLife INVALID_LIFE and rewardDiamond 0.
     */
    public GiftMsgContent(String sMyName, String sLogo, String sUid, String param1, String param2,
                          String giftImage, int nType, String sGold, String orderStamp, int giftCount,
                          int mUserVerifyType, int mLastContribute, int animationType, String totalDiamond,
                          String giftUrl) {
        this(sMyName, sLogo, sUid, param1, param2, giftImage, nType, sGold, orderStamp, giftCount,
                mUserVerifyType, mLastContribute, animationType, totalDiamond, giftUrl, INVALID_LIFE, 0);
    }


    /**
     * Fills the vote fields with an empty id and with rank, vote and gap of 0 before passing on.
     */
    public GiftMsgContent(String sMyName, String sLogo, String sUid, String param1, String param2,
                          String giftImage, int nType, String sGold, String orderStamp, int giftCount,
                          int mUserVerifyType, int mLastContribute, int animationType, String totalDiamond,
                          String giftUrl, int leftLife, int rewardDiamond) {
        this(sMyName, sLogo, sUid, param1, param2, giftImage, nType, sGold, orderStamp, giftCount,
                mUserVerifyType, mLastContribute, animationType, totalDiamond, giftUrl, leftLife, rewardDiamond, "", 0, 0, 0);
    }

    /**
     * Adds voteCnt 0, an empty receiverName and display 1, the same display value the field
     * declares.
     */
    private GiftMsgContent(String sMyName, String sLogo, String sUid, String param1, String param2,
                           String giftImage, int nType, String sGold, String orderStamp, int giftCount,
                           int mUserVerifyType, int mLastContribute, int animationType, String totalDiamond,
                           String giftUrl, int leftLife, int rewardDiamond, String voteId, int anchorRank,
                           int anchorVote, int anchorGap) {
        this(sMyName, sLogo, sUid, param1, param2, giftImage, nType, sGold, orderStamp, giftCount,
                mUserVerifyType, mLastContribute, animationType, totalDiamond, giftUrl, leftLife,
                rewardDiamond, voteId, anchorRank, anchorVote, anchorGap, 0, "", 1);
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

    public String getUid() {
        return sUid;
    }

    public void setUid(String sUid) {
        this.sUid = sUid;
    }

    public String getParam2() {
        return param2;
    }

    public void setParam2(String param2) {
        this.param2 = param2;
    }

    public String getParam1() {
        return param1;
    }

    public void setParam1(String param1) {
        this.param1 = param1;
    }

    public void setType(int nType) {
        this.nType = nType;
    }

    public int getType() {
        return nType;
    }

    public String getGold() {
        return sGold;
    }

    public void setGold(String sGold) {
        this.sGold = sGold;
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

    public void setVerifyType(int mUserVerifyType) {
        this.mUserVerifyType = mUserVerifyType;
    }

    public int getVerifyType() {
        return mUserVerifyType;
    }

    public int getLastContribute() {
        return mLastContribute;
    }

    public void setLastContribute(int mLastContribute) {
        this.mLastContribute = mLastContribute;
    }

    public int getLastContributeV2() {
        return mLastContributeV2;
    }

    public void setLastContributeV2(int mLastContributeV2) {
        this.mLastContributeV2 = mLastContributeV2;
    }

    public int getAnimationType() {
        return animationType;
    }

    public void setAnimationType(int animationType) {
        this.animationType = animationType;
    }

    public String getTotalDiamond() {
        return totalDiamond;
    }

    public void setTotalDiamond(String totalDiamond) {
        this.totalDiamond = totalDiamond;
    }

    public void setGiftUrl(String giftUrl) {
        mGiftUrl = giftUrl;
    }

    public String getGiftUrl() {
        return mGiftUrl;
    }

    public void setLeftLife(int leftLife) {
        mLeftLife = leftLife;
    }

    public int getLeftLife() {
        return mLeftLife;
    }

    public void setRewardDiamond(int rewardDiamond) {
        this.rewardDiamond = rewardDiamond;
    }

    public int getRewardDiamond() {
        return rewardDiamond;
    }


    public int getAnchorRank() {
        return anchorRank;
    }

    public void setAnchorRank(int anchorRank) {
        this.anchorRank = anchorRank;
    }

    public int getAnchorGap() {
        return anchorGap;
    }

    public void setAnchorGap(int anchorGap) {
        this.anchorGap = anchorGap;
    }

    public int getAnchorVote() {
        return anchorVote;
    }

    public void setAnchorVote(int anchorVote) {
        this.anchorVote = anchorVote;
    }

    public String getVoteid() {
        return voteid;
    }

    public void setVoteid(String voteid) {
        this.voteid = voteid;
    }

    public int getVoteCnt() {
        return voteCnt;
    }

    public void setVoteCnt(int voteCnt) {
        this.voteCnt = voteCnt;
    }

    public String getReceiverName() {
        return receiverName;
    }

    public void setReceiverName(String receiverName) {
        this.receiverName = receiverName;
    }

    public int getDisplay() {
        return display;
    }

    public void setDisplay(int display) {
        this.display = display;
    }

    public int getCurLife() {
        return curLife;
    }

    public void setCurLife(int curLife) {
        this.curLife = curLife;
    }

    public String getrUid() {
        return rUid;
    }

    public String getrName() {
        return rName;
    }

    public String getrLogo() {
        return rLogo;
    }

    public CommonsSDK.GiftType getGiftType() {
        return giftType;
    }

    public void setrLogo(String rLogo) {
        this.rLogo = rLogo;
    }

    public void setrName(String rName) {
        this.rName = rName;
    }

    public void setrUid(String rUid) {
        this.rUid = rUid;
    }

    public void setGiftType(CommonsSDK.GiftType giftType) {
        this.giftType = giftType;
    }

    public void setGroup_divide_diamond(int group_divide_diamond) {
        this.group_divide_diamond = group_divide_diamond;
    }

    public void setContribution_top3(ArrayList<String> contribution_top3) {
        this.contribution_top3 = contribution_top3;
    }

    public String getGiftId() {
        return giftId;
    }

    public void setGiftId(String giftId) {
        this.giftId = giftId;
    }

    public String getGiftImage() {
        return giftImage;
    }

    public void setGiftImage(String giftImage) {
        this.giftImage = giftImage;
    }

    public int getGroup_divide_diamond() {
        return group_divide_diamond;
    }

    public ArrayList<String> getContribution_top3() {
        return contribution_top3;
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
     * True only when gradeID is neither null, empty nor "0": "0" and "" give false, "5" gives
     * true. The JSON path falls back to "0" when the key is missing, so a message without a grade
     * reads as not a grade gift.
     */
    public boolean isGradeGift(){
        return !TextUtils.isEmpty(gradeID) && !TextUtils.equals("0", gradeID);
    }

    public String getShowContent() {
        return showContent;
    }

    public void setShowContent(String showContent) {
        this.showContent = showContent;
    }

    public String getShowLogo() {
        return showLogo;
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

    /**
     * Decodes the UTF-8 JSON produced by encode. Every key is optional. A missing string becomes
     * an empty string, and a missing int becomes 0 unless a fallback is given. If the text is not
     * a JSON object, the JSONException is swallowed and all fields keep their initial values.
     */
    public GiftMsgContent(byte[] arg0) {
        String jsonStr = null;

        try {
            // Every Java platform must support UTF-8, so this catch is not expected to run.
            jsonStr = new String(arg0, "UTF-8");
        } catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();
        }

        try {
            JSONObject jsonObj = new JSONObject(jsonStr);
            setLogo(jsonObj.optString("logo"));
            setName(jsonObj.optString("name"));
            setUid(jsonObj.optString("uid"));
            setParam1(jsonObj.optString("param1"));
            setParam2(jsonObj.optString("param2"));
            setGiftImage(jsonObj.optString("giftImage"));
            setType(jsonObj.optInt("type"));
            setGold(jsonObj.optString("gold"));
            setLastContribute(jsonObj.optInt("lastContribute"));
            setLastContributeV2(jsonObj.optInt("lastContributeV2"));
            setOrderStamp(jsonObj.optString("orderstamp"));
            setGiftCount(jsonObj.optInt("giftcount"));
            setVerifyType(jsonObj.optInt("verifytype"));
            setAnimationType(jsonObj.optInt("animationType"));
            readCommonDataFromJson(jsonObj);
            setTotalDiamond(jsonObj.optString("totalDiamond"));
            setGiftUrl(jsonObj.optString("downloaduri"));
            // The fallback -1 is the same value as INVALID_LIFE.
            setLeftLife(jsonObj.optInt("leftLife", -1));
            setRewardDiamond(jsonObj.optInt("rewardDiamond"));

            setVoteid(jsonObj.optString("voteid"));
            setAnchorRank(jsonObj.optInt("anchorRank"));
            setAnchorVote(jsonObj.optInt("anchorVote"));
            setAnchorGap(jsonObj.optInt("anchorGap"));
            setVoteCnt(jsonObj.optInt("voteCnt"));
            setReceiverName(jsonObj.optString("receiverName"));
            // Only overwrite when the key is present, so the declared default of 1 survives a
            // missing key; optInt on its own would turn a missing key into 0.
            if (jsonObj.has("display")) {
                setDisplay(jsonObj.optInt("display"));
            }

            setCurLife(jsonObj.optInt("curLife", INVALID_LIFE));

            setrLogo(jsonObj.optString("rLogo"));
            setrName(jsonObj.optString("rName"));
            setrUid(jsonObj.optString("rUid"));
            // The raw string is kept as received, and giftType is derived from it. encode later
            // writes giftType's payload rather than this string, so a trans value that matches
            // neither PKGAME nor VCALL goes back out as COMMON's payload.
            trans = jsonObj.optString("trans");
            setGiftType(getGiftTypeByKey(trans));
            setGroup_divide_diamond(jsonObj.optInt("group_divide_diamond"));
            setGiftId(jsonObj.optString("gift_id"));

            setGradeID(jsonObj.optString("gradeID","0"));
            setGradeCount(jsonObj.optInt("gradeCount"));
            setPanelStyle(jsonObj.optInt("panelStyle"));
            setComboStyle(jsonObj.optInt("comboStyle"));
            setOriginPrice(jsonObj.optInt("originPrice",-1));
            setExpAdd(jsonObj.optInt("expAdd",-1));
            setLockType(jsonObj.optInt("lockType",0));
            setShowContent(jsonObj.optString("showContent"));
            setShowLogo(jsonObj.optString("showLogo"));
            setShowContentBg(jsonObj.optString("showContentBg"));
            setShowTxtColor(jsonObj.optString("showTxtColor"));
            setShowHeadBg(jsonObj.optString("showHeadBg"));

            // A present array replaces the list, even when it is empty. Each element passes
            // through optString, so a number entry such as 5 is stored as "5".
            JSONArray top3 = jsonObj.optJSONArray("contribution_top3");
            if (top3 != null) {
                ArrayList<String> list = new ArrayList<>();
                for (int i = 0; i < top3.length(); i++) {
                    list.add(top3.optString(i));
                }
                setContribution_top3(list);
            }
        } catch (JSONException e) {
            e.getMessage();
        }
    }

    /**
     * Writes every field under the same keys the byte[] constructor reads. put drops a key whose
     * value is null, so a null String field such as an unset param1 comes back as an empty string
     * after decoding. Returns null only if the UTF-8 conversion fails.
     */
    @Override
    public byte[] encode() {
        JSONObject jsonObj = new JSONObject();

        try {
            jsonObj.put("logo", sLogo);
            jsonObj.put("name", sMyName);
            jsonObj.put("uid", sUid);
            jsonObj.put("param1", param1);
            jsonObj.put("param2", param2);
            jsonObj.put("giftImage", giftImage);
            jsonObj.put("type", nType);
            jsonObj.put("gold", sGold);
            jsonObj.put("lastContribute", mLastContribute);
            jsonObj.put("lastContributeV2", mLastContributeV2);
            jsonObj.put("orderstamp", orderStamp);
            jsonObj.put("giftcount", giftCount);
            jsonObj.put("verifytype", mUserVerifyType);
            jsonObj.put("animationType", animationType);
            // Base-class fields go into the same flat object, where readCommonDataFromJson finds
            // them on the receiving side.
            writeCommonDataToJson(jsonObj);
            jsonObj.put("totalDiamond", totalDiamond);
            jsonObj.put("downloaduri", mGiftUrl);
            jsonObj.put("leftLife", mLeftLife);
            jsonObj.put("rewardDiamond", rewardDiamond);
            jsonObj.put("voteid", voteid);
            jsonObj.put("anchorRank", anchorRank);
            jsonObj.put("anchorVote", anchorVote);
            jsonObj.put("anchorGap", anchorGap);
            jsonObj.put("voteCnt", voteCnt);
            jsonObj.put("receiverName", receiverName);
            jsonObj.put("display", display);

            jsonObj.put("curLife", curLife);

            jsonObj.put("rUid", rUid);
            jsonObj.put("rName", rName);
            jsonObj.put("rLogo", rLogo);
            jsonObj.put("gift_id", giftId);
            // Sent as the type's payload, or empty when giftType is null, which the decoder maps
            // to COMMON.
            jsonObj.put("trans", giftType == null ? "" : giftType.payload);
            jsonObj.put("gradeID", gradeID);
            jsonObj.put("gradeCount", gradeCount);
            jsonObj.put("panelStyle", panelStyle);
            jsonObj.put("comboStyle", comboStyle);
            jsonObj.put("originPrice", originPrice);
            jsonObj.put("expAdd", expAdd);
            jsonObj.put("lockType", lockType);
            jsonObj.put("group_divide_diamond", group_divide_diamond);
            // Left out when null or empty, so the receiver keeps its initial empty list instead of
            // receiving an empty array.
            if (contribution_top3 != null && !contribution_top3.isEmpty()) {
                JSONArray top3 = new JSONArray();
                for (String s : contribution_top3) {
                    top3.put(s);
                }
                jsonObj.put("contribution_top3", top3);
            }

            jsonObj.put("showContent", showContent);
            jsonObj.put("showLogo", showLogo);
            jsonObj.put("showContentBg", showContentBg);
            jsonObj.put("showTxtColor", showTxtColor);
            jsonObj.put("showHeadBg", showHeadBg);

        } catch (JSONException e) {
            e.getMessage();
        }

        try {
            // These bytes are exactly what the byte[] constructor receives on the other side.
            return jsonObj.toString().getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        return null;
    }


    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Must mirror the Parcel constructor slot by slot. Both the derived payload and the raw trans
     * string are written, so after unparcelling giftType and trans carry the sender's two separate
     * values, unlike the JSON path, where both come from one key.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        ParcelUtils.writeToParcel(dest, sLogo);
        ParcelUtils.writeToParcel(dest, sMyName);
        ParcelUtils.writeToParcel(dest, sUid);
        ParcelUtils.writeToParcel(dest, param1);
        ParcelUtils.writeToParcel(dest, param2);
        ParcelUtils.writeToParcel(dest, giftImage);
        ParcelUtils.writeToParcel(dest, nType);
        ParcelUtils.writeToParcel(dest, sGold);
        ParcelUtils.writeToParcel(dest, mLastContribute);
        ParcelUtils.writeToParcel(dest, mLastContributeV2);
        ParcelUtils.writeToParcel(dest, orderStamp);
        ParcelUtils.writeToParcel(dest, giftCount);
        ParcelUtils.writeToParcel(dest, mUserVerifyType);
        ParcelUtils.writeToParcel(dest, animationType);
        writeCommonDataToParcel(dest);

        ParcelUtils.writeToParcel(dest, totalDiamond);
        ParcelUtils.writeToParcel(dest, mGiftUrl);
        ParcelUtils.writeToParcel(dest, mLeftLife);
        ParcelUtils.writeToParcel(dest, rewardDiamond);

        ParcelUtils.writeToParcel(dest, voteid);
        ParcelUtils.writeToParcel(dest, anchorRank);
        ParcelUtils.writeToParcel(dest, anchorVote);
        ParcelUtils.writeToParcel(dest, anchorGap);
        ParcelUtils.writeToParcel(dest, voteCnt);
        ParcelUtils.writeToParcel(dest, receiverName);
        ParcelUtils.writeToParcel(dest, display);

        ParcelUtils.writeToParcel(dest, curLife);

        ParcelUtils.writeToParcel(dest, group_divide_diamond);

        ParcelUtils.writeListToParcel(dest, contribution_top3);

        ParcelUtils.writeToParcel(dest, giftId);

        ParcelUtils.writeToParcel(dest, rLogo);
        ParcelUtils.writeToParcel(dest, rName);
        ParcelUtils.writeToParcel(dest, rUid);
        ParcelUtils.writeToParcel(dest, giftType == null ? "" : giftType.payload);
        ParcelUtils.writeToParcel(dest, trans);
        ParcelUtils.writeToParcel(dest, gradeID);
        ParcelUtils.writeToParcel(dest, gradeCount);
        ParcelUtils.writeToParcel(dest, panelStyle);
        ParcelUtils.writeToParcel(dest, comboStyle);
        ParcelUtils.writeToParcel(dest, originPrice);
        ParcelUtils.writeToParcel(dest, expAdd);
        ParcelUtils.writeToParcel(dest, lockType);
        ParcelUtils.writeToParcel(dest, showContent);
        ParcelUtils.writeToParcel(dest, showLogo);
        ParcelUtils.writeToParcel(dest, showContentBg);
        ParcelUtils.writeToParcel(dest, showTxtColor);
        ParcelUtils.writeToParcel(dest, showHeadBg);
    }

    /**
     * Shows only the identity, life and show fields, not the gift, vote or receiver data.
     */
    @Override
    public String toString() {
        return "GiftMsgContent{" +
                "sLogo='" + sLogo + '\'' +
                ", sMyName='" + sMyName + '\'' +
                ", sUid='" + sUid + '\'' +
                ", sGold='" + sGold + '\'' +
                ", giftId='" + giftId + '\'' +
                ", curLife=" + curLife +
                ", showContent=" + showContent +
                ", showLogo=" + showLogo +
                ", showContentBg=" + showContentBg +
                ", showTxtColor=" + showTxtColor +
                ", showHeadBg=" + showHeadBg +
                '}';
    }

    /**
     * Compares the key, ignoring case, first with the PKGAME payload and then with the VCALL
     * payload. A key that StringUtil.isEmpty treats as empty, or any other string, gives COMMON,
     * so the result is never null. A key equal to PKGAME's payload in different letter case still
     * yields PKGAME.
     */
    public CommonsSDK.GiftType getGiftTypeByKey(String key) {

        if (!StringUtil.isEmpty(key) && key.equalsIgnoreCase(CommonsSDK.GiftType.PKGAME.payload)) {
            return CommonsSDK.GiftType.PKGAME;
        } else if (!StringUtil.isEmpty(key) && key.equalsIgnoreCase(CommonsSDK.GiftType.VCALL.payload)) {
            return CommonsSDK.GiftType.VCALL;
        }

        return CommonsSDK.GiftType.COMMON;
    }

    /**
     * Every gift message is sent with full weight, whatever its position.
     */
    @Override
    public double probabilityOfSend(int orderInGift) {
        return 1f;
    }

    /**
     * Position 0 or below is always shown with weight 1. At a later position, a message with
     * giftCount above 1 gets 0. For one gift from another user the weight grows with position:
     * position 3 gives 0.0003, position 50 gives 0.005. The user's own single gifts stay at 1.
     */
    @Override
    public double probabilityOfShow(int orderInGift) {
        if (orderInGift > 0) {
            if (getGiftCount() > 1) {
                return 0f;
            }
            // other users' gifts are shown less likely the further back they are queued
            if (!getIsMine()) {
                return 0.0001 * orderInGift;
            }
        }
        return 1f;
    }
}
