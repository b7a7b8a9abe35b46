package com.cmcm.cmlive.activity.fragment;

final class PublishChooseVideoFragment$1$2
  implements Runnable
{
  final PublishChooseVideoFragment$1 callback;
  
  /**
   * Posted for every progress report but does nothing when run.
   */
  PublishChooseVideoFragment$1$2(PublishChooseVideoFragment$1 callback)
  {
    this.callback = callback;
  }
  
  @Override
  public final void run() {}
}
