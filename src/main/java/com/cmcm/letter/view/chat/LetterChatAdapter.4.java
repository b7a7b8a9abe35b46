package com.cmcm.letter.view.chat;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.cmcm.cmlive.activity.CMVideoPlayerFragment;
import com.cmcm.cmlive.activity.VideoDataInfo;
import com.cmcm.letter.data.UserInfo;
import com.cmcm.letter.message.rong.MessageTools;
import com.cmcm.letter.util.DateUtil;
import com.cmcm.letter.view.BO.GroupDetailBo;
import com.cmcm.live.utils.Commons;
import com.cmcm.live.utils.DimenUtils;
import com.cmcm.live.utils.FailReason;
import com.cmcm.live.utils.ImageSize;
import com.cmcm.live.utils.ImageUtils;
import com.cmcm.live.utils.UTCTimeHelper;
import com.cmcm.shortvideo.presenter.VidInfo;
import com.cmcm.user.AnchorAct;
import com.cmcm.user.account.AccountInfo;
import com.cmcm.user.account.AccountManager;
import com.cmcm.user.personal.activity.LiveRecordActivity;
import com.torrovex.cmvideo.chat.bonus.BonusReceiveTaskDialog;
import com.torrovex.cmvideo.chat.vcall.sevencontrol.invite.InviteVcallReport;
import com.live.royal.R;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class LetterChatAdapter extends RecyclerView.Adapter implements LetterChatMessageHandler.IHandlerMsg {
    private long lastClickTime = 0L;
    public OnLetterContentClickListener contentClickListener;
    BonusReceiveTaskDialog bonusDialog;

    LinkedList<LetterChatInfo> chatInfos = new LinkedList<>();
    private AudioLetterChatInfo audioChatInfo;
    int messageCount = 0;
    boolean loading = false;
    public List<LetterChatInfo> displayInfos = new ArrayList<>();
    UserInfo userInfo;
    AccountInfo accountInfo;
    Map<String, UserInfo> userInfoMap;
    List<GroupDetailBo.AtMeInfo> atMeList;
    String chatId;
    String chatAvatar;
    String chatTitle;
    int chatType;
    RecyclerView recyclerView;
    ChatBlockadeInterface blockadeInterface;
    boolean canSendGift = false;
    Context context;
    private LetterChatInfo pendingInfo;
    AccountInfo selfAccount;
    public ILetterChatAdapterCallBack callBack;

    private void bindMessageStatus(LetterChatViewHolder holder, LetterChatInfo letterChatInfo, MessageTools.LiveMsg liveMsg) {
        if (holder != null && letterChatInfo != null) {
            // Live items hide both the time and the watch count even when a count was just set.
            // The cast below requires the context to be a LetterChatAct.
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
                        // videoLength must be a plain number; any other non-empty text makes
                        // parseLong throw NumberFormatException.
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
     * Returns true only when both measured sides are positive; before the first layout pass they
     * measure 0, so callers can retry later. The progress overlay is resized either way, even to 0
     * x 0.
     */
    final boolean fitImageView(LetterChatViewHolder holder) {
        if (holder != null && holder.contentPicture != null && holder.progressLayout != null) {
            int width = holder.contentPicture.getMeasuredWidth();
            int height = holder.contentPicture.getMeasuredHeight();
            // Each side is capped on its own at 140dp, so the aspect ratio is not kept: a 600 x
            // 200 px view at 3x density becomes 420 x 200.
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
     * The view type is checked before the message type: 258 and 514 always go to
     * handleContentClick. In the default branch the message type is checked first, so a live or
     * replay message never reaches the view-type branches.
     */
    private void bindClickListeners(final int type, final RelativeLayout view, final LetterChatInfo letterChatInfo, boolean z) {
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
                    // Replay (1048588) also sets the replay status. When videoId is null, nothing
                    // happens.
                    if (letterChatInfo.type == 1048585 || letterChatInfo.type == 1048589 || letterChatInfo.type == 1048588) {
                        //播放视频(直播或者回放)
                        if (letterChatInfo.videoId != null) { //视频ID
                            VideoDataInfo itemData = new VideoDataInfo("");
                            itemData.infoProxy.access_vid(letterChatInfo.videoId, 2);
                            if (letterChatInfo.type == 1048588) {
                                itemData.infoProxy.access_status(1, 2); //回播状态
                            }

                            CMVideoPlayerFragment.launch(context, itemData, null, null, 0, -1, (byte) 7, (byte) 7);
                            ((LetterChatAct) context).sessionKid = 2;
                        }
                    } else if (letterChatInfo.type == 1048587) {
                        AccountInfo accountInfo = new AccountInfo();
                        accountInfo.userId = letterChatInfo.sid;
                        accountInfo.nickname = letterChatInfo.uname;
                        // A null nickname resets AccountInfo before the record screen opens.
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

                        CMVideoPlayerFragment.launchWithIntent(context, intent, itemData, null, null, 0, "0",
                                (byte) 7, (byte) 7);
                    } else if (type == 259) {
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
                        LetterChatAdapter.handleMediaClick(LetterChatAdapter.this, type, letterChatInfo);
                    } else if (type == 518) {
                        AnchorAct.startWithVideo(context, letterChatInfo.sid, null, 0, true);
                    } else if (type == 272 || type == 528) {
                        MessageTools.ThanksMsg thanksMsg = MessageTools.parseThanksMsg(letterChatInfo.extra);
                        // Only thanks types 1 and 2 with a feed id open a player; any other value
                        // does nothing.
                        if (thanksMsg != null && (thanksMsg.type == 1 || thanksMsg.type == 2)) {
                            if (!TextUtils.isEmpty(thanksMsg.feedId)) {
                                VideoDataInfo itemData = new VideoDataInfo("");
                                itemData.infoProxy.access_vid(thanksMsg.feedId, 2);

                                Intent intent = new Intent();
                                CMVideoPlayerFragment.launchWithIntent(context, intent, itemData, null, null, 0, "0",
                                        (byte) 7, (byte) 7);
                            }
                        }
                    } else if (type == 522) {
                        // Types 522 and 529 share lastClickTime, so a tap on either blocks both
                        // for 1000 ms. The time is stored only when the tap is accepted.
                        if (System.currentTimeMillis() - lastClickTime >= 1000L) {
                            lastClickTime = System.currentTimeMillis();
                            LetterChatAdapter.showBonusGetDialog(LetterChatAdapter.this, letterChatInfo);
                        }
                    } else if (type == 529) {
                        if (System.currentTimeMillis() - lastClickTime >= 1000L) {
                            // The invite report is sent before the videoId check, so it is
                            // recorded even when no player opens.
                            String vid = MessageTools.parseVid(letterChatInfo.extra);
                            int letterCount = MessageTools.parseLetterCount(letterChatInfo.extra);
                            InviteVcallReport.reportInvite(letterChatInfo.sid, vid, AccountManager.getInstance().getUserType(), 0, 0, 0, 0, 7, 1, letterCount);
                            lastClickTime = System.currentTimeMillis();
                            if (letterChatInfo.videoId != null) {
                                VideoDataInfo itemData = new VideoDataInfo("");
                                itemData.infoProxy.access_vid(letterChatInfo.videoId, 2);
                                CMVideoPlayerFragment.launch(context, itemData, null, null, 0, -1, (byte) 7, (byte) 7);
                            }
                        }
                    }
                    break;
                }
            }
        });

        // The long-click listener is attached only when z is true. Its result comes from
        // contentClickListener, and false lets the event continue.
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


    private void bindTipText(LetterChatViewHolder holder, LetterChatInfo letterChatInfo) {
        if (holder != null && holder.chatTipText != null && letterChatInfo != null) {
            // A LinkMovementMethod is needed for the ClickableSpans below to get taps.
            holder.chatTipText.setMovementMethod(LinkMovementMethod.getInstance());
            final String contentText = context.getResources().getString(R.string.letter_chat_tip_all);
            final String report = context.getResources().getString(R.string.letter_chat_tip_report);
            final String block = context.getResources().getString(R.string.letter_chat_tip_block);
            int reportIndex = contentText.indexOf(report);
            int black = contentText.indexOf(block);

            // Spans are added only when both phrases appear in the localized tip; otherwise the
            // view keeps whatever text it had. indexOf finds the first match only.
            if (reportIndex != -1 && black != -1) {
                SpannableStringBuilder builder = new SpannableStringBuilder(contentText);
                ForegroundColorSpan reportSpan = new ForegroundColorSpan(Color.parseColor("#ef58fb"));
                // Each phrase gets a color span plus a clickable span over the same range. The
                // clickable span's updateDrawState drops the underline but does not set the color,
                // so the ForegroundColorSpan supplies it.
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
     * Visibility is set before the text, so type 39 ends with contentText hidden even though its
     * text is still bound.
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
     * Compact items skip the content text and visibility binding; only the name and avatar are
     * bound.
     */
    private void bindCompactItem(LetterChatViewHolder holder, LetterChatInfo letterChatInfo) {
        if (holder != null && letterChatInfo != null) {
            bindSubtitle(holder, letterChatInfo);
            bindAvatarActions(holder, letterChatInfo);
            bindAvatarImage(holder, letterChatInfo);
        }
    }

    private void bindSubtitle(LetterChatViewHolder holder, LetterChatInfo letterChatInfo) {
        if (holder != null && letterChatInfo != null) {
            int type = letterChatInfo.type;
            int positionType = letterChatInfo.postionType;

            if (holder.nickText != null) {
                // Names appear only on items with positionType 1, outside chatType 2, and for
                // types other than 1, 5, 14 and 20. An empty name hides the view. This method
                // never sets it back to VISIBLE.
                if (positionType == 1) {
                    if (chatType != 2
                            && type != 1
                            && type != 5
                            && type != 14
                            && type != 20) {
                        if (TextUtils.isEmpty(letterChatInfo.uname)) {
                            holder.nickText.setVisibility(View.GONE);
                        }
                        holder.nickText.setText(letterChatInfo.uname);
                    } else {
                        holder.nickText.setVisibility(View.GONE);
                    }
                }
            }
        }
    }

    private void bindAvatarActions(LetterChatViewHolder holder, final LetterChatInfo letterChatInfo) {
        // 设置图标大小
        final int featSize = DimenUtils.dpToPx(12.0F);
        // The badge is 12dp square, converted to pixels for the current density.
        holder.avatar.setBadgeSize(featSize, featSize);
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
                // Returning true consumes the long press, so the click listener does not fire
                // afterward.
                return true;
            }
        });
    }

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
        if (holder != null && letterChatInfo != null) {
            // Type 39 swaps the text for otherContentLayout. skipLayout is hidden in both cases.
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
    private void bindImageTextMsg(ViewGroup group, LetterChatInfo chatInfo) {
        if (group != null && chatInfo != null) {
            // Without imageTextMsg the group keeps its old children; clearing happens only for a
            // message that will be drawn.
            if (chatInfo.imageTextMsg == null) {
                return;
            }

            // Holders are recycled, so old children are removed before one fresh layout is
            // inflated per bind.
            group.removeAllViews();
            // The layout is inflated with no parent; addView gives it parameters, so
            // getLayoutParams below is not null.
            View layout = LayoutInflater.from(context).inflate(R.layout.letter_sys_img_text, null);
            layout.setTag(chatInfo);
            group.addView(layout);
            ViewGroup.LayoutParams layoutParams = layout.getLayoutParams();
            // Both the card and the image are 250dp wide, converted to pixels.
            final int layoutMaxWidth = DimenUtils.dpToPx(250.0F);
            layoutParams.width = layoutMaxWidth;
            layout.setLayoutParams(layoutParams);
            TextView title = (TextView)layout.findViewById(R.id.letter_sys_img_text_title);
            TextView time = (TextView)layout.findViewById(R.id.letter_sys_img_text_time);
            final ImageView imageView = (ImageView)layout.findViewById(R.id.letter_sys_img_text_bg);
            final LinearLayout.LayoutParams imgLayoutParams = (LinearLayout.LayoutParams)imageView.getLayoutParams();
            imgLayoutParams.width = layoutMaxWidth;

            if (chatInfo.imageTextMsg.width > 0 && chatInfo.imageTextMsg.height > 0) {
                // The height keeps the source aspect ratio: at 750 px wide, a 600 x 400 image
                // gives 750 / 600 * 400 = 500 px. The 1.0f keeps the division in float. When
                // either source side is 0 or less, the height falls back to 120dp.
                imgLayoutParams.height = (int)(1.0f * imgLayoutParams.width / chatInfo.imageTextMsg.width * chatInfo.imageTextMsg.height);
            } else {
                imgLayoutParams.height = DimenUtils.dpToPx(120.0F);
            }

            imageView.setLayoutParams(imgLayoutParams);

            final TextView content = (TextView)layout.findViewById(R.id.letter_sys_img_text_content);

            final View detailLayout = layout.findViewById(R.id.letter_sys_details);
            TextView detailText = (TextView)layout.findViewById(R.id.letter_sys_details_text);
            // The skip text is bound before the check below. Only a skipInfo with skipType other
            // than -1 makes the whole card clickable; otherwise the details row is hidden.
            bindSysSkipText(detailText, chatInfo.imageTextMsg.skipInfo);

            if (chatInfo.imageTextMsg.skipInfo != null && chatInfo.imageTextMsg.skipInfo.skipType != -1) {
                layout.setOnClickListener(linkClickListener);
            } else {
                detailLayout.setVisibility(View.GONE);
            }

            title.setText(chatInfo.imageTextMsg.title);
            // severTime is treated as epoch milliseconds and formatted with the shared short date
            // format.
            time.setText(DateUtil.shortDateFormat.format(Long.valueOf(chatInfo.severTime)));

            // Type 2 with a non-empty extend returns early, so no image or summary is bound. Type
            // 2 with an empty extend also skips both.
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
                                // The bitmap is set on the captured imageView, even if the card
                                // has since been rebound. A failed load leaves the image blank.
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

}
