/*
 * Holds a task bonus message as content registered as counted and persisted. It carries the
 * sender's uid, name and logo, a gold amount, a task type with total and completed counts, gift
 * data, a verified value and inner sponsor fields. The byte-array constructor and encode turn it
 * to and from UTF-8 JSON, and the Parcel constructor and writeToParcel use one fixed field order;
 * each path finishes with the base class's common data. Send and show probabilities are 1 only
 * when the priority is zero or below.
 */
package com.torrovex.cmvideo.chat.msgcontent;

import android.os.Parcelable.Creator;

import android.os.Parcel;

import com.calvatra.immsgmodel.BaseContent;

import io.rong.common.ParcelUtils;
import io.rong.imlib.MessageTag;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

@MessageTag(value = "app:taskbonusmsgcontent", flag = (MessageTag.ISCOUNTED | MessageTag.ISPERSISTED))
public class BonusTaskMsgContent extends BaseContent {

    public String uid;//红包发送者ID

    public String name;//发红包发送者名称

    public String logo;//红包发送者头像

    public int gold;

    public int taskType;//任务类型
    public int totalNumber;//需要点赞或者分享的总数
    public int completedNumber;//已经完成的数量
    public String gift;

    public int verified;// 主播认证信息

    public String giftId;// 礼物ID

    public String innerAvator;// 主播内部头像
    public String innerLink;
    public String innerName;
    public String outLink;

    public String coin_desc; // 金币描述

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCoin_desc() {
        return coin_desc;
    }

    public void setCoin_desc(String coin_desc) {
        this.coin_desc = coin_desc;
    }

    public String getLogo() {
        return logo;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }

    public int getGold() {
        return gold;
    }

    public void setGold(int gold) {
        this.gold = gold;
    }

    public int getTaskType() {
        return taskType;
    }

    public void setTaskType(int taskType) {
        this.taskType = taskType;
    }

    public int getTotalNumber() {
        return totalNumber;
    }

    public void setTotalNumber(int totalNumber) {
        this.totalNumber = totalNumber;
    }

    public int getCompletedNumber() {
        return completedNumber;
    }

    public void setCompletedNumber(int completedNumber) {
        this.completedNumber = completedNumber;
    }

    public String getGift() {
        return gift;
    }

    public void setGift(String gift) {
        this.gift = gift;
    }

    public int getVerified() {
        return verified;
    }

    public void setVerified(int verified) {
        this.verified = verified;
    }

    public String getGiftId() {
        return giftId;
    }

    public void setGiftId(String giftId) {
        this.giftId = giftId;
    }

    public String getInnerName() {
        return innerName;
    }

    public void setInnerName(String innerName) {
        this.innerName = innerName;
    }

    public String getInnerAvator() {
        return innerAvator;
    }

    public void setInnerAvator(String innerAvator) {
        this.innerAvator = innerAvator;
    }

    public String getInnerLink() {
        return innerLink;
    }

    public void setInnerLink(String innerLink) {
        this.innerLink = innerLink;
    }

    public String getOutLink() {
        return outLink;
    }

    public void setOutLink(String outLink) {
        this.outLink = outLink;
    }

    /**
     * Returns 0 for any positive priority and 1 otherwise; for example, priority 2 gives 0, while
     * 0 or -1 gives 1. probabilityOfShow below applies the same rule.
     */
    @Override
    public double probabilityOfSend(int priority) {
        if (priority > 0) {
            return 0;
        }
        return 1;
    }

    @Override
    public double probabilityOfShow(int priority) {
        if (priority > 0) {
            return 0;
        }
        return 1;
    }

    /**
     * The sponsor fields are written flat as face, innerlink, nickname and outlink. The byte-array
     * constructor reads that form as well as a nested sponsor_info object with outLink as "link".
     */
    @Override
    public byte[] encode() {

        JSONObject jsonObject = new JSONObject();

        try {
            jsonObject.put("uid", uid);
            jsonObject.put("name", name);
            jsonObject.put("coin_desc", coin_desc);
            jsonObject.put("logo", logo);
            jsonObject.put("gold", gold);
            jsonObject.put("taskType", taskType);
            jsonObject.put("totalNumber", totalNumber);
            jsonObject.put("completedNumber", completedNumber);
            jsonObject.put("gift", gift);
            jsonObject.put("verified", verified);
            // The giftId field travels under the key gift_id, which the byte-array constructor
            // reads back under the same name.
            jsonObject.put("gift_id", giftId);

            // A null field here leaves its key out, because JSONObject.put removes the mapping for
            // a null value.
            jsonObject.put("face", innerAvator);
            jsonObject.put("innerlink", innerLink);
            jsonObject.put("nickname", innerName);
            jsonObject.put("outlink", outLink);


            writeCommonDataToJson(jsonObject);
        } catch (JSONException e) {
            e.getMessage();
        }

        try {
            return jsonObject.toString().getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Expects non-null UTF-8 JSON bytes. Missing top-level keys give empty strings and zero ints,
     * so a null uid that encode left out decodes as an empty string. If the text is not a JSON
     * object, the exception is printed and every field stays at its Java default.
     */
    public BonusTaskMsgContent(byte[] bytes) {

        String jsonStr = null;
        try {
            jsonStr = new String(bytes, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        try {
            JSONObject jsonObject = new JSONObject(jsonStr);
            // These setters fill the fields here and in the Parcel constructor, but the fields are
            // also public, so other code can assign them directly.
            setUid(jsonObject.optString("uid"));
            setName(jsonObject.optString("name"));
            setLogo(jsonObject.optString("logo"));
            setCoin_desc(jsonObject.optString("coin_desc"));
            setGold(jsonObject.optInt("gold"));
            setTaskType(jsonObject.optInt("taskType"));
            setTotalNumber(jsonObject.optInt("totalNumber"));

            setCompletedNumber(jsonObject.optInt("completedNumber"));
            setGift(jsonObject.optString("gift"));
            setVerified(jsonObject.optInt("verified"));
            setGiftId(jsonObject.optString("gift_id"));

            // The inner sponsor fields come from sponsor_info when present, else from the flat keys
            // encode writes; a missing flat key leaves its field null.
            JSONObject msgSource = jsonObject.optJSONObject("sponsor_info");
            if (msgSource != null) {
                // Inside sponsor_info a missing key gives an empty string, not null.
                setInnerAvator(msgSource.optString("face"));
                setInnerLink(msgSource.optString("link"));
                setInnerName(msgSource.optString("nickname"));
            } else {
                // These calls use null as the default, so a sponsor field that encode left out as
                // null stays null after decoding instead of turning empty.
                setInnerAvator(jsonObject.optString("face", null));
                setInnerLink(jsonObject.optString("innerlink", null));
                setInnerName(jsonObject.optString("nickname", null));
            }
            // outLink takes the top-level link key first, then outlink, then an empty string. For
            // example, {"link":"b","outlink":"a"} gives b, {"outlink":"a"} gives a, and neither
            // key gives empty. The link key is read from the top level even when sponsor_info is
            // present.
            setOutLink(jsonObject.optString("link", jsonObject.optString("outlink")));


            readCommonDataFromJson(jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes uid, name, coin_desc and logo before the ints. This order differs from the
     * field-argument constructor's parameters, but it must match the Parcel constructor exactly.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        ParcelUtils.writeToParcel(dest, getUid());
        ParcelUtils.writeToParcel(dest, getName());
        ParcelUtils.writeToParcel(dest, getCoin_desc());
        ParcelUtils.writeToParcel(dest, getLogo());
        ParcelUtils.writeToParcel(dest, getGold());
        ParcelUtils.writeToParcel(dest, getTaskType());
        ParcelUtils.writeToParcel(dest, getTotalNumber());
        ParcelUtils.writeToParcel(dest, getCompletedNumber());
        ParcelUtils.writeToParcel(dest, getGift());
        ParcelUtils.writeToParcel(dest, getVerified());
        ParcelUtils.writeToParcel(dest, getGiftId());

        ParcelUtils.writeToParcel(dest, getInnerAvator());
        ParcelUtils.writeToParcel(dest, getInnerLink());
        ParcelUtils.writeToParcel(dest, getInnerName());
        ParcelUtils.writeToParcel(dest, getOutLink());

        writeCommonDataToParcel(dest);
    }

    public static final Creator<BonusTaskMsgContent> CREATOR = new Creator<BonusTaskMsgContent>() {
        @Override
        public BonusTaskMsgContent createFromParcel(Parcel source) {
            return new BonusTaskMsgContent(source);
        }

        @Override
        public BonusTaskMsgContent[] newArray(int size) {
            return new BonusTaskMsgContent[size];
        }
    };

    /**
     * Reads the same sequence writeToParcel writes: fifteen values, then common data. A field
     * added to one side but not the other shifts every later read.
     */
    public BonusTaskMsgContent(Parcel in) {
        setUid(ParcelUtils.readFromParcel(in));
        setName(ParcelUtils.readFromParcel(in));
        setCoin_desc(ParcelUtils.readFromParcel(in));
        setLogo(ParcelUtils.readFromParcel(in));
        setGold(ParcelUtils.readIntFromParcel(in));
        setTaskType(ParcelUtils.readIntFromParcel(in));
        setTotalNumber(ParcelUtils.readIntFromParcel(in));
        setCompletedNumber(ParcelUtils.readIntFromParcel(in));
        setGift(ParcelUtils.readFromParcel(in));
        setVerified(ParcelUtils.readIntFromParcel(in));
        setGiftId(ParcelUtils.readFromParcel(in));

        setInnerAvator(ParcelUtils.readFromParcel(in));
        setInnerLink(ParcelUtils.readFromParcel(in));
        setInnerName(ParcelUtils.readFromParcel(in));
        setOutLink(ParcelUtils.readFromParcel(in));

        readCommonDataFromParcel(in);
    }

    /**
     * Leaves all fields at their Java defaults; setters or the public fields fill them before
     * encode or writeToParcel.
     */
    public BonusTaskMsgContent() {
        super();
    }

    /**
     * Sets the eleven sender, task and gift fields. The inner sponsor fields and outLink stay
     * null, so encode omits their keys, and decoding that JSON leaves the sponsor fields null and
     * outLink empty.
     */
    public BonusTaskMsgContent(String uid,//红包发送者ID
                               String name,//红包发送者名称
                               String logo,//红包发送者头像
                               String coin_desc,
                               int gold,//红包金币
                               int taskType,//任务类型
                               int totalNumber,//需要点赞或者分享的总数
                               int completedNumber,//已经完成的数量
                               String gift,
                               int verified, // 认证信息
                               String giftId // 礼物ID
    ) {
        this.uid = uid;
        this.name = name;
        this.logo = logo;
        this.coin_desc = coin_desc;
        this.gold = gold;
        this.taskType = taskType;
        this.totalNumber = totalNumber;
        this.completedNumber = completedNumber;
        this.gift = gift;
        this.verified = verified;
        this.giftId = giftId;
    }
}
