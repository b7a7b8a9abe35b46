/*
 * Builds the notification settings screen: onCreate inflates the layout, sets up the title bar and
 * attaches one listener per settings row, then reports an event carrying whether system
 * notifications are enabled. Each row listener opens another settings activity. Every click
 * listener wraps its action in a join point that a finally block hands to the click-tracking
 * aspect. A hidden debug row counts rapid taps and, on the seventh, builds a dialog that stores an
 * uppercase country code through GlobalEnvUtil. The dialog and its input field live in activity
 * fields shared by the tap, OK and dismiss listeners, and dismissing clears the dialog field so a
 * later tap sequence builds a new one.
 */
package com.cmcm.notification;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;

import com.cmcm.cmlive.activity.BaseActivity;
import com.cmcm.user.PushTipManager;
import com.cmcm.user.login.view.ui.ActCustomTitleLayout;
import com.cmcm.util.PermissionUtil;
import com.ixvatra.security.util.MemoryDialog;
import com.live.royal.R;
import android.view.View;
import com.sensorsdata.analytics.android.runtime.ViewOnClickListenerAspectj;
import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;
import com.cmcm.live.utils.DimenUtils;
import android.text.TextUtils;
import com.cm.common.util.ToastUtils;
import com.cmcm.GlobalEnvUtil;
import android.content.DialogInterface;

public class MainNotificationSettingAct extends BaseActivity {
    private ActCustomTitleLayout titleLayout;

    public static void launch(Context context) {
        // A null context makes this a silent no-op, so no activity is started and nothing is
        // thrown.
        if (context == null) return;

        // The intent is built through the BaseActivity helper with a page-from value of 0.
        Intent intent = createIntentWithPageFrom(context, MainNotificationSettingAct.class, (byte) 0);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_notification_setting_main);
        titleLayout = (ActCustomTitleLayout) findViewById(R.id.layout_title);
        // Adds the back and text components before setting the title, because setTitleText works
        // on the text component these calls create.
        titleLayout.addTitleBack().addTitleText()
                .setTitleText(getString(R.string.notifications));
        // The listener holds this activity so it can route the title bar's back component to
        // onBackPressed.
        titleLayout.setOnComponentClicked(new TitleBackListener(this));


        findViewById(R.id.item_setting_letter).setOnClickListener(new LetterSettingClickListener(this));

        findViewById(R.id.item_setting_living).setOnClickListener(new LivingSettingClickListener(this));

        findViewById(R.id.item_setting_platform).setOnClickListener(new PlatformSettingClickListener(this));

        findViewById(R.id.item_setting_rich).setOnClickListener(new RichNoticeSettingClickListener(this));

        findViewById(R.id.debug_fun).setOnClickListener(new DebugTapClickListener(this));
        // Reported on every creation, including recreation after a configuration change; the sixth
        // argument is 1 when notifications are enabled and 2 otherwise.
        PushTipManager.reportSrEvent(1, 1, 999, 999, 999,
                PermissionUtil.isNotificationEnabled() ? 1 : 2, 999, 999);
    }

    /**
     * Taps seen so far in the current rapid sequence on the debug row; written only by
     * DebugTapClickListener.
     */
    int clickCount;
    /**
     * Wall-clock time of the previous debug-row tap, updated on every tap so each gap is measured
     * from the tap just before it.
     */
    long lastClickTime;
    /**
     * Non-null only while the country code dialog exists; it is set when the seventh tap builds
     * the dialog and cleared by DebugDialogDismissListener.
     */
    MemoryDialog debugDialog;
    /**
     * Input field of the current dialog, kept here so CountryCodeOkClickListener can read it after
     * the dialog is dismissed.
     */
    EditText countryCodeInput;

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    static final class TitleBackListener implements ActCustomTitleLayout.OnComponentClicked {
        final MainNotificationSettingAct activity;

        TitleBackListener(MainNotificationSettingAct mainNotificationSettingAct) {
            this.activity = mainNotificationSettingAct;
        }

        @Override
        public final void onComponentClick(byte componentId) {
            // Only component id 2 leads to back navigation; every other id is ignored.
            if (componentId == (byte) 2) {
                this.activity.onBackPressed();
            }
        }
    }

    static class LetterSettingClickListener implements View.OnClickListener {
        /**
         * Join-point descriptor built once when the class loads and reused for every click, so
         * each click only creates the lightweight join point.
         */
        private static final JoinPoint.StaticPart staticPart;
        final MainNotificationSettingAct activity;

        static {
            Factory factory = new Factory("MainNotificationSettingAct.java", LetterSettingClickListener.class);
            staticPart = factory.makeSJP("method-execution", factory.makeMethodSig("1", "onClick", "com.cmcm.notification.MainNotificationSettingAct$2", "android.view.View", "v", "", "void"), 82);
        }

        LetterSettingClickListener(MainNotificationSettingAct activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(View v) {
            try {
                // The join point is created before the action so the finally block below can
                // always pass it to the aspect.
                JoinPoint joinPoint = Factory.makeJP(staticPart, this, this, v);
                try {
                    LivingNotificationSettingAct.start(this.activity);
                } finally {
                    // Runs in finally, so the click is reported to the tracking aspect even when
                    // starting the activity throws.
                    ViewOnClickListenerAspectj.aspectOf().onViewClickAOP(joinPoint);
                }
            } catch (Throwable thrown) {
                // Any Throwable from the action or the aspect leaves unchanged, without being
                // wrapped.
                throw rethrow(thrown);
            }
        }

        /**
         * The unchecked cast to T lets a checked Throwable escape without a throws clause; the
         * method never returns, and its RuntimeException return type only lets callers write throw
         * rethrow(...).
         */
        private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
            throw (T) thrown;
        }
    }

    static class LivingSettingClickListener implements View.OnClickListener {
        private static final JoinPoint.StaticPart staticPart;
        final MainNotificationSettingAct activity;

        static {
            Factory factory = new Factory("MainNotificationSettingAct.java", LivingSettingClickListener.class);
            staticPart = factory.makeSJP("method-execution", factory.makeMethodSig("1", "onClick", "com.cmcm.notification.MainNotificationSettingAct$3", "android.view.View", "v", "", "void"), 89);
        }

        LivingSettingClickListener(MainNotificationSettingAct activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(View v) {
            try {
                JoinPoint joinPoint = Factory.makeJP(staticPart, this, this, v);
                try {
                    // The started activity gets this screen as its context.
                    LivingNotificationSettingAct.start(this.activity);
                } finally {
                    ViewOnClickListenerAspectj.aspectOf().onViewClickAOP(joinPoint);
                }
            } catch (Throwable thrown) {
                throw rethrow(thrown);
            }
        }

        private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
            throw (T) thrown;
        }
    }

    static class PlatformSettingClickListener implements View.OnClickListener {
        private static final JoinPoint.StaticPart staticPart;
        final MainNotificationSettingAct activity;

        static {
            Factory factory = new Factory("MainNotificationSettingAct.java", PlatformSettingClickListener.class);
            staticPart = factory.makeSJP("method-execution", factory.makeMethodSig("1", "onClick", "com.cmcm.notification.MainNotificationSettingAct$4", "android.view.View", "v", "", "void"), 96);
        }

        PlatformSettingClickListener(MainNotificationSettingAct activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(View v) {
            try {
                JoinPoint joinPoint = Factory.makeJP(staticPart, this, this, v);
                try {
                    // Opens the platform settings screen through its static launch helper, passing
                    // this screen as the context.
                    PlatformNotificationSettingAct.launch(this.activity);
                } finally {
                    ViewOnClickListenerAspectj.aspectOf().onViewClickAOP(joinPoint);
                }
            } catch (Throwable thrown) {
                throw rethrow(thrown);
            }
        }

        private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
            throw (T) thrown;
        }
    }

    static class RichNoticeSettingClickListener implements View.OnClickListener {
        private static final JoinPoint.StaticPart staticPart;
        final MainNotificationSettingAct activity;

        static {
            Factory factory = new Factory("MainNotificationSettingAct.java", RichNoticeSettingClickListener.class);
            staticPart = factory.makeSJP("method-execution", factory.makeMethodSig("1", "onClick", "com.cmcm.notification.MainNotificationSettingAct$5", "android.view.View", "v", "", "void"), 103);
        }

        RichNoticeSettingClickListener(MainNotificationSettingAct activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(View v) {
            try {
                JoinPoint joinPoint = Factory.makeJP(staticPart, this, this, v);
                try {
                    // Opens the rich notice settings screen through its static start helper,
                    // passing this screen as the context.
                    RichNoticeSettingAct.start(this.activity);
                } finally {
                    ViewOnClickListenerAspectj.aspectOf().onViewClickAOP(joinPoint);
                }
            } catch (Throwable thrown) {
                throw rethrow(thrown);
            }
        }

        private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
            throw (T) thrown;
        }
    }

    static class DebugTapClickListener implements View.OnClickListener {
        private static final JoinPoint.StaticPart staticPart;
        final MainNotificationSettingAct activity;

        static {
            Factory factory = new Factory("MainNotificationSettingAct.java", DebugTapClickListener.class);
            staticPart = factory.makeSJP("method-execution", factory.makeMethodSig("1", "onClick", "com.cmcm.notification.MainNotificationSettingAct$6", "android.view.View", "v", "", "void"), 110);
        }

        DebugTapClickListener(MainNotificationSettingAct activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(View v) {
            try {
                JoinPoint joinPoint = Factory.makeJP(staticPart, this, this, v);
                try {
                    // seven taps less than 300 ms apart open the country code dialog
                    long now = System.currentTimeMillis();
                    new StringBuilder("MainNotificationSettingAct :: onClick() mClickCount = ").append(this.activity.clickCount);
                    // A gap of 300 ms or more starts a new sequence at 1; for example, if the
                    // fifth tap comes 400 ms after the fourth, the count drops back to 1.
                    if (now - this.activity.lastClickTime >= 300) {
                        this.activity.clickCount = 1;
                    } else {
                        MainNotificationSettingAct mainNotificationSettingAct = this.activity;
                        mainNotificationSettingAct.clickCount++;
                        // The count is checked only right after an increment, so the dialog can
                        // appear only on a tap that falls within 300 ms of the previous one.
                        if (this.activity.clickCount == 7) {
                            // If a dialog is already showing, the seventh tap builds nothing new
                            // and only resets the count.
                            if (this.activity.debugDialog == null) {
                                this.activity.debugDialog = new MemoryDialog(this.activity);
                                // Value 1 is Window.FEATURE_NO_TITLE; it must be requested before
                                // setContentView, or Android throws.
                                this.activity.debugDialog.requestWindowFeature(1);
                                View countryCodeView = LayoutInflater.from(this.activity).inflate(R.layout.dialog_debug_country_code_fun, null);
                                this.activity.debugDialog.setContentView(countryCodeView);
                                // Tapping outside does not close the dialog, so it closes through
                                // OK or the back key, and both of these fire the dismiss listener.
                                this.activity.debugDialog.setCanceledOnTouchOutside(false);
                                Window window = this.activity.debugDialog.getWindow();
                                // Gravity value 17 is Gravity.CENTER, which centers the dialog on
                                // screen.
                                window.setGravity(17);
                                // An empty drawable replaces the default dialog window background,
                                // so only the inflated layout is drawn.
                                window.setBackgroundDrawable(new BitmapDrawable());
                                WindowManager.LayoutParams params = window.getAttributes();
                                // Fixed size of 288 by 212 dp, converted to pixels for the current
                                // screen before it is applied to the window.
                                params.height = DimenUtils.dpToPx(212.0f);
                                params.width = DimenUtils.dpToPx(288.0f);
                                window.setGravity(17);
                                window.setAttributes(params);
                                this.activity.countryCodeInput = (EditText) countryCodeView.findViewById(R.id.input_et);
                                // Tapping the field asks the activity to show the soft keyboard
                                // for it.
                                this.activity.countryCodeInput.setOnClickListener(new CountryCodeInputClickListener(this.activity));
                                ((TextView) countryCodeView.findViewById(R.id.ok_button)).setOnClickListener(new CountryCodeOkClickListener(this.activity));
                                // Clearing the field on dismiss lets a later sequence of seven
                                // taps build a fresh dialog instead of being skipped.
                                this.activity.debugDialog.setOnDismissListener(new DebugDialogDismissListener(this.activity));
                                this.activity.debugDialog.show();
                            }
                            // Reset to 0 whether or not a dialog was built, so the next tap starts
                            // at 1 whatever its timing.
                            this.activity.clickCount = 0;
                        }
                    }
                    // Runs on every tap, including the one that reset the count.
                    this.activity.lastClickTime = now;
                } finally {
                    ViewOnClickListenerAspectj.aspectOf().onViewClickAOP(joinPoint);
                }
            } catch (Throwable thrown) {
                throw rethrow(thrown);
            }
        }

        private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
            throw (T) thrown;
        }
    }

    static class CountryCodeInputClickListener implements View.OnClickListener {
        private static final JoinPoint.StaticPart staticPart;
        final MainNotificationSettingAct activity;

        static {
            Factory factory = new Factory("MainNotificationSettingAct.java", CountryCodeInputClickListener.class);
            staticPart = factory.makeSJP("method-execution", factory.makeMethodSig("1", "onClick", "com.cmcm.notification.MainNotificationSettingAct$7", "android.view.View", "v", "", "void"), 153);
        }

        CountryCodeInputClickListener(MainNotificationSettingAct activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(View v) {
            try {
                JoinPoint joinPoint = Factory.makeJP(staticPart, this, this, v);
                try {
                    this.activity.showSoftInput2(v);
                } finally {
                    ViewOnClickListenerAspectj.aspectOf().onViewClickAOP(joinPoint);
                }
            } catch (Throwable thrown) {
                throw rethrow(thrown);
            }
        }

        private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
            throw (T) thrown;
        }
    }

    static class CountryCodeOkClickListener implements View.OnClickListener {
        private static final JoinPoint.StaticPart staticPart;
        final MainNotificationSettingAct activity;

        static {
            Factory factory = new Factory("MainNotificationSettingAct.java", CountryCodeOkClickListener.class);
            staticPart = factory.makeSJP("method-execution", factory.makeMethodSig("1", "onClick", "com.cmcm.notification.MainNotificationSettingAct$8", "android.view.View", "v", "", "void"), 161);
        }

        CountryCodeOkClickListener(MainNotificationSettingAct activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(View v) {
            try {
                JoinPoint joinPoint = Factory.makeJP(staticPart, this, this, v);
                try {
                    // Dismissing first fires DebugDialogDismissListener, which clears debugDialog;
                    // the input field reference stays valid for the read below.
                    this.activity.debugDialog.dismiss();
                    // Surrounding spaces are trimmed and the text is uppercased, so " us " becomes
                    // "US".
                    String code = this.activity.countryCodeInput.getText().toString().trim().toUpperCase();
                    // Empty or all-space input only shows a toast; the stored country code is left
                    // unchanged.
                    if (TextUtils.isEmpty(code)) {
                        ToastUtils.show(this.activity, "You did not enter anything!", 0);
                    } else {
                        GlobalEnvUtil.setLocalCountryCode(code);
                        ToastUtils.show(this.activity, "you have set the country code to " + code, 0);
                    }
                } finally {
                    ViewOnClickListenerAspectj.aspectOf().onViewClickAOP(joinPoint);
                }
            } catch (Throwable thrown) {
                throw rethrow(thrown);
            }
        }

        private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
            throw (T) thrown;
        }
    }

    static final class DebugDialogDismissListener implements DialogInterface.OnDismissListener {
        final MainNotificationSettingAct activity;

        DebugDialogDismissListener(MainNotificationSettingAct mainNotificationSettingAct) {
            this.activity = mainNotificationSettingAct;
        }

        @Override
        public final void onDismiss(DialogInterface dialogInterface) {
            // Runs on every dismiss path, including the OK button and the back key.
            this.activity.debugDialog = null;
        }
    }
}
