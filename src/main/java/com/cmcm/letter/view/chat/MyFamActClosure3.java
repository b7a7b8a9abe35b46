/*
 * Handles the result of an asynchronous group-quota purchase for the activity it is built with.
 * Each result is posted to that activity's mainHandler, which hides the loading indicator first.
 * Code 1 opens the group invite screen sized from the activity's quota and lowers the cached gold
 * balance. Code 2 reads a GrpBuyQuotaBO and picks a toast, a follow-up call or a recharge dialog
 * from its maxQuota value. Any other code does nothing beyond hiding the loader.
 */
package com.cmcm.letter.view.chat;

import android.content.DialogInterface;

import com.cm.common.common.AsyncActionCallback;
import com.cmcm.letter.view.BO.GroupDetailBo;
import com.cmcm.letter.view.BO.GrpBuyQuotaBO;
import com.cmcm.letter.view.activity.GroupInviteActivity;
import com.cmcm.user.account.AccountManager;
import com.cmcm.user.ad.view.dialog.RechargeDialogFragment;
import com.live.royal.R;

final class MyFamActClosure3 implements AsyncActionCallback {
    /**
     * Activity whose handler, quota, state flag and recharge dialog field this callback reads and
     * writes.
     */
    final MyFamAct act;

    MyFamActClosure3(MyFamAct activity) {
        this.act = activity;
    }

    @Override
    public final void onResult(final int resultcode, final Object result) {
        // Posting keeps every UI call below on the handler's thread, whatever thread delivered the
        // result.
        this.act.mainHandler.post(new Runnable() {
            @Override
            public final void run() {
                MyFamActClosure3.this.act.hideLoading();
                if (resultcode == 1) {
                    GroupDetailBo groupDetailBo = new GroupDetailBo();
                    // The member limit comes from the activity's cached mQuota.buyCount, not from
                    // the result object.
                    groupDetailBo.memberLimit = MyFamActClosure3.this.act.mQuota.buyCount;
                    GroupInviteActivity.launch(MyFamActClosure3.this.act, groupDetailBo);
                    // Only the locally cached balance is lowered, by a fixed 2000. For example,
                    // 5000 gold becomes 3000.
                    AccountManager.getInstance().updateGold(AccountManager.getInstance().getCurrentAccount().gold - 2000);
                } else if (resultcode == 2) {
                    // The instanceof test is also false for null, so either case ends with the
                    // server_exception toast.
                    if (result == null || !(result instanceof GrpBuyQuotaBO)) {
                        MyFamAct.showToastMessage(MyFamActClosure3.this.act.getString(R.string.server_exception));
                        return;
                    }
                    // Here maxQuota is read as a status code, not as a quota.
                    switch (((GrpBuyQuotaBO) result).maxQuota) {
                        case 231:
                            MyFamActClosure3.this.act.onReplay2();
                            return;
                        case 452:
                            // The message is formatted with the activity's mQuota.totalLimit.
                            MyFamAct.showToastMessage(MyFamActClosure3.this.act.getString(R.string.err_reach_grp_limit, new Object[]{Integer.valueOf(MyFamActClosure3.this.act.mQuota.totalLimit)}));
                            return;
                        case 453:
                            MyFamAct.showToastMessage(MyFamActClosure3.this.act.getString(R.string.chat_gift_send_no_money));
                            // FragmentManager throws if a dialog is shown after state is saved, so
                            // the recharge dialog is skipped then and only the toast appears.
                            if (!MyFamActClosure3.this.act.stateSaved) {
                                MyFamActClosure3.this.act.rechargeDialog = RechargeDialogFragment.newInstance(0, "群组扩充");
                                MyFamActClosure3.this.act.rechargeDialog.onDismissListener = new DialogInterface.OnDismissListener() {
                                    @Override
                                    public final void onDismiss(DialogInterface dialog) {
                                        // Clearing the field on dismiss keeps rechargeDialog
                                        // non-null only while the dialog is showing.
                                        MyFamActClosure3.this.act.rechargeDialog = null;
                                    }
                                };
                                MyFamActClosure3.this.act.rechargeDialog.show(MyFamActClosure3.this.act.getSupportFragmentManager(), "MyFamAct");
                                return;
                            }
                            return;
                        case 454:
                            MyFamAct.showToastMessage(MyFamActClosure3.this.act.getString(R.string.err_refund_coin));
                            return;
                        case 455:
                            // The message is formatted with the required level from mQuota.level.
                            MyFamAct.showToastMessage(MyFamActClosure3.this.act.getString(R.string.err_lack_level, new Object[]{Integer.valueOf(MyFamActClosure3.this.act.mQuota.level)}));
                            return;
                        default:
                            MyFamAct.showToastMessage(MyFamActClosure3.this.act.getString(R.string.server_exception));
                            return;
                    }
                }
            }
        });
    }
}
