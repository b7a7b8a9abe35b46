/*
 * Shows the platform notification settings screen: it inflates its layout and builds a title bar
 * with a back control and the title text. Title clicks go to TitleBackListener, which calls
 * onBackPressed only for click type 2. launch starts the screen with an intent from
 * BaseActivity.createIntentWithPageFrom and does nothing when given a null context.
 */
package com.cmcm.notification;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.cmcm.cmlive.activity.BaseActivity;
import com.cmcm.user.login.view.ui.ActCustomTitleLayout;
import com.live.royal.R;

public class PlatformNotificationSettingAct extends BaseActivity {

    private ActCustomTitleLayout titleLayout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_notification_setting_platform);
        titleLayout = (ActCustomTitleLayout) findViewById(R.id.layout_title);
        titleLayout.addTitleBack().addTitleText().setTitleText(getString(R.string.notification_setting_title_platform));
        // The listener holds this activity, so a back tap in the title bar behaves like the system
        // back key.
        titleLayout.setOnComponentClicked(new TitleBackListener(this));

    }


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

    public static void launch(Context context) {
        // A null context returns silently, so callers get no error and no screen.
        if (context == null)
            return;

        Intent i = BaseActivity.createIntentWithPageFrom(context, PlatformNotificationSettingAct.class, (byte) 0);
        context.startActivity(i);
    }

    static final class TitleBackListener implements ActCustomTitleLayout.OnComponentClicked {
        final PlatformNotificationSettingAct activity;

        TitleBackListener(PlatformNotificationSettingAct act) {
            activity = act;
        }

        @Override
        public final void onComponentClick(byte clickType) {
            // 2 为返回按钮
            if (clickType == 2) {
                activity.onBackPressed();
            }
        }
    }
}
