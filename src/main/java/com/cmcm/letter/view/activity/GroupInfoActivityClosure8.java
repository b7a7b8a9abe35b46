package com.cmcm.letter.view.activity;

import com.cm.common.common.AsyncActionCallback;
import com.cm.kinfoc.base.InfocUtil;
import com.cmcm.cmlive.activity.NetVideoStatUtils;
import com.cmcm.letter.Presenter.GroupPresenter;
import com.cmcm.user.account.AccountManager;
import com.cmcm.user.dialog.ReportDialog;
import com.live.royal.R;

/**
 * Callback for the report dialog on the group info screen. When the dialog returns success, the
 * complaint is filed and, in most cases, a private report is also sent.
 */
final class GroupInfoActivityClosure8 implements AsyncActionCallback {
    final GroupInfoActivity activity;

    GroupInfoActivityClosure8(GroupInfoActivity paramGroupInfoActivity) {
        this.activity = paramGroupInfoActivity;
    }

    @Override
    public final void onResult(int paramInt, Object paramObject) {
        if (paramInt == 1) {
            // On success the result object is taken to be the report text. A non-String value
            // would throw ClassCastException here.
            String paramObject2 = (String) paramObject;
            GroupPresenter.getInstance();
            // The complaint result arrives off the main thread, so the toast is posted through the
            // activity's handler. Only a success code of 1 shows it.
            GroupPresenter.complainGroup(this.activity.groupId, paramObject2, new AsyncActionCallback() {
                @Override
                public final void onResult(int paramInt, Object paramObject) {
                    if (paramInt == 1) {
                        GroupInfoActivityClosure8.this.activity.mainHandler.post(new Runnable() {
                            @Override
                            public final void run() {
                                GroupInfoActivity.showToastRes(R.string.report_submit);
                            }
                        });
                    }
                }
            });
            // Text matched by containsKingdomText is filed only as a complaint. No private report
            // and no stat event follow.
            if (ReportDialog.containsKingdomText(paramObject2)) {
                return;
            }
            NetVideoStatUtils.sendPrivateReport(AccountManager.getInstance().getUserId(), this.activity.groupId, 2, paramObject2, this.activity.reportImgUrls, this.activity.reportVideoUrls, this.activity.reportTextUrls, new AsyncActionCallback() {
                @Override
                public final void onResult(int paramInt, Object paramObject) {
                    // Records the outcome of the private report. The last argument is 2 on success
                    // and 1 on any other code.
                    if (paramInt == 1) {
                        InfocUtil.report(11, 2, 2);
                        return;
                    }
                    InfocUtil.report(11, 2, 1);
                }
            });
        }
    }
}
