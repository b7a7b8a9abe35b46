/*
 * The base for the bottom dialogs. The constructor applies a fixed theme and then calls the
 * subclass's applyLtrLayout, so fields a subclass sets in its own constructor are still unset
 * during that call.
 */
package com.cmcm.cmlive.activity.dialog;

import android.content.Context;
import android.support.annotation.NonNull;

import com.cmcm.livesdk.R;
import com.ixvatra.security.util.MemoryDialog;

public abstract class BaseBottomSheetDialog extends MemoryDialog {

    public BaseBottomSheetDialog(@NonNull Context context) {
        super(context, R.style.dialog_game_choose);
        applyLtrLayout();
    }

    /**
     * 设置布局和窗口属性，在构造函数中调用
     */
    public abstract void applyLtrLayout();
}
