/*
 * Base screen class that ties each activity's lifecycle to shared app-wide bookkeeping and delayed
 * background work. Lifecycle callbacks report to ApplicationDelegate.getCommonInfo(): created and
 * destroyed with pageFrom, a paused-then-resumed pair in onStart, stopped in onStop, and a finish
 * record from finalize. onStart registers a home-key receiver and a screen receiver, which
 * onDestroy or a home or recent-apps broadcast unregisters; while registered, they flush the
 * KInfocClient batch when this is the top activity. Subclasses opt into delayed hooks through
 * shouldRunStartupTask and shouldRunResumeTask, and share helpers for the soft keyboard, a lazily
 * created loading dialog and RTL-aware slide transitions.
 */
package com.cmcm.cmlive.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.cm.common.runtime.ApplicationDelegate;
import com.cm.common.util.BackgroundThread;
import com.cm.common.util.NetworkUtil;
import com.cm.common.util.ToastUtils;
import com.cm.kinfoc.KInfocClient;
import com.cm.kinfoc.base.DualTracerImpl;
import com.cmcm.live.utils.CommonsSDK;
import com.cmcm.livesdk.R;
import com.cmcm.user.login.view.util.LoadingDlgManager;
import com.cmcm.util.BugReportUtil;
import com.cmcm.util.IStartup;
import com.cmcm.util.LanguageUtil;
import com.cmcm.util.StartupController;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.ralviria.recordlib.service.util.LogHelper;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class BaseActivity extends AppCompatActivity implements IAsyncInitListener, IStartup {
    static final String TAG = BaseActivity.class.getName();
    /**
     * Sum of start-to-stop spans in milliseconds, added to in onStop.
     */
    protected long totalForegroundTime;
    public boolean destroyed = false;
    /** Started and not yet stopped. */
    public boolean isForeground;
    public long elapsedTime;
    public byte pageFrom;
    public boolean isTouching = false;
    /**
     * When true, a touch-down outside every view in notHideSoftInputViews hides the keyboard.
     */
    public boolean hideInputOnTouchOutside = false;
    /**
     * Views exempt from hideInputOnTouchOutside; duplicates are refused and the list is cleared in
     * onDestroy.
     */
    private List<View> notHideSoftInputViews = new ArrayList();
    private ScreenReceiver screenReceiver;
    private boolean screenReceiverRegistered;
    /**
     * Set in onStart, not onResume, so onStop measures the whole started span.
     */
    private long resumeTimeMillis;
    private StartupController startupController;
    private LoadingDlgManager loadingDlgManager;
    private Rect tempRect = new Rect();
    public Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * True between onSaveInstanceState and the next onResume; onBackPressed skips the framework
     * back handling while it is set.
     */
    public boolean stateSaved = false;
    /**
     * Makes the 5-second onDelayedInit post happen once per instance, not on every resume.
     */
    private boolean delayedTaskPosted = false;
    /**
     * Set before super.onDestroy, whereas destroyed is set only after the destroy report, so code
     * running during teardown can tell the two phases apart.
     */
    public boolean destroyStarted = false;
    private final BroadcastReceiver homeKeyReceiver = new HomeKeyReceiver();
    /**
     * Guards against registering the home-key receiver twice; onFallback clears it.
     */
    private boolean homeKeyRegistered = false;

    public BaseActivity() {
        this.screenReceiverRegistered = false;
    }

    public final Handler getMainHandler() {
        return this.mainHandler;
    }

    /**
     * Same as createIntentWithPageFrom with page origin 0.
     */
    public static final Intent createIntent(Context context, Class<? extends BaseActivity> cls) {
        return createIntentWithPageFrom(context, cls, (byte) 0);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        this.stateSaved = true;
        // Removing the fragment state key keeps fragments from being restored out of this bundle;
        // an empty tag, returned when the reflective lookup fails, leaves the bundle as saved.
        String fragmentsTag = getFragmentsTag();
        if (!TextUtils.isEmpty(fragmentsTag)) {
            outState.remove(fragmentsTag);
        }
    }

    /**
     * Fills pageFrom from the "extra_pagefrom" byte, default 0, and returns false only when there
     * is no intent. onCreate does not call it, so the created report uses whatever pageFrom holds
     * at that point.
     */
    protected boolean loadPageFrom() {
        Intent intent = getIntent();
        if (intent == null) {
            return false;
        }
        this.pageFrom = intent.getByteExtra("extra_pagefrom", (byte) 0);
        return true;
    }

    public static final Intent createIntentWithPageFrom(Context context, Class<? extends BaseActivity> cls, byte b) {
        Intent intent = new Intent(context, cls);
        // The byte written below is what loadPageFrom reads back under the same key; only a
        // non-Activity context gets the extra launch flag.
        if (!(context instanceof Activity)) {
            intent.addFlags(268435456);
        }
        intent.putExtra("extra_pagefrom", b);
        return intent;
    }

    @Override
    protected void attachBaseContext(Context context) {
        super.attachBaseContext(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Starts timing the launch under the class's simple name; onFocusStateChanged ends it when
        // the window gains focus.
        this.startupController = new StartupController(getClass().getSimpleName(), "", true);
        // Transitions are chosen before super.onCreate. With no intent or no extras,
        // shouldOverrideTransitionOnCreate defaults to true, so onReplay runs; the left and right
        // extras each select onReplay2, the top extra a slide from the top.
        if (shouldOverrideTransitionOnCreate()) {
            onReplay();
        }
        if (shouldOverrideTransitionLeft()) {
            onReplay2();
        }
        if (shouldOverrideTransitionTop()) {
            overridePendingTransition(R.anim.slide_top_in, R.anim.slide_left_out);
        }
        if (getIntent() == null ? false : getIntent().getBooleanExtra("extra_override_pending_transition_oncreate_right", false)) {
            onReplay2();
        }
        super.onCreate(savedInstanceState);
        LogHelper.d("BaseActivity", getClass().getName() + "-- onCreate");
        ApplicationDelegate.getCommonInfo().onActivityCreated(this, this.pageFrom);
        // The startup task runs 1000 ms later through BackgroundThread and reaches onDelayedLoad
        // only if the activity still exists and is neither finishing nor destroyed.
        if (shouldRunStartupTask()) {
            BackgroundThread.postDelayed(new WeakActivityTask(this, TaskType.STARTUP), 1000);
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle state) {
        super.onRestoreInstanceState(state);
    }

    @Override
    public void onStart() {
        super.onStart();
        this.resumeTimeMillis = System.currentTimeMillis();
        this.isForeground = true;
        // The entry report (onActivityPaused) reads the foreground count before this activity
        // is counted as started (state 2, onActivityResumed).
        ApplicationDelegate.getCommonInfo().onActivityPaused(this);
        ApplicationDelegate.getCommonInfo().onActivityResumed(this);
        new StringBuilder(" registerHomeKeyListener mIsRegistered= ").append(this.homeKeyRegistered);
        // Registration happens once per start cycle; the flag is set even when registerReceiver
        // throws, so a later unregister attempt may fail, and that failure is swallowed.
        if (!this.homeKeyRegistered) {
            try {
                registerReceiver(this.homeKeyReceiver, new IntentFilter("android.intent.action.CLOSE_SYSTEM_DIALOGS"));
            } catch (Exception e) {
            }
            this.homeKeyRegistered = true;
        }
        // Listens for screen off, screen on and user present; ScreenReceiver maps the first two to
        // handleScreenOff and onScreenOn.
        if (!this.screenReceiverRegistered) {
            try {
                this.screenReceiver = new ScreenReceiver();
                IntentFilter filter = new IntentFilter();
                filter.addAction("android.intent.action.SCREEN_OFF");
                filter.addAction("android.intent.action.SCREEN_ON");
                filter.addAction("android.intent.action.USER_PRESENT");
                registerReceiver(this.screenReceiver, filter);
            } catch (Exception e2) {
                e2.printStackTrace();
            }
            this.screenReceiverRegistered = true;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Saving state is over once resumed, so back presses use the framework path again.
        this.stateSaved = false;
        // onDelayedInit runs on the main thread 5 seconds after the first resume only; its return
        // value is ignored, and onDestroy drops the post if it is still pending.
        if (!this.delayedTaskPosted) {
            this.mainHandler.postDelayed(new Runnable() {
                @Override
                public final void run() {
                    BaseActivity.this.onDelayedInit();
                }
            }, 5 * 1000);
            this.delayedTaskPosted = true;
        }
        // Unlike the init post, the resume task is posted on every resume, 3 seconds later, when a
        // subclass opts in.
        if (shouldRunResumeTask()) {
            BackgroundThread.postDelayed(new WeakActivityTask(this, TaskType.RESUME), 3 * 1000);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Example: onStart at 10,000 ms and onStop at 13,500 ms add 3,500 ms to the total.
        this.totalForegroundTime += System.currentTimeMillis() - this.resumeTimeMillis;
        this.isForeground = false;
        ApplicationDelegate.getCommonInfo().onActivityStopped(this);
    }

    @Override
    public void onDestroy() {
        this.destroyStarted = true;
        super.onDestroy();
        LogHelper.d("BaseActivity", getClass().getName() + "-- onDestroy");
        ApplicationDelegate.getCommonInfo().onActivityDestroyed(this, this.pageFrom);
        this.destroyed = true;
        // Unregisters the home-key receiver, then the screen receiver.
        onFallback();
        onFirstLoad();
        // Calls the input method manager's windowDismissed by reflection with this window's token;
        // any failure, including the method being absent, is silently ignored.
        Object inputMethodManager = getSystemService(Context.INPUT_METHOD_SERVICE);
        invokeDeclaredMethod(inputMethodManager, "windowDismissed", new TypedObject(getWindow().getDecorView().getWindowToken(), IBinder.class));
        new TypedObject(null, View.class);
        this.notHideSoftInputViews.clear();
        // Drops every pending post on the main handler, including a not-yet-run onDelayedInit.
        this.mainHandler.removeCallbacksAndMessages(null);
    }

    public final boolean showSoftInput2(View view) {
        // A null view only changes the window's soft input mode and reports true; otherwise the
        // view takes focus first so the keyboard has a target, and the manager's result is
        // returned.
        if (view == null) {
            getWindow().setSoftInputMode(4);
            return true;
        }
        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService("input_method");
        if (inputMethodManager == null) {
            return false;
        }
        view.requestFocus();
        return inputMethodManager.showSoftInput(view, 0);
    }

    /**
     * Returns false when nothing has focus or the service is missing; otherwise the manager's own
     * result for the focused window.
     */
    public final boolean hideSoftInput() {
        View currentFocus = getCurrentFocus();
        if (currentFocus == null) {
            return false;
        }
        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (inputMethodManager == null) {
            return false;
        }
        return inputMethodManager.hideSoftInputFromWindow(currentFocus.getWindowToken(), 0);
    }

    /**
     * A finishing activity returns false without a toast; with no network the error toast is shown
     * and false returned.
     */
    public final boolean ensureNetwork() {
        if (isFinishing()) {
            return false;
        }
        if (NetworkUtil.isNetworkAvailable(this)) {
            return true;
        }
        showToastMessage(getString(R.string.message_for_network_error));
        return false;
    }

    public static void showToastRes(int resource) {
        ToastUtils.showResId(ApplicationDelegate.getApplication(), resource, 0);
    }

    public static void showToastMessage(CharSequence text) {
        ToastUtils.show(ApplicationDelegate.getApplication(), text, 0);
    }

    public final boolean wasDestroyed() {
        return this.destroyed;
    }

    /**
     * Creates the dialog manager on first use via onClose; returns false without showing anything
     * when a loading dialog is already up.
     */
    public final boolean showLoading() {
        int msgResId = R.string.photostrim_tag_str_loading;
        onClose();
        if (this.loadingDlgManager.isLoading) {
            return false;
        }
        this.loadingDlgManager.showStringRes(msgResId);
        return true;
    }

    /** The loading dialog, for callers that show progress around a task. */
    public final void showProgress() {
        showLoading();
    }

    public final void hideProgress() {
        hideLoading();
    }

    protected final boolean isLoadingShowing() {
        return this.loadingDlgManager != null && this.loadingDlgManager.isLoading;
    }

    /**
     * Returns false when no dialog manager was ever created or no dialog is showing; true only
     * when it hid one.
     */
    public final boolean hideLoading() {
        if (this.loadingDlgManager == null) {
            return false;
        }
        onClose();
        if (!this.loadingDlgManager.isLoading) {
            return false;
        }
        this.loadingDlgManager.hide();
        return true;
    }

    /**
     * Lazily creates the loading dialog manager shared by showLoading and hideLoading; later calls
     * keep the same one.
     */
    private final void onClose() {
        if (this.loadingDlgManager == null) {
            this.loadingDlgManager = new LoadingDlgManager(this);
        }
    }

    @Override
    public void onBackPressed() {
        // The framework back handling runs only when state has not been saved; either way the
        // activity finishes with the backward slide.
        if (!this.stateSaved) {
            super.onBackPressed();
        }
        finishWithBackwardTransition();
    }

    public final void finishWithForwardTransition() {
        finish();
        overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
        // With the left extra set, onReplay is applied after the forward slide pair.
        if (shouldOverrideTransitionLeft()) {
            onReplay();
        }
    }

    public final void finishWithBackwardTransition() {
        finish();
        onReplay2();
        if (shouldOverrideTransitionLeft()) {
            onReplay();
        }
    }

    /**
     * Picks slide_left_in with slide_right_out for left-to-right layouts and the mirrored pair for
     * right-to-left; onReplay uses the same two pairs swapped.
     */
    private void onReplay2() {
        if (LanguageUtil.isRtlLayout()) {
            overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
        } else {
            overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
        }
    }

    private void onReplay() {
        if (LanguageUtil.isRtlLayout()) {
            overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
        } else {
            overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
        }
    }

    /**
     * Unregisters the home-key receiver only when the flag says it was registered, ignoring
     * failures, and clears the flag so onStart can register again.
     */
    private void onFallback() {
        new StringBuilder("unregistedHomeKeyListener mIsRegistered= ").append(this.homeKeyRegistered);
        if (this.homeKeyRegistered) {
            try {
                unregisterReceiver(this.homeKeyReceiver);
            } catch (Exception e) {
            }
            this.homeKeyRegistered = false;
        }
    }

    public void handleHomeKey() {
        LogHelper.d(TAG, "dealHomeKey act = " + getClass().getSimpleName());
        // Only the top activity flushes, so other registered instances receiving the same
        // broadcast do not flush again.
        if (ApplicationDelegate.getCommonInfo().getTopActivity() == this) {
            BackgroundThread.post(new Runnable() {
                @Override
                public final void run() {
                    KInfocClient.getInstance().flushBatch();
                }
            });
        }
    }

    // Reads FragmentActivity's private saved-state key so it can be dropped from the bundle
    protected static String getFragmentsTag() {
        // The field is read from a throwaway FragmentActivity instance; an absent or inaccessible
        // field yields an empty string, which onSaveInstanceState treats as nothing to remove.
        try {
            FragmentActivity fragmentActivity = new FragmentActivity();
            Field field = fragmentActivity.getClass().getDeclaredField("FRAGMENTS_TAG");
            field.setAccessible(true);
            return (String) field.get(fragmentActivity);
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
            return "";
        } catch (IllegalAccessException e2) {
            e2.printStackTrace();
            return "";
        }
    }

    @Override
    protected void finalize() throws Throwable {
        super.finalize();
        // Runs only when the object is garbage collected, so this record can come well after
        // onDestroy.
        ApplicationDelegate.getCommonInfo().recordActivityFinish(this, this.pageFrom);
    }

    // Clears the input method manager's references to views of this context to avoid leaking it
    protected static void clearInputMethodServedView(Context ctx) {
        InputMethodManager inputMethodManager = (InputMethodManager) ctx.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (inputMethodManager == null) {
            return;
        }
        // Each of the two fields is nulled only when its view belongs to ctx. A view from another
        // context ends the method at once, so the second field is not checked; a reflective error
        // on one field is printed and the loop moves on.
        String[] fields = new String[]{"mServedView", "mNextServedView"};
        for (int fIndex = 0; fIndex < 2; fIndex++) {
            String fieldName = fields[fIndex];
            try {
                Field field = inputMethodManager.getClass().getDeclaredField(fieldName);
                if (field != null) {
                    if (!field.isAccessible()) {
                        field.setAccessible(true);
                    }
                    Object obj = field.get(inputMethodManager);
                    if (obj != null && obj instanceof View) {
                        if (((View) obj).getContext() != ctx) {
                            return;
                        }
                        field.set(inputMethodManager, null);
                    }
                }
            } catch (Throwable th) {
                th.printStackTrace();
            }
        }
    }

    public static void clearFrescoMemory() {
        try {
            // On failure the stack trace is printed and a bug report carries the debug flag,
            // Fresco's initialization state and the exception message.
            Fresco.getImagePipeline().clearMemoryCaches();
        } catch (Exception e) {
            e.printStackTrace();
            BugReportUtil.reportBug(2016, 1, "clearFrescoMemory, init : " + CommonsSDK.debugEnabled + ", initialize : " + Fresco.hasBeenInitialized() + ", exception : " + e.getMessage());
        }
    }

    // Calls a possibly hidden method on the object by reflection, ignoring any failure
    private static void invokeDeclaredMethod(Object object, String name, TypedObject... params) {
        if (object == null) {
            return;
        }
        try {
            // Parameter types and values come from each TypedObject in order; getDeclaredMethod
            // finds only methods declared on the object's own runtime class, not inherited ones.
            Class[] types = new Class[1];
            Object[] arguments = new Object[1];
            int length2 = params.length;
            int i = 0;
            while (i < length2) {
                types[i] = params[i].type;
                arguments[i] = params[i].value;
                i++;
            }
            Method method = object.getClass().getDeclaredMethod(name, types);
            method.setAccessible(true);
            method.invoke(object, arguments);
        } catch (Throwable th) {
        }
    }

    private void onFirstLoad() {
        // Unregisters the screen receiver when the flag is set and clears the flag, so onStart
        // registers a fresh receiver next time.
        if (this.screenReceiverRegistered) {
            try {
                if (this.screenReceiver != null) {
                    unregisterReceiver(this.screenReceiver);
                }
            } catch (Exception e2) {
                e2.printStackTrace();
            }
            this.screenReceiverRegistered = false;
        }
    }

    /**
     * Empty hook called from ScreenReceiver on screen-on; subclasses override it.
     */
    public void onScreenOn() {
    }

    public void handleScreenOff() {
        LogHelper.d(TAG, "dealScreenOff act = " + getClass().getSimpleName());
        if (ApplicationDelegate.getCommonInfo().getTopActivity() == this) {
            BackgroundThread.post(new Runnable() {
                @Override
                public final void run() {
                    KInfocClient.getInstance().flushBatch();
                }
            });
        }
    }

    /**
     * No intent, or no such extra, means true, so the slide on create is the default; the left,
     * top and right extras default to false.
     */
    public boolean shouldOverrideTransitionOnCreate() {
        if (getIntent() == null) {
            return true;
        }
        return getIntent().getBooleanExtra("extra_override_pending_transition_oncreate", true);
    }

    public boolean shouldOverrideTransitionLeft() {
        if (getIntent() == null) {
            return false;
        }
        return getIntent().getBooleanExtra("extra_override_pending_transition_oncreate_left", false);
    }

    public boolean shouldOverrideTransitionTop() {
        if (getIntent() == null) {
            return false;
        }
        return getIntent().getBooleanExtra("extra_override_pending_transition_oncreate_top", false);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (event != null) {
            switch (event.getAction()) {
                case 0:
                    isTouching = true;
                    break;
                case 1:
                case 3:
                case 4:
                    isTouching = false;
                    break;
            }
            // A touch-down is checked against the on-screen rects of the exempt views. Example: an
            // exempt view covering x 0 to 200 and y 100 to 200, touched at (50, 150), sets
            // clickInside to false and the keyboard stays; a touch at (50, 300) hides it. The
            // event is passed on either way.
            if (event.getAction() == 0 && this.hideInputOnTouchOutside) {
                int clickX = (int) event.getRawX();
                int clickY = (int) event.getRawY();
                boolean clickInside = true;
                // Check if it's inside not hideSoftInput
                for (int i = 0; i < notHideSoftInputViews.size(); i++) {
                    notHideSoftInputViews.get(i).getGlobalVisibleRect(tempRect);
                    if (tempRect.contains(clickX, clickY)) {
                        clickInside = false;
                    }
                }
                if (clickInside) {
                    hideSoftInput();
                }
            }
        }
        return super.dispatchTouchEvent(event);
    }

    /**
     * Registers a view whose area does not trigger keyboard hiding; adding the same view again has
     * no effect.
     */
    public final void addNotHideSoftInputView(View view) {
        if (!notHideSoftInputViews.contains(view)) {
            notHideSoftInputViews.add(view);
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        onFocusStateChanged(hasFocus);
    }

    public void onFocusStateChanged(boolean hasFocus) {
        // Each gain of window focus calls endStartup on the launch timer created in onCreate.
        if (this.startupController != null && hasFocus) {
            this.startupController.endStartup();
        }
    }

    /**
     * Default off; subclasses return true to get onDelayedLoad after 1000 ms.
     */
    public boolean shouldRunStartupTask() {
        return false;
    }

    /**
     * Default off; subclasses return true to get onDelayedResume 3 seconds after each resume.
     */
    public boolean shouldRunResumeTask() {
        return false;
    }

    public void onDelayedLoad() {
    }

    protected boolean onDelayedInit() {
        return true;
    }

    public void onDelayedResume() {
    }

    /**
     * Pairs an argument with the declared parameter type used to look up the method, so a null
     * value still has a type to match.
     */
    public static final class TypedObject {
        final Object value;
        final Class type;

        public TypedObject(Object value, Class type) {
            this.value = value;
            this.type = type;
        }
    }

    static final class TaskType {
        public static final int STARTUP = 1;
        public static final int RESUME = 2;
        private static final int[] allTypes = new int[]{STARTUP, RESUME};

        protected TaskType() {
        }

        /**
         * Returns a copy so callers cannot change the shared array.
         */
        public static int[] getAllTypes() {
            return allTypes.clone();
        }
    }

    /**
     * Holds the activity weakly so a pending delay does not keep a closed screen reachable, then
     * dispatches on taskType; unknown types do nothing.
     */
    static final class WeakActivityTask implements Runnable {
        int taskType;
        WeakReference<BaseActivity> activityRef;

        private WeakActivityTask(BaseActivity activity, int taskType) {
            this.activityRef = new WeakReference<>(activity);
            this.taskType = taskType;
        }

        @Override
        public final void run() {
            if (activityRef == null) {
                return;
            }
            BaseActivity activity = activityRef.get();
            if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
                return;
            }
            switch (taskType) {
                case TaskType.STARTUP:
                    activity.onDelayedLoad();
                    return;
                case TaskType.RESUME:
                    activity.onDelayedResume();
                    return;
                default:
                    return;
            }
        }
    }

    public static class BasePageFrom {
        protected BasePageFrom() {
        }
    }

    // Reacts to the home and recent-apps keys reported through CLOSE_SYSTEM_DIALOGS
    final class HomeKeyReceiver extends BroadcastReceiver {
        private HomeKeyReceiver() {
        }

        @Override
        public final void onReceive(Context context, Intent intent) {
            // The reason extra separates home from recent apps; any other reason returns before
            // the unregistering below. After a home or recent-apps press both receivers are
            // unregistered until onStart registers them again.
            String reason = intent.getStringExtra("reason");
            if ("homekey".equals(reason)) {
                handleHomeKey();
            } else if ("recentapps".equals(reason)) {
                BaseActivity activity = BaseActivity.this;
                LogHelper.d(TAG, "dealRecentApps act = " + activity.getClass().getSimpleName());
                if (ApplicationDelegate.getCommonInfo().getTopActivity() == activity) {
                    BackgroundThread.post(new Runnable() {
                        @Override
                        public final void run() {
                            KInfocClient.getInstance().flushBatch();
                        }
                    });
                }
            } else {
                return;
            }
            onFallback();
            onFirstLoad();
        }
    }

    /**
     * Records the latest action and maps screen off to handleScreenOff and screen on to
     * onScreenOn; user-present is received but triggers nothing.
     */
    final class ScreenReceiver extends BroadcastReceiver {
        private String lastAction = null;

        private ScreenReceiver() {
        }

        @Override
        public final void onReceive(Context context, Intent intent) {
            lastAction = intent.getAction();
            if ("android.intent.action.SCREEN_OFF".equals(lastAction)) {
                handleScreenOff();
            } else if ("android.intent.action.SCREEN_ON".equals(lastAction)) {
                onScreenOn();
            } else {
                "android.intent.action.USER_PRESENT".equals(lastAction);
            }
        }
    }
}
