package com.cmcm.cmlive.activity;

import com.cmcm.user.account.AccountManager;

/**
 * Resets the account status to 0 only when a reset was requested.
 */
final class VideoListActivityStatusResetRunnable
  implements Runnable
{
  final VideoListActivity this$0;
  final boolean val$shouldReset;
  final boolean allowReset;
  
  VideoListActivityStatusResetRunnable(VideoListActivity activity, boolean shouldReset)
  {
    this$0 = activity;
    val$shouldReset = shouldReset;
    // Fixed at true, so only shouldReset decides whether the reset runs.
    allowReset = true;
  }
  
  @Override
  public final void run()
  {
    if ((val$shouldReset) && (allowReset)) {
      AccountManager.getInstance().setStatusFlag(0);
    }
  }
}
