/*
 * Shows a birthday picker dialog, capped at today, and reports the chosen date to a
 * DatePickerListener as a yyyy-MM-dd string. The constructor inflates the picker, mirrors each
 * picker change into the year/month/day fields and wires the close and OK buttons, while show()
 * displays and sizes the window. If OK is tapped before the picker ever changes, a second dialog
 * asks the user to confirm the preset date before it is reported. Each dialog sets its own field
 * to null when dismissed.
 */
package com.torrovex.cmvideo.chat.util;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.DatePicker;
import android.widget.TextView;

import com.cm.common.device.DeviceUtils;
import com.cmcm.livesdk.R;
import com.ixvatra.security.util.MemoryDialog;

import java.text.SimpleDateFormat;
import java.util.Date;

public class MyDatePickDialog implements DialogInterface.OnCancelListener{

    private Context context;
    /**
     * Main picker dialog; its own dismiss listener sets this field to null.
     */
    Dialog dialog;
    /** 生日确认对话框 */
    Dialog confirmDialog;
    private TextView confirmTitle;
    private TextView noButton;
    private TextView yesButton;

    private DatePicker datePicker;
    public View closeButton;
    /**
     * Currently selected date, with month zero-based as DatePicker uses it (0 = January).
     */
    private int year;
    private int month;
    private int day;
    /**
     * Set by the first picker change; while false, OK opens the confirm dialog instead of
     * reporting the date.
     */
    private boolean dateChanged;

    /**
     * Receives the formatted date after OK or confirmation; when null, nothing is reported.
     */
    public DatePickerListener listener;

    public MyDatePickDialog(Context context) {
        // Presets 1 January 1990; the month argument here is one-based.
        this(context, 1990, 1, 1);
    }

    public MyDatePickDialog(Context context, int year, int month, int day) {
        // On an HTC device the caller's context is used as is; otherwise it is
        // wrapped in the Holo light dialog theme so the picker gets that style.
        if (DeviceUtils.isHtc()) {
            this.context = context;
        } else {
            this.context = new ContextThemeWrapper(context, android.R.style.Theme_Holo_Light_Dialog);
        }
        this.year = year;
        // Callers pass a one-based month and DatePicker expects zero-based, so month 1 is stored
        // as 0.
        this.month = month - 1;
        this.day = day;
        final View view = LayoutInflater.from(this.context).inflate(R.layout.layout_my_date_picker, null);
        dialog = new MemoryDialog(this.context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(view);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setOnCancelListener(this);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                MyDatePickDialog.this.dialog = null;
            }
        });
        datePicker = (DatePicker) view.findViewById(R.id.date_picker);

        try {
            // Caps the picker at the current time so no future birthday can be chosen.
            datePicker.setMaxDate(System.currentTimeMillis());
            // Seeds the picker with the preset date; the listener copies every later change into
            // the fields and marks dateChanged.
            datePicker.init(this.year, this.month, this.day,
                    new DatePicker.OnDateChangedListener() {
                        @Override
                        public void onDateChanged(DatePicker view,
                                                  int year, int month, int day) {
                            MyDatePickDialog.this.year = year;
                            MyDatePickDialog.this.month = month;
                            MyDatePickDialog.this.day = day;

                            dateChanged = true;
                        }
                    });
        } catch (Exception e) {
            // Any exception while setting up the picker is only printed; construction continues,
            // and without the listener dateChanged stays false.
            e.printStackTrace();
        }


        closeButton = view.findViewById(R.id.close);
        closeButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        // OK reports directly only after the user has moved the picker; an untouched preset goes
        // through the confirm dialog first.
        view.findViewById(R.id.btn_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!dateChanged) {
                    showConfirmDialog();
                } else {
                    dialog.dismiss();

                    if (listener != null) {
                        listener.onDateSelected(getDateText());
                    }
                }
            }
        });
    }

    public final void show() {
        // Calling show() while the dialog is already visible does nothing.
        if (dialog.isShowing()) {
            return;
        }

        dialog.show();

        // Background and size are applied after show(); the height uses an HTC-specific dimension
        // when DeviceUtils.isHtc() is true.
        Window window = dialog.getWindow();
        window.setBackgroundDrawable(new BitmapDrawable());
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        if(DeviceUtils.isHtc()) {
            layoutParams.height = (int) context.getResources().getDimension(R.dimen.date_picker_height_for_htc);
        } else {
            layoutParams.height = (int) context.getResources().getDimension(R.dimen.birthday_dialog_height);
        }
        layoutParams.width = (int) context.getResources().getDimension(R.dimen.birthday_dialog_width);
        window.setGravity(Gravity.CENTER);
        window.setAttributes(layoutParams);

    }

    /**
     * Registered as the cancel listener but does nothing; when the dialog is cancelled, its
     * dismiss listener still clears the dialog field.
     */
    @Override
    public void onCancel(DialogInterface dialog) {

    }

    /**
     * Builds yyyy-MM-dd by adding one to the zero-based month and zero-padding month and day: year
     * 1990, month 0, day 5 gives "1990-01-05". The year is not padded.
     */
    public final String getDateText() {
        String monthStr;
        String dayStr;

        if (month + 1 < 10) {
            monthStr = "0" + String.valueOf(month + 1);
        } else {
            monthStr = String.valueOf(month + 1);
        }

        if (day < 10) {
            dayStr = "0" + String.valueOf(day);
        } else {
            dayStr = String.valueOf(day);
        }

        return year + "-" + monthStr + "-" + dayStr;
    }

    /**
     * 显示生日确认对话框
     */
    private void showConfirmDialog() {
        // Builds and shows the confirm dialog only when none exists; its dismiss listener resets
        // the field, so the next call rebuilds it with the current date.
        if (confirmDialog == null) {
            View view = LayoutInflater.from(context).inflate(R.layout.layout_birthday_confirm, null);
            confirmDialog = new MemoryDialog(context);
            confirmDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            confirmDialog.setContentView(view);
            confirmDialog.setCanceledOnTouchOutside(false);

            confirmTitle = (TextView) view.findViewById(R.id.title);
            noButton = (TextView) view.findViewById(R.id.btn_no);
            yesButton = (TextView) view.findViewById(R.id.btn_yes);

            noButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (confirmDialog != null) {
                        confirmDialog.dismiss();
                    }
                }
            });

            yesButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Yes accepts the untouched date: both dialogs close and the listener gets the
                    // same string OK would send.
                    if (confirmDialog != null) {
                        confirmDialog.dismiss();
                    }

                    if (dialog != null) {
                        dialog.dismiss();
                    }

                    if (listener != null) {
                        listener.onDateSelected(getDateText());
                    }
                }
            });

            confirmDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    MyDatePickDialog.this.confirmDialog = null;
                }
            });

            // The Date constructor takes years since 1900 and a zero-based month, matching the
            // fields; the pattern gives "Jan 01,1990" for 1 January 1990 in an English locale.
            String user_birthday = new SimpleDateFormat("MMM dd,yyyy").format(new Date(year - 1900, month, day));
            String content = context.getString(R.string.birthday_confirm, user_birthday);
            SpannableString s = new SpannableString(content);
            // Locates the formatted date inside the localized message so only that substring gets
            // the colour span.
            int index = content.indexOf(user_birthday);
            s.setSpan(new ForegroundColorSpan(Color.argb(0xff, 0xff, 0x42, 0xff)), index, index + user_birthday.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            confirmTitle.setText(s);

            Window window = confirmDialog.getWindow();
            window.setBackgroundDrawable(new BitmapDrawable());
            WindowManager.LayoutParams layoutParams = window.getAttributes();
            layoutParams.height = (int) context.getResources().getDimension(R.dimen.confirm_height);
            layoutParams.width = (int) context.getResources().getDimension(R.dimen.birthday_dialog_width);
            window.setGravity(Gravity.CENTER);
            window.setAttributes(layoutParams);

            confirmDialog.show();
        }
    }

    /**
     * Receives the final date string from the button click handlers.
     */
    public interface DatePickerListener {
        public void onDateSelected(String date);
    }
}
