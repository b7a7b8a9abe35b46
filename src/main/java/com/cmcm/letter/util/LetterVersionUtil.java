/*
 * Holds the static version values, plus the checks that decide whether a letter row may be shown
 * and whether a message type fits a chat kind. LetterUtil stamps versionB and versionC onto
 * outgoing messages. In isShowableMessage, versionA is the ceiling a row's version must not
 * exceed. The three image-text checks delegate to LetterSysMsgContent's type tables.
 */
package com.cmcm.letter.util;

import android.text.TextUtils;

import com.cmcm.letter.message.rong.GroupMsg;
import com.cmcm.letter.message.rong.LetterMsg;
import com.cmcm.letter.message.rong.LetterSysMsgContent;
import com.cmcm.letter.view.chat.LetterChatInfo;

/**
 * 专门放置具体版本判断块的工具类.
 */
public class LetterVersionUtil {
	/**
	 * These fields are public, static and mutable, so any assignment affects every later check and
	 * outgoing message.
	 */
	public static int versionA = 1 ;
	public static int versionB = 1;
	public static int versionC = 1;
	public static boolean flagD = false;
	public static boolean flagE = false;
	public static boolean isVersionBAtLeast(int version) {
		return versionB >= version;
	}

	/**
	 * 是否版本大于等于version
	 */
	public static boolean isVersionAAtLeast(int version) {
		return versionA >= version;
	}

	/**
	 * Only the four fixed sender ids pass. For them the value must lie in 1 to 7, so 0 or 8 fails.
	 */
	public static boolean isValidLevel(String uid, int level) {
		if (  !TextUtils.equals(uid, "1") &&
				!TextUtils.equals(uid, "790648249609879552") &&
				!TextUtils.equals(uid, "790643910363185152") &&
				!TextUtils.equals(uid, "790647015033274368")
		){
			return false;
		}

		return level > 0 && level <= 7;

	}

	public static boolean isShowableMessage(LetterChatInfo chatInfo) {
		if (chatInfo == null) {
			return false;
		}

		if (!isVersionAAtLeast(chatInfo.version)) {
			return false;
		}

		// The message type is passed as the level, so only types 1 to 7 from the four ids get past
		// this check; type 39, for example, returns false.
		if(!isValidLevel(chatInfo.sid, chatInfo.type)) {
			return false;
		}

		if (chatInfo.type == 6) {
			if (chatInfo.rectImageAndText == null) {
				return false;
			}

			return isSystemRectImageText(chatInfo.rectImageAndText.type);
		} else if (chatInfo.type == 7) {
			if (chatInfo.roundImageAndText == null) {
				return false;
			}

			return isSystemRoundImageText(chatInfo.roundImageAndText.type);
		}

		return true;
	}

	public static boolean isSystemImageText(int type) {
		if (LetterSysMsgContent.TypeSystemImageText.isImageTextType(type)) {
			return true;
		}

		return false;
	}

	public static boolean isSystemRectImageText(int type) {
		if (LetterSysMsgContent.TypeSystemRectImageAndText.isRectImageAndTextType(type)) {
			return true;
		}

		return false;
	}

	public static boolean isSystemRoundImageText(int type) {
		if (LetterSysMsgContent.TypeSystemRoundImageAndText.isRoundImageAndTextType(type)) {
			return true;
		}

		return false;
	}

	public static boolean isMsgTypeValid(int chatType, int msgType) {
		// Chat kind 1 checks single-chat types and kind 4 checks group types; any other kind is
		// invalid.
		if (chatType == 1) {
			return  LetterMsg.isLetterType(msgType);
		} else if (chatType == 4) {
			return  GroupMsg.isGroupType(msgType);
		}

		return false;
	}
}
