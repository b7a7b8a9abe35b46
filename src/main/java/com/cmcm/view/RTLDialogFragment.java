package com.cmcm.view;

import android.app.Dialog;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.view.Window;

import com.cmcm.util.LanguageUtil;

/**
 * A dialog fragment whose window is laid out right to left under an RTL language.
 */
public class RTLDialogFragment extends DialogFragment {

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        Window window = dialog == null ? null : dialog.getWindow();
        if (window != null) {
            window.getDecorView().setLayoutDirection(LanguageUtil.isRtlLayout() ? View.LAYOUT_DIRECTION_RTL : View.LAYOUT_DIRECTION_LTR);
        }
    }
}
