/*
 * A tip dialog with OK and close controls, both of which just dismiss it. bindDialogManager
 * creates it with outside-touch cancel and no title, and onCreate inflates the layout and wires
 * both controls.
 */
package com.cmcm.cmlive.activity.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.cmcm.livesdk.R;
import com.cmcm.view.LowMemImageView;
import com.ixvatra.security.util.MemoryDialog;

public class NineBeamTipDialog extends MemoryDialog implements View.OnClickListener {

    private TextView okButton;
    private LowMemImageView closeButton;

    private NineBeamTipDialog(Context context) {
        super(context, R.style.christmasResultDialog);
    }

    /**
     * This is the only way to create one, because the constructor is private. Features are
     * requested here, before onCreate sets the content.
     */
    public static NineBeamTipDialog bindDialogManager(Context context) {
        NineBeamTipDialog gmd = new NineBeamTipDialog(context);
        gmd.setCanceledOnTouchOutside(true);
        gmd.requestWindowFeature(Window.FEATURE_NO_TITLE);
        return gmd;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_nine_beam_audio_tip);

        okButton = (TextView) findViewById(R.id.tv_ok_btn);
        okButton.setOnClickListener(this);
        closeButton = (LowMemImageView) findViewById(R.id.beam_info_close);
        closeButton.setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {
        // Both branches dismiss, and any other view using this listener is ignored.
        if (okButton == v) {
            dismiss();
        } else if (closeButton == v) {
            dismiss();
        }
    }
}
