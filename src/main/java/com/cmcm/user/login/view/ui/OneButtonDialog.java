/*
 * Sets up a dialog with a single confirm button. It fills the content text and the button label
 * from optional string resources and gives the button a rounded shine_yellow background. A
 * resource id of 0 leaves the text from the layout in place.
 */
package com.cmcm.user.login.view.ui;

import android.graphics.drawable.ShapeDrawable;
import android.view.View;
import android.widget.TextView;

import com.cm.common.common.DimenUtils;
import com.cmcm.view.RoundRectShape;
import com.live.royal.R;

/**
 * Info: only a confirm button
 **/
public class OneButtonDialog extends BaseDialog {

    private TextView contentText;
    private TextView confirmButton;

    /**
     * Zero means no override. Android resource ids are never 0, so 0 is a safe "unset" marker.
     */
    private int contentResId;
    private int buttonResId;

    /**
     * Marked final so subclasses cannot change how the views are looked up and filled in.
     */
    @Override
    protected final void applyLtrLayout() {
        super.applyLtrLayout();
        contentText = (TextView) findViewById(R.id.dialog_content);
        if (contentResId != 0) {
            contentText.setText(contentResId);
        }
        confirmButton = (TextView) findViewById(R.id.dialog_btn);
        if (buttonResId != 0) {
            confirmButton.setText(buttonResId);
        }
        // Replaces the button background with a shape drawable built from the shine_yellow color
        // and a 3 dp value.
        confirmButton.setBackgroundDrawable(new ShapeDrawable(new RoundRectShape(0,
                context.getResources().getColor(R.color.shine_yellow), DimenUtils.dpToPx(context, 3.0F))));
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button has no action of its own here.
            }
        });
    }

    /**
     * Adds no methods to OnClickDialogListener and exists only as a named type.
     */
    public interface OneButtonDialogListener extends OnClickDialogListener {

    }

}
