/*
 * Base entry of a conversation list. It wraps a UserInfo and stores list data in that object's
 * fields through setters, such as the unread count in redDot and the last-message time in
 * lastMsgTime. compareTo defines the order MsgData.sortMessages uses: higher msgType first, then a
 * special group, then group entries with push flag 1, then newest first. Subclasses fix the user
 * id and kind for built-in entries.
 */
package com.cmcm.letter.view.BO;

import android.text.TextUtils;

import com.cmcm.letter.data.UserInfo;
import com.cmcm.letter.util.LetterDispatcher;
import com.cmcm.user.account.AccountManager;

public class MsgBO implements Comparable {

    // 消息类型, 值大的排在前面
    protected int msgType = 0;


    /**
     * pos is only stored and returned; it plays no part in ordering.
     */
    protected int pos = 0;

    public MsgBO() {
    }

    /**
     * The special group is the one whose id equals LetterDispatcher's current group detail id.
     * When that detail or its id is empty, the account's primeFamilyId is used instead. After
     * that, only group entries (userType 4) are checked for push flag 1. For example, with equal
     * msgType and no special group, an entry whose group has flag 1 returns -1 against one without
     * the flag and sorts ahead of it. The cast throws ClassCastException for any object that is
     * not a MsgBO.
     */
    public int compareTo(Object o) {
        MsgBO other = (MsgBO) o;
        {
            if (msgType > other.msgType) {
                return -1;
            }

            if (msgType < other.msgType) {
                return 1;
            }
            boolean isSelfGroup = false;
            boolean isCurrentGroup = false;
            GroupDetailBo curGroupInfo =
                    LetterDispatcher.getInstance().getGroupDetail();
            if (curGroupInfo != null && curGroupInfo.userInfo != null && !TextUtils.isEmpty(curGroupInfo.userInfo.userId)) {
                isSelfGroup = curGroupInfo.userInfo.userId.equals(user.userId);
                isCurrentGroup = curGroupInfo.userInfo.userId.equals(other.user.userId);
            } else {
                isSelfGroup = AccountManager.getInstance().getCurrentAccount().primeFamilyId != null &&
                        AccountManager.getInstance().getCurrentAccount().primeFamilyId.equals(user.userId);
                isCurrentGroup = AccountManager.getInstance().getCurrentAccount().primeFamilyId != null &&
                        AccountManager.getInstance().getCurrentAccount().primeFamilyId.equals(other.user.userId);
            }
            // The special group outranks everything except msgType, before push flags or time are
            // looked at.
            if (isSelfGroup) {
                return -1;
            } else if (isCurrentGroup) {
                return 1;
            } else {
                boolean isSelfTopChat = false;
                boolean isOtherTopChat = false;
                if (user.userType == 4) {
                    Integer flag = LetterDispatcher.getInstance().getPushFlag(user.userId);
                    isSelfTopChat = (flag != null && flag == 1);
                }

                if (other.user.userType == 4) {
                    Integer isGroupTopChat =
                            LetterDispatcher.getInstance().getPushFlag(other.user.userId);
                    isOtherTopChat = (isGroupTopChat != null && isGroupTopChat == 1);
                }

                if (isSelfTopChat && !isOtherTopChat) {
                    return -1;
                } else if (!isSelfTopChat && isOtherTopChat) {
                    return 1;
                }
            }
            // 按时间降序排列，最晚的消息会显示在列表的顶部
            return compareByTime(other);
        }
    }

    /**
     * The no-argument constructor keeps this fresh UserInfo, so the setters work at once. The
     * two-argument constructor stores the caller's object, so the setters then change that object
     * in place.
     */
    public UserInfo user = new UserInfo();
    public MsgBO(UserInfo user,int pos) {
        this.user = user;
        this.pos = pos;
    }
    public final void setUserStatus(int status) {
        user.inviteFlag = status;
    }

    public final void setMsgType(int msgType) {
        this.msgType = msgType;
    }

    public final void setUserTime(long lastMsgTime) {
        user.lastMsgTime = lastMsgTime;
    }

    public final void setUserBlocked(boolean blocked) {
        user.shouldInMajorPage = blocked;
    }

    public final void setUserCount(int count) {
        user.lastMsgType = count;
    }

    public final void setUserExtra(String lastMsg) {
        user.lastMsg = lastMsg;
    }

    public final int getPos() {
        return pos;
    }

    public final int getUnreadCount() {
        return user.redDot;
    }

    public final void setUnreadCount(int count) {
        user.redDot = count;
    }

    public final void setPos(int pos) {
        this.pos = pos;
    }

    public final void setUserId(String o) {
        user.userId = o;
    }

    public final void setUserSource(int o) {
        user.followStatus = o;
    }

    public final void setUserKind(int o) {
        user.userType = o;
    }

    /**
     * The later lastMsgTime comes first: times 200 and 100 give -1, so the entry with 200 is
     * listed above. Equal times give 0, and Collections.sort, being stable, keeps such entries in
     * their current order.
     */
    public final int compareByTime(MsgBO other) {

        if (user.lastMsgTime > other.user.lastMsgTime) {
            return -1;
        } else if (user.lastMsgTime == other.user.lastMsgTime) {
            return 0;
        } else {
            return 1;
        }
    }
}
