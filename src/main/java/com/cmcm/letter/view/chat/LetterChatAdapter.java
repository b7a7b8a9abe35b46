/*
 * Drives the chat screen's RecyclerView. Every row lives in the linked list chatInfos, with header
 * markers at the front, a tail marker at the end, and new rows placed just before the tail.
 * Adapter positions are counted from the end of that list, so position 0 is the tail marker and
 * lower positions are newer rows. getItemViewType turns a row's position type and message type
 * into a view type, onCreateViewHolder inflates the matching layout, and bindViewHolder fills it.
 * Rows arrive through addMessages, addInfos, onChatInfoAdded and onSysEvent, while send results
 * and upload progress come back through onSendStatus, onMsgStatus and letterSender and update the
 * row in place. The context must be a LetterChatAct, and setCurrentUser must run before rows that
 * read the peer are bound.
 */
package com.cmcm.letter.view.chat;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.CountDownTimer;
import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.View;
import com.cmcm.letter.data.UserInfo;
import com.cmcm.letter.message.rong.BaseMsg;
import com.cmcm.letter.message.rong.GroupMsg;
import com.cmcm.letter.message.rong.LetterMsg;
import com.cmcm.letter.message.rong.MessageTools;
import com.cmcm.letter.util.AudioPlyerUtil;
import com.cmcm.letter.util.LetterDispatcher;
import com.cmcm.letter.view.BO.GroupDetailBo;
import com.cmcm.live.utils.Commons;
import com.cmcm.notification.ActivityAct;
import com.cmcm.user.LevelActivity;
import com.cmcm.user.account.AccountInfo;
import com.cmcm.user.account.AccountManager;
import com.cmcm.util.LogUtils;
import com.torrovex.cmvideo.chat.bonus.BonusReceiveTaskDialog;
import com.torrovex.cmvideo.chat.gift_v2.bean.GiftV2;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.MediaMetadataRetriever;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.cm.kinfoc.base.SensorsTracerUtils;
import com.cmcm.BloodEyeApplication;
import com.cmcm.letter.Presenter.util.MessageConst;
import com.cmcm.letter.util.LetterVersionUtil;
import com.cmcm.letter.view.activity.GroupInfoActivity;
import com.cmcm.letter.view.activity.GroupInfoEditActivity;
import com.cmcm.letter.view.activity.GroupUpdateActivity;
import com.cmcm.letter.view.ui.FamilyPrivilegeConfig;
import com.cmcm.live.utils.DimenUtils;
import com.cmcm.live.utils.FailReason;
import com.cmcm.live.utils.ImageUtils;
import com.cmcm.live.utils.UTCTimeHelper;
import com.cmcm.report.GroupReport;
import com.cmcm.shortvideo.presenter.VidInfo;
import com.cmcm.user.bag.EffectListManager;
import com.cmcm.view.ServerFrescoImage;
import com.cmcm.view.ServerImageUtils;
import com.ralviria.recordlib.service.util.LogHelper;
import com.torrovex.cmvideo.chat.vcall.sevencontrol.invite.InviteVcallReport;
import com.live.royal.R;
import org.json.JSONArray;
import org.json.JSONObject;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.text.method.LinkMovementMethod;
import android.util.TypedValue;
import com.cmcm.cms_cloud_config.CloudConfigExtra;
import com.cmcm.game.match.GameMatchReporter;
import com.cmcm.letter.data.DataController;
import com.cmcm.letter.view.BO.FamilyActBo;
import com.cmcm.user.AnchorAct;
import com.cmcm.util.LocationUtil;
import com.cmcm.util.UIUtil;
import org.json.JSONException;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import com.cmcm.cmlive.activity.CMVideoPlayerFragment;
import com.cmcm.cmlive.activity.VideoDataInfo;
import com.cmcm.letter.util.DateUtil;
import com.cmcm.live.utils.ImageSize;
import com.cmcm.user.personal.activity.LiveRecordActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import com.cm.common.common.AsyncActionCallback;
import com.cm.crash.Env;
import com.cmcm.letter.util.LetterUtil;
import com.cmcm.letter.view.ui.MoreRoundView;
import com.cmcm.user.account.AccountActionUtil;
import com.cmcm.view.LowMemImageView;
import java.util.HashMap;
import android.widget.Toast;
import com.cm.common.util.ToastUtils;
import com.cmcm.letter.message.SendLetterMessage;
import com.cmcm.user.dialog.DialogUtils;
import com.cm.kinfoc.BaseTracer;
import com.cm.kinfoc.BaseTracerImpl;
import com.cmcm.cmlive.activity.adapter.LetterSysGotoAdapter;
import com.cmcm.live.utils.GotoUtil;
import com.cmcm.user.login.view.activity.LoginMainAct;
import com.cmcm.user.view.FollowButton;
import com.cmcm.util.AccountUtil;
import com.cmcm.util.UserUtils;
import java.util.Calendar;
import java.util.Date;
import android.media.MediaPlayer;
import com.cm.common.http.HttpManager;
import com.cm.kinfoc.base.DualTracerImpl;
import com.cmcm.game.match.api.GameFriendConfirmRequest;
import com.cmcm.letter.util.AudioPlyerUtilErrorListener;
import com.cmcm.letter.util.AudioPlyerUtilPreparedListener;
import com.cmcm.letter.util.AudioPlyerUtilCompletionListener;
import com.cmcm.letter.view.gallery.LetterGalleryActivity;
import com.cmcm.letter.view.gallery.LetterImageBrowser;
import com.cmcm.letter.view.gallery.model.ImageBrowserConfig;
import com.cmcm.user.dialog.DialogSdkUtil;
import com.cmcm.user.dialog.FollowCommonManager;
import com.cmcm.user.account.AccountReportUtil;



/**
 * Implements IHandlerMsg so that LetterChatMessageHandler can push received rows, system events
 * and send results into the list, and can ask for the chat id and chat type.
 */
public class LetterChatAdapter extends RecyclerView.Adapter
        implements LetterChatMessageHandler.IHandlerMsg {

    /**
     * List index and adapter position of the stranger-gift row whose send button was tapped. The
     * value -1 means no row is pending, and removePendingItem does nothing until both are set.
     */
    private int clickedIndex = -1;
    private int clickedRow = -1;

    /**
     * Gift parsed from the last bound stranger-gift row (view type 270), or the gift of the row
     * whose send button was tapped. addGiftMessage serializes it into the gift row it adds.
     */
    GiftV2 giftInfo;
    BonusReceiveTaskDialog bonusDialog;

    /**
     * Takes back rows whose failure icon is tapped, so they are dispatched again.
     */
    private LetterChatMessageHandler messageHandler;

    /**
     * Time of the last accepted tap on a game-invite row (522) or a call-invite row (529). Taps
     * within 1000 ms of it are ignored, and both kinds share this one value, so a tap on one kind
     * also delays the other.
     */
    private long lastClickTime;

    /**
     * Row that isLastInfo compares by hashCode. The game-invite code treats a match like an own
     * invite and shows the waiting-for-rival text on it.
     */
    LetterChatInfo lastInfo;

    Context context;
    /**
     * The peer set by setCurrentUser. Its userId is the chat id, and its userType selects header
     * and group behaviour; the values 1, 2 and 4 are checked in this class.
     */
    UserInfo userInfo;
    /**
     * Current account, read once in the constructor. It supplies the own nickname for follow
     * notices and the sender id of the first-media tip.
     */
    AccountInfo accountInfo;
    AccountInfo targetAccountInfo;

    /**
     * Set in the constructor to the current account's user id. Send-status callbacks use it as the
     * sender id when building the probe rows that locate own sent messages.
     */
    String chatTitle;
    /**
     * Starts as the avatar passed to the constructor. setCurrentUser replaces it with the peer's
     * user id, and LetterUtil.checkRecordGap receives it as the chat key when deciding whether a
     * row shows its time.
     */
    String chatAvatar;
    /**
     * Chat kind. The value 2 switches getItemViewType to the system view types 512 and 770 to 772,
     * enables skip buttons in fillSkipLayout, and makes every bound row pass through
     * addPendingInfo.
     */
    int chatType;

    /**
     * The list this adapter feeds. It is used to find visible holders by position and to scroll
     * after rows change.
     */
    RecyclerView recyclerView;
    /**
     * Handler obtained from Commons for this context. Delayed spinner updates, gift rows and view
     * updates from send callbacks are posted here.
     */
    Handler handler;

    public interface OnLetterContentClickListener {
        public boolean onContentClick(View view, LetterChatInfo info);
    }
    /**
     * Receives long presses on message bubbles. Its return value decides whether the press is
     * consumed.
     */
    public OnLetterContentClickListener contentClickListener;

    public interface ILetterChatAdapterCallBack {
        void onBottomReached();

        void onFirstLoad();

        void onInfoClick(LetterChatInfo info);

        void onGiftSelected(GiftV2 giftInfo);

        void onLoadingChanged(boolean loading);

        void onMessageLongClicked(LetterChatInfo info);

        void onLoadComplete();

        void onFollowClicked();
    }
    /**
     * Screen callbacks for gift choice, loading state, avatar taps, long presses and follows.
     * Every use in this class checks it for null first.
     */
    public ILetterChatAdapterCallBack callBack;

    /**
     * Backing list for all rows. The front may hold header markers (postionType 2, or the type 769
     * first-chat row), older pages are inserted after them, live rows go just before the last
     * element, and the last element is always the tail marker added by appendTailMarker.
     */
    LinkedList<LetterChatInfo> chatInfos = new LinkedList<>();

    /**
     * Mentions of the current user in a group chat. They are only consulted when the peer's
     * userType is 4, and only the first entry drives the banner and scrolling.
     */
    List<GroupDetailBo.AtMeInfo> atMeList;

    /**
     * Counts every row passed to onChatInfoAdded plus every send that ends with status 262.
     */
    int messageCount = 0;

    boolean loading = false;

    /**
     * Sender profiles keyed by sender id, filled and refreshed by onChatInfoAdded. Binding reads
     * avatars, badges and bubble styles from here, so a sender not yet seen shows no cached
     * avatar.
     */
    Map<String, UserInfo> userInfoMap;

    String letterId;

    /**
     * Receives progress copies of outgoing letters and group messages from letterSender. The
     * adapter shows only chatInfos, so rows added here do not appear in this list.
     */
    public List<LetterChatInfo> displayInfos = new ArrayList<>();

    /**
     * Row behind the tapped stranger-gift button. removePendingItem sends its content and then
     * clears it.
     */
    private LetterChatInfo pendingInfo;

    /**
     * True when the account's blockState was 1 at construction; it is not refreshed afterwards.
     */
    boolean audioEnabled = false;

    /**
     * Running game-invite countdowns, keyed by the identity hash of their holder. Rebinding a
     * holder replaces its entry, and onDetachedFromRecyclerView cancels all of them.
     */
    private SparseArray<CountDownTimer> countDownTimers = new SparseArray<>();

    String chatId;

    ChatBlockadeInterface blockadeInterface;

    /**
     * Game ids of own pending invites whose countdown is ticking. Ids are added on a tick, removed
     * when an invite finishes or turns invalid, and cleared when an invite is matched.
     */
    HashSet<String> seenIds = new HashSet<>();

    /**
     * Read by addMessages as the last visible position before older rows were added, so the view
     * can stay on the same messages.
     */
    public int callbackType;

    /**
     * When true, ticking own-invite countdowns stop adding ids to seenIds and cancel themselves.
     */
    public boolean hasMore2 = false;

    /**
     * Gate for addGiftMessage. It must be true for a gift row to be added, and it is cleared after
     * each add, so each enabling allows one row.
     */
    boolean canSendGift = false;

    @Override
    @SuppressLint("StringFormatInvalid")
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        bindViewHolder((LetterChatViewHolder) holder, position);
    }


    /**
     * Requires a LetterChatAct context, because its launch intent is read here and later methods
     * cast the context to it. The current account must exist, because its user id and blockState
     * are read at once.
     */
    public LetterChatAdapter(Context context, int type, String avatar,
            LetterChatMessageHandler handler, RecyclerView recyclerView) {
        this.context = context;
        accountInfo = AccountManager.getInstance().getCurrentAccount();
        selfAccount = accountInfo;
        // chatTitle holds the own user id rather than a title. Send-status probes use it as the
        // sender id.
        chatTitle = accountInfo.userId;
        audioEnabled = (accountInfo.blockState == 1);
        chatAvatar = avatar;
        chatType = type;
        this.messageHandler = handler;
        this.recyclerView = recyclerView;
        this.handler = Commons.getHandler(context);
        // The cast fails for any other Context, so the adapter can only be built from the chat
        // activity.
        Intent intent = ((LetterChatAct) this.context).getIntent();
        boolean isFirst = intent.getBooleanExtra("msg_chat_first", false);
        if (isFirst) {
            // header item shown at the top of a first-time chat
            LetterChatInfo info = new LetterChatInfo();
            // postionType 1 with type 769 maps to view type 769 in getItemViewType. bindViewHolder
            // gives that row a button that opens the group edit page and then removes the row.
            info.postionType = 1;
            info.type = 769;
            chatInfos.add(0, info);
        }
        // Added after any header row, so the tail is always the last list element and adapter
        // position 0. appendMessage, addGiftMessage and onChatInfoAdded insert just before it.
        appendTailMarker();
        // Registers letterSender with the dispatcher, so upload progress for this chat reaches
        // onMsgStatus and displayInfos.
        LetterDispatcher.getInstance().addSender(letterSender);
    }
    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
        // Cancels every game-invite countdown so none keeps ticking against views that are gone,
        // then empties the map.
        for (int i = 0; i < countDownTimers.size(); i++) {
            countDownTimers.valueAt(i).cancel();
        }
        countDownTimers.clear();
        LogUtils.log();
    }

    /**
     * The tail marker has postionType 3, which getItemViewType returns unchanged as view type 3
     * for the bottom layout. addInfos, getLatestInfo and addPendingInfo treat it as a non-message.
     */
    final void appendTailMarker() {
        LetterChatInfo info = new LetterChatInfo();
        info.postionType = 3;
        chatInfos.addLast(info);
    }

    /**
     * Sets the peer and rebuilds the header row, then rebinds the whole list. A peer with userType
     * 1 whose followStatus is not recoverable gets a profile header at the front; any other peer
     * loses a leading header. The argument must not be null, because its userType is read outside
     * the null check.
     */
    public final void setCurrentUser(UserInfo userInfo) {
        this.userInfo = userInfo;
        if (this.userInfo != null) {
            // chatAvatar becomes the peer id, which checkRecordGap later uses as the chat key.
            chatAvatar = this.userInfo.userId;
        }
        boolean notNeedFold = (this.userInfo.userType == 1) && !AccountInfo.isRecoverableCode(
                this.userInfo.followStatus);
        if (notNeedFold) {
            // insertHeaderInfo adds nothing when an equal header is already present, so repeated
            // calls keep a single header.
            insertHeaderInfo();
        } else {
            // drop a leading footer-type item, if any
            if (chatInfos != null && chatInfos.size() > 0) {
                LetterChatInfo info = chatInfos.get(0);
                if (info != null && info.postionType == 2) {
                    chatInfos.remove(0);
                }
            }
        }
        notifyDataSetChanged();
    }
    /**
     * Shared by the system card views, each of which carries its row as a tag. Type 3 opens the
     * level page and type 4 a fixed web page. Types 5 and 39, 6 and 7 send their card's skip info
     * to handleSysSkipClick as button number 1, with the row's server time as chat id.
     */
    private View.OnClickListener linkClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v != null) {
                Object obj = v.getTag();
                if (obj != null && obj instanceof LetterChatInfo) {
                    LetterChatInfo info = (LetterChatInfo) obj;
                    if (info.type == 3) {
                        LevelActivity.openLevelPage(context);
                    } else if (info.type == 4) {
                        ActivityAct.launchWithUrl(context,
                                "http://www.videoapp.example/activity/2016/verified-user-criteria/", false);
                    } else if (info.type == 5
                            || info.type == 39) {
                        handleSysSkipClick(info, info.imageTextMsg.skipInfo, 1, info.severTime);
                    } else if (info.type == 6) {
                        handleSysSkipClick(info, info.rectImageAndText.skipInfo, 1,
                                info.severTime);
                    } else if (info.type == 7) {
                        handleSysSkipClick(info, info.roundImageAndText.skipInfo, 1,
                                info.severTime);
                    }
                }
            }
        }
    };
    /**
     * Upload progress from LetterDispatcher for any chat. Each callback acts only when the
     * message's receiver id equals the peer id, so setCurrentUser must have run before progress
     * arrives.
     */
    LetterDispatcher.LetterSender letterSender = new LetterDispatcher.LetterSender() {
        @Override
        public final void onMsgProgress(BaseMsg msg, int percent) {
            new StringBuilder().append(percent);
            if (msg.rid.equals(userInfo.userId)) {
                // Status 0 is passed to onMsgStatus. For any percent other than -1 that only
                // updates the row's upload overlay.
                onMsgStatus(0, msg, percent);
            }
        }

        @Override
        public final void onLetterProgress(LetterMsg msg, int percent) {
            if (msg.rid.equals(userInfo.userId)) {
                // Letter and group progress become new rows carrying the percent as sendMsgStatus
                // and are appended to displayInfos. chatInfos is not touched, so nothing is
                // rebound.
                LetterChatInfo info = LetterChatMessageHandler.letterMsgToChatInfo(msg);
                info.sendMsgStatus = percent;
                if (displayInfos != null) {
                    displayInfos.add(info);
                }
            }
        }

        @Override
        public final void onGroupProgress(GroupMsg msg, int percent) {
            if (msg.rid.equals(userInfo.userId)) {
                LetterChatInfo info = LetterChatMessageHandler.groupMsgToChatInfo(msg);
                info.sendMsgStatus = percent;
                if (displayInfos != null) {
                    displayInfos.add(info);
                }
            }
        }
    };

    /**
     * Rows gathered while binding in chatType 2 chats, at most one per distinct server time.
     */
    List<LetterChatInfo> cachedInfos = new ArrayList<>();

    /**
     * Playback state of the voice row being played. It is created on the first play and then
     * reused.
     */
    private AudioLetterChatInfo audioChatInfo;
    /**
     * Playback callbacks clear the playing flag only when the reported path matches the current
     * voice path, so events from an earlier clip do not reset the current row. onStopped matches
     * the path by suffix, the others by equality. Every callback also updates the loading
     * indicator through setPreviewShowing.
     */
    private AudioPlyerUtil.AudioPlayListener audioPlayListener
            = new AudioPlyerUtil.AudioPlayListener() {

        @Override
        public void onStart() {
            setPreviewShowing(LetterChatAdapter.this, true);
        }

        @Override
        public void onPlayError(String path) {
            if (path != null && path.equals(audioChatInfo.voiceMsg.path)) {
                audioChatInfo.isPlaying = false;
                notifyDataSetChanged();
            }
            setPreviewShowing(LetterChatAdapter.this, false);
        }

        @Override
        public void onStopped(String path) {
            if (path != null && path.endsWith(audioChatInfo.voiceMsg.path)) {
                audioChatInfo.isPlaying = false;
                notifyDataSetChanged();
            }
            setPreviewShowing(LetterChatAdapter.this, false);
        }

        @Override
        public void onCompletion(String path) {
            if (path != null && path.equals(audioChatInfo.voiceMsg.path)) {
                audioChatInfo.isPlaying = false;
                notifyDataSetChanged();
                // Only plays started on an unplayed incoming voice row (autoPlayed) continue to
                // the next unplayed clip when they complete.
                if (audioChatInfo.autoPlayed) {
                    playNextAudio(LetterChatAdapter.this);
                }
            }
            setPreviewShowing(LetterChatAdapter.this, false);
        }
    };

    /**
     * listIndex is the list size at the time a tap started playback, and it bounds how far
     * playNextAudio chains. fromHistory marks plays started by that chain, which keep the bound
     * set by the tap.
     */
    public class AudioLetterChatInfo {
        public LetterChatInfo chatInfo;
        public MessageTools.VoiceMsg voiceMsg;
        public int listIndex;
        public boolean isPlaying = false;
        public boolean autoPlayed = false;
        public boolean fromHistory;
    }

    /**
     * Set to true after onSysEvent appends a row.
     */
    boolean hasMore = false;
    boolean keyboardShown;
    int lastVisiblePosition;
    boolean requestSucceeded;

    /**
     * While true, toggleAudioPlay and playNextAudio do nothing. Set through setFrozen.
     */
    private boolean frozen;
    /**
     * rank_day of the last daily-report row (539) bound; each new bind overwrites it.
     */
    String rankDay;
    /**
     * Source value passed to GroupUpdateActivity from the kingdom offer row (523).
     */
    String groupSource;
    /**
     * Same account object as accountInfo. Own rows take their avatar, badge and card from it.
     */
    AccountInfo selfAccount;

    @SuppressLint("StringFormatInvalid")
    private void bindViewHolder(LetterChatViewHolder holder, int position) {
        // the list holds the newest message first, so the adapter position is counted from its end
        int index = this.chatInfos.size() - 1 - position;
        // Example: with 12 rows, position 0 reads index 11 (the tail marker) and position 1 reads
        // index 10 (the newest message).
        LetterChatInfo info = this.chatInfos.get(index);
        // The tag lets send-status callbacks confirm that a holder still shows a given row before
        // they update it.
        holder.rootView.setTag(info);
        if (info != null) {
            // 16 dp badge label size for the avatar, used by own rows.
            int iconSize = DimenUtils.dpToPx(16.0F);
            int viewType = holder.viewType;
            String emptyText = "";
            if (viewType != 2) {
                String imageUrl = null;
                if (viewType != 272) {
                    if (viewType != 273) {
                        // types that share a common tail leave the inner switches through the labeled blocks below
                        bind: switch (viewType) {
                            case 257:
                                {
                                    // Own text row. Avatar and worn badge come from the own
                                    // account.
                                    holder.avatar.setImageUrl(this.selfAccount.face, R.drawable.default_icon);
                                    holder.avatar.setLabelSize(iconSize, iconSize);
                                    holder.avatar.setVirefiedImg(this.selfAccount.wornBadge);
                                    CharSequence text = holder.contentText.getText();
                                    // setText is skipped when the text already matches, so a
                                    // rebind does not reset the text view.
                                    if (text != null && !TextUtils.equals(text.toString(), info.content)) {
                                        holder.contentText.setText(info.content);
                                    }
                                    holder.contentText.setOnClickListener(new LetterChatAdapterContentTextClickListener(this));
                                    View contentLayout = holder.contentLayout;
                                    ImageView crownView = holder.inBubbleIcon;
                                    // 5000 and 5001 are the special bubble styles
                                    int bubbleType = EffectListManager.getInstance().getEffectByType("12");
                                    // Bubble effect 5000 gives the special bubble and crown in
                                    // every chat. 5001 does so only when the peer id is a group
                                    // the user owns. Anything else gives the plain selector and
                                    // hides the crown.
                                    if (bubbleType == 5000) {
                                        contentLayout.setBackgroundResource(R.drawable.chat_msg_bubble_bg);
                                        if (crownView != null) {
                                            crownView.setVisibility(View.VISIBLE);
                                            crownView.setImageResource(R.drawable.chat_bubble_crown_right_ico);
                                        }
                                    } else if (bubbleType == 5001 && this.userInfo != null
                                            && LetterDispatcher.getInstance().isSelfGroup(this.userInfo.userId)) {
                                        contentLayout.setBackgroundResource(R.drawable.chat_msg_bubble_top_bg);
                                        if (crownView != null) {
                                            crownView.setVisibility(View.VISIBLE);
                                            crownView.setImageResource(R.drawable.crown_right);
                                        }
                                    } else {
                                        contentLayout.setBackgroundResource(R.drawable.chat_to_bg_selector);
                                        if (crownView != null) {
                                            crownView.setVisibility(View.GONE);
                                        }
                                    }
                                    // Long presses on the bubble or the text go to
                                    // contentClickListener. The translation is bound last because
                                    // its divider width is measured from the text set above.
                                    bindLongClick(holder.contentLayout, holder.contentText, info);
                                    updateStatusView(holder, info);
                                    bindTimeText(holder.dateText, info);
                                    bindMessageText(holder, info);
                                    break;
                                }
                            case 258:
                                {
                                    // Own picture row. It shows the local file URI from extra1 and
                                    // sizes the view from the pixel size stored in the message.
                                    holder.avatar.setImageUrl(this.selfAccount.face, R.drawable.default_icon);
                                    holder.avatar.setLabelSize(iconSize, iconSize);
                                    holder.avatar.setVirefiedImg(this.selfAccount.wornBadge);
                                    // The spinner starts hidden. updateStatusView shows it later
                                    // if the send is still pending.
                                    holder.progressBar.setVisibility(View.GONE);
                                    MessageTools.ImgMsg msg = MessageTools.parseImgMsg(info.extra1);
                                    if (msg != null) {
                                        imageUrl = msg.localUri;
                                        new StringBuilder().append(msg.width).append("  ").append(msg.height);
                                    }
                                    new StringBuilder("22222211111 XRoundRectImageView.this= ").append(holder.contentPicture.hashCode());
                                    if (msg != null && msg.width > 0 && msg.height > 0) {
                                        // the longer side is kept between 90dp and 145dp
                                        int maxSize = DimenUtils.dpToPx(145.0F);
                                        int minSize = DimenUtils.dpToPx(90.0F);
                                        float width;
                                        float height;
                                        // Example at 3 px per dp, with max 435 and min 270. A
                                        // 1080x720 image gets width 435 and height 290, and a
                                        // 300x600 image gets height 435 and width 217. A 100x50
                                        // image is raised to width 270 and height 135. Only the
                                        // longer side is clamped, so the shorter side can stay
                                        // below the minimum.
                                        if (msg.width > msg.height) {
                                            width = msg.width <= maxSize ? msg.width : maxSize;
                                            float min = minSize;
                                            if (width < min) {
                                                width = min;
                                            }
                                            height = (float) msg.height / msg.width * width;
                                        } else {
                                            float scaled = msg.height <= maxSize ? msg.height : maxSize;
                                            height = minSize;
                                            if (!(scaled < height)) {
                                                height = scaled;
                                            }
                                            width = (float) msg.width / msg.height * height;
                                        }
                                        holder.contentPicture.setNormalAndRotatedScaleType(ImageView.ScaleType.FIT_XY, ImageView.ScaleType.CENTER_CROP);
                                        holder.contentPicture.setLayoutParamsSwapped(new LinearLayout.LayoutParams((int) width, (int) height));
                                    }
                                    // Once the image loads, fitImageView runs 100 ms later so the
                                    // upload overlay matches the measured picture size. On failure
                                    // the spinner is hidden.
                                    holder.contentPicture.loadImageWithCallback(imageUrl, R.drawable.chat_pic_bg, new ImageUtils.LoadImageCallback() {
                                        @Override
                                        public final void onLoaded(String url, View view, Bitmap bitmap) {
                                            if (holder.contentPicture != null) {
                                                LetterChatAdapter.this.handler.postDelayed(new Runnable() {
                                                    @Override
                                                    public final void run() {
                                                        LetterChatAdapter.this.fitImageView(holder);
                                                    }
                                                }, 100L);
                                            }
                                        }

                                        @Override
                                        public final void onLoadFailed(String url, View view, FailReason reason) {
                                            holder.progressBar.setVisibility(View.GONE);
                                        }
                                    });
                                    bindContentClick(holder.viewType, holder.contentLayout, info, true);
                                    updateStatusView(holder, info);
                                    bindTimeText(holder.dateText, info);
                                    break;
                                }
                            case 259:
                                {
                                    // Own video row. The cover is the local cover file, and the
                                    // duration text is formatDuration of videoInfo.width.
                                    holder.avatar.setImageUrl(this.selfAccount.face, R.drawable.default_icon);
                                    holder.avatar.setLabelSize(iconSize, iconSize);
                                    holder.avatar.setVirefiedImg(this.selfAccount.wornBadge);
                                    VidInfo videoInfo = MessageTools.parseNormalVidInfo(info.extra1);
                                    if (videoInfo != null) {
                                        imageUrl = "file://" + videoInfo.coverPath;
                                        holder.durationText.setText("" + UTCTimeHelper.formatDuration(videoInfo.width));
                                    }
                                    holder.contentPicture.setNormalAndRotatedScaleType(ImageView.ScaleType.FIT_XY, ImageView.ScaleType.CENTER_CROP);
                                    holder.contentPicture.loadImageWithCallback(imageUrl, R.drawable.chat_pic_bg, new ImageUtils.LoadImageCallback() {
                                        @Override
                                        public final void onLoadFailed(String url, View view, FailReason reason) {
                                            // the local cover is missing, so take a frame from the video itself
                                            MediaMetadataRetriever retriever = null;
                                            try {
                                                if (videoInfo != null) {
                                                    retriever = new MediaMetadataRetriever();
                                                    retriever.setDataSource(videoInfo.videoPath);
                                                }
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                            if (retriever != null) {
                                                // The frame at time 0 is tried first, and the
                                                // retriever's default frame is used when that
                                                // returns null.
                                                Bitmap frameAtTime = retriever.getFrameAtTime(0L);
                                                if (frameAtTime == null) {
                                                    frameAtTime = retriever.getFrameAtTime();
                                                }
                                                if (frameAtTime != null) {
                                                    holder.contentPicture.setSourBitmap(frameAtTime);
                                                }
                                                // The retriever is released whether or not a frame
                                                // was found.
                                                try {
                                                    retriever.release();
                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                }
                                            }
                                        }

                                        @Override
                                        public final void onLoaded(String url, View view, Bitmap bitmap) {}
                                    });
                                    bindContentClick(holder.viewType, holder.contentLayout, info, true);
                                    updateStatusView(holder, info);
                                    bindTimeText(holder.dateText, info);
                                    break;
                                }
                            case 260:
                                {
                                    // Own voice row. It shows as playing only when audioChatInfo
                                    // refers to this exact row object and isPlaying is true. The
                                    // bubble style is the own effect of type 12.
                                    holder.avatar.setImageUrl(this.selfAccount.face, R.drawable.default_icon);
                                    holder.avatar.setLabelSize(iconSize, iconSize);
                                    holder.avatar.setVirefiedImg(this.selfAccount.wornBadge);
                                    StringBuilder logBuilder = new StringBuilder().append(position).append(" isplay:");
                                    AudioLetterChatInfo playing = audioChatInfo;
                                    logBuilder.append(playing != null && playing.chatInfo == info && audioChatInfo.isPlaying);
                                    int bubbleType = EffectListManager.getInstance().getEffectByType("12");
                                    AudioLetterChatInfo current = audioChatInfo;
                                    if (current != null && current.chatInfo == info && audioChatInfo.isPlaying) {
                                        holder.audioPlayView.bindData(info, true, bubbleType);
                                    } else {
                                        holder.audioPlayView.bindData(info, false, bubbleType);
                                    }
                                    bindContentClick(holder.viewType, holder.audioBox, info, true);
                                    updateStatusView(holder, info);
                                    bindTimeText(holder.dateText, info);
                                    break;
                                }
                            case 261:
                                {
                                    // Own share row. The parsed live message writes videoId,
                                    // content and videoSrc onto the row itself, and the click
                                    // handler later reads them from there.
                                    holder.avatar.setImageUrl(this.selfAccount.face, R.drawable.default_icon);
                                    holder.avatar.setLabelSize(iconSize, iconSize);
                                    holder.avatar.setVirefiedImg(this.selfAccount.wornBadge);
                                    MessageTools.LiveMsg msg = MessageTools.parseLiveMsg(info.extra1);
                                    if (msg != null) {
                                        info.videoId = msg.videoId;
                                        info.content = msg.title;
                                        info.videoSrc = msg.videoSrc;
                                        imageUrl = msg.cover;
                                    }
                                    holder.roundPicture.loadImageUrl(imageUrl, R.drawable.chat_msg_head_default);
                                    bindContentClick(holder.viewType, holder.contentLayout, info, false);
                                    // bindMessageStatus applies the live, replay or video styling
                                    // chosen by the row's type.
                                    bindMessageStatus(holder, info, msg);
                                    holder.contentText.setText(info.content);
                                    updateStatusView(holder, info);
                                    bindTimeText(holder.dateText, info);
                                    break;
                                }
                            case 262:
                                {
                                    // Own greeting row. The picture is the sender's cached icon,
                                    // and the greeting text is formatted with the row's name.
                                    holder.avatar.setImageUrl(this.selfAccount.face, R.drawable.default_icon);
                                    holder.avatar.setLabelSize(iconSize, iconSize);
                                    holder.avatar.setVirefiedImg(this.selfAccount.wornBadge);
                                    UserInfo sender = userInfoMap.get(info.sid);
                                    if (sender != null) {
                                        holder.roundPicture.loadImageUrl(sender.icon, R.drawable.chat_msg_head_default);
                                    }
                                    holder.greetText.setText(String.format(this.context.getResources().getString(R.string.chat_greet),
                                            info.uname));
                                    holder.contentText.setVisibility(View.GONE);
                                    bindContentClick(holder.viewType, holder.contentLayout, info, false);
                                    updateStatusView(holder, info);
                                    bindTimeText(holder.dateText, info);
                                    break;
                                }
                            case 263:
                                // Own card row. The avatar set right after replaces the card cover
                                // that bindCardMessage put into the same view.
                                bindCardMessage(holder, info, true);
                                holder.avatar.setImageUrl(this.selfAccount.face, R.drawable.default_icon);
                                holder.avatar.setLabelSize(iconSize, iconSize);
                                holder.avatar.setVirefiedImg(this.selfAccount.wornBadge);
                                break;
                            case 264:
                                {
                                    // Own gift row. The experience gain is shown with a plus sign,
                                    // and the image is img or, when that is empty, giftImage.
                                    MessageTools.ChatGiftMsg msg = MessageTools.parseChatGiftMsg(info.extra);
                                    if (msg != null && msg.giftInfo != null) {
                                        holder.giftExpText.setText("+" + msg.addExg);
                                        holder.giftImage.setImageUrl(TextUtils.isEmpty(msg.giftInfo.img) ? msg.giftInfo.giftImage : msg.giftInfo.img, R.drawable.chat_gift);
                                        holder.giftTitleText.setText(msg.giftInfo.giftName);
                                    }
                                    holder.avatar.setImageUrl(this.selfAccount.face, R.drawable.default_icon);
                                    holder.avatar.setLabelSize(iconSize, iconSize);
                                    holder.avatar.setVirefiedImg(this.selfAccount.wornBadge);
                                    bindContentClick(holder.viewType, holder.contentLayout, info, true);
                                    updateStatusView(holder, info);
                                    bindTimeText(holder.dateText, info);
                                    break;
                                }
                            default:
                                // Exit map for the labelled blocks: 267 and 525 leave joinCase for
                                // the bonus tail, 268 and 541 leave groupCardCase for the
                                // family-activity tail, and 269 and 542 leave the shareCase switch
                                // for the activity tail with participant avatars. Every other case
                                // ends with break bind and skips all three tails.
                                joinCase: {
                                    groupCardCase: {
                                        shareCase: switch (viewType) {
                                            case 266:
                                                {
                                                    // Own game invite. Title and cover come from extra1,
                                                    // the avatar is the own one, and bindGameInvite then
                                                    // runs the countdown.
                                                    MessageTools.GameInviteMsg msg = MessageTools.parseGameInviteMsg(info.extra1);
                                                    if (msg != null) {
                                                        holder.titleText.setText(msg.title);
                                                        holder.gameCover.setImageURI(msg.pic);
                                                    }
                                                    holder.avatar.setImageUrl(this.selfAccount.face, R.drawable.default_icon);
                                                    holder.avatar.setLabelSize(iconSize, iconSize);
                                                    holder.avatar.setVirefiedImg(this.selfAccount.wornBadge);
                                                    bindGameInvite(holder, info);
                                                    break bind;
                                                }
                                            case 267:
                                                break joinCase;
                                            case 268:
                                                break groupCardCase;
                                            case 269:
                                                break;
                                            case 270:
                                                // Full-width row with wrapped height. A show event
                                                // (act 1) is reported for the message type on each
                                                // bind.
                                                holder.rootView.setLayoutParams(new RelativeLayout.LayoutParams(-1, -2));
                                                reportKewlMessage(info.type, 1, 0);
                                                // The click sends this row's gift and keeps it on
                                                // the adapter for the send that follows.
                                                giftInfo = parseGift(info.extra);
                                                // Captured per row, so the click sends the gift of
                                                // the tapped row even if a later bind overwrote
                                                // giftInfo.
                                                final GiftV2 rowGift = giftInfo;
                                                if (giftInfo != null) {
                                                    holder.strangerGuideImage.setImageUrl(giftInfo.getImageUrl(), 0);
                                                    holder.strangerGuideText.setText(this.context.getString(R.string.stranger_gift_guide, giftInfo.getName2()));
                                                    holder.strangerCoinCountText.setText(giftInfo.getGoldString());
                                                    holder.strangerSendText.setOnClickListener(new View.OnClickListener() {
                                                        @Override
                                                        public void onClick(View view) {
                                                            if (LetterChatAdapter.this.callBack != null) {
                                                                LetterChatAdapter.this.reportKewlMessage(info.type, 2, 0);
                                                                LetterChatAdapter.this.pendingInfo = info;
                                                                // The index and position are those of this bind.
                                                                // removePendingItem removes by them, so the list
                                                                // must not change between the tap and that call.
                                                                LetterChatAdapter.this.clickedIndex = index;
                                                                LetterChatAdapter.this.clickedRow = position;
                                                                LetterChatAdapter.this.giftInfo = rowGift;
                                                                LetterChatAdapter.this.callBack.onGiftSelected(rowGift);
                                                            }
                                                        }
                                                    });
                                                }
                                                break bind;
                                            default:
                                                switch (viewType) {
                                                    case 512:
                                                        // System row in chatType 2 chats. Version checks and
                                                        // the message type decide whether the plain text,
                                                        // the skip buttons or the card area is visible, and
                                                        // then the matching content is bound.
                                                        bindLongClick(holder.contentLayout, holder.contentText, info);
                                                        if (holder != null && info != null) {
                                                            bindSubtitle(holder, info);
                                                            // Visibility is set only when the message version
                                                            // and level checks pass. Otherwise the holder keeps
                                                            // the visibility it had from its last use.
                                                            if (holder != null && info != null && LetterVersionUtil.isVersionAAtLeast(info.version)
                                                                    && LetterVersionUtil.isValidLevel(info.sid, info.type)) {
                                                                if (info.type != 1) {
                                                                    if (info.type == 2) {
                                                                        holder.contentText.setVisibility(View.VISIBLE);
                                                                        holder.skipLayout.setVisibility(View.VISIBLE);
                                                                        holder.otherContentLayout.setVisibility(View.GONE);
                                                                    } else if (isEndState(info.type)) {
                                                                        holder.contentText.setVisibility(View.GONE);
                                                                        holder.skipLayout.setVisibility(View.GONE);
                                                                        holder.otherContentLayout.setVisibility(View.VISIBLE);
                                                                    } else if (info.type == 5) {
                                                                        // For types 5, 6 and 7 the card area is used when
                                                                        // the card was parsed or the mini version is new
                                                                        // enough. Otherwise the plain text is shown.
                                                                        if (info.imageTextMsg == null
                                                                                && !LetterVersionUtil.isVersionBAtLeast(info.miniversion)) {
                                                                            holder.contentText.setVisibility(View.VISIBLE);
                                                                            holder.skipLayout.setVisibility(View.GONE);
                                                                            holder.otherContentLayout.setVisibility(View.GONE);
                                                                        } else {
                                                                            holder.contentText.setVisibility(View.GONE);
                                                                            holder.skipLayout.setVisibility(View.GONE);
                                                                            holder.otherContentLayout.setVisibility(View.VISIBLE);
                                                                        }
                                                                    } else if (info.type == 6) {
                                                                        if (info.rectImageAndText == null
                                                                                && !LetterVersionUtil.isVersionBAtLeast(info.miniversion)) {
                                                                            holder.contentText.setVisibility(View.VISIBLE);
                                                                            holder.skipLayout.setVisibility(View.GONE);
                                                                            holder.otherContentLayout.setVisibility(View.GONE);
                                                                        } else {
                                                                            holder.contentText.setVisibility(View.GONE);
                                                                            holder.skipLayout.setVisibility(View.GONE);
                                                                            holder.otherContentLayout.setVisibility(View.VISIBLE);
                                                                        }
                                                                    } else if (info.type == 7) {
                                                                        if (info.roundImageAndText == null
                                                                                && !LetterVersionUtil.isVersionBAtLeast(info.miniversion)) {
                                                                            holder.contentText.setVisibility(View.VISIBLE);
                                                                            holder.skipLayout.setVisibility(View.GONE);
                                                                            holder.otherContentLayout.setVisibility(View.GONE);
                                                                        } else {
                                                                            holder.contentText.setVisibility(View.GONE);
                                                                            holder.skipLayout.setVisibility(View.GONE);
                                                                            holder.otherContentLayout.setVisibility(View.VISIBLE);
                                                                        }
                                                                    } else {
                                                                        holder.contentText.setVisibility(View.VISIBLE);
                                                                        holder.skipLayout.setVisibility(View.GONE);
                                                                        holder.otherContentLayout.setVisibility(View.GONE);
                                                                    }
                                                                } else {
                                                                    holder.contentText.setVisibility(View.VISIBLE);
                                                                    holder.skipLayout.setVisibility(View.GONE);
                                                                    holder.otherContentLayout.setVisibility(View.GONE);
                                                                }
                                                            }
                                                            bindAvatarActions(holder, info);
                                                            holder.avatar.setVirefiedType(3);
                                                            // The avatar shows a built-in icon chosen by the
                                                            // sender id rather than a loaded image.
                                                            holder.avatar.showResource(MessageConst.getIconRes(info.sid));
                                                            if (holder != null && info != null) {
                                                                holder.contentText.setTag(info);
                                                                holder.contentText.setOnClickListener(new LetterChatAdapterUnsupportedMsgClickListener(this));
                                                                // Unshowable messages get the unsupported text and a
                                                                // debug log. A tap on the text goes to the
                                                                // unsupported-message listener in either case.
                                                                if (!LetterVersionUtil.isShowableMessage(info)) {
                                                                    holder.contentText.setText(this.context.getString(R.string.letter_unsupport_msg_type));
                                                                    LogHelper.d("Letter",
                                                                            new StringBuilder("NotSupportLetter : ")
                                                                            .append(info != null ? info.toString() : emptyText)
                                                                            .toString());
                                                                } else if (info.type == 1) {
                                                                    holder.contentText.setText(info.content);
                                                                } else if (info.type == 2) {
                                                                    holder.contentText.setText(info.content);
                                                                    fillSkipLayout(holder.skipLayout, info, info.severTime);
                                                                } else if (isEndState(info.type)) {
                                                                    ViewGroup cardLayout = holder.otherContentLayout;
                                                                    if (cardLayout != null && info != null) {
                                                                        if (info.type == 3) {
                                                                            if (cardLayout != null && info != null) {
                                                                                // Level card. It is rebuilt from a fresh inflate on
                                                                                // each bind after the card area is cleared, and
                                                                                // shows the level icon and number. The whole card
                                                                                // opens the level page through linkClickListener.
                                                                                LetterChatInfo.LevelMsg msg = info.levelMsg;
                                                                                if (msg != null) {
                                                                                    cardLayout.removeAllViews();
                                                                                    View view = LayoutInflater.from(this.context)
                                                                                            .inflate(R.layout.letter_sys_level,
                                                                                            null);
                                                                                    ((ServerFrescoImage) view.findViewById(R.id.letter_sys_level_icon))
                                                                                            .loadImage(AccountInfo.getLevelIcon(msg.level));
                                                                                    ((TextView) view.findViewById(R.id.letter_sys_level_tv))
                                                                                            .setText("" + msg.level);
                                                                                    view.findViewById(R.id.letter_sys_details);
                                                                                    ((TextView) view.findViewById(R.id.letter_sys_details_text))
                                                                                            .setText(this.context.getString(R.string.letter_sys_skip_detail));
                                                                                    view.setTag(info);
                                                                                    view.setOnClickListener(linkClickListener);
                                                                                    cardLayout.addView(view);
                                                                                }
                                                                            }
                                                                        } else if (info.type == 4 && cardLayout != null
                                                                                && info != null) {
                                                                            LetterChatInfo.VerifiedMsg msg = info.verifiedMsg;
                                                                            if (msg != null) {
                                                                                cardLayout.removeAllViews();
                                                                                View view = LayoutInflater.from(this.context)
                                                                                        .inflate(R.layout.letter_sys_verified,
                                                                                        null);
                                                                                ImageView verifiedIcon = (ImageView) view.findViewById(R.id.letter_sys_verified_icon);
                                                                                // The badge icon is shown only when it differs from
                                                                                // the default badge. Otherwise the icon view is
                                                                                // hidden.
                                                                                if (AccountInfo.getBadgeIcon(msg.isVerified) != AccountInfo.defaultBadgeIcon) {
                                                                                    verifiedIcon.setImageResource(AccountInfo.getBadgeIcon(msg.isVerified));
                                                                                } else {
                                                                                    verifiedIcon.setVisibility(View.GONE);
                                                                                }
                                                                                view.findViewById(R.id.letter_sys_details);
                                                                                ((TextView) view.findViewById(R.id.letter_sys_details_text))
                                                                                        .setText(this.context.getString(R.string.letter_sys_skip_detail));
                                                                                view.setTag(info);
                                                                                view.setOnClickListener(linkClickListener);
                                                                                cardLayout.addView(view);
                                                                            }
                                                                        }
                                                                    }
                                                                } else if (info.type == 5) {
                                                                    bindActivityCard(holder.otherContentLayout, info);
                                                                } else if (info.type == 6) {
                                                                    bindNoticeCard(holder.otherContentLayout, info);
                                                                } else if (info.type == 7) {
                                                                    bindRichCard(holder.otherContentLayout, info);
                                                                } else {
                                                                    TextView contentText = holder.contentText;
                                                                    if (contentText != null) {
                                                                        contentText.setText(this.context.getString(R.string.letter_unsupport_msg_type));
                                                                    }
                                                                    LogHelper.d("Letter",
                                                                            new StringBuilder("NotSupportLetter : ")
                                                                            .append(info != null ? info.toString() : emptyText)
                                                                            .toString());
                                                                }
                                                            }
                                                        }
                                                        bindTimeText(holder.dateText, info);
                                                        break;
                                                    case 513:
                                                        {
                                                            // Incoming text. The bubble follows the sender's
                                                            // cached inbubble. 5000 always gives the special
                                                            // bubble with white text, and 5001 does so only when
                                                            // the sender's prime family id equals the row's
                                                            // group id. Any other value, or an unknown sender
                                                            // (treated as 0), gives the plain bubble with dark
                                                            // text.
                                                            View contentLayout = holder.contentLayout;
                                                            ImageView crownView = holder.inBubbleIcon;
                                                            TextView contentText = holder.contentText;
                                                            UserInfo sender = userInfoMap.get(info.sid);
                                                            int bubbleType;
                                                            if (sender != null) {
                                                                bubbleType = sender.inbubble;
                                                            } else {
                                                                bubbleType = 0;
                                                            }
                                                            if (bubbleType == 5000) {
                                                                contentLayout.setBackgroundResource(R.drawable.chat_msg_bubble_bg);
                                                                if (crownView != null) {
                                                                    crownView.setVisibility(View.VISIBLE);
                                                                    crownView.setImageResource(R.drawable.chat_bubble_crown_left_ico);
                                                                }
                                                                if (contentText != null) {
                                                                    contentText.setTextColor(Color.parseColor("#FFFFFFFF"));
                                                                }
                                                            } else if (bubbleType == 5001 && !TextUtils.isEmpty(sender.primeFamilyId)
                                                                    && TextUtils.equals(sender.primeFamilyId, info.gid)) {
                                                                contentLayout.setBackgroundResource(R.drawable.chat_msg_bubble_top_bg);
                                                                if (crownView != null) {
                                                                    crownView.setVisibility(View.VISIBLE);
                                                                    crownView.setImageResource(R.drawable.crown_left);
                                                                }
                                                                if (contentText != null) {
                                                                    contentText.setTextColor(Color.parseColor("#FFFFFFFF"));
                                                                }
                                                            } else {
                                                                contentLayout.setBackgroundResource(R.drawable.chat_from_bg_selector);
                                                                if (crownView != null) {
                                                                    crownView.setVisibility(View.GONE);
                                                                }
                                                                if (contentText != null) {
                                                                    contentText.setTextColor(Color.parseColor("#FF333333"));
                                                                }
                                                            }
                                                            bindLongClick(holder.contentLayout, holder.contentText, info);
                                                            // bindDefaultItem sets the name, visibility, avatar
                                                            // and text before bindMessageText measures that text
                                                            // for the translation divider.
                                                            bindDefaultItem(holder, info);
                                                            bindTimeText(holder.dateText, info);
                                                            bindMessageText(holder, info);
                                                            break;
                                                        }
                                                    case 514:
                                                        {
                                                            // Incoming picture. Sizing is the same as for own
                                                            // pictures, but the remote URI is loaded.
                                                            MessageTools.ImgMsg msg = MessageTools.parseImgMsg(info.extra1);
                                                            if (msg != null) {
                                                                imageUrl = msg.remoteUri;
                                                                if (msg.width > 0 && msg.height > 0) {
                                                                    // the longer side is kept between 90dp and 145dp
                                                                    int maxSize = DimenUtils.dpToPx(145.0F);
                                                                    int minSize = DimenUtils.dpToPx(90.0F);
                                                                    float width;
                                                                    float height;
                                                                    if (msg.width > msg.height) {
                                                                        width = msg.width <= maxSize ? msg.width : maxSize;
                                                                        float min = minSize;
                                                                        if (width < min) {
                                                                            width = min;
                                                                        }
                                                                        height = (float) msg.height / msg.width * width;
                                                                    } else {
                                                                        float scaled = msg.height <= maxSize ? msg.height : maxSize;
                                                                        height = minSize;
                                                                        if (!(scaled < height)) {
                                                                            height = scaled;
                                                                        }
                                                                        width = (float) msg.width / msg.height * height;
                                                                    }
                                                                    holder.contentPicture.setNormalAndRotatedScaleType(ImageView.ScaleType.FIT_XY,
                                                                            ImageView.ScaleType.CENTER_CROP);
                                                                    holder.contentPicture.setLayoutParamsSwapped(new LinearLayout.LayoutParams((int) width,
                                                                            (int) height));
                                                                }
                                                            }
                                                            holder.contentPicture.loadImageUrl(imageUrl, R.drawable.chat_pic_bg);
                                                            bindContentClick(holder.viewType, holder.contentLayout, info, true);
                                                            bindCompactItem(holder, info);
                                                            bindTimeText(holder.dateText, info);
                                                            break;
                                                        }
                                                    case 515:
                                                        {
                                                            // Incoming video. The cover is imageKey, and a tap
                                                            // opens the gallery only when videoKey is present.
                                                            VidInfo videoInfo = MessageTools.parseNormalVidInfo(info.extra1);
                                                            if (videoInfo != null) {
                                                                imageUrl = videoInfo.imageKey;
                                                                holder.durationText.setText("" + UTCTimeHelper.formatDuration(videoInfo.width));
                                                            }
                                                            holder.contentPicture.setNormalAndRotatedScaleType(ImageView.ScaleType.FIT_XY,
                                                                    ImageView.ScaleType.CENTER_CROP);
                                                            holder.contentPicture.loadImageUrl(imageUrl, R.drawable.chat_pic_bg);
                                                            bindContentClick(holder.viewType, holder.contentLayout, info, true);
                                                            bindCompactItem(holder, info);
                                                            bindTimeText(holder.dateText, info);
                                                            break;
                                                        }
                                                    case 516:
                                                        {
                                                            holder.avatar.setImageUrl(this.selfAccount.face, R.drawable.default_icon);
                                                            holder.avatar.setLabelSize(iconSize, iconSize);
                                                            holder.avatar.setVirefiedImg(this.selfAccount.wornBadge);
                                                            StringBuilder logBuilder = new StringBuilder().append(position)
                                                                    .append(" isplay:");
                                                            AudioLetterChatInfo playing = audioChatInfo;
                                                            logBuilder.append(playing != null && playing.chatInfo == info && audioChatInfo.isPlaying);
                                                            // Incoming voice. A 5001 bubble counts only when the
                                                            // sender's prime family id equals the row's group
                                                            // id. Otherwise the sender's style is passed, or 0
                                                            // when the sender is unknown.
                                                            UserInfo sender = userInfoMap.get(info.sid);
                                                            int bubbleType;
                                                            if (sender != null && (sender.inbubble != 5001
                                                                    || TextUtils.equals(sender.primeFamilyId, info.gid))) {
                                                                bubbleType = sender.inbubble;
                                                            } else {
                                                                bubbleType = 0;
                                                            }
                                                            AudioLetterChatInfo current = audioChatInfo;
                                                            if (current != null && current.chatInfo == info && audioChatInfo.isPlaying) {
                                                                holder.audioPlayView.bindData(info, true, bubbleType);
                                                            } else {
                                                                holder.audioPlayView.bindData(info, false, bubbleType);
                                                            }
                                                            bindContentClick(holder.viewType, holder.audioBox, info, true);
                                                            bindCompactItem(holder, info);
                                                            bindTimeText(holder.dateText, info);
                                                            break;
                                                        }
                                                    case 517:
                                                        {
                                                            // Incoming share. It parses like the own share, and
                                                            // the tap handler reads the videoId and videoSrc
                                                            // written here.
                                                            MessageTools.LiveMsg msg = MessageTools.parseLiveMsg(info.extra1);
                                                            if (msg != null) {
                                                                info.videoId = msg.videoId;
                                                                info.content = msg.title;
                                                                info.videoSrc = msg.videoSrc;
                                                                imageUrl = msg.cover;
                                                            }
                                                            holder.roundPicture.loadImageUrl(imageUrl, R.drawable.chat_msg_head_default);
                                                            bindContentClick(holder.viewType, holder.contentLayout, info, false);
                                                            bindMessageStatus(holder, info, msg);
                                                            holder.contentText.setText(info.content);
                                                            bindCompactItem(holder, info);
                                                            bindTimeText(holder.dateText, info);
                                                            break;
                                                        }
                                                    case 518:
                                                        {
                                                            // Incoming greeting. The picture and view-page text
                                                            // are set only when the sender is cached.
                                                            UserInfo sender = userInfoMap.get(info.sid);
                                                            if (sender != null) {
                                                                holder.roundPicture.loadImageUrl(sender.icon, R.drawable.chat_msg_head_default);
                                                                holder.contentText.setText(this.context.getResources()
                                                                        .getString(R.string.view_her_page));
                                                            }
                                                            holder.greetText.setText(String.format(this.context.getResources()
                                                                    .getString(R.string.chat_greet), info.uname));
                                                            bindContentClick(holder.viewType, holder.contentLayout, info, false);
                                                            bindCompactItem(holder, info);
                                                            bindTimeText(holder.dateText, info);
                                                            break;
                                                        }
                                                    case 519:
                                                        // Tip row whose sentence has tappable report and
                                                        // block words.
                                                        bindTipText(holder, info);
                                                        break;
                                                    case 520:
                                                        // Incoming card. bindCardMessage returns early when
                                                        // no user is found, and the holder then keeps its
                                                        // earlier content.
                                                        bindCardMessage(holder, info, false);
                                                        bindContentClick(holder.viewType, holder.contentLayout, info, false);
                                                        bindCompactItem(holder, info);
                                                        bindTimeText(holder.dateText, info);
                                                        break;
                                                    case 521:
                                                        {
                                                            // Incoming gift. It is laid out like the own gift
                                                            // row but uses the sender's avatar.
                                                            MessageTools.ChatGiftMsg msg = MessageTools.parseChatGiftMsg(info.extra);
                                                            if (msg != null && msg.giftInfo != null) {
                                                                holder.giftExpText.setText("+" + msg.addExg);
                                                                holder.giftImage.setImageUrl(TextUtils.isEmpty(msg.giftInfo.img) ? msg.giftInfo.giftImage : msg.giftInfo.img,
                                                                        R.drawable.chat_gift);
                                                                holder.giftTitleText.setText(msg.giftInfo.giftName);
                                                            }
                                                            bindContentClick(holder.viewType, holder.contentLayout, info, true);
                                                            bindCompactItem(holder, info);
                                                            bindTimeText(holder.dateText, info);
                                                            break;
                                                        }
                                                    case 522:
                                                        {
                                                            // Incoming game invite. bindGameInvite wires the tap
                                                            // to the confirm request for incoming pending
                                                            // invites.
                                                            MessageTools.GameInviteMsg msg = MessageTools.parseGameInviteMsg(info.extra1);
                                                            if (msg != null) {
                                                                holder.titleText.setText(msg.title);
                                                                holder.gameCover.setImageURI(msg.pic);
                                                            }
                                                            bindCompactItem(holder, info);
                                                            bindTimeText(holder.dateText, info);
                                                            bindGameInvite(holder, info);
                                                            break;
                                                        }
                                                    case 523:
                                                        {
                                                            // Kingdom offer. The cost is parsed from extra and
                                                            // the user's role in the group is read at bind time,
                                                            // and the click handler uses both values as they
                                                            // were then.
                                                            String extra = info.extra;
                                                            holder.createKingdomText.setText(BloodEyeApplication.getInstance()
                                                                    .getString(R.string.create_kingdom,
                                                                    AccountManager.getInstance().getCurrentAccount().nickname));
                                                            bindTimeText(holder.dateText, info);
                                                            String groupId = info.gid;
                                                            String cost = MessageTools.parseCost(extra);
                                                            Integer groupRole = LetterDispatcher.getInstance().getGroupRole(groupId);
                                                            holder.updateLayout.setOnClickListener(new View.OnClickListener() {
                                                                @Override
                                                                public void onClick(View view) {
                                                                    GroupReport.reportFamilyCreate(groupId, "", "", "", 3);
                                                                    if (LetterChatAdapter.this.context instanceof LetterChatAct) {
                                                                        // Role 1 opens the group info page. Any other role,
                                                                        // or no role, opens the update page with the chat's
                                                                        // user and the offer's cost (the page's base price).
                                                                        if (groupRole != null && groupRole.intValue() == 1) {
                                                                            GroupInfoActivity.start(LetterChatAdapter.this.context,
                                                                                    groupId, 6);
                                                                        } else {
                                                                            GroupUpdateActivity.start((Activity) LetterChatAdapter.this.context,
                                                                                    groupId, LetterChatAdapter.this.userInfo, cost,
                                                                                    LetterChatAdapter.this.groupSource);
                                                                        }
                                                                    }
                                                                }
                                                            });
                                                            break;
                                                        }
                                                    case 524:
                                                        // Upgrade-success row. Tapping anywhere opens the
                                                        // privilege listener, and a show event is reported
                                                        // on every bind.
                                                        holder.rootView.setOnClickListener(new LetterChatAdapterFamilyPrivilegeClickListener(this));
                                                        GroupReport.reportFamilyClick(this.userInfo.userId, 1, 9, 2);
                                                        holder.hostHeadImage.loadImageUrl(this.userInfo.icon, R.drawable.default_icon);
                                                        holder.hostDescText.setText(BloodEyeApplication.getInstance()
                                                                .getString(R.string.create_kingdom_success, info.uname));
                                                        break;
                                                    case 525:
                                                        break joinCase;
                                                    case 526:
                                                        // Letter-box row. It shows only in a group the user
                                                        // owns. Its layout params are reset on every bind,
                                                        // so a recycled holder collapsed for another chat
                                                        // grows back here.
                                                        if (LetterDispatcher.getInstance().isSelfGroup(info.gid)) {
                                                            holder.rootView.setLayoutParams(new RelativeLayout.LayoutParams(-1, -2));
                                                            bindTimeText(holder.dateText, info);
                                                            holder.createKingdomText.setText(BloodEyeApplication.getInstance()
                                                                    .getString(R.string.kingdom_letter_box_title));
                                                            holder.descText.setText(BloodEyeApplication.getInstance()
                                                                    .getString(R.string.kingdom_letter_box_desc));
                                                            holder.letterIcon.loadImage("letter_chat_box.webp");
                                                            UserInfo currentUser = this.userInfo;
                                                            if (currentUser != null) {
                                                                SensorsTracerUtils.trackFamTask(currentUser.userId, 2, 1);
                                                            }
                                                            holder.updateLayout.setOnClickListener(new LetterChatAdapterHostPageClickListener(this));
                                                            break;
                                                        }
                                                        // hidden for chats outside the own kingdom
                                                        holder.rootView.setLayoutParams(new RelativeLayout.LayoutParams(0, 0));
                                                        break;
                                                    case 527:
                                                        // Translation-off tip with tappable links.
                                                        bindTransSwitchTip(holder, info);
                                                        break;
                                                    case 528:
                                                        {
                                                            // Incoming thanks gift. ThanksMsg type 2 hides the
                                                            // title with zero text size, and other types or a
                                                            // missing message show it at 14 sp. Without a
                                                            // message imageUrl is still null, so the placeholder
                                                            // stays.
                                                            MessageTools.ThanksMsg msg = MessageTools.parseThanksMsg(info.extra);
                                                            if (msg != null && msg.type == 2) {
                                                                holder.contentTitleText.setTextSize(0.0F);
                                                                holder.contentTitleText.setVisibility(View.INVISIBLE);
                                                            } else {
                                                                holder.contentTitleText.setTextSize(14.0F);
                                                                holder.contentTitleText.setVisibility(View.VISIBLE);
                                                            }
                                                            String coverUrl = msg != null ? msg.coverUrl : imageUrl;
                                                            holder.roundPicture.loadImageUrl(coverUrl, R.drawable.chat_pic_bg);
                                                            holder.contentText.setText(info.content);
                                                            if (TextUtils.isEmpty(info.content)) {
                                                                info.content = "";
                                                            }
                                                            bindContentClick(holder.viewType, holder.contentLayout, info, false);
                                                            bindCompactItem(holder, info);
                                                            bindTimeText(holder.dateText, info);
                                                            break;
                                                        }
                                                    case 529:
                                                        {
                                                            // Incoming call invite. videoId is parsed from extra
                                                            // for the tap handler, and each bind reports a show
                                                            // event with the parsed letter count as the invite
                                                            // type.
                                                            info.videoId = MessageTools.parseVid(info.extra);
                                                            String face = info.face;
                                                            holder.roundPicture.loadImageUrl(face, R.drawable.chat_pic_bg);
                                                            holder.nicknameText.setText(info.uname);
                                                            holder.contentText.setText(info.content);
                                                            if (TextUtils.isEmpty(info.content)) {
                                                                info.content = "";
                                                            }
                                                            bindContentClick(holder.viewType, holder.contentLayout, info, false);
                                                            bindCompactItem(holder, info);
                                                            bindTimeText(holder.dateText, info);
                                                            String videoId = MessageTools.parseVid(info.extra);
                                                            int inviteType = MessageTools.parseLetterCount(info.extra);
                                                            InviteVcallReport.reportInvite(info.sid, videoId, AccountManager.getInstance().getUserId(), 0,
                                                                    0, 0, 0, 7, 0, inviteType);
                                                            break;
                                                        }
                                                    default:
                                                        switch (viewType) {
                                                            case 538:
                                                                {
                                                                    // Family upgrade notice. The level parsed from extra
                                                                    // picks the icon and is passed to the click
                                                                    // listener.
                                                                    int familyLevel = GroupMsg.getLevel(info.extra);
                                                                    GroupReport.reportFamilyClick(this.userInfo.userId, familyLevel, 1, 1);
                                                                    holder.hostHeadImage.loadImageUrl(ServerImageUtils.getImageUrl(FamilyPrivilegeConfig.getLevelIconName(familyLevel)),
                                                                            0);
                                                                    String string = BloodEyeApplication.getInstance()
                                                                            .getString(R.string.family_upgrade_msg_content);
                                                                    holder.hostDescText.setText(string);
                                                                    holder.rootView.setOnClickListener(new LetterChatAdapterFamilySortClickListener(this,
                                                                            familyLevel));
                                                                    break;
                                                                }
                                                            case 539:
                                                                try {
                                                                    // Daily report with up to three top users. An array
                                                                    // of three or two fills that many slots. Any other
                                                                    // length, including one, shows only the first slot,
                                                                    // and an empty array ends in the catch, which hides
                                                                    // all three slots.
                                                                    JSONObject object = new JSONObject(info.extra);
                                                                    rankDay = object.optString("rank_day");
                                                                    JSONArray array = object.optJSONArray("top_users");
                                                                    if (array != null) {
                                                                        if (array.length() == 3) {
                                                                            holder.userLayout1.setVisibility(View.VISIBLE);
                                                                            holder.userLayout2.setVisibility(View.VISIBLE);
                                                                            holder.userLayout3.setVisibility(View.VISIBLE);
                                                                            String firstFace = array.optJSONObject(0)
                                                                                    .optString("face");
                                                                            String secondFace = array.optJSONObject(1)
                                                                                    .optString("face");
                                                                            String thirdFace = array.optJSONObject(2)
                                                                                    .optString("face");
                                                                            String firstName = array.optJSONObject(0)
                                                                                    .optString("name");
                                                                            String secondName = array.optJSONObject(1)
                                                                                    .optString("name");
                                                                            String thirdName = array.optJSONObject(2)
                                                                                    .optString("name");
                                                                            holder.nameText2.setText(secondName);
                                                                            holder.nameText1.setText(firstName);
                                                                            holder.nameText3.setText(thirdName);
                                                                            holder.headImage2.loadImageUrl(secondFace, R.drawable.default_icon);
                                                                            holder.headImage1.loadImageUrl(firstFace, R.drawable.default_icon);
                                                                            holder.headImage3.loadImageUrl(thirdFace, R.drawable.default_icon);
                                                                        } else if (array.length() == 2) {
                                                                            holder.userLayout3.setVisibility(View.GONE);
                                                                            holder.userLayout1.setVisibility(View.VISIBLE);
                                                                            holder.userLayout2.setVisibility(View.VISIBLE);
                                                                            String firstFace = array.optJSONObject(0)
                                                                                    .optString("face");
                                                                            String secondFace = array.optJSONObject(1)
                                                                                    .optString("face");
                                                                            String firstName = array.optJSONObject(0)
                                                                                    .optString("name");
                                                                            String secondName = array.optJSONObject(1)
                                                                                    .optString("name");
                                                                            holder.nameText2.setText(secondName);
                                                                            holder.nameText1.setText(firstName);
                                                                            holder.headImage2.loadImageUrl(secondFace, R.drawable.default_icon);
                                                                            holder.headImage1.loadImageUrl(firstFace, R.drawable.default_icon);
                                                                        } else {
                                                                            holder.userLayout2.setVisibility(View.GONE);
                                                                            holder.userLayout3.setVisibility(View.GONE);
                                                                            holder.userLayout1.setVisibility(View.VISIBLE);
                                                                            String firstFace = array.optJSONObject(0)
                                                                                    .optString("face");
                                                                            String firstName = array.optJSONObject(0)
                                                                                    .optString("name");
                                                                            holder.nameText1.setText(firstName);
                                                                            holder.headImage1.loadImageUrl(firstFace, R.drawable.default_icon);
                                                                        }
                                                                    }
                                                                } catch (Exception e1) {
                                                                    e1.printStackTrace();
                                                                    holder.userLayout1.setVisibility(View.GONE);
                                                                    holder.userLayout2.setVisibility(View.GONE);
                                                                    holder.userLayout3.setVisibility(View.GONE);
                                                                }
                                                                // Reported and wired on every bind, even when
                                                                // parsing failed.
                                                                GroupReport.reportFamilyChat(this.userInfo.userId, "", this.userInfo.role, 9, 1, 0, 0);
                                                                holder.rootView.setOnClickListener(new LetterChatAdapterFamilyDailyClickListener(this));
                                                                bindTimeText(holder.dateText, info);
                                                                break;
                                                            case 540:
                                                                // Activity card outside chatType 2 chats. Type 39
                                                                // shows the card area in place of the plain text.
                                                                if (holder != null && info != null) {
                                                                    bindSubtitle(holder, info);
                                                                    bindTextContent(holder.contentText, info);
                                                                    bindAvatarActions(holder, info);
                                                                    bindContentVisibility(holder, info);
                                                                    bindActivityCard(holder.otherContentLayout, info);
                                                                }
                                                                bindTimeText(holder.dateText, info);
                                                                break;
                                                            case 541:
                                                                break groupCardCase;
                                                            case 542:
                                                                break shareCase;
                                                            default:
                                                                switch (viewType) {
                                                                    case 768:
                                                                        // Plain system notice that shows only the row's
                                                                        // content.
                                                                        holder.sysNoticeText.setText(info.content);
                                                                        break;
                                                                    case 769:
                                                                        // First-chat header. The edit button opens the group
                                                                        // edit page, removes this row by the index and
                                                                        // position of this bind, and hides it at once so it
                                                                        // disappears before the list animates.
                                                                        holder.groupAvatar.setImageUrl(this.userInfo.icon,
                                                                                R.drawable.chat_msg_head_default);
                                                                        holder.perfectInfoText.setOnClickListener(new View.OnClickListener() {
                                                                            @Override
                                                                            public void onClick(View view) {
                                                                                GroupInfoEditActivity.launch((Activity) LetterChatAdapter.this.context,
                                                                                        LetterChatAdapter.this.userInfo.userId, 203);
                                                                                LetterChatAdapter.this.chatInfos.remove(index);
                                                                                holder.rootLayout.setVisibility(View.GONE);
                                                                                LetterChatAdapter.this.notifyItemRemoved(position);
                                                                            }
                                                                        });
                                                                        break;
                                                                    case 770:
                                                                        // Video system row in chatType 2 chats. The whole
                                                                        // item opens its skip target.
                                                                        holder.avatar.setLabelSize(iconSize, iconSize);
                                                                        holder.avatar.setVirefiedType(3);
                                                                        holder.avatar.setImageResource(MessageConst.getIconRes(info.sid));
                                                                        // rectImageAndText and its skipInfo must be present for type
                                                                        // 770 rows, because they are dereferenced without
                                                                        // checks.
                                                                        holder.videoCaptureImage.loadImage(info.rectImageAndText.image, 0, null);
                                                                        holder.titleText.setText(info.rectImageAndText.title);
                                                                        holder.giftSkipText.setText(info.rectImageAndText.skipInfo.text + " >");
                                                                        bindTimeText(holder.dateText, info);
                                                                        holder.itemView.setOnClickListener(new LetterChatAdapterSysSkipClickListener(this,
                                                                                info));
                                                                        break;
                                                                    case 771:
                                                                        bindTimeText(holder.dateText, info);
                                                                        // Activity start in a system chat. A show event for
                                                                        // message type 40 is reported on each bind.
                                                                        bindFamilyActivity(holder, info);
                                                                        reportKewlMessage(40, 1, 0);
                                                                        bindAvatarActions(holder, info);
                                                                        holder.avatar.setVirefiedType(3);
                                                                        holder.avatar.showResource(MessageConst.getIconRes(info.sid));
                                                                        break;
                                                                    case 772:
                                                                        bindTimeText(holder.dateText, info);
                                                                        // Activity end in a system chat, with the same
                                                                        // avatar setup as 771.
                                                                        bindFamilyActivityEnd(holder, info);
                                                                        bindAvatarActions(holder, info);
                                                                        holder.avatar.setVirefiedType(3);
                                                                        holder.avatar.showResource(MessageConst.getIconRes(info.sid));
                                                                        break;
                                                                    default:
                                                                        break;
                                                                }
                                                                break;
                                                        }
                                                        break;
                                                }
                                                break bind;
                                        }
                                        // Shared tail for 269 and 542: name and avatar, time, then
                                        // the activity card with participant avatars.
                                        bindCompactItem(holder, info);
                                        bindTimeText(holder.dateText, info);
                                        bindFamilyActivityWithStats(holder, info);
                                        break;
                                    }
                                    // Shared tail for 268 and 541, which reports a family-chat
                                    // show event (13) before binding the activity card.
                                    GroupReport.reportFamilyChat(this.userInfo.userId, AccountManager.getInstance().getUserId(), this.userInfo.role, 13, 1, 0, 0);
                                    bindCompactItem(holder, info);
                                    bindTimeText(holder.dateText, info);
                                    bindFamilyActivity(holder, info);
                                    break;
                                }
                                // Shared tail for 267 and 525: name and avatar, time, and a bonus
                                // area that opens the red-packet listener for this row.
                                bindCompactItem(holder, info);
                                bindTimeText(holder.dateText, info);
                                holder.bonusLayout.setOnClickListener(new LetterChatAdapterRedPacketClickListener(this, info));
                                break;
                        }
                    } else {
                        // Own call invite (view type 273). videoId is parsed from extra for the
                        // tap handler.
                        info.videoId = MessageTools.parseVid(info.extra);
                        String face = info.face;
                        holder.roundPicture.loadImageUrl(face, R.drawable.chat_pic_bg);
                        holder.contentText.setText(info.content);
                        if (TextUtils.isEmpty(info.content)) {
                            info.content = "";
                        }
                        bindContentClick(holder.viewType, holder.contentLayout, info, false);
                        bindCompactItem(holder, info);
                        bindTimeText(holder.dateText, info);
                    }
                } else {
                    // Own thanks gift (view type 272). The title rule matches the incoming case
                    // 528.
                    MessageTools.ThanksMsg msg = MessageTools.parseThanksMsg(info.extra);
                    if (msg != null && msg.type == 2) {
                        holder.contentTitleText.setTextSize(0.0F);
                        holder.contentTitleText.setVisibility(View.INVISIBLE);
                    } else {
                        holder.contentTitleText.setTextSize(14.0F);
                        holder.contentTitleText.setVisibility(View.VISIBLE);
                    }
                    String coverUrl = msg != null ? msg.coverUrl : imageUrl;
                    holder.roundPicture.loadImageUrl(coverUrl, R.drawable.chat_pic_bg);
                    if (TextUtils.isEmpty(info.content)) {
                        info.content = "";
                    }
                    holder.contentText.setText(info.content);
                    holder.avatar.setImageUrl(this.selfAccount.face, R.drawable.default_icon);
                    holder.avatar.setLabelSize(iconSize, iconSize);
                    holder.avatar.setVirefiedImg(this.selfAccount.wornBadge);
                    bindContentClick(holder.viewType, holder.contentLayout, info, false);
                    updateStatusView(holder, info);
                    bindTimeText(holder.dateText, info);
                }
            } else {
                // Peer profile header (view type 2). Avatar, flag and verify type come from the
                // peer userInfo, while the name and level come from the row. The level image is
                // hidden when no icon exists for the level (-1).
                int size = DimenUtils.dpToPx(16.0F);
                holder.avatar.setLabelSize(size, size);
                holder.avatar.setVirefiedType(this.userInfo.verifyType);
                holder.avatar.setOnClickListener(new LetterChatAdapterAvatarClickListener(this, info));
                holder.avatar.setImageUrl(this.userInfo.icon, R.drawable.default_icon);
                holder.countryFlagImage.setImageBitmap(Commons.getCountryFlag(this.userInfo.countryCode));
                holder.profileDescText.setText("");
                holder.userNameText.setText(info.uname);
                int levelRes = UserUtils.getAnchorLevelIcon(info.level);
                if (levelRes != -1) {
                    holder.levelBgImage.setVisibility(View.VISIBLE);
                    holder.levelBgImage.setImageResource(levelRes);
                } else {
                    holder.levelBgImage.setVisibility(View.GONE);
                }
                bindProfileTags(holder.profileTagLayout, info);
            }
            // Only rows of chatType 2 chats are cached, and only after they were bound, so
            // cachedInfos holds rows that have been on screen.
            if (this.chatType == 2) {
                addPendingInfo(info);
            }
        }
    }

    // 移除待发送的消息并重新发送
    public final void removePendingItem() {
        //数据是否可用
        if (chatInfos == null) {
            return;
        }
        //是否没有待发送的数据
        if (pendingInfo == null) {
            return;
        }
        if (clickedIndex == -1) {
            return;
        }
        if (clickedRow == -1) {
            return;
        }
        //移除在消息队列中的消息
        chatInfos.remove(clickedIndex);
        notifyItemRemoved(clickedRow);
        // The letter is built from the pending row's ids, extra and content. sendLetterMessage
        // drops it when any id or the extra is empty, but the row has already been removed by
        // then.
        sendLetterMessage(pendingInfo.rid, pendingInfo.sid, pendingInfo.extra, pendingInfo.content, pendingInfo.localTime);
        // The three fields are reset only after the send, so a second call does nothing.
        pendingInfo = null;
        clickedIndex = -1;
        clickedRow = -1;
    }

    /**
     * Builds a LetterMsg and hands it to DataController. An empty receiver id, sender id or extra
     * ends the call without sending; empty content is allowed.
     */
    private static void sendLetterMessage(String rid, String sid, String extra, String content, long localTime) {
        if (TextUtils.isEmpty(rid)) {
            return;
        }
        if (TextUtils.isEmpty(sid)) {
            return;
        }
        if (TextUtils.isEmpty(extra)) {
            return;
        }
        LetterMsg letterMsg = new LetterMsg();
        letterMsg.rid = rid;
        letterMsg.sid = sid;
        letterMsg.content = content;
        letterMsg.localTime = localTime;
        letterMsg.extra = extra;
        DataController.getInstance().sendBaseMsg(letterMsg);
    }

    /**
     * Adds a local type 42 row carrying giftInfo before the tail marker and scrolls to it. It
     * stops when the cloud switch reads 0 (the default 1 keeps it on), when either id is empty,
     * when canSendGift is false, or when no gift is known.
     */
    public final void addGiftMessage(String rid, String sid, String content, String severTime) {
        boolean closeGiftWhenFirstSend = CloudConfigExtra.getInt("section_first_gift_guide", "key_first_gift_guide", 1) == 0;
        if (closeGiftWhenFirstSend) {
            return;
        }
        if (TextUtils.isEmpty(rid)) {
            return;
        }
        if (TextUtils.isEmpty(sid)) {
            return;
        }
        if (!canSendGift) {
            return;
        }
        if (giftInfo == null) {
            return;
        }

        try {
            String extra = serializeGift(giftInfo);
            LetterChatInfo info = new LetterChatInfo();
            info.rid = rid;
            info.sid = sid;
            info.type = 42;
            info.content = content;
            info.extra = extra;
            // A severTime that is not numeric throws here and is caught below, so no row is added
            // and canSendGift stays true.
            info.severTime = Long.parseLong(severTime);
            info.localTime = System.currentTimeMillis();

            LetterMsg letterMsg = new LetterMsg();
            letterMsg.sid = sid;
            letterMsg.rid = rid;
            letterMsg.content = content;
            letterMsg.type = 42;
            letterMsg.localTime = System.currentTimeMillis();
            letterMsg.time = String.valueOf(severTime);
            letterMsg.extra = extra;
            letterMsg.bindUser(userInfo, false);

            // size() - 1 places the row just before the tail marker, making it the newest message.
            chatInfos.add(chatInfos.size() - 1, info);
            notifyDataSetChanged();
            scrollAfterLayout();

            // Cleared only after a successful add, so each enabling adds one gift row.
            canSendGift = false;
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads every field through optString and then parses it, so values written either as strings
     * or as JSON numbers are accepted. gold and diamondAdd must be integers and expAdd a decimal.
     * A JSON syntax error returns the GiftV2 created before parsing, with no fields set.
     */
    private static GiftV2 parseGift(String json) {
        GiftV2 gift = null;
        try {
            gift = new GiftV2();
            JSONObject ret = new JSONObject(json);

            gift = new GiftV2();
            gift.id = ret.optString("id");
            gift.gold = Integer.parseInt(ret.optString("gold"));
            gift.name = ret.optString("name");
            gift.img = ret.optString("img");
            gift.expAdd = Double.parseDouble(ret.optString("expAdd"));
            gift.diamondAdd = Integer.parseInt(ret.optString("diamondAdd"));


        } catch (JSONException e) {
            e.printStackTrace();
        }
        return gift;
    }

    /**
     * Writes gold as a string and expAdd and diamondAdd as JSON numbers, all of which parseGift
     * reads back. Example: gold 10, expAdd 1.5 and diamondAdd 3 are stored as "10", 1.5 and 3 and
     * parse back to the same values.
     */
    private static String serializeGift(GiftV2 gift) {
        JSONObject object = new JSONObject();
        try {
            object.put("id", gift.id);
            object.put("gold", String.valueOf(gift.gold));
            object.put("name", gift.name);
            object.put("img", gift.img);

            object.put("expAdd", gift.expAdd);
            object.put("diamondAdd", gift.diamondAdd);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return object.toString();
    }

    /**
     * Fills an activity-start card from extra1. When extra1 does not parse nothing is changed, so
     * a recycled holder keeps its old content. The background falls back to a default drawable
     * when the image fails to load.
     */
    private void bindFamilyActivity(LetterChatViewHolder holder, final LetterChatInfo info) {
        final FamilyActBo bo = FamilyActBo.parseFromJson(info.extra1);
        if(bo != null){
            holder.titleText.setText(bo.title);
            holder.activityTimeText1.setText(bo.startDate);
            holder.activityTimeText2.setText(bo.startTime);
            holder.activityTimeText3.setText(bo.endDate);
            holder.activityTimeText4.setText(bo.endTime);
            holder.contentText.setText(R.string.family_activity);
            // In a userType 2 chat the group name is shown as a mention and the nickname is
            // hidden. In other chats the nickname stays visible.
            if(holder.atUserText != null && userInfo.userType == 2){
                holder.atUserText.setVisibility(View.VISIBLE);
                holder.atUserText.setText("@"+bo.groupName);
            }
            if(holder.nickText != null){
                if(userInfo.userType == 2){
                    holder.nickText.setVisibility(View.GONE);
                }else {
                    holder.nickText.setVisibility(View.VISIBLE);
                }

            }

            Commons.loadImageCached(bo.bgUrl, new ImageUtils.LoadImageCallback() {
                @Override
                public void onLoaded(String imageUri, View view, Bitmap bitmap) {
                    holder.actBackView.setBackground(new BitmapDrawable(BloodEyeApplication.getInstance().getResources(), bitmap));
                }

                @Override
                public void onLoadFailed(String imageUri, View view, FailReason failReason) {
                    holder.actBackView.setBackgroundResource(R.drawable.bg_familyact_default2);
                }
            });

            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Example: in a userType 2 chat the page URL is built from bo.groupId, and in
                    // any other chat from the peer's user id. The reported click event also
                    // differs between the two.
                    String url = FamilyPrivilegeConfig.buildActiveViewUrl(userInfo.userType == 2?bo.groupId:userInfo.userId, bo.actId);
                    ActivityAct.launchWithUrl(context, url, false);
                    // report
                    if(userInfo.userType == 2) {
                        GroupReport.reportFamilyChat(userInfo.userId, AccountManager.getInstance().getUserId(), userInfo.role, 13, 2, 0, 0);
                    } else{
                        reportKewlMessage(40, 2, 0);
                    }
                }
            });

        }
    }

    /**
     * Like bindFamilyActivity, but it also shows three participant avatars, always builds the page
     * URL from the peer id, and reports both the show event (14, 1) and the click event (14, 2).
     */
    private void bindFamilyActivityWithStats(LetterChatViewHolder holder, final LetterChatInfo info) {
        final FamilyActBo bo = FamilyActBo.parseFromJson(info.extra1);
        if(bo != null){
            holder.titleText.setText(bo.title);
            holder.activityTimeText1.setText(bo.startDate);
            holder.activityTimeText2.setText(bo.startTime);
            holder.activityTimeText3.setText(bo.endDate);
            holder.activityTimeText4.setText(bo.endTime);

            holder.actUserAvatar1.displayImage(bo.headImg1, R.drawable.default_icon);
            holder.actUserAvatar2.displayImage(bo.headImg2, R.drawable.default_icon);
            holder.actUserAvatar3.displayImage(bo.headImg3, R.drawable.default_icon);
            holder.contentText.setText(R.string.family_activity);

            Commons.loadImageCached(bo.bgUrl, new ImageUtils.LoadImageCallback() {
                @Override
                public void onLoaded(String imageUri, View view, Bitmap bitmap) {
                    holder.actBackView.setBackground(new BitmapDrawable(BloodEyeApplication.getInstance().getResources(), bitmap));
                }

                @Override
                public void onLoadFailed(String imageUri, View view, FailReason failReason) {
                    holder.actBackView.setBackgroundResource(R.drawable.bg_familyact_default2);
                }
            });
            // report
            GroupReport.reportFamilyChat(userInfo.userId, AccountManager.getInstance().getUserId(), userInfo.role, 14, 1, 0, 0);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String url = FamilyPrivilegeConfig.buildActiveViewUrl(userInfo.userId, bo.actId);
                    ActivityAct.launchWithUrl(context, url, false);
                    // report
                    GroupReport.reportFamilyChat(userInfo.userId, AccountManager.getInstance().getUserId(), userInfo.role, 14, 2, 0, 0);
                }
            });

        }
    }
    /**
     * Activity-end card. The current user's nickname appears as both the mention and the name, and
     * the rank data in extra1 gives the number icon and text. A show event for type 41 is reported
     * on each bind where the data parses.
     */
    private void bindFamilyActivityEnd(LetterChatViewHolder holder, final LetterChatInfo info) {
        holder.familyEndNameText.setText("@"+AccountManager.getInstance().getCurrentAccount().nickname);
        holder.actNameText.setText(AccountManager.getInstance().getCurrentAccount().nickname);
        final FamilyActBo bo = FamilyActBo.parseRankFromJson(info.extra1);
        if(bo != null){
            holder.actEndImage.displayImage(bo.numberIconUrl, 0);
            holder.actNumberText.setText(FamilyActBo.getEndNumberText(bo.rank));
            holder.titleText.setText(R.string.family_activity_end);
            holder.contentText.setText(bo.title);
            Commons.loadImageCached(bo.bgUrl, new ImageUtils.LoadImageCallback() {
                @Override
                public void onLoaded(String imageUri, View view, Bitmap bitmap) {
                    holder.actBackView.setBackground(new BitmapDrawable(BloodEyeApplication.getInstance().getResources(), bitmap));
                }

                @Override
                public void onLoadFailed(String imageUri, View view, FailReason failReason) {
                    holder.actBackView.setBackgroundResource(R.drawable.bg_familyact_default2);
                }
            });
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String url = FamilyPrivilegeConfig.buildWinnerUrl(bo.groupId, bo.actId);
                    ActivityAct.launchWithUrl(context, url, false);
                    reportKewlMessage(41, 2, 0);
                }
            });
            reportKewlMessage(41, 1, 0);

        }
    }

    private static void bindTransSwitchTip(LetterChatViewHolder holder, LetterChatInfo info) {
        if (holder == null || holder.transOffTipText == null ||info ==null) {
            return;
        }

        // LinkMovementMethod lets the links in the string resource respond to taps.
        holder.transOffTipText.setMovementMethod(LinkMovementMethod.getInstance());
        holder.transOffTipText.setText(R.string.letter_trans_switch_off_tip_new);
    }

    /**
     * Runs an invite's display by state: 1 waits with a countdown, 0 shows the invalid mask, and 2
     * shows the matched mask. The holder's old timer is cancelled first, because a recycled holder
     * may still be counting for a different row. extra1 must hold a parsable invite, since its
     * state is read at once.
     */
    private void bindGameInvite(final LetterChatViewHolder holder, final LetterChatInfo info) {
        final MessageTools.GameInviteMsg gameInvite = MessageTools.parseGameInviteMsg(info.extra1);

        if (holder.countDownTimer != null) {
            holder.countDownTimer.cancel();
        }

        if (gameInvite.state == 1) {
            // 发送中
            if (info.postionType == 1) {
                // Incoming pending invites become tappable with the theme's selectable background,
                // and the tap goes to the confirm request through bindContentClick.
                bindContentClick(holder.viewType, holder.contentLayout, info, false);

                TypedValue outValue = new TypedValue();
                context.getTheme().resolveAttribute(android.R.attr.selectableItemBackground, outValue, true);
                holder.contentLayout.setBackgroundResource(outValue.resourceId);
            }

            long current = System.currentTimeMillis();
            // expire is compared with the wall clock in milliseconds. A past value marks the
            // invite 0 and passes the updated row to DataController.sendRequest with code 69, and
            // no timer is started.
            if (gameInvite.expire < current) {
                // 已经过期了
                gameInvite.state = 0;
                info.extra1 = MessageTools.gameInviteToJson(gameInvite);
                DataController.getInstance().sendRequest(info, 69);
            } else { // 有机会开启匹配
                // Ticks once a second until expire. Example: 45,300 ms left shows "45S" first and
                // then counts down.
                holder.countDownTimer = new CountDownTimer(gameInvite.expire - current, 1000) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (info.postionType == 0) {
                            if (!seenIds.contains(gameInvite.gameId) && !hasMore2) {
                                seenIds.add(gameInvite.gameId);
                            }
                            if (hasMore2) {
                                holder.countDownTimer.cancel();
                            }
                        }

                        holder.counterText.setText((millisUntilFinished / 1000) + "S");
                    }

                    @Override
                    public void onFinish() {
                        // 结束后邀请过期
                        MessageTools.GameInviteMsg gameInviteMsg = MessageTools.parseGameInviteMsg(info.extra1);
                        // extra1 is parsed again here instead of reusing gameInvite, so a state
                        // changed after binding (for example to 2 by resetGameInvitesExcept) is
                        // respected and not expired.
                        if (info.postionType == 0) {
                            if (seenIds.contains(gameInviteMsg.gameId)) {
                                seenIds.remove(gameInviteMsg.gameId);
                            }
                        }
                        // Only a still pending invite is expired. It is reported with event 5,
                        // saved with code 69, and then all rows are rebound.
                        if (gameInviteMsg.state == 1) {
                            gameInviteMsg.state = 0;
                            info.extra1 = MessageTools.gameInviteToJson(gameInviteMsg);
                            GameMatchReporter.report((byte) 9, 5, gameInviteMsg.gameId);
                            DataController.getInstance().sendRequest(info, 69);
                            notifyDataSetChanged();
                        }
                    }
                }.start();
                // Keyed by the holder's identity, so the next bind of this holder overwrites the
                // entry.
                countDownTimers.put(System.identityHashCode(holder), holder.countDownTimer);
            }

            holder.counterText.setVisibility(View.VISIBLE);
            holder.maskView.setVisibility(View.GONE);

            if (info.postionType == 0) {
                holder.gameStateText.setTextColor(context.getResources().getColor(R.color.topic_tab_text_color_normal));
                holder.gameStateText.setText(R.string.message_game_wait);
            } else {
                holder.gameStateText.setTextColor(context.getResources().getColor(R.color.white));
                holder.gameStateText.setText(R.string.message_game_accept);
            }
            // The row that matches lastInfo shows the waiting-for-rival text in place of the usual
            // state text.
            if (isLastInfo(info)) {
                holder.gameStateText.setText(R.string.match_dlg_result_wait_rival);
            }

        } else if (gameInvite.state == 0) {
            if (holder.countDownTimer != null) {
                holder.countDownTimer.cancel();
            }
            // An invalid invite is dropped from seenIds. A matched invite (state 2) clears the
            // whole set.
            seenIds.remove(gameInvite.gameId);

            holder.counterText.setVisibility(View.GONE);
            holder.maskView.setVisibility(View.VISIBLE);
            holder.gameStateText.setText(R.string.message_game_invalid);

        } else if (gameInvite.state == 2) {
            if (holder.countDownTimer != null) {
                holder.countDownTimer.cancel();
            }
            seenIds.clear();

            holder.gameStateText.setText(R.string.message_game_matched);
            holder.maskView.setVisibility(View.VISIBLE);
            holder.counterText.setVisibility(View.GONE);
        }
    }

    /**
     * Fills a profile card. Own cards use selfAccount. Other cards use the peer userInfo, or the
     * cached sender when no peer is set, and the method returns without binding when neither
     * exists. Follower and following counts come from the card message, which is an empty one when
     * extra does not parse.
     */
    private void bindCardMessage(LetterChatViewHolder holder, LetterChatInfo info, boolean isMycard) {
        MessageTools.CardMsg cardMsg = MessageTools.parseCardMsg(info.extra);
        if (cardMsg == null) {
            cardMsg = new MessageTools.CardMsg();
        }
        // accountInfo is built for each card: your own card uses selfAccount, others the sender.
        AccountInfo accountInfo;
        if (isMycard) {
            accountInfo = selfAccount;
        } else {
            UserInfo user = userInfo == null ? userInfoMap.get(info.sid) : userInfo;
            if (user == null) {
                return;
            }
            accountInfo = new AccountInfo();
            accountInfo.cover = user.icon;
            accountInfo.userId = user.userId;
            accountInfo.nickname = user.userNickName;
            // The level is carried in createTime and read back when choosing the level bitmap.
            accountInfo.createTime = user.level;
            accountInfo.sex = "" + user.userSex;
            accountInfo.age = "" + user.age;
            accountInfo.showDistance = false;
        }
        holder.avatar.displayImage(accountInfo.cover, R.drawable.chat_msg_head_default);
        holder.contentText.setText(context.getResources().getString(R.string.view_his_page));
        holder.nicknameText.setText(accountInfo.nickname);
        int genderVal = AccountInfo.getGenderIcon(accountInfo.sex, 3);

        if (genderVal != -1) {
            holder.genderImage.setVisibility(View.VISIBLE);
            holder.genderImage.setImageResource(genderVal);
        } else {
            holder.genderImage.setVisibility(View.GONE);
        }
        UIUtil.setGenderBackground(holder.genderAgeLayout, accountInfo.sex);
        if (accountInfo.age != null && !TextUtils.isEmpty(accountInfo.age)) {
            holder.ageText.setText(accountInfo.age);
        }
        holder.levelText.setVisibility(View.VISIBLE);
        holder.levelText.setBackground(new BitmapDrawable(Commons.getLevelBitmap((int) accountInfo.createTime)));
        holder.levelText.setText("");
        holder.fansText.setText("" + cardMsg.followerCount);
        holder.followText.setText("" + cardMsg.followingCount);
        StringBuffer addressString;
        String addressShow;

        // showDistance is false on accounts built here, so other people's cards always take the
        // address branch below.
        if (accountInfo.showDistance) {
            holder.addressLayout.setVisibility(View.VISIBLE);
            holder.addressText.setText(context.getString(R.string.nearby_header_location_unknown));
        } else {
            addressString = new StringBuffer();
            if (cardMsg.addr != null && !TextUtils.isEmpty(cardMsg.addr)) {
                addressShow = "";
                // Keeps the text after the first comma, which must not be at index 0. Example:
                // "A,Springfield" gives "Springfield". Text longer than 15 characters is cut to 15
                // characters followed by "...".
                if (cardMsg.addr.indexOf(",") > 0 && cardMsg.addr.length() > cardMsg.addr.indexOf(",")) {
                    addressShow = cardMsg.addr.substring(cardMsg.addr.indexOf(",") + 1);
                }
                if (addressShow != null) {
                    if (addressShow.length() > 15) {
                        addressString.append(addressShow.substring(0, 15) + "...");
                    } else {
                        addressString.append(addressShow);
                    }
                }
                // 0.0 or 404.0 in either coordinate counts as missing and replaces the whole
                // address with the unknown-location text. Own cards add 0km. Other cards add the
                // distance from the last known location, joined with a comma, for example
                // "Springfield, 3.5km", and add nothing when no location is known.
                if (cardMsg.lat != 0.0 && cardMsg.lat != 404.0 && cardMsg.lon != 0.0 && cardMsg.lon != 404.0) {
                    if (accountInfo.userId != null && accountInfo.userId.equals(AccountManager.getInstance().getUserId())) {
                        if (addressString.length() > 0) {
                            addressString.append(", ");
                        }
                        addressString.append("0km");
                    } else {
                        Location location = LocationUtil.getInstance().lastLocation;
                        if (location != null) {
                            double distance = LocationUtil.distanceKm(cardMsg.lon, cardMsg.lat, location.getLongitude(), location.getLatitude());
                            if (addressString.length() > 0) {
                                addressString.append(", ");
                            }
                            addressString.append(distance + "km");
                        }
                    }
                } else {
                    addressString = new StringBuffer(context.getString(R.string.nearby_header_location_unknown));
                }
            } else {
                addressString.append(context.getString(R.string.nearby_header_location_unknown));
            }
            if (addressString.length() > 0) {
                holder.addressLayout.setVisibility(View.VISIBLE);
                holder.addressText.setText(addressString);
            }
        }
        // The uid is copied into a local for use by the click handler.
        final String uid = accountInfo.userId;
        // A tap on the text opens the card owner's page with video.
        holder.contentText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnchorAct.startWithVideo(context, uid, null, 0, true);
            }
        });
    }

    /**
     * Styles a share row by type. 1048585 and 1048589 get the live badge and white text, and set
     * the activity's sessionKid to 1. 1048587 and 1048588 get the replay badge with a duration,
     * and 1048597 gets no badge but a duration. Other types keep the holder's earlier styling, and
     * videoLength must be numeric when present.
     */
    private void bindMessageStatus(LetterChatViewHolder holder, LetterChatInfo letterChatInfo, MessageTools.LiveMsg liveMsg) {
        if (holder != null && letterChatInfo != null) {
            if (letterChatInfo.type == 1048585 || letterChatInfo.type == 1048589) {
                holder.liveStatusText.setTextColor(Color.WHITE);
                holder.liveStatusText.setText(R.string.video_live_flag);
                holder.liveStatusText.setBackgroundResource(R.drawable.bg_anchor_live);
                holder.contentLayout.setBackgroundResource(R.drawable.chat_msg_left_share_bg);
                holder.contentText.setTextColor(Color.WHITE);
                holder.watchNumText.setTextColor(Color.WHITE);
                if (liveMsg != null) {
                    holder.watchNumText.setText(liveMsg.watchNum);
                }
                holder.liveTimeText.setVisibility(View.GONE);
                holder.watchNumText.setVisibility(View.GONE);
                ((LetterChatAct) context).sessionKid = 1;
            } else if (letterChatInfo.type == 1048587 || letterChatInfo.type == 1048588) {
                holder.liveStatusText.setTextColor(Color.rgb(51, 51, 51));
                holder.liveStatusText.setText(R.string.video_replay_flag);
                holder.liveStatusText.setBackgroundResource(R.drawable.bg_item_replay);
                holder.contentLayout.setBackgroundResource(R.drawable.chat_msg_left_normal_bg);
                holder.contentText.setTextColor(Color.BLACK);
                holder.watchNumText.setTextColor(context.getResources().getColor(R.color.letter_chat_time_color));
                holder.liveTimeText.setTextColor(context.getResources().getColor(R.color.letter_chat_time_color));
                if (liveMsg != null) {
                    holder.watchNumText.setText(liveMsg.watchNum);
                    if (!TextUtils.isEmpty(liveMsg.videoLength)) {
                        holder.liveTimeText.setText(UTCTimeHelper.formatDuration(Long.parseLong(liveMsg.videoLength)));
                    }
                }
                holder.liveTimeText.setVisibility(View.VISIBLE);
            } else if (letterChatInfo.type == 1048597) {
                // 视频
                holder.liveStatusText.setVisibility(View.GONE);
                holder.contentLayout.setBackgroundResource(R.drawable.chat_msg_left_normal_bg);
                holder.contentText.setTextColor(Color.BLACK);
                holder.watchNumText.setTextColor(context.getResources().getColor(R.color.letter_chat_time_color));
                holder.liveTimeText.setTextColor(context.getResources().getColor(R.color.letter_chat_time_color));
                if (liveMsg != null) {
                    holder.watchNumText.setText(liveMsg.watchNum);
                    if (!TextUtils.isEmpty(liveMsg.videoLength)) {
                        holder.liveTimeText.setText(UTCTimeHelper.formatDuration(Long.parseLong(liveMsg.videoLength)));
                    }
                }
                holder.liveTimeText.setVisibility(View.VISIBLE);
            }
        }
    }


    /**
     * Sizes the upload overlay to the picture's measured size, with each side capped at 140 dp. It
     * returns true only when both sides are positive, and callers show the overlay only then;
     * before layout the measured size is 0. Example at 3 px per dp: a 600x300 picture gives
     * 420x300.
     */
    final boolean fitImageView(LetterChatViewHolder holder) {
        if (holder != null && holder.contentPicture != null && holder.progressLayout != null) {
            int width = holder.contentPicture.getMeasuredWidth();
            int height = holder.contentPicture.getMeasuredHeight();
            int max = com.cm.common.common.DimenUtils.dpToPx(context, 140.0F);

            if (width > max) {
                width = max;
            }

            if (height > max) {
                height = max;
            }

            holder.progressLayout.setLayoutParams(new RelativeLayout.LayoutParams(width, height));
            if (width > 0 && height > 0) {
                return true;
            }
        }

        return false;
    }
    /**
     * Sets the tap action for the content area. Picture rows (258 and 514) open the gallery. Other
     * rows check the message type first, so live, replay and video shares take priority over the
     * view-type checks that follow. z also routes long presses to contentClickListener.
     */
    private void bindContentClick(final int type, final RelativeLayout view, final LetterChatInfo letterChatInfo, boolean z) {
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (type) {
                case 258:
                    LetterChatAdapter.handleContentClick(LetterChatAdapter.this, letterChatInfo, view);
                    break;
                case 514:
                    LetterChatAdapter.handleContentClick(LetterChatAdapter.this, letterChatInfo, view);
                    break;
                default:
                    // 1048588 is additionally marked with access_status(1, 2) before the player
                    // opens.
                    if (letterChatInfo.type == 1048585 || letterChatInfo.type == 1048589 || letterChatInfo.type == 1048588) {
                        //播放视频(直播或者回放)
                        if (letterChatInfo.videoId != null) { //视频ID
                            VideoDataInfo itemData = new VideoDataInfo("");
                            itemData.infoProxy.access_vid(letterChatInfo.videoId, 2);
                            if (letterChatInfo.type == 1048588) {
                                itemData.infoProxy.access_status(1, 2); //回播状态
                            }

                            CMVideoPlayerFragment.launch(context, null, itemData, null, null, 0, null, -1, null, null, (byte) 7, (byte) 7);
                            ((LetterChatAct) context).sessionKid = 2;
                        }
                    } else if (letterChatInfo.type == 1048587) {
                        // Opens the sender's record list. A missing nickname triggers
                        // AccountInfo.reset() first.
                        AccountInfo accountInfo = new AccountInfo();
                        accountInfo.userId = letterChatInfo.sid;
                        accountInfo.nickname = letterChatInfo.uname;
                        if (accountInfo.nickname == null) {
                            AccountInfo.reset();
                        }
                        LiveRecordActivity.start(context, 2, accountInfo);
                    } else if (letterChatInfo.type == 1048597) {
                        VideoDataInfo itemData = new VideoDataInfo("");
                        itemData.infoProxy.access_vid(letterChatInfo.videoId, 2);
                        itemData.infoProxy.access_videocapture(letterChatInfo.face, 2);
                        itemData.infoProxy.access_videosource(letterChatInfo.videoSrc, 2);
                        itemData.infoProxy.access_uface(letterChatInfo.face, 2);

                        Intent intent = new Intent();
                        intent.putExtra("extra_dynamic_comment_like", 0);

                        CMVideoPlayerFragment.launch(context, intent, itemData, null, null, 0, "0", -1, null, null,
                                (byte) 7, (byte) 7);
                    } else if (type == 259) {
                        // Own videos open the gallery only when a local path exists, and incoming
                        // videos only when a video key exists. Both also turn the loading
                        // indicator on.
                        VidInfo info = MessageTools.parseNormalVidInfo(letterChatInfo.extra1);
                        if (info != null && !TextUtils.isEmpty(info.videoPath)) {
                            LetterChatAdapter.handleContentClick(LetterChatAdapter.this, letterChatInfo, view);
                            LetterChatAdapter.setPreviewShowing(LetterChatAdapter.this, true);
                        }
                    } else if (type == 515) {
                        VidInfo info = MessageTools.parseNormalVidInfo(letterChatInfo.extra1);
                        if (info != null && !TextUtils.isEmpty(info.videoKey)) {
                            LetterChatAdapter.handleContentClick(LetterChatAdapter.this, letterChatInfo, view);
                            LetterChatAdapter.setPreviewShowing(LetterChatAdapter.this, true);
                        }
                    } else if (type == 260 || type == 516) {
                        // Voice rows toggle playback. fromHistory false records the current list
                        // size as the chaining bound.
                        LetterChatAdapter.this.toggleAudioPlay(type, letterChatInfo, false);
                    } else if (type == 518) {
                        AnchorAct.startWithVideo(context, letterChatInfo.sid, null, 0, true);
                    } else if (type == 272 || type == 528) {
                        MessageTools.ThanksMsg thanksMsg = MessageTools.parseThanksMsg(letterChatInfo.extra);
                        if (thanksMsg != null && (thanksMsg.type == 1 || thanksMsg.type == 2)) {
                            if (!TextUtils.isEmpty(thanksMsg.feedId)) {
                                VideoDataInfo itemData = new VideoDataInfo("");
                                itemData.infoProxy.access_vid(thanksMsg.feedId, 2);

                                Intent intent = new Intent();
                                CMVideoPlayerFragment.launch(context, intent, itemData, null, null, 0, "0", -1, null, null,
                                        (byte) 7, (byte) 7);
                            }
                        }
                    } else if (type == 522) {
                        // Debounced through lastClickTime, which is shared with 529 rows.
                        if (System.currentTimeMillis() - lastClickTime >= 1000L) {
                            lastClickTime = System.currentTimeMillis();
                            LetterChatAdapter.showBonusGetDialog(LetterChatAdapter.this, letterChatInfo);
                        }
                    } else if (type == 529) {
                        // Each accepted tap reports the click before opening the player. The
                        // player opens only when videoId was set while binding.
                        if (System.currentTimeMillis() - lastClickTime >= 1000L) {
                            String vid = MessageTools.parseVid(letterChatInfo.extra);
                            int letterCount = MessageTools.parseLetterCount(letterChatInfo.extra);
                            InviteVcallReport.reportInvite(letterChatInfo.sid, vid, AccountManager.getInstance().getUserId(), 0, 0, 0, 0, 7, 1, letterCount);
                            lastClickTime = System.currentTimeMillis();
                            if (letterChatInfo.videoId != null) {
                                VideoDataInfo itemData = new VideoDataInfo("");
                                itemData.infoProxy.access_vid(letterChatInfo.videoId, 2);
                                CMVideoPlayerFragment.launch(context, null, itemData, null, null, 0, null, -1, null, null, (byte) 7, (byte) 7);
                            }
                        }
                    }
                    break;
                }
            }
        });

        if (view != null && z) {
            view.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if (contentClickListener != null) {
                        return contentClickListener.onContentClick(view, letterChatInfo);
                    }

                    return false;
                }
            });
        }
    }


    /**
     * Colours the report and block words inside the tip sentence and makes them tappable. Spans
     * are placed only when both words are found; otherwise the text view keeps its layout text.
     * Example: in the sentence "Tap report or block", "report" starts at 4, so its span covers 4
     * to 10.
     */
    private void bindTipText(LetterChatViewHolder holder, LetterChatInfo letterChatInfo) {
        if (holder != null && holder.chatTipText != null && letterChatInfo != null) {
            // LinkMovementMethod is what lets the ClickableSpans receive taps.
            holder.chatTipText.setMovementMethod(LinkMovementMethod.getInstance());
            final String contentText = context.getResources().getString(R.string.letter_chat_tip_all);
            final String report = context.getResources().getString(R.string.letter_chat_tip_report);
            final String block = context.getResources().getString(R.string.letter_chat_tip_block);
            int reportIndex = contentText.indexOf(report);
            int black = contentText.indexOf(block);

            if (reportIndex != -1 && black != -1) {
                SpannableStringBuilder builder = new SpannableStringBuilder(contentText);
                ForegroundColorSpan reportSpan = new ForegroundColorSpan(Color.parseColor("#ef58fb"));
                builder.setSpan(reportSpan, reportIndex, reportIndex + report.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                builder.setSpan(new ClickableSpan() {
                    @Override
                    public final void onClick(View widget) {
                        LetterChatAdapter.showLetterReport(LetterChatAdapter.this);
                    }

                    @Override
                    public final void updateDrawState(TextPaint drawState) {
                        drawState.setUnderlineText(false);
                    }
                }, reportIndex, reportIndex + report.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                ForegroundColorSpan blockSpan = new ForegroundColorSpan(Color.parseColor("#ef58fb"));
                builder.setSpan(blockSpan, black, black + block.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                builder.setSpan(new ClickableSpan() {
                    @Override
                    public final void onClick(View widget) {
                        LetterChatAdapter.showLetterBlockade(LetterChatAdapter.this);
                    }

                    @Override
                    public final void updateDrawState(TextPaint drawState) {
                        drawState.setUnderlineText(false);
                    }
                }, black, black + block.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                holder.chatTipText.setText(builder);
            }
        }
    }


    /**
     * Used by incoming text rows: name, visibility, avatar actions, avatar and text. The order
     * matters because bindTextContent sets the text that bindMessageText later measures.
     */
    private void bindDefaultItem(LetterChatViewHolder holder, LetterChatInfo letterChatInfo) {
        if (holder != null && letterChatInfo != null) {
            bindSubtitle(holder, letterChatInfo);
            bindContentVisibility(holder, letterChatInfo);
            bindAvatarActions(holder, letterChatInfo);
            bindAvatarImage(holder, letterChatInfo);
            bindTextContent(holder.contentText, letterChatInfo);
        }
    }

    /**
     * For incoming rows whose content is bound by their own case: name, avatar actions and avatar
     * only, leaving the text and visibility alone.
     */
    private void bindCompactItem(LetterChatViewHolder holder, LetterChatInfo letterChatInfo) {
        if (holder != null && letterChatInfo != null) {
            bindSubtitle(holder, letterChatInfo);
            bindAvatarActions(holder, letterChatInfo);
            bindAvatarImage(holder, letterChatInfo);
        }
    }

    /**
     * Calls with a holder that has no nickname view change nothing.
     */
    private void bindSubtitle(LetterChatViewHolder holder, LetterChatInfo letterChatInfo) {
        if (holder != null && letterChatInfo != null) {
            int type = letterChatInfo.type;
            int positionType = letterChatInfo.postionType;

            if (holder.nickText != null) {
                // Names appear only on items with positionType 1, outside chatType 2, and for
                // types other than 1, 5, 14 and 20. An empty name hides the view, and a non-empty
                // name shows it.
                if (positionType == 1) {
                    if (chatType != 2
                            && type != 1
                            && type != 5
                            && type != 14
                            && type != 20) {
                        if (TextUtils.isEmpty(letterChatInfo.uname)) {
                            holder.nickText.setVisibility(View.GONE);
                        } else {
                            holder.nickText.setVisibility(View.VISIBLE);
                        }
                        holder.nickText.setText(letterChatInfo.uname);
                    } else {
                        holder.nickText.setVisibility(View.GONE);
                    }
                }
            }
        }
    }

    /**
     * Avatar taps go to onInfoClick and long presses to onMessageLongClicked. The long press is
     * always consumed, even when no callback is set. The label size here is 12 dp, smaller than
     * the 16 dp used on own rows.
     */
    private void bindAvatarActions(LetterChatViewHolder holder, final LetterChatInfo letterChatInfo) {
        // 设置图标大小
        final int featSize = DimenUtils.dpToPx(12.0F);
        holder.avatar.setLabelSize(featSize, featSize);
        holder.avatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (callBack != null) {
                    callBack.onInfoClick(letterChatInfo);
                }
            }
        });
        holder.avatar.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                if (callBack != null){
                    callBack.onMessageLongClicked(letterChatInfo);
                }
                return true;
            }
        });
    }

    // 资料卡标签：userTag为空时隐藏
    private void bindProfileTags(LinearLayout layout, LetterChatInfo info) {
        if (layout == null || info == null) {
            return;
        }
        // Old tag views are removed first because the holder may be recycled. One TextView holds
        // the whole tag string.
        layout.removeAllViews();
        if (TextUtils.isEmpty(info.userTag)) {
            layout.setVisibility(View.GONE);
            return;
        }
        TextView tagText = new TextView(context);
        tagText.setText(info.userTag);
        layout.addView(tagText);
        layout.setVisibility(View.VISIBLE);
    }

    /**
     * Relies on userInfoMap being filled by onChatInfoAdded. An unknown sender leaves the avatar
     * as the recycled holder had it.
     */
    private void bindAvatarImage(LetterChatViewHolder holder, LetterChatInfo letterChatInfo) {
        if (holder != null && letterChatInfo != null) {
            // 设置图标和认证图标
            UserInfo userInfo = userInfoMap.get(letterChatInfo.sid);
            if (userInfo != null) {
                holder.avatar.displayImage(userInfo.icon, R.drawable.default_icon);
                holder.avatar.setVirefiedImg(userInfo.wornBadge);
            }
        }
    }

    /**
     * 其他类型消息显示
     */
    private static void bindContentVisibility(LetterChatViewHolder holder, LetterChatInfo letterChatInfo) {
        // Type 39 shows the card area, and every other type shows the plain text. The skip buttons
        // are hidden in both cases.
        if (holder != null && letterChatInfo != null) {
            if (letterChatInfo.type == 39) {
                holder.contentText.setVisibility(View.GONE);
                holder.skipLayout.setVisibility(View.GONE);
                holder.otherContentLayout.setVisibility(View.VISIBLE);
            } else {
                holder.contentText.setVisibility(View.VISIBLE);
                holder.skipLayout.setVisibility(View.GONE);
                holder.otherContentLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * 系统消息显示
     */
    private void bindActivityCard(ViewGroup group, LetterChatInfo chatInfo) {
        if (group != null && chatInfo != null) {
            if (chatInfo.imageTextMsg == null) {
                return;
            }

            group.removeAllViews();
            View layout = LayoutInflater.from(context).inflate(R.layout.letter_sys_img_text, null);
            layout.setTag(chatInfo);
            group.addView(layout);
            ViewGroup.LayoutParams layoutParams = layout.getLayoutParams();
            final int layoutMaxWidth = DimenUtils.dpToPx(250.0F);
            layoutParams.width = layoutMaxWidth;
            layout.setLayoutParams(layoutParams);
            TextView title = (TextView)layout.findViewById(R.id.letter_sys_img_text_title);
            TextView time = (TextView)layout.findViewById(R.id.letter_sys_img_text_time);
            final ImageView imageView = (ImageView)layout.findViewById(R.id.letter_sys_img_text_bg);
            final LinearLayout.LayoutParams imgLayoutParams = (LinearLayout.LayoutParams)imageView.getLayoutParams();
            imgLayoutParams.width = layoutMaxWidth;

            if (chatInfo.imageTextMsg.width > 0 && chatInfo.imageTextMsg.height > 0) {
                // The picture keeps the image's aspect ratio, and 1.0f forces float division
                // before the result is cut to int. Example at 3 px per dp: a 600x300 image gives
                // 750x375 px. Missing sizes fall back to a 120 dp height.
                imgLayoutParams.height = (int)(1.0f * imgLayoutParams.width / chatInfo.imageTextMsg.width * chatInfo.imageTextMsg.height);
            } else {
                imgLayoutParams.height = DimenUtils.dpToPx(120.0F);
            }

            imageView.setLayoutParams(imgLayoutParams);

            final TextView content = (TextView)layout.findViewById(R.id.letter_sys_img_text_content);

            final View detailLayout = layout.findViewById(R.id.letter_sys_details);
            TextView detailText = (TextView)layout.findViewById(R.id.letter_sys_details_text);
            bindSysSkipText(detailText, chatInfo.imageTextMsg.skipInfo);

            if (chatInfo.imageTextMsg.skipInfo != null && chatInfo.imageTextMsg.skipInfo.type != -1) {
                layout.setOnClickListener(linkClickListener);
            } else {
                detailLayout.setVisibility(View.GONE);
            }

            title.setText(chatInfo.imageTextMsg.title);
            time.setText(DateUtil.shortDateFormat.format(Long.valueOf(chatInfo.severTime)));

            if (chatInfo.imageTextMsg.type == 2) {
                if (!TextUtils.isEmpty(chatInfo.imageTextMsg.extend)) {
                    return;
                }
            } else {
                Commons.loadImageWithSize(
                        chatInfo.imageTextMsg.img,
                        new ImageSize(imgLayoutParams.width, imgLayoutParams.height),
                        new ImageUtils.LoadImageCallback() {
                            @Override
                            public final void onLoaded(String url, View view, Bitmap b) {
                                imageView.setImageBitmap(b);
                            }

                            @Override
                            public final void onLoadFailed(String url, View view, FailReason reason) {

                            }
                        });
                content.setText(chatInfo.imageTextMsg.summary);
            }
        }
    }

    /**
     * Rectangle card. Type 1 shows the experience background with the level read from extend,
     * types 4 to 6 load the image, type 2 hides the picture area, and other types keep the
     * layout's default. The whole card goes to linkClickListener.
     */
    private void bindNoticeCard(ViewGroup contentContainer, LetterChatInfo chatInfo) {
        if (contentContainer == null || chatInfo == null) {
            return;
        }
        LetterChatInfo.RectImageAndText rectImageAndText = chatInfo.rectImageAndText;
        if (rectImageAndText == null) {
            return;
        }
        contentContainer.removeAllViews();
        View root = LayoutInflater.from(context).inflate(R.layout.letter_sys_rect_image_and_text, null);
        LowMemImageView image = (LowMemImageView) root.findViewById(R.id.sys_rect_image_and_text_img);
        TextView content = (TextView) root.findViewById(R.id.sys_rect_image_and_text_content);
        content.setText(chatInfo.content);
        root.findViewById(R.id.letter_sys_details);
        FrameLayout container = (FrameLayout) root.findViewById(R.id.sys_rect_image_and_text_img_container);
        TextView tip = (TextView) root.findViewById(R.id.letter_sys_details_text);
        bindSysSkipText(tip, rectImageAndText.skipInfo);

        root.setTag(chatInfo);
        root.setOnClickListener(linkClickListener);
        contentContainer.addView(root);
        if (rectImageAndText.type == 1) {
            container.setVisibility(View.VISIBLE);
            image.setImageResource(R.drawable.letter_sys_exp_bg);
            LayoutInflater.from(context).inflate(R.layout.letter_sys_point_container, container, true);
            ServerFrescoImage levelIcon = (ServerFrescoImage) container.findViewById(R.id.letter_sys_level_icon);
            if (!TextUtils.isEmpty(rectImageAndText.extend)) {
                try {
                    JSONObject obj = new JSONObject(rectImageAndText.extend);
                    long level = obj.optLong("level");
                    levelIcon.loadWithRetry(AccountInfo.getLevelIcon(level), 3);

                    TextView levelText = (TextView) container.findViewById(R.id.letter_sys_level_tv);
                    levelText.setText(String.valueOf(level));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        } else if (rectImageAndText.type == 2) {
            container.setVisibility(View.GONE);
        } else if (rectImageAndText.type == 4
                || rectImageAndText.type == 5
                || rectImageAndText.type == 6) {
            container.setVisibility(View.GONE);
            if (!TextUtils.isEmpty(rectImageAndText.image)) {
                image.displayImage(rectImageAndText.image, R.drawable.chat_pic_bg);
            }
        }
    }

    /**
     * Card with a row of user faces taken from accountInfos, the row's content, and the detail
     * text from its skip info. The whole card goes to linkClickListener.
     */
    private void bindRichCard(ViewGroup contentContainer, LetterChatInfo chatInfo) {
        if (contentContainer == null) {
            return;
        }
        if (chatInfo == null) {
            return;
        }
        LetterChatInfo.RoundImageAndText roundImageAndText = chatInfo.roundImageAndText;
        if (roundImageAndText == null) {
            return;
        }
        contentContainer.removeAllViews();
        View root = LayoutInflater.from(context).inflate(R.layout.letter_sys_round_image_and_text, null);
        TextView content = (TextView) root.findViewById(R.id.sys_round_image_and_text_content);
        MoreRoundView moreRoundView = (MoreRoundView) root.findViewById(R.id.sys_rect_image_and_text_img_more_round);
        moreRoundView.setUsers(roundImageAndText.accountInfos);
        if (!TextUtils.isEmpty(roundImageAndText.extend)) {
            try {
                JSONObject obj = new JSONObject(roundImageAndText.extend);
                int count = obj.optInt("count");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        content.setText(chatInfo.content);

        root.findViewById(R.id.letter_sys_details);
        TextView tip = (TextView) root.findViewById(R.id.letter_sys_details_text);
        bindSysSkipText(tip, roundImageAndText.skipInfo);
        root.setTag(chatInfo);
        root.setOnClickListener(linkClickListener);
        contentContainer.addView(root);
    }

    /**
     * Shows content only when the mini version passes and the type is valid for this chat. Types
     * 1, 1048577 and 2 show the text, and any other type shows the unsupported text. A tap shows
     * the upgrade prompt when either check fails.
     */
    private void bindTextContent(TextView contentView, LetterChatInfo info) {
        if (contentView == null || info == null) {
            return;
        }
        contentView.setTag(info);
        contentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v != null && v.getTag() != null && v.getTag() instanceof LetterChatInfo) {
                    LetterChatInfo info = (LetterChatInfo) v.getTag();
                    if (!LetterVersionUtil.isVersionBAtLeast(info.miniversion) ||
                            !LetterVersionUtil.isMsgTypeValid(chatType, info.type)) {
                        showUpdateDialog();
                    }
                }
            }
        });

        if (LetterVersionUtil.isVersionBAtLeast(info.miniversion)
                && LetterVersionUtil.isMsgTypeValid(chatType, info.type)) {
            if (info.type == 1 || info.type == 1048577) {
                contentView.setText(info.content);
            } else if (info.type == 2) {
                contentView.setText(info.content);
            } else {
                contentView.setText(context.getString(R.string.letter_unsupport_msg_type));
                LogHelper.d("Letter", "NotSupportLetter : " + ((info != null) ? info.toString() : ""));
            }
        } else {
            contentView.setText(context.getString(R.string.letter_unsupport_msg_type));
            LogHelper.d("Letter", "NotSupportLetter : " + ((info != null) ? info.toString() : ""));
        }
    }

    /**
     * Prompts for an upgrade and passes the running version name.
     */
    static void showUpdateDialog() {
        Commons.showUpgrade(
                BloodEyeApplication.getInstance(),
                Env.getVersionName());
    }

    @Override
    public int getItemCount() {
        // Includes the header rows and the tail marker.
        return chatInfos.size();
    }

    @Override
    public int getItemViewType(int position) {
        int i = getItemCount() - 1 - position;

        int type = chatInfos.get(i).postionType;
        int infoType = chatInfos.get(i).type;
        if (type == 3) {
            return chatInfos.get(i).postionType;
        } else if (chatType == 2) {
            LetterChatInfo chatInfo = chatInfos.get(i);
            if (chatInfo != null && chatInfo.rectImageAndText != null && chatInfo.rectImageAndText.type == 3) {
                return 770;
            } else if (chatInfo != null && chatInfo.type == 10) {
                return 771;
            } else if (chatInfo != null && chatInfo.type == 11) {
                return 772;
            } else {
                return 512;
            }
        } else if (type == 1) {
            switch (infoType) {
                case 1:
                case 1048577: {
                    return 513;
                }
                case 5:
                case 1048581:
                case 1048592:
                case 1048595: {
                    return 514;
                }
                case 14:
                case 1048590:
                case 1048593: {
                    return 515;
                }
                case 20:
                case 1048596: {
                    return 516;
                }
                case 1048584:
                case 1048586: {
                    return 768;
                }
                case 769: {
                    return 769;
                }
                case 1048585:
                case 1048587:
                case 1048588:
                case 1048589:
                case 1048597: {
                    return 517;
                }
                case 1048578: {
                    // A 1048578 row whose sender is the current user shows as the own greeting
                    // even under postionType 1.
                    if (AccountManager.getInstance().getUserId().equals(chatInfos.get(i).sid)) {
                        return 262;
                    }
                    return 518;
                }
                case 18: {
                    return 519;
                }
                case 21: {
                    return 520;
                }
                case 24: {
                    return 521;
                }
                case 26: {
                    // Type 26 depends on the type stored in extra: 1 or 2 use the thanks layout,
                    // and anything else uses plain text.
                    int languageType = MessageTools.parseMsgType(chatInfos
                            .get(i).extra);
                    if (languageType == 1
                            || languageType == 2) {
                        return 528;
                    } else {
                        return 513;
                    }
                }
                case 27: {
                    return 522;
                }
                case 28: {
                    return 529;
                }
                case 1048608: {
                    return 523;
                }
                case 1048609: {
                    return 524;
                }
                case 1048610: {
                    return 525;
                }
                case 1048611: {
                    return 526;
                }
                case 36: {
                    return 527;
                }
                case 1048613: {
                    return 538;
                }
                case 1048614: {
                    return 539;
                }
                case 1048616: {
                    return 541;
                }
                case 1048617: {
                    return 542;
                }
                case 39: {
                    return 540;
                }
                case 43: {
                    // Type 43 maps to view type 4, the first-media tip layout.
                    return 4;
                }
                default: {
                    return 513;
                }
            }
        } else if (type == 0) {
            switch (infoType) {
                case 1:
                case 1048577: {
                    return 257;
                }
                case 5:
                case 1048581:
                case 1048592:
                case 1048595: {
                    return 258;
                }
                case 14:
                case 1048590:
                case 1048593: {
                    return 259;
                }
                case 20:
                case 1048596: {
                    return 260;
                }
                case 1048585:
                case 1048587:
                case 1048588:
                case 1048589:
                case 1048597: {
                    return 261;
                }
                case 1048578: {
                    return 262;
                }
                case 24: {
                    return 264;
                }
                case 26: {
                    int languageType = MessageTools.parseMsgType(chatInfos
                            .get(i).extra);
                    if (languageType == 1
                            || languageType == 2) {
                        return 272;
                    } else {
                        return 257;
                    }
                }
                case 27: {
                    return 266;
                }
                case 28: {
                    return 273;
                }
                case 1048610: {
                    return 267;
                }
                case 1048616: {
                    return 268;
                }
                case 1048617: {
                    return 269;
                }
                case 42: {
                    return 270;
                }
                default: {
                    return 257;
                }
            }
        }

        return chatInfos.get(i).postionType;
    }

    /**
     * Adds a page of older rows at the front and skips any row already present. Each new row goes
     * to index 0, or to index 1 when a profile header is first, so the last element of newLetters
     * ends up oldest. An empty page returns false and hides the mention banner.
     */
    public final boolean addMessages(List<LetterChatInfo> newLetters,
                                     boolean fromLoadMore, boolean fromBtn) {
        boolean isAdd = true;
        int newLen = newLetters.size();
        if (newLen > 0) {
            int oldLen = 0;
            for (LetterChatInfo info : newLetters) {

                // A voice or video row still at 263 with no pending entry under severTime followed
                // by content is set to 261. Example: severTime 12345 and content "hi" give the key
                // "12345hi".
                if ((info.type == 14
                        || info.type == 1048590
                        || info.type == 20
                        || info.type == 1048596)
                        && info.sendMsgStatus == 263) {
                    if (!LetterDispatcher.getInstance().pendingMsgs.containsKey(info.severTime + "" + info.content))
                    info.sendMsgStatus = 261;
                }

                if (!containsMessage(info)) {
                    oldLen++;
                    if (chatInfos.size() > 0) {
                        if (chatInfos.get(0).postionType == 2) {
                            chatInfos.add(1, info);
                        } else {
                            chatInfos.add(0, info);
                        }

                    } else {
                        chatInfos.add(info);
                    }
                }
            }

            notifyDataSetChanged();

            // After a load-more the view jumps to position 0. Otherwise it moves to callbackType
            // plus the added count minus 1, so the rows seen before stay in view. Example:
            // callbackType 5 and 20 added rows scroll to 24, and values of 1 or less do not
            // scroll.
            if (fromLoadMore) {
                scrollAfterLayout();
            } else {
                chatInfos.size();
                int scrollPosition = callbackType + oldLen - 1;
                new StringBuilder("mLastVisiblePosition = ").append(callbackType).append(" scrollPosition = ").append(scrollPosition - 2).append(" newLen = ").append(newLetters.size());
                LogUtils.log();
                if (scrollPosition > 1) {
                    recyclerView.scrollToPosition(scrollPosition);

                }
            }

            // Then tries to reveal the first mention once layout is done.
            scrollToAtMeWhenReady(fromLoadMore, fromBtn, false);
        } else {
            if (((LetterChatAct) context).atMeLayout.getVisibility() ==  View.VISIBLE) {
                ((LetterChatAct) context).atMeLayout.setVisibility(View.GONE);
            }
            isAdd = false;
        }
        return isAdd;
    }

    /**
     * Works only in group chats (userType 4) that have at least one mention. Without a finished
     * layout it waits for the next global layout, runs once and removes its listener so it cannot
     * fire again.
     */
    public final void scrollToAtMeWhenReady(final boolean fromLoadMore, final boolean fromBtn, boolean layouted) {
        if (userInfo == null || userInfo.userType != 4) {
            return;
        }
        if (atMeList == null || atMeList.size() <= 0) {
            return;
        }
        if (layouted) {
            scrollToAtMe(fromLoadMore, fromBtn);
        } else {
            recyclerView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

                @Override
                public void onGlobalLayout() {
                    scrollToAtMe(fromLoadMore, fromBtn);
                    recyclerView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }
            });
        }
    }

    /**
     * Matches the first mention against rows by server time and sender id. When not called from
     * the banner button, only the visible positions are checked: a visible match hides the banner,
     * and after a load-more with no match the banner is shown and the sender's avatar fetched.
     * From the button the whole list is searched and scrolled to; with no match the activity is
     * asked to load more history.
     */
    private void scrollToAtMe(boolean fromLoadMore, boolean fromBtn) {
        final GroupDetailBo.AtMeInfo atMeInfo = atMeList.get(0);
        LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
        if (layoutManager != null) {
            int size = getItemCount();
            if (!fromBtn) {
                int firstVisible = layoutManager.findFirstVisibleItemPosition();
                int lastVisible = layoutManager.findLastVisibleItemPosition();
                for (int index = firstVisible; index <= lastVisible; index++) {
                    int position = size - 1 - index;
                    if (position < chatInfos.size()) {
                        LetterChatInfo chatInfo = chatInfos.get(position);
                        if (chatInfo.severTime == atMeInfo.timestamp && chatInfo.sid.equals(atMeInfo.userId)) {
                            ((LetterChatAct) context).atMeLayout.setVisibility(View.GONE);
                            return;
                        }
                    }
                }
                if (fromLoadMore) {
                    ((LetterChatAct) context).atMeLayout.setVisibility(View.VISIBLE);
                    fetchAtMeAccount(atMeInfo);
                }
            } else {
                if (chatInfos != null) {
                    for (LetterChatInfo chatInfo : chatInfos) {
                        if (chatInfo.severTime == atMeInfo.timestamp && chatInfo.sid.equals(atMeInfo.userId)) {
                            ((LetterChatAct) context).atMeLayout.setVisibility(View.GONE);

                            int position = chatInfos.indexOf(chatInfo);
                            if (size >= position + 1) {
                                // Example: 50 items with the match at index 10 scroll to position
                                // 39.
                                recyclerView.scrollToPosition(size - 1 - position);
                            }
                            return;
                        }
                    }
                    // the mentioned message is not among the loaded ones
                    ((LetterChatAct) context).historyLoaded = true;
                    ((LetterChatAct) context).onReplay2();
                }
            }
        }
    }

    /**
     * Loads the mentioned user's profile. On result type 1 with an AccountInfo, the banner avatar
     * is set through the handler.
     */
    private void fetchAtMeAccount(final GroupDetailBo.AtMeInfo atMeInfo) {
        AccountActionUtil.getProfile(atMeInfo.userId, 0, new AsyncActionCallback() {
            @Override
            public void onResult(int resultType, Object value) {
                if (resultType != 1 || value == null) {
                    return;
                }
                if (value instanceof AccountInfo) {
                    final AccountInfo info = (AccountInfo) value;
                    handler.post(new Runnable() {
                        public void run() {
                            if (info != null) {
                                ((LetterChatAct) context).atMeAvatar.displayImage(info.face, R.drawable.default_icon);
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * Inserts one live row before the tail marker unless it is null or already present. With a
     * userType 1 peer, rows of type 2 or 3 are dropped unless their content equals the follow
     * notice built with either side's nickname. It returns true in every case, including skipped
     * rows.
     */
    private boolean appendMessage(LetterChatInfo letterInfo) {
        if (letterInfo == null || containsMessage(letterInfo)) {
            return true;
        }
        if (userInfo.userType == 1
                && (letterInfo.type == 3
                || letterInfo.type == 2)) {
            if ((userInfo.userNickName != null && context.getString(R.string.letter_follow_self, userInfo.userNickName).equals(letterInfo.content))
                    || context.getString(R.string.letter_follow_self, accountInfo.nickname).equals(letterInfo.content)) {
                // a follow notice naming either side is still shown
            } else {
                return true;
            }
        }
        chatInfos.add(chatInfos.size() - 1, letterInfo);
        // A new incoming row whose level, verify type or face differs from the stored peer rebinds
        // all rows, so older rows also show the new look. Otherwise only position 0 is notified.
        if (letterInfo.postionType == 1 && (letterInfo.level != userInfo.level
                || letterInfo.verify != userInfo.verifyType || !TextUtils.equals(letterInfo.face, userInfo.icon))) {
            notifyDataSetChanged();
        } else {
            getItemCount();
            notifyItemInserted(0);
        }
        scrollAfterLayout();

        return true;
    }

    /**
     * 加入从库里读出的一页消息（按时间从新到旧）。latest 为最新一页时先清掉已有消息，首尾标记保留；
     * 否则是更早的一页，放在已有消息之前。loaded 为 true 时滚到最新一条，拉取更早历史时保持位置。
     */
    public final void addInfos(List<LetterChatInfo> infos, boolean latest, boolean loaded) {
        if (infos == null) {
            return;
        }
        // Markers are kept. The loop walks from the end so removals do not shift the indices still
        // to visit.
        if (latest) {
            for (int i = chatInfos.size() - 1; i >= 0; i--) {
                if (!isMarker(chatInfos.get(i))) {
                    chatInfos.remove(i);
                }
            }
        }
        // 头部标记之后的第一个位置
        int head = 0;
        // head stops at the first non-marker or at the tail marker. Example: [header, A, B, tail]
        // gives head 1, and so does [header, tail] after a clear.
        while (head < chatInfos.size() && isMarker(chatInfos.get(head)) && chatInfos.get(head).postionType != 3) {
            head++;
        }
        // Each row is inserted at head, which reverses the page: a page ordered [newest, older]
        // ends up as [older, newest] after the headers.
        for (LetterChatInfo info : infos) {
            if (info != null && !containsMessage(info)) {
                chatInfos.add(head, info);
            }
        }
        notifyDataSetChanged();
        if (loaded) {
            scrollAfterLayout();
        }
    }

    // 首部(postionType 2、类型769)与尾部(postionType 3)标记
    private static boolean isMarker(LetterChatInfo info) {
        return info.postionType == 2 || info.postionType == 3 || info.type == 769;
    }

    /**
     * Linear search that uses LetterChatInfo.equals, so duplicate detection follows whichever
     * fields that method compares. The cost grows with the length of the list.
     */
    private boolean containsMessage(LetterChatInfo msg) {
        if (msg == null) {
            return false;
        }
        for (LetterChatInfo chatInfo : chatInfos) {
            if (chatInfo != null && chatInfo.equals(msg)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public final void onChatInfoAdded(LetterChatInfo info) {
        if (info != null) {
            if (userInfoMap == null) {
                userInfoMap = new HashMap<>();
            }
            UserInfo cacheUserInfo = userInfoMap.get(info.sid);
            if (cacheUserInfo == null) {
                cacheUserInfo = new UserInfo();
                cacheUserInfo.userId = info.sid;
                cacheUserInfo.icon = info.face;
                cacheUserInfo.followStatus = info.followType;
                cacheUserInfo.level = info.level;
                cacheUserInfo.userNickName = info.uname;
                if (!TextUtils.isEmpty(info.gender)) {
                    // gender must be numeric when present.
                    cacheUserInfo.userSex = Integer.parseInt(info.gender);
                }
                cacheUserInfo.verifyType = info.verify;

                cacheUserInfo.wornBadge = info.wornBadge;
                cacheUserInfo.inbubble = info.inbubble;
                cacheUserInfo.primeFamilyId = info.primeFamilyId;

                userInfoMap.put(info.sid, cacheUserInfo);
            } else {
                if (!TextUtils.isEmpty(info.face) && !TextUtils.equals(info.face, cacheUserInfo.icon)) {
                    cacheUserInfo.icon = info.face;
                }
                if (!TextUtils.isEmpty(info.uname) && !TextUtils.equals(info.uname, cacheUserInfo.userNickName)) {
                    cacheUserInfo.userNickName = info.uname;
                }
                if (info.verify != cacheUserInfo.verifyType) {
                    cacheUserInfo.verifyType = info.verify;
                }
                if (info.level != cacheUserInfo.level) {
                    cacheUserInfo.level = info.level;
                }
                if (info.wornBadge != cacheUserInfo.wornBadge && info.makeFrom != 1) {
                    cacheUserInfo.wornBadge = info.wornBadge;
                }
                if (info.inbubble != cacheUserInfo.inbubble && info.makeFrom != 1) {
                    cacheUserInfo.inbubble = info.inbubble;
                }
                if (!TextUtils.isEmpty(info.primeFamilyId) && !TextUtils.equals(info.primeFamilyId, cacheUserInfo.primeFamilyId)) {
                    cacheUserInfo.primeFamilyId = info.primeFamilyId;
                }
            }
        }
        messageCount += 1;
        // checkRecordGap decides from the chat key and server time whether this row shows its
        // time. bindTimeText shows it only for the value 1.
        info.needDisplayTime = LetterUtil.checkRecordGap(chatType, chatAvatar, info.severTime);
        appendMessage(info);
        // While the shared preference flag is unset, every picture or video row of types 5, 14,
        // 1048581 or 1048590 adds a postionType 4 tip row, with the own id, before the tail
        // marker.
        if (context.getSharedPreferences("letter_chat", 0).getBoolean("first_media_tip_shown", false) == false) {
            if (info.type == 5 || info.type == 14 || info.type == 1048581 || info.type == 1048590) {
                if (userInfo != null) {
                    LetterChatInfo chatInfo = fromUserInfo(userInfo);
                    chatInfo.postionType = 4;
                    chatInfo.sid = accountInfo.userId;
                    chatInfos.add(chatInfos.size() - 1, chatInfo);
                }
                notifyDataSetChanged();
            }
        }
        // sidSendToSid changes to 1 after the first incoming row.
        if (userInfo != null && userInfo.sidSendToSid == 0 && info.postionType == 1) {
            userInfo.sidSendToSid = 1;
        }
    }

    @Override
    public final void onSysEvent(Object param, String uid, int msgType, long time) {
        if (accountInfo != null && userInfo != null) {
            LetterChatInfo info = LetterUtil.buildSendChatInfo(param, uid, msgType, time, userInfo, accountInfo, chatType, chatAvatar);
            new StringBuilder(" content = ").append(info.content).append(" needDisplayTime = ").append(info.needDisplayTime);
            LogUtils.log();

            appendMessage(info);
            hasMore = true;
        }
    }

	@Override
	public final void onSendStatus(int status, SendLetterMessage sendLetterMessage) {
		if (status == 262) {
			messageCount++;
			notifyLoaded();
		}
		handler.post(new Runnable() {
			public void run() {
				if (sendLetterMessage != null) {
					LetterChatInfo mockInfo = new LetterChatInfo();
					mockInfo.rid = sendLetterMessage.roomId;
					mockInfo.sid = chatTitle;
					mockInfo.severTime = sendLetterMessage.localTime;
					mockInfo.localTime = sendLetterMessage.localTime;
					mockInfo.extra = null;
					mockInfo.content = sendLetterMessage.content;
					int index = chatInfos.indexOf(mockInfo);
					if (index < chatInfos.size() && chatInfos.size() > 0 && index >= 0) {
						chatInfos.get(index).sendMsgStatus = status;
						// The stored server time is replaced and checkRecordGap is asked again,
						// since the time display depends on it.
						chatInfos.get(index).severTime = sendLetterMessage.serverTime;
						mockInfo.severTime = sendLetterMessage.serverTime;
						chatInfos.get(index).needDisplayTime = LetterUtil.checkRecordGap(chatType,
								chatAvatar, sendLetterMessage.serverTime);
						String errString = "";

						if (status == 259) {
							errString = context.getString(R.string.letter_chat_send_fail_block_others);
						} else if (status == 258) {
							errString = context.getString(R.string.letter_chat_send_fail_block_self);
						} else if (status == 273) {
							errString = context.getString(R.string.letter_chat_send_fail_block_others);
						} else if (status == 257) {
							errString = context.getString(R.string.letter_chat_send_fail_network);
						} else if (status == 264) {
							errString = context.getString(R.string.more_than_100);
						} else if (status == 278) {
							errString = context.getString(R.string.more_strange_2);
						}

						// Converts the list index to a position. The holder is updated only if its
						// tag still equals the probe, because the view at that position may now
						// show another row.
						int pos = getItemCount() - 1 - index;
						LetterChatViewHolder holder = (LetterChatViewHolder) recyclerView
								.findViewHolderForLayoutPosition(pos);
						if (holder != null && holder.rootView != null) {
							Object tag = holder.rootView.getTag();
							if (tag != null && tag instanceof LetterChatInfo
									&& ((LetterChatInfo) tag).equals(mockInfo)) {
								updateStatusView(holder, chatInfos.get(index));
								bindTimeText(holder.dateText, chatInfos.get(index));
							}
						}
						if (!TextUtils.isEmpty(errString)) {
							ToastUtils.show(context, errString, Toast.LENGTH_SHORT);
						}
					}
				}
			}
		});

		// Half a second later a 262 result adds the gift row, passing the server time as text.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (status == 262) {
					addGiftMessage(sendLetterMessage.roomId, sendLetterMessage.senderId, sendLetterMessage.content, sendLetterMessage.serverTime + "");
				}
			}
		}, 500);


		if (262 == status) {
			if (null != userInfo) {
				// ridSendToSid changes to 1 after the first successful send.
				if (userInfo.ridSendToSid == 0) {
					userInfo.ridSendToSid = 1;
				}
			}
		}
	}

	@Override
	public final void onMsgStatus(final int status, final BaseMsg baseMsg, final int progress) {

		if (status == 262) {
			messageCount++;
			notifyLoaded();
		}

		handler.post(new Runnable() {
			public void run() {
				if (LetterChatMessageHandler.blockedErrorCode == status) {
					try {
						DialogUtils.showFamilyFrozenDialog((Activity) context, context.getResources().getString(R.string.group_disbanded)).show();
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else {
					if (progress == -1) {
						if (baseMsg != null) {
							LetterChatInfo mockInfo = new LetterChatInfo();
							mockInfo.rid = baseMsg.rid;
							mockInfo.sid = chatTitle;
							mockInfo.localTime = baseMsg.localTime;
							mockInfo.severTime = baseMsg.localTime;
							mockInfo.content = baseMsg.content;
							mockInfo.wornBadge = baseMsg.wornBadge;
							mockInfo.inbubble = baseMsg.inBubble;
							int index = chatInfos.indexOf(mockInfo);
							if (index < chatInfos.size() && chatInfos.size() > 0 && index >= 0) {
								LetterChatInfo info = chatInfos.get(index);
								info.sendMsgStatus = status;
								// needDisplayTime is recomputed from the local time, the same time
								// the probe uses.
								info.needDisplayTime = LetterUtil.checkRecordGap(chatType, chatAvatar, baseMsg.localTime);

								String errString = "";

								if (status == 259) {
									errString = context.getString(R.string.letter_chat_send_fail_block_others);
								} else if (status == 258) {
									errString = context.getString(R.string.letter_chat_send_fail_block_self);
								} else if (status == 273) {
									errString = context.getString(R.string.letter_chat_send_fail_block_others);
								} else if (status == 257) {
									errString = context.getString(R.string.letter_chat_send_fail_network);
								} else if (status == 264) {
									errString = context.getString(R.string.more_than_100);
								} else if (status == 278) {
									errString = context.getString(R.string.more_strange_2);
								}

								int pos = getItemCount() - 1 - index;
								LetterChatViewHolder holder = (LetterChatViewHolder) recyclerView
										.findViewHolderForLayoutPosition(pos);


								if (holder != null && holder.rootView != null) {
									Object tag = holder.rootView.getTag();
									if (tag != null && tag instanceof LetterChatInfo && ((LetterChatInfo) tag)
											.equals(mockInfo)) {
										if (info.type == 14 || info.type == 1048590) {
											updateActionViews(holder, info);
										} else if (info.type != 1048616 && info.type != 1048617) {
											updateStatusView(holder, info);
										}
										bindTimeText(holder.dateText, info);
									}
								}

								if (!TextUtils.isEmpty(errString)) {
									ToastUtils.show(context, errString, Toast.LENGTH_SHORT);
								}
							}
						}
					} else {

						if (baseMsg != null) {
							LetterChatInfo mockInfo = new LetterChatInfo();
							mockInfo.rid = baseMsg.rid;
							mockInfo.sid = chatTitle;
							mockInfo.localTime = baseMsg.localTime;
							mockInfo.severTime = baseMsg.localTime;
							mockInfo.content = baseMsg.content;
							int index = chatInfos.indexOf(mockInfo);
							if (index < chatInfos.size() && chatInfos.size() > 0 && index >= 0) {
								recyclerView.getLayoutManager().getItemCount();
								int pos = chatInfos.size() - 1 - index;
								LetterChatViewHolder holder = (LetterChatViewHolder) recyclerView
										.findViewHolderForLayoutPosition(pos);
								if (holder != null && holder.rootView != null) {
									Object tag = holder.rootView.getTag();
									if (tag != null && tag instanceof LetterChatInfo && ((LetterChatInfo) tag)
											.equals(mockInfo)) {
										// Picture rows: 0 to 99 show the overlay with the percent,
										// but only when fitImageView finds a positive size, and
										// 100 or more hides it. Example: 37 shows "37%".
										if (holder.progressLayout != null) {
											holder.progressLayout.setVisibility(View.GONE);
											if (progress >= 0 && progress < 100) {
												if (fitImageView(holder)) {
													holder.progressLayout.setVisibility(View.VISIBLE);
												}
												holder.progressNumText.setText(progress + "%");
											} else {
												holder.progressLayout.setVisibility(View.GONE);
											}
										}
										if (holder.circleProgressBar != null) {
											// Video rows: below 100 the circular bar shows the
											// value and the resume control is hidden. At 100 or
											// more this is reversed and the cancel control is
											// hidden too.
											if (progress >= 0 && progress < 100) {
												holder.videoResumeLayout.setVisibility(View.GONE);
												holder.circleProgressBar.setVisibility(View.VISIBLE);
												holder.circleProgressBar.setProgress(progress);
											} else {
												holder.circleProgressBar.setVisibility(View.GONE);
												holder.videoResumeLayout.setVisibility(View.VISIBLE);
												holder.cancelImage.setVisibility(View.GONE);
											}
										}
									}
								}
							}
						}
					}
				}
			}
		});
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				// Gift rows (type 24) never trigger another gift row.
				if (status == 262 && baseMsg != null && baseMsg.type != 24) {
					addGiftMessage(baseMsg.rid, baseMsg.sid, baseMsg.content, baseMsg.time);
				}
			}
		}, 500);

	}

	/**
	 * Builds a postionType 2 profile header from the peer, with the own id as sender, and adds it
	 * first only when no equal row exists. Nothing is notified here, so callers must rebind.
	 */
	public final void insertHeaderInfo() {
		if (userInfo != null) {
			LetterChatInfo info = fromUserInfo(userInfo);
			info.postionType = 2;
			info.sid = selfAccount.userId;
			if (!chatInfos.contains(info)) {
				chatInfos.add(0, info);
			}
		}
	}

	@Override
	public final String getChatId() {
		// The peer id, or an empty string before setCurrentUser.
		if (userInfo != null) {
			return userInfo.userId;
		}
		return "";
	}

	@Override
	public final int getChatType() {
		return chatType;
	}

	@Override
	public final void onChatInfoUpdated(LetterChatInfo info) {
		int index = chatInfos.indexOf(info);
		if (index < chatInfos.size() && chatInfos.size() > 0 && index >= 0) {
			chatInfos.get(index).extra1 = info.extra1;
			int pos = getItemCount() - 1 - index;
			LetterChatViewHolder holder = (LetterChatViewHolder) recyclerView
					.findViewHolderForLayoutPosition(pos);

			if (holder != null && holder.rootView != null) {
				Object tag = holder.rootView.getTag();
				if (tag != null && tag instanceof LetterChatInfo && ((LetterChatInfo) tag).equals
						(info)) {
					bindMessageText(holder, info);
				}
			}
		}
	}

	/**
	 * Shows the send state of an own row. 263 hides the failure views and, after 600 ms and only
	 * if the row is still 263, shows the spinner, so quick sends never flash it. 262 hides
	 * everything and 277 shows only the failure icon. Other values ask LetterUtil.getSendFailTip:
	 * an empty tip shows only the icon, a text shows icon and text, and null leaves the views
	 * unchanged.
	 */
	final void updateStatusView(final LetterChatViewHolder holder, final LetterChatInfo info) {
		if (holder == null || info == null) {
			return;
		}
		if (info.sendMsgStatus == 263) {
			holder.failImage.setVisibility(View.GONE);
			holder.errorText.setVisibility(View.GONE);
			final LetterChatInfo letterChatInfo = info;
			handler.postDelayed(new Runnable() {
				public void run() {
					holder.progressBar.setVisibility((letterChatInfo.sendMsgStatus == 263) ? View.VISIBLE : View.GONE);
				}
			}, 600);
		} else if (info.sendMsgStatus == 262) {
			holder.progressBar.setVisibility(View.GONE);
			holder.failImage.setVisibility(View.GONE);
			holder.errorText.setVisibility(View.GONE);
			if (holder.progressLayout != null) {
				holder.progressLayout.setVisibility(View.GONE);
			}
			if (holder.progressBar != null) {
				holder.progressBar.setVisibility(View.GONE);
			}
		} else if (info.sendMsgStatus == 277) {
			holder.progressBar.setVisibility(View.GONE);
			holder.failImage.setVisibility(View.VISIBLE);
			holder.errorText.setVisibility(View.GONE);
			if (holder.progressLayout != null) {
				holder.progressLayout.setVisibility(View.GONE);
			}
			if (holder.progressBar != null) {
				holder.progressBar.setVisibility(View.GONE);
			}
		} else {

			String errString = LetterUtil.getSendFailTip(info.sendMsgStatus);
			if (TextUtils.equals(errString, "")) {
				holder.progressBar.setVisibility(View.GONE);
				holder.failImage.setVisibility(View.VISIBLE);
				holder.errorText.setVisibility(View.GONE);
				if (holder.progressLayout != null) {
					holder.progressLayout.setVisibility(View.GONE);
				}
				if (holder.progressBar != null) {
					holder.progressBar.setVisibility(View.GONE);
				}
			} else if (errString != null) {
				holder.failImage.setVisibility(View.VISIBLE);
				holder.errorText.setVisibility(View.VISIBLE);
				holder.errorText.setText(errString);
				if (holder.progressLayout != null) {
					holder.progressLayout.setVisibility(View.GONE);
				}
				if (holder.progressBar != null) {
					holder.progressBar.setVisibility(View.GONE);
				}
			}

		}
		// Tapping the failure icon resends the message unless the group is frozen
		holder.failImage.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The row is set to 263 and the spinner shown even when the frozen check below
				// then stops the resend.
				info.sendMsgStatus = 263;
				holder.failImage.setVisibility(View.GONE);
				holder.progressBar.setVisibility(View.VISIBLE);
				// The frozen flag is parsed fresh from the peer's extra info on every tap.
				GroupDetailBo groupDetailBo = new GroupDetailBo();
				groupDetailBo.userInfo = userInfo;
				groupDetailBo.parseExtraInfo();
				if (groupDetailBo.frozen == 1) {
					ToastUtils.show(context, context.getResources().getString(R.string
							.group_frozen), Toast.LENGTH_LONG);
				} else {
					messageHandler.dispatchChatInfo(info);
				}

			}
		});
	}

	/**
	 * Video-row version of updateStatusView with a cancel control. 263 shows cancel, 262 shows the
	 * resume control, and other values show the failure icon with an optional tip.
	 */
	final void updateActionViews(final LetterChatViewHolder holder, final LetterChatInfo info) {
		if (holder == null || info == null) {
			return;
		}
		if (info.sendMsgStatus == 263) {
			holder.errorText.setVisibility(View.GONE);
			holder.failImage.setVisibility(View.GONE);
			if (holder.progressLayout != null) {
				holder.progressLayout.setVisibility(View.GONE);
			}
			if (holder.cancelImage != null) {
				holder.cancelImage.setVisibility(View.VISIBLE);
			}
			if (holder.videoResumeLayout != null) {
				holder.videoResumeLayout.setVisibility(View.GONE);
			}
		} else if (info.sendMsgStatus == 262) {
			holder.errorText.setVisibility(View.GONE);
			holder.failImage.setVisibility(View.GONE);
			if (holder.progressLayout != null) {
				holder.progressLayout.setVisibility(View.GONE);
			}
			if (holder.cancelImage != null) {
				holder.cancelImage.setVisibility(View.GONE);
			}
			if (holder.circleProgressBar != null) {
				holder.circleProgressBar.setVisibility(View.GONE);
			}
			if (holder.videoResumeLayout != null) {
				holder.videoResumeLayout.setVisibility(View.VISIBLE);
			}
		} else {
			String errString = LetterUtil.getSendFailTip(info.sendMsgStatus);
			if (TextUtils.equals(errString, "")) {
				holder.failImage.setVisibility(View.VISIBLE);
				if (holder.progressLayout != null) {
					holder.progressLayout.setVisibility(View.GONE);
				}
				if (holder.cancelImage != null) {
					holder.cancelImage.setVisibility(View.GONE);
				}
			} else if (errString != null) {
				if (holder.progressLayout != null) {
					holder.progressBar.setVisibility(View.GONE);
				}
				if (holder.circleProgressBar != null) {
					holder.circleProgressBar.setVisibility(View.GONE);
				}
				holder.failImage.setVisibility(View.VISIBLE);
				holder.errorText.setVisibility(View.VISIBLE);
				holder.errorText.setText(errString);
			}
		}
		if (holder.cancelImage != null) {
			holder.cancelImage.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (letterSender != null) {
						// Cancel marks the pending send by local time and content, removes the
						// row, and then calls addGroupMessage. The id passed is rid for a userType
						// 1 peer and an own row, and sid otherwise.
						LetterChatMessageHandler.markPendingCancelled("" + info.localTime, info.content);
						removeInfo(info);
						DataController.getInstance().addGroupMessage(userInfo.userType, userInfo
								.userId, userInfo.userType == 1 &&
								TextUtils.equals(info.sid, AccountManager.getInstance().getUserId()) ? info
								.rid : info.sid, info.severTime, info.content, new DataController.DataControllCb() {
						});

					}
				}
			});
		}
		// Type 26 rows get no retry listener here and keep whichever one the holder already had.
		if (info.type == 26) {
			return;
		}
		holder.failImage.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				info.sendMsgStatus = 263;
				holder.failImage.setVisibility(View.GONE);
				if (holder.progressLayout != null) {
					// The overlay is shown only when fitImageView finds a positive size.
					if (fitImageView(holder)) {
						holder.progressLayout.setVisibility(View.VISIBLE);
					}
				}
				if (holder.cancelImage != null) {
					holder.cancelImage.setVisibility(View.VISIBLE);
				}
				GroupDetailBo groupDetailBo = new GroupDetailBo();
				groupDetailBo.userInfo = userInfo;
				groupDetailBo.parseExtraInfo();
				if (groupDetailBo.frozen == 1) {
					ToastUtils.show(context, context.getResources().getString(R.string
							.group_frozen), Toast.LENGTH_LONG);
				} else {
					messageHandler.dispatchChatInfo(info);
				}
			}
		});
	}
    /**
     * Decides whether scrollAfterLayout waits for a layout pass or scrolls at once.
     */
    boolean isLaidOut = false;
    /**
     * Receiver id put on the default row that getLatestInfo returns when there is no message.
     */
    String receiverId;

    /**
     * Builds one button per skip entry in chatType 2 system rows. In any other chat the layout is
     * hidden and cleared, and with no entries it returns leaving the layout as it was. Each button
     * has a 15 dp top margin, and the last one also a 15 dp bottom margin.
     */
    private void fillSkipLayout(LinearLayout layout, final LetterChatInfo info,
            final long chatId) {
        if (layout == null || info == null || chatType != 2) {
            if (layout != null) {
                layout.setVisibility(View.GONE);
                layout.removeAllViews();
            }
            return;
        }
        List<LetterChatInfo.SysSkipInfo> skipInfos = info.skipInfos;
        if (skipInfos == null || skipInfos.size() == 0) {
            return;
        }
        layout.removeAllViews();
        layout.setVisibility(View.VISIBLE);

        int count = skipInfos.size();
        int i = 0;
        for (final LetterChatInfo.SysSkipInfo skipInfo : skipInfos) {
            // num is the 1-based button number reported with the tap.
            final int num = i + 1;
            if (skipInfo != null) {
                View skipItem =
                        LayoutInflater.from(context)
                                .inflate(R.layout.letter_chat_sys_item_skip, null);
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
                layoutParams.topMargin = DimenUtils.dpToPx(15.0F);
                if (i == count - 1) {
                    layoutParams.bottomMargin = DimenUtils.dpToPx(15.0F);
                }
                layout.addView(skipItem, i, layoutParams);
                final TextView skipText = (TextView) skipItem.findViewById(R.id.skip_text);
                // Types 1 to 110 are shown, 12 with the level-page text and the rest with their
                // own text. Any other type shows the unsupported text but still responds to taps.
                if (isValidLevel(skipInfo.type)) {
                    if (skipInfo.type == 12) {
                        skipText.setText(context
                                .getString(R.string.skip_to_level_page));
                    } else {
                        skipText.setText(skipInfo.text);
                    }
                } else {
                    skipText.setText(context
                            .getString(R.string.letter_unsupport_msg_type));
                    LogHelper.d("Letter",
                            "NotSupportLetter : " + (info != null ? info.toString() : ""));
                }
                skipText.setTag(skipInfo);
                skipText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Object tag = v.getTag();
                        if (tag != null && tag instanceof LetterChatInfo.SysSkipInfo) {
                            LetterChatInfo.SysSkipInfo skipInfo =
                                    (LetterChatInfo.SysSkipInfo) tag;
                            handleSysSkipClick(info,
                                    skipInfo,
                                    num,
                                    chatId);
                        }
                    }
                });
            }
            i = num;
        }
    }

    /**
     * Reports the tap with the button number and chat id, then navigates with GotoUtil. For a skip
     * type outside 1 to 110 the upgrade prompt follows the navigation. context must be an
     * Activity.
     */
    public final void handleSysSkipClick(LetterChatInfo info,
            LetterChatInfo.SysSkipInfo skipInfo, int num, long chatId) {
        if (info == null || skipInfo == null) {
            return;
        }
        BaseTracer tracer = new BaseTracerImpl("kewl_pmessage_url");
        tracer.put("kid", 0);
        tracer.put("url", num);
        tracer = tracer.put("kid2", chatId);
        tracer.put("type1",
                LetterChatAct.getLetterIdType(letterId));
        tracer.put("type2", info.type);
        tracer.put("type3",
                LetterChatInfo.parseType(info.extra1));
        tracer = tracer.putString("source",
                LetterChatInfo.parseReportSource(info.extra1))
                .putString("userid2",
                        AccountManager.getInstance().getUserId());
        tracer.put("backstage", 0);
        tracer.report();

        LetterSysGotoAdapter gotoAdapter = new LetterSysGotoAdapter(skipInfo);
        GotoUtil.getInstance().goTo((Activity) context, gotoAdapter, skipInfo);

        if (!isValidLevel(skipInfo.type)) {
            showUpdateDialog();
        }
    }

    /**
     * Shows the translation from extra1 under the message, and clears and hides it when extra1 is
     * empty. It must run after the message text is set, because fitSplitWidth measures that text.
     */
    private void bindMessageText(LetterChatViewHolder holder, LetterChatInfo info) {
        if (holder == null) {
            return;
        }
        TextView contentView = holder.contentText;
        TextView contentText = holder.translateText;
        if (contentView == null || contentText == null) {
            return;
        }
        if (info == null || TextUtils.isEmpty(info.extra1)) {
            contentText.setText("");
            holder.translateLayout.setVisibility(View.GONE);
            return;
        }
        String parseTranslateContent = fitSplitWidth(holder, info, contentView, contentText);

        applyBubbleColors(holder, info);

        holder.translateLayout.setVisibility(View.VISIBLE);
        contentText.setText(parseTranslateContent);
    }

    /**
     * Own text rows (257) use brown text for bubble 5000 and white otherwise. Other rows use white
     * for 5000, and grey text with a light divider otherwise. The bubble is the sender's cached
     * inbubble, or 0 when the sender is unknown.
     */
    private void applyBubbleColors(LetterChatViewHolder holder, LetterChatInfo info) {
        if (info == null || holder == null) {
            return;
        }

        TextView contentView = holder.contentText;
        TextView contentText = holder.translateText;

        if (contentView == null || contentText == null) {
            return;
        }

        int bubble = 0;
        Map<String, UserInfo> userInfoMap = this.userInfoMap;
        if (userInfoMap != null) {
            UserInfo info1 = userInfoMap.get(info.sid);
            if (info1 != null) {
                bubble = info1.inbubble;
            }
        }

        View splitView = holder.translateLayout.findViewById(R.id.view_split);
        if (holder.viewType
                == 257) {
            if (bubble == 5000) {
                contentView.setTextColor(0xFF5C2F0E);
                contentText.setTextColor(0xFF5C2F0E);

                splitView.setBackgroundColor(0x33FFFFFF);
            } else {
                contentView.setTextColor(0xFFFFFFFF);
                contentText.setTextColor(0xFFFFFFFF);

                splitView.setBackgroundColor(0x33FFFFFF);
            }
        } else {
            if (bubble == 5000) {
                contentView.setTextColor(Color.parseColor("#FFFFFFFF"));
                contentText.setTextColor(Color.parseColor("#FFFFFFFF"));

                splitView.setBackgroundColor(0x1EFFFFFF);
            } else {
                contentView.setTextColor(Color.parseColor("#FF666666"));
                contentText.setTextColor(Color.parseColor("#FF333333"));

                splitView.setBackgroundColor(0xFFE3E3E3);
            }
        }
    }

    /**
     * The divider is as wide as the wider of the message and translation texts, capped at 220 dp.
     * Example at 3 px per dp: 300 px and 500 px give 500, and 800 px is cut to 660.
     */
    private static String fitSplitWidth(LetterChatViewHolder holder, LetterChatInfo info,
            TextView contentView, TextView contentText) {
        String textContent = contentView.getText().toString();
        String translateContent = MessageTools.parseTranslateContent(info.extra1);
        float contentWidth = contentView.getPaint().measureText(textContent);
        float translateMaxWidth = contentText.getPaint().measureText(translateContent);
        if (translateMaxWidth > contentWidth) {
            contentWidth = translateMaxWidth;
        }

        float maxLimitWidth = DimenUtils.dpToPx(220.0F);
        contentWidth =
                (contentWidth > maxLimitWidth) ? ((float) DimenUtils.dpToPx(220.0F)) : contentWidth;

        View splitView = holder.translateLayout.findViewById(R.id.view_split);
        ViewGroup.LayoutParams params = splitView.getLayoutParams();
        params.width = (int) contentWidth;
        splitView.setLayoutParams(params);

        return translateContent;
    }

    /**
     * Shows a time only when needDisplayTime is 1. Own rows still at 263 use the local time, since
     * their server time is not final yet. An empty result hides the view.
     */
    final void bindTimeText(TextView subtitle, LetterChatInfo info) {
        if (subtitle == null || info == null) {
            return;
        }
        String timestamp = "";
        if (info.needDisplayTime == 1) {
            long msec = info.sendMsgStatus == 263
                    && info.postionType == 0 ? info.localTime
                    : info.severTime;
            timestamp = formatTime(msec);
        }
        subtitle.setText(timestamp);
        subtitle.setVisibility(TextUtils.isEmpty(timestamp) ? View.GONE : View.VISIBLE);
    }

    /**
     * Formats the time relative to now, in the current account's area.
     */
    static String formatTime(long msec) {
        Date cur = new Date(msec);
        Calendar now = Calendar.getInstance();
        Calendar msecCal = Calendar.getInstance();
        msecCal.setTime(cur);
        return formatRelativeTime(now, msecCal, cur);
    }

    /**
     * Any earlier calendar year gives the full date. In the same year a day-of-year gap of 1 gives
     * yesterday, 2 to 7 the weekday, more than 7 the month and day, and 0 or less only the time.
     * Example: message on day 95 seen on day 100 gives the weekday. The last day of a year seen
     * the next day counts as an earlier year.
     */
    private static String formatRelativeTime(Calendar now, Calendar holder, Date cur) {
        String country = AccountManager.getInstance().getCurrentAccount().area;

        int afm = holder.get(Calendar.DAY_OF_WEEK);
        int b = holder.get(Calendar.YEAR);
        int i = holder.get(Calendar.DAY_OF_YEAR);
        int j = now.get(Calendar.YEAR);
        int k = now.get(Calendar.DAY_OF_YEAR);
        String str;
        if (j - b > 0) {
            str = DateUtil.formatDateTime(country, cur);
            return str;
        }
        int tag1 = k - i;
        if (tag1 > 0) {
            if (tag1 == 1) {
                str = DateUtil.formatYesterdayTime(country, cur);
            } else if (tag1 <= 7) {
                str = DateUtil.formatWeekdayTime(country, cur, afm);
            } else {
                str = DateUtil.formatMonthDayTime(country, cur);
            }
        } else {
            str = DateUtil.formatTime(country, cur);
        }
        return str;
    }

    /**
     * Copies peer fields into a row for header and tip rows. A null argument gives null.
     */
    private static LetterChatInfo fromUserInfo(UserInfo info) {
        LetterChatInfo chatInfo = null;
        if (info != null) {
            chatInfo = new LetterChatInfo();
            chatInfo.rid = info.userId;
            chatInfo.uname = info.userNickName;
            chatInfo.face = info.icon;
            chatInfo.level = info.level;
            chatInfo.verify = info.verifyType;
            chatInfo.followType = info.followStatus;
        }
        return chatInfo;
    }

    /**
     * Follow button for a row. It shows following or not from followType and asks for login when
     * logged out; otherwise it disables the button and calls sendFollowRequest.
     */
    private void bindFollowButton(final FollowButton button, final LetterChatInfo info) {
        if (button == null || info == null) {
            return;
        }
        FollowButton.FollowStatus status = FollowButton.FollowStatus.NOT_FOLLOW;
        if (AccountInfo.isFollowing(info.followType)) {
            status = FollowButton.FollowStatus.FOLLOWING;
        }
        button.setTag(status);
        button.setPageType(FollowButton.PageType.LETTER_CHAT);
        button.setFollowStatus(status);
        button.setOnFollowButtonListener(new FollowButton.OnFollowButtonListener() {
            @Override
            public void onStatusChanged() {
                if (info != null) {
                    AccountReportUtil.reportFollowWithSource(1, 11, info.rid, AccountManager.getInstance()
                            .getUserId());
                }
            }

            @Override
            public void onFollowClick() {
                boolean isLogined = AccountManager.getInstance().isLoggedIn();
                if (!isLogined) {
                    LoginMainAct.openWithFlag(BloodEyeApplication.getInstance(), 2,
                            4);
                    return;
                }
                button.setEnabled(false);
                sendFollowRequest(LetterChatAdapter.this, button, info);
            }
        });
    }

    /**
     * Returns the newest regular row, skipping markers and types 18 and 36. When there is none it
     * returns a default row with receiverId and letterId. Example: [header, A, B, tip 18, tail]
     * gives B.
     */
    public final LetterChatInfo getLatestInfo() {
        int size = chatInfos.size();
        if (chatInfos.size() == 0) {
            return createDefaultInfo();
        }
        int index = findValidIndex(size);
        if (index >= 0) {
            return chatInfos.get(index);
        }
        return createDefaultInfo();
    }

    // Walks back from the given index to the newest entry that is a regular message.
    private int findValidIndex(int i) {
        // Starting at the size itself is fine, because the bounds check skips that index.
        for (; i >= 0; i--) {
            if (chatInfos.size() > i) {
                LetterChatInfo info = chatInfos.get(i);
                if (info.postionType != 2 && info.postionType != 3
                        && info.type != 18 && info.type != 36) {
                    return i;
                }
            }
        }
        // Returns -1 when no entry qualifies, which getLatestInfo turns into a default info.
        return i;
    }

    /**
     * Has no content, and its sid is letterId.
     */
    private LetterChatInfo createDefaultInfo() {
        LetterChatInfo info = new LetterChatInfo();
        info.rid = receiverId;
        info.sid = info.sid = letterId;
        info.content = null;
        return info;
    }

    /**
     * The position is computed from the old size. Example: size 10 and index 3 give position 6,
     * matching bindViewHolder's mapping before the removal.
     */
    public final void removeInfo(LetterChatInfo info) {
        if (info != null) {
            int itemCount = getItemCount();
            int indexOf = chatInfos.indexOf(info);
            if (indexOf >= 0) {
                chatInfos.remove(indexOf);
                itemCount--;
                notifyItemRemoved(itemCount - indexOf);
            }
        }
    }

    /**
     * Before the first layout, position 0 is scrolled to on the next global layout, once.
     * Afterwards scrollToFirst runs at once.
     */
    private void scrollAfterLayout() {
        if (!isLaidOut) {
            getItemCount();
            recyclerView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public final void onGlobalLayout() {
                    LetterChatAdapter.this.recyclerView.scrollToPosition(0);
                    LetterChatAdapter.this.recyclerView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }
            });
            return;
        }
        scrollToFirst();
    }

    /**
     * Puts position 0, the tail marker next to the newest row, at offset 0.
     */
    public final void scrollToFirst() {
        RecyclerView recyclerView = this.recyclerView;
        if (recyclerView != null) {
            LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
            new StringBuilder("count = ").append(this.recyclerView.getChildCount());
            LogUtils.log();
            if (layoutManager != null) {
                getItemCount();
                DimenUtils.getScreenHeight();
                layoutManager.scrollToPositionWithOffset(0, 0);
            }
        }
    }

    /**
     * Marks own pending invites, and the lastInfo row, as 0 and saves each with code 69. Returns
     * whether any changed so the caller can rebind.
     */
    public final boolean expireSelfGameInvites() {
        boolean changed = false;
        for (LetterChatInfo info : chatInfos) {
            if (info.type == 27 && (info.postionType == 0 || isLastInfo(info))) {
                MessageTools.GameInviteMsg msg = MessageTools.parseGameInviteMsg(info.extra1);
                if (msg.state == 1) {
                    new StringBuilder("me, timestamp:").append(msg.timestamp);
                    msg.state = 0;
                    info.extra1 = MessageTools.gameInviteToJson(msg);
                    DataController.getInstance().sendRequest(info, 69);
                    changed = true;
                }
            }
        }
        return changed;
    }

    /**
     * Marks incoming pending invites as 0 and saves each with code 69.
     */
    public final void expireOtherGameInvites() {
        for (LetterChatInfo info : chatInfos) {
            if (info.type == 27 && info.postionType == 1) {
                MessageTools.GameInviteMsg msg = MessageTools.parseGameInviteMsg(info.extra1);
                if (msg.state == 1) {
                    new StringBuilder("other, timestamp:").append(msg.timestamp);
                    msg.state = 0;
                    info.extra1 = MessageTools.gameInviteToJson(msg);
                    DataController.getInstance().sendRequest(info, 69);
                }
            }
        }
    }

    /**
     * Ends every pending invite. The one whose timestamp equals the argument becomes 2 and the
     * rest become 0, each saved with code 69. timestamp must not be null.
     */
    public final void resetGameInvitesExcept(String timestamp) {
        for (LetterChatInfo info : chatInfos) {
            if (info.type == 27) {
                MessageTools.GameInviteMsg msg = MessageTools.parseGameInviteMsg(info.extra1);
                if (msg.state == 1) {
                    new StringBuilder("Except ").append(timestamp).append(" , msg timestamp:").append(msg.timestamp);
                    msg.state = timestamp.equals(msg.timestamp) ? 2 : 0;
                    info.extra1 = MessageTools.gameInviteToJson(msg);
                    DataController.getInstance().sendRequest(info, 69);
                }
            }
        }
    }

    /**
     * Compares hash codes, so any row whose hashCode equals that of lastInfo counts as last.
     */
    private boolean isLastInfo(LetterChatInfo info) {
        LetterChatInfo last = this.lastInfo;
        return last != null && info != null && last.hashCode() == info.hashCode();
    }

    /**
     * Keeps one cached row per server time, compared as strings, and skips markers. Example: two
     * rows with server time 5000 keep only the first one bound.
     */
    private void addPendingInfo(LetterChatInfo info) {
        if (info != null && info.postionType != 2 && info.postionType != 3) {
            boolean isExists = false;
            String locaTime = "" + info.severTime;
            for (LetterChatInfo chatInfo : cachedInfos) {
                String t2 = "" + chatInfo.severTime;
                if (TextUtils.equals(locaTime, t2)) {
                    isExists = true;
                    break;
                }
            }

            if (!isExists) {
                cachedInfos.add(info);
            }
        }
    }

    /**
     * Falls back to the default details text when there is no skip text.
     */
    private void bindSysSkipText(TextView skipText, LetterChatInfo.SysSkipInfo infoDetailInfo) {
        if (skipText == null) {
            return;
        }
        if (infoDetailInfo != null && !TextUtils.isEmpty(infoDetailInfo.text)) {
            skipText.setText(infoDetailInfo.text);
        } else {
            skipText.setText(context.getString(R.string.letter_sys_skip_detail));
        }
    }

    /**
     * Both long-press listeners pass root to contentClickListener, so the callback always gets the
     * bubble view. They return false when no listener is set, which lets the press continue.
     */
    private void bindLongClick(final View root, final TextView original, final LetterChatInfo info) {
        if (root != null) {
            root.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    return contentClickListener != null ? contentClickListener
                            .onContentClick(root, info) : false;
                }
            });
        }
        if (original != null) {
            original.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    return contentClickListener != null ? contentClickListener
                            .onContentClick(root, info) : false;
                }
            });
        }
    }

    /**
     * Calls onBottomReached after a successful send.
     */
    private void notifyLoaded() {
        ILetterChatAdapterCallBack callBack = this.callBack;
        if (callBack != null) {
            callBack.onBottomReached();
        }
    }
    LetterChatInfo confirmingInvite = null;

    /**
     * Plays or stops a voice row, and does nothing while frozen. Tapping the row that is playing
     * stops it. Otherwise the state moves to this row, and an unplayed incoming clip (516, status
     * 0) is marked played, saved with code 69 and flagged autoPlayed so that completion chains to
     * the next clip. All rows are rebound before playback starts.
     */
    private void toggleAudioPlay(int type, LetterChatInfo info, boolean fromHistory) {
        if (chatInfos != null && !frozen) {
            if (audioChatInfo == null) {
                audioChatInfo = new AudioLetterChatInfo();
            }
            final MessageTools.VoiceMsg voiceMsg = MessageTools.parseVoiceMsg(info.extra1);
            if (audioChatInfo.chatInfo == info && audioChatInfo.isPlaying) {
                AudioPlyerUtil.getInstance().stopPlaying();
                audioChatInfo.isPlaying = false;
                notifyDataSetChanged();
                return;
            }
            audioChatInfo.isPlaying = true;
            audioChatInfo.chatInfo = info;
            audioChatInfo.voiceMsg = voiceMsg;
            audioChatInfo.fromHistory = fromHistory;
            // A tap records the list size as the upper bound for chaining. Chained plays keep the
            // bound set by the tap.
            if (!fromHistory) {
                audioChatInfo.listIndex = chatInfos.size();
            }
            if (type == 516 && audioChatInfo.voiceMsg.status == 0) {
                audioChatInfo.autoPlayed = true;
                audioChatInfo.voiceMsg.status = 1;
                audioChatInfo.chatInfo.extra1 = MessageTools.voiceMsgToJson(audioChatInfo.voiceMsg);
                DataController.getInstance().sendRequest(audioChatInfo.chatInfo, 69);
            } else {
                audioChatInfo.autoPlayed = false;
            }
            notifyDataSetChanged();
            AudioPlyerUtil player = AudioPlyerUtil.getInstance();
            String path = voiceMsg.path;
            AudioPlyerUtil.AudioPlayListener listener = audioPlayListener;
            // Start playback unless this path is already playing
            if (path == null || !path.equals(player.currentPath) || player.player == null
                    || !player.player.isPlaying()) {
                // A running clip is stopped before the shared player is reset and pointed at the
                // new path.
                if (player.player != null && player.player.isPlaying()) {
                    player.player.stop();
                }
                player.listener = listener;
                player.currentPath = path;
                if (player.player == null) {
                    player.player = new MediaPlayer();
                    player.player.setOnErrorListener(new AudioPlyerUtilErrorListener(player));
                    player.player.setOnPreparedListener(new AudioPlyerUtilPreparedListener(player));
                    player.player.setOnCompletionListener(new AudioPlyerUtilCompletionListener(player));
                } else {
                    player.player.reset();
                }
                try {
                    // 3 is AudioManager.STREAM_MUSIC. prepareAsync returns at once, and any
                    // exception raised while setting up is passed to onPlayError.
                    player.player.setAudioStreamType(3);
                    player.player.setDataSource(path);
                    player.player.prepareAsync();
                    return;
                } catch (Exception e) {
                    e.getMessage();
                    if (player.listener != null) {
                        player.listener.onPlayError(path);
                    }
                    return;
                }
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int type) {
        View view = null;
        if (513 == type) {
            view = View.inflate(context, R.layout.letter_chat_item_list_left_text, null);
        } else if (514 == type) {
            view = View.inflate(context, R.layout.letter_chat_item_list_left_pic, null);
        } else if (517 == type) {
            view = View.inflate(context, R.layout.letter_chat_item_list_left_share, null);
        } else if (516 == type) {
            view = View.inflate(context, R.layout.letter_chat_item_list_left_audio, null);
        } else if (257 == type) {
            view = View.inflate(context, R.layout.letter_chat_item_list_right_text, null);
        } else if (260 == type) {
            view = View.inflate(context, R.layout.letter_chat_item_list_right_audio, null);
        } else if (258 == type) {
            view = View.inflate(context, R.layout.letter_chat_item_list_right_pic, null);
        } else if (259 == type) {
            view = View.inflate(context, R.layout.letter_chat_item_list_right_video, null);
        } else if (261 == type) {
            view = View.inflate(context, R.layout.letter_chat_item_list_right_share, null);
        } else if (2 == type) {
            view = View.inflate(context, R.layout.letter_chat_item_list_user, null);
        } else if (515 == type) {
            view = View.inflate(context, R.layout.letter_chat_item_list_left_video, null);
        } else if (768 == type) {
            view = View.inflate(context, R.layout.letter_chat_item_list_sys_notice, null);
        } else if (512 == type || 540 == type) {
            view = View.inflate(context, R.layout.letter_chat_item_list_left_sys, null);
        } else if (770 == type) {
            view = View.inflate(context, R.layout.letter_chat_item_list_sys_left_video, null);
        } else if (519 == type) {
            view = View.inflate(context, R.layout.letter_chat_item_list_new_msg_tip, null);
        } else if (769 == type) {
            view = View.inflate(context, R.layout.letter_chat_item_list_create_sucess, null);
        } else if (262 == type) {
            view = View.inflate(context, R.layout.letter_chat_item_list_right_greet, null);
        } else if (518 == type) {
            view = View.inflate(context, R.layout.letter_chat_item_list_left_greet, null);
        } else if (520 == type) {
            view = View.inflate(context, R.layout.letter_chat_item_list_left_postcard, null);
        } else if (263 == type) {
            view = View.inflate(context, R.layout.letter_chat_item_list_right_postcard, null);
        } else if (521 == type) {
            view = View.inflate(context, R.layout.letter_chat_item_list_left_gift, null);
        } else if (264 == type) {
            view = View.inflate(context, R.layout.letter_chat_item_list_right_gift, null);
        } else if (273 == type) {
            view = View.inflate(context, R.layout.letter_chat_item_list_right_invite_vcall, null);
        } else if (529 == type) {
            view = View.inflate(context, R.layout.letter_chat_item_list_left_invite_vcall, null);
        } else if (266 == type) {
            view = View.inflate(context, R.layout.letter_chat_item_list_right_game_invite, null);
        } else if (267 == type) {
            view = View.inflate(context, R.layout.letter_chat_item_right_bonus, null);
        } else if (522 == type) {
            view = View.inflate(context, R.layout.letter_chat_item_list_left_game_invite, null);
        } else if (523 == type || 526 == type) {
            view = View.inflate(context, R.layout.letter_chat_item_update, null);
        } else if (524 == type) {
            view = View.inflate(context, R.layout.letter_chat_item_group_upgrade_success, null);
        } else if (525 == type) {
            view = View.inflate(context, R.layout.letter_chat_item_bonus, null);
        } else if (527 == type) {
            view = View.inflate(context, R.layout.letter_chat_item_list_translate_off_tip, null);
        } else if (272 == type) {
            view = View.inflate(context, R.layout.letter_chat_item_list_right_tannks_gift, null);
        } else if (528 == type) {
            view = View.inflate(context, R.layout.letter_chat_item_list_left_thanks_gift, null);
        } else if (270 == type) {
            view = View.inflate(context, com.live.royal.R.layout.letter_chat_item_stranger_first_gift, null);
        } else if (268 == type ) {
            view = View.inflate(context, com.live.royal.R.layout.letter_chat_item_activity_start_me, null);
        } else if (4 == type) {
            view = View.inflate(context, R.layout.letter_chat_item_list_first_media_tip, null);
        } else if (269 == type) {
            view = View.inflate(context, com.live.royal.R.layout.letter_chat_item_activity_end_me, null);
        } else if (542 == type) {
            view = View.inflate(context, com.live.royal.R.layout.letter_chat_item_activity_end_other, null);
        } else if (772 == type) {
            view = View.inflate(context, com.live.royal.R.layout.letter_chat_item_sys_activity_end_other, null);
        } else if (541 == type || 771 == type) {
            view = View.inflate(context, com.live.royal.R.layout.letter_chat_item_activity_start_other, null);
        } else if (3 == type) {
            view = View.inflate(context, R.layout.letter_chat_item_list_last, null);
        } else if (539 == type) {
            view = View.inflate(context, R.layout.letter_chat_item_daily_report, null);
        } else if (538 == type) {
            view = View.inflate(context, R.layout.letter_chat_item_upgrade, null);
        }

        return new LetterChatViewHolder(view, type);
    }

    /**
     * Blocks voice playback while frozen and rebinds all rows.
     */
    public final void setFrozen(boolean frozen) {
        this.frozen = frozen;
        notifyDataSetChanged();
    }

    /**
     * Reports an act for a message type with both user ids. Callers pass 1 while binding and 2 on
     * clicks. Nothing is reported before the peer is set.
     */
    public final void reportKewlMessage(int msgType, int act, int status) {
        if (userInfo == null) {
            return;
        }
        BaseTracer tracer = DualTracerImpl.create("kewl_message_act")
                .putString("userid2", AccountManager.getInstance().getUserId())
                .putString("msg_type", String.valueOf(msgType));
        tracer.put("act", act);
        BaseTracer userTracer = tracer.putString("r_userid", userInfo.userId);
        userTracer.put("status", status);
        userTracer.report();
    }

    /**
     * Collects up to 10 of the newest incoming rows of types 1, 1048577, 5, 1048581, 14 and
     * 1048590. It walks from the end and inserts at the front, so the result is oldest first.
     */
    public final List<LetterChatInfo> getRecentVisibleMessages() {
        if (chatInfos == null || chatInfos.isEmpty()) {
            return new ArrayList<>();
        }
        List<LetterChatInfo> result = new ArrayList<>();
        int pairs = 0;
        for (int i = chatInfos.size() - 1; i >= 0 && pairs < 10; i--) {
            LetterChatInfo info = chatInfos.get(i);
            boolean isTextOrAudio = info.type == 5
                    || info.type == 1048581
                    || info.type == 14
                    || info.type == 1048590
                    || info.type == 1
                    || info.type == 1048577;
            if (info.postionType == 1 && isTextOrAudio) {
                result.add(0, info);
                pairs++;
            }
        }
        return result;
    }

    /**
     * Returns 2 when no peer is set.
     */
    static int getPeerUserType(LetterChatAdapter adapter) {
        UserInfo userInfo = adapter.userInfo;
        if (userInfo != null) {
            return userInfo.userType;
        }
        return 2;
    }

    /**
     * Opens the gallery over every picture and video row in list order, starting at the tapped
     * row, or at 0 when the row is not found. The config reaches the gallery through
     * LetterGalleryActivity's static field, set before the activity starts.
     */
    static void handleContentClick(LetterChatAdapter adapter, LetterChatInfo info, View view) {
        ArrayList<LetterChatInfo> images = new ArrayList<>();
        for (LetterChatInfo item : adapter.chatInfos) {
            int type = item.type;
            boolean isPicture = type == 5 || type == 1048581 || type == 1048592 || type == 1048595;
            boolean isVideo = type == 14 || type == 1048590 || type == 1048593;
            if (isPicture || isVideo) {
                images.add(item);
            }
        }
        int indexOf = images.indexOf(info);
        LetterImageBrowser browser = LetterImageBrowser.create(adapter.context);
        browser.config.currentIndex = indexOf < 0 ? 0 : indexOf;
        ArrayList imageList = new ArrayList<>();
        imageList.addAll(images);
        browser.config.chatInfos = imageList;
        if (browser.config.chatInfos != null && browser.config.chatInfos.size() > 0) {
            if (browser.config.indicatorType == null) {
                browser.config.indicatorType = ImageBrowserConfig.IndicatorType.Indicator_Number;
            }
            LetterGalleryActivity.browserConfig = browser.config;
            Intent intent = new Intent(browser.context, LetterGalleryActivity.class);
            LetterImageBrowser.startGallery(browser.context, view, intent);
        }
    }

    /**
     * Forwards the loading state to the screen callback, if one is set.
     */
    static void setPreviewShowing(LetterChatAdapter adapter, boolean loading) {
        ILetterChatAdapterCallBack callBack = adapter.callBack;
        if (callBack != null) {
            callBack.onLoadingChanged(loading);
        }
    }

    /**
     * confirmingInvite is set and the rows are refreshed before the request is sent, so the row
     * can show the pending state. The outcome is handled in LetterChatAdapterIgnoreResultCallback.
     */
    static void showBonusGetDialog(LetterChatAdapter adapter, LetterChatInfo info) {
        adapter.confirmingInvite = info;
        adapter.notifyDataSetChanged();
        MessageTools.GameInviteMsg msg = MessageTools.parseGameInviteMsg(info.extra1);
        // Reports event 3 and sends the confirm request with the invite's timestamp, game id and
        // sender id.
        GameMatchReporter.report((byte) 9, 3, msg.gameId);
        GameFriendConfirmRequest request = new GameFriendConfirmRequest(msg.timestamp, msg.gameId, info.sid,
                new LetterChatAdapterIgnoreResultCallback(adapter));
        HttpManager.getInstance();
        HttpManager.send(request);
    }

    /**
     * Opens the report dialog. context must be an Activity.
     */
    static void showLetterReport(LetterChatAdapter adapter) {
        DialogUtils.showSdkDialog((Activity) adapter.context, DialogSdkUtil.DEFAULT_TYPE,
                new LetterChatAdapterScreenshotUploadCallback(adapter)).show();
    }

    /**
     * Fetches the peer's profile first, and the callback continues the blocking flow. The peer
     * must be set.
     */
    static void showLetterBlockade(LetterChatAdapter adapter) {
        AccountActionUtil.getProfile(adapter.userInfo.userId, 0, new LetterChatAdapterOwnProfileCallback(adapter));
    }

    /**
     * Flips followType on the row before the request is sent. When the new state is not following,
     * an unfollow is reported, and then FollowCommonManager is asked for that new state.
     */
    static void sendFollowRequest(LetterChatAdapter adapter, FollowButton button, LetterChatInfo info) {
        if (info != null) {
            ILetterChatAdapterCallBack callBack = adapter.callBack;
            if (callBack != null) {
                callBack.onFollowClicked();
            }
            info.followType = AccountInfo.toggleErrorCode(info.followType);
            if (!AccountInfo.isFollowing(info.followType)) {
                AccountReportUtil.reportFollowWithSource(2, 11, info.sid, AccountManager.getInstance().getUserId());
            }
            FollowCommonManager.followUser(info.sid, AccountInfo.isFollowing(info.followType),
                    new LetterChatAdapterFollowResultCallback(adapter, button, info));
            new StringBuilder("doFavor letterChatInfo.isfollowed = ").append(info.followType);
            LogUtils.log();
        }
    }

    /**
     * Searches after the finished row, up to but not including listIndex - 1, for an incoming
     * voice row (view type 516) that is still unplayed, and plays the first one found with
     * fromHistory true. Example: a finished row at index 7 with listIndex 12 checks indices 8 to
     * 10.
     */
    static void playNextAudio(LetterChatAdapter adapter) {
        AudioLetterChatInfo current = adapter.audioChatInfo;
        if (current != null) {
            LinkedList<LetterChatInfo> infos = adapter.chatInfos;
            if (infos != null && !adapter.frozen) {
                int start = infos.indexOf(current.chatInfo);
                int end = adapter.audioChatInfo.listIndex - 1;
                // Continue with the next unplayed incoming voice message
                for (int index = start + 1; index < end; index++) {
                    LinkedList<LetterChatInfo> list = adapter.chatInfos;
                    if (list == null || index < 0 || index >= list.size()) {
                        return;
                    }
                    LetterChatInfo next = adapter.chatInfos.get(index);
                    if (adapter.getItemViewType(adapter.chatInfos.size() - index - 1) == 516) {
                        MessageTools.VoiceMsg msg = MessageTools.parseVoiceMsg(next.extra1);
                        if (msg != null && msg.status == 0) {
                            adapter.toggleAudioPlay(516, next, true);
                            return;
                        }
                    }
                }
            }
        }
    }

    /**
     * Types 3 and 4 are the level and verified cards drawn in the card area.
     */
    private static boolean isEndState(int state) {
        return state == 3 || state == 4;
    }

    /**
     * Accepts 1 to 110 inclusive; 0 and negative values fail.
     */
    private static boolean isValidLevel(int level) {
        return level > 0 && level <= 110;
    }
}
