/*
 * Backs a RecyclerView for a one-to-one chat screen, turning each LetterChatInfo in a shared list
 * into one row. getItemViewType packs side and kind into one int, with 0x100 for sent rows, 0x200
 * for received rows and the low bits for the message kind. onCreateViewHolder picks a layout and
 * holder class from that code, and onBindViewHolder fills the holder, inflating a content layout
 * into its message container on first use. Text rows may show a translation block, and a status
 * icon whose tap hands the message back to the input listener for resending. A tip row renders two
 * tappable phrases that open a report dialog or query block state, posting results through the
 * shared Handler.
 */
package com.torrovex.cmvideo.chat.whisper.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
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
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.cm.common.common.AsyncActionCallback;
import com.cm.common.util.ToastUtils;
import com.cmcm.BloodEyeApplication;
import com.cmcm.cmlive.activity.NetVideoStatUtils;
import com.cmcm.letter.data.UserInfo;
import com.cmcm.letter.message.rong.MessageTools;
import com.cmcm.letter.util.LetterUtil;
import com.cmcm.letter.view.chat.ChatBlockadeInterface;
import com.cmcm.letter.view.chat.EmojiconTextView;
import com.cmcm.letter.view.chat.LetterChatInfo;
import com.cmcm.live.utils.DimenUtils;
import com.cmcm.user.account.AccountActionUtil;
import com.cmcm.user.account.AccountInfo;
import com.cmcm.user.account.AccountManager;
import com.cmcm.user.dialog.DialogSdkUtil;
import com.cmcm.user.dialog.DialogUtils;
import com.cmcm.user.view.RoundImageView;
import com.cmcm.util.CMSVideoShotUploader;
import com.cmcm.view.FrescoImageWarpper;
import com.cmcm.view.LowMemImageView;
import com.torrovex.cmvideo.chat.msgcontent.ForbidSpeakMsgContent;
import com.torrovex.cmvideo.chat.whisper.presenter.WhisperContracts;
import com.live.royal.R;

import de.greenrobot.event.EventBus;

import java.util.List;
import java.util.Map;

/**
 * Stores the caller's list and map references directly, so changes the caller makes to them show
 * up here once the adapter is notified.
 */
public class WhisperChatAdapter extends RecyclerView.Adapter {

    /**
     * Indexed as video, voice, picture; onBindViewHolder maps message type 14 to index 0, 20 to
     * index 1 and 5 to index 2.
     */
    private static final int[] typeIcons = { R.drawable.video, R.drawable.voice, R.drawable.picture };
    /**
     * Read by position in every adapter callback, and getItemCount returns its size, so it must
     * not change without notifying the adapter.
     */
    public List<LetterChatInfo> messages;
    /**
     * Looked up by the message's sid for avatars and tip links, by rid in the resend handler, and
     * by the nickName argument in forbidSpeak.
     */
    private Map<String, UserInfo> userInfos;
    Activity activity;
    /**
     * Async callbacks from the report and block flows post their UI work through this handler.
     */
    Handler handler;
    /**
     * While null, tapping the resend icon does nothing.
     */
    public WhisperContracts.OnInputListener inputListener = null;
    /**
     * Receives the block state found through the tip row's block link; when null the result is
     * dropped.
     */
    public ChatBlockadeInterface blockade;

    public WhisperChatAdapter(List<LetterChatInfo> messages, Map<String, UserInfo> userInfos, Activity act, Handler handler) {
        this.messages = messages;
        this.userInfos = userInfos;
        this.activity = act;
        this.handler = handler;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;
        View view;
        Context contex = BloodEyeApplication.getInstance();
        LayoutInflater inflater =  LayoutInflater.from(contex);
        switch (viewType) {
            case 0x101:
                view = inflater.inflate(R.layout.item_whisper_right, parent, false);
                view.setTag(R.layout.item_whisper_right);
                holder = new TextViewHolder(view);
                break;
            case 0x108:
                view = inflater.inflate(R.layout.item_whisper_right, parent, false);
                view.setTag(R.layout.item_whisper_right);
                holder = new GiftViewHolder(view);
                break;
            case 0x201:
                view = inflater.inflate(R.layout.item_whisper_left, parent, false);
                view.setTag(R.layout.item_whisper_left);
                holder = new TextViewHolder(view);
                break;
            // The tip row is tagged with the left layout id, but TipViewHolder never reads the
            // tag.
            case 0x207:
                view = inflater.inflate(R.layout.item_whisper_tip, parent, false);
                view.setTag(R.layout.item_whisper_left);
                holder = new TipViewHolder(view);
                break;
            case 0x209:
                view = inflater.inflate(R.layout.item_whisper_left, parent, false);
                view.setTag(R.layout.item_whisper_left);
                holder = new GiftViewHolder(view);
                break;

            // Codes such as 0x102-0x104, 0x110, 0x202-0x204, 0x208 and 0x210 land here, e.g. 0x203
            // & 0x200 is nonzero, so it gets a left NonSupportViewHolder.
            default:
                // bit 0x100 marks right-side (sent) types, bit 0x200 left-side (received) types
                if ((viewType & 0x100) != 0) {
                    view = inflater.inflate(R.layout.item_whisper_right, parent, false);
                    view.setTag(R.layout.item_whisper_right);
                    holder = new NonSupportViewHolder(view);
                } else if ((viewType & 0x200) != 0) {
                    view = inflater.inflate(R.layout.item_whisper_left, parent, false);
                    view.setTag(R.layout.item_whisper_left);
                    holder = new NonSupportViewHolder(view);
                } else {
                    // Reached for any code with neither side bit, such as raw postionType values
                    // that getItemViewType returns unchanged, e.g. 3.
                    throw new IllegalArgumentException("illegal view type");
                }
                break;
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof TipViewHolder) {
            TipViewHolder viewHolder = (TipViewHolder)holder;
            LetterChatInfo info = messages.get(position);
            // Looked up at bind time but only read inside the click handlers, when a link is
            // tapped.
            final UserInfo user = userInfos.get(info.sid);
            // LinkMovementMethod is what lets the ClickableSpan regions below respond to taps in a
            // plain TextView.
            viewHolder.tipText.setMovementMethod(LinkMovementMethod.getInstance());
            String tipStr = BloodEyeApplication.getInstance().getResources().getString(R.string.letter_chat_tip_all);
            String reportStr = BloodEyeApplication.getInstance().getResources().getString(R.string.letter_chat_tip_report);
            String blockStr = BloodEyeApplication.getInstance().getResources().getString(R.string.letter_chat_tip_block);
            // Both phrases must occur inside the full tip string; if either is missing, the method
            // returns and the row keeps whatever text it already had.
            int indexReport = tipStr.indexOf(reportStr);
            int indexBlock = tipStr.indexOf(blockStr);
            if (indexReport == -1 || indexBlock == -1) {
                return;
            }
            // Each phrase gets a color span and a clickable span over the same [index, index +
            // length) range. SPAN_INCLUSIVE_EXCLUSIVE extends a span when text is inserted at its
            // start but not at its end.
            SpannableStringBuilder textSpan = new SpannableStringBuilder(tipStr);
            textSpan.setSpan(new ForegroundColorSpan(Color.parseColor("#ef58fb")),
                    indexReport, indexReport + reportStr.length(),
                    Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            ClickableSpan clickableReport = new ClickableSpan() {
                @Override
                public void onClick(View view) {
                    final String userId = user.userId;
                    // Result 1 means the user submitted the dialog; obj carries the report text
                    // when it is a String, and otherwise the content sent is empty.
                    DialogUtils.showSdkDialog(activity, DialogSdkUtil.REASON_LANGUAGE, new AsyncActionCallback() {
                        @Override
                        public void onResult(int result, Object obj) {
                            switch (result) {
                                case 1:
                                    String content = "";
                                    if (obj instanceof String) {
                                        content = (String) obj;
                                    }

                                    String accountId = AccountManager.getInstance().getUserId();
                                    // The toast for a successful submit is posted through handler
                                    // so it runs on that handler's thread rather than inside the
                                    // network callback.
                                    NetVideoStatUtils.sendVideoFeedback("", accountId,
                                            userId, 7,
                                            content, new AsyncActionCallback() {
                                                @Override
                                                public void onResult(int result, Object obj) {
                                                    switch (result) {
                                                        case 1:
                                                            handler.post(new Runnable() {
                                                                @Override
                                                                public void run() {
                                                                    ToastUtils.showResId(BloodEyeApplication.getInstance(), R.string.report_submit, Toast.LENGTH_SHORT);
                                                                }
                                                            });
                                                            break;
                                                    }
                                                }
                                            });
                                    // Runs right after the feedback request is issued, without
                                    // waiting for its result.
                                    CMSVideoShotUploader.reportVideoShot(userId, (String) obj);
                                    break;
                            }
                        }
                    }).show();
                }
                @Override
                public void updateDrawState(TextPaint paint) {
                    // Keeps the color span's look while dropping the underline that ClickableSpan
                    // draws by default.
                    paint.setUnderlineText(false);
                }
            };

            textSpan.setSpan(clickableReport, indexReport, indexReport + reportStr.length(),
                    Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            textSpan.setSpan(new ForegroundColorSpan(Color.parseColor("#ef58fb")),
                    indexBlock, indexBlock +  blockStr.length(),
                    Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            ClickableSpan clickableBlock = new ClickableSpan() {
                @Override
                public void onClick(View view) {
                    // Result 1 with a non-null AccountInfo passes blockState != 0 to blockade on
                    // the handler's thread; any other result does nothing.
                    AccountActionUtil.queryFollowSdk(user.userId, new AsyncActionCallback() {
                        @Override
                        public void onResult(int result, Object obj) {
                            switch (result) {
                                case 1:
                                    final AccountInfo info = (AccountInfo) obj;
                                    if (info == null) {
                                        break;
                                    }
                                    handler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (blockade != null) {
                                                blockade.setBlockade(info.blockState != 0);
                                            }
                                        }
                                    });
                                    break;
                            }
                        }
                    });
                }
                @Override
                public void updateDrawState(TextPaint paint) {
                    paint.setUnderlineText(false);
                }
            };
            textSpan.setSpan(clickableBlock, indexBlock, indexBlock +  blockStr.length(),
                    Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            viewHolder.tipText.setText(textSpan);
            return;
        }

        // Every holder onCreateViewHolder creates other than TipViewHolder extends BaseViewHolder,
        // so this cast holds for every non-tip row.
        BaseViewHolder baseViewHolder = (BaseViewHolder)holder;

        //set avatar
        LetterChatInfo info = messages.get(position);
        UserInfo user = userInfos.get(info.sid);

        // With no UserInfo for the sid, a recycled holder keeps the avatar and badge from its
        // previous row.
        if (user != null) {
            baseViewHolder.avatar.loadImage(user.icon, R.drawable.default_icon);
            baseViewHolder.avatar.setVirefiedImg(user.wornBadge);
        }

        if (baseViewHolder instanceof TextViewHolder) {
            //text message
            TextViewHolder textViewHolder = (TextViewHolder)baseViewHolder;
            FrameLayout messageLayout = textViewHolder.msgContainer;
            View messageBody = textViewHolder.root;
            // The layout id stored in onCreateViewHolder tells sent from received here.
            int tag = (int)messageBody.getTag();
            messageBody.setVisibility(View.VISIBLE);

            // The content layout is inflated once per holder; on reuse the container already has
            // children and the cached views are used. inflate with a root attaches the layout and
            // returns the root, so bubble is the container itself and the lookups search inside
            // it.
            if (messageLayout.getChildCount() == 0) {
                LayoutInflater inflater = LayoutInflater.from(BloodEyeApplication.getInstance());
                View messageContent = inflater.inflate(R.layout.layout_whisper_text, textViewHolder.msgContainer);
                textViewHolder.bubble = messageContent;
                textViewHolder.contentText = (EmojiconTextView) messageContent.findViewById(R.id.txt_content);
                textViewHolder.translateLayout = messageContent.findViewById(R.id.ll_translate);
                textViewHolder.translateText = (EmojiconTextView) messageContent.findViewById(R.id.txt_content_translate);
            }

            TextView textView = textViewHolder.contentText;
            textView.setText(info.content);
            // Sent rows hide the translation block first; bindTranslation shows it again only when
            // extra1 has text.
            if (tag == R.layout.item_whisper_right) {
                textViewHolder.bubble.setBackgroundResource(R.drawable.chat_to_bg_selector);
                textView.setTextColor(Color.WHITE);
                textViewHolder.translateLayout.setVisibility(View.GONE);
                bindTranslation(textViewHolder, info, tag);
            }
            else if (tag == R.layout.item_whisper_left) {
                textViewHolder.bubble.setBackgroundResource(R.drawable.chat_from_bg_selector);
                // When a translation exists, applyTextColors inside bindTranslation overwrites
                // this color with its own gray.
                textView.setTextColor(Color.parseColor("#333333"));
                bindTranslation(textViewHolder, info, tag);
            }
            bindMsgStatus(textViewHolder, info);
        }
        else if (baseViewHolder instanceof GiftViewHolder) {
            //set msg container
            GiftViewHolder giftViewHolder = (GiftViewHolder)baseViewHolder;
            giftViewHolder.root.setVisibility(View.VISIBLE);
            FrameLayout messageLayout = giftViewHolder.msgContainer;
            View view;
            // Same once-per-holder inflation as for text rows.
            if (giftViewHolder.msgContainer.getChildCount() == 0) {
                LayoutInflater inflater = LayoutInflater.from(BloodEyeApplication.getInstance());
                view =  inflater.inflate(R.layout.layout_whisper_gift, messageLayout);
                giftViewHolder.giftImage = (FrescoImageWarpper)view.findViewById(R.id.img_gift_item);
                giftViewHolder.giftTitle = (TextView)view.findViewById(R.id.tv_gift_title);
                giftViewHolder.giftExp = (TextView)view.findViewById(R.id.tv_gift_exp);
            }

            // If parsing yields null or no gift info, the views keep the values from the holder's
            // previous row.
            MessageTools.ChatGiftMsg giftMsg = MessageTools.parseChatGiftMsg(info.extra);
            if (giftMsg != null && giftMsg.giftInfo != null) {
                // The giftImage icon is used only when img is empty.
                String icon = TextUtils.isEmpty(giftMsg.giftInfo.img) ? giftMsg.giftInfo.giftImage : giftMsg.giftInfo.img;
                // When img is empty the giftImage field is used, and chat_gift is passed as the
                // drawable argument.
                giftViewHolder.giftImage.displayImage(icon, R.drawable.chat_gift, null);
                giftViewHolder.giftTitle.setText(giftMsg.giftInfo.giftName);
                giftViewHolder.giftExp.setText(giftMsg.addExg);
            }
            bindMsgStatus(giftViewHolder, info);
        }
        else if (baseViewHolder instanceof NonSupportViewHolder) {
            NonSupportViewHolder nsViewHolder = (NonSupportViewHolder)baseViewHolder;
            nsViewHolder.root.setVisibility(View.VISIBLE);
            FrameLayout messageLayout = nsViewHolder.msgContainer;
            if (nsViewHolder.msgContainer.getChildCount() == 0) {
                LayoutInflater inflater = LayoutInflater.from(BloodEyeApplication.getInstance());
                View view = inflater.inflate(R.layout.layout_whisper_nonsupport, messageLayout);
                nsViewHolder.hintIcon = (LowMemImageView)view.findViewById(R.id.img_msg_type);
                nsViewHolder.hintText = (TextView)view.findViewById(R.id.tv_hint);
            }
            // Icon choice follows the message type, and any type outside 5, 14 and 20 hides the
            // whole row. For example, a received type 21 message maps to 0x208, reaches this
            // holder, gets id -1 and is set GONE.
            int id = -1;
            if (info.type == 5) {
                id = typeIcons[2];
            }
            else if (info.type == 14) {
                id = typeIcons[0];
            }
            else if (info.type == 20) {
                id = typeIcons[1];
            }
            if (id != -1) {
                nsViewHolder.hintIcon.showResource(id);
            }
            else {
                nsViewHolder.root.setVisibility(View.GONE);
            }

            // postionType 0 rows use the right-side layouts, so they get the send_a_msg wording;
            // all others get the nonsupport hint, both filled with describeMsgType's label.
            if (info != null && info.postionType == 0) {
                nsViewHolder.hintText.setText(BloodEyeApplication.getInstance().getString(R.string.send_a_msg, describeMsgType(info)));
            } else {
                nsViewHolder.hintText.setText(BloodEyeApplication.getInstance().getString(R.string.whisper_nonsupport_hint, describeMsgType(info)));
            }
            bindMsgStatus(nsViewHolder, info);
        }

    }

    @Override
    public int getItemCount() {
        return messages.size();
    }

    @Override
    public int getItemViewType(int position) {
        int type = messages.get(position).postionType;
        int msgType = messages.get(position).type;

        // A postionType of 3, and any value other than 0 or 1 in the final else, is returned
        // unchanged as the view type.
        if (type == 3) {
            return messages.get(position).postionType;
        }

        if (type == 0) {
            if (msgType == 1) {
                return 0x101;
            }
            else if (msgType == 5) {
                return 0x102;
            }
            else if (msgType == 14) {
                return 0x103;
            }else if (msgType == 20) {
                return 0x104;
            }else if (msgType == 24) {
                return 0x108;
            }else if (msgType == 26) {
                // For type 26, extra sub-types 1 and 2 become placeholder rows. Any other sub-type
                // is shown as a sent text row (0x101).
                int iType = MessageTools.parseMsgType(messages.get(position).extra);
                if (iType == 1 || iType == 2) {
                    return 0x110;
                }
                return 0x101;
            }
            return 0x101;
        }else if (type == 1) {
            if (msgType == 1) {
                return 0x201;
            }
            else if (msgType == 5) {
                return 0x202;
            }
            else if (msgType == 14) {
                return 0x203;
            }else if (msgType == 20) {
                return 0x204;
            }else if (msgType == 18) {
                // Type 18 on the received side is the only path that produces the tip row.
                return 0x207;
            }else if (msgType == 21) {
                return 0x208;
            }else if (msgType == 24) {
                return 0x209;
            }else if (msgType == 26) {
                int iType = MessageTools.parseMsgType(messages.get(position).extra);
                if (iType == 1 || iType == 2) {
                    return 0x210;
                }
                return 0x201;
            }

            return 0x201;
        }
        else {
            return messages.get(position).postionType;
        }
    }

    /**
     * Must run after contentText has its text, because fitSplitWidth measures that text to size
     * the divider. With no translation in extra1, it clears the translated text and hides the
     * block. Otherwise it sizes the divider, recolors both texts, shows the block and sets the
     * parsed translation.
     */
    public static void bindTranslation(TextViewHolder viewHolder, LetterChatInfo msgEntity, int inflateId) {
        if (viewHolder == null) {
            return;
        }
        // Returns when the content layout has not filled these views.
        if (viewHolder.translateText == null || viewHolder.contentText == null) {
            return;
        }
        EmojiconTextView content = viewHolder.contentText;
        TextView contentTranslate = viewHolder.translateText;
        if (msgEntity == null || TextUtils.isEmpty(msgEntity.extra1)) {
            contentTranslate.setText("");
            viewHolder.translateLayout.setVisibility(View.GONE);
            return;
        }
        fitSplitWidth(viewHolder, msgEntity, content, contentTranslate);

        applyTextColors(viewHolder, msgEntity, inflateId);

        viewHolder.translateLayout.setVisibility(View.VISIBLE);

        String sourceStr = MessageTools.parseTranslateContent(msgEntity.extra1);
        contentTranslate.setText(sourceStr);
    }

    /**
     * The right layout id makes both texts white; any other id, including the left layout, gives
     * the original text a lighter gray than the translation.
     */
    private static void applyTextColors(TextViewHolder mChatMsgViewHolder,
                                 LetterChatInfo msgEntity,
                                 int inflateId) {
        if (msgEntity == null) {
            return;
        }
        if (mChatMsgViewHolder == null || mChatMsgViewHolder.translateText == null ||
                mChatMsgViewHolder.contentText == null) {
            return;
        }

        TextView content = mChatMsgViewHolder.contentText;
        TextView contentTranslate = mChatMsgViewHolder.translateText;
        switch (inflateId) {
            case R.layout.item_whisper_right:
                content.setTextColor(Color.parseColor("#FFFFFFFF"));
                contentTranslate.setTextColor(Color.parseColor("#FFFFFFFF"));
                break;
            default:
                content.setTextColor(Color.parseColor("#FF666666"));
                contentTranslate.setTextColor(Color.parseColor("#FF333333"));
                break;
        }
    }

    /**
     * The divider width is the wider of the two measured single-line text widths, capped at 220dp.
     * For example, with content at 150px, translation at 300px and 220dp equal to 660px at density
     * 3, the width becomes 300px. Long messages hit the cap, because the measurement ignores
     * wrapping.
     */
    private static String fitSplitWidth(TextViewHolder mChatMsgViewHolder,
                                        LetterChatInfo msgEntity,
                                        TextView content,
                                        TextView contentTranslate) {
        String contentStr = content.getText().toString();
        String sourceStr = MessageTools.parseTranslateContent(msgEntity.extra1);
        float contentWidth = content.getPaint().measureText(contentStr);
        float translateWidth = contentTranslate.getPaint().measureText(sourceStr);
        float curMaxWidth = translateWidth > contentWidth ? translateWidth : contentWidth;
        if (curMaxWidth > com.cmcm.live.utils.DimenUtils.dpToPx(220.0F)) {
            curMaxWidth = com.cmcm.live.utils.DimenUtils.dpToPx(220.0F);
        }

        View splitView = mChatMsgViewHolder.translateLayout.findViewById(R.id.view_split);
        ViewGroup.LayoutParams lp = splitView.getLayoutParams();
        lp.width = (int)curMaxWidth;
        splitView.setLayoutParams(lp);
        return sourceStr;
    }

    /**
     * Statuses 263 and 262 hide both the icon and the error text. Any other status asks LetterUtil
     * for a tip: an empty string shows only the icon, a non-empty tip shows both with the tip
     * text, and null leaves visibility as it was. The click listener is replaced on every bind, so
     * it always refers to the message now bound.
     */
    private void bindMsgStatus(final BaseViewHolder viewHolder, final LetterChatInfo msgEntity) {
        if (viewHolder.msgStatus == null || viewHolder.errorText == null) {
            return;
        }
        if(viewHolder != null && msgEntity != null) {
            // 263: sending, 262: sent
            if(msgEntity.sendMsgStatus == 263) {
                viewHolder.msgStatus.setVisibility(View.GONE);
                viewHolder.errorText.setVisibility(View.GONE);
            } else if(msgEntity.sendMsgStatus == 262) {
                viewHolder.msgStatus.setVisibility(View.GONE);
                viewHolder.errorText.setVisibility(View.GONE);
            } else {
                String tip = LetterUtil.getSendFailTip(msgEntity.sendMsgStatus);
                if (TextUtils.equals(tip, "")) {
                    viewHolder.msgStatus.setVisibility(View.VISIBLE);
                    viewHolder.errorText.setVisibility(View.GONE);
                }else if (tip != null) {
                    viewHolder.msgStatus.setVisibility(View.VISIBLE);
                    viewHolder.errorText.setVisibility(View.VISIBLE);
                    viewHolder.errorText.setText(tip);
                }
            }
        }
        // Only text (type 1) and gift (type 24) messages can be resent. A tap marks the message as
        // sending, hides the icon and passes the entry to the listener; taps on other types are
        // ignored.
        viewHolder.msgStatus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (inputListener != null
                        && (msgEntity.type == 1
                        || msgEntity.type == 24)) {
                    msgEntity.sendMsgStatus = 263;
                    viewHolder.msgStatus.setVisibility(View.GONE);
                    UserInfo info = userInfos.get(msgEntity.rid);
                    inputListener.onResendMessage(msgEntity);
                }
            }
        });
    }

    /**
     * Looks up userInfos by the nickName argument and reads its fields without a check, so that
     * key must be present. The content is marked as mine and posted on the default EventBus for
     * any registered subscriber.
     */
    public final void forbidSpeak(int forbidTime, String nickName) {
        UserInfo user = userInfos.get(nickName);
        ForbidSpeakMsgContent forbidSpeak = new ForbidSpeakMsgContent(
                user.userNickName,
                user.icon,
                nickName,
                "",
                forbidTime);

        forbidSpeak.setIsMine(true);
        EventBus.getDefault().post(forbidSpeak);
    }

    /**
     * Gives a localized label for picture, audio and video types only; any other type yields an
     * empty string inside the hint text.
     */
    private static String describeMsgType(LetterChatInfo msgEntity) {
        Context ctx = BloodEyeApplication.getInstance();
        switch (msgEntity.type) {
            case 5:
                return  ctx.getString(R.string.image);
            case 20:
                return ctx.getString(R.string.audio);
            case 14:
                return ctx.getString(R.string.video);
        }
        return "";
    }

    /**
     * Finds the shared child views by id once per holder; a view missing from the layout stays
     * null, which bindMsgStatus checks for msgStatus and errorText.
     */
    public class BaseViewHolder extends RecyclerView.ViewHolder {
        public View root;
        FrameLayout userInfoLayout;
        FrameLayout msgContainer;
        RoundImageView avatar;
        ImageView statusIcon;
        ImageView msgStatus;
        TextView errorText;

        BaseViewHolder(View itemView) {
            super(itemView);
            root = itemView;
            userInfoLayout = (FrameLayout)itemView.findViewById(R.id.layout_user_info);
            msgContainer = (FrameLayout)itemView.findViewById(R.id.layout_msg_container);
            avatar = (RoundImageView)itemView.findViewById(R.id.img_avatar);
            statusIcon = (ImageView)itemView.findViewById(R.id.img_status);
            msgStatus = (ImageView)itemView.findViewById(R.id.msg_status);
            errorText = (TextView)itemView.findViewById(R.id.msg_error);
        }
    }

    /**
     * The hint views are filled in on first bind, once the nonsupport content layout has been
     * inflated into the container.
     */
    final class NonSupportViewHolder extends BaseViewHolder {
        LowMemImageView hintIcon;
        TextView hintText;

        NonSupportViewHolder(View view) {
            super(view);
        }
    }

    /**
     * The gift views are set on first bind, after the gift content layout is inflated.
     */
    final class GiftViewHolder extends BaseViewHolder {
        FrescoImageWarpper giftImage;
        TextView giftTitle;
        TextView giftExp;

        GiftViewHolder(View view) {
            super(view);
        }
    }

    /**
     * Does not extend BaseViewHolder, so it has no avatar or status views and is bound separately.
     */
    final class TipViewHolder extends RecyclerView.ViewHolder {
        View root;
        TextView tipText;

        TipViewHolder(View itemView) {
            super(itemView);
            root = itemView;
            tipText = (TextView)itemView.findViewById(R.id.tv_letter_chat_tip);
        }
    }

    /**
     * The text views are assigned on first bind; bubble then refers to the message container,
     * which the gift and nonsupport paths leave alone.
     */
    public final class TextViewHolder extends BaseViewHolder {
        View bubble;
        EmojiconTextView contentText;
        View translateLayout;
        EmojiconTextView translateText;

        TextViewHolder(View view) {
            super(view);
        }
    }
}
