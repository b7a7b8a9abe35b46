/*
 * Routes the three buttons of a play-again prompt to a callback and then closes the dialog. Every
 * handled tap ends in close(), so onClose follows onDisagree or onPlayAgain as well as the close
 * button; the dialog field is public and assigned outside this class.
 */
package com.cmcm.game.pkgame.ui;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.cmcm.livesdk.R;
import com.ixvatra.security.util.MyAlertDialog;

public class PKGamePlayAgainDialog implements View.OnClickListener {
    public MyAlertDialog dialog = null;
    public Context context;
    public TextView disagreeText;
    public TextView againText;
    IDialogCallBack callBack;
    private String roomId;
    private String gameId;

    public interface IDialogCallBack {
        void onClose();

        void onDisagree();

        void onPlayAgain();
    }

    // Clears the dialog reference once it has been dismissed or cancelled.
    static MyAlertDialog clearDialog(PKGamePlayAgainDialog playAgainDialog) {
        playAgainDialog.dialog = null;
        return null;
    }

    public PKGamePlayAgainDialog(Context context, String roomId, String gameId, IDialogCallBack callBack) {
        this.context = context;
        this.roomId = roomId;
        this.gameId = gameId;
        this.callBack = callBack;
    }

    /**
     * Does nothing, not even onClose, when no dialog is attached.
     */
    public final void close() {
        if (this.dialog != null) {
            this.dialog.dismiss();
            if (this.callBack != null) {
                this.callBack.onClose();
            }
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // The close id skips straight to close(), which gives only onClose.
        if (id != R.id.close) {
            if (id == R.id.disagree) {
                if (this.callBack != null) {
                    this.callBack.onDisagree();
                }
                close();
                return;
            }
            // Any unknown id returns here without closing.
            if (id != R.id.again) {
                return;
            }
            if (this.callBack != null) {
                this.callBack.onPlayAgain();
            }
        }
        close();
    }
}
