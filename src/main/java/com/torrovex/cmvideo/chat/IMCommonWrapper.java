/*
 * Registers the app's instant-message content classes with the IMCommon singleton, then obtains
 * the ChatRoomClient singleton. initMessages hands IMCommon.init an anonymous OnInitListener.
 * Inside its onRegisterMessageType callback, each content class is passed by its Class object to
 * either addMessageType or addLayerMsgType on the same IMCommon instance. The wrapper keeps no
 * state of its own, so everything it sets up lives in those two singletons. The registrations run
 * whenever IMCommon calls the callback, while ChatRoomClient.getInstance runs once init returns,
 * so IMCommon decides whether the client sees the types already registered.
 */
package com.torrovex.cmvideo.chat;

import com.cmcm.cmlive.activity.UploadCoverLiveMessage;
import com.cmcm.game.TempletRewardMsgContent;
import com.cmcm.game.breakgame.BreakGameRefreshMsgContent;
import com.cmcm.game.chestrain.ChestRainMsgContent;
import com.cmcm.game.drawinggame.msgcontent.DrawingGameBreakGameMsgContent;
import com.cmcm.game.drawinggame.msgcontent.DrawingGameChoosingLanguageMsgContent;
import com.cmcm.game.drawinggame.msgcontent.DrawingGameChoosingWordsMsgContent;
import com.cmcm.game.drawinggame.msgcontent.DrawingGameDoodlePadMsgContent;
import com.cmcm.game.drawinggame.msgcontent.DrawingGameDrawingMsgContent;
import com.cmcm.game.drawinggame.msgcontent.DrawingGameEndOfRoundMsgContent;
import com.cmcm.game.drawinggame.msgcontent.DrawingGameEndShowRankMsgContent;
import com.cmcm.game.drawinggame.msgcontent.DrawingGamePreparingMsgContent;
import com.cmcm.game.match.message.GameMatchMessage;
import com.cmcm.game.pkgame.message.PKGameAcceptContent;
import com.cmcm.game.pkgame.message.PKGameEndMsgContent;
import com.cmcm.game.pkgame.message.PKGameHostRankContent;
import com.cmcm.game.pkgame.message.PKGameInviteContent;
import com.cmcm.game.pkgame.message.PKGameMatchResultContent;
import com.cmcm.game.pkgame.message.PKGamePlayAgainFaildContent;
import com.cmcm.game.pkgame.message.PKGameRankChangeMsgContent;
import com.cmcm.game.pkgame.message.PKGameSendPunishGift;
import com.cmcm.game.pkgame.message.PKGameSuccessMsgContent;
import com.cmcm.game.pkgame.message.PKGameSurpriseContent;
import com.cmcm.game.pkgame.message.PKGameThanksContent;
import com.cmcm.game.pkgame.message.PKGameTopListChangeMsgContent;
import com.cmcm.game.pkgame.message.PKGameWinRewardContent;
import com.cmcm.game.pkgame_nonscreen.PKNonscreenEndMsgContent;
import com.cmcm.game.pkgame_nonscreen.PKNonscreenRefreshMsgContent;
import com.cmcm.game.pkgame_nonscreen.PKNonscreenStartMsgContent;
import com.cmcm.game.trivia.message.TriviaFreeReviveContent;
import com.cmcm.game.trivia.message.TriviaGameEndContent;
import com.cmcm.game.trivia.message.TriviaGameNextQuestionContent;
import com.cmcm.game.trivia.message.TriviaGameQuestionPublishContent;
import com.cmcm.game.trivia.message.TriviaUserInviteContent;
import com.cmcm.game.turnplate.msg.PlateLuckyChangeMsgContent;
import com.cmcm.game.turnplate.msg.PlateWinGiftMsgContent;
import com.cmcm.letter.message.rong.GroupTxtMsgContent;
import com.cmcm.letter.message.rong.LetterSysMsgContent;
import com.cmcm.letter.message.rong.LetterTxtMsgContent;
import com.cmcm.letter.message.rong.notification.AdminManageMsgContent;
import com.cmcm.letter.message.rong.notification.CreateGroupMsgContent;
import com.cmcm.letter.message.rong.notification.DismissGroupMsgContent;
import com.cmcm.letter.message.rong.notification.GroupCardMsgContent;
import com.cmcm.letter.message.rong.notification.GroupInfoMsgContent;
import com.cmcm.letter.message.rong.notification.InviteJoinGroupMsgContent;
import com.cmcm.letter.message.rong.notification.InviteJoinGroupResultMsgContent;
import com.cmcm.letter.message.rong.notification.LeaveGroupMsgContent;
import com.cmcm.letter.message.rong.notification.LeavePrimeFamMsgContent;
import com.cmcm.letter.message.rong.notification.RequestJoinGroupMsgContent;
import com.cmcm.letter.message.rong.notification.RequestJoinGroupResultMsgContent;
import com.cmcm.letter.vcall.msg.GroupAudioOperMsgContent;
import com.cmcm.user.bag.message.BagProduceInvalidMsg;
import com.cmcm.user.hostTag.InteractHostTagContent;
import com.cmcm.user.share.ShareContentMessage;
import com.torrovex.cmvideo.chat.leaderboard.LeaderBoardChangeContentMessage;
import com.torrovex.cmvideo.chat.msgcontent.ActressAskFollowerMsgContent;
import com.torrovex.cmvideo.chat.msgcontent.AdminForbidMsgContent;
import com.torrovex.cmvideo.chat.msgcontent.AnchorLeaveMsgContent;
import com.torrovex.cmvideo.chat.msgcontent.AnchorLevelUpMsgContent;
import com.torrovex.cmvideo.chat.msgcontent.AnnounceMsgContent;
import com.torrovex.cmvideo.chat.msgcontent.AnnouncectlMsgContent;
import com.torrovex.cmvideo.chat.msgcontent.AudioInteractMsgContent;
import com.torrovex.cmvideo.chat.msgcontent.BonusMsgContent;
import com.torrovex.cmvideo.chat.msgcontent.BonusTaskMsgContent;
import com.torrovex.cmvideo.chat.msgcontent.BulletinMsgContent;
import com.torrovex.cmvideo.chat.msgcontent.BulletinShopMsgContent;
import com.torrovex.cmvideo.chat.msgcontent.CardChestMsgContent;
import com.torrovex.cmvideo.chat.msgcontent.CardGiftMsgContent;
import com.torrovex.cmvideo.chat.msgcontent.CastleOrderNotifyMsgContent;
import com.torrovex.cmvideo.chat.msgcontent.ChargePrizeMsgContent;
import com.torrovex.cmvideo.chat.msgcontent.ChatConfigMsgContent;
import com.torrovex.cmvideo.chat.msgcontent.ChatH5MsgContent;
import com.torrovex.cmvideo.chat.msgcontent.ChatMultiMediaMsgContent;
import com.torrovex.cmvideo.chat.msgcontent.ChestKeyMsgContent;
import com.torrovex.cmvideo.chat.msgcontent.ConstelCardMsgContent;
import com.torrovex.cmvideo.chat.msgcontent.ConstelEventMsgContent;
import com.torrovex.cmvideo.chat.msgcontent.DanmakuMsgContent;
import com.torrovex.cmvideo.chat.msgcontent.EatGameRecommendMsgContent;
import com.torrovex.cmvideo.chat.msgcontent.EatGameStatusMsgContent;
import com.torrovex.cmvideo.chat.msgcontent.FirstGiftUserMsgContent;
import com.torrovex.cmvideo.chat.msgcontent.FollowActressMsgContent;
import com.torrovex.cmvideo.chat.msgcontent.FollowActressServerMsgContent;
import com.torrovex.cmvideo.chat.msgcontent.ForbidSpeakMsgContent;
import com.torrovex.cmvideo.chat.msgcontent.GhostGameStartMsg;
import com.torrovex.cmvideo.chat.msgcontent.GiftWorldMsgContent;
import com.torrovex.cmvideo.chat.msgcontent.GlobalForbidMsgContent;
import com.torrovex.cmvideo.chat.msgcontent.GroupLiveApplyCancelMsgContent;
import com.torrovex.cmvideo.chat.msgcontent.GuardBuffMsgContent;
import com.torrovex.cmvideo.chat.msgcontent.GuardStarMsgContent;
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
import com.torrovex.cmvideo.chat.msgcontent.MonsterRefreshMsgContent;
import com.torrovex.cmvideo.chat.msgcontent.MonsterStatusChangeMsgContent;
import com.torrovex.cmvideo.chat.msgcontent.NewUserGiftMsgContent;
import com.torrovex.cmvideo.chat.msgcontent.NoticeCommonMsgContent;
import com.torrovex.cmvideo.chat.msgcontent.PlanetGameStartMsgContent;
import com.torrovex.cmvideo.chat.msgcontent.PlanetGiftMsgContent;
import com.torrovex.cmvideo.chat.msgcontent.PlanetStarRefreshMsgContent;
import com.torrovex.cmvideo.chat.msgcontent.PraiseCountMsgContent;
import com.torrovex.cmvideo.chat.msgcontent.PraiseMsgContent;
import com.torrovex.cmvideo.chat.msgcontent.RedPacketMsgContent;
import com.torrovex.cmvideo.chat.msgcontent.ShareVideoMsgContent;
import com.torrovex.cmvideo.chat.msgcontent.SittingRewardMsgContent;
import com.torrovex.cmvideo.chat.msgcontent.SystemMsgContent;
import com.torrovex.cmvideo.chat.msgcontent.TempletGameStartMsgContent;
import com.torrovex.cmvideo.chat.msgcontent.TopFansRankMsgContent;
import com.torrovex.cmvideo.chat.msgcontent.TreasureboxMsgContent;
import com.torrovex.cmvideo.chat.msgcontent.UnFollowActressMsgContent;
import com.torrovex.cmvideo.chat.msgcontent.UserFirstFollowMsgContent;
import com.torrovex.cmvideo.chat.msgcontent.UserGoldChangeMsgContent;
import com.torrovex.cmvideo.chat.msgcontent.UserRefreshSwitchMsgContent;
import com.torrovex.cmvideo.chat.msgcontent.VidSucMsgContent;
import com.torrovex.cmvideo.chat.msgcontent.WarGiftMsgContent;
import com.torrovex.cmvideo.chat.msgcontent.WarRefreshMsgContent;
import com.torrovex.cmvideo.chat.msgcontent.WorldMessageContent;
import com.torrovex.cmvideo.chat.msgcontent.layermsgcontent.PopSystemMsgContent;
import com.torrovex.cmvideo.chat.msgcontent.layermsgcontent.TestNormalLevelMsg;
import com.torrovex.cmvideo.chat.myvoice.StarJoinChatroomBean;
import com.torrovex.cmvideo.chat.official.live.OfficialDelayRequestMsgContent;
import com.torrovex.cmvideo.chat.official.live.OfficialNextVideoMsgContent;
import com.torrovex.cmvideo.chat.official.live.OfficialReadyMsgContent;
import com.torrovex.cmvideo.chat.taskbonus.TaskBonusMessages;
import com.torrovex.cmvideo.chat.util.ChatRoomClient;
import com.torrovex.cmvideo.chat.vcall.PowerInfoMessage;
import com.torrovex.cmvideo.chat.vcall.sevencontrol.msg.InteractSevenApplyMsgContent;
import com.torrovex.cmvideo.chat.vcall.sevencontrol.msg.InteractSevenEndContent;
import com.torrovex.cmvideo.chat.vcall.sevencontrol.msg.InteractSevenEndUserMsgContent;
import com.torrovex.cmvideo.chat.vcall.sevencontrol.msg.InteractSevenSuccessMsgContent;
import com.torrovex.cmvideo.chat.vcall.sevencontrol.msg.InteractSwitchVcallMsgContent;
import com.torrovex.cmvideo.chat.vcall.sevencontrol.msg.NineMultiMuteContentMessage;
import com.torrovex.cmvideo.chat.vcall.sevencontrol.msg.NineVcallControlPositionMsgContent;
import com.torrovex.cmvideo.chat.vcall.sevencontrol.msg.NineVcallSwitchJoinTypeMsgContent;
import com.torrovex.cmvideo.chat.vcall.sevencontrol.msg.PassMuteContentMessage;
import com.torrovex.cmvideo.chat.vcall.sevencontrol.msg.SevenLiveApplyCancelMsgContent;
import com.torrovex.cmvideo.chat.vcall.sevencontrol.msg.SevenUserMuteMsgContent;
import com.calvatra.immsgmodel.LiveStatMsgContent;
import com.calvatra.imutil.IMCommon;

/**
 * Has no fields and a single static entry point, so this class is simply the one place where the
 * list of known message classes is kept. For a new content type to be registered through this
 * wrapper, one line must be added inside the callback below, to whichever of the two registration
 * calls suits it.
 */
public class IMCommonWrapper {

    /**
     * Keeps no flag of its own, so each call builds a fresh listener and passes it to
     * IMCommon.init again; IMCommon alone decides whether a repeated call re-registers, is ignored
     * or fails. The last step obtains the ChatRoomClient singleton, so calling this method also
     * has whatever effect that getInstance call has.
     */
    public static void initMessages() {
        // The registrations sit in an OnInitListener instead of being made directly. They
        // therefore happen when IMCommon calls onRegisterMessageType, which may be during init or
        // afterwards. Code that relies on a type being known cannot infer it from init having
        // returned unless IMCommon calls the listener before returning.
        IMCommon.getInstance().init(new IMCommon.OnInitListener() {
            @Override
            public final void onRegisterMessageType() {
                // Looks the singleton up again inside the callback instead of capturing a variable
                // from initMessages, and every call below goes through this one local. Classes are
                // passed, not instances, so no message object is built here. A class left out of
                // both lists is simply not registered by this wrapper.
                IMCommon instance = IMCommon.getInstance();
                // This first run uses addMessageType. Its classes come from the chat msgcontent
                // package, the letter text and notification packages, the host tag, bag and share
                // areas, and several game packages, so one registry is shared across all these
                // modules. Nothing in this method depends on the order of the entries, only on all
                // of them being made on the same instance.
                instance.addMessageType(AdminForbidMsgContent.class);
                instance.addMessageType(AnchorLeaveMsgContent.class);
                instance.addMessageType(AnnounceMsgContent.class);
                instance.addMessageType(BonusMsgContent.class);
                instance.addMessageType(BulletinMsgContent.class);
                instance.addMessageType(BulletinShopMsgContent.class);
                instance.addMessageType(InteractHostTagContent.class);
                instance.addMessageType(DanmakuMsgContent.class);
                instance.addMessageType(FollowActressMsgContent.class);
                instance.addMessageType(ForbidSpeakMsgContent.class);
                instance.addMessageType(GlobalForbidMsgContent.class);
                instance.addMessageType(GroupLiveApplyCancelMsgContent.class);
                // The group notification types come in pairs of a request and its result, one pair
                // for inviting and one for asking to join. Both halves of each pair go to the same
                // registration method, so a change to one half should be checked against its
                // partner.
                instance.addMessageType(InviteJoinGroupResultMsgContent.class);
                instance.addMessageType(InviteJoinGroupMsgContent.class);
                instance.addMessageType(RequestJoinGroupResultMsgContent.class);
                instance.addMessageType(RequestJoinGroupMsgContent.class);
                instance.addMessageType(GroupInfoMsgContent.class);
                instance.addMessageType(CreateGroupMsgContent.class);
                instance.addMessageType(LeaveGroupMsgContent.class);
                instance.addMessageType(LeavePrimeFamMsgContent.class);
                instance.addMessageType(DismissGroupMsgContent.class);
                instance.addMessageType(GroupCardMsgContent.class);
                instance.addMessageType(AdminManageMsgContent.class);
                instance.addMessageType(GuestCountMsgContent.class);
                // The six MaskGame classes form one block here. A further MaskGame message class
                // would normally join them in this addMessageType run, unless it sits with the
                // layer types further down.
                instance.addMessageType(MaskGameGiftMsgContent.class);
                instance.addMessageType(MaskGameLockingMsgContent.class);
                instance.addMessageType(MaskGameMaskMsgContent.class);
                instance.addMessageType(MaskGameRefreshMsgContent.class);
                instance.addMessageType(MaskGameRewardMsgContent.class);
                instance.addMessageType(MaskGameStartMsgContent.class);
                instance.addMessageType(HotValueMsgContent.class);
                // Interact and Interact2, InteractSwitch and InteractSwitch2 are separate classes,
                // each registered in its own right. Adding only one member of such a numbered pair
                // leaves the other unregistered.
                instance.addMessageType(Interact2MsgContent.class);
                instance.addMessageType(InteractEndMsgContent.class);
                instance.addMessageType(InteractEndUserMsgContent.class);
                instance.addMessageType(InteractEntryMsgContent.class);
                instance.addMessageType(InteractMsgContent.class);
                instance.addMessageType(InteractPreviewMsgContent.class);
                instance.addMessageType(InteractSuccessMsgContent.class);
                instance.addMessageType(InteractSwitch2MsgContent.class);
                instance.addMessageType(InteractSwitchMsgContent.class);
                instance.addMessageType(LeaveChatroomMsgContent.class);
                instance.addMessageType(GroupTxtMsgContent.class);
                instance.addMessageType(LetterTxtMsgContent.class);
                instance.addMessageType(LetterSysMsgContent.class);
                instance.addMessageType(LevelUpMsgContent.class);
                instance.addMessageType(EatGameStatusMsgContent.class);
                instance.addMessageType(LiveShareDoneUVMsgContent.class);
                // LiveStatMsgContent comes from the immsgmodel package, beside IMCommon's own
                // imutil package, yet it is registered exactly like the app's classes. A message
                // model class shipped alongside IMCommon therefore still needs this call to be
                // known.
                instance.addMessageType(LiveStatMsgContent.class);
                instance.addMessageType(LiveVideoStopMsgContent.class);
                instance.addMessageType(ManagerMsgContent.class);
                instance.addMessageType(PraiseCountMsgContent.class);
                instance.addMessageType(PraiseMsgContent.class);
                instance.addMessageType(ShareVideoMsgContent.class);
                instance.addMessageType(VidSucMsgContent.class);
                // Registration does not rely on a MsgContent suffix: StarJoinChatroomBean here and
                // GhostGameStartMsg further down are passed like the rest. A class's name says
                // nothing about whether it is registered; only its presence in this callback does.
                instance.addMessageType(StarJoinChatroomBean.class);
                instance.addMessageType(SystemMsgContent.class);

                // Blank lines split the addMessageType run into blocks: bonus task, level templet,
                // war, a mixed game and gift block, the seven-seat interact set, PK game, guard
                // and reward types, and constel and follow types. The grouping only aids reading
                // and has no effect on registration.
                instance.addMessageType(BonusTaskMsgContent.class);

                instance.addMessageType(LevelTempletStartMsgContent.class);
                instance.addMessageType(LevelTempletGiftMsgContent.class);
                instance.addMessageType(TempletRewardMsgContent.class);
                instance.addMessageType(LevelTempletStarRefreshMsgContent.class);
                instance.addMessageType(TopFansRankMsgContent.class);

                instance.addMessageType(WarGiftMsgContent.class);
                instance.addMessageType(WarRefreshMsgContent.class);

                instance.addMessageType(ActressAskFollowerMsgContent.class);
                instance.addMessageType(ChatConfigMsgContent.class);
                instance.addMessageType(ChatMultiMediaMsgContent.class);
                instance.addMessageType(GhostGameStartMsg.class);
                instance.addMessageType(EatGameRecommendMsgContent.class);
                instance.addMessageType(TempletGameStartMsgContent.class);
                instance.addMessageType(PlanetGameStartMsgContent.class);
                instance.addMessageType(PlanetGiftMsgContent.class);
                instance.addMessageType(PlanetStarRefreshMsgContent.class);
                instance.addMessageType(UnFollowActressMsgContent.class);
                // The trivia types are not in one block. Next question and question publish sit
                // here, user invite and game end a few lines down, and free revive closes this
                // block. Any change to trivia messages should be checked against every Trivia line
                // in this run.
                instance.addMessageType(TriviaGameNextQuestionContent.class);
                instance.addMessageType(TriviaGameQuestionPublishContent.class);
                instance.addMessageType(GiftWorldMsgContent.class);
                instance.addMessageType(BagProduceInvalidMsg.class);
                instance.addMessageType(TriviaUserInviteContent.class);
                instance.addMessageType(TriviaGameEndContent.class);
                instance.addMessageType(AnchorLevelUpMsgContent.class);
                instance.addMessageType(ChargePrizeMsgContent.class);
                instance.addMessageType(CardGiftMsgContent.class);
                instance.addMessageType(CardChestMsgContent.class);
                instance.addMessageType(RedPacketMsgContent.class);
                instance.addMessageType(TriviaFreeReviveContent.class);

                // The vcall sevencontrol msg package is split between the two methods. The switch,
                // success, apply, end, apply-cancel and user-mute classes go through
                // addMessageType here. NineVcallSwitchJoinType, NineVcallControlPosition,
                // NineMultiMute and PassMute from the same package use addLayerMsgType further
                // down. The package a class lives in therefore does not decide which method
                // registers it.
                instance.addMessageType(InteractSwitchVcallMsgContent.class);
                instance.addMessageType(InteractSevenSuccessMsgContent.class);
                instance.addMessageType(InteractSevenApplyMsgContent.class);
                instance.addMessageType(InteractSevenEndUserMsgContent.class);
                instance.addMessageType(InteractSevenEndContent.class);
                instance.addMessageType(SevenLiveApplyCancelMsgContent.class);
                instance.addMessageType(SevenUserMuteMsgContent.class);


                // The PK game classes are split the same way. End, success, rank change, win
                // reward, surprise, host rank, play-again and top-list change go through
                // addMessageType. Send punish gift, match result, invite, thanks and accept are
                // registered as layer types below. A new PK class should be placed beside
                // whichever existing entry it most resembles.
                instance.addMessageType(PKGameEndMsgContent.class);
                instance.addMessageType(PKGameSuccessMsgContent.class);
                instance.addMessageType(PKGameRankChangeMsgContent.class);
                instance.addMessageType(PKGameWinRewardContent.class);
                instance.addMessageType(PKGameSurpriseContent.class);
                instance.addMessageType(PKGameHostRankContent.class);

                instance.addMessageType(FollowActressServerMsgContent.class);
                instance.addMessageType(GameMatchMessage.class);
                instance.addMessageType(PKGamePlayAgainFaildContent.class);

                instance.addMessageType(GuardStarMsgContent.class);
                instance.addMessageType(GuardBuffMsgContent.class);
                instance.addMessageType(PKGameTopListChangeMsgContent.class);
                instance.addMessageType(NewUserGiftMsgContent.class);

                instance.addMessageType(HostDiamondMsgContent.class);
                instance.addMessageType(FirstGiftUserMsgContent.class);
                instance.addMessageType(ChestKeyMsgContent.class);
                instance.addMessageType(SittingRewardMsgContent.class);
                instance.addMessageType(CastleOrderNotifyMsgContent.class);
                instance.addMessageType(UserGoldChangeMsgContent.class);

                instance.addMessageType(ConstelCardMsgContent.class);
                instance.addMessageType(UserFirstFollowMsgContent.class);
                instance.addMessageType(UserRefreshSwitchMsgContent.class);


                // From here every call is addLayerMsgType, a second registration method on the
                // same instance. No class in this callback is passed to both methods, so each type
                // is registered under exactly one of the two. When adding a type, follow the
                // method used by its closest neighbours, because neither its package nor its name
                // settles the choice.
                instance.addLayerMsgType(TestNormalLevelMsg.class);
                instance.addLayerMsgType(TreasureboxMsgContent.class);

                instance.addLayerMsgType(NoticeCommonMsgContent.class);
                // PlateWinGiftMsgContent and PlateLuckyChangeMsgContent both come from the
                // turnplate msg package and both use addLayerMsgType. They are not adjacent,
                // though, so a search for one will not show the other.
                instance.addLayerMsgType(PlateWinGiftMsgContent.class);
                instance.addLayerMsgType(ConstelEventMsgContent.class);
                instance.addLayerMsgType(MonsterRefreshMsgContent.class);
                instance.addLayerMsgType(MonsterStatusChangeMsgContent.class);
                instance.addLayerMsgType(PKGameSendPunishGift.class);
                instance.addLayerMsgType(PowerInfoMessage.class);
                // The three official-live classes for next video, ready and delay request are
                // registered together, all as layer types, keeping that package's messages in one
                // place.
                instance.addLayerMsgType(OfficialNextVideoMsgContent.class);
                instance.addLayerMsgType(OfficialReadyMsgContent.class);
                instance.addLayerMsgType(OfficialDelayRequestMsgContent.class);
                instance.addLayerMsgType(PlateLuckyChangeMsgContent.class);
                instance.addLayerMsgType(ShareContentMessage.class);
                instance.addLayerMsgType(NineVcallSwitchJoinTypeMsgContent.class);
                instance.addLayerMsgType(NineVcallControlPositionMsgContent.class);
                instance.addLayerMsgType(PopSystemMsgContent.class);
                // LeaderBoardChangeContentMessage and the three PKNonscreen start, refresh and end
                // classes follow as layer types. The PKNonscreen trio forms a start, refresh, end
                // set, so adding or removing one of them means looking at the other two as well.
                instance.addLayerMsgType(LeaderBoardChangeContentMessage.class);
                instance.addLayerMsgType(PKNonscreenStartMsgContent.class);
                instance.addLayerMsgType(PKNonscreenRefreshMsgContent.class);
                instance.addLayerMsgType(PKNonscreenEndMsgContent.class);
                instance.addLayerMsgType(NineMultiMuteContentMessage.class);
                instance.addLayerMsgType(PassMuteContentMessage.class);

                instance.addLayerMsgType(BreakGameRefreshMsgContent.class);

                // GroupAudioOperMsgContent comes from the letter vcall msg package, while
                // GroupTxtMsgContent from the letter rong package was registered with
                // addMessageType above. Classes sharing the "Group" prefix therefore sit under
                // different methods.
                instance.addLayerMsgType(GroupAudioOperMsgContent.class);
                instance.addLayerMsgType(ChatH5MsgContent.class);

                instance.addLayerMsgType(PKGameMatchResultContent.class);
                instance.addLayerMsgType(PKGameInviteContent.class);
                instance.addLayerMsgType(PKGameThanksContent.class);
                instance.addLayerMsgType(PKGameAcceptContent.class);
                // TaskBonusMessages is registered as a layer type, while BonusTaskMsgContent,
                // whose name is built from the same words, went through addMessageType earlier.
                // These are distinct classes and each must stay in its own list.
                instance.addLayerMsgType(TaskBonusMessages.class);

                instance.addLayerMsgType(AnnouncectlMsgContent.class);

                // WorldMessageContent is a layer type, while GiftWorldMsgContent was passed to
                // addMessageType. Likewise ChestRainMsgContent below is a layer type while
                // ChestKeyMsgContent is not, so names that look alike do not share a registration
                // method.
                instance.addLayerMsgType(WorldMessageContent.class);
                instance.addLayerMsgType(UploadCoverLiveMessage.class);

                instance.addLayerMsgType(ChestRainMsgContent.class);

                // 声音互动消息
                instance.addLayerMsgType(AudioInteractMsgContent.class);

                // host你画我猜
                instance.addLayerMsgType(DrawingGameBreakGameMsgContent.class);
                // The DrawingGame classes after the break-game entry all use addLayerMsgType, and
                // a new drawing game message would join this block. The doodle pad class comes
                // last, after the round-end and rank entries; since order plays no part in this
                // method, that position is only a reading aid.
                instance.addLayerMsgType(DrawingGameChoosingLanguageMsgContent.class);
                instance.addLayerMsgType(DrawingGameChoosingWordsMsgContent.class);
                instance.addLayerMsgType(DrawingGameDrawingMsgContent.class);
                instance.addLayerMsgType(DrawingGameEndOfRoundMsgContent.class);
                instance.addLayerMsgType(DrawingGameEndShowRankMsgContent.class);
                instance.addLayerMsgType(DrawingGamePreparingMsgContent.class);
                // Last registration in the callback. Once onRegisterMessageType returns, this
                // wrapper adds no further types, so anything missing from the two runs above stays
                // unregistered here.
                instance.addLayerMsgType(DrawingGameDoodlePadMsgContent.class);
            }
        });
        // Runs once init has returned, and its return value is discarded. The call matters only
        // for what ChatRoomClient.getInstance itself does, such as creating the shared client on
        // first use. Moving it above the init call would change the order in which the two
        // singletons are first touched.
        ChatRoomClient.getInstance();
    }
}
