/*
 * Runs when the user confirms dismissing a group. It asks the GroupPresenter singleton to dismiss
 * the group whose id comes from the captured GroupDetailBo, then reports the click to the
 * analytics aspect. The callback gets this listener so it can later reach the same bo and adapter.
 */
package com.cmcm.letter.view.adapter;

import android.content.DialogInterface;

import com.cmcm.letter.Presenter.GroupPresenter;
import com.cmcm.letter.view.BO.GroupDetailBo;
import com.sensorsdata.analytics.android.runtime.DialogOnClickAspectj;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.Conversions;
import org.aspectj.runtime.reflect.Factory;

class GroupInfoAdapterDismissConfirmClickListener implements DialogInterface.OnClickListener {
    private static final JoinPoint.StaticPart staticPart;
    final GroupInfoAdapter adapter;
    /**
     * Captured at construction. Its userInfo must be set before a click, or the dismiss call
     * throws.
     */
    final GroupDetailBo bo;

    static {
        Factory factory = new Factory("GroupInfoAdapter.java", GroupInfoAdapterDismissConfirmClickListener.class);
        staticPart = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "onClick", "com.cmcm.letter.view.adapter.GroupInfoAdapter$8", "android.content.DialogInterface:int", "dialog:which", "", "void"), 669);
    }

    GroupInfoAdapterDismissConfirmClickListener(GroupInfoAdapter adapter, GroupDetailBo bo) {
        this.adapter = adapter;
        this.bo = bo;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        JoinPoint point = Factory.makeJP(staticPart, this, this, dialog, Conversions.intObject(which));

        try {
            GroupPresenter.getInstance().dismissGroup(this.bo.userInfo.userId, new GroupInfoAdapterDismissGroupCallback(this));
        } finally {
            // This is in finally so the click is tracked even if the dismiss request throws.
            DialogOnClickAspectj.aspectOf().onClickAOP(point);
        }

    }

}
