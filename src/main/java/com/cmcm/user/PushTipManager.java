package com.cmcm.user;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;

import com.cm.kinfoc.BaseTracer;
import com.cm.kinfoc.BaseTracerImpl;
import com.cmcm.livesdk.R;
import com.cmcm.user.dialog.DialogSdkUtil;
import com.cmcm.util.PermissionUtil;

/**
 * Asks the user to turn on notifications after following someone, when they are off, and reports
 * the prompt: its source (1 home, 2 live room, 3 profile) and the action (1 shown, 2 turned on,
 * 3 closed).
 */
public class PushTipManager {
    private final int source;

    public PushTipManager(int source) {
        this.source = source;
    }

    public final void showTip(final Activity activity) {
        if (activity == null || activity.isFinishing() || PermissionUtil.isNotificationEnabled()) {
            return;
        }
        Dialog dialog = DialogSdkUtil.createNotificationTipDialog(2, activity, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (view.getId() == R.id.dialog_btn_ok) {
                    PermissionUtil.openAppSettings(activity);
                    reportPopEvent(source, 2);
                } else {
                    reportPopEvent(source, 3);
                }
            }
        });
        dialog.show();
        reportPopEvent(source, 1);
    }

    public static void reportPopEvent(int source, int action) {
        BaseTracer tracer = new BaseTracerImpl("kewl_push_pop");
        tracer.put("source", source);
        tracer.put("action", action);
        tracer.report();
    }

    /**
     * The notification settings: the page (1 main, 3 living), the action, and the state of each
     * switch (1 on, 2 off, 999 not shown).
     */
    public static void reportSrEvent(int page, int action, int live, int follow, int letter, int system,
                                     int group, int result) {
        BaseTracer tracer = new BaseTracerImpl("kewl_push_setting");
        tracer.put("page", page);
        tracer.put("action", action);
        tracer.put("live", live);
        tracer.put("follow", follow);
        tracer.put("letter", letter);
        tracer.put("system", system);
        tracer.put("group", group);
        tracer.put("result", result);
        tracer.report();
    }
}
