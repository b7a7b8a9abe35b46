/*
 * Shows the share content as a full-width dialog pinned to the bottom by placing a
 * UserShareFragment, marked as coming from the user page, inside the dialog layout. onCreateView
 * and onResume each build an AspectJ join point from the static parts made in the static block and
 * route the call through the FragmentAspectj aspect. The view itself is built in buildDialogView,
 * reached through CreateViewAroundClosure.run. onDismiss hides the activity's loading view and
 * removes the child fragment.
 */
package com.cmcm.cmlive.activity.fragment;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentTransaction;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.cmcm.cmlive.activity.BaseActivity;
import com.live.royal.R;
import com.sensorsdata.analytics.android.runtime.FragmentAspectj;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;
import org.aspectj.runtime.internal.AroundClosure;

public class UserShareDialog extends DialogFragment {
  private static final JoinPoint.StaticPart createViewStaticPart;
  private static final JoinPoint.StaticPart resumeStaticPart;
  UserShareFragment shareFragment;

  static {
    // Each static part describes onCreateView or onResume by name, parameter types, parameter
    // names and return type, so the aspect sees the join points as those methods.
    Factory factory = new Factory("UserShareDialog.java", UserShareDialog.class);
    createViewStaticPart = factory.makeSJP("method-execution",
        factory.makeMethodSig("1", "onCreateView", "com.cmcm.cmlive.activity.fragment.UserShareDialog",
            "android.view.LayoutInflater:android.view.ViewGroup:android.os.Bundle",
            "inflater:container:savedInstanceState", "", "android.view.View"), 34);
    resumeStaticPart = factory.makeSJP("method-execution",
        factory.makeMethodSig("1", "onResume", "com.cmcm.cmlive.activity.fragment.UserShareDialog", "", "", "", "void"), 53);
  }

  @Override
  public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
  }

  @Override
  @Nullable
  public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
    try {
      // The closure holds this dialog, the inflater, container, bundle and join point in that
      // order; run reads index 0 and 1, so the order must stay in step with
      // CreateViewAroundClosure.
      final JoinPoint joinPoint = Factory.makeJP(createViewStaticPart, this, this, new Object[]{inflater, container, savedInstanceState});
      return (View) FragmentAspectj.aspectOf().fragmentOnCreateViewMethod(
          new CreateViewAroundClosure(new Object[]{this, inflater, container, savedInstanceState, joinPoint}).linkClosureAndJoinPoint());
    } catch (Throwable thrown) {
      throw rethrow(thrown);
    }
  }

  static final View buildDialogView(final UserShareDialog ctx, final LayoutInflater i) {
    // requestWindowFeature has to run before the dialog's content is added, so it is called here
    // while the view is being built.
    ctx.getDialog().requestWindowFeature(1);
    final View view = i.inflate(R.layout.dialog_user_share, null);
    view.setPaddingRelative(0, 0, 0, 0);

    ctx.shareFragment = new UserShareFragment();
    ctx.shareFragment.fromType = UserShareFragment.FromType.FROM_USER_PAGE;

    final FragmentTransaction transaction = ctx.getChildFragmentManager().beginTransaction();
    // commitAllowingStateLoss lets the replace go through even after state has been saved; the
    // fragment is placed into user_share_content of the view just inflated.
    transaction.replace(R.id.user_share_content, ctx.shareFragment).commitAllowingStateLoss();

    return view;
  }

  @Override
  public void onDismiss(DialogInterface dialog) {
    super.onDismiss(dialog);

    final Context ctx = getContext();
    // shareFragment is set in buildDialogView, so the removal expects the view to have been built;
    // it is skipped when the context is not a BaseActivity.
    if (ctx != null && ctx instanceof BaseActivity) {
      ((BaseActivity) ctx).hideLoading();
      getChildFragmentManager().beginTransaction().remove(shareFragment).commitAllowingStateLoss();
    }
  }

  @Override
  public void onResume() {
    try {
      final JoinPoint joinPoint = Factory.makeJP(resumeStaticPart, this, this);
      try {
        // super.onResume runs first, and the finally block tells the aspect even if it throws.
        super.onResume();
      } finally {
        FragmentAspectj.aspectOf().onResumeMethod(joinPoint);
      }
    } catch (Throwable thrown) {
      throw rethrow(thrown);
    }
  }

  @Override
  public void onStart() {
    super.onStart();

    // Window attributes are applied in onStart, once the dialog has a window, to pin it to the
    // bottom at full width with the share background.
    final Window window = getDialog().getWindow();
    if (window != null) {
      final WindowManager.LayoutParams params = window.getAttributes();
      params.gravity = Gravity.BOTTOM;
      params.width = WindowManager.LayoutParams.MATCH_PARENT;
      window.setBackgroundDrawableResource(R.drawable.bg_dialog_user_share_mypage);
      window.setAttributes(params);
    }
  }

  // Rethrows any throwable from the aspect calls without declaring it.
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
    throw (T) thrown;
  }

    public static class CreateViewAroundClosure extends AroundClosure {
      public CreateViewAroundClosure(Object[] args) {
        super(args);
      }

      @Override
      public final Object run(Object[] params) {
        Object[] args = this.state;
        return UserShareDialog.buildDialogView((UserShareDialog) args[0], (LayoutInflater) args[1]);
      }
    }
}
