/*
 * Drives a third-party login from an activity: startLogin picks or reuses a runner for the
 * requested type, shows a loading view and hands the runner a shared callback. The runner reports
 * back through that weakly held callback, which maps action ids to main-thread work: 3 shows
 * loading, 1 queues a success message, 4 only sets a static flag, and any other id queues a
 * failure message. The handler then hides loading and either forwards to the success transfer or
 * shows an error toast with a feedback link and restores the session. The canLogin flag blocks a
 * second start until a result arrives or the activity resumes.
 */
package com.cmcm.user.login.view.activity;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.View;

import com.alterel.sdk.cmloginsdkjar.model.CmRawObject;
import com.cm.common.common.AsyncActionCallback;
import com.cmcm.live.utils.Commons;
import com.cmcm.user.ToastManager;
import com.cmcm.user.account.AccountManager;
import com.cmcm.user.login.presenter.AbstractLoginRunner;
import com.cmcm.user.login.presenter.LoginTransferUtil;
import com.cmcm.user.login.presenter.instagram.InstagramUtil;
import com.live.royal.R;

import java.lang.ref.WeakReference;

/**
 * UI。用于展示第三方登录的UI
 */

public abstract class AbstractThirdLoginAct extends LoginBaseAct {
    /**
     * Kept across calls so a repeated login of the same type reuses the runner; it also receives
     * forwarded activity results.
     */
    protected AbstractLoginRunner loginRunner;
    /**
     * Re-entry guard: cleared when a login starts, and set again on success, on failure and in
     * onResume, but not on action ids 3 or 4.
     */
    protected boolean canLogin = true;
    protected long lastActionTime;
    protected boolean dialogShowing = false;
    /**
     * Created once per activity and passed to every runner, so every result routes back through
     * the weak reference below.
     */
    private AsyncActionCallback callback = new WeakActionCallback(this);

    private static boolean resultReceived = false;

    /**
     * Bound to the looper of the thread that constructs the activity, so what 1 and 2 run there;
     * messages that arrive after the activity is finishing or destroyed are dropped.
     */
    private Handler handler = new Handler() {
        @Override
        public final void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg == null || isFinishing() || isDestroyed()) {
                return;
            }
            switch (msg.what) {
                case 1:
                    hideLoading();

                    LoginTransferUtil.onLoginSuccess(AbstractThirdLoginAct.this, AbstractThirdLoginAct.this.loginFrom);
                    break;
                case 2:
                    hideLoading();
                    // Picks the error code shown in the toast (log) and the feedback text
                    // (logReason) from the message object. Later type checks override earlier
                    // ones. Examples: an Integer 7 gives "7" for both, an exception gives
                    // "exception" with its toString as the reason, and a null object leaves log
                    // empty, so the toast shows "00000" with an empty reason.
                    String log = "";
                    String logReason;
                    if (msg.obj != null && msg.obj instanceof Exception) {
                        log = "exception";
                        logReason = msg.obj.toString();
                    } else {
                        logReason = "";
                    }
                    if (msg.obj != null && msg.obj instanceof Integer) {
                        log = msg.obj.toString();
                        logReason = log;
                    }
                    if (msg.obj != null && msg.obj instanceof String) {
                        log = msg.obj.toString();
                        logReason = log;
                    }
                    // A raw SDK result is reported as "00002 " followed by getRet(); if getRet
                    // throws, the earlier values stay.
                    if (msg.obj != null && msg.obj instanceof CmRawObject) {
                        try {
                            log = "00002" + " "
                                    + ((CmRawObject) msg.obj).getRet();
                            logReason = log;
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    // Copied into a final local so the click listener below can read it.
                    final String feedbackReason = logReason;
                    SpannableStringBuilder cmLoginFailed = ToastManager.buildErrorMessage(TextUtils.isEmpty(log) ? "00000" : log, getString(R.string.log_failed));
                    ToastManager.getInstance().show(AbstractThirdLoginAct.this, cmLoginFailed, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Commons.showFeedback(AbstractThirdLoginAct.this, 1, feedbackReason);
                        }
                    });
                    // 登录不成功则还原当前登录用户信息
                    AbstractLoginRunner.restoreSession(AbstractThirdLoginAct.this);
                    break;
            }
        }
    };


    /**
     * Static and holding only a weak reference, so a pending runner callback does not keep a
     * closed activity alive; results for a collected, finishing or destroyed activity are ignored.
     */
    static final class WeakActionCallback implements AsyncActionCallback {
        public WeakReference<AbstractThirdLoginAct> activityRef;

        public WeakActionCallback(AbstractThirdLoginAct activity) {
            this.activityRef = new WeakReference<>(activity);
        }

        @Override
        public final void onResult(int actionId, Object obj) {
            if (activityRef == null) {
                return;
            }
            final AbstractThirdLoginAct activity = activityRef.get();
            if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
                return;
            }
            Handler handler = activity.handler;
            // Action 3 only posts showLoading. Action 1 and the catch-all failure branch re-enable
            // login before queuing message 1 or 2 with obj attached.
            if (actionId == 3) {
                handler.post(new Runnable() {
                    @Override
                    public final void run() {
                        activity.showLoading();
                    }
                });
            } else if (actionId == 1) {
                activity.canLogin = true;
                // 构造消息，发送给主线程，只有主线程能更改UI
                Message message = handler.obtainMessage(1);
                message.obj = obj;
                handler.sendMessage(message);
            } else if (actionId == 4) {
                resultReceived = true;

            } else {
                activity.canLogin = true;

                Message message = handler.obtainMessage();
                message.what = 2;
                message.obj = obj;
                handler.sendMessage(message);
            }

        }
    }

    @Override
    public void onResume() {
        super.onResume();
        canLogin = true;
    }

    /**
     * 开始登录
     *
     * @param loginType
     */
    public final void startLogin(int loginType) {
        // Ignores calls while a login is in progress, or when ensureNetwork returns false.
        if (!canLogin) {
            return;
        }
        if (!ensureNetwork()) {
            return;
        }
        canLogin = false;

        // A runner of another type is given init(this) and dropped, so that createRunner builds a
        // fresh one; a runner of the same type is reused.
        if (loginRunner != null && loginRunner.getLoginType().type != loginType) {
            loginRunner.init(this);
            loginRunner = null;
        }
        if (loginRunner == null) {//创建登录对象
            loginRunner = AbstractLoginRunner.createRunner(loginType);
        }

        showLoading();

        // Passes the activity, copy() of the current account, the shared callback and false to the
        // runner.
        loginRunner.recordStartTime(this, AccountManager.getInstance().getCurrentAccount().copy(), callback, false);

        // 105: Instagram 登录
        if (loginType == 105) {
            loginRunner.setDialogStateListener(new InstagramUtil.OnDialogStateListener() {
                @Override
                public void onDialogShown() {
                    dialogShowing = true;
                }

                @Override
                public void onDialogDismissed() {
                    dialogShowing = false;
                }
            });
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards every result to the current runner, if there is one.
        if (loginRunner != null) {
            loginRunner.onActivityResult(requestCode, resultCode, data);
        }
    }
}
