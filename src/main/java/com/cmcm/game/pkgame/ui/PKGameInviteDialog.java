package com.cmcm.game.pkgame.ui;

import android.content.Context;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.cmcm.game.pkgame.data.PKGameUserData;
import com.cmcm.livesdk.R;
import com.cmcm.user.bag.view.LevelHeadView;
import com.cmcm.view.LowMemImageView;
import com.ixvatra.security.util.MyAlertDialog;
import com.torrovex.cmvideo.chat.util.LiveCommonReport;

/**
 * Invite prompt; every recognised button reports a click and then dismisses, and the reference is
 * cleared through the dismiss and cancel listeners.
 */
public class PKGameInviteDialog implements View.OnClickListener {
    public MyAlertDialog   dialog      = null;
    public Context         context;
    public LowMemImageView avatarImage;
    public LowMemImageView leftImage;
    public LowMemImageView rightImage;
    public TextView        nameText;
    public TextView        ageText;
    public TextView        countText;
    public TextView        levelText;
    public ImageView       iconImage;
    public TextView        messageText;
    public TextView        tipText;
    public ImageView       closeIcon;
    public CheckBox        checkBox;
    public String          liveId;
    public PKGameUserData  userData;

    public interface IDialogCallBack {
        void onAgree();

        void onDisagree(boolean z);
    }

    private IDialogCallBack callBack;
    private String          pkId;
    public LevelHeadView    levelHead;

    // Clears the dialog reference once it has been dismissed or cancelled.
    static MyAlertDialog access$5000(PKGameInviteDialog inviteDialog) {
        inviteDialog.dialog = null;
        return null;
    }

    public PKGameInviteDialog(Context context, String liveId, String pkId, IDialogCallBack callBack) {
        this.context = context;
        this.liveId = liveId;
        this.pkId = pkId;
        this.callBack = callBack;
    }

    /**
     * Ignored until the views exist; a null message shows as "null" through String.valueOf.
     */
    public final void setMessage(String message) {
        if (this.messageText != null) {
            this.messageText.setText(String.valueOf(message));
            this.messageText.setVisibility(0);
        }
    }

    public final boolean isShowing() {
        return this.dialog != null && this.dialog.isShowing();
    }

    public final void dismiss() {
        if (this.dialog != null) {
            this.dialog.dismiss();
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.close) {
            // Close only reports and dismisses; neither callback fires.
            LiveCommonReport.reportSingleClick(14, 1, this.liveId, 4);
        } else if (id == R.id.disagree) {
            // Report code 6 means declined with the checkbox ticked, 2 without; the checked state
            // is also passed to onDisagree.
            LiveCommonReport.reportSingleClick(14, 1, this.liveId, this.checkBox.isChecked() ? 6 : 2);
            if (this.callBack != null) {
                this.callBack.onDisagree(this.checkBox.isChecked());
            }
            dismiss();
            return;
        } else if (id == R.id.agree) {
            // Report code 5 means accepted with the checkbox ticked, 1 without.
            LiveCommonReport.reportSingleClick(14, 1, this.liveId, this.checkBox.isChecked() ? 5 : 1);
            if (this.callBack != null) {
                this.callBack.onAgree();
            }
        } else {
            return;
        }
        dismiss();
    }
}
