package com.torrovex.cmvideo.chat.whisper.view;

import android.view.View;

import com.sensorsdata.analytics.android.runtime.ViewOnClickListenerAspectj;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

/**
 * Click listener that forwards taps to the fragment's chat listener while reporting each click to
 * the analytics aspect.
 */
class WhisperChatFraClosure5
  implements View.OnClickListener
{
  private static final JoinPoint.StaticPart onClickJoinPoint;
  final WhisperChatFra fragment;

  static
  {
    Factory localFactory = new Factory("WhisperChatFra.java", WhisperChatFraClosure5.class);
    onClickJoinPoint = localFactory.makeSJP("method-execution", localFactory.makeMethodSig("1", "onClick", "com.torrovex.cmvideo.chat.whisper.view.WhisperChatFra$5", "android.view.View", "v", "", "void"), 241);
  }

  WhisperChatFraClosure5(WhisperChatFra paramWhisperChatFra)
  {
    this.fragment = paramWhisperChatFra;
  }

  @Override
  public void onClick(View paramView)
  {
    try
    {
      JoinPoint localJoinPoint = Factory.makeJP(onClickJoinPoint, this, this, paramView);
      try
      {
        // The chat listener may be unset, so the click is dropped rather than failing.
        if (this.fragment.chatListener != null) {
          this.fragment.chatListener.onViewClicked();
        }
      }
      finally
      {
        // Runs in finally so the click is reported even when the listener throws.
        ViewOnClickListenerAspectj.aspectOf().onViewClickAOP(localJoinPoint);
      }
    }
    catch (Throwable localThrowable)
    {
      // Checked exceptions from the join point machinery are rethrown unchanged instead of being
      // wrapped.
      throw sneakyThrow(localThrowable);
    }
  }

  // Rethrows any throwable without having to declare it
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T
  {
    throw (T) thrown;
  }
}
