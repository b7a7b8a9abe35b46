package com.cmcm.user;

import com.cm.common.common.AsyncActionCallback;
import com.cm.common.util.ToastUtils;
import com.cm.kinfoc.BaseTracer;
import com.cm.kinfoc.BaseTracerImpl;
import com.cmcm.BloodEyeApplication;
import com.cmcm.cmlive.activity.NetVideoStatUtils;
import com.cmcm.notification.NotificationFollowFra;
import com.cmcm.user.account.AccountManager;
import com.cmcm.user.dialog.DialogSdkUtil;
import com.cmcm.user.dialog.ReportDialog;
import com.cmcm.util.CMSVideoShotUploader;
import com.live.royal.R;

import de.greenrobot.event.EventBus;

/**
 * Handles the choice from the profile "more" menu. pushOpen is the push state captured when the
 * menu was built.
 */
final class AnchorActMoreMenuCallback implements AsyncActionCallback {
    final AnchorAct activity;
    final boolean pushOpen;

    AnchorActMoreMenuCallback(final AnchorAct activity, final boolean pushOpen) {
        this.activity = activity;
        this.pushOpen = pushOpen;
    }

    @Override
    public final void onResult(final int n, final Object o) {
        if (n == 1) {
            // The payload must be an Integer naming the option: 1, 2 or 3. Any other value is
            // ignored.
            switch ((Integer)o) {
                case 1: {
                    // Option 1 is traced with kid 1, but only while the activity is still alive.
                    if (!this.activity.isFinishing() && !this.activity.isDestroyed()) {
                        final BaseTracer tracer = new BaseTracerImpl("kewl_pmore_c");
                        tracer.put("kid", 1);
                        tracer.report();
                        AnchorAct.showBlockadeDialog(this.activity, false, false, 1);
                        break;
                    }
                    break;
                }
                case 2: {
                    final BaseTracer tracer = new BaseTracerImpl("kewl_pmore_c");
                    tracer.put("kid", 2);
                    tracer.report();
                    // Option 2 opens a report dialog. When the user submits, it sends feedback
                    // with type 6 and the reason text, then uploads a video shot for the reported
                    // user.
                    final ReportDialog reportDialog = ReportDialog.newInstance(this.activity,
                            DialogSdkUtil.REASON_LANGUAGE, false,
                            new AsyncActionCallback() {
                        @Override
                        public final void onResult(final int resultType, final Object data) {
                            if (resultType == 1) {
                                final String e = AccountManager.getInstance().getUserId();
                                final String userId = activity.accountInfo.userId;
                                final String s = (String)data;
                                NetVideoStatUtils.sendVideoFeedback("", e, userId, 6, s,
                                        new AsyncActionCallback() {
                                    @Override
                                    public final void onResult(final int resultType, final Object data) {
                                        // The toast is shown only when the feedback is sent
                                        // successfully; failures are not shown.
                                        if (resultType == 1) {
                                            activity.mainHandler.post(new Runnable() {
                                                @Override
                                                public final void run() {
                                                    AnchorAct.showToastRes(R.string.report_submit);
                                                }
                                            });
                                        }

                                    }
                                });
                                CMSVideoShotUploader.reportVideoShot(activity.accountInfo.userId, s);

                            }

                        }
                    });
                    reportDialog.show();
                    break;
                }
                case 3: {
                    // If push was on, the user is removed from the blacklist to re-enable push;
                    // otherwise the user is added to it. saveNotifyBlacklist is called after the blacklist
                    // change in both branches.
                    if (pushOpen) {
                        this.activity.blacklist.remove(this.activity.accountInfo.userId);
                        AnchorAct.saveNotifyBlacklist(this.activity);
                        ToastUtils.showResId(BloodEyeApplication.getInstance().getApplicationContext(), R.string.open_live_push_swith_success, 0);
                    }
                    else if (!pushOpen) {
                        this.activity.blacklist.add(this.activity.accountInfo.userId);
                        AnchorAct.saveNotifyBlacklist(this.activity);
                        ToastUtils.showResId(BloodEyeApplication.getInstance().getApplicationContext(), R.string.close_live_push_swith_success, 0);
                        // A PushInfo event is posted only when push is turned off.
                        EventBus.getDefault().post(new NotificationFollowFra.PushInfo(this.activity.accountInfo.userId));
                    }
                    break;
                }
            }
        }

    }
}
