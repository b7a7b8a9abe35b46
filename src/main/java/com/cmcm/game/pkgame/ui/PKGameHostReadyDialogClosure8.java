package com.cmcm.game.pkgame.ui;

import com.cm.common.common.AsyncActionCallback;
import com.cmcm.game.pkgame.net.PKGameGetGameInfoMessage;
import com.cmcm.livesdk.R;
import com.torrovex.cmvideo.chat.util.LiveCommonReport;

/**
 * Game-info reply; the UI is filled only if the dialog is still in the CHOOSE state when the
 * posted task runs.
 */
final class PKGameHostReadyDialogClosure8 implements AsyncActionCallback {
    final PKGameHostReadyDialog dialog;

    PKGameHostReadyDialogClosure8(PKGameHostReadyDialog pKGameHostReadyDialog) {
        this.dialog = pKGameHostReadyDialog;
    }

    @Override
    public final void onResult(int resultCode, final Object obj) {
        if (resultCode == 1 && obj != null && (obj instanceof PKGameGetGameInfoMessage.Result)) {
            this.dialog.handler.post(new Runnable() {
                @Override
                public final void run() {
                    // The state is checked inside the posted task because showType may change
                    // before it runs.
                    if (dialog.showType == PKGameHostReadyDialog.SHOW_TYPE.CHOOSE) {
                        PKGameGetGameInfoMessage.Result result = (PKGameGetGameInfoMessage.Result) obj;
                        // 0 is View.VISIBLE and 8 is View.GONE in these calls.
                        dialog.recordButton.setVisibility(0);
                        dialog.diamondsText.setText("" + result.diamonds);
                        dialog.winNumText.setText(String.valueOf(" x" + result.winCount));
                        // When simple PK is on, the no-screen option is shown, enabled and
                        // reported once; otherwise it is hidden and canNoscreen is cleared.
                        if (result.simplePkOn) {
                            dialog.noscreenIcon.displayImage(result.logoUrl, R.drawable.bg_pkgame_item_dialog, null);
                            dialog.noscreenTitle.setText(result.content);
                            dialog.noscreenButton.setVisibility(0);
                            dialog.noscreenButton.setEnabled(true);
                            dialog.canNoscreen = true;
                            LiveCommonReport.reportSingleClick(34, 0, dialog.gameId, 0);
                            return;
                        }
                        dialog.canNoscreen = false;
                        dialog.noscreenButton.setVisibility(8);
                    }
                }
            });
        }
    }
}
