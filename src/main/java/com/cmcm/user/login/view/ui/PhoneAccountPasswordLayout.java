/*
 * Combines a phone account field and a password field with country code and name labels, a clear
 * button and a show-password checkbox. The account hint follows the country code, and setAccount
 * accepts a number with or without the country code in front, moving focus to the password field
 * on success. A clear click empties both fields, re-reads which of the two input layouts are
 * visible, resets the error bits and, if a status callback is set, recomputes the tip and the
 * validity flag. The layout-visibility setters also feed that flag: valid holds only while neither
 * input layout is recorded as visible.
 */
package com.cmcm.user.login.view.ui;

import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cmcm.util.ShineUIHelper;
import com.cmcm.util.UserUtils;
import com.live.royal.R;

/**
 * 包含手机输入框和密码输入框功能(可变形态)
 */
public final class PhoneAccountPasswordLayout extends RelativeLayout implements View.OnClickListener {

    public interface OnStatusCallback {

    }

    public interface OnClickCountryCodeListener {
    }

    /**
     * Bit flags: value 1 marks an invalid account, value 2 an invalid password.
     */
    private byte errorFlags;
    private int tipResId;

    private View accountLayout;
    private View passwordLayout;
    private View passwordTip;
    private TextView countryCodeText;
    private TextView countryNameText;
    private EditText accountEdit;
    private EditText passwordEdit;
    private ImageView clearImage;
    private View clearLayout;
    private CheckBox passwordEyeCheck;

    private OnStatusCallback statusCallback;
    private OnClickCountryCodeListener countryCodeListener;

    private boolean valid;
    /**
     * Recorded visibility of the two input layouts, read by updateValidity; they are refreshed
     * from the real views on a clear click and set to false by the visibility setters when hiding.
     */
    private boolean accountLayoutVisible;
    private boolean passwordLayoutVisible;
    private boolean filterEnabled;

    protected PhoneAccountPasswordLayout() {
        super(null);
    }

    public final void setFilter(boolean enable) {
        filterEnabled = enable;
    }

    @Override
    public final void onClick(View v) {
        int viewId = v.getId();
        switch (viewId) {
            // The clear acts only while clearLayout is visible, even though the click arrives on
            // the image.
            case R.id.img_phone_account_clear:
                if (clearLayout.getVisibility() == View.VISIBLE) {
                    accountEdit.setText("");
                    passwordEdit.setText("");
                    accountEdit.requestFocus();
                    // Flags are re-read from the views here because showing a layout through the
                    // setters never sets them back to true.
                    accountLayoutVisible = accountLayout.getVisibility() == View.VISIBLE;
                    passwordLayoutVisible = passwordLayout.getVisibility() == View.VISIBLE;
                    // With errorFlags now 0, the tip chain below can only end by resetting a
                    // non-zero tipResId to 0.
                    errorFlags = 0;
                    // Tip and validity are recomputed only when a status callback is registered.
                    if (null != statusCallback) {
                        // bit 1: invalid account, bit 2: invalid password
                        if (1 == (errorFlags & 1)) {
                            tipResId = R.string.phone_number_invalid_tip;
                        } else if (2 == (errorFlags & 2)) {
                            tipResId = R.string.account_password_layout_error_password;
                        } else if (tipResId != 0) {
                            tipResId = 0;
                        }
                        updateValidity();
                    }
                }
                break;

            case R.id.layout_eye:
                // The eye toggles the password checkbox only while the checkbox itself is visible.
                if (passwordEyeCheck.getVisibility() == View.VISIBLE) {
                    passwordEyeCheck.setChecked(!passwordEyeCheck.isChecked());
                }
                break;

            default:
                break;

        }
    }

    public final void setOnStatusCallback(OnStatusCallback callback) {
        statusCallback = callback;
    }

    public final void setPasswordVisibility(boolean visibility) {
        passwordEyeCheck.setChecked(visibility);
    }

    public final void setPasswordLayoutVisibility(int visibility) {
        ShineUIHelper.setVisibility(passwordLayout, visibility);
        // Any value other than VISIBLE (INVISIBLE or GONE) clears the flag; passing VISIBLE leaves
        // the flag unchanged.
        if (visibility != View.VISIBLE) {
            passwordLayoutVisible = false;
            if (null == statusCallback) {
                return;
            }

            updateValidity();
        }
    }

    public final void setAccountLayoutVisibility(int visibility) {
        ShineUIHelper.setVisibility(accountLayout, visibility);
        if (visibility != View.VISIBLE) {
            accountLayoutVisible = false;
            if (null == statusCallback) {
                return;
            }

            updateValidity();
        }
    }

    /**
     * The hint is chosen before the empty check, so a null name still refreshes the hint from the
     * current country code.
     */
    public final void setCountryName(@Nullable String countryName) {
        updateAccountHint(getCountryCode());

        if (TextUtils.isEmpty(countryName)) {
            return;
        }

        countryNameText.setText(countryName);
        accountEdit.requestFocus();
        clearImage.setVisibility(View.VISIBLE);
    }

    /**
     * The hint is updated before the empty check, so null gives the default hint because
     * "62".equals(null) is false.
     */
    public final void setCountryCode(@Nullable String countryCode) {
        updateAccountHint(countryCode);

        if (TextUtils.isEmpty(countryCode)) {
            return;
        }

        countryCodeText.setText(countryCode);
        accountEdit.requestFocus();
    }

    public final void setAccount(@Nullable String account) {
        if (TextUtils.isEmpty(account)) {
            return;
        }

        // Name and code are read back from the labels and trimmed, so the check uses what the user
        // sees.
        String countryName = countryNameText.getText().toString().trim();
        String countryCode = countryCodeText.getText().toString().trim();
        if (UserUtils.isValidPhone(countryName, countryCode, account)) {
            accountEdit.setText(account);
            passwordEdit.requestFocus();
        } else if (account.startsWith(countryCode)) {
            String finalAccount = account.substring(countryCode.length(), account.length());
            if (UserUtils.isValidPhone(countryName, countryCode, finalAccount)) {
                accountEdit.setText(finalAccount);
                passwordEdit.requestFocus();
            }
        }
    }

    public final void setPassword(@Nullable String password) {
        if (TextUtils.isEmpty(password)) {
            return;
        }

        passwordEdit.setText(password);
    }

    /**
     * Unlike the values used in setAccount, the getters return untrimmed text.
     */
    public final String getCountryCode() {
        return countryCodeText.getText().toString();
    }

    public final String getCountryName() {
        return countryNameText.getText().toString();
    }

    public final String getAccount() {
        return accountEdit.getText().toString();
    }

    public final String getPassword() {
        return passwordEdit.getText().toString();
    }

    public final EditText getPasswordLayout() {
        return passwordEdit;
    }

    /**
     * 设置账号文字大小
     */
    public final void setAccountTextSize(int size) {
        // The size is interpreted in sp.
        accountEdit.setTextSize(TypedValue.COMPLEX_UNIT_SP, size);
    }

    private void updateAccountHint(String countryCode) {
        // A code of "62" selects a separate hint resource; every other code, empty or null gets
        // the default hint.
        if ("62".equals(countryCode)) {
            accountEdit.setHint(R.string.account_password_layout_hint_phone_Indonesia);
            return;
        }

        accountEdit.setHint(R.string.account_password_layout_hint_phone);
    }

    /**
     * Example: both layouts hidden gives valid = true; if either is recorded visible, valid =
     * false.
     */
    private void updateValidity() {
        boolean newValid;
        newValid = !accountLayoutVisible && !passwordLayoutVisible;
        if (valid == newValid) {
            return;
        }
        valid = newValid;
    }

    public final void setOnClickCountryCodeListener(OnClickCountryCodeListener listener) {
        countryCodeListener = listener;
    }

    public final void setPasswordTipVisibility(int visibility) {
        passwordTip.setVisibility(visibility);
    }

    public final void setPasswordHint(String hint) {
        passwordEdit.setHint(hint);
    }

    public final EditText getAccountEditText() {
        return accountEdit;
    }

    public final EditText getPasswordEditText() {
        return passwordEdit;
    }
}
