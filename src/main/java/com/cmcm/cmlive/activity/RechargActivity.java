/*
 * Hosts the recharge flow. onCreate reads the launch source values, builds a LiveRechargeManager
 * with rechargeListener, loads the intent into the manager's UI data and starts it. The manager
 * then calls the listener to swap fragments into R.id.content and to toggle the loading view.
 * Static helpers build the launch intents. finish() always reports RESULT_OK with action
 * "action_pay", and onDestroy clears the manager's handler messages and references.
 */
package com.cmcm.cmlive.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.cmcm.BloodEyeApplication;
import com.cmcm.cmlive.activity.fragment.RechargeFragment;
import com.cmcm.cmlive.activity.fragment.WebViewFragment;
import com.cmcm.cmlive.activity.fragment.WebViewFragmentEventCallback;
import com.cmcm.util.UaHelper;
import com.torrovex.money.LiveRechargeManager;
import com.live.royal.R;

public class RechargActivity extends BaseActivity {
    private View loadingView;

    private LiveRechargeManager rechargeManager;

    /**
     * Read from the "source" extra; stays 0 when the intent is null.
     */
    public int rechargeSource;
    private short sensorSource;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recharge);
        loadingView = findViewById(R.id.recharge_loading);

        Intent intent = getIntent();
        if (intent != null) {
            // Missing extras default to source 1 and sensor source 0.
            int source = intent.getIntExtra("source", 1);
            short s = intent.getShortExtra("sensor_source_key", (short) 0);
            sensorSource = s;
            rechargeSource = source;
        }

        // rechargeListener is a field initializer, so it already exists when the manager is
        // constructed here.
        rechargeManager = new LiveRechargeManager(rechargeListener, false, getIntent());
        rechargeManager.setPageState(rechargeSource, sensorSource);
        rechargeManager.uiDataContext.load(intent);
        // Fall back to the default source type
        if (rechargeManager.uiDataContext.srcType <= 0) {
            rechargeManager.uiDataContext.srcType = 3001;
        }
        rechargeManager.startRecharge();

        // Sets a default result, but finish() overwrites it with RESULT_OK, so any exit that goes
        // through finish() reports OK.
        setResult(Activity.RESULT_CANCELED);
        BloodEyeApplication.getInstance().getApplicationContext();
        UaHelper.getInstance().reportEvent("enter_recharge_page");
    }

   private LiveRechargeManager.RechargeListener rechargeListener = new LiveRechargeManager.RechargeListener() {
        @Override
        public boolean isReady() {
            return true;
        }

        @Override
        public void showWebFragment(WebViewFragment f) {
            final RechargActivity activity = RechargActivity.this;
            // Ignores a null fragment and any call that arrives after the activity began finishing
            // or was destroyed, so no transaction is committed on a dead activity.
            if (f == null || activity.isFinishing() || activity.isDestroyed() || activity.destroyed) {
                return;
            }
            if (f instanceof WebViewFragment) {
                ((WebViewFragment) f).closeCallback = new WebViewFragmentEventCallback() {
                    @Override
                    public void onClose() {
                        activity.finish();
                    }
                };
            }
            FragmentManager fm = getSupportFragmentManager();
            FragmentTransaction ft = fm.beginTransaction();
            // Web pages replace the content without a back-stack entry, whereas recharge fragments
            // are added to the back stack so onBackPressed can pop them.
            ft.replace(R.id.content, f);
            // Allowing state loss lets a callback that arrives after the state was saved still
            // commit instead of throwing.
            ft.commitAllowingStateLoss();
        }

        @Override
        public void showRechargeFragment(RechargeFragment f) {
            FragmentManager fm = getSupportFragmentManager();
            FragmentTransaction ft = fm.beginTransaction();
            ft.replace(R.id.content, f);
            ft.addToBackStack(null);
            ft.commitAllowingStateLoss();
        }

        @Override
        public void showLoading(boolean show) {
            if (loadingView == null) {
                return;
            }
            if (show) {
                loadingView.setVisibility(View.VISIBLE);
            } else {
                loadingView.setVisibility(View.GONE);
            }
        }

       @Override
       public boolean shouldShowClose() {
           return true;
       }
   };

    /**
     * Builds an intent with source 5 and a byte page-from value of 0. The caller's "from" becomes
     * srcType, and the launch time is stored in milliseconds.
     */
    public static Intent createIntent(Context context, int from, String srcName) {
        Intent intent = BaseActivity.createIntentWithPageFrom(context, RechargActivity.class, (byte) 0);
        intent.putExtra("source", 5);
        intent.putExtra("launchBeginTime", System.currentTimeMillis());
        intent.putExtra("srcType", from);
        intent.putExtra("srcName", srcName);
        return intent;
    }

    /**
     * Same extras as startRechargeForSource, but with source fixed to 1, a sensor source added and
     * srcName null. A negative requestCode starts the activity without expecting a result.
     */
    public static void startRecharge(Activity activity, int requestCode, short sensorSource, int srcType) {
        Intent intent = new Intent(activity, RechargActivity.class);
        intent.putExtra("extra_override_pending_transition_oncreate", false);
        intent.putExtra("source", 1);
        intent.putExtra("sensor_source_key", sensorSource);
        intent.putExtra("launchBeginTime", System.currentTimeMillis());
        intent.putExtra("srcType", srcType);
        intent.putExtra("srcName", (String) null);
        if (requestCode < 0) {
            // No request code
            activity.startActivity(intent);
        } else {
            activity.startActivityForResult(intent, requestCode);
        }
    }

    public static void startRechargeForSource(Activity activity, int requestCode, int source, int srcType, String srcName) {
        Intent intent = new Intent(activity, RechargActivity.class);
        intent.putExtra("extra_override_pending_transition_oncreate", false);
        intent.putExtra("source", source);
        intent.putExtra("launchBeginTime", System.currentTimeMillis());
        intent.putExtra("srcType", srcType);
        intent.putExtra("srcName", srcName);

        if (requestCode < 0) {
            // No request code
            activity.startActivity(intent);
        } else {
            activity.startActivityForResult(intent, requestCode);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The support library encodes a fragment's request index in the upper 16 bits and routes
        // those results itself. Only plain activity-level codes are forwarded to the manager's
        // recharge fragment.
        if ((requestCode >> 16) != 0) {
            return;
        }
        if (rechargeManager != null && rechargeManager.rechargeFragment != null) {
            rechargeManager.rechargeFragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void finish() {
        // Every finish, including the back-key and web-close paths, returns RESULT_OK with this
        // action.
        Intent result = new Intent();
        result.setAction("action_pay");
        setResult(Activity.RESULT_OK, result);

        super.finish();
    }

    @Override
    public void onBackPressed() {
        // While a recharge is in progress, back clears the flag and pops the back stack to the
        // previous fragment instead of leaving the screen.
        if (rechargeManager != null && rechargeManager.rechargeInProgress) {
            rechargeManager.rechargeInProgress = false;
            getSupportFragmentManager().popBackStack();
        } else {
            finish();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        // Removing all pending handler messages stops the manager's queued work from touching this
        // activity after destruction.
        super.onDestroy();
        if (rechargeManager != null) {
            if (rechargeManager.uiHandler != null) {
                rechargeManager.uiHandler.removeCallbacksAndMessages(null);
                rechargeManager.uiHandler = null;
            }
            if (rechargeManager.intent != null) {
                rechargeManager.intent = null;
            }
            rechargeManager = null;
        }
    }

    public interface PageListener {
        boolean canGoBack();

        void onPageShown();

        void onPageHidden();
    }
}
