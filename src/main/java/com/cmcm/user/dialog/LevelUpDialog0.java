/*
 * Full-screen-width dialog announcing a new level, whose description text is built from the level
 * field when the dialog is created; the button and outside touches dismiss it.
 */
package com.cmcm.user.dialog;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.cm.common.runtime.ApplicationDelegate;
import com.cmcm.live.utils.DimenUtils;
import com.cmcm.livesdk.R;
import com.ixvatra.security.util.MemoryDialog;

public class LevelUpDialog0 extends MemoryDialog{
    /**
     * Read once in onCreate, so it must be set before the dialog is first shown; if left unset,
     * the text shows 0.
     */
    int level;
    private TextView gotoButton;
    private TextView levelUpDesText;
    public LevelUpDialog0(@NonNull Context context) {
        super(context, R.style.christmasRewardDialog);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setCanceledOnTouchOutside(true);
        setContentView(R.layout.dialog_levelup_0);

        gotoButton = (TextView) findViewById(R.id.goto_button);
        gotoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
        levelUpDesText = (TextView) findViewById(R.id.level_up_to_des);
        levelUpDesText.setText(ApplicationDelegate.getContext().getString(R.string.levelup_dia0_up_des, level +""));
        findViewById(R.id.level_up_title_tv);
        // The window size is changed after setContentView so the style's default size is
        // overridden with the full screen width and matching height.
        Window window = getWindow();
        WindowManager.LayoutParams params=window.getAttributes();
        params.width= DimenUtils.getScreenWidth();
        params.height = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(params);
    }
}
