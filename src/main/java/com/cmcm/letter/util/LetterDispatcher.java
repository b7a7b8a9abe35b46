/*
 * Acts as the single hub for in-app messaging. Incoming IM messages are routed by content type to
 * EventBus, to registered LetterReceiver objects, or to a BaseMsg's own receiveMessage handling.
 * Outgoing messages leave either through the IM delegate in sendMessage and sendRongMessage or as
 * HTTP requests in sendLetter and sendGiftMessage. Shared state includes the receiver and sender
 * lists, each guarded by locking the list itself, and the per-target flag maps behind synchronized
 * accessors. It also holds pendingMsgs, which lets a send in progress be flagged as cancelled, a
 * fixed-size queue of send timestamps for rate limiting, and the cached group detail. Notification
 * helpers decide, after a series of gate checks, whether to raise a system notification for a
 * letter, group or system message.
 */
package com.cmcm.letter.util;

import android.text.TextUtils;
import android.widget.Toast;

import com.cm.common.common.AsyncActionCallback;
import com.cm.common.http.HttpManager;
import com.cm.common.run.MainThreadHandler;
import com.cm.common.runtime.ApplicationDelegate;
import com.cm.common.util.NetworkUtil;
import com.cm.common.util.ToastUtils;
import com.cm.crash.ServiceConfigManager;
import com.cm.kinfoc.BaseTracer;
import com.cm.kinfoc.base.DualTracerImpl;
import com.cmcm.dynamic.presenter.NoticePresenter;
import com.cmcm.dynamic.presenter.bo.FeedBO;
import com.cmcm.game.match.message.GameMatchMessage;
import com.cmcm.game.trivia.message.CatchDollPayCallBackContent;
import com.cmcm.game.trivia.message.TriviaUserInviteContent;
import com.cmcm.letter.Presenter.GroupPresenter;
import com.cmcm.letter.Presenter.MsgPresenter;
import com.cmcm.letter.Presenter.util.MessageConst;
import com.cmcm.letter.data.DataController;
import com.cmcm.letter.data.DataUtil;
import com.cmcm.letter.data.UserInfo;
import com.cmcm.letter.message.GroupStatementMessage;
import com.cmcm.letter.message.SendLetterMessage;
import com.cmcm.letter.message.rong.BaseMsg;
import com.cmcm.letter.message.rong.GroupMsg;
import com.cmcm.letter.message.rong.GroupTxtMsgContent;
import com.cmcm.letter.message.rong.LetterMsg;
import com.cmcm.letter.message.rong.LetterSysMsgContent;
import com.cmcm.letter.message.rong.LetterTxtMsgContent;
import com.cmcm.letter.message.rong.MessageTools;
import com.cmcm.letter.message.rong.notification.BaseNotificationMsgContent;
import com.cmcm.letter.view.BO.FamilyActContent;
import com.cmcm.letter.view.BO.GroupDetailBo;
import com.cmcm.letter.view.chat.LetterChatInfo;
import com.cmcm.letter.view.chat.LetterChatMessageHandler;
import com.cmcm.live.utils.CommonConflict;
import com.cmcm.livesdk.CalvaTraClient;
import com.cmcm.livesdk.R;
import com.cmcm.shortvideo.presenter.NormalVidInfo;
import com.cmcm.shortvideo.presenter.VidInfo;
import com.cmcm.user.account.AccountInfo;
import com.cmcm.user.account.AccountManager;
import com.cmcm.user.bag.EffectListManager;
import com.cmcm.user.bag.message.BagProduceInvalidMsg;
import com.cmcm.user.follow.manager.FollowRemindManager;
import com.cmcm.util.BugReportUtil;
import com.cmcm.util.CloudConfigDefine;
import com.cmcm.util.LogUtils;
import com.ralviria.recordlib.service.util.LogHelper;
import com.torrovex.cmvideo.chat.gift_v2.SendGiftMessageV2;
import com.torrovex.cmvideo.chat.msgcontent.CastleOrderNotifyMsgContent;
import com.torrovex.cmvideo.chat.msgcontent.ChargePrizeMsgContent;
import com.torrovex.cmvideo.chat.msgcontent.ChestKeyMsgContent;
import com.torrovex.cmvideo.chat.msgcontent.ConstelCardMsgContent;
import com.torrovex.cmvideo.chat.msgcontent.FirstGiftUserMsgContent;
import com.torrovex.cmvideo.chat.msgcontent.SittingRewardMsgContent;
import com.torrovex.cmvideo.chat.msgcontent.TopFansRankMsgContent;
import com.torrovex.cmvideo.chat.msgcontent.UserFirstFollowMsgContent;
import com.torrovex.cmvideo.chat.msgcontent.UserGoldChangeMsgContent;
import com.torrovex.cmvideo.chat.msgcontent.UserRefreshSwitchMsgContent;
import com.torrovex.cmvideo.chat.msgcontent.VidSucMsgContent;
import com.torrovex.cmvideo.chat.vcall.sevencontrol.invite.InviteVcallReport;
import com.torrovex.cmvideo.chat.wordcheck.WordChecker;
import com.calvatra.immsgmodel.ExpUpdateMsgContent;
import com.calvatra.imutil.IMManager;

import de.greenrobot.event.EventBus;

import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.MentionedInfo;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.message.ImageMessage;
import io.rong.message.VoiceMessage;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 此类负责处理IM管理.
 */
public class LetterDispatcher {
    /**
     * Besides tagging, this string is the monitor getInstance synchronizes on, so reassigning it
     * would change which lock guards singleton creation.
     */
    public static String logTag = "LetterDispatcher";
    /**
     * Created lazily by getInstance under the logTag lock.
     */
    private static LetterDispatcher instance;
    //hashmap记录状态
    private HashMap<String, Integer> receiveFlags = new HashMap<>();
    /**
     * Group id to a value of 0 or 1, taken from GroupDetailBo.top via setPushFlag; each accepted
     * write posts a message-list refresh.
     */
    private HashMap<String, Integer> pushFlags = new HashMap<>();
    /**
     * User id to a value of 0 or 1, written only through setShieldFlag.
     */
    private HashMap<String, Integer> shieldFlags = new HashMap<>();

    /**
     * Read and written only through the synchronized setReady/isReady pair.
     */
    private boolean ready;
    /**
     * Starts as an empty detail object; updateGroupDetail replaces it and isSelfGroup, updateTop,
     * getGroupRole and getCurrentGroupId read it.
     */
    private GroupDetailBo groupDetail = new GroupDetailBo();

    /**
     * Filled from the group statement response in fetchGroupStatement; while it is 0,
     * isIntervalElapsed lets every own-group send trigger a new statement request.
     */
    public long minIntervalSeconds = 0; //群申明间隔限制, 0 表示不检查
    /**
     * Wall-clock milliseconds of the last successful statement response, not of the request
     * itself.
     */
    public long lastRequestTime = 0; //记录上次群申明拉取时间
    /**
     * Example: interval 30 and last response 29,900 ms ago gives 29,900 / 1000 = 29 by integer
     * division, 29 >= 30 is false, so no fetch; at 30,000 ms it becomes true.
     */
    public final boolean isIntervalElapsed() {
        if (minIntervalSeconds == 0) {
            return true;
        } else {
            return ((System.currentTimeMillis() - lastRequestTime) / 1000 >= minIntervalSeconds);
        }
    }
    /**
     * On status 1 the callback unboxes data as a Long, so the request must return a non-null Long
     * on success; any other status leaves both fields untouched, so the next own-group send asks
     * again.
     */
    private void fetchGroupStatement(final String gid) {
        GroupStatementMessage msg = new GroupStatementMessage(
                gid, new AsyncActionCallback() {
            @Override
            public final void onResult(int status, Object data) {
                if (status == 1) {
                    minIntervalSeconds = (Long)data;
                    lastRequestTime = System.currentTimeMillis();
                }
            }
        });
        HttpManager.getInstance().send(msg);
    }

    /**
     * 收到 RongIM 消息后，按类型分发处理
     */
    public final void dispatchMessage(final Message message) {
        // Notification contents get the receivers list injected before onReceiveGroupNotification,
        // so the content can call back into the same receivers while it is handled; it is saved
        // only after that handling returns.
        if (message.getContent() instanceof BaseNotificationMsgContent) {
            BaseNotificationMsgContent groupNotificationMessage = (BaseNotificationMsgContent) message.getContent();
            groupNotificationMessage.setGroupNotificationReceiver(receivers);//注入 Receiver, 方便 onReceiveGroupNotification 中处理完毕时调用
            groupNotificationMessage.onReceiveGroupNotification(message); //自定义处理分发
            groupNotificationMessage.saveGroupNotification();
        } else if (message.getContent() instanceof LetterSysMsgContent) {
            // System letters go through a separate pipeline that filters, notifies receivers,
            // stores, pushes and reports them.
            dispatchSysMessage((LetterSysMsgContent) message.getContent());
        }else {
            // Only the image, voice, group-text and letter-text branches assign msg; every other
            // matched branch returns early, and an unmatched content type leaves msg null, so
            // nothing further happens.
            BaseMsg msg = null;
            // Image and voice messages carry their BaseMsg as JSON in extra; if parsing yields
            // null the message is dropped silently, otherwise extra1 is rebuilt from the media
            // content.
            if (message.getContent() instanceof ImageMessage) {
                msg = MessageTools.parseBaseMsg(((ImageMessage) message.getContent()).getExtra());
                if (msg != null) {
                    msg.extra1 = MessageTools.buildImageExtra((ImageMessage) message.getContent(), msg, 0, 0);
                }
            } else if (message.getContent() instanceof VoiceMessage) {
                msg = MessageTools.parseBaseMsg(((VoiceMessage) message.getContent()).getExtra());
                if (msg != null) {
                    msg.extra1 = MessageTools.buildVoiceExtra((VoiceMessage) message.getContent(), msg);
                }
            } else if (message.getContent() instanceof GroupTxtMsgContent) {
                msg = ((GroupTxtMsgContent) message.getContent()).groupMsg;
            } else if (message.getContent() instanceof LetterTxtMsgContent) {
                msg = ((LetterTxtMsgContent) message.getContent()).letterMsg;
            } else if (message.getContent() instanceof VidSucMsgContent) {
                // Pure event types are posted to EventBus as-is and return, so they never reach
                // receivers or the BaseMsg path.
                EventBus.getDefault().post(message.getContent());
                return;
            } else if (message.getContent() instanceof TopFansRankMsgContent) {
                EventBus.getDefault().post(message.getContent());
                return;
            } else if (message.getContent() instanceof BagProduceInvalidMsg) {
                /** 背包相关消息刷新背包 */
                EffectListManager.getInstance().loadEffectList(1500);
                // The bag refresh is the whole handling; the message itself is not forwarded
                // anywhere.
                return;
            } else if (message.getContent() instanceof TriviaUserInviteContent){
                EventBus.getDefault().post(message.getContent());
                return;
            } else if (message.getContent() instanceof CatchDollPayCallBackContent) {
                // Same EventBus hand-off as the other event types, with the content also written
                // to the debug log.
                LogHelper.d("LetterDispatch", "on Receive=" + message.getContent().toString());
                EventBus.getDefault().post(message.getContent());
                return;
            } else if (message.getContent() instanceof ChargePrizeMsgContent) {
                // Charge prizes go straight to receivers, newest first, and stop at the first one
                // that consumes it.
                dispatchChargePrize((ChargePrizeMsgContent) message.getContent());
                return;
            } else if(message.getContent() instanceof GameMatchMessage) {
                EventBus.getDefault().post(message.getContent());
                return;
            } else if (message.getContent() instanceof ExpUpdateMsgContent) {
                EventBus.getDefault().post(message.getContent());
                return;
            } else if (message.getContent() instanceof CastleOrderNotifyMsgContent) {
                EventBus.getDefault().post(message.getContent());
                return;
            } else if (message.getContent() instanceof UserGoldChangeMsgContent) {
                EventBus.getDefault().post(message.getContent());
                return;
            } else if (message.getContent() instanceof ConstelCardMsgContent) {
                EventBus.getDefault().post(message.getContent());
                return;
            } else if (message.getContent() instanceof FirstGiftUserMsgContent) {
                EventBus.getDefault().post(message.getContent());
                return;
            } else if (message.getContent() instanceof ChestKeyMsgContent) {
                EventBus.getDefault().post(message.getContent());
                return;
            } else if (message.getContent() instanceof SittingRewardMsgContent) {
                // When rewardCoin > 0 a synthetic bean with bagType -100 and bagCount set to the
                // coin amount is appended, creating the list if it was null. Example: coin 50 with
                // list [A] becomes [A, {-100, 50}]. Receivers then see coins as just another
                // reward item.
                SittingRewardMsgContent content = (SittingRewardMsgContent) message.getContent();
                if (content != null) {
                    if (content.getRewardCoin() > 0) {
                        SittingRewardMsgContent.RewardBean bean = new SittingRewardMsgContent.RewardBean();
                        bean.bagType = -100;
                        bean.bagCount = content.getRewardCoin();
                        if (content.getRewardBeanList() == null) {
                            ArrayList<SittingRewardMsgContent.RewardBean> listTemp = new ArrayList<>();
                            listTemp.add(bean);
                            content.setRewardBeanList(listTemp);
                        } else {
                            content.getRewardBeanList().add(bean);
                        }
                    }
                    dispatchSittingReward(content);
                }
                return;
            } else if (message.getContent() instanceof UserFirstFollowMsgContent) {
                // Handed to FollowRemindManager's handler as what = 1 with the content as obj, so
                // it is processed on that handler's thread rather than here.
                FollowRemindManager manager = FollowRemindManager.getInstance();
                UserFirstFollowMsgContent content = (UserFirstFollowMsgContent) message.getContent();
                android.os.Message handlerMessage = manager.handler.obtainMessage();
                handlerMessage.what = 1;
                handlerMessage.obj = content;
                manager.handler.sendMessage(handlerMessage);
                return;
            } else if (message.getContent() instanceof UserRefreshSwitchMsgContent) {
                // Posted to EventBus like the other pure event types.
                EventBus.getDefault().post((UserRefreshSwitchMsgContent) message.getContent());
                return;
            }
            // Only parsed BaseMsg instances reach this point; they are delivered through their own
            // receiveMessage after the receivers are attached.
            if (msg != null) {
                LogHelper.d(DataUtil.TAG, "dispatch msg : " + msg.toString());
                // Messages that report themselves as not sendable are only logged as unsupported.
                if (msg.isSendable()) {
                    // Type 25 schedules a notice refresh and, for a LetterMsg, a notification with
                    // key 28, then returns without receiveMessage, so receivers never get it.
                    if (msg.type == 25) {
                        NoticePresenter.getInstance().scheduleRefresh(false, true);
                        if (msg instanceof LetterMsg) {
                            pushLetterNotification((LetterMsg) msg, 28);
                        }
                        return;
                    }
                    // Type 27 has its extra1 replaced by re-serialising the game invite parsed
                    // from the message.
                    if (msg.type == 27) {
                        msg.extra1 = MessageTools.gameInviteToJson(MessageTools.parseGameInviteFromExtra(msg));
                    }
                    // Receivers must be attached before any receiveMessage call below, including
                    // the deferred one in the prefs callback.
                    msg.setReceivers(receivers);
                    if (msg instanceof GroupMsg) {
                        //group msg first set prefs 获取本群免打扰
                        MentionedInfo info = message.getContent().getMentionedInfo();
                        // A null mention info leaves atAll and atUserIds as parsed. ALL sets
                        // atAll; any other type clears atAll and copies the mentioned user id
                        // list.
                        if (info != null) {
                            if (info.getType() == MentionedInfo.MentionedType.ALL) {
                                msg.atAll = true;
                            } else {
                                msg.atAll = false;
                                msg.atUserIds = info.getMentionedUserIdList();
                            }
                        }
                        // A null receive flag means this group's prefs were never fetched, so
                        // delivery waits for getPrefs. Status 1 with a GroupDetailBo caches
                        // disturb and top and then delivers; status 2 delivers without caching;
                        // any other outcome does not deliver the message.
                        if (getReceiveFlag(msg.gid) == null) {
                            UserInfo user = new UserInfo();
                            user.userId = msg.gid;
                            GroupDetailBo bo1 = new GroupDetailBo();
                            bo1.userInfo = user;
                            GroupPresenter.getInstance();
                            // Final copy so the anonymous callback can deliver this same message
                            // later.
                            final BaseMsg groupMsg = msg;
                            GroupPresenter.getPrefs(bo1, new AsyncActionCallback() { //获取个性类信息
                                @Override
                                public final void onResult(int status, Object data) {
                                    if (status == 1 && data != null && data instanceof GroupDetailBo) {
                                        setReceiveFlag(groupMsg.gid, ((GroupDetailBo) data).disturb);
                                        setPushFlag(groupMsg.gid, ((GroupDetailBo) data).top);
                                        groupMsg.receiveMessage(message);
                                    } else if (status == 2) {
                                        groupMsg.receiveMessage(message);
                                    }
                                }
                            });
                        } else {
                            msg.receiveMessage(message);
                        }
                    } else {
                        msg.receiveMessage(message);
                    }
                } else {
                    LogHelper.d(DataUtil.TAG,
                            "NotSupportLetter : " + ((msg != null ? msg.toString() : "")));
                }
            }
        }
    }
    /**
     * Order matters here: filter, type-specific tweaks, receivers, storage with the receivers'
     * flag, notification, report, then the badge check. Storage has to follow the receiver loop
     * because it uses the flag the loop produces.
     */
    public final void dispatchSysMessage(LetterSysMsgContent content) {
        //过滤不需处理的消息
        if (!LetterUtil.handleSystemMessage(content) ) {
            // Content that LetterUtil.handleSystemMessage rejects is dropped before any receiver,
            // storage or notification step.
            return;
        }
        //背包类消息刷新背包
        if (content.type == 3) {
            // Type 3 refreshes the bag list; types 10 and 11 have their text replaced by the
            // localized family-activity string before receivers see it.
            EffectListManager.getInstance().loadEffectList(1500);
        }else if (content.type == 11 || content.type == 10) {
            content.content = ApplicationDelegate.getContext().getString(R.string.family_activity);
        }
        // Any non-empty show_window causes the full JSON of the message to be stored under
        // letter_remind_dialog_info, overwriting the previous one.
        if (!TextUtils.isEmpty(content.show_window)) {
            ServiceConfigManager.getInstance(ApplicationDelegate.getContext()).saveString("letter_remind_dialog_info",content.getJsonString());
        }
        //通知界面处理
        int finalFlag = 2;
        // Receivers run from last to first and each result overwrites finalFlag, so the stored
        // flag comes from receivers.get(0), the earliest added. With no receivers it stays 2.
        synchronized (receivers) {
            for (int i = receivers.size() - 1; i >= 0; --i) {
                finalFlag = receivers.get(i).onSysMsg(content);
            }
        }
        //消息存取
        DataController.getInstance().enqueueReceive(new DataController.PureMsg(content,finalFlag));
        //通知提醒
        pushSysNotification(content);
        //汇报
        reportSysLetter(content);
        //小红点右上角标逻辑
        applySysSkipAction(content);
    }

    /**
     * Runs newest first and stops at the first receiver returning 1. Example: with receivers [A,
     * B, C] where B returns 1, C and B are called and A is not.
     */
    private void dispatchChargePrize(ChargePrizeMsgContent message) {
        synchronized (receivers) {
            new StringBuilder("LetterDispatcher::dispatch ").append(receivers.size());
            for (int i = receivers.size() - 1; i >= 0 ; --i) {
                int res = receivers.get(i).onChargePrize(message);
                if (res == 1) {
                    break;
                }
            }
        }
    }

    /**
     * Same newest-first, stop-on-1 rule as dispatchChargePrize, applied to sitting rewards.
     */
    private void dispatchSittingReward(SittingRewardMsgContent message) {
        synchronized (receivers) {
            new StringBuilder("LetterDispatcher::dispatch ").append(receivers.size());
            for (int i = receivers.size() - 1; i >= 0 ; --i) {
                int res = receivers.get(i).onSittingReward(message);
                if (res == 1) {
                    break;
                }
            }
        }
    }
    //收到点击小红点类型消息的逻辑控制
    private static void applySysSkipAction(final LetterSysMsgContent sysMsg ) {
        // Reads extra1 → type_img_text → skip → type, and a type of 27 marks the badge red point
        // as shown. Missing objects or non-JSON extra1 end in an exception that the broad catch
        // only prints.
        try {
            JSONObject jsonObject = new JSONObject(sysMsg.extra1);
            JSONObject jsonTextImg = jsonObject.optJSONObject("type_img_text");
            JSONObject skip = jsonTextImg.optJSONObject("skip");
            int type = skip.optInt("type");
            if (type == 27) {
                ServiceConfigManager.getInstance(ApplicationDelegate.getContext()).markBadgeRedPointShown();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    //观察者模式维护
    public final void addSender(LetterSender sender) {
        // Duplicates are rejected through contains, which compares with equals, so a sender is
        // registered at most once.
        synchronized (senders) {
            if (!senders.contains(sender))
            {
                senders.add(sender);
            }
        }
    }
    /**
     * Removes only the first entry equal to the argument and skips null entries; locking the list
     * keeps removal from racing iterations that also lock it.
     */
    public final void removeSender(LetterSender sender) {
        synchronized (senders) {
            Iterator<LetterSender> iterator = senders.iterator();
            while (iterator.hasNext()) {
                LetterSender existedReceiver = iterator.next();
                if (existedReceiver != null) {
                    if (existedReceiver.equals(sender)) {
                        iterator.remove();
                        break;
                    }
                }
            }
        }
    }
    /**
     * Same equals-based dedup as addSender; all dispatch loops lock the same list.
     */
    public final void addReceiver(LetterReceiver receiver) {
        synchronized (receivers) {
            if (!receivers.contains(receiver))
            {
                receivers.add(receiver);
            }
        }
    }

    /**
     * Mirrors removeSender for receivers; because dispatch loops hold this lock, removal waits for
     * a dispatch already in progress.
     */
    public final void removeReceiver(LetterReceiver receiver) {
        synchronized (receivers) {
            Iterator<LetterReceiver> iterator = receivers.iterator();
            while (iterator.hasNext()) {
                LetterReceiver existedReceiver = iterator.next();
                if (existedReceiver != null) {
                    if (existedReceiver.equals(receiver)) {
                        iterator.remove();
                        break;
                    }
                }
            }
        }
    }

    /**
     * Without braces only the save is conditional, and it saves only when gid equals the current
     * account's primeFamilyId.
     */
    public static void saveFamilyUpgradeGid(String gid) {
        if(TextUtils.equals(AccountManager.getInstance().getCurrentAccount().primeFamilyId,gid))
        ServiceConfigManager.getInstance(ApplicationDelegate.getContext()).saveString("gid_family_upgrade",gid);
    }
    /**
     * Clearing stores an empty string under the same key rather than removing it.
     */
    public static void clearFamilyUpgradeGid() {
        ServiceConfigManager.getInstance(ApplicationDelegate.getContext()).saveString("gid_family_upgrade","");
    }
    /**
     * 获取部落信息后向群内发送部落活动消息，失败时延迟3秒重试
     */
    public final void sendFamilyActivityMsg(final FamilyActContent content, final int retryCount) {
        // On success a group message is built from the fetched detail, with the activity JSON in
        // extra1 and localized text as content, then sent without a callback. Otherwise it retries
        // after 3000 ms on the main thread while retryCount < 3, so a first call with 0 makes at
        // most four attempts.
        GroupPresenter.getInstance().fetchGroupInfo(content.groupId, new AsyncActionCallback() {
            @Override
            public final void onResult(int status, Object data) {
                if (status == 1 && data instanceof  GroupDetailBo) {
                    GroupDetailBo detail = (GroupDetailBo) data;
                    UserInfo groupUser = detail.userInfo;
                    GroupMsg msg = LetterUtil.createGroupMsgFromDetail(detail);
                    msg.extra1 = content.json;
                    msg.content = ApplicationDelegate.getContext().getString(R.string.family_activity);
                    sendMessage(msg, groupUser, null);
                } else {
                    if (retryCount < 3) {
                        MainThreadHandler.postDelayed(new Runnable() {
                            @Override
                            public final void run() {
                                sendFamilyActivityMsg(content, retryCount + 1);
                            }
                        } ,3000);
                    }
                }
            }
        });
    }

    /**
     * 发送IM消息统一入口.
     * 将消息实现用IMManager
     * @param msg 消息主体
     * @param user 对方用户信息
     * @param callback 回调
     */
    public final void sendMessage(BaseMsg msg, UserInfo user,
                                  IMManager.ActionCallback callback) {
        // A null message returns with no callback, and no pendingMsgs entry is made.
        if (msg == null) {
            return;
        }
        // Only type 1048587 is sent with hidden notification; every other type is reset to 0, so a
        // value left from an earlier send does not leak.
        if (msg.type == 1048587) {
            msg.isHiddenNotify = 1;
        } else {
            msg.isHiddenNotify = 0;
        }
        // A null conversion result means nothing is sent and the callback is not invoked, but the
        // senders and user are still bound below.
        MessageContent rongContent = MessageTools.toMessageContent(msg);
        // Senders are attached so the message's own state changes can reach the progress
        // observers.
        msg.setSenders(senders);
        msg.bindUser(user, false);
        //交换关系值
        if (msg.relation == 50001) {
            // The relation values 50001 and 50003 are swapped, presumably to express the relation
            // from the receiving side; all other values pass through unchanged.
            msg.relation = 50003;
        } else if (msg.relation == 50003) {
            msg.relation = 50001;
        }
        // Everything below needs a converted content: the target, push text, mentions, pending
        // registration and the actual send.
        if (rongContent != null) {
            // Private chats target the peer rid with "uname:content". Group chats target gid and
            // prefix the group name and a newline.
            Conversation.ConversationType type = Conversation.ConversationType.PRIVATE;
            String targetId = msg.rid;
            String pushContent = msg.uname + ":" + msg.content;
            if (msg instanceof GroupMsg) {
                type = Conversation.ConversationType.GROUP;
                targetId = ((GroupMsg) msg).gid;
                pushContent = msg.gname + "\n" + msg.uname + ":" + msg.content;
            }
            // Longer than 90 chars keeps the first 91 and appends "...". Example: 100 chars become
            // 91 + 3 = 94. The check guarantees at least 91 chars, so subSequence cannot overrun.
            if (! TextUtils.isEmpty(pushContent) && pushContent != null && pushContent.length() > 90 ) {
                pushContent = pushContent.subSequence(0,91) + "...";
            }
            // Push data is serialized after the relation swap, so it carries the swapped value.
            String pushData = MessageTools.baseMsgToJson(msg);
            // atAll wins over a user list; an empty or null list leaves the mention info as the
            // conversion produced it.
            if (msg.atAll) {
                rongContent.setMentionedInfo(new MentionedInfo(MentionedInfo.MentionedType.ALL, null, null));
            }
            else {
                if (msg.atUserIds != null && msg.atUserIds.size() != 0) {
                    rongContent.setMentionedInfo(new MentionedInfo(MentionedInfo.MentionedType.PART, msg.atUserIds, null));
                }
            }
            // Every sender sees progress 0 before the send or upload starts.
            synchronized (senders) {
                Iterator<LetterSender> iter = senders.iterator();
                while (iter.hasNext()) {
                    LetterSender sender = iter.next();
                    sender.onMsgProgress(msg, 0);
                }
            }
            // The entry lets markPendingCancelled flag this message. Each completion path below,
            // whether success, error, blocked word or bad video, removes it.
            pendingMsgs.put(msg.getMessageKey(), msg);
            // Video types may need an upload first. A null parse fails with 261, an invalid info
            // is uploaded and then sent, and a valid one is sent directly.
            if (msg.type == 14 || msg.type == 1048590 || msg.type == 1048593) {
                // A null result is the failure case handled in the outer else below.
                final NormalVidInfo vidInfo = MessageTools.parseNormalVidInfo(msg.extra1);
                if (vidInfo != null) {
                    // isInvalid is the branch that uploads before sending; otherwise the video is
                    // sent as-is.
                    if (vidInfo.isInvalid()) {
                        // Final copies for the upload listener, which may run after this method
                        // returns.
                        final String fStr = pushContent;
                        final String fTargetId = targetId;
                        final Conversation.ConversationType fType = type;
                        final String fPushData = pushData;
                        final BaseMsg fMsg = msg;
                        final MessageContent fRongMsg = rongContent;

                        final IMManager.ActionCallback fCallback = callback;
                        // The upload callbacks run outside this method, so every step has to go
                        // through the final copies.
                        vidInfo.upload(new VidInfo.OnUploadListener() {
                            @Override
                            public final void onStart() {
                            }

                            @Override
                            public final void onProgress3(int progress) {
                                // Upload progress goes to both the caller's callback and all
                                // senders, matching the IM progress path.
                                if (fCallback != null) {
                                    fCallback.onProgress(progress);
                                }
                                synchronized (senders) {
                                    Iterator<LetterSender> iter = senders.iterator();
                                    while (iter.hasNext()) {
                                        LetterSender sender = iter.next();
                                        sender.onMsgProgress(fMsg, progress);
                                    }
                                }
                            }

                            @Override
                            public final void onSuccess2(FeedBO feedBO) {
                                // Reading cancelled and removing the entry under the pendingMsgs
                                // lock, the same one markPendingCancelled holds, means a cancel
                                // cannot land between the two steps. A cancelled message is
                                // dropped without any callback. Because the entry is gone before
                                // sendRongMessage, a cancel during the IM send itself finds
                                // nothing.
                                boolean cancelled;
                                synchronized (pendingMsgs) {
                                    cancelled = fMsg.cancelled.get();
                                    pendingMsgs.remove(fMsg.getMessageKey());
                                }
                                if (cancelled) {
                                    return;
                                }

                                fMsg.extra1 = MessageTools.normalVidInfoToJson(vidInfo);
                                sendRongMessage(fType, fTargetId, fRongMsg, fStr, fPushData, fMsg, fCallback);
                            }

                            @Override
                            public final void onError(VidInfo.ErrorCode errorCode) {
                                // An upload error marks state 261 and reports UNKNOWN, unless the
                                // message was cancelled, in which case it is silent.
                                boolean cancelled;
                                new StringBuilder(" errorCode ").append(errorCode.toString());
                                synchronized (pendingMsgs) {
                                    cancelled = fMsg.cancelled.get();
                                    pendingMsgs.remove(fMsg.getMessageKey());
                                }
                                if (cancelled) {
                                    return;
                                }

                                fMsg.setSendState(261);
                                if (fCallback != null) {
                                    fCallback.onError(null, RongIMClient.ErrorCode.UNKNOWN);
                                }
                            }

                            @Override
                            public final void onMessage(String value) {
                                // This path also marks 261, but calls onError with a null error
                                // code, so callers must accept null there.
                                boolean cancelled;
                                synchronized (pendingMsgs) {
                                    cancelled = fMsg.cancelled.get();
                                    pendingMsgs.remove(fMsg.getMessageKey());
                                }
                                if (cancelled) {
                                    return;
                                }

                                fMsg.setSendState(261);
                                if (fCallback != null) {
                                    fCallback.onError(null, null);
                                }
                            }
                        });
                    } else {
                        sendRongMessage(type, targetId, rongContent, pushContent, pushData, msg, callback);
                    }
                } else {
                    // A video message without parseable info is removed from pending, marked 261
                    // and reported as UNKNOWN.
                    pendingMsgs.remove(msg.getMessageKey());
                    msg.setSendState(261);
                    if (callback != null) {
                        callback.onError(null, RongIMClient.ErrorCode.UNKNOWN);
                    }
                    // In debug builds the throw comes after the callback, so the caller has
                    // already seen the error.
                    if (CommonConflict.isDebug) {
                        throw new IllegalArgumentException("vidJsonStr null");
                    }
                }
            } else {
                // Only type 1048577 is checked for bad words. A hit removes the message from
                // pending, reports the sensitive-word error, sets state 281 and shows a toast,
                // with no IM send.
                if (hasBadWordInMsg(msg)) {
                    pendingMsgs.remove(msg.getMessageKey());
                    if (callback != null) {
                        callback.onError(null, RongIMClient.ErrorCode.RC_MSG_BLOCKED_SENSITIVE_WORD);
                    }
                    // The user is bound again before the 281 state is set.
                    msg.bindUser(user, false);
                    msg.setSendState(281);
                    ToastUtils.showResId(ApplicationDelegate.getContext(), R.string.contain_bad_words, Toast.LENGTH_SHORT);
                    return;
                }
                sendRongMessage(type, targetId, rongContent, pushContent, pushData, msg, callback);
            }
        }
    }

    //发送礼物消息
    public final void sendGiftMessage(String originGiftId, final BaseMsg msg, UserInfo user,
                                      final AsyncActionCallback callback, String originFromType) {
        // The message is bound as in sendMessage, but not registered in pendingMsgs, so it cannot
        // be cancelled.
        msg.setSenders(senders);
        msg.bindUser(user, false);
        // The fixed string arguments are passed through unchanged; the recipient is msg.rid.
        SendGiftMessageV2 sendGiftMessage = new SendGiftMessageV2(originGiftId, msg.rid,
                "2", "201", "101",
                null, null, null, new AsyncActionCallback() {
            @Override
            public final void onResult(int status, Object data) {
                // The caller is told first with the raw result, before the message state changes;
                // callback must be non-null.
                callback.onResult(status, data);
                // A successful request still needs result.status 1 to send the message. Status 0
                // maps to 272, 50005 to 258, 50006 to 259, 50007 to 273, and anything else, or a
                // failed request, to 261.
                if (status == 1) {
                    SendGiftMessageV2.Result result = (SendGiftMessageV2.Result)data;
                    if (result.status == 1) {
                        msg.send();
                    } else if (result.status == 0) {
                        msg.setSendState(272);
                    }
                    else if (result.status == 50005) {
                        msg.setSendState(258);
                    }
                    else if (result.status == 50006) {
                        msg.setSendState(259);
                    }
                    else if (result.status == 50007) {
                        msg.setSendState(273);
                    }
                    else {
                        msg.setSendState(261);
                    }
                } else {
                    msg.setSendState(261);
                }
            }
        }, originFromType);
        // The gift is charged through HTTP first; the IM message goes out only via msg.send after
        // that succeeds.
        HttpManager.getInstance().send(sendGiftMessage);
    }


    /**
     *  IM撤回逻辑: 发送中的消息
     */
    public final ConcurrentHashMap<String, BaseMsg> pendingMsgs = new ConcurrentHashMap<>();

    /**
     * 标记发送中的消息为已撤回
     * @return true 标记成功，同时上传行为需要终止
     */
    public final boolean markPendingCancelled(String conversationType, String targetId) {
        // The lookup only hits when getMessageKey yields this same type-plus-target concatenation.
        // A hit flags the message but leaves it in the map; the upload callbacks remove it and
        // skip the send.
        String finalKey = conversationType + targetId;
        synchronized (pendingMsgs) {
            if (pendingMsgs.containsKey(finalKey)) {
                pendingMsgs.get(finalKey).cancelled.set(true);
                return true;
            }
        }
        return false;
    }

    /**
     * One policy per dispatcher instance, holding the recent send timestamps.
     */
    private final SendMsgPolicy sendPolicy = new SendMsgPolicy();
    public class SendMsgPolicy {
        /**
         * At most 20 timestamps, in insertion order, with fair access for waiting threads.
         */
        ArrayBlockingQueue<Long> recentSendTimes = new ArrayBlockingQueue<>(20, true);
    }
    /**
     * Records this send and reports whether the limit applies. The oldest timestamp is peeked
     * before recording.
     */
    public final boolean checkSendRateLimited() {
        // One timestamp serves both the recorded entry and the age comparison.
        long currentTime = System.currentTimeMillis();
        Long firstSendTime = this.sendPolicy.recentSendTimes.peek();
        // When the queue is full, the oldest entry is dropped before adding, so it always holds
        // the latest 20 sends, including the limited ones.
        if (!this.sendPolicy.recentSendTimes.offer(currentTime)) {
            this.sendPolicy.recentSendTimes.poll(); //发现已满，移除最早的时间
            this.sendPolicy.recentSendTimes.offer(currentTime); //容器容量是固定的，添加最新的时间
        }
        // Example: 20 entries with the oldest at t=0 and a call at 45 s gives 45,000 < 60,000, so
        // limited. At 70 s it is not. Fewer than 20 entries is never limited.
        return this.sendPolicy.recentSendTimes.size() >= 20 && firstSendTime != null
                && currentTime - firstSendTime < 60 * 1000; //one min
    }

    /**
     * Same test as checkSendRateLimited but with nothing recorded, so it can be polled freely.
     */
    public final boolean isSendRateLimited() {
        long currentTime = System.currentTimeMillis();
        Long firstSendTime = this.sendPolicy.recentSendTimes.peek();
        return this.sendPolicy.recentSendTimes.size() >= 20 && firstSendTime != null
                && currentTime - firstSendTime < 60 * 1000; //one min
    }
    //发送信息实现
    private void sendRongMessage(Conversation.ConversationType type, final String targetId, MessageContent rongContent, String pushContent,
                                 String pushData, final BaseMsg msg, final IMManager.ActionCallback callback) {
        // The content is wrapped first, so everything that follows sends the wrapped form.
        rongContent = LetterUtil.wrapVideoMessage(rongContent);
        // Sending to the account's own group re-fetches the group statement once the interval has
        // passed; the fetch runs beside the send and does not delay it.
        if (type != null && type == Conversation.ConversationType.GROUP && isSelfGroup(targetId) && isIntervalElapsed()) {
            fetchGroupStatement(targetId);
        }
        //发送消息到IM服务器
        imDelegate.sendMessage(type, targetId, rongContent, pushContent, pushData,
                new IMManager.ActionCallback() {
                    // On success the message is marked sent before the pending entry is removed
                    // and the caller is told.
                    @Override
                    public final void onSuccess(Message s) {
                        msg.send();
                        pendingMsgs.remove(msg.getMessageKey());
                        if (callback != null) {
                            callback.onSuccess(s);
                        }
                    }

                    @Override
                    public final void onError(Message message, RongIMClient.ErrorCode e) {
                        if (e != null) {
                            LogHelper.fd("LETTER", e.name() + e.getMessage());
                        }

                        // The default failure state is 261. The blocked error code is kept as its
                        // raw value, and the rate-limit code maps to 258; a null error code stays
                        // 261.
                        int sendErrorCode = 261;
                        if (e != null && LetterChatMessageHandler.blockedErrorCode ==  e.getValue()) {
                            sendErrorCode = e.getValue();
                        }
                        else if (e != null && LetterChatMessageHandler.rateLimitErrorCode ==  e.getValue()) {
                            sendErrorCode = 258;
                        }
                        msg.setSendState(sendErrorCode);
                        pendingMsgs.remove(msg.getMessageKey());
                        if (callback != null) {
                            callback.onError(message, e);
                        }
                    }

                    @Override
                    public final void onProgress(int progress) {
                        // IM progress is forwarded to the caller and to every sender under the
                        // senders lock.
                        if (callback != null) {
                            callback.onProgress(progress);
                        }
                        synchronized (senders) {
                            Iterator<LetterSender> iter = senders.iterator();
                            while (iter.hasNext()) {
                                LetterSender sender = iter.next();
                                sender.onMsgProgress(msg, progress);
                            }
                        }
                    }
                });
    }

    /**
     * 发送私信结果回调
     */
    public interface SendResultInterface {
        /**
         * The returned UserInfo is ignored by sendLetter.
         */
        UserInfo onSendResult(int status, SendLetterMessage msg);
    }
    //私信发送
    public final void sendLetter(final SendLetterMessage msg,
                                 final SendResultInterface sendResultInterface) {
        // With no network, 257 is reported immediately with serverTime set to now, and no request
        // is made.
        if (!NetworkUtil.isNetworkAvailable((ApplicationDelegate.getContext()))) { //无网络
            msg.serverTime = System.currentTimeMillis();
            sendResultInterface.onSendResult(257, msg);
            return;
        }
        // Only type 1 letters are word-checked; a hit reports 281 and shows a toast, with no
        // request.
        if (hasBadWordInLetter(msg)) {
            msg.serverTime = System.currentTimeMillis();
            sendResultInterface.onSendResult(281, msg);
            ToastUtils.showResId(ApplicationDelegate.getContext(), R.string.contain_bad_words, Toast.LENGTH_SHORT);
            return;
        }
        // The result callback runs after the HTTP send below completes.
        msg.setCallback(new AsyncActionCallback() {
            @Override
            public final void onResult(int status, Object data) {
                // Statuses 2, 261 and 260 stamp serverTime, are reported to the bug tracker, and
                // map to 257, 261 and 260.
                if(status == 2) {
                    msg.serverTime = System.currentTimeMillis();
                    sendResultInterface.onSendResult(257, msg);
                    BugReportUtil.reportBug(2015, 0, String.valueOf(status));
                } else if (status == 261) {
                    msg.serverTime = System.currentTimeMillis();
                    sendResultInterface.onSendResult(261, msg);
                    BugReportUtil.reportBug(2015, 0, String.valueOf(status));
                } else if (status == 260) {
                    msg.serverTime = System.currentTimeMillis();
                    sendResultInterface.onSendResult(260, msg);
                    BugReportUtil.reportBug(2015, 0, String.valueOf(status));
                } else {
                    // Any other status expects data to be a String server code. "200" maps to 262,
                    // "1"–"8" except "3" to 259, 258, 264, 277, 278, 279 and 280, and unknown
                    // codes such as "3" also map to 262. serverTime is not stamped on these paths.
                    String statusStr = (String) data;
                    if ("200".equals(statusStr)) {
                        sendResultInterface.onSendResult(262, msg);
                    } else if ("1".equals(statusStr)) {
                        sendResultInterface.onSendResult(259, msg);
                    } else if ("2".equals(statusStr)) {
                        sendResultInterface.onSendResult(258, msg);
                    } else if ("4".equals(statusStr)) {
                        sendResultInterface.onSendResult(264, msg);
                    } else if ("5".equals(statusStr)) {
                        sendResultInterface.onSendResult(277, msg);
                    } else if ("6".equals(statusStr)) {
                        sendResultInterface.onSendResult(278, msg);
                    } else if ("7".equals(statusStr)) {
                        sendResultInterface.onSendResult(279, msg);
                    } else if ("8".equals(statusStr)) {
                        sendResultInterface.onSendResult(280, msg);
                    } else {
                        sendResultInterface.onSendResult(262, msg);
                    }
                    // Every code except "200" is reported, including unknown ones that were mapped
                    // to 262 above.
                    if (!"200".equals(statusStr)) {
                        BugReportUtil.reportBug(2015, 0, statusStr);
                    }
                }
            }
        });
        // Sent only after the callback is attached, so the result is never missed.
        HttpManager.getInstance().send(msg);  //发送私信接口
    }
    // 私信敏感词判断
    private static boolean hasBadWordInLetter(SendLetterMessage msg) {
        // Only type 1 content is checked; every other type passes.
        if (msg.type == 1) {
            return WordChecker.getInstance().checkText(msg.content,"");
        }
        return false;
    }
    private static boolean hasBadWordInMsg(BaseMsg msg) {
        // Only type 1048577 content is checked, mirroring hasBadWordInLetter for IM messages.
        if (msg.type == 1048577) {
            return WordChecker.getInstance().checkText(msg.content,"");
        }
        return false;
    }

    /**
     * The int results matter in two places: returning 1 from onChargePrize or onSittingReward
     * stops dispatch, and the onSysMsg result of the first-registered receiver is stored with the
     * message.
     */
    public interface LetterReceiver {
        public void onSendLetter(UserInfo user, SendLetterMessage msg);
        public int onLetterMsg(LetterMsg msg);
        public void onLetterRead(LetterMsg msg);
        /**
         * Called newest first; the earliest-registered receiver runs last, so its result is the
         * one kept.
         */
        public int onSysMsg(LetterSysMsgContent content);
        public int onNotificationMsg(BaseNotificationMsgContent content);
        public int onGroupMsg(GroupMsg msg);
        /**
         * Return 1 to consume the prize so older receivers are skipped.
         */
        public int onChargePrize(ChargePrizeMsgContent message);
        public int onSittingReward(SittingRewardMsgContent message);
    }

    /**
     * All progress callbacks here go through onMsgProgress, from 0 before sending up to upload or
     * IM progress.
     */
    public interface LetterSender {
        public void onLetterProgress(LetterMsg msg, int progress);
        public void onGroupProgress(GroupMsg msg, int progress);
        public void onMsgProgress(BaseMsg msg, int progress);
    }

    // 消息接收者
    public List<LetterReceiver> receivers = new ArrayList<LetterReceiver>();
    /**
     * Both lists are public plain ArrayLists; every access here locks the list itself, so outside
     * code should take the same lock.
     */
    public List<LetterSender> senders = new ArrayList<LetterSender>();

    /**
     * Read once at construction; pushLetterNotification compares it with the account's createTime.
     */
    public int minUserLevel = CloudConfigDefine.getInboxLevel(); //小于此等级时不推送消息
    /**
     * Bound to the application context when the singleton is built.
     */
    private NotifiSettingManager notifySettings = NotifiSettingManager.getInstance(ApplicationDelegate.getContext());
    /**
     * Every IM send goes through this public delegate, so replacing it redirects all sends.
     */
    public IMManager.IMDelegate imDelegate = IMManager.instance();

    private LetterDispatcher() {}
    /**
     * Synchronizing on the shared logTag string keeps concurrent first calls from creating two
     * instances.
     */
    public static LetterDispatcher getInstance() {
        synchronized (logTag) {
            if (instance == null) {
                instance = new LetterDispatcher();
            }
            return instance;
        }
    }

    /**
     * Only 0 or 1 is stored; any other value is ignored and the previous entry, or null, is kept.
     */
    public final synchronized void setReceiveFlag(String targetId, int flag) {
        if (flag >= 0 && flag <= 1) {
            receiveFlags.put(targetId, flag);
        }
    }
    /**
     * A null result means the group's prefs are not cached yet; dispatchMessage uses that to fetch
     * them, and pushGroupNotification treats it as allowed.
     */
    public final synchronized Integer getReceiveFlag(String targetId) {
        return receiveFlags.get(targetId);
    }
    /**
     * An accepted write also posts a message-list refresh to the main thread; out-of-range values
     * change nothing.
     */
    public final synchronized void setPushFlag(String groupId, int flag) {
        if (flag >= 0 && flag <= 1) {
            pushFlags.put(groupId, flag);
            MainThreadHandler.post(new Runnable() {
                @Override
                public final void run() {
                    MsgPresenter.getInstance().notifyMajorChanged();
                }
            });
        }
    }
    /**
     * Same 0–1 rule and refresh post as setPushFlag, keyed by user id.
     */
    public final synchronized void setShieldFlag(String userId, int flag) {
        if (flag >= 0 && flag <= 1) {
            shieldFlags.put(userId, flag);
            MainThreadHandler.post(new Runnable() {
                @Override
                public final void run() {
                    MsgPresenter.getInstance().notifyMajorChanged();
                }
            });
        }
    }

    public final synchronized void setReady(boolean ready) {
        this.ready = ready;
    }
    public final synchronized boolean isReady() {
        return ready;
    }

    /**
     * A null detail is ignored. Otherwise detail.userInfo must be non-null, because its fields are
     * copied into the current account.
     */
    public final synchronized void updateGroupDetail(GroupDetailBo detail) {
        if (detail == null) {
            return;
        }
        //有必要的字段及时更新到AccountInfo中
        AccountManager.getInstance().getCurrentAccount().primeFamilyId = detail.userInfo.userInGroup;
        // The account fields are updated before the cache is replaced, so readers of either see
        // the new group.
        AccountManager.getInstance().getCurrentAccount().primeFamilyName = detail.userInfo.userNickName;
        AccountManager.getInstance().getCurrentAccount().primeFamilyIcon = detail.userInfo.icon;
        AccountManager.getInstance().getCurrentAccount().primeFamilyLevel = detail.level;
        this.groupDetail = detail;
        MainThreadHandler.post(new Runnable() {
            @Override
            public final void run() {
                MsgPresenter.getInstance().notifyMajorChanged();
            }
        });
    }
    public final synchronized GroupDetailBo getGroupDetail() {
        return groupDetail;
    }

    /**
     * True when the cached detail is the account's prime group with this id, or when gid equals
     * the account's primeFamilyId; an empty gid only matches through the cache. Unlike its
     * neighbours it is not synchronized.
     */
    public final boolean isSelfGroup(String gid) {  //判断是否为自己帐号对应的部落
        return (groupDetail != null && groupDetail.userInfo != null && groupDetail.userInfo.userId != null && groupDetail.userInfo.userId.equals(gid) && groupDetail.prime == 1)
                || (!TextUtils.isEmpty(gid) && gid.equals(AccountManager.getInstance().getCurrentAccount().primeFamilyId));
    }
    // 群置顶状态变化：更新缓存的帮会详情并通知消息列表
    public final synchronized void updateTop(String gid, int top) {
        // Only the cached group's top is updated, but the refresh is posted for any gid.
        if (groupDetail != null && groupDetail.userInfo != null && TextUtils.equals(groupDetail.userInfo.userId, gid)) {
            groupDetail.top = top;
        }
        MainThreadHandler.post(new Runnable() {
            @Override
            public final void run() {
                MsgPresenter.getInstance().notifyMajorChanged();
            }
        });
    }

    /** 私信自动翻译开关 */
    public boolean translateEnabled = true;

    /**
     * Returns the public translateEnabled field, default true.
     */
    public final boolean isTranslateEnabled() {
        return translateEnabled;
    }

    // 当前帐号在该部落中的角色，未缓存该部落详情时为null
    public final synchronized Integer getGroupRole(String gid) {
        // Null unless the cached detail is for this gid; there is no lookup beyond the cache.
        if (groupDetail != null && groupDetail.userInfo != null && TextUtils.equals(groupDetail.userInfo.userId, gid)) {
            return groupDetail.myRole;
        }
        return null;
    }
    // 获取当前帐号部落Id
    public final String getCurrentGroupId() {
        // Prefers the cached detail's id when prime is 1 and falls back to the account's
        // primeFamilyId, which may itself be empty or null.
        String currentGroupId = "";
        if (groupDetail != null && groupDetail.userInfo != null && groupDetail.prime == 1) {
            currentGroupId = groupDetail.userInfo.userId;
        }
        if (TextUtils.isEmpty(currentGroupId)) {
            currentGroupId = AccountManager.getInstance().getCurrentAccount().primeFamilyId;
        }
        return currentGroupId;
    }

    /**
     * Null when no shield flag was ever set for this user.
     */
    public final synchronized Integer getShieldFlag(String userId) {
        return shieldFlags.get(userId);
    }
    /**
     * Null when no push flag is stored for this group.
     */
    public final synchronized Integer getPushFlag(String groupId) {
        return pushFlags.get(groupId);
    }
    /**
     * Removing a missing key is a no-op.
     */
    public final synchronized void clearPushFlag(String groupId) {
        if (pushFlags.containsKey(groupId)) {
            pushFlags.remove(groupId);
        }
    }

    /**
     * Any live activity counts as an active session, so notifications are held back while the app
     * is on screen.
     */
    private static boolean hasActiveSession() {
        return (ApplicationDelegate.getDelegate().getActivityCount() > 0);
    }
    /**
     * Returns false while any activity is alive or notifications are off. Otherwise pushing
     * proceeds only when isInBlockTime for the current hour and minute returns true.
     */
    public final boolean canPushNotification() {
        if (hasActiveSession()) {
            return false;
        }

        if (!notifySettings.isNotifyOpened()) {
            return false;
        }

        // The hour and minute come from two separate Calendar instances read moments apart.
        int currentHour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
        int currentMinutes = Calendar.getInstance().get(Calendar.MINUTE);
        if (!notifySettings.isInBlockTime(currentHour, currentMinutes)) {
            return false;
        }

        return true;
    }
    /**
     * Runs the shared gate, then the group's cached receive flag.
     */
    public final void pushGroupNotification(GroupMsg msg) {
        if (!canPushNotification()) {
            return;
        }

        LetterDispatcher patcher = LetterDispatcher.getInstance();
        // The receive flag, not the push flag, gates group notifications. Null (unknown) or 1
        // allows the push, and 0 blocks it.
        Integer pushFlag = patcher.getReceiveFlag(msg.gid);
        if (pushFlag != null) {
            if (pushFlag != 1) {
                return;
            }
        }

        // The notification user is the sender within the group, using the group icon and userType
        // 4.
        UserInfo user = new UserInfo();
        user.userInGroup = msg.gid;
        user.userId = msg.sid;
        user.userNickName = msg.uname;
        user.icon = msg.gicon;
        user.level = msg.level;
        user.followStatus = msg.relation;
        user.verifyType = msg.verify;
        user.userType = 4;
        String pushContent;
        // Type 1048614 shows the localized daily text instead of the message content.
        if (msg.type == 1048614) {
            pushContent = ApplicationDelegate.getContext().getString(R.string.family_daily_push);
        } else {
            pushContent = msg.content;
        }
        // Group notifications use channel 4, key -1 and empty extra.
        CalvaTraClient.getInstance().liveInterface.showNotification(
                4,
                msg.gname,
                pushContent,
                user,
                msg.type,
                -1,
                "");
    }
    //私信推送通知
    public final void pushLetterNotification(LetterMsg msg, int key) {
        // Either version flag blocks every letter notification before any other check.
        if (LetterVersionUtil.flagD || LetterVersionUtil.flagE) return; //屏蔽通知
        if (!canPushNotification()) {
            return;
        }
        // A type 26 letter whose extra JSON has type 2 is not pushed. Bad JSON or a missing "type"
        // only prints the error, and the checks continue.
        if (msg.type == 26 && !TextUtils.isEmpty(msg.extra)) {
            try {
                JSONObject object = new JSONObject(msg.extra);
                int authority = object.getInt("type");
                if (authority == 2)
                    return;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // Type 24 skips the account-age, following and no-disturb checks.
        if (msg.type != 24) {
            // The account's createTime is compared with minUserLevel; below it, no push.
            if (AccountManager.getInstance().getCurrentAccount().createTime < minUserLevel) {
                return;
            }
            if (!AccountInfo.isFollowing(msg.relation)) {
                return;
            }
            if (notifySettings.isInNoDisturbList(msg.sid)) {
                return;
            }
        }

        // The notification user is the letter's sender, with userType 1.
        UserInfo user = new UserInfo();
        user.userId = msg.sid;
        user.userNickName = msg.uname;
        user.icon = msg.face;
        user.level = msg.level;
        user.followStatus = msg.relation;
        user.verifyType = msg.verify;
        user.userType = 1;
        // Type 28 reports a video-call invite with the vid and letter count parsed from extra.
        if ((msg.type == 28)) {
            String vid = MessageTools.parseVid(msg.extra);
            int letterCount = MessageTools.parseLetterCount(msg.extra);
            InviteVcallReport.reportInvite(msg.sid, vid,
                    AccountManager.getInstance().getUserId(), 0, 0 ,
                    0, 0, 8, 0, letterCount);
        }

        // Only type 28 passes its raw extra on to the notification.
        String extra = "";
        if (msg.type == 28) {
            extra = msg.extra;
        }
        // Letter notifications use channel 2 and the caller's key, for example 28 from the type 25
        // path.
        CalvaTraClient.getInstance().liveInterface.showNotification(
                2,
                msg.uname,
                msg.content,
                user,
                msg.type,
                key,
                extra);
    }
    //推送消息逻辑
    private void pushSysNotification(LetterSysMsgContent content) {
        new StringBuilder("sysLetter offon").append(content.offon);
        LogUtils.log();
        if(content != null && content.offon == 1) {
            return; // offon 为 1 时不推送
        }
        // Unlike canPushNotification, the time-window check applies only when notifications are
        // opened; with them off this path still continues.
        if (hasActiveSession()) {
            return;
        }

        // The official-letter switch defaults to true when it was never saved.
        if (!ServiceConfigManager.getInstance(ApplicationDelegate.getContext()).getBoolean("notifi_official_letter_is_opened", true)) {
            return;
        }

        if (notifySettings.isNotifyOpened()) {
            int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
            int minutes = Calendar.getInstance().get(Calendar.MINUTE);
            if (!notifySettings.isInBlockTime(hour, minutes))
                return;
        }

        // The system sender id decides whether this message type is muted.
        if (notifySettings.isDisturbEnabledForType(content.sid)) {
            return;
        }
        UserInfo user = new UserInfo();
        user.userId = content.sid;
        // The title comes from the string resource MessageConst maps for the sender id.
        user.userNickName = ApplicationDelegate.getContext().getString(MessageConst.getTitleRes(user.userId));
        user.userType = 2;
        // System notifications use channel 1 and key -1.
        CalvaTraClient.getInstance().liveInterface.showNotification(1, user.userNickName, content.content, user, content.type, -1, "");
    }
    /**
     * Null content is skipped; otherwise one kewl_pmessage_re event is sent per system letter.
     */
    private static void reportSysLetter(LetterSysMsgContent content) {
        if (content == null) {
            return;
        }
        // type3 is derived from the content, while type2 is the raw type and type1 comes from the
        // sender id.
        int type3 = LetterChatInfo.getMsgType(content);
        // The message time is used as kid; source is parsed from extra1, and userid2 is the
        // current user.
        BaseTracer tracer = new DualTracerImpl("kewl_pmessage_re").setValue("kid", content.time);
        tracer.setInt("type1", LetterUtil.getNotifiTypeCode(content.sid));
        tracer.setInt("type2", content.type);
        tracer.setInt("type3", type3);
        tracer.setValue("source", LetterChatInfo.parseReportSource(content.extra1))
                .setValue("userid2", AccountManager.getInstance().getUserId()).report();
    }
}
