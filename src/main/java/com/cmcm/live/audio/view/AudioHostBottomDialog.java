/*
 * Shows a bottom sheet for the host with one "banned" action, and forwards the dialog's show,
 * dismiss and banned events to a caller-supplied callback. applyLtrLayout sets the content, sizes
 * and docks the window, and wires all three listeners.
 */
package com.cmcm.live.audio.view;

import android.content.Context;
import android.content.DialogInterface;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.cm.common.common.DimenUtils;
import com.cmcm.cmlive.activity.dialog.BaseBottomSheetDialog;
import com.cmcm.livesdk.R;

public class AudioHostBottomDialog extends BaseBottomSheetDialog {
    private AudioHostBottomDialogCallBack callBack;
    private LinearLayout bannedLayout = null;

    public interface AudioHostBottomDialogCallBack {
        void onDialogShow();

        void onDialogDismiss();

        void onBanned();
    }

    /**
     * The callback is used without null checks by every listener below, so it must not be null.
     */
    public AudioHostBottomDialog(@NonNull Context context, AudioHostBottomDialogCallBack callBack) {
        super(context);
        this.callBack = callBack;
    }

    @Override
    public final void applyLtrLayout() {
        setContentView(R.layout.dialog_audio_bottom);
        setCancelable(true);
        setCanceledOnTouchOutside(true);
        Window window = getWindow();
        // 80 is Gravity.BOTTOM. The width -1 is MATCH_PARENT, so the sheet spans the screen at a
        // fixed height of 170dp.
        window.setGravity(80);
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        layoutParams.width = -1;
        layoutParams.height = DimenUtils.dp2px(170.0F);
        window.setAttributes(layoutParams);
        window.setWindowAnimations(R.style.bonus_dialog_anim);
        setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public final void onShow(DialogInterface dialog) {
                callBack.onDialogShow();
            }
        });
        setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public final void onDismiss(DialogInterface dialog) {
                callBack.onDialogDismiss();
            }
        });
        bannedLayout = ((LinearLayout) findViewById(R.id.banned));
        bannedLayout.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callBack.onBanned();
                // Dismissing after onBanned makes the dismiss listener fire too, so callBack sees
                // onBanned followed by onDialogDismiss.
                dismiss();
            }
        });
    }
}
