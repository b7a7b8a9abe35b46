package com.cmcm.letter.view.chat;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.TextView;
import com.cm.kinfoc.BaseTracer;
import com.cm.kinfoc.BaseTracerImpl;
import com.cmcm.BloodEyeApplication;
import com.cmcm.cmlive.activity.adapter.LetterSysGotoAdapter;
import com.cmcm.letter.data.DataController;
import com.cmcm.letter.data.UserInfo;
import com.cmcm.letter.message.rong.MessageTools;
import com.cmcm.letter.util.DateUtil;
import com.cmcm.letter.view.BO.GroupDetailBo;
import com.cmcm.live.utils.DimenUtils;
import com.cmcm.live.utils.GotoUtil;
import com.cmcm.user.account.AccountInfo;
import com.cmcm.user.account.AccountManager;
import com.cmcm.user.login.view.activity.LoginMainAct;
import com.cmcm.user.view.FollowButton;
import com.cmcm.util.AccountUtil;
import com.cmcm.util.LogUtils;
import com.ralviria.recordlib.service.util.LogHelper;
import com.torrovex.cmvideo.chat.gift_v2.bean.GiftV2;
import com.live.royal.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * Letter Chat Adapter.
 */
public class LetterChatAdapter extends RecyclerView.Adapter implements LetterChatMessageHandler.IHandlerMsg {

    public OnLetterContentClickListener contentClickListener;
    UserInfo chatUserInfo;
    AccountInfo otherAccountInfo;
    Map<String, UserInfo> userInfoMap;
    List<GroupDetailBo.AtMeInfo> atMeInfos;
    ChatBlockadeInterface chatBlockade;
    public ILetterChatAdapterCallBack callBack;
    LinkedList<LetterChatInfo> chatInfos = new LinkedList<>();
    boolean isLaidOut = false;
    public List<LetterChatInfo> extraInfos = new ArrayList<>();
    HashSet<String> messageIds = new HashSet<>();
    public boolean isEditMode = false;
    LetterChatInfo latestInfo = null;
    List<LetterChatInfo> cachedInfos = new ArrayList<>();
    boolean doSendOnCallBack = false;
    Context context;
    AccountInfo myAccountInfo;
    String receiverId;
    String letterId;
    int    chatType;
    RecyclerView recyclerView;

    public interface ILetterChatAdapterCallBack {

        void onLoadingChanged(boolean isLoading);

        void onLoadComplete();

        void onInfoClick(LetterChatInfo infoClick);

        void onBottomReached();

        void onGiftSelected(GiftV2 giftV2);

        void onMessageLongClicked(LetterChatInfo info);

        void onFirstLoad();

    }

    private void fillSkipLayout(LinearLayout layout, final LetterChatInfo info,
            final long chatId) {
        // Skip links are only shown in chat type 2; the layout is cleared there so a recycled view
        // keeps no stale links.
        if (layout == null || info == null || chatType != 2) {
            if (layout != null) {
                layout.setVisibility(View.GONE);
                layout.removeAllViews();
            }
            return;
        }
        List<LetterChatInfo.SysSkipInfo> skipInfos = info.skipInfos;
        // With no skip infos the layout is left as it was, not hidden.
        if (skipInfos == null || skipInfos.size() == 0) {
            return;
        }
        layout.removeAllViews();
        layout.setVisibility(View.VISIBLE);

        int count = skipInfos.size();
        int i = 0;
        for (final LetterChatInfo.SysSkipInfo skipInfo : skipInfos) {
            // num is the 1-based position of the link, reported as the clicked url index; i still
            // advances past null entries, so later indexes keep their slot.
            final int num = i + 1;
            if (skipInfo != null) {
                View skipItem =
                        LayoutInflater.from(context)
                                .inflate(R.layout.letter_chat_sys_item_skip, null);
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
                layoutParams.topMargin = DimenUtils.dpToPx(15.0F);
                // Only the last link gets a bottom margin, giving equal spacing above each link
                // and below the final one.
                if (i == count - 1) {
                    layoutParams.bottomMargin = DimenUtils.dpToPx(15.0F);
                }
                // Inserting at i assumes every earlier entry was non-null; a null entry before it
                // leaves i past the child count.
                layout.addView(skipItem, i, layoutParams);
                final TextView skipText = (TextView) skipItem.findViewById(R.id.skip_text);
                if (isWithinLimit(skipInfo.type)) {
                    // Type 12 shows a fixed label instead of the server text.
                    if (skipInfo.type == 12) {
                        skipText.setText(context
                                .getString(R.string.skip_to_level_page));
                    } else {
                        skipText.setText(skipInfo.text);
                    }
                } else {
                    // Unsupported link types get a placeholder text, and clicking them also shows
                    // the update dialog.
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
                        AccountManager.getInstance().getUid());
        tracer.put("backstage", 0);
        tracer.report();

        LetterSysGotoAdapter gotoAdapter = new LetterSysGotoAdapter(skipInfo);
        // context must be an Activity here, otherwise the cast fails.
        GotoUtil.getInstance().goTo((Activity) context, gotoAdapter, skipInfo);

        if (!isWithinLimit(skipInfo.type)) {
            showUpdateDialog();
        }
    }

    private void bindMessageText(LetterChatViewHolder holder, LetterChatInfo info) {
        if (holder == null) {
            return;
        }
        TextView contentView = holder.contentText;
        TextView contentText = holder.translateText;
        if (contentView == null || contentText == null) {
            return;
        }
        // An empty extra1 means no translation, so the translate area is hidden and its text
        // cleared for recycled rows.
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

        // View type 257 uses light text; bubble 5000 on it switches to a dark brown text color.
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

    private static String fitSplitWidth(LetterChatViewHolder holder, LetterChatInfo info,
            TextView contentView, TextView contentText) {
        String textContent = contentView.getText().toString();
        String translateContent = MessageTools.parseTranslateContent(info.extra1);
        float contentWidth = contentView.getPaint().measureText(textContent);
        float translateMaxWidth = contentText.getPaint().measureText(translateContent);
        // The split line takes the wider of original and translation, capped at 220 dp, so it
        // spans both texts without overrunning the bubble.
        if (translateMaxWidth > contentWidth) {
            contentWidth = translateMaxWidth;
        }

        float maxLimitWidth = DimenUtils.dpToPx(220.0F);
        contentWidth =
                (contentWidth > maxLimitWidth) ? ((float) DimenUtils.dpToPx(220.0F)) : contentWidth;

        View splitView = holder.translateLayout.findViewById(R.id.view_split);
        ViewGroup.LayoutParams params = splitView.getLayoutParams();
        // The width is truncated to whole pixels.
        params.width = (int) contentWidth;
        splitView.setLayoutParams(params);

        return translateContent;
    }

    final void bindSubtitle(TextView subtitle, LetterChatInfo info) {
        if (subtitle == null || info == null) {
            return;
        }
        String timestamp = "";
        if (info.needDisplayTime == 1) {
            // Pending outgoing messages (status 263, position type 0) show the local send time
            // because no server time exists yet; all others show the server time.
            long msec = info.sendMsgStatus == 263
                    && info.postionType == 0 ? info.localTime
                    : info.severTime;
            timestamp = formatTime(msec);
        }
        subtitle.setText(timestamp);
        subtitle.setVisibility(TextUtils.isEmpty(timestamp) ? View.GONE : View.VISIBLE);
    }

    private static String formatTime(long msec) {
        Date cur = new Date(msec);
        Calendar now = Calendar.getInstance();
        Calendar msecCal = Calendar.getInstance();
        msecCal.setTime(cur);
        return formatRelativeTime(now, msecCal, cur);
    }

    private static String formatRelativeTime(Calendar now, Calendar holder, Date cur) {
        // Assumes an account info is present; the area chooses the regional date format.
        String country = AccountManager.getInstance().getAccountInfo().area;

        int afm = holder.get(Calendar.DAY_OF_WEEK);
        int b = holder.get(Calendar.YEAR);
        int i = holder.get(Calendar.DAY_OF_YEAR);
        int j = now.get(Calendar.YEAR);
        int k = now.get(Calendar.DAY_OF_YEAR);
        String str;
        // Any earlier calendar year gets a full date, even if it was yesterday across a year
        // boundary, since the day-of-year difference below would be meaningless there.
        if (j - b > 0) {
            str = DateUtil.formatDate(country, cur);
            return str;
        }
        // Day-of-year difference within the same year: 1 means yesterday, 2 to 7 a weekday name,
        // more than 7 a month and day; 0 or negative falls to a time-of-day format.
        int tag1 = k - i;
        if (tag1 > 0) {
            if (tag1 == 1) {
                str = DateUtil.formatYesterday(country, cur);
            } else if (tag1 <= 7) {
                str = DateUtil.formatWeekDay(country, cur, afm);
            } else {
                str = DateUtil.formatMonthDay(country, cur);
            }
        } else {
            str = DateUtil.formatTime(country, cur);
        }
        return str;
    }

    /**
     * Returns null for a null user info.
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

    private void bindFollowButton(final FollowButton button, final LetterChatInfo info) {
        if (button == null || info == null) {
            return;
        }
        FollowButton.FollowStatus status = FollowButton.FollowStatus.NOT_FOLLOW;
        // The status is stored as the tag too so later handlers can read the shown state.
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
                    AccountUtil.reportAccountEvent(1, 11, info.rid, AccountManager.getInstance()
                            .getUid());
                }
            }

            @Override
            public void onFollowClick() {
                boolean isLogined = AccountManager.getInstance().isLoggedIn();
                // A logged-out user is sent to login and no follow request is made.
                if (!isLogined) {
                    LoginMainAct.openWithFlag(BloodEyeApplication.getInstance(), 2,
                            4);
                    return;
                }
                // Disabled until the request finishes so repeated taps do not send duplicate
                // requests.
                button.setEnabled(false);
                sendFollowRequest(button, info);
            }
        });
    }

    public final LetterChatInfo getLastChatInfo() {
        int size = chatInfos.size();
        if (chatInfos.size() == 0) {
            return createDefaultInfo();
        }
        // Starts one past the last index; findValidIndex skips indexes not below the size, so
        // passing size is harmless.
        int index = findValidIndex(size);
        if (index >= 0) {
            return chatInfos.get(index);
        }
        return createDefaultInfo();
    }

    // Walks back from the given index to the newest entry that is a regular message.
    private int findValidIndex(int i) {
        // Entries with position type 2 or 3, or message type 18 or 36, are not regular messages
        // and are passed over.
        for (; i >= 0; i--) {
            if (chatInfos.size() > i) {
                LetterChatInfo info = chatInfos.get(i);
                if (info.postionType != 2 && info.postionType != 3
                        && info.type != 18 && info.type != 36) {
                    return i;
                }
            }
        }
        // Returns -1 when no entry qualifies, which getLastChatInfo turns into a default info.
        return i;
    }

    private LetterChatInfo createDefaultInfo() {
        LetterChatInfo info = new LetterChatInfo();
        info.rid = receiverId;
        info.uid = info.sid = letterId;
        info.content = null;
        return info;
    }

    public final void removeInfo(LetterChatInfo info) {
        if (info != null) {
            int itemCount = getItemCount();
            int indexOf = chatInfos.indexOf(info);
            if (indexOf >= 0) {
                chatInfos.remove(indexOf);
                itemCount--;
                // The list is shown newest-first, so the adapter position is mirrored: with 5
                // items and index 1 removed, itemCount becomes 4 and position 3 is notified.
                notifyItemRemoved(itemCount - indexOf);
            }
        }
    }

    private void scrollAfterLayout() {
        // Before the first layout there is nothing to scroll, so the scroll to position 0 waits
        // for one global layout and the listener then removes itself.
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

    public final void scrollToFirst() {
        RecyclerView recyclerView = this.recyclerView;
        if (recyclerView != null) {
            LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
            new StringBuilder("count = ").append(this.recyclerView.getChildCount());
            LogUtils.debug();
            if (layoutManager != null) {
                getItemCount();
                DimenUtils.getScreenHeight();
                // Position 0 is the newest message in this reversed list.
                layoutManager.scrollToPositionWithOffset(0, 0);
            }
        }
    }

    public final boolean resetMyGameInvites() {
        boolean changed = false;
        for (LetterChatInfo info : chatInfos) {
            // Own invites are those with position type 0, plus the latest info whatever its
            // position, so a just-received latest invite is reset too.
            if (info.type == 27 && (info.postionType == 0 || isLastInfo(info))) {
                MessageTools.GameInviteMsg msg = MessageTools.parseGameInviteMsg(info.extra1);
                // Only pending invites (status 1) are rewritten and persisted; others are left
                // untouched.
                if (msg.status == 1) {
                    new StringBuilder("me, timestamp:").append(msg.timestamp);
                    msg.status = 0;
                    info.extra1 = MessageTools.toGameInviteContent(msg);
                    DataController.getInstance().updateMessage(info, 69);
                    changed = true;
                }
            }
        }
        return changed;
    }

    public final void resetOtherGameInvites() {
        for (LetterChatInfo info : chatInfos) {
            if (info.type == 27 && info.postionType == 1) {
                MessageTools.GameInviteMsg msg = MessageTools.parseGameInviteMsg(info.extra1);
                if (msg.status == 1) {
                    new StringBuilder("other, timestamp:").append(msg.timestamp);
                    msg.status = 0;
                    info.extra1 = MessageTools.toGameInviteContent(msg);
                    DataController.getInstance().updateMessage(info, 69);
                }
            }
        }
    }

    public final void resetGameInvitesExcept(String timestamp) {
        for (LetterChatInfo info : chatInfos) {
            if (info.type == 27) {
                MessageTools.GameInviteMsg msg = MessageTools.parseGameInviteMsg(info.extra1);
                if (msg.status == 1) {
                    new StringBuilder("Except ").append(timestamp).append(" , msg timestamp:").append(msg.timestamp);
                    // The invite whose timestamp matches keeps a distinct status 2 and every other
                    // pending invite is reset to 0; timestamp must not be null.
                    msg.status = timestamp.equals(msg.timestamp) ? 2 : 0;
                    info.extra1 = MessageTools.toGameInviteContent(msg);
                    DataController.getInstance().updateMessage(info, 69);
                }
            }
        }
    }

    private boolean isLastInfo(LetterChatInfo info) {
        LetterChatInfo last = this.latestInfo;
        // Compares hash codes, not references or equals, so two distinct infos with equal hashes
        // count as the latest.
        return last != null && info != null && last.hashCode() == info.hashCode();
    }

    private void addPendingInfo(LetterChatInfo info) {
        // Position types 2 and 3 are never cached.
        if (info != null && info.postionType != 2 && info.postionType != 3) {
            boolean isExists = false;
            // Dedupes by server time turned into a string, so two messages with the same server
            // time keep only the first cached one.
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

    private void bindSysSkipText(TextView skipText, LetterChatInfo.SysSkipInfo infoDetailInfo) {
        if (skipText == null) {
            return;
        }
        // Empty or missing link text falls back to a default detail label.
        if (infoDetailInfo != null && !TextUtils.isEmpty(infoDetailInfo.text)) {
            skipText.setText(infoDetailInfo.text);
        } else {
            skipText.setText(context.getString(R.string.letter_sys_skip_detail));
        }
    }

    private void bindLongClick(final View root, final TextView original, final LetterChatInfo info) {
        if (root != null) {
            root.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // Both long-click handlers pass root as the anchor view, so the menu is placed
                    // the same whichever view was pressed.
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

    private void notifyLoaded() {
        ILetterChatAdapterCallBack callBack = this.callBack;
        if (callBack != null) {
            callBack.onBottomReached();
        }
    }

}
