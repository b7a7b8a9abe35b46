/*
 * Confirms making a group the user's main group. The click sends a setMainGroup request for the
 * adapter's group and the current account, then reports the click to the analytics aspect. The
 * request's callback posts its work to the adapter's handler, where success applies the change
 * through GroupInfoAdapter and result code 8 shows an error dialog built from an Integer in the
 * data.
 */
package com.cmcm.letter.view.adapter;

import android.content.DialogInterface;

import com.cm.common.common.AsyncActionCallback;
import com.cmcm.BloodEyeApplication;
import com.cmcm.letter.Presenter.GroupPresenter;
import com.cmcm.user.account.AccountManager;
import com.live.royal.R;
import com.sensorsdata.analytics.android.runtime.DialogOnClickAspectj;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.Conversions;
import org.aspectj.runtime.reflect.Factory;

class GroupInfoAdapterSetMainGroupClickListener implements DialogInterface.OnClickListener {
    private static final JoinPoint.StaticPart staticPart;
    final GroupInfoAdapter adapter;

    static {
        Factory factory = new Factory("GroupInfoAdapter.java", GroupInfoAdapterSetMainGroupClickListener.class);
        staticPart = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "onClick", "com.cmcm.letter.view.adapter.GroupInfoAdapter$6", "android.content.DialogInterface:int", "dialog:which", "", "void"), 586);
    }

    GroupInfoAdapterSetMainGroupClickListener(GroupInfoAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        JoinPoint point = Factory.makeJP(staticPart, this, this, dialog, Conversions.intObject(which));

        try {
            // The account is read at click time. getCurrentAccount must return non-null, or this
            // throws before the request is sent, though the click is still tracked.
            GroupPresenter.getInstance().setMainGroup(this.adapter.groupDetail.userInfo.userId, AccountManager.getInstance().getCurrentAccount().userId, new AsyncActionCallback() {
                @Override
                public final void onResult(final int resultCode, final Object data) {
                    // Result handling is moved onto the handler's thread, so the adapter and
                    // dialog are touched there rather than on whichever thread delivers the
                    // callback.
                    GroupInfoAdapterSetMainGroupClickListener.this.adapter.handler.post(new Runnable() {
                        @Override
                        public final void run() {
                            if (resultCode == 1) {
                                GroupInfoAdapter.applyMainGroupChange(GroupInfoAdapterSetMainGroupClickListener.this.adapter);
                            } else if (resultCode == 8) {
                                Object value = data;
                                // With code 8, a non-Integer or null payload is dropped silently,
                                // and codes other than 1 and 8 are ignored too. For data 5 the tip
                                // string is formatted with "5".
                                if (value instanceof Integer) {
                                    int errorValue = (Integer) value;
                                    String tip = BloodEyeApplication.getInstance().getString(R.string.family_task_change_main_error_tip, new Object[]{String.valueOf(errorValue)});
                                    GroupInfoAdapter.showMessageDialog(GroupInfoAdapterSetMainGroupClickListener.this.adapter, tip);
                                }
                            }

                        }
                    });
                }
            });
        } finally {
            DialogOnClickAspectj.aspectOf().onClickAOP(point);
        }

    }
}
