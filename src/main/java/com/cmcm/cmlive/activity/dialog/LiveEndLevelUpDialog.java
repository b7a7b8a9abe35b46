/*
 * A centered dialog for a level-up at the end of a live stream. onCreate inflates the layout,
 * centers the window with an animation style, finds the badge image and level text, and makes the
 * OK button dismiss the dialog. The badge and level views are looked up but never filled in this
 * class, and any click on a view using this listener dismisses.
 */
package com.cmcm.cmlive.activity.dialog;

import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.cmcm.livesdk.R;
import com.cmcm.view.LowMemImageView;
import com.ixvatra.security.util.MemoryDialog;

/**
 * Description: 直播间结束提示升级
 */

public class LiveEndLevelUpDialog extends MemoryDialog implements View.OnClickListener {
    private LowMemImageView badgeImage;
    private TextView levelText;
    private TextView okButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_live_end_level_up);
        Window dialogWindow = this.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.gravity = Gravity.CENTER;
        dialogWindow.setWindowAnimations(R.style.anchor_dialog_anim);
        dialogWindow.setAttributes(lp);

        badgeImage = findViewById(R.id.iv_badge);
        levelText = findViewById(R.id.tv_level);
        okButton = findViewById(R.id.tv_level_up_ok);
        okButton.setOnClickListener(this);
    }


    /**
     * Passes null as the context to MemoryDialog, and is protected, so only subclasses or
     * same-package code can create one.
     */
    protected LiveEndLevelUpDialog() {
        super(null);
    }

    @Override
    public void onClick(View v) {
        dismiss();
    }
}
