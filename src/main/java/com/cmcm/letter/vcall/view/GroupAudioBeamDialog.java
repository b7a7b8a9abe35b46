/*
 * Shows a bottom-sheet dialog for one group-audio seat user, with avatar, nickname, levels, a quit
 * row and a mic toggle, and passes the user's taps to a VcallDialogCallBack. show() builds the
 * dialog once and then binds the views. The caller reports mute and role changes back through
 * updateRoleAndMute, which redraws the mic row and enables it again. Whether muting is allowed
 * depends on the type given at construction and on the current role. The alertDialog field also
 * serves as the open flag: show() sets it, and dismiss, cancel or dismiss() clear it.
 */
package com.cmcm.letter.vcall.view;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.cm.common.runtime.ApplicationDelegate;
import com.cmcm.letter.vcall.GroupAudioUser;
import com.cmcm.live.utils.CommonsSDK;
import com.cmcm.livesdk.R;
import com.cmcm.user.view.RoundImageView;
import com.cmcm.util.UIUtil;
import com.cmcm.util.UserUtils;
import com.ixvatra.security.util.MyAlertDialog;

public class GroupAudioBeamDialog implements View.OnClickListener {

    /**
     * Receives the dialog's actions; onQuit and onMuteToggle get the uid taken from the user at
     * construction, while onUserInfoClick gets no arguments.
     */
    public interface VcallDialogCallBack {
        void onQuit(String uid);

        void onMuteToggle(String uid, boolean mute);

        void onUserInfoClick();
    }

    /**
     * Read only when the views are bound in show(): if it is true at that moment, the quit row is
     * hidden, and changing it later does not affect an open dialog.
     */
    public boolean isLocked;
    private MyAlertDialog alertDialog;
    private RoundImageView userAvatar;
    private TextView nicknameView;
    private ImageView levelIcon;
    private TextView anchorLevelText;
    private ImageView anchorLevelIcon;
    private View quitLayout;
    private View muteLayout;
    private View closeView;
    private VcallDialogCallBack callback;
    private ImageView muteIcon;
    /**
     * Time of the last accepted quit or user-info click; both actions share it, so a click on one
     * throttles the other.
     */
    private long lastClickTime;
    private GroupAudioUser user;
    private int type, role;
    private Context context;
    /**
     * Indexed by the muted flag: 0 when unmuted, 1 when muted.
     */
    private static final int[] micIcons = {
            R.drawable.icon_vcall_mirco_close,
            R.drawable.icon_vcall_mirco_open
    };
    /**
     * Index 0 is used when canMute() allows toggling and index 1 when it does not; micAlphas uses
     * the same index, so a disallowed mic is drawn at 0.4 alpha.
     */
    private static final int[] micBackgrounds = {
            R.drawable.bg_dialog_vcall_close,
            R.drawable.bg_dialog_vcall_close_unable
    };
    private static final float[] micAlphas = {1f, 0.4f};
    public String userId = "";
    private boolean readOnly = false;
    private Handler mainHandler = new Handler(Looper.getMainLooper());
    private View bottomLayout;

    /**
     * Copies uid and role out of user, so user must be non-null; updateRoleAndMute later replaces
     * role, but uid stays fixed.
     */
    public GroupAudioBeamDialog(Context context, GroupAudioUser user, int type, boolean readOnly,
                                VcallDialogCallBack callback) {
        this.context = context;
        this.callback = callback;
        this.user = user;
        this.type = type;
        this.userId = user.uid;
        this.role = user.role;
        this.readOnly = readOnly;
    }

    public final void show() {

        // A dialog already exists, so calling show() again does nothing until that dialog is
        // dismissed or cancelled.
        if (alertDialog != null) {
            return;
        }
        if (context == null) {
            return;
        }
        final MyAlertDialog.Builder builder = new MyAlertDialog.Builder(context, R.style.hostBonusDialog);
        FrameLayout view = (FrameLayout) LayoutInflater.from(context).inflate(R.layout.dialog_group_audio_beam, null);
        builder.setViewWithFlag(view).setViewZeroPadding(view);
        alertDialog = builder.create();
        alertDialog.applyLtrLayout();
        alertDialog.setCanceledOnTouchOutside(true);
        // The dismiss and cancel listeners both drop pending handler messages and clear
        // alertDialog, so the next show() builds a fresh dialog.
        alertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                mainHandler.removeCallbacksAndMessages(null);
                alertDialog = null;
            }
        });

        alertDialog.setCanceledOnTouchOutside(true);

        alertDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                mainHandler.removeCallbacksAndMessages(null);
                alertDialog = null;
            }
        });
        alertDialog.show();
        Window window = alertDialog.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        // The width is the full screen width read from the application context, and the gravity
        // pins the sheet to the bottom edge.
        int width = ApplicationDelegate.getContext().getResources().getDisplayMetrics().widthPixels;
        lp.width = width;
        window.setGravity(Gravity.BOTTOM);
        window.setAttributes(lp);
        window.setWindowAnimations(R.style.bonus_dialog_anim);

        // Views are looked up only after show(), so the view fields are set only from this point
        // on.
        bindViews();
    }

    public final boolean isShowing() {
        return alertDialog != null && alertDialog.isShowing();
    }

    private void bindViews() {
        bottomLayout = alertDialog.findViewById(R.id.ll_bottom);
        userAvatar = (RoundImageView) alertDialog.findViewById(R.id.img_user);
        userAvatar.setOnClickListener(this);

        nicknameView = (TextView) alertDialog.findViewById(R.id.txt_nickname);
        nicknameView.setOnClickListener(this);

        levelIcon = (ImageView) alertDialog.findViewById(R.id.img_level);

        anchorLevelIcon = (ImageView) alertDialog.findViewById(R.id.img_anchor_level);
        anchorLevelText = (TextView) alertDialog.findViewById(R.id.txt_anchor_level);

        quitLayout = alertDialog.findViewById(R.id.layout_quit);
        quitLayout.setOnClickListener(this);
        if (readOnly || isLocked) {
            quitLayout.setVisibility(View.GONE);
        }
        muteLayout = alertDialog.findViewById(R.id.layout_mute);
        muteLayout.setOnClickListener(this);

        closeView = alertDialog.findViewById(R.id.img_close);
        closeView.setOnClickListener(this);

        muteIcon = (ImageView) alertDialog.findViewById(R.id.img_mute);
        refreshMuteState();

        userAvatar.loadImage(user.face, R.drawable.default_icon);
        userAvatar.setBorder(1, Color.parseColor("#ffffffff"));
        nicknameView.setText(user.nickname);
        levelIcon.setImageBitmap(UserUtils.getLevelBitmap(UIUtil.Digital.parseInt(user.level)));

        anchorLevelIcon.setBackgroundResource(UserUtils.getAnchorLevelBg(user.anchorLevel));
        anchorLevelIcon.setImageResource(UserUtils.getAnchorLevelIcon(user.anchorLevel));
        anchorLevelText.setText(UserUtils.formatLevelText(user.anchorLevel));
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.layout_quit) {
            // A click that CommonsSDK.isRecentTime judges too close to the last accepted one is
            // dropped.
            if (CommonsSDK.isRecentTime(lastClickTime)) return;
            lastClickTime = System.currentTimeMillis();
            callback.onQuit(userId);
        } else if (id == R.id.layout_mute) {
            if (!canMute()) return;
            // The mute row stays disabled after the callback until updateRoleAndMute reports
            // back.
            muteLayout.setEnabled(false);
            // Requests the opposite of the current muted flag; user.muted itself is not changed
            // here.
            callback.onMuteToggle(userId, !user.muted);
        } else if (id == R.id.txt_nickname || id == R.id.img_user) {
            if (CommonsSDK.isRecentTime(lastClickTime)) return;
            lastClickTime = System.currentTimeMillis();
            callback.onUserInfoClick();
        } else if (id == R.id.img_close) {
            alertDialog.dismiss();
        }
    }

    /**
     * Expects show() to have bound the views, because refreshMuteState uses muteIcon and
     * muteLayout directly.
     */
    public final void updateRoleAndMute(int role, boolean mute) {
        this.role = role;
        this.user.muted = mute;
        refreshMuteState();
    }

    private void refreshMuteState() {
        muteIcon.setImageResource(micIcons[user.muted ? 1 : 0]);
        // Example: type 1 with role 2 makes canMute() true, which gives alpha 1f and background
        // index 0; type 0 with role 2 gives alpha 0.4f and background index 1.
        muteIcon.setAlpha(micAlphas[canMute() ? 0 : 1]);
        muteLayout.setBackgroundResource(micBackgrounds[canMute() ? 0 : 1]);
        // Enables the mute row again after onClick disabled it while the toggle request was
        // pending.
        muteLayout.setEnabled(true);
    }

    // Type 1 lets roles 0 and 2 toggle the mic; other types let roles 0 and 1.
    private boolean canMute() {
        if (type == 1) {
            return role == 0 || role == 2;
        }
        return role == 0 || role == 1;
    }

    /**
     * Clears the field right away, so isShowing() reports false and the next show() builds a new
     * dialog.
     */
    public final void dismiss() {
        if (alertDialog != null) {
            alertDialog.dismiss();
            alertDialog = null;
        }
    }
}
