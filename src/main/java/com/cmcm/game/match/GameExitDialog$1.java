package com.cmcm.game.match;

import android.view.View;

import com.sensorsdata.analytics.android.runtime.ViewOnClickListenerAspectj;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

/**
 * Click handler for the close icon: it dismisses the dialog and then notifies the analytics
 * aspect.
 */
class GameExitDialog$1 implements View.OnClickListener {
   private static final JoinPoint.StaticPart onClickStaticPart;

   final GameExitDialog dialog;

   static {
      Factory factory = new Factory("GameExitDialog.java", GameExitDialog$1.class);
      onClickStaticPart = factory.makeSJP("method-execution", factory.makeMethodSig("1", "onClick", "com.cmcm.game.match.GameExitDialog$1", "android.view.View", "view", "", "void"), 55);
   }

   GameExitDialog$1(GameExitDialog GameExitDialog) {
      this.dialog = GameExitDialog;
   }

   @Override
   public void onClick(View view) {
      try {
         JoinPoint joinPoint = Factory.makeJP(onClickStaticPart, this, this, view);
         try {
            this.dialog.dismiss();
         } finally {
            // The aspect is notified in finally, so the click is recorded even if dismissing
            // throws.
            ViewOnClickListenerAspectj.aspectOf().onViewClickAOP(joinPoint);
         }
      } catch (Throwable th) {
          // Checked throwables are passed on without being wrapped.
          throw rethrow(th);
      }
   }


   // Rethrows any throwable without declaring it.
   private static <T extends Throwable> RuntimeException rethrow(Throwable t) throws T {
       throw (T) t;
   }

}
