/*
 * Collects the signed-in user's birthday and gender in a dialog that outside touches cannot
 * cancel, and saves them to the account. The constructor builds the dialog and preselects the
 * gender from the current account. Tapping the birthday field opens a date picker whose choice
 * arrives in onDateSelected, which enables Save only for adults. Save maps the gender back to its
 * code, dismisses, and sends an edited copy of the account, installed only on success. Cancelling
 * notifies cancelListener; saving dismisses rather than cancels, so it does not.
 */
package com.cmcm.user.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.cm.common.common.AsyncActionCallback;
import com.cmcm.livesdk.R;
import com.cmcm.user.account.AccountInfo;
import com.cmcm.user.account.AccountManager;
import com.cmcm.user.account.AttribEditHelper;
import com.cmcm.user.login.view.ui.GenderSelectLayout;
import com.cmcm.util.UserUtils;
import com.ixvatra.security.util.MemoryDialog;
import com.torrovex.cmvideo.chat.util.MyDatePickDialog;

public class BirthdayDialog implements DialogInterface.OnCancelListener, DialogInterface.OnDismissListener, View.OnClickListener, MyDatePickDialog.DatePickerListener {
    public interface IBirthdayCancelListener {
        void onCancelled();
    }

    private String gender;
    private String birthday;
    private boolean dateChosen = false;
    private MyDatePickDialog datePickDialog;
    public IBirthdayCancelListener cancelListener;

    public Context context;
    public Dialog dialog;
    Dialog sdkDialog;
    private TextView saveView;
    private TextView birthdayView;
    private GenderSelectLayout genderLayout;

    private int genderClicked = 0;
    private int datePicked = 0;
    private int saveClicked = 0;

    /**
     * Date the picker opens on; starts at 1990-01-01 and follows the last parsed choice.
     */
    private int year = 1990;
    private int month = 1;
    private int day = 1;

    private GenderSelectLayout.OnClickGenderListener genderListener = new GenderSelectLayout.OnClickGenderListener() {
        @Override
        public void onGenderChanged() {
            genderClicked = 1;
        }
    };

    public BirthdayDialog(Context context) {
        this.context = context;
        dialog = new MemoryDialog(this.context);
        // Window features must be requested before setContentView, or the framework throws.
        dialog.requestWindowFeature(1);
        View contentView = LayoutInflater.from(this.context).inflate(R.layout.dialog_birthday, null);
        dialog.setContentView(contentView);
        dialog.setCanceledOnTouchOutside(false);

        dialog.setOnCancelListener(this);
        dialog.setOnDismissListener(this);

        genderLayout = (GenderSelectLayout) contentView.findViewById(R.id.layout_select_gender);
        genderLayout.setOnGenderClickListener(genderListener);

        birthdayView = (TextView) contentView.findViewById(R.id.edit_birthday);
        saveView = (TextView) contentView.findViewById(R.id.txt_save);
        birthdayView.setOnClickListener(this);
        saveView.setOnClickListener(this);
        // Save stays disabled until onDateSelected accepts an adult date.
        saveView.setEnabled(false);

        this.gender = AccountManager.getInstance().getCurrentAccount().sex;
        // Sex code "1" shows as male and "0" as female; anything else, null included, shows as
        // secret.
        if ("1".equals(gender)) {
            genderLayout.setGender(GenderSelectLayout.GENDER.MALE);
        } else if ("0".equals(gender)) {
            genderLayout.setGender(GenderSelectLayout.GENDER.FEMALE);
        } else {
            genderLayout.setGender(GenderSelectLayout.GENDER.SECRET);
        }

    }

    @Override
    public void onCancel(DialogInterface dialog) {
        if (this.cancelListener != null) {
            this.cancelListener.onCancelled();
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
    }

    @Override
    public void onClick(View v) {

        final int id = v.getId();
        if (id == R.id.edit_birthday) {
            // Opens at the last parsed date, or 1990-01-01 if none yet, with the picker's close
            // button hidden.
            datePickDialog = new MyDatePickDialog(context, year, month, day);
            datePickDialog.listener = this;
            datePickDialog.closeButton.setVisibility(View.GONE);

            datePickDialog.show();

            datePicked = 1;

        } else if (id == R.id.txt_save) {
            if (genderLayout.getGender() == GenderSelectLayout.GENDER.MALE) {
                gender = "1";
            } else if (genderLayout.getGender() == GenderSelectLayout.GENDER.FEMALE) {
                gender = "0";
            } else {
                // Secret is saved as "-1", alongside the "1" and "0" codes read in the
                // constructor.
                gender = "-1";
            }

            // Dismissed before the update returns, so its outcome is never shown in this dialog.
            dialog.dismiss();

            // Edits a copy so the live account stays unchanged if the update fails; the copy
            // replaces the current account only on result 1.
            final AccountInfo userInfo = AccountManager.getInstance().getCurrentAccount().copy();
            userInfo.birthday = birthday;
            userInfo.sex = gender;
            AttribEditHelper.modifyText(userInfo, null , new AsyncActionCallback() {
                @Override
                public void onResult(int result, Object obj) {
                    if (result == 1) {//修改成功
                        AccountManager.getInstance().setCurrentAccount(userInfo);
                    }
                }
            });
            saveClicked = 1;
        }
    }

    @Override
    public final void onDateSelected(String date) {
        try {
            // 获取年月日,截取后的string数组，第二个元素是月份
            String[] parts = date.split("-");
            if (parts.length == 3) {
                this.year = Integer.parseInt(parts[0]);
                this.month = Integer.parseInt(parts[1]);
                this.day = Integer.parseInt(parts[2]);
            }
        } catch (Exception e) {
            e.printStackTrace();
            // 容错，默认一个 固定值 1990-01-01
            this.year = 1990;
            this.month = 1;
            this.day = 1;
        }

        this.birthday = date;
        birthdayView.setTextColor(Color.rgb(51, 51, 51));
        birthdayView.setText(this.birthday);

        // For an under-age date, Save is disabled and the age-limit dialog shown; the null check
        // stops a second one stacking, and clearing the field on dismiss lets a later under-age
        // choice show it again.
        if (!UserUtils.isAdult(this.year, this.month, this.day)) {
            if (sdkDialog == null) {
                sdkDialog = DialogSdkUtil.createAgeLimitDialog(context);
                sdkDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        sdkDialog = null;
                    }
                });
                sdkDialog.setCanceledOnTouchOutside(false);
                sdkDialog.show();
            }
            saveView.setEnabled(false);
        } else {
            saveView.setEnabled(true);
        }

    }
}
