/*
 * Keeps a phone-number entry made of a country name, a country code and an account field. Each
 * setter ignores null or empty input, updates its view, moves focus to the account field and calls
 * refreshState. refreshState picks an error tip resource from errorFlags and then recomputes a
 * validity flag from UserUtils.isValidPhone, but only once a listener has been registered.
 * setAccount also accepts a number that still carries the country code in front, stripping the
 * code if the remainder is a valid phone.
 */
package com.cmcm.user.login.view.ui;

import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cmcm.GlobalEnv;
import com.cmcm.util.UserUtils;
import com.cmcm.view.FrescoImageWarpper;
import com.live.royal.R;

public class PhoneAccountLayout extends LinearLayout implements OnClickListener {

    public interface OnPhoneListener {
    }

    private TextView countryCodeView;
    private EditText accountEdit;
    private FrescoImageWarpper flagView;

    /**
     * A non-null listener is the gate for refreshState: until setOnPhoneListener is called,
     * neither tipResId nor valid is recomputed.
     */
    private OnPhoneListener phoneListener;
    private String countryName;
    private boolean disabled;
    private boolean valid;
    private int tipResId;
    /**
     * Bit flags read by updateErrorTip: value 1 marks an invalid account, value 2 an invalid
     * password.
     */
    private byte errorFlags;

    protected PhoneAccountLayout() {
        super(null);
    }

    public void setOnPhoneListener(OnPhoneListener listener) {
        phoneListener = listener;
    }

    /**
     * Null or empty names keep the previous name and flag image; a new name loads the flag from
     * the URL GlobalEnv builds for it.
     */
    public void setCountryName(@Nullable String countryName) {
        if (TextUtils.isEmpty(countryName)) {
            return;
        }

        this.countryName = countryName;
        flagView.displayImage(GlobalEnv.getCountryFlagUrl(countryName), 0, null);
        accountEdit.requestFocus();
        refreshState();
    }

    public void setCountryCode(@Nullable String countryCode) {
        if (TextUtils.isEmpty(countryCode)) {
            return;
        }

        countryCodeView.setText(countryCode);
        accountEdit.requestFocus();
        refreshState();
    }

    /**
     * Example: with code "86", if isValidPhone rejects "8613800000000" as given, the "86" prefix
     * is cut and "13800000000" is tested instead; if both fail the field is left as it was, though
     * refreshState still runs.
     */
    public void setAccount(@Nullable String account) {
        if (TextUtils.isEmpty(account)) {
            return;
        }

        String countryName = this.countryName;
        String countryCode = countryCodeView.getText().toString().trim();
        if (UserUtils.isValidPhone(countryName, countryCode, account)) {
            accountEdit.setText(account);
            accountEdit.requestFocus();
            // Puts the caret after the last character so typing continues at the end.
            accountEdit.setSelection(account.length());
        } else if (account.startsWith(countryCode)) {
            String finalAccount = account.substring(countryCode.length(), account.length());
            if (UserUtils.isValidPhone(countryName, countryCode, finalAccount)) {
                accountEdit.setText(finalAccount);
                accountEdit.requestFocus();
                accountEdit.setSelection(finalAccount.length());
            }
        }
        refreshState();
    }

    public String getCountryCode() {
        return countryCodeView.getText().toString().trim();
    }

    public String getCountryName() {
        return countryName;
    }

    public String getAccount() {
        return accountEdit.getText().toString().trim();
    }

    @Override
    public void onClick(View v) {
        v.getId();
    }

    /**
     * The tip is chosen before validity is recomputed; both steps are skipped with no listener.
     */
    private void refreshState() {
        if (null == phoneListener) {
            return;
        }
        updateErrorTip();
        updateValidity();
    }

    private void updateValidity() {
        if (null == phoneListener) {
            return;
        }

        // A disabled layout is never valid, whatever was typed; otherwise the result is
        // isValidPhone on the trimmed code and account.
        boolean newValidity = !disabled;
        String countryName = this.countryName;
        String countryCode = countryCodeView.getText().toString().trim();
        String account = accountEdit.getText().toString().trim();
        newValidity &= UserUtils.isValidPhone(countryName, countryCode, account);

        if (valid == newValidity) {
            return;
        }
        valid = newValidity;
    }

    /**
     * When both error bits are set, the invalid-number tip wins because bit 1 is checked first and
     * returns.
     */
    private void updateErrorTip() {
        // bit 1: invalid account, bit 2: invalid password
        if (1 == (1 & errorFlags)) {
            tipResId = R.string.phone_number_invalid_tip;
            return;
        }

        if (2 == (2 & errorFlags)) {
            tipResId = R.string.account_password_layout_error_password;
            return;
        }

        // With no error bits, tipResId is reset to 0, and the assignment is skipped when it is
        // already 0.
        if (0 == tipResId) {
            return;
        }

        tipResId = 0;
    }
}
