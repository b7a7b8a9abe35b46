package com.cmcm.user.guardin;

import android.view.View;

import com.cm.common.runtime.ApplicationDelegate;
import com.cm.common.util.ToastUtils;
import com.cmcm.livesdk.R;

public class GuardBuffViewClosure implements View.OnClickListener {
    final GuardBuffView buffView;

    public GuardBuffViewClosure(GuardBuffView buffview) {
        buffView = buffview;
    }

    @Override
    public void onClick(View v) {
        // The toast only appears once the buff has run out; clicks during an active buff do
        // nothing.
        if (buffView.remainingSeconds <= 0) {
            ToastUtils.showResId(ApplicationDelegate.getContext(), R.string.guard_buff_click_toast, 0);
        }
    }
}
