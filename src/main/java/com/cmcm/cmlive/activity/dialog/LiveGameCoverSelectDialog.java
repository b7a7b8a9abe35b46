/*
 * A bottom sheet for choosing a game cover from a screenshot or from the album. bindDialogManager
 * creates it and sets outside-touch cancel and no title. onCreate docks the window full width at
 * the bottom and wires the three buttons. onClick reports type 1 or 2 to itemClickListener, then
 * dismisses on every click, including cancel.
 */
package com.cmcm.cmlive.activity.dialog;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.cmcm.livesdk.R;
import com.ixvatra.security.util.MemoryDialog;

public class LiveGameCoverSelectDialog extends MemoryDialog implements View.OnClickListener {

    private TextView screenshotButton;
    private TextView albumButton;
    private View cancelButton;

    public OnItemClickListener itemClickListener;

    private LiveGameCoverSelectDialog(@NonNull Context context) {
        super(context, R.style.PhoneEmailDialog);
    }

    public static LiveGameCoverSelectDialog bindDialogManager(Context context) {
        LiveGameCoverSelectDialog dialog = new LiveGameCoverSelectDialog(context);
        dialog.setCanceledOnTouchOutside(true);
        // requestWindowFeature has to run before content is added, and here it does, because
        // setContentView is called later in onCreate.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_live_game_cover_select);

        Window window = getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        window.setGravity(Gravity.BOTTOM);
        // Zero offsets keep the window flush against the bottom edge that the gravity sets.
        lp.x = 0;
        lp.y = 0;
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);

        screenshotButton = findViewById(R.id.tv_use_screenshot);
        screenshotButton.setOnClickListener(this);
        albumButton = findViewById(R.id.tv_use_album);
        albumButton.setOnClickListener(this);
        cancelButton = findViewById(R.id.ll_cancle);
        cancelButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The click is matched by view identity against the stored buttons. Cancel matches neither
        // branch and only dismisses.
        if (v == screenshotButton) {
            if (itemClickListener != null) {
                // 使用截图
                itemClickListener.onItemClick(1);
            }
        } else if (v == albumButton) {
            if (itemClickListener != null) {
                // 使用相册
                itemClickListener.onItemClick(2);
            }
        }
        dismiss();
    }

    /**
     * The type is 1 for the screenshot button and 2 for the album button, as sent by onClick.
     */
    public interface OnItemClickListener {
        void onItemClick(int type);
    }
}
