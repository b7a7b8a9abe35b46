/*
 * Holds a group's details; the group's own id, name and avatar live in a UserInfo whose userType
 * is 4. fromJson builds it from a server object. packExtraInfo and parseExtraInfo carry a subset
 * of the fields through the JSON string in userInfo.extra. The Parcelable methods carry the full
 * set between Android components. writeToParcel and the Parcel constructor must handle the fields
 * in exactly the same order, so a field added to one must go into the other at the same position.
 */
package com.cmcm.letter.view.BO;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.cmcm.letter.data.UserInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

// 群组信息
public class GroupDetailBo implements Parcelable {
    /** 群内角色：-1 非成员，0 群主，1 管理员，2 普通成员 */
    public static final int ROLE_VISITOR = -1;
    public static final int ROLE_OWNER = 0;
    public static final int ROLE_ADMIN = 1;
    public static final int ROLE_MEMBER = 2;
    // 用户信息, 包括群ID、群名、群头像等
    public UserInfo userInfo;
    // 群组描述
    public String desc;
    // 群主UID
    public String ownerUid;
    // 群总人数
    public int memberCount;
    // 群邀请策略
    public int invitePolicy;
    // 当前用户在群中的角色
    public int role = -1;
    // 是否是广播群
    public boolean broadcast;
    // 群成员列表
    public List<UserInfo> members;
    // 当前待处理人数
    public int pendingCount;
    /** 成员列表是否已全部拉取 */
    public boolean allMembersLoaded;
    // 群标签
    public List<GroupTagInfo> tags;
    // 群成员上限
    public int memberLimit = 100;
    //群消息免打扰
    public int disturb = -1;
    //我的群置顶
    public int top = -1;
    //是否被冻结了
    public int frozen;
    /**
     * isReadOnly travels only through the parcel; neither fromJson nor the extra JSON sets it.
     */
    public boolean isReadOnly;
    //@我群消息
    public List<AtMeInfo> atMeList = new ArrayList<>();
    //我在这个群的角色
    public int myRole;
    //群组类型
    public int type;

    /**
     * Defaults differ by path: the field starts at 0, fromJson gives 0 for a missing "prime", and
     * parseExtraInfo gives -1.
     */
    public int prime = 0;

    /**
     * fromJson raises a level of 0 to 1 for type 1 groups; parseExtraInfo falls back to 0.
     */
    public int level = 0;


    /**
     * This second set of status and role ints uses its own numbering: ownerRole 1, adminRole 2,
     * memberRole 1, guestRole 0. It does not match the ROLE_ constants above, where ROLE_OWNER is
     * 0, so compare a value only against the set that produced it.
     */
    public static int unknownStatus = -1;

    public static int normalStatus = 0;

    public static int ownerRole = 1;

    public static int adminRole = 2;

    //群组角色身份
    public static int memberRole = 1;

    public static int guestRole = 0;

    /**
     * A new instance starts with a group-typed UserInfo and empty tag and member lists, so callers
     * can add to them at once. atMeList is already an empty list from its declaration.
     */
    public GroupDetailBo() {
        userInfo = new UserInfo();
        userInfo.userType = 4;
        tags = new ArrayList<>();
        members = new ArrayList<>();
    }

    /**
     * Reads in exactly the order writeToParcel writes; each boolean comes back from one byte,
     * where any non-zero value means true.
     */
    protected GroupDetailBo(Parcel in) {
        userInfo = in.readParcelable(UserInfo.class.getClassLoader());
        desc = in.readString();
        invitePolicy = in.readInt();
        memberCount = in.readInt();
        role = in.readInt();
        members = in.createTypedArrayList(UserInfo.CREATOR);
        tags = in.createTypedArrayList(GroupTagInfo.CREATOR);
        pendingCount = in.readInt();
        ownerUid = in.readString();
        frozen = in.readInt();
        isReadOnly = in.readByte() != 0;
        broadcast = in.readByte() != 0;
        disturb = in.readInt();
        memberLimit = in.readInt();
        top = in.readInt();
        atMeList = in.createTypedArrayList(AtMeInfo.CREATOR);
        myRole = in.readInt();
        type = in.readInt();
        prime = in.readInt();
        level = in.readInt();
    }

    public static final Creator<GroupDetailBo> CREATOR = new Creator<GroupDetailBo>() {
        @Override
        public GroupDetailBo createFromParcel(Parcel in) {
            return new GroupDetailBo(in);
        }

        @Override
        public GroupDetailBo[] newArray(int size) {
            return new GroupDetailBo[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * This order is the wire format for the constructor above; swapping two int writes, such as
     * disturb and memberLimit, would swap those values on the reading side. allMembersLoaded is
     * not written, so it is false after unparceling.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(userInfo, flags);
        dest.writeString(desc);
        dest.writeInt(invitePolicy);
        dest.writeInt(memberCount);
        dest.writeInt(role);
        // tags can be null after fromJson; writeTypedList writes a null list as a marker, and
        // createTypedArrayList reads it back as null.
        dest.writeTypedList(members);
        dest.writeTypedList(tags);
        dest.writeInt(pendingCount);
        dest.writeString(ownerUid);
        dest.writeInt(frozen);
        dest.writeByte((byte) (isReadOnly ? 1 : 0));
        dest.writeByte((byte) (broadcast ? 1 : 0));
        dest.writeInt(disturb);
        dest.writeInt(memberLimit);
        dest.writeInt(top);
        dest.writeTypedList(atMeList);
        dest.writeInt(myRole);
        dest.writeInt(type);
        dest.writeInt(prime);
        dest.writeInt(level);
    }


    /**
     * The group name and avatar are stored in userInfo rather than in fields of their own, so
     * these setters need a non-null userInfo.
     */
    public final void setGroupName(String groupName) {
        userInfo.userNickName = groupName;
    }

    public final void setGroupAvatar(String groupAvatar) {
        userInfo.icon = groupAvatar;
    }

    /**
     * 把本 bean 的数据按照群组增强信息的 json 格式打包给 userInfo extra
     *
     * @return 写入了 extra 的 userInfo
     */
    public final UserInfo packExtraInfo() {
        // Only desc, invite policy, member count, role, frozen, disturb, top, prime, type, level
        // and the @-me list are packed. Members, tags, owner, broadcast, memberLimit and
        // isReadOnly do not survive a round trip through extra.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("desc", desc);
            jsonObject.put("invite_policy", invitePolicy);
            jsonObject.put("member_count", memberCount);
            jsonObject.put("role", role);
            jsonObject.put("frozen", frozen);
            jsonObject.put("disturb", disturb);
            jsonObject.put("top", top);
            jsonObject.put("prime", prime);
            jsonObject.put("type", type);
            jsonObject.put("level", level);
            // The "at_me_list" key is written only when there are entries; parseExtraInfo reads
            // its absence as an empty list.
            if (atMeList != null && atMeList.size() != 0) {
                JSONArray array = new JSONArray();
                for (int i = 0; i < atMeList.size(); i++) {
                    AtMeInfo atMeInfo = atMeList.get(i);
                    JSONObject object = new JSONObject();
                    object.put("uid", atMeInfo.userId);
                    object.put("timestamp", atMeInfo.timestamp);
                    array.put(object);
                }
                jsonObject.put("at_me_list", array);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        userInfo.extra = jsonObject.toString();
        return userInfo;
    }

    /**
     * Reverse of packExtraInfo. It changes nothing when userInfo is null, when extra is empty, or
     * when extra is not valid JSON. Missing keys use the optInt defaults: "disturb", "top",
     * "prime" and "type" fall back to -1 and "level" to 0. "role", "invite_policy", "member_count"
     * and "frozen" fall back to 0, not to the field's initial value, so a missing "role" gives 0
     * rather than -1.
     */
    public final void parseExtraInfo() {
        if (userInfo == null) {
            return;
        }

        String extra = userInfo.extra;
        if (TextUtils.isEmpty(extra)) {
            return;
        }

        try {
            JSONObject jsonObject = new JSONObject(userInfo.extra);
            desc = jsonObject.optString("desc");
            invitePolicy = jsonObject.optInt("invite_policy");
            memberCount = jsonObject.optInt("member_count");
            role = jsonObject.optInt("role");
            frozen = jsonObject.optInt("frozen");
            disturb = jsonObject.optInt("disturb", -1);
            top = jsonObject.optInt("top", -1);
            prime = jsonObject.optInt("prime", -1);
            type = jsonObject.optInt("type", -1);
            level = jsonObject.optInt("level", 0);
            atMeList = new ArrayList<>();
            JSONArray jsonArray = jsonObject.optJSONArray("at_me_list");
            if (jsonArray != null) {
                for (int i = 0; i < jsonArray.length(); i++) {

                    AtMeInfo atMeInfo = new AtMeInfo();
                    atMeInfo.userId = jsonArray.optJSONObject(i).optString("uid");
                    atMeInfo.timestamp = jsonArray.optJSONObject(i).optLong("timestamp");
                    // Entries are added to a fresh list, so parsing again replaces the earlier
                    // entries.
                    atMeList.add(atMeInfo);
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 群信息详情
     *
     * @param jsonObject
     */
    public static GroupDetailBo fromJson(JSONObject jsonObject) {
        // Maps the server's short keys to fields, such as "mbrcnt" to memberCount, "mbrlmt" to
        // memberLimit and "invitepolicy" to invitePolicy. A missing int key gives 0, so an absent
        // "mbrlmt" leaves memberLimit at 0 instead of the field default of 100, and an absent
        // "role" gives 0 instead of -1. jsonObject must not be null.
        GroupDetailBo detailBo = new GroupDetailBo();

        String gName = jsonObject.optString("name");
        String gDesc = jsonObject.optString("desc");
        String uidOwner = jsonObject.optString("uidowner");
        String gAvatar = jsonObject.optString("avatar");
        String gId = jsonObject.optString("gid");
        boolean brdcst = jsonObject.optBoolean("brdcst", false); // 判断是否是广播群
        // A fresh UserInfo replaces the one the constructor made, with the group id stored as both
        // userId and userInGroup.
        UserInfo info = new UserInfo();
        info.userId = gId;
        info.userInGroup = gId;
        info.icon = gAvatar;
        info.userNickName = gName;
        info.userType = 4;

        int role = jsonObject.optInt("role");
        int memberCnt = jsonObject.optInt("mbrcnt");
        int memberLmt = jsonObject.optInt("mbrlmt");
        int policy = jsonObject.optInt("invitepolicy");
        int frozen = jsonObject.optInt("frozen");
        int type = jsonObject.optInt("type");
        int prime = jsonObject.optInt("prime");

        detailBo.desc = gDesc;
        detailBo.userInfo = info;

        detailBo.ownerUid = uidOwner;
        detailBo.memberCount = memberCnt;
        detailBo.invitePolicy = policy;
        detailBo.role = role;
        detailBo.broadcast = brdcst;
        detailBo.frozen = frozen;
        detailBo.memberLimit = memberLmt;
        detailBo.myRole = jsonObject.optInt("myrole");
        detailBo.type = type;
        detailBo.prime = prime;
        detailBo.level = jsonObject.optInt("level");
        // A type 1 group reported at level 0 is stored as level 1. A type 1 group at level 3, or a
        // group of any other type at level 0, keeps its value.
        if (detailBo.isSpecialType() && detailBo.level == 0) {
            // 特殊类型的群至少为1级
            detailBo.level = 1;
        }

        // When "tags" is absent, tags ends up null instead of the constructor's empty list. A tag
        // entry missing a key gets 0 or "" for that key.
        List<GroupTagInfo> groupTagInfos = null;
        if (jsonObject.optJSONArray("tags") != null) {
            groupTagInfos = new ArrayList<>();
            for (int i = 0; i < jsonObject.optJSONArray("tags").length(); i++) {

                GroupTagInfo groupTagInfo = new GroupTagInfo();
                groupTagInfo.tagId = jsonObject.optJSONArray("tags").optJSONObject(i).optInt("tagid");
                groupTagInfo.tagName = jsonObject.optJSONArray("tags").optJSONObject(i).optString("tagname");
                groupTagInfo.avatar = jsonObject.optJSONArray("tags").optJSONObject(i).optString("avatar");
                groupTagInfos.add(groupTagInfo);
            }
        }
        detailBo.tags = groupTagInfos;

        return detailBo;
    }

    /**
     * 把 source 的成员列表复制一份给 dest
     *
     * @param detailBo source
     * @param dest     dest
     * @return dest
     */
    public static GroupDetailBo copyMembers(GroupDetailBo detailBo, GroupDetailBo dest) {
        // Copies the list, not the UserInfo objects inside it. Both groups then share the same
        // member instances, but adding or removing in one list leaves the other list as it was.
        // The source's members must not be null.
        List<UserInfo> userInfos = new ArrayList<>();

        userInfos.addAll(detailBo.members);

        dest.members = userInfos;
        return dest;
    }

    /**
     * Type 1 is the only special type; fromJson uses this check to give such groups a minimum
     * level of 1.
     */
    public final boolean isSpecialType() {
        return type == 1;
    }

    /**
     * One @-mention entry: a user id and a timestamp, written to extra under the keys "uid" and
     * "timestamp" and parceled in that order.
     */
    public static final class AtMeInfo implements Parcelable {

        public String userId = "";
        public long timestamp;

        /**
         * Reads userId, then timestamp, the same order writeToParcel uses.
         */
        protected AtMeInfo(Parcel in) {
            userId = in.readString();
            timestamp = in.readLong();
        }

        @Override
        public final void writeToParcel(Parcel dest, int flags) {
            dest.writeString(userId);
            dest.writeLong(timestamp);
        }


        @Override
        public final int describeContents() {
            return 0;
        }

        public AtMeInfo() {
        }

        public static final Parcelable.Creator<AtMeInfo> CREATOR = new Parcelable.Creator<AtMeInfo>() {
            @Override
            public AtMeInfo createFromParcel(Parcel in) {
                return new AtMeInfo(in);
            }

            @Override
            public AtMeInfo[] newArray(int size) {
                return new AtMeInfo[size];
            }
        };

    }
}
