/*
 * Shows the host's talk-mode dialog, bottom-anchored and screen-wide, with three modes: 1 free, 2
 * order and 3 push. show stores the host and participant list and builds the views on first
 * display. bindViews fills in the time text and avatars, and updateTalkMode marks the active
 * button. Row taps report onModeHighlight and onModeSelected through DialogCallback. Order and
 * push modes are only selected when at least one other participant is in the call; otherwise a
 * toast is shown. The talk list and host data stored by show feed both countOtherUsers and
 * filterSpeakers.
 */
package com.torrovex.cmvideo.chat.vcall.sevencontrol.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import com.cm.common.runtime.ApplicationDelegate;
import com.cm.common.util.ToastUtils;
import com.cm.common.util.UIUtils;
import com.cmcm.livesdk.R;
import com.cmcm.user.view.RoundImageView;
import com.ixvatra.security.util.MyAlertDialog;
import com.torrovex.cmvideo.chat.vcall.sevencontrol.SevenVcallData;

import java.util.ArrayList;
import java.util.List;

public class HostVCallTalkMainControlDialog implements View.OnClickListener {

    private MyAlertDialog dialog;
    private Context context;
    private List<SevenVcallData> talkList;
    private SevenVcallData hostData;
    private DialogCallback callback;
    private ViewGroup contentView;
    private TextView titleView;
    private TextView speakTimeView;
    private TextView selectSpeakingView;
    private TextView freeTalkButton;
    private TextView orderTalkButton;
    private TextView pushTalkButton;
    private View orderTalkTag;
    private View freeTalkTag;
    private View pushTalkTag;
    private View beamIconContainer;
    private RoundImageView leftIcon;
    private RoundImageView centerIcon;
    private RoundImageView rightIcon;


    public interface DialogCallback {

        void onModeSelected(int talkMode);

        void onModeHighlight(int talkMode);
    }

    public HostVCallTalkMainControlDialog(Context context, DialogCallback callback) {
        this.context = context;
        this.callback = callback;

    }

    public final void show(int mode, long duration, SevenVcallData hostData, List<SevenVcallData> talkList) {
        // Host and list are stored before the early return. A later show on an open dialog still
        // updates what the click checks and bindSeatAvatars read, but it does not redraw the
        // views.
        this.hostData = hostData;
        this.talkList = talkList;
        if (dialog != null && dialog.isShowing()) {
            return;
        }

        // mode and duration only take effect when the dialog is built. While it stays open,
        // updateTalkMode and bindSeatAvatars must be called to reflect changes.
        createDialog(context, mode, duration);
        dialog.show();

        Window dialogWindow = dialog.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.width = ApplicationDelegate.getContext().getResources().getDisplayMetrics().widthPixels;
        dialogWindow.setGravity(Gravity.BOTTOM);
        dialogWindow.setAttributes(lp);
        dialogWindow.setWindowAnimations(R.style.bonus_dialog_anim);
    }


    public final boolean isShowing() {
        return dialog != null && dialog.isShowing();
    }

    public final void dismiss() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    private void createDialog(final Context context, int talkMode, long duration) {
        MyAlertDialog.Builder builder = new MyAlertDialog.Builder(context, R.style.hostBonusDialog);
        contentView = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.dialog_vcall_talk_main_control, null);
        builder.setViewWithFlag(contentView).setViewZeroPadding(contentView);
        dialog = builder.create();
        dialog.applyLtrLayout();
        dialog.setCanceledOnTouchOutside(true);
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {

            }
        });

        // Both run in this order, so the time text, the avatars and the selected button all match
        // talkMode before the dialog is shown.
        bindViews(talkMode, duration);
        updateTalkMode(talkMode);
    }

    private void bindViews(int talkMode, long duration) {
        titleView = (TextView) contentView.findViewById(R.id.tv_title);
        titleView.setText(R.string.beam_talk_setting);
        speakTimeView = (TextView) contentView.findViewById(R.id.tv_speak_time);
        selectSpeakingView = (TextView) contentView.findViewById(R.id.tv_select_speaking);
        freeTalkButton = (TextView) contentView.findViewById(R.id.tv_free_talk_set);
        orderTalkButton = (TextView) contentView.findViewById(R.id.tv_order_talk_set);
        pushTalkButton = (TextView) contentView.findViewById(R.id.tv_push_talk_set);
        orderTalkTag = contentView.findViewById(R.id.iv_order_talk_tag);
        freeTalkTag = contentView.findViewById(R.id.iv_free_talk_tag);
        pushTalkTag = contentView.findViewById(R.id.iv_push_talk_tag);
        beamIconContainer = contentView.findViewById(R.id.beam_ico_container);
        leftIcon = (RoundImageView) contentView.findViewById(R.id.beam_ico_left);
        centerIcon = (RoundImageView) contentView.findViewById(R.id.beam_ico_center);
        rightIcon = (RoundImageView) contentView.findViewById(R.id.beam_ico_right);

        View freeTalkRoot = contentView.findViewById(R.id.free_talk_root);
        View orderTalkRoot = contentView.findViewById(R.id.order_talk_root);
        View pushTalkRoot = contentView.findViewById(R.id.push_talk_root);
        freeTalkRoot.setOnClickListener(this);
        orderTalkRoot.setOnClickListener(this);
        pushTalkRoot.setOnClickListener(this);

        // 2: order talk mode
        if (talkMode == 2) {
            //按分钟显示
            if (duration <= 0)
                duration = 1;
            else
                duration /= 60;
            // Worked example: a duration of 180 gives 3 minutes, and 90 gives 1 because of integer
            // division. A duration of 0 or less is shown as 1.
            speakTimeView.setText(UIUtils.getFormattedString(R.string.beam_talk_order_desc_minute, duration));
        } else {
            speakTimeView.setText(UIUtils.getString2(R.string.beam_talk_order_default_desc));
        }

        // 3: push talk mode
        if (talkMode == 3) {
            // In push mode the avatars and the speaker count come from bindSeatAvatars. In all
            // other modes the avatar row is hidden and the default text is shown.
            bindSeatAvatars(talkMode);
        } else {
            beamIconContainer.setVisibility(View.GONE);
            selectSpeakingView.setText(UIUtils.getString2(R.string.beam_talk_control_default_desc));
        }
    }

    /**
     * Keeps entries that are in a call, have a user, do not have talkControlOn set, and do not
     * belong to the host uid. The list order is kept, and bindSeatAvatars uses its first three
     * entries.
     */
    private ArrayList<SevenVcallData> filterSpeakers(List<SevenVcallData> talkList) {
        ArrayList<SevenVcallData> filterList = new ArrayList<>();
        if (talkList != null) {
            for (int i = 0; i < talkList.size(); i++) {
                SevenVcallData vcallData = talkList.get(i);
                if (vcallData != null
                        && vcallData.vCallUser != null
                        && vcallData.vcalling
                        && !vcallData.vCallUser.talkControlOn & !getCurrentUserId().equals(vcallData.vCallUser.uid)) {
                    filterList.add(vcallData);
                }
            }
        }
        return filterList;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.free_talk_root) {
            // Free mode needs no participants, so it is selected first and then highlighted, with
            // no count check.
            if (callback != null)
                callback.onModeSelected(1);
            if (callback != null)
                callback.onModeHighlight(1);
        } else if (v.getId() == R.id.order_talk_root) {
            // For order and push modes, the highlight is reported before the participant check, so
            // a mode can be highlighted even when selection is then refused.
            if (callback != null)
                callback.onModeHighlight(2);
            int validCount = countOtherUsers();
            // With no other participant in a call, only the toast is shown and onModeSelected is
            // not called.
            if (validCount <= 0) {
                ToastUtils.show(ApplicationDelegate.getContext(), ApplicationDelegate.getContext().getString(R.string.beam_talk_order_toast), Toast.LENGTH_SHORT);
                return;
            }
            if (callback != null)
                callback.onModeSelected(2);
        } else if (v.getId() == R.id.push_talk_root) {
            if (callback != null)
                callback.onModeHighlight(3);
            int validCount = countOtherUsers();
            if (validCount <= 0) {
                ToastUtils.show(ApplicationDelegate.getContext(), ApplicationDelegate.getContext().getString(R.string.beam_talk_order_toast), Toast.LENGTH_SHORT);
                return;
            }
            if (callback != null)
                callback.onModeSelected(3);
        }
    }


    // talk modes: 1 free, 2 order, 3 push
    public final void updateTalkMode(int talkMode) {
        // Case 3 sets neither the avatar row nor selectSpeakingView. Those are set by
        // bindSeatAvatars, so push mode needs that call as well. Unknown modes change nothing.
        switch (talkMode) {
            case 1: {
                setButtonState(freeTalkButton, freeTalkTag, true);
                setButtonState(orderTalkButton, orderTalkTag, false);
                setButtonState(pushTalkButton, pushTalkTag, false);
                // Free mode resets both description texts and hides the avatar row. Order mode
                // keeps the minute text set by bindViews.
                speakTimeView.setText(UIUtils.getString2(R.string.beam_talk_order_default_desc));
                selectSpeakingView.setText(UIUtils.getString2(R.string.beam_talk_control_default_desc));
                beamIconContainer.setVisibility(View.GONE);
            }
            break;

            case 2: {
                setButtonState(freeTalkButton, freeTalkTag, false);
                setButtonState(orderTalkButton, orderTalkTag, true);
                setButtonState(pushTalkButton, pushTalkTag, false);
                selectSpeakingView.setText(UIUtils.getString2(R.string.beam_talk_control_default_desc));
                beamIconContainer.setVisibility(View.GONE);
            }
            break;
            case 3: {
                setButtonState(freeTalkButton, freeTalkTag, false);
                setButtonState(orderTalkButton, orderTalkTag, false);
                setButtonState(pushTalkButton, pushTalkTag, true);
                speakTimeView.setText(UIUtils.getString2(R.string.beam_talk_order_default_desc));
            }
            break;
            default:
                break;
        }
    }

    /**
     * Selected buttons show the enabled label, a visible tag and the selected background.
     * Unselected ones use INVISIBLE rather than GONE, so the tag keeps its layout space.
     */
    private static void setButtonState(TextView button, View tag, boolean isSelected) {
        if (isSelected) {
            button.setText(UIUtils.getString2(R.string.beam_talk_enabled));
            tag.setVisibility(View.VISIBLE);
            button.setBackgroundResource(R.drawable.bg_vcall_control_btn_select);
        } else {
            button.setText(UIUtils.getString2(R.string.beam_talk_enable));
            tag.setVisibility(View.INVISIBLE);
            button.setBackgroundResource(R.drawable.bg_vcall_control_btn_unselect);
        }
    }

    public final void bindSeatAvatars(int talkMode) {
        // 3: push talk mode
        if (talkMode == 3) {
            ArrayList<SevenVcallData> filterList = filterSpeakers(talkList);
            final int filterSize = filterList.size();
            // Slot layout by count: 1 speaker fills left; 2 fill left and right; 3 or more fill
            // left, center and right, and anything past the third is not shown. The count text
            // still shows the full filtered size.
            if (filterSize > 0) {
                beamIconContainer.setVisibility(View.VISIBLE);
                SevenVcallData leftData = filterList.get(0);
                if (leftData != null && leftData.vCallUser != null) {
                    leftIcon.setVisibility(View.VISIBLE);
                    leftIcon.displayImage(leftData.vCallUser.face, R.drawable.default_icon);
                }

                if (filterSize == 2) {
                    SevenVcallData rightData = filterList.get(1);
                    if (rightData != null && rightData.vCallUser != null) {
                        rightIcon.setVisibility(View.VISIBLE);
                        rightIcon.displayImage(rightData.vCallUser.face, R.drawable.default_icon);
                    }
                } else if (filterSize > 2) {
                    SevenVcallData centerData = filterList.get(1);
                    if (centerData != null && centerData.vCallUser != null) {
                        centerIcon.setVisibility(View.VISIBLE);
                        centerIcon.displayImage(centerData.vCallUser.face, R.drawable.default_icon);
                    }
                    SevenVcallData rightData = filterList.get(2);
                    if (rightData != null && rightData.vCallUser != null) {
                        rightIcon.setVisibility(View.VISIBLE);
                        rightIcon.displayImage(rightData.vCallUser.face, R.drawable.default_icon);
                    }
                }
            } else {
                beamIconContainer.setVisibility(View.GONE);
            }
            selectSpeakingView.setText(UIUtils.getFormattedString(R.string.beam_talk_control_num, filterList.size()));
        }
    }

    /**
     * Counts participants in a call with a user whose uid differs from the host's, ignoring case.
     * Unlike filterSpeakers, it does not look at talkControlOn.
     */
    private int countOtherUsers() {
        int validCount = 0;
        if (talkList != null) {
            for (int i = 0; i < talkList.size(); i++) {
                SevenVcallData vcallData = talkList.get(i);
                if (vcallData != null && vcallData.vcalling) {
                    if (talkList.get(i).vCallUser != null && !getCurrentUserId().equalsIgnoreCase(vcallData.vCallUser.uid)) {
                        validCount++;
                    }
                }
            }
        }
        return validCount;
    }

    /**
     * Returns the host uid when one is set. Otherwise it returns an empty string, so callers can
     * call equals on the result without a null check.
     */
    private String getCurrentUserId() {
        String uid = "";
        if (hostData != null && hostData.vCallUser != null
                && !TextUtils.isEmpty(hostData.vCallUser.uid)) {
            uid = hostData.vCallUser.uid;
        }

        return uid;
    }

}
