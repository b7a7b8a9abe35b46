/*
 * Binds a social or phone account to the current user and reports progress through the shared
 * callback field. bindAccount chooses a path from the account's snsName. Phone binds check the
 * verify code through the login SDK on a worker thread. The listed third-party platforms call
 * thirdPartyLogin on another worker thread. Email skips SDK authorization. A successful path hands
 * off to SnsBindPresenter.reportBind, which sends the bind to the server and merges the reply into
 * the local SNS table. Subclasses supply startBind, onActivityResult and onBindComplete, and
 * callback must be set before bindAccount is called or nothing happens.
 */
package com.cmcm.user.account.social.presenter;

import android.content.Intent;

import com.alterel.sdk.cmloginsdkjar.CmLoginSdkException;
import com.alterel.sdk.cmloginsdkjar.model.CmRawObject;
import com.alterel.sdk.cmloginsdkjar.sdk.usermanager.UserManagerImpl;
import com.cm.common.common.AsyncActionCallback;
import com.cm.crash.RuntimeCheck;
import com.cm.kinfoc.BaseTracer;
import com.cm.kinfoc.BaseTracerImpl;
import com.cmcm.BloodEyeApplication;
import com.cmcm.user.account.AccountManager;
import com.cmcm.user.account.social.presenter.util.BeanUtil;
import com.cmcm.user.account.social.presenter.util.SocialConst;
import com.cmcm.user.account.social.view.BO.SnsAccountBO;
import com.cmcm.user.login.presenter.util.LoginDataHelper;
import com.torrovex.db.DBInstanceController;

public abstract class IBindPresenter {
    /**
     * Receiver for bind results; bindAccount does nothing while it is null. Codes seen here: 3
     * right after a known platform is accepted, 2 for failures, and whatever reportBind passes on
     * for the server reply.
     */
    public AsyncActionCallback callback;

    public abstract void startBind();

    public abstract void onActivityResult(int requestCode, int resultCode, Intent data);

    public abstract void onBindComplete();

    /**
     * Sends the edit to the server with status "2" and the account's current isShow flag. Unlike
     * unbind, it does not write the local row first, so the table changes only when
     * parseBindResult merges a successful reply.
     */
    public void editAccount(SnsAccountBO bo, AsyncActionCallback callback) {
        SnsBindPresenter.getInstance().editBind(bo.isShow, "2", bo, callback);
    }

    /**
     * Unbinds as the phone unbind page does: the local record gets bindStatus "2" and the server
     * edit is sent with status "2".
     */
    public void unbind(SnsAccountBO bo, AsyncActionCallback callback) {
        // The local row is written before the request, so the table shows status "2" whatever the
        // server edit returns, until a later merge overwrites it.
        bo.bindStatus = "2";
        DBInstanceController.getSnsAcManager().update(BeanUtil.convertToPo(bo));
        SnsBindPresenter.getInstance().editBind(bo.isShow, "2", bo, callback);
    }

    // drops the callback, so a flow that ends later reports to no one
    public void release() {
        callback = null;
    }

    protected void notifyBindFailed(Object obj) {
        // Reads callback once into a local, so a release() between the null check and the call
        // cannot cause a null dereference; with no callback the failure is dropped.
        AsyncActionCallback cb = callback;
        if (cb != null) {
            cb.onResult(2, obj);
        }
    }

    /**
     * 执行绑定操作
     */
    public final void bindAccount(final SnsAccountBO bo, final String verifyCode, final String phone) {
        // With no callback set, all work is skipped, including starting the worker threads.
        if (null != callback) {
            final String bindCode;
            boolean isPhoneBind = false;
            boolean isOtherSns = false;
            // Each third-party platform maps to a fixed code string that is passed to
            // thirdPartyLogin. Matching uses exact equals on displayName, so any other spelling
            // falls to the unknown branch.
            if (bo.snsName.equals(SocialConst.SnsName.Instagram.displayName)) {
                bindCode = "110";
                isOtherSns = true;
            } else if (bo.snsName.equals(SocialConst.SnsName.Twitter.displayName)) {
                bindCode = "164";
                isOtherSns = true;
            } else if (bo.snsName.equals(SocialConst.SnsName.YouTube.displayName)) {
                bindCode = "104";
                isOtherSns = true;
            } else if (bo.snsName.equals(SocialConst.SnsName.Facebook.displayName)) {
                bindCode = "103";
                isOtherSns = true;
            } else if (bo.snsName.equals(SocialConst.SnsName.Phone.displayName)) {
                bindCode = null;
                isPhoneBind = true;
            } else if (bo.snsName.equals("Email")) {
                bindCode = null;
            } else {
                // An unknown platform reports 2 here and nothing else is done.
                callback.onResult(2, null);
                return;
            }
            // Sent on the calling thread before any worker starts, so the receiver sees 3 before
            // any bind result.
            callback.onResult(3, null);
            if (isPhoneBind) {
                // 手机验证码绑定
                new Thread(new Runnable() {

                    @Override
                    public void run() {
                        // Only the main process initialises the SDK session here; if getInitSid
                        // then returns null, no SDK call is made, ret stays -1 and the bind is
                        // reported as failed.
                        if (RuntimeCheck.isMainProcess() && LoginDataHelper.getInstance().needInit()) {
                            LoginDataHelper.getInstance().init();
                        }
                        LoginDataHelper.LoginInfo loginInfo = LoginDataHelper.getInstance().getLoginInfo();
                        // Without login info, an empty uid is sent to cmBindMobile.
                        String uid = loginInfo != null ? loginInfo.accountId : "";
                        LoginDataHelper.LoginInitSid sid = LoginDataHelper.getInstance().getInitSid();
                        int ret = -1;
                        CmRawObject raw = null;
                        try {
                            if (sid != null) {
                                raw = UserManagerImpl.getInstance(BloodEyeApplication.getInstance().getApplicationContext())
                                        .cmBindMobile(sid.loginSid,
                                                sid.loginKey,
                                                uid,
                                                phone,
                                                verifyCode,
                                                LoginDataHelper.getInstance().getCommonParams());
                            }
                            if (null != raw) {
                                // The reply's "ret" may be a String or an Integer; for example "1"
                                // parses to 1 and counts as success. Any other type leaves ret at
                                // -1.
                                Object obj = raw.asMap().get("ret");
                                if (obj instanceof String) {
                                    ret = Integer.parseInt((String) obj);
                                } else if (obj instanceof Integer) {
                                    ret = (Integer) obj;
                                }
                            }
                        } catch (CmLoginSdkException e) {
                            e.printStackTrace();
                            // An exception code of 0 is mapped to -1. The cached sid is cleared
                            // after any SDK error.
                            ret = e.getExceptionRet() == 0 ? -1 : e.getExceptionRet();
                            LoginDataHelper.getInstance().clearInitSid();
                        }

                        if (ret == 1) {

                            try {
                                // A null current account makes copy() throw NullPointerException,
                                // which is caught and reported as a failure carrying the raw
                                // reply.
                                SnsBindPresenter.getInstance().reportBind(
                                        AccountManager.getInstance().getCurrentAccount().copy(),
                                        bo, callback);
                            } catch (NullPointerException e) {
                                notifyBindFailed(raw);
                            }
                        } else {
                            notifyBindFailed(raw);
                        }
                    }
                }, "Thread_IBindPhone").start();

            } else if (isOtherSns) {
                // 第三方平台绑定
                new Thread("Thread_IBindOther") {
                    @Override
                    public void run() {
                        if (RuntimeCheck.isMainProcess() && LoginDataHelper.getInstance().needInit()) {
                            LoginDataHelper.getInstance().init();
                        }
                        // Only a result of 1 counts as success; a missing sid or a null reply
                        // leaves it at -1.
                        int result = -1;
                        LoginDataHelper.LoginInitSid sid = LoginDataHelper.getInstance().getInitSid();
                        CmRawObject raw = null;

                        try {
                            if (sid != null) {
                                raw = UserManagerImpl.getInstance(BloodEyeApplication.getInstance().getApplicationContext())
                                        .thirdPartyLogin(
                                                sid.loginSid,
                                                sid.loginKey,
                                                verifyCode, "", bindCode, true,
                                                LoginDataHelper.getInstance().getExtraInfo(),
                                                LoginDataHelper.getInstance().getCommonParams());
                            }
                            if (null != raw) {
                                result = raw.getRet();
                            }

                        } catch (CmLoginSdkException e) {
                            e.printStackTrace();
                            LoginDataHelper.getInstance().clearInitSid();
                            result = e.getExceptionRet();
                        }

                        if (result == 1) {
                            try {
                                SnsBindPresenter.getInstance().reportBind(
                                        AccountManager.getInstance().getCurrentAccount().copy(),
                                        bo, callback);
                            } catch (NullPointerException e) {
                                notifyBindFailed(null);
                            }
                        } else {
                            notifyBindFailed(null);
                        }

                        // Runs after both success and failure on this worker thread. The phone and
                        // Email paths never call onBindComplete.
                        onBindComplete();
                    }
                }.start();

            } else {
                // 无需调取第三方平台授权的平台
                try {
                    // Email goes straight to the server report on the calling thread; reportBind's
                    // network result reaches callback later.
                    SnsBindPresenter.getInstance().reportBind(
                            AccountManager.getInstance().getCurrentAccount().copy(),
                            bo, callback);
                } catch (NullPointerException e) {
                    callback.onResult(2, null);
                }
            }
        }
    }

    /**
     * Logs one "kewl_connected" event with kid and type1 fields. SnsBindPresenter.reportBind calls
     * it with type 1 after a successful report.
     */
    public static void reportConnected(int kid, int type) {

        BaseTracer tracer = new BaseTracerImpl("kewl_connected");
        tracer.set("kid", (int) kid);
        tracer.set("type1", (int) type);
        tracer.report();
    }


}
