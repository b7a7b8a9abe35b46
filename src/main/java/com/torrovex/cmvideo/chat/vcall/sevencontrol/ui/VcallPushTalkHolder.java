/*
 * Binds one seat of a multi-seat call list to a recycler row. An empty or idle seat shows a
 * numbered placeholder image. An active seat shows the caller's face, a red badge with the seat
 * number, and either a running ripple or a mask. The adapter sets type through setType, and
 * bindPosition reads it together with the bound SevenVcallData. onRecycle stops the ripple when
 * the row is reused.
 */
package com.torrovex.cmvideo.chat.vcall.sevencontrol.ui;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.cm.common.adapter.BaseRecyclerViewHolder;
import com.cmcm.livesdk.R;
import com.cmcm.user.view.MyRippleView;
import com.cmcm.user.view.RoundImageView;
import com.torrovex.cmvideo.chat.vcall.host.VCallUser;
import com.torrovex.cmvideo.chat.vcall.sevencontrol.SevenVcallData;

public class VcallPushTalkHolder extends BaseRecyclerViewHolder<SevenVcallData> {
    private RoundImageView headIcon;
    private MyRippleView rippleView;
    private TextView redDot;
    /**
     * Mode set by the adapter; only the value 3 lets the ripple run for an active caller.
     */
    protected int type;

    protected View maskView;

    public VcallPushTalkHolder(View view, Context context) {
        super(view, context);
        headIcon = view.findViewById(R.id.vcall_small_mask_head_icon);
        rippleView = view.findViewById(R.id.anim_view);
        redDot = view.findViewById(R.id.tv_red_dot);
        maskView = view.findViewById(R.id.iv_mask);
    }

    public void setType(int type) {
        this.type = type;
    }

    @Override
    public void bindPosition(int adapterPosition) {
        // Seat numbers are one-based, so adapter position 0 gives index 1 for both the placeholder
        // image and the badge text.
        int index = getAdapterPosition() + 1;
        VCallUser vCallUser = getData().vCallUser;
        // A seat counts as occupied only when it has a user and vcalling is true, so a user who is
        // not in the call is drawn as an empty seat.
        if (vCallUser == null || !getData().vcalling) {
            // empty seat: show the numbered placeholder
            rippleView.stop();
            redDot.setVisibility(View.GONE);
            // An index above 8 matches no branch, so the icon keeps whatever image the reused row
            // last held.
            if (index == 1) {
                headIcon.setImageResource(R.drawable.bg_layer_sevenvcall_one);
            } else if (index == 2) {
                headIcon.setImageResource(R.drawable.bg_layer_sevenvcall_two);
            } else if (index == 3) {
                headIcon.setImageResource(R.drawable.bg_layer_sevenvcall_three);
            } else if (index == 4) {
                headIcon.setImageResource(R.drawable.bg_layer_sevenvcall_four);
            } else if (index == 5) {
                headIcon.setImageResource(R.drawable.bg_layer_sevenvcall_five);
            } else if (index == 6) {
                headIcon.setImageResource(R.drawable.bg_layer_sevenvcall_six);
            } else if (index == 7) {
                headIcon.setImageResource(R.drawable.bg_layer_sevenvcall_seven);
            } else if (index == 8) {
                headIcon.setImageResource(R.drawable.bg_layer_sevenvcall_eight);
            }
        } else {
            // In type 3 the ripple plays and the mask hides while talkControlOn is false; when it
            // is true, or in any other type, the mask shows and the ripple stops.
            if (type == 3) {
                if (!vCallUser.talkControlOn) {
                    rippleView.start();
                    maskView.setVisibility(View.GONE);
                } else {
                    maskView.setVisibility(View.VISIBLE);
                    rippleView.stop();
                }
            } else {
                maskView.setVisibility(View.VISIBLE);
                rippleView.stop();
            }
            headIcon.loadImage(vCallUser.face, R.drawable.default_icon);
            redDot.setVisibility(View.VISIBLE);
            redDot.setText(String.valueOf(index));
        }
    }

    @Override
    public void onRecycle() {
        // Stopping the ripple here keeps a reused row from carrying on an animation started for
        // another seat.
        if (rippleView != null) {
            rippleView.stop();
        }
    }
}
