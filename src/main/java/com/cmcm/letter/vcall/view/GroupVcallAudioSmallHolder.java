/*
 * Draws one compact seat with only the avatar, a speaking ripple and a mute marker, and no name or
 * role. Holders are reused between users and empty seats, so each bind resets every view it
 * touches. onRecycle stops the ripple.
 */
package com.cmcm.letter.vcall.view;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.cm.common.adapter.BaseRecyclerViewHolder;
import com.cmcm.letter.vcall.GroupAudioUser;
import com.cmcm.user.view.MyRippleView;
import com.cmcm.user.view.RoundImageView;
import com.cmcm.view.LowMemImageView;
import com.live.royal.R;

public class GroupVcallAudioSmallHolder extends BaseRecyclerViewHolder<GroupAudioUser> {

    private RoundImageView headIcon;
    private MyRippleView rippleView;
    private LowMemImageView muteIcon;

    public GroupVcallAudioSmallHolder(View view, Context context) {
        super(view, context);
        headIcon = (RoundImageView) view.findViewById(R.id.vcall_small_mask_head_icon);
        rippleView = (MyRippleView) view.findViewById(R.id.anim_view);
        muteIcon = (LowMemImageView) view.findViewById(R.id.iv_mute_icon);
    }

    @Override
    public final void bindPosition(int position) {
        headIcon.setVisibility(View.VISIBLE);
        rippleView.setVisibility(View.VISIBLE);
        // An empty uid marks an open seat: it shows the apply icon, hides the mute marker, and
        // resets any alpha and ripple left by an earlier user.
        if (TextUtils.isEmpty(data.uid)) {
            headIcon.showResource(R.drawable.group_audio_apply);
            muteIcon.setVisibility(View.GONE);
            headIcon.setAlpha(1f);
            rippleView.stop();
            return;
        }
        headIcon.loadImage(data.face, R.drawable.default_icon);
        if (data.speaking && !data.muted) {
            rippleView.start();
        } else {
            rippleView.stop();
        }
        // Muted users are dimmed to 0.6 alpha; the else branch restores full alpha for a reused
        // holder.
        if(data.muted) {
            muteIcon.setVisibility(View.VISIBLE);
            headIcon.setAlpha(0.6f);
        } else {
            muteIcon.setVisibility(View.GONE);
            headIcon.setAlpha(1f);
        }
    }

    @Override
    public final void onRecycle() {
        if (rippleView != null) {
            rippleView.stop();
        }
    }
}
