/*
 * Shows a fixed-size, centered result dialog whose message is chosen by a success flag. Each show
 * call inflates a new dialog. Dismissing it through either the close image or the ok button posts
 * a RefreshFeauture event on the default EventBus so subscribers can refresh.
 */
package com.cmcm.user.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.cmcm.live.utils.DimenUtils;
import com.ixvatra.security.util.MemoryDialog;
import com.live.royal.R;

import de.greenrobot.event.EventBus;

public class GuidFondEndDialog {

    private Dialog dialog;
    private ImageView closeImage;
    private TextView okButton;
    private TextView descText;
    private Context context;

    public GuidFondEndDialog(Context context) {
        this.context = context;

    }

    /**
     * Creates a new MemoryDialog and view tree on every call, replacing any dialog held from an
     * earlier show; isOk picks the success or failure text.
     */
    private void buildDialog(boolean isOk) {
        dialog = new MemoryDialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_guid_fond_end, null);
        dialog.setContentView(view);
        dialog.setCanceledOnTouchOutside(false);

        closeImage = (ImageView) view.findViewById(R.id.close_img);
        okButton = (TextView) view.findViewById(R.id.ok_button);
        descText = (TextView) view.findViewById(R.id.disTv);

        if (isOk) {
            descText.setText(R.string.fond_setting_save_success);
        } else {
            descText.setText(R.string.fond_guid_failed_dialog_desc);
        }
        // Both views close the dialog the same way, so either path posts the refresh event.
        closeImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                EventBus.getDefault().post(new RefreshFeauture());
            }
        });
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                EventBus.getDefault().post(new RefreshFeauture());
            }
        });
    }

    public final void show(boolean isOK) {
        buildDialog(isOK);
        dialog.show();
        // Set after show; together with setCanceledOnTouchOutside(false), the back key and outside
        // touches do not close the dialog, leaving the two views to close it.
        dialog.setCancelable(false);
        Window window = dialog.getWindow();
        window.setGravity(Gravity.CENTER);
        // An empty BitmapDrawable replaces the default window background so only the inflated
        // layout is drawn.
        window.setBackgroundDrawable(new BitmapDrawable());
        WindowManager.LayoutParams p = window.getAttributes();
        p.height = DimenUtils.dpToPx(212.0f);
        p.width = DimenUtils.dpToPx(288.0f);
        window.setGravity(Gravity.CENTER);
        window.setAttributes(p);
    }

    public static class RefreshFeauture {

    }
}
