/*
 * Process-wide holder for the latest login-check result. requestLoginStatus sends a
 * CheckLoginStatusMessage; its callback moves to the main thread, stores a successful Result in
 * the public result field and posts it on the default EventBus. getAgreement and getAgreementUrl
 * read that field and return fixed fallbacks until a result arrives.
 */
package com.cmcm.user.login.model;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.cm.common.common.AsyncActionCallback;
import com.cm.common.http.HttpManager;
import com.cmcm.cmlive.activity.dialog.PolicyInfoDialog;
import com.cmcm.live.utils.Commons;

import de.greenrobot.event.EventBus;

/**
 * 检测地区登录策略类，单例
 */
public class LoginCheckHelper {
    private static LoginCheckHelper instance;

    private LoginCheckHelper() {}

    /**
     * Bound to the main looper, so result is written and the event is posted on the UI thread
     * whichever thread the HTTP callback runs on.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    /**
     * 获取单例方法
     */
    public static LoginCheckHelper getInstance() {
        if (instance == null) {
            synchronized (LoginCheckHelper.class) {
                if (instance == null) {
                    instance = new LoginCheckHelper();
                }
            }
        }
        return instance;
    }

    /**
     * 请求登录变化列表
     */
    public final void requestLoginStatus() {
        // 网络请求
        CheckLoginStatusMessage checkLoginStatusMessage = new CheckLoginStatusMessage(new AsyncActionCallback() {
            @Override
            public final void onResult(final int resultCode, final Object data) {
                handler.post(new Runnable() {
                    @Override
                    public final void run() {
                        // Failures and wrong payload types leave any earlier result untouched and
                        // post no event.
                        if (resultCode == 1
                                && data != null
                                && data instanceof CheckLoginStatusMessage.Result) {
                            result = (CheckLoginStatusMessage.Result) data;
                            EventBus.getDefault().post(data);
                        }
                    }
                });
            }
        });
        HttpManager.getInstance().send(checkLoginStatusMessage);
    }

    /**
     * Null until the first successful check; every reader must handle that case.
     */
    public CheckLoginStatusMessage.Result result;

    /**
     * 获取协议标记，没有检测结果时返回 10001
     */
    public final int getAgreement() {
        if (result == null) {
            return 10001;
        } else {
            return result.agreement;
        }
    }

    /**
     * 获取协议链接，没有时返回默认链接
     */
    public final String getAgreementUrl() {
        if (result == null || TextUtils.isEmpty(result.agreementLink)) {
            return PolicyInfoDialog.policyUrl;
        }
        // The user-info string is appended after a "?", so agreementLink is expected to carry no
        // query string of its own.
        return result.agreementLink + "?" + Commons.getUserInfoString();
    }
}
