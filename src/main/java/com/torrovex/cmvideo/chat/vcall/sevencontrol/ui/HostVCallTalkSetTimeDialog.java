/*
 * Shows a bottom-anchored, screen-wide dialog where the host picks a talk duration on a five-step
 * RangeSeekBar. show turns the incoming duration in seconds into a cursor index. The confirm
 * button turns the index back into seconds and reports it through onTimeSet. The back button and
 * the back key report onCancel.
 */
package com.torrovex.cmvideo.chat.vcall.sevencontrol.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.cm.common.runtime.ApplicationDelegate;
import com.cmcm.livesdk.R;
import com.cmcm.widget.RangeSeekBar;
import com.ixvatra.security.util.MyAlertDialog;

public class HostVCallTalkSetTimeDialog implements View.OnClickListener {

    public MyAlertDialog dialog;
    private Context context;
    private DialogCallback callback;
    private ViewGroup contentView;
    private TextView titleView;
    private ImageView backButton;
    private TextView confirmButton;
    private RangeSeekBar seekBar;

    public interface DialogCallback {

        void onTimeSet(long duration);

        void onCancel();
    }

    public HostVCallTalkSetTimeDialog(Context context, DialogCallback callback) {
        this.context = context;
        this.callback = callback;
    }

    /**
     * If the dialog is already showing, the new duration is ignored. The seek bar keeps its
     * position.
     */
    public final void show(long duration) {
        if (dialog != null && dialog.isShowing()) {
            return;
        }

        createDialog(context, duration);
        dialog.show();

        Window dialogWindow = dialog.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.width = ApplicationDelegate.getContext().getResources().getDisplayMetrics().widthPixels;
        dialogWindow.setGravity(Gravity.BOTTOM);
        dialogWindow.setAttributes(lp);
        dialogWindow.setWindowAnimations(R.style.bonus_dialog_anim);

    }

    public final void dismiss() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    private void createDialog(final Context context, long duration) {
        MyAlertDialog.Builder builder = new MyAlertDialog.Builder(context, R.style.hostBonusDialog);
        contentView = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.dialog_vcall_talk_set_time, null);
        builder.setViewWithFlag(contentView).setViewZeroPadding(contentView);
        dialog = builder.create();
        dialog.applyLtrLayout();

        dialog.setCanceledOnTouchOutside(true);
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {

            }
        });

        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

            @Override
            public boolean onKey(DialogInterface dialogInterface,
                                 int keyCode, KeyEvent keyEvent) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    // Only ACTION_UP reports onCancel, so one press is reported once. Returning
                    // false leaves the key to the dialog's default handling.
                    if (keyEvent.getAction() == KeyEvent.ACTION_UP) {
                        if (callback != null) {
                            callback.onCancel();
                        }
                    }
                }
                return false;
            }
        });
        bindViews(duration);
    }

    private void bindViews(long duration) {
        titleView = (TextView) contentView.findViewById(R.id.tv_title);
        titleView.setText(R.string.beam_talk_time_setting);
        backButton = (ImageView) contentView.findViewById(R.id.bt_back);
        backButton.setVisibility(View.VISIBLE);
        backButton.setOnClickListener(this);
        confirmButton = (TextView) contentView.findViewById(R.id.bt_set_time_ok);
        confirmButton.setOnClickListener(this);
        seekBar = (RangeSeekBar) contentView.findViewById(R.id.seek_bar);
        seekBar.setListener(new RangeSeekBar.OnCursorChangeListener() {
        });

        int cursorIndex = timeToCursorIndex(duration);
        seekBar.setCursorIndex(cursorIndex);
    }


    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.bt_back) {
            if (callback != null) {
                callback.onCancel();
            }
        } else if (v.getId() == R.id.bt_set_time_ok) {
            if (callback != null) {
                int cursorIndex = seekBar.getCursorIndex();
                // Index to seconds: 0 maps to 60 and 4 or more to 300. Indices in between map to
                // (index + 1) * 60, so index 2 gives 180.
                long duration = 60L;
                if (cursorIndex <= 0) {
                    duration = 60;
                } else if (cursorIndex >= 4) {
                    duration = 300;
                } else {
                    duration = (cursorIndex + 1) * 60;
                }
                callback.onTimeSet(duration);
            }
        }
    }

    //   0、默认60s; 1:120s; 2:180s; 3:240s; 4:>=300s
    private static int timeToCursorIndex(long duration) {
        if (duration <= 0) {
            return 2;
        }

        if (duration == 60) {
            return 0;
        } else if (duration == 120) {
            return 1;
        } else if (duration == 180) {
            return 2;
        } else if (duration == 240) {
            return 3;
        } else if (duration >= 300) {
            return 4;
        }
        return 0;
    }


}
