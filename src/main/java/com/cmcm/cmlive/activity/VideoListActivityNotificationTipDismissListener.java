package com.cmcm.cmlive.activity;

import android.content.DialogInterface;

/**
 * On dismiss, runs the activity's follow-up step first and then releases the dialog lock.
 */
final class VideoListActivityNotificationTipDismissListener
  implements DialogInterface.OnDismissListener
{
  final VideoListActivity this$0;
  
  VideoListActivityNotificationTipDismissListener(VideoListActivity activity)
  {
    this$0 = activity;
  }
  
  @Override
  public final void onDismiss(DialogInterface dialog)
  {
    this$0.notificationTipDialog = null;
    this$0.releaseDialogLock();
  }
}
