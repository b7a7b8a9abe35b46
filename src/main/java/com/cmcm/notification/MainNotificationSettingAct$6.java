package com.cmcm.notification;

import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import com.cmcm.live.utils.DimenUtils;
import com.ixvatra.security.util.MemoryDialog;
import com.live.royal.R;
import com.sensorsdata.analytics.android.runtime.ViewOnClickListenerAspectj;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

/**
 * Counts rapid taps on the debug row and opens the country code dialog once enough arrive in a
 * row.
 */
class MainNotificationSettingAct$6 implements View.OnClickListener {
    private static final JoinPoint.StaticPart staticPart;
    final MainNotificationSettingAct activity;

    static {
        Factory factory = new Factory("MainNotificationSettingAct.java", MainNotificationSettingAct$6.class);
        staticPart = factory.makeSJP("method-execution", factory.makeMethodSig("1", "onClick", "com.cmcm.notification.MainNotificationSettingAct$6", "android.view.View", "v", "", "void"), 110);
    }

    MainNotificationSettingAct$6(MainNotificationSettingAct activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        try {
            JoinPoint joinPoint = Factory.makeJP(staticPart, this, this, v);
            try {
                // seven taps less than 300 ms apart open the country code dialog
                long now = System.currentTimeMillis();
                // The builder result is discarded, so this line has no visible effect.
                new StringBuilder("MainNotificationSettingAct :: onClick() mClickCount = ").append(this.activity.clickCount);
                // A gap of 300 ms or more starts a new run at 1. For example, taps at 0, 100 and
                // 500 ms give counts 1, 2 and then 1 again.
                if (now - this.activity.lastClickTime >= 300) {
                    this.activity.clickCount = 1;
                } else {
                    MainNotificationSettingAct mainNotificationSettingAct = this.activity;
                    mainNotificationSettingAct.clickCount++;
                    if (this.activity.clickCount == 7) {
                        // If a dialog is already open, no second one is created, but the count is
                        // still reset.
                        if (this.activity.debugDialog == null) {
                            this.activity.debugDialog = new MemoryDialog(this.activity);
                            // Feature 1 removes the dialog's title bar.
                            this.activity.debugDialog.requestWindowFeature(1);
                            View countryCodeView = LayoutInflater.from(this.activity).inflate(R.layout.dialog_debug_country_code_fun, null);
                            this.activity.debugDialog.setContentView(countryCodeView);
                            this.activity.debugDialog.setCanceledOnTouchOutside(false);
                            Window window = this.activity.debugDialog.getWindow();
                            window.setGravity(17);
                            // An empty bitmap drawable replaces the default dialog frame, so only
                            // the inflated layout shows.
                            window.setBackgroundDrawable(new BitmapDrawable());
                            WindowManager.LayoutParams params = window.getAttributes();
                            params.height = DimenUtils.dpToPx(212.0f);
                            params.width = DimenUtils.dpToPx(288.0f);
                            window.setGravity(17);
                            window.setAttributes(params);
                            this.activity.countryCodeInput = (EditText) countryCodeView.findViewById(R.id.input_et);
                            this.activity.countryCodeInput.setOnClickListener(new MainNotificationSettingAct$7(this.activity));
                            ((TextView) countryCodeView.findViewById(R.id.ok_button)).setOnClickListener(new MainNotificationSettingAct$8(this.activity));
                            this.activity.debugDialog.setOnDismissListener(new MainNotificationSettingAct$9(this.activity));
                            this.activity.debugDialog.show();
                        }
                        // Resets to 0, so the next tap is counted as 1 only through the 300 ms
                        // rule; if it comes quickly, it becomes 1 by incrementing.
                        this.activity.clickCount = 0;
                    }
                }
                // Updated on every tap, including the ones that reset the count.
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
