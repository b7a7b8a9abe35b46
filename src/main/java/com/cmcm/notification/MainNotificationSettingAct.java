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

/**
 * Settings hub for notifications: each row opens its own sub-screen, and a hidden row opens a
 * country code dialog after rapid taps.
 */
public class MainNotificationSettingAct extends BaseActivity {
    private ActCustomTitleLayout titleLayout;

    public static void launch(Context context) {
        // A null context is ignored, so callers may pass one that can be missing.
        if (context == null) return;

        Intent intent = createIntentWithPageFrom(context, MainNotificationSettingAct.class, (byte) 0);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_notification_setting_main);
        titleLayout = (ActCustomTitleLayout) findViewById(R.id.layout_title);
        titleLayout.addTitleBack().addTitleText()
                .setTitleText(getString(R.string.notifications));
        titleLayout.setOnComponentClicked(new MainNotificationSettingAct$1(this));


        findViewById(R.id.item_setting_letter).setOnClickListener(new MainNotificationSettingAct$2(this));

        findViewById(R.id.item_setting_living).setOnClickListener(new MainNotificationSettingAct$3(this));

        findViewById(R.id.item_setting_platform).setOnClickListener(new MainNotificationSettingAct$4(this));

        findViewById(R.id.item_setting_rich).setOnClickListener(new MainNotificationSettingAct$5(this));

        findViewById(R.id.debug_fun).setOnClickListener(new MainNotificationSettingAct$6(this));
        // Reports a visit event; the sixth argument is 1 when system notifications are enabled and
        // 2 when they are not. The other values are passed as fixed numbers.
        PushTipManager.reportSrEvent(1, 1, 999, 999, 999,
                PermissionUtil.isNotificationEnabled() ? 1 : 2, 999, 999);
    }

    /**
     * Tap state for the hidden debug row, kept on the activity so it survives between listener
     * calls.
     */
    int clickCount;
    long lastClickTime;
    /**
     * Null when no dialog is open; the dismiss listener clears it so the next seven taps can build
     * a new one.
     */
    MemoryDialog debugDialog;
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
}
