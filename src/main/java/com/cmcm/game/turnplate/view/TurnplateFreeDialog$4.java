package com.cmcm.game.turnplate.view;

import com.cm.common.common.AsyncActionCallback;
import com.cm.common.runtime.ApplicationDelegate;
import com.cm.common.util.ToastUtils;
import com.cmcm.livesdk.R;

final class TurnplateFreeDialog$4 implements AsyncActionCallback {

    final TurnplateFreeDialog dialog;

    TurnplateFreeDialog$4(TurnplateFreeDialog this$0) {
        dialog = this$0;
    }

    @Override
    public final void onResult(final int code, Object obj) {
        // The result may arrive off the handler's thread, so all view changes are posted to it.
        dialog.handler.post(new Runnable() {
            @Override
            public final void run() {
                // Loading is hidden first on every outcome, so the close button works again after
                // a failure.
                dialog.setLoadingVisible(false);

                // Only code 1 counts as success. Any other code keeps the dialog open and shows a
                // toast.
                if (code == 1) {
                    dialog.dismissDialog();
                    dialog.callback.onConfirm();
                } else {
                    ToastUtils.showResId(ApplicationDelegate.getApplication(),
                            R.string.network_unstable, 1);
                }
            }
        });
    }
}
