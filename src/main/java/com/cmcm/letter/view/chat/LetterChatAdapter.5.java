package com.cmcm.letter.view.chat;
import android.content.Context;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.cm.common.common.AsyncActionCallback;
import com.cm.crash.Env;
import com.cmcm.BloodEyeApplication;
import com.cmcm.letter.data.UserInfo;
import com.cmcm.letter.message.rong.MessageTools;
import com.cmcm.letter.util.LetterDispatcher;
import com.cmcm.letter.util.LetterUtil;
import com.cmcm.letter.util.LetterVersionUtil;
import com.cmcm.letter.view.BO.GroupDetailBo;
import com.cmcm.letter.view.ui.MoreRoundView;
import com.cmcm.live.utils.Commons;
import com.cmcm.user.account.AccountActionUtil;
import com.cmcm.user.account.AccountInfo;
import com.cmcm.user.account.AccountManager;
import com.cmcm.util.LogUtils;
import com.cmcm.view.LowMemImageView;
import com.cmcm.view.ServerFrescoImage;
import com.ralviria.recordlib.service.util.LogHelper;
import com.torrovex.cmvideo.chat.gift_v2.bean.GiftV2;
import com.live.royal.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class LetterChatAdapter extends RecyclerView.Adapter implements
        LetterChatMessageHandler.IHandlerMsg {

    public int callbackType;

    AccountInfo accountInfo;
    AccountInfo peerAccountInfo;
    int chatType;
    String chatAvatar;
    UserInfo userInfo;
    Map<String, UserInfo> userInfoMap;
    ChatBlockadeInterface chatBlockade;
    GiftV2 gift;

    LinkedList<LetterChatInfo> chatInfos = new LinkedList<>();
    int messageCount = 0;
    public List<LetterChatInfo> displayInfos = new ArrayList<>();
    HashSet<String> seenIds = new HashSet<>();
    boolean hasMore = false;
    Context context;
    Handler handler;
    RecyclerView recyclerView;
    List<GroupDetailBo.AtMeInfo> atMeList;

    private void fillRectImageAndText(ViewGroup contentContainer, LetterChatInfo chatInfo) {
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
                    levelIcon.loadImage(AccountInfo.getLevelIcon(level), 3);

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

    private void fillRoundImageAndText(ViewGroup contentContainer, LetterChatInfo chatInfo) {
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

    static void showUpdateDialog() {
        Commons.showUpgrade(
                BloodEyeApplication.getInstance(),
                Env.getAppVersion((Context) BloodEyeApplication.getInstance()));
    }

    @Override
    public int getItemCount() {
        return chatInfos.size();
    }

    @Override
    public int getItemViewType(int position) {
        // chatInfos keeps the newest message at index 0, while the list shows it at the bottom, so
        // each adapter position is mirrored; with 10 items, position 0 reads chatInfos[9] and
        // position 9 reads chatInfos[0].
        int i = getItemCount() - 1 - position;

        int type = chatInfos.get(i).postionType;
        int infoType = chatInfos.get(i).type;
        // A postionType of 3 is passed through as the view type without looking at the message
        // type, and it takes priority over the chat-type and side checks below.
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
                    // A message of this type sent by the logged-in user is shown with the other
                    // side's layout, 262.
                    if (AccountManager.getInstance().getUid().equals(chatInfos.get(i).sid)) {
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
                // Type 26 is split again by the language type parsed from extra; only values 1 and
                // 2 get their own layout, and anything else is shown as plain text.
                case 26: {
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

        // Reached only when postionType is not 0, 1 or 3 and chatType is not 2.
        return chatInfos.get(i).postionType;
    }

    /**
     * Merges a batch into chatInfos, skipping entries already present. Each accepted entry goes to
     * the front, or just after a head entry whose postionType is 2, so that head entry stays
     * first. Returns false only when the batch is empty; in that case the at-me banner is hidden.
     */
    public final boolean addMessages(List<LetterChatInfo> newLetters,
                                     boolean fromLoadMore, boolean fromBtn) {
        boolean isAdd = true;
        int newLen = newLetters.size();
        if (newLen > 0) {
            int oldLen = 0;
            for (LetterChatInfo info : newLetters) {

                // A media message still marked 263 is switched to 261 unless the dispatcher has a
                // pending entry keyed by severTime followed by content.
                if ((info.type == 14
                        || info.type == 1048590
                        || info.type == 20
                        || info.type == 1048596)
                        && info.sendMsgStatus == 263) {
                    if (!LetterDispatcher.getInstance().pendingMsgs.containsKey(info.severTime + "" + info.content))
                    info.sendMsgStatus = 261;
                }

                // oldLen counts only the messages actually inserted, so duplicates do not move the
                // scroll target.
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

            // A load-more batch scrolls to the bottom. Otherwise it keeps the view near the last
            // visible position by shifting it by the number of rows added; with callbackType 5 and
            // 3 new rows, it scrolls to 7. Targets of 1 or less are skipped.
            if (fromLoadMore) {
                scrollToBottom();
            } else {
                chatInfos.size();
                int scrollPosition = callbackType + oldLen - 1;
                new StringBuilder("mLastVisiblePosition = ").append(callbackType).append(" scrollPosition = ").append(scrollPosition - 2).append(" newLen = ").append(newLetters.size());
                LogUtils.log();
                if (scrollPosition > 1) {
                    recyclerView.scrollToPosition(scrollPosition);

                }
            }

            // Positions are only valid after the new rows are laid out, so the at-me scroll waits
            // for the next layout pass.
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
     * Works only for a user type of 4 with at least one pending mention. With layouted false, it
     * runs once on the next global layout and then unregisters, so repeated layouts do not scroll
     * again.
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
     * Only the first mention in atMeList is handled. Visible positions are mapped back to
     * chatInfos indexes with the same reversal as getItemViewType.
     */
    private void scrollToAtMe(boolean fromLoadMore, boolean fromBtn) {
        final GroupDetailBo.AtMeInfo atMeInfo = atMeList.get(0);
        LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
        if (layoutManager != null) {
            int size = getItemCount();
            // Without a button press, the banner is hidden if the mentioned message is already on
            // screen. It is shown, and the sender's avatar is fetched, only after a load-more.
            if (!fromBtn) {
                int firstVisible = layoutManager.findFirstVisibleItemPosition();
                int lastVisible = layoutManager.findLastVisibleItemPosition();
                for (int index = firstVisible; index <= lastVisible; index++) {
                    int position = size - 1 - index;
                    if (position < chatInfos.size()) {
                        LetterChatInfo chatInfo = chatInfos.get(position);
                        // A mention matches a message by both server time and sender id.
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
                            // This bound keeps the reversed position, size - 1 - position, from
                            // going below zero.
                            if (size >= position + 1) {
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
     * The result callback may arrive off the main thread, so the avatar is set through handler.
     */
    private void fetchAtMeAccount(final GroupDetailBo.AtMeInfo atMeInfo) {
        AccountActionUtil.fetchAccountInfo(atMeInfo.userId, new AsyncActionCallback() {
            @Override
            public void onResult(int resultType, Object value) {
                if (resultType != 1 || value == null) {
                    return;
                }
                if (value instanceof AccountInfo) {
                    final AccountInfo info = (AccountInfo) value;
                    // The avatar is set only when the result type is 1 and the value is an
                    // AccountInfo.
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
     * Always returns true, even when the message is dropped as a duplicate or filtered out.
     */
    private boolean appendMessage(LetterChatInfo letterInfo) {
        if (letterInfo == null || containsMessage(letterInfo)) {
            return true;
        }
        // For user type 1, messages of type 2 or 3 are dropped unless they are the follow notice
        // naming either the peer or the current account.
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
        // The new message goes just before the last element, so the oldest entry stays at the
        // tail. This needs chatInfos to be non-empty, or the index is -1.
        chatInfos.add(chatInfos.size() - 1, letterInfo);
        // When an incoming message shows the peer with a different level, verify type or face than
        // the cached userInfo, already drawn rows are out of date, so the whole list is rebound.
        // Otherwise only the new bottom row, position 0, is inserted.
        if (letterInfo.postionType == 1 && (letterInfo.level != userInfo.level
                || letterInfo.verify != userInfo.verifyType || !TextUtils.equals(letterInfo.face, userInfo.icon))) {
            notifyDataSetChanged();
        } else {
            getItemCount();
            notifyItemInserted(0);
        }
        scrollToBottom();

        return true;
    }

    /**
     * Duplicate detection relies on LetterChatInfo.equals and does a linear scan over all loaded
     * messages.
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
    public final void onMessageReceived(LetterChatInfo info) {
        // The first message from a sender seeds the per-sender cache. Later messages update only
        // fields that changed, and ignore an empty face, name or family id.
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
                    // A non-numeric gender string throws NumberFormatException here.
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
                // Badge and bubble are not taken from messages whose makeFrom is 1.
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
        // From here on, info is used without a null check, so a null message throws even though
        // the block above guards against it.
        messageCount += 1;
        info.needDisplayTime = LetterUtil.checkRecordGap(chatType, chatAvatar, info.severTime);
        appendMessage(info);
        // Until the first-media tip flag is set, every incoming image or video message inserts a
        // tip row with postionType 4 just before the tail. The flag is never written here, so this
        // repeats for each media message.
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
        // The first incoming message from the peer, postionType 1, marks sidSendToSid, and later
        // messages leave it unchanged.
        if (userInfo != null && userInfo.sidSendToSid == 0 && info.postionType == 1) {
            userInfo.sidSendToSid = 1;
        }
    }

    @Override
    public final void onMessageCreated(Object param, String uid, int msgType, long time) {
        if (accountInfo != null && userInfo != null) {
            LetterChatInfo info = LetterUtil.buildSendChatInfo(param, uid, msgType, time, userInfo, accountInfo, chatType, chatAvatar);
            new StringBuilder(" content = ").append(info.content).append(" needDisplayTime = ").append(info.needDisplayTime);
            LogUtils.log();

            appendMessage(info);
            // hasMore is set after every locally created message.
            hasMore = true;
        }
    }
}
