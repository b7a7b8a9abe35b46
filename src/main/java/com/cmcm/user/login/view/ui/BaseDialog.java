/*
 * Base dialog that builds a shared frame in onCreate and then inflates a chosen layout into it. It
 * turns off cancel on outside touch and stretches the window to the full screen width. It then
 * pads the outer layout, gives the inner container a white rounded background, and inflates
 * layoutResId into that container when it is non-zero. context, layoutResId and padding are all
 * read during onCreate, so they must hold their values before the dialog is first shown.
 */
package com.cmcm.user.login.view.ui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ShapeDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.cm.common.common.DimenUtils;
import com.cmcm.view.RoundRectShape;
import com.ixvatra.security.util.MemoryDialog;
import com.live.royal.R;

/**
 * 弹窗基类
 */
public class BaseDialog extends MemoryDialog {

    /**
     * Used in onCreate for the screen width, the dp conversion and the inflation, so it must be
     * set by then.
     */
    protected Context context;

    // 资源layout的id
    private int layoutResId;

    protected OnClickDialogListener listener;

    // 容器padding
    private int padding;

    // 窗口容器
    private FrameLayout dialogLayout;
    // 弹框背景
    private FrameLayout container;
    private ImageView cancelButton;

    protected BaseDialog() {
        super(null);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.dialog_base_layout);
        // Touches outside the dialog no longer dismiss it.
        setCanceledOnTouchOutside(false);

        Window window = getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        // Sets the window width to the full screen width in pixels.
        lp.width = DimenUtils.getScreenWidth(context);
        window.setAttributes(lp);

        // Must run after setContentView, because it looks up views in the inflated layout and
        // those lookups would return null before it.
        applyLtrLayout();
    }

    protected void applyLtrLayout() {
        dialogLayout = (FrameLayout) findViewById(R.id.dialog_layout);
        dialogLayout.setPaddingRelative(padding, padding, padding, padding);

        cancelButton = (ImageView) findViewById(R.id.cancel_btn);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    if (v == cancelButton) {
                    }
                }
            }
        });

        container = (FrameLayout) findViewById(R.id.dialog_container);
        // Gives the container a white rounded rectangle with a 3dp corner radius converted to
        // pixels.
        ShapeDrawable shapeDrawable = new ShapeDrawable(new RoundRectShape(Color.WHITE, -1, DimenUtils.dpToPx(context, 3.0f)));
        container.setBackgroundDrawable(shapeDrawable);

        if (layoutResId != 0) {
            // Inflated without a parent, then added to the container, which supplies default
            // layout params.
            View contentView = LayoutInflater.from(context).inflate(layoutResId, null);
            if (contentView != null) {
                container.addView(contentView);
            }
        }
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    public interface OnClickDialogListener {
    }

}
