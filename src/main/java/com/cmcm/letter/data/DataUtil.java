/*
 * Builds debug log lines and hyphen-joined string keys that identify messages from their sender,
 * type and timestamps; every method is static and keeps no state.
 */
package com.cmcm.letter.data;

import com.cmcm.letter.message.rong.BaseMsg;
import com.cmcm.live.utils.CommonConflict;
import com.ralviria.recordlib.service.util.LogHelper;

public class DataUtil {
	public static final String TAG = "letter " + DataUtil.class.getSimpleName();

	/**
	 * The detailed userInfo fields go into the log only when CommonConflict.isDebug is set;
	 * otherwise just s is logged, even when userInfo is given.
	 */
	public static void logUserInfo(String s, final UserInfo userInfo) {
		if (CommonConflict.isDebug) {
			String message = s;
			if (userInfo != null) {
				message = String.format("[%s] userId[%s] nickName[%s] sex[%d] icon[%s] follow[%d]",
						s, userInfo.userId, userInfo.userNickName, userInfo.userSex, userInfo.icon, userInfo.followStatus);
			}
			LogHelper.d(TAG, message);
		} else {
			LogHelper.d(TAG, s);
		}
	}

    public static String baseMsgKey(final BaseMsg msg) {
        if (msg == null) {
            return "";
        }
        return msg.sid + "-" + msg.type + "-" + msg.time + "-" + msg.localTime;
    }

	/**
	 * Only msg itself is null-checked; msg.userInfo and msg.baseMessage are dereferenced directly,
	 * so both must be non-null.
	 */
	public static String pureMsgKey(final DataController.PureMsg msg) {
		if (msg == null) {
			return "";
		}
		return msg.msgType + "-" + msg.userInfo.userId + "-"
				+ msg.baseMessage.type + "-" + msg.baseMessage.msgLocalTime + "-" + msg.baseMessage.msgOnlineTime;
	}

	/**
	 * Null arguments become the text null, e.g. userId u1 with a null baseMessage gives
	 * u1-null-null-null.
	 */
	public static String describeMessage(final UserInfo userInfo, final BaseMessage baseMessage) {
		String userId = "null";
		if (userInfo != null) {
			userId = userInfo.userId;
		}
		String pref = "null";
		String msgFrom = "null";
		String msgTo = "null";
		if (baseMessage != null) {
			pref = "" + baseMessage.type;
			msgFrom = "" + baseMessage.msgLocalTime;
			msgTo = "" + baseMessage.msgOnlineTime;
		}
		return userId + "-" + pref + "-" + msgFrom + "-" + msgTo;
	}
}
