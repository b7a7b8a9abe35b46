/*
 * Implements group chat messages, whose types lie in an inclusive range checked by isGroupType and
 * isSendable. receiveMessage lets BaseMsg stamp times and display text, drops three special types
 * when their checks fail, and rewrites content for system types. It then hands the message to each
 * registered receiver, queues it for storage, pushes a notification and records @-mentions of the
 * current user. The sending side persists each step through DataController and reports progress
 * codes to the registered senders, while type 1048587 is only stored with request 66.
 */
package com.cmcm.letter.message.rong;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.cm.common.runtime.ApplicationDelegate;
import com.cmcm.letter.data.DataController;
import com.cmcm.letter.data.UserInfo;
import com.cmcm.letter.util.LetterDispatcher;
import com.cmcm.letter.view.BO.GroupDetailBo;
import com.cmcm.letter.view.chat.LetterChatMessageHandler;
import com.cmcm.letter.view.ui.FamilyPrivilegeConfig;
import com.cmcm.livesdk.R;
import com.cmcm.report.GroupReport;
import com.cmcm.user.account.AccountInfo;
import com.cmcm.user.account.AccountManager;
import com.google.gson.JsonObject;

import io.rong.imlib.model.Message;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class GroupMsg extends BaseMsg {
    /** 群资料的extra，构造消息时从群信息带入 */
    public String groupExtra;
    public boolean needModifyLastUserInfo;
    // 群消息区间检测最小值
    protected static int minType = 1048577;
    // 群消息区间检测最大值
    protected static int maxType = 1048617;

    public GroupMsg() {
    }

    protected GroupMsg(Parcel in) {
        super(in);
    }

    @Override
    public final void receiveMessage(Message message) {
        super.receiveMessage(message);
        boolean valid = true;

        // 创建家族的消息只有创建者本人接收
        if (type == 1048608) {
            AccountInfo accountInfo = AccountManager.getInstance().getCurrentAccount();
            if (accountInfo == null || TextUtils.isEmpty(accountInfo.userId)) {
                valid = false;
            } else {
                // The creator's uid is parsed from extra and compared with the signed-in account,
                // and the family creation is reported only on a match.
                String createrUidString = MessageTools.parseUid(extra);
                valid = accountInfo.userId.equals(createrUidString);

                if (valid) {
                    GroupReport.reportFamilyCreate(gid, "", gname, "", 1);
                }
            }
        } else if (type == 1048611) {
            // Kept only when the dispatcher counts gid among the user's own groups.
            valid = LetterDispatcher.getInstance().isSelfGroup(gid);
        } else if (type == 1048613) {
            // Kept only when extra carries a level that FamilyPrivilegeConfig accepts; the content
            // is then replaced with the upgrade text.
            if (GroupMsg.hasFamilyPrivilege(extra)) {
                content = ApplicationDelegate.getContext().getString(R.string.family_upgrade_msg_content);
            } else {
                valid = false;
            }
        }

        if (!valid) {
            return;
        }

        Integer groupStatus = LetterDispatcher.getInstance().getReceiveFlag(gid);

        // With no receiver list, the message is neither queued for storage nor notified.
        if (receivers == null) {
            return;
        }
        // 此类消息直接入库，不分发给接收者
        if (type == 1048587) {
            DataController.getInstance().sendRequest(this, 66);
            return;
        }

        if (type == 1048616 || type == 1048617) {
            content = ApplicationDelegate.getContext().getString(R.string.family_activity);
        }
        // Defaults to 2 when the list is empty; otherwise the last receiver's return wins, so
        // receivers returning 1 then 2 give 2.
        int filterCode = 2;
        boolean isFamilyUpgrade = false;
        synchronized (receivers) {
            for (LetterDispatcher.LetterReceiver receiver : receivers) {
                if (groupStatus != null) {
                    groupStatus.intValue();
                }
                // These rewrites run inside the loop, once per receiver, so with an empty list the
                // system texts and the cleared sid are never applied before storage.
                if (type == 1048608) {
                    content = ApplicationDelegate.getContext().getString(R.string.create_kingdom,
                            AccountManager.getInstance().getCurrentAccount().nickname);
                    sid = "";
                } else if (type == 1048609) {
                    content = ApplicationDelegate.getContext().getString(R.string.create_kingdom_success, uname);
                    sid = "";
                    // 更新 prime 和 type
                    JsonObject extraObj = new JsonObject();
                    if (TextUtils.isEmpty(AccountManager.getInstance().getCurrentAccount().primeFamilyId)) {
                        extraObj.addProperty("prime", 1);
                    }
                    extraObj.addProperty("type", 1);
                    GroupDetailBo extraGroupData = new GroupDetailBo();
                    UserInfo u = new UserInfo();
                    u.userId = gid;
                    u.userInGroup = gid;
                    u.lastMsg = content;
                    // Needs a numeric time, which receiveMessage sets from the sent time when that
                    // is nonzero.
                    u.lastMsgTime = Long.parseLong(time);
                    u.userType = 4;
                    u.lastMsgType = type;
                    u.wornBadge = wornBadge;
                    u.inbubble = inBubble;
                    u.icon = gicon;
                    u.extra = extraObj.toString();
                    extraGroupData.userInfo = u;

                    extraGroupData.parseExtraInfo();
                    // Sets the shield flag 1 for the group id, pushes the detail to the dispatcher
                    // only when parsing yields prime 1, and always saves it through
                    // DataController.
                    LetterDispatcher.getInstance().setShieldFlag(extraGroupData.userInfo.userId, 1);
                    if (extraGroupData.prime == 1) {
                        LetterDispatcher.getInstance().updateGroupDetail(extraGroupData);
                    }
                    DataController.getInstance().updateGroupDetail(extraGroupData);
                } else if (type == 1048610) {
                    content = ApplicationDelegate.getContext().getString(R.string.group_beam_bonus_receive);
                } else if (type == 1048611) {
                    content = ApplicationDelegate.getContext().getString(R.string.kingdom_letter_box_title);
                    sid = "";
                } else if (type == 1048614) {
                    content = ApplicationDelegate.getContext().getString(R.string.family_daily);
                }
                filterCode = receiver.onGroupMsg(this);
                // If any receiver is a LetterChatMessageHandler, the upgrade gid is not saved by
                // the check after the loop.
                if (receiver instanceof LetterChatMessageHandler) {
                    isFamilyUpgrade = true;
                }
            }
            if (type == 1048613 && !isFamilyUpgrade) {
                LetterDispatcher.getInstance().saveFamilyUpgradeGid(gid);
            }
        }

        // Queued with the final filterCode and the codes 2 and 262, then pushed as a notification.
        DataController.getInstance().enqueueReceive(new DataController.PureMsg(this, filterCode, 2, 262));
        LetterDispatcher.getInstance().pushGroupNotification(this);

        // Mentions are recorded only when filterCode is 2. atAll takes precedence; otherwise one
        // match of the current user id in atUserIds is enough, and the loop breaks so addAtMeInfo
        // runs once.
        if (filterCode == 2) {
            // 是否被@
            if (atAll) {
                addAtMeInfo();
            } else if (atUserIds != null && atUserIds.size() != 0) {
                for (String uid : atUserIds) {
                    if (TextUtils.equals(uid, AccountManager.getInstance().getUserId())) {
                        addAtMeInfo();
                        break;
                    }
                }
            }
        }
    }

    /**
     * Both ends count: 1048577 and 1048617 are group types, and 1048618 is not.
     */
    public static boolean isGroupType(int type1) {
        return type1 >= minType && type1 <= maxType;
    }

    @Override
    public final boolean isSendable() {
        return type >= minType && type <= maxType;
    }

    @Override
    public final void bindUser(UserInfo userInfo, boolean shared) {
        // Type 1048587 is stored through request 66 and skips the send queue and senders; shared
        // is not used.
        if (type == 1048587) {
            DataController.getInstance().sendRequest(this, 66);
            return;
        }

        // Queued with code 263, then announced to every sender with the same code.
        DataController.getInstance().enqueueSend(new DataController.PureMsg(this, 1, 1, 263));

        if (senders == null || senders.size() == 0) {
            return;
        }
        synchronized (senders) {
            for (LetterDispatcher.LetterSender sender : senders) {
                sender.onGroupProgress(this, 263);
            }
        }
    }

    @Override
    public final void send() {
        if (type == 1048587) {
            return;
        }
        // Long.valueOf throws NumberFormatException on a non-numeric time, so time must hold
        // digits before this runs.
        DataController.getInstance().updateMsgState(4, sid, localTime, Long.valueOf(time),
                localTime, content, 262, null);

        if (senders == null || senders.size() == 0) {
            return;
        }
        synchronized (senders) {
            for (LetterDispatcher.LetterSender sender : senders) {
                sender.onGroupProgress(this, 262);
            }
        }
    }

    @Override
    public final void setSendState(int resultCode) {
        // Stores resultCode with the message but tells every sender 261 whatever that code is;
        // type 1048587 is skipped entirely.
        if (type == 1048587) {
            return;
        }
        // 更新消息入库
        DataController.getInstance().updateMsgState(4, sid, localTime, Long.valueOf(time), localTime,
                content, resultCode, null);
        if (senders == null || senders.size() == 0) {
            return;
        }
        // 通知发送方
        synchronized (senders) {
            for (LetterDispatcher.LetterSender sender : senders) {
                sender.onGroupProgress(this, 261);
            }
        }
    }

    // 添加@关系人
    private void addAtMeInfo() {
        // Looks up the group's stored info asynchronously by gid with type 4, and does nothing
        // when no record comes back.
        DataController.getInstance().queryUserInfo(gid, 4,
                new DataController.DataControllCb() {
                    @Override
                    public void onUserInfo(int seq, UserInfo result, String errorMsg) {
                        if (result == null) {
                            return;
                        }

                        GroupDetailBo groupDetail = new GroupDetailBo();
                        groupDetail.userInfo = result;
                        groupDetail.parseExtraInfo();

                        // Keeps at most one entry per sender: if sid is already listed, the method
                        // returns without saving. Otherwise a new entry timestamped from time is
                        // appended and the detail is saved.
                        List<GroupDetailBo.AtMeInfo> lastList = groupDetail.atMeList;
                        // 去重过滤
                        for (int i = 0; i < lastList.size(); i++) {
                            if (TextUtils.equals(sid, lastList.get(i).userId)) {
                                return;
                            }
                        }

                        GroupDetailBo.AtMeInfo newAtMe = new GroupDetailBo.AtMeInfo();
                        newAtMe.userId = sid;
                        newAtMe.timestamp = Long.parseLong(time);
                        lastList.add(newAtMe);
                        groupDetail.atMeList = lastList;
                        DataController.getInstance().updateGroupDetail(groupDetail);
                    }
                });
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Only base fields are written, so groupExtra and needModifyLastUserInfo come back as null
        // and false after unparceling.
        super.writeToParcel(dest, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Rebuilds a GroupMsg through the Parcel constructor, which reads what writeToParcel wrote.
     */
    public static final Parcelable.Creator<GroupMsg> CREATOR = new Parcelable.Creator<GroupMsg>() {
        @Override
        public GroupMsg createFromParcel(Parcel in) {
            return new GroupMsg(in);
        }

        @Override
        public GroupMsg[] newArray(int size) {
            return new GroupMsg[size];
        }
    };

    public static int getLevel(String extra) {
        // Returns -1 for empty extra, malformed JSON or a missing level; extra {"level":3} gives
        // 3.
        int level = -1;
        if (!TextUtils.isEmpty(extra)) {
            try {
                JSONObject root = new JSONObject(extra);
                level = root.optInt("level", -1);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return level;
    }

    public static boolean hasFamilyPrivilege(String extra) {
        // A level of -1 from getLevel is passed on to FamilyPrivilegeConfig like any other value.
        int level = getLevel(extra);
        return FamilyPrivilegeConfig.isValidLevel(level);
    }
}
