/*
 * Shows whisper or greet conversations from MsgPresenter in a RecyclerView, one row per message.
 * The constructor keeps the presenter's MsgData object for its source, and getItemCount,
 * getItemViewType and onBindViewHolder all read that same object. getItemViewType picks one of
 * three row kinds, onCreateViewHolder inflates the matching layout, and onBindViewHolder sends the
 * holder to its prepare method by class. Each prepare method fills the avatar, name and last
 * message, sets the red dot, and binds a click that reports the message and its source to the
 * listener.
 */
package com.torrovex.cmvideo.chat.whisper.adapter;

import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cm.util.PostALGDataUtil;
import com.cmcm.BloodEyeApplication;
import com.cmcm.letter.Presenter.MsgPresenter;
import com.cmcm.letter.util.DateUtil;
import com.cmcm.letter.util.LetterDispatcher;
import com.cmcm.letter.util.NotifiSettingManager;
import com.cmcm.letter.view.BO.MsgBO;
import com.cmcm.letter.view.BO.MsgData;
import com.cmcm.user.view.RoundImageView;
import com.torrovex.cmvideo.chat.view.RedDotView;
import com.torrovex.cmvideo.chat.whisper.presenter.WhisperContracts;
import com.live.royal.R;
import com.sensorsdata.analytics.android.runtime.ViewOnClickListenerAspectj;

import java.util.Date;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

public class WhisperConvAdapter extends RecyclerView.Adapter {

    private static String TAG = "WhisperConvAdapter";
    private MsgData msgData;
    private LayoutInflater inflater;
    private WhisperContracts.SOURCE source;
    private WhisperContracts.ConvPresenter presenter;
    private WhisperContracts.OnConvListener listener;

    /**
     * The source fixes which MsgPresenter data set backs the list for the adapter's whole life.
     */
    public WhisperConvAdapter(WhisperContracts.SOURCE source, WhisperContracts.ConvPresenter presenter, WhisperContracts.OnConvListener listener) {
        this.source = source;
        this.presenter = presenter;
        // Inflation uses the application context, not the parent's context.
        inflater = LayoutInflater.from(BloodEyeApplication.getInstance());
        this.listener = listener;
        // WHISPER reads recentWhispers and GREET reads whisperData; the object present at
        // construction is the one kept.
        if (source == WhisperContracts.SOURCE.WHISPER) {
            msgData = MsgPresenter.getInstance().recentWhispers;
        } else if (source == WhisperContracts.SOURCE.GREET) {
            msgData = MsgPresenter.getInstance().whisperData;
        }
    }


    /**
     * The view types 0, 1 and 2 are the only values getItemViewType returns; any other value
     * throws.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == 0) {
            return new NormalViewHolder(inflater.inflate(R.layout.item_whisper_normal_conv, parent, false));
        } else if (viewType == 1) {
            return new TopFanViewHolder(inflater.inflate(R.layout.item_whisper_top_fan_conv, parent, false));
        } else if (viewType == 2) {
            return new AnchorViewHolder(inflater.inflate(R.layout.item_whisper_anchor_conv, parent, false));
        } else {
            throw new IllegalArgumentException("view type error");
        }
    }

    /**
     * The holder class already encodes the row kind, so dispatch checks the class, not the view
     * type.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        if (holder instanceof NormalViewHolder) {
            prepareNormalConvItem((NormalViewHolder) holder, msgData.getMessageAt(position));
        } else if (holder instanceof AnchorViewHolder) {
            prepareAnchorConvItem( (AnchorViewHolder) holder, msgData.getMessageAt(position));
        } else if (holder instanceof TopFanViewHolder){
            prepareTopFanConvItem( (TopFanViewHolder) holder, msgData.getMessageAt(position));
        }
    }

    @Override
    public int getItemCount() {
        return msgData.size();
    }

    /**
     * The own-account check runs first, so a message whose user id equals
     * presenter.getAccount().userId gets type 2 (anchor layout) even if its userType is -5.
     * Otherwise userType -5 gives 1 (top fan) and everything else gives 0 (normal).
     * TextUtils.equals treats two null ids as equal.
     */
    @Override
    public int getItemViewType(int position) {

        MsgBO msgBO = msgData.getMessageAt(position);
        if (TextUtils.equals(msgBO.user.userId, presenter.getAccount().userId)) {
            return 2;
        } else if (msgBO.user.userType == -5) {
            return 1;
        } else {
            return 0;
        }
    }

    private void prepareNormalConvItem(NormalViewHolder viewHolder, MsgBO msgBO) {

        new StringBuilder(" prepareNormalConvItem viewHolder = ").append(viewHolder.hashCode())
                .append(" msg.getAvatar() = ").append(msgBO.user.icon);

        // Holders are recycled, so every bound field, the background included, is set again on
        // each bind.
        viewHolder.rootView.setBackgroundColor(Color.WHITE);

        viewHolder.avatar.loadImage(msgBO.user.icon, R.drawable.default_icon);
        viewHolder.avatar.setVirefiedType(msgBO.user.verifyType);
        viewHolder.nameText.setText(msgBO.user.userNickName);
        viewHolder.msgContentText.setText(msgBO.user.lastMsg);
        // The highlight colour is used only when lastMsgType is 24 and getPos() is non-zero. For
        // example, type 24 with getPos() 0 falls through to the grey colour. Both branches set a
        // colour so a recycled row doesn't keep the previous highlight.
        if (msgBO.user.lastMsgType == 24 && msgBO.getPos() != 0) {
            viewHolder.msgContentText.setTextColor(Color.parseColor("#FFFF43FF"));
        } else {
            viewHolder.msgContentText.setTextColor(Color.parseColor("#99333333"));
        }

        bindItemClickListener(viewHolder.rootView, msgBO);
        setRedDotState(viewHolder.redDot, msgBO);
        setTimeTextContent(viewHolder.timeText , msgBO.user.lastMsgTime);
    }

    /**
     * Matches the normal row except for the tinted background and no time text.
     */
    private void prepareAnchorConvItem(AnchorViewHolder viewHolder, final MsgBO msgBO) {
        new StringBuilder(" prepareAnchorConvItem viewHolder = ").append(viewHolder.hashCode())
                .append(" msg.getAvatar() = ").append(msgBO.user.icon);
        viewHolder.rootView.setBackgroundColor(Color.parseColor("#FFF9F5"));

        viewHolder.avatar.loadImage(msgBO.user.icon, R.drawable.default_icon);
        viewHolder.avatar.setVirefiedType(msgBO.user.verifyType);
        viewHolder.nameText.setText(msgBO.user.userNickName);
        viewHolder.msgContentText.setText(msgBO.user.lastMsg);
        if (msgBO.user.lastMsgType == 24 && msgBO.getPos() != 0) {
            viewHolder.msgContentText.setTextColor(Color.parseColor("#FFFF43FF"));
        } else {
            viewHolder.msgContentText.setTextColor(Color.parseColor("#99333333"));
        }

        bindItemClickListener(viewHolder.rootView, msgBO);
        setRedDotState(viewHolder.redDot, msgBO);
    }

    /**
     * Unlike the other two rows, the message colour and time are not set here, and greetText is
     * left as inflated.
     */
    private void prepareTopFanConvItem(TopFanViewHolder viewHolder, final MsgBO msgBO) {
        new StringBuilder("prepareTopFanConvItem viewHolder = ").append(viewHolder.hashCode())
                .append(" msg.getAvatar() = ").append(msgBO.user.icon);
        viewHolder.rootView.setBackgroundColor(Color.WHITE);
        viewHolder.avatar.loadImage(msgBO.user.icon, R.drawable.default_icon);
        viewHolder.avatar.setVirefiedType(msgBO.user.verifyType);
        viewHolder.nameText.setText(msgBO.user.userNickName);
        viewHolder.msgContentText.setText(msgBO.user.lastMsg);

        bindItemClickListener(viewHolder.rootView, msgBO);
        setRedDotState(viewHolder.redDot, msgBO);
    }

    /**
     * A new listener is set on every bind, replacing the one from the row's previous message.
     */
    private void bindItemClickListener(View rootView, final MsgBO msgBO) {
        rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The join point is built before the try so that the finally block can always hand
                // it to the click aspect, even if the listener throws.
                JoinPoint joinPoint = Factory.makeJP(onClickStaticPart, this, this, v);
                try {
                    // A null listener only skips the callback; the function code below is still
                    // posted.
                    if(listener != null) {
                        listener.onConvSourceChanged(source, msgBO);
                    }

                    // The posted code depends on the source: one value for WHISPER and another for
                    // GREET. Other sources post nothing.
                    if (source == WhisperContracts.SOURCE.WHISPER) {
                        PostALGDataUtil.postFunctionActive(171303);
                    } else if(source == WhisperContracts.SOURCE.GREET) {
                        PostALGDataUtil.postFunctionActive(171304);
                    }
                }finally {
                    ViewOnClickListenerAspectj.aspectOf().onViewClickAOP(joinPoint);

                }
            }
        });
    }

    /**
     * Picks the dot style. For userType 4 the style is 2 only when LetterDispatcher's receive flag
     * is exactly 0; a null flag leaves style 1. For userType 1 the style is 2 when the user is in
     * the no-disturb list. All other types get style 1. Both styles show getPos() as the unread
     * number, so a message at pos 3 with flag 0 gets setType(2) and setUnreadNum(3).
     */
    private static void setRedDotState(RedDotView redDot, MsgBO msgBO) {
        boolean isUnReaded = false;
        if (msgBO.user.userType == 4) {
            Integer receiveFlag = LetterDispatcher.getInstance().getReceiveFlag(msgBO.user.userId);
            if (receiveFlag != null && receiveFlag == 0) {
                isUnReaded = true;
            }
        } else if (msgBO.user.userType == 1) {
            isUnReaded = NotifiSettingManager.getInstance(BloodEyeApplication.getInstance()).isInNoDisturbList(msgBO.user.userId);
        }

        // findViewById returns null when the layout lacks the red dot id, so that case is skipped
        // rather than dereferenced.
        if (redDot != null) {
            if(isUnReaded) {
                redDot.setType(2);
                redDot.setUnreadNum(msgBO.getPos());
            }else {
                redDot.setType(1);
                redDot.setUnreadNum(msgBO.getPos());
            }
        }

    }

    /**
     * A zero time clears the text so a recycled row doesn't show the previous row's time. Any
     * other value is formatted by DateUtil.formatRecentTime against the current clock.
     */
    private static void setTimeTextContent(TextView timeText, long dateTime) {
        if (timeText != null) {
            if(dateTime != 0) {
                long currentTime = System.currentTimeMillis();
                String showContent = DateUtil.formatRecentTime(new Date(dateTime), new Date(currentTime));
                timeText.setText(showContent);
            }else{
                timeText.setText("");
            }
        }
    }

    /**
     * The child views are looked up once, when the holder is created, and reused on every bind.
     */
    final class NormalViewHolder extends RecyclerView.ViewHolder {
        View rootView;
        RoundImageView avatar;
        TextView nameText;
        TextView msgContentText;
        TextView timeText;
        RedDotView redDot;

        NormalViewHolder(View itemView) {
            super(itemView);
            rootView = itemView;
            avatar = (RoundImageView) itemView.findViewById(R.id.img_avatar);
            nameText = (TextView) itemView.findViewById(R.id.txt_name);
            msgContentText = (TextView) itemView.findViewById(R.id.txt_msg_content);
            timeText = (TextView) itemView.findViewById(R.id.txt_time);
            redDot = (RedDotView) itemView.findViewById(R.id.view_red_dot);
        }
    }

    /**
     * Holds greetText alongside the shared fields; this adapter never writes to it.
     */
    final class TopFanViewHolder extends RecyclerView.ViewHolder {
        View rootView;
        RoundImageView avatar;
        TextView nameText;
        TextView msgContentText;
        TextView greetText;
        RedDotView redDot;

        TopFanViewHolder(View itemView) {
            super(itemView);
            rootView = itemView;
            avatar = (RoundImageView) itemView.findViewById(R.id.img_avatar);
            nameText = (TextView) itemView.findViewById(R.id.txt_name);
            msgContentText = (TextView) itemView.findViewById(R.id.txt_msg_content);
            greetText = (TextView) itemView.findViewById(R.id.txt_greet);
            redDot = (RedDotView) itemView.findViewById(R.id.view_red_dot);
        }
    }


    /**
     * Holds chatText alongside the shared fields; this adapter never writes to it.
     */
    final class AnchorViewHolder extends RecyclerView.ViewHolder {
        View rootView;
        RoundImageView avatar;
        TextView nameText;
        TextView msgContentText;
        TextView chatText;
        RedDotView redDot;

        AnchorViewHolder(View itemView) {
            super(itemView);
            rootView = itemView;
            avatar = (RoundImageView) itemView.findViewById(R.id.img_avatar);
            nameText = (TextView) itemView.findViewById(R.id.txt_name);
            msgContentText = (TextView) itemView.findViewById(R.id.txt_msg_content);
            chatText = (TextView) itemView.findViewById(R.id.txt_chat);
            redDot = (RedDotView) itemView.findViewById(R.id.view_red_dot);
        }
    }

    // join point description for the click tracking aspect
    private static JoinPoint.StaticPart onClickStaticPart;

    static {
        // Runs when the class loads, so onClickStaticPart is set before any click handler can read
        // it.
        initStaticParts();
    }

    /**
     * The signature names the anonymous click listener by its binary name WhisperConvAdapter$1.
     * That name must keep matching the listener created in bindItemClickListener.
     */
    static void initStaticParts() {
        Factory factory = new Factory("WhisperConvAdapter.java", WhisperConvAdapter.class);
        onClickStaticPart = factory.makeSJP("method-execution", factory.makeMethodSig("1", "onClick", "com.torrovex.cmvideo.chat.whisper.adapter.WhisperConvAdapter$1", "android.view.View", "v", "", "void"), 170);
    }

}
