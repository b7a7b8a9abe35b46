package com.cmcm.cmlive.activity.fragment;

import com.ralviria.recordlib.service.model.processor.GenerateScreenShots;

/**
 * Callback for the thumbnail pass from generateCoverShots; only the final result triggers more
 * work.
 */
final class PublishChooseVideoFragment$1
  implements GenerateScreenShots.GenerateScreenShotsProgressCallback
{
  final PublishChooseVideoFragment fragment;
  
  PublishChooseVideoFragment$1(PublishChooseVideoFragment fragment)
  {
    this.fragment = fragment;
  }
  
  @Override
  public final void generateShortCutOver(boolean success)
  {
    String.format("generateShortCutOver1: success = %b", new Object[] { Boolean.valueOf(success) });
    this.fragment.mainHandler.post(new PublishChooseVideoFragment$1$1(this, success));
  }
  
  @Override
  public final void onOneShortCutGen(String path) {}
  
  @Override
  public final void onProgress(long progress, long max)
  {
    this.fragment.mainHandler.post(new PublishChooseVideoFragment$1$2(this));
  }
}
