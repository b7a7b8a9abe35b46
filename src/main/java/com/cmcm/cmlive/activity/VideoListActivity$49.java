package com.cmcm.cmlive.activity;

import android.content.Intent;

final class VideoListActivity$49
  implements Runnable
{
  final VideoListActivity this$0;
  final Intent val$intent;
  
  VideoListActivity$49(VideoListActivity activity, Intent intent)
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
