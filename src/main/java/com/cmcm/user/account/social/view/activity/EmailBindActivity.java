/*
 * Runs a two-step email binding screen: an address-entry fragment is shown in R.id.email_bind_frm
 * and, when signalled, is swapped for a verification-code fragment in the same container. Both
 * fragments report through the single statusCallback, and its BindStatus value decides whether to
 * show or hide the warning tip, change page, or close the screen. A full success sets result code
 * 3 with a "result" extra of "ok" before finishing, and start() opens the screen for a result with
 * request code 3.
 */
package com.cmcm.user.account.social.view.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.cmcm.cmlive.activity.BaseActivity;
import com.cmcm.user.account.social.view.ui.EmailBindInputemailFrg;
import com.cmcm.user.account.social.view.ui.EmailBindVerifiCodeFrg;
import com.cmcm.user.account.social.view.ui.EmailBindWarningTipView;
import com.live.royal.R;

public class EmailBindActivity extends BaseActivity {
    private EmailBindWarningTipView warningTipView = null;

    public String email = "";
    InputMethodManager         inputMethodManager;

    /**
     * Events the fragments send to statusCallback, each handled by the switch below; E_NOT_SEND is
     * shown with the no_result text.
     */
    public enum BindStatus {
        E_FORMAT_ERROR,
        E_VERIFICODE_ERROR,
        E_DELET_ALL,
        E_INPUT_CHANGE,
        E_NOT_SEND,
        E_OPENVERIFI_PAGE,
        E_BIND_ERROR,
        E_ALL_SUCCESS, E_GET_GOLD_ERROR
    }

    public interface OnBindBtnStatusCall {
        void onStatusChanged(BindStatus status);
    }

    /**
     * Every fragment this activity creates gets this same instance, so both pages drive one tip
     * view and one set of page changes; it relies on warningTipView, which is set only in
     * onCreate.
     */
    private OnBindBtnStatusCall statusCallback = new OnBindBtnStatusCall() {

        @Override
        public final void onStatusChanged(EmailBindActivity.BindStatus status) {
            switch (status) {
                case E_FORMAT_ERROR:
                    warningTipView.setVisibility(View.VISIBLE);
                    warningTipView.showTip(getString(R.string.account_password_layout_error_account));
                    break;
                case E_VERIFICODE_ERROR:
                    warningTipView.setVisibility(View.VISIBLE);
                    warningTipView.showTip(getString(R.string.email_bind_checkcode_error));
                    break;
                case E_DELET_ALL:
                case E_INPUT_CHANGE:
                    // Typing in or clearing the input removes any tip left by an earlier error.
                    warningTipView.hideWithAnimation();
                    break;
                case E_OPENVERIFI_PAGE:
                    // A new code fragment is built each time and replaces the address page without
                    // a back-stack entry, so pressing back does not return to the address page by
                    // itself.
                    EmailBindVerifiCodeFrg verifiFrg = new EmailBindVerifiCodeFrg();
                    verifiFrg.bindStatusCall = statusCallback;
                    FragmentManager fragmentManager = getSupportFragmentManager();
                    FragmentTransaction transaction = fragmentManager.beginTransaction();
                    transaction.replace(R.id.email_bind_frm, verifiFrg);
                    // commitAllowingStateLoss does not throw if the activity state was already
                    // saved, but the change may then be lost when the activity is restored.
                    transaction.commitAllowingStateLoss();
                    break;
                case E_NOT_SEND:
                    warningTipView.setVisibility(View.VISIBLE);
                    warningTipView.showTip(getString(R.string.no_result));
                    break;
                case E_BIND_ERROR:
                    warningTipView.setVisibility(View.VISIBLE);
                    warningTipView.showTip(getString(R.string.emial_bind_error));
                    break;
                case E_ALL_SUCCESS:
                    Intent inte = new Intent();
                    inte.putExtra("result", "ok");
                    setResult(3, inte);
                    // falls through: the activity is closed in both cases
                case E_GET_GOLD_ERROR:
                    finishWithBackwardTransition();
                    break;
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_email_bind);
        // Must be found before the first fragment is added below, because statusCallback shows and
        // hides this view.
        warningTipView = (EmailBindWarningTipView) findViewById(R.id.email_bind_warning);
        inputMethodManager = (InputMethodManager) EmailBindActivity.this.getSystemService(Context.INPUT_METHOD_SERVICE);
        EmailBindInputemailFrg emailFrg = new EmailBindInputemailFrg();
        emailFrg.statusCallback = statusCallback;
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.replace(R.id.email_bind_frm, emailFrg);
        transaction.commitAllowingStateLoss();

    }

    /**
     * Leaves the bind screen (back on the address page).
     */
    public final void goBack() {
        finishWithBackwardTransition();
    }

    /**
     * Back on the code page: shows the address page again.
     */
    public final void backToStart() {
        // A fresh address fragment replaces the code page, and it needs statusCallback set again
        // because each fragment instance holds its own reference.
        EmailBindInputemailFrg emailFrg = new EmailBindInputemailFrg();
        emailFrg.statusCallback = statusCallback;
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.email_bind_frm, emailFrg);
        transaction.commitAllowingStateLoss();
    }

    public static void start(Activity activity) {
        if (activity == null) {
            return;
        }
        Intent intent = new Intent(activity, EmailBindActivity.class);
        // Request code 3 is the same number as the result code set on E_ALL_SUCCESS; a null
        // activity starts nothing.
        activity.startActivityForResult(intent, 3);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Activity.onTouchEvent only receives touches that no view consumed, so a press on empty
        // space hides the soft keyboard of the focused view; with no focus or window token there
        // is nothing to hide.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            if (this.getCurrentFocus() != null && this.getCurrentFocus().getWindowToken() != null) {
                inputMethodManager.hideSoftInputFromWindow(this.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }
        return super.onTouchEvent(event);
    }
}
