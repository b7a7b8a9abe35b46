/*
 * Result dialog for an offline-event code. The constructor builds a fixed-width, centred,
 * non-cancelable window and picks a success or failure image and message from the risk value.
 * Either button dismisses it, and the caller shows it through the package-visible dialog field.
 */
package com.cmcm.user.dialog;

import android.content.Context;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.cmcm.live.utils.DimenUtils;
import com.cmcm.view.ServerImageView;
import com.ixvatra.security.util.MemoryDialog;
import com.live.royal.R;

/**
 * Des: 线下活动 状态通知窗口
 */
public class OfflineResultDialog implements View.OnClickListener {
    private TextView okView;
    private View closeView;
    private TextView resultText;
    /**
     * Package-visible so the invite dialog in this package can check and show it.
     */
    MemoryDialog dialog;
    private ServerImageView resultImage;

    public OfflineResultDialog(Context context, int risk) {
        this.dialog = new MemoryDialog(context, R.style.PhoneEmailDialog);
        this.dialog.requestWindowFeature(1);
        this.dialog.setContentView(R.layout.dialog_offline_invite_result);
        this.dialog.setCancelable(false);

        Window window = this.dialog.getWindow();
        WindowManager.LayoutParams attributes = window.getAttributes();
        window.setGravity(17);
        attributes.x = 0;
        attributes.y = 0;
        attributes.width = DimenUtils.dp2px(288.0f);
        attributes.height = -2;
        window.setAttributes(attributes);

        this.resultImage = (ServerImageView) dialog.findViewById(R.id.img_result);
        this.closeView = dialog.findViewById(R.id.img_close);
        this.resultText = (TextView) dialog.findViewById(R.id.txt_result);
        this.okView = (TextView) dialog.findViewById(R.id.txt_ok);
        this.okView.setOnClickListener(this);
        this.closeView.setOnClickListener(this);

        // Only 1 counts as success; any other value, e.g. 0 or 3, shows the failure image and the
        // offline_error text.
        if (risk == 1) {
            this.resultImage.loadImageTag("icon_code_success.webp");
            this.resultText.setText(R.string.offline_success);
        } else {
            this.resultImage.loadImageTag("icon_code_failed.webp");
            this.resultText.setText(R.string.offline_error);
        }
    }

    /**
     * Dismisses only while showing, so a second click after closing does nothing.
     */
    private void dismissResult() {
        if (this.dialog != null && this.dialog.isShowing()) {
            this.dialog.dismiss();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.img_close:
                dismissResult();
                break;
            case R.id.txt_ok:
                dismissResult();
                break;
        }
    }
}
