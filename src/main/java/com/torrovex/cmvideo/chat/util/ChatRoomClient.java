/*
 * Receives IM messages for the current user and sends the user's own chatroom messages. Inbound
 * messages reach imMessageListener, which getInstance registers with IMStateMachine, and it
 * forwards them to receiveListener.onReceived. That method gives private, group and system
 * conversations to LetterDispatcher, drops chatroom messages that are not for IMStateMachine's
 * current video id, counts the rest in receiveCount, and posts them on EventBus, either as the raw
 * content, with isMine changed, or wrapped in an event. Outbound messages pass sendMsg's checks,
 * then go through sendMsgToRoom to IMStateMachine's delegate, with IMStats recording each send and
 * its result. MessageCountReportRunnable reads receiveCount against receiveCountBaseline to report
 * how many messages arrived in each interval.
 */
package com.torrovex.cmvideo.chat.util;

import android.os.SystemClock;
import android.text.TextUtils;

import com.cm.common.util.BackgroundThread;
import com.cm.kinfoc.base.InfocUtil;
import com.cmcm.cmim.CMIMCore;
import com.cmcm.game.TempletRewardMsgContent;
import com.cmcm.game.pkgame.message.PKGameEndMsgContent;
import com.cmcm.game.pkgame.message.PKGameMatchResultContent;
import com.cmcm.game.pkgame.message.PKGameRankChangeMsgContent;
import com.cmcm.game.pkgame.message.PKGameSuccessMsgContent;
import com.cmcm.game.trivia.message.TriviaFreeReviveContent;
import com.cmcm.game.trivia.message.TriviaGameEndContent;
import com.cmcm.game.trivia.message.TriviaGameNextQuestionContent;
import com.cmcm.game.trivia.message.TriviaGameQuestionPublishContent;
import com.cmcm.game.trivia.message.TriviaUserInviteContent;
import com.cmcm.letter.util.LetterDispatcher;
import com.cmcm.live.utils.CommonConflict;
import com.cmcm.user.account.AccountManager;
import com.cmcm.user.hostTag.InteractHostTagContent;
import com.ralviria.recordlib.service.util.KewlLiveLogger;
import com.ralviria.recordlib.service.util.LogHelper;
import com.torrovex.cmvideo.chat.ChatFilterManager;
import com.torrovex.cmvideo.chat.activity.IMStateMachine;
import com.torrovex.cmvideo.chat.event.JoinChatroomEvent;
import com.torrovex.cmvideo.chat.event.LeaveChatroomEvent;
import com.torrovex.cmvideo.chat.event.LiveVideoStopEvent;
import com.torrovex.cmvideo.chat.event.PraiseMsgEvent;
import com.torrovex.cmvideo.chat.event.ReceiveMsgEvent;
import com.torrovex.cmvideo.chat.grouplive.message.ReciveUnionGiftMsgEvent;
import com.torrovex.cmvideo.chat.msgcontent.ActressAskFollowerMsgContent;
import com.torrovex.cmvideo.chat.msgcontent.AdminForbidMsgContent;
import com.torrovex.cmvideo.chat.msgcontent.AnchorLeaveMsgContent;
import com.torrovex.cmvideo.chat.msgcontent.AnchorLevelUpMsgContent;
import com.torrovex.cmvideo.chat.msgcontent.AnnounceMsgContent;
import com.torrovex.cmvideo.chat.msgcontent.BonusMsgContent;
import com.torrovex.cmvideo.chat.msgcontent.BonusTaskMsgContent;
import com.torrovex.cmvideo.chat.msgcontent.BulletinMsgContent;
import com.torrovex.cmvideo.chat.msgcontent.BulletinShopMsgContent;
import com.torrovex.cmvideo.chat.msgcontent.CardChestMsgContent;
import com.torrovex.cmvideo.chat.msgcontent.CardGiftMsgContent;
import com.torrovex.cmvideo.chat.msgcontent.ChatConfigMsgContent;
import com.torrovex.cmvideo.chat.msgcontent.ChatMsgContent;
import com.torrovex.cmvideo.chat.msgcontent.ChatMultiMediaMsgContent;
import com.torrovex.cmvideo.chat.msgcontent.DanmakuMsgContent;
import com.torrovex.cmvideo.chat.msgcontent.EatGameRecommendMsgContent;
import com.torrovex.cmvideo.chat.msgcontent.EatGameStatusMsgContent;
import com.torrovex.cmvideo.chat.msgcontent.FollowActressMsgContent;
import com.torrovex.cmvideo.chat.msgcontent.ForbidSpeakMsgContent;
import com.torrovex.cmvideo.chat.msgcontent.GhostGameStartMsg;
import com.torrovex.cmvideo.chat.msgcontent.GiftWorldMsgContent;
import com.torrovex.cmvideo.chat.msgcontent.GlobalForbidMsgContent;
import com.torrovex.cmvideo.chat.msgcontent.GroupLiveApplyCancelMsgContent;
import com.torrovex.cmvideo.chat.msgcontent.GuestCountMsgContent;
import com.torrovex.cmvideo.chat.msgcontent.HostDiamondMsgContent;
import com.torrovex.cmvideo.chat.msgcontent.HotValueMsgContent;
import com.torrovex.cmvideo.chat.msgcontent.Interact2MsgContent;
import com.torrovex.cmvideo.chat.msgcontent.InteractEndMsgContent;
import com.torrovex.cmvideo.chat.msgcontent.InteractEndUserMsgContent;
import com.torrovex.cmvideo.chat.msgcontent.InteractEntryMsgContent;
import com.torrovex.cmvideo.chat.msgcontent.InteractMsgContent;
import com.torrovex.cmvideo.chat.msgcontent.InteractPreviewMsgContent;
import com.torrovex.cmvideo.chat.msgcontent.InteractSuccessMsgContent;
import com.torrovex.cmvideo.chat.msgcontent.InteractSwitch2MsgContent;
import com.torrovex.cmvideo.chat.msgcontent.InteractSwitchMsgContent;
import com.torrovex.cmvideo.chat.msgcontent.LeaveChatroomMsgContent;
import com.torrovex.cmvideo.chat.msgcontent.LevelTempletGiftMsgContent;
import com.torrovex.cmvideo.chat.msgcontent.LevelTempletStarRefreshMsgContent;
import com.torrovex.cmvideo.chat.msgcontent.LevelTempletStartMsgContent;
import com.torrovex.cmvideo.chat.msgcontent.LevelUpMsgContent;
import com.torrovex.cmvideo.chat.msgcontent.LiveShareDoneUVMsgContent;
import com.torrovex.cmvideo.chat.msgcontent.LiveVideoStopMsgContent;
import com.torrovex.cmvideo.chat.msgcontent.ManagerMsgContent;
import com.torrovex.cmvideo.chat.msgcontent.MaskGameGiftMsgContent;
import com.torrovex.cmvideo.chat.msgcontent.MaskGameLockingMsgContent;
import com.torrovex.cmvideo.chat.msgcontent.MaskGameMaskMsgContent;
import com.torrovex.cmvideo.chat.msgcontent.MaskGameRefreshMsgContent;
import com.torrovex.cmvideo.chat.msgcontent.MaskGameRewardMsgContent;
import com.torrovex.cmvideo.chat.msgcontent.MaskGameStartMsgContent;
import com.torrovex.cmvideo.chat.msgcontent.PlanetGameStartMsgContent;
import com.torrovex.cmvideo.chat.msgcontent.PlanetGiftMsgContent;
import com.torrovex.cmvideo.chat.msgcontent.PlanetStarRefreshMsgContent;
import com.torrovex.cmvideo.chat.msgcontent.PraiseCountMsgContent;
import com.torrovex.cmvideo.chat.msgcontent.PraiseMsgContent;
import com.torrovex.cmvideo.chat.msgcontent.RedPacketMsgContent;
import com.torrovex.cmvideo.chat.msgcontent.ShareVideoMsgContent;
import com.torrovex.cmvideo.chat.msgcontent.SystemMsgContent;
import com.torrovex.cmvideo.chat.msgcontent.TempletGameStartMsgContent;
import com.torrovex.cmvideo.chat.msgcontent.TopFansRankMsgContent;
import com.torrovex.cmvideo.chat.msgcontent.UnFollowActressMsgContent;
import com.torrovex.cmvideo.chat.msgcontent.WarGiftMsgContent;
import com.torrovex.cmvideo.chat.msgcontent.WarRefreshMsgContent;
import com.torrovex.cmvideo.chat.myvoice.StarJoinChatroomBean;
import com.torrovex.cmvideo.chat.stats.IMStats;
import com.torrovex.cmvideo.chat.vcall.sevencontrol.msg.InteractSevenApplyMsgContent;
import com.torrovex.cmvideo.chat.vcall.sevencontrol.msg.InteractSevenEndContent;
import com.torrovex.cmvideo.chat.vcall.sevencontrol.msg.InteractSevenEndUserMsgContent;
import com.torrovex.cmvideo.chat.vcall.sevencontrol.msg.InteractSevenSuccessMsgContent;
import com.torrovex.cmvideo.chat.vcall.sevencontrol.msg.InteractSwitchVcallMsgContent;
import com.torrovex.cmvideo.chat.vcall.sevencontrol.msg.SevenLiveApplyCancelMsgContent;
import com.torrovex.cmvideo.chat.vcall.sevencontrol.msg.SevenUserMuteMsgContent;
import com.calvatra.immsgmodel.BaseContent;
import com.calvatra.immsgmodel.BaseLayerMsgContent;
import com.calvatra.immsgmodel.GiftMsgContent;
import com.calvatra.immsgmodel.GiftsFallMsgContent;
import com.calvatra.immsgmodel.GuardinMsgContent;
import com.calvatra.immsgmodel.JoinChatroomMsgContent;
import com.calvatra.immsgmodel.LiveStatMsgContent;
import com.calvatra.immsgmodel.LiveTipsMsgContent;
import com.calvatra.immsgmodel.StarMsgContent;
import com.calvatra.immsgmodel.WarAnimMsgContent;
import com.calvatra.imutil.IMManager;

import de.greenrobot.event.EventBus;

import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.message.TextMessage;

import java.util.concurrent.atomic.AtomicInteger;
import com.cm.kinfoc.BaseTracer;
import com.cm.kinfoc.BaseTracerImpl;

public class ChatRoomClient {

    /**
     * Incremented in sendMsgToRoom before each delegate send, so a send that throws is still
     * counted; nothing here resets it.
     */
    public static int sendCount;
    /**
     * Counts only chatroom messages that passed the account, conversation type and room checks in
     * onReceived; for example 120 here with a baseline of 100 means 20 accepted messages since the
     * last report.
     */
    public static AtomicInteger receiveCount = new AtomicInteger(0);
    private static ChatRoomClient instance = null;
    /**
     * Holds the receiveCount value taken at the last MessageCountReportRunnable run;
     * quitChatroom's log subtracts it to show the messages received since then.
     */
    static int receiveCountBaseline = 0;

    /**
     * Private so the only instance is the one getInstance creates lazily.
     */
    private ChatRoomClient() {
    }

    public static ChatRoomClient getInstance() {
        if (instance == null) {
            instance = new ChatRoomClient();
        }

        // This runs on every call, not only the first, so any caller that reaches the client
        // through getInstance also hands imMessageListener to IMStateMachine again; how repeats
        // are handled is up to IMStateMachine.
        IMStateMachine.addMessageListener(instance.imMessageListener);
        return instance;
    }

    /**
     * Main inbound dispatch, which returns true on every path. The checks run in order: signed-in
     * user id, conversation type, room match, counting, then one instanceof branch. Because the
     * branches are an else-if chain, content that matches several listed types is handled only by
     * the earliest one, which matters for the broad BaseLayerMsgContent branch near the end.
     */
    public RongIMClient.OnReceiveMessageListener receiveListener = new RongIMClient.OnReceiveMessageListener() {

        @Override
        public boolean onReceived(Message message, int i) {
            new StringBuilder("  message:").append(message.toString())
                    .append(" message.getContent:").append(message.getContent());
            // With an empty current user id the message is dropped before any logging, routing or
            // counting.
            String uid = AccountManager.getInstance().getCurrentAccount().userId;
            if (TextUtils.isEmpty(uid)) {
                return true;
            }

            new StringBuilder("onReceived:").append(message.getContent());

            // Null content and the frequent join, leave and praise contents are kept out of the
            // per-message log line.
            if (message.getContent() != null
                    && !(message.getContent() instanceof JoinChatroomMsgContent)
                    && !(message.getContent() instanceof LeaveChatroomMsgContent)
                    && !(message.getContent() instanceof PraiseMsgContent)) {
                KewlLiveLogger.log("ChatRoomClient::onReceived. time:"
                        + System.currentTimeMillis() + ", UId:" + message.getUId()
                        + ", senderId:" + message.getSenderUserId() + ", targetId:"
                        + message.getTargetId() + ", msgId:" + message.getMessageId()
                        + ", msgType:" + message.getConversationType()
                        + ", msgClass:" + message.getContent().getClass());
            }
            // Private, group and system conversations skip the room filter and the receive counter
            // and go only to LetterDispatcher; only other conversation types, such as CHATROOM, go
            // on.
            if (message.getConversationType() == Conversation.ConversationType.PRIVATE
                    || message.getConversationType() == Conversation.ConversationType.GROUP
                    || message.getConversationType() == Conversation.ConversationType.SYSTEM) {
                LogHelper.d("DataUtil", message.toString()
                        + "\nMsgId:" + message.getMessageId()
                        + ", ConversationType:" + message.getConversationType()
                        + ", MsgClass:" + (message.getContent() == null ? null : message.getContent().getClass()));
                LetterDispatcher.getInstance().dispatchMessage(message);
                return true;
            }

            // Room filter: the message's target id must equal IMStateMachine.getVideoId(). For
            // example, target "A" while the current room is "B" is logged to both loggers and
            // discarded without being counted, and the same happens if either id is empty.
            String receivedFrom = message.getTargetId();
            String currentChatRoom = IMStateMachine.getVideoId();
            if (TextUtils.isEmpty(receivedFrom)
                    || TextUtils.isEmpty(currentChatRoom)
                    || !receivedFrom.equals(currentChatRoom)) {
                String msgStr = "ChatRoomClient::onReceived. skipped. targetId:"
                        + message.getTargetId()
                        + ", currentChatroom:" + currentChatRoom
                        + ", msgId:" + message.getMessageId();
                KewlLiveLogger.log(msgStr);
                CMIMCore.writeLogContent(true, "CHATROOM_DROP_RECEIVED_DIFF_ROOM_MESSAGE : " + msgStr);
                return true;
            }

            // Counted as soon as it passes the room filter, so a message later skipped by a
            // branch, such as a gift from a sender other than "1", still adds to the count.
            receiveCount.getAndIncrement();

            // Plain text messages are turned into ChatMsgContent; if that conversion returns null,
            // nothing is posted for this message.
            if (message.getContent() instanceof TextMessage) {
                TextMessage textMessage = (TextMessage) message.getContent();
                new StringBuilder("ChatRoomClient::onReceived")
                        .append(textMessage.getContent()).append(",getExtra:")
                        .append(textMessage.getExtra());
                CRLog.init();
                CRLog.init();

                ChatMsgContent rc = ChatMsgContent.createChatMsgFromTextMessage(textMessage);
                if (rc != null) {
                    // Chat content is wrapped in ReceiveMsgEvent together with the room id instead
                    // of being posted raw.
                    ReceiveMsgEvent receiveMsgEvent = new ReceiveMsgEvent(message.getTargetId(), rc);
                    EventBus.getDefault().post(receiveMsgEvent);
                }
            } else if (message.getContent() instanceof ChatMsgContent) {
                CRLog.init();
                ChatMsgContent rc = (ChatMsgContent) message.getContent();
                ReceiveMsgEvent receiveMsgEvent = new ReceiveMsgEvent(message.getTargetId(), rc);
                EventBus.getDefault().post(receiveMsgEvent);
            } else if (message.getContent() instanceof JoinChatroomMsgContent) {
                JoinChatroomMsgContent joinMsg = (JoinChatroomMsgContent) message.getContent();
                new StringBuilder(
                        "ChatRoomClient::onReceived::msg is JoinChatroomMsgContent joinMsg.name=")
                        .append(joinMsg.getName());
                CRLog.init();
                // A join is marked as the user's own only when the sender id is exactly "1" and
                // the join's uid equals the current uid; every other combination sets isMine to
                // false.
                if (!TextUtils.isEmpty(message.getSenderUserId())
                        && message.getSenderUserId().equals("1")) {
                    if (TextUtils.equals(uid, joinMsg.getUid())) {
                        CRLog.init();
                        joinMsg.setIsMine(true);
                    } else {
                        joinMsg.setIsMine(false);
                    }
                } else {
                    joinMsg.setIsMine(false);
                }

                // Joins are wrapped with the room id; joinChatroom posts the same event type
                // locally, but with a null room id.
                JoinChatroomEvent joinEvent = new JoinChatroomEvent(message.getTargetId(), joinMsg);
                EventBus.getDefault().post(joinEvent);
            } else if (message.getContent() instanceof LeaveChatroomMsgContent) {
                CRLog.init();
                LeaveChatroomMsgContent msg = (LeaveChatroomMsgContent) message.getContent();
                // Received leaves are always marked as not the user's own, whatever their uid,
                // unlike joins, which compare the uid.
                msg.setIsMine(false);
                LeaveChatroomEvent leaveEvent =
                        new LeaveChatroomEvent(message.getTargetId(), msg);
                EventBus.getDefault().post(leaveEvent);
            } else if (message.getContent() instanceof PraiseMsgContent) {
                CRLog.init();
                PraiseMsgContent msg = (PraiseMsgContent) message.getContent();
                PraiseMsgEvent praiseEvent =
                        new PraiseMsgEvent(message.getTargetId(), msg);
                // Praise is wrapped in PraiseMsgEvent with the room id, like joins and leaves.
                EventBus.getDefault().post(praiseEvent);
            } else if (message.getContent() instanceof LiveVideoStopMsgContent) {
                CRLog.init();
                LiveVideoStopMsgContent msg =
                        (LiveVideoStopMsgContent) message.getContent();
                LiveVideoStopEvent liveVideoStopEvent =
                        new LiveVideoStopEvent(message.getTargetId(), msg);
                // Live stop content is also wrapped, in LiveVideoStopEvent, so subscribers get the
                // room id with it.
                EventBus.getDefault().post(liveVideoStopEvent);
            } else if (message.getContent() instanceof PraiseCountMsgContent
                    || message.getContent() instanceof GuestCountMsgContent
                    || message.getContent() instanceof FollowActressMsgContent
                    || message.getContent() instanceof ActressAskFollowerMsgContent
                    || message.getContent() instanceof ForbidSpeakMsgContent
                    || message.getContent() instanceof ChatMultiMediaMsgContent) {
                // These six content types are posted unchanged, with no sender check and no isMine
                // change.
                EventBus.getDefault().post(message.getContent());
            } else if (message.getContent() instanceof GiftMsgContent) {
                GiftMsgContent giftMsg = (GiftMsgContent) message.getContent();
                // The raw gift is posted only when the sender id is "1" and the gift's uid is not
                // the current user, so the user's own gifts that come back this way are not posted
                // again.
                if (!TextUtils.isEmpty(message.getSenderUserId())
                        && message.getSenderUserId().equals("1")) {
                    if (!giftMsg.getUid().equals(uid)) {
                        EventBus.getDefault().post(message.getContent());
                    }
                }

                // Independently of the check above, any gift with a non-empty rUid also posts
                // ReciveUnionGiftMsgEvent. For example, the user's own gift with rUid "x" yields
                // only this union event.
                if (!TextUtils.isEmpty(giftMsg.getrUid())) {
                    ReciveUnionGiftMsgEvent reciveUnionGiftMsgEvent = new ReciveUnionGiftMsgEvent();
                    reciveUnionGiftMsgEvent.giftContent = giftMsg;
                    EventBus.getDefault().post(reciveUnionGiftMsgEvent);
                }
            } else if (message.getContent() instanceof GiftsFallMsgContent) {
                // Gift-fall content is posted only when the sender id is "1"; from any other
                // sender it is counted but not posted.
                if (!TextUtils.isEmpty(message.getSenderUserId())
                        && message.getSenderUserId().equals("1")) {
                    EventBus.getDefault().post(message.getContent());
                }
            } else if (message.getContent() instanceof AnnounceMsgContent) {
                // Announcement, share and live-stat contents are posted raw before the CRLog call,
                // with no filtering.
                EventBus.getDefault().post(message.getContent());
                CRLog.init();
            } else if (message.getContent() instanceof ShareVideoMsgContent) {
                EventBus.getDefault().post(message.getContent());
                CRLog.init();
            } else if (message.getContent() instanceof LiveStatMsgContent) {
                EventBus.getDefault().post(message.getContent());
                CRLog.init();
            } else if (message.getContent() instanceof GlobalForbidMsgContent
                    || message.getContent() instanceof AnchorLeaveMsgContent
                    || message.getContent() instanceof ChatConfigMsgContent
                    || message.getContent() instanceof SystemMsgContent
                    || message.getContent() instanceof DanmakuMsgContent) {
                EventBus.getDefault().post(message.getContent());
            } else if (message.getContent() instanceof BonusMsgContent) {
                // From here through GhostGameStartMsg and UnFollowActressMsgContent, each branch
                // sets isMine to false and then posts the content itself, so subscribers see it as
                // coming from someone else.
                BonusMsgContent msg = (BonusMsgContent) message.getContent();
                msg.setIsMine(false);
                EventBus.getDefault().post(message.getContent());
            } else if (message.getContent() instanceof InteractMsgContent) {
                InteractMsgContent msg = (InteractMsgContent) message.getContent();
                msg.setIsMine(false);
                EventBus.getDefault().post(message.getContent());
            } else if (message.getContent() instanceof Interact2MsgContent) {
                Interact2MsgContent msg = (Interact2MsgContent) message.getContent();
                msg.setIsMine(false);
                EventBus.getDefault().post(message.getContent());
            } else if (message.getContent() instanceof InteractEntryMsgContent) {
                InteractEntryMsgContent msg = (InteractEntryMsgContent) message.getContent();
                msg.setIsMine(false);
                EventBus.getDefault().post(message.getContent());
            } else if (message.getContent() instanceof InteractSwitchMsgContent) {
                InteractSwitchMsgContent msg = (InteractSwitchMsgContent) message.getContent();
                msg.setIsMine(false);
                EventBus.getDefault().post(message.getContent());
            } else if (message.getContent() instanceof InteractSwitch2MsgContent) {
                InteractSwitch2MsgContent msg = (InteractSwitch2MsgContent) message.getContent();
                msg.setIsMine(false);
                EventBus.getDefault().post(message.getContent());
            } else if (message.getContent() instanceof ManagerMsgContent) {
                ManagerMsgContent msg = (ManagerMsgContent) message.getContent();
                msg.setIsMine(false);
                EventBus.getDefault().post(message.getContent());
            } else if (message.getContent() instanceof AdminForbidMsgContent) {
                AdminForbidMsgContent msg = (AdminForbidMsgContent) message.getContent();
                msg.setIsMine(false);
                EventBus.getDefault().post(message.getContent());
            } else if (message.getContent() instanceof InteractSuccessMsgContent) {
                InteractSuccessMsgContent msg = (InteractSuccessMsgContent) message.getContent();
                msg.setIsMine(false);
                EventBus.getDefault().post(message.getContent());
            } else if (message.getContent() instanceof InteractEndMsgContent) {
                InteractEndMsgContent msg = (InteractEndMsgContent) message.getContent();
                msg.setIsMine(false);
                EventBus.getDefault().post(message.getContent());
            } else if (message.getContent() instanceof InteractEndUserMsgContent) {
                InteractEndUserMsgContent msg = (InteractEndUserMsgContent) message.getContent();
                msg.setIsMine(false);
                EventBus.getDefault().post(message.getContent());
            } else if (message.getContent() instanceof LevelUpMsgContent) {
                LevelUpMsgContent msg = (LevelUpMsgContent) message.getContent();
                msg.setIsMine(false);
                EventBus.getDefault().post(message.getContent());
            } else if (message.getContent() instanceof GhostGameStartMsg) {
                GhostGameStartMsg msg = (GhostGameStartMsg) message.getContent();
                msg.setIsMine(false);
                EventBus.getDefault().post(message.getContent());
            } else if (message.getContent() instanceof UnFollowActressMsgContent) {
                UnFollowActressMsgContent msgContent =
                        (UnFollowActressMsgContent) message.getContent();
                msgContent.setIsMine(false);
                EventBus.getDefault().post(message.getContent());
            } else if (message.getContent() instanceof StarJoinChatroomBean) {
                // Star joins from the room are posted only when the sender id is "1"; the user's
                // own star join comes from joinChatroom with isMine true.
                if (!TextUtils.isEmpty(message.getSenderUserId())
                        && message.getSenderUserId().equals("1")) {
                    EventBus.getDefault().post(message.getContent());
                }
            } else if (message.getContent() instanceof TempletGameStartMsgContent) {
                EventBus.getDefault().post(message.getContent());
            } else if (message.getContent() instanceof TempletRewardMsgContent) {
                EventBus.getDefault().post(message.getContent());
            } else if (message.getContent() instanceof LiveShareDoneUVMsgContent) {
                EventBus.getDefault().post(message.getContent());
            } else if (message.getContent() instanceof InteractHostTagContent) {
                EventBus.getDefault().post(message.getContent());
            } else if (message.getContent() instanceof GuardinMsgContent) {
                EventBus.getDefault().post(message.getContent());
            } else if (message.getContent() instanceof TopFansRankMsgContent) {
                EventBus.getDefault().post(message.getContent());
            } else if (message.getContent() instanceof StarMsgContent) {
                StarMsgContent msgContent = (StarMsgContent) message.getContent();
                // Star content follows the gift rule: posted only when the sender id is "1" and
                // its uid is not the current user.
                if (!TextUtils.isEmpty(message.getSenderUserId())
                        && message.getSenderUserId().equals("1")) {
                    if (!msgContent.getUid().equals(uid)) {
                        EventBus.getDefault().post(message.getContent());
                    }
                }
            } else if (message.getContent() instanceof HotValueMsgContent) {
                EventBus.getDefault().post(message.getContent());
            } else if (message.getContent() instanceof BulletinMsgContent) {
                EventBus.getDefault().post(message.getContent());
            } else if (message.getContent() instanceof PlanetGameStartMsgContent) {
                EventBus.getDefault().post(message.getContent());
            } else if (message.getContent() instanceof PlanetGiftMsgContent) {
                //收到礼物
                PlanetGiftMsgContent planetGiftMsgContent = (PlanetGiftMsgContent) message.getContent();
                // Planet gifts are posted only when the sender id is "1"; if sUid matches the
                // current uid they are marked as the user's own, and otherwise isMine keeps the
                // value it arrived with.
                if (!TextUtils.isEmpty(message.getSenderUserId())
                        && message.getSenderUserId().equals("1")) {
                    if (planetGiftMsgContent.getsUid().equals(uid)) {
                        planetGiftMsgContent.setIsMine(true);
                    }

                    EventBus.getDefault().post(message.getContent());
                }
            } else if (message.getContent() instanceof HostDiamondMsgContent) {
                //id得1做标识
                HostDiamondMsgContent diamondgGiftMsgContent = (HostDiamondMsgContent) message.getContent();
                // Host diamond content is posted only when the sender id is "1"; from other
                // senders it is counted and dropped.
                if (!TextUtils.isEmpty(message.getSenderUserId())
                        && message.getSenderUserId().equals("1")) {
                    EventBus.getDefault().post(message.getContent());
                }
            } else if (message.getContent() instanceof PlanetStarRefreshMsgContent) {
                //星球刷新
                EventBus.getDefault().post(message.getContent());
            } else if (message.getContent() instanceof BonusTaskMsgContent) {
                EventBus.getDefault().post(message.getContent());
            } else if (message.getContent() instanceof GroupLiveApplyCancelMsgContent) {
                EventBus.getDefault().post(message.getContent());
            } else if (message.getContent() instanceof LevelTempletStartMsgContent) {
                EventBus.getDefault().post(message.getContent());
            } else if (message.getContent() instanceof LevelTempletGiftMsgContent) {
                EventBus.getDefault().post(message.getContent());
            } else if (message.getContent() instanceof LevelTempletStarRefreshMsgContent) {
                EventBus.getDefault().post(message.getContent());
            } else if (message.getContent() instanceof WarGiftMsgContent) {
                EventBus.getDefault().post(message.getContent());
            } else if (message.getContent() instanceof WarRefreshMsgContent) {
                EventBus.getDefault().post(message.getContent());
            } else if (message.getContent() instanceof WarAnimMsgContent) {
                EventBus.getDefault().post(message.getContent());
            } else if (message.getContent() instanceof InteractPreviewMsgContent) {
                EventBus.getDefault().post(message.getContent());
            } else if (message.getContent() instanceof BulletinShopMsgContent) {
                EventBus.getDefault().post(message.getContent());
            } else if (message.getContent() instanceof MaskGameGiftMsgContent) {
                EventBus.getDefault().post(message.getContent());
            } else if (message.getContent() instanceof MaskGameLockingMsgContent) {
                EventBus.getDefault().post(message.getContent());
            } else if (message.getContent() instanceof MaskGameMaskMsgContent) {
                EventBus.getDefault().post(message.getContent());
            } else if (message.getContent() instanceof MaskGameRefreshMsgContent) {
                EventBus.getDefault().post(message.getContent());
            } else if (message.getContent() instanceof MaskGameRewardMsgContent) {
                EventBus.getDefault().post(message.getContent());
            } else if (message.getContent() instanceof MaskGameStartMsgContent) {
                EventBus.getDefault().post(message.getContent());
            } else if (message.getContent() instanceof EatGameStatusMsgContent) {
                EventBus.getDefault().post(message.getContent());
            } else if (message.getContent() instanceof EatGameRecommendMsgContent) {
                EventBus.getDefault().post(message.getContent());
            } else if (message.getContent() instanceof LiveTipsMsgContent) {
                EventBus.getDefault().post(message.getContent());
            } else if (message.getContent() instanceof TriviaGameNextQuestionContent) {
                EventBus.getDefault().post(message.getContent());
            } else if (message.getContent() instanceof TriviaGameQuestionPublishContent) {
                EventBus.getDefault().post(message.getContent());
            } else if (message.getContent() instanceof TriviaGameEndContent) {
                EventBus.getDefault().post(message.getContent());
            } else if (message.getContent() instanceof GiftWorldMsgContent) {
                EventBus.getDefault().post(message.getContent());
            } else if (message.getContent() instanceof TriviaUserInviteContent) {
                EventBus.getDefault().post(message.getContent());
            } else if (message.getContent() instanceof CardGiftMsgContent) {
                EventBus.getDefault().post(message.getContent());
            } else if (message.getContent() instanceof CardChestMsgContent) {
                EventBus.getDefault().post(message.getContent());
            } else if (message.getContent() instanceof RedPacketMsgContent) {
                EventBus.getDefault().post(message.getContent());
            } else if (message.getContent() instanceof AnchorLevelUpMsgContent) {
                EventBus.getDefault().post(message.getContent());
            } else if (message.getContent() instanceof TriviaFreeReviveContent) {
                EventBus.getDefault().post(message.getContent());
            } else if (message.getContent() instanceof InteractSwitchVcallMsgContent) {
                EventBus.getDefault().post(message.getContent());
            } else if (message.getContent() instanceof InteractSevenSuccessMsgContent) {
                EventBus.getDefault().post(message.getContent());
            } else if (message.getContent() instanceof InteractSevenApplyMsgContent) {
                EventBus.getDefault().post(message.getContent());
            } else if (message.getContent() instanceof InteractSevenEndUserMsgContent) {
                EventBus.getDefault().post(message.getContent());
            } else if (message.getContent() instanceof InteractSevenEndContent) {
                EventBus.getDefault().post(message.getContent());
            } else if (message.getContent() instanceof SevenLiveApplyCancelMsgContent) {
                EventBus.getDefault().post(message.getContent());
            } else if (message.getContent() instanceof SevenUserMuteMsgContent) {
                EventBus.getDefault().post(message.getContent());
            } else if (message.getContent() instanceof PKGameEndMsgContent) {
                EventBus.getDefault().post(message.getContent());
            } else if (message.getContent() instanceof PKGameSuccessMsgContent) {
                EventBus.getDefault().post(message.getContent());
            } else if (message.getContent() instanceof PKGameMatchResultContent) {
                EventBus.getDefault().post(message.getContent());
            } else if (message.getContent() instanceof PKGameRankChangeMsgContent) {
                EventBus.getDefault().post(message.getContent());
            } else if (message.getContent() instanceof BaseLayerMsgContent) {

                // Layer content is not posted itself; only its target object is posted, so a null
                // target means nothing is posted for this message.
                BaseLayerMsgContent warGiftMsgContent = (BaseLayerMsgContent) message.getContent();
                Object ret = warGiftMsgContent.getTargetObject();
                if (ret != null) {
                    EventBus.getDefault().post(ret);
                }

            } else {
                // Any content type not matched above, including null content, is handed to
                // EventBus as it is.
                EventBus.getDefault().post(message.getContent());
            }

            return true;
        }
    };

    /**
     * Logs the received count since the last report first, then returns at once for an empty room
     * id, in which case no leave message, exit request or guest-count message happens.
     */
    public final void quitChatroom(final String chatroomId, String uid, String name, String imageUrl,
                                    final boolean isBozhu, final IMManager.IChatRoomActionListener listener,
                                    boolean sendMsg, int watchSource, int watchSource2, String idScore) {
        KewlLiveLogger.log("ChatRoomClient::quitChatroom. chatroomId:" + chatroomId + " receiveMessageCount " + (receiveCount.get() -
                receiveCountBaseline) + " isBozhu " + isBozhu + " sendMsg " + sendMsg);

        if (TextUtils.isEmpty(chatroomId)) {
            return;
        }

        // When requested, the leave message carrying the watch sources and idScore goes through
        // sendMsg, so the chat filter can still veto it. Its send starts before exitChatRoom is
        // called.
        if (sendMsg) {
            LeaveChatroomMsgContent content = new LeaveChatroomMsgContent(uid, name, imageUrl);
            content.setIsMine(true);
            content.setWatchSource(watchSource);
            content.setWatchSource2(watchSource2);
            content.setIdScore(idScore);
            sendMsg(content, chatroomId);
        }

        CRLog.init();

        // isBozhu is passed through to the delegate's exit call. The listener argument is not
        // given to the exit call; it is only removed in the callbacks.
        IMStateMachine.getDelegate().exitChatRoom(chatroomId, new IMManager.ActionCallback() {
            @Override
            public void onSuccess(Message message) {
                CRLog.init();
                KewlLiveLogger.log("ChatRoomClient::quitChatroom::success");
                // Removal happens on both success and error, so the caller's listener is detached
                // whatever the exit result.
                getInstance().removeChatRoomActionListener2(listener);
                // Five seconds later, on BackgroundThread, a GuestCountMsgContent built from the
                // same name, image and uid with a final argument of 0 is sent to the room. It goes
                // through getInstance and sendMsg, so the filter applies.
                BackgroundThread.getHandler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        getInstance().sendMsg(
                                new GuestCountMsgContent(name, imageUrl, uid, 0), chatroomId);
                    }
                }, 5000);
            }

            @Override
            public void onError(Message message, RongIMClient.ErrorCode errorCode) {
                CRLog.init();
                KewlLiveLogger.log("ChatRoomClient::quitChatroom::failure");
                // The error path mirrors the success path exactly: remove the listener, then send
                // the same delayed guest-count message.
                getInstance().removeChatRoomActionListener2(listener);
                BackgroundThread.getHandler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        getInstance().sendMsg(
                                new GuestCountMsgContent(name, imageUrl, uid, 0), chatroomId);
                    }
                }, 5000);
            }

            @Override
            public void onProgress(int i) {

            }
        }, isBozhu);
    }

    /**
     * Makes no IM call itself. It records a join attempt in IMStats, with CMIM or Rongyun chosen
     * by isLiveMode and elapsedRealtime as the start time, then posts the user's own join locally
     * with isMine true and a null room id.
     */
    public static void joinChatroom(String chatroomId, String uid,
                                    String name, String imageUrl, String countrycode, int userLevel,
                                    int contribution, int watchSource) {
        boolean is119CMIM = IMStateMachine.isLiveMode();
        long startTime = SystemClock.elapsedRealtime();
        IMStats.getInstance().recordJoin(is119CMIM ? IMStats.IMType.CMIM : IMStats.IMType.Rongyun, chatroomId, true, startTime);
        JoinChatroomMsgContent content = new JoinChatroomMsgContent(uid, name,
                imageUrl, countrycode, userLevel, contribution, 0, false,
                AccountManager.getInstance().getCurrentAccount().starIsVerified, watchSource, 0);
        content.setIsMine(true);
        content.setContributeV2(contribution);
        JoinChatroomEvent joinEvent = new JoinChatroomEvent(null, content);
        EventBus.getDefault().post(joinEvent);
        // When the account's starIsVerified equals "1", ignoring case, a StarJoinChatroomBean is
        // also posted, using the level from the join content's common data and 7 as its second
        // argument.
        if ("1".equalsIgnoreCase(AccountManager.getInstance().getCurrentAccount().starIsVerified)) {
            StarJoinChatroomBean starJoinBean = new StarJoinChatroomBean(imageUrl, 7, uid, name,
                    content.getCommonData().mUserLevel + "");
            starJoinBean.setIsMine(true);
            EventBus.getDefault().post(starJoinBean);
        }
    }

    /** After a join attempt: schedules the report of the messages received since the last one. */
    static void scheduleMessageReport(ChatRoomClient client, String liveId, boolean isCmim, int delayMs) {
        // The runnable reads receiveCount when it runs, not when it is scheduled, so messages that
        // arrive during delayMs are included in the report.
        BackgroundThread.getHandler().postDelayed(new MessageCountReportRunnable(client, liveId, isCmim), delayMs);
    }

    /**
     * Thin pass-through to IMStateMachine's current delegate; quitChatroom removes listeners
     * through the matching remove call.
     */
    public static void addChatRoomActionListener2(IMManager.IChatRoomActionListener listener) {
        IMStateMachine.getDelegate().addChatRoomActionListener(listener);
    }

    public static void removeChatRoomActionListener2(IMManager.IChatRoomActionListener listener) {
        IMStateMachine.getDelegate().removeChatRoomActionListener(listener);
    }


    /**
     * content must be a BaseContent, because the cast fails otherwise. A content not marked as the
     * user's own throws an Error only when CommonConflict.DEBUG is set; otherwise it goes on, and
     * sendMsgToRoom sets isMine true.
     */
    public final void sendMsg(MessageContent content, String chatroomId) {
        final BaseContent c = (BaseContent) content;
        if (!c.getIsMine()) {
            if (CommonConflict.DEBUG) {
                throw new Error("Cannot sendMsg, isMine must true!");
            }
        }

        // A veto from ChatFilterManager ends the call before the report check, sendCount and
        // IMStats, so filtered messages leave no trace here.
        if (!ChatFilterManager.getInstance().shouldSendMessage(chatroomId, content)) {
            return;
        }
        // The account's reportValue triggers InfocUtil.report only above 90 (91 reports, 90 does
        // not), cast to int. This happens before the send and does not depend on its outcome.
        if (AccountManager.getInstance().getCurrentAccount().reportValue > 90) {
            InfocUtil.report((int) AccountManager.getInstance().getCurrentAccount().reportValue);
        }
        sendMsgToRoom(content, chatroomId);
    }

    /**
     * Skips the isMine check and the filter that sendMsg applies, and forces isMine to true on any
     * BaseContent before sending.
     */
    public final void sendMsgToRoom(MessageContent content, final String chatroomId) {
        KewlLiveLogger.log("ChatRoomClient::sendMsg. chatroomId:" + chatroomId + ", content:" + content.getClass());
        if (content instanceof BaseContent) {
            ((BaseContent) content).setIsMine(true);
        }

        // The IM type is fixed when sending starts and copied into msgIMType, so the result
        // callback records against the same type even if the live mode changes before it fires.
        final IMStats.IMType imType = IMStateMachine.isLiveMode() ? IMStats.IMType.CMIM : IMStats.IMType.Rongyun;
        try {
            // Incremented before the delegate call; if sendMessage throws, the exception is
            // printed and swallowed, and no result callback follows from it.
            sendCount++;
            final MessageContent msgContent = content;
            final IMStats.IMType msgIMType = imType;
            IMStateMachine.getDelegate().sendMessage(Conversation.ConversationType.CHATROOM, chatroomId, content, null, null, new IMManager.ActionCallback() {
                @Override
                public void onSuccess(Message message) {
                    new StringBuilder("ChatRoomClient::sendMessage:: success").append(msgContent
                            .toString());
                    CRLog.init();
                    KewlLiveLogger.log("ChatRoomClient::sendMessage:: success");
                    IMStats.getInstance().recordSendResult(msgIMType, chatroomId, true);
                }

                @Override
                public void onError(Message message, RongIMClient.ErrorCode errorCode) {
                    CRLog.init();
                    KewlLiveLogger.log("ChatRoomClient::sendMessage:: error");
                    IMStats.getInstance().recordSendResult(msgIMType, chatroomId, false);
                }

                @Override
                public void onProgress(int i) {

                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
        // recordSend runs after the try block whether or not sendMessage threw, so IMStats counts
        // attempts separately from the success or error results the callback records.
        IMStats.getInstance().recordSend(imType, chatroomId);
    }


    /**
     * Entry point for messages from IMStateMachine. A null type or message is ignored, and
     * chatroom messages from an IM type other than IMStateMachine.getIMType() are dropped; other
     * conversation types from either backend go on to onReceived, with 0 as its second argument.
     */
    private IMManager.MessageReceiveListener imMessageListener = new IMManager.MessageReceiveListener() {
        @Override
        public void onMessageReceived(IMManager.IMType fromType, Message message) {
            if (fromType == null || message == null) {
                return;
            }
            if (fromType != IMStateMachine.getIMType() && message.getConversationType() == Conversation.ConversationType.CHATROOM) {
                return;
            }

            receiveListener.onReceived(message, 0);
        }
    };

    /**
     * Reports how many chat messages arrived since the previous report.
     */
    static final class MessageCountReportRunnable implements Runnable {
        final ChatRoomClient client;
        final boolean isCmim;
        /**
         * liveId goes into the report's liveid2 field, and isCmim picks the kid value.
         */
        final String liveId;

        MessageCountReportRunnable(ChatRoomClient chatRoomClient, String str, boolean z) {
            this.client = chatRoomClient;
            this.liveId = str;
            this.isCmim = z;
        }

        @Override
        public final void run() {
            // The counter is read once, so messages arriving during this run fall into the next
            // report's difference.
            int count = ChatRoomClient.receiveCount.get();
            // For example, baseline 100 and count 130 give a difference of 30 and a new baseline
            // of 130; an immediate second run with count 130 gives 0, and nothing is reported.
            int diff = count - ChatRoomClient.receiveCountBaseline;
            // The baseline advances even when nothing is reported, so a zero or negative difference is
            // dropped rather than carried forward.
            ChatRoomClient.receiveCountBaseline = count;
            if (diff > 0) {
                // The event carries the account's user id and this runnable's live id, with the
                // message difference and kid added below.
                BaseTracer tracer = new BaseTracerImpl("kewl_70045").putString("userid2", AccountManager.getInstance().getUserId()).putString("liveid2", this.liveId);
                if (diff < 0) {
                    diff = 0;
                }
                // message holds the number of chatroom messages accepted since the previous run.
                tracer.put("message", diff);
                // The kid value is 1 for CMIM and 2 for the other client.
                tracer.put("kid", this.isCmim ? 1 : 2);
                // Sent only for a positive difference, so intervals with no accepted messages
                // produce no event.
                tracer.report();
            }
        }
    }
}
