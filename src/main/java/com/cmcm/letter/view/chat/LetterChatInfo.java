/*
 * Models one private-letter chat message and the JSON payloads attached to it. Plain fields hold
 * the message's ids, timestamps, sender profile, content and send state, while the raw JSON
 * strings in extra and extra1 are turned into the nested skip, image-text, verified, level and
 * image-card views by the static parse helpers. A fixed subset of the plain fields crosses process
 * boundaries through writeToParcel and the Parcel constructor, which must stay in the same field
 * order. Two messages count as equal when their sender, receiver, content and both timestamps
 * match.
 */
package com.cmcm.letter.view.chat;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.cmcm.letter.message.rong.LetterSysMsgContent;
import com.cmcm.user.account.AccountInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Mutable holder whose fields are filled directly by callers; only the fields written in
 * writeToParcel survive being passed through a Parcel.
 */
public class LetterChatInfo implements Parcelable {
    public int postionType;
    public String gid = "";
    public String sid = "";
    public String rid = "";
    //离线标记
    public int offon;
    public long severTime = -1;
    public long localTime;
    public int type;
    public String content = "";
    public String extra = "";
    public String uname = "";
    public int level;
    public String face = "";
    public int verify;
    public int followType;
    public String gender = "";
    public int sendMsgStatus = 262;
    public int needDisplayTime = 0;
    public String extra1 = "";
    public String videoId = "";
    public String videoSrc = "";
    public String wornBadge = "";

    public int inbubble = 0;
    public int version;
    public int miniversion;
    // 不参与序列化
    public int makeFrom = 0;

    /**
     * None of these parsed views are written to the Parcel, so a copy rebuilt through CREATOR has
     * them null and has to parse extra or extra1 again.
     */
    public List<SysSkipInfo> skipInfos;
    public ImageTextMsg imageTextMsg;
    public VerifiedMsg verifiedMsg;
    public LevelMsg levelMsg;
    public RectImageAndText rectImageAndText;
    public RoundImageAndText roundImageAndText;



    public String primeFamilyId;
    /**
     * msgId, userTag, index, guideState and notificationFlag are also left out of writeToParcel
     * and come back at their Java defaults after a Parcel copy.
     */
    public long msgId;
    public String userTag;
    public int index;
    public int guideState;
    public int notificationFlag;

    /**
     * Parses extra as a JSON array of skip objects and returns null when extra is null or empty.
     */
    public static List<SysSkipInfo> parseSkipInfos(String extra) {
        List<SysSkipInfo> result = null;
        if (!TextUtils.isEmpty(extra)) {
            try {
                // The list exists before parsing starts, so malformed text yields an empty list
                // rather than null. If a later element is not an object, the elements already read
                // are kept.
                result = new ArrayList<>();
                JSONArray jsonArray = new JSONArray(extra);
                int size = jsonArray.length();
                for (int i = 0; i < size; i++) {
                    SysSkipInfo sysSkipInfo = SysSkipInfo.fromJson(jsonArray.getJSONObject(i));
                    result.add(sysSkipInfo);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * Returns 0 for a null content; otherwise reads the type from the content's extra1 JSON.
     */
    public static int getMsgType(LetterSysMsgContent content) {
        if (content != null) {
            return parseType(content.extra1);
        }
        return 0;
    }

    /**
     * Returns 0 when extra1 is empty, is not a JSON object, or has no "type" key; for example
     * '{"type":5}' gives 5.
     */
    public static int parseType(String extra1) {
        int type = 0;
        if (!TextUtils.isEmpty(extra1)) {
            try {
                JSONObject jsonObject = new JSONObject(extra1);
                type = jsonObject.optInt("type", 0);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return type;
    }

    /**
     * Unlike parseType there is no emptiness check; any exception thrown while parsing is caught
     * and the method returns the empty string. A missing "report_source" key also yields the empty
     * string through optString.
     */
    public static String parseReportSource(String extra1) {
        String reportSource = "";
        try {
            JSONObject jsonObject = new JSONObject(extra1);
            reportSource = jsonObject.optString("report_source");
        } catch (Exception e) {
            e.getMessage();
        }
        return reportSource;
    }

    @Override
    public String toString() {
        // Nested views print as empty text when null. The unparceled id, tag, index, guide and
        // notification fields do not appear in the output.
        return "LetterChatInfo{" +
                "postionType=" + postionType +
                ", gid='" + gid + '\'' +
                ", sid='" + sid + '\'' +
                ", rid='" + rid + '\'' +
                ", offon=" + offon +
                ", severTime=" + severTime +
                ", localTime=" + localTime +
                ", type=" + type +
                ", content='" + content + '\'' +
                ", extra='" + extra + '\'' +
                ", uname='" + uname + '\'' +
                ", level=" + level +
                ", face='" + face + '\'' +
                ", verify=" + verify +
                ", followType=" + followType +
                ", gender='" + gender + '\'' +
                ", sendMsgStatus=" + sendMsgStatus +
                ", needDisplayTime=" + needDisplayTime +
                ", extra1='" + extra1 + '\'' +
                ", version=" + version +
                ", miniversion=" + miniversion +
                ", videoId='" + videoId + '\'' +
                ", videoSrc='" + videoSrc + '\'' +
                ", worn_badge='" + wornBadge + '\'' +
                ", inbubble=" + inbubble +
                ", make_from=" + makeFrom +
                ", mSysSkipInfos=" + skipInfos +
                ", mImageTextMsg=" + (imageTextMsg != null ? imageTextMsg.toString() : "") +
                ", mVerifiedMsg=" + verifiedMsg +
                ", mLevelMsg=" + (levelMsg != null ? levelMsg.toString() : "") +
                ", mRectImageAndText=" + (rectImageAndText != null ? rectImageAndText.toString() : "") +
                ", mRoundImageAndText=" + (roundImageAndText != null ? roundImageAndText.toString() : "") +
                ", prime_family_id=" + primeFamilyId +
                '}';
    }

    public LetterChatInfo() {

    }

    /**
     * Reads values in exactly the order writeToParcel wrote them, because a Parcel has no field
     * names. Any field added to one method must be added to the other at the same position.
     */
    protected LetterChatInfo(Parcel in) {
        postionType = in.readInt();
        gid = in.readString();
        sid = in.readString();
        rid = in.readString();
        offon = in.readInt();
        severTime = in.readLong();
        localTime = in.readLong();
        type = in.readInt();
        content = in.readString();
        extra = in.readString();
        uname = in.readString();
        level = in.readInt();
        face = in.readString();
        verify = in.readInt();
        followType = in.readByte();
        gender = in.readString();
        sendMsgStatus = in.readInt();
        needDisplayTime = in.readInt();
        extra1 = in.readString();
        videoId = in.readString();
        videoSrc = in.readString();
        version = in.readInt();
        miniversion = in.readInt();
        wornBadge = in.readString();
        inbubble = in.readInt();
        primeFamilyId = in.readString();
    }


    @Override
    public boolean equals(Object o) {
        // Identity depends only on the two timestamps, sid, rid and content. gid, type, the sender
        // profile and the send status do not affect equality.
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        LetterChatInfo that = (LetterChatInfo) o;

        if (localTime != that.localTime) return false;
        if (severTime != that.severTime) return false;
        if (sid != null ? !sid.equals(that.sid) : that.sid != null) return false;
        if (rid != null ? !rid.equals(that.rid) : that.rid != null) return false;
        return content != null ? content.equals(that.content) : that.content == null;

    }

    @Override
    public int hashCode() {
        // Uses a subset of the fields equals checks, leaving out severTime, so equal objects still
        // hash the same. localTime is folded by XOR of its high and low halves; for example, (1L
        // << 32) | 5 contributes 1 ^ 5 = 4.
        int result = sid != null ? sid.hashCode() : 0;
        result = 31 * result + (rid != null ? rid.hashCode() : 0);
        result = 31 * result + (int) (localTime ^ (localTime >>> 32));
        result = 31 * result + (content != null ? content.hashCode() : 0);
        return result;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order here defines the Parcel layout that the Parcel constructor reads back.
        // makeFrom, the parsed views and the trailing id fields are not written.
        dest.writeInt(postionType);
        dest.writeString(gid);
        dest.writeString(sid);
        dest.writeString(rid);
        dest.writeInt(offon);
        dest.writeLong(severTime);
        dest.writeLong(localTime);
        dest.writeInt(type);
        dest.writeString(content);
        dest.writeString(extra);
        dest.writeString(uname);
        dest.writeInt(level);
        dest.writeString(face);
        dest.writeInt(verify);
        dest.writeInt(followType);
        dest.writeString(gender);
        dest.writeInt(sendMsgStatus);
        dest.writeInt(needDisplayTime);
        dest.writeString(extra1);
        dest.writeString(videoId);
        dest.writeString(videoSrc);
        dest.writeInt(version);
        dest.writeInt(miniversion);
        dest.writeString(wornBadge);
        dest.writeInt(inbubble);
        dest.writeString(primeFamilyId);
    }

    public static final Parcelable.Creator<LetterChatInfo> CREATOR = new Parcelable.Creator<LetterChatInfo>() {
        // 使用这个creator来生成我们刚才创建的类的实例
        @Override
        public LetterChatInfo createFromParcel(Parcel in) {
            return new LetterChatInfo(in);
        }

        @Override
        public LetterChatInfo[] newArray(int size) {
            return new LetterChatInfo[size];
        }

    };

    public enum SendMsgStatus {
        START, BLOCKED_OTHERS, BLOCKED_SELF, NETWORK_ERROR, NUKNOW_ERROR, SUCCESS;
    }


    /**
     * 图文组合加图片
     */
    public static class ImageTextMsg {
        public String title;
        public String summary;
        public String img;

        public int width;
        public int height;

        public long time;
        public int type;
        public String extend;
        public String extend1;

        public SysSkipInfo skipInfo;

        /**
         * Always returns a non-null object. Fields that could not be read keep their Java
         * defaults; time and extend1 are never set here.
         */
        public static ImageTextMsg parse(String extra1) {
            ImageTextMsg imageTextMsg = new ImageTextMsg();
            if (!TextUtils.isEmpty(extra1)) {
                try {
                    JSONObject temp = new JSONObject(extra1);
                    // type and extend come from the outer object, while the card fields sit inside
                    // a second JSON string stored under "type_img_text".
                    String imgText = temp.optString("type_img_text");
                    imageTextMsg.type = temp.optInt("type");
                    imageTextMsg.extend = temp.optString("extend");

                    // If "type_img_text" is missing, optString gives an empty string and this
                    // parse throws. type and extend are then already set, but title, image, size
                    // and skipInfo stay unset.
                    JSONObject object = new JSONObject(imgText);
                    imageTextMsg.title = object.optString("title");
                    imageTextMsg.summary = object.optString("summary");
                    imageTextMsg.img = object.optString("img");

                    imageTextMsg.width = object.optInt("width");
                    imageTextMsg.height = object.optInt("height");

                    String skip = object.optString("skip");
                    // SysSkipInfo.parse never returns null, so skipInfo is non-null whenever this
                    // line is reached.
                    imageTextMsg.skipInfo = SysSkipInfo.parse(skip);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            return imageTextMsg;
        }

        @Override
        public String toString() {
            return "ImageTextMsg{" +
                    "title='" + title + '\'' +
                    ", content='" + summary + '\'' +
                    ", image='" + img + '\'' +
                    ", time=" + time +
                    ", type=" + type +
                    ", extend='" + extend + '\'' +
                    ", extend1='" + extend1 + '\'' +
                    ", width=" + width +
                    ", height=" + height +
                    ", sysSkipInfo=" + skipInfo +
                    '}';
        }
    }

    /**
     * 认证信息
     */
    public static class VerifiedMsg {
        public int isVerified;

        /**
         * Reads is_verified from a JSON object nested as a string under "type_verified".
         * isVerified stays 0 when extra1 is empty or either level fails to parse.
         */
        public static VerifiedMsg parse(String extra1) {
            VerifiedMsg verifiedMsg = new VerifiedMsg();
            if (!TextUtils.isEmpty(extra1)) {
                try {
                    JSONObject temp = new JSONObject(extra1);
                    String typeVerified = temp.optString("type_verified");

                    JSONObject jsonObject = new JSONObject(typeVerified);
                    verifiedMsg.isVerified = jsonObject.optInt("is_verified");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            return verifiedMsg;
        }

    }

    public static class LevelMsg {
        public String text;
        public String url;
        public int type;
        public String extend;

        public int sysMsgType;
        public String whylvup;
        public String isShow;
        public long level;
        public long levelStartExp;
        public long curExp;
        public long nextExp;

        /**
         * Unlike the other parsers, it expects extra1 to be a JSON array and uses only its first
         * element. text, url and extend are never filled here.
         */
        public static LevelMsg parse(String extra1) {
            LevelMsg levelMsg = new LevelMsg();
            if (!TextUtils.isEmpty(extra1)) {
                try {
                    JSONArray jsonArray = new JSONArray(extra1);
                    JSONObject object = null;
                    // An empty array leaves object null, so every field keeps its default instead
                    // of throwing.
                    if (jsonArray.length() > 0) {
                        object = jsonArray.getJSONObject(0);
                    }
                    if (object != null) {
                        levelMsg.type = object.optInt("type");
                        levelMsg.sysMsgType = object.optInt("sysMsgType");
                        levelMsg.whylvup = object.optString("whylvup");
                        levelMsg.isShow = object.optString("isshow");
                        levelMsg.level = object.optLong("level");
                        levelMsg.levelStartExp = object.optLong("level_start_exp");
                        levelMsg.curExp = object.optLong("cur_exp");
                        levelMsg.nextExp = object.optLong("next_exp");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            return levelMsg;
        }

        @Override
        public String toString() {
            return "LevelMsg{" +
                    "text='" + text + '\'' +
                    ", url='" + url + '\'' +
                    ", type=" + type +
                    ", extend='" + extend + '\'' +
                    ", sysMsgType=" + sysMsgType +
                    ", whylvup='" + whylvup + '\'' +
                    ", isShow='" + isShow + '\'' +
                    ", level=" + level +
                    ", levelStartExp=" + levelStartExp +
                    ", curExp=" + curExp +
                    ", nextExp=" + nextExp +
                    '}';
        }
    }

    /**
     * 左矩形右文字（单张图片）
     */
    public static class RectImageAndText {
        public String content;
        public String title;
        public String image;
        public int type;
        public String extend;

        public SysSkipInfo skipInfo;

        /**
         * Same two-level layout as ImageTextMsg.parse, with the card stored under
         * "type_rect_img_text". content is never filled here.
         */
        public static RectImageAndText parse(String extra1) {
            RectImageAndText rectImageAndText = new RectImageAndText();
            if (!TextUtils.isEmpty(extra1)) {
                try {
                    JSONObject temp = new JSONObject(extra1);
                    String rectImgText = temp.optString("type_rect_img_text");
                    rectImageAndText.type = temp.optInt("type");
                    rectImageAndText.extend = temp.optString("extend");

                    JSONObject object = new JSONObject(rectImgText);
                    rectImageAndText.title = object.optString("title");
                    // For type 3 and above the image URL is looked up under "image" first and
                    // falls back to "img". Lower types read only "img". For example, type 3 with
                    // only "img" present still gets that value.
                    if (rectImageAndText.type >= 3) {
                        rectImageAndText.image = object.optString("image");
                        if (TextUtils.isEmpty(rectImageAndText.image)) {
                            rectImageAndText.image = object.optString("img");
                        }
                    } else {
                        rectImageAndText.image = object.optString("img");
                    }

                    String skip = object.optString("skip");
                    rectImageAndText.skipInfo = SysSkipInfo.parse(skip);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            return rectImageAndText;
        }

        @Override
        public String toString() {
            return "RectImageAndText{" +
                    "sysSkipInfo=" + skipInfo +
                    ", content='" + content + '\'' +
                    ", title='" + title + '\'' +
                    ", image='" + image + '\'' +
                    ", type=" + type +
                    ", extend='" + extend + '\'' +
                    '}';
        }
    }

    /**
     * 圆形图片与文字组合信息
     */
    public static class RoundImageAndText {
        public String content;
        public String title;
        public String image;
        public int type;
        public String extend;
        public List<AccountInfo> accountInfos;

        public SysSkipInfo skipInfo;

        /**
         * Same two-level layout under "type_round_img_text", and it also collects the avatars of
         * the listed users. content is never filled here.
         */
        public static RoundImageAndText parse(String extra1) {
            RoundImageAndText roundImageAndText = new RoundImageAndText();
            if (!TextUtils.isEmpty(extra1)) {
                try {
                    JSONObject temp = new JSONObject(extra1);
                    String roundImgText = temp.optString("type_round_img_text");
                    roundImageAndText.type = temp.optInt("type");
                    roundImageAndText.extend = temp.optString("extend");

                    JSONObject object = new JSONObject(roundImgText);
                    roundImageAndText.title = object.optString("title");
                    roundImageAndText.image = object.optString("img");

                    String skip = object.optString("skip");
                    roundImageAndText.skipInfo = SysSkipInfo.parse(skip);

                    // The list is created before "users" is read, so it is empty rather than null
                    // when there are no users.
                    roundImageAndText.accountInfos = new ArrayList<AccountInfo>();
                    String users = object.optString("users");
                    if (!TextUtils.isEmpty(users)) {
                        JSONArray jsonArray = new JSONArray(users);
                        if (jsonArray.length() >= 0) {
                            for (int i = 0; i < jsonArray.length(); i++) {
                                // Each user becomes an AccountInfo carrying only its face. If an
                                // element is not a JSON object, getJSONObject throws, and the
                                // users added before it are kept.
                                JSONObject userJson = jsonArray.getJSONObject(i);
                                AccountInfo accountInfo = null;
                                if (userJson != null) {
                                    accountInfo = new AccountInfo();
                                    accountInfo.face = userJson.optString("face");
                                }
                                roundImageAndText.accountInfos.add(accountInfo);
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            return roundImageAndText;
        }

        @Override
        public String toString() {
            return "RoundImageAndText{" +
                    "sysSkipInfo=" + skipInfo +
                    ", content='" + content + '\'' +
                    ", title='" + title + '\'' +
                    ", image='" + image + '\'' +
                    ", type=" + type +
                    ", extend='" + extend + '\'' +
                    ", accountInfos=" + accountInfos +
                    '}';
        }
    }

    /**
     * 跳转支持
     */
    public static class SysSkipInfo {
        public String text;
        public String extend;
        public String extend1;
        public int type;
        public String url;
        public String feedId;

        public SysSkipInfo() {
        }

        /**
         * Returns null for a null object. Missing string keys default to the empty string and a
         * missing type defaults to -1.
         */
        public static SysSkipInfo fromJson(JSONObject json) {
            SysSkipInfo result = null;
            if (json != null) {
                result = new SysSkipInfo();
                result.text = json.optString("text", "");
                result.extend = json.optString("extend", "");
                result.extend1 = json.optString("extend1", "");
                result.type = json.optInt("type", -1);
                result.url = json.optString("url", "");
                result.feedId = json.optString("feedId", "");
            }
            return result;
        }

        /**
         * Never returns null. Empty or malformed input yields a blank instance whose strings are
         * null and whose type is 0, unlike the empty strings and -1 that fromJson uses for missing
         * keys.
         */
        public static SysSkipInfo parse(String jsonStr) {
            SysSkipInfo skipInfo = null;
            try {
                if (!TextUtils.isEmpty(jsonStr)) {
                    skipInfo = SysSkipInfo.fromJson(new JSONObject(jsonStr));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            if (skipInfo == null) {
                skipInfo = new SysSkipInfo();
            }
            return skipInfo;
        }
    }
}
