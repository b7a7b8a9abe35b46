package com.cmcm.cmlive.activity.fragment;

import com.ralviria.recordlib.service.model.base.Processor;

/**
 * Info listener for the cover player; only onProgress acts.
 */
final class PublishChooseVideoFragment$5
  implements Processor.InfoListener
{
  final PublishChooseVideoFragment fragment;
  
  PublishChooseVideoFragment$5(PublishChooseVideoFragment fragment)
  {
    this.fragment = fragment;
  }
  
  @Override
  public final void onProcessorDestroyed()
  {
    String.format("onProcessorDestroyed: ", new Object[0]);
  }
  
  @Override
  public final void onProcessorError(int error, String message)
  {
    String.format("onProcessorError: ", new Object[0]);
  }
  
  @Override
  public final void onProcessorQosStats(Processor.QosStats stats)
  {
    String.format("onProcessorQosStats: " + stats, new Object[0]);
  }
  
  @Override
  public final void onProcessorReady()
  {
    String.format("onProcessorReady: ", new Object[0]);
  }
  
  @Override
  public final void onProgress(long progress, long max)
  {
    new StringBuilder("onprogress = ").append(progress).append(" max = ").append(max);
    // Playback pauses once progress passes 1000000. This uses the player field as it is at that
    // moment, so a newer player may be the one paused.
    if (progress > 1000000L) {
      this.fragment.player.pause();
    }
  }
}
