/*
 * Shows a dialog that cannot be cancelled, whose image, title, message and buttons are chosen in
 * onCreate from the cloud-configured chat service mode (1, 2 or 3) and from the errorType given to
 * the constructor. Taps go through onClick: the close icon only dismisses, the secondary button
 * opens targetUrl, and the main button either opens targetUrl (mode 2) or starts the VIP service
 * chat from the owner activity. Both ways of leaving the dialog first check that the owner
 * activity is still alive, and each handled tap ends by dismissing.
 */
package com.cmcm.cmlive.activity.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.cmcm.BloodEyeApplication;
import com.cmcm.letter.view.chat.LetterChatAct;
import com.cmcm.notification.ActivityAct;
import com.cmcm.util.CloudConfigDefine;
import com.cmcm.view.ServerFrescoImage;
import com.ixvatra.security.util.MemoryDialog;
import com.live.royal.R;

public class RechargeVIPServiceDialog extends MemoryDialog implements View.OnClickListener {

    private ServerFrescoImage headIcon;
    private TextView titleTv;
    private TextView contentTv;

    private TextView okTv;
    private TextView cancelBtn;
    /**
     * errorType 1 selects the first error message; any other value, including the default 0,
     * selects the alternate text of the active mode.
     */
    private int errorType = 0;

    /**
     * Opened by applyLtrLayout; when null or empty, the secondary button and the mode 2 main
     * button only dismiss.
     */
    private String targetUrl;
    public RechargeVIPServiceDialog(@NonNull Context context, int errorType, String targetUrl) {
        super(context, R.style.ContactDialog);
        this.errorType = errorType;
        this.targetUrl = targetUrl;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_recharge_vipservice);

        okTv = findViewById(R.id.ok_tv);
        ImageView closeTv = findViewById(R.id.close_iv);
        okTv.setOnClickListener(this);
        cancelBtn = findViewById(R.id.cancle_btn);
        cancelBtn.setOnClickListener(this);

        closeTv.setOnClickListener(this);

        headIcon = findViewById(R.id.head_icon);

        titleTv = findViewById(R.id.title_tv);
        contentTv = findViewById(R.id.content_tv);

        // With both flags off, back presses and outside taps cannot close the dialog, so the only
        // exits are the three click listeners set above.
        setCancelable(false);
        setCanceledOnTouchOutside(false);

        // Only the height is changed, to WRAP_CONTENT, so the dialog shrinks to its content; the
        // other window attributes keep their current values.
        Window window = getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);

        // other values leave the layout as inflated
        int serviceType = CloudConfigDefine.getChatServiceNormal();
        // The mode is read here only to build the views; onClick reads the same setting again when
        // the main button is tapped.
        switch (serviceType) {
            case 1: {
                headIcon.displayImage("vipservice_dialog.webp", 3);

                titleTv.setText(R.string.vip_service_title);
                if (errorType == 1) {
                    contentTv.setText(R.string.vip_service_err1);
                } else {
                    contentTv.setText(R.string.vip_service_err2);
                }

                okTv.setText(R.string.vip_service_exclusive);
                // Modes 1 and 2 hide the secondary button, leaving close and the main button as
                // the only actions.
                cancelBtn.setVisibility(View.GONE);
                break;
            }
            case 2: {
                headIcon.displayImage("vipchannel_dialog.webp", 3);

                titleTv.setText(R.string.vip_service_title2);
                if (errorType == 1) {
                    // Mode 2 with errorType 1 joins two strings with a newline, so err1 appears
                    // above err3; other errorTypes show err3 alone.
                    contentTv.setText(BloodEyeApplication.getInstance().getString(R.string.vip_service_err1)+"\n"+BloodEyeApplication.getInstance().getString(R.string.vip_service_err3));
                } else {
                    contentTv.setText(R.string.vip_service_err3);
                }

                okTv.setText(R.string.vip_service_continue);
                cancelBtn.setVisibility(View.GONE);
                break;
            }
            case 3: {
                headIcon.displayImage("vipservice_dialog.webp", 3);

                titleTv.setText(R.string.vip_service_title);
                if (errorType == 1) {
                    contentTv.setText(R.string.vip_service_err1);
                } else {
                    contentTv.setText(R.string.vip_service_err2);
                }

                okTv.setText(R.string.vip_service_exclusive);
                // Mode 3 shows the same content as mode 1 plus a visible secondary button, which
                // opens targetUrl.
                cancelBtn.setVisibility(View.VISIBLE);
                cancelBtn.setText(R.string.vip_service_other);
                break;
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.close_iv:

                dismiss();
                break;
            case R.id.cancle_btn:
                applyLtrLayout();
                dismiss();
                break;
            case R.id.ok_tv:
                // Mode 2 sends the main button to targetUrl; any other mode, including values the
                // layout switch ignored, opens the VIP service chat with argument 8.
                if (CloudConfigDefine.getChatServiceNormal() == 2) {
                    applyLtrLayout();
                } else {
                    Activity activity = getOwnerActivity();
                    // If the owner activity is null, finishing or destroyed, nothing is launched,
                    // but the dialog still dismisses below.
                    if (activity != null && !activity.isFinishing() && !activity.isDestroyed()) {
                        LetterChatAct.startVipService(activity, 8);
                    }
                }
                dismiss();
                break;
        }
    }

    /**
     * Launches targetUrl through ActivityAct with false as the third argument, only when the URL
     * is non-empty and the owner activity is usable; otherwise it does nothing.
     */
    private void applyLtrLayout() {
        if (!TextUtils.isEmpty(targetUrl)) {
            Activity activity = getOwnerActivity();
            if (activity != null && !activity.isFinishing() && !activity.isDestroyed()) {
                ActivityAct.launchWithUrl(activity, targetUrl, false);
            }
        }
    }
}
