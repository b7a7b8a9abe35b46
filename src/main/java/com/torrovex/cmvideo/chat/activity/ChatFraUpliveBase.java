/*
 * Holds the host-side state of a live broadcast's chat layer and keeps its panels and bottom bar
 * in step. The hosting activity fills the room settings through setHostInfo and the plain setters,
 * then drives the live's lifecycle through onLiveStopRequested and onLiveStopped, which close
 * panels through resetPanels. Bottom-bar visibility comes from one rule: updateBottomBar hides the
 * menu while a panel is shown or shouldHideBottomBar says so, and the gift flag feeds that check.
 * Two listeners built in the constructor turn incoming letters and checked accounts into unread
 * marks and whisper-dialog openings. The bulletin presenter reports back through the
 * BulletinContract.View methods, and leaderboard messages are cached to answer the rank queries.
 */
package com.torrovex.cmvideo.chat.activity;

import android.text.TextUtils;
import android.view.View;
import android.widget.PopupWindow;

import com.cm.common.runtime.ApplicationDelegate;
import com.cm.common.util.ToastUtils;
import com.cmcm.cmlive.activity.UpLiveActivity;
import com.cmcm.letter.data.UserInfo;
import com.cmcm.letter.message.SendLetterMessage;
import com.cmcm.letter.message.rong.GroupMsg;
import com.cmcm.letter.message.rong.LetterMsg;
import com.cmcm.letter.message.rong.LetterSysMsgContent;
import com.cmcm.letter.message.rong.notification.BaseNotificationMsgContent;
import com.cmcm.letter.util.LetterDispatcher;
import com.cmcm.letter.vcall.msg.GroupAudioOperMsgContent;
import com.cmcm.live.utils.CommonsSDK;
import com.cmcm.livesdk.R;
import com.cmcm.livesdk.CalvaTraClient;
import com.cmcm.user.account.AccountInfo;
import com.cmcm.user.account.AccountManager;
import com.cmcm.user.dialog.AnchorBaseDialog;
import com.cmcm.user.dialog.AnchorDialogQueryManager;
import com.ralviria.recordlib.service.core.KsyRecordClient;
import com.torrovex.cmvideo.chat.bulletin.BulletinContract;
import com.torrovex.cmvideo.chat.bulletin.BulletinInfo;
import com.torrovex.cmvideo.chat.bulletin.BulletinView;
import com.torrovex.cmvideo.chat.view.RedDotView;
import com.torrovex.cmvideo.chat.gift.SendGiftTargetInfo;
import com.torrovex.cmvideo.chat.gift_v2.fragment.ChatGiftFragmentV2;
import com.torrovex.cmvideo.chat.leaderboard.LeaderBoardChangeContentMessage;
import com.torrovex.cmvideo.chat.msgcontent.ChargePrizeMsgContent;
import com.torrovex.cmvideo.chat.msgcontent.Interact2MsgContent;
import com.torrovex.cmvideo.chat.msgcontent.SittingRewardMsgContent;
import com.torrovex.cmvideo.chat.vcall.host.HostVCallHintManage;
import com.torrovex.cmvideo.chat.vcall.host.VCallUser;
import com.torrovex.cmvideo.chat.whisper.presenter.WhisperContracts;
import com.torrovex.cmvideo.chat.whisper.util.WhisperUtil;
import com.torrovex.cmvideo.chat.whisper.view.WhisperBaseFra;

import java.util.List;

public abstract class ChatFraUpliveBase extends ChatFraAudioBase implements BulletinContract.View
{
    public boolean isLiveOpened;
    protected ChatFraUplive.ChatFraUpliveCallBack callBack;
    protected ChatGiftFragmentV2 giftFragment;
    /**
     * Set by refreshVCallGift and hideCoveringPanels; read by shouldHideBottomBar, so it decides
     * both isPanelShowing and whether updateBottomBar hides the menu.
     */
    protected boolean giftPanelShown;
    /**
     * Set true by the letter receiver and by onAccountChecked; nothing in this class clears it.
     */
    protected boolean hasNewLetter;
    /**
     * While true, showWhisperPanel returns at once, including its super call.
     */
    protected boolean isMicLocked;
    protected boolean isPaused;
    protected int sourceType;
    /**
     * Built once in the constructor; each of its callbacks that returns a value returns the same
     * constant 2.
     */
    protected LetterDispatcher.LetterReceiver letterReceiver;
    protected KsyRecordClient recordClient;
    /**
     * Starts true from the constructor until setRecordEnabled changes it.
     */
    protected boolean recordEnabled;
    protected int anchorLevel;
    protected BulletinView bulletinView;
    protected BulletinContract.Presenter bulletinPresenter;
    /**
     * Its options list is replaced as a whole by showBulletinList.
     */
    ChatFraUplive.OptionProvider optionProvider = new ChatFraUplive.OptionProvider();
    protected HostVCallHintManage vCallHintManage;
    /**
     * Its unread number is what updateLetterTip raises or clears and what onWhisperClick reports.
     */
    protected RedDotView whisperEntry;
    protected PopupWindow popupController;
    // Written by the activity: the push speed in KB and whether the frame-rate tip may show.
    public int uploadSpeed;
    public boolean showTip;
    protected boolean vcallEnabled;
    protected int liveGameType;
    protected int screenType;
    protected boolean screenRecordMode;
    protected boolean pcLive;
    protected String pcPushUrl;
    protected int sevenCallType;
    protected int hotValue;
    protected String rewardPrivilege;
    // Set by setHostInfo: the host is the anchor of this room and may chat; the request tags and
    // the host's extra info come from the activity.
    protected boolean isAnchorFlag;
    protected boolean canChat;
    protected String requestTagOne;
    protected String requestTagTwo;
    protected String hostExtraInfo;
    protected boolean coinTaskVisible;
    // The host's last leaderboard change; the stop dialog words its warning from it.
    protected LeaderBoardChangeContentMessage rankInfo;
    /**
     * Replaced on each showWhisperPanel(true); onAccountChecked hands it the checked account after
     * a delay.
     */
    protected WhisperBaseFra whisperDialog;

    /** What UpLiveActivity closes on back while a panel covers the bottom bar. */
    public interface PanelController {
        void hide();
    }
    
    /**
     * Only stores the values; note that the second request tag comes before the first in the
     * argument order, so callers must pass them in that order.
     */
    public final void setHostInfo(final String hostName, final String hostFace, final String liveId, final boolean isAnchor,
            final String hostUid, final boolean canChat, final int anchorLevel, final String requestTagTwo,
            final String requestTagOne, final String hostExtraInfo) {
        this.hostName = hostName;
        this.hostFace = hostFace;
        this.liveId = liveId;
        this.isAnchorFlag = isAnchor;
        this.hostUid = hostUid;
        this.canChat = canChat;
        this.anchorLevel = anchorLevel;
        this.requestTagTwo = requestTagTwo;
        this.requestTagOne = requestTagOne;
        this.hostExtraInfo = hostExtraInfo;
    }
    
    public final void setCoinTaskVisible(final boolean coinTaskVisible) {
        this.coinTaskVisible = coinTaskVisible;
    }
    
    /** Re-applies the bottom entries' visibility after the activity changed the video info. */
    public void refreshViews() {
        if (this.bottomMenu != null) {
            this.bottomMenu.refresh();
        }
    }
    
    /** The multi-guest live starts: the seats (beam view) are in use from now on. */
    public void showBeamView() {
        this.setVcallVisible(true);
    }
    
    /**
     * Subclasses answer whether the given uid holds a seat in the current call.
     */
    public abstract boolean containsVcallUser(String uid);
    
    public abstract int getVcallCount();
    
    /**
     * In this class this is true exactly while the gift panel is shown; a subclass that widens
     * shouldHideBottomBar widens this too.
     */
    public final boolean isPanelShowing() {
        return this.shouldHideBottomBar();
    }
    
    /**
     * Each call returns a new object bound to this fragment, and its hide goes through
     * hideCoveringPanels, so a subclass override of that method also decides what the activity
     * closes.
     */
    public final PanelController getPanelController() {
        return new PanelController() {
            @Override
            public final void hide() {
                ChatFraUpliveBase.this.hideCoveringPanels();
            }
        };
    }
    
    /** Closes the gift panel, which hides the bottom bar while it is open. */
    protected void hideCoveringPanels() {
        // Passing no guest hides the panel without a guest target; the flag is cleared afterwards
        // so updateBottomBar(false) shows the menu again unless shouldHideBottomBar still holds.
        this.setGiftPanelHidden(true, (VCallUser) null);
        this.giftPanelShown = false;
        this.updateBottomBar(false);
    }
    
    /** The host asked to stop: panels and dialogs close before the end page. */
    public void onLiveStopRequested() {
        // Panels close first, then every dialog, so nothing stays over the end page.
        this.resetPanels();
        this.dismissAllDialogs();
    }
    
    /** The live has stopped: the room counts as ended and its timer stops. */
    public void onLiveStopped() {
        // Both flags change before the timer is cancelled and the panels reset, so code run from
        // resetPanels already sees the live as ended.
        this.isLiveEnded = true;
        this.isLiveOpened = false;
        this.cancelTimer();
        this.resetPanels();
    }
    
    @Override
    public void onLeaderBoardChange(final LeaderBoardChangeContentMessage rankInfo) {
        // The parent handles the message first; only a non-null valid message replaces rankInfo,
        // so an invalid one keeps the last valid ranking.
        super.onLeaderBoardChange(rankInfo);
        if (rankInfo != null && rankInfo.isValid()) {
            this.rankInfo = rankInfo;
        }
    }
    
    /** The host holds a place on an activity leaderboard. */
    public final boolean isInRankActivity() {
        // An empty or missing rank string counts as not ranked.
        return this.rankInfo != null && !TextUtils.isEmpty(this.rankInfo.rank);
    }
    
    public final boolean isNewStarRank() {
        return this.rankInfo != null && this.rankInfo.leaderBoardInfo != null && this.rankInfo.leaderBoardInfo.isNewStarRank();
    }
    
    /** Rank type 2 is the rising-new-star board, whose hosts are candidates for the new star rank. */
    public final boolean isNewStarCandidate() {
        return this.rankInfo != null && this.rankInfo.rankType == 2;
    }
    
    /** The host has won stars on the leaderboard. */
    public final boolean isLeaderboardStar() {
        // Zero stars gives false, as does no ranking received yet.
        return this.rankInfo != null && this.rankInfo.stars_num > 0;
    }
    
    public final void setUpliveCallBack(final ChatFraUplive.ChatFraUpliveCallBack callBack) {
        this.callBack = callBack;
    }
    
    public final void setAnchorDialogQueryManager(final AnchorDialogQueryManager queryManager) {
        this.anchorQueryManager = queryManager;
    }
    
    public final void setShortId(final String shortId) {
        // Does nothing until the view exists, and the value is not kept, so a call made before the
        // view is created is lost.
        if (this.shortIdView != null) {
            this.shortIdView.setText(shortId);
        }
    }
    
    public final void setControlsVisible(final boolean visible) {
        // GONE rather than INVISIBLE, so the hidden control columns also give up their layout
        // space.
        final int visibility = visible ? View.VISIBLE : View.GONE;
        if (this.leftControls != null) {
            this.leftControls.setVisibility(visibility);
        }
        if (this.rightControls != null) {
            this.rightControls.setVisibility(visibility);
        }
    }
    
    /**
     * This and the setters below only store a value; nothing here reacts to the change, so it
     * takes effect when the value is next read.
     */
    public final void setVcallEnabled(final boolean vcallEnabled) {
        this.vcallEnabled = vcallEnabled;
    }
    
    public final void setLiveGameType(final int liveGameType) {
        this.liveGameType = liveGameType;
    }
    
    public final void setScreenType(final int screenType) {
        this.screenType = screenType;
    }
    
    public final void setScreenRecordMode(final boolean screenRecordMode) {
        this.screenRecordMode = screenRecordMode;
    }
    
    public final void setPcLive(final boolean pcLive) {
        this.pcLive = pcLive;
    }
    
    public final void setPcPushUrl(final String pcPushUrl) {
        this.pcPushUrl = pcPushUrl;
    }
    
    public final void setSevenCallType(final int sevenCallType) {
        this.sevenCallType = sevenCallType;
    }
    
    public final void setHotValue(final int hotValue) {
        this.hotValue = hotValue;
    }
    
    public final void setRewardPrivilege(final String rewardPrivilege) {
        this.rewardPrivilege = rewardPrivilege;
    }
    
    public final void setRecordClient(final KsyRecordClient recordClient) {
        this.recordClient = recordClient;
    }
    
    public final void setRecordEnabled(final boolean recordEnabled) {
        this.recordEnabled = recordEnabled;
    }
    
    public final void setSourceType(final int sourceType) {
        this.sourceType = sourceType;
    }
    
    /**
     * Closes the input panel, the menu panel and bulletin editing in that order, then dismisses
     * the popup if one was created.
     */
    public final void resetPanels() {
        this.hideInputPanel();
        this.hideMenuPanel();
        this.hideBulletinPanel();
        if (this.popupController != null) {
            this.popupController.dismiss();
        }
    }
    
    /**
     * Reports only while the board is visible; the point sent is the board's centre, for example
     * xPixel 100 with width 200 gives x 200, and yPixel 50 with height 80 gives y 90.
     */
    public final void showBulletinInfo() {
        if (this.bulletinView != null && this.bulletinView.getVisibility() == View.VISIBLE) {
            final int n = this.bulletinView.getBulletinInfo().xPixel + this.bulletinView.getWidth() / 2;
            final int n2 = this.bulletinView.getBulletinInfo().yPixel + this.bulletinView.getHeight() / 2;
            BulletinView.reportBoardEvent(this.videoData.vid, 4, this.bulletinView.getBulletinInfo().bulletinRes.id, this.bulletinView.getScopeRect(), n, n2);
        }
    }
    
    public final int getAnchorLevel() {
        return this.anchorLevel;
    }
    
    public ChatFraUpliveBase() {
        this.hasNewLetter = false;
        this.isPaused = false;
        // Each callback result goes to the letter dispatcher; only onLetterMsg does work here, the
        // others just answer.
        this.letterReceiver = new LetterDispatcher.LetterReceiver() {
            @Override
            public final int onLetterMsg(final LetterMsg letterMsg) {
                // Letters of type 2 (follow notices) never set the unread flag or the red points.
                if (letterMsg.type != 2) {
                    // The UI changes are posted to mainHandler and run there rather than in the
                    // dispatcher's calling thread.
                    ChatFraUpliveBase.this.mainHandler.post(new Runnable() {
                        @Override
                        public final void run() {
                            ChatFraUpliveBase.this.hasNewLetter = true;
                            // The same unread state is marked on two bottom-menu entries, then on
                            // the whisper entry through updateLetterTip.
                            ChatFraUpliveBase.this.bottomMenu.showRedPoint(12);
                            ChatFraUpliveBase.this.bottomMenu.showRedPoint(204);
                            ChatFraUpliveBase.this.updateLetterTip(true);
                        }
                    });
                }
                return 2;
            }
            
            @Override
            public final int onGroupMsg(final GroupMsg groupMsg) {
                return 2;
            }
            
            // Sent and read letters need no reaction from this fragment.
            @Override
            public final void onSendLetter(final UserInfo userInfo, final SendLetterMessage sendLetterMessage) {
            }
            
            @Override
            public final void onLetterRead(final LetterMsg letterMsg) {
            }
            
            @Override
            public final int onSysMsg(final LetterSysMsgContent letterSysMsgContent) {
                return 2;
            }
            
            @Override
            public final int onNotificationMsg(final BaseNotificationMsgContent baseNotificationMsgContent) {
                return 2;
            }
            
            @Override
            public final int onChargePrize(final ChargePrizeMsgContent chargePrizeMsgContent) {
                return 2;
            }
            
            @Override
            public final int onSittingReward(final SittingRewardMsgContent sittingRewardMsgContent) {
                return 2;
            }
        };
        this.recordClient = null;
        this.recordEnabled = true;
        // A checked account opens a fresh whisper dialog through showWhisperPanel(true), which
        // does nothing once the live has ended or the mic is locked.
        this.anchorDialogListener = new AnchorBaseDialog.OnAnchorDialogListener() {
            @Override
            public final boolean onAccountChecked(final AccountInfo accountInfo) {
                ChatFraUpliveBase.this.hasNewLetter = true;
                ChatFraUpliveBase.this.bottomMenu.refreshRedPoints();
                ChatFraUpliveBase.this.updateLetterTip(true);
                ChatFraUpliveBase.this.showWhisperPanel(true);
                // Checked after showWhisperPanel, so it sees the dialog just created; the runnable
                // reads whisperDialog again when it runs, so a dialog replaced within the 300 ms
                // delay is the one that gets the account.
                if (ChatFraUpliveBase.this.whisperDialog != null) {
                    ChatFraUpliveBase.this.mainHandler.postDelayed(new Runnable() {
                        @Override
                        public final void run() {
                            final UserInfo fromAccountInfo = UserInfo.fromAccountInfo(accountInfo);
                            // The account enters the dialog as a user of type 1 from the WHISPER
                            // source.
                            fromAccountInfo.userType = 1;
                            ChatFraUpliveBase.this.whisperDialog.onSourceInfo(WhisperContracts.SOURCE.WHISPER, fromAccountInfo);
                        }
                    }, 300L);
                }
                // The returned true goes back to the anchor dialog that invoked this listener.
                return true;
            }
        };
    }
    
    protected final boolean isMultiGuestMode() {
        // Any host activity that is not an UpLiveActivity gives false here and in isGroupLiveMode.
        return this.hostActivity instanceof UpLiveActivity && ((UpLiveActivity)this.hostActivity).videoType == 8;
    }
    
    public final boolean isGroupLiveMode() {
        return this.hostActivity instanceof UpLiveActivity && ((UpLiveActivity)this.hostActivity).videoType == 10;
    }
    
    /**
     * A true argument hides the gift panel. When showing it with no video data nothing changes;
     * for example, showing it in multi-guest mode with a guest aims gifts at that guest with the
     * VCALL gift type, while any other show clears the target.
     */
    protected void refreshVCallGift(final boolean b, final VCallUser vcallUser) {
        if (this.videoData == null) {
            return;
        }
        if (!b && this.giftFragment != null) {
            if (!this.isMultiGuestMode() && !this.isGroupLiveMode() || vcallUser == null) {
                this.giftFragment.setSendTarget((SendGiftTargetInfo)null);
            }
            else {
                this.giftFragment.setSendTarget(new SendGiftTargetInfo(vcallUser.uid, this.roomId, vcallUser.face, vcallUser.nickname, "", this.hostUid, CommonsSDK.GiftType.VCALL));
            }
        }
        if (this.giftFragment != null) {
            this.giftFragment.setPanelHidden(b);
            this.giftPanelShown = !b;
        }
        // Runs even without a gift fragment, using the flag's previous value.
        this.updateBottomBar(this.giftPanelShown);
    }
    
    protected void updateBottomBar(final boolean b) {
        // For example, an argument of false while the gift panel is open still hides the menu,
        // because shouldHideBottomBar returns true.
        this.bottomMenu.setMenuVisible(!(b || this.shouldHideBottomBar()));
    }
    
    protected void hideMenuPanel() {
        if (this.bottomPanel != null) {
            this.bottomPanel.setVisibility(View.GONE);
        }
    }
    
    /**
     * Only leaves edit mode; the board itself stays visible.
     */
    protected void hideBulletinPanel() {
        if (this.bulletinView != null) {
            this.bulletinView.setIsEditable(false);
        }
    }

    @Override
    public void setPresenter(BulletinContract.Presenter presenter) {
        this.bulletinPresenter = presenter;
    }

    @Override
    public void showBulletin(BulletinInfo info) {
        // Makes the board visible before filling it; without a board view the info is dropped.
        if (this.bulletinView != null) {
            this.bulletinView.setVisibility(View.VISIBLE);
            this.bulletinView.updateBulletin(info, true);
        }
    }

    /** The add or delete the presenter sent failed: the board stays as it was. */
    @Override
    public void showOperation(BulletinInfo.BulletinOps ops) {
        this.showBulletinUnavailable();
    }

    /** A confirmed add ends the editing; a confirmed delete hides the board. */
    @Override
    public void updateOperation(BulletinInfo.BulletinOps ops) {
        // A delete hides the board; any other operation only ends editing, leaving the board
        // shown.
        if (ops == BulletinInfo.BulletinOps.DEL) {
            if (this.bulletinView != null) {
                this.bulletinView.hide();
            }
        } else {
            this.hideBulletinPanel();
        }
    }

    /** A failed load (needSave false, no list) keeps the options already held. */
    @Override
    public void showBulletinList(boolean needSave, List<BulletinInfo.BulletinRes> list) {
        // Clearing before adding replaces the earlier load instead of appending to it, so repeated
        // loads do not pile up duplicates.
        if (needSave && list != null) {
            this.optionProvider.options.clear();
            this.optionProvider.options.addAll(list);
        }
    }

    void showBulletinUnavailable() {
        ToastUtils.showResId(ApplicationDelegate.getContext(), R.string.bulletin_unable_tip, 0);
    }
    
    /**
     * Subclass hook; in this class only the gift panel hides the bottom bar.
     */
    protected boolean shouldHideBottomBar() {
        return this.giftPanelShown;
    }
    
    protected final void updateLetterTip(final boolean unread) {
        // The whisper entry shows a dot while letters are unread and clears it once they are read.
        if (this.whisperEntry != null) {
            // True keeps a known count and raises zero to one, so 3 stays 3 and 0 becomes 1; false
            // sets 0.
            this.whisperEntry.setUnreadNum(unread ? Math.max(1, this.whisperEntry.getUnreadNum()) : 0);
        }
    }
    
    /**
     * Subclasses may widen this; onInteract2 ignores guest replies while it is true.
     */
    protected boolean isInteractionBlocked() {
        return this.isLiveEnded() || this.isInPkGame();
    }
    
    /**
     * Empty hooks for subclasses; onNetworkChanged gets the new network state as an int.
     */
    public void onHostReady() {
    }
    
    public void onNetworkChanged(final int n) {
    }
    
    public final void setVcallHintManage(final HostVCallHintManage vCallHintManage) {
        this.vCallHintManage = vCallHintManage;
    }
    
    @Override
    public final HostVCallHintManage getHostVCallHint() {
        return this.vCallHintManage;
    }
    
    @Override
    public final void onInteract2(final Interact2MsgContent interact2MsgContent) {
        // Guest replies are dropped when no hint manager was set or interaction is blocked.
        if (this.vCallHintManage == null || this.isInteractionBlocked()) {
            return;
        }
        this.vCallHintManage.handleAudienceDisaccept(interact2MsgContent.isGuestAgreed(), interact2MsgContent.isGuestRefused());
    }
    
    @Override
    public void onGroupAudioOperMsg(final GroupAudioOperMsgContent groupAudioOperMsgContent) {
    }
    
    /**
     * The base class treats no room as the same room.
     */
    public boolean isSameRoom(final String s) {
        return false;
    }
    
    @Override
    public final void showWhisperPanel(final boolean b) {
        // Returning here also skips the parent's showWhisperPanel.
        if (this.isLiveEnded() || this.isMicLocked) {
            return;
        }
        if (b) {
            if (this.whisperDialog != null) {
                // The old dialog is dismissed allowing state loss, so replacing it still works
                // after the fragment's state was saved; each show creates a new dialog under the
                // tag whisper_dialog.
                this.whisperDialog.dismissAllowingStateLoss();
                this.whisperDialog = null;
            }
            this.whisperDialog = CalvaTraClient.getInstance().uiProvider.createWhisperDialog(AccountManager.getInstance().getCurrentAccount(), this.videoData);
            this.whisperDialog.show(this.getChildFragmentManager(), "whisper_dialog");
        }
        super.showWhisperPanel(b);
    }
    
    @Override
    protected final void onWhisperClick() {
        super.onWhisperClick();
        // The second reported value depends only on whether unread letters remain, and the video
        // id falls back to an empty string when there is no video data.
        WhisperUtil.reportFunctionClick(2, (this.whisperEntry.getUnreadNum() == 0) ? 102 : 101, 1, AccountManager.getInstance().getUserId(), AccountManager.getInstance().getUserId(), (this.videoData != null) ? this.videoData.vid : "");
    }
}
