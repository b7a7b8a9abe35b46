/*
 * Base for IM message payloads. Each instance carries a CommonData block of sender attributes:
 * level, watch sources, fan and guard values, reward flags and user id. CommonData converts itself
 * to a JSON string and back. The protected helpers store that string either under the "commonData"
 * key of a subclass's JSON or as one string in a Parcel, so a writer and its reader must call them
 * at the same point in their sequences. setIsMine fills the level for the current account, and the
 * setters edit whichever commonData instance is current.
 */
package com.calvatra.immsgmodel;

import android.os.Parcel;
import android.text.TextUtils;

import com.cmcm.user.account.AccountManager;
import com.cmcm.user.account.BasicUserInfo;

import io.rong.common.ParcelUtils;
import io.rong.imlib.model.MessageContent;

import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * IM消息内容基类
 */
public abstract class BaseContent extends MessageContent implements IRoomStateCallback {

    /**
     * Whether the message comes from the current account; switching it to true also recomputes the
     * level in setIsMine.
     */
    private boolean isMine = false;
    public int userNameColor = 0;
    public String _cuuid_ = null;

    protected BaseContent() {

    }

    public BaseContent(byte[] data) {

    }

    /**
     * A missing key overwrites _cuuid_ with "" because optString defaults to empty; a null object
     * leaves the old value untouched.
     */
    public void getCUUIDFromJson(JSONObject msgObject) {
        if (msgObject != null)
            _cuuid_ = msgObject.optString("_cuuid_");
    }

    /**
     * Never null, because setCommonData ignores null and fromJsonString always returns an
     * instance. The setters below write into whatever instance is current, and getTargetObject in
     * the layer class hands that same instance to another message.
     */
    protected CommonData commonData = new CommonData();

    public CommonData getCommonData() {
        return commonData;
    }

    public static class CommonData {
        public long mUserLevel = 1;
        public int mWatchSource = 0;
        public int mWatchSource2 = 0;
        public int fanLevel = 0;
        public int guardType = 0;
        public String familyBadgeUrl = "";
        public String mIdScore;
        public String mPrerogative;
        public String mUserId;
        public String rewardRight;
        public int is_new_user = 0; //0旧用户, 1是新用户

        /**
         * idscore is left out when empty, and null string fields vanish too, because
         * JSONObject.put with a null value removes the key. If a JSONException occurs, the result
         * falls back to "{}".
         */
        public String toJsonString() {
            String str = "{}";
            try {
                JSONObject commonDataJson = new JSONObject();
                commonDataJson.put("userLevel", mUserLevel);
                commonDataJson.put("watchSource", mWatchSource);
                commonDataJson.put("watchSource2", mWatchSource2);
                if (!TextUtils.isEmpty(mIdScore)) {
                    commonDataJson.put("idscore", mIdScore);
                }
                commonDataJson.put("prerogative", mPrerogative);
                commonDataJson.put("rewardRight", rewardRight);
                commonDataJson.put("fanLevel", fanLevel);
                commonDataJson.put("guardType", guardType);
                commonDataJson.put("is_new_user", is_new_user);
                commonDataJson.put("familyBadgeUrl", familyBadgeUrl);
                commonDataJson.put("uid", mUserId);


                str = commonDataJson.toString();
            } catch (JSONException e) {

            }
            return str;
        }

        /**
         * Never returns null. Null or empty input is parsed as "{}", and malformed JSON is caught,
         * so both give the defaults: level 1, zero ints, empty familyBadgeUrl and the other
         * strings null. Missing string keys read back as "", so a null dropped by toJsonString
         * comes back as an empty string.
         */
        public static CommonData fromJsonString(String data) {
            CommonData cd = new CommonData();
            String content = TextUtils.isEmpty(data) ? "{}" : data;
            try {
                JSONObject commonDataJson = new JSONObject(content);
                cd.mUserLevel = commonDataJson.optLong("userLevel", 1);
                cd.mWatchSource = commonDataJson.optInt("watchSource", 0);
                cd.mWatchSource2 = commonDataJson.optInt("watchSource2", 0);
                cd.mIdScore = commonDataJson.optString("idscore", "");
                cd.mPrerogative = commonDataJson.optString("prerogative", "");
                cd.rewardRight = commonDataJson.optString("rewardRight", "");
                cd.fanLevel = commonDataJson.optInt("fanLevel", 0);
                cd.guardType = commonDataJson.optInt("guardType", 0);
                cd.is_new_user = commonDataJson.optInt("is_new_user", 0);
                cd.familyBadgeUrl = commonDataJson.optString("familyBadgeUrl");
                cd.mUserId = commonDataJson.optString("uid");
            } catch (JSONException e) {

            }
            return cd;
        }

        /**
         * nextInt(11) gives watch sources from 0 to 10 inclusive, and the empty idscore means
         * toJsonString leaves that key out.
         */
        public static CommonData randomDataForTest() {
            CommonData cd = new CommonData();
            cd.mWatchSource = new Random().nextInt(11);
            cd.mWatchSource2 = new Random().nextInt(11);
            cd.mIdScore = "";
            cd.mPrerogative = "";
            cd.rewardRight = "";
            return cd;
        }
    }

    /**
     * A null argument keeps the current instance, which preserves the never-null rule.
     */
    public void setCommonData(CommonData cd) {
        if (cd != null)
            commonData = cd;
    }

    public void setRandomCommonDataForTest() {
        setCommonData(CommonData.randomDataForTest());
    }

    /**
     * Passing false only clears the flag and leaves the existing level as it is.
     */
    public void setIsMine(boolean is_mine) {
        isMine = is_mine;
        if (isMine) {
            //1-150
            BasicUserInfo userInfo = AccountManager.getInstance().getCurrentAccount();
            // The level is the account's updateTime XORed with the CRC32 of its userId.
            long level = userInfo.updateTime ^ BasicUserInfo.computeCrc32(userInfo.userId);
            // Values outside 1 to 150 collapse to 1. For example, a result of 200 or 0 becomes 1,
            // while 42 stays 42.
            if (level > 150 || level < 1) {
                level = 1;
            }
            level = Math.max(level, 1);
            commonData.mUserLevel = level;
        }
    }

    public boolean getIsMine() {
        return isMine;
    }

    public void setWatchSource(int source) {
        commonData.mWatchSource = source;
    }

    public void setWatchSource2(int source) {
        commonData.mWatchSource2 = source;
    }

    public void setIdScore(String idScore) {
        commonData.mIdScore = idScore;
    }

    public void setPrerogative(String prerogative) {
        commonData.mPrerogative = prerogative;
    }

    public void setRewardRight(String rewardRight) {
        commonData.rewardRight = rewardRight;
    }

    /**
     * Treats rewardRight as a string of '0' and '1' flags, one per index, padded with '0'. For
     * example, empty with index 2 and show true gives "001", "10" with index 3 and show false
     * gives "1000", and "101" with index 1 and show true gives "111". The index must be
     * non-negative: -1 leaves an empty string empty and throws on a non-empty one.
     */
    public void setRewardRightByIndex(int index, boolean show) {
        if (TextUtils.isEmpty(commonData.rewardRight)) {
            StringBuilder builder = new StringBuilder();
            for (int i = 0; i < index + 1; i++) {
                if (index == i) {
                    builder.append(show ? "1" : "0");
                } else {
                    builder.append("0");
                }
            }
            String rewardRight = builder.toString();
            commonData.rewardRight = rewardRight;
        } else {
            char[] charRight = commonData.rewardRight.toCharArray();
            if (charRight == null || index >= charRight.length) {
                // Grow path: old flags are kept, the gap is zero-filled and the target slot is set
                // last.
                char[] copyCharRight = new char[index + 1];
                for (int j = 0; j < index + 1; j++) {
                    if (index == j) {
                        copyCharRight[j] = show ? '1' : '0';
                    } else if (j < charRight.length) {
                        copyCharRight[j] = charRight[j];
                    } else {
                        copyCharRight[j] = '0';
                    }
                }
                commonData.rewardRight = new String(copyCharRight);
            } else {
                // The index is already inside the string, so only that one character changes.
                charRight[index] = show ? '1' : '0';
                commonData.rewardRight = new String(charRight);
            }
        }
    }

    public void setFanLevel(int fanLevel) {
        commonData.fanLevel = fanLevel;
    }

    public void setGuardType(int gardType) {
        commonData.guardType = gardType;
    }

    public void setFamilyBadgeUrl(String familyBadgeUrl) {
        this.commonData.familyBadgeUrl = familyBadgeUrl;
    }

    public void setIsNewUser(int is_new_user) {
        commonData.is_new_user = is_new_user;
    }

    public boolean isNewUser() {
        // Only the value 1 means new; every other value counts as an existing user.
        return commonData.is_new_user == 1;
    }

    public void setUserId(String uid) {
        commonData.mUserId = uid;
    }

    /**
     * The default writes nothing; subclasses with fields override it and append commonData through
     * writeCommonDataToParcel.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {

    }

    @Override
    public byte[] encode() {
        // The default payload is an empty array; subclasses with fields override encode.
        return new byte[0];
    }

    protected void writeCommonDataToParcel(Parcel dest) {
        // CommonData travels as a single string; readCommonDataFromParcel must run at the matching
        // position when reading.
        ParcelUtils.writeToParcel(dest, commonData.toJsonString());
    }

    protected void readCommonDataFromParcel(Parcel source) {
        commonData = CommonData.fromJsonString(ParcelUtils.readFromParcel(source));
    }


    protected void writeCommonDataToJson(JSONObject jsonObject) {
        try {
            // CommonData is nested as a JSON string, not as an object. A JSONException is
            // swallowed and leaves the key absent.
            jsonObject.put("commonData", commonData.toJsonString());
        } catch (JSONException e) {
        }
    }

    protected void readCommonDataFromJson(JSONObject jsonObject) {
        // A missing key reads as "" and therefore as default CommonData. The result replaces the
        // current instance rather than merging into it.
        commonData = CommonData.fromJsonString(jsonObject.optString("commonData", ""));
    }

    @Override
    public abstract double probabilityOfSend(int condition);

    @Override
    public abstract double probabilityOfShow(int condition);

    @Override
    public int describeContents() {
        return 0;
    }
}
