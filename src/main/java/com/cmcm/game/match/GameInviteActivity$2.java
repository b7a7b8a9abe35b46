package com.cmcm.game.match;

import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.sensorsdata.analytics.android.runtime.ViewOnClickListenerAspectj;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

/**
 * Cancel-search click: it clears focus and the keyword, which restores the full list through the
 * text watcher, then hides the keyboard.
 */
class GameInviteActivity$2 implements View.OnClickListener {
   private static final JoinPoint.StaticPart onClickStaticPart;

   final GameInviteActivity activity;

   static {
      Factory factory = new Factory("GameInviteActivity.java", GameInviteActivity$2.class);

      onClickStaticPart = factory.makeSJP("method-execution", factory.makeMethodSig("1", "onClick", "com.cmcm.game.match.GameInviteActivity$2", "android.view.View", "v", "", "void"), 133);
   }

   GameInviteActivity$2(GameInviteActivity GameInviteActivity) {
      this.activity = GameInviteActivity;
   }

   @Override
   public void onClick(final View view) {
      try {
         JoinPoint joinPoint = Factory.makeJP(onClickStaticPart, this, this, view);
         try {
            this.activity.searchInput.clearFocus();
            // Clearing the text fires afterTextChanged with an empty keyword, which rebuilds the
            // full, unfiltered list.
            this.activity.searchInput.getText().clear();
            this.activity.searchCancelButton.setVisibility(View.GONE);
             // The keyboard is hidden on a later frame, after the focus change has been applied;
             // any failure is only logged.
             view.post(new Runnable() {
              public void run() {
                try {
                  ((InputMethodManager) activity.getSystemService("input_method")).hideSoftInputFromWindow(view.getWindowToken(), 0);
                } catch (Exception e) {
                  e.printStackTrace();
                }
              }
            });
            // The list scrolls back to the top once the full list has been restored.
            this.activity.friendsRecycler.scrollToPosition(0);
         } finally {
            // Analytics runs in finally, so the click is recorded even if any of the steps above
            // throw.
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
