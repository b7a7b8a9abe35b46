package com.torrovex.cmvideo.chat.gift;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cm.common.webview.CMWebView;
import com.cmcm.livesdk.JsInterfaceBase;
import com.ixvatra.security.util.MyAlertDialog;
import com.torrovex.cmvideo.chat.bonus.BonusNamedMessages;

public class HostBonusDialog implements DialogInterface.OnDismissListener, View.OnClickListener {

    /**
     * Actions the dialog reports back to its owner.
     */
    public interface HostBonusInterface {
        void onDialogClick();
        void onBonusSelected(int index);
        void onClose();
    }

    public Context context;
    HostBonusInterface callback;

    public BonusNamedMessages.BonusNamedList bonusList;

    public MyAlertDialog dialog;
    public View contentView;
    public View selectPanel;
    View descLayout;
    CMWebView webView;
    JsInterfaceBase jsInterface;
    public ImageView backButton;
    public TextView titleText;
    public TextView actionText;
    public TextView titleLabel;

    /**
     * Cleared while the back animation runs and set again when it ends or is cancelled.
     */
    boolean idle = true;

    // Clears the web view reference; always returns null.
    static CMWebView access$5500(HostBonusDialog hostDialog) {
        hostDialog.webView = null;
        return null;
    }

    // Clears the dialog reference; always returns null.
    static MyAlertDialog access$5600(HostBonusDialog hostDialog) {
        hostDialog.dialog = null;
        return null;
    }

    public HostBonusDialog(Context context,
                           final HostBonusInterface cb, BonusNamedMessages.BonusNamedList bl) {
        this.context = context;
        this.callback = cb;
        this.bonusList = bl;
    }

    public void onDismiss(DialogInterface dialogInterface) {
    }

    @Override
    public void onClick(View view) {
        callback.onDialogClick();
    }

    /**
     * A dialog that was never built or was cleared on dismiss counts as not showing.
     */
    public final boolean isDialogShowing() {
        boolean dialogShowing = true;
        if (this.dialog == null) {
            return false;
        }

        dialogShowing = this.dialog.isShowing();
        return dialogShowing;
    }

    /**
     * Does nothing if the dialog is absent, so calling it twice is harmless.
     */
    public final void dismissDialog() {
        if (this.dialog != null) {
            this.dialog.dismiss();
        }
    }
}
