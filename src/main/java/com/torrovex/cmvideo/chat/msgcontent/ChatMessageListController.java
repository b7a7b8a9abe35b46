/*
 * Drives a live-room chat list: message objects are filtered, counted and appended to a
 * RecyclerView adapter, and each is drawn by a row holder chosen from its type and the list mode.
 * addMessage and addMessages feed ContentAdapter.appendMessages, which trims old rows, drops the
 * initial blank filler rows, and then either follows the bottom or records where unread rows start
 * so a new-message tip can show a count. The holders build spanned text through shared helpers
 * (bindContent, setNameAndContent, prependLevelIcon) that put badge and level icons in front of
 * the text and can load an inline image. initView must run before messages arrive, because it
 * creates the adapter and wires the scroll, touch and tip listeners that share autoScroll and
 * newMsgStartPosition.
 */
package com.torrovex.cmvideo.chat.msgcontent;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cm.common.runtime.ApplicationDelegate;
import com.cm.common.util.StringUtil;
import com.cm.crash.Env;
import com.cm.kinfoc.BaseTracer;
import com.cm.kinfoc.BaseTracerImpl;
import com.cmcm.game.pkgame.message.PKGameWinRewardContent;
import com.cmcm.game.pkgame.message.PKMsgPlayAgainContent;
import com.cmcm.game.pkgame.message.PKMsgSendGiftContent;
import com.cmcm.game.turnplate.msg.PlateLuckyChangeMsgContent;
import com.cmcm.game.turnplate.msg.PlateWinGiftMsgContent;
import com.cmcm.game.turnplate.view.MsgFlowHelper;
import com.cmcm.live.utils.CenteredImageSpan;
import com.cmcm.live.utils.CommonsSDK;
import com.cmcm.live.utils.DimenUtils;
import com.cmcm.live.utils.FailReason;
import com.cmcm.live.utils.ImageSize;
import com.cmcm.live.utils.ImageUtils;
import com.cmcm.livesdk.R;
import com.cmcm.user.account.AccountInfo;
import com.cmcm.user.account.AccountManager;
import com.cmcm.user.share.CMSShareConfig;
import com.cmcm.user.share.ShareContentMessage;
import com.cmcm.util.HandlerUtils;
import com.cmcm.util.UserUtils;
import com.cmcm.view.AutoRtlImageView;
import com.cmcm.view.LowMemImageView;
import com.cmcm.view.ServerFrescoImage;
import com.torrovex.cmvideo.chat.activity.CMRecyclerView;
import com.torrovex.cmvideo.chat.emoji.view.EmojiTextView;
import com.torrovex.cmvideo.chat.messagestream.ChatMessageListConfig;
import com.torrovex.cmvideo.chat.messagestream.ChatMessageUIBean;
import com.torrovex.cmvideo.chat.recycler.HeadIcon;
import com.torrovex.cmvideo.chat.util.LiveCommonReport;
import com.torrovex.cmvideo.chat.view.FollowImageView;
import com.calvatra.immsgmodel.BaseContent;
import com.calvatra.immsgmodel.GiftMsgContent;
import com.calvatra.immsgmodel.JoinChatroomMsgContent;
import com.calvatra.immsgmodel.LiveStatMsgContent;
import com.calvatra.immsgmodel.StarMsgContent;

import io.rong.imlib.model.MessageContent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class ChatMessageListController {
    /**
     * Per-type counters keyed by simple class name. The keys seeded in the constructor also form
     * the allow-list that addMessage checks, and countMessageTypes only increments keys that
     * already exist, so an unlisted type is neither shown through addMessage nor counted.
     */
    public HashMap<String, Integer> msgTypeCounts;
    /**
     * Display mode, 1 by default. Modes 4 and 8 count as compact, which makes gift and star
     * messages without a trans value count as video-call gifts. Mode 10 sends gift and star
     * messages to the audio gift row.
     */
    public int listMode;
    public boolean enabled;
    /**
     * Receives row taps and long presses. When it is null, taps are ignored, but long presses are
     * still consumed by the holders.
     */
    public OnListClickListener listClickListener;
    public OnChatMsgClickListener chatMsgClickListener;
    /**
     * Created by setRecyclerView and null until then, which is why notifyDataChanged, isNearBottom
     * and updateNewTip check it first.
     */
    public ContentAdapter adapter;
    /**
     * Host user id. It is compared with a follow message's target id to choose between the
     * follows-host and follows-other wording.
     */
    public String hostUid;
    /**
     * Number of blank filler rows seeded into a new adapter. appendMessages also uses it as the
     * threshold for removing those rows again.
     */
    public int minMessageCount;
    /**
     * Handler from HandlerUtils for the activity. It carries the delayed return-to-bottom task,
     * the second autoScroll reading after a tip tap, and the delayed root reveal.
     */
    Handler handler;
    String anchorName;
    private Activity activity;
    private View rootView;
    /**
     * True while the list should follow new rows to the bottom. It is cleared by drag moves and by
     * scroll states away from the bottom, and set again by scrollToBottomTask, resetNewTip and
     * scroll states near the bottom.
     */
    private boolean autoScroll;
    private CMRecyclerView recyclerView;
    /**
     * Adapter position just before the first unread row, or -1 when nothing is unread.
     * updateNewTip derives the tip count from it, and trimMessages shifts it back when old rows
     * are removed.
     */
    private int newMsgStartPosition;
    /**
     * Created in setupListeners, so it is null before initView; cancelScrollTask checks for that.
     */
    private Runnable scrollToBottomTask;
    /**
     * Optional tip view. When the layout lacks it, the list pauses on drag moves instead of
     * showing a tip, and isNearBottom always reports true.
     */
    private LinearLayout newTipLayout;
    private TextView newTipText;
    /**
     * Length of the name prefix written by setNameAndContent, increased by two when bindContent
     * prepends a guard, fan or new-user icon. It is shared by all holders, so it reflects only the
     * most recent bind.
     */
    private int nameLength;
    /**
     * Chooses the card_praise icons over icon_like for praise colors 1 to 8. It starts false, and
     * nothing shown here changes it.
     */
    private boolean isCardStyle = false;
    /**
     * Set through setHostInfo. It changes the view type for star messages and the wording or
     * button visibility in join, game and plate messages.
     */
    private boolean isBroadcaster;
    /**
     * Whether the last appended batch ended with a visible join message, so the next visible join
     * can replace that row instead of stacking under it.
     */
    private boolean lastIsJoin = false;
    /**
     * Pixel sizes for inline images. The large size is used for gift, chest and family-badge
     * images, the small size for praise icons.
     */
    public static final int largeIconSize = DimenUtils.dpToPx(18.0F);
    public static final int smallIconSize = DimenUtils.dpToPx(16.0F);

    public ChatMessageListController(Activity activity) {
        // Defaults: four filler rows, following the bottom, no unread start recorded, and list
        // mode 1.
        minMessageCount = 4;
        autoScroll = true;
        newMsgStartPosition = -1;
        msgTypeCounts = new HashMap<>();
        listMode = 1;
        this.activity = activity;
        handler = HandlerUtils.getHandler(this.activity);
        // Seeds each accepted message type with a zero count. This key set is the allow-list for
        // addMessage and the set countMessageTypes tracks, so a type needs a key here to be shown
        // through addMessage.
        msgTypeCounts.put(GuessShareMsgContent.class.getSimpleName(), 0);
        msgTypeCounts.put(EatGameStatusMsgContent.class.getSimpleName(), 0);
        msgTypeCounts.put(BonusMsgContent.class.getSimpleName(), 0);
        msgTypeCounts.put(PKMsgSendGiftContent.class.getSimpleName(), 0);
        msgTypeCounts.put(PlateWinGiftMsgContent.class.getSimpleName(), 0);
        msgTypeCounts.put(GuideFollowMsgContent.class.getSimpleName(), 0);
        msgTypeCounts.put(PlateLuckyChangeMsgContent.class.getSimpleName(), 0);
        msgTypeCounts.put(ChatMsgContent.class.getSimpleName(), 0);
        msgTypeCounts.put(FollowActressMsgContent.class.getSimpleName(), 0);
        msgTypeCounts.put(PraiseCountMsgContent.class.getSimpleName(), 0);
        msgTypeCounts.put(GuestCountMsgContent.class.getSimpleName(), 0);
        msgTypeCounts.put(ShareVideoMsgContent.class.getSimpleName(), 0);
        msgTypeCounts.put(GiftMsgContent.class.getSimpleName(), 0);
        msgTypeCounts.put(JoinChatroomMsgContent.class.getSimpleName(), 0);
        msgTypeCounts.put(ForbidSpeakMsgContent.class.getSimpleName(), 0);
        msgTypeCounts.put(SystemMsgContent.class.getSimpleName(), 0);
        msgTypeCounts.put(PraiseMsgContent.class.getSimpleName(), 0);
        msgTypeCounts.put(GlobalForbidMsgContent.class.getSimpleName(), 0);
        msgTypeCounts.put(AdminForbidMsgContent.class.getSimpleName(), 0);
        msgTypeCounts.put(ManagerMsgContent.class.getSimpleName(), 0);
        msgTypeCounts.put(StarMsgContent.class.getSimpleName(), 0);
        msgTypeCounts.put(EatGameRecommendMsgContent.class.getSimpleName(), 0);
        msgTypeCounts.put(MaskGameRewardMsgContent.class.getSimpleName(), 0);
        msgTypeCounts.put(FollowActressServerMsgContent.class.getSimpleName(), 0);
        msgTypeCounts.put(PKGameWinRewardContent.class.getSimpleName(), 0);
        msgTypeCounts.put(NewUserGiftMsgContent.class.getSimpleName(), 0);
        msgTypeCounts.put(ShareContentMessage.class.getSimpleName(), 0);
        msgTypeCounts.put(TreasureboxMsgContent.class.getSimpleName(), 0);
        msgTypeCounts.put(GuideChargeMsgContent.class.getSimpleName(), 0);
        msgTypeCounts.put(PKMsgPlayAgainContent.class.getSimpleName(), 0);
        msgTypeCounts.put(GuidePKMsgContent.class.getSimpleName(), 0);
        msgTypeCounts.put(AnnounceMsgContent.class.getSimpleName(), 0);
        msgTypeCounts.put(ActressAskFollowerMsgContent.class.getSimpleName(), 0);
        msgTypeCounts.put(BlankMessageContent.class.getSimpleName(), 0);
        msgTypeCounts.put(LiveStatMsgContent.class.getSimpleName(), 0);
        msgTypeCounts.put(GuideSpeakMsgContent.class.getSimpleName(), 0);
        msgTypeCounts.put(GuideSendGiftMsgContent.class.getSimpleName(), 0);
        msgTypeCounts.put(NewUserJoinMsgContent.class.getSimpleName(), 0);
        msgTypeCounts.put(AudioInteractMsgContent.class.getSimpleName(), 0);
    }

    /**
     * Finds the list, tip layout and tip text inside rootView and installs the layout manager
     * before setRecyclerView attaches the adapter. Listeners are wired last because setupListeners
     * reads adapter and newTipLayout.
     */
    public final void initView(final View rootView) {
        this.rootView = rootView;
        recyclerView = (CMRecyclerView) this.rootView.findViewById(R.id.rlistview);
        newTipLayout = (LinearLayout) this.rootView.findViewById(R.id.chat_msg_new_tip_ll);
        newTipText = (TextView) this.rootView.findViewById(R.id.new_tip_txt);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(activity);
        mLayoutManager.setAutoMeasureEnabled(false);
        recyclerView.setLayoutManager(mLayoutManager);
        setRecyclerView(recyclerView);
        recyclerView.setVerticalFadingEdgeEnabled(true);
        setupListeners();
    }

    /**
     * Replaces the adapter with a fresh ContentAdapter and seeds it with blank rows, so messages
     * held by an earlier adapter are not carried over. The argument must be a CMRecyclerView, or
     * the cast throws ClassCastException.
     */
    public final void setRecyclerView(final RecyclerView recyclerView) {
        this.recyclerView = (CMRecyclerView) recyclerView;
        adapter = new ContentAdapter();
        this.recyclerView.setAdapter(adapter);
        addBlankMessages();
    }

    /**
     * Adds minMessageCount blank entries (four by default) so the list starts with filler rows.
     * appendMessages removes them once enough real messages exist.
     */
    private void addBlankMessages() {
        for (int i = 0; i < minMessageCount; i++) {
            ContentAdapter.getMessages(adapter).add(new BlankMessageContent());
        }
        adapter.notifyDataSetChanged();
    }

    private boolean isCompactMode() {
        return listMode == 4 || listMode == 8;
    }

    public final void setHostInfo(boolean isBroadcaster, String anchorName) {
        this.isBroadcaster = isBroadcaster;
        this.anchorName = anchorName;
    }

    /**
     * Single-message entry point. Live-stat messages and any class without a key in msgTypeCounts
     * are dropped here; everything else goes through addMessages as a one-element batch. A null
     * argument passes the instanceof test and then throws on getClass.
     */
    public final void addMessage(MessageContent newMsg) {
        if (newMsg instanceof LiveStatMsgContent) {
            return;
        }
        if (!msgTypeCounts.containsKey(newMsg.getClass().getSimpleName())) {
            return;
        }
        ArrayList<MessageContent> tmpArray = new ArrayList<>();
        tmpArray.add(newMsg);
        addMessages(tmpArray);
    }

    /**
     * Batch entry point with no type filter. When the previous batch ended in a visible join and
     * this batch starts with one, the trailing join row is removed before appending, so runs of
     * join notices collapse to the latest. Example: a join from A, then a join from B, leaves only
     * B's row.
     */
    public final void addMessages(ArrayList<MessageContent> newMsgs) {
        if (newMsgs == null || newMsgs.isEmpty()) {
            return;
        }
        MessageContent tmpMsg = newMsgs.get(0);
        if (lastIsJoin && tmpMsg instanceof JoinChatroomMsgContent && isJoinMsgVisible((JoinChatroomMsgContent) tmpMsg)) {
            removeTrailingJoinMsg();
            adapter.appendMessages(newMsgs);
        } else {
            adapter.appendMessages(newMsgs);
        }
        try {
            // Looks only at the last message of the batch. If this check throws, lastIsJoin keeps
            // its previous value.
            tmpMsg = newMsgs.get(newMsgs.size() - 1);
            lastIsJoin = tmpMsg instanceof JoinChatroomMsgContent && isJoinMsgVisible((JoinChatroomMsgContent) tmpMsg);
        } catch (Exception ignore) {
            //只是为了检测加入消息，保护一下
        }
    }

    /**
     * Removes the last adapter entry only if it is itself a visible join message. It does not
     * notify the adapter; that is left to the appendMessages call that follows.
     */
    private void removeTrailingJoinMsg() {
        try {
            MessageContent msg = (MessageContent) ContentAdapter.getMessages(adapter).get(ContentAdapter.getMessages(adapter).size() - 1);
            if (msg instanceof JoinChatroomMsgContent && isJoinMsgVisible((JoinChatroomMsgContent) msg)) {
                ContentAdapter.getMessages(adapter).remove(ContentAdapter.getMessages(adapter).size() - 1);
            }
        } catch (ArrayIndexOutOfBoundsException e) {
          e.printStackTrace();
        }
    }

    /**
     * A join message counts as visible only when it is not marked nearby and its join effect is
     * neither 2020 nor 2010. The same test drives join collapsing in addMessages.
     */
    public static boolean isJoinMsgVisible(JoinChatroomMsgContent msg) {
        return msg.is_nearby != 1
                && msg.getJoinEffect() != 2020
                && msg.getJoinEffect() != 2010;
    }

    /**
     * Does nothing until setRecyclerView has created an adapter.
     */
    public final void notifyDataChanged() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    private void setupListeners() {
        // Posted by the drag handler. It jumps to the last row and resumes following new messages.
        scrollToBottomTask = new Runnable() {
            @Override
            public final void run() {
                recyclerView.scrollToPosition(adapter.getItemCount() - 1);
                autoScroll = true;
            }
        };
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public final void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                new StringBuilder("onScrolled:").append(dx).append("_").append(dy);
            }

            @Override
            public final void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Each change of scroll state recomputes autoScroll from the current position, so
                // a user who scrolls back near the bottom resumes following.
                autoScroll = isNearBottom();
                final RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
                if (layoutManager instanceof LinearLayoutManager) {
                    final LinearLayoutManager linearLayoutManager = (LinearLayoutManager) layoutManager;
                    final int lastVisibleItem = linearLayoutManager.findLastVisibleItemPosition();
                    // Once the last visible row reaches the recorded unread start, the tip is
                    // cleared. While nothing is recorded (-1), the test holds for any position,
                    // including -1 from an empty list, so the tip is hidden on every scroll-state
                    // change.
                    if (lastVisibleItem >= newMsgStartPosition) {
                        newMsgStartPosition = -1;
                        updateNewTip(false);
                    }
                }
            }
        });

        // The drag handling below is installed only when the layout has no new-message tip.
        if (newTipLayout == null) {
            newTipLayout = null;
            recyclerView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public final boolean onTouch(final View v, final MotionEvent event) {
                    // Each drag move cancels and re-posts the return-to-bottom task, so the list
                    // jumps back 5000 ms after the last move and stops following in the meantime.
                    // Returning false leaves the event to the RecyclerView, so scrolling still
                    // works.
                    if (event.getAction() == MotionEvent.ACTION_MOVE) {
                        handler.removeCallbacks(scrollToBottomTask);
                        handler.postDelayed(scrollToBottomTask, 5000);
                        autoScroll = false;
                    }
                    return false;
                }
            });
        }

        if (newTipLayout != null) {
            newTipLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Jumps only when an unread start is recorded, it is not negative, and it is
                    // still within the list.
                    if (recyclerView != null && adapter != null && adapter.getItemCount() > newMsgStartPosition && newMsgStartPosition >= 0) {
                        // Jumps to the last row and clears the tip. autoScroll is read now and
                        // again on the next handler turn, because scrollToPosition takes effect at
                        // the next layout and the first reading may still see the old offset.
                        recyclerView.scrollToPosition(adapter.getItemCount() - 1);
                        updateNewTip(false);
                        newMsgStartPosition = -1;
                        autoScroll = isNearBottom();
                        handler.post(new Runnable() {
                            @Override
                            public final void run() {
                                autoScroll = isNearBottom();
                            }
                        });
                    }
                }
            });
        }
    }

    /**
     * Near the bottom means less than half a viewport of content lies below the visible area, or
     * the list has at most one row. Example: range 3000, offset 2000 and extent 800 leave 200
     * hidden, under 400, so true; offset 1000 leaves 1200 hidden, so false. It reports true
     * whenever the list, adapter or tip view is missing.
     */
    private boolean isNearBottom() {
        if (recyclerView != null && adapter != null && newTipLayout != null) {
            int hiddenLength = recyclerView.computeVerticalScrollRange()
                    - recyclerView.computeVerticalScrollOffset()
                    - recyclerView.computeVerticalScrollExtent();
            int visibleLength = recyclerView.computeVerticalScrollExtent();
            return hiddenLength < visibleLength / 2 || adapter.getItemCount() <= 1;
        }
        return true;
    }

    /**
     * Also called when the user's own chat message arrives: resumes following, forgets the unread
     * start and hides the tip.
     */
    public final void resetNewTip() {
        autoScroll = true;
        newMsgStartPosition = -1;
        if (newTipLayout != null) {
            newTipLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Removes a pending return-to-bottom jump posted by the drag handler, if one was posted.
     */
    public final void cancelScrollTask() {
        if (handler != null && scrollToBottomTask != null) {
            handler.removeCallbacks(scrollToBottomTask);
        }
    }

    /**
     * Makes the root view visible 3000 ms later, and only when isSuccess is true; false does
     * nothing.
     */
    public final void showRootViewDelayed(Boolean isSuccess) {
        if (isSuccess) {
            handler.postDelayed(new Runnable() {
                @Override
                public final void run() {
                    rootView.setVisibility(View.VISIBLE);
                }
            }, 3000);
        }
    }

    /**
     * Writes a name-and-content line, then decorates it in a fixed order: rank icon, then one of
     * guard, high guard, fan, family badge or new-user icon, then the level icon. Each prepend
     * goes to the front, so the result reads level icon, guard-type icon, rank icon, name,
     * content. When imageUrl, imageTag and a positive imageSize are all given, an image is loaded
     * for the tag's text range.
     */
    private void bindContent(TextView contentText, BaseContent message, String messageText,
                             String name, int textColor, String imageUrl, String
                                     imageTag, int imageSize) {
        if (contentText == null || message == null) {
            return;
        }

        if (TextUtils.isEmpty(messageText)) {
            messageText = "";
        }

        if (TextUtils.isEmpty(name)) {
            name = "";
        }

        setNameAndContent(message, contentText, name, messageText, textColor);

        // Ranks 0, 1 and 2 from getBadgeRank select the top1, top2 and top3 icons; -1 adds
        // nothing.
        int level = getBadgeRank(message);
        switch (level) {
            case 0:
                prependLevelIcon(contentText, R.drawable.topfans_top1);
                break;
            case 1:
                prependLevelIcon(contentText, R.drawable.topfans_top2);
                break;
            case 2:
                prependLevelIcon(contentText, R.drawable.topfans_top3);
                break;
            default:
                break;
        }

        // The guard level comes from the message's own common data. Only 11, 1 and 10 map to
        // icons, checked in that order; the family badge and the new-user icon are tried only when
        // none of them matched, so at most one of these five appears.
        int guardLevel = AccountInfo.getLevelFromFields(message.getCommonData().mPrerogative, message.getCommonData().rewardRight,
                message.getCommonData().fanLevel, message.getCommonData().guardType);
        if (guardLevel == 11) {
            prependLevelIcon(contentText, R.drawable.guardian_msg_height_icon);
            nameLength += 2;
        } else if (guardLevel == 1) {
            prependLevelIcon(contentText, R.drawable.guardian_msg_icon);
            nameLength += 2;
        } else if (guardLevel == 10) {
            prependLevelIcon(contentText, R.drawable.fans_msg_icon);
            nameLength += 2;
        } else if (!TextUtils.isEmpty(message.getCommonData().familyBadgeUrl)) {
            String familyBadgeUrl = message.getCommonData().familyBadgeUrl;
            CharSequence sourceChars = contentText.getText();
            if (sourceChars == null) {
                sourceChars = "";
            }

            // reserve room for the family badge, which is set once the image has loaded
            SpannableStringBuilder stringBuilder = new SpannableStringBuilder();
            stringBuilder.append("  ");
            stringBuilder.append(sourceChars);
            contentText.setText(stringBuilder);
            // Requests a square image of largeIconSize and hands it, with the TextView, to
            // ChatMessageListControllerInlineImageCallback. The text is already shown with its
            // two-space gap before the image arrives.
            CommonsSDK.loadImageWithSize(familyBadgeUrl, new ImageSize(largeIconSize, largeIconSize),
                    new ChatMessageListControllerInlineImageCallback(this, contentText));
        } else if (message.isNewUser()) {
            prependLevelIcon(contentText, R.drawable.ic_new_user);
            nameLength += 2;
        }

        // The level icon is always prepended last, so it sits at the very start. getUserLevelColor
        // yields the level clamped to 1..150, or 0 for a message that is not a BaseContent.
        prependLevelIcon(contentText, getUserLevelColor((MessageContent) message));

        // The tag must occur literally in the fully decorated text, and its offsets are measured
        // after all prefixes. Example: name "Ann", content "x gift_praise" and only the level
        // prefix give two spaces plus "Ann x gift_praise", which puts the tag at 8 to 19.
        if (!TextUtils.isEmpty(imageUrl) && !TextUtils.isEmpty(imageTag) && imageSize > 0) {
            if (contentText == null || TextUtils.isEmpty(imageTag) || TextUtils.isEmpty(contentText.getText())) {
                return;
            }

            // The builder copies the current text with its spans and goes to
            // ChatMessageListControllerRangeImageCallback with the tag range. Only the first
            // occurrence of the tag is used; if the tag is absent, nothing is loaded.
            SpannableStringBuilder stringBuilder = new SpannableStringBuilder(contentText.getText());

            int imageTag_start = stringBuilder.toString().indexOf(imageTag);
            int imageTag_end = imageTag_start + imageTag.length();
            if (imageTag_start < 0) {
                return;
            }
            if (TextUtils.isEmpty(imageUrl)) {
                return;
            }

            CommonsSDK.loadImageWithSize(imageUrl, new ImageSize(imageSize, imageSize),
                    new ChatMessageListControllerRangeImageCallback(this, stringBuilder, imageTag_start, imageTag_end, contentText));
        }
    }

    /**
     * Returns 0, 1 or 2 when the sender is among the first three head icons from
     * chatMsgClickListener with a positive score, otherwise -1. The sender id comes from the
     * common data, falling back to a ChatMsgContent's own uid. Matching uses HeadIcon equality
     * through indexOf. Example: icons X (score 5), Y (score 0), Z (score 3) give X 0, Y -1 and Z
     * 2, and any fourth entry gives -1.
     */
    private int getBadgeRank(BaseContent msg) {
        if (msg == null) {
            return -1;
        }
        String userId = msg.getCommonData().mUserId;
        if (TextUtils.isEmpty(userId) && msg instanceof ChatMsgContent) {
            userId = ((ChatMsgContent) msg).getsUid();
        }
        if (TextUtils.isEmpty(userId)) {
            return -1;
        }

        if (chatMsgClickListener != null && chatMsgClickListener.getHeadIcons() != null) {
            if (chatMsgClickListener.getHeadIcons().size() == 0) {
                return -1;
            }

            List<HeadIcon> icons = chatMsgClickListener.getHeadIcons();

            int index = icons.indexOf(new HeadIcon(userId));
            if (index >= 0 && index <= 2) {
                if (icons.get(index).score > 0) {
                    return index;
                }
            }
        }

        return -1;
    }

    /**
     * Writes "name content" with the name in its rank color and the rest in textColor; chat
     * messages get a colon after the name. Example: name "Ann" and content "hi" on a chat message
     * give "Ann: hi", with the name span over 0..4, the text span over 5..7, and nameLength 5. The
     * separating space stays outside both color spans.
     */
    private void setNameAndContent(BaseContent baseContent, TextView nameAndMessageText,
                                   String name, String content, int textColor) {
        if (nameAndMessageText == null || baseContent == null) {
            return;
        }
        if (TextUtils.isEmpty(content)) {
            content = "";
        }
        if (TextUtils.isEmpty(name)) {
            name = "";
        }

        int nameColor = getNameColor(baseContent);

        nameLength = name.length();
        if (baseContent instanceof ChatMsgContent) {
            name += ":";
        }
        String message = name + " " + content;
        SpannableStringBuilder styled = new SpannableStringBuilder(message);
        styled.setSpan(new ForegroundColorSpan(nameColor), 0, name.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        styled.setSpan(new ForegroundColorSpan(textColor), name.length() + 1, message.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        nameLength = name.length() + 1;
        nameAndMessageText.setText(styled);
    }

    /**
     * Maps the sender's rank from getBadgeRank (0, 1, 2 or -1) to a color through
     * ChatMessageListConfig.getColorByStyle.
     */
    private int getNameColor(BaseContent baseContent) {
        int level = getBadgeRank(baseContent);
        return ChatMessageListConfig.getColorByStyle(level);
    }

    /**
     * Clamps the sender's user level into 1..150, so 0 becomes 1 and 200 becomes 150. Returns 0
     * for null or for a message that is not a BaseContent.
     */
    private static int getUserLevelColor(MessageContent baseContent) {
        if (baseContent != null && baseContent instanceof BaseContent) {
            int level = (int) Math.min(Math.max(((BaseContent) baseContent).getCommonData().mUserLevel, 1L), 150L);
            return level;
        }
        return 0;
    }

    /**
     * Applies the same 1..150 clamp to a level given directly, then prepends its icon.
     */
    protected static void setUserLevelIcon(TextView nameText, int level) {
        if (nameText == null) {
            return;
        }
        level = (int) Math.min(Math.max(level, 1L), 150L);
        ChatMessageListController.prependLevelIcon(nameText, level);
    }

    /**
     * Takes the clamped level from the message itself through getUserLevelColor.
     */
    protected static void setUserLevelIcon(TextView nameText, MessageContent baseContent) {
        if (nameText == null) {
            return;
        }
        int level = getUserLevelColor(baseContent);
        ChatMessageListController.prependLevelIcon(nameText, level);
    }

    /**
     * Prepends two non-breaking spaces to whatever the TextView already shows, keeping its spans,
     * and lays a centered image span from UserUtils.getLevelBitmap(level) over the first of them;
     * the second acts as a gap. Calls stack, so each new icon goes in front of earlier ones and
     * the text grows by two characters each time.
     */
    protected static void prependLevelIcon(TextView contentText, int level) {
        if (contentText == null) {
            return;
        }

        CharSequence sourceChars = contentText.getText();
        if (sourceChars == null) {
            sourceChars = "";
        }

        SpannableStringBuilder stringBuilder = new SpannableStringBuilder();
        stringBuilder.append("\u00a0\u00a0");

        stringBuilder.append(sourceChars);

        CenteredImageSpan imageSpan = new CenteredImageSpan(ApplicationDelegate.getInstance().getApplicationContext(),
                UserUtils.getLevelBitmap(level), 1);
        stringBuilder.setSpan(imageSpan, 0, 1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

        contentText.setText(stringBuilder);
    }

    /**
     * Shows or hides the tip. When showing, the count is the number of rows after
     * newMsgStartPosition. Example: with 10 rows and following off, a batch of 3 sets the start to
     * 13 - 3 - 1 = 9 and the count to 13 - 9 - 1 = 3. A count of 0 or less hides the tip and
     * clears the start instead; above 99 the text reads "99+".
     */
    private void updateNewTip(boolean show) {
        if (newTipLayout == null || newTipText == null || adapter == null) {
            return;
        }
        newTipLayout.setVisibility(show ? View.VISIBLE : View.GONE);
        if (show) {
            int newMsgCount = adapter.getItemCount() - newMsgStartPosition - 1;
            if (newMsgCount <= 0) {
                newTipLayout.setVisibility(View.GONE);
                newMsgStartPosition = -1;
                autoScroll = isNearBottom();
                return;
            }

            if (newMsgCount > 99) {
                newTipText.setText("99+ " + ApplicationDelegate.getInstance().getString(R.string.live_new_msg_tip));
            } else {
                newTipText.setText(newMsgCount + " " + ApplicationDelegate.getInstance().getString(R.string.live_new_msg_tip));
            }
        }
    }

    /**
     * Copies the counter entries, orders them with ChatMessageListControllerCountDescComparator
     * and passes the list to LiveCommonReport.reportMessageMap. The counters themselves are left
     * as they are.
     */
    public static void reportMsgTypeCounts(ChatMessageListController messageListController) {
        ArrayList msgTypeCountsList = new ArrayList<>(messageListController.msgTypeCounts.entrySet());
        Collections.sort(msgTypeCountsList, new ChatMessageListControllerCountDescComparator(messageListController));

        LiveCommonReport.reportMessageMap(msgTypeCountsList);
    }

    /**
     * Increments the counter of each message whose class name is already a key. Unknown types are
     * skipped rather than added, and a type appearing twice in a batch is counted twice.
     */
    private void countMessageTypes(ArrayList<MessageContent> messages) {
        for (int i = 0; i < messages.size(); i++) {
            MessageContent msg = messages.get(i);
            if (msgTypeCounts.containsKey(msg.getClass().getSimpleName())) {
                int count = msgTypeCounts.get(msg.getClass().getSimpleName());
                count++;
                msgTypeCounts.put(msg.getClass().getSimpleName(), count);
            }
        }
    }

    /**
     * Removes each blank filler entry wherever it sits, using the iterator so that removal during
     * traversal is allowed. The caller notifies the adapter.
     */
    private void removeBlankMessages() {
        Iterator<MessageContent> iter = ContentAdapter.getMessages(adapter).iterator();
        while (iter.hasNext()) {
            MessageContent msg = iter.next();
            if (msg instanceof BlankMessageContent) {
                iter.remove();
            }
        }
    }

    private boolean isListModeTen() {
        return listMode == 10;
    }

    /**
     * For gift and star messages, an empty trans value counts as a video call only in compact
     * modes (list mode 4 or 8). Otherwise the trans value must equal the VCALL payload, ignoring
     * case. Any other type, and null, give false.
     */
    private boolean isVideoCallGift(MessageContent msg) {
        if (msg != null && msg instanceof GiftMsgContent) {
            GiftMsgContent giftMsgContent = (GiftMsgContent) msg;
            if (StringUtil.isEmpty(giftMsgContent.getTrans())) {
                if (isCompactMode()) {
                    return true;
                } else {
                    return false;
                }
            }
            if (giftMsgContent.getTrans().equalsIgnoreCase(CommonsSDK.GiftType.VCALL.payload)) {
                return true;
            } else {
                return false;
            }
        } else if (msg != null && msg instanceof StarMsgContent) {
            StarMsgContent starMsgContent = (StarMsgContent) msg;
            if (StringUtil.isEmpty(starMsgContent.getTrans())) {
                if (isCompactMode()) {
                    return true;
                } else {
                    return false;
                }
            }

            if (starMsgContent.getTrans().equalsIgnoreCase(CommonsSDK.GiftType.VCALL.payload)) {
                return true;
            } else {
                return false;
            }
        } else {
            return false;
        }
    }

    /**
     * Shorthand for bindContent with no inline image: the empty url and tag and the size -1 skip
     * the image branch.
     */
    private void setSimpleContent(TextView contentText, BaseContent baseContent, String message, String name, int textColor) {
        bindContent(contentText, baseContent, message, name, textColor, "", "", -1);
    }

    /**
     * Like setNameAndContent, but with no colon, no change to nameLength and no rank or guard
     * icons; callers add a level icon themselves if wanted. Null parts become empty strings, and
     * an empty name still gets the separating space, so "" and "hi" give " hi".
     */
    private void setColoredText(TextView contentText, BaseContent baseContent, String nameText, String text, int textColor) {
        if (nameText == null) {
            nameText = "";
        }

        if (text == null) {
            text = "";
        }

        String message = nameText + " " + text;
        int nameColor = getNameColor(baseContent);
        SpannableStringBuilder styled = new SpannableStringBuilder(message);
        styled.setSpan(new ForegroundColorSpan(nameColor), 0, nameText.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        styled.setSpan(new ForegroundColorSpan(textColor), nameText.length() + 1, message.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        contentText.setText(styled);
    }

    /**
     * Supplies room data to the list. getHeadIcons feeds the top-three lookup in getBadgeRank,
     * where a null or empty list means no rank icons.
     */
    public interface OnChatMsgClickListener {
        String getRoomId();

        List<HeadIcon> getHeadIcons();

        void onFollowClick();
    }

    /**
     * Receives taps and long presses on rows, already resolved to the message at the tapped
     * position.
     */
    public interface OnListClickListener {
        void onMessageClick(MessageContent msg);

        void onMessageLongClick(MessageContent msg);
    }

    /**
     * Base for every row type. It handles click and long click by adapter position. bindMessage
     * stores the message, builds its UI bean and calls applyStyle, so subclasses that call
     * super.bindMessage reset recycled styling before writing new text.
     */
    abstract class BaseChatMessageViewHolder extends RecyclerView.ViewHolder implements
            View.OnClickListener, View.OnLongClickListener {

        /**
         * Reference to the enclosing controller, which owns the adapter and the shared text
         * helpers.
         */
        final ChatMessageListController controller = ChatMessageListController.this;
        protected MessageContent content;
        protected ChatMessageUIBean uiBean;
        protected View rootItem;
        protected EmojiTextView contentText;
        protected int textColor;

        public BaseChatMessageViewHolder(View itemView) {
            super(itemView);
            this.rootItem = itemView;
        }

        @Override
        public void onClick(View v) {
            if (listClickListener != null) {
                int position = getAdapterPosition();
                // Looks the message up by the current adapter position. NO_POSITION, which a row
                // being removed reports, and an index past the list, as after a trim, are both
                // ignored.
                if (position != RecyclerView.NO_POSITION && position < ContentAdapter.getMessages(adapter).size()) {
                    MessageContent msg = (MessageContent) ContentAdapter.getMessages(adapter).get(position);
                    listClickListener.onMessageClick(msg);
                }
            }
        }

        @Override
        public boolean onLongClick(View v) {
            if (listClickListener != null) {
                int position = getAdapterPosition();
                if (position != RecyclerView.NO_POSITION && position < ContentAdapter.getMessages(adapter).size()) {
                    MessageContent msg = (MessageContent) ContentAdapter.getMessages(adapter).get(position);
                    listClickListener.onMessageLongClick(msg);
                }
            }
            // Long presses are consumed even when no listener is set, so no click follows them.
            return true;
        }

        protected abstract void applyStyle();

        public void bindMessage(MessageContent content) {
            this.content = content;
            // The UI bean is built before applyStyle because the styles read padding, background
            // and colors from it.
            this.uiBean = ChatMessageListConfig.toUIBean(content);
            applyStyle();
        }
    }

    /**
     * Holds the message list and maps each entry to a view type and holder. appendMessages is the
     * only path here that adds rows after setup, and it also trims old rows, removes filler rows,
     * updates the tip and notifies.
     */
    public final class ContentAdapter extends RecyclerView.Adapter {
        public List<MessageContent> messages = new ArrayList<MessageContent>();
        private int addedCount = 0;
        /**
         * Set once the blank filler rows have been removed, so that removal runs at most once per
         * adapter.
         */
        private boolean trimmed = false;

        ContentAdapter() {
        }

        /**
         * Accessor the controller and holders use to reach the list. It returns the live list, so
         * changes made through it affect the adapter directly but do not notify it.
         */
        public static List getMessages(ContentAdapter contentAdapter) {
            return contentAdapter.messages;
        }

        /**
         * Each row binds through its holder's bindMessage. getItemViewType and onCreateViewHolder
         * pair each type with its holder class, so the cast holds for every holder this adapter
         * created.
         */
        @Override
        public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            ((BaseChatMessageViewHolder) holder).bindMessage(messages.get(position));
        }

        @Override
        public final void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
            BaseChatMessageViewHolder baseHolder = (BaseChatMessageViewHolder) holder;
            super.onViewAttachedToWindow(baseHolder);
        }

        /**
         * Stops running text animations on rows leaving the screen, for the chat, host-gift and
         * guide holders.
         */
        @Override
        public final void onViewDetachedFromWindow(RecyclerView.ViewHolder holder) {
            BaseChatMessageViewHolder baseHolder = (BaseChatMessageViewHolder) holder;
            super.onViewDetachedFromWindow(baseHolder);
            if (baseHolder instanceof ChatMessageViewHolder) {
                ((ChatMessageViewHolder) baseHolder).contentText.cancelAnimation();
            } else if (baseHolder instanceof HostGiftViewHolder) {
                ((HostGiftViewHolder) baseHolder).contentText.cancelAnimation();
            } else if (baseHolder instanceof GuideMessageViewHolder) {
                ((GuideMessageViewHolder) baseHolder).contentText.cancelAnimation();
            }
        }

        /**
         * Order matters: counters first, then a trim when 500 or more rows are already held, then
         * the append, filler removal, the own-message check, and finally the scroll or tip update
         * with a full notify. An empty batch returns before anything changes.
         */
        public final void appendMessages(ArrayList<MessageContent> newMsgs) {
            if (newMsgs.size() <= 0) {
                return;
            }

            countMessageTypes(newMsgs);

            // The check uses the size before this batch, so the list can pass 500 for a while.
            // Example: 499 rows plus a batch of 10 gives 509, and the next batch first trims that
            // to 259, then appends.
            if (messages.size() >= 500) {
                trimMessages();
            }

            messages.addAll(newMsgs);

            addedCount += newMsgs.size();

            // Filler rows are removed once at least minMessageCount messages have been appended in
            // total and the list holds twice that many. With the default of 4, four real messages
            // make 4 blank + 4 real = 8 rows, and the blanks are removed, leaving 4.
            if (!trimmed) {
                if (minMessageCount <= addedCount && minMessageCount * 2 <= messages.size()) {
                    removeBlankMessages();
                    trimmed = true;
                }
            }

            // When the batch ends with a chat message from the current account, resetNewTip turns
            // following back on, so the branch below scrolls to the user's own message even if
            // they had scrolled up.
            MessageContent last = newMsgs.get(newMsgs.size() - 1);
            if (last != null && last instanceof ChatMsgContent && TextUtils.equals(((ChatMsgContent)
                    last).getsUid(), AccountManager.getInstance().getUserId())) {
                resetNewTip();
            }

            // While following, the list jumps to the new last row. Otherwise the rows are added
            // without moving the view, and the tip count grows.
            if (autoScroll) {
                recyclerView.scrollToPosition(adapter.getItemCount() - 1);
                notifyDataSetChanged();
            } else {
                if (newMsgStartPosition < 0) {
                    // Remembers the position just before the first entry of this batch as the start of unread
                    // messages, and only the first time after the tip was cleared, so later
                    // batches extend the count instead of moving the start.
                    newMsgStartPosition = messages.size() - newMsgs.size() - 1;
                }
                updateNewTip(true);
                notifyDataSetChanged();
            }
        }

        /**
         * Trims only when more than 250 entries exist, and removes the first 250 in order; for 500
         * entries, 250 remain. Positions shift, and newMsgStartPosition is moved back by the same
         * amount, not below 0.
         */
        private void trimMessages() {
            if (messages != null && messages.size() > 250) {
                Iterator<MessageContent> itr = messages.iterator();
                int trimCount = 0;
                while (trimCount < 250 && itr.hasNext()) {
                    itr.next();
                    itr.remove();
                    trimCount++;
                }
                if (newMsgStartPosition >= 0) {
                    newMsgStartPosition = Math.max(newMsgStartPosition - trimCount, 0);
                }
            }
        }

        /**
         * Chooses a view type per message; checks run in this order and the first match wins: 2
         * blank, 7 gift or star in list mode 10, 3 host-gift row, 4 guide card, 5 audio
         * interaction, 6 arrow row for PK guides, 1 everything else. onCreateViewHolder maps the
         * same numbers to holders.
         */
        @Override
        public final int getItemViewType(int position) {
            final MessageContent message = messages.get(position);
            if (message instanceof BlankMessageContent) {
                return 2;
            }

            if (isListModeTen() && (message instanceof GiftMsgContent || message instanceof StarMsgContent)) {
                return 7;
            }

            // A gift takes the host-gift row only when its animation type is not 7000, it is not a
            // video-call gift, and its count type is 257, 258, 259, 261, 262 or 263. 260 is not in
            // this list; HostGiftViewHolder uses 260 for star messages.
            if (message instanceof GiftMsgContent) {
                GiftMsgContent gift = (GiftMsgContent) message;
                if (gift.getAnimationType() != 7000 && !isVideoCallGift(message)) {
                    if (gift.mCountType == 257) {
                        return 3;
                    }
                    if (gift.mCountType == 258) {
                        return 3;
                    }
                    if (gift.mCountType == 259) {
                        return 3;
                    }

                    if (gift.mCountType == 261) {
                        return 3;
                    }

                    if (gift.mCountType == 262) {
                        return 3;
                    }

                    if (gift.mCountType == 263) {
                        return 3;
                    }
                }
            }

            // Star messages take the host-gift row only on the broadcaster side and only when they
            // are not video-call gifts.
            if (isBroadcaster && message instanceof StarMsgContent && !isVideoCallGift(message)) {
                return 3;
            }

            if (message instanceof GuessShareMsgContent
                    || message instanceof EatGameStatusMsgContent
                    || message instanceof BonusMsgContent
                    || message instanceof PKMsgSendGiftContent
                    || message instanceof PlateWinGiftMsgContent
                    || message instanceof GuideFollowMsgContent || message instanceof PlateLuckyChangeMsgContent) {
                return 4;
            }

            if (message instanceof AudioInteractMsgContent) {
                return 5;
            }

            if (message instanceof GuidePKMsgContent) {
                return 6;
            }

            return 1;
        }

        @Override
        public final int getItemCount() {
            return messages.size();
        }

        /**
         * Inflates the layout matching each view type. Any other type, including 1, gets the
         * standard chat row. The chat and arrow rows also receive the parent so they can size
         * their text width.
         */
        @Override
        public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            if(viewType == 2) {
                return ChatMessageListController.this.new BlankMessageViewHolder(LayoutInflater.from(
                        ChatMessageListController.this.activity).inflate(R.layout.chat_msg_blank, parent, false));
            } else if (viewType == 3) {
                return ChatMessageListController.this.new HostGiftViewHolder(LayoutInflater.from(
                        ChatMessageListController.this.activity).inflate(R.layout.gift_host_layout, parent, false));
            } else if (viewType == 4) {
                return ChatMessageListController.this.new GuideMessageViewHolder(LayoutInflater.from(
                        ChatMessageListController.this.activity).inflate(R.layout.chat_message_guide, parent, false));
            } else if (viewType == 5) {
                return ChatMessageListController.this.new AudioInteractViewHolder(LayoutInflater.from(
                        ChatMessageListController.this.activity).inflate(R.layout.audio_interact_message, parent, false));
            } else if (viewType == 6) {
                return ChatMessageListController.this.new ArrowMessageViewHolder(LayoutInflater.from(
                        ChatMessageListController.this.activity).inflate(R.layout.chat_message_item_arrow, parent, false), parent);
            } else if (viewType == 7) {
                return ChatMessageListController.this.new AudioGiftViewHolder(LayoutInflater.from(
                        ChatMessageListController.this.activity).inflate(R.layout.audio_gift_message, parent, false));
            } else {
                return ChatMessageListController.this.new ChatMessageViewHolder(LayoutInflater.from(
                        ChatMessageListController.this.activity).inflate(R.layout.chat_message_item, parent, false), parent);
            }
        }
    }

    /**
     * Filler row. bindMessage is overridden to do nothing, so no UI bean is built and no style is
     * applied.
     */
    class BlankMessageViewHolder extends BaseChatMessageViewHolder {

        public BlankMessageViewHolder(View itemView) {
            super(itemView);
        }

        @Override
        public final void bindMessage(MessageContent content) {
        }

        @Override
        protected final void applyStyle() {
        }
    }

    /**
     * Row for gift and star messages with host-facing wording. bindContent loads the gift picture
     * from param1 at the gift_image tag.
     */
    class HostGiftViewHolder extends BaseChatMessageViewHolder {
        public HostGiftViewHolder(View itemView) {
            super(itemView);
            contentText = (EmojiTextView) itemView.findViewById(R.id.message_content);
        }

        /**
         * Resets everything an earlier bind on this recycled view may have changed (padding,
         * background, listeners, animation, tag, line mode and size) before new text is written.
         * textColor is read from the UI bean for the bind that follows.
         */
        @Override
        protected final void applyStyle() {
            Rect padding = ChatMessageListConfig.getPadding(uiBean);
            rootItem.setPadding(padding.left, padding.top, padding.right, padding.bottom);
            rootItem.setOnClickListener(this);
            rootItem.setOnLongClickListener(this);
            int bgRes = ChatMessageListConfig.getBackgroundResource(uiBean);
            rootItem.setBackgroundResource(bgRes);

            textColor = ChatMessageListConfig.getColor3(uiBean);
            contentText.cancelAnimation();
            contentText.setBackground(null);
            contentText.setTag(null);
            contentText.setShadowLayer(3, 0, 2, activity.getResources().getColor(R.color.black));
            contentText.setPadding(0, 0, 0, 0);
            contentText.setTag(null);
            contentText.setSingleLine(false);
            contentText.setEllipsize(null);
            contentText.setTextSize(15);
        }

        /**
         * Gathers sender, receiver, image url, total value and count from either message kind. It
         * then formats one of the host strings, chosen by msgTypeValue: the gift's count type, or
         * 260 for any star message.
         */
        @Override
        public final void bindMessage(MessageContent msg) {
            super.bindMessage(msg);
            String checkContent = "";
            String checkUserName = "";
            String checkReceiverName = "";
            int checkCount = 0;
            Object thanksOrWithdraw = msg;
            Object msgType = thanksOrWithdraw;
            int giftAmount = -1;
            boolean isRechargeStar = false;
            int msgTypeValue = 0;
            if (msgType instanceof GiftMsgContent) {
                GiftMsgContent giftMsgContent = (GiftMsgContent) thanksOrWithdraw;
                checkUserName = giftMsgContent.getName();
                checkContent = giftMsgContent.getParam1();
                checkReceiverName = giftMsgContent.getParam2();
                // The total value is the per-gift value times the number sent; for example, 10
                // times 3 gives 30.
                giftAmount = giftMsgContent.mGiftKValue * giftMsgContent.getGiftCount();
                msgTypeValue = giftMsgContent.mCountType;

                // Grade gifts multiply the grade count in, so grade 3 sent twice counts 6.
                if (giftMsgContent.isGradeGift()) {
                    checkCount = giftMsgContent.getGradeCount() * giftMsgContent.getGiftCount();
                } else {
                    checkCount = giftMsgContent.getGiftCount();
                }
            } else if (msgType instanceof StarMsgContent) {
                StarMsgContent starMsgContent = (StarMsgContent) thanksOrWithdraw;
                checkUserName = starMsgContent.getMyName();
                checkContent = starMsgContent.getParam1();
                checkReceiverName = starMsgContent.getParam2();
                giftAmount = Integer.parseInt(starMsgContent.getStar()) * starMsgContent.getGiftCount();
                int isRecharge = starMsgContent.getIsRecharge();

                // Recharge stars use a separate string that has no count.
                if (isRecharge == 1) {
                    isRechargeStar = true;
                }

                if (starMsgContent.isGradeGift()) {
                    checkCount = starMsgContent.getGradeCount() * starMsgContent.getGiftCount();
                } else {
                    checkCount = starMsgContent.getGiftCount();
                }
                msgTypeValue = 260;
            }

            switch (msgTypeValue) {
                case 257:
                    checkReceiverName = activity.getResources().getString(
                            R.string.host_receive_thanks, checkUserName, checkReceiverName, giftAmount, checkUserName, checkCount);
                    break;
                case 258:
                    checkReceiverName = activity.getResources().getString(
                            R.string.host_receive_withdraw, checkUserName, checkReceiverName, giftAmount, checkCount);
                    break;
                case 259:
                    checkReceiverName = activity.getResources().getString(
                            R.string.host_receive_normal, checkUserName, checkReceiverName, giftAmount, checkCount);
                    break;
                case 260:
                    if (isRechargeStar) {
                        checkReceiverName = activity.getResources().getString(
                                R.string.task_host_receive_star_recharge, checkUserName, giftAmount);
                    } else {
                        checkReceiverName = activity.getResources().getString(
                                R.string.task_host_receive_star, checkUserName, giftAmount, checkCount);
                    }
                    break;
                case 261:
                // Count types 261 and 263 share one card-game string, 262 has its own, and
                // unlisted types give an empty string.
                case 263: {
                    checkReceiverName = activity.getResources().getString(R.string.cardgame_host_receive1, checkUserName);
                    break;
                }
                case 262: {
                    checkReceiverName = activity.getResources().getString(R.string.cardgame_host_receive2, checkUserName);
                    break;
                }
                default:
                    checkReceiverName = "";
                    break;
            }

            // The code relies on each formatted string starting with the sender name. Cutting that
            // many characters leaves the rest for bindContent, which writes the name back in its
            // own color: "Ann sent 30" becomes " sent 30".
            String message = checkReceiverName.substring(checkUserName.length());
            ChatMessageListController.this.bindContent(contentText, (BaseContent) content,
                    message, checkUserName, textColor, checkContent, "gift_image", largeIconSize);
        }

    }

    /**
     * Row for gift and star messages in list mode 10: sender name, receiver name from param2, and
     * a gift picture. It does not call super.bindMessage, so content and uiBean stay unset and the
     * empty applyStyle never runs.
     */
    class AudioGiftViewHolder extends BaseChatMessageViewHolder {

        private EmojiTextView contentText2;
        private EmojiTextView receiverText;
        private AutoRtlImageView giftImage;

        public AudioGiftViewHolder(View itemView) {
            super(itemView);
            contentText2 = (EmojiTextView) itemView.findViewById(R.id.message_content);
            receiverText = (EmojiTextView) itemView.findViewById(R.id.message_content_rname);
            giftImage = (AutoRtlImageView) itemView.findViewById(R.id.gift_img);
            itemView.setBackgroundResource(R.drawable.bg_message_list_normal);
            contentText2.setOnClickListener(this);
        }

        @Override
        protected final void applyStyle() {

        }

        @Override
        public final void bindMessage(MessageContent content) {
            if(content == null) {
                return;
            }

            if(!(content instanceof GiftMsgContent) && !(content instanceof StarMsgContent)) {
                return;
            }

            if (content instanceof GiftMsgContent) {
                final GiftMsgContent giftMsg = (GiftMsgContent)content;

                String giftOtherName = giftMsg.getName();

                // The name is written with empty content. Neither of these types is a chat
                // message, so no colon is added and the line reads as the name plus a space.
                ChatMessageListController.this.setNameAndContent(giftMsg, contentText2,
                        giftOtherName, "", R.color.chat_msg_color);

                // Loads the gift picture; on failure the bundled gift icon is shown instead.
                CommonsSDK.loadImageDefault(giftMsg.getGiftImage(), new ImageUtils.LoadImageCallback() {
                    @Override
                    public void onLoaded(String s, View view, Bitmap bitmap) {
                        giftImage.setImageBitmap(bitmap);
                    }

                    @Override
                    public void onLoadFailed(String s, View view, FailReason failReason) {
                        giftImage.setImageResource(R.drawable.gift_icon);
                    }
                });
                receiverText.setText(giftMsg.getParam2());
            }

            if (content instanceof StarMsgContent) {
                final StarMsgContent giftMsg = (StarMsgContent)content;

                String giftOtherName = giftMsg.getMyName();

                ChatMessageListController.this.setNameAndContent(giftMsg, contentText2,
                        giftOtherName, "", R.color.chat_msg_color);

                CommonsSDK.loadImageDefault(giftMsg.getGiftImage(), new ImageUtils.LoadImageCallback() {
                    @Override
                    public void onLoaded(String s, View view, Bitmap bitmap) {
                        giftImage.setImageBitmap(bitmap);
                    }

                    @Override
                    public void onLoadFailed(String s, View view, FailReason failReason) {
                        giftImage.setImageResource(R.drawable.gift_icon);
                    }
                });
                receiverText.setText(giftMsg.getParam2());
            }
        }
    }

    /**
     * Standard row for chat, follow, praise, join, gift, moderation, game and share messages.
     * bindMessage tests the message type branch by branch, the first match wins, and an unmatched
     * type hides the row.
     */
    class ChatMessageViewHolder extends BaseChatMessageViewHolder {
        FollowImageView followButton;
        private AutoRtlImageView giftImage;
        private String messageText;

        private String userName;

        public ChatMessageViewHolder(View itemView, ViewGroup parent) {
            super(itemView);
            followButton = (FollowImageView) itemView.findViewById(R.id.follow_btn);
            contentText = (EmojiTextView) itemView.findViewById(R.id.message_content);
            giftImage = (AutoRtlImageView) itemView.findViewById(R.id.gift_img);

            int contentPaddingLeft = parent.getResources().getDimensionPixelOffset(R.dimen.chat_message_item_layout_padding_left);
            int contentPaddingRight = parent.getResources().getDimensionPixelOffset(R.dimen.chat_message_item_layout_padding_right);

            int imgRectWidth = parent.getResources().getDimensionPixelOffset(R.dimen.gift_img_width);
            int imgRectMarginLeft = parent.getResources().getDimensionPixelOffset(R.dimen.gift_img_margin_left);

            int paddingStart = parent.getPaddingStart();
            int paddingEnd = parent.getPaddingEnd();
            // The text's max width is the parent's current width minus its paddings, the row's
            // side paddings and the gift image slot. Example: a 1080 px parent with row paddings
            // 30 and 30, image 60 and margin 10 leaves 950 px. It is computed once, when the
            // holder is created.
            int totalMinusWitdh = paddingStart + paddingEnd + contentPaddingLeft + contentPaddingRight + imgRectWidth + imgRectMarginLeft;
            int textViewSpecifiedWidth = parent.getWidth() - totalMinusWitdh;
            contentText.setMaxWidth(textViewSpecifiedWidth);
        }

        /**
         * Resets recycled state before each bind: padding and background from the UI bean, and the
         * holder itself as click and long-click listener, which replaces any share or follow
         * listener set by an earlier bind. It also hides the follow button and clears text style
         * and animation. textColor is set last and used by the branches.
         */
        @Override
        protected final void applyStyle() {
            Rect padding = ChatMessageListConfig.getPadding(uiBean);
            rootItem.setPadding(padding.left, padding.top, padding.right, padding.bottom);
            int bgRes = ChatMessageListConfig.getBackgroundResource(uiBean);
            rootItem.setBackgroundResource(bgRes);
            rootItem.setOnClickListener(this);
            rootItem.setOnLongClickListener(this);

            followButton.setVisibility(View.GONE);
            contentText.setTextSize(15);
            contentText.setShadowLayer(3, 0, 2, activity.getResources().getColor(R.color.black));
            contentText.cancelAnimation();
            contentText.setBackground(null);
            contentText.setPadding(0, 0, 0, 0);
            contentText.setTag(null);
            contentText.setSingleLine(false);
            contentText.setEllipsize(null);
            textColor = ChatMessageListConfig.getColor3(uiBean);
        }

        @Override
        public final void bindMessage(MessageContent msg) {
            super.bindMessage(msg);

            // Chat text goes through setSimpleContent, so it gets the colon, rank and guard
            // badges, and the level icon.
            if(msg instanceof ChatMsgContent) {
                final ChatMsgContent chatMsg = (ChatMsgContent) msg;
                giftImage.setVisibility(View.GONE);

                ChatMessageListController.this.setSimpleContent(contentText, chatMsg,
                        chatMsg.getMessage(), chatMsg.getName(), textColor);
                return;
            }

            if (msg instanceof FollowActressMsgContent) {
                final FollowActressMsgContent followMsg = (FollowActressMsgContent) msg;
                boolean shouldShow = false;

                giftImage.setVisibility(View.GONE);

                // && binds tighter than ||, so the test reads: no host id, or no target id, or the
                // target is the host and sType is not "1". Example: host "h", target "h" and sType
                // "1" fail it, take the else wording that names the target, and are still shown by
                // the sType check below.
                if (TextUtils.isEmpty(hostUid) || TextUtils.isEmpty(followMsg.getFuid()) ||
                        (hostUid.equalsIgnoreCase(followMsg.getFuid())) && !(TextUtils.equals(followMsg.getsType(), "1"))) {
                    shouldShow = true;

                    userName = followMsg.getName();
                    messageText = activity.getResources().getString(R.string.chat_follows_host);
                } else {
                    userName = followMsg.getName();
                    messageText = activity.getResources().getString(R.string.chat_follows_other, followMsg.getFName());
                }

                // sType "2" replaces either wording with the official follow text, but that text
                // is shown only when shouldShow was set.
                if (TextUtils.equals(followMsg.getsType(), "2")) {
                    userName = followMsg.getName();
                    messageText = activity.getResources().getString(R.string.live_official_chat_follows_host);
                }

                if (shouldShow || TextUtils.equals(followMsg.getsType(), "1")) {
                    ChatMessageListController.this.setSimpleContent(contentText, followMsg,
                            messageText, followMsg.getName(), textColor);
                }
                return;
            }

            if (msg instanceof PraiseCountMsgContent) {
                final PraiseCountMsgContent praiseMsg = (PraiseCountMsgContent) msg;
                giftImage.setVisibility(View.GONE);

                // isbozhu 1 shows the received-praise count with no name. Otherwise the sender
                // gets the name, badges and level icon.
                if (praiseMsg.getIsbozhu() == 1) {
                    messageText = activity.getResources()
                            .getString(R.string.chat_received_praises, praiseMsg.getCount());
                    setMessageText(messageText, textColor);
                } else {
                    userName = praiseMsg.getName();
                    messageText = activity.getResources()
                            .getString(R.string.chat_send_praises, praiseMsg.getCount());
                    ChatMessageListController.this.setSimpleContent(contentText, praiseMsg,
                            messageText, praiseMsg.getName(), textColor);
                }
                return;
            }

            if (msg instanceof GuestCountMsgContent) {
                final GuestCountMsgContent guestMsg = (GuestCountMsgContent) msg;
                giftImage.setVisibility(View.GONE);
                messageText = activity.getResources()
                        .getString(R.string.chat_total_guest, guestMsg.getCount());
                setMessageText(messageText, textColor);
                return;
            }

            if (msg instanceof ShareVideoMsgContent) {
                final ShareVideoMsgContent shareMsg = (ShareVideoMsgContent) msg;
                giftImage.setVisibility(View.GONE);

                // Non-guide shares parse the gold value, treating a missing or non-numeric value
                // as 0, and use the coin wording only above 0. The leading name is cut off as in
                // the host-gift row.
                if (!shareMsg.getIsGuideButton()) {
                    int giftAmount = 0;
                    try {
                        giftAmount = Integer.parseInt(shareMsg.getGold());
                    } catch (Exception e) {
                    }
                    if (giftAmount > 0) {
                        messageText = activity.getResources().getString(R.string.video_share_coins, shareMsg.getMyName(), giftAmount);
                    } else {

                        messageText = activity.getResources()
                                .getString(R.string.video_share, shareMsg.getMyName());
                    }
                    String message = messageText.substring(shareMsg.getMyName().length());
                    ChatMessageListController.this.setSimpleContent(contentText, shareMsg,
                            message, shareMsg.getMyName(), textColor);
                } else {
                    // The guide variant shows the share button and sends row taps to
                    // ChatMessageListControllerShareTrackClickListener. Its text comes from share
                    // config 2 with a bundled fallback. The kewl_190007 event is reported on each
                    // bind, so a row scrolled back into view reports again.
                    followButton.setVisibility(View.VISIBLE);
                    rootItem.setClickable(true);
                    followButton.setImageResource(R.drawable.share_icon_live_message_share_button);
                    rootItem.setOnClickListener(new ChatMessageListControllerShareTrackClickListener(this));

                    messageText = CMSShareConfig.getShareConfig(2);
                    if (TextUtils.isEmpty(messageText)) {
                        messageText = ApplicationDelegate.getInstance().getString(R.string.share_audience_live_message_content);
                    }

                    setMessageText(messageText, textColor);

                    new BaseTracerImpl("kewl_190007").report();
                }
                return;
            }

            if (msg instanceof GiftMsgContent) {
                final GiftMsgContent giftMsg = (GiftMsgContent) msg;
                String names = giftMsg.getName();
                String giftImageUrl = giftMsg.getParam1();
                String giftName = giftMsg.getParam2();
                // The default wording names the gift. A video-call gift with a receiver name
                // switches to the send-to wording, and a nonzero vote count with a receiver name
                // replaces either one with the vote text. bindContent looks for the literal
                // gift_name tag, so a wording without it shows no param1 image.
                messageText = activity.getResources().getString(R.string.send_gift, giftName);

                if(ChatMessageListController.this.isVideoCallGift(giftMsg) && !TextUtils.isEmpty(giftMsg.getrName())) {
                    messageText = ChatMessageListController.this.activity.getResources()
                            .getString(R.string.send_gift_to, giftName, giftMsg.getrName());
                }

                if (giftMsg.getVoteCnt() != 0 && !TextUtils.isEmpty(giftMsg.getReceiverName())) {
                    messageText = activity.getResources()
                            .getString(R.string.voice_vote_ticket_msg, giftMsg.getReceiverName(), "" + giftMsg.getVoteCnt());
                }

                giftImage.setVisibility(View.GONE);
                ChatMessageListController.this.bindContent(contentText, giftMsg,
                        messageText, names, textColor,
                        giftImageUrl, "gift_name", largeIconSize);
                return;
            }

            if (msg instanceof JoinChatroomMsgContent) {
                final JoinChatroomMsgContent joinMessage = (JoinChatroomMsgContent) msg;
                giftImage.setVisibility(View.GONE);
                userName = joinMessage.getName();
                int color = textColor;
                Context context = ApplicationDelegate.getInstance();
                int ma = joinMessage.getMessageType();
                int guardLevel = AccountInfo.getUserLevelFromData(joinMessage.getCommonData());
                // Message type 1 is a new-user greeting: the whole line takes textColor, and the
                // first occurrence of the name gets a fixed highlight color. Only a level icon is
                // added, with no rank or guard icons.
                if (ma == 1) {
                    String userName = this.userName;
                    messageText = context.getString(R.string.new_user_into_live, userName);
                    SpannableStringBuilder styled = new SpannableStringBuilder(messageText);
                    String str1 = styled.toString();
                    // If the name is missing from the formatted text, only the overall color is
                    // applied.
                    int s1_start = str1.indexOf(userName);

                    styled.setSpan(new ForegroundColorSpan(color), 0, messageText.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);

                    if (s1_start != -1) {
                        styled.setSpan(new ForegroundColorSpan(Color.parseColor("#FFF07C")), s1_start, s1_start + userName.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                    }

                    contentText.setText(styled);
                    ChatMessageListController.setUserLevelIcon(contentText, (MessageContent) joinMessage);
                    return;
                }

                // Nearby joins use host or viewer wording with the nearby icon in front, and get
                // no level icon.
                if (joinMessage.getIs_nearby() == 1) {
                    if (isBroadcaster) {
                        messageText = activity.getResources().getString(R.string.guest_join_neaby_host, userName);
                    } else {
                        messageText = activity.getResources().getString(R.string.guest_join_neaby_other, userName);
                    }
                    setMessageText(messageText, textColor);
                    ChatMessageListController.prependLevelIcon(contentText, R.drawable.live_message_nearby);
                    return;
                }

                // Guardian levels 1 and 11 get their own join wording. Otherwise, a new user seen
                // by the broadcaster gets the new-user text, prefixed with "@", unless the name
                // contains "LM"; then the name is left out of the string. Everyone else gets the
                // plain join text.
                if (guardLevel == 1) {
                    messageText = ApplicationDelegate.getInstance().getString(R.string.guanrdian_join_msg);
                    ChatMessageListController.this.setSimpleContent(contentText, joinMessage,
                            messageText, joinMessage.getName(), textColor);
                } else if (guardLevel == 11) {
                    messageText = ApplicationDelegate.getInstance().getString(R.string.guanrdian_join_msg_height);
                    ChatMessageListController.this.setSimpleContent(contentText, joinMessage,
                            messageText, joinMessage.getName(), textColor);

                } else {
                    if (joinMessage.isNewUser() && isBroadcaster) {
                        if (userName.contains("LM")) {
                            messageText = context.getString(R.string.new_user_into, "");
                        } else {
                            messageText = "@" + context.getString(R.string.new_user_into, userName);
                        }
                        ChatMessageListController.this.setSimpleContent(contentText, joinMessage,
                                messageText, joinMessage.getName(), textColor);
                    } else {
                        messageText = activity.getResources().getString(R.string.guest_join);
                        ChatMessageListController.this.setSimpleContent(contentText, joinMessage,
                                messageText, joinMessage.getName(), textColor);
                    }
                }
                return;
            }

            if (msg instanceof ForbidSpeakMsgContent) {
                final ForbidSpeakMsgContent forbidMsg = (ForbidSpeakMsgContent) msg;
                giftImage.setVisibility(View.GONE);

                // forbid 1 shows the block notice with the name; any other value blanks the text.
                if (forbidMsg.getForbid() == 1) {
                    messageText = activity.getResources().getString(R.string.anchor_block_message, forbidMsg.getName());
                    setMessageText(messageText, textColor);
                } else {
                    contentText.setText("");
                }
                return;
            }

            if (msg instanceof AnnounceMsgContent) {
                final AnnounceMsgContent announceMsg = (AnnounceMsgContent) msg;
                giftImage.setVisibility(View.GONE);
                // Only supported announcement types set text here.
                if (announceMsg.isSupportType()) {
                    messageText = announceMsg.getContent();
                    setMessageText(messageText, textColor);
                }
                return;
            }
            if (msg instanceof SystemMsgContent) {
                final SystemMsgContent systemMsg = (SystemMsgContent) msg;
                giftImage.setVisibility(View.GONE);
                messageText = systemMsg.getMessage();
                setMessageText(messageText, textColor);
                return;
            }

            if (msg instanceof PraiseMsgContent) {
                final PraiseMsgContent praiseMsg = (PraiseMsgContent) msg;
                giftImage.setVisibility(View.GONE);
                // The text ends with the literal tag gift_praise, which bindContent finds in order
                // to place the like icon at smallIconSize.
                String praiseName = activity.getResources().getString(R.string.lit_praise);
                messageText = praiseName + " gift_praise";
                ImageUtils.FrescoScheme scheme = ImageUtils.FrescoScheme.RES;
                // The icon is addressed as a resource URL: package name, a slash, the numeric
                // resource id, then wrapped in the RES scheme. Colors 1 to 8 pick card or like
                // icons by isCardStyle, 9 to 14 always pick card icons, and any other value uses
                // like icon 4.
                String imageUrl = Env.getAppPackageName() + "/";
                switch (praiseMsg.getColor()) {
                    case 1:
                        imageUrl += isCardStyle ? R.mipmap.card_praise_1 : R.mipmap.icon_like_1;
                        break;
                    case 2:
                        imageUrl += isCardStyle ? R.mipmap.card_praise_2 : R.mipmap.icon_like_2;
                        break;
                    case 3:
                        imageUrl += isCardStyle ? R.mipmap.card_praise_3 : R.mipmap.icon_like_3;
                        break;
                    case 4:
                        imageUrl += isCardStyle ? R.mipmap.card_praise_4 : R.mipmap.icon_like_4;
                        break;
                    case 5:
                        imageUrl += isCardStyle ? R.mipmap.card_praise_5 : R.mipmap.icon_like_5;
                        break;
                    case 6:
                        imageUrl += isCardStyle ? R.mipmap.card_praise_6 : R.mipmap.icon_like_6;
                        break;
                    case 7:
                        imageUrl += isCardStyle ? R.mipmap.card_praise_7 : R.mipmap.icon_like_7;
                        break;
                    case 8:
                        imageUrl += isCardStyle ? R.mipmap.card_praise_8 : R.mipmap.icon_like_8;
                        break;
                    case 9:
                        imageUrl += R.mipmap.card_praise_9;
                        break;
                    case 10:
                        imageUrl += R.mipmap.card_praise_10;
                        break;
                    case 11:
                        imageUrl += R.mipmap.card_praise_11;
                        break;
                    case 12:
                        imageUrl += R.mipmap.card_praise_12;
                        break;
                    case 13:
                        imageUrl += R.mipmap.card_praise_13;
                        break;
                    case 14:
                        imageUrl += R.mipmap.card_praise_14;
                        break;
                    default:
                        imageUrl += (R.mipmap.icon_like_4);
                }

                imageUrl = scheme.withScheme(imageUrl);
                ChatMessageListController.this.bindContent(contentText, praiseMsg,
                        messageText, praiseMsg.getName(), textColor,
                        imageUrl, "gift_praise", smallIconSize);
                return;
            }

            if (msg instanceof ActressAskFollowerMsgContent) {
                String followingString = null;
                final ActressAskFollowerMsgContent askFollowMsg = (ActressAskFollowerMsgContent) msg;
                followButton.setVisibility(View.VISIBLE);

                // A clickable request shows the follow icon, sends row taps to
                // ChatMessageListControllerAskFollowClickListener and reports a
                // kewl_liveroom_follow event with click 0 on each bind. Otherwise the followed
                // icon is shown and the row is not clickable.
                if (askFollowMsg.clickable) {
                    rootItem.setClickable(true);
                    followButton.setImageResource(R.drawable.follow_new);
                    rootItem.setOnClickListener(new ChatMessageListControllerAskFollowClickListener(this, askFollowMsg));

                    BaseTracer tracer = new BaseTracerImpl("kewl_liveroom_follow");
                    tracer.put("click", 0);
                    tracer.report();
                } else {
                    rootItem.setClickable(false);
                    followButton.setImageResource(R.drawable.followed);
                }

                giftImage.setVisibility(View.GONE);
                messageText = activity.getResources().getString(R.string.ask_for_follow_new);

                followingString = askFollowMsg.getName();
                // The text is the request wording, a space and the name, all in one color and
                // without icons.
                setMessageText(messageText + " " + followingString, textColor);
                return;
            }

            if (msg instanceof LiveStatMsgContent) {
                final LiveStatMsgContent statMsg = (LiveStatMsgContent) msg;
                giftImage.setVisibility(View.GONE);
                // Live-stat lines are drawn in red. addMessage filters them out, so they reach
                // this row only through addMessages.
                setMessageText(statMsg.toDescString(), activity.getResources().getColor(R.color.red));
                return;
            }

            if (msg instanceof GlobalForbidMsgContent) {
                final GlobalForbidMsgContent forbidMsg = (GlobalForbidMsgContent) msg;
                giftImage.setVisibility(View.GONE);
                messageText = forbidMsg.sForbidContent;
                setMessageText(messageText, textColor);
                return;
            }

            if (msg instanceof AdminForbidMsgContent) {
                final AdminForbidMsgContent forbidMsg = (AdminForbidMsgContent) msg;
                giftImage.setVisibility(View.GONE);

                // Compares the current account id with the target. The target sees first-person
                // wording and others see the target's name; role 0 picks the admin wording, any
                // other role the anchor wording.
                if (AccountManager.getInstance().getUserId().equals(forbidMsg.getForbidUid())) {
                    if (forbidMsg.getRole() == 0) {
                        messageText = activity.getResources().getString(R.string.my_admin_forbid_message);
                    } else {
                        messageText = activity.getResources().getString(R.string.my_anchor_forbid_message);
                    }
                } else {
                    if (forbidMsg.getRole() == 0) {
                        messageText = activity.getResources().getString(R.string.admin_forbid_message,
                                forbidMsg.getForbidName());
                    } else {
                        messageText = activity.getResources().getString(R.string.anchor_forbid_message,
                                forbidMsg.getForbidName());
                    }
                }
                setMessageText(messageText, textColor);
                return;
            }

            if (msg instanceof ManagerMsgContent) {
                final ManagerMsgContent managerMsg = (ManagerMsgContent) msg;
                giftImage.setVisibility(View.GONE);

                // Only type 1 sets text, formatted with the admin name.
                if (managerMsg.getType() == 1) {
                    messageText = activity.getResources().getString(R.string.admin_set_message,
                            managerMsg.getAdminName());
                    setMessageText(messageText, textColor);
                }
                return;
            }

            // Works like the gift branch, without the vote wording. Star messages reach this row
            // only outside list mode 10, and for the broadcaster only when they are video-call
            // gifts.
            if (msg instanceof StarMsgContent) {
                final StarMsgContent giftMsg = (StarMsgContent) msg;
                String names = giftMsg.getMyName();
                String giftImageUrl = giftMsg.getParam1();
                String giftName = giftMsg.getParam2();
                messageText = activity.getResources().getString(R.string.send_gift, giftName);
                if(ChatMessageListController.this.isVideoCallGift(giftMsg) && !TextUtils.isEmpty(giftMsg.getrName())) {
                    messageText = ChatMessageListController.this.activity.getResources()
                            .getString(R.string.send_gift_to, giftName, giftMsg.getrName());
                }
                giftImage.setVisibility(View.GONE);
                ChatMessageListController.this.bindContent(contentText, giftMsg,
                        messageText, names, textColor,
                        giftImageUrl, "gift_name", largeIconSize);
                return;
            }

            if (msg instanceof EatGameRecommendMsgContent) {
                giftImage.setVisibility(View.GONE);
                messageText = activity.getResources().getString(R.string.eatgame_recommend_msg_broadcaster);
                setMessageText(messageText, textColor);
                return;
            }

            if (msg instanceof MaskGameRewardMsgContent) {
                final MaskGameRewardMsgContent gameRewardMsg = (MaskGameRewardMsgContent) msg;
                giftImage.setVisibility(View.GONE);

                // rewardType 1 to 3 choose a localized label; other values keep the plain "gold".
                // Only the fallback wording below uses the label.
                String rewardTypeText = "gold";

                switch (gameRewardMsg.getRewardType()) {
                    case 1:
                        rewardTypeText = ApplicationDelegate.getInstance().getString(R.string.friday_exp);
                        break;
                    case 2:
                        rewardTypeText = ApplicationDelegate.getInstance().getString(R.string.friday_stars);
                        break;
                    case 3:
                        rewardTypeText = ApplicationDelegate.getInstance().getString(R.string.friday_gold);
                        break;
                    default:
                        break;
                }

                // contentType 1 to 3 use fixed game wording with the user name; any other value
                // formats the name, reward value and label.
                switch (gameRewardMsg.getContentType()) {
                    case 1:
                        messageText = activity.getResources().
                                getString(R.string.cardgame_reward_content1, gameRewardMsg.getUname());
                        break;
                    case 2:
                        messageText = activity.getResources().
                                getString(R.string.cardgame_reward_content2, gameRewardMsg.getUname());
                        break;
                    case 3:
                        messageText = activity.getResources().
                                getString(R.string.cardgame_reward_content3, gameRewardMsg.getUname());
                        break;
                    default:
                        messageText = activity.getResources().
                                getString(R.string.friday_msg, gameRewardMsg.getUname(),
                                        "" + gameRewardMsg.getRewardValue(), rewardTypeText);
                        break;
                }
                setMessageText(messageText, textColor);
                return;
            }

            if (msg instanceof FollowActressServerMsgContent) {
                final FollowActressServerMsgContent followActressServerMsgContent = (FollowActressServerMsgContent) msg;
                giftImage.setVisibility(View.GONE);
                userName = followActressServerMsgContent.getName();
                if (followActressServerMsgContent.getType() == 1) {
                    messageText = activity.getResources().getString(R.string.chat_follows_audience_overroom);
                } else {
                    messageText = activity.getResources().getString(R.string.chat_follows_host_overroom);
                }
                ChatMessageListController.this.setSimpleContent(contentText, followActressServerMsgContent,
                        messageText, followActressServerMsgContent.getName(), textColor);
                return;
            }

            if (msg instanceof PKGameWinRewardContent) {
                final PKGameWinRewardContent pkGameWinRewardContent = (PKGameWinRewardContent) msg;
                giftImage.setVisibility(View.GONE);

                // Types 1, 3, 6 and 9 choose a host text with the diamond count when getBozhuMe is
                // true, and a viewer text otherwise.
                switch (pkGameWinRewardContent.type) {
                    case 1:
                        messageText = pkGameWinRewardContent.getBozhuMe() ?
                                activity.getResources().getString(R.string.pkgame_host_win_1_msg, "" + pkGameWinRewardContent.diamonds) :
                                activity.getResources().getString(R.string.pkgame_audience_win_1_msg);
                        break;
                    case 3:
                        messageText = pkGameWinRewardContent.getBozhuMe() ?
                                activity.getResources().getString(R.string.pkgame_host_win_3_msg, "" + pkGameWinRewardContent.diamonds) :
                                activity.getResources().getString(R.string.pkgame_audience_win_3_msg);
                        break;
                    case 6:
                        messageText = pkGameWinRewardContent.getBozhuMe() ?
                                activity.getResources().getString(R.string.pkgame_host_win_6_msg, "" + pkGameWinRewardContent.diamonds) :
                                activity.getResources().getString(R.string.pkgame_audience_win_6_msg);
                        break;
                    case 9:
                        messageText = pkGameWinRewardContent.getBozhuMe() ?
                                activity.getResources().getString(R.string.pkgame_host_win_9_msg, "" + pkGameWinRewardContent.diamonds) :
                                activity.getResources().getString(R.string.pkgame_audience_win_9_msg);
                        break;
                }
                setMessageText(messageText, textColor);
                return;
            }

            if (msg instanceof NewUserGiftMsgContent) {
                final NewUserGiftMsgContent newUserGiftMsgContent = (NewUserGiftMsgContent) msg;
                giftImage.setVisibility(View.GONE);
                userName = newUserGiftMsgContent.getName();
                messageText = ApplicationDelegate.getInstance().getString(R.string.new_user_send_gift);
                // Colored name and text plus a level icon, without rank or guard icons.
                ChatMessageListController.this.setColoredText(contentText, newUserGiftMsgContent,
                        userName, messageText, textColor);
                ChatMessageListController.setUserLevelIcon(contentText, (MessageContent) newUserGiftMsgContent);
                return;
            }

            if (msg instanceof ShareContentMessage) {
                giftImage.setVisibility(View.VISIBLE);
                giftImage.setImageResource(R.drawable.live_game_vote_message_right);

                followButton.setVisibility(View.VISIBLE);
                followButton.setImageResource(R.drawable.share_icon_live_message_share_button);
                rootItem.setClickable(true);
                // Share rows show both images and send row taps to
                // ChatMessageListControllerShareClickListener. Their text comes from share config
                // 2 with a bundled fallback.
                rootItem.setOnClickListener(new ChatMessageListControllerShareClickListener(this));

                messageText = CMSShareConfig.getShareConfig(2);
                if (TextUtils.isEmpty(messageText)) {
                    messageText = ApplicationDelegate.getInstance().getString(R.string.share_audience_live_message_content);
                }

                setMessageText(messageText, textColor);
                return;
            }

            if (msg instanceof TreasureboxMsgContent) {
                final TreasureboxMsgContent treasureboxMsg = (TreasureboxMsgContent) msg;
                giftImage.setVisibility(View.GONE);
                messageText = activity.getResources().getString(R.string.bag_thanks_giving_chat);
                ChatMessageListController.this.setColoredText(contentText, treasureboxMsg,
                        treasureboxMsg.senderNickName, messageText, textColor);
                return;
            }

            if (msg instanceof GuideChargeMsgContent) {
                final GuideChargeMsgContent guideChargeMsg = (GuideChargeMsgContent) msg;
                giftImage.setVisibility(View.GONE);
                messageText = guideChargeMsg.getContent().toString();
                setMessageText(messageText, textColor);
                return;
            }

            if (msg instanceof PKMsgPlayAgainContent) {
                // Play-again rows show the images but set no listener of their own, so taps go
                // through the list listener that applyStyle installed.
                giftImage.setVisibility(View.VISIBLE);
                giftImage.setImageResource(R.drawable.live_game_vote_message_right);

                followButton.setVisibility(View.VISIBLE);
                followButton.setImageResource(R.drawable.pkgame_chatbutton_again);
                messageText = ApplicationDelegate.getInstance().getString(R.string.pk_again);
                setMessageText(messageText, textColor);
                return;
            }

            if (msg instanceof GuideSpeakMsgContent) {
                final GuideSpeakMsgContent speakMsg = (GuideSpeakMsgContent) msg;
                giftImage.setVisibility(View.GONE);
                messageText = speakMsg.getContent().toString();
                setMessageText(messageText, textColor);
                return;
            }
            if (msg instanceof GuideSendGiftMsgContent) {
                final GuideSendGiftMsgContent giftMsg = (GuideSendGiftMsgContent) msg;
                giftImage.setVisibility(View.GONE);
                messageText = giftMsg.getContent().toString();
                setMessageText(messageText, textColor);
                return;
            }

            if (msg instanceof NewUserJoinMsgContent) {
                final NewUserJoinMsgContent joinMsg = (NewUserJoinMsgContent) msg;
                giftImage.setVisibility(View.GONE);
                messageText = joinMsg.getContent();
                setMessageText(messageText, textColor);
                return;
            }

            // Types not handled above are blanked, and the row is hidden.
            contentText.setText("");
            rootItem.setVisibility(View.GONE);
        }

        /**
         * Plain one-color line with no name coloring, badges or level icon. The SpannableString
         * overload keeps spans already in the text and lays the color span over the whole range.
         */
        private void setMessageText(String text, int color) {
            SpannableStringBuilder styled = new SpannableStringBuilder(text);
            styled.setSpan(new ForegroundColorSpan(color), 0, text.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            contentText.setText(styled);
        }

        private void setMessageText(SpannableString text, int color) {
            SpannableStringBuilder styled = new SpannableStringBuilder(text);
            styled.setSpan(new ForegroundColorSpan(color), 0, text.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            contentText.setText(styled);
        }
    }

    /**
     * Row for audio interaction results: name, a level icon from the message's own level, and a
     * server image. Like AudioGiftViewHolder, it skips super.bindMessage, so no UI bean or style
     * is applied.
     */
    class AudioInteractViewHolder extends BaseChatMessageViewHolder {
        private EmojiTextView contentText3;
        private ServerFrescoImage interactImage;

        public AudioInteractViewHolder(View itemView) {
            super(itemView);
            contentText3 = (EmojiTextView) itemView.findViewById(R.id.message_content);
            interactImage = (ServerFrescoImage) itemView.findViewById(R.id.sfi_interact);
            itemView.setBackgroundResource(R.drawable.bg_message_list_normal);
            contentText3.setOnClickListener(this);
        }

        @Override
        protected final void applyStyle() {

        }

        @Override
        public final void bindMessage(MessageContent content) {
            if (content == null || !(content instanceof AudioInteractMsgContent)) {
                return;
            }

            final AudioInteractMsgContent interact = (AudioInteractMsgContent)content;

            String names = interact.getUname();
            ChatMessageListController.this.setNameAndContent(interact, contentText3,
                    names, "", R.color.chat_msg_color);
            // setUserLevelIcon clamps the level into 1..150 before prepending, so 0 shows the
            // level-1 icon.
            ChatMessageListController.setUserLevelIcon(contentText3, interact.getUserLevel());
            interactImage.setImageUrl(interact.getResultUrl(), 0, null);
        }

    }

    /**
     * Card rows for game and follow prompts, with a text block and a bottom button. applyStyle
     * shows the button, start icon and arrow again on each bind, because some branches hide them.
     */
    public class GuideMessageViewHolder extends BaseChatMessageViewHolder {
        View bottomButtonLayout;
        private int buttonTextColor;
        private TextView buttonText;
        private ImageView startIcon;
        private ImageView arrowIcon;

        public GuideMessageViewHolder(View itemView) {
            super(itemView);
            contentText = (EmojiTextView) itemView.findViewById(R.id.message_content);
            bottomButtonLayout = itemView.findViewById(R.id.layout_bottom_button);
            buttonText = (TextView) itemView.findViewById(R.id.message_button_content);
            startIcon = (ImageView) itemView.findViewById(R.id.img_start);
            arrowIcon = (ImageView) itemView.findViewById(R.id.img_arrow);
        }

        @Override
        protected final void applyStyle() {
            textColor = ChatMessageListConfig.getGuideColor();
            buttonTextColor = ChatMessageListConfig.getDefaultColor();
            // Padding comes from a guide-type UI bean rather than the message's own, and is
            // applied to the text block, not the row.
            Rect padding = ChatMessageListConfig.getPadding(new ChatMessageUIBean(ChatMessageUIBean.MSG_TYPE_GUIDE));
            this.bottomButtonLayout.setVisibility(View.VISIBLE);
            this.bottomButtonLayout.setBackgroundResource(ChatMessageListConfig.getDefaultBackgroundResource());
            this.rootItem.setOnClickListener(this);
            this.rootItem.setOnLongClickListener(this);

            this.buttonText.setTextSize(15);
            this.buttonText.setTextColor(buttonTextColor);
            this.contentText.setVisibility(View.VISIBLE);
            this.contentText.setBackgroundResource(ChatMessageListConfig.getGuideBackgroundResource());
            this.contentText.setPadding(padding.left, padding.top, padding.right, padding.bottom);
            this.contentText.setShadowLayer(3, 0, 2, activity.getResources().getColor(R.color.black));
            this.contentText.setTextSize(15);
            this.contentText.setTextColor(this.textColor);

            this.arrowIcon.setVisibility(View.VISIBLE);
            this.startIcon.setVisibility(View.VISIBLE);
        }

        @Override
        public final void bindMessage(MessageContent msg) {
            super.bindMessage(msg);

            if (msg instanceof GuideFollowMsgContent) {
                final GuideFollowMsgContent followMsg = (GuideFollowMsgContent) msg;
                // Addresses the current account by nickname. The line then goes through
                // setSimpleContent, so the sender name, badges and level icon are put in front of
                // it.
                String message = "@" + AccountManager.getInstance().getCurrentAccount().nickname + " , " + followMsg.getText();

                ChatMessageListController.this.setSimpleContent(contentText, followMsg,
                        message, followMsg.getName(), textColor);

                startIcon.setImageResource(R.drawable.follow_new);
                buttonText.setText(R.string.follow);
                // Already-followed prompts hide the button; the button opens
                // ChatMessageListControllerGuideFollowClickListener.
                bottomButtonLayout.setVisibility(followMsg.isFollowed() ? View.GONE : View.VISIBLE);
                bottomButtonLayout.setOnClickListener(new ChatMessageListControllerGuideFollowClickListener(this, followMsg));

                return;

            }

            if (msg instanceof PlateLuckyChangeMsgContent) {
                final PlateLuckyChangeMsgContent changeMsg = (PlateLuckyChangeMsgContent) msg;

                contentText.setText(R.string.plate_lucky_message);

                buttonText.setText(R.string.play_for_fun);
                if (changeMsg.getPlateType() == 0) {
                    startIcon.setImageResource(R.drawable.icon_plate_lucky);
                } else {
                    startIcon.setImageResource(R.drawable.icon_plate_lucky_diamond);
                }

                return;
            }

            if (msg instanceof PlateWinGiftMsgContent) {
                final PlateWinGiftMsgContent changeMsg = (PlateWinGiftMsgContent) msg;

                // Broadcasters get no button on plate-win rows, while viewers get the play button.
                // The text is built by MsgFlowHelper with an empty link name.
                if (isBroadcaster) {
                    bottomButtonLayout.setVisibility(View.GONE);
                } else {
                    bottomButtonLayout.setVisibility(View.VISIBLE);

                    startIcon.setImageResource(R.drawable.icon_plate_message);
                    buttonText.setText(R.string.play_for_fun);
                }

                String linkName = "";
                MsgFlowHelper flowHelper = new MsgFlowHelper(changeMsg, linkName);
                contentText.setText(flowHelper.createSpannable(20));
                return;
            }

            if (msg instanceof PKMsgSendGiftContent) {
                final PKMsgSendGiftContent sendGiftMsg = (PKMsgSendGiftContent) msg;

                contentText.setText(ApplicationDelegate.getInstance().
                        getString(R.string.pkgame_live_toast_pk_audience_start, sendGiftMsg.hostName));

                buttonText.setText(R.string.pk_support);
                startIcon.setImageResource(R.drawable.pkgame_chatbutton_gift);
                return;
            }

            if (msg instanceof BonusMsgContent) {
                final BonusMsgContent bonusMsg = (BonusMsgContent) msg;

                startIcon.setImageResource(R.drawable.icon_snatch_chest);
                buttonText.setText(R.string.snatch);
                // The description starts with the nickname, which is cut off so bindContent can
                // write it back in color. The chest icon is addressed by resource id under the RES
                // scheme and placed at the chest_image tag at largeIconSize.
                String messageText = activity.getResources().getString(R.string.bonus_message_desp, bonusMsg.getUserNickname());
                String name = bonusMsg.getUserNickname();
                String message = messageText.substring(name.length());
                String imageUrl = R.drawable.chest_icon + "";
                ImageUtils.FrescoScheme scheme = ImageUtils.FrescoScheme.RES;
                String url = scheme.withScheme(Env.getAppPackageName() + "/" + imageUrl);
                ChatMessageListController.this.bindContent(contentText, (BaseContent) this.content,
                        message, bonusMsg.getUserNickname(), textColor,
                        url, "chest_image", largeIconSize);
                bottomButtonLayout.setOnClickListener(new ChatMessageListControllerBonusRepostClickListener(this, bonusMsg));

                return;
            }

            // Status 1 offers sharing with host or viewer wording. Any other status hides the
            // start icon and shows the score.
            if (msg instanceof EatGameStatusMsgContent) {
                final EatGameStatusMsgContent gameMsg = (EatGameStatusMsgContent) msg;

                if (gameMsg.getStatus() == 1) {
                    startIcon.setImageResource(R.drawable.live_shootvideo_detail_share_ico);
                    buttonText.setText(R.string.share);
                    if (isBroadcaster) {
                        contentText.setText(R.string.eatgame_start_msg_broadcaster);
                    } else {
                        contentText.setText(R.string.eatgame_playing_msg_audience);
                    }
                } else {
                    startIcon.setVisibility(View.GONE);
                    buttonText.setText(R.string.eatgame_over_msg_broadcaster_btn);
                    contentText.setText(ApplicationDelegate.getInstance()
                            .getString(R.string.eatgame_over_msg_broadcaster_desc, gameMsg.getScore()));
                }
                return;
            }

            if (msg instanceof GuessShareMsgContent) {
                final GuessShareMsgContent gameMsg = (GuessShareMsgContent) msg;
                startIcon.setImageResource(R.drawable.trivia_reccive_ico);
                buttonText.setText(R.string.trivia_mypage_get_more);

                // Text is set only when shareTxt is non-empty; the icon and button label are
                // fixed.
                if (!TextUtils.isEmpty(gameMsg.shareTxt)) {
                    contentText.setText(gameMsg.shareTxt);
                }
                return;
            }

        }
    }

    /**
     * Row with a start icon and a trailing arrow, used for PK guide messages.
     */
    public class ArrowMessageViewHolder extends BaseChatMessageViewHolder {
        private LowMemImageView startIcon;
        private AutoRtlImageView arrowIcon;

        public ArrowMessageViewHolder(View itemView, ViewGroup parent) {
            super(itemView);
            startIcon = (LowMemImageView) itemView.findViewById(R.id.img_start);
            arrowIcon = (AutoRtlImageView) itemView.findViewById(R.id.img_arrow);
            contentText = (EmojiTextView) itemView.findViewById(R.id.message_content);

            int paddingStart = DimenUtils.dpToPx(16.0F);
            int paddingRight = DimenUtils.dpToPx(3.0F);
            int iconWidth = DimenUtils.dpToPx(26.0F);
            int paddingMiddle = DimenUtils.dpToPx(3.0F);

            // Max text width is the parent width minus its paddings and 48 dp of fixed spacing and
            // icon. At 3 px per dp that is 144 px, so a 1080 px parent without padding leaves 936
            // px.
            int totalMinusWitdh = parent.getPaddingStart() + parent.getPaddingEnd() +
                    paddingStart + paddingMiddle + iconWidth + paddingRight;
            int textViewSpecifiedWidth = parent.getWidth() - totalMinusWitdh;
            contentText.setMaxWidth(textViewSpecifiedWidth);
        }

        @Override
        protected final void applyStyle() {
            Rect padding = ChatMessageListConfig.getPadding(uiBean);
            rootItem.setPadding(padding.left, padding.top, padding.right, padding.bottom);
            int bgRes = ChatMessageListConfig.getBackgroundResource(uiBean);
            rootItem.setBackgroundResource(bgRes);
            rootItem.setOnClickListener(this);
            rootItem.setOnLongClickListener(this);

            contentText.setTextSize(15);
            contentText.setShadowLayer(3, 0, 2, activity.getResources().getColor(R.color.black));
            contentText.cancelAnimation();
            contentText.setBackground(null);
            contentText.setPadding(0, 0, 0, 0);
            contentText.setTag(null);
            contentText.setSingleLine(false);
            contentText.setEllipsize(null);

            textColor = ChatMessageListConfig.getColor3(uiBean);
        }

        @Override
        public final void bindMessage(MessageContent msg) {
            super.bindMessage(msg);

            // PK guides show the VS icon and the arrow, with their text in one color. Other types
            // bound here get only the style from applyStyle.
            if (msg instanceof GuidePKMsgContent) {
                final GuidePKMsgContent gameMsg = (GuidePKMsgContent) msg;
                arrowIcon.setVisibility(View.VISIBLE);
                arrowIcon.setImageResource(R.drawable.live_game_vote_message_right);
                startIcon.setVisibility(View.VISIBLE);
                startIcon.setImageResource(R.drawable.icon_pk_vs);
                SpannableStringBuilder styled = new SpannableStringBuilder(gameMsg.getText());
                styled.setSpan(new ForegroundColorSpan(textColor), 0, gameMsg.getText().length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                contentText.setText(styled);
                return;
            }

        }
    }
}
