/*
 * Sets up the application process and tracks its activities. onCreate wires storage, HTTP queues,
 * logging and SDK callbacks, and reads the process name. It then runs start-up tasks in mode 1 or
 * mode 3, depending on whether privacy authorization is still pending. While it is pending, a
 * one-shot broadcast receiver finishes start-up in mode 2 once authorization arrives. Public
 * lifecycle hooks keep two shared structures: an ordered activity list guarded by its own lock,
 * and a concurrent map of per-activity states. Resumed counts, foreground durations and activity
 * reports come from these. initFresco builds the image pipeline and records its trimmable caches
 * so onTrimMemory can trim them.
 */
package com.cmcm;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Build;
import android.os.StrictMode;
import android.support.multidex.MultiDex;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;

import com.alterel.sdk.cmloginsdkjar.LoginSDKHelper;
import com.cm.common.download.DownloadUtil;
import com.cm.common.http.HttpManager;
import com.cm.network.NetworkModule;
import com.cm.common.run.BackgroundThreadPool;
import com.cm.common.runtime.ApplicationDelegate;
import com.cm.common.sp.SharedPreferencesStore;
import com.cm.common.util.BackgroundThread;
import com.cm.common.util.NetTimeHelper;
import com.cm.common.util.UIUtils;
import com.cm.crash.Env;
import com.cm.crash.RuntimeCheck;
import com.cm.crash.ServiceConfigManager;
import com.cm.kinfoc.BaseTracer;
import com.cm.kinfoc.BaseTracerImpl;
import com.cm.kinfoc.base.DualTracerImpl;
import com.cm.kinfoc.base.InfocUtil;
import com.cm.kinfoc.base.SensorsTracerUtils;
import com.cm.network.dns.LiveDnsCache;
import com.cm.util.PostALGDataUtil;
import com.cmcm.cmlive.activity.H5TransActivity;
import com.cmcm.cmlive.activity.SplashActivity;
import com.cmcm.homepage.presenter.HomePageDataMgr;
import com.cmcm.live.utils.CommonConflict;
import com.cmcm.live.utils.CommonENV;
import com.cmcm.live.utils.Commons;
import com.cmcm.live.utils.CommonsSDK;
import com.cmcm.live.utils.http.BatchHttpQueue;
import com.cmcm.live.utils.http.HttpBatchBlockingQueue;
import com.cmcm.livesdk.CalvaTraClient;
import com.cmcm.notification.NotificationCommonAct;
import com.cmcm.startup.ApplicationStartUpManager;
import com.cmcm.user.account.AccountManager;
import com.cmcm.user.account.SessionManager;
import com.cmcm.user.config.ConfigManager;
import com.cmcm.util.AccountUtil;
import com.cmcm.util.BugReportUtil;
import com.cmcm.util.CloudDownloadConfig;
import com.cmcm.util.NetworkModuleConfig;
import com.cmcm.util.CommonInfoImpl;
import com.cmcm.util.KewlLoggerImpl;
import com.cmcm.util.LanguageUtil;
import com.cmcm.util.CalvaTraImpl;
import com.cmcm.zegosdk.ZegoApiManager;
import com.facebook.cache.disk.DiskCacheConfig;
import com.facebook.common.memory.MemoryTrimType;
import com.facebook.common.memory.MemoryTrimmable;
import com.facebook.common.memory.MemoryTrimmableRegistry;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.core.ImagePipelineConfig;
import com.facebook.imagepipeline.listener.RequestListener;
import com.facebook.imagepipeline.memory.PoolConfig;
import com.github.moduth.blockcanary.BlockCanary;
import com.google.android.play.core.missingsplits.MissingSplitsManagerFactory;
import com.ralviria.recordlib.service.util.LogHelper;
import com.squareup.leakcanary.LeakCanary;
import com.zego.zegoliveroom.ZegoLiveRoom;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import com.cm.kinfoc.KInfocClient;

public class BloodEyeApplication extends Application implements LoginSDKHelper.LoginSDKCallback {
    /**
     * Assigned in the constructor. Before that, getInstance returns null and getAppContext and
     * getContext throw NullPointerException.
     */
    static BloodEyeApplication instance;
    public static long launchStartTime;
    public static long launchEndTime;
    /** Screen width and height in pixels, read once the application is created. */
    public static long cachedTime;
    public static long screenWidth;
    public static long lastStartTime;
    /**
     * 账号信息刷新间隔，单位毫秒
     */
    private static long accountRefreshInterval = CommonConflict.debugServer ? 0L : 1800000L;
    private static long classLoadTime = System.currentTimeMillis();
    private static String currentMethodOpen = "currenMethodOpen";
    /**
     * Null until initFresco runs. After that, Fresco's registry callbacks fill it and onTrimMemory
     * walks it.
     */
    private static ArrayList<MemoryTrimmable> memoryTrimmables = null;
    /**
     * fresco初始化标识
     */
    public static boolean frescoInitialized = false;
    public int mode;
    /**
     * 应用启动保持的session Id
     */
    public String sessionId;
    /**
     * Milliseconds from resumeTime to the stop that left no activity resumed; recomputed on each
     * such stop.
     */
    private long foregroundDuration;
    /**
     * Time of the last account refresh, compared with accountRefreshInterval in onActivityResumed.
     */
    private long lastAccountRefreshTime;
    private long onCreateTime;
    /**
     * Activity 状态：1 创建，2 前台，3 停止
     */
    public Map<Activity, Integer> activityStates = new ConcurrentHashMap<>();
    public long appStartTime = System.currentTimeMillis();
    /**
     * true：已经处理过授权广播
     */
    private boolean authorizeHandled = false;
    /**
     * Set only on a move from zero resumed activities to one; it is the start point for
     * foregroundDuration.
     */
    public long resumeTime = 0L;
    /**
     * Activities in creation order, without duplicates; the last entry is treated as the top.
     * Every access here synchronizes on the list itself.
     */
    public ArrayList<Activity> activities = new ArrayList<>();
    /**
     * 统计Activity的生命周期
     */
    public LinkedList<ActivityCallSequence> callSequences = new LinkedList<>();

    public static BloodEyeApplication getInstance() {
        return instance;
    }

    public static Context getAppContext() {
        return instance.getApplicationContext();
    }

    public static Context getContext() {
        return instance.getApplicationContext();
    }

    public BloodEyeApplication() {
        instance = this;
    }

    @Override
    protected void attachBaseContext(Context base) {
        // The base context is wrapped through LanguageUtil before anything uses it.
        // MultiDex.install must run here so classes in secondary dex files can load before
        // onCreate.
        super.attachBaseContext(LanguageUtil.logLanguageInfo(base));
        MultiDex.install(this);
    }

    @Override
    public void onCreate() {
        // When required split APKs are missing, the app is disabled and onCreate returns before
        // super.onCreate or any initialization.
        if (MissingSplitsManagerFactory.create(this).disableAppIfMissingRequiredSplits()) {
            return;
        }
        super.onCreate();
        new StringBuilder("onCreate = ").append(Log.getStackTraceString(new Throwable()));
        // The environment flags are copied first because later steps, including the interval
        // below, read them.
        CommonConflict.debugServer = CommonENV.debugServer;
        CommonConflict.serverEnv = CommonENV.serverEnv;
        CommonConflict.testEnv = CommonENV.testEnv;
        // Recomputed because the static initializer read CommonConflict.debugServer before the
        // copy above set it. On a debug server the value is 0, so every resume refreshes;
        // otherwise it is 1800000 ms, which is 30 minutes.
        accountRefreshInterval = CommonConflict.debugServer ? 0L : 1800000L;
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        // cachedTime and screenWidth both receive the width in pixels, and lastStartTime receives
        // the height.
        cachedTime = screenWidth = metrics.widthPixels;
        lastStartTime = metrics.heightPixels;
        // A random UUID session id is created only when none is set yet on this application
        // object.
        if (TextUtils.isEmpty(this.sessionId)) {
            this.sessionId = UUID.randomUUID().toString();
        }
        SharedPreferencesStore.init(this);
        UIUtils.init(this);
        HttpManager.getInstance();
        HttpManager.setQueue(new BatchHttpQueue());
        HttpManager.getInstance();
        HttpManager.setHttp2Queue(new HttpBatchBlockingQueue());
        NetworkModule.setConfig(new NetworkModuleConfig());
        // Registers this object as the LoginSDK callback; getXD and isDebugServer below answer it.
        LoginSDKHelper.getInstance().setLoginSDKCallback(this);
        Env.setApplication(this);
        ApplicationDelegate.init(this);
        ApplicationDelegate.setCloudConfig(CloudDownloadConfig.getInstance());
        ApplicationDelegate.setLogger(KewlLoggerImpl.getInstance());
        ApplicationDelegate.setCommonInfo(CommonInfoImpl.getInstance());
        ApplicationDelegate.setAppStartTime(this.appStartTime);
        DownloadUtil.init(this);
        CalvaTraClient.getInstance().liveInterface = new CalvaTraImpl();
        this.onCreateTime = System.currentTimeMillis();
        SessionManager.getInstance().callback = new SessionCallbackImpl();
        SharedPreferencesStore.init(this);
        // The process name must be known before RuntimeCheck.init and runTasks, which use it to
        // decide what runs in this process.
        final String processName = readProcessName(this);
        RuntimeCheck.init(processName);
        int installVersion = ConfigManager.getInstance().getInt("app_install_version", -1);
        // Example: a fresh install with no account and no consent stores no install version. The
        // lookup gives -1, so waitForAuthorize is true and tasks start in mode 1.
        boolean waitForAuthorize = !AccountManager.getInstance().isLoggedIn() && !Commons.isPrivacyAuthorized()
                && (installVersion == -1 || installVersion >= 40341522);
        String str = ApplicationStartUpManager.TAG;
        if (RuntimeCheck.isUiProcess()) {
            new StringBuilder("support abi : ").append(Commons.getSupportedAbis()).append("\ninstaller : ").append(Commons.getInstaller()).append("\ninstalled apks : \n").append(Commons.getInstalledApks());
        }
        // Mode 1 runs the tasks allowed before authorization, and the receiver later runs mode 2.
        // When not waiting, mode 3 is used and initAfterAuthorize runs at once in the else branch.
        int startMode = waitForAuthorize ? 1 : 3;
        new ApplicationStartUpManager();
        ApplicationStartUpManager.runTasks(processName, startMode);
        if (waitForAuthorize) {
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("live.user.authorize");
            registerReceiver(new BroadcastReceiver() {
                @Override
                public final void onReceive(Context context, Intent intent) {
                    // authorizeHandled makes the receiver act once. Further "live.user.authorize"
                    // broadcasts are ignored, so this receiver runs initAfterAuthorize and the
                    // mode 2 tasks at most once.
                    if (!BloodEyeApplication.this.authorizeHandled) {
                        BloodEyeApplication.this.authorizeHandled = true;
                        Commons.initAfterAuthorize();
                        ApplicationStartUpManager.runTasks(processName, 2);
                        // Only the UI process refreshes account info after authorization, and it
                        // does so off the calling thread.
                        if (RuntimeCheck.isUiProcess()) {
                            BackgroundThread.post(new Runnable() {
                                @Override
                                public final void run() {
                                    AccountUtil.refreshAccountInfo();
                                }
                            });
                        }
                    }
                }
            }, intentFilter);
        } else {
            Commons.initAfterAuthorize();
        }
        // With devTools on, StrictMode logs and flashes the screen for disk, network and custom
        // slow calls on this thread. LeakCanary and BlockCanary are also installed.
        if (CommonENV.devTools) {
            StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder().detectCustomSlowCalls().detectDiskReads().detectDiskWrites().detectNetwork().penaltyLog().penaltyFlashScreen().build());
            LeakCanary.install(this);
            BlockCanary.install(this, new AppBlockCanaryContext());
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        new StringBuilder("onConfigurationChanged newConfig = ").append(newConfig);
        LanguageUtil.refreshLocale();
    }

    public static void initFresco(Context context) {
        // Calling initFresco again drops the previous trimmable list, so onTrimMemory only reaches
        // trimmables registered by the newest pipeline.
        ArrayList<MemoryTrimmable> trimmables = memoryTrimmables;
        if (trimmables != null) {
            trimmables.clear();
        }
        memoryTrimmables = new ArrayList<>();
        ActivityManager activityManager = (ActivityManager) context.getSystemService("activity");
        File cacheDir = Commons.getImageCacheDir(null);
        // The disk cache lives in fresco_cache under the image cache directory, capped at 200 ×
        // 1048576 bytes, which is 200 MiB.
        DiskCacheConfig build = DiskCacheConfig.newBuilder(context).setBaseDirectoryName("fresco_cache").setBaseDirectoryPath(cacheDir).setMaxCacheSize(200L * 1048576).build();
        Set<RequestListener> hashSet = new HashSet<>();
        hashSet.add(new FrescoRequestListener());
        // The bitmap and encoded memory caches both get a new MyBitmapMemoryCacheParamsSupplier
        // built on the same ActivityManager.
        ImagePipelineConfig build2 = ImagePipelineConfig.newBuilder(context).setMainDiskCacheConfig(build)
                .setBitmapMemoryCacheParamsSupplier(new MyBitmapMemoryCacheParamsSupplier(activityManager))
                .setEncodedMemoryCacheParamsSupplier(new MyBitmapMemoryCacheParamsSupplier(activityManager))
                .setRequestListeners(hashSet).setDownsampleEnabled(true)
                .setPoolFactory(new FrescoPoolFactory(PoolConfig.newBuilder().build()))
                .setMemoryTrimmableRegistry(new MemoryTrimmableRegistry() {
            @Override
            public final void registerMemoryTrimmable(MemoryTrimmable memoryTrimmable) {
                // Fresco calls these as its caches register. Whatever is added here is what
                // onTrimMemory trims.
                memoryTrimmables.add(memoryTrimmable);
            }

            @Override
            public final void unregisterMemoryTrimmable(MemoryTrimmable memoryTrimmable) {
                memoryTrimmables.remove(memoryTrimmable);
            }
        }).setDownsampleEnabled(true).build();
        // A failed initialize is printed and reported through BugReportUtil, and execution
        // continues.
        try {
            Fresco.initialize(context, build2);
        } catch (Exception e) {
            e.printStackTrace();
            BugReportUtil.reportBug(2016, 0, e.getMessage());
        }
        // Both ready flags are set whether or not initialize threw. onTrimMemory and onLowMemory
        // check frescoInitialized before touching image caches.
        frescoInitialized = true;
        CommonsSDK.frescoReady = true;
    }

    public final void onActivityCreated(Activity activity, int source) {
        // An empty state map means this is the first tracked activity. In that case
        // lastAccountRefreshTime is reset and account info is refreshed in the background.
        if (this.activityStates.size() == 0) {
            this.lastAccountRefreshTime = System.currentTimeMillis();
            BackgroundThread.post(new Runnable() {
                @Override
                public final void run() {
                    AccountUtil.refreshAccountInfo();
                }
            });
        }
        synchronized (this.activities) {
            // The duplicate check means a repeated create callback keeps a single entry at its
            // first position.
            if (!this.activities.contains(activity)) {
                this.activities.add(activity);
            }
        }
        // State 1 marks created; onActivityResumed and onActivityStopped later move it to 2 and 3.
        this.activityStates.put(activity, 1);
        recordActivityCall(activity, 1, source);
    }

    public final void onActivityDestroyed(Activity activity, int source) {
        synchronized (this.activities) {
            this.activities.remove(activity);
            // When the last listed activity goes away, unless it is the splash screen, the app
            // thread is asked to trim memory at level 80. This goes through the hidden
            // ActivityThread and IApplicationThread classes, and any reflection failure is
            // ignored.
            if (this.activities.size() == 0 && !(activity instanceof SplashActivity)) {
                // 所有页面关闭后，通过反射让系统回收后台内存
                try {
                    Class<?> cls = Class.forName("android.app.ActivityThread");
                    Class<?> cls2 = Class.forName("android.app.IApplicationThread");
                    Method method = cls.getMethod("currentActivityThread");
                    Method method2 = cls.getMethod("getApplicationThread");
                    cls2.getMethod("scheduleTrimMemory", int.class).invoke(method2.invoke(method.invoke(null)), 80);
                } catch (Throwable th) {
                }
            }
        }
        // An empty state map means no tracked activity remains. That triggers the final data post,
        // the home page config reset and a background flush of batched logs.
        this.activityStates.remove(activity);
        if (this.activityStates.isEmpty()) {
            new PostALGDataUtil().postAllData("");
            HomePageDataMgr.getInstance().removeConfig("1");
            HomePageDataMgr.getInstance().loadingMore = false;
            BackgroundThread.post(new Runnable() {
                @Override
                public final void run() {
                    KInfocClient.getInstance().flushBatch();
                }
            });
        }
        // In the call log, state 2 means destroyed, unlike state 2 in activityStates.
        recordActivityCall(activity, 2, source);
        // A static mContext field of the ActivityManager class is cleared only when it points at
        // this very activity, so the destroyed activity can be collected.
        ActivityManager activityManager = (ActivityManager) activity.getSystemService("activity");
        // 清除 ActivityManager 静态 mContext 对 Activity 的引用，避免内存泄漏
        try {
            Field declaredField = activityManager.getClass().getDeclaredField("mContext");
            int modifiers = declaredField.getModifiers();
            // (modifiers | 8) == modifiers is true only when the Modifier.STATIC bit (8) is set.
            // For an instance field, get(null) would throw.
            if ((modifiers | 8) == modifiers) {
                declaredField.setAccessible(true);
                if (declaredField.get(null) == activity) {
                    declaredField.set(null, null);
                }
            }
        } catch (NoSuchFieldException exception) {
            exception.printStackTrace();
        } catch (IllegalAccessException exception2) {
            exception2.printStackTrace();
        } catch (Exception exception3) {
            exception3.printStackTrace();
        }
    }

    public final void recordActivityCall(Activity activity, int state, int source) {
        // Null activities are ignored. Existing records are matched only by hashCode and searched
        // newest-first.
        if (activity != null) {
            boolean found;
            ActivityCallSequence activityCallSequence = new ActivityCallSequence();
            activityCallSequence.activityName = activity.getClass().getSimpleName();
            activityCallSequence.state = state;
            activityCallSequence.activityHash = activity.hashCode();
            activityCallSequence.source = source;
            int i;
            // State 1 always appends a new record stamped with the current time.
            if (state == 1) {
                activityCallSequence.startTime = System.currentTimeMillis();
                this.callSequences.add(activityCallSequence);
            } else if (state == 2) {
                found = false;
                for (i = this.callSequences.size() - 1; i >= 0; i--) {
                    ActivityCallSequence activityCallSequence2 = this.callSequences.get(i);
                    if (activityCallSequence2.activityHash == activityCallSequence.activityHash) {
                        activityCallSequence2.state = activityCallSequence.state;
                        activityCallSequence2.duration = System.currentTimeMillis() - activityCallSequence2.startTime;
                        found = true;
                        break;
                    }
                }
                if (!found) {
                    this.callSequences.add(activityCallSequence);
                }
            } else if (state == 3) {
                found = false;
                for (i = this.callSequences.size() - 1; i >= 0; i--) {
                    ActivityCallSequence activityCallSequence3 = this.callSequences.get(i);
                    if (activityCallSequence3.activityHash == activityCallSequence.activityHash) {
                        if (activityCallSequence3.state == 2) {
                            activityCallSequence3.state = 3;
                        } else {
                            activityCallSequence3.state = 4;
                        }
                        found = true;
                        break;
                    }
                }
                if (!found) {
                    this.callSequences.add(activityCallSequence);
                }
            }
        }
    }

    public final int getStartedActivityCount() {
        // Counts listed activities, which are added on create and removed on destroy, whatever
        // their current state.
        synchronized (this.activities) {
            return this.activities.size();
        }
    }

    public final String getTopActivityName() {
        // Returns an empty string when none is listed; otherwise it returns the fully qualified
        // class name of the last one added.
        synchronized (this.activities) {
            if (this.activities.size() == 0) {
                return "";
            }
            return this.activities.get(this.activities.size() - 1).getClass().getName();
        }
    }

    public final boolean isActivityRunning(String activityName) {
        // Compares against getCanonicalName, so nested classes must be named with '.' rather than
        // '$'. A null name throws NullPointerException once any activity is listed.
        synchronized (this.activities) {
            boolean found = false;
            for (Activity activity : this.activities) {
                if (activityName.equals(activity.getClass().getCanonicalName())) {
                    found = true;
                }
            }
            return found;
        }
    }

    public final Activity getTopActivity() {
        synchronized (this.activities) {
            // Returns null when no activity is listed.
            if (this.activities.size() == 0) {
                return null;
            }
            return this.activities.get(this.activities.size() - 1);
        }
    }

    public final ArrayList<Activity> getActivitiesByName(String activityName) {
        // Matches simple class names, unlike getTopActivityName and isActivityRunning. The result
        // is a new list, empty when nothing matches.
        ArrayList<Activity> arrayList = new ArrayList<>();
        synchronized (this.activities) {
            for (Activity activity : this.activities) {
                if (activityName.equals(activity.getClass().getSimpleName())) {
                    arrayList.add(activity);
                }
            }
            return arrayList;
        }
    }

    public final int getActivityState(Activity activity) {
        Integer num = this.activityStates.get(activity);
        // -1 means the activity is not tracked: it was never created here or is already destroyed.
        if (num == null) {
            return -1;
        }
        return num;
    }

    public final void onActivityStopped(Activity activity) {
        LogHelper.d("BloodEyeApplication", "ActivityOnStop act = " + activity.getClass().getSimpleName());
        // Marking state 3 before counting ensures this activity no longer counts as resumed.
        this.activityStates.put(activity, 3);
        BackgroundThreadPool.post(new Runnable() {
            @Override
            public final void run() {
                LogHelper.d("BloodEyeApplication", "ActivityOnStop forceCommit");
                ServiceConfigManager.getInstance(BloodEyeApplication.getInstance()).commitAll();
            }
        });
        // When the last resumed activity stops, the foreground span is reported. For example,
        // resumeTime 10000 and a stop at 70000 give 60000 ms. That is sent as length 60000 and as
        // 60 seconds to postActive.
        if (getResumedActivityCount() == 0) {
            this.foregroundDuration = System.currentTimeMillis() - this.resumeTime;
            BaseTracer tracer = new BaseTracerImpl("kewl_2").putLong("length", this.foregroundDuration);
            tracer.put("logintype2", AccountManager.getInstance().isLoggedIn() ? 1 : 2);
            tracer.report();
            SensorsTracerUtils.trackActiveLength(InfocUtil.activeEvent, (int) this.foregroundDuration);
            new PostALGDataUtil();
            PostALGDataUtil.postActive(3, -1, (int) (this.foregroundDuration / 1000L));
            new PostALGDataUtil().postAllData("ActivityOnStop。。");
        }
    }

    public final void onActivityResumed(Activity activity) {
        // The count is taken before this activity is marked 2, so resumeTime is set only on a move
        // from no resumed activity to one.
        if (getResumedActivityCount() == 0) {
            this.resumeTime = System.currentTimeMillis();
        }
        this.activityStates.put(activity, 2);
        // Refreshes account info at most once per interval; with an interval of 0, every resume
        // refreshes.
        if (System.currentTimeMillis() - this.lastAccountRefreshTime >= accountRefreshInterval) {
            BackgroundThread.post(new Runnable() {
                @Override
                public final void run() {
                    AccountUtil.refreshAccountInfo();
                }
            });
            this.lastAccountRefreshTime = System.currentTimeMillis();
        }
    }

    public final void onActivityPaused(final Activity activity) {
        // Computed on the calling thread, and excludes this activity if it is still marked
        // resumed. A result of 0 means no other activity is resumed.
        final int resumedCount = getResumedActivityCount() - (getActivityState(activity) == 2 ? 1 : 0);
        BackgroundThread.post(new Runnable() {
            @Override
            public final void run() {
                int activityCount = BloodEyeApplication.this.getStartedActivityCount();
                // Reports only when nothing else is resumed. The postActive arguments depend on
                // whether this is the only listed activity and on the activity's type. For the
                // splash screen, they also depend on how the intent's package compares with the
                // SDK id.
                if (resumedCount == 0) {
                    if (activityCount == 1) {
                        if (activity instanceof SplashActivity) {
                            Intent intent = activity.getIntent();
                            if (intent != null) {
                                String packageName = intent.getPackage();
                                if (packageName == null) {
                                    new PostALGDataUtil();
                                    PostALGDataUtil.postActive(2, 3, 0);
                                } else if (TextUtils.equals(Commons.getCommonsSdkId(), packageName)) {
                                    new PostALGDataUtil();
                                    PostALGDataUtil.postActive(2, 9, 0);
                                }
                            }
                        } else if (activity instanceof H5TransActivity) {
                            new PostALGDataUtil();
                            PostALGDataUtil.postActive(2, 7, 0);
                        } else if (activity instanceof NotificationCommonAct) {
                            new PostALGDataUtil();
                            PostALGDataUtil.postActive(2, 5, 0);
                        } else {
                            new PostALGDataUtil();
                            PostALGDataUtil.postActive(2, 102, 0);
                        }
                    } else if (activity instanceof SplashActivity) {
                        Intent intent2 = activity.getIntent();
                        if (intent2 != null) {
                            String packageName = intent2.getPackage();
                            if (TextUtils.equals(Commons.getCommonsSdkId(), packageName)) {
                                new PostALGDataUtil();
                                PostALGDataUtil.postActive(2, 102, 0);
                            }
                        }
                    } else if (activity instanceof H5TransActivity) {
                        new PostALGDataUtil();
                        PostALGDataUtil.postActive(2, 8, 0);
                    } else if (activity instanceof NotificationCommonAct) {
                        new PostALGDataUtil();
                        PostALGDataUtil.postActive(2, 6, 0);
                    } else {
                        new PostALGDataUtil();
                        PostALGDataUtil.postActive(2, 102, 0);
                    }
                }
            }
        });
    }

    /**
     * 处于前台状态的Activity数量
     */
    public final int getResumedActivityCount() {
        Set<Activity> keySet = this.activityStates.keySet();
        int count = 0;
        if (keySet != null) {
            try {
                if (keySet.size() > 0) {
                    // Counts map entries whose value is 2. Any exception while iterating is
                    // printed, and the count reached so far is returned.
                    for (Activity activity : keySet) {
                        Integer num = this.activityStates.get(activity);
                        if (num != null && num.intValue() == 2) {
                            count++;
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return count;
    }

    private static String readProcessName(Context context) {
        // The first choice is the first line of /proc/self/cmdline. String.trim strips every char
        // at or below U+0020, which includes trailing NUL bytes.
        File file = new File("/proc/self/cmdline");
        if (file.exists() && !file.isDirectory()) {
            BufferedReader bufferedReader = null;
            try {
                bufferedReader = new BufferedReader(new InputStreamReader(new FileInputStream(file)));
                String readLine = bufferedReader.readLine();
                if (!TextUtils.isEmpty(readLine)) {
                    return readLine.trim();
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (bufferedReader != null) {
                    try {
                        bufferedReader.close();
                    } catch (Exception e2) {
                        e2.printStackTrace();
                    }
                }
            }
        }
        // On API 21 and above, the fallback is the running process entry whose pid matches this
        // process.
        if (Build.VERSION.SDK_INT >= 21) {
            ActivityManager activityManager = (ActivityManager) context.getSystemService("activity");
            if (activityManager != null) {
                List<ActivityManager.RunningAppProcessInfo> runningAppProcesses = activityManager.getRunningAppProcesses();
                if (runningAppProcesses != null) {
                    for (ActivityManager.RunningAppProcessInfo runningAppProcessInfo : runningAppProcesses) {
                        if (runningAppProcessInfo.pid == android.os.Process.myPid()) {
                            return runningAppProcessInfo.processName.trim();
                        }
                    }
                }
            }
        }
        // The last resort is the application's process name, read through the static instance
        // rather than the context argument.
        return instance.getApplicationInfo().processName;
    }

    public final long getUpgradeTime() {
        // Returns 0 when no upgrade time was stored.
        return SharedPreferencesStore.getInstance(this, "install_info").getLong("upgrade_time", 0L);
    }

    @Override
    public void onTerminate() {
        // Stops the network time helper, shuts down the DNS cache executor and empties its
        // entries. It then resets Zego's static settings and uninitializes its SDK before the
        // framework's termination.
        NetTimeHelper.stop();
        LiveDnsCache cache = LiveDnsCache.getInstance();
        cache.executor.shutdown();
        cache.entries.clear();
        ZegoApiManager manager = ZegoApiManager.getInstance();
        ZegoLiveRoom.setTestEnv(false);
        ZegoLiveRoom.enableExternalRender(false);
        ZegoLiveRoom.setVideoCaptureFactory(null);
        ZegoLiveRoom.setVideoFilterFactory(null);
        manager.liveRoom.unInitSDK();
        super.onTerminate();
    }

    @Override
    public String getXD() {
        // LoginSDK callback answer taken from Commons; isDebugServer below returns the shared
        // debug-server flag.
        return Commons.getSdkString();
    }

    @Override
    public boolean isDebugServer() {
        return CommonConflict.debugServer;
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        try {
            // Trimming needs Fresco initialized, which also means memoryTrimmables has been
            // assigned. Only levels 60 and 80 map to a trim type, so level 70, for example, trims
            // nothing.
            if (frescoInitialized && level >= 60) {
                MemoryTrimType memoryTrimType = null;
                if (level == 60) {
                    memoryTrimType = MemoryTrimType.OnSystemLowMemoryWhileAppInForeground;
                } else if (level == 80) {
                    memoryTrimType = MemoryTrimType.OnSystemLowMemoryWhileAppInBackground;
                }
                if (memoryTrimType != null) {
                    for (MemoryTrimmable trimmable : memoryTrimmables) {
                        trimmable.trim(memoryTrimType);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        // Image caches are cleared only once Fresco is initialized; the SDK memory cache is
        // cleared on every call.
        if (frescoInitialized) {
            try {
                Commons.clearImageCache();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        CommonsSDK.clearMemoryCache();
    }

    public final boolean isFirstRun() {
        // True only when mode is -1. The field defaults to 0, so this stays false until mode is
        // assigned.
        if (this.mode == -1) {
            return true;
        }
        return false;
    }

    public final boolean isNewUser() {
        // Returns false when the flag was never stored.
        return ServiceConfigManager.getInstance(this).getBoolean("is_new_user", false);
    }

    /**
     * One record per activity lifetime in callSequences. startTime defaults to construction time,
     * and duration stays 0 until a matching state-2 call.
     */
    public static class ActivityCallSequence {
        /**
         * Holds 1 for created and 2 for destroyed, or 3 or 4 after a state-3 call, as written by
         * recordActivityCall.
         */
        public int state;
        public int activityHash;
        public int source;
        public String activityName = "";
        public long startTime = System.currentTimeMillis();
        public long duration = 0L;
    }
}
