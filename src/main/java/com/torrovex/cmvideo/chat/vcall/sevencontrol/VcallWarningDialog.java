/*
 * Builds a cancelable, untitled warning dialog, centred at a fixed 288 dp width with its height
 * wrapping the content. The window attributes are read, changed and written back after the content
 * view is set. Both the confirm and the close control only dismiss it, and the constructor does
 * not show it.
 */
package com.torrovex.cmvideo.chat.vcall.sevencontrol;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.cmcm.live.utils.DimenUtils;
import com.cmcm.livesdk.R;
import com.ixvatra.security.util.MemoryDialog;

public class VcallWarningDialog {


    MemoryDialog dialog;

    private View confirmButton;
    private View closeButton;

    public VcallWarningDialog(Context context) {
        dialog = new MemoryDialog(context, com.cmcm.livesdk.R.style.PhoneEmailDialog);

        // The no-title feature has to be requested before setContentView, or the window rejects
        // it.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(com.cmcm.livesdk.R.layout.dialog_vcall_waring);
        dialog.setCancelable(true);
        WindowManager.LayoutParams lp = null;
        Window window = dialog.getWindow();
        lp = window.getAttributes();
        window.setGravity(Gravity.CENTER);
        lp.x = 0;
        lp.y = 0;
        lp.width = DimenUtils.dpToPx(288);
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);

        confirmButton = dialog.findViewById(R.id.txt_ok);
        closeButton = dialog.findViewById(R.id.img_close);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });


    }
}
