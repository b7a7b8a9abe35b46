/*
 * Shows the About screen: the version name, the maximum memory, and rows that open policy pages or
 * the about-us web address. Each click handler, in the activity and in its five static nested
 * listeners, builds an AspectJ JoinPoint for the call and reports it to ViewOnClickListenerAspectj
 * after any work of its own. Any Throwable is rethrown unchanged. Two hidden tap gestures keep
 * their state in the activity's fields: rapid taps on debug_switch flip the test switch entry's
 * visibility and store it through ServiceConfigManager, and a quick double tap on the right title
 * flips the stored shortvideo_open flag. The nested listeners hold the activity so they can read
 * and write those counters and timestamps.
 */
package com.cmcm.user;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cm.common.runtime.ApplicationDelegate;
import com.cm.crash.Env;
import com.cm.crash.ServiceConfigManager;
import com.cmcm.BloodEyeApplication;
import com.cmcm.cmlive.activity.AboutWebViewActivity;
import com.cmcm.cmlive.activity.BaseActivity;
import com.cmcm.live.utils.ServerAddressUtils;
import com.live.royal.R;
import com.sensorsdata.analytics.android.runtime.ViewOnClickListenerAspectj;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;
import android.widget.Toast;
import com.cm.common.util.ToastUtils;

/**
 * 关于页面
 */

public class AboutActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Static description of the onClick execution, built once when the class loads; each onClick
     * call combines it with its own arguments into a JoinPoint.
     */
    private static final JoinPoint.StaticPart onClickPoint;

    /** 用于判断是否需要打开测试开关页面 */
    int debugClickCount = 0;
    /** 用于判断是否需要打开/关闭短视频 */
    int shortVideoClickCount = 0;
    /** 上一次debug 点击时间 */
    long lastDebugClickTime;
    /**
     * Time in ms of the previous tap on the right title. It starts at 0, so the first tap after
     * the screen opens always takes the reset branch.
     */
    long lastShortVideoClickTime;

    /** 测试开关view */
    View testSwitchView;
    /**
     * Set in onCreate and may be null; both onCreate and DebugTapCounterClickListener check it
     * before use.
     */
    ServiceConfigManager serviceConfigManager;
    private ImageView logoView;

    static {
        Factory factory = new Factory("AboutActivity.java", AboutActivity.class);
        onClickPoint = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "onClick", "com.cmcm.user.AboutActivity", "android.view.View", "v", "", "void"), 192);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Sends the page rows to this activity's onClick and the hidden-gesture views to their own
        // listeners.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);

        findViewById(R.id.title);
        findViewById(R.id.left_area).setOnClickListener(new BackClickListener(this));
        TextView mTitleLeft = (TextView) findViewById(R.id.title_left);
        mTitleLeft.setText(R.string.about_us);
        mTitleLeft.setVisibility(View.VISIBLE);
        TextView mTitleMiddle = (TextView) findViewById(R.id.title_text);
        mTitleMiddle.setVisibility(View.GONE);
        TextView mTitleRight = (TextView) findViewById(R.id.title_right);
        mTitleRight.setVisibility(View.VISIBLE);
        // Blank text leaves the right title showing nothing visible while it still takes taps for
        // ShortVideoFlagTapListener.
        mTitleRight.setText("        ");
        mTitleRight.setOnClickListener(new ShortVideoFlagTapListener(this));

        // 显示版本
        TextView idVersion = (TextView) findViewById(R.id.id_version);
        idVersion.setText(ApplicationDelegate.getVersionName());

        /* 测试开关 */
        testSwitchView = findViewById(R.id.test_switch);
        serviceConfigManager = ServiceConfigManager.getInstance(this);
        // The entry is only made visible here, when the stored test_switch_show flag is true.
        // Otherwise it keeps the layout's visibility, and a null manager counts as false.
        if (serviceConfigManager != null && serviceConfigManager.getBoolean("test_switch_show", false)) {
            if (testSwitchView.getVisibility() != View.VISIBLE) {
                testSwitchView.setVisibility(View.VISIBLE);
            }
        }
        // The listener is set even while the entry is hidden, so the entry works as soon as the
        // debug gesture reveals it.
        testSwitchView.setOnClickListener(new TestSwitchEntryClickListener(this));

        findViewById(R.id.update).setOnClickListener(this);
        findViewById(R.id.terms).setOnClickListener(this);
        findViewById(R.id.eula).setOnClickListener(this);
        findViewById(R.id.privacy).setOnClickListener(this);
        findViewById(R.id.official_web).setOnClickListener(this);

        findViewById(R.id.contest_rules).setOnClickListener(this);



        logoView = (ImageView) findViewById(R.id.logo);
        logoView.setOnClickListener(new LogoClickListener(this));
        findViewById(R.id.community_policy).setOnClickListener(this);
        findViewById(R.id.item_guide_line).setOnClickListener(this);
        findViewById(R.id.item_advocate).setOnClickListener(this);
        findViewById(R.id.item_parents_guide).setOnClickListener(this);
        // Ten quick taps here toggle the test switch entry; see DebugTapCounterClickListener.
        findViewById(R.id.debug_switch).setOnClickListener(new DebugTapCounterClickListener(this));


        TextView tvMaxMem = (TextView) findViewById(R.id.tv_max_mem);
        // The division runs before the string concatenation. With an integer value of 268435456
        // the label reads "max mem : 256MB".
        tvMaxMem.setText("max mem : " + com.cmcm.live.utils.Commons.getMaxMemory() / (1024 * 1024) + "MB");

    }

    /**
     * Dispatches by view id for the rows registered with this in onCreate. The JoinPoint is built
     * first so that the finally block can report the click even when opening a page fails.
     */
    @Override
    public void onClick(View v) {
        try {
            JoinPoint point = Factory.makeJP(onClickPoint, this, this, v);
            try {
                Intent intent;

                // Each policy row passes a fixed integer code with the application context to
                // AboutWebViewActivity: terms 1, eula 2, privacy 3, community_policy 4,
                // contest_rules 5, violation_policy 6, item_guide_line 7, item_advocate 8,
                // item_parents_guide 9.
                switch (v.getId()) {
                    case R.id.update:
                        // Hands the app's package name to Commons.saveSdkString; this case starts
                        // no activity.
                        com.cmcm.live.utils.Commons.saveSdkString(BloodEyeApplication.getInstance(),
                                Env.getPackageName((Context) BloodEyeApplication.getInstance()));
                        break;
                    case R.id.official_web:
                        intent = new Intent();
                        intent.setAction(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse(ServerAddressUtils.getAboutUsUrl()));
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        // If no installed app can handle ACTION_VIEW for the URL, startActivity
                        // throws ActivityNotFoundException. The finally block still reports the
                        // click, and the catch rethrows the exception.
                        startActivity(intent);
                        break;
                    case R.id.terms:
                        AboutWebViewActivity.startWebViewActivity(
                                BloodEyeApplication.getInstance(),
                                1);
                        break;
                    case R.id.eula:
                        AboutWebViewActivity.startWebViewActivity(
                                BloodEyeApplication.getInstance(),
                                2);
                        break;
                    case R.id.privacy:
                        AboutWebViewActivity.startWebViewActivity(
                                BloodEyeApplication.getInstance(),
                                3);
                        break;
                    case R.id.violation_policy:
                        AboutWebViewActivity.startWebViewActivity(
                                BloodEyeApplication.getInstance(),
                                6);
                        break;
                    case R.id.community_policy:
                        AboutWebViewActivity.startWebViewActivity(
                                BloodEyeApplication.getInstance(),
                                4);
                        break;
                    case R.id.contest_rules:
                        AboutWebViewActivity.startWebViewActivity(
                                BloodEyeApplication.getInstance(),
                                5);
                        break;

                    case R.id.item_guide_line:
                        AboutWebViewActivity.startWebViewActivity(
                                BloodEyeApplication.getInstance(),
                                7);
                        break;
                    case R.id.item_advocate:
                        AboutWebViewActivity.startWebViewActivity(
                                BloodEyeApplication.getInstance(),
                                8);
                        break;
                    case R.id.item_parents_guide:
                        AboutWebViewActivity.startWebViewActivity(
                                BloodEyeApplication.getInstance(),
                                9);
                        break;
                    default:
                        break;
                }
            } finally {
                // Runs whether or not the switch threw, so the aspect is told of every click.
                ViewOnClickListenerAspectj.aspectOf().onViewClickAOP(point);
            }
        } catch (Throwable throwable) {
            // Catches anything, including an error from the aspect itself, and rethrows the same
            // object without wrapping it.
            throw sneakyThrow(throwable);
        }
    }

    /** 不声明受检异常地重新抛出切面抛出的异常 */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased at run time, so the original Throwable, checked or not,
        // propagates as is. The RuntimeException return type is never produced; it only lets
        // callers write throw sneakyThrow(...).
        throw (T) thrown;
    }

    /**
     * Bound to the test_switch view in onCreate; hands the activity to TestSwitchAct.start2 and
     * then reports the click.
     */
    static class TestSwitchEntryClickListener implements View.OnClickListener {
        private static final JoinPoint.StaticPart onClickPoint;
        final AboutActivity activity;

        static {
            Factory factory = new Factory("AboutActivity.java", TestSwitchEntryClickListener.class);
            onClickPoint = factory.makeSJP("method-execution", factory.makeMethodSig("1", "onClick", "com.cmcm.user.AboutActivity$1", "android.view.View", "v", "", "void"), 57);
        }

        TestSwitchEntryClickListener(AboutActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(View view) {
            try {
                JoinPoint point = Factory.makeJP(onClickPoint, this, this, view);
                try {
                    TestSwitchAct.start2(activity);
                } finally {
                    ViewOnClickListenerAspectj.aspectOf().onViewClickAOP(point);
                }
            } catch (Throwable throwable) {
                throw sneakyThrow(throwable);
            }
        }

        /** 不声明受检异常地重新抛出切面抛出的异常 */
        @SuppressWarnings("unchecked")
        private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
            throw (T) thrown;
        }
    }

    /**
     * A logo tap does nothing except report itself to the click aspect; no screen or setting
     * changes.
     */
    static class LogoClickListener implements View.OnClickListener {
        private static final JoinPoint.StaticPart onClickPoint;
        final AboutActivity activity;

        static {
            Factory factory = new Factory("AboutActivity.java", LogoClickListener.class);
            onClickPoint = factory.makeSJP("method-execution", factory.makeMethodSig("1", "onClick", "com.cmcm.user.AboutActivity$2", "android.view.View", "v", "", "void"), 107);
        }

        LogoClickListener(AboutActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(View view) {
            try {
                JoinPoint point = Factory.makeJP(onClickPoint, this, this, view);
                // No try/finally is needed here: with no work of its own, the report is the whole
                // handler.
                ViewOnClickListenerAspectj.aspectOf().onViewClickAOP(point);
            } catch (Throwable throwable) {
                throw sneakyThrow(throwable);
            }
        }

        /** 不声明受检异常地重新抛出切面抛出的异常 */
        @SuppressWarnings("unchecked")
        private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
            throw (T) thrown;
        }
    }

    /**
     * Flips the test switch entry's visibility and stores the result. The count and timestamp live
     * on the activity, so a newly created screen starts both at 0.
     */
    static class DebugTapCounterClickListener implements View.OnClickListener {
        private static final JoinPoint.StaticPart onClickPoint;
        final AboutActivity activity;

        static {
            Factory factory = new Factory("AboutActivity.java", DebugTapCounterClickListener.class);
            onClickPoint = factory.makeSJP("method-execution", factory.makeMethodSig("1", "onClick", "com.cmcm.user.AboutActivity$3", "android.view.View", "v", "", "void"), 120);
        }

        DebugTapCounterClickListener(AboutActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(View view) {
            try {
                JoinPoint point = Factory.makeJP(onClickPoint, this, this, view);
                try {
                    /* 触发条件：连续点10次，且每次点击间隔小于200毫秒 */
                    if (System.currentTimeMillis() - activity.lastDebugClickTime < 200) {
                        activity.debugClickCount++;
                        if (activity.debugClickCount == 10) {
                            activity.testSwitchView.setVisibility(activity.testSwitchView.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
                            // The count restarts at 0 and the toggling tap still sets the
                            // timestamp, so ten further quick taps, not eleven, flip the entry
                            // back.
                            activity.debugClickCount = 0;
                            if (activity.serviceConfigManager != null) {
                                // The stored flag follows the new visibility, so onCreate shows
                                // the entry again next time only if this tap left it visible.
                                activity.serviceConfigManager.setTestSwitchShow(activity.testSwitchView.getVisibility() == View.VISIBLE ? true : false);
                            }
                        }
                    } else {
                        activity.debugClickCount = 0;
                    }
                    // Updated on every tap, slow or fast, so each gap is measured from the tap
                    // just before it.
                    activity.lastDebugClickTime = System.currentTimeMillis();
                } finally {
                    ViewOnClickListenerAspectj.aspectOf().onViewClickAOP(point);
                }
            } catch (Throwable throwable) {
                throw sneakyThrow(throwable);
            }
        }

        /** 不声明受检异常地重新抛出切面抛出的异常 */
        @SuppressWarnings("unchecked")
        private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
            throw (T) thrown;
        }
    }

    /**
     * Closes the About screen when the title bar's left area is tapped; finish runs before the
     * aspect report.
     */
    static class BackClickListener implements View.OnClickListener {
        private static final JoinPoint.StaticPart onClickPoint;
        final AboutActivity activity;

        static {
            Factory factory = new Factory("AboutActivity.java", BackClickListener.class);
            onClickPoint = factory.makeSJP("method-execution", factory.makeMethodSig("1", "onClick", "com.cmcm.user.AboutActivity$4", "android.view.View", "v", "", "void"), 153);
        }

        BackClickListener(AboutActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(View view) {
            try {
                JoinPoint point = Factory.makeJP(onClickPoint, this, this, view);
                try {
                    activity.finish();
                } finally {
                    ViewOnClickListenerAspectj.aspectOf().onViewClickAOP(point);
                }
            } catch (Throwable throwable) {
                throw sneakyThrow(throwable);
            }
        }

        /** 不声明受检异常地重新抛出切面抛出的异常 */
        @SuppressWarnings("unchecked")
        private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
            throw (T) thrown;
        }
    }

    /**
     * On a quick double tap on the right title, flips the stored shortvideo_open flag through
     * ServiceConfigManager and shows a toast with the new state.
     */
    static class ShortVideoFlagTapListener implements View.OnClickListener {
        private static final JoinPoint.StaticPart onClickPoint;
        final AboutActivity activity;

        static {
            Factory factory = new Factory("AboutActivity.java", ShortVideoFlagTapListener.class);
            onClickPoint = factory.makeSJP("method-execution", factory.makeMethodSig("1", "onClick", "com.cmcm.user.AboutActivity$5", "android.view.View", "v", "", "void"), 170);
        }

        ShortVideoFlagTapListener(AboutActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(View view) {
            try {
                JoinPoint point = Factory.makeJP(onClickPoint, this, this, view);
                try {
                    /* 触发条件：连续点2次，且点击间隔小于300毫秒 */
                    if (System.currentTimeMillis() - activity.lastShortVideoClickTime < 300) {
                        // The first tap after a pause sets the count to 1, so the second quick tap
                        // reaches 2.
                        activity.shortVideoClickCount++;
                        if (activity.shortVideoClickCount == 2) {
                            boolean shortVideoOpen = ServiceConfigManager.getInstance(BloodEyeApplication.getInstance())
                                    .getBoolean("shortvideo_open", false);
                            // The toast names the state after the flip: a stored true shows "Short
                            // Video is closed", and then false is written.
                            if (shortVideoOpen) {
                                ToastUtils.show(activity, "Short Video is closed", Toast.LENGTH_SHORT);
                            } else {
                                ToastUtils.show(activity, "Short Video is open", Toast.LENGTH_SHORT);
                            }
                            ServiceConfigManager.getInstance(BloodEyeApplication.getInstance())
                                    .setShortvideoOpen(!shortVideoOpen);
                            // Reset to 0, not 1, so while taps stay within 300 ms the flag flips
                            // on every second further tap: taps 3 and 4 count 1 and 2.
                            activity.shortVideoClickCount = 0;
                        }
                    } else {
                        activity.shortVideoClickCount = 1;
                    }
                    // Set after every tap, so the 300 ms window is always measured from the tap
                    // just before.
                    activity.lastShortVideoClickTime = System.currentTimeMillis();
                } finally {
                    ViewOnClickListenerAspectj.aspectOf().onViewClickAOP(point);
                }
            } catch (Throwable throwable) {
                throw sneakyThrow(throwable);
            }
        }

        /** 不声明受检异常地重新抛出切面抛出的异常 */
        @SuppressWarnings("unchecked")
        private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
            throw (T) thrown;
        }
    }
}
