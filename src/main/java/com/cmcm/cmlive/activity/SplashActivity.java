/*
 * Runs the launch splash screen: it picks whether to show nothing, a birthday greeting or a splash
 * ad, then routes the user after a delay to the login screen, the email verification screen or the
 * main video list. onCreate starts background warm-up work, decides the screen mode and calls
 * scheduleNext, which clears the NavigationHandler queue and posts one navigation message plus,
 * for timed screens, a per-second countdown. NavigationHandler performs the navigation and
 * finishes the activity; onResume, the skip text and the ad image post the same messages directly.
 * The static firstLaunch flag is shared by instances in the process, so the cached ad is tried
 * only until one has been shown for a positive duration.
 */
package com.cmcm.cmlive.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.TextView;

import com.cm.common.run.BackgroundThreadPool;
import com.cm.common.util.BackgroundThread;
import com.cm.crash.ServiceConfigManager;
import com.cm.http.check.HostCheckManager;
import com.cm.kinfoc.BaseTracer;
import com.cm.kinfoc.BaseTracerImpl;
import com.cm.util.PostALGDataUtil;
import com.cmcm.BloodEyeApplication;
import com.cmcm.cms_cloud_config.CloudConfigExtra;
import com.cmcm.cmlive.activity.adapter.SplashGotoAdapter;
import com.cmcm.dynamic.presenter.util.TimeUtil;
import com.cmcm.homepage.presenter.HomePageDataMgr;
import com.cmcm.homepage.presenter.bo.CardDataBO;
import com.cmcm.live.utils.Commons;
import com.cmcm.live.utils.GotoUtil;
import com.cmcm.report.AppActivityReport;
import com.cmcm.user.VideoListDownloadWrapper;
import com.cmcm.user.VideoListDownloadWrapperImpl;
import com.cmcm.user.VideoListFragment;
import com.cmcm.user.account.AccountInfo;
import com.cmcm.user.account.AccountManager;
import com.cmcm.user.login.model.LoginCheckHelper;
import com.cmcm.user.login.presenter.SplashAdPresenter;
import com.cmcm.user.login.view.BO.SplashGotoBO;
import com.cmcm.user.login.view.activity.EmailVerifyAct;
import com.cmcm.user.login.view.activity.LoginMainAct;
import com.cmcm.user.view.RoundImageView;
import com.cmcm.util.BugReportUtil;
import com.cmcm.util.CloudConfigDefine;
import com.cmcm.util.IStartup;
import com.cmcm.util.LanguageUtil;
import com.cmcm.util.OSVersionUtils;
import com.cmcm.util.StartupController;
import com.cmcm.util.UaHelper;
import com.ralviria.recordlib.service.util.LogHelper;
import com.live.royal.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class SplashActivity extends Activity implements View.OnClickListener, IStartup {
    private static final String TAG = SplashActivity.class.getCanonicalName();
    /**
     * Static, so it holds the wall-clock time of the latest instance's onCreate.
     */
    public static long createTime = 0;
    /**
     * Shared by every instance in the process; while it is true and the user is logged in,
     * onCreate looks for a splash ad image, and scheduleNext sets it false once such an ad is
     * shown with a positive duration.
     */
    private static boolean firstLaunch = true;
    VideoListDownloadWrapper videoListWrapper;
    private StartupController startupController;
    /**
     * Read once when the instance is constructed. Email verification counts as pending only when
     * this address and the password below are both non-empty and emailActiveStatus (default 1) is
     * 0; that case outranks the logged-in check in scheduleNext, onResume and onClick.
     */
    private String emailActiveAddress = ServiceConfigManager.getInstance(BloodEyeApplication.getInstance()).getString("email_active_address", "");
    private String emailActivePassword = ServiceConfigManager.getInstance(BloodEyeApplication.getInstance()).getString("email_active_password", "");
    private int emailActiveStatus = ServiceConfigManager.getInstance(BloodEyeApplication.getInstance()).getInt("email_active_status", 1);
    private String adSource = null;
    private int adType = 0;
    NavigationHandler handler = null;
    SplashAdPresenter splashAdPresenter = null;
    /**
     * Countdown length in seconds, set by showAd; scheduleNext multiplies it by 1000 for the
     * navigation delay, so showAd must run before scheduleNext(1) or scheduleNext(5).
     */
    private int adDuration;
    private int pendingMessage = 0;

    /**
     * Runs navigation on the main thread: what 0 opens login, 1 opens the video list, 2 opens
     * email verification, and each of those finishes the splash; what 3 is a countdown tick
     * carrying the seconds left. Once one navigation has called finish, the isFinishing check
     * makes any later queued message, such as a skip tap racing the timer, do nothing.
     */
    final class NavigationHandler extends Handler {
        private WeakReference<SplashActivity> activityRef = null;

        public NavigationHandler(SplashActivity splashActivity) {
            this.activityRef = new WeakReference<>(splashActivity);
        }

        @Override
        public final void handleMessage(Message message) {
            super.handleMessage(message);
            if (this.activityRef == null) {
                return;
            }
            SplashActivity splashActivity = this.activityRef.get();
            if (splashActivity != null && !splashActivity.isFinishing()) {
                switch (message.what) {
                    case 0:
                        splashActivity.splashAdPresenter.refreshConfig();
                        LoginMainAct.openWithFlag(splashActivity, 0, 1);
                        splashActivity.finish();
                        return;
                    case 1:
                        splashActivity.splashAdPresenter.refreshConfig();
                        AccountInfo.reportAccountInfo(AccountManager.getInstance().getCurrentAccount(), 1);
                        VideoListActivity.openWithWrapper(splashActivity, videoListWrapper);
                        splashActivity.finish();
                        return;
                    case 2:
                        EmailVerifyAct.startEmailVerify(splashActivity, emailActiveAddress, emailActivePassword, 1, true);
                        splashActivity.finish();
                        return;
                    // Example with obj 3: the label becomes "3 " plus the skip string, the span
                    // over index 0 to 1 colours only the first character, and a tick carrying 2 is
                    // posted one second later, then 1; when the decremented value reaches 0 no
                    // tick is queued, so the label stays at 1. For a count of 10 only the "1" is
                    // coloured.
                    case 3:
                        // countdown shown on the skip button, one tick per second
                        String str = String.valueOf(message.obj);
                        if (!TextUtils.isEmpty(str)) {
                            TextView txt_skip = (TextView) SplashActivity.this.findViewById(R.id.txt_right);
                            String skip_info = str+" "+SplashActivity.this.getString(R.string.skip);
                            SpannableString spannableString = new SpannableString(skip_info);
                            spannableString.setSpan(new ForegroundColorSpan(SplashActivity.this.getResources().getColor(R.color.white_ff)), 0, 1, 33);
                            txt_skip.setText(spannableString);
                        }
                        Message obtain = Message.obtain();
                        obtain.what = 3;
                        obtain.obj = (Integer) message.obj-1;
                        if ((Integer) obtain.obj>0) {
                            this.sendMessageDelayed(obtain, 1000);
                        }
                        return;
                }
            }
        }
    }

    public static void start(Context context) {
        if (context != null) {
            Intent intent = new Intent(context, SplashActivity.class);
            // Only a non-Activity context on OS versions where requiresNewTaskFlag holds gets the
            // extra intent flag; an Activity context starts the splash without it.
            if (!(context instanceof Activity) && OSVersionUtils.requiresNewTaskFlag()) {
                intent.addFlags(268435456);
            }
            context.startActivity(intent);
        }
    }

    @Override
    protected void attachBaseContext(Context context) {
        super.attachBaseContext(context);
    }

    @Override
    public void onWindowFocusChanged(boolean z) {
        super.onWindowFocusChanged(z);
        // endStartup is called on every focus gain, not only the first.
        if (this.startupController != null && z) {
            this.startupController.endStartup();
        }
        // Measures from the application's appStartTime on each focus gain; example: 4321 ms gives
        // i = 4 and the string "4321", while zero or negative spans are not reported.
        if (z) {
            long j = BloodEyeApplication.getInstance().appStartTime;
            long currentTimeMillis = System.currentTimeMillis() - j;
            int i = (int) currentTimeMillis / 1000;
            // only startup times below 15 seconds are reported
            if (currentTimeMillis > 0 && currentTimeMillis < 15000) {
                BugReportUtil.reportBug(2002, i, String.valueOf(currentTimeMillis));
            }
        }
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // A launcher MAIN intent arriving when this activity is not the task root means the task
        // already holds other activities, so the splash finishes at once and reveals them instead
        // of running the flow again.
        if (!isTaskRoot()) {
            Intent intent = getIntent();
            if (intent != null && intent.hasCategory("android.intent.category.LAUNCHER") && "android.intent.action.MAIN".equals(intent.getAction())) {
                finish();
                return;
            }
        }
        // Startup timing started here is ended in onWindowFocusChanged.
        this.startupController = new StartupController(getClass().getSimpleName(), "splash", true);
        getWindow().addFlags(67108864);
        // z marks the need for the 1-second fallback (mode 4); it stays true only on the branch
        // that searches for an ad image in the background.
        boolean z = true;
        overridePendingTransition(0, R.anim.fade_out);
        setContentView(R.layout.activity_splash);
        splashAdPresenter = new SplashAdPresenter();
        // The handler must exist before any showAd or scheduleNext call below, and the background
        // ad task also posts through it.
        handler = new NavigationHandler(this);
        createTime = System.currentTimeMillis();
        BloodEyeApplication.getInstance().onActivityCreated(this, 0);
        DeepLinkChecker.getInstance().activity = this;
        // Warm-up work runs off the main thread only with privacy consent: login status, cloud
        // config, host checks, deep links and launch reporting. When logged in with no cached
        // home-page cards, it starts the main page download into videoListWrapper, which message 1
        // later hands to VideoListActivity.
        if (Commons.isPrivacyAuthorized()) {
            BackgroundThread.post(new Runnable() {
                @Override
                public final void run() {
                    LoginCheckHelper.getInstance().requestLoginStatus();
                    CloudConfigExtra.loadFromNet();
                    HostCheckManager.INSTANCE.start();
                    DeepLinkChecker.getInstance().checkFromDeepLink(SplashActivity.this);
                    BloodEyeApplication.getInstance().getApplicationContext();
                    UaHelper.getInstance();
                    UaHelper.checkOpenDay2();
                    reportLaunch();
                    HomePageDataMgr.getInstance().loadingMore = false;
                    ArrayList<CardDataBO> cblist = HomePageDataMgr.getInstance().getCards(HomePageDataMgr.DataType.HOME_PAGE, "1");
                    if (AccountManager.getInstance().isLoggedIn() && (cblist == null || cblist.isEmpty())) {
                        HomePageDataMgr.getInstance().loadingMore = true;
                        if (videoListWrapper == null) {
                            videoListWrapper = new VideoListDownloadWrapperImpl();
                        }
                        HomePageDataMgr.getInstance().setConfigVersion("1", 1);
                        int configVersion = HomePageDataMgr.getInstance().getConfigVersion("1");
                        videoListWrapper.loadMainPage(VideoListFragment.mainHandler, true, configVersion, 16, 11, 0, null);
                    }
                }
            });
        }
        // Three modes: a birthday shows the greeting and schedules mode 5 (an adDuration
        // countdown); a repeat launch or a logged-out user shows nothing and schedules mode 0
        // (immediate); a first launch while logged in schedules mode 4 (1 second) as a fallback
        // while the background task looks for an ad image.
        boolean isBirthday = isBirthday();
        if (isBirthday) {
            showAd(BitmapFactory.decodeResource(getResources(), R.drawable.icon_birthday), 2);
            z = false;

        } else if (!firstLaunch || !AccountManager.getInstance().isLoggedIn()) {
            // Logged-out first launches are reported as "no ad" with (1, 1); firstLaunch itself
            // stays true.
            boolean z2 = firstLaunch;
            z = false;
            if (z2) {
                reportSplash(1, 1);
            }
        } else {
            BackgroundThreadPool.post(new Runnable() {
                @Override
                public final void run() {
                    // Prefers the presenter's cached ad bitmap (showAd type 0); without it, falls
                    // back to today's backup splash (type 1). With an image, showing it and
                    // scheduleNext(1) run on the main thread through handler.post, and
                    // scheduleNext(1) clears the pending 1-second fallback; without one,
                    // scheduleNext(0) replaces the fallback with immediate navigation.
                    Bitmap loadCachedSplash = splashAdPresenter.loadCachedSplash();
                    boolean z = false;
                    if (loadCachedSplash != null) {
                        z = true;
                    }
                    int i = 0;
                    if (!z) {
                        loadCachedSplash = SplashAdPresenter.findTodaySplashBitmap();
                        z = loadCachedSplash != null;
                        i = 1;
                    }
                    int i3 = z ? 1 : 0;
                    if (i3 != 0) {

                        final Bitmap bitmap = loadCachedSplash;
                        final int adType = i;
                        handler.post(new Runnable() {
                            @Override
                            public final void run() {
                                // If the activity is already finishing, no ad is shown and the
                                // launch is reported as having no ad.
                                if (!SplashActivity.this.isFinishing()) {
                                    showAd(bitmap, adType);
                                    PostALGDataUtil.postFunctionActive(161);
                                    scheduleNext(1);
                                    reportSplash(2, 1);
                                    return;
                                }
                                reportSplash(1, 1);
                            }
                        });
                        return;

                    }
                    scheduleNext(0);
                    reportSplash(1, 1);
                }
            });
        }
        // Runs after showAd on the birthday branch, so adDuration is already set for mode 5; on
        // the ad-search branch a later scheduleNext call from the background task replaces this
        // fallback.
        scheduleNext(isBirthday ? 5 : z ? 4 : 0);
        LogHelper.d(TAG, LanguageUtil.getDebugInfo());
    }

    /**
     * Fills the ad fields for the chosen source and shows the ad layout: i = 2 is the birthday
     * greeting, which takes only the duration from config and leaves adSource and adType
     * unchanged; i = 1 uses the cloud-config backup splash; any other value uses the cached ad
     * settings, defaulting to 3 seconds and type 0. The birthday stub is inflated first so the
     * avatar and nickname views exist before they are filled.
     */
    private void showAd(Bitmap bitmap, int i) {
        String str2 = "";
        if (i == 2) {
            this.adDuration = ServiceConfigManager.getInstance(getApplicationContext()).getInt("ad_splash_time", 3);
            str2 = "birthday";
        } else if (i == 1) {
            this.adSource = CloudConfigDefine.getSplashBakValAlt();
            this.adDuration = CloudConfigDefine.getSplashBakTime();
            this.adType = CloudConfigDefine.getSplashBakType();
        } else {
            this.adSource = ServiceConfigManager.getInstance(getApplicationContext()).getAdSplashUrl();
            this.adDuration = ServiceConfigManager.getInstance(getApplicationContext()).getInt("ad_splash_time", 3);
            this.adType = ServiceConfigManager.getInstance(getApplicationContext()).getInt("ad_splash_type", 0);
        }

        if (i == 2) {
            ViewStub viewStub = (ViewStub) findViewById(R.id.stub_birthday_birthday);
            if (viewStub != null) {
                viewStub.inflate();
            }
            RoundImageView roundImageView = (RoundImageView) findViewById(R.id.img_birthday_user);
            roundImageView.loadImage(AccountManager.getInstance().getCurrentAccount().bigFace, R.drawable.default_icon);
            roundImageView.setBorder(1, Color.parseColor("#FFFFFFFF"));
            ((TextView) findViewById(R.id.txt_birthday_user)).setText(AccountManager.getInstance().getCurrentAccount().nickname);
        }
        // An inflated ViewStub leaves the hierarchy, so findViewById returns null for it
        // afterwards; the null checks let this part run without inflating twice.
        ViewStub viewStub2 = (ViewStub) findViewById(R.id.stub_splash_ad);
        if (viewStub2 != null) {
            viewStub2.inflate();
        }
        ViewGroup viewGroup = (ViewGroup) findViewById(R.id.layout_splash_ad);
        if (viewGroup != null) {
            viewGroup.setVisibility(View.VISIBLE);
        }
        ImageView imageView = (ImageView) findViewById(R.id.img_ad);
        if (imageView != null) {
            imageView.setOnClickListener(this);
            // A null or recycled bitmap leaves the image view as it is instead of setting a
            // bitmap.
            if (!(bitmap == null || bitmap.isRecycled())) {
                imageView.setImageBitmap(bitmap);
            }
        }
        TextView view = (TextView) findViewById(R.id.txt_right);
        if (view != null) {
            view.setOnClickListener(this);
        }
        // Reports the ad impression with position 1; a tap reports position 2 in onClick.
        SplashGotoBO splashGotoBO = new SplashGotoBO(this.adType, this.adSource);
        AppActivityReport.reportAdPosition(this.adSource, str2, 1, "", "", splashGotoBO.gotoType);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    protected void onStart() {
        super.onStart();
        BloodEyeApplication.getInstance().onActivityPaused(this);
        BloodEyeApplication.getInstance().onActivityResumed(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        NavigationHandler handler = this.handler;
        // Navigates at once only when no navigation message (0, 1 or 2) is queued, so a delayed
        // message from onCreate keeps its timing. After an ad tap clears the queue and opens the
        // ad target, returning here finds an empty queue and moves on immediately. The priority
        // matches scheduleNext: pending email verification, then logged in, then login.
        if (!(handler.hasMessages(0) || handler.hasMessages(1) || handler.hasMessages(2))) {
            if (!TextUtils.isEmpty(this.emailActiveAddress) && !TextUtils.isEmpty(this.emailActivePassword) && this.emailActiveStatus == 0) {
                this.handler.sendEmptyMessage(2);
            } else if (AccountManager.getInstance().isLoggedIn()) {
                this.handler.sendEmptyMessage(1);
            } else {
                this.handler.sendEmptyMessage(0);
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        BloodEyeApplication.getInstance().onActivityStopped(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (this.handler != null) {
            // Drops queued navigation and countdown messages so none run after destruction.
            handler.removeCallbacksAndMessages(null);
        }
        BloodEyeApplication.getInstance().onActivityDestroyed(this, 0);
    }

    @Override
    protected void finalize() throws Throwable {
        super.finalize();
        BloodEyeApplication.getInstance().recordActivityCall(this, 3, 0);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Picks a delay from the mode, clears every queued message and callback, then queues one
     * navigation message. Modes 1 and 5 wait adDuration seconds and start the countdown, 2 waits
     * 6000 ms, 4 waits 1000 ms, and 3 or any other value waits 0. Example: mode 1 with adDuration
     * 3 posts tick 3 now and, for a logged-in user, message 1 at 3000 ms.
     */
    private void scheduleNext(int i) {
        int i2;
        NavigationHandler messageHandler = handler;
        // Clearing first lets a later call replace an earlier schedule, such as the 1-second
        // fallback from onCreate.
        handler.removeCallbacksAndMessages(null);
        switch (i) {
            case 1:
                i2 = this.adDuration * 1000;
                Message.obtain(messageHandler, 3, Integer.valueOf(adDuration)).sendToTarget();
                break;
            case 2:
                i2 = 6000;
                break;
            case 3:
                i2 = 0;
                break;
            case 4:
                i2 = 1000;
                break;
            case 5:
                i2 = this.adDuration * 1000;
                Message.obtain(messageHandler, 3, Integer.valueOf(adDuration)).sendToTarget();
                break;
            default:
                i2 = 0;
                break;
        }
        // z marks a real ad display; only then, with adDuration above 0, does firstLaunch become
        // false, so later launches skip the ad search and navigate at once.
        boolean z = i == 1;
        if (TextUtils.isEmpty(this.emailActiveAddress) || TextUtils.isEmpty(this.emailActivePassword) || this.emailActiveStatus != 0) {
            if (AccountManager.getInstance().isLoggedIn()) {
                pendingMessage = 1;
                if (isBirthday()) {
                    messageHandler.sendEmptyMessageDelayed(1, (long) i2);
                } else if (firstLaunch) {
                    messageHandler.sendEmptyMessageDelayed(1, (long) i2);
                    if (z && adDuration > 0) {
                        firstLaunch = false;
                    }
                } else {
                    messageHandler.sendEmptyMessage(1);
                }
            } else {
                pendingMessage = 0;
                messageHandler.sendEmptyMessageDelayed(0, (long) i2);
            }
        } else {
            pendingMessage = 2;
            messageHandler.sendEmptyMessageDelayed(2, (long) i2);
        }
    }

    /**
     * An ad image tap is ignored on the birthday greeting. Otherwise it cancels the countdown and
     * timer; when logged in without pending email verification it reports the click and opens the
     * ad target through GotoUtil without finishing, leaving onResume to navigate on return, and
     * other cases navigate at once.
     */
    @Override
    public void onClick(View view) {
        NavigationHandler messageHandler = handler;
        switch (view.getId()) {
            case R.id.img_ad:
                if (!isBirthday()) {
                    messageHandler.removeCallbacksAndMessages(null);
                    reportSplash(2, 3);
                    PostALGDataUtil.postFunctionActive(162);
                    if (TextUtils.isEmpty(this.emailActiveAddress) || TextUtils.isEmpty(this.emailActivePassword) || this.emailActiveStatus != 0) {
                        if (AccountManager.getInstance().isLoggedIn()) {
                            SplashGotoBO splashGotoBO = new SplashGotoBO(this.adType, this.adSource);
                            AppActivityReport.reportAdPosition(this.adSource, "", 2, "", "", splashGotoBO.gotoType);
                            GotoUtil.getInstance();
                            GotoUtil.goTo(this, new SplashGotoAdapter(splashGotoBO), splashGotoBO);
                        } else {
                            messageHandler.sendEmptyMessage(0);
                        }
                        return;
                    }
                    messageHandler.sendEmptyMessage(2);
                    return;
                }
                return;
            // Skip queues navigation immediately without clearing the timed message; whichever
            // runs first finishes the activity and the handler ignores the rest.
            case R.id.txt_right:
                reportSplash(2, 2);
                if (TextUtils.isEmpty(this.emailActiveAddress) || TextUtils.isEmpty(this.emailActivePassword) || this.emailActiveStatus != 0) {
                    if (AccountManager.getInstance().isLoggedIn()) {
                        messageHandler.sendEmptyMessage(1);
                        return;
                    } else {
                        messageHandler.sendEmptyMessage(0);
                        return;
                    }
                }
                messageHandler.sendEmptyMessage(2);
                return;
            default:
                return;
        }
    }

    /**
     * Posts a "kewl_splash" event off the main thread with kid i and disappear i2; callers pass
     * (1, 1) when no ad is shown, (2, 1) when an ad is shown, (2, 2) for skip and (2, 3) for an ad
     * tap. adType is read when the task runs, not when it is posted.
     */
    private void reportSplash(final int i, final int i2) {
        BackgroundThreadPool.post(new Runnable() {
            @Override
            public final void run() {
                BaseTracer baseTracerImpl = new BaseTracerImpl("kewl_splash");
                baseTracerImpl.set("kid",i);
                baseTracerImpl.set("disappear", i2);
                baseTracerImpl.set("sype1", adType);
                baseTracerImpl.report();
            }
        });
    }

    /**
     * False for logged-out users; otherwise true when TimeUtil.isToday accepts the current
     * account's birthday.
     */
    private static boolean isBirthday() {
        boolean isToday = false;
        if (!AccountManager.getInstance().isLoggedIn()) {
            return false;
        }
        if (TimeUtil.isToday(AccountManager.getInstance().getCurrentAccount().birthday)) {
            isToday = true;
        }
        return isToday;
    }

    /**
     * Every finish, including the handler's navigation, uses the fade transition.
     */
    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }

    static void reportLaunch() {
        new BaseTracerImpl("kewl_10001").report();
    }
}
