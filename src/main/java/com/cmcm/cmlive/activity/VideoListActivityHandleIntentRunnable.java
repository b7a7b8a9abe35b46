package com.cmcm.cmlive.activity;

import android.content.Intent;

final class VideoListActivityHandleIntentRunnable
  implements Runnable
{
  final VideoListActivity this$0;
  final Intent val$intent;
  
  VideoListActivityHandleIntentRunnable(VideoListActivity activity, Intent intent)
  {
    this$0 = activity;
    val$intent = intent;
  }
  
  @Override
  public final void run()
  {
    this$0.handleIntent(val$intent);
  }
}
