/*
 * Input dialog for an offline-event code. The OK button is enabled only while the field has text,
 * and pressing it sends the code through HttpManager. The reply is handled on the Handler: it
 * closes this dialog and then shows either a toast or an OfflineResultDialog. A sending flag
 * blocks a second send and the close button until the reply arrives. The dialog starts
 * non-cancelable and becomes cancelable once a reply is handled.
 */
package com.cmcm.user.dialog;

import android.content.Context;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.cm.common.common.AsyncActionCallback;
import com.cm.common.http.HttpManager;
import com.cm.common.util.ToastUtils;
import com.cmcm.BloodEyeApplication;
import com.cmcm.live.utils.DimenUtils;
import com.cmcm.user.message.OfflineCodeSendMessage;
import com.ixvatra.security.util.MemoryDialog;
import com.live.royal.R;

/**
 * Des: 线下活动 引导窗口
 */
public class OfflineInviteDialog implements View.OnClickListener {
    /**
     * Bound to the constructing thread's looper, so replies are posted there before any view is
     * touched.
     */
    public Handler handler = new Handler();
    public MemoryDialog dialog;
    private TextView okView;
    private View lineView;
    private View closeView;
    private EditText codeInput;
    Context context;
    /**
     * True from the moment a code is sent until its reply is handled.
     */
    boolean sending = false;

    public OfflineInviteDialog(Context context) {
        this.context = context;
        this.dialog = new MemoryDialog(context, R.style.PhoneEmailDialog);
        this.dialog.requestWindowFeature(1);
        this.dialog.setContentView(R.layout.dialog_offline_invite_input);
        this.dialog.setCancelable(false);
        // Mode 5 is SOFT_INPUT_STATE_ALWAYS_VISIBLE, so the keyboard opens with the dialog.
        this.dialog.getWindow().setSoftInputMode(5);

        Window window = this.dialog.getWindow();
        WindowManager.LayoutParams attributes = window.getAttributes();
        // Gravity 17 centres the window; height -2 is WRAP_CONTENT, and the width is fixed at 288
        // dp.
        window.setGravity(17);
        attributes.x = 0;
        attributes.y = 0;
        attributes.width = DimenUtils.dp2px(288.0f);
        attributes.height = -2;
        window.setAttributes(attributes);

        this.codeInput = (EditText) dialog.findViewById(R.id.edit_code);
        this.closeView = dialog.findViewById(R.id.img_close);
        this.lineView = dialog.findViewById(R.id.view_line);
        this.okView = (TextView) dialog.findViewById(R.id.txt_ok);
        this.okView.setOnClickListener(this);
        this.closeView.setOnClickListener(this);
        // Disabled until the watcher sees text, so an empty code cannot be sent.
        this.okView.setEnabled(false);

        this.codeInput.addTextChangedListener(new TextWatcher() {
            public final void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            public final void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            public final void afterTextChanged(Editable editable) {
                // Each change switches the button background, the divider and the text colour
                // between an empty and a filled style, and enables the button only when the length
                // is above zero.
                okView.setBackgroundResource(editable.length() == 0 ? R.drawable.bg_rating_negative_btn : R.drawable.bg_btn_offline_invite);
                lineView.setBackgroundColor(editable.length() == 0 ? -1842205 : -6480385);
                okView.setTextColor(editable.length() == 0 ? -5526613 : -1);
                okView.setEnabled(editable.length() > 0);
            }
        });
    }

    /**
     * Does nothing when the dialog is absent or hidden. Otherwise it hides the keyboard through
     * the focused view's window token and then dismisses, so the keyboard closes along with the
     * dialog.
     */
    public final void dismiss() {
        if (this.dialog == null || !this.dialog.isShowing()) {
            return;
        }

        View focusView = this.dialog.getCurrentFocus();
        if (focusView != null) {
            InputMethodManager manager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            if (manager != null) {
                manager.hideSoftInputFromWindow(focusView.getWindowToken(), 0);
            }
        }

        this.dialog.dismiss();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.img_close:
                // Closing is ignored while a send is waiting for its reply.
                if (sending) {
                    return;
                }
                dismiss();
                break;
            case R.id.txt_ok:
                final String code = codeInput.getText().toString();
                // A second press while waiting is ignored, so at most one request is in flight.
                if (sending) {
                    return;
                } else {
                    sending = true;
                    this.dialog.setCancelable(false);
                    OfflineCodeSendMessage message = new OfflineCodeSendMessage(code, new AsyncActionCallback() {
                        @Override
                        public void onResult(final int risk, Object obj) {
                            // The handling is posted to handler, so views are touched on its
                            // thread whichever thread delivers the reply.
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    sending = false;
                                    dialog.setCancelable(true);
                                    // Values 5 and 8 close the dialog with a member or device
                                    // error toast; any other value, 1 included, closes it and
                                    // opens the result dialog, which treats only 1 as success.
                                    if (risk == 5) {
                                        dismiss();
                                        ToastUtils.showResId(BloodEyeApplication.getInstance(), R.string.offline_error_member, 0);
                                    } else if (risk == 8) {
                                        dismiss();
                                        ToastUtils.showResId(BloodEyeApplication.getInstance(), R.string.offline_error_device, 0);
                                    } else {
                                        dismiss();
                                        OfflineResultDialog resultDialog = new OfflineResultDialog(context, risk);
                                        // The dialog is shown only when it exists and is not
                                        // already showing.
                                        if (resultDialog.dialog != null && !resultDialog.dialog.isShowing()) {
                                            resultDialog.dialog.show();
                                        }
                                    }
                                }
                            });
                        }
                    });
                    HttpManager.getInstance();
                    HttpManager.send(message);
                }
                break;
        }
    }
}
