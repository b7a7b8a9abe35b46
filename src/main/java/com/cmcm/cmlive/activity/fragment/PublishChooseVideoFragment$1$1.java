package com.cmcm.cmlive.activity.fragment;

final class PublishChooseVideoFragment$1$1
  implements Runnable
{
  final PublishChooseVideoFragment$1 callback;
  final boolean success;
  
  /**
   * Carries the result of the first thumbnail pass onto the handler thread.
   */
  PublishChooseVideoFragment$1$1(PublishChooseVideoFragment$1 callback, boolean success)
  {
    this.callback = callback;
    this.success = success;
  }
  
  @Override
  public final void run()
  {
    if (this.success) {
      // When the thumbnails succeed, the default cover animation is generated next.
      this.callback.fragment.generateCoverAt(-1.0F, false);
    } else {
      this.callback.fragment.dismissLoadingDialog();
      // Zero is View.VISIBLE, so the controls come back after a failure.
      this.callback.fragment.setControlsVisibility(0);
      String.format("generateShortCutOver1: success = false", new Object[0]);
    }
  }
}
