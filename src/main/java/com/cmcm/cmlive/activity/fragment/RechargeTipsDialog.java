/*
 * Dialog that shows a recharge outcome. It picks the success or failure title and content strings
 * by its RechargeResult. It sits on a white rounded background 288 dp wide with wrap-content
 * height, and can be cancelled with back or an outside touch. The cancel and close views just
 * dismiss it. The OK view first opens the configured guide URL in a viewing activity, but only
 * when the owner activity is usable, the URL is non-empty and some app handles it, and then
 * dismisses. Every click is reported to the analytics aspect in finally.
 */
package com.cmcm.cmlive.activity.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ShapeDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.cmcm.live.utils.DimenUtils;
import com.cmcm.util.CloudConfigDefine;
import com.cmcm.view.RoundRectShape;
import com.ixvatra.security.util.MemoryDialog;
import com.live.royal.R;
import com.sensorsdata.analytics.android.runtime.ViewOnClickListenerAspectj;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

public class RechargeTipsDialog extends MemoryDialog implements View.OnClickListener {
    private static final JoinPoint.StaticPart clickPointcut;
    private TextView cancelTv;
    private TextView contentTv;
    private ImageView closeIv;
    private TextView okTv;
    /**
     * onCreate reads this to choose the texts, so it must be set before the dialog is first shown.
     */
    private RechargeResult result;
    private TextView titleTv;

    static {
        Factory factory = new Factory("RechargeTipsDialog.java", RechargeTipsDialog.class);
        clickPointcut = factory.makeSJP("method-execution", factory.makeMethodSig("1", "onClick", "com.cmcm.cmlive.activity.fragment.RechargeTipsDialog", "android.view.View", "v", "", "void"), 98);
    }

    public enum RechargeResult {
        FAILED,
        SUCCESS
    }

    /**
     * Fixes the dialog style and a SUCCESS default; outside code can only reach it through the
     * public constructor, which always supplies a result.
     */
    private RechargeTipsDialog(@NonNull Context context) {
        super(context, R.style.ContactDialog);
        this.result = RechargeResult.SUCCESS;
    }

    public RechargeTipsDialog(@NonNull Context context, RechargeResult result) {
        this(context);
        // A null result is not SUCCESS, so onCreate shows the failure texts for it.
        this.result = result;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_recharge_tip);
        this.cancelTv = (TextView) findViewById(R.id.cancel_tv);
        // Cancel, OK and close all route to this dialog's onClick, which tells them apart by view
        // id.
        this.cancelTv.setOnClickListener(this);
        this.okTv = (TextView) findViewById(R.id.ok_tv);
        this.okTv.setOnClickListener(this);
        this.closeIv = (ImageView) findViewById(R.id.close_iv);
        this.closeIv.setOnClickListener(this);
        this.titleTv = (TextView) findViewById(R.id.title_tv);
        this.contentTv = (TextView) findViewById(R.id.content_tv);
        if (this.result == RechargeResult.SUCCESS) {
            this.titleTv.setText(R.string.dialog_recharge_success_title);
            this.contentTv.setText(R.string.dialog_recharge_success_content);
        } else {
            this.titleTv.setText(R.string.dialog_recharge_failed_title);
            this.contentTv.setText(R.string.dialog_recharge_failed_content);
        }
        // The background is drawn in code as a rounded rectangle with a white fill and a radius of
        // 10 dp converted to pixels.
        findViewById(R.id.dialog_container).setBackgroundDrawable(new ShapeDrawable(new RoundRectShape(-1, Color.parseColor("#FFFFFFFF"), DimenUtils.dpToPx(10.0f))));
        setCancelable(true);
        setCanceledOnTouchOutside(true);
        Window window = getWindow();
        // getWindow can return null; in that case the default window size is kept.
        if (window != null) {
            WindowManager.LayoutParams attributes = window.getAttributes();
            attributes.width = DimenUtils.dpToPx(288.0f);
            // -2 is WindowManager.LayoutParams.WRAP_CONTENT, so the height follows the content
            // while the width stays at 288 dp.
            attributes.height = -2;
            window.setAttributes(attributes);
        }
    }

    @Override
    public void onClick(View view) {
        JoinPoint point = Factory.makeJP(clickPointcut, this, this, view);
        try {
            int id = view.getId();
            // Any view id other than these three falls through, leaving the dialog open.
            if (id == R.id.cancel_tv || id == R.id.close_iv) {
                dismiss();
            } else if (id == R.id.ok_tv) {
                Activity ownerActivity = getOwnerActivity();
                // The URL is opened only when the owner activity exists and is neither finishing
                // nor destroyed; otherwise OK just dismisses.
                if (!(ownerActivity == null || ownerActivity.isFinishing() || ownerActivity.isDestroyed())) {
                    String url = CloudConfigDefine.getGuideImShowUrl();
                    // If the configured URL is null or empty, no intent is built.
                    if (!TextUtils.isEmpty(url)) {
                        Intent intent = new Intent();
                        intent.setAction("android.intent.action.VIEW");
                        intent.setData(Uri.parse(url));
                        // resolveActivity returns null when no installed app handles the VIEW
                        // intent, so startActivity is skipped rather than throwing
                        // ActivityNotFoundException.
                        if (intent.resolveActivity(ownerActivity.getPackageManager()) != null) {
                            ownerActivity.startActivity(intent);
                        }
                    }
                }
                // Runs whether or not the URL opened, so OK always closes the dialog.
                dismiss();
            }
        } finally {
            // This is in finally, so the click is reported even if dismissing or starting the
            // activity throws.
            ViewOnClickListenerAspectj.aspectOf().onViewClickAOP(point);
        }
    }
}
