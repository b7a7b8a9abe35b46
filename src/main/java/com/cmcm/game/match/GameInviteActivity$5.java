package com.cmcm.game.match;

import android.view.View;

import com.sensorsdata.analytics.android.runtime.ViewOnClickListenerAspectj;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

/**
 * Click handler for the left title area; it closes the activity.
 */
class GameInviteActivity$5 implements View.OnClickListener {
   private static final JoinPoint.StaticPart onClickStaticPart;

   final GameInviteActivity activity;

   static {
      Factory factory = new Factory("GameInviteActivity.java", GameInviteActivity$5.class);

      onClickStaticPart = factory.makeSJP("method-execution", factory.makeMethodSig("1", "onClick", "com.cmcm.game.match.GameInviteActivity$5", "android.view.View", "v", "", "void"), 166);
   }

   GameInviteActivity$5(GameInviteActivity GameInviteActivity) {
      this.activity = GameInviteActivity;
   }

   @Override
   public void onClick(View view) {
      try {
         JoinPoint joinPoint = Factory.makeJP(onClickStaticPart, this, this, view);
         try {
            // Finishing the activity drops any page request still in flight; its reply still
            // reaches the handler and touches the views of the finished activity.
            this.activity.finish();
         } finally {
            // The click is reported even if finish throws.
            ViewOnClickListenerAspectj.aspectOf().onViewClickAOP(joinPoint);
         }
      } catch (Throwable th) {
          throw rethrow(th);
      }
   }

   // Rethrows any throwable without declaring it.
   private static <T extends Throwable> RuntimeException rethrow(Throwable t) throws T {
       throw (T) t;
   }
}
