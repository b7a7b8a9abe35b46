package com.cmcm.letter.view.chat;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.os.CountDownTimer;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.View;
import com.cmcm.BloodEyeApplication;
import com.cmcm.cms_cloud_config.CloudConfigExtra;
import com.cmcm.game.match.GameMatchReporter;
import com.cmcm.letter.data.DataController;
import com.cmcm.letter.data.UserInfo;
import com.cmcm.letter.message.rong.LetterMsg;
import com.cmcm.letter.message.rong.MessageTools;
import com.cmcm.letter.view.BO.FamilyActBo;
import com.cmcm.letter.view.BO.GroupDetailBo;
import com.cmcm.letter.view.ui.FamilyPrivilegeConfig;
import com.cmcm.live.utils.Commons;
import com.cmcm.live.utils.FailReason;
import com.cmcm.live.utils.ImageUtils;
import com.cmcm.notification.ActivityAct;
import com.cmcm.report.GroupReport;
import com.cmcm.user.AnchorAct;
import com.cmcm.user.account.AccountInfo;
import com.cmcm.user.account.AccountManager;
import com.cmcm.util.LocationUtil;
import com.cmcm.util.UIUtil;
import com.torrovex.cmvideo.chat.gift_v2.bean.GiftV2;
import com.live.royal.R;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

// Adapter for the letter chat message list.
public class LetterChatAdapter extends RecyclerView.Adapter implements LetterChatMessageHandler.IHandlerMsg {

    Context context;

    AccountInfo selfAccount;
    AccountInfo accountInfo;
    List<GroupDetailBo.AtMeInfo> atMeList;
    ChatBlockadeInterface blockadeInterface;
    public ILetterChatAdapterCallBack callBack;

    LinkedList<LetterChatInfo> chatInfos = new LinkedList<LetterChatInfo>();

    int messageCount = 0;

    String chatTitle;
    String chatAvatar;
    int chatType;

    boolean loading = false;

    //to display msgs
    public List<LetterChatInfo> displayInfos = new ArrayList<LetterChatInfo>();

    private SparseArray<CountDownTimer> countDownTimers = new SparseArray<>();

    private long lastClickTime = 0;

    RecyclerView recyclerView;

    HashSet<String> seenIds = new HashSet<>();

    public boolean hasMore2 = false;
    UserInfo userInfo;
    String letterId;

    boolean hasMore = false;
    boolean canSendGift = false;
    GiftV2 giftInfo;
    Map<String, UserInfo> userInfoMap;

    private LetterChatInfo pendingInfo;
    private boolean statusFlag;
    private int clickedIndex = -1;
    private int clickedRow = -1;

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
        // The pending message and its position must both be recorded before a resend; -1 in either
        // index means nothing was selected.
        if (clickedIndex == -1) {
            return;
        }
        if (clickedRow == -1) {
            return;
        }
        //移除在消息队列中的消息
        chatInfos.remove(clickedIndex);
        notifyItemRemoved(clickedRow);
        // The resend goes through sendLetterMessage, which silently drops the message when rid,
        // sid or extra is empty, after the row has already been removed.
        sendLetterMessage(pendingInfo.rid, pendingInfo.sid, pendingInfo.extra, pendingInfo.content, pendingInfo.localTime);
        // Clearing the pending state afterwards keeps a second call from removing another row at
        // the same index.
        pendingInfo = null;
        clickedIndex = -1;
        clickedRow = -1;
    }

    /**
     * Builds a plain LetterMsg from stored fields and hands it to DataController; empty rid, sid
     * or extra means nothing is sent.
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

    public final void addGiftMessage(String rid, String sid, String content, String severTime) {
        // The cloud value 0 turns the first-gift guide off; any other value, including the default
        // 1, leaves it on.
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
        // canSendGift is reset to false after one successful insert, so the gift message is added
        // at most once until it is set again.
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
            // severTime must be a decimal number string; a non-numeric value throws
            // NumberFormatException, caught below, and no message is added.
            info.severTime = Long.parseLong(severTime);
            info.localTime = System.currentTimeMillis();

            LetterMsg letterMsg = new LetterMsg();
            letterMsg.sid = sid;
            letterMsg.rid = rid;
            letterMsg.content = content;
            letterMsg.type = 42;
            letterMsg.localTime = System.currentTimeMillis();
            // String.valueOf on a String returns it unchanged, so time keeps the server value as
            // given.
            letterMsg.time = String.valueOf(severTime);
            letterMsg.extra = extra;
            letterMsg.bindUser(userInfo, false);

            // Inserts before the last element so the final entry stays at the end; with an empty
            // list the index is -1 and add throws IndexOutOfBoundsException, which the catch does
            // not handle.
            chatInfos.add(chatInfos.size() - 1, info);
            notifyDataSetChanged();
            scrollToBottom();

            canSendGift = false;
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads gold, expAdd and diamondAdd as strings and parses them; a missing key yields an empty
     * string and the parse throws NumberFormatException, which is not caught here.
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
        // On malformed JSON the result is a GiftV2 with only default field values, not null.
        return gift;
    }

    /**
     * gold is written as a string to match parseGift, which reads every numeric field through
     * optString.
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

    private void bindFamilyActivity(LetterChatViewHolder holder, final LetterChatInfo info) {
        // Nothing is bound when extra1 cannot be parsed, so a recycled holder keeps whatever the
        // previous item showed.
        final FamilyActBo bo = FamilyActBo.parseFromJson(info.extra1);
        if(bo != null){
            holder.titleText.setText(bo.title);
            holder.activityTimeText1.setText(bo.startDate);
            holder.activityTimeText2.setText(bo.startTime);
            holder.activityTimeText3.setText(bo.endDate);
            holder.activityTimeText4.setText(bo.endTime);
            holder.contentText.setText(R.string.family_activity);
            // userType 2 marks a group chat here: the group name is shown as an @ tag, the sender
            // nickname is hidden, and the click opens the activity under the group id.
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
                    // The callback writes to the captured holder, so if the view was recycled
                    // before the image loads, the background lands on whatever item now uses it.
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
                    // Group chats build the activity URL from bo.groupId, others from the chat
                    // partner's userId.
                    String url = FamilyPrivilegeConfig.getActUrl(userInfo.userType == 2?bo.groupId:userInfo.userId, bo.actId);
                    ActivityAct.launchWithUrl(context, url);
                    // report
                    if(userInfo.userType == 2) {
                        GroupReport.report(userInfo.userId, AccountManager.getInstance().getCurrentUid(), userInfo.role, 13, 2, 0, 0);
                    } else{
                        reportFamilyAction(40, 2, 0);
                    }
                }
            });

        }
    }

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
            GroupReport.report(userInfo.userId, AccountManager.getInstance().getCurrentUid(), userInfo.role, 14, 1, 0, 0);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String url = FamilyPrivilegeConfig.getActUrl(userInfo.userId, bo.actId);
                    ActivityAct.launchWithUrl(context, url);
                    // report
                    GroupReport.report(userInfo.userId, AccountManager.getInstance().getCurrentUid(), userInfo.role, 14, 2, 0, 0);
                }
            });

        }
    }
    private void bindFamilyActivityEnd(LetterChatViewHolder holder, final LetterChatInfo info) {
        // Both name fields show the current account's nickname, not the chat partner's.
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
                    String url = FamilyPrivilegeConfig.getActResultUrl(bo.groupId, bo.actId);
                    ActivityAct.launchWithUrl(context, url);
                    reportFamilyAction(41, 2, 0);
                }
            });
            // The exposure report for an ended activity is sent on each bind, like the stats card.
            reportFamilyAction(41, 1, 0);

        }
    }

    private static void bindTransSwitchTip(LetterChatViewHolder holder, LetterChatInfo info) {
        if (holder == null || holder.transOffTipText == null ||info ==null) {
            return;
        }

        holder.transOffTipText.setMovementMethod(LinkMovementMethod.getInstance());
        holder.transOffTipText.setText(R.string.letter_trans_switch_off_tip_new);
    }

    private void bindGameInvite(final LetterChatViewHolder holder, final LetterChatInfo info) {
        final MessageTools.GameInviteMsg gameInvite = MessageTools.parseGameInviteMsg(info.extra1);

        // A recycled holder may still run a timer from a previous invite; cancelling it first
        // keeps two timers from updating the same counter.
        if (holder.countDownTimer != null) {
            holder.countDownTimer.cancel();
        }

        if (gameInvite.state == 1) {
            // 发送中
            if (info.postionType == 1) {
                bindClickListeners(holder.viewType, holder.contentLayout, info, false);

                TypedValue outValue = new TypedValue();
                context.getTheme().resolveAttribute(android.R.attr.selectableItemBackground, outValue, true);
                holder.contentLayout.setBackgroundResource(outValue.resourceId);
            }

            long current = System.currentTimeMillis();
            // An invite already past its expiry is marked state 0 and that change is sent with
            // request type 69 before any timer starts.
            if (gameInvite.expire < current) {
                // 已经过期了
                gameInvite.state = 0;
                info.extra1 = MessageTools.gameInviteToJson(gameInvite);
                DataController.getInstance().sendRequest(info, 69);
            } else { // 有机会开启匹配
                // Ticks every 1000 ms until expiry; for example, expire 30 500 ms from now shows
                // 30S on the first tick.
                holder.countDownTimer = new CountDownTimer(gameInvite.expire - current, 1000) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (info.postionType == 0) {
                            // For position type 0, the game id is recorded as seen only while
                            // hasMore2 is false; once hasMore2 becomes true the timer stops
                            // itself.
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
                        if (info.postionType == 0) {
                            if (seenIds.contains(gameInviteMsg.gameId)) {
                                seenIds.remove(gameInviteMsg.gameId);
                            }
                        }
                        // Only an invite still in state 1 is expired, reported and sent; a matched
                        // or already expired one is left alone.
                        if (gameInviteMsg.state == 1) {
                            gameInviteMsg.state = 0;
                            info.extra1 = MessageTools.gameInviteToJson(gameInviteMsg);
                            GameMatchReporter.report((byte) 9, 5, gameInviteMsg.gameId);
                            DataController.getInstance().sendRequest(info, 69);
                            // A full refresh redraws the row with its new state 0, which shows the
                            // invalid mask.
                            notifyDataSetChanged();
                        }
                    }
                }.start();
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
            // The last message overrides the wait or accept text with the wait-for-rival text.
            if (isLastInfo(info)) {
                holder.gameStateText.setText(R.string.match_dlg_result_wait_rival);
            }

        } else if (gameInvite.state == 0) {
            if (holder.countDownTimer != null) {
                holder.countDownTimer.cancel();
            }
            // State 0 drops only this game id from seenIds, while state 2 below clears every id.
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

    private void bindCardMessage(LetterChatViewHolder holder, LetterChatInfo info, boolean isMycard) {
        MessageTools.CardMsg cardMsg = MessageTools.parseCardMsg(info.extra);
        if (cardMsg == null) {
            cardMsg = new MessageTools.CardMsg();
        }
        // accountInfo is a field: once filled for another user it is reused for later cards, and
        // showing your own card overwrites it with selfAccount.
        if (isMycard) {
            accountInfo = selfAccount;
        } else if (accountInfo == null) {
            // userInfo is set for one-to-one chats; otherwise the sender is looked up in
            // userInfoMap by sid, and an unknown sender leaves the card unbound.
            UserInfo user = userInfo == null ? userInfoMap.get(info.sid) : userInfo;
            if (user == null) {
                return;
            }
            accountInfo = new AccountInfo();
            accountInfo.cover = user.icon;
            accountInfo.userId = user.userId;
            accountInfo.nickname = user.userNickName;
            // createTime carries the user level here and is cast back to int for the level badge
            // below.
            accountInfo.createTime = user.level;
            accountInfo.sex = "" + user.userSex;
            accountInfo.age = "" + user.age;
            accountInfo.showDistance = false;
        }
        holder.avatar.displayImage(accountInfo.cover, R.drawable.chat_msg_head_default);
        holder.contentText.setText(context.getResources().getString(R.string.view_his_page));
        holder.nicknameText.setText(accountInfo.nickname);
        int genderVal = AccountInfo.getSexIconRes(accountInfo.sex, 3);

        if (genderVal != -1) {
            holder.genderImage.setVisibility(View.VISIBLE);
            holder.genderImage.setImageResource(genderVal);
        } else {
            holder.genderImage.setVisibility(View.GONE);
        }
        UIUtil.applyGenderStyle(holder.genderAgeLayout, accountInfo.sex);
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

        if (accountInfo.showDistance) {
            holder.addressLayout.setVisibility(View.VISIBLE);
            holder.addressText.setText(context.getString(R.string.nearby_header_location_unknown));
        } else {
            addressString = new StringBuffer();
            if (cardMsg.addr != null && !TextUtils.isEmpty(cardMsg.addr)) {
                addressShow = "";
                // Shows only the part after the first comma; an address with no comma, or one that
                // starts with a comma, shows no place name.
                if (cardMsg.addr.indexOf(",") > 0 && cardMsg.addr.length() > cardMsg.addr.indexOf(",")) {
                    addressShow = cardMsg.addr.substring(cardMsg.addr.indexOf(",") + 1);
                }
                if (addressShow != null) {
                    // Place names longer than 15 characters are cut to 15 and followed by "...".
                    if (addressShow.length() > 15) {
                        addressString.append(addressShow.substring(0, 15) + "...");
                    } else {
                        addressString.append(addressShow);
                    }
                }
                // 0.0 and 404.0 in either coordinate mean no usable position, and the whole
                // address is replaced by the unknown-location text.
                if (cardMsg.lat != 0.0 && cardMsg.lat != 404.0 && cardMsg.lon != 0.0 && cardMsg.lon != 404.0) {
                    // Your own card always shows 0km instead of a computed distance.
                    if (accountInfo.userId != null && accountInfo.userId.equals(AccountManager.getInstance().getCurrentUid())) {
                        if (addressString.length() > 0) {
                            addressString.append(", ");
                        }
                        addressString.append("0km");
                    } else {
                        Location location = LocationUtil.getInstance().lastLocation;
                        // Without a last known location, no distance is added and only the place
                        // name is shown.
                        if (location != null) {
                            double distance = LocationUtil.getInstance().getDistance(cardMsg.lat, cardMsg.lon, location.getLatitude(), location.getLongitude());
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
            // An empty result leaves the address row with whatever visibility it had before, since
            // it is never set to GONE here.
            if (addressString.length() > 0) {
                holder.addressLayout.setVisibility(View.VISIBLE);
                holder.addressText.setText(addressString);
            }
        }
        // The uid is copied into a local because accountInfo is a shared field that a later bind
        // may replace before the click.
        final String uid = accountInfo.userId;
        holder.contentText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnchorAct.launch(context, uid, null, 0, true);
            }
        });
    }

}
