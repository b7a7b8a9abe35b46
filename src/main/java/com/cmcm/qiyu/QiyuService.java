/*
 * Shows the customer-service dialog, opens the support web page when its container is tapped, and
 * reports both steps to a tracer. The page address is fixed once, at class load, from the
 * environment flag. showQiyuDialog reports act 1 as soon as it is called. It also saves its pages
 * and types arguments in static fields. The click listener runs later and reports act 2 with those
 * saved values, so a later call overwrites them for any dialog still open.
 */
package com.cmcm.qiyu;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.cm.kinfoc.BaseTracer;
import com.cm.kinfoc.base.DualTracerImpl;
import com.cmcm.live.utils.CommonConflict;
import com.cmcm.log.LogUploadManager;
import com.cmcm.user.dialog.DialogUtils;
import com.cmcm.util.OSVersionUtils;
import com.live.royal.R;

public class QiyuService {
    public static final String serviceUrl;
    static {
        String str;
        // Both addresses are built so the activity can append "&groupid=…" directly: on the QA
        // address this gives "?&groupid=", and on the production one "?from=android&groupid=".
        if (CommonConflict.isQaEnvironment) {
            str = "http://qa.support-portal.example/app/chatservice/index.html?";
        } else {
            str = "https://www.support-portal.example/app/chatservice/index.html?from=android";
        }
        serviceUrl = str;
    }

    public static Dialog showQiyuDialog(final Context context, int pages, int types) {
        LogUploadManager.INSTANCE.uploadIfDue();
        trackEvent(pages, types, 1);
        QiyuService.pages = pages;
        QiyuService.types = types;
        Dialog dialog = DialogUtils.showQiyuServiceDialog(context);
        dialog.findViewById(R.id.rl_container).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, QiyuWebViewActivity.class);
                String groupId="397629492";
                intent.putExtra("QIYU_GROUP_ID",groupId);
                // Starting an activity from a context that is not an Activity needs
                // FLAG_ACTIVITY_NEW_TASK, but the flag is added only when
                // OSVersionUtils.requiresNewTaskFlag() also returns true.
                if(!(context instanceof Activity)&& OSVersionUtils.requiresNewTaskFlag()){
                    intent
                            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                }
                context.startActivity(intent);
                // This reads the static fields rather than the method's parameters, so it reports
                // whatever the most recent showQiyuDialog call stored.
                trackEvent(QiyuService.pages, QiyuService.types, 2);
            }
        });
        dialog.show();
        return dialog;
    }
    static int pages;
    static int types;

   // act 1展示 2点击进入七鱼客服
    public static void trackEvent(int pages,int types,int act)

    {
        BaseTracer baseTracer = DualTracerImpl.create("kewl_customerservice");
        baseTracer.put("pages", pages);
        baseTracer.put("types", types);
        baseTracer.put("act", act);
        baseTracer.report();
    }
        /**
         * Maps a code to a type value: 101 gives 1, 102 gives 3, 103 gives 2, 105 gives 4 and 110
         * gives 0. Any other code, such as 104, falls to the default and gives -1.
         */
        public static int mapCodeToType(int code) {
            int type;
            switch (code) {
                case 101:
                    type = 1;
                    break;
                case 102:
                    type = 3;
                    break;
                case 103:
                    type = 2;
                    break;
                case 105:
                    type = 4;
                    break;
                case 110:
                    type = 0;
                    break;
                default:
                    type = -1;
                    break;
            }
            return type;
        }
}
