/*
 * Runs when the user confirms leaving a group. It asks the GroupPresenter singleton to delete the
 * signed-in user, taken from AccountManager at click time, from the group named by the captured
 * GroupDetailBo. The result arrives in a callback that holds this listener to reach the bo and
 * adapter, and the click is then sent to the analytics aspect.
 */
package com.cmcm.letter.view.adapter;

import android.content.DialogInterface;

import com.cmcm.letter.Presenter.GroupPresenter;
import com.cmcm.letter.view.BO.GroupDetailBo;
import com.cmcm.user.account.AccountManager;
import com.sensorsdata.analytics.android.runtime.DialogOnClickAspectj;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.Conversions;
import org.aspectj.runtime.reflect.Factory;

class GroupInfoAdapterQuitConfirmClickListener implements DialogInterface.OnClickListener {
    private static final JoinPoint.StaticPart staticPart;
    final GroupInfoAdapter adapter;
    final GroupDetailBo bo;

    static {
        Factory factory = new Factory("GroupInfoAdapter.java", GroupInfoAdapterQuitConfirmClickListener.class);
        staticPart = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "onClick", "com.cmcm.letter.view.adapter.GroupInfoAdapter$10", "android.content.DialogInterface:int", "dialog:which", "", "void"), 699);
    }

    GroupInfoAdapterQuitConfirmClickListener(GroupInfoAdapter adapter, GroupDetailBo bo) {
        this.adapter = adapter;
        this.bo = bo;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        JoinPoint point = Factory.makeJP(staticPart, this, this, dialog, Conversions.intObject(which));

        try {
            // Quitting is done as a member removal with the current user's own id. The callback,
            // not this method, updates the UI.
            GroupPresenter.getInstance().deleteMember(this.bo.userInfo.userId, AccountManager.getInstance().getUserId(), new GroupInfoAdapterQuitGroupCallback(this));
        } finally {
            DialogOnClickAspectj.aspectOf().onClickAOP(point);
        }

    }

}
