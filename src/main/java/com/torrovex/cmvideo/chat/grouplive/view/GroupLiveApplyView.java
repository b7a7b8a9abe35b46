/*
 * Shows the apply button for group or seven-seat calls: an icon plus a label chosen from host
 * mode, call state and the bound apply data. Data comes in through bindGroupContent or
 * bindSevenContent, which both store it and redraw through updateView; reset clears it. Clicks on
 * the root are passed to OnClickCallBack. The handler is tied to the looper of the creating thread
 * and is cleared on detach.
 */
package com.torrovex.cmvideo.chat.grouplive.view;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cmcm.livesdk.R;
import com.cmcm.user.account.AccountInfo;
import com.cmcm.user.account.AccountManager;
import com.cmcm.user.view.RoundImageView;
import com.torrovex.cmvideo.chat.grouplive.message.GroupLiveApplyOrCancelData;
import com.torrovex.cmvideo.chat.msgcontent.GroupLiveApplyCancelMsgContent;
import com.torrovex.cmvideo.chat.vcall.sevencontrol.msg.SevenLiveApplyCancelMsgContent;

public class GroupLiveApplyView extends FrameLayout implements View.OnClickListener{
    private View rootView;
    private RoundImageView iconBgView;
    private TextView applyText;

    private GroupLiveApplyOrCancelData applyData = null;
    private OnClickCallBack clickCallback = null;

    /**
     * Until setIsSevenVcall is called, iconRes keeps its initial drawable rather than one of the
     * two chosen there.
     */
    private boolean isSevenVcall = true;
    private boolean isHost;
    private boolean isVcalling = false;

    private int iconRes = R.drawable.sevenvall_button_seven;

    /**
     * Picks the icon for the mode and redraws it right away; iconBgView is set in the constructor,
     * so later calls always redraw.
     */
    public void setIsSevenVcall(boolean state) {
        this.isSevenVcall = state;
        iconRes = isSevenVcall ? R.drawable.bg_select_vcall_table : R.drawable.group_live_apply_gray;

        if (null != iconBgView) {
            iconBgView.displayImage("", iconRes);
        }
    }

    /**
     * Used by GroupLiveApplyViewApplyListCallback to post results to this view's thread.
     */
    Handler handler;

    public GroupLiveApplyView(@NonNull Context context) {
        super(context);
        handler = new Handler(Looper.myLooper());

        LayoutInflater.from(context).inflate(R.layout.layout_live_group_apply, this);

        rootView = findViewById(R.id.apply_root);
        iconBgView = (RoundImageView) findViewById(R.id.apply_ico_bg);
        applyText = (TextView) findViewById(R.id.apply_text);

        rootView.setOnClickListener(this);

        iconBgView.displayImage("", iconRes);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.apply_root) {
            if (null != clickCallback) {
                clickCallback.onApplyClick();
            }
        }
    }

    public void setClickCallBack(OnClickCallBack callBack) {
        clickCallback = callBack;
    }

    /**
     * A null content is ignored and keeps the current state; otherwise the data is replaced and
     * the view is redrawn.
     */
    public final void bindGroupContent(GroupLiveApplyCancelMsgContent content) {
        if (null == content) {
            return;
        }

        applyData = content.getGroupLiveApplyOrCancelData();

        updateView();
    }

    public final void bindSevenContent(SevenLiveApplyCancelMsgContent content) {
        if (null == content) {
            return;
        }

        applyData = content.getGroupLiveApplyOrCancelData();

        updateView();
    }

    /**
     * Updates the label at once; isHost is also read by reset and updateView.
     */
    public void setIsBoZhu(boolean isBoZhu) {
        this.isHost = isBoZhu;
        if (isBoZhu) {
            applyText.setText(R.string.select);
        } else {
            applyText.setText(R.string.entry);
        }
    }

    /**
     * Gives the same result as updateView's empty branch: default icon and badge, and a label
     * where host wins over the in-call state.
     */
    public final void reset() {
        applyData = null;

        iconBgView.setVisibility(VISIBLE);
        iconBgView.setVirefiedType(AccountInfo.defaultBadgeIcon);
        iconBgView.displayImage("", iconRes);

        if (isHost) {
            applyText.setText(R.string.select);
        } else {
            if (isVcalling) {
                applyText.setText(R.string.vcalling_check);
            } else {
                applyText.setText(R.string.entry);
            }
        }
    }

    /**
     * Three cases: no data or amount 0 shows the defaults; a non-empty topTwo shows its first
     * entry; otherwise only the icon is reset and the label is left as it was.
     */
    public final void updateView() {
        if (null == applyData || 0 == applyData.amount) {
            iconBgView.setVisibility(VISIBLE);
            iconBgView.setVirefiedType(AccountInfo.defaultBadgeIcon);
            iconBgView.displayImage("", iconRes);

            if (isHost) {
                applyText.setText(R.string.select);
            } else {
                if (isVcalling) {
                    applyText.setText(R.string.vcalling_check);
                } else {
                    applyText.setText(R.string.entry);
                }
            }

            return;
        }

        if (null != applyData.topTwo && !applyData.topTwo.isEmpty()) {
            iconBgView.setVisibility(VISIBLE);
            iconBgView.displayImage(applyData.topTwo.get(0).uname, R.drawable.default_icon);
            iconBgView.setVirefiedType(AccountInfo.defaultBadgeIcon);

            // The cast requires iconBgView's parent layout to be a LinearLayout.
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) iconBgView.getLayoutParams();
            params.gravity = Gravity.CENTER;
            iconBgView.setLayoutParams(params);

            // Here the label order is: own pending application (seven mode, type 1, uid equal to
            // the current user), then in-call, then host or entry. In the empty branch, host comes
            // before in-call.
            if (isSevenVcall && applyData.type == 1 &&
                    AccountManager.getInstance().getUserId().equals(applyData.uid)) {
                applyText.setText(R.string.vcalling_applyed);
            } else {
                if (isVcalling) {
                    applyText.setText(R.string.vcalling_check);
                } else {
                    if (isHost) {
                        applyText.setText(R.string.select);
                    } else {
                        applyText.setText(R.string.entry);
                    }
                }
            }
        } else {
            iconBgView.setVisibility(VISIBLE);
            iconBgView.displayImage("", iconRes);
            iconBgView.setVirefiedType(AccountInfo.defaultBadgeIcon);
        }
    }

    /**
     * Only stores the flag; the label changes on the next reset or updateView.
     */
    public void setVcalling(boolean isVcalling) {
        this.isVcalling = isVcalling;
    }

    public interface OnClickCallBack {
        void onApplyClick();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Drops pending posts so callbacks queued through this handler do not touch the view after
        // it leaves the window.
        handler.removeCallbacksAndMessages(null);
    }
}
