/*
 * Shows a bottom-anchored exit dialog whose confirm and cancel buttons both run the one listener
 * passed to newInstance, while the close icon only dismisses. onCreateView does not inflate
 * directly. It packs itself and its arguments into a CreateViewAroundClosure and hands that to the
 * fragment analytics aspect, whose advice reaches createView through the closure's run. Each click
 * on the close icon is likewise reported to the click analytics aspect after dismissing.
 * onCreateDialog styles the window first, and onActivityCreated, which runs later, resizes it.
 */
package com.cmcm.game.match;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.cmcm.cmlive.activity.fragment.BaseDialogFra;
import com.cmcm.live.utils.DimenUtils;
import com.ixvatra.security.util.MemoryDialog;
import com.live.royal.R;
import com.sensorsdata.analytics.android.runtime.FragmentAspectj;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;
import com.sensorsdata.analytics.android.runtime.ViewOnClickListenerAspectj;
import org.aspectj.runtime.internal.AroundClosure;

public class GameExitDialog  extends BaseDialogFra {
  /**
   * Join-point description of onCreateView, built once in the static block and reused for every
   * call, so each onCreateView only allocates the per-call join point.
   */
  private static final JoinPoint.StaticPart onCreateViewStaticPart;
  private TextView confirmButton;
  private TextView cancelButton;
  private ImageView closeButton;
  /**
   * Set only by newInstance and not kept in the fragment arguments, so an instance built any other
   * way has a null listener and its confirm and cancel buttons do nothing.
   */
  private View.OnClickListener clickListener;

  static {
    Factory factory = new Factory("GameExitDialog.java", GameExitDialog.class);
    onCreateViewStaticPart = factory.makeSJP("method-execution",
        factory.makeMethodSig("1", "onCreateView", "com.cmcm.game.match.GameExitDialog",
            "android.view.LayoutInflater:android.view.ViewGroup:android.os.Bundle",
            "inflater:container:savedInstanceState", "", "android.view.View"), 46);
  }

  public static GameExitDialog newInstance(View.OnClickListener clickListener) {
    GameExitDialog fragment = new GameExitDialog();
    fragment.clickListener = clickListener;
    return fragment;
  }

  @Override public void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
  }

  // Builds the content view; invoked through the AspectJ closure from onCreateView.
  static final View createView(GameExitDialog dialog, LayoutInflater inflater, ViewGroup container) {
    dialog.contentView = inflater.inflate(R.layout.dialog_game_exit, container, false);
    dialog.closeButton = dialog.contentView.findViewById(R.id.dialog_game_close);
    dialog.confirmButton = dialog.contentView.findViewById(R.id.dialog_game_confirm);
    dialog.cancelButton = dialog.contentView.findViewById(R.id.dialog_game_cancel);

    // Both buttons share one listener, which receives the clicked view and so must tell confirm
    // from cancel by that view; neither button dismisses the dialog here.
    dialog.cancelButton.setOnClickListener(dialog.clickListener);
    dialog.confirmButton.setOnClickListener(dialog.clickListener);
    dialog.closeButton.setOnClickListener(new CloseClickListener(dialog));
    return dialog.contentView;
  }

  @Nullable @Override public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
      @Nullable Bundle savedInstanceState) {
    try {
      JoinPoint joinPoint = Factory.makeJP(onCreateViewStaticPart, this, this,
          new Object[] {inflater, container, savedInstanceState});
      FragmentAspectj aspectj = FragmentAspectj.aspectOf();
      Object[] closureState = {this, inflater, container, savedInstanceState, joinPoint};
      // The returned view is whatever the aspect's around advice returns; the closure's run
      // ignores its arguments and calls createView with the first three entries of closureState.
      return (View) aspectj.fragmentOnCreateViewMethod(new CreateViewAroundClosure(closureState).linkClosureAndJoinPoint());
    } catch (Throwable th) {
      // Anything thrown, checked or not, propagates unchanged; writing throw before the call lets
      // the catch block end without a return.
      throw rethrow(th);
    }
  }

  @Override public void show(FragmentManager manager, String tag) {
    try {
      // Any exception from the base show is discarded, so a failed show leaves no dialog and
      // raises nothing to the caller.
      super.show(manager, tag);
    } catch (Exception e) {
    }
  }

  @Override public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
  }

  @NonNull @Override public Dialog onCreateDialog(Bundle savedInstanceState) {
    MemoryDialog result =
        new MemoryDialog(getActivity(), R.style.recordShareDialog) {
          @Override public final void onBackPressed() {
            // Back inside the dialog goes to the host activity's own back handling instead of the
            // dialog's default cancel.
            GameExitDialog.this.getActivity().onBackPressed();
          }
        };

    result.markDismissed();
    result.setCanceledOnTouchOutside(true);
    Window window = result.getWindow();
    if (window != null) {
      WindowManager.LayoutParams wlp = window.getAttributes();
      // Screen width, bottom gravity, zero padding and a transparent background make the dialog
      // sit as a sheet along the bottom edge.
      wlp.width = DimenUtils.getScreenWidth();
      window.setAttributes(wlp);
      window.getDecorView().setPaddingRelative(0, 0, 0, 0);
      window.setGravity(Gravity.BOTTOM);
      window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
      window.setWindowAnimations(R.style.bonus_dialog_anim);
    }
    return result;
  }

  @Override public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    // Runs after onCreateDialog, so this layout replaces the screen-width setting made there and
    // the window matches its parent in both directions.
    getDialog().getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
  }

  // Rethrows any throwable without declaring it.
  private static <T extends Throwable> RuntimeException rethrow(Throwable t) throws T {
    throw (T) t;
  }

    static class CloseClickListener implements View.OnClickListener {
       private static final JoinPoint.StaticPart onClickStaticPart;

       final GameExitDialog dialog;

       static {
          Factory factory = new Factory("GameExitDialog.java", CloseClickListener.class);
          onClickStaticPart = factory.makeSJP("method-execution", factory.makeMethodSig("1", "onClick", "com.cmcm.game.match.GameExitDialog$1", "android.view.View", "view", "", "void"), 55);
       }

       CloseClickListener(GameExitDialog GameExitDialog) {
          this.dialog = GameExitDialog;
       }

       @Override
       public void onClick(View view) {
          try {
             JoinPoint joinPoint = Factory.makeJP(onClickStaticPart, this, this, view);
             try {
                // Dismiss runs first; the finally still reports the click to the aspect even when
                // dismiss throws.
                this.dialog.dismiss();
             } finally {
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

    public static class CreateViewAroundClosure extends AroundClosure {
       public CreateViewAroundClosure(Object[] objArr) {
          super(objArr);
       }

       @Override
       public final Object run(Object[] args) {
          // The casts rely on the order in which onCreateView fills closureState: dialog,
          // inflater, container.
          return GameExitDialog.createView((GameExitDialog) this.state[0], (LayoutInflater) this.state[1], (ViewGroup) this.state[2]);
       }
    }
}
