package com.cmcm.cmlive.activity;

import android.content.DialogInterface;

/**
 * Releases the activity's dialog lock when the dialog is dismissed, however it was closed.
 */
final class VideoListActivityDialogLockReleaseListener
  implements DialogInterface.OnDismissListener
{
  final VideoListActivity val$activity;
  
  VideoListActivityDialogLockReleaseListener(VideoListActivity activity)
  {
    val$activity = activity;
  }
  
  @Override
  public final void onDismiss(DialogInterface dialog)
  {
    val$activity.releaseDialogLock();
  }
}
