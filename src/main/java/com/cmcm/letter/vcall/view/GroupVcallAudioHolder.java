/*
 * Draws one full-size seat in the group audio list: an avatar with a speaking ripple, a name, a
 * host or manager badge, and a mute marker. Holders are reused, so bindPosition sets every view
 * state again on each bind. A seat with an empty uid is drawn as an open slot instead of a user.
 * onRecycle stops the ripple when the holder is recycled.
 */
package com.cmcm.letter.vcall.view;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.cm.common.adapter.BaseRecyclerViewHolder;
import com.cmcm.letter.vcall.GroupAudioUser;
import com.cmcm.user.view.MyRippleView;
import com.cmcm.user.view.RoundImageView;
import com.cmcm.view.LowMemImageView;
import com.live.royal.R;

public class GroupVcallAudioHolder extends BaseRecyclerViewHolder<GroupAudioUser> {

    private RoundImageView headIcon;
    private MyRippleView rippleView;
    private TextView nameView;
    private TextView roleView;
    private LowMemImageView muteIcon;

    public GroupVcallAudioHolder(View view, Context context) {
        super(view, context);
        headIcon = (RoundImageView) view.findViewById(R.id.vcall_small_mask_head_icon);
        rippleView = (MyRippleView) view.findViewById(R.id.anim_view);
        nameView = (TextView) view.findViewById(R.id.tv_name);
        roleView = (TextView) view.findViewById(R.id.tv_role_name);
        muteIcon = (LowMemImageView) view.findViewById(R.id.iv_mute_icon);
    }

    @Override
    public final void bindPosition(int position) {
        headIcon.setVisibility(View.VISIBLE);
        rippleView.setVisibility(View.VISIBLE);
        // Empty seat: the label is the 1-based seat number (position 0 shows "1"), and role, mute,
        // alpha and ripple are reset so nothing from a previous user remains.
        if (TextUtils.isEmpty(data.uid)) {
            nameView.setText("" + (position + 1));
            headIcon.showResource(R.drawable.group_audio_apply);
            roleView.setVisibility(View.GONE);
            muteIcon.setVisibility(View.GONE);
            headIcon.setAlpha(1f);
            roleView.setAlpha(1f);
            rippleView.stop();
            return;
        }
        // Status 0 shows the host label, status 1 the manager label, and status 2 or higher hides
        // the badge.
        if (data.status < 2) {
            roleView.setText((data.status == 0) ? R.string.group_beam_role_host :
                    R.string.group_beam_role_manager);
            roleView.setVisibility(View.VISIBLE);
        } else {
            roleView.setVisibility(View.GONE);
        }
        headIcon.loadImage(data.face, R.drawable.default_icon);
        nameView.setText(data.nickname);
        // The ripple runs only for a user who is speaking and not muted.
        if (data.speaking && !data.muted) {
            rippleView.start();
        } else {
            rippleView.stop();
        }
        if(data.muted) {
            muteIcon.setVisibility(View.VISIBLE);
            headIcon.setAlpha(0.6f);
            roleView.setAlpha(0.6f);
        } else {
            muteIcon.setVisibility(View.GONE);
            headIcon.setAlpha(1f);
            roleView.setAlpha(1f);
        }
    }

    @Override
    public final void onRecycle() {
        if (rippleView != null) {
            rippleView.stop();
        }
    }
}
