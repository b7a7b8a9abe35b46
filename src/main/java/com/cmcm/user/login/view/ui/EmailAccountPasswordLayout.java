/*
 * A RelativeLayout holding an account field and a password field. Setters drive it, and a shared
 * click handler toggles the password eye checkbox or clears both fields. It keeps per-field
 * emptiness flags, an error bitmask and a combined valid flag, which updateValid recomputes when a
 * callback is set. The callback interface declares no methods, so none of this state is passed to
 * the callback.
 */
package com.cmcm.user.login.view.ui;

import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.cmcm.util.ShineUIHelper;
import com.live.royal.R;

public final class EmailAccountPasswordLayout extends RelativeLayout implements View.OnClickListener {
    /**
     * Set once in the static initializer to the canonical class name.
     */
    private static final String TAG;

    static {
        TAG = EmailAccountPasswordLayout.class.getCanonicalName();
    }

    private RelativeLayout accountLayout;
    private View passwordLayout;
    private EmailAutoCompleteTextView accountInput;
    private EditText passwordInput;
    private View passwordTip;
    private CheckBox eyeCheckBox;
    private byte errorFlags;
    private View clearButton;
    private int errorResId;
    private boolean valid;
    private OnStatusCallback statusCallback;
    private boolean accountEmpty;
    private boolean passwordEmpty;
    private boolean filterEnabled;

    /**
     * Passes a null Context to the RelativeLayout constructor.
     */
    protected EmailAccountPasswordLayout() {
        super(null);
    }

    public void setFilter(boolean filterEnabled) {
        this.filterEnabled = filterEnabled;
    }

    /**
     * Dispatches by view id between the eye area and the clear button.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.layout_eye: {
                // Toggles the checkbox only while it is shown.
                if (eyeCheckBox.getVisibility() != VISIBLE) {
                    return;
                }
                eyeCheckBox.setChecked(!eyeCheckBox.isChecked());
                break;
            }
            case R.id.img_phone_account_clear: {
                if (clearButton.getVisibility() != VISIBLE) {
                    return;
                }
                accountInput.setText("");
                passwordInput.setText("");
                accountInput.requestFocus();
                // After the texts are cleared, a visible section counts as empty and a hidden one
                // as non-empty.
                accountEmpty = accountLayout.getVisibility() == VISIBLE;
                passwordEmpty = passwordLayout.getVisibility() == VISIBLE;
                errorFlags = 0;
                // Because errorFlags was zeroed just above, only the last branch can match, which
                // resets errorResId to 0 if it held an error.
                if (null != statusCallback) {
                    if (1 == (errorFlags & 1)) {
                        errorResId = R.string.account_password_layout_error_account;
                    } else if (2 == (errorFlags & 2)) {
                        errorResId = R.string.account_password_layout_error_password;
                    } else if (0 != errorResId) {
                        errorResId = 0;
                    }
                    updateValid();
                }

                break;
            }
        }
    }

    public void setOnStatusCallback(OnStatusCallback callback) {
        statusCallback = callback;
    }

    public void setPasswordVisibility(boolean visibility) {
        eyeCheckBox.setChecked(visibility);
    }

    /**
     * Visibility 0 is View.VISIBLE; any other value marks the password as non-empty so a hidden
     * field does not count against validity.
     */
    public void setPasswordLayoutVisibility(int visibility) {
        ShineUIHelper.a(passwordLayout, visibility);
        if (0 == visibility) {
            return;
        }
        passwordEmpty = false;
        if (null == statusCallback) {
            return;
        }
        updateValid();
    }

    public void setAccountLayoutVisibility(int visibility) {
        ShineUIHelper.a(accountLayout, visibility);
        if (0 == visibility) {
            return;
        }
        accountEmpty = false;
        if (null == statusCallback) {
            return;
        }
        updateValid();
    }

    /**
     * Empty input is ignored; otherwise focus moves to the password field.
     */
    public void setAccount(String account) {
        if (TextUtils.isEmpty(account)) {
            return;
        }
        accountInput.setText(account);
        passwordInput.requestFocus();
    }

    public void setPasswordHint(String hint) {
        passwordInput.setHint(hint);
    }

    /**
     * Returns the raw text, untrimmed.
     */
    public String getAccount() {
        return accountInput.getText().toString();
    }

    public String getPassword() {
        return passwordInput.getText().toString();
    }

    public void setPassword(String password) {
        if (TextUtils.isEmpty(password)) {
            return;
        }
        passwordInput.setText(password);
        passwordInput.requestFocus();
    }

    public EditText getPasswordLayout() {
        return passwordInput;
    }

    /**
     * Valid means neither field is flagged empty; the stored flag is written only when the value
     * changes.
     */
    private void updateValid() {
        boolean valid = !accountEmpty && !passwordEmpty;
        if (this.valid == valid) {
            return;
        }
        this.valid = valid;
    }

    public void setPasswordTipVisibility(int visibility) {
        passwordTip.setVisibility(visibility);
    }

    public void setAccountHint(String hint) {
        accountInput.setHint(hint);
    }


    public interface OnStatusCallback {

    }
}
