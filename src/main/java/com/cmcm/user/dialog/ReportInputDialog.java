/*
 * Collects a free-text report in a bottom dialog 230dp tall and passes the trimmed text to an
 * AsyncActionCallback. A text watcher keeps the counter and the submit button in step with the
 * trimmed input, so submit is enabled only when that text is non-empty. Close and submit both
 * dismiss the dialog and hide the soft keyboard, but only submit calls the callback, with result
 * code 1 and the text.
 */
package com.cmcm.user.dialog;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.cm.common.common.AsyncActionCallback;
import com.cm.common.common.DimenUtils;
import com.cmcm.livesdk.R;
import com.ixvatra.security.util.MemoryDialog;

/**
 * 输入举报内容。
 */
public class ReportInputDialog extends MemoryDialog {

    private View closeView;
    private EditText editView;
    TextView countView;
    View submitView;

    Context context;
    /**
     * Shared with the ReportDialog that opens this one, so both dialogs report to the same
     * consumer.
     */
    AsyncActionCallback callback;

    public ReportInputDialog(@NonNull Context context,AsyncActionCallback callback) {
        super(context, R.style.ContactDialog);
        this.context = context;
        this.callback = callback;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // This must come before setContentView, because Android rejects feature requests once
        // content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_report_input);

        closeView = findViewById(R.id.close_iv);
        closeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();

                // The keyboard is hidden with the focused view's window token; when nothing has
                // focus, hiding is skipped.
                View view = ReportInputDialog.this.getCurrentFocus();
                if (view != null) {
                    InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                    if (imm != null) {
                        imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                    }
                }
            }
        });

        editView = (EditText) findViewById(R.id.edit_view);
        // The watcher uses countView and submitView, which are assigned below, so it depends on
        // those lookups finishing before the user can type.
        editView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Trimmed text drives both updates; for example, "  ab " shows "2/100" and enables
                // submit, while spaces alone show "0/100" and disable it.
                String content = applyLtrLayout();
                submitView.setEnabled(!TextUtils.isEmpty(content));
                countView.setText("" + content.length() + "/100");
            }


        });

        countView = (TextView) findViewById(R.id.text_count_tv);

        submitView = findViewById(R.id.submit_tv);
        // Disabled until the first edit with non-blank text, so an empty report cannot be
        // submitted.
        submitView.setEnabled(false);
        submitView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();

                View view = ReportInputDialog.this.getCurrentFocus();
                if (view != null) {
                    InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                    if (imm != null) {
                        imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                    }
                }

                if (callback != null) {
                    // The text is read again at click time and trimmed, so it matches what enabled
                    // the button.
                    callback.onResult(1, applyLtrLayout());
                }
            }
        });

        setCancelable(true);
        setCanceledOnTouchOutside(true);

        Window dialogWindow = getWindow();
        if (dialogWindow != null) {
            WindowManager.LayoutParams lp = dialogWindow.getAttributes();
            lp.x = 0;
            lp.y = 0;
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            // Fixed height instead of wrap-content, unlike ReportDialog.
            lp.height = DimenUtils.dpToPx(230.0F);
            dialogWindow.setAttributes(lp);
            dialogWindow.setGravity(Gravity.BOTTOM);
        }
    }

    /**
     * @return the trimmed input text.
     */
    final String applyLtrLayout() {
        return editView.getText().toString().trim();
    }
}
