package com.cmcm.user.login.view.activity;

import android.content.Intent;
import android.os.Bundle;

import com.cmcm.cmlive.activity.BaseActivity;
import com.cmcm.qiyu.QiyuService;

/**
 * Base of the sign-in screens: it keeps where the sign-in was started from (the intent extra
 * LOGIN_PARAM_FROM, passed on to the next screen) and the time of the last action, which the
 * screens use to guard against repeated taps and to measure each step. A failed sign-in can
 * offer the customer-service dialog.
 */
public class LoginBaseAct extends BaseActivity {
    public int loginFrom;
    public long elapsedTime;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        loadPageFrom();
        super.onCreate(savedInstanceState);
    }

    @Override
    protected boolean loadPageFrom() {
        boolean loaded = super.loadPageFrom();
        Intent intent = getIntent();
        if (intent != null) {
            this.loginFrom = intent.getIntExtra("LOGIN_PARAM_FROM", 0);
        }
        return loaded;
    }

    /**
     * Offers the customer-service dialog after a failed sign-in; page and type tell the service
     * where and how the sign-in failed.
     */
    public final void showLoginDialog(int page, int type) {
        if (isFinishing()) {
            return;
        }
        QiyuService.showQiyuDialog(this, page, type);
    }
}
