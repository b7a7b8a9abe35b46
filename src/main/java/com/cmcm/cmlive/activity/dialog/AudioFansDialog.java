/*
 * A bottom dialog holding a fan list. applyLtrLayout runs from the base constructor: it inflates
 * the layout, makes the dialog cancelable by back press or outside touch, pins a full-width 539 dp
 * window to the bottom, and finds the RecyclerView. The list, its adapter and the click listener
 * are public fields, and this class itself attaches no adapter to fansList.
 */
package com.cmcm.cmlive.activity.dialog;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;

import com.cm.common.common.DimenUtils;
import com.cmcm.cmlive.activity.FanClickListener;
import com.cmcm.cmlive.activity.adapter.AudioFansAdapter;
import com.cmcm.livesdk.R;

/**
 * 粉丝列表弹窗
 */
public class AudioFansDialog extends BaseBottomSheetDialog {
    public RecyclerView fansList;
    public AudioFansAdapter fansAdapter;

    public FanClickListener fanClickListener;

    public AudioFansDialog(@NonNull Context context, FanClickListener listener) {
        super(context);
        // This is set after the base constructor has run applyLtrLayout, so the layout step cannot
        // see the listener.
        fanClickListener = listener;
    }

    @Override
    public final void applyLtrLayout() {
        setContentView(R.layout.dialog_audio_fans);
        this.setCancelable(true);
        this.setCanceledOnTouchOutside(true);
        Window window = this.getWindow();
        window.setGravity(Gravity.BOTTOM);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = DimenUtils.dp2px(539f);
        window.setAttributes(lp);
        window.setWindowAnimations(R.style.bonus_dialog_anim);

        fansList = (RecyclerView) findViewById(R.id.rv_fans);
    }

}
