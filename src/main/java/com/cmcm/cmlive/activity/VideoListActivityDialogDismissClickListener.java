package com.cmcm.cmlive.activity;

import android.content.DialogInterface;

import com.sensorsdata.analytics.android.runtime.DialogOnClickAspectj;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.Conversions;
import org.aspectj.runtime.reflect.Factory;

class VideoListActivityDialogDismissClickListener
  implements DialogInterface.OnClickListener
{
  private static final JoinPoint.StaticPart onClickStaticPart;
  final VideoListActivity this$0;
  
  static
  {
    Factory factory = new Factory("VideoListActivity.java", VideoListActivityDialogDismissClickListener.class);
    onClickStaticPart = factory.makeSJP("method-execution", factory.makeMethodSig("1", "onClick", "com.cmcm.cmlive.activity.VideoListActivity$10", "android.content.DialogInterface:int", "dialog:which", "", "void"), 1156);
  }
  
  VideoListActivityDialogDismissClickListener(VideoListActivity activity)
  {
    this$0 = activity;
  }
  
  @Override
  public void onClick(DialogInterface dialog, int which)
  {
    try
    {
      // The join point is built before dismissing, so the report in the finally block has it even
      // if dismiss throws.
      JoinPoint joinPoint = Factory.makeJP(onClickStaticPart, this, this, dialog, Conversions.intObject(which));
      try
      {
        dialog.dismiss();
      }
      finally
      {
        // The click is always reported to the analytics aspect
        DialogOnClickAspectj.aspectOf().onClickAOP(joinPoint);
      }
    }
    catch (Throwable throwable)
    {
      // Rethrows any throwable unchanged, checked or not, without wrapping it.
      throw rethrow(throwable);
    }
  }
  
  /**
   * The unchecked cast to T lets a checked throwable pass through a method that declares none.
   */
  private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T
  {
    throw (T)thrown;
  }
}
