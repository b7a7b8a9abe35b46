/*
 * A tip dialog about the overlay permission for game live streams. On Android 6.0 and later, OK
 * opens the system overlay-permission screen for this app, then dismisses. Close only dismisses.
 * The no-reminder button writes false to the "config_uplive_game_float" config key, then
 * dismisses.
 */
package com.cmcm.cmlive.activity.dialog;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.cmcm.livesdk.R;
import com.cmcm.user.config.ConfigManager;
import com.cmcm.util.OSVersionUtils;
import com.cmcm.view.LowMemImageView;
import com.ixvatra.security.util.MemoryDialog;

public class LiveGameOverlayTipDialog extends MemoryDialog implements View.OnClickListener {

    private TextView okButton;
    private LowMemImageView closeButton;
    private Button noReminderButton;

    /**
     * Kept to build the settings URI and to start the settings activity.
     */
    private Context context;

    private LiveGameOverlayTipDialog(Context context) {
        super(context, R.style.christmasResultDialog);
        this.context = context;
    }

    public static LiveGameOverlayTipDialog bindDialogManager(Context context) {
        LiveGameOverlayTipDialog gmd = new LiveGameOverlayTipDialog(context);
        gmd.setCanceledOnTouchOutside(true);
        gmd.requestWindowFeature(Window.FEATURE_NO_TITLE);
        return gmd;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_game_overlay_tip);

        okButton = (TextView) findViewById(R.id.tv_ok_btn);
        okButton.setOnClickListener(this);
        closeButton = (LowMemImageView) findViewById(R.id.iv_tip_close);
        closeButton.setOnClickListener(this);
        noReminderButton = (Button) findViewById(R.id.btn_no_reminder);
        noReminderButton.setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {
        if (okButton == v) {
            // ACTION_MANAGE_OVERLAY_PERMISSION exists only from API 23 (M), so on older versions
            // OK just dismisses.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    /* 打开设置界面中应用的权限管理页 */
                Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION);
                // The "package:" URI points the settings screen at this app's own entry.
                intent.setData(Uri.parse("package:" + context.getPackageName()));
                // Starting an activity from a context that is not an Activity needs
                // FLAG_ACTIVITY_NEW_TASK. It is added only when requiresNewTaskFlag also returns
                // true.
                if (!(context instanceof Activity) && OSVersionUtils.requiresNewTaskFlag()) {
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                }
                context.startActivity(intent);
            }
            dismiss();
        } else if (closeButton == v) {
            dismiss();
        } else if (noReminderButton == v) {
            // Writes false to the config key before dismissing.
            ConfigManager.getInstance().putBoolean("config_uplive_game_float", false);
            dismiss();
        }
    }
}
