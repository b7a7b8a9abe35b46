/*
 * Mutable record of a user's profile, relation and last-message fields, with Parcel support, a
 * field-by-field copy, a factory from AccountInfo and equality keyed on userId. writeToParcel and
 * the Parcel constructor must list the same fields in the same order and with the same widths,
 * since the Parcel carries no field names. Fields left out of both, such as countryCode, isVip and
 * selfFlag, come back at their defaults after a round trip or a copy.
 */
package com.cmcm.letter.data;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.cmcm.user.account.AccountInfo;

public class UserInfo implements Parcelable {

	public String userInGroup;
	/**
	 * userId drives equals and hashCode, so changing it on an object already held in a HashSet or
	 * used as a map key makes it unreachable there.
	 */
	public String userId;
	public String userNickName;
	public String icon;
	public String lastMsg;
	public int role;
	public String ownerId;
	public String ownerIcon;
	public String extra;
	public int ridSendToSid;
	public int sidSendToSid;
	public long followTime;
	public boolean isFirseChat;
	public int lastMsgType;
	public long lastGiftTime;
	public int memberCount;
	public long lastMsgTime;
	public int userSex;
	public int verifyType;
	public int userType;
	public int level;
	public int followStatus;
	public int age;
	public int offOn;
	public int redDot;
	public int receivedGreetMsg;
	public boolean sendStrangerGT20;
	public boolean followOff;
	public boolean shouldInMajorPage;
	public String wornBadge;
	public int inbubble;
	public String primeGname;
	public String primeGavatar;
	public String primeFamilyId;
	public boolean isSer;
	public int inviteFlag;
	/** 扩展字段，随账号表和会话表存取 */
	public String extraStr1;
	public int extraInt1;
	public int extraInt2;
	public String userTag;
	public String countryCode;
	/** 会话状态，由ChatInfo带入 */
	public boolean onlyOneMsg;
	public int selfFlag;
	public int giftFlag;
	public boolean isVip;
	public boolean isAnonymous;
	public int index;
	public int priority;

	/**
	 * Most string fields start as empty strings rather than null and role starts at 100; the other
	 * numeric and boolean fields keep Java defaults, and countryCode, userTag and extraStr1 stay
	 * null.
	 */
	public UserInfo() {
		userInGroup = "";
		userId = "";
		userNickName = "";
		icon = "";
		lastMsg = "";
		role = 100;
		ownerId = "";
		ownerIcon = "";
		extra = "";
		ridSendToSid = 0;
		sidSendToSid = 0;
		lastMsgType = 0;
		wornBadge = "";
		primeGname = "";
		primeGavatar = "";
		primeFamilyId = "";
		inviteFlag = 0;
	}

	/**
	 * readString can return null, so a UserInfo rebuilt here may hold null strings where the
	 * no-argument constructor would give empty ones.
	 */
	protected UserInfo(Parcel in) {
		userInGroup = in.readString();
		userId = in.readString();
		userNickName = in.readString();
		icon = in.readString();
		userSex = in.readInt();
		verifyType = in.readInt();
		level = in.readInt();
		followStatus = in.readInt();
		lastMsgTime = in.readLong();
		lastMsg = in.readString();
		role = in.readInt();
		memberCount = in.readInt();
		userType = in.readInt();
		extra = in.readString();
		ownerId = in.readString();
		ownerIcon = in.readString();
		followTime = in.readLong();
		ridSendToSid = in.readInt();
		sidSendToSid = in.readInt();
		// isFirseChat travels as a full int, matching writeInt in writeToParcel, while the later
		// booleans travel as single bytes.
		isFirseChat = in.readInt() != 0;
		lastMsgType = in.readInt();
		lastGiftTime = in.readLong();
		age = in.readInt();
		offOn = in.readInt();
		redDot = in.readInt();
		receivedGreetMsg = in.readInt();
		sendStrangerGT20 = in.readByte() != 0;
		followOff = in.readByte() != 0;
		shouldInMajorPage = in.readByte() != 0;
		wornBadge = in.readString();
		inbubble = in.readInt();
		primeGname = in.readString();
		primeGavatar = in.readString();
		primeFamilyId = in.readString();
		isSer = in.readByte() != 0;
		inviteFlag = in.readInt();
		extraStr1 = in.readString();
		extraInt1 = in.readInt();
		extraInt2 = in.readInt();
		userTag = in.readString();
		// index and priority are read last; any new field must be appended at the same point here
		// and in writeToParcel.
		index = in.readInt();
		priority = in.readInt();
	}

	public static final Creator<UserInfo> CREATOR = new Creator<UserInfo>() {
		@Override
		public UserInfo createFromParcel(Parcel in) {
			return new UserInfo(in);
		}

		@Override
		public UserInfo[] newArray(int size) {
			return new UserInfo[size];
		}
	};

	/**
	 * Returns copy() instead of calling Object.clone, so no CloneNotSupportedException is actually
	 * thrown.
	 */
	public Object clone() throws CloneNotSupportedException {
		return copy();
	}

	/**
	 * Shallow copy: strings are shared references, and fields not assigned here keep the
	 * no-argument constructor's values.
	 */
	public UserInfo copy() {
		UserInfo info = new UserInfo();
		info.userInGroup = userInGroup;
		info.icon = icon;
		info.userNickName = userNickName;
		info.userSex = userSex;
		info.userId = userId;
		info.lastMsg = lastMsg;

		info.followStatus = followStatus;
		info.lastMsgTime = lastMsgTime;
		info.level = level;
		info.verifyType = verifyType;
		info.role = role;
		info.memberCount = memberCount;
		info.userType = userType;
		info.extra = extra;
		info.ownerId = ownerId;
		info.ownerIcon = ownerIcon;
		info.followTime = followTime;
		info.ridSendToSid = ridSendToSid;
		info.sidSendToSid = sidSendToSid;
		info.isFirseChat = isFirseChat;
		info.lastMsgType = lastMsgType;
		info.lastGiftTime = lastGiftTime;
		info.age = age;
		info.offOn = offOn;
		info.redDot = redDot;
		info.receivedGreetMsg = receivedGreetMsg;
		info.sendStrangerGT20 = sendStrangerGT20;
		info.followOff = followOff;
		info.shouldInMajorPage = shouldInMajorPage;
		info.wornBadge = wornBadge;
		info.inbubble = inbubble;
		info.primeGavatar = primeGavatar;
		info.primeGname = primeGname;
		info.primeFamilyId = primeFamilyId;
		info.isSer = isSer;
		info.inviteFlag = inviteFlag;
		info.extraStr1 = extraStr1;
		info.extraInt1 = extraInt1;
		info.extraInt2 = extraInt2;
		info.userTag = userTag;
		info.index = index;
		info.priority = priority;
		return info;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(userInGroup);
		dest.writeString(userId);
		dest.writeString(userNickName);
		dest.writeString(icon);
		dest.writeInt(userSex);
		dest.writeInt(verifyType);
		dest.writeInt(level);
		dest.writeInt(followStatus);
		dest.writeLong(lastMsgTime);
		dest.writeString(lastMsg);
		dest.writeInt(role);
		dest.writeInt(memberCount);
		dest.writeInt(userType);
		dest.writeString(extra);
		dest.writeString(ownerId);
		dest.writeString(ownerIcon);
		dest.writeLong(followTime);
		dest.writeInt(ridSendToSid);
		dest.writeInt(sidSendToSid);
		// Cast to byte but written with writeInt, so it takes an int slot and is read back with
		// readInt.
		dest.writeInt((byte) (isFirseChat ? 1 : 0));
		dest.writeInt(lastMsgType);
		dest.writeLong(lastGiftTime);
		dest.writeInt(age);
		dest.writeInt(offOn);
		dest.writeInt(redDot);
		dest.writeInt(receivedGreetMsg);
		dest.writeByte((byte) (sendStrangerGT20 ? 1 : 0));
		dest.writeByte((byte) (followOff ? 1 : 0));
		dest.writeByte((byte) (shouldInMajorPage ? 1 : 0));
		dest.writeString(wornBadge);
		dest.writeInt(inbubble);
		dest.writeString(primeGname);
		dest.writeString(primeGavatar);
		dest.writeString(primeFamilyId);
		dest.writeByte((byte) (isSer ? 1 : 0));
		dest.writeInt(inviteFlag);
		dest.writeString(extraStr1);
		dest.writeInt(extraInt1);
		dest.writeInt(extraInt2);
		dest.writeString(userTag);
		dest.writeInt(index);
		dest.writeInt(priority);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public boolean equals(Object o) {
		// Two UserInfo objects with non-null userId are equal when the ids match, e.g. two copies
		// of id 42 with different nicknames are equal; a null userId falls back to identity.
		if (o == null) {
			return false;
		}
		if (o instanceof UserInfo) {
			if (this.userId != null) {
				return this.userId.equals(((UserInfo)o).userId);
			}
		} else {
			return false;
		}
		return super.equals(o);
	}

	@Override
	public int hashCode() {
		// Consistent with equals: hashes by userId when present, by identity otherwise.
		return this.userId == null ? super.hashCode() : this.userId.hashCode();
	}

	public static UserInfo fromAccountInfo(AccountInfo accountInfo) {
		if (accountInfo == null) {
			return null;
		}
		UserInfo userInfo = new UserInfo();
		userInfo.userId = accountInfo.userId;
		// followStatus becomes 50008 when isSerOn() is true and the account's relation otherwise;
		// level is taken from createTime cast to int.
		userInfo.followStatus = accountInfo.isSerOn() ? 50008 : accountInfo.relation;
		userInfo.icon = accountInfo.face;
		userInfo.level = (int) accountInfo.createTime;
		userInfo.userNickName = accountInfo.nickname;
		userInfo.verifyType = accountInfo.isVerified;
		// sex is parsed outside any try, so a non-numeric value throws NumberFormatException to
		// the caller, whereas a bad age is printed and leaves age at 0.
		userInfo.userSex = Integer.parseInt(accountInfo.sex);

		userInfo.wornBadge = accountInfo.wornBadge;
		userInfo.isSer = accountInfo.isSerOn();
		userInfo.inviteFlag = accountInfo.showInvite;
		if (!TextUtils.isEmpty(accountInfo.age)) {
			try {
				userInfo.age = Integer.parseInt(accountInfo.age);
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}
		}
		return userInfo;
	}

	@Override
	public String toString() {
		// Covers the fields up to isSer; later fields such as inviteFlag, userTag, index and
		// priority are not printed.
		return "UserInfo{" +
				"userInGroup='" + userInGroup + '\'' +
				", userId='" + userId + '\'' +
				", userNickName='" + userNickName + '\'' +
				", icon='" + icon + '\'' +
				", userSex=" + userSex +
				", verifyType=" + verifyType +
				", level=" + level +
				", followStatus=" + followStatus +
				", lastMsgTime=" + lastMsgTime +
				", lastMsg='" + lastMsg + '\'' +
				", role=" + role +
				", memberCount=" + memberCount +
				", ownerId='" + ownerId + '\'' +
				", ownerIcon='" + ownerIcon + '\'' +
				", userType=" + userType +
				", extra='" + extra + '\'' +
				", followTime=" + followTime +
				", ridSendToSid=" + ridSendToSid +
				", sidSendToSid=" + sidSendToSid +
				", isFirseChat=" + isFirseChat +
				", lastMsgType=" + lastMsgType +
				", sendStrangerGT20=" + sendStrangerGT20 +
				", lastGiftTime=" + lastGiftTime +
				", age=" + age +
				", offOn=" + offOn +
				", redDot=" + redDot +
				", receivedGreetMsg=" + receivedGreetMsg +
				", followOff=" + followOff +
				", shouldInMajorPage=" + shouldInMajorPage +
				", worn_badge='" + wornBadge + '\'' +
				", inbubble=" + inbubble +
				", prime_gname='" + primeGname + '\'' +
				", prime_gavatar='" + primeGavatar + '\'' +
				", prime_family_id='" + primeFamilyId + '\'' +
				", isSer='" + isSer + '\'' +
				'}';
	}
}
