/*
 * Holds the views and callback for an incoming PK game invitation shown in an alert dialog, and
 * turns button taps into report events, callback calls and dismissal. The dialog and view fields
 * are public and assigned outside this class; setMessage, isShowing and dismiss act only when
 * their target is non-null, while onClick expects blockCheckBox to be set whenever agree or
 * disagree is tapped.
 */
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

public class PKGameInviteDialog implements View.OnClickListener {
    public MyAlertDialog   dialog      = null;
    public Context         context;
    public LowMemImageView avatarImage;
    public LowMemImageView leftImage;
    public LowMemImageView rightImage;
    public TextView        nicknameText;
    public TextView        ageText;
    public TextView        countText;
    public TextView        levelText;
    public ImageView       iconImage;
    public TextView        hintText;
    public TextView        cutdownText;
    public TextView        agreeButton;
    public TextView        disagreeButton;
    public LowMemImageView verifiedIcon;
    public LowMemImageView sexIcon;
    public ImageView       classImage;
    public TextView        classNameText;
    public ImageView       levelImage;
    public TextView        tipText;
    public LowMemImageView closeButton;
    public CheckBox        blockCheckBox;
    public String          vid;
    public PKGameUserData  userData;

    public interface IDialogCallBack {
        void onAgree();

        /**
         * The flag is the block checkbox's state at the moment disagree was tapped.
         */
        void onDisagree(boolean z);
    }

    private IDialogCallBack callBack;
    private String          pkId;
    public LevelHeadView    headView;

    // Clears the dialog reference once it has been dismissed or cancelled.
    static MyAlertDialog clearDialog(PKGameInviteDialog inviteDialog) {
        // Always returns null.
        inviteDialog.dialog = null;
        return null;
    }

    public PKGameInviteDialog(Context context, String liveId, String pkId, IDialogCallBack callBack) {
        this.context = context;
        this.vid = liveId;
        this.pkId = pkId;
        this.callBack = callBack;
    }

    public final void setMessage(String message) {
        if (this.hintText != null) {
            // String.valueOf turns a null message into the text "null" rather than failing.
            this.hintText.setText(String.valueOf(message));
            this.hintText.setVisibility(View.VISIBLE);
        }
    }

    public final boolean isShowing() {
        // False both before any dialog is attached and after clearDialog has run.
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
            // The close button only reports event 4 and falls through to dismiss without any
            // callback.
            LiveCommonReport.reportSingleClick(14, 1, this.vid, 4);
        } else if (id == R.id.disagree) {
            // Reports 6 when block is checked and 2 otherwise, then passes the same checked state
            // to onDisagree.
            LiveCommonReport.reportSingleClick(14, 1, this.vid, this.blockCheckBox.isChecked() ? 6 : 2);
            if (this.callBack != null) {
                this.callBack.onDisagree(this.blockCheckBox.isChecked());
            }
            dismiss();
            return;
        } else if (id == R.id.agree) {
            // Agree reports 5 or 1 by the same checkbox rule, although onAgree itself receives no
            // flag.
            LiveCommonReport.reportSingleClick(14, 1, this.vid, this.blockCheckBox.isChecked() ? 5 : 1);
            if (this.callBack != null) {
                this.callBack.onAgree();
            }
        } else {
            // Taps on any other view leave the dialog open.
            return;
        }
        dismiss();
    }
}
