package com.cmcm.cmlive.activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

/**
 * When the animation ends, switches the activity icon to the shake animation.
 */
final class VideoListActivityIconShakeAnimListener
  extends AnimatorListenerAdapter
{
  final VideoListActivity val$activity;
  
  VideoListActivityIconShakeAnimListener(VideoListActivity activity)
  {
    super();
    val$activity = activity;
  }
  
  @Override
  public final void onAnimationEnd(Animator animator)
  {
    super.onAnimationEnd(animator);
    // activityIconImage is not null-checked here, so it must exist before this animation runs.
    val$activity.activityIconImage.loadWithRetry("anim_activity_center_shake.webp", 3);
  }
}
