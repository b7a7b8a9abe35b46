/*
 * Hosts the follow bubble popup: it inflates the bubble layout, shows either an up or a down
 * arrow, and keeps the state the three follow bubble animator listeners share. The show listener
 * indexes bubbleViews, showAnimators and delays together. The schedule and hide listeners reuse
 * hideAnimator and reset position and bubbleBo.
 */
package com.cmcm.user.recommend.view.view;

import android.animation.AnimatorSet;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.cmcm.livesdk.R;
import com.cmcm.user.account.AccountInfo;
import com.cmcm.user.recommend.presenter.BO.FollowBubbleBo;

import java.util.ArrayList;
import java.util.List;

public class FollowBubbleView extends FrameLayout {

    private Context context;
    public FrameLayout userLayout;

    public FollowBubbleBo bubbleBo;
    /**
     * Children scaled in by FollowBubbleShowListener; their count must not exceed the four slots
     * of showAnimators and delays.
     */
    public List<View> bubbleViews = new ArrayList<>();
    public List<AccountInfo> accountInfos = new ArrayList<>();
    public int position = 0;
    private View backToTopView;
    private ImageView arrowUpView;
    private ImageView arrowDownView;
    public AnimatorSet showAnimator = new AnimatorSet();
    AnimatorSet hideAnimator = new AnimatorSet();
    AnimatorSet[] showAnimators = {new AnimatorSet(), new AnimatorSet(), new AnimatorSet(),
            new AnimatorSet()};
    private AnimatorSet[] startAnimators = {new AnimatorSet(), new AnimatorSet(), new
            AnimatorSet(), new AnimatorSet()};
    private AnimatorSet[] endAnimators = {new AnimatorSet(), new AnimatorSet(), new
            AnimatorSet(), new AnimatorSet()};
    /**
     * Start delays in milliseconds for each child index, giving the staggered pop-in; the third
     * and fourth children start together.
     */
    int[] delays = {0, 100, 200, 200};

    public FollowBubbleView(Context context) {
        super(context);
        this.context = context;
        LayoutInflater.from(context).inflate(R.layout.follow_bubble_view, this);
        userLayout = (FrameLayout) findViewById(R.id.follow_bubble_user_layout);
        backToTopView = findViewById(R.id.follow_bubble_backtop);
        arrowUpView = (ImageView) findViewById(R.id.follow_bubble_arrow_up);
        arrowDownView = (ImageView) findViewById(R.id.follow_bubble_arrow_down);
        position = 0;
    }


    // 设置弹窗位置
    public void setShowPosition(int position) {
        // If either arrow is missing from the inflated layout, neither arrow is changed.
        if (arrowUpView == null || arrowDownView == null) {
            return;
        }
        // 1 selects the up arrow; every other value, including 0, selects the down arrow.
        if (position == 1) {
            arrowUpView.setVisibility(VISIBLE);
            arrowDownView.setVisibility(GONE);
        } else {
            arrowUpView.setVisibility(GONE);
            arrowDownView.setVisibility(VISIBLE);
        }
    }


}
