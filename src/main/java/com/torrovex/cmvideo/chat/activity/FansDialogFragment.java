/*
 * Shows a full-width dialog anchored to the bottom of the screen that hosts a fan-group info
 * fragment for a group id and an anchor id. newInstance stores the two ids on the instance.
 * onCreateView hands a CreateViewAroundClosure to the analytics aspect, and the closure's run
 * calls configureView, which inflates the layout and styles the dialog window. Once the view
 * exists, onViewCreated places the child fragment through the child fragment manager. onDismiss
 * passes dismissal on to an optional listener after the superclass has handled it.
 */
package com.torrovex.cmvideo.chat.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.cmcm.live.utils.DimenUtils;
import com.cmcm.user.fansgroup.FansGroupInfoFragment;
import com.cmcm.view.RTLDialogFragment;
import com.live.royal.R;
import com.sensorsdata.analytics.android.runtime.FragmentAspectj;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;
import org.aspectj.runtime.internal.AroundClosure;

public class FansDialogFragment extends RTLDialogFragment {

    private Context context;
    private View rootView;
    private String groupId;
    private String anchorId;
    private DialogInterface.OnDismissListener dismissListener;

    /**
     * Sets the group and anchor ids directly on the new instance; onViewCreated later passes them
     * to the hosted fragment.
     */
    public static FansDialogFragment newInstance(String groupId, String anchorId) {
        FansDialogFragment fragment = new FansDialogFragment();
        fragment.groupId = groupId;
        fragment.anchorId = anchorId;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // View creation is routed through the analytics aspect
        try {
            // Builds a join point for this execution that carries the three arguments, so the
            // aspect can see them.
            JoinPoint point = Factory.makeJP(methodExecutionPoint, this, this, new Object[]{inflater, container, savedInstanceState});
            // The closure's state array holds the fragment, the three arguments and the join
            // point, in that order; run reads only indices 0 to 2.
            return (View) FragmentAspectj.aspectOf().fragmentOnCreateViewMethod(
                    new CreateViewAroundClosure(new Object[]{this, inflater, container, savedInstanceState, point}).linkClosureAndJoinPoint()
            );
        } catch (Throwable throwable) {
            // Whatever the aspect throws, checked throwables included, is rethrown unchanged
            // through sneakyThrow, because onCreateView declares no checked exceptions.
            throw sneakyThrow(throwable);
        }
    }

    /**
     * Static description of onCreateView's execution, built once in the static initializer below
     * and reused on every call.
     */
    private static final JoinPoint.StaticPart methodExecutionPoint;

    static {
        Factory factory = new Factory("FansDialogFragment.java", FansDialogFragment.class);
        // The signature lists the declaring type, the parameter types and names separated by
        // colons, and the return type, matching onCreateView above.
        methodExecutionPoint = factory.makeSJP("method-execution", factory.makeMethodSig("1", "onCreateView", "com.torrovex.cmvideo.chat.activity.FansDialogFragment", "android.view.LayoutInflater:android.view.ViewGroup:android.os.Bundle", "inflater:container:savedInstanceState", "", "android.view.View"), 41);
    }

    /**
     * Does the actual view creation: inflates the layout without attaching it to the container,
     * then styles the dialog window through getDialog(), so the dialog must already exist when
     * this runs.
     */
    static final View configureView(FansDialogFragment fragment, LayoutInflater inflater, ViewGroup container) {
        fragment.context = fragment.getContext();
        fragment.rootView = inflater.inflate(R.layout.fragment_dialog_fans, container, false);
        fragment.getDialog().setCanceledOnTouchOutside(true);
        // requestWindowFeature has to come before the dialog's content view is set, because the
        // platform rejects it once content has been added; doing it during view creation meets
        // that order.
        fragment.getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        Window window = fragment.getDialog().getWindow();
        // Zero decor padding together with a screen-wide width lets the dialog span the screen
        // edge to edge.
        window.getDecorView().setPaddingRelative(0, 0, 0, 0);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = DimenUtils.getScreenWidth();
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        // The changed attributes are written back, because editing the LayoutParams object alone
        // does not resize the window.
        window.setAttributes(lp);
        window.setWindowAnimations(R.style.recharge_dialog_anim);
        // Bottom gravity and a transparent window background make the dialog sit on the bottom
        // edge with only the layout's own background showing.
        window.setGravity(Gravity.BOTTOM);
        window.setBackgroundDrawableResource(com.torrovex.cmvideo.chat.R.drawable.transparent_drawable);
        return fragment.rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Returns without adding the child fragment when the host activity is missing, finishing
        // or destroyed, or when this fragment is no longer added.
        if (getActivity() == null || getActivity().isFinishing() || getActivity().isDestroyed() || !isAdded()) {
            return;
        }
        FansGroupInfoFragment fansGroupInfoFragment = FansGroupInfoFragment.Companion.newInstance(groupId, anchorId, false, 104);
        FragmentManager fm = getChildFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        // replace removes any child already in the container; commitAllowingStateLoss lets the
        // commit go through even after state has been saved, at the cost of that transaction not
        // being restored.
        transaction.replace(R.id.fragment_container, fansGroupInfoFragment);
        transaction.addToBackStack(null);
        transaction.commitAllowingStateLoss();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // The superclass runs first, then the listener receives the same dialog; a null listener
        // is skipped.
        super.onDismiss(dialog);
        if (dismissListener != null) {
            dismissListener.onDismiss(dialog);
        }
    }

    // Rethrows any throwable without declaring it
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased, so the original throwable is thrown as it is; the
        // RuntimeException return type only lets callers write throw sneakyThrow(...).
        throw (T) thrown;
    }

    /**
     * Closure passed to the aspect; its state array carries the fragment and the arguments of
     * onCreateView.
     */
    public static class CreateViewAroundClosure extends AroundClosure {
        public CreateViewAroundClosure(Object[] args) {
            super(args);
        }

        @Override
        public final Object run(Object[] args) {
            // Ignores the args parameter and reads the captured state; savedInstanceState at index
            // 3 and the join point at index 4 are not passed on.
            return FansDialogFragment.configureView((FansDialogFragment) this.state[0], (LayoutInflater) this.state[1], (ViewGroup) this.state[2]);
        }
    }
}
