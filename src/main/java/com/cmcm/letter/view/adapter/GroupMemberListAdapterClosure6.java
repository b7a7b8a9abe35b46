package com.cmcm.letter.view.adapter;

import android.content.DialogInterface;

import com.cmcm.letter.data.UserInfo;
import com.sensorsdata.analytics.android.runtime.DialogOnClickAspectj;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.Conversions;
import org.aspectj.runtime.reflect.Factory;

/**
 * Dialog button listener that asks the adapter to act on one member, then reports the click to the
 * analytics aspect.
 */
class GroupMemberListAdapterClosure6 implements DialogInterface.OnClickListener {
    // Join point handed to the analytics click aspect.
    private static final JoinPoint.StaticPart ON_CLICK_STATIC_PART;
    final GroupMemberListAdapter adapter;
    final UserInfo userInfo;

    static {
        Factory factory;
        // Built once per class; the signature and position describe the listener method for the
        // aspect and must match its parameters.
        ON_CLICK_STATIC_PART = (factory = new Factory("GroupMemberListAdapter.java", GroupMemberListAdapterClosure6.class))
                .makeSJP("method-execution",
                factory.makeMethodSig("1", "onClick", "com.cmcm.letter.view.adapter.GroupMemberListAdapter$6",
                "android.content.DialogInterface:int", "dialog:which", "", "void"), 496);
    }

    GroupMemberListAdapterClosure6(GroupMemberListAdapter groupMemberListAdapter, UserInfo userInfo) {
        this.adapter = groupMemberListAdapter;
        this.userInfo = userInfo;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        try {
            JoinPoint point = Factory.makeJP(ON_CLICK_STATIC_PART, this, this, dialog, Conversions.intObject(which));
            try {
                // The aspect call sits in finally so the click is still reported when this call
                // throws.
                this.adapter.removeMember(this.userInfo);
            } finally {
                DialogOnClickAspectj.aspectOf().onClickAOP(point);
            }
        } catch (Throwable thrown) {
            // Checked throwables from the aspect pass through unchanged instead of being wrapped.
            throw rethrow(thrown);
        }
    }

    // Rethrows any throwable without declaring it.
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
