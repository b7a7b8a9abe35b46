/*
 * Shows a bottom-anchored control sheet for one peer in a multi-party call: avatar, nickname and
 * levels, plus camera on/off, camera switch, quit and mute buttons. The constructor seeds two mute
 * flags from callData according to role, and showDialog inflates and binds the views once per
 * showing. Clicks are forwarded to VcallDialogCallBack. The mute button is disabled on click and
 * re-enabled only when the owner calls toggleMute, while setMuteByMessage applies mute changes
 * pushed from elsewhere. Both of those call updateMuteButton, so they need showDialog to have run
 * first, because the views are looked up there.
 */
package com.torrovex.cmvideo.chat.vcall;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.cm.common.runtime.ApplicationDelegate;
import com.cm.common.util.ToastUtils;
import com.cmcm.live.utils.CommonsSDK;
import com.cmcm.live.utils.DimenUtils;
import com.cmcm.livesdk.R;
import com.cmcm.user.view.RoundImageView;
import com.cmcm.util.CloudConfigDefine;
import com.cmcm.util.UserUtils;
import com.ixvatra.security.util.MyAlertDialog;
import com.torrovex.cmvideo.chat.vcall.sevencontrol.SevenVcallData;

/**
 * 连麦操作对话框
 */
public class VcallDialog implements View.OnClickListener {

    /**
     * Uid of the call user, passed to onQuit, onMuteToggle and onProfileClick.
     */
    public String peerId = "";
    /**
     * One throttle timestamp shared by quit and profile clicks, so a recent click on either
     * suppresses the other as well.
     */
    private long lastClickTime;
    /**
     * Non-null from showDialog until dismiss or cancel, and showDialog refuses to build a second
     * sheet while it is set.
     */
    private MyAlertDialog dialog;
    private RoundImageView userAvatar;
    private TextView nicknameText;
    private ImageView levelImage;
    private View muteLayout;
    private View quitLayout;
    private View switchLayout;
    private View closeLayout;
    private ImageView muteImage;
    private ImageView cameraImage;
    private View closeImage;
    /**
     * Runs the delayed re-enable runnables for the close and switch buttons; it is emptied on
     * dismiss and cancel.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    private ImageView anchorLevelImage;
    private TextView anchorLevelText;
    private Context context;
    private VcallDialogCallBack callBack;
    private SevenVcallData callData;
    private View bottomLayout;
    /**
     * Indexed by the mute flag, so index 1 is used when muted.
     */
    private static final int[] micIcons = new int[]{
            R.drawable.icon_vcall_mirco_close,
            R.drawable.icon_vcall_mirco_open
    };
    /**
     * Indexed by callData.cameraClosed, so index 1 is used when the camera is closed.
     */
    private static final int[] cameraIcons = new int[]{
            R.drawable.icon_vcall_camera_close,
            R.drawable.icon_vcall_camera_open
    };
    /**
     * Index 1 is the locked look, used when the mute button is not clickable for roles 2 and 3.
     */
    private static final int[] muteBackgrounds = {
            R.drawable.bg_dialog_vcall_close,
            R.drawable.bg_dialog_vcall_close_unable
    };
    /**
     * Paired with muteBackgrounds: index 0 is full opacity, index 1 is the dimmed locked state.
     */
    private static final float[] muteAlphas = {
            1.0f,
            0.4f
    };

    /**
     * Compared against 1, 2 and 3 in the constructor, in showDialog, in click handling and in
     * updateMuteButton.
     */
    private int role;
    private boolean muteBySelf = false;
    private boolean muteByHost = false;
    /**
     * Value 1 leaves the mute button usable for roles 2 and 3; any other value locks it in
     * updateMuteButton.
     */
    protected int talkMode;
    /**
     * Recomputed on every updateMuteButton; when false, a mute click can only show a toast.
     */
    private boolean muteClickable = true;

    /**
     * Reads callData.vCallUser and callData.informationGroupView, so both must be non-null.
     */
    public VcallDialog(Context context, SevenVcallData callData, int role, BaseVcallControl.VCALL_NINE_TYPE type,
                       int talkMode, VcallDialogCallBack callBack) {
        this.context = context;
        this.callBack = callBack;
        this.callData = callData;
        this.role = role;
        peerId = callData.vCallUser.uid;
        this.talkMode = talkMode;
        // 初始状态值设定
        if (role == 1) {
            muteBySelf = callData.vCallUser.talkControlOn;
        } else if (role == 2) {
            muteByHost = callData.informationGroupView.voiceClose;
            muteBySelf = !callData.informationGroupView.muteViewEnable;
        } else {
            muteBySelf = callData.informationGroupView.voiceClose;
            muteByHost = !callData.informationGroupView.muteViewEnable;
        }
        new StringBuilder("VcallDialog: isMuteByHost:  ").append(muteByHost).append("    isMuteBySelf:   ").append(muteBySelf);
        // The field initializer at its declaration runs before this body, so NORMAL is overwritten
        // here.
        callType = type;
    }

    public final void showDialog() {
        // A second call while the sheet exists does nothing, so the bound views are never rebuilt
        // mid-show.
        if (dialog != null) { // dialog展示中不切换
            return;
        }
        if (context == null) {
            return;
        }

        MyAlertDialog.Builder builder = new MyAlertDialog.Builder(context, R.style.hostBonusDialog);
        FrameLayout mFrameLayout = (FrameLayout) LayoutInflater.from(context).inflate(R.layout.dialog_vcall_control, null);
        builder.setViewWithFlag(mFrameLayout).setViewZeroPadding(mFrameLayout);
        dialog = builder.create();
        dialog.applyLtrLayout();
        dialog.setCanceledOnTouchOutside(true);
        // Clearing the handler drops pending re-enable posts for a closed sheet, and nulling
        // dialog lets the next showDialog build anew; the cancel listener below does the same.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                handler.removeCallbacksAndMessages(null);
                VcallDialog.this.dialog = null;
            }
        });
        dialog.setCanceledOnTouchOutside(true);
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                handler.removeCallbacksAndMessages(null);
                VcallDialog.this.dialog = null;
            }
        });
        // Window width and gravity are set after show, stretching the sheet to the full screen
        // width at the bottom.
        dialog.show();
        Window window = dialog.getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = ApplicationDelegate.c().getResources().getDisplayMetrics().widthPixels;
        window.setGravity(Gravity.BOTTOM);
        window.setAttributes(params);
        window.setWindowAnimations(R.style.bonus_dialog_anim);
        bottomLayout = dialog.findViewById(R.id.ll_bottom);
        userAvatar = (RoundImageView) dialog.findViewById(R.id.img_user);
        userAvatar.setOnClickListener(this);
        nicknameText = (TextView) dialog.findViewById(R.id.txt_nickname);
        nicknameText.setOnClickListener(this);
        levelImage = (ImageView) dialog.findViewById(R.id.img_level);
        anchorLevelImage = (ImageView) dialog.findViewById(R.id.img_anchor_level);
        anchorLevelText = (TextView) dialog.findViewById(R.id.txt_anchor_level);
        closeLayout = dialog.findViewById(R.id.layout_close);
        closeLayout.setOnClickListener(this);
        switchLayout = dialog.findViewById(R.id.layout_switch);
        switchLayout.setOnClickListener(this);
        quitLayout = dialog.findViewById(R.id.layout_quit);
        quitLayout.setOnClickListener(this);
        muteLayout = dialog.findViewById(R.id.layout_mute);
        muteLayout.setOnClickListener(this);
        closeImage = dialog.findViewById(R.id.img_close);
        closeImage.setOnClickListener(this);
        muteImage = (ImageView) dialog.findViewById(R.id.img_mute);
        cameraImage = (ImageView) dialog.findViewById(R.id.img_camera_close);
        // Must follow the lookups of muteImage and muteLayout, which updateMuteButton writes to.
        updateMuteButton();
        cameraImage.setImageResource(cameraIcons[callData.cameraClosed ? 1 : 0]);
        userAvatar.loadImage(callData.vCallUser.face, R.drawable.default_icon);
        userAvatar.setBorder(1, Color.parseColor("#FFFFFFFF"));
        nicknameText.setText(callData.vCallUser.nickname);
        // The level string is parsed here; a non-numeric level throws NumberFormatException.
        levelImage.setImageBitmap(UserUtils.getLevelBitmap(Integer.valueOf(callData.vCallUser.level)));
        anchorLevelImage.setBackgroundResource(UserUtils.getAnchorLevelBg(callData.vCallUser.anchorLevel));
        anchorLevelImage.setImageResource(UserUtils.getAnchorLevelIcon(callData.vCallUser.anchorLevel));
        anchorLevelText.setText(UserUtils.formatLevelText(callData.vCallUser.anchorLevel));
        // Role 1 loses quit, and also mute when the cloud voice-detection flag is on; all other
        // roles lose the camera close button, and role 2 also loses switch.
        if(role == 1) {
            quitLayout.setVisibility(View.GONE);
            if (CloudConfigDefine.isStreamerNineBeamVoiceDetection()) {
                muteLayout.setVisibility(View.GONE);
            } else {
                muteLayout.setVisibility(View.VISIBLE);
            }
        }else {
            if(role == 2){
                switchLayout.setVisibility(View.GONE);
            }
            closeLayout.setVisibility(View.GONE);
        }
        // Voice mode hides both camera buttons whatever the role; for role 1 the bottom row is
        // then narrowed to 156dp because quit is already gone.
        if (callType == BaseVcallControl.VCALL_NINE_TYPE.VOICE) {//语音模式下不显示切换摄像头
            switchLayout.setVisibility(View.GONE);
            closeLayout.setVisibility(View.GONE);
            if (this.role == 1) {
                ViewGroup.LayoutParams params2 = bottomLayout.getLayoutParams();
                params2.width = DimenUtils.dpToPx(156.0F);
                bottomLayout.setLayoutParams(params2);
            }
        }
    }

    protected BaseVcallControl.VCALL_NINE_TYPE callType = BaseVcallControl.VCALL_NINE_TYPE.NORMAL;

    public final boolean isShowing() {
        return dialog != null && dialog.isShowing();
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.layout_close) {
            closeLayout.setEnabled(false);
            // Blocks repeated camera toggles for 1500 ms.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    closeLayout.setEnabled(true);
                }
            }, 1500);
            // The callback gets the state before the flip, e.g. cameraClosed false sends
            // onCameraToggle(false), then stores true and shows icon index 1.
            callBack.onCameraToggle(callData.cameraClosed);
            callData.cameraClosed = !callData.cameraClosed;
            cameraImage.setImageResource(cameraIcons[callData.cameraClosed ? 1 : 0]);
            return;
        }
        if (id == R.id.layout_switch) {
            switchLayout.setEnabled(false);
            // Blocks repeated camera switches for 2000 ms.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    switchLayout.setEnabled(true);
                }
            }, 2000);
            callBack.onSwitchCamera();
            return;
        }
        if (id == R.id.layout_quit) {
            if (CommonsSDK.isRecentTime(lastClickTime)) {
                return;
            }
            lastClickTime = System.currentTimeMillis();
            callBack.onQuit(peerId);
            return;
        }
        if (id == R.id.layout_mute) {
            // A locked button only explains itself when talkMode is not 1; the toast text depends
            // on talkMode 2 versus other values, and on role 3 versus others.
            if (!muteClickable) {
                if (talkMode != 1) {
                    if (role == 3) { //不可点击处理
                        ToastUtils.showResId(context, (talkMode == 2 ? R.string.beam_talk_toast
                                : R.string.beam_talk_control_guest_toast), Toast.LENGTH_LONG);
                    } else {
                        ToastUtils.showResId(context, (talkMode == 2 ? R.string.beam_talk_toast
                                : R.string.beam_talk_control_toast), Toast.LENGTH_LONG);
                    }
                }
                return;
            }

            // Stays disabled until toggleMute re-enables it; the callback receives the current
            // flag, not the new one.
            muteLayout.setEnabled(false);
            if (role == 2) {
                callBack.onMuteToggle(peerId, muteByHost);
            } else {
                callBack.onMuteToggle(peerId, muteBySelf);
            }
            return;
        }
        if (id == R.id.txt_nickname || id == R.id.img_user) {
            if (CommonsSDK.isRecentTime(lastClickTime)) {
                return;
            }
            lastClickTime = System.currentTimeMillis();
            callBack.onProfileClick(peerId);
            return;
        }
        if (id == R.id.img_close) {
            // The dismiss listener then clears the handler and the dialog field.
            dialog.dismiss();
            return;
        }
    }

    /**
     * Acknowledges a finished mute request: re-enables the button, then flips the flag that
     * belongs to the role, e.g. role 2 with muteByHost false becomes true. It stores the new
     * talkMode before redrawing.
     */
    public final void toggleMute(int talkMode) {
        this.talkMode = talkMode;
        muteLayout.setEnabled(true);
        if (role == 2) {
            muteByHost = !muteByHost;
        } else {
            muteBySelf = !muteBySelf;
        }
        new StringBuilder("setMute: isMuteByHost:  ").append(muteByHost).append("    isMuteBySelf:   ").append(muteBySelf);
        updateMuteButton();
    }

    /**
     * Role 3 takes the message as muteByHost and role 2 as muteBySelf; role 1 only updates
     * talkMode before the redraw.
     */
    public final void setMuteByMessage(boolean isMute, int talkMode) {
        this.talkMode = talkMode;
        if (role == 3) {
            this.muteByHost = isMute;
        } else if (role == 2) {
            muteBySelf = isMute;
        }
        new StringBuilder("setMuteByMessage: isMuteByHost:  ").append(muteByHost).append("    isMuteBySelf:   ").append(muteBySelf);
        updateMuteButton();
    }


    /**
     * Role 3 is locked by muteByHost and role 2 by muteBySelf, and either flag shows the muted
     * icon; any other role stays clickable, and its icon follows muteBySelf only. Example: role 3
     * with muteBySelf true and muteByHost false gives icon index 1 at full opacity and clickable.
     */
    private void updateMuteButton() {
        new StringBuilder("updateMuteButton: isMuteByHost:  ").append(muteByHost).append("    isMuteBySelf:   ").append(muteBySelf);
        if (role == 3) {
            muteClickable = !muteByHost;
            muteImage.setImageResource(micIcons[muteBySelf || muteByHost ? 1 : 0]);
            muteImage.setAlpha(muteAlphas[muteByHost ? 1 : 0]);
            muteLayout.setBackgroundResource(muteBackgrounds[muteByHost ? 1 : 0]);
        } else if (role == 2) {
            muteClickable = !muteBySelf;
            muteImage.setImageResource(micIcons[muteBySelf || muteByHost ? 1 : 0]);
            muteImage.setAlpha(muteAlphas[muteBySelf ? 1 : 0]);
            muteLayout.setBackgroundResource(muteBackgrounds[muteBySelf ? 1 : 0]);
        } else {
            muteClickable = true;
            muteImage.setImageResource(micIcons[muteBySelf ? 1 : 0]);
        }


        // talkMode 不为 1 时，角色 2、3 的静音按钮置为不可用
        if (talkMode != 1) {
            // Overrides the role result, so the same role 3 example with talkMode 2 becomes locked
            // and dimmed to 0.4.
            if (role == 3 || role == 2) {
                muteClickable = false;
                muteImage.setAlpha(muteAlphas[1]);
                muteLayout.setBackgroundResource(muteBackgrounds[1]);
            }
        }
    }

    /**
     * Implemented by the dialog's owner; after onMuteToggle the owner has to call toggleMute, or
     * the mute button stays disabled.
     */
    public interface VcallDialogCallBack {
        void onMuteToggle(String peerId, boolean mute);

        void onQuit(String peerId);

        void onCameraToggle(boolean cameraClosed);

        void onProfileClick(String peerId);

        void onSwitchCamera();
    }

    public final void dismissDialog() {
        if (dialog != null) {
            dialog.dismiss();
            // Nulled at once so showDialog can build again without waiting for the dismiss
            // listener.
            dialog = null;
        }
    }
}
