package com.cmcm.homepage.view.card;

import android.graphics.Bitmap;
import android.view.View;

import com.cmcm.cmlive.activity.VideoDataInfo;
import com.cmcm.view.ListAnimImageView;
import com.sensorsdata.analytics.android.runtime.ViewOnClickListenerAspectj;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

/**
 * Click listener for the right video; reports the click to the tracking aspect whether or not the
 * callback throws.
 */
class PKVideoCard$2 implements View.OnClickListener {
  // Join point describing the execution of onClick, reported to the click tracking aspect
  private static final JoinPoint.StaticPart clickStaticPart;
  
  final PKVideoCard card;
  
  final VideoDataInfo rightInfo;
  
  static {
    Factory factory = new Factory("PKVideoCard.java", PKVideoCard$2.class);
    clickStaticPart = factory.makeSJP("method-execution", factory.makeMethodSig("1", "onClick", "com.cmcm.homepage.view.card.PKVideoCard$2", "android.view.View", "v", "", "void"), 84);
  }
  
  PKVideoCard$2(PKVideoCard card, VideoDataInfo rightInfo) {
    this.card = card;
    this.rightInfo = rightInfo;
  }
  
  @Override
  public void onClick(View paramView) {
    try {
      JoinPoint point = Factory.makeJP(clickStaticPart, this, this, paramView);
      try {
        Bitmap bitmap = ((ListAnimImageView)paramView).getCapture();
        if (this.card.videoCardListener != null)
          this.card.videoCardListener.onVideoClick(this.rightInfo, bitmap, 1); 
      } finally {
        // Runs in finally so every click is tracked, even when the listener throws.
        ViewOnClickListenerAspectj.aspectOf().onViewClickAOP(point);
      } 
    } catch (Throwable thrown) {
      // Any throwable passes through unchanged, including checked ones.
      throw rethrow(thrown);
    }
  }

  // Rethrows any throwable without declaring it
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
    throw (T) thrown;
  }
}
