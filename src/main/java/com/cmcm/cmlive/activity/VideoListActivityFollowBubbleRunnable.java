package com.cmcm.cmlive.activity;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.cm.common.runtime.ApplicationDelegate;
import com.cm.util.PostALGDataUtil;
import com.cmcm.livesdk.CalvaTraClient;
import com.cmcm.livesdk.R;
import com.cmcm.user.HomePageFra;
import com.cmcm.user.HomePageFraFollowBubbleClickListener;
import com.cmcm.user.HomePageFraShowFollowBubbleRunnable;
import com.cmcm.user.VideoFollowFra;
import com.cmcm.user.recommend.presenter.BO.FollowBubbleBo;
import com.cmcm.user.recommend.view.view.FollowBubbleView;
import com.cmcm.user.recommend.view.view.FollowBubbleShowListener;
import com.cmcm.user.view.RoundImageView;
import com.cmcm.util.HomeTabLayoutUtil;
import com.ralviria.recordlib.service.util.LogHelper;

/**
 * Builds the follow bubble popup on the host page and anchors it to the follow tab when one is
 * found.
 */
final class VideoListActivityFollowBubbleRunnable
  implements Runnable
{
  final VideoListActivityFollowBubbleCallback this$1;
  final Object val$data;
  
  VideoListActivityFollowBubbleRunnable(VideoListActivityFollowBubbleCallback callback, Object data)
  {
    this$1 = callback;
    val$data = data;
  }
  
  @Override
  public final void run()
  {
    HomePageFra homePageFra = this$1.this$0.homePageFra;
    if (homePageFra == null) {
      return;
    }
    FollowBubbleBo bubbleBo = (FollowBubbleBo)val$data;
    // Stops when the page's activity is gone or there are no accounts to show.
    if ((!homePageFra.isActivityAlive()) || (bubbleBo == null) || (bubbleBo.accounts == null) || (bubbleBo.accounts.isEmpty())) {
      return;
    }
    int social = HomeTabLayoutUtil.isSocialUser() ? 1 : 0;
    if (!ApplicationDelegate.getInstance().isContextValid((Context)homePageFra.activity)) {
      return;
    }
    Fragment currentFragment = CalvaTraClient.getInstance().liveInterface.getCurrentFragment(homePageFra.activity);
    // Social users skip it while the follow fragment is current; others skip it while on the
    // follow tab or away from the home page.
    if (((social != 0) && ((currentFragment instanceof VideoFollowFra))) || ((social == 0) && ((homePageFra.isCurrentFragment(VideoFollowFra.class)) || (!(currentFragment instanceof HomePageFra))))) {
      return;
    }
    FollowBubbleView bubbleView = new FollowBubbleView(homePageFra.activity);
    // XOR with 1 flips the flag: social 1 gives position 0, and social 0 gives 1.
    bubbleView.setShowPosition(social ^ 1);
    // A position of 2 marks the bubble as already shown, so it is hidden instead.
    if ((bubbleView.bubbleBo == null) && (bubbleView.position != 2) && (bubbleBo.accounts.size() != 0))
    {
      bubbleView.bubbleBo = bubbleBo;
      if (bubbleBo == null)
      {
        bubbleView.setVisibility(View.GONE);
      }
      else
      {
        bubbleView.accountInfos = bubbleBo.accounts;
        bubbleView.bubbleViews.clear();
        // Fills only as many avatars as there are both child views and accounts, e.g. 3 children
        // and 5 accounts give 3 avatars.
        for (int i = 0; (i < bubbleView.userLayout.getChildCount()) && (i < bubbleView.accountInfos.size()); i++)
        {
          View child = bubbleView.userLayout.getChildAt(i);
          if ((child instanceof RoundImageView))
          {
            RoundImageView avatarView = (RoundImageView)child;
            // Avatars start at scale 0, so they are invisible until animated in.
            avatarView.setScaleX(0.0F);
            avatarView.setScaleY(0.0F);
            avatarView.setVisibility(View.VISIBLE);
            avatarView.setBorder(1, Color.parseColor("#FFFFFFFF"));
            avatarView.displayImage(bubbleView.accountInfos.get(i).face, R.drawable.default_icon);
            avatarView.setVirefiedType(bubbleView.accountInfos.get(i).isVerified);
            bubbleView.bubbleViews.add(avatarView);
          }
        }
        // 4 is INVISIBLE; the bubble keeps its layout space but stays hidden unless the show
        // animation runs.
        bubbleView.setVisibility(View.INVISIBLE);
        if (bubbleView.position == 0)
        {
          LogHelper.d("followbubble", "doStartAnimation--false");
          bubbleView.setVisibility(View.VISIBLE);
          // Setting position to 2 marks the bubble as shown, so it is not animated again.
          bubbleView.position = 2;
          bubbleView.setScaleX(0.0F);
          bubbleView.setScaleY(0.0F);
          // The scale overshoots to 1.3 and settles at 1.0 over 500 ms, after a 1000 ms delay.
          ObjectAnimator scaleXAnimator = ObjectAnimator.ofFloat(bubbleView, View.SCALE_X, new float[] { 0.0F, 1.3F, 1.0F });
          scaleXAnimator.setDuration(500L);
          ObjectAnimator scaleYAnimator = ObjectAnimator.ofFloat(bubbleView, View.SCALE_Y, new float[] { 0.0F, 1.3F, 1.0F });
          scaleYAnimator.setDuration(500L);
          if (bubbleView.showAnimator == null) {
            bubbleView.showAnimator = new AnimatorSet();
          }
          bubbleView.showAnimator.playTogether(scaleXAnimator, scaleYAnimator);
          bubbleView.showAnimator.setDuration(500L);
          bubbleView.showAnimator.setStartDelay(1000L);
          bubbleView.showAnimator.start();
          PostALGDataUtil.postFunctionActive(19);
          LogHelper.d("followbubble", "mShowAnimSet--" + bubbleView.position);
          // The listener is added only once, so a reused animator never gets duplicate callbacks.
          if ((bubbleView.showAnimator.getListeners() == null) || (bubbleView.showAnimator.getListeners().size() == 0)) {
            bubbleView.showAnimator.addListener(new FollowBubbleShowListener(bubbleView));
          }
        }
      }
    }
    else
    {
      bubbleView.setVisibility(View.GONE);
      LogHelper.d("followbubble", "mStatus = 2");
    }
    // -2 is WRAP_CONTENT; the popup is sized to the bubble.
    homePageFra.followPopup = new PopupWindow(bubbleView, -2, -2);
    homePageFra.followPopup.setTouchable(true);
    homePageFra.followPopup.setFocusable(false);
    homePageFra.followPopup.setOutsideTouchable(false);
    homePageFra.followPopup.setBackgroundDrawable(new BitmapDrawable());
    bubbleView.setLayoutParams(new ViewGroup.LayoutParams(-2, -2));
    // Measuring with unspecified specs gives the bubble's size before it is placed.
    bubbleView.measure(0, 0);
    bubbleView.setOnClickListener(new HomePageFraFollowBubbleClickListener(homePageFra));
    // The popup is anchored to the follow tab when one is found; social users' follow tab is the
    // bottom one.
    View anchorView = null;
    if (social != 0)
    {
      if (ApplicationDelegate.getInstance().isContextValid((Context)homePageFra.activity)) {
        anchorView = homePageFra.activity.findViewById(R.id.home_tab_social_or_follow);
      }
    }
    else
    {
      int followTabIndex = homePageFra.findFollowTabIndex();
      if ((followTabIndex >= 0) && (homePageFra.tabLayout != null)) {
        anchorView = homePageFra.tabLayout.getTabAt(followTabIndex);
      }
    }
    if (anchorView != null) {
      // Posting waits until the anchor view is laid out before placing the popup.
      anchorView.post(new HomePageFraShowFollowBubbleRunnable(homePageFra, anchorView, bubbleView, social != 0));
    }
  }
}
