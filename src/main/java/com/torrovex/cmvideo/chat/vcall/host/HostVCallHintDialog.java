/*
 * Bottom sheet that shows the host the state of a call request to one user: the user's avatar,
 * level and name, a message chosen by hint type, and one of two button rows. setVisible builds the
 * dialog lazily on the first show, dismisses the live room's other dialogs, and reports visibility
 * to HostVCallHintManage. bindUser may run before any view exists, and stores the user and type so
 * that setVisible can apply them once the views are built. Button clicks are turned into hint
 * types and handed back to manage.handleHintType, and the sheet does not close itself on a click.
 */
package com.torrovex.cmvideo.chat.vcall.host;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cm.common.runtime.ApplicationDelegate;
import com.cm.common.util.StringUtil;
import com.cmcm.livesdk.R;
import com.cmcm.user.view.RoundImageView;
import com.cmcm.util.UserUtils;
import com.ixvatra.security.util.MyAlertDialog;
import com.torrovex.cmvideo.chat.manager.ILiveContext;
import com.torrovex.cmvideo.chat.manager.ILiveContextWrapper;
import com.torrovex.cmvideo.chat.manager.dialog.IDialogManager;

import java.util.ArrayList;
import java.util.List;

public class HostVCallHintDialog implements View.OnClickListener {
    /**
     * Receives call-state notifications and the hint types chosen by clicks.
     */
    HostVCallHintManage manage;
    private View dialogView;
    private Context context;
    /**
     * Cleared by the cancel and dismiss listeners, so the next show builds a fresh dialog.
     */
    MyAlertDialog dialog;


    private RoundImageView avatar;
    private ImageView levelBg;
    private TextView levelNumber;
    private TextView nameText;
    private TextView messageText;

    private TextView otherCancelButton;
    private TextView otherAcceptButton;

    private TextView comingCancelButton;

    private LinearLayout otherButtons;
    private LinearLayout buttons;

    /**
     * Kept from the last bindUser so that setVisible can bind it again after building the views.
     */
    private VCallUser user;
    private HostVCallHintManage.HostVCallHintType hintType;

    public HostVCallHintDialog(Context context, HostVCallHintManage manage) {
        this.context = context;
        this.manage = manage;
    }


    /**
     * Asking to show while already showing skips the whole body; hiding dismisses and nulls the
     * dialog when one exists.
     */
    public final void setVisible(boolean visible) {
        if (visible!=true || dialog == null || !dialog.isShowing()) {
            if (visible) {
                if (dialog == null) {
                    MyAlertDialog.Builder dialogBuilder = new MyAlertDialog.Builder(context, R.style.hostBonusDialog);
                    dialogView = LayoutInflater.from(context).inflate(R.layout.dialog_vcall_simple_hostalert, null);
                    dialogBuilder.setViewWithFlag(dialogView).setViewZeroPadding(dialogView);
                    dialog = dialogBuilder.create();
                    dialog.applyLtrLayout();
                    dialog.setCanceledOnTouchOutside(true);
                    // Cancel also dismisses, so a cancel both clears the calling flag and sends
                    // notifyVcallState(false) through the dismiss listener.
                    dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            manage.setVcalling(false);
                            HostVCallHintDialog.this.dialog = null;
                        }
                    });
                    dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            manage.notifyVcallState(false);
                            HostVCallHintDialog.this.dialog = null;
                        }
                    });

                    dialog.setOnShowListener(new DialogInterface.OnShowListener() {
                        @Override
                        public void onShow(DialogInterface dialog) {
                            manage.notifyVcallState(true);
                        }
                    });
                    avatar = (RoundImageView) dialogView.findViewById(R.id.vcall_head);
                    levelBg = (ImageView) dialogView.findViewById(R.id.user_level_bg);
                    levelNumber = (TextView) dialogView.findViewById(R.id.user_level_number);
                    nameText = (TextView) dialogView.findViewById(R.id.vcall_name);
                    messageText = (TextView) dialogView.findViewById(R.id.vcall_msg);
                    otherCancelButton = (TextView) dialogView.findViewById(R.id.vcall_other_cancel);
                    otherAcceptButton = (TextView) dialogView.findViewById(R.id.vcall_other_true);
                    comingCancelButton = (TextView) dialogView.findViewById(R.id.vcall_coning_cancel);
                    otherButtons = (LinearLayout) dialogView.findViewById(R.id.vcall_other_buttons);
                    buttons = (LinearLayout) dialogView.findViewById(R.id.vcall_buttons);
                    otherCancelButton.setOnClickListener(this);
                    otherAcceptButton.setOnClickListener(this);
                    comingCancelButton.setOnClickListener(this);
                    // Only a context wrapping a live context reaches the dialog manager, which
                    // closes every other dialog and spares this one.
                    if (context instanceof ILiveContextWrapper) {
                        ILiveContext iLiveContext = ((ILiveContextWrapper) context).onReplay2();
                        if (iLiveContext != null) {
                            IDialogManager iDialogManager = (IDialogManager) iLiveContext.getManager("MANAGER_DIALOG");
                            if (iDialogManager != null) {
                                List<Dialog> dis = new ArrayList<>();
                                if (dialog != null)
                                    dis.add(dialog);
                                iDialogManager.dismissDialogsExcept(dis);
                            }
                        }
                    }
                }
                // The window is stretched to the full screen width and anchored at the bottom
                // after show, as in the other call sheets.
                dialog.show();
                Window window = dialog.getWindow();
                WindowManager.LayoutParams p = window.getAttributes();
                DisplayMetrics metrics = ApplicationDelegate.c().getResources().getDisplayMetrics();
                p.width = metrics.widthPixels;
                window.setGravity(Gravity.BOTTOM);
                window.setAttributes(p);
                window.setWindowAnimations(R.style.bonus_dialog_anim);
                // Reported here as well as in the show listener, so the manager hears true on each
                // visible call.
                manage.notifyVcallState(true);
                // Applies data stored by an earlier bindUser; when no user was stored yet,
                // bindUser returns without touching the views.
                bindUser(user, hintType);
            } else {
                if (dialog != null) {
                    dialog.dismiss();
                    dialog = null;
                }
                return;
            }

        }
    }

    /**
     * Stores the user and type before checking for views, so a call made before the first show is
     * replayed by setVisible.
     */
    public final void bindUser(VCallUser user, HostVCallHintManage.HostVCallHintType hintType) {
        if (user == null)
            return;
        this.user = user;
        this.hintType = hintType;
        if (levelNumber == null)
            return;
        levelNumber.setText("");
        // Parses the level string; a non-numeric level throws NumberFormatException.
        levelBg.setImageBitmap(UserUtils.getLevelBitmap(Integer
                .parseInt(user.level)));
        // Concatenating with an empty string turns a null nickname into the text "null" rather
        // than failing.
        nameText.setText("" + user.nickname);
        if (!StringUtil.isEmpty(user.face)) {
            avatar.loadImage(user.face,
                    R.drawable.default_icon);
        } else {
            avatar.setImageResource(R.drawable.default_icon);
        }
        // verifyType is parsed as an int, so it must hold digits whenever it is non-null.
        if (null != user.verifyType) {
            avatar.setVirefiedType(Integer
                    .parseInt(user.verifyType));
        }
        // A null hintType with a non-null user throws NullPointerException here, and types not
        // listed leave the message and button rows as they were.
        switch (hintType) {
            // An incoming apply shows the buttons row and hides the other row.
            case SQ_HOST_APPLY:
                messageText.setText(R.string.vcall_host_hint_dialog_coning);
                otherButtons.setVisibility(View.GONE);
                buttons.setVisibility(View.VISIBLE);
                break;
            // Decline and timeout both swap to the other row, which holds the cancel and accept
            // buttons.
            case SQ_HOST_APPLY_AUDIENCE_DISACCEPT:
                messageText.setText(R.string.vcall_host_hint_dialog_declined);
                buttons.setVisibility(View.GONE);
                otherButtons.setVisibility(View.VISIBLE);
                break;
            case SQ_HOST_APPLY_TIMEOUT:
                messageText.setText(R.string.vcall_host_hint_dialog_no_answer);
                buttons.setVisibility(View.GONE);
                otherButtons.setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }
    }

    @Override
    public void onClick(View v) {
        // Views are matched by identity: other cancel sends SQ_HOST_APPLY_OTHER_HANGP, other
        // accept sends SQ_HOST_APPLY again, and coming cancel sends SQ_HOST_APPLY_HANGP.
        if (v == otherCancelButton) {
            manage.handleHintType(HostVCallHintManage.HostVCallHintType.SQ_HOST_APPLY_OTHER_HANGP);
        } else if (v == otherAcceptButton) {
            manage.handleHintType(HostVCallHintManage.HostVCallHintType.SQ_HOST_APPLY);
        } else if (v == comingCancelButton) {
            manage.handleHintType(HostVCallHintManage.HostVCallHintType.SQ_HOST_APPLY_HANGP);
        }

    }
}
