package com.cmcm.letter.view.chat;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.MediaMetadataRetriever;
import android.os.CountDownTimer;
import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.cm.kinfoc.base.SensorsTracerUtils;
import com.cmcm.BloodEyeApplication;
import com.cmcm.letter.Presenter.util.MessageConst;
import com.cmcm.letter.data.UserInfo;
import com.cmcm.letter.message.rong.GroupMsg;
import com.cmcm.letter.message.rong.MessageTools;
import com.cmcm.letter.util.LetterDispatcher;
import com.cmcm.letter.util.LetterVersionUtil;
import com.cmcm.letter.view.BO.GroupDetailBo;
import com.cmcm.letter.view.activity.GroupInfoActivity;
import com.cmcm.letter.view.activity.GroupInfoEditActivity;
import com.cmcm.letter.view.activity.GroupUpdateActivity;
import com.cmcm.letter.view.ui.FamilyPrivilegeConfig;
import com.cmcm.live.utils.Commons;
import com.cmcm.live.utils.DimenUtils;
import com.cmcm.live.utils.FailReason;
import com.cmcm.live.utils.ImageUtils;
import com.cmcm.live.utils.UTCTimeHelper;
import com.cmcm.report.GroupReport;
import com.cmcm.shortvideo.presenter.VidInfo;
import com.cmcm.user.account.AccountInfo;
import com.cmcm.user.account.AccountManager;
import com.cmcm.user.bag.EffectListManager;
import com.cmcm.view.ServerFrescoImage;
import com.cmcm.view.ServerImageUtils;
import com.ralviria.recordlib.service.util.LogHelper;
import com.torrovex.cmvideo.chat.bonus.BonusReceiveTaskDialog;
import com.torrovex.cmvideo.chat.gift_v2.bean.GiftV2;
import com.torrovex.cmvideo.chat.vcall.sevencontrol.invite.InviteVcallReport;
import com.live.royal.R;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Adapter for one letter chat: binds every message view type in chatInfos into its row, and
 * carries the audio-playback, click and paging state that the rows share.
 */
public class LetterChatAdapter extends RecyclerView.Adapter implements LetterChatMessageHandler.IHandlerMsg {
    public OnLetterContentClickListener contentClickListener;
    private AudioLetterChatInfo audioChatInfo;
    String rankDay;
    private LetterChatInfo pendingInfo;
    UserInfo userInfo;
    AccountInfo accountInfo;
    Map<String, UserInfo> userInfoMap;
    List<GroupDetailBo.AtMeInfo> atMeList;
    String groupSource;
    ChatBlockadeInterface blockadeInterface;
    GiftV2 giftInfo;
    BonusReceiveTaskDialog bonusDialog;
    public ILetterChatAdapterCallBack callBack;
    public int callbackType;
    LinkedList<LetterChatInfo> chatInfos = new LinkedList<>();
    int messageCount = 0;
    boolean loading = false;
    public List<LetterChatInfo> displayInfos = new ArrayList<>();
    boolean audioEnabled = false;
    private SparseArray<CountDownTimer> countDownTimers = new SparseArray<>();
    private long lastClickTime = 0L;
    HashSet<String> seenIds = new HashSet<>();
    public boolean hasMore = false;
    LetterChatInfo lastInfo = null;
    private int clickedIndex = -1;
    private int clickedRow = -1;
    List<LetterChatInfo> cachedInfos = new ArrayList<>();
    boolean loadingMore = false;
    Context context;
    AccountInfo selfAccount;
    String chatId;
    String chatTitle;
    int chatType;
    private LetterChatMessageHandler messageHandler;
    RecyclerView recyclerView;
    Handler handler;

    /**
     * Tracks the voice message currently selected for playback; bindViewHolder compares chatInfo
     * by reference against each row's info to decide whether the audio bubble is drawn as playing.
     */
    public class AudioLetterChatInfo {
        public LetterChatInfo chatInfo;
        public MessageTools.VoiceMsg voiceMsg;
        public boolean fromHistory;
        public int listIndex;
        public boolean isPlaying = false;
        public boolean autoPlayed = false;
    }

    @SuppressLint("StringFormatInvalid")
    private void bindViewHolder(LetterChatViewHolder holder, int position) {
        // the list holds the newest message first, so the adapter position is counted from its end
        int index = this.chatInfos.size() - 1 - position;
        // Position 0 maps to the last element, so for a list of 10 messages, position 0 reads
        // index 9 and position 9 reads index 0.
        LetterChatInfo info = this.chatInfos.get(index);
        // The tag lets click handlers that receive only the view find the message behind the row.
        holder.rootView.setTag(info);
        if (info != null) {
            // The verified badge is 16dp square on every avatar this method sets.
            int iconSize = DimenUtils.dpToPx(16.0F);
            int viewType = holder.viewType;
            // Used only when a null info is logged; that case never happens inside this block,
            // because info was checked for null just above.
            String emptyText = "";
            if (viewType != 2) {
                String imageUrl = null;
                if (viewType != 272) {
                    if (viewType != 273) {
                        // types that share a common tail leave the inner switches through the labeled blocks below
                        bind: switch (viewType) {
                            case 257:
                                {
                                    holder.avatarView.setImageUrl(this.selfAccount.face, R.drawable.default_icon);
                                    holder.avatarView.setVerifiedIconSize(iconSize, iconSize);
                                    holder.avatarView.setVirefiedImg(this.selfAccount.verifiedType);
                                    CharSequence text = holder.contentText.getText();
                                    // The text is set only when it differs, so rebinding the same
                                    // message does not reset the TextView.
                                    if (text != null && !TextUtils.equals(text.toString(), info.content)) {
                                        holder.contentText.setText(info.content);
                                    }
                                    holder.contentText.setOnClickListener(new LetterChatAdapterClosure(this));
                                    View contentLayout = holder.contentLayout;
                                    ImageView crownView = holder.crownView;
                                    // 5000 and 5001 are the special bubble styles
                                    int bubbleType = EffectListManager.getInstance().getEquippedEffect("12");
                                    // Bubble 5000 applies in every chat. Bubble 5001 applies only
                                    // when the current chat is one of the user's own groups; any
                                    // other value, or 5001 outside such a group, falls back to the
                                    // default selector and hides the crown.
                                    if (bubbleType == 5000) {
                                        contentLayout.setBackgroundResource(R.drawable.chat_msg_bubble_bg);
                                        if (crownView != null) {
                                            crownView.setVisibility(0);
                                            crownView.setImageResource(R.drawable.chat_bubble_crown_right_ico);
                                        }
                                    } else if (bubbleType == 5001 && this.userInfo != null
                                            && LetterDispatcher.getInstance().isSelfGroup(this.userInfo.userId)) {
                                        contentLayout.setBackgroundResource(R.drawable.chat_msg_bubble_top_bg);
                                        if (crownView != null) {
                                            crownView.setVisibility(0);
                                            crownView.setImageResource(R.drawable.crown_right);
                                        }
                                    } else {
                                        contentLayout.setBackgroundResource(R.drawable.chat_to_bg_selector);
                                        if (crownView != null) {
                                            crownView.setVisibility(8);
                                        }
                                    }
                                    bindTextContent(holder.contentLayout, holder.contentText, info);
                                    bindSentExtras(holder, info);
                                    bindTimeText(holder.timeText, info);
                                    bindTextStyle(holder, info);
                                    break;
                                }
                            case 258:
                                {
                                    holder.avatarView.setImageUrl(this.selfAccount.face, R.drawable.default_icon);
                                    holder.avatarView.setVerifiedIconSize(iconSize, iconSize);
                                    holder.avatarView.setVirefiedImg(this.selfAccount.verifiedType);
                                    holder.loadingView.setVisibility(8);
                                    // When extra1 does not parse, imageUrl stays null and the
                                    // picture keeps its old layout params while it loads the
                                    // chat_pic_bg placeholder.
                                    MessageTools.ImgMsg msg = MessageTools.parseImgMsg(info.extra1);
                                    if (msg != null) {
                                        imageUrl = msg.url;
                                        new StringBuilder().append(msg.width).append("  ").append(msg.height);
                                    }
                                    new StringBuilder("22222211111 XRoundRectImageView.this= ").append(holder.contentPicture.hashCode());
                                    // A zero or negative dimension would break the aspect-ratio
                                    // division below, so such images keep whatever layout params
                                    // the holder already has.
                                    if (msg != null && msg.width > 0 && msg.height > 0) {
                                        // the longer side is kept between 90dp and 145dp
                                        int maxSize = DimenUtils.dpToPx(145.0F);
                                        int minSize = DimenUtils.dpToPx(90.0F);
                                        float width;
                                        float height;
                                        // For a landscape image the width is clamped to 90-145dp
                                        // and the height follows the ratio. For example, with 1dp
                                        // = 3px, an 800x400 image gives width 435px and height
                                        // 217.5px, which is cast to 217.
                                        if (msg.width > msg.height) {
                                            width = msg.width <= maxSize ? msg.width : maxSize;
                                            float min = minSize;
                                            if (width < min) {
                                                width = min;
                                            }
                                            height = (float) msg.height / msg.width * width;
                                        } else {
                                            // The clamp is written as "take the min, unless scaled
                                            // is not smaller", which gives the same result as
                                            // max(minSize, scaled).
                                            float scaled = msg.height <= maxSize ? msg.height : maxSize;
                                            height = minSize;
                                            if (!(scaled < height)) {
                                                height = scaled;
                                            }
                                            width = (float) msg.width / msg.height * height;
                                        }
                                        holder.contentPicture.setScaleTypes(ImageView.ScaleType.FIT_XY, ImageView.ScaleType.CENTER_CROP);
                                        holder.contentPicture.setImageLayoutParams(new LinearLayout.LayoutParams((int) width, (int) height));
                                    }
                                    holder.contentPicture.loadImageWithCallback(imageUrl, R.drawable.chat_pic_bg, new ImageUtils.LoadImageCallback() {
                                        @Override
                                        public final void onLoadSuccess(String url, View view, Bitmap bitmap) {
                                            if (holder.contentPicture != null) {
                                                // The refresh waits 100ms after the image loads, so
                                                // the holder is refreshed once the bitmap has been
                                                // applied. It runs through the adapter's handler, so
                                                // handler must be set before any image row is bound.
                                                LetterChatAdapter.this.handler.postDelayed(new Runnable() {
                                                    @Override
                                                    public final void run() {
                                                        LetterChatAdapter.this.refreshImageItem(holder);
                                                    }
                                                }, 100L);
                                            }
                                        }

                                        @Override
                                        public final void onLoadFailed(String url, View view, FailReason reason) {
                                            // Hides the loading indicator on failure so the row
                                            // does not spin forever; on success it is left to
                                            // refreshImageItem.
                                            holder.loadingView.setVisibility(8);
                                        }
                                    });
                                    bindContentClick(holder.viewType, holder.contentLayout, info, true);
                                    bindSentStatus(holder, info);
                                    bindTimeText(holder.timeText, info);
                                    break;
                                }
                            case 259:
                                {
                                    holder.avatarView.setImageUrl(this.selfAccount.face, R.drawable.default_icon);
                                    holder.avatarView.setVerifiedIconSize(iconSize, iconSize);
                                    holder.avatarView.setVirefiedImg(this.selfAccount.verifiedType);
                                    VidInfo videoInfo = MessageTools.parseVidInfo(info.extra1);
                                    if (videoInfo != null) {
                                        // Sent videos use the local cover file, so this depends on
                                        // the file still existing on the device; when it doesn't,
                                        // onLoadFailed below takes over.
                                        imageUrl = "file://" + videoInfo.coverPath;
                                        holder.durationText.setText("" + UTCTimeHelper.formatDuration(videoInfo.duration));
                                    }
                                    holder.contentPicture.setScaleTypes(ImageView.ScaleType.FIT_XY, ImageView.ScaleType.CENTER_CROP);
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
                                                // The frame at time 0 is tried first. If that
                                                // returns null, the no-argument call lets the
                                                // platform pick a representative frame.
                                                Bitmap frameAtTime = retriever.getFrameAtTime(0L);
                                                if (frameAtTime == null) {
                                                    frameAtTime = retriever.getFrameAtTime();
                                                }
                                                if (frameAtTime != null) {
                                                    holder.contentPicture.setSourBitmap(frameAtTime);
                                                }
                                            }
                                        }

                                        // On success the loader has already shown the cover, so
                                        // nothing more is needed.
                                        @Override
                                        public final void onLoadSuccess(String url, View view, Bitmap bitmap) {}
                                    });
                                    bindContentClick(holder.viewType, holder.contentLayout, info, true);
                                    bindSentStatus(holder, info);
                                    bindTimeText(holder.timeText, info);
                                    break;
                                }
                            case 260:
                                {
                                    holder.avatarView.setImageUrl(this.selfAccount.face, R.drawable.default_icon);
                                    holder.avatarView.setVerifiedIconSize(iconSize, iconSize);
                                    holder.avatarView.setVirefiedImg(this.selfAccount.verifiedType);
                                    // This builder is built but never used afterwards; it has no
                                    // effect on binding.
                                    StringBuilder logBuilder = new StringBuilder().append(position).append(" isplay:");
                                    AudioLetterChatInfo playing = audioChatInfo;
                                    logBuilder.append(playing != null && playing.chatInfo == info && audioChatInfo.isPlaying);
                                    int bubbleType = EffectListManager.getInstance().getEquippedEffect("12");
                                    AudioLetterChatInfo current = audioChatInfo;
                                    // Only the message that is both selected and playing is drawn
                                    // in the playing state. Every other audio row is rebound as
                                    // stopped, so a recycled holder does not keep the animation.
                                    if (current != null && current.chatInfo == info && audioChatInfo.isPlaying) {
                                        holder.audioView.bindAudio(info, true, bubbleType);
                                    } else {
                                        holder.audioView.bindAudio(info, false, bubbleType);
                                    }
                                    bindContentClick(holder.viewType, holder.audioLayout, info, true);
                                    bindSentStatus(holder, info);
                                    bindTimeText(holder.timeText, info);
                                    break;
                                }
                            case 261:
                                {
                                    holder.avatarView.setImageUrl(this.selfAccount.face, R.drawable.default_icon);
                                    holder.avatarView.setVerifiedIconSize(iconSize, iconSize);
                                    holder.avatarView.setVirefiedImg(this.selfAccount.verifiedType);
                                    // Parsing writes the video id, title and source back onto
                                    // info, so later clicks on the row read them from info rather
                                    // than from extra1.
                                    MessageTools.LiveMsg msg = MessageTools.parseLiveMsg(info.extra1);
                                    if (msg != null) {
                                        info.videoId = msg.videoId;
                                        info.content = msg.title;
                                        info.videoSrc = msg.videoSrc;
                                        imageUrl = msg.coverUrl;
                                    }
                                    holder.coverImage.loadImageUrl(imageUrl, R.drawable.chat_msg_head_default);
                                    bindContentClick(holder.viewType, holder.contentLayout, info, false);
                                    bindLiveInfo(holder, info, msg);
                                    holder.contentText.setText(info.content);
                                    bindSentStatus(holder, info);
                                    bindTimeText(holder.timeText, info);
                                    break;
                                }
                            case 262:
                                {
                                    holder.avatarView.setImageUrl(this.selfAccount.face, R.drawable.default_icon);
                                    holder.avatarView.setVerifiedIconSize(iconSize, iconSize);
                                    holder.avatarView.setVirefiedImg(this.selfAccount.verifiedType);
                                    // userInfoMap must be set before greet rows are bound; a
                                    // missing sender just leaves the cover unchanged.
                                    UserInfo sender = userInfoMap.get(info.sid);
                                    if (sender != null) {
                                        holder.coverImage.loadImageUrl(sender.face, R.drawable.chat_msg_head_default);
                                    }
                                    holder.greetText.setText(String.format(this.context.getResources().getString(R.string.chat_greet),
                                            info.uname));
                                    holder.contentText.setVisibility(8);
                                    bindContentClick(holder.viewType, holder.contentLayout, info, false);
                                    bindSentStatus(holder, info);
                                    bindTimeText(holder.timeText, info);
                                    break;
                                }
                            case 263:
                                // The live card is bound first and the avatar after, so the self
                                // avatar is the last value set on avatarView.
                                bindLiveCardItem(holder, info, true);
                                holder.avatarView.setImageUrl(this.selfAccount.face, R.drawable.default_icon);
                                holder.avatarView.setVerifiedIconSize(iconSize, iconSize);
                                holder.avatarView.setVirefiedImg(this.selfAccount.verifiedType);
                                break;
                            case 264:
                                {
                                    // Gift rows read info.extra, while image, video and live rows
                                    // read info.extra1.
                                    MessageTools.ChatGiftMsg msg = MessageTools.parseChatGiftMsg(info.extra);
                                    if (msg != null && msg.gift != null) {
                                        // The experience is shown with a leading plus, for example
                                        // 20 shows as "+20".
                                        holder.giftExpText.setText("+" + msg.exp);
                                        // The icon URL is preferred, and the full image URL is
                                        // used only when the icon is empty.
                                        holder.giftImage.setImageUrl(TextUtils.isEmpty(msg.gift.iconUrl) ? msg.gift.imageUrl : msg.gift.iconUrl, R.drawable.chat_gift);
                                        holder.giftNameText.setText(msg.gift.name);
                                    }
                                    holder.avatarView.setImageUrl(this.selfAccount.face, R.drawable.default_icon);
                                    holder.avatarView.setVerifiedIconSize(iconSize, iconSize);
                                    holder.avatarView.setVirefiedImg(this.selfAccount.verifiedType);
                                    bindContentClick(holder.viewType, holder.contentLayout, info, true);
                                    bindSentStatus(holder, info);
                                    bindTimeText(holder.timeText, info);
                                    break;
                                }
                            default:
                                // These labels route shared tails. "break joinCase" runs the
                                // join-button tail (267, 525). "break groupCardCase" runs the
                                // group-card tail (268, 541). "break shareCase" and case 269 run
                                // the share tail (542, 269). "break bind" skips every tail.
                                joinCase: {
                                    groupCardCase: {
                                        shareCase: switch (viewType) {
                                            case 266:
                                                {
                                                    MessageTools.GameInviteMsg msg = MessageTools.parseGameInviteMsg(info.extra1);
                                                    if (msg != null) {
                                                        holder.cardTitleText.setText(msg.title);
                                                        holder.gameImage.setImageURI(msg.imageUrl);
                                                    }
                                                    holder.avatarView.setImageUrl(this.selfAccount.face, R.drawable.default_icon);
                                                    holder.avatarView.setVerifiedIconSize(iconSize, iconSize);
                                                    holder.avatarView.setVirefiedImg(this.selfAccount.verifiedType);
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
                                                // The stranger-gift row is widened to match the
                                                // parent, because recycled rows may have been
                                                // collapsed to 0x0 by type 526.
                                                holder.rootView.setLayoutParams(new RelativeLayout.LayoutParams(-1, -2));
                                                // Reports that the stranger-gift row was shown
                                                // (action 1); the click below reports action 2.
                                                reportMessage(info.type, 1, 0);
                                                // The parsed gift is kept on the adapter, so the
                                                // click handler sends whichever gift was parsed
                                                // last, which may come from a different row than the
                                                // one clicked.
                                                giftInfo = parseGift(info.extra);
                                                if (giftInfo != null) {
                                                    holder.strangerGiftImage.setImageUrl(giftInfo.getImageUrl(), 0);
                                                    holder.strangerGiftGuideText.setText(this.context.getString(R.string.stranger_gift_guide, giftInfo.getName()));
                                                    holder.strangerGiftNameText.setText(giftInfo.getDescription());
                                                    holder.strangerGiftButton.setOnClickListener(new View.OnClickListener() {
                                                        @Override
                                                        public void onClick(View view) {
                                                            if (LetterChatAdapter.this.callBack != null) {
                                                                LetterChatAdapter.this.reportMessage(info.type, 2, 0);
                                                                // The clicked info, list index and adapter position
                                                                // are stored before the callback, so the callback's
                                                                // result can be matched back to this row.
                                                                LetterChatAdapter.this.pendingInfo = info;
                                                                LetterChatAdapter.this.clickedIndex = index;
                                                                LetterChatAdapter.this.clickedRow = position;
                                                                LetterChatAdapter.this.callBack.onStrangerGiftClick(LetterChatAdapter.this.giftInfo);
                                                            }
                                                        }
                                                    });
                                                }
                                                break bind;
                                            default:
                                                switch (viewType) {
                                                    case 512:
                                                        bindTextContent(holder.contentLayout, holder.contentText, info);
                                                        // These repeated null checks cannot fail here,
                                                        // because holder and info were already used above.
                                                        if (holder != null && info != null) {
                                                            bindSystemHeader(holder, info);
                                                            // Visibility is decided only for supported,
                                                            // versioned system messages. Otherwise the views
                                                            // keep the state left by the previous binding of
                                                            // this holder.
                                                            if (holder != null && info != null && LetterVersionUtil.isVersionSupported(info.version)
                                                                    && LetterVersionUtil.isSystemType(info.sid, info.type)) {
                                                                // The layout follows the system type: type 1 shows
                                                                // text only, type 2 shows text plus a link, card
                                                                // types 3/4 show only the card container, and types
                                                                // 5/6/7 show their card.
                                                                if (info.type != 1) {
                                                                    if (info.type == 2) {
                                                                        holder.contentText.setVisibility(0);
                                                                        holder.linkLayout.setVisibility(0);
                                                                        holder.sysContentLayout.setVisibility(8);
                                                                    } else if (isSystemCardType(info.type)) {
                                                                        holder.contentText.setVisibility(8);
                                                                        holder.linkLayout.setVisibility(8);
                                                                        holder.sysContentLayout.setVisibility(0);
                                                                    } else if (info.type == 5) {
                                                                        if (info.activityMsg == null
                                                                                && !LetterVersionUtil.isActivitySupported(info.activityMsg.minVersion)) {
                                                                            holder.contentText.setVisibility(0);
                                                                            holder.linkLayout.setVisibility(8);
                                                                            holder.sysContentLayout.setVisibility(8);
                                                                        } else {
                                                                            holder.contentText.setVisibility(8);
                                                                            holder.linkLayout.setVisibility(8);
                                                                            holder.sysContentLayout.setVisibility(0);
                                                                        }
                                                                    } else if (info.type == 6) {
                                                                        if (info.noticeMsg == null
                                                                                && !LetterVersionUtil.isNoticeSupported(info.noticeMsg.minVersion)) {
                                                                            holder.contentText.setVisibility(0);
                                                                            holder.linkLayout.setVisibility(8);
                                                                            holder.sysContentLayout.setVisibility(8);
                                                                        } else {
                                                                            holder.contentText.setVisibility(8);
                                                                            holder.linkLayout.setVisibility(8);
                                                                            holder.sysContentLayout.setVisibility(0);
                                                                        }
                                                                    } else if (info.type == 7) {
                                                                        if (info.richMsg == null
                                                                                && !LetterVersionUtil.isRichSupported(info.richMsg.minVersion)) {
                                                                            holder.contentText.setVisibility(0);
                                                                            holder.linkLayout.setVisibility(8);
                                                                            holder.sysContentLayout.setVisibility(8);
                                                                        } else {
                                                                            holder.contentText.setVisibility(8);
                                                                            holder.linkLayout.setVisibility(8);
                                                                            holder.sysContentLayout.setVisibility(0);
                                                                        }
                                                                    } else {
                                                                        holder.contentText.setVisibility(0);
                                                                        holder.linkLayout.setVisibility(8);
                                                                        holder.sysContentLayout.setVisibility(8);
                                                                    }
                                                                } else {
                                                                    holder.contentText.setVisibility(0);
                                                                    holder.linkLayout.setVisibility(8);
                                                                    holder.sysContentLayout.setVisibility(8);
                                                                }
                                                            }
                                                            // The system footer and the avatar are set
                                                            // regardless of the type branch taken above.
                                                            bindSystemFooter(holder, info);
                                                            holder.avatarView.setVirefiedType(3);
                                                            holder.avatarView.loadImageRes(MessageConst.getSystemAvatarRes(info.sid));
                                                            if (holder != null && info != null) {
                                                                // The tag carries the message into the shared text
                                                                // click listener.
                                                                holder.contentText.setTag(info);
                                                                holder.contentText.setOnClickListener(new LetterChatAdapterClosure33(this));
                                                                // Unsupported messages show a fixed placeholder text
                                                                // and are logged instead of being rendered.
                                                                if (!LetterVersionUtil.isSupported(info)) {
                                                                    holder.contentText.setText(this.context.getString(R.string.letter_unsupport_msg_type));
                                                                    LogHelper.d("Letter",
                                                                            new StringBuilder("NotSupportLetter : ")
                                                                            .append(info != null ? info.toString() : emptyText)
                                                                            .toString());
                                                                } else if (info.type == 1) {
                                                                    holder.contentText.setText(info.content);
                                                                } else if (info.type == 2) {
                                                                    holder.contentText.setText(info.content);
                                                                    bindLinkContent(holder.linkLayout, info, info.linkInfo);
                                                                } else if (isSystemCardType(info.type)) {
                                                                    ViewGroup cardLayout = holder.sysContentLayout;
                                                                    if (cardLayout != null && info != null) {
                                                                        if (info.type == 3) {
                                                                            if (cardLayout != null && info != null) {
                                                                                LetterChatInfo.LevelMsg msg = info.levelMsg;
                                                                                if (msg != null) {
                                                                                    // The card container is cleared before a freshly
                                                                                    // inflated card is added, so a recycled holder never
                                                                                    // shows two cards.
                                                                                    cardLayout.removeAllViews();
                                                                                    // Inflating with a null parent means the root layout
                                                                                    // params of letter_sys_level are not applied.
                                                                                    View view = LayoutInflater.from(this.context)
                                                                                            .inflate(R.layout.letter_sys_level,
                                                                                            null);
                                                                                    ((ServerFrescoImage) view.findViewById(R.id.letter_sys_level_icon))
                                                                                            .loadServerImage(AccountInfo.getLevelIconUrl(msg.level));
                                                                                    ((TextView) view.findViewById(R.id.letter_sys_level_tv))
                                                                                            .setText("" + msg.level);
                                                                                    // The result is discarded, so this lookup has no
                                                                                    // effect.
                                                                                    view.findViewById(R.id.letter_sys_details);
                                                                                    ((TextView) view.findViewById(R.id.letter_sys_details_text))
                                                                                            .setText(this.context.getString(R.string.letter_sys_skip_detail));
                                                                                    view.setTag(info);
                                                                                    view.setOnClickListener(sysMsgClickListener);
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
                                                                                if (AccountInfo.hasVerifiedIcon(msg.verifiedType)) {
                                                                                    verifiedIcon.setImageResource(AccountInfo.getVerifiedIconRes(msg.verifiedType));
                                                                                } else {
                                                                                    // Verified types that have no icon hide the
                                                                                    // ImageView instead of showing an empty one.
                                                                                    verifiedIcon.setVisibility(8);
                                                                                }
                                                                                view.findViewById(R.id.letter_sys_details);
                                                                                ((TextView) view.findViewById(R.id.letter_sys_details_text))
                                                                                        .setText(this.context.getString(R.string.letter_sys_skip_detail));
                                                                                view.setTag(info);
                                                                                view.setOnClickListener(sysMsgClickListener);
                                                                                cardLayout.addView(view);
                                                                            }
                                                                        }
                                                                    }
                                                                } else if (info.type == 5) {
                                                                    bindActivityCard(holder.sysContentLayout, info);
                                                                } else if (info.type == 6) {
                                                                    bindNoticeCard(holder.sysContentLayout, info);
                                                                } else if (info.type == 7) {
                                                                    bindRichCard(holder.sysContentLayout, info);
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
                                                        bindTimeText(holder.timeText, info);
                                                        break;
                                                    case 513:
                                                        {
                                                            View contentLayout = holder.contentLayout;
                                                            ImageView crownView = holder.crownView;
                                                            TextView contentText = holder.contentText;
                                                            // The bubble comes from the sender's profile, not
                                                            // from the current account. An unknown sender gets
                                                            // bubble 0, which is the default style.
                                                            UserInfo sender = userInfoMap.get(info.sid);
                                                            int bubbleType;
                                                            if (sender != null) {
                                                                bubbleType = sender.bubbleType;
                                                            } else {
                                                                bubbleType = 0;
                                                            }
                                                            if (bubbleType == 5000) {
                                                                contentLayout.setBackgroundResource(R.drawable.chat_msg_bubble_bg);
                                                                if (crownView != null) {
                                                                    crownView.setVisibility(0);
                                                                    crownView.setImageResource(R.drawable.chat_bubble_crown_left_ico);
                                                                }
                                                                if (contentText != null) {
                                                                    // The special bubbles use white text and the default
                                                                    // bubble uses dark text. The color is set on every
                                                                    // branch so that recycled holders don't keep the
                                                                    // wrong color.
                                                                    contentText.setTextColor(Color.parseColor("#FFFFFFFF"));
                                                                }
                                                            } else if (bubbleType == 5001 && !TextUtils.isEmpty(sender.kingdomId)
                                                                    && TextUtils.equals(sender.kingdomId, info.groupId)) {
                                                                contentLayout.setBackgroundResource(R.drawable.chat_msg_bubble_top_bg);
                                                                if (crownView != null) {
                                                                    crownView.setVisibility(0);
                                                                    crownView.setImageResource(R.drawable.crown_left);
                                                                }
                                                                if (contentText != null) {
                                                                    contentText.setTextColor(Color.parseColor("#FFFFFFFF"));
                                                                }
                                                            } else {
                                                                contentLayout.setBackgroundResource(R.drawable.chat_from_bg_selector);
                                                                if (crownView != null) {
                                                                    crownView.setVisibility(8);
                                                                }
                                                                if (contentText != null) {
                                                                    contentText.setTextColor(Color.parseColor("#FF333333"));
                                                                }
                                                            }
                                                            bindTextContent(holder.contentLayout, holder.contentText, info);
                                                            bindReceivedText(holder, info);
                                                            bindTimeText(holder.timeText, info);
                                                            bindTextStyle(holder, info);
                                                            break;
                                                        }
                                                    case 514:
                                                        {
                                                            MessageTools.ImgMsg msg = MessageTools.parseImgMsg(info.extra1);
                                                            if (msg != null) {
                                                                imageUrl = msg.url;
                                                                // The same 90-145dp clamp as the sent-image case
                                                                // applies; when dimensions are missing, the holder
                                                                // keeps its previous size.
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
                                                                    holder.contentPicture.setScaleTypes(ImageView.ScaleType.FIT_XY,
                                                                            ImageView.ScaleType.CENTER_CROP);
                                                                    holder.contentPicture.setImageLayoutParams(new LinearLayout.LayoutParams((int) width,
                                                                            (int) height));
                                                                }
                                                            }
                                                            // Received images load without a callback, so there
                                                            // is no delayed refresh and no loading-view handling
                                                            // as there is for sent images.
                                                            holder.contentPicture.loadImageUrl(imageUrl, R.drawable.chat_pic_bg);
                                                            bindContentClick(holder.viewType, holder.contentLayout, info, true);
                                                            bindReceivedStatus(holder, info);
                                                            bindTimeText(holder.timeText, info);
                                                            break;
                                                        }
                                                    case 515:
                                                        {
                                                            VidInfo videoInfo = MessageTools.parseVidInfo(info.extra1);
                                                            if (videoInfo != null) {
                                                                // Received videos use the remote cover URL rather
                                                                // than a local file, so there is no frame fallback.
                                                                imageUrl = videoInfo.coverUrl;
                                                                holder.durationText.setText("" + UTCTimeHelper.formatDuration(videoInfo.duration));
                                                            }
                                                            holder.contentPicture.setScaleTypes(ImageView.ScaleType.FIT_XY,
                                                                    ImageView.ScaleType.CENTER_CROP);
                                                            holder.contentPicture.loadImageUrl(imageUrl, R.drawable.chat_pic_bg);
                                                            bindContentClick(holder.viewType, holder.contentLayout, info, true);
                                                            bindReceivedStatus(holder, info);
                                                            bindTimeText(holder.timeText, info);
                                                            break;
                                                        }
                                                    case 516:
                                                        {
                                                            // This received-audio row sets the avatar from the
                                                            // current account, not from the sender.
                                                            holder.avatarView.setImageUrl(this.selfAccount.face, R.drawable.default_icon);
                                                            holder.avatarView.setVerifiedIconSize(iconSize, iconSize);
                                                            holder.avatarView.setVirefiedImg(this.selfAccount.verifiedType);
                                                            StringBuilder logBuilder = new StringBuilder().append(position)
                                                                    .append(" isplay:");
                                                            AudioLetterChatInfo playing = audioChatInfo;
                                                            logBuilder.append(playing != null && playing.chatInfo == info && audioChatInfo.isPlaying);
                                                            UserInfo sender = userInfoMap.get(info.sid);
                                                            int bubbleType;
                                                            // A 5001 bubble is kept only when the sender's
                                                            // kingdom matches this group; any other bubble is
                                                            // passed through, and a missing sender gets 0.
                                                            if (sender != null && (sender.bubbleType != 5001
                                                                    || TextUtils.equals(sender.kingdomId, info.groupId))) {
                                                                bubbleType = sender.bubbleType;
                                                            } else {
                                                                bubbleType = 0;
                                                            }
                                                            AudioLetterChatInfo current = audioChatInfo;
                                                            if (current != null && current.chatInfo == info && audioChatInfo.isPlaying) {
                                                                holder.audioView.bindAudio(info, true, bubbleType);
                                                            } else {
                                                                holder.audioView.bindAudio(info, false, bubbleType);
                                                            }
                                                            bindContentClick(holder.viewType, holder.audioLayout, info, true);
                                                            bindReceivedStatus(holder, info);
                                                            bindTimeText(holder.timeText, info);
                                                            break;
                                                        }
                                                    case 517:
                                                        {
                                                            MessageTools.LiveMsg msg = MessageTools.parseLiveMsg(info.extra1);
                                                            if (msg != null) {
                                                                info.videoId = msg.videoId;
                                                                info.content = msg.title;
                                                                info.videoSrc = msg.videoSrc;
                                                                imageUrl = msg.coverUrl;
                                                            }
                                                            holder.coverImage.loadImageUrl(imageUrl, R.drawable.chat_msg_head_default);
                                                            bindContentClick(holder.viewType, holder.contentLayout, info, false);
                                                            bindLiveInfo(holder, info, msg);
                                                            holder.contentText.setText(info.content);
                                                            bindReceivedStatus(holder, info);
                                                            bindTimeText(holder.timeText, info);
                                                            break;
                                                        }
                                                    case 518:
                                                        {
                                                            UserInfo sender = userInfoMap.get(info.sid);
                                                            if (sender != null) {
                                                                holder.coverImage.loadImageUrl(sender.face, R.drawable.chat_msg_head_default);
                                                                // The "view page" caption is set only when the
                                                                // sender is known; otherwise the recycled text
                                                                // remains.
                                                                holder.contentText.setText(this.context.getResources()
                                                                        .getString(R.string.view_her_page));
                                                            }
                                                            holder.greetText.setText(String.format(this.context.getResources()
                                                                    .getString(R.string.chat_greet), info.uname));
                                                            bindContentClick(holder.viewType, holder.contentLayout, info, false);
                                                            bindReceivedStatus(holder, info);
                                                            bindTimeText(holder.timeText, info);
                                                            break;
                                                        }
                                                    case 519:
                                                        bindAdItem(holder, info);
                                                        break;
                                                    case 520:
                                                        bindLiveCardItem(holder, info, false);
                                                        bindContentClick(holder.viewType, holder.contentLayout, info, false);
                                                        bindReceivedStatus(holder, info);
                                                        bindTimeText(holder.timeText, info);
                                                        break;
                                                    case 521:
                                                        {
                                                            MessageTools.ChatGiftMsg msg = MessageTools.parseChatGiftMsg(info.extra);
                                                            if (msg != null && msg.gift != null) {
                                                                holder.giftExpText.setText("+" + msg.exp);
                                                                holder.giftImage.setImageUrl(TextUtils.isEmpty(msg.gift.iconUrl) ? msg.gift.imageUrl : msg.gift.iconUrl,
                                                                        R.drawable.chat_gift);
                                                                holder.giftNameText.setText(msg.gift.name);
                                                            }
                                                            bindContentClick(holder.viewType, holder.contentLayout, info, true);
                                                            bindReceivedStatus(holder, info);
                                                            bindTimeText(holder.timeText, info);
                                                            break;
                                                        }
                                                    case 522:
                                                        {
                                                            MessageTools.GameInviteMsg msg = MessageTools.parseGameInviteMsg(info.extra1);
                                                            if (msg != null) {
                                                                holder.cardTitleText.setText(msg.title);
                                                                holder.gameImage.setImageURI(msg.imageUrl);
                                                            }
                                                            bindReceivedStatus(holder, info);
                                                            bindTimeText(holder.timeText, info);
                                                            bindGameInvite(holder, info);
                                                            break;
                                                        }
                                                    case 523:
                                                        {
                                                            // The title uses the current account's nickname, so
                                                            // getAccountInfo must be non-null whenever this row
                                                            // is bound.
                                                            String extra = info.extra;
                                                            holder.kingdomTitleText.setText(BloodEyeApplication.getInstance()
                                                                    .getString(R.string.create_kingdom,
                                                                    AccountManager.getInstance().getAccountInfo().nickname));
                                                            bindTimeText(holder.timeText, info);
                                                            String groupId = info.groupId;
                                                            String groupName = MessageTools.parseGroupName(extra);
                                                            // The role is read once at bind time and captured by
                                                            // the click handler; a role change after binding is
                                                            // not seen until the row is rebound.
                                                            Integer groupRole = LetterDispatcher.getInstance().getGroupRole(groupId);
                                                            holder.kingdomActionButton.setOnClickListener(new View.OnClickListener() {
                                                                @Override
                                                                public void onClick(View view) {
                                                                    GroupReport.reportGroupClick(groupId, "", "", "", 3);
                                                                    // The click does nothing unless the context is a
                                                                    // LetterChatAct; the cast to Activity on the other
                                                                    // path relies on that check.
                                                                    if (LetterChatAdapter.this.context instanceof LetterChatAct) {
                                                                        // Role 1 opens the group info page. Any other role,
                                                                        // or no role, opens the update page with the chat's
                                                                        // user and the parsed group name.
                                                                        if (groupRole != null && groupRole.intValue() == 1) {
                                                                            GroupInfoActivity.launch(LetterChatAdapter.this.context,
                                                                                    groupId, 6);
                                                                        } else {
                                                                            GroupUpdateActivity.launch((Activity) LetterChatAdapter.this.context,
                                                                                    groupId, LetterChatAdapter.this.userInfo, groupName,
                                                                                    LetterChatAdapter.this.groupSource);
                                                                        }
                                                                    }
                                                                }
                                                            });
                                                            break;
                                                        }
                                                    case 524:
                                                        holder.rootView.setOnClickListener(new LetterChatAdapterClosure9(this));
                                                        // This reports on every bind, so scrolling the row
                                                        // back into view reports it again. userInfo must be
                                                        // non-null here.
                                                        GroupReport.reportGroupNotice(this.userInfo.userId, 1, 9, 2);
                                                        holder.groupIcon.loadImageUrl(this.userInfo.face, R.drawable.default_icon);
                                                        holder.groupMessageText.setText(BloodEyeApplication.getInstance()
                                                                .getString(R.string.create_kingdom_success, info.uname));
                                                        break;
                                                    case 525:
                                                        break joinCase;
                                                    case 526:
                                                        if (LetterDispatcher.getInstance().isSelfGroup(info.groupId)) {
                                                            // Inside the user's own kingdom the row gets full
                                                            // width; otherwise it is collapsed to 0x0 so the
                                                            // item takes no space while staying in the list.
                                                            holder.rootView.setLayoutParams(new RelativeLayout.LayoutParams(-1, -2));
                                                            bindTimeText(holder.timeText, info);
                                                            holder.kingdomTitleText.setText(BloodEyeApplication.getInstance()
                                                                    .getString(R.string.kingdom_letter_box_title));
                                                            holder.kingdomDescText.setText(BloodEyeApplication.getInstance()
                                                                    .getString(R.string.kingdom_letter_box_desc));
                                                            holder.kingdomBoxImage.loadServerImage("letter_chat_box.webp");
                                                            UserInfo currentUser = this.userInfo;
                                                            if (currentUser != null) {
                                                                // The box impression is reported only when a chat
                                                                // user is set.
                                                                SensorsTracerUtils.reportKingdomBox(currentUser.userId, 2, 1);
                                                            }
                                                            holder.kingdomActionButton.setOnClickListener(new LetterChatAdapterClosure8(this));
                                                            break;
                                                        }
                                                        // hidden for chats outside the own kingdom
                                                        holder.rootView.setLayoutParams(new RelativeLayout.LayoutParams(0, 0));
                                                        break;
                                                    case 527:
                                                        bindGuideItem(holder, info);
                                                        break;
                                                    case 528:
                                                        {
                                                            MessageTools.ThanksMsg msg = MessageTools.parseThanksMsg(info.extra);
                                                            if (msg != null && msg.type == 2) {
                                                                // Thanks messages of type 2 hide the title and
                                                                // shrink its text size to 0. Other types restore
                                                                // size 14 and make it visible, because holders are
                                                                // recycled.
                                                                holder.contentTitleText.setTextSize(0.0F);
                                                                holder.contentTitleText.setVisibility(4);
                                                            } else {
                                                                holder.contentTitleText.setTextSize(14.0F);
                                                                holder.contentTitleText.setVisibility(0);
                                                            }
                                                            // When parsing fails, imageUrl is still null here,
                                                            // so the placeholder is shown.
                                                            String coverUrl = msg != null ? msg.coverUrl : imageUrl;
                                                            holder.coverImage.loadImageUrl(coverUrl, R.drawable.chat_pic_bg);
                                                            holder.contentText.setText(info.content);
                                                            // The empty-content fix is applied after setText, so
                                                            // it only affects later readers of info.content. The
                                                            // sent-thanks branch further down does it before.
                                                            if (TextUtils.isEmpty(info.content)) {
                                                                info.content = "";
                                                            }
                                                            bindContentClick(holder.viewType, holder.contentLayout, info, false);
                                                            bindReceivedStatus(holder, info);
                                                            bindTimeText(holder.timeText, info);
                                                            break;
                                                        }
                                                    case 529:
                                                        {
                                                            // The video id is parsed twice from extra: once into
                                                            // info for clicks, and once locally for the report.
                                                            info.videoId = MessageTools.parseVideoId(info.extra);
                                                            String face = info.face;
                                                            holder.coverImage.loadImageUrl(face, R.drawable.chat_pic_bg);
                                                            holder.vcallNameText.setText(info.uname);
                                                            holder.contentText.setText(info.content);
                                                            if (TextUtils.isEmpty(info.content)) {
                                                                info.content = "";
                                                            }
                                                            bindContentClick(holder.viewType, holder.contentLayout, info, false);
                                                            bindReceivedStatus(holder, info);
                                                            bindTimeText(holder.timeText, info);
                                                            String videoId = MessageTools.parseVideoId(info.extra);
                                                            int inviteType = MessageTools.parseInviteType(info.extra);
                                                            // Reports an impression of the video-call invite on
                                                            // every bind, together with the parsed invite type.
                                                            InviteVcallReport.report(info.sid, videoId, AccountManager.getInstance().getUserId(), 0,
                                                                    0, 0, 0, 7, 0, inviteType);
                                                            break;
                                                        }
                                                    default:
                                                        switch (viewType) {
                                                            case 538:
                                                                {
                                                                    // The family level selects the badge image and is
                                                                    // also passed to the upgrade click handler.
                                                                    int familyLevel = GroupMsg.parseFamilyLevel(info.extra);
                                                                    GroupReport.reportGroupNotice(this.userInfo.userId, familyLevel, 1, 1);
                                                                    holder.groupIcon.loadImageUrl(ServerImageUtils.getImageUrl(FamilyPrivilegeConfig.getLevelBadge(familyLevel)),
                                                                            0);
                                                                    String string = BloodEyeApplication.getInstance()
                                                                            .getString(R.string.family_upgrade_msg_content);
                                                                    holder.groupMessageText.setText(string);
                                                                    holder.rootView.setOnClickListener(new LetterChatAdapterClosure10(this,
                                                                            familyLevel));
                                                                    break;
                                                                }
                                                            case 539:
                                                                try {
                                                                    // A malformed extra throws and hides all three rank
                                                                    // slots. A missing "top_users" array leaves the
                                                                    // slots as they were.
                                                                    JSONObject object = new JSONObject(info.extra);
                                                                    rankDay = object.optString("rank_day");
                                                                    JSONArray array = object.optJSONArray("top_users");
                                                                    if (array != null) {
                                                                        // Exactly 3 entries show three slots and exactly 2
                                                                        // entries show two. Any other length shows only the
                                                                        // first, so an empty array makes optJSONObject(0)
                                                                        // return null, which throws and hides every slot.
                                                                        if (array.length() == 3) {
                                                                            holder.rankFirstLayout.setVisibility(0);
                                                                            holder.rankSecondLayout.setVisibility(0);
                                                                            holder.rankThirdLayout.setVisibility(0);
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
                                                                            holder.rankSecondName.setText(secondName);
                                                                            holder.rankFirstName.setText(firstName);
                                                                            holder.rankThirdName.setText(thirdName);
                                                                            holder.rankSecondAvatar.loadImageUrl(secondFace, R.drawable.default_icon);
                                                                            holder.rankFirstAvatar.loadImageUrl(firstFace, R.drawable.default_icon);
                                                                            holder.rankThirdAvatar.loadImageUrl(thirdFace, R.drawable.default_icon);
                                                                        } else if (array.length() == 2) {
                                                                            holder.rankThirdLayout.setVisibility(8);
                                                                            holder.rankFirstLayout.setVisibility(0);
                                                                            holder.rankSecondLayout.setVisibility(0);
                                                                            String firstFace = array.optJSONObject(0)
                                                                                    .optString("face");
                                                                            String secondFace = array.optJSONObject(1)
                                                                                    .optString("face");
                                                                            String firstName = array.optJSONObject(0)
                                                                                    .optString("name");
                                                                            String secondName = array.optJSONObject(1)
                                                                                    .optString("name");
                                                                            holder.rankSecondName.setText(secondName);
                                                                            holder.rankFirstName.setText(firstName);
                                                                            holder.rankSecondAvatar.loadImageUrl(secondFace, R.drawable.default_icon);
                                                                            holder.rankFirstAvatar.loadImageUrl(firstFace, R.drawable.default_icon);
                                                                        } else {
                                                                            holder.rankSecondLayout.setVisibility(8);
                                                                            holder.rankThirdLayout.setVisibility(8);
                                                                            holder.rankFirstLayout.setVisibility(0);
                                                                            String firstFace = array.optJSONObject(0)
                                                                                    .optString("face");
                                                                            String firstName = array.optJSONObject(0)
                                                                                    .optString("name");
                                                                            holder.rankFirstName.setText(firstName);
                                                                            holder.rankFirstAvatar.loadImageUrl(firstFace, R.drawable.default_icon);
                                                                        }
                                                                    }
                                                                } catch (Exception e1) {
                                                                    e1.printStackTrace();
                                                                    holder.rankFirstLayout.setVisibility(8);
                                                                    holder.rankSecondLayout.setVisibility(8);
                                                                    holder.rankThirdLayout.setVisibility(8);
                                                                }
                                                                // This group event is reported on every bind, after
                                                                // the rank parsing has either succeeded or failed.
                                                                GroupReport.reportGroupEvent(this.userInfo.userId, "", this.userInfo.nickname, 9, 1, 0, 0);
                                                                holder.rootView.setOnClickListener(new LetterChatAdapterClosure11(this));
                                                                bindTimeText(holder.timeText, info);
                                                                break;
                                                            case 540:
                                                                // A notice-activity row is built as header, title,
                                                                // footer, notice content, then the activity card.
                                                                if (holder != null && info != null) {
                                                                    bindSystemHeader(holder, info);
                                                                    bindNoticeTitle(holder, info);
                                                                    bindSystemFooter(holder, info);
                                                                    bindNoticeContent(holder, info);
                                                                    bindActivityCard(holder.sysContentLayout, info);
                                                                }
                                                                bindTimeText(holder.timeText, info);
                                                                break;
                                                            case 541:
                                                                break groupCardCase;
                                                            case 542:
                                                                break shareCase;
                                                            default:
                                                                switch (viewType) {
                                                                    case 768:
                                                                        holder.tipText.setText(info.content);
                                                                        break;
                                                                    case 769:
                                                                        holder.groupAvatar.setImageUrl(this.userInfo.face,
                                                                                R.drawable.chat_msg_head_default);
                                                                        holder.editGroupButton.setOnClickListener(new View.OnClickListener() {
                                                                            @Override
                                                                            public void onClick(View view) {
                                                                                GroupInfoEditActivity.launch((Activity) LetterChatAdapter.this.context,
                                                                                        LetterChatAdapter.this.userInfo.userId, 203);
                                                                                // The tapped item is removed both from the data and
                                                                                // from the view. The index and position were
                                                                                // captured at bind time, so they can be stale if the
                                                                                // list changed afterwards.
                                                                                LetterChatAdapter.this.chatInfos.remove(index);
                                                                                holder.editGroupLayout.setVisibility(8);
                                                                                LetterChatAdapter.this.notifyItemRemoved(position);
                                                                            }
                                                                        });
                                                                        break;
                                                                    case 770:
                                                                        holder.avatarView.setVerifiedIconSize(iconSize, iconSize);
                                                                        holder.avatarView.setVirefiedType(3);
                                                                        holder.avatarView.setImageResource(MessageConst.getSystemAvatarRes(info.sid));
                                                                        // noticeMsg and its button must be present for type
                                                                        // 770 rows, because they are dereferenced without
                                                                        // checks.
                                                                        holder.cardIcon.displayImage(info.noticeMsg.iconUrl, 0, null);
                                                                        holder.cardTitleText.setText(info.noticeMsg.title);
                                                                        // The link text gets a trailing " >", for example
                                                                        // "Open" shows as "Open >".
                                                                        holder.cardLinkText.setText(info.noticeMsg.button.text + " >");
                                                                        bindTimeText(holder.timeText, info);
                                                                        holder.itemView.setOnClickListener(new LetterChatAdapterClosure6(this,
                                                                                info));
                                                                        break;
                                                                    case 771:
                                                                        bindTimeText(holder.timeText, info);
                                                                        bindGroupCard(holder, info);
                                                                        // The group card impression is reported with fixed
                                                                        // message type 40.
                                                                        reportMessage(40, 1, 0);
                                                                        bindSystemFooter(holder, info);
                                                                        holder.avatarView.setVirefiedType(3);
                                                                        holder.avatarView.loadImageRes(MessageConst.getSystemAvatarRes(info.sid));
                                                                        break;
                                                                    case 772:
                                                                        bindTimeText(holder.timeText, info);
                                                                        bindTipsItem(holder, info);
                                                                        bindSystemFooter(holder, info);
                                                                        holder.avatarView.setVirefiedType(3);
                                                                        holder.avatarView.loadImageRes(MessageConst.getSystemAvatarRes(info.sid));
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
                                        // Share tail: reached from 269 and 542.
                                        bindReceivedStatus(holder, info);
                                        bindTimeText(holder.timeText, info);
                                        bindShareItem(holder, info);
                                        break;
                                    }
                                    // Group-card tail: reached from 268 and 541. It reports the
                                    // group event and then binds the card.
                                    GroupReport.reportGroupEvent(this.userInfo.userId, AccountManager.getInstance().getUserId(), this.userInfo.nickname, 13, 1, 0, 0);
                                    bindReceivedStatus(holder, info);
                                    bindTimeText(holder.timeText, info);
                                    bindGroupCard(holder, info);
                                    break;
                                }
                                // Join tail: reached from 267 and 525. The listener takes the
                                // message, so the join target comes from info.
                                bindReceivedStatus(holder, info);
                                bindTimeText(holder.timeText, info);
                                holder.joinButton.setOnClickListener(new LetterChatAdapterClosure19(this, info));
                                break;
                        }
                    } else {
                        // This sent-video-call branch (type 273) matches received type 529, minus
                        // the name text and the report.
                        info.videoId = MessageTools.parseVideoId(info.extra);
                        String face = info.face;
                        holder.coverImage.loadImageUrl(face, R.drawable.chat_pic_bg);
                        holder.contentText.setText(info.content);
                        if (TextUtils.isEmpty(info.content)) {
                            info.content = "";
                        }
                        bindContentClick(holder.viewType, holder.contentLayout, info, false);
                        bindReceivedStatus(holder, info);
                        bindTimeText(holder.timeText, info);
                    }
                } else {
                    // This sent-thanks branch (type 272) fills empty content before setText, so
                    // the text view shows "" rather than null.
                    MessageTools.ThanksMsg msg = MessageTools.parseThanksMsg(info.extra);
                    if (msg != null && msg.type == 2) {
                        holder.contentTitleText.setTextSize(0.0F);
                        holder.contentTitleText.setVisibility(4);
                    } else {
                        holder.contentTitleText.setTextSize(14.0F);
                        holder.contentTitleText.setVisibility(0);
                    }
                    String coverUrl = msg != null ? msg.coverUrl : imageUrl;
                    holder.coverImage.loadImageUrl(coverUrl, R.drawable.chat_pic_bg);
                    if (TextUtils.isEmpty(info.content)) {
                        info.content = "";
                    }
                    holder.contentText.setText(info.content);
                    holder.avatarView.setImageUrl(this.selfAccount.face, R.drawable.default_icon);
                    holder.avatarView.setVerifiedIconSize(iconSize, iconSize);
                    holder.avatarView.setVirefiedImg(this.selfAccount.verifiedType);
                    bindContentClick(holder.viewType, holder.contentLayout, info, false);
                    bindSentStatus(holder, info);
                    bindTimeText(holder.timeText, info);
                }
            } else {
                // Profile header (type 2): avatar, flag, name and level are taken from the chat
                // partner, userInfo, and not from the message.
                int size = DimenUtils.dpToPx(16.0F);
                holder.avatarView.setVerifiedIconSize(size, size);
                holder.avatarView.setVirefiedImg(this.userInfo.verifiedType);
                holder.avatarView.setOnClickListener(new LetterChatAdapterClosure5(this, info));
                holder.avatarView.setImageUrl(this.userInfo.face, R.drawable.default_icon);
                holder.countryFlagImage.setImageBitmap(Commons.getCountryFlag(this.userInfo.countryCode));
                holder.profileDescText.setText("");
                holder.nameText.setText(info.uname);
                int levelRes = AccountInfo.getLevelIconRes(info.level, 3);
                // -1 means there is no icon for this level, so the image is hidden instead of
                // showing a stale one.
                if (levelRes != -1) {
                    holder.levelImage.setVisibility(0);
                    holder.levelImage.setImageResource(levelRes);
                } else {
                    holder.levelImage.setVisibility(8);
                }
                bindProfileTags(holder.profileTagLayout, info);
            }
            // Only chats of type 2 record each bound message as shown.
            if (this.chatType == 2) {
                markMessageShown(info);
            }
        }
    }
}
