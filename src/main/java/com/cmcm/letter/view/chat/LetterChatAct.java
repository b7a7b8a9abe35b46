/*
 * Runs one conversation screen, private, group or service, for the UserInfo passed in the launch
 * intent. onCreate checks that user, clears its unread counts, wires the keyboard view, the list
 * adapter and a LetterChatMessageHandler registered with the shared LetterDispatcher, then asks
 * DataController for pages of history that return through messageCallback and the main-thread
 * handler. Every outgoing text, image, voice note, video share, gift or game invite goes through
 * keyboardCallback, which picks a private or group message type and a send path. Group chats add
 * live-member polling, family dialogs and group voice control, and onDestroy unregisters the
 * listeners set up earlier.
 */
package com.cmcm.letter.view.chat;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaRecorder;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cm.common.common.AsyncActionCallback;
import com.cm.common.http.HttpManager;
import com.cm.common.util.ToastUtils;
import com.cm.crash.ServiceConfigManager;
import com.cm.kinfoc.BaseTracer;
import com.cm.kinfoc.BaseTracerImpl;
import com.cm.kinfoc.base.DualTracerImpl;
import com.cm.kinfoc.base.InfocUtil;
import com.cm.kinfoc.base.SensorsTracerUtils;
import com.cmcm.BloodEyeApplication;
import com.cmcm.cmlive.activity.BaseActivity;
import com.cmcm.cmlive.activity.CMVideoPlayerFragment;
import com.cmcm.cmlive.activity.NetVideoStatUtils;
import com.cmcm.cmlive.activity.UpLiveActivity;
import com.cmcm.cmlive.activity.VideoDataInfo;
import com.cmcm.cmlive.activity.fragment.CMVideoPlayerActivity;
import com.cmcm.cms_cloud_config.CloudConfigExtra;
import com.cmcm.game.match.GameMatchReporter;
import com.cmcm.game.match.GamePlayActivity;
import com.cmcm.game.match.api.GameExitChatRequest;
import com.cmcm.game.match.api.GameInviteFriendRequest;
import com.cmcm.game.match.api.GameMatchConfirmRequest;
import com.cmcm.game.match.dao.GameBean;
import com.cmcm.game.match.message.GameMatchConstants;
import com.cmcm.game.match.message.GameMatchMessage;
import com.cmcm.letter.Gallery.bean.ImageFolderBean;
import com.cmcm.letter.Gallery.core.ImageSelectObservable;
import com.cmcm.letter.Gallery.utils.PhotoContentObserver;
import com.cmcm.letter.Presenter.GroupMemberManager;
import com.cmcm.letter.Presenter.GroupPresenter;
import com.cmcm.letter.Presenter.HomeRedPointPresenter;
import com.cmcm.letter.Presenter.MsgPresenter;
import com.cmcm.letter.Presenter.util.MessageConst;
import com.cmcm.letter.data.BaseMessage;
import com.cmcm.letter.data.DataController;
import com.cmcm.letter.data.DataControllerUserInfoReceiver;
import com.cmcm.letter.data.DataControllerUnreadListReceiver;
import com.cmcm.letter.data.DataDef;
import com.cmcm.letter.data.DataOperJobService;
import com.cmcm.letter.data.DataUtil;
import com.cmcm.letter.data.MessageRecord;
import com.cmcm.letter.data.UserInfo;
import com.cmcm.letter.message.CommonFlagMessage;
import com.cmcm.letter.message.GroupGetLiveMembersMessage;
import com.cmcm.letter.message.GroupInfoMessage;
import com.cmcm.letter.message.GroupTaskStatusMessage;
import com.cmcm.letter.message.PingLetterServerMessage;
import com.cmcm.letter.message.RejectedInfoMessage;
import com.cmcm.letter.message.ReportSendStrangerMessage;
import com.cmcm.letter.message.SendLetterMessage;
import com.cmcm.letter.message.rong.GroupMsg;
import com.cmcm.letter.message.rong.LetterMsg;
import com.cmcm.letter.message.rong.MessageTools;
import com.cmcm.letter.message.rong.notification.AdminManageMsgContent;
import com.cmcm.letter.util.AmrAudioEngine;
import com.cmcm.letter.util.AmrAudioEngineMaxDurationListener;
import com.cmcm.letter.util.AmrAudioEngineErrorListener;
import com.cmcm.letter.util.AudioPlyerUtil;
import com.cmcm.letter.util.BlockadeDialog;
import com.cmcm.letter.util.LetterDispatcher;
import com.cmcm.letter.util.LetterDispatcherPreSendCheckCallback;
import com.cmcm.letter.util.LetterUtil;
import com.cmcm.letter.vcall.GroupAudioVcallControl;
import com.cmcm.letter.vcall.msg.GroupAudioBeamListMessage;
import com.cmcm.letter.view.BO.ChatInfo;
import com.cmcm.letter.view.BO.FamilyActContent;
import com.cmcm.letter.view.BO.GroupDetailBo;
import com.cmcm.letter.view.BO.MsgBO;
import com.cmcm.letter.view.activity.GroupAtMemberActivity;
import com.cmcm.letter.view.activity.GroupInfoActivity;
import com.cmcm.letter.view.activity.GroupMemeberListActivity;
import com.cmcm.letter.view.activity.MsgSetActivity;
import com.cmcm.letter.view.dialog.LetterGroupLiveMembersDialog;
import com.cmcm.letter.view.dialog.LetterReminderDiaManager;
import com.cmcm.letter.view.ui.FamilyGuideDialog;
import com.cmcm.letter.view.ui.FamilyPrivilegeConfig;
import com.cmcm.letter.view.ui.FamilyUpgradeDialog;
import com.cmcm.live.audio.AudioLiveVcallControl;
import com.cmcm.live.utils.Commons;
import com.cmcm.live.utils.DimenUtils;
import com.cmcm.live.utils.FailReason;
import com.cmcm.live.utils.ImageUtils;
import com.cmcm.notification.ActivityAct;
import com.cmcm.notification.NotifiShowManager;
import com.cmcm.report.GroupReport;
import com.cmcm.shortvideo.presenter.NormalVidInfo;
import com.cmcm.user.AnchorAct;
import com.cmcm.user.account.AccountActionUtil;
import com.cmcm.user.account.AccountInfo;
import com.cmcm.user.account.AccountManager;
import com.cmcm.user.ad.view.dialog.RechargeDialogFragment;
import com.cmcm.user.dialog.DialogUtils;
import com.cmcm.user.dialog.LevelUpDialog;
import com.cmcm.user.dialog.LevelUpDialogsManager;
import com.cmcm.user.dialog.LevelUpNormalDialog;
import com.cmcm.user.dialog.ReportDialog;
import com.cmcm.user.livestatus.presenter.LiveStatusPresenter;
import com.cmcm.user.view.RoundImageView;
import com.cmcm.util.PermissionUtil;
import com.cmcm.util.TextLineCacheWorkaround;
import com.cmcm.util.UaHelper;
import com.cmcm.view.AutoRtlImageView;
import com.cmcm.view.PressAlphaImageView;
import com.cmcm.view.ServerImageUtils;
import com.cmcm.view.ServerImageView;
import com.google.gson.JsonArray;
import com.ixvatra.security.util.MyAlertDialog;
import com.ralviria.recordlib.service.util.LogHelper;
import com.torrovex.cmvideo.chat.gift_v2.GiftSendReport;
import com.torrovex.cmvideo.chat.gift_v2.SendGiftMessageV2;
import com.torrovex.cmvideo.chat.gift_v2.bean.GiftV2;
import com.torrovex.cmvideo.chat.util.CustomToast;
import com.torrovex.cmvideo.chat.util.ExclusiveDialogBaseManager;
import com.live.royal.R;

import de.greenrobot.event.EventBus;

import io.rong.message.ImageMessage;
import io.rong.message.VoiceMessage;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import org.hybridsquad.android.library.CropHandler;
import org.hybridsquad.android.library.CropHelper;
import org.hybridsquad.android.library.CropParams;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One chat screen that is also the click listener, DataController notify target, adapter callback
 * and crop handler, so it passes itself to each of them. Most methods read userInfo without a null
 * check and assume onCreate has set it.
 */
public class LetterChatAct extends BaseActivity implements
        View.OnClickListener, DataController.DataOperateNotify, LetterChatAdapter.ILetterChatAdapterCallBack, CropHandler {
    /**
     * Static, so it is shared by every open chat: onCreate adds one and onDestroy subtracts one.
     * When the last chat is destroyed and the count reaches 0, the shared image-selection lists
     * are cleared.
     */
    private static int instanceCount;
    /**
     * Launch source from the msg_chat_from extra, saved and restored with the instance state. It
     * goes into trackers and is mapped in updateServiceLayout (1 gives 3, 7 gives 1, 8 gives 2,
     * anything else 0). Source 6 opens the game panel in onCreate.
     */
    public int chatFrom;
    /**
     * Unread count of the first entry returned to unreadCallback. onStop adds it to
     * adapter.messageCount for the kewl_pmessage_num total and then resets it to 0.
     */
    public int unreadCount;
    /**
     * Long-press popup, when one is open. dismissPopup closes it and sets the field to null, so a
     * second dismiss does nothing.
     */
    public PopupWindow popupWindow;
    /**
     * Passed to adapter.addInfos with each loaded page.
     */
    public boolean historyLoaded;
    public LevelUpDialogsManager levelUpDialogsManager;
    /**
     * Confirm dialog offered when the user leaves during a group voice call. It is set back to
     * null by either button and by dismiss, so showLeaveBeamDialog can build a fresh one, and
     * onDestroy cancels it if it is still set.
     */
    MyAlertDialog leaveGroupDialog;
    private ViewGroup bgView;
    private View topBlackLayout;
    ViewGroup rootLayout;
    private LetterChatRecyclerView chatListView;
    LetterChatKeyboardView keyboardView;
    private LinearLayout liveLayout;
    private View userListLayout;
    private RoundImageView watcherAvatar1;
    private RoundImageView watcherAvatar2;
    private RoundImageView watcherAvatar3;
    /**
     * Filled by handler message 106. openChatSettings refuses private chats until it arrives, and
     * canStartRecord reads its isBlack flag.
     */
    private ChatInfo chatInfo;
    /**
     * True from onSaveInstanceState until the next onResume. While it is set, onBackPressed
     * finishes through finishWithBackwardTransition instead of calling super.onBackPressed.
     */
    private boolean savingState;
    /**
     * Group description from the group info reply. refreshChatHeader copies it into adapter.chatId
     * when it is not null.
     */
    private String groupNotice;
    private PressAlphaImageView kingdomTaskView;
    private FamilyGuideDialog familyGuideDialog;
    private FamilyUpgradeDialog familyUpgradeDialog;
    private LevelUpNormalDialog levelUpNormalDialog;
    private LevelUpDialog levelUpDialog;
    /**
     * Created in updateGroupInfo only for family groups, and only when no video player or live
     * upload activity is running. isGroupBeaming treats null as "not in a call", so every
     * recording and back-press check passes when it is absent.
     */
    GroupAudioVcallControl groupAudioControl;
    private LetterGroupLiveMembersDialog liveMembersDialog;
    private View hostLiveLayout;
    private RoundImageView liveAvatar;
    /**
     * Registered with LetterDispatcher in onCreate and removed in onDestroy. It sends outgoing
     * messages and echoes them into the adapter through handlerMsg.
     */
    private LetterChatMessageHandler messageHandler;
    /**
     * The peer or group of this chat. For a private chat it is replaced when the profile arrives
     * in message 103, keeping its old inviteFlag and userType 1.
     */
    UserInfo userInfo;
    /**
     * Set once, in updateGroupInfo, when the group detail has type 1. It picks live-member polling
     * over host live status and guards the one-time family setup.
     */
    boolean isFamily;
    /**
     * Mirrors detailBo.prime == 1. While it is true, onResume and onBottomReached refresh the task
     * red dot.
     */
    boolean groupTaskActive;
    /**
     * Keeps at most one task-status request in flight. It is cleared on the main thread after the
     * reply has been applied.
     */
    private boolean taskRequesting;
    /**
     * Set on each send from LetterDispatcher.isIntervalElapsed. The next onBottomReached refreshes
     * the task status once, if the group task is active, and then clears it.
     */
    private boolean pendingTaskRefresh;
    private TextView titleDialogText;
    private View closeIcon;
    private ClipboardManager clipboardManager;
    /**
     * Crop settings built in onCreate and handed to the crop helper through c().
     */
    private CropParams cropParams;
    /**
     * Mentions of the local user parsed from the group's stored extra. It is pushed into the
     * adapter when it arrives and again by refreshChatHeader.
     */
    private List<GroupDetailBo.AtMeInfo> atMeList;
    /**
     * Created on the first recording attempt and reused afterwards. Its listener decides what
     * happens when a recording stops or fails.
     */
    private AmrAudioEngine audioEngine;
    /**
     * File for the current recording, made anew on each attempt. onRecordingStopped sends it.
     */
    private File audioFile;
    private LinearLayout audioRecordLayout;
    private LinearLayout audioReleaseLayout;
    private LetterAudioLightView audioLightView;
    private LinearLayout audioLongTimeLayout;
    private TextView audioTimeText;
    public LetterChatAdapter adapter;
    public LinearLayout atMeLayout;
    public RoundImageView atMeAvatar;
    public ImageView leftImage;
    public TextView titleLeft;
    public TextView groupTitle;
    public TextView groupNumText;
    public ServerImageView levelImage;
    public ImageView anchorImage;
    public PressAlphaImageView setupButton;
    public SwipeRefreshLayout refreshLayout;
    public View groupTitleRoot;
    public AutoRtlImageView groupLeftImage;
    public PressAlphaImageView groupSetupButton;
    public PressAlphaImageView groupOperateButton;
    /**
     * User id to UserInfo lookup handed to the adapter. Each history page merges its user map into
     * it.
     */
    private Map<String, UserInfo> userInfoMap = new HashMap<>();
    /**
     * Whether the group voice layout is collapsed. iv_group_view_operate toggles it only once the
     * control's list has loaded.
     */
    private boolean operateClosed = true;
    /**
     * Number of records loaded so far. It is the offset of the next history query, so each page
     * continues where the last one ended; e.g. after pages of 20 and 20, the next query starts at
     * 40.
     */
    public int loadedMsgCount = 0;
    /**
     * True while a history query is outstanding. A second request while it is set only stops the
     * refresh spinner. messageCallback clears it when a page arrives.
     */
    public boolean loadingHistory = false;
    /**
     * Cleared when a page comes back empty or with no list.
     */
    public boolean hasMoreMessages = true;
    /**
     * Decides whether the next page counts as the latest (true) or as older history (false). It is
     * read when the page arrives as message 101, so it must be set before requestMessages.
     */
    public boolean loadLatest = true;
    /**
     * Set by onRelationChanged and consumed in the next onResume.
     */
    public boolean needsAdapterReset = false;
    /**
     * 1 when the chat was launched as a dialog (the msg_chat_theme extra). It switches the window
     * theme, the title layout, the open and close animations and the top black area.
     */
    public int chatTheme = 0;
    private LiveStatusPresenter liveStatusPresenter = null;
    public int maxTipWidth = DimenUtils.dp2px(175.0F);
    /**
     * Reported as kid in kewl_fam016 when a group chat is destroyed, but only when it is non-zero.
     */
    public int sessionKid = 0;
    /**
     * Milliseconds recorded so far. Each 201 tick adds 1000, and canStartRecord resets it to 0.
     */
    private int audioElapsedMs = 0;
    /**
     * followOff value from ChatInfo. The value 1 blocks recording, and the value is copied into
     * gift messages as offOn.
     */
    private int followState = 0;
    /**
     * Translation switch from ChatInfo. It is passed to the settings screen and updated from its
     * result.
     */
    private boolean transOpen = false;
    /**
     * Makes the first onResume skip the family upgrade check. On first open, updateGroupInfo runs
     * that check once the group info has loaded.
     */
    private boolean firstResume = true;
    /**
     * This and the next two fields are JSON arrays of recent visible image URIs, video ids and
     * texts. buildGroupShareJson refreshes them before the group info or settings screen is
     * opened.
     */
    private String imageJson = "";
    private String videoJson = "";
    private String textJson = "";
    /**
     * Calls scheduleRefresh again with the current isFamily. scheduleRefresh re-posts this
     * runnable 60 s later, so polling continues until onDestroy clears the handler.
     */
    Runnable refreshRunnable = new Runnable() {
        @Override
        public final void run() {
            scheduleRefresh(isFamily);
        }
    };
    /**
     * Receives the group's stored UserInfo requested in onCreate, which holds only a weak
     * reference to it; onDestroy sets this field to null. Replies after destruction or with null
     * info are ignored.
     */
    private DataController.DataControllCb userInfoCallback = new DataController.DataControllCb() {
        @Override
        public final void onUserInfo(int type, UserInfo info, String tag) {
            if (!destroyed && !isDestroyed() && info != null) {
                GroupDetailBo bo = new GroupDetailBo();
                bo.userInfo = info;
                // parseExtraInfo fills the detail from the stored extra. The at-me list is kept
                // locally and given to the adapter, then removed from the detail so
                // updateGroupDetail does not write it back.
                bo.parseExtraInfo();
                atMeList = bo.atMeList;
                if (adapter != null) {
                    adapter.atMeList = atMeList;
                }
                bo.atMeList = null;
                DataController.getInstance().updateGroupDetail(bo);
            }
        }
    };
    /**
     * Actions of the long-press tip: save or copy, delete, report. Every one of them closes the
     * popup at the end.
     */
    LetterTipBuilder.OnLetterTipClickListener tipClickListener = new LetterTipBuilder.OnLetterTipClickListener() {
        @Override
        public final void onSave(LetterChatInfo info) {
            // A null message or one with empty content only closes the popup.
            if (info != null && !TextUtils.isEmpty(info.content)) {
                int type = info.type;
                // Types 1, 1048577 and 1048584 take the clipboard branch at the bottom. The image
                // types checked next are saved to storage, and any other type does nothing.
                if (type != 1 && info.type != 1048577 && info.type != 1048584) {
                    if (info.type == 5 || info.type == 1048581 || info.type == 1048592 || info.type == 1048595) {
                        MessageTools.ImgMsg msg = MessageTools.parseImgMsg(info.extra1);
                        // When the extra does not parse, msg is null and the loader gets a null
                        // URI. Saving happens only in onLoaded with a non-null bitmap.
                        Commons.loadImage(msg != null ? msg.remoteUri : null, new ImageUtils.LoadImageCallback() {
                            @Override
                            public final void onLoaded(String url, View view, Bitmap bitmap) {
                                com.cmcm.letter.Gallery.utils.ImageUtils utils = new com.cmcm.letter.Gallery.utils.ImageUtils(BloodEyeApplication.getInstance());
                                if (bitmap != null) {
                                    // The copy goes into a fixed folder under external storage,
                                    // created on first use, and the file name is the current time
                                    // in milliseconds plus ".jpeg".
                                    File dir = new File(Environment.getExternalStorageDirectory(), "Live.me");
                                    if (!dir.exists()) {
                                        dir.mkdir();
                                    }
                                    TextUtils.isEmpty("");
                                    String fileName = System.currentTimeMillis() + ".jpeg";
                                    File imageFile = new File(dir, fileName);
                                    try {
                                        FileOutputStream stream = new FileOutputStream(imageFile);
                                        // JPEG at quality 100. The path toast appears only when
                                        // the write and close succeed, because an exception skips
                                        // it.
                                        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
                                        stream.flush();
                                        stream.close();
                                        ToastUtils.show(utils.context, imageFile.getAbsolutePath(), 1);
                                    } catch (FileNotFoundException e) {
                                        e.printStackTrace();
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                    }
                                    try {
                                        // Independently of the file write, the bitmap is also
                                        // inserted into MediaStore, and a scanner connection with
                                        // utils as its client is opened so the gallery sees the
                                        // new image.
                                        utils.insertedUri = MediaStore.Images.Media.insertImage(utils.context.getContentResolver(),
                                                bitmap, "", "");
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    utils.scannerConnection = new MediaScannerConnection(utils.context, utils);
                                    utils.scannerConnection.connect();
                                }
                            }

                            @Override
                            public final void onLoadFailed(String url, View view, FailReason reason) {
                            }
                        });
                        // Report arguments: message type 1 for a group chat (userType 4) and 2
                        // otherwise, click type 4 for save, act 2.
                        reportClearMessageClick(userInfo.userType != 4 ? 2 : 1, 4, 2);
                    }
                } else {
                    // Plain-text copy under the label letter_clipboard_key_text, reported with
                    // click type 1.
                    clipboardManager = getClipboardManager();
                    ClipData data = ClipData.newPlainText("letter_clipboard_key_text", info.content);
                    clipboardManager.setPrimaryClip(data);
                    reportClearMessageClick(userInfo.userType == 4 ? 1 : 2, 1, 2);
                }
            }
            dismissPopup();
        }

        @Override
        public final void onDelete(LetterChatInfo info) {
            if (info != null) {
                // The deletion is recorded against the other party's id. In a private chat where
                // the local user sent the message, the receiver id (rid) is used; otherwise the
                // sender id (sid). For example, my message to X records X, and X's message also
                // records X.
                DataController.getInstance()
                        .addGroupMessage(userInfo.userType, userInfo.userId,
                                userInfo.userType == 1 && TextUtils.equals(info.sid, AccountManager.getInstance().getUserId()) ? info.rid
                                        : info.sid, info.severTime, info.content, null);
                // The item is removed from the list right away, without waiting for the stored
                // deletion.
                adapter.removeInfo(info);
                // For the two voice types, playback is stopped when the player is playing exactly
                // this file's path, so a deleted note does not keep sounding.
                if (info.type == 20 || info.type == 1048596) {
                    MessageTools.VoiceMsg msg = MessageTools.parseVoiceMsg(info.extra1);
                    AudioPlyerUtil util = AudioPlyerUtil.getInstance();
                    String path = msg.path;
                    if (util.player != null && util.player.isPlaying() && util.currentPath != null && util.currentPath.equals(path)) {
                        AudioPlyerUtil.getInstance().stopPlaying();
                    }
                }
            }
            dismissPopup();
            reportClearMessageClick(userInfo.userType != 4 ? 2 : 1, 2, 2);
        }

        @Override
        public final void onReport(final LetterChatInfo info) {
            // Category 10 report dialog. Only result 1 carries a reason string and sends the
            // report.
            ReportDialog.newInstance(LetterChatAct.this, 10, false, new AsyncActionCallback() {
                @Override
                public final void onResult(int result, Object obj) {
                    if (result == 1) {
                        String reason = (String) obj;
                        JsonArray imageArray = new JsonArray();
                        // Each array holds at most one entry taken from the message: an image URI,
                        // a video id or the text. The text array always gets one entry, "" for
                        // non-text types. For example, a reported image sends images [uri], videos
                        // [] and texts [""].
                        if (info.type == 5 || info.type == 1048581) {
                            imageArray.add(MessageTools.parseImgMsg(info.extra1).remoteUri);
                        }
                        JsonArray videoArray = new JsonArray();
                        if (info.type == 14 || info.type == 1048590) {
                            videoArray.add(MessageTools.parseNormalVidInfo(info.extra1).vid);
                        }
                        String text = info.type != 1 && info.type != 1048577 ? "" : info.content;
                        JsonArray textArray = new JsonArray();
                        textArray.add(text);
                        // The reported user follows the same rid/sid choice as onDelete.
                        NetVideoStatUtils.sendPrivateReport(AccountManager.getInstance().getUserId(),
                                userInfo.userType == 1 && TextUtils.equals(info.sid, AccountManager.getInstance().getUserId()) ? info.rid
                                        : info.sid, userInfo.userType, reason, imageArray.toString(), videoArray.toString(),
                                textArray.toString(), new AsyncActionCallback() {
                                    @Override
                                    public final void onResult(int reportResult, Object reportObj) {
                                        if (reportResult == 1) {
                                            // The report callback can arrive off the main thread,
                                            // so the toast is posted to mainHandler. InfocUtil
                                            // gets 13,2,2 on success and 13,2,1 on failure.
                                            mainHandler.post(new Runnable() {
                                                @Override
                                                public final void run() {
                                                    showToastRes(R.string.report_submit);
                                                    InfocUtil.report(13, 2, 2);
                                                }
                                            });
                                            return;
                                        }
                                        InfocUtil.report(13, 2, 1);
                                    }
                                });
                    }
                }
            }).show();
            // Counts the dialog being opened (13,1,0) before any result arrives.
            InfocUtil.report(13, 1, 0);
            reportClearMessageClick(userInfo.userType != 4 ? 2 : 1, 3, 2);
            dismissPopup();
        }
    };
    /**
     * True from the start of a recording until the engine stops or fails. onStop reads it to
     * finish an active recording.
     */
    boolean isRecording = false;
    /**
     * Callbacks from the hold-to-talk button: start, entering or leaving the cancel zone, cancel
     * and release.
     */
    private LetterChatAudioSendView.AudioViewMoveListener audioMoveListener = new LetterChatAudioSendView.AudioViewMoveListener() {
        @Override
        public final boolean canStartRecord() {
            ChatInfo info = chatInfo;
            boolean isBlack = info != null && info.isBlack == 1;
            if (followState != 1 && !isBlack) {
                // A first chat that is not yet mutual is blocked with its own toast, and so is an
                // active group call.
                if (checkFirstTypeRestricted()) {
                    return false;
                }
                if (isGroupBeaming()) {
                    showToastRes(R.string.group_beam_error_when_beam);
                    return false;
                }
                // List updates are frozen while recording. The stopped, error, cancel and send
                // paths each unfreeze them again.
                adapter.setFrozen(true);
                audioElapsedMs = 0;
                // Any voice note that is playing is stopped so it is not recorded.
                if (AudioPlyerUtil.isPlaying()) {
                    AudioPlyerUtil.getInstance().stopPlaying();
                }
                isRecording = true;
                // Starts the once-per-second 201 tick that drives the countdown and the 60 s cap
                // in handler. Earlier ticks are removed first so only one chain runs.
                handler.removeMessages(201);
                handler.sendEmptyMessageDelayed(201, 1000L);
                audioRecordLayout.setVisibility(View.VISIBLE);
                audioReleaseLayout.setVisibility(View.GONE);
                audioLongTimeLayout.setVisibility(View.GONE);
                // The level view reads the engine through its own handler. Its pending messages
                // are cleared and it is restarted with message 0.
                LetterAudioLightView lightView = audioLightView;
                lightView.audioEngine = audioEngine;
                lightView.handler.removeCallbacksAndMessages(null);
                lightView.handler.sendEmptyMessage(0);
                keyboardView.getLetterChatAudioSendView().setText(R.string.letter_chat_audio_down);
                // The engine and its listener are created once and kept for later recordings.
                if (audioEngine == null) {
                    audioEngine = new AmrAudioEngine();
                    audioEngine.listener = new AmrAudioEngine.OnAmrAudioListener() {
                        @Override
                        public final void onRecordingStopped(long recordingTime) {
                            isRecording = false;
                            // Seconds sent: above 60000 ms the integer division truncates, e.g.
                            // 60400 ms gives 60. From 800 ms up the value is rounded, e.g. 1499
                            // gives 1 and 1500 gives 2. Below 800 ms nothing is sent and a
                            // too-short toast appears.
                            if (recordingTime > 60000L) {
                                sendVoiceMessage(audioFile, Math.round(recordingTime / 1000L));
                            } else if (recordingTime >= 800L) {
                                sendVoiceMessage(audioFile, Math.round((double) recordingTime / 1000.0));
                            } else {
                                showToastRes(R.string.letter_chat_audio_time_short);
                            }
                            // Reuses the release handler to hide the recording layouts, stop the
                            // tick and restore the button text.
                            audioMoveListener.onSendRecord();
                            adapter.setFrozen(false);
                        }

                        @Override
                        public final void onError() {
                            adapter.setFrozen(false);
                            handler.removeMessages(201);
                            isRecording = false;
                            audioRecordLayout.setVisibility(View.GONE);
                            audioReleaseLayout.setVisibility(View.GONE);
                            audioLongTimeLayout.setVisibility(View.GONE);
                            audioLightView.stop();
                            keyboardView.getLetterChatAudioSendView().setText(R.string.letter_chat_audio_up);
                            if (PermissionUtil.hasAnyPermissionMissing(PermissionUtil.RECORD_PERMISSIONS)) {
                                PermissionUtil.requestPermissions(LetterChatAct.this, PermissionUtil.RECORD_PERMISSIONS, 4);
                                return;
                            }
                            if (isGroupBeaming()) {
                                showToastRes(R.string.group_beam_error_when_beam);
                                return;
                            }
                            showToastRes(R.string.letter_chat_audio_benused);
                        }
                    };
                }
                // A null file ends the attempt with false before the recorder is touched.
                audioFile = AmrAudioEngine.createAudioFile();
                if (audioFile == null) {
                    return false;
                }
                AmrAudioEngine engine = audioEngine;
                File file = audioFile;
                try {
                    // A leftover file at that path is deleted before recording into it.
                    if (file.exists() && file.isFile()) {
                        file.delete();
                    }
                    // The MediaRecorder is created once and reset for each recording.
                    if (engine.recorder == null) {
                        engine.recorder = new MediaRecorder();
                    }
                    // mute playing music while recording, remembering the volume
                    if (engine.audioManager.isMusicActive()) {
                        engine.volumeReduced = true;
                        // Stream 3 is the music stream. Its level is saved and restored by
                        // restoreVolume when the recording ends or fails.
                        engine.savedVolume = engine.audioManager.getStreamVolume(3);
                        engine.audioManager.setStreamVolume(3, 0, 4);
                    }
                    engine.recorder.reset();
                    // Microphone source, AMR-NB output and encoder, mono at 8000 Hz.
                    engine.recorder.setAudioSource(1);
                    engine.recorder.setOutputFormat(3);
                    engine.recorder.setAudioChannels(1);
                    engine.recorder.setAudioSamplingRate(8000);
                    engine.recorder.setAudioEncoder(1);
                    engine.recorder.setOutputFile(file.getPath());
                    // The recorder's own cap of 60500 ms lies just beyond the 60 s point where the
                    // 201 tick sends the note.
                    engine.recorder.setMaxDuration(60500);
                    engine.recorder.prepare();
                    // Listeners are attached after prepare. They receive the max-duration notice
                    // and recorder errors.
                    engine.recorder.setOnInfoListener(new AmrAudioEngineMaxDurationListener(engine));
                    engine.recorder.setOnErrorListener(new AmrAudioEngineErrorListener(engine));
                    engine.recorder.start();
                    // Start time taken only after start() succeeded.
                    engine.startTime = System.currentTimeMillis();
                } catch (Exception e) {
                    engine.restoreVolume();
                    if (engine.listener != null) {
                        engine.listener.onError();
                    }
                    if (file.exists()) {
                        file.delete();
                    }
                    engine.release();
                }
                return true;
            }
            // Reached only for follow-off 1 or a blacklisted chat: shows the rejected toast.
            onReplay();
            return false;
        }

        @Override
        public final void onEnterCancelArea() {
            audioRecordLayout.setVisibility(View.GONE);
            audioReleaseLayout.setVisibility(View.VISIBLE);
            audioLongTimeLayout.setVisibility(View.GONE);
            keyboardView.getLetterChatAudioSendView().setText(R.string.letter_chat_audio_moveback);
        }

        @Override
        public final void onLeaveCancelArea() {
            audioRecordLayout.setVisibility(View.VISIBLE);
            audioReleaseLayout.setVisibility(View.GONE);
            keyboardView.getLetterChatAudioSendView().setText(R.string.letter_chat_audio_down);
        }

        @Override
        public final void onCancelRecord() {
            handler.removeMessages(201);
            if (audioEngine != null) {
                audioEngine.stopRecording(false);
            }
            audioRecordLayout.setVisibility(View.GONE);
            audioReleaseLayout.setVisibility(View.GONE);
            audioLongTimeLayout.setVisibility(View.GONE);
            audioLightView.stop();
            keyboardView.getLetterChatAudioSendView().setText(R.string.letter_chat_audio_up);
            adapter.setFrozen(false);
        }

        @Override
        public final void onSendRecord() {
            handler.removeMessages(201);
            if (audioEngine != null) {
                audioEngine.stopRecording(true);
            }
            audioLightView.stop();
            audioRecordLayout.setVisibility(View.GONE);
            audioReleaseLayout.setVisibility(View.GONE);
            audioLongTimeLayout.setVisibility(View.GONE);
            keyboardView.getLetterChatAudioSendView().setText(R.string.letter_chat_audio_up);
            adapter.setFrozen(false);
        }
    };
    /**
     * Main-thread handler for results posted by background callbacks and by the keyboard view.
     * Once destroyed is set, every message is ignored.
     */
    Handler handler = new Handler() {
        @Override
        public final void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (destroyed) {
                return;
            }
            int what = msg.what;
            // 201 is the recording tick handled after the switch. The other codes carry data or
            // load results.
            if (what != 201) {
                switch (what) {
                    // 101: a page of records from messageCallback. loadLatest decides whether it
                    // counts as the latest page.
                    case 101: {
                        UserInfo info = userInfo;
                        onMessagesLoaded(msg, loadLatest);
                        return;
                    }
                    case 102: {
                        // 102: replaces the shared photo list with the folders in msg.obj, or
                        // leaves it empty when obj is null, then refreshes the keyboard's picker.
                        ImageSelectObservable observable = ImageSelectObservable.getInstance();
                        Collection folders = (Collection) msg.obj;
                        observable.photoList.clear();
                        if (folders != null) {
                            observable.photoList.addAll(folders);
                        }
                        keyboardView.refreshPhotos();
                        return;
                    }
                    case 103:
                        // 103: reply for the chat's profile or group info. arg1 1 is success, and
                        // 4 on its own shows the disbanded dialog.
                        if (msg.arg1 == 1) {
                            if (userInfo.userType == 1) {
                                // The new account replaces userInfo, so the old inviteFlag is
                                // carried over and userType is forced back to 1.
                                int relation = userInfo.inviteFlag;
                                AccountInfo info = (AccountInfo) msg.obj;
                                userInfo = UserInfo.fromAccountInfo(info);
                                userInfo.inviteFlag = relation;
                                userInfo.userType = 1;
                                // A non-numeric ageText is caught, and the age keeps the value
                                // set by fromAccountInfo.
                                try {
                                    userInfo.age = Integer.parseInt(info.age);
                                } catch (NumberFormatException e) {
                                    e.printStackTrace();
                                }
                                // After a profile arrives, rejected info is requested, the adapter
                                // gets the account and the service layout follows isSerOn.
                                requestRejectedInfo();
                                adapter.selfAccount = info;
                                updateServiceLayout(info.isSerOn());
                                LogHelper.d(DataUtil.TAG, "letter account info : " + info.toString());
                            } else if (userInfo.userType == 4) {
                                // Group reply: name, icon, role, member count, owner and notice
                                // are copied from the detail.
                                GroupDetailBo bo = (GroupDetailBo) msg.obj;
                                if (bo != null && bo.userInfo != null) {
                                    userInfo.userNickName = bo.userInfo.userNickName;
                                    userInfo.icon = bo.userInfo.icon;
                                    userInfo.role = bo.role;
                                    userInfo.memberCount = bo.memberCount;
                                    userInfo.ownerId = bo.ownerUid;
                                    groupNotice = bo.desc;
                                    // A frozen group shows the frozen dialog, otherwise role -1
                                    // shows the left-group dialog. Either way updateGroupInfo
                                    // still runs.
                                    if (bo.frozen == 1) {
                                        DialogUtils.showFamilyFrozenDialog(LetterChatAct.this,
                                                getResources().getString(R.string.group_frozen))
                                                .show();
                                    } else if (userInfo.role == -1) {
                                        DialogUtils.showFamilyFrozenDialog(LetterChatAct.this,
                                                getResources().getString(R.string.group_left)).show();
                                    }
                                    updateGroupInfo(bo);
                                }
                            }
                            // The header is refreshed after every successful reply, private or
                            // group.
                            refreshChatHeader();
                            return;
                        }
                        if (msg.arg1 == 4) {
                            DialogUtils.showFamilyFrozenDialog(LetterChatAct.this, getResources().getString(R.string.group_disbanded))
                                    .show();
                        }
                        break;
                    case 104: {
                        // 104: one new photo, put at the front of the shared list unless the list
                        // already contains it.
                        ImageFolderBean bean = (ImageFolderBean) msg.obj;
                        new StringBuilder().append(bean.path);
                        if (!ImageSelectObservable.getInstance().photoList.contains(bean)) {
                            ImageSelectObservable.getInstance().photoList.add(0, bean);
                        }
                        keyboardView.refreshPhotos();
                        return;
                    }
                    case 105:
                        // 105: an account whose face becomes the owner's avatar in the host-live
                        // bar.
                        if (msg.arg1 == 1) {
                            AccountInfo info = (AccountInfo) msg.obj;
                            userInfo.ownerIcon = info.face;
                            liveAvatar.displayImage(userInfo.ownerIcon, R.drawable.default_icon);
                            return;
                        }
                        break;
                    case 106:
                        // 106: ChatInfo for this chat. It sets the translation switch and the
                        // follow-off and blacklist state of the keyboard, and the first-chat gift
                        // in the adapter when one is present.
                        if (msg.arg1 == 1) {
                            ChatInfo info = (ChatInfo) msg.obj;
                            chatInfo = info;
                            transOpen = chatInfo.transAvailable;
                            followState = info.followOff;
                            keyboardView.setFollowoff(followState);
                            keyboardView.setIsBlack(info.isBlack);
                            if (adapter != null) {
                                LetterChatAdapter chatAdapter = adapter;
                                GiftV2 gift = info.firstChatGift;
                                if (gift != null) {
                                    chatAdapter.canSendGift = true;
                                    chatAdapter.giftInfo = gift;
                                }
                            }
                            // ChatInfo values are merged into userInfo before the map, the list
                            // and the keyboard are refreshed.
                            LetterUtil.applyChatInfo(userInfo, info);
                            LetterUtil.addUsersToMap(userInfoMap, userInfo);
                            if (adapter != null && chatListView != null) {
                                adapter.notifyDataSetChanged();
                            }
                            keyboardView.setUserInfo(userInfo);
                            refreshChatHeader();
                            return;
                        }
                        break;
                    case 107:
                        // 107: shows the family guide dialog, with arg2 as the level, when arg1 is
                        // 1.
                        if (msg.arg1 == 1) {
                            showFamilyGuideDialog(userInfo.icon, userInfo.userId, msg.arg2);
                        }
                        break;
                    default:
                        break;
                }
                return;
            }
            // Recording tick. At 60000 ms the note is sent. Above 50000 ms the countdown shows the
            // remaining seconds, e.g. at 53000 ms it shows 7. Every other tick only re-posts
            // itself one second later.
            audioElapsedMs = audioElapsedMs + 1000;
            if (audioElapsedMs >= 60000) {
                audioRecordLayout.setVisibility(View.GONE);
                audioReleaseLayout.setVisibility(View.GONE);
                audioLongTimeLayout.setVisibility(View.GONE);
                audioMoveListener.onSendRecord();
                return;
            }
            if (audioElapsedMs > 50000) {
                audioRecordLayout.setVisibility(View.GONE);
                audioReleaseLayout.setVisibility(View.GONE);
                audioLongTimeLayout.setVisibility(View.VISIBLE);
                audioTimeText.setText("" + (60000 - audioElapsedMs) / 1000);
                handler.sendEmptyMessageDelayed(201, 1000L);
                return;
            }
            handler.sendEmptyMessageDelayed(201, 1000L);
        }
    };
    /**
     * True until the first page arrives. Only that first page copies the peer's inbubble from the
     * page's user map.
     */
    private boolean firstLoad = true;
    /**
     * Receives one page from DataController, which holds this callback weakly. It merges the
     * page's users and forwards the message list to the main thread as message 101.
     */
    private DataController.DataControllCb messageCallback = new DataController.DataControllCb() {
        @Override
        public final void onMessageRecord(int type, MessageRecord record) {
            if (!destroyed && !isDestroyed()) {
                // Cleared as soon as a page arrives, before it is handled, so another query can
                // start.
                loadingHistory = false;
                Message message = Message.obtain();
                message.what = 101;
                // A null record still sends message 101 with a null obj, which onMessagesLoaded
                // treats as the end of history.
                if (record != null) {
                    message.obj = record.msgList;
                    if (userInfoMap == null) {
                        userInfoMap = new HashMap<>();
                    }
                    if (record.userMaps != null && record.userMaps.size() > 0) {
                        for (Map.Entry<String, UserInfo> entry : record.userMaps.entrySet()) {
                            String key = entry.getKey();
                            UserInfo value = entry.getValue();
                            // Entries with an empty key or a null value are skipped.
                            if (!TextUtils.isEmpty(key) && value != null) {
                                userInfoMap.put(key, value);
                            }
                        }
                    }
                    if (userInfo.userType == 1 && firstLoad) {
                        UserInfo info = userInfoMap.get(userInfo.userId);
                        if (info != null) {
                            userInfo.inbubble = info.inbubble;
                        }
                    }
                    firstLoad = false;
                    LetterUtil.addUsersToMap(userInfoMap, userInfo);
                    // The adapter shares this same map object.
                    adapter.userInfoMap = userInfoMap;
                }
                handler.sendMessage(message);
            }
        }
    };
    /**
     * Every send goes through onMessageSent with a type code. Private types 5, 14 and 20 (image,
     * video share and voice, as sendPictureUri, sendVideoShare and sendVoiceMessage use them)
     * build a LetterMsg. The four 1048xxx types build a GroupMsg. Type 1 goes out as a
     * SendLetterMessage.
     */
    LetterChatKeyboardView.ILetterChatKeyboardViewCallBack keyboardCallback = new LetterChatKeyboardView.ILetterChatKeyboardViewCallBack() {
        @Override
        public final void onMessageSent(Object content, int type) {
            // The dispatcher's interval check arms the next task refresh, and checkSendRateLimited
            // runs before any type is examined.
            pendingTaskRefresh = LetterDispatcher.getInstance().isIntervalElapsed();
            LetterDispatcher.getInstance().checkSendRateLimited();
            if (messageHandler != null) {
                if (type != 1) {
                    if (type == 5 || type == 14 || type == 20) {
                        // canSendMessage(true) may also report a stranger message. A false result
                        // shows the too-many toast and nothing is sent.
                        if (!canSendMessage(true)) {
                            CustomToast.showText(LetterChatAct.this, getString(R.string.letter_chat_tip_too_many), 1000);
                            return;
                        }
                        final LetterMsg msg = LetterUtil.createLetterMsg(type, userInfo);
                        if (type == 5) {
                            final ImageMessage imageMessage = new ImageMessage();
                            String uriString = (String) content;
                            imageMessage.setRemoteUri(Uri.parse(uriString));
                            // The image is loaded from disk only to measure it, and the send
                            // happens in the callback. Width and height are swapped for a rotation
                            // of 90 or 270, so a 4000x3000 bitmap rotated 90 is sent as 3000x4000.
                            // A failed or empty load sends 0x0.
                            Commons.loadDiskFile(uriString, new ImageUtils.LoadDiskFileCallback() {
                                @Override
                                public final void onLoaded(String imageUri, Bitmap bitmap, File file) {
                                    if (bitmap != null) {
                                        int width = bitmap.getWidth();
                                        int height = bitmap.getHeight();
                                        if (file != null) {
                                            int degree = com.cmcm.letter.Gallery.utils.ImageUtils.readPictureDegree(file.getAbsolutePath());
                                            if (degree == 90 || degree == 270) {
                                                width = bitmap.getHeight();
                                                height = bitmap.getWidth();
                                            }
                                        }
                                        msg.extra1 = MessageTools.buildImageExtra(imageMessage, null, width, height);
                                    } else {
                                        msg.extra1 = MessageTools.buildImageExtra(imageMessage, null, 0, 0);
                                    }
                                    messageHandler.sendMsgViaDispatcher(msg, false);
                                }

                                @Override
                                public final void onLoadFailed(String imageUri, FailReason failReason) {
                                    msg.extra1 = MessageTools.buildImageExtra(imageMessage, null, 0, 0);
                                    messageHandler.sendMsgViaDispatcher(msg, false);
                                }
                            });
                            // For images, onPrivateLetterSent is recorded once the load has been
                            // started, not when the send completes.
                            BloodEyeApplication.getInstance().getApplicationContext();
                            UaHelper.getInstance();
                            UaHelper.onPrivateLetterSent();
                            return;
                        }
                        if (type == 20) {
                            // Voice and video content may be null, in which case the message is
                            // sent without extra1.
                            VoiceMessage voiceMessage = (VoiceMessage) content;
                            if (voiceMessage != null) {
                                msg.extra1 = MessageTools.buildVoiceExtra(voiceMessage, msg);
                            }
                        } else if (type == 14) {
                            NormalVidInfo shareInfo = (NormalVidInfo) content;
                            if (shareInfo != null) {
                                msg.extra1 = MessageTools.normalVidInfoToJson(shareInfo);
                            }
                        }
                        messageHandler.sendMsgViaDispatcher(msg, false);
                        BloodEyeApplication.getInstance().getApplicationContext();
                        UaHelper.getInstance();
                        UaHelper.onPrivateLetterSent();
                        return;
                    }
                    // Group types, as their callers show: 1048577 text, 1048581 image, 1048590
                    // video share, 1048596 voice. Other type codes send nothing.
                    if (type == 1048577 || type == 1048581 || type == 1048590 || type == 1048596) {
                        // The group message takes the keyboard's @all flag and @ list at build
                        // time. Only the path that reaches the end of this branch clears atList.
                        final GroupMsg msg = LetterUtil.createGroupMsg(type, userInfo, keyboardView.hasAtAll(),
                                keyboardView.getAtList());
                        if (type == 1048577) {
                            msg.content = (String) content;
                        } else {
                            if (type == 1048581) {
                                final ImageMessage imageMessage = new ImageMessage();
                                String uriString = (String) content;
                                imageMessage.setRemoteUri(Uri.parse(uriString));
                                Commons.loadDiskFile(uriString, new ImageUtils.LoadDiskFileCallback() {
                                    @Override
                                    public final void onLoaded(String imageUri, Bitmap bitmap, File file) {
                                        if (bitmap != null) {
                                            int width = bitmap.getWidth();
                                            int height = bitmap.getHeight();
                                            if (file != null) {
                                                int degree = com.cmcm.letter.Gallery.utils.ImageUtils.readPictureDegree(file.getAbsolutePath());
                                                if (degree == 90 || degree == 270) {
                                                    width = bitmap.getHeight();
                                                    height = bitmap.getWidth();
                                                }
                                            }
                                            msg.extra1 = MessageTools.buildImageExtra(imageMessage, null, width, height);
                                        } else {
                                            msg.extra1 = MessageTools.buildImageExtra(imageMessage, null, 0, 0);
                                        }
                                        // Frozen state is read again from userInfo.extra when the
                                        // load finishes. A frozen group gets a toast posted to the
                                        // handler and the message is dropped.
                                        GroupDetailBo detailBo = new GroupDetailBo();
                                        detailBo.userInfo = userInfo;
                                        detailBo.parseExtraInfo();
                                        if (detailBo.frozen == 1) {
                                            handler.post(new Runnable() {
                                                @Override
                                                public final void run() {
                                                    ToastUtils.show(LetterChatAct.this,
                                                            getString(R.string.group_frozen), 1);
                                                }
                                            });
                                            return;
                                        }
                                        messageHandler.sendMsgViaDispatcher(msg, false);
                                    }

                                    @Override
                                    public final void onLoadFailed(String imageUri, FailReason failReason) {
                                        msg.extra1 = MessageTools.buildImageExtra(imageMessage, null, 0, 0);
                                        GroupDetailBo detailBo = new GroupDetailBo();
                                        detailBo.userInfo = userInfo;
                                        detailBo.parseExtraInfo();
                                        if (detailBo.frozen == 1) {
                                            handler.post(new Runnable() {
                                                @Override
                                                public final void run() {
                                                    ToastUtils.show(LetterChatAct.this,
                                                            getString(R.string.group_frozen), 1);
                                                }
                                            });
                                            return;
                                        }
                                        messageHandler.sendMsgViaDispatcher(msg, false);
                                    }
                                });
                                return;
                            }
                            if (type == 1048596) {
                                VoiceMessage voiceMessage = (VoiceMessage) content;
                                if (voiceMessage != null) {
                                    msg.extra1 = MessageTools.buildVoiceExtra(voiceMessage, msg);
                                }
                            } else if (type == 1048590) {
                                NormalVidInfo shareInfo = (NormalVidInfo) content;
                                if (shareInfo != null) {
                                    msg.extra1 = MessageTools.normalVidInfoToJson(shareInfo);
                                }
                            }
                        }
                        // Same frozen check for text, voice and video, done directly since this
                        // runs on the caller's thread.
                        GroupDetailBo detailBo = new GroupDetailBo();
                        detailBo.userInfo = userInfo;
                        detailBo.parseExtraInfo();
                        if (detailBo.frozen == 1) {
                            ToastUtils.show(LetterChatAct.this, getString(R.string.group_frozen), 1);
                            return;
                        }
                        // When someone is mentioned, the per-group, per-user counter and timestamp
                        // are updated under keys built by concatenation: gid g1 and uid u9 give
                        // at_countg1u9 and at_timeg1u9. The counter is lowered by one.
                        if (msg.atUserIds != null && !msg.atUserIds.isEmpty()) {
                            ServiceConfigManager msc = ServiceConfigManager.getInstance(BloodEyeApplication.getInstance());
                            String gid = msg.gid;
                            String uid = AccountManager.getInstance().getUserId();
                            int atCount = msc.getAtCount(gid, uid);
                            msc.saveInt("at_count" + gid + uid, atCount - 1);
                            ServiceConfigManager msc1 = ServiceConfigManager.getInstance(BloodEyeApplication.getInstance());
                            String gid1 = msg.gid;
                            String uid1 = AccountManager.getInstance().getUserId();
                            long currentTimeMillis = System.currentTimeMillis();
                            msc1.putLong("at_time" + gid1 + uid1, currentTimeMillis);
                        }
                        messageHandler.sendMsgViaDispatcher(msg, false);
                        keyboardView.atList.clear();
                    }
                } else {
                    // Private text: rate check without a stranger report, send through the
                    // dispatcher, then a local echo with the message's localTime.
                    if (!canSendMessage(false)) {
                        CustomToast.showText(LetterChatAct.this, getString(R.string.letter_chat_tip_too_many), 1000);
                        return;
                    }
                    LetterChatMessageHandler chatHandler = messageHandler;
                    SendLetterMessage sendMsg = LetterChatMessageHandler.buildSendMessage(chatHandler.myUid, chatHandler.chatId, (String) content, type);
                    LetterDispatcher.getInstance().sendLetter(sendMsg, new LetterChatMessageHandler.SendResultHandler(chatHandler));
                    if (chatHandler.handlerMsg != null) {
                        chatHandler.handlerMsg.onSysEvent(content, "", type, sendMsg.localTime);
                    }
                    BloodEyeApplication.getInstance().getApplicationContext();
                    UaHelper.getInstance();
                    UaHelper.onPrivateLetterSent();
                }
            }
        }

        @Override
        public final void onGiftSent(GiftV2 giftInfo, LetterChatMessageHandler.ISendMsgResultCallback callback) {
            LetterDispatcher.getInstance().checkSendRateLimited();
            AccountInfo accountInfo = AccountManager.getInstance().getCurrentAccount();
            LetterMsg msg = LetterUtil.createLetterMsg(24, userInfo);
            msg.content = "[" + getResources().getString(R.string.gift_sent) + "]";
            MessageTools.ChatGiftMsg chatGiftMsg = new MessageTools.ChatGiftMsg();
            String giftId;
            if (giftInfo != null) {
                chatGiftMsg.restCoin = accountInfo.gold;
                chatGiftMsg.expire = "" + (msg.localTime + 86400000L);
                chatGiftMsg.addExg = String.valueOf(giftInfo.gold);
                chatGiftMsg.giftInfo = new MessageTools.ChatGiftMsg.GiftInfo();
                chatGiftMsg.giftInfo.giftId = giftInfo.id;
                chatGiftMsg.giftInfo.giftName = giftInfo.name;
                chatGiftMsg.giftInfo.gold = String.valueOf(giftInfo.gold);
                chatGiftMsg.giftInfo.img = giftInfo.img;
                chatGiftMsg.giftInfo.animationType = giftInfo.animationType;
                chatGiftMsg.giftInfo.giftImage = giftInfo.giftImage;
                msg.extra = MessageTools.buildChatGiftExtra(chatGiftMsg, msg);
                giftId = giftInfo.id;
            } else {
                giftId = "";
            }
            msg.offOn = followState;
            // The caller's callback receives this send's result.
            messageHandler.resultCallback = callback;
            messageHandler.sendGiftMsg(msg, false, giftId);
            BloodEyeApplication.getInstance().getApplicationContext();
            UaHelper.getInstance();
            UaHelper.onPrivateLetterSent();
        }

        @Override
        public final void onGameSelected(GameBean gameBean) {
            if (adapter.seenIds.contains(gameBean.gameId)) {
                CustomToast.showText(LetterChatAct.this, "Invitation is not over yet", 1000);
                return;
            }
            LetterDispatcher.getInstance().checkSendRateLimited();
            LetterMsg msg = LetterUtil.createLetterMsg(27, userInfo);
            msg.content = "[" + getResources().getString(R.string.invite_game_sent) + "]";
            MessageTools.GameInviteMsg gameInviteMsg = new MessageTools.GameInviteMsg();
            if (gameBean != null) {
                gameInviteMsg.state = 1;
                gameInviteMsg.timestamp = msg.time;
                gameInviteMsg.expire = msg.localTime + 60000L;
                gameInviteMsg.gameId = gameBean.gameId;
                gameInviteMsg.pic = gameBean.picUrl;
                gameInviteMsg.title = gameBean.title;
                gameInviteMsg.gameUrl = gameBean.gameUrl;
                msg.extra1 = MessageTools.gameInviteToJson(gameInviteMsg);
            }
            LetterChatMessageHandler chatHandler = messageHandler;
            String gameId = gameBean.gameId;
            LetterDispatcher dispatcher = LetterDispatcher.getInstance();
            UserInfo receiver = chatHandler.userInfo;
            // The receiver comes from the message handler's userInfo. The HTTP callback gets the
            // dispatcher and the message.
            msg.bindUser(receiver, false);
            // Game invites go through an HTTP request instead of the letter dispatcher. The local
            // echo is shown through handlerMsg right away.
            GameInviteFriendRequest request = new GameInviteFriendRequest(msg.time, gameId, msg.rid,
                    new LetterDispatcherPreSendCheckCallback(dispatcher, msg));
            HttpManager.getInstance();
            HttpManager.send(request);
            if (chatHandler.handlerMsg != null) {
                chatHandler.handlerMsg.onSysEvent(msg.content, msg.extra1, msg.type, msg.localTime);
            }
        }

        @Override
        public final void onKeyboardToggled(boolean shown) {
            LetterChatAdapter chatAdapter = adapter;
            chatAdapter.keyboardShown = shown;
            if (shown && chatAdapter.recyclerView != null) {
                chatAdapter.scrollToFirst();
            }
            if (chatTheme == 1) {
                updateTopBlackLayout(shown);
            }
        }

        @Override
        public final void onAtRequested() {
            // Only group chats open the member picker. Its answer comes back as request 204.
            if (userInfo.userType == 4) {
                GroupAtMemberActivity.start(LetterChatAct.this, userInfo.userId);
            }
        }

        @Override
        public final boolean isVideoUnavailable() {
            if (!isGroupBeaming()) {
                onLoadingChanged(true);
            }
            return isGroupBeaming();
        }
    };
    /**
     * Holds just this chat's id. It is used for the unread query and for conversation updates.
     */
    private ArrayList<String> userIdList = new ArrayList<>();
    private DataController.DataControllCb unreadCallback = new DataController.DataControllCb() {
        // Takes the unread count of the first entry, reports it, and tells DataController that the
        // conversation changed. An empty or null list is ignored.
        @Override
        public final void onUnreadList(int type, List<DataController.UnReadMsgInfo> infos) {
            if (!destroyed && !isDestroyed()) {
                super.onUnreadList(type, infos);
                if (infos != null && infos.size() > 0) {
                    unreadCount = infos.get(0).unreadCount;
                    reportUnread(unreadCount);
                    DataController.getInstance().dispatchConversationUpdate(userInfo.userType, userIdList, (Integer) null);
                }
            }
        }
    };
    /**
     * Host live status for non-family groups. A result with a vid and status 0 shows the host-live
     * bar, which opens the player on tap, and fetches the owner's avatar. Any other successful
     * result hides the bar, and a failure leaves it as it is.
     */
    private AsyncActionCallback videoCallback = new AsyncActionCallback() {
        @Override
        public final void onResult(int result, final Object param) {
            if (result == 1 && !isFamily) {
                // The view changes are posted to the handler because this callback may arrive off
                // the main thread.
                if (param != null && param instanceof VideoDataInfo) {
                    VideoDataInfo info = (VideoDataInfo) param;
                    if (!TextUtils.isEmpty(info.vid) && info.status == 0) {
                        queryOwnerInfo(userInfo.ownerId);
                        handler.post(new Runnable() {
                            @Override
                            public final void run() {
                                hostLiveLayout.setVisibility(View.VISIBLE);
                                hostLiveLayout.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        VideoDataInfo videoInfo = (VideoDataInfo) param;
                                        CMVideoPlayerFragment.launch(LetterChatAct.this, null, videoInfo, null, null, 0, null, -1, null, null,
                                                (byte) 7, (byte) 7);
                                    }
                                });
                            }
                        });
                        return;
                    }
                }
                handler.post(new Runnable() {
                    @Override
                    public final void run() {
                        hostLiveLayout.setVisibility(View.GONE);
                    }
                });
            }
        }
    };
    /**
     * Live members for family groups. The bar shows when there are banners or living members, with
     * up to three avatars; e.g. 5 members shows the first three. A failure or any other payload
     * hides the bar.
     */
    private AsyncActionCallback liveMembersCallback = new AsyncActionCallback() {
        @Override
        public final void onResult(int result, final Object param) {
            if (result == 1) {
                if (param instanceof GroupGetLiveMembersMessage.Result) {
                    handler.post(new Runnable() {
                        @Override
                        public final void run() {
                            GroupGetLiveMembersMessage.Result liveResult = (GroupGetLiveMembersMessage.Result) param;
                            ArrayList<GroupGetLiveMembersMessage.BannerInfo> banners = liveResult.banners;
                            ArrayList<VideoDataInfo> members = liveResult.livingMembers;
                            if (banners != null && banners.size() != 0 || members != null && members.size() != 0) {
                                liveLayout.setVisibility(View.VISIBLE);
                                if (members != null && members.size() != 0) {
                                    userListLayout.setVisibility(View.VISIBLE);
                                    if (members.size() == 1) {
                                        watcherAvatar1.displayImage(members.get(0).uface, R.drawable.default_icon);
                                        watcherAvatar1.setVisibility(View.VISIBLE);
                                        watcherAvatar2.setVisibility(View.GONE);
                                        watcherAvatar3.setVisibility(View.GONE);
                                    } else if (members.size() == 2) {
                                        watcherAvatar1.displayImage(members.get(0).uface, R.drawable.default_icon);
                                        watcherAvatar1.setVisibility(View.VISIBLE);
                                        watcherAvatar2.displayImage(members.get(1).uface, R.drawable.default_icon);
                                        watcherAvatar2.setVisibility(View.VISIBLE);
                                        watcherAvatar3.setVisibility(View.GONE);
                                    } else {
                                        watcherAvatar1.displayImage(members.get(0).uface, R.drawable.default_icon);
                                        watcherAvatar1.setVisibility(View.VISIBLE);
                                        watcherAvatar2.displayImage(members.get(1).uface, R.drawable.default_icon);
                                        watcherAvatar2.setVisibility(View.VISIBLE);
                                        watcherAvatar3.displayImage(members.get(2).uface, R.drawable.default_icon);
                                        watcherAvatar3.setVisibility(View.VISIBLE);
                                    }
                                } else {
                                    userListLayout.setVisibility(View.GONE);
                                }
                                liveLayout.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        showLiveMembersDialog();
                                        int role = userInfo != null ? userInfo.role : 3;
                                        GroupReport.reportFamilyChat(userInfo.userId, AccountManager.getInstance().getUserId(), role, 10, 2,
                                                0, 0);
                                    }
                                });
                                return;
                            }
                            liveLayout.setVisibility(View.GONE);
                        }
                    });
                    return;
                }
                handler.post(new Runnable() {
                    @Override
                    public final void run() {
                        liveLayout.setVisibility(View.GONE);
                    }
                });
                return;
            }
            handler.post(new Runnable() {
                @Override
                public final void run() {
                    liveLayout.setVisibility(View.GONE);
                }
            });
        }
    };
    private int spareCountA = 0;
    private int spareCountB = 0;

    /**
     * Static bridge to the private showFamilyUpgradeDialog.
     */
    static void openFamilyUpgradeDialog(LetterChatAct act, int level) {
        act.showFamilyUpgradeDialog(level);
    }

    /**
     * Hides the kingdom task icon; 8 is View.GONE.
     */
    static void hideKingdomTask(LetterChatAct act) {
        act.setKingdomTaskVisible(8);
    }

    /**
     * Opens a chat that is not marked as first.
     */
    public static void start(Activity activity, int requestCode, UserInfo info, int from) {
        start(activity, requestCode, info, from, false);
    }

    /**
     * The chat starts for a result only through PermissionUtil, with the storage permissions. A
     * null activity or user does nothing.
     */
    public static void start(Activity activity, int requestCode, UserInfo info, int from, boolean isFirst) {
        if (activity != null && info != null) {
            Intent intent = new Intent();
            intent.setClass(activity, LetterChatAct.class);
            intent.putExtra("msg_user_info", info);
            intent.putExtra("msg_chat_from", from);
            intent.putExtra("msg_chat_first", isFirst);
            PermissionUtil.startActivityForResultWithPermissions(activity, intent, PermissionUtil.STORAGE_PERMISSIONS, requestCode);
        }
    }

    /**
     * Wraps an account as a private chat, userType 1.
     */
    public static void start(Activity activity, int requestCode, AccountInfo account, int from) {
        if (account != null) {
            UserInfo info = UserInfo.fromAccountInfo(account);
            if (info != null) {
                info.userType = 1;
                start(activity, requestCode, info, from);
            }
        }
    }

    /**
     * Wraps an account as userType 2 with source 1.
     */
    public static void startLetter(Activity activity, int requestCode, AccountInfo account) {
        if (account != null) {
            UserInfo info = UserInfo.fromAccountInfo(account);
            if (info != null) {
                info.userType = 2;
                start(activity, requestCode, info, 1);
            }
        }
    }

    /**
     * VIP service chat: a private user with the fixed id 1000000, service flag and followStatus
     * 50008, which canSendMessage always accepts. Request code 18.
     */
    public static void startVipService(Activity activity, int from) {
        if (activity == null) {
            return;
        }
        UserInfo info = new UserInfo();
        info.userNickName = BloodEyeApplication.getInstance().getString(R.string.vip_service);
        info.icon = ServerImageUtils.getImageUrl("vipservice_head.png");
        info.userId = "1000000";
        info.followStatus = 50008;
        info.userType = 1;
        info.isSer = true;
        start(activity, 18, info, from);
    }

    /**
     * Same peer as startVipService, shown in dialog theme with source 7 and the dialog open and
     * close animations.
     */
    public static void startVipServiceDialog(Activity activity) {
        if (activity == null) {
            return;
        }
        UserInfo info = new UserInfo();
        info.userNickName = BloodEyeApplication.getInstance().getString(R.string.vip_service);
        info.icon = ServerImageUtils.getImageUrl("vipservice_head.png");
        info.userId = "1000000";
        info.followStatus = 50008;
        info.userType = 1;
        info.isSer = true;
        if (activity != null) {
            Intent intent = new Intent();
            intent.setClass(activity, LetterChatAct.class);
            intent.putExtra("msg_user_info", info);
            intent.putExtra("msg_chat_from", 7);
            intent.putExtra("msg_chat_first", false);
            intent.putExtra("msg_chat_theme", 1);
            intent.putExtra("extra_override_pending_transition_oncreate", false);
            PermissionUtil.startActivityForResultWithPermissions(activity, intent, PermissionUtil.STORAGE_PERMISSIONS, 18);
            activity.overridePendingTransition(R.anim.dialog_activity_open,
                    R.anim.dialog_activity_close);
        }
    }

    /**
     * Order matters: the theme and layout come first, then the user is loaded, views are wired,
     * adapter and handler are linked, and history, unread counts, EventBus and the entry animation
     * start.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        chatTheme = getIntent().getIntExtra("msg_chat_theme", 0);
        // The dialog theme is applied before setContentView.
        if (chatTheme == 1) {
            setTheme(R.style.DialogActivityTheme);
        }
        setContentView(R.layout.act_letter_chat);
        instanceCount++;
        liveStatusPresenter = new LiveStatusPresenter();
        // Crop settings for chat photos. The fields set next are passed on to the crop library as
        // they stand.
        cropParams = new CropParams(BloodEyeApplication.getInstance(), "", "ChatPhotoCropper");
        CropParams params = cropParams;
        params.f = "ChatPhotoCropper";
        params.k = false;
        params.l = true;
        Intent intent = getIntent();
        chatFrom = intent.getIntExtra("msg_chat_from", 0);
        // Breaking out of loadUser skips the unread clearing, registrations and ping for a user
        // that is not usable.
        loadUser:
        {
            if (intent != null) {
                userInfo = (UserInfo) intent.getParcelableExtra("msg_user_info");
                if (!isUserInfoValid()) {
                    if (userInfo != null) {
                        new StringBuilder("!isUserInfoIsValidated  id:").append(userInfo.userId).append(" name:")
                                .append(userInfo.userNickName);
                    }
                    // Falls back to the state saved by onSaveInstanceState when the intent's user
                    // is unusable. A second failure finishes the activity.
                    if (savedInstanceState == null) {
                        break loadUser;
                    }
                    chatFrom = savedInstanceState.getInt("msg_chat_from", 0);
                    userInfo = (UserInfo) savedInstanceState.getParcelable("msg_user_info");
                    if (!isUserInfoValid()) {
                        new StringBuilder("!isUserInfoIsValidated  mForm:").append(chatFrom);
                        finish();
                        break loadUser;
                    }
                }
            }
            LetterUtil.addUsersToMap(userInfoMap, userInfo);
            if (userInfo != null) {
                // userType 2: clears the unread count in the main list and the reminder's service
                // sid.
                if (userInfo.userType == 2) {
                    MsgPresenter presenter = MsgPresenter.getInstance();
                    MsgBO bo = presenter.chatData.getMessage(2, userInfo.userId);
                    if (bo != null && bo.getUnreadCount() != 0) {
                        bo.setUnreadCount(0);
                        presenter.notifyMajorChanged();
                    }
                    LetterReminderDiaManager.clearServiceSid(userInfo.userId);
                } else if (userInfo.userType == 1) {
                    MsgPresenter presenter = MsgPresenter.getInstance();
                    MsgBO bo = presenter.unFolData.getMessage(1, userInfo.userId);
                    if (bo != null && bo.getUnreadCount() != 0) {
                        bo.setUnreadCount(0);
                        presenter.notifyUnFolChanged();
                    }
                    MsgPresenter presenter1 = MsgPresenter.getInstance();
                    MsgBO bo1 = presenter1.chatData.getMessage(1, userInfo.userId);
                    if (bo1 != null && bo1.getUnreadCount() != 0) {
                        bo1.setUnreadCount(0);
                        presenter1.notifyMajorChanged();
                    }
                    AccountActionUtil.getProfile(userInfo.userId, 0, new LetterChatActProfileResultCallback(this));
                } else if (userInfo.userType == 4) {
                    MsgPresenter.getInstance().clearGroupUnread(userInfo.userId);
                    requestGroupInfo();
                    DataController controller = DataController.getInstance();
                    String gid = userInfo.userId;
                    WeakReference reference = new WeakReference<>(userInfoCallback);
                    if (!TextUtils.isEmpty(gid)) {
                        Intent request = new Intent();
                        request.putExtra("request_param", gid);
                        request.putExtra("request_database", 4);
                        request.putExtra("result_call_back", new DataControllerUserInfoReceiver(controller, reference, gid));
                        request.putExtra("request_type", 1);
                        DataOperJobService.enqueue(controller.context, request);
                    }
                    BaseTracer tracer = new BaseTracerImpl("kewl_fam015");
                    tracer.put("source", chatFrom);
                    tracer.report();
                }
                // Only private chats register for DataController notifications about this user.
                if (userInfo.userType == 1) {
                    List<String> list = new ArrayList<>();
                    list.add(userInfo.userId);
                    DataController.getInstance().registerNotify(this, list);
                }
                // Notification type: userType 2 gives 1, userType 4 gives 4, anything else 2.
                // Pending notifications for this id are cancelled.
                int notifyType = userInfo.userType == 2 ? 1 : userInfo.userType == 1 || userInfo.userType != 4 ? 2 : 4;
                NotifiShowManager.getInstance();
                NotifiShowManager.cancelByUid(notifyType, userInfo.userId);
                HttpManager.getInstance();
                HttpManager.send(new PingLetterServerMessage(PingLetterServerMessage.pingUrl));
            }
        }
        leftImage = (ImageView) findViewById(R.id.img_left);
        leftImage.setOnClickListener(this);
        titleLeft = (TextView) findViewById(R.id.title_left);
        titleLeft.setOnClickListener(this);
        anchorImage = (ImageView) findViewById(R.id.letter_chat_anchor);
        anchorImage.setOnClickListener(this);
        setupButton = (PressAlphaImageView) findViewById(R.id.letter_chat_setup);
        setupButton.setOnClickListener(this);
        titleDialogText = (TextView) findViewById(R.id.title_left_dialog);
        closeIcon = findViewById(R.id.close_icon);
        // This runs after loadUser and reads userInfo directly.
        if (userInfo.userType == 2) {
            titleLeft.setText(MessageConst.getTitleRes(userInfo.userId));
            anchorImage.setVisibility(View.GONE);
        }
        if (chatTheme == 1) {
            closeIcon.setOnClickListener(new LetterChatActCloseIconClickListener(this));
        }
        // Exactly one title layout is shown: dialog, group or private.
        if (chatTheme == 1) {
            findViewById(R.id.chat_private_title_layout).setVisibility(View.GONE);
            findViewById(R.id.chat_group_title_layout).setVisibility(View.GONE);
            findViewById(R.id.chat_dialog_title_layout).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.chat_dialog_title_layout).setVisibility(View.GONE);
            if (userInfo.userType == 4) {
                findViewById(R.id.chat_private_title_layout).setVisibility(View.GONE);
                findViewById(R.id.chat_group_title_layout).setVisibility(View.VISIBLE);
                groupTitle = (TextView) findViewById(R.id.title_left_group);
                groupNumText = (TextView) findViewById(R.id.title_left_group_num);
                groupTitle.setOnClickListener(this);
                groupNumText.setOnClickListener(this);
                levelImage = (ServerImageView) findViewById(R.id.img_level);
                groupSetupButton = (PressAlphaImageView) findViewById(R.id.letter_chat_group_setup);
                groupSetupButton.setOnClickListener(this);
                groupLeftImage = (AutoRtlImageView) findViewById(R.id.img_left_group);
                groupLeftImage.setOnClickListener(this);
                groupTitleRoot = findViewById(R.id.rl_group_title_root);
                groupOperateButton = (PressAlphaImageView) findViewById(R.id.iv_group_view_operate);
                groupOperateButton.setOnClickListener(this);
                // The group operate button and the task icon stay hidden until updateGroupInfo
                // finds a family group.
                groupOperateButton.setVisibility(View.GONE);
                setKingdomTaskVisible(View.GONE);
            } else {
                findViewById(R.id.chat_private_title_layout).setVisibility(View.VISIBLE);
                findViewById(R.id.chat_group_title_layout).setVisibility(View.GONE);
            }
        }
        bgView = (ViewGroup) findViewById(R.id.letter_bg_view);
        topBlackLayout = findViewById(R.id.letter_top_black_layout);
        rootLayout = (ViewGroup) findViewById(R.id.ll_letter_root);
        atMeLayout = (LinearLayout) findViewById(R.id.chat_at_me_layout);
        atMeLayout.setOnClickListener(this);
        atMeAvatar = (RoundImageView) findViewById(R.id.chat_at_me_avatar);
        liveLayout = (LinearLayout) findViewById(R.id.chat_live_layout);
        userListLayout = findViewById(R.id.layout_user_list);
        watcherAvatar1 = (RoundImageView) findViewById(R.id.img_watcher_1);
        watcherAvatar2 = (RoundImageView) findViewById(R.id.img_watcher_2);
        watcherAvatar3 = (RoundImageView) findViewById(R.id.img_watcher_3);
        hostLiveLayout = findViewById(R.id.chat_host_live_layout);
        liveAvatar = (RoundImageView) findViewById(R.id.chat_live_avatar);
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh_widget);
        // Pull-to-refresh loads older history. Touches on the list area close the chooser.
        refreshLayout.setOnRefreshListener(new LetterChatActHistoryRefreshListener(this));
        refreshLayout.setOnTouchListener(new LetterChatActChooserCloseTouchListener(this));
        refreshLayout.setOnClickListener(this);
        chatListView = (LetterChatRecyclerView) findViewById(R.id.chat_listview);
        chatListView.setItemAnimator(new DefaultItemAnimator());
        chatListView.addOnScrollListener(new LetterChatActChatListScrollListener(this));
        chatListView.setOnTouchEventCallBack(new LetterChatActChatListTouchDownCallback(this));
        // Reverse layout puts adapter item 0 at the bottom, next to the input box.
        LinearLayoutManager manager = new LinearLayoutManager(this);
        manager.setReverseLayout(true);
        manager.setStackFromEnd(false);
        chatListView.setLayoutManager(manager);
        keyboardView = (LetterChatKeyboardView) findViewById(R.id.chat_msg_input_box);
        keyboardView.setILetterChatKeyboardViewCallBack(keyboardCallback);
        // The keyboard gets the user and this handler, so photo results arrive as messages 102 and
        // 104.
        keyboardView.setUserInfo(userInfo);
        keyboardView.setHandler(handler);
        LetterChatKeyboardView view = keyboardView;
        // watch the gallery for new photos when storage access is available
        if (view.handler != null && !PermissionUtil.hasAnyPermissionMissing(PermissionUtil.STORAGE_PERMISSIONS)) {
            com.cmcm.letter.Gallery.utils.ImageUtils.queryImages(view.context, view.handler);
            view.photoObserver = new PhotoContentObserver(view.context, view.handler);
            Uri uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
            view.context.getContentResolver().registerContentObserver(uri, false, view.photoObserver);
        }
        keyboardView.setDefaultKeyboard(userInfo);
        // userType 2 chats have no input box.
        if (userInfo.userType == 2) {
            keyboardView.setVisibility(View.GONE);
        } else {
            keyboardView.setVisibility(View.VISIBLE);
        }
        audioRecordLayout = (LinearLayout) findViewById(R.id.chat_audio_recod);
        audioReleaseLayout = (LinearLayout) findViewById(R.id.chat_audio_release);
        audioLongTimeLayout = (LinearLayout) findViewById(R.id.chat_audio_longtime);
        audioTimeText = (TextView) findViewById(R.id.t_chat_audio_time);
        audioLightView = (LetterAudioLightView) findViewById(R.id.v_show_audio_light);
        // Hold-to-talk events from the keyboard's audio button go to audioMoveListener.
        keyboardView.getLetterChatAudioSendView().setAudioViewMoveListener(audioMoveListener);
        // The message handler shares this handler, so its results reach handleMessage.
        messageHandler = new LetterChatMessageHandler(handler);
        LetterDispatcher.getInstance().addReceiver(messageHandler);
        // Adapter and message handler point at each other: the handler echoes into the adapter
        // (handlerMsg), and the adapter sends through the handler.
        adapter = new LetterChatAdapter(this, userInfo.userType, userInfo.userId, messageHandler, chatListView);
        LetterChatAdapter chatAdapter = adapter;
        chatAdapter.callBack = this;
        chatAdapter.blockadeInterface = new LetterChatActBlockadeCallback(this);
        chatListView.setAdapter(adapter);
        messageHandler.chatId = userInfo.userId;
        LetterChatMessageHandler chatHandler = messageHandler;
        chatHandler.handlerMsg = adapter;
        chatHandler.levelUpListener = new LetterChatActLevelUpHandler(this);
        messageHandler.groupUpdateListener = new LetterChatActGroupUpdateHandler(this);
        adapter.contentClickListener = new LetterChatActContentLongClickListener(this);
        // Source 6 opens the game match panel right away when the keyboard shows the game entry.
        if (chatFrom == 6) {
            LetterChatKeyboardView keyboard = keyboardView;
            if (keyboard.findViewById(R.id.ll_game).getVisibility() == View.VISIBLE) {
                keyboard.showGameMatch();
            }
        }
        // Header first, then the first page of the latest messages.
        refreshChatHeader();
        loadLatestMessages();
        Log.getStackTraceString(new Throwable());
        userIdList.add(userInfo.userId);
        // Unread query for this chat's id, answered through the weakly held unreadCallback. An
        // empty id list calls the callback directly with null.
        DataController controller = DataController.getInstance();
        int type = userInfo.userType;
        ArrayList<String> ids = userIdList;
        WeakReference reference = new WeakReference<>(unreadCallback);
        if (ids != null && !ids.isEmpty()) {
            Intent request = new Intent();
            request.putExtra("request_database", type);
            request.putStringArrayListExtra("request_param", ids);
            request.putExtra("result_call_back", new DataControllerUnreadListReceiver(controller, reference, type));
            request.putExtra("request_type", 3);
            DataOperJobService.enqueue(controller.context, request);
        } else if (reference.get() != null) {
            ((DataController.DataControllCb) reference.get()).onUnreadList(type, (List) null);
        }
        levelUpDialogsManager = new LevelUpDialogsManager(this, new ExclusiveDialogBaseManager.ExclusiveDialogLock(), null);
        // Registration enables the onEventMainThread handlers below. The LetterChatSingle posted
        // next makes any other chat still registered finish itself.
        EventBus.getDefault().register(this);
        EventBus.getDefault().post(new LetterChatSingle(hashCode()));
        firstResume = true;
        // Dialog theme sizes the black area, wires its tap and slides the root in. The early
        // return skips the non-dialog call that hides the area.
        if (chatTheme == 1) {
            ViewGroup group = rootLayout;
            if (group != null && group.getLayoutParams() != null) {
                updateTopBlackLayout(false);
                View blackLayout = topBlackLayout;
                if (blackLayout != null) {
                    blackLayout.setOnClickListener(new LetterChatActBlackLayoutClickListener(this));
                }
                Animation anim = AnimationUtils.loadAnimation(BloodEyeApplication.getInstance(),
                        R.anim.dialog_im_show);
                anim.setAnimationListener(new LetterChatActRelayoutAnimationListener(this));
                rootLayout.startAnimation(anim);
                return;
            }
        }
        updateTopBlackLayout(true);
    }

    /**
     * true hides the black area. false sizes it to screen height minus two thirds of the width,
     * e.g. 1920 - 1080*2/3 = 1200 px.
     */
    private void updateTopBlackLayout(boolean isShow) {
        View view = topBlackLayout;
        if (view == null) {
            return;
        }
        if (isShow) {
            view.setVisibility(View.GONE);
            return;
        }
        if (view.getLayoutParams() != null) {
            topBlackLayout.getLayoutParams().height = DimenUtils.getScreenHeight() - DimenUtils.getScreenWidth() * 2 / 3;
            topBlackLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * In dialog theme, plays the hide animation and finishes when it ends, after hiding the root
     * and the background. Otherwise it finishes at once.
     */
    final void finishWithAnimation() {
        if (chatTheme == 1 && rootLayout != null) {
            Animation anim = AnimationUtils.loadAnimation(BloodEyeApplication.getInstance(),
                    R.anim.dialog_im_hide);
            anim.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public final void onAnimationEnd(Animation animation) {
                    if (rootLayout != null) {
                        rootLayout.setVisibility(View.GONE);
                    }
                    if (bgView != null) {
                        bgView.setVisibility(View.GONE);
                    }
                    finish();
                }

                @Override
                public final void onAnimationRepeat(Animation animation) {
                }

                @Override
                public final void onAnimationStart(Animation animation) {
                }
            });
            rootLayout.startAnimation(anim);
            return;
        }
        finish();
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        // Flag for onBackPressed, set before the bundle is written and cleared in onResume.
        savingState = true;
        super.onSaveInstanceState(savedInstanceState);
        // These keys are the ones onCreate reads when the intent's user is unusable.
        savedInstanceState.putInt("msg_chat_from", chatFrom);
        savedInstanceState.putParcelable("msg_user_info", userInfo);
        // The bundle entry under getFragmentsTag is removed when that tag is not empty.
        String tag = getFragmentsTag();
        if (!TextUtils.isEmpty(tag)) {
            savedInstanceState.remove(tag);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Voice playback stops whenever the screen is paused.
        if (AudioPlyerUtil.isPlaying()) {
            AudioPlyerUtil.getInstance().stopPlaying();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        savingState = false;
        // Consumes the flag from onRelationChanged. For chatType 1 the first stored item is
        // removed and the removal is notified.
        if (needsAdapterReset) {
            LetterChatAdapter chatAdapter = adapter;
            if (chatAdapter.chatType == 1) {
                int itemCount = chatAdapter.getItemCount();
                if (itemCount >= 0) {
                    chatAdapter.chatInfos.remove(0);
                    chatAdapter.notifyItemRemoved(itemCount - 1);
                }
            }
            needsAdapterReset = false;
        }
        LetterChatAdapter chatAdapter = adapter;
        if (chatAdapter != null) {
            // Each resume clears the adapter's hasMore2.
            chatAdapter.hasMore2 = false;
        }
        // Speaking in the group call is switched off on every resume.
        onLoadingChanged(false);
        // Without storage permissions the chat closes. start() asks for them at launch.
        if (PermissionUtil.hasAnyPermissionMissing(PermissionUtil.STORAGE_PERMISSIONS)) {
            finish();
        }
        if (groupTaskActive) {
            requestGroupTaskStatus();
        }
        // From the second resume on, a prime family whose gid matches the stored upgrade gid and
        // has privilege shows the upgrade dialog.
        if (!firstResume && userInfo.userType == 4 && userInfo.userId.equals(AccountManager.getInstance().getCurrentAccount().primeFamilyId)
                && userInfo.userId.equals(ServiceConfigManager.getInstance(BloodEyeApplication.getInstance()).getGidFamilyUpgrade())
                && GroupMsg.hasFamilyPrivilege(userInfo.extra)) {
            showFamilyUpgradeDialog(GroupMsg.getLevel(userInfo.extra));
        }
        firstResume = false;
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     * Requests family live members or the owner's live status, then re-posts refreshRunnable for
     * 60 s later. Removing it first keeps a single pending refresh.
     */
    final void scheduleRefresh(boolean isFamily) {
        UserInfo info = userInfo;
        if (info != null && !TextUtils.isEmpty(info.userId)) {
            if (isFamily) {
                LiveStatusPresenter.requestLiveMembers(userInfo.userId, liveMembersCallback);
            } else {
                liveStatusPresenter.requestAnchorLiveStatus(userInfo.ownerId, 0, videoCallback);
            }
            handler.removeCallbacks(refreshRunnable);
            handler.postDelayed(refreshRunnable, 60000L);
        }
    }

    @Override
    public void onStop() {
        AudioPlyerUtil.getInstance();
        if (AudioPlyerUtil.isPlaying()) {
            AudioPlyerUtil.getInstance().stopPlaying();
        }
        if (isRecording) {
            AmrAudioEngine engine = audioEngine;
            if (engine != null) {
                engine.stopRecording(true);
            }
        }
        super.onStop();
        // Total reported is adapter.messageCount plus unreadCount, e.g. 3 + 2 = 5. Nothing is
        // reported at 0. Both counters are reset afterwards.
        int total = adapter.messageCount + unreadCount;
        if (isUserInfoValid() && total > 0) {
            BaseTracer tracer = new BaseTracerImpl("kewl_pmessage_num").putString("uid", userInfo.userId)
                    .putString("userid2", AccountManager.getInstance().getUserId());
            tracer.put("total", total);
            tracer.report();
        }
        adapter.messageCount = 0;
        unreadCount = 0;
        // userType 2 chats report one kewl_pmessage_sh event per cached item, then clear the
        // cache.
        if (isUserInfoValid() && userInfo.userType == 2) {
            List cachedInfos = adapter.cachedInfos;
            for (int i = 0; i < cachedInfos.size(); i++) {
                BaseTracer tracer = new DualTracerImpl("kewl_pmessage_sh").putString("kid", "" + ((LetterChatInfo) cachedInfos.get(i)).severTime);
                tracer.put("type1", LetterUtil.getNotifiTypeCode(userInfo.userId));
                tracer.put("type2", ((LetterChatInfo) cachedInfos.get(i)).type);
                tracer.put("type3", LetterChatInfo.parseType(((LetterChatInfo) cachedInfos.get(i)).extra1));
                BaseTracer tracer1 = tracer.putString("source", LetterChatInfo.parseReportSource(((LetterChatInfo) cachedInfos.get(i)).extra1))
                        .putString("userid2", AccountManager.getInstance().getUserId());
                tracer1.put("backstage", 0);
                tracer1.report();
            }
            cachedInfos.clear();
        }
    }

    /**
     * Usable means non-null, with an id, and a userType that DataDef.isSyncType accepts.
     */
    final boolean isUserInfoValid() {
        UserInfo info = userInfo;
        return info != null && !TextUtils.isEmpty(info.userId) && DataDef.isSyncType(userInfo.userType);
    }

    /**
     * Returns the chat's userType, or -1 when the user is not usable.
     */
    public final int onClose() {
        if (isUserInfoValid()) {
            return userInfo.userType;
        }
        return -1;
    }

    /**
     * Safe to call repeatedly: the field is set to null after the first dismiss.
     */
    private void dismissPopup() {
        PopupWindow window = popupWindow;
        if (window != null) {
            window.dismiss();
            popupWindow = null;
        }
    }

    /**
     * Unless service mode is on, an active send-rate limit shows the too-frequent toast and drops
     * the note. Otherwise the voice becomes type 20 in a private chat or 1048596 in a group, and
     * other userTypes send nothing.
     */
    public final void sendVoiceMessage(File file, long duration) {
        if (!AccountManager.getInstance().getCurrentAccount().isSerOn() && LetterDispatcher.getInstance().isSendRateLimited()) {
            onFallback();
            return;
        }
        if (file != null) {
            VoiceMessage voiceMessage = VoiceMessage.obtain(Uri.fromFile(file), (int) duration);
            if (userInfo.userType == 1) {
                keyboardCallback.onMessageSent(voiceMessage, 20);
            } else if (userInfo.userType == 4) {
                keyboardCallback.onMessageSent(voiceMessage, 1048596);
            }
        }
        // kewl_fam027 is reported even when the file is null.
        BaseTracer tracer = new BaseTracerImpl("kewl_fam027").putString("kid", "1");
        tracer.put("num", 0);
        tracer.report();
    }

    /**
     * Starts polling (family live members when the detail has type 1 or the chat is already a
     * family, otherwise the host's status). The first time a type 1 group is seen, it switches to
     * family styling, group audio, the task icon and the guide or upgrade dialogs.
     */
    private void updateGroupInfo(GroupDetailBo detailBo) {
        if (detailBo == null) {
            return;
        }
        if (detailBo.type != 1 && !isFamily) {
            scheduleRefresh(false);
            liveLayout.setVisibility(View.GONE);
        } else {
            scheduleRefresh(true);
            hostLiveLayout.setVisibility(View.GONE);
        }
        // The isFamily check makes this family setup run once per chat.
        if (detailBo.type == 1 && !isFamily) {
            isFamily = true;
            // The operate toggle and the group audio control are left out while a player or live
            // activity runs.
            groupOperateButton.setVisibility(isLiveActivityRunning() ? View.GONE : View.VISIBLE);
            groupTitleRoot.setBackgroundColor(-14475492);
            findViewById(R.id.iv_letter_arrow).setVisibility(View.GONE);
            groupNumText.setVisibility(View.GONE);
            levelImage.setVisibility(View.VISIBLE);
            levelImage.loadImageTag(FamilyPrivilegeConfig.getLevelIconName(detailBo.level));
            // Special-type families get their own title color and white icons. Others use the
            // black icons.
            if (detailBo.isSpecialType()) {
                groupTitle.setTextColor(-3103126);
                groupLeftImage.setImageResource(R.drawable.new_anchor_back_white);
                groupSetupButton.setImageResource(R.drawable.group_audio__top_dot);
            } else {
                groupTitle.setTextColor(0);
                groupLeftImage.setImageResource(R.drawable.new_anchor_back_black);
                groupSetupButton.setImageResource(R.drawable.lm_skin_icon_menu_more);
            }
            String gid = detailBo.userInfo.userId;
            int role = detailBo.role;
            if (!isLiveActivityRunning()) {
                // The control is attached to the root layout and its beam list requested right
                // away.
                groupAudioControl = new GroupAudioVcallControl(this, gid, role, AudioLiveVcallControl.DEFAULT_OPINION);
                groupAudioControl.attachView(rootLayout);
                groupAudioControl.setCallback(new LetterChatActGroupAudioCallback(this));
                GroupAudioBeamListMessage message = new GroupAudioBeamListMessage(gid, "1", new LetterChatActBeamListCallback(this));
                HttpManager.getInstance();
                HttpManager.send(message);
            }
            // 128 is FLAG_KEEP_SCREEN_ON, so the screen stays on in family chats.
            getWindow().addFlags(128);
            setKingdomTaskVisible(View.VISIBLE);
            if (detailBo.prime == 1) {
                requestGroupTaskStatus();
            }
            // Follows prime on every call, so a detail without prime turns the task refresh off
            // again.
            groupTaskActive = detailBo.prime == 1;
            // The guide is requested while the stored gid_family_guide flag is still true (its
            // default), and the flag is written false at once. On that path the upgrade check
            // below is skipped.
            boolean show = ServiceConfigManager.getInstance(BloodEyeApplication.getInstance()).getBoolean("gid_family_guide", true);
            FamilyUpgradeDialog upgradeDialog = familyUpgradeDialog;
            if ((upgradeDialog == null || !upgradeDialog.isDialogShowing()) && show) {
                int familyLevel = detailBo.level;
                CommonFlagMessage message = new CommonFlagMessage("family_guide", new LetterChatActFamilyGuideFlagCallback(this, familyLevel));
                HttpManager.getInstance();
                HttpManager.send(message);
                ServiceConfigManager.getInstance(BloodEyeApplication.getInstance()).saveBoolean("gid_family_guide", false);
                return;
            }
            // Shows the upgrade only for the user's prime family, when its gid matches the stored
            // upgrade gid and the level is valid.
            if (userInfo.userId.equals(AccountManager.getInstance().getCurrentAccount().primeFamilyId)
                    && userInfo.userId.equals(ServiceConfigManager.getInstance(BloodEyeApplication.getInstance()).getGidFamilyUpgrade())
                    && FamilyPrivilegeConfig.isValidLevel(detailBo.level)) {
                showFamilyUpgradeDialog(detailBo.level);
            }
        }
    }

    /**
     * When a guide or upgrade dialog is already showing, the gid is saved so the upgrade can be
     * shown later. Otherwise the dialog is shown and the saved gid is cleared.
     */
    private void showFamilyUpgradeDialog(int level) {
        FamilyGuideDialog guideDialog = familyGuideDialog;
        if (guideDialog != null && guideDialog.isDialogShowing()) {
            LetterDispatcher.getInstance();
            LetterDispatcher.saveFamilyUpgradeGid(userInfo.userId);
            return;
        }
        FamilyUpgradeDialog upgradeDialog = familyUpgradeDialog;
        if (upgradeDialog != null && upgradeDialog.isDialogShowing()) {
            LetterDispatcher.getInstance();
            LetterDispatcher.saveFamilyUpgradeGid(userInfo.userId);
            return;
        }
        familyUpgradeDialog = new FamilyUpgradeDialog(this, userInfo.userId, level, new FamilyUpgradeDialog.CallBack() {
            @Override
            public final void onViewClicked() {
                String url = FamilyPrivilegeConfig.buildPrivilegeUrl(userInfo.userId);
                ActivityAct.launchWithUrl(LetterChatAct.this, url, true);
            }
        });
        familyUpgradeDialog.show();
        LetterDispatcher.getInstance();
        LetterDispatcher.clearFamilyUpgradeGid();
    }

    /**
     * The view is looked up on each call. Making it visible also records a show event.
     */
    private void setKingdomTaskVisible(int visible) {
        kingdomTaskView = (PressAlphaImageView) findViewById(R.id.iv_kingdom_task);
        kingdomTaskView.setOnClickListener(this);
        kingdomTaskView.setVisibility(visible);
        if (visible == View.VISIBLE) {
            UserInfo info = userInfo;
            if (info != null) {
                SensorsTracerUtils.trackFamTask(info.userId, 1, 1);
            }
        }
    }

    /**
     * The reply is applied on mainHandler. A failure or another payload hides the red dot, and
     * taskRequesting is released either way.
     */
    final void requestGroupTaskStatus() {
        if (userInfo != null && !taskRequesting) {
            taskRequesting = true;
            GroupPresenter.getInstance();
            GroupPresenter.getTaskStatus(userInfo.userId, new AsyncActionCallback() {
                @Override
                public final void onResult(final int result, final Object object) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public final void run() {
                            if (result == 1 && object instanceof GroupTaskStatusMessage.Result) {
                                setKingdomTaskRedVisible(((GroupTaskStatusMessage.Result) object).hasRedHot);
                            } else {
                                setKingdomTaskRedVisible(false);
                            }
                            taskRequesting = false;
                        }
                    });
                }
            });
        }
    }

    /**
     * True while the video player or the live upload activity is running.
     */
    private static boolean isLiveActivityRunning() {
        return BloodEyeApplication.getInstance().isActivityRunning(CMVideoPlayerActivity.class.getCanonicalName())
                || BloodEyeApplication.getInstance().isActivityRunning(UpLiveActivity.class.getCanonicalName());
    }

    /**
     * A second call does nothing, since the field is set to null.
     */
    final void releaseGroupAudio() {
        GroupAudioVcallControl control = groupAudioControl;
        if (control != null) {
            control.release();
            groupAudioControl.setCallback((AudioLiveVcallControl.IGroupAudioVcallCallback) null);
            groupAudioControl = null;
        }
    }

    /**
     * Pushes the current userInfo, notice and at-me list into the adapter and the message handler,
     * sets the titles by userType and reports kewl_pmessage_mcl.
     */
    private void refreshChatHeader() {
        String tag = DataUtil.TAG;
        StringBuilder builder = new StringBuilder("letter user info : ");
        UserInfo info = userInfo;
        LogHelper.d(tag, builder.append(info != null ? info.toString() : "").toString());
        String notice = groupNotice;
        if (notice != null) {
            adapter.chatId = notice;
        }
        adapter.setCurrentUser(userInfo);
        List<GroupDetailBo.AtMeInfo> atMe = atMeList;
        if (atMe != null) {
            adapter.atMeList = atMe;
        }
        messageHandler.setUserInfo(userInfo);
        messageHandler.chatId = userInfo.userId;
        if (userInfo.userType == 2) {
            titleLeft.setText(MessageConst.getTitleRes(userInfo.userId));
            titleDialogText.setText(MessageConst.getTitleRes(userInfo.userId));
        } else if (userInfo.userType == 1) {
            titleLeft.setText(userInfo.userNickName);
            titleDialogText.setText(userInfo.userNickName);
            anchorImage.setVisibility(View.VISIBLE);
        } else if (userInfo.userType == 4) {
            if (!TextUtils.isEmpty(userInfo.userNickName)) {
                groupTitle.setText(userInfo.userNickName);
                groupTitle.setVisibility(View.VISIBLE);
                // The member count is appended only when it is not 0, e.g. " (12)".
                if (userInfo.memberCount != 0) {
                    groupNumText.setText(" (" + userInfo.memberCount + ")");
                }
            }
            anchorImage.setVisibility(View.VISIBLE);
        }
        BaseTracer tracer = new BaseTracerImpl("kewl_pmessage_mcl").putString("uid", userInfo.userId)
                .putString("userid2", AccountManager.getInstance().getUserId());
        tracer.put("kid", getChatTrackingKid(userInfo));
        tracer.put("source", chatFrom);
        tracer.report();
    }

    /**
     * Hides the soft keyboard. With hidePanels set, it also closes a visible tools menu and game
     * panel.
     */
    public final void hideInputPanels(boolean hidePanels) {
        try {
            ((InputMethodManager) getSystemService("input_method"))
                    .hideSoftInputFromWindow(keyboardView.getSendView().getWindowToken(), 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (hidePanels) {
            LetterChatKeyboardView view = keyboardView;
            if (view != null) {
                if (view.toolsMenu.getVisibility() == View.VISIBLE) {
                    keyboardView.showToolsMenu();
                }
                if (keyboardView.gameMatchView.getVisibility() == View.VISIBLE) {
                    keyboardView.hideGameMatch();
                }
            }
        }
    }

    /**
     * Marks the next page as the latest and queries it.
     */
    private void loadLatestMessages() {
        loadLatest = true;
        requestMessages();
    }

    /**
     * Marks the next page as older history and queries it.
     */
    public final void onReplay2() {
        loadLatest = false;
        requestMessages();
    }

    /**
     * Queries from offset loadedMsgCount through the weakly held messageCallback. Only one query
     * runs at a time, and a missing user does nothing.
     */
    private void requestMessages() {
        if (loadingHistory) {
            refreshLayout.setRefreshing(false);
            return;
        }
        if (userInfo == null) {
            return;
        }
        loadingHistory = true;
        DataController.getInstance().queryMessageRecordWeak(userInfo.userType, userInfo.userId, loadedMsgCount, new WeakReference<DataController.DataControllCb>(messageCallback));
    }

    /**
     * The result is posted as message 103, with arg1 set to the result code and obj to the reply.
     */
    final void requestGroupInfo() {
        GroupInfoMessage message = new GroupInfoMessage(userInfo.userId, new AsyncActionCallback() {
            @Override
            public final void onResult(int result, Object obj) {
                Message message = handler.obtainMessage(103);
                message.obj = obj;
                message.arg1 = result;
                handler.sendMessage(message);
            }
        });
        HttpManager.getInstance();
        HttpManager.send(message);
    }

    public final void onReplay() {
        CustomToast.showText(this, getString(R.string.letter_chat_tip_rejected), 1000);
    }

    public final void onFallback() {
        CustomToast.showText(this, getString(R.string.letter_chat_tip_too_frequently), 1000);
    }

    /**
     * Returns the latest message, chat id and type as RESULT_OK (-1) and hides the soft keyboard.
     * It also zeroes the conversation's unread count in memory and through a DataOperJobService
     * request of type 71, and refreshes conversation lists and red points before finishing.
     */
    @Override
    public void finish() {
        if (adapter != null && userInfo != null) {
            Intent intent = new Intent();
            intent.putExtra("letter_chat_last_msg", adapter.getLatestInfo());
            intent.putExtra("key_receiveuid", userInfo.userId);
            intent.putExtra("key_page_type", userInfo.userType);
            setResult(-1, intent);
        }
        // The dialog animations are set here as well, so every finish in dialog theme uses them.
        if (chatTheme == 1) {
            overridePendingTransition(R.anim.dialog_activity_open,
                    R.anim.dialog_activity_close);
        }
        if (getCurrentFocus() != null) {
            ((InputMethodManager) getSystemService("input_method"))
                    .hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        } else {
            // Without a focused view, the decor view's token is used to hide the keyboard.
            View view = getWindow().peekDecorView();
            if (view != null) {
                ((InputMethodManager) getSystemService("input_method"))
                        .hideSoftInputFromWindow(view.getWindowToken(), 0);
            }
        }
        MsgPresenter presenter = MsgPresenter.getInstance();
        int type = userInfo.userType;
        String uid = userInfo.userId;
        if (presenter.chatData.hasMessage(type, uid)) {
            presenter.chatData.getMessageAt(presenter.chatData.indexOf(presenter.chatData.getMessage(type, uid))).setUnreadCount(0);
            presenter.chatData.getMessage(type, uid).setUnreadCount(0);
            DataController controller = DataController.getInstance();
            if (uid != null) {
                Intent intent = new Intent();
                intent.putExtra("request_userid", uid);
                intent.putExtra("request_param", 1);
                intent.putExtra("request_type", 71);
                DataOperJobService.enqueue(controller.context, intent);
            }
        }
        UserInfo info = userInfo;
        if (info != null && !TextUtils.isEmpty(info.userId)) {
            ArrayList<String> list = new ArrayList<>();
            list.add(userInfo.userId);
            DataController.getInstance().dispatchConversationUpdate(userInfo.userType, list, (Integer) null);
            HomeRedPointPresenter.getInstance().loadLatest();
        }
        super.finish();
    }

    @Override
    public void onDestroy() {
        userInfoCallback = null;
        messageCallback = null;
        unreadCallback = null;
        int count = LetterChatAct.instanceCount;
        int kid = 1;
        LetterChatAct.instanceCount = count - 1;
        // Stops dispatcher deliveries to this chat before the views are torn down.
        LetterDispatcher.getInstance().removeReceiver(messageHandler);
        LevelUpDialog upDialog = levelUpDialog;
        if (upDialog != null) {
            upDialog.dismiss();
        }
        LevelUpNormalDialog normalDialog = levelUpNormalDialog;
        if (normalDialog != null) {
            normalDialog.dismiss();
        }
        // Removes the DataController notifications registered for private chats.
        DataController.getInstance().unregisterNotify(this);
        adapter.callBack = null;
        // Detaching the adapter cancels its game invite timers.
        chatListView.setAdapter(null);
        EventBus.getDefault().unregister(this);
        LetterChatKeyboardView view = keyboardView;
        // The gallery observer is unregistered only if onCreate registered it.
        if (view.photoObserver != null) {
            view.context.getContentResolver().unregisterContentObserver(view.photoObserver);
        }
        LetterChatAdapter chatAdapter = adapter;
        LetterDispatcher.getInstance().removeSender(chatAdapter.letterSender);
        // The member cache for this group id is reset to an empty list.
        if (userInfo.userType == 4) {
            GroupMemberManager memberManager = GroupMemberManager.getInstance();
            String gid = userInfo.userId;
            memberManager.membersByGroup.put(gid, new ArrayList<>());
        }
        // The shared audio player singleton is released and dropped, and its listener is told when
        // it was playing.
        AudioPlyerUtil util = AudioPlyerUtil.getInstance();
        if (util.player != null) {
            if (util.player.isPlaying() && util.listener != null) {
                util.listener.onStopped(util.currentPath);
            }
            util.player.release();
            util.player = null;
        }
        util.listener = null;
        AudioPlyerUtil.instance = null;
        // The recorder engine is released, any playback it owns is stopped, and mode is reset to
        // 0.
        AmrAudioEngine engine = audioEngine;
        if (engine != null) {
            engine.release();
            if (engine.player != null) {
                try {
                    if (engine.player.isPlaying()) {
                        engine.player.stop();
                    }
                    engine.player.release();
                } catch (Exception e) {
                    new StringBuilder().append(e.getMessage());
                }
                engine.player = null;
            }
            engine.mode = 0;
        }
        // When expireSelfGameInvites returns true, a GameExitChatRequest for the peer is sent and
        // its result ignored.
        if (adapter.expireSelfGameInvites()) {
            LetterChatMessageHandler chatHandler = messageHandler;
            GameExitChatRequest request = new GameExitChatRequest(chatHandler.userInfo.userId, new LetterChatMessageHandler.IgnoreResultCallback(chatHandler));
            HttpManager.getInstance();
            HttpManager.send(request);
        }
        super.onDestroy();
        // Group chats report the session kid, then the role mapped to a kid (0 gives 1, 1 gives 2,
        // 2 gives 3, anything else 0) with the handler's counts of type 1048577 and 1048581 sends.
        if (userInfo.userType == 4) {
            if (sessionKid != 0) {
                BaseTracer tracer = new BaseTracerImpl("kewl_fam016");
                tracer.put("kid", sessionKid);
                tracer.report();
            }
            LetterChatMessageHandler chatHandler = messageHandler;
            int role = chatHandler.userInfo.role;
            if (role != 0) {
                if (role != 1) {
                    if (role != 2) {
                        kid = 0;
                    } else {
                        kid = 3;
                    }
                } else {
                    kid = 2;
                }
            }
            BaseTracer tracer = new BaseTracerImpl("kewl_fam017");
            tracer.put("kid", kid);
            tracer.put("num", chatHandler.count1048577);
            tracer.report();
            BaseTracer tracer1 = new BaseTracerImpl("kewl_fam018");
            tracer1.put("kid", kid);
            tracer1.put("num", chatHandler.count1048581);
            tracer1.report();
        }
        messageHandler.reportSendResult();
        // Only the last chat instance clears the shared image selection.
        if (LetterChatAct.instanceCount == 0) {
            ImageSelectObservable observable = ImageSelectObservable.getInstance();
            observable.selectedList.clear();
            observable.pendingList.clear();
            ImageSelectObservable.getInstance().photoList.clear();
            ImageSelectObservable.getInstance().selectedList.clear();
        }
        // Drops the 201 tick, refreshRunnable and any pending results.
        handler.removeCallbacksAndMessages(null);
        TextLineCacheWorkaround.clear();
        dismissPopup();
        UserInfo info = userInfo;
        if (info != null) {
            LetterReminderDiaManager.clearServiceSid(info.userId);
        }
        releaseGroupAudio();
        MyAlertDialog dialog = leaveGroupDialog;
        if (dialog != null) {
            dialog.cancel();
            leaveGroupDialog = null;
        }
        LetterGroupLiveMembersDialog membersDialog = liveMembersDialog;
        if (membersDialog != null && membersDialog.isShowing()) {
            liveMembersDialog.dismiss();
        }
    }

    /**
     * Handles taps on the title bar, the at-me bar, the group voice toggle and the task icon.
     */
    @Override
    public void onClick(View view) {
        int id = view.getId();
        boolean expand = false;
        switch (id) {
            case R.id.chat_at_me_layout:
                if (adapter != null) {
                    adapter.scrollToAtMeWhenReady(false, true, true);
                }
                break;
            case R.id.img_left:
                // Back arrow in a private chat closes the panels and finishes.
                hideInputPanels(true);
                finish();
                break;
            case R.id.img_left_group:
                // The group back arrow asks for confirmation during an active call instead of
                // finishing.
                hideInputPanels(true);
                if (isGroupBeaming()) {
                    showLeaveBeamDialog();
                    break;
                }
                finish();
                break;
            case R.id.iv_group_view_operate:
                // The new collapsed state is the opposite of operateClosed and is passed to
                // switchLayout. The report kid is 3 when collapsing and 2 when expanding. Nothing
                // changes until the control's list has loaded.
                if (!operateClosed) {
                    expand = true;
                }
                if (groupAudioControl != null && groupAudioControl.isListLoaded()) {
                    operateClosed = expand;
                    groupOperateButton.setImageResource(operateClosed ? R.drawable.grade_arrow_close
                            : R.drawable.grade_arrow_open);
                    groupAudioControl.switchLayout(expand);
                    int kid = expand ? 3 : 2;
                    GroupReport.reportFamilyChat(userInfo.userId, AccountManager.getInstance().getUserId(), userInfo.role, kid, 2, 0, 0);
                }
                break;
            case R.id.iv_kingdom_task:
                if (userInfo != null) {
                    SensorsTracerUtils.trackFamTask(userInfo.userId, 1, 2);
                    ActivityAct.launchWithHostInfo(this, userInfo.userId, userInfo);
                }
                break;
            case R.id.letter_chat_anchor:
                openAnchorPage();
                break;
            // Group settings: refreshes the share JSON and opens group info with it.
            case R.id.letter_chat_group_setup:
                hideInputPanels(true);
                buildGroupShareJson();
                GroupInfoActivity.startForReport(this, userInfo.userId, imageJson, videoJson, textJson);
                GroupReport.reportFamilyChat(userInfo.userId, AccountManager.getInstance().getUserId(), userInfo.role, 1, 2, 0, 0);
                break;
            case R.id.letter_chat_setup:
                openChatSettings();
                break;
            case R.id.title_left_group:
            case R.id.title_left_group_num: {
                hideInputPanels(true);
                // Families open group info with the share JSON. Other groups open the member list
                // with the chat id as owner uid.
                if (isFamily) {
                    buildGroupShareJson();
                    GroupInfoActivity.startForReport(this, userInfo.userId, imageJson, videoJson, textJson);
                    GroupReport.reportFamilyChat(userInfo.userId, AccountManager.getInstance().getUserId(), userInfo.role, 1, 2, 0, 0);
                    break;
                }
                GroupDetailBo detailBo = new GroupDetailBo();
                detailBo.ownerUid = userInfo.userId;
                detailBo.userInfo.icon = userInfo.icon;
                detailBo.userInfo = userInfo;
                GroupMemeberListActivity.launch(this, detailBo, 0);
                break;
            }
            default:
                break;
        }
    }

    /**
     * A private chat waits for ChatInfo (message 106) before settings can open.
     */
    private void openChatSettings() {
        if (chatInfo == null && userInfo.userType == 1) {
            return;
        }
        buildGroupShareJson();
        MsgSetActivity.start(this, userInfo, transOpen, imageJson, videoJson, textJson);
    }

    private void openAnchorPage() {
        AnchorAct.startWithVideo(this, userInfo.userId, null, 0, true);
    }

    /**
     * userType 2 opens settings, 4 opens the tapped sender's page, 1 and 3 open the peer's page.
     */
    @Override
    public final void onInfoClick(LetterChatInfo info) {
        if (userInfo.userType == 2) {
            openChatSettings();
            return;
        }
        if (userInfo.userType == 4) {
            AnchorAct.startWithVideo(this, info.sid, null, 0, true);
            return;
        }
        if (userInfo.userType == 3) {
            openAnchorPage();
            return;
        }
        if (userInfo.userType == 1) {
            openAnchorPage();
        }
    }

    @Override
    public final void onMessageLongClicked(LetterChatInfo info) {
        if (userInfo.userType == 4) {
            LetterChatKeyboardView view = keyboardView;
            String name = info.uname;
            String uid = info.sid;
            if (view.audioMode) {
                view.audioMode = false;
                view.messageEdit.setVisibility(View.VISIBLE);
                view.audioButton.setVisibility(View.GONE);
                view.audioButton.setImageResource(R.drawable.chat_add_audio);
                view.refreshSendState();
            }
            view.chooserGroup.setVisibility(View.GONE);
            view.showToolsMenu();
            view.getSendView().setVisibility(View.VISIBLE);
            view.messageEdit.getText().insert(view.messageEdit.getSelectionStart(), "@" + name + view.atSeparator);
            view.messageEdit.requestFocus();
            view.atList.add(view.new AtData(name, uid));
            BaseTracer tracer = new BaseTracerImpl("kewl_fam023").putString("userid2", uid);
            tracer.put("num", 1);
            tracer.report();
            ((InputMethodManager) view.context.getSystemService("input_method")).showSoftInput(view.messageEdit, 1);
        }
    }

    @Override
    public final void onFollowClicked() {
        // 资料头里点了关注：会话的关注关系随之翻转
        userInfo.followStatus = AccountInfo.toggleErrorCode(userInfo.followStatus);
    }

    @Override
    public final void onFirstLoad() {
        showLoading();
    }

    @Override
    public final void onLoadComplete() {
        hideLoading();
    }

    @Override
    public final void onLoadingChanged(boolean loading) {
        GroupAudioVcallControl control = groupAudioControl;
        if (control != null) {
            control.setAllowSpeak(loading);
        }
    }

    @Override
    public final void onBottomReached() {
        if (pendingTaskRefresh && groupTaskActive) {
            requestGroupTaskStatus();
            pendingTaskRefresh = false;
        }
    }

    @Override
    public final void onGiftSelected(final GiftV2 giftInfo) {
        if (messageHandler == null) {
            return;
        }
        if (adapter == null) {
            return;
        }
        if (giftInfo == null) {
            return;
        }
        AccountInfo accountInfo = AccountManager.getInstance().getCurrentAccount();
        try {
            if (accountInfo.gold < Integer.parseInt(String.valueOf(giftInfo.gold))) {
                showRechargeDialog();
                CustomToast.showText(this, getString(R.string.gift_no_souch_money), 1000);
                adapter.reportKewlMessage(42, 2, 2);
                return;
            }
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        LetterMsg msg = LetterUtil.createLetterMsg(24, userInfo);
        msg.content = "[" + getResources().getString(R.string.gift_sent) + "]";
        MessageTools.ChatGiftMsg chatGiftMsg = new MessageTools.ChatGiftMsg();
        chatGiftMsg.restCoin = accountInfo.gold;
        chatGiftMsg.expire = "" + (msg.localTime + 86400000L);
        chatGiftMsg.addExg = String.valueOf(giftInfo.gold);
        chatGiftMsg.giftInfo = new MessageTools.ChatGiftMsg.GiftInfo();
        chatGiftMsg.giftInfo.giftId = giftInfo.id;
        chatGiftMsg.giftInfo.giftName = giftInfo.name;
        chatGiftMsg.giftInfo.gold = String.valueOf(giftInfo.gold);
        chatGiftMsg.giftInfo.img = giftInfo.img;
        chatGiftMsg.giftInfo.animationType = giftInfo.animationType;
        chatGiftMsg.giftInfo.giftImage = giftInfo.giftImage;
        msg.extra = MessageTools.buildChatGiftExtra(chatGiftMsg, msg);
        String giftId = giftInfo.id;
        msg.offOn = followState;
        // Either outcome removes the pending item. Failures map status 0 to insufficient coins
        // plus recharge, 50005 to the self-block text, 50006 and 50007 to blocked by others, and
        // any other status to a generic failure.
        messageHandler.resultCallback = new LetterChatMessageHandler.ISendMsgResultCallback() {
            @Override
            public final void onSuccess(Object o) {
                if (adapter != null) {
                    adapter.removePendingItem();
                    adapter.reportKewlMessage(42, 2, 1);
                }
            }

            @Override
            public final void onFailure(Object o) {
                // A failure after the activity is destroyed is ignored.
                if (isDestroyed()) {
                    return;
                }
                if (adapter != null) {
                    adapter.removePendingItem();
                    adapter.reportKewlMessage(42, 2, 2);
                }
                if (o != null && o instanceof SendGiftMessageV2.Result) {
                    SendGiftMessageV2.Result result = (SendGiftMessageV2.Result) o;
                    if (result.status == 0) {
                        CustomToast.showText(LetterChatAct.this, getString(R.string.gift_no_souch_money), 1000);
                        showRechargeDialog();
                        if (userInfo != null && giftInfo != null) {
                            GiftSendReport.report(32, 0, 2, 1, "", "", -1, giftInfo.id, String.valueOf(String.valueOf(giftInfo.gold)),
                                    giftInfo.isFinanTypeTarget() ? 2 : 1, giftInfo.img, "", userInfo.userId, -1L, userInfo.followStatus,
                                    userInfo.level, "", "", -1, 2);
                        }
                    } else if (result.status == 50005) {
                        CustomToast.showText(LetterChatAct.this, getString(R.string.letter_chat_send_fail_block_self),
                                1000);
                    } else if (result.status == 50006) {
                        CustomToast.showText(LetterChatAct.this, getString(R.string.letter_chat_send_fail_block_others),
                                1000);
                    } else if (result.status == 50007) {
                        CustomToast.showText(LetterChatAct.this, getString(R.string.letter_chat_send_fail_block_others),
                                1000);
                    } else {
                        CustomToast.showText(LetterChatAct.this, getString(R.string.chat_gift_send_failure), 1000);
                    }
                    if (userInfo != null && giftInfo != null) {
                        GiftSendReport.report(34, result.status, 2, 1, "", "", -1, giftInfo.id, String.valueOf(String.valueOf(giftInfo.gold)),
                                giftInfo.isFinanTypeTarget() ? 2 : 1, giftInfo.img, "", userInfo.userId, -1L, userInfo.followStatus,
                                userInfo.level, "", "", -1, 2);
                    }
                    return;
                }
                // A failure without a gift result object shows the generic toast and reports
                // status 2.
                CustomToast.showText(LetterChatAct.this, getString(R.string.chat_gift_send_failure), 1000);
                if (userInfo != null && giftInfo != null) {
                    GiftSendReport.report(34, 2, 2, 1, "", "", -1, giftInfo.id, String.valueOf(String.valueOf(giftInfo.gold)), giftInfo.isFinanTypeTarget() ? 2 : 1,
                            giftInfo.img, "", userInfo.userId, -1L, userInfo.followStatus, userInfo.level, "",
                            "", -1, 2);
                }
            }
        };
        messageHandler.sendGiftMsg(msg, false, giftId);
    }

    /**
     * Transparent recharge dialog with source 303. Its dismiss listener does nothing.
     */
    private void showRechargeDialog() {
        RechargeDialogFragment rechargeDialog = RechargeDialogFragment.newTransparentInstance(303, null);
        rechargeDialog.onDismissListener = new DialogInterface.OnDismissListener() {
            @Override
            public final void onDismiss(DialogInterface dialog) {
            }
        };
        rechargeDialog.show(getSupportFragmentManager(), "");
    }

    @Override
    public final void onRelationChanged(String uid, int relation) {
        if (userInfo.userType == 3 && !TextUtils.isEmpty(uid) && TextUtils.equals(uid, userInfo.userId)) {
            boolean added = AccountInfo.isRecoverableCode(userInfo.followStatus);
            if (AccountInfo.isRecoverableCode(relation) && !added) {
                userInfo.followStatus = relation;
                if (adapter != null) {
                    needsAdapterReset = true;
                }
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        if (resultCode == -1) {
            // Request 11 from settings: msg_set_result 1 rebuilds the list with just its header,
            // plus the tail marker for private chats without a recoverable follow status. The
            // translation switch is copied back either way.
            if (11 == requestCode && intent != null) {
                if (intent.getIntExtra("msg_set_result", -1) == 1) {
                    LetterChatAdapter chatAdapter = adapter;
                    if (chatAdapter.chatType == 1 && !AccountInfo.isRecoverableCode(chatAdapter.userInfo.followStatus)) {
                        chatAdapter.chatInfos.clear();
                        chatAdapter.appendTailMarker();
                        chatAdapter.insertHeaderInfo();
                    } else {
                        chatAdapter.chatInfos.clear();
                        chatAdapter.insertHeaderInfo();
                    }
                    chatAdapter.notifyDataSetChanged();
                }
                transOpen = intent.getBooleanExtra("isTransOpen", transOpen);
                ChatInfo info = chatInfo;
                if (info != null) {
                    info.transAvailable = transOpen;
                }
            }
            // 128 crops the camera photo on its own thread. 127 is passed to CropHelper.
            if (requestCode == 128) {
                new LetterChatActCameraPicCropThread(this, "LetterCharAct_doCameraPic", this).start();
            } else if (requestCode == 127) {
                CropHelper.a(this, requestCode, resultCode, intent);
            }
            // 203 from group info: a missing group finishes the chat. Otherwise the title and task
            // state follow the returned detail.
            if (requestCode == 203) {
                if (intent != null) {
                    GroupDetailBo detailBo = (GroupDetailBo) intent.getParcelableExtra("group");
                    if (detailBo == null) {
                        finish();
                        return;
                    }
                    if (detailBo != null && groupTitle != null) {
                        userInfo.userNickName = detailBo.userInfo.userNickName;
                        groupTitle.setText(userInfo.userNickName);
                        groupTitle.setVisibility(View.VISIBLE);
                        if (userInfo.memberCount != 0) {
                            groupNumText.setText(" (" + userInfo.memberCount + ")");
                        }
                        if (detailBo.prime == 1) {
                            LetterChatAdapter chatAdapter = adapter;
                            if (chatAdapter != null) {
                                chatAdapter.notifyDataSetChanged();
                            }
                            requestGroupTaskStatus();
                            setKingdomTaskVisible(View.VISIBLE);
                        }
                        groupTaskActive = detailBo.prime == 1;
                    }
                    return;
                }
            } else {
                // 204 from the member picker inserts the name and separator without a leading "@",
                // unlike the long press, and records the mention.
                if (requestCode == 204) {
                    UserInfo info = (UserInfo) intent.getParcelableExtra("userinfo");
                    if (info != null) {
                        LetterChatKeyboardView view = keyboardView;
                        String name = info.userNickName;
                        String uid = info.userId;
                        view.messageEdit.getText().insert(view.messageEdit.getSelectionStart(), name + view.atSeparator);
                        view.messageEdit.requestFocus();
                        view.atList.add(view.new AtData(name, uid));
                        BaseTracer tracer = new BaseTracerImpl("kewl_fam024").putString("userid2", uid);
                        tracer.put("num", 1);
                        tracer.report();
                    }
                    return;
                }
                // 205 shares the chosen video into this chat.
                if (requestCode == 205) {
                    if (intent != null) {
                        NormalVidInfo shareInfo = (NormalVidInfo) intent.getParcelableExtra("param_vid_info");
                        if (shareInfo != null) {
                            sendVideoShare(shareInfo);
                        }
                        return;
                    }
                } else if (requestCode == 206 && intent != null) {
                    GroupDetailBo detailBo = (GroupDetailBo) intent.getParcelableExtra("group");
                    String pktId = intent.getStringExtra("redpkt_id");
                    if (detailBo == null) {
                        finish();
                        return;
                    }
                    if (detailBo != null && groupTitle != null && detailBo.type == 1) {
                        userInfo.userNickName = detailBo.userInfo.userNickName;
                        groupTitle.setText(userInfo.userNickName);
                        groupTitle.setVisibility(View.VISIBLE);
                        updateGroupInfo(detailBo);
                        if (!TextUtils.isEmpty(pktId)) {
                            // A red-packet id from the group page adds a local bonus notice. It is
                            // only echoed and saved locally when a handlerMsg exists, and it is
                            // never sent out.
                            GroupMsg groupMsg = LetterUtil.createGroupMsg(1048610, userInfo, keyboardView.hasAtAll(), keyboardView.getAtList());
                            groupMsg.extra1 = MessageTools.buildRedpktJson(pktId);
                            groupMsg.content = BloodEyeApplication.getInstance().getString(R.string.group_beam_bonus_receive);
                            LetterChatMessageHandler chatHandler = messageHandler;
                            if (chatHandler.handlerMsg != null) {
                                chatHandler.handlerMsg.onSysEvent(groupMsg.content, groupMsg.extra1, groupMsg.type, groupMsg.localTime);
                                groupMsg.bindUser(chatHandler.userInfo, false);
                                DataController.getInstance().enqueueReceive(new DataController.PureMsg(groupMsg, 2, 1, 262));
                            }
                        }
                        LetterChatAdapter chatAdapter = adapter;
                        if (chatAdapter != null) {
                            chatAdapter.setCurrentUser(detailBo.userInfo);
                        }
                    }
                }
            }
        }
    }

    /**
     * Finished uploads with uploadType 2 are shared into this chat.
     */
    public void onEventMainThread(NormalVidInfo shareInfo) {
        if (shareInfo != null && shareInfo.uploadType == 2) {
            sendVideoShare(shareInfo);
        }
    }

    /**
     * A family activity for this group is sent here as type 1048616 (activityType 0) or 1048617.
     * Any other group's activity is handed to the dispatcher.
     */
    public void onEventMainThread(FamilyActContent notice) {
        if (userInfo.userType == 4 && userInfo.userId.equals(notice.groupId)) {
            GroupMsg msg = LetterUtil.createGroupMsg(notice.activityType == 0 ? 1048616 : 1048617, userInfo, false, null);
            msg.content = BloodEyeApplication.getInstance().getString(R.string.family_activity);
            msg.extra1 = notice.json;
            messageHandler.sendMsgViaDispatcher(msg, false);
            return;
        }
        LetterDispatcher.getInstance().sendFamilyActivityMsg(notice, 0);
    }

    /**
     * Game match events: 10008 expires the peer's invites, 10004 confirms the match by playId, and
     * 10002 opens the game.
     */
    public void onEventMainThread(GameMatchMessage message) {
        if (message == null) {
            return;
        }
        int type = message.getType();
        new StringBuilder("onEvent GameMatchMessage type: ").append(type).append(", message: ").append(message);
        if (type == 10008) {
            adapter.expireOtherGameInvites();
            adapter.notifyDataSetChanged();
            return;
        }
        if (type == 10004) {
            final GameMatchConstants.InviteSuccessBean inviteBean = (GameMatchConstants.InviteSuccessBean) message.getMessageBean();
            GameMatchConfirmRequest request = new GameMatchConfirmRequest(inviteBean.playId, new AsyncActionCallback() {
                @Override
                public final void onResult(int result, Object object) {
                    if (result == 1 && object instanceof Boolean) {
                        new StringBuilder("match confirmed playId = ").append(inviteBean.playId);
                    }
                }
            });
            HttpManager.getInstance();
            HttpManager.send(request);
            return;
        }
        if (type == 10002) {
            GameMatchConstants.MatchSuccessBean bean = (GameMatchConstants.MatchSuccessBean) message.getMessageBean();
            LetterChatAdapter chatAdapter = adapter;
            chatAdapter.lastInfo = null;
            chatAdapter.hasMore2 = true;
            // Swaps the users so the local user is always firstUser before the game starts.
            if (AccountManager.getInstance().getUserId().equals(bean.secondUser.userId)) {
                GameMatchConstants.User first = bean.firstUser;
                bean.firstUser = bean.secondUser;
                bean.secondUser = first;
            }
            adapter.seenIds.clear();
            new StringBuilder("on match success timestamp: ").append(bean.timestamp);
            GamePlayActivity.start(this, bean, bean.game);
            adapter.formatTime(bean.timestamp);
            LetterChatAdapter chatAdapter1 = adapter;
            chatAdapter1.hasMore2 = true;
            chatAdapter1.notifyDataSetChanged();
        }
    }

    /**
     * Tracking code. For userType 2, a fixed table of ids maps to 1, 4, 6 or 5, and any other id
     * gives -1. Private chats give 2 when followStatus is recoverable and 3 otherwise.
     */
    public static int getChatTrackingKid(UserInfo info) {
        int code = -1;
        if (info.userType == 2) {
            switch (info.userId) {
                case "1":
                    code = 1;
                    break;
                case "790643910363185152":
                    code = 4;
                    break;
                case "790648249609879552":
                    code = 6;
                    break;
                case "790647015033274368":
                    code = 5;
                    break;
                default:
                    break;
            }
        } else if (info.userType == 1) {
            code = AccountInfo.isRecoverableCode(info.followStatus) ? 2 : 3;
        }
        return code;
    }

    /**
     * Same id table, except id "1" gives 0 and private chats give 1 or 2.
     */
    public static int getChatKeyCode(UserInfo info) {
        if (info.userType == 2) {
            switch (info.userId) {
                case "1":
                    return 0;
                case "790643910363185152":
                    return 4;
                case "790648249609879552":
                    return 6;
                case "790647015033274368":
                    return 5;
                default:
                    break;
            }
        } else if (info.userType == 1) {
            return AccountInfo.isRecoverableCode(info.followStatus) ? 1 : 2;
        }
        return -1;
    }

    /**
     * Delegates to LetterUtil.getNotifiTypeCode.
     */
    public static int getLetterIdType(String uid) {
        return LetterUtil.getNotifiTypeCode(uid);
    }

    /**
     * type 1 uses the id table (same codes as getChatTrackingKid), type 2 gives 2, anything else
     * -1.
     */
    public static int mapChatType(int type, String uid) {
        int result = -1;
        if (type == 1) {
            switch (uid) {
                case "1":
                    result = 1;
                    break;
                case "790643910363185152":
                    result = 4;
                    break;
                case "790648249609879552":
                    result = 6;
                    break;
                case "790647015033274368":
                    result = 5;
                    break;
                default:
                    break;
            }
        } else if (type == 2) {
            result = 2;
        }
        return result;
    }

    /**
     * Each new chat posts its hashCode in onCreate. Every other registered chat finishes, leaving
     * one open.
     */
    public void onEventMainThread(LetterChatSingle event) {
        if (event != null && event.activityHash != hashCode()) {
            finish();
        }
    }

    /**
     * Returns the crop params built in onCreate.
     */
    @Override
    public final CropParams c() {
        return cropParams;
    }

    /**
     * Sends the cropped image on the main thread, toggles the chooser and asks for a media scan of
     * the result.
     */
    @Override
    public final void b(final Uri resultUri) {
        handler.post(new Runnable() {
            @Override
            public final void run() {
                sendPictureUri(resultUri);
                keyboardView.toggleChooser();
                sendBroadcast(new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE", resultUri));
            }
        });
    }

    /**
     * Picture URIs go out as type 5 in private chats and 1048581 in groups. A null URI or another
     * userType sends nothing.
     */
    public final void sendPictureUri(Uri uri) {
        if (uri != null) {
            if (userInfo.userType == 1) {
                keyboardCallback.onMessageSent(uri.toString(), 5);
                return;
            }
            if (userInfo.userType == 4) {
                keyboardCallback.onMessageSent(uri.toString(), 1048581);
            }
        }
    }

    /**
     * Video shares go out as type 14 in private chats and 1048590 in groups.
     */
    private void sendVideoShare(NormalVidInfo shareInfo) {
        if (shareInfo != null) {
            if (userInfo.userType == 1) {
                keyboardCallback.onMessageSent(shareInfo, 14);
                return;
            }
            if (userInfo.userType == 4) {
                keyboardCallback.onMessageSent(shareInfo, 1048590);
            }
        }
    }

    /**
     * Passes the opposite of the bean's checked flag to sendSelectedImages.
     */
    public void onEventMainThread(ImageFolderBean bean) {
        keyboardView.sendSelectedImages(!bean.checked);
    }

    /**
     * Back closes the innermost item first: chooser, gift view, game panel, then the leave-call
     * dialog. Only after those does it finish, animated in dialog theme. The seen-invite report
     * below runs whichever branch ran.
     */
    @Override
    public void onBackPressed() {
        if (keyboardView.chooserGroup.getVisibility() == View.VISIBLE) {
            keyboardView.chooserGroup.setVisibility(View.GONE);
            return;
        }
        if (keyboardView.chooseGiftView.getVisibility() == View.VISIBLE) {
            keyboardView.showToolsMenu();
        } else if (keyboardView.gameMatchView.getVisibility() == View.VISIBLE) {
            keyboardView.hideGameMatch();
        } else if (isGroupBeaming()) {
            showLeaveBeamDialog();
        } else if (!savingState) {
            if (chatTheme == 1) {
                overridePendingTransition(R.anim.dialog_activity_open,
                        R.anim.dialog_activity_close);
                finishWithAnimation();
            } else {
                super.onBackPressed();
            }
        } else if (chatTheme == 1) {
            overridePendingTransition(R.anim.dialog_activity_open,
                    R.anim.dialog_activity_close);
            finishWithAnimation();
        } else {
            finishWithBackwardTransition();
        }
        HashSet<String> seenIds = adapter.seenIds;
        if (seenIds != null && seenIds.size() > 0) {
            GameMatchReporter.report((byte) 9, 4, "0");
        }
    }

    /**
     * True only with a group audio control that reports an active call.
     */
    private boolean isGroupBeaming() {
        GroupAudioVcallControl control = groupAudioControl;
        return control != null && control.isVcalling2();
    }

    /**
     * At most one leave dialog is shown. Confirming leaves through finishWithBackwardTransition.
     */
    private void showLeaveBeamDialog() {
        MyAlertDialog dialog = leaveGroupDialog;
        if (dialog != null && dialog.isShowing()) {
            return;
        }
        MyAlertDialog.Builder builder = new MyAlertDialog.Builder(this);
        builder.setMessage(R.string.group_beam_confirm_leave_tip);
        builder.setPositiveButton(R.string.group_beam_confirm_leave, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                leaveGroupDialog = null;
                finishWithBackwardTransition();
            }
        });
        builder.setNegativeButton(R.string.group_beam_confirm_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                leaveGroupDialog = null;
            }
        });
        leaveGroupDialog = builder.create();
        leaveGroupDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public final void onDismiss(DialogInterface dialog) {
                leaveGroupDialog = null;
            }
        });
        leaveGroupDialog.show();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 4 && PermissionUtil.hasAnyPermissionMissing(PermissionUtil.RECORD_PERMISSIONS)) {
            PermissionUtil.showPermissionDeniedDialog(this, PermissionUtil.RECORD_PERMISSIONS, false, 291);
        }
    }

    /**
     * Checked in order: followStatus 50008 passes at once. The stranger report is sent only when
     * asked and the adapter has no more items. Service mode and sidSendToSid 1 pass. A latest item
     * with postionType 1 and a type other than 0, 21, 2 or 3 passes. Otherwise the result is
     * !sendStrangerGT20.
     */
    public final boolean canSendMessage(boolean reportStrangerMessage) {
        UserInfo info = userInfo;
        if (info != null && info.followStatus == 50008) {
            return true;
        }
        if (reportStrangerMessage && !adapter.hasMore) {
            ReportSendStrangerMessage message = new ReportSendStrangerMessage(userInfo.userId, new LetterChatActStrangerReportCallback(this));
            HttpManager.getInstance();
            HttpManager.send(message);
        }
        LetterChatInfo latest = adapter.getLatestInfo();
        if (AccountManager.getInstance().getCurrentAccount().isSerOn()) {
            return true;
        }
        if (userInfo.sidSendToSid == 1) {
            return true;
        }
        if (latest.postionType == 1 && latest.type != 0 && latest.type != 21 && latest.type != 2 && latest.type != 3) {
            return true;
        }
        return !userInfo.sendStrangerGT20;
    }

    /**
     * On a first chat where either direction's send count is 0, shows the first-type toast and
     * returns true, which blocks recording.
     */
    public final boolean checkFirstTypeRestricted() {
        UserInfo info = userInfo;
        if (info != null && info.isFirseChat && (userInfo.ridSendToSid == 0 || userInfo.sidSendToSid == 0)) {
            CustomToast.showText(this, getString(R.string.letter_chat_tip_first_type), 1000);
            return true;
        }
        return false;
    }

    /**
     * Sorts recent visible messages into image URIs, video ids and texts. For example, an image
     * and the text "hi" give ["uri"], [] and ["hi"]. An empty list leaves the previous strings as
     * they were.
     */
    private void buildGroupShareJson() {
        LetterChatAdapter chatAdapter = adapter;
        if (chatAdapter == null) {
            return;
        }
        List<LetterChatInfo> infos = chatAdapter.getRecentVisibleMessages();
        if (infos.isEmpty()) {
            return;
        }
        JsonArray imageArray = new JsonArray();
        JsonArray videoArray = new JsonArray();
        JsonArray textArray = new JsonArray();
        for (LetterChatInfo info : infos) {
            if (info.type != 5 && info.type != 1048581) {
                if (info.type != 14 && info.type != 1048590) {
                    if (info.type != 1 && info.type != 1048577) {
                        continue;
                    }
                    textArray.add(info.content);
                    continue;
                }
                videoArray.add(MessageTools.parseNormalVidInfo(info.extra1).vid);
                continue;
            }
            imageArray.add(MessageTools.parseImgMsg(info.extra1).remoteUri);
        }
        imageJson = imageArray.toString();
        videoJson = videoArray.toString();
        textJson = textArray.toString();
    }

    /**
     * Created on first use from the application context and kept.
     */
    private ClipboardManager getClipboardManager() {
        if (clipboardManager == null) {
            clipboardManager = (ClipboardManager) BloodEyeApplication.getInstance().getSystemService("clipboard");
        }
        return clipboardManager;
    }

    /**
     * Every clear-message click report uses click 0 plus the given message type, click type and
     * act.
     */
    static void reportClearMessageClick(int msgType, int clickType, int act) {
        BaseTracer tracer = new BaseTracerImpl("kewl_clearm_cl");
        tracer.put("click", 0);
        tracer.put("msg_type", msgType);
        tracer.put("click_type", clickType);
        tracer.put("act", act);
        tracer.putString("userid2", AccountManager.getInstance().getUserId()).report();
    }

    /**
     * Shown only while the activity is alive, reporting the blockade action 3,0,1.
     */
    static void showBlockadeDialog(LetterChatAct act) {
        if (!act.isFinishing() && !act.isDestroyed()) {
            new BlockadeDialog(act, BlockadeDialog.TYPE_DEFAULT, act.userInfo.userId, 3, new LetterChatActBlockadeExitIgnorer(act)).show();
            BlockadeDialog.reportBlockAction(3, 0, 1);
        }
    }

    /**
     * Admin messages reach the group audio control only after its list has loaded.
     */
    static void forwardAdminManageMsg(LetterChatAct act, AdminManageMsgContent content) {
        GroupAudioVcallControl control = act.groupAudioControl;
        if (control != null && control.isListLoaded()) {
            act.groupAudioControl.handleAdminManageMsg(content);
        }
    }

    /**
     * Rewrites the level key in userInfo.extra, e.g. {"level":2} with 3 becomes {"level":3}.
     * Invalid JSON leaves extra unchanged.
     */
    static void updateExtraLevel(LetterChatAct act, int level) {
        String extra = act.userInfo.extra;
        try {
            JSONObject object = new JSONObject(extra);
            object.put("level", level);
            act.userInfo.extra = object.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void setKingdomTaskRedVisible(boolean visible) {
        findViewById(R.id.iv_kingdom_task_red).setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * Adds the page size to loadedMsgCount, filters records, keeps guide state from cached items
     * when the page is the latest, and hands the list to the adapter. A null or empty page stops
     * further paging.
     */
    private void onMessagesLoaded(Message message, boolean latest) {
        if (message.obj != null) {
            List messages = (List) message.obj;
            loadedMsgCount += messages.size();
            LetterChatAdapter chatAdapter = adapter;
            boolean loaded = historyLoaded;
            if (messages != null) {
                List<LetterChatInfo> list = new ArrayList<>();
                int size = messages.size();
                for (int i = 0; i < size; i++) {
                    BaseMessage baseMessage = (BaseMessage) messages.get(i);
                    // Kept unless this is a private chat and the record has type 2 or 3 with text
                    // that is not the follow-self string for the peer's or the own name.
                    if (baseMessage != null && (chatAdapter.userInfo.userType != 1 || baseMessage.type != 3 && baseMessage.type != 2 || chatAdapter.userInfo.userNickName != null
                            && chatAdapter.context.getString(R.string.letter_follow_self, chatAdapter.userInfo.userNickName).equals(baseMessage.msgText)
                            || chatAdapter.context.getString(R.string.letter_follow_self, chatAdapter.selfAccount.nickname).equals(baseMessage.msgText))) {
                        LetterChatInfo info = LetterUtil.buildChatInfo(baseMessage, chatAdapter.userInfo, chatAdapter.userInfoMap, chatAdapter.accountInfo);
                        // For the latest page, an item equal to a cached one keeps the cached
                        // guideState.
                        if (latest && chatAdapter.cachedInfos != null && chatAdapter.cachedInfos.size() != 0) {
                            int indexOf = chatAdapter.cachedInfos.indexOf(info);
                            if (indexOf != -1) {
                                info.guideState = chatAdapter.cachedInfos.get(indexOf).guideState;
                            }
                        }
                        // Type 42 items are dropped when the cloud config disables the first-gift
                        // guide (0) or the item's guideState is 2.
                        if (info.type == 42) {
                            Integer.valueOf(2);
                            if (CloudConfigExtra.getInt("section_first_gift_guide", "key_first_gift_guide", 1) == 0
                                    || info.guideState == 2) {
                                continue;
                            }
                        }
                        list.add(info);
                    }
                }
                // The cache is cleared once its guide states have been carried over.
                chatAdapter.cachedInfos.clear();
                chatAdapter.addInfos(list, latest, loaded);
            }
            refreshLayout.setRefreshing(false);
            if (messages.size() == 0) {
                hasMoreMessages = false;
            }
            return;
        }
        hasMoreMessages = false;
    }

    private void requestRejectedInfo() {
        RejectedInfoMessage message = new RejectedInfoMessage(userInfo.userId, new LetterChatActRejectedInfoCallback(this));
        HttpManager.getInstance();
        HttpManager.send(message);
    }

    /**
     * Service on: hides setup, pulls the anchor margin to -20 dp, reloads the latest page and, for
     * a service peer, reports the source (chatFrom 1 gives 3, 7 gives 1, 8 gives 2, else 0).
     * Service off: a margin of 20 dp.
     */
    private void updateServiceLayout(boolean serOn) {
        PressAlphaImageView setup = setupButton;
        if (setup != null) {
            ImageView anchor = anchorImage;
            if (anchor != null) {
                if (serOn) {
                    setup.setVisibility(View.INVISIBLE);
                    ((RelativeLayout.LayoutParams) anchorImage.getLayoutParams()).setMarginEnd(DimenUtils.dp2px(-20.0F));
                    loadLatestMessages();
                    UserInfo info = userInfo;
                    if (info != null && info.isSer) {
                        int from = 0;
                        int source = chatFrom;
                        if (source != 1) {
                            if (source != 7) {
                                if (source == 8) {
                                    from = 2;
                                }
                            } else {
                                from = 1;
                            }
                        } else {
                            from = 3;
                        }
                        BaseTracer tracer = DualTracerImpl.create("kewl_im_vipservice").putString("userid2", AccountManager.getInstance().getUserId());
                        tracer.put("payment_id", 1);
                        tracer.put("source_type", 1);
                        tracer.put("source", from);
                        tracer.putString("source_page", "").report();
                    }
                    return;
                }
                ((RelativeLayout.LayoutParams) anchor.getLayoutParams()).setMarginEnd(DimenUtils.dp2px(20.0F));
            }
        }
    }

    /**
     * The dialog is replaced on each call and shown only when its inner dialog is not already
     * visible.
     */
    private void showFamilyGuideDialog(String icon, String gid, int level) {
        familyGuideDialog = new FamilyGuideDialog(this, icon, gid, level, new LetterChatActFamilyGuideClickCallback(this));
        FamilyGuideDialog guideDialog = familyGuideDialog;
        if (guideDialog.dialog != null && !guideDialog.dialog.isShowing()) {
            guideDialog.dialog.show();
        }
    }

    /**
     * kid2 is 3 when inviteFlag is 2, otherwise 1 with no unread and 2 with some; e.g. inviteFlag
     * 0 and 4 unread give 2.
     */
    private void reportUnread(int unread) {
        int relation = userInfo.inviteFlag;
        int unreadType = 2;
        if (relation == 2) {
            unreadType = 3;
        } else if (unread <= 0) {
            unreadType = 1;
        }
        BaseTracer tracer = new BaseTracerImpl("kewl_pmessage_mcl").putString("uid", userInfo.userId)
                .putString("userid2", AccountManager.getInstance().getUserId());
        tracer.put("kid", getChatTrackingKid(userInfo));
        tracer.put("source", chatFrom);
        tracer.put("kid2", unreadType);
        tracer.report();
    }

    /**
     * The profile callback delivers the owner's avatar.
     */
    private void queryOwnerInfo(String ownerId) {
        AccountActionUtil.getProfile(ownerId, 0, new LetterChatActOwnerProfileCallback(this));
    }

    /**
     * Opens the live members dialog for this group with the user's role as report source and loads
     * its first page.
     */
    private void showLiveMembersDialog() {
        if (!isFinishing() && !isDestroyed()) {
            UserInfo info = userInfo;
            if (info != null && !TextUtils.isEmpty(info.userId)) {
                liveMembersDialog = LetterGroupLiveMembersDialog.showDialog(this, new LetterChatActLiveMembersClickCallback(this));
                LetterGroupLiveMembersDialog membersDialog = liveMembersDialog;
                String gid = userInfo.userId;
                membersDialog.reportSource = userInfo.role;
                membersDialog.liveRoomId = gid;
                membersDialog.loadMembers(true);
                liveMembersDialog.setOnDismissListener(new LetterChatActLiveMembersDismissListener(this));
            }
        }
    }

    /**
     * This notification and the ones below are accepted and ignored.
     */
    @Override
    public final void onConversationChanged(int type, ArrayList<String> uids) {
    }

    @Override
    public final void a(Intent intent) {
    }

    @Override
    public final void a(Uri uri) {
    }

    @Override
    public final void onUserAdded(UserInfo user) {
    }

    @Override
    public final void a(String message) {
    }

    @Override
    public final void b() {
    }

    @Override
    public final void onUserUpdated(UserInfo user) {
    }

    @Override
    public final void onUserRemoved(UserInfo user) {
    }

    /**
     * Event carrying an activity's hashCode. A receiver whose hash differs finishes itself.
     */
    public static class LetterChatSingle {
        public int activityHash;

        public LetterChatSingle(int hash) {
            activityHash = hash;
        }
    }
}
