/*
 * Holds one call participant's profile and call flags, built from an entry message or from a JSON
 * object, and orders participants through compareTo. The order puts verify types 3 and 6 first,
 * then higher contribution, then higher currentExp. verifyType and contribution are kept as
 * decimal text and parsed on every comparison, so both must hold integer strings; the "0" defaults
 * cover instances whose fields were never set. Equality goes by uid, ignoring case. The static
 * needRefresh flag is shared by all instances, and NineVcallBaseControl.release sets it back to
 * true.
 */
package com.torrovex.cmvideo.chat.vcall.host;

import android.text.SpannableStringBuilder;

import com.torrovex.cmvideo.chat.msgcontent.InteractEntryMsgContent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 连麦用户
 */
public class VCallUser implements Comparable {

    /**
     * 用户的连麦状态
     */
    public enum UserStatus {
        IS_CLOSED,
        IS_ACCEPT,
        IS_CONNECTED
    }

    /**
     * user id
     */
    public String uid;
    /**
     * user nickname
     */
    public String nickname;
    /**
     * user face
     */
    public String face;
    /**
     * user regist type
     */
    public String regType;
    /**
     * user verify type
     */
    public String verifyType = "0";
    /**
     * user contribution
     */
    public String contribution = "0";
    /**
     * user level
     */
    public String level;
    /**
     * sort value
     */
    private String sort;
    /**
     * force stop flag
     */
    public boolean forceStop = false;
    /**
     * 静音控制状态
     */
    public boolean talkControlOn = false;

    /**
     * self connect state
     */
    public boolean isVcallIng = false;

    /**
     * audio closed by this user's own mute
     */
    public boolean audioClosed = false;

    /**
     * 搜索名字
     */
    public SpannableStringBuilder searchName;
    public boolean isSpecial = false;
    /**
     * Package-visible, with a default of 2; within this class only toString reads it.
     */
    int type = 2;
    public long currentExp;

    /**
     * 用户的连麦状态
     */
    UserStatus userStatus = UserStatus.IS_CLOSED;

    public long groupDivideDiamond = 0;

    /**
     * top3贡献值玩家
     */
    public List<String> contributionTop3 = new ArrayList<>();

    /**
     * 连麦剩余时间
     */
    public long voiceRemainingTime = 0;

    /**
     * 主播等级
     */
    public int anchorLevel;

    /**
     * Static, so one value is shared by every VCallUser rather than kept per user.
     */
    public static boolean needRefresh = true;
    public VCallUser() {
    }

    /**
     * Numeric message values become strings through + "". regType is fixed to "0". isSpecial is
     * set to true, which marks users built this way, because parseFromJson leaves it false.
     */
    public VCallUser(InteractEntryMsgContent msgContent) {
        super();
        this.uid = msgContent.getUid();
        this.nickname = msgContent.getNickName();
        this.face = msgContent.getFaceUrl();
        this.regType = "0";
        verifyType = msgContent.getVerifyType() + "";
        contribution = msgContent.getContribution() + "";
        level = msgContent.getCommonData().mUserLevel + "";
        // The experience value is stored in sort as a string and in currentExp, which compareTo
        // reads.
        sort = msgContent.getCurrentExp() + "";
        currentExp = msgContent.getCurrentExp();
        isSpecial = true;
    }

    /**
     * Returns null when inVisible is nonzero, and also when any required string key is missing,
     * because getString throws and the catch falls through. anchorlevel and voiceremainingtime are
     * optional and default to 0. currentExp is not read here and stays 0, so JSON-built users
     * always tie on the last sort key. Example: {"inVisible":1} gives null without reading any
     * other key.
     */
    public static VCallUser parseFromJson(JSONObject obj) {
        try {
            //make sure is in vcall
            if (obj.optInt("inVisible", 0) == 0) {
                VCallUser vuser = new VCallUser();
                vuser.uid = obj.getString("uid");
                vuser.nickname = obj.getString("nickname");
                vuser.face = obj.getString("face");
                vuser.regType = obj.getString("reg_type");
                vuser.verifyType = obj.getString("verify_type");
                vuser.contribution = obj.getString("contribution");
                vuser.level = obj.getString("level");
                vuser.sort = obj.getString("sort");
                vuser.anchorLevel = obj.optInt("anchorlevel");
                vuser.voiceRemainingTime=obj.optInt("voiceremainingtime");
                return vuser;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }

        if (obj instanceof VCallUser) {
            VCallUser user = (VCallUser) obj;

            if (uid.equalsIgnoreCase(user.uid)) {
                return true;
            }
        }
        return false;
    }

    /*
     * 连麦用户排序相关内容
     */

    @Override
    public int compareTo(Object another) {
        // The cast means the argument must be a VCallUser, or a ClassCastException is thrown.
        VCallUser anotherVcallUser = (VCallUser) another;
        if (this == anotherVcallUser) {
            return 1;
        }
        // Each key only matters when all earlier keys tie. Example: A has verify 3 and
        // contribution 10, and B has verify 0 and contribution 500; compareByVerifyType returns
        // -1, so A sorts before B despite the lower contribution.
        if (this.compareByVerifyType(anotherVcallUser) == 0) {
            if (this.compareByContribution(anotherVcallUser) == 0) {
                // Last tie-break, descending: an exp of 900 against 300 gives c = 600 and returns
                // -1, so the higher exp comes first.
                Long freeUserSimpleInformation = this.currentExp;
                Long user = anotherVcallUser.currentExp;
                Long c = freeUserSimpleInformation - user;
                if (c > 0) {
                    return -1;
                } else if (c < 0) {
                    return 1;
                } else {
                    return 0;
                }

            } else {
                return this.compareByContribution(anotherVcallUser);
            }
        } else {
            return this.compareByVerifyType(anotherVcallUser);
        }
    }

    /**
     * Returns -1 when only this user has type 3 or 6, 1 when only the other does, and 0 otherwise,
     * so all other types tie with each other. parseInt throws NumberFormatException if verifyType
     * is not integer text.
     */
    private int compareByVerifyType(VCallUser another) {
        Integer type1 = Integer.parseInt(this.verifyType);
        Integer type2 = Integer.parseInt(another.verifyType);
        if (isSpecialVerifyType(type1) && isSpecialVerifyType(type2)) {
            return 0;
        } else if (!isSpecialVerifyType(type1) && isSpecialVerifyType(type2)) {
            return 1;
        } else if (isSpecialVerifyType(type1) && !isSpecialVerifyType(type2)) {
            return -1;
        }
        return 0;
    }

    private static boolean isSpecialVerifyType(Integer type) {
        return type == 3 || type == 6;
    }

    /**
     * Descending order: contributions of "500" against "10" return -1, putting the larger
     * contributor first. parseLong throws on non-numeric text.
     */
    private int compareByContribution(VCallUser another) {
        Long num1 = Long.parseLong(this.contribution);
        Long num2 = Long.parseLong(another.contribution);
        Long c = num1 - num2;
        if (c > 0) {
            return -1;
        } else if (c < 0) {
            return 1;
        } else {
            return 0;
        }

    }

    /*
     * 调试用
     */

    @Override
    public String toString() {
        return "VCallUser{" +
                "uid='" + uid + '\'' +
                ", nickname='" + nickname + '\'' +
                ", face='" + face + '\'' +
                ", reg_type='" + regType + '\'' +
                ", verify_type='" + verifyType + '\'' +
                ", contribution='" + contribution + '\'' +
                ", level='" + level + '\'' +
                ", sort='" + sort + '\'' +
                ", forcestop=" + forceStop +
                ", isVcallIng=" + isVcallIng +
                ", searchName=" + searchName +
                ", IsSpecial=" + isSpecial +
                ", type=" + type +
                ", currentExp=" + currentExp +
                ", userStatus=" + userStatus +
                ", group_divide_diamond=" + groupDivideDiamond +
                ", contribution_top3=" + contributionTop3 +
                ", anchorlevel=" + anchorLevel +
                ", otherInfo = {" + getExtraInfo() +
                "}}";
    }

    /**
     * 子类可覆盖以添加额外信息
     */
    protected String getExtraInfo() {
        // The default placeholder placed inside the otherInfo braces of toString.
        return "-";
    }
}
