/*
 * Serves as the cancel button of the quit-group dialog in GroupInfoAdapter. Membership does not
 * change, and the click goes only to the Sensors Analytics dialog aspect as a join point.
 */
package com.cmcm.letter.view.adapter;

import android.content.DialogInterface;

import com.sensorsdata.analytics.android.runtime.DialogOnClickAspectj;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.Conversions;
import org.aspectj.runtime.reflect.Factory;

class GroupInfoAdapterQuitCancelClickListener implements DialogInterface.OnClickListener {
    private static final JoinPoint.StaticPart staticPart;
    final GroupInfoAdapter adapter;

    static {
        Factory factory = new Factory("GroupInfoAdapter.java", GroupInfoAdapterQuitCancelClickListener.class);
        // The static part is shared by all instances. Only the join point made in each onClick
        // differs, holding this listener, the dialog and the boxed which.
        staticPart = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "onClick", "com.cmcm.letter.view.adapter.GroupInfoAdapter$9", "android.content.DialogInterface:int", "dialog:which", "", "void"), 694);
    }

    GroupInfoAdapterQuitCancelClickListener(GroupInfoAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        JoinPoint point = Factory.makeJP(staticPart, this, this, dialog, Conversions.intObject(which));
        DialogOnClickAspectj.aspectOf().onClickAOP(point);
    }
}
