package com.cmcm.letter.view.fragment;

import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.cmcm.letter.view.activity.GroupInviteActivity;
import com.sensorsdata.analytics.android.runtime.ViewOnClickListenerAspectj;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

/**
 * Opens search on the host activity when the content view is tapped; needs activity, which is null
 * if followType was absent.
 */
class InviteMemberFragment$3 implements View.OnClickListener {
    private static final JoinPoint.StaticPart onClickJoinPoint;
    final InviteMemberFragment fragment;

    static {
        Factory factory = new Factory("InviteMemberFragment.java", InviteMemberFragment$3.class);
        onClickJoinPoint = factory.makeSJP("method-execution", factory.makeMethodSig("1", "onClick", "com.cmcm.letter.view.fragment.InviteMemberFragment$3", "android.view.View", "v", "", "void"), 118);
    }

    InviteMemberFragment$3(InviteMemberFragment inviteMemberFragment) {
        this.fragment = inviteMemberFragment;
    }

    @Override
    public void onClick(View view) {
        try {
            // The join point is built before the body so the analytics aspect in finally records
            // the click even if the body throws.
            JoinPoint joinPoint = Factory.makeJP(onClickJoinPoint, this, this, view);
            try {
                // Switch the invite screen into search mode and show the keyboard
                GroupInviteActivity activity = this.fragment.activity;
                activity.searchInput.setVisibility(View.VISIBLE);
                // Old results are cleared before the search layout is shown, so stale matches are
                // never visible.
                activity.searchAdapter.clear();
                activity.contentLayout.setVisibility(View.GONE);
                activity.searchLayout.setVisibility(View.VISIBLE);
                // Focus goes to the input before the keyboard toggles, so typing lands in the
                // search field.
                activity.searchInput.requestFocus();
                ((InputMethodManager) activity.getSystemService("input_method")).toggleSoftInput(0, 2);
            } finally {
                ViewOnClickListenerAspectj.aspectOf().onViewClickAOP(joinPoint);
            }
        } catch (Throwable throwable) {
            // Rethrown unchanged, so checked exceptions escape without being declared.
            throw rethrow(throwable);
        }
    }

    // Rethrows any throwable without declaring it
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
