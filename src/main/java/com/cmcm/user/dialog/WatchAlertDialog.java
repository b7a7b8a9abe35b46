package com.cmcm.user.dialog;

import android.content.Context;
import android.view.View;
import android.view.Window;

import com.ixvatra.security.util.MemoryDialog;
import com.live.royal.R;

/**
 * Asks before a video is played over the mobile network. Every button (cancel, close and the
 * confirm button) is handed to clickListener, which tells them apart by id.
 */
public class WatchAlertDialog extends MemoryDialog {
    public View.OnClickListener clickListener;

    public WatchAlertDialog(Context context) {
        super(context, R.style.PhoneEmailDialog);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_watch_alert);
        View.OnClickListener forward = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickListener != null) {
                    clickListener.onClick(v);
                } else {
                    dismiss();
                }
            }
        };
        findViewById(R.id.txt_cancel).setOnClickListener(forward);
        findViewById(R.id.img_close).setOnClickListener(forward);
        findViewById(R.id.txt_ok).setOnClickListener(forward);
    }
}
