/*
 * Shows a game's player count and up to three friend avatars from a PlaygroundGameBo. When any
 * avatar is shown, setData restarts a five-second delayed message on refreshHandler.
 * onDetachedFromWindow drops every pending message so none arrive after the view leaves the
 * window. attached records whether the view is currently in a window.
 */
package com.cmcm.game.playground;

import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cmcm.BloodEyeApplication;
import com.cmcm.user.view.RoundImageView;
import com.live.royal.R;

import java.util.ArrayList;

public class PlaygroundPlayerView extends RelativeLayout implements View.OnClickListener {
    /**
     * Set true in onAttachedToWindow and false in onDetachedFromWindow.
     */
    private boolean attached;
    private TextView countText;
    private View emptyView;
    private RoundImageView firstAvatar;
    private RoundImageView secondAvatar;
    private RoundImageView thirdAvatar;

    public void setData(PlaygroundGameBo bo) {
        ArrayList<PlaygroundGameBo.GameFriends> friends = bo.friends;
        int playerCount = bo.playerCount;
        // A zero or negative count shows the no-players text. Otherwise the count is formatted
        // into the players string, for example 12 gives that string with 12.
        if (playerCount <= 0) {
            countText.setText(R.string.playground_game_no_players);
        } else {
            String countString = BloodEyeApplication.getInstance().getString(R.string.playground_game_players, Integer.valueOf(bo.playerCount));
            countText.setText(countString);
        }

        // Slots fill in list order and extra friends are ignored. With five friends only the first
        // three appear, and with none all three slots are GONE and emptyView turns INVISIBLE.
        if (friends == null || friends.isEmpty()) {
            emptyView.setVisibility(INVISIBLE);
            firstAvatar.setVisibility(GONE);
            secondAvatar.setVisibility(GONE);
            thirdAvatar.setVisibility(GONE);
        } else if (friends.size() == 1) {
            firstAvatar.setVisibility(VISIBLE);
            secondAvatar.setVisibility(GONE);
            thirdAvatar.setVisibility(GONE);
            firstAvatar.loadImage(friends.get(0).avatarUrl, R.drawable.default_icon);
            // Each shown avatar gets a 1-unit opaque white border, with default_icon as the
            // placeholder image.
            firstAvatar.setBorder(1, Color.parseColor("#FFFFFFFF"));
        } else if (friends.size() == 2) {
            firstAvatar.setVisibility(VISIBLE);
            secondAvatar.setVisibility(VISIBLE);
            thirdAvatar.setVisibility(GONE);
            firstAvatar.loadImage(friends.get(0).avatarUrl, R.drawable.default_icon);
            firstAvatar.setBorder(1, Color.parseColor("#FFFFFFFF"));
            secondAvatar.loadImage(friends.get(1).avatarUrl, R.drawable.default_icon);
            secondAvatar.setBorder(1, Color.parseColor("#FFFFFFFF"));
        } else if (friends.size() > 2) {
            firstAvatar.setVisibility(VISIBLE);
            secondAvatar.setVisibility(VISIBLE);
            thirdAvatar.setVisibility(VISIBLE);
            firstAvatar.loadImage(friends.get(0).avatarUrl, R.drawable.default_icon);
            firstAvatar.setBorder(1, Color.parseColor("#FFFFFFFF"));
            secondAvatar.loadImage(friends.get(1).avatarUrl, R.drawable.default_icon);
            secondAvatar.setBorder(1, Color.parseColor("#FFFFFFFF"));
            thirdAvatar.loadImage(friends.get(2).avatarUrl, R.drawable.default_icon);
            thirdAvatar.setBorder(1, Color.parseColor("#FFFFFFFF"));
        }

        boolean isAvatarShowed = friends != null && !friends.isEmpty();
        if (isAvatarShowed) {
            // Removing before sending keeps at most one message 1 pending, so each setData with
            // friends restarts the 5000 ms delay rather than stacking messages.
            refreshHandler.removeMessages(1);
            refreshHandler.sendEmptyMessageDelayed(1, 5000);
        }
    }

    @Override
    public void onClick(View v) {

    }

    /**
     * The callback returns true for every message, marking it handled with no other action.
     */
    private Handler refreshHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            return true;
        }
    });
    @Override
    protected void onAttachedToWindow() {
        // The flag is set before super, so it is already true during the superclass attach work.
        attached = true;
        super.onAttachedToWindow();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        attached = false;
        // Passing null clears every pending message and callback, including a delayed message 1
        // from setData.
        refreshHandler.removeCallbacksAndMessages(null);
    }

    protected PlaygroundPlayerView() {
        super(null);
    }
}
