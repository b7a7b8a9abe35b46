package com.cmcm.user.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.cmcm.util.AccountUtil;
import com.live.royal.host.AppHost;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

/**
 * A user's steps through the sign-in screens, as the job tests take them. Signed-in tests of other
 * jobs start with {@code device()} and {@code signUpByEmail(email, nickname)}, which lands on home.
 */
public final class SignInSteps {
    /** The simple names of the activities the app created, in order. */
    public static final List<String> opened = new ArrayList<>();
    private static final List<Activity> live = new ArrayList<>();

    private SignInSteps() {
    }

    /** Notes the screens the app opens from now on (in {@code opened}). */
    public static void device() {
        Application app = RuntimeEnvironment.getApplication();
        opened.clear();
        live.clear();
        app.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                opened.add(activity.getClass().getSimpleName());
                live.add(activity);
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                live.remove(activity);
            }
        });
    }

    /**
     * Signs out as the settings screen does: the session is cleared and the login screen opens in
     * a cleared task, so the screens before it are destroyed.
     */
    public static Activity signOut(Activity from) {
        AccountUtil.logout(from);
        for (Activity old : new ArrayList<>(live)) {
            InstrumentationRegistry.getInstrumentation().callActivityOnDestroy(old);
        }
        return AppHost.follow(from);
    }

    /** The first start: the login screen, with the usage agreement accepted. */
    public static Activity startAndAgree() {
        Activity a = AppHost.start();
        assertEquals("LoginMainAct", a.getClass().getSimpleName());
        return AppHost.click(a, "agree_tv");
    }

    /** Taps a login icon of the bottom row (no id: they are made from the login channels). */
    public static Activity tapBottomIcon(Activity a, int index) {
        ViewGroup row = (ViewGroup) AppHost.view(a, "bottom_login_layout");
        AppHost.tap(row.getChildAt(index < 0 ? row.getChildCount() + index : index));
        return AppHost.follow(a);
    }

    /** From the login screen of a first start: "more", then the e-mail icon. */
    public static Activity openEmail(Activity login) {
        tapBottomIcon(login, -1);
        return tapBottomIcon(login, -1);
    }

    /** The SMS code the sign-in service wrote to the log for the number (country code first). */
    public static String smsCode(String phone) {
        String code = null;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("CmLoginSdk")) {
            if (item.msg.startsWith("SMS to +" + phone + ": code ")) {
                code = item.msg.substring(item.msg.lastIndexOf(' ') + 1);
            }
        }
        assertTrue("no SMS to " + phone, code != null);
        return code;
    }

    /** Types a code into the code boxes, a digit at a time. */
    public static Activity typeCode(Activity a, String code) {
        for (char c : code.toCharArray()) {
            AppHost.type(a, "view_edit", String.valueOf(c));
        }
        return AppHost.follow(a);
    }

    /** The new account's profile: a name, a gender and the birthday the picker offers. */
    public static Activity fillInfo(Activity a, String name) {
        AppHost.view(a, "txt_name").requestFocus();
        AppHost.type(a, "txt_name", name);
        AppHost.click(a, "layout_gender");
        AppHost.click(a, "layout_gender_female");
        AppHost.click(a, "txt_birthday");
        AppHost.click(a, "btn_ok");
        AppHost.click(a, "btn_yes");
        return AppHost.click(a, "btn_next");
    }

    /** A new e-mail account through the sign-up screens, up to the activation screen. */
    public static Activity registerEmail(String email, String password) {
        Activity a = openEmail(startAndAgree());
        AppHost.type(a, "et_email", email);
        a = AppHost.click(a, "btn_bottom");
        AppHost.type(a, "et_password", password);
        return AppHost.click(a, "btn_register_bottom");
    }

    /** Signs up with a new e-mail account and fills in its profile: the home screen opens. */
    public static Activity signUpByEmail(String email, String name) {
        Activity a = AppHost.click(registerEmail(email, "secret12"), "btn_verify");
        return fillInfo(a, name);
    }

    /** From the login screen: the phone button, then the number (the country is the device's, US). */
    public static Activity enterNumber(Activity login, String number) {
        AppHost.tap(((ViewGroup) AppHost.view(login, "top_login_layout")).getChildAt(0));
        Activity a = AppHost.follow(login);
        assertEquals("PhoneAct", a.getClass().getSimpleName());
        AppHost.type(a, "et_phone", number);
        return AppHost.click(a, "btn_bottom");
    }

    /** A new phone account: the SMS code, then a password. */
    public static Activity signUp(String number, String password) {
        Activity a = enterNumber(startAndAgree(), number);
        assertEquals("PhoneVcodeAct", a.getClass().getSimpleName());
        a = typeCode(a, smsCode("1" + number));
        assertEquals("SetPwdAct", a.getClass().getSimpleName());
        AppHost.type(a, "et_password", password);
        return AppHost.click(a, "btn_next");
    }

    /**
     * Closes the dialogs the home shows over itself as a user does, the topmost first: the policy
     * prompt by its Agree, the day's check-in by its close, or, where its new-user guide lies over
     * it, by the guide's check-in, whose result's guide and result are then closed. Any other dialog
     * on top (such as the pop-up a test asks for) stays, with those under it. Returns the home.
     */
    public static Activity closeDialogs(Activity home) {
        for (int i = 0; i < 6; i++) {
            String close = null;
            for (android.app.Dialog dialog : ShadowDialog.getShownDialogs()) {
                if (dialog.isShowing() && ((android.content.ContextWrapper) dialog.getContext()).getBaseContext() == home) {
                    android.view.View guide = dialog.findViewById(com.cmcm.livesdk.R.id.check_in_guide_bg);
                    boolean guided = guide != null && guide.isShown();
                    close = dialog instanceof com.cmcm.cmlive.activity.dialog.PolicyInfoDialog ? "agree_tv"
                            : dialog instanceof com.cmcm.user.task.DailyCheckInDialog ? (guided ? "check_in_guide_ok" : "check_in_close")
                            : dialog.findViewById(com.cmcm.livesdk.R.id.check_in_result_close) != null
                            ? (guided ? "check_in_guide_bg" : "check_in_result_close") : null;
                }
            }
            if (close == null) {
                break;
            }
            AppHost.click(home, close);
        }
        return home;
    }

    /** The text a view shows. */
    public static String text(Activity a, String id) {
        return ((TextView) AppHost.view(a, id)).getText().toString();
    }
}
