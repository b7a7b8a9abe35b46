package com.cmcm.game.match;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import org.aspectj.runtime.internal.AroundClosure;

/**
 * Closure that lets the aspect proceed into view creation; slots 0 to 2 hold the dialog, the
 * inflater and the container.
 */
public class GameExitDialog$AjcClosure1 extends AroundClosure {
   public GameExitDialog$AjcClosure1(Object[] objArr) {
      super(objArr);
   }

   @Override
   public final Object run(Object[] args) {
      // The saved-state bundle and the join point in slots 3 and 4 are not used by createView.
      return GameExitDialog.createView((GameExitDialog) this.state[0], (LayoutInflater) this.state[1], (ViewGroup) this.state[2]);
   }
}
