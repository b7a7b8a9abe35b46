/*
 * Listens for the cancel choice in GroupInfoAdapter's group-dismiss dialog. It leaves the group
 * untouched and only hands the click to the Sensors Analytics dialog aspect as a join point.
 */
package com.cmcm.letter.view.adapter;

import android.content.DialogInterface;

import com.sensorsdata.analytics.android.runtime.DialogOnClickAspectj;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.Conversions;
import org.aspectj.runtime.reflect.Factory;

class GroupInfoAdapterDismissCancelClickListener implements DialogInterface.OnClickListener {
    private static final JoinPoint.StaticPart staticPart;
    final GroupInfoAdapter adapter;

    static {
        Factory factory = new Factory("GroupInfoAdapter.java", GroupInfoAdapterDismissCancelClickListener.class);
        staticPart = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "onClick", "com.cmcm.letter.view.adapter.GroupInfoAdapter$7", "android.content.DialogInterface:int", "dialog:which", "", "void"), 664);
    }

    GroupInfoAdapterDismissCancelClickListener(GroupInfoAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The int button index is boxed so it fits the join point's Object argument list after the
        // dialog. This listener fills both the this and the target slots.
        JoinPoint point = Factory.makeJP(staticPart, this, this, dialog, Conversions.intObject(which));
        DialogOnClickAspectj.aspectOf().onClickAOP(point);
    }
}
