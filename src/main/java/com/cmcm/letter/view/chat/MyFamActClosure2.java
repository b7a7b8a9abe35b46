package com.cmcm.letter.view.chat;

import com.cm.common.common.AsyncActionCallback;
import com.cm.kinfoc.BaseTracer;
import com.cm.kinfoc.BaseTracerImpl;
import com.cmcm.letter.view.BO.MyFamInfo;
import com.cmcm.user.account.AccountManager;
import com.live.royal.R;

/**
 * Callback for a single family action on one MyFamInfo row; all work after the result is moved
 * onto the activity's main handler.
 */
final class MyFamActClosure2 implements AsyncActionCallback {
    final MyFamAct act;
    final MyFamInfo info;

    MyFamActClosure2(MyFamAct activity, MyFamInfo myFamInfo) {
        this.act = activity;
        this.info = myFamInfo;
    }

    @Override
    public final void onResult(final int resultcode, final Object result) {
        // onResult may arrive off the UI thread, so loading state, adapter and toasts are only
        // touched inside the posted runnable.
        this.act.mainHandler.post(new Runnable() {
            @Override
            public final void run() {
                // The loading indicator is hidden first so it clears on every result code,
                // including unknown ones.
                MyFamActClosure2.this.act.hideLoading();
                if (resultcode == 1) {
                    MyFamAct.access$7800(MyFamActClosure2.this.act, (String) result);
                    // Each success costs one free chance; the adapter flag is then recomputed so
                    // it shows none once the count reaches zero.
                    MyFamActClosure2.this.act.mQuota.freeCount = MyFamActClosure2.this.act.mQuota.freeCount - 1;
                    MyFamActClosure2.this.act.mAdapter.hasFreeChance = MyFamActClosure2.this.act.mQuota.freeCount > 0;
                    MyFamActClosure2.this.act.mAdapter.notifyDataSetChanged();
                    BaseTracer tracer = new BaseTracerImpl("kewl_anchor_fam").putString("userid2", AccountManager.getInstance().getUserId());
                    tracer.put("logs", 2);
                    tracer.putString("famid", MyFamActClosure2.this.info.group.userInfo.userId).report();
                } else if (resultcode == 8) {
                    MyFamAct.showToastRes(R.string.group_no_owner);
                } else if (resultcode == 5) {
                    // Hiding the row before the refresh keeps it from being acted on again after
                    // the limit was reported.
                    MyFamActClosure2.this.info.visible = false;
                    MyFamActClosure2.this.act.mAdapter.notifyDataSetChanged();
                    MyFamAct.showToastMessage(MyFamActClosure2.this.act.getString(R.string.fam_max_reach));
                } else if (resultcode == 4) {
                    MyFamAct.showToastRes(R.string.group_no_free_chance);
                } else {
                    MyFamAct.showToastRes(R.string.network_unstable);
                }
            }
        });
    }
}
