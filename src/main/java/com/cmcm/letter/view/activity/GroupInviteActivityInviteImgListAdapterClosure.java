package com.cmcm.letter.view.activity;

import android.view.View;

import com.cmcm.letter.data.UserInfo;
import com.sensorsdata.analytics.android.runtime.ViewOnClickListenerAspectj;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

/**
 * Click listener for the invite image list; it reports every click through the Sensors Data
 * aspect, including clicks on a null view or clicks that throw.
 */
class GroupInviteActivityInviteImgListAdapterClosure implements View.OnClickListener {
    private static final JoinPoint.StaticPart ON_CLICK_STATIC_PART;
    final GroupInviteActivity.InviteImgListAdapter adapter;

    static {
        Factory factory = new Factory("GroupInviteActivity.java", GroupInviteActivityInviteImgListAdapterClosure.class);
        ON_CLICK_STATIC_PART = factory.makeSJP("method-execution", factory.makeMethodSig("1", "onClick", "com.cmcm.letter.view.activity.GroupInviteActivity$InviteImgListAdapter$1", "android.view.View", "v", "", "void"), 566);
    }

    GroupInviteActivityInviteImgListAdapterClosure(GroupInviteActivity.InviteImgListAdapter inviteImgListAdapter) {
        this.adapter = inviteImgListAdapter;
    }

    @Override
    public void onClick(View view) {
        JoinPoint joinPoint = Factory.makeJP(ON_CLICK_STATIC_PART, this, this, view);
        if (view != null) {
            try {
                Object tag = view.getTag();
                // Only views tagged with a UserInfo are handled; any other tag, or no tag, is
                // ignored but still reported.
                if (tag != null && (tag instanceof UserInfo)) {
                    GroupInviteActivity.InviteImgListAdapter.access$5100(this.adapter, (UserInfo) tag);
                }
            } catch (Throwable th) {
                // The click is reported before rethrowing, so a failing handler is still counted
                // once.
                ViewOnClickListenerAspectj.aspectOf().onViewClickAOP(joinPoint);
                throw th;
            }
        }
        ViewOnClickListenerAspectj.aspectOf().onViewClickAOP(joinPoint);
    }
}
