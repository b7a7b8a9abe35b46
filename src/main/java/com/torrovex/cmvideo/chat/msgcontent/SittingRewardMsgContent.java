/*
 * Carries a reward broadcast: a reward type, a total coin count and a list of reward bags held as
 * RewardBean objects, plus BaseContent common data. encode flattens the bag list into a JSON array
 * string through RewardBean.toJsonString and stores it under rewardList. The byte[] constructor
 * accepts that key either as a real array or as such a string and rebuilds the beans through
 * fromJsonArray. The Parcel path writes type, coin and list, then reads them back in the same
 * order through CREATOR. The message is always offered for sending but is shown only when the
 * online count is zero or below.
 */
package com.torrovex.cmvideo.chat.msgcontent;

import android.os.Parcel;
import android.os.Parcelable;

import com.calvatra.immsgmodel.BaseContent;

import io.rong.common.ParcelUtils;
import io.rong.imlib.MessageTag;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * [坐下来发金币]广播消息
 *
 */
@MessageTag(value = "app:chargedrewardmsg", flag = MessageTag.ISCOUNTED | MessageTag.ISPERSISTED)
public class SittingRewardMsgContent extends BaseContent {

    private int rewardType;//奖励类型
    private int rewardCoin;//发的金币总数
    private List<RewardBean> rewardBeanList;//红包列表


    @Override
    public byte[] encode() {
        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put("rewardType", rewardType);
            jsonObj.put("rewardCoin", rewardCoin);

            // A null or empty list yields the empty string here; on decode that value is neither
            // an array nor a string starting with "[", so it comes back as an empty list rather
            // than null.
            String list = RewardBean.toJsonString(rewardBeanList);

            // The decoder reads this key as an array or as this string.
            jsonObj.put("rewardList", list);
            writeCommonDataToJson(jsonObj);
        } catch (JSONException e) {
            e.getMessage();
        }

        try {
            return jsonObj.toString().getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {

            e.printStackTrace();
        }

        return null;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        ParcelUtils.writeToParcel(dest, rewardType);
        ParcelUtils.writeToParcel(dest, rewardCoin);
        ParcelUtils.writeToParcel(dest, rewardBeanList);

        writeCommonDataToParcel(dest);
    }

    public SittingRewardMsgContent(Parcel dest) {
        this.rewardType = ParcelUtils.readIntFromParcel(dest);
        this.rewardCoin = ParcelUtils.readIntFromParcel(dest);
        // The list is read after the two ints, mirroring writeToParcel, and common data comes last
        // on both sides.
        this.rewardBeanList = ParcelUtils.readListFromParcel(dest,RewardBean.class);

        readCommonDataFromParcel(dest);
    }

    public static final Parcelable.Creator<SittingRewardMsgContent> CREATOR = new Parcelable.Creator() {

        public SittingRewardMsgContent createFromParcel(Parcel source) {
            return new SittingRewardMsgContent(source);
        }

        public SittingRewardMsgContent[] newArray(int size) {
            return new SittingRewardMsgContent[size];
        }
    };


    public SittingRewardMsgContent(byte[] data) {
        String jsonString = null;
        try {
            jsonString = new String(data, "UTF-8");
        } catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();
        }

        try {
            JSONObject obj = new JSONObject(jsonString);
            rewardType = obj.optInt("rewardType", 0);
            rewardCoin = obj.optInt("rewardCoin", 0);
            // rewardList is an array, or the array string that encode writes.
            JSONArray rewardList = obj.optJSONArray("rewardList");
            // optJSONArray returns null when the stored value is a string, so the text is checked
            // for a leading bracket and parsed again; any other string, including the empty one,
            // leaves rewardList null.
            if (rewardList == null && obj.optString("rewardList").startsWith("[")) {
                rewardList = new JSONArray(obj.optString("rewardList"));
            }
            // fromJsonArray turns a null or empty array into an empty list, so rewardBeanList is
            // non-null once this line runs.
            rewardBeanList = RewardBean.fromJsonArray(rewardList);
            readCommonDataFromJson(obj);
        } catch (JSONException e) {
            e.getMessage();
        }
    }

    public int describeContents() {
        return 0;
    }



    @Override
    public double probabilityOfSend(int onlineCount) {
        return 1.0;
    }

    @Override
    public double probabilityOfShow(int onlineCount) {
        // Hidden whenever anyone is counted online: 1 online gives 0.0, while 0 gives 1.0.
        if (onlineCount > 0) return 0.0;
        return 1.0;
    }

    public int getRewardType() {
        return rewardType;
    }

    public void setRewardType(int rewardType) {
        this.rewardType = rewardType;
    }

    public int getRewardCoin() {
        return rewardCoin;
    }

    public void setRewardCoin(int rewardCoin) {
        this.rewardCoin = rewardCoin;
    }

    public List<RewardBean> getRewardBeanList() {
        return rewardBeanList;
    }

    public void setRewardBeanList(List<RewardBean> rewardBeanList) {
        this.rewardBeanList = rewardBeanList;
    }

    @Override
    public String toString() {
        String beanInfo = "";
        for (RewardBean bean: rewardBeanList) {
            beanInfo = beanInfo + bean.toString();
        }
        return "rewardType " + rewardType + " rewardCoin " + rewardCoin + " rewardBeanList " + beanInfo;
    }

    /**
     * 红包bean类
     */
    public static class RewardBean implements Serializable {
        public String bagId;// 红包唯一id
        public String bagName;// 红包名称
        public String dialogImg;// 图片
        public int bagType;// 红包类型
        public int bagEffect;// 红包效果
        public int bagCount;// 红包的数量
        public int countDownTime;// 倒计时

        /**
         * Skips null beans and renames fields to short keys (bagId as id, bagName as name, bagType
         * as type, bagEffect as effect, bagCount as count). A null or empty list, or any exception
         * while building, yields an empty string.
         */
        public static String toJsonString(List<RewardBean> beans) {
            if (beans == null || beans.isEmpty()) return "";
            try {
                JSONArray array = new JSONArray();
                for (RewardBean bean : beans) {
                    if (bean == null) continue;
                    JSONObject obj = new JSONObject();
                    obj.put("id", bean.bagId);
                    obj.put("name", bean.bagName);
                    obj.put("dialogImg", bean.dialogImg);
                    obj.put("type", bean.bagType);
                    obj.put("effect", bean.bagEffect);
                    obj.put("count", bean.bagCount);
                    obj.put("countDownTime", bean.countDownTime);
                    array.put(obj);
                }
                return array.toString();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return "";
        }

        /**
         * Reads the same short keys that toJsonString writes, and a missing key gives "" or 0
         * through optString and optInt. An element that is not an object makes getJSONObject
         * throw, which ends the loop and returns the beans built so far; for example, [{...}, 5,
         * {...}] yields one bean.
         */
        public static List<RewardBean> fromJsonArray(JSONArray jsonArray) {
            ArrayList<RewardBean> list = new ArrayList<>();
            if (jsonArray == null || jsonArray.length() <= 0) return list;
            try {
                for (int i = 0; i < jsonArray.length(); ++i) {
                    JSONObject obj = jsonArray.getJSONObject(i);
                    if (obj == null) continue;
                    RewardBean bean = new RewardBean();
                    bean.bagId = obj.optString("id");
                    bean.bagName = obj.optString("name");
                    bean.dialogImg = obj.optString("dialogImg");
                    bean.bagType = obj.optInt("type");
                    bean.bagEffect = obj.optInt("effect");
                    bean.bagCount = obj.optInt("count");
                    bean.countDownTime = obj.optInt("countDownTime");
                    list.add(bean);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return list;
        }

        @Override
        public String toString() {
            return "bagType " + bagType + " bagEffect " + bagEffect + " count " + bagCount + " CountDownTimer " + countDownTime;
        }
    }

}
