/*
 * A compound view for entering a phone number and a password, which reports to an OnPhoneListener.
 * Text edits recompute the phoneEmpty and passwordEmpty flags and call refreshValidity, which
 * calls onValidChanged only when overall validity flips. isInputValid runs checkPhone and then
 * checkPassword. These set bits in errorFlags (0b001 phone, 0b010 password), and dispatchErrorTip
 * turns the bits into one error tip. dispatchErrorTip calls the listener without a null check, so
 * a listener must be set before isInputValid is called or errors are cleared by typing.
 */
package com.cmcm.user.login.view.ui;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.support.annotation.AttrRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.DigitsKeyListener;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cmcm.GlobalEnv;
import com.cmcm.util.ShineUIHelper;
import com.cmcm.util.UserUtils;
import com.cmcm.view.FrescoImageWarpper;
import com.live.royal.R;

/**
 * Info: account password layout
 **/
public class PhoneAccPwdLayout extends FrameLayout implements View.OnClickListener {
    private ViewGroup phoneLayout;
    private ViewGroup passwordLayout;
    private LinearLayout countryCodeLayout;
    private TextView countryCodeText;
    private FrescoImageWarpper countryIcon;
    private TextView phoneUnderline;
    private TextView plusText;
    private ImageView clearIcon;
    private ImageView statusIcon;
    private TextView passwordUnderline;
    private EditText phoneEdit;
    private EditText passwordEdit;
    private CheckBox passwordVisibility;

    private OnPhoneListener listener;
    private boolean showStatusIcon = true;
    /**
     * Both start true. Hiding a section sets its flag false so that an empty hidden field does not
     * count against validity.
     */
    private boolean phoneEmpty = true;
    private boolean passwordEmpty = true;
    /**
     * Remembered so that setPasswordInputVisible can restore the restricted key listener, because
     * changing the input type replaces it.
     */
    private boolean filterInput;
    /**
     * Holds the last tip resource sent to the listener, or 0 when none. It lets dispatchErrorTip
     * send the clearing value 0 only once.
     */
    private int errorResId;
    private byte errorFlags = 0b00;

    /**
     * Holds the last value passed to onValidChanged. It starts false, so the first callback fires
     * only when input first becomes valid.
     */
    private boolean lastValid;

    private String countryName = "";

    /**
     * Indexed by a validity boolean: index 0 is the fault icon and index 1 the correct icon.
     */
    private static final int[] vcodeIcons = {
            R.drawable.vcode_fault,
            R.drawable.vcode_correct,
    };

    public PhoneAccPwdLayout(@NonNull Context context) {
        super(context);
        initViews(context);
    }

    public PhoneAccPwdLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public PhoneAccPwdLayout(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    /**
     * Hiding marks the phone as non-empty. Showing the section again does not reset the flag; only
     * a text edit or the clear icon does.
     */
    public void setPhoneLayoutVisibility(int visibility) {
        ShineUIHelper.setVisibility(phoneLayout, visibility);
        if (visibility != VISIBLE) {
            phoneEmpty = false;
            if (listener == null) {
                return;
            }
            refreshValidity();
        }
    }

    /**
     * Disables editing and dims the text. The 0x99 alpha in the disabled color makes it about 60%
     * opaque.
     */
    public void setPhoneLayoutClickable(boolean clickable){
        phoneEdit.setEnabled(clickable);
        clearIcon.setEnabled(clickable);
        countryCodeLayout.setEnabled(clickable);

        if(clickable){
            countryCodeText.setTextColor(Color.parseColor("#333333"));
            phoneEdit.setTextColor(Color.parseColor("#333333"));
            plusText.setTextColor(Color.parseColor("#333333"));
        }else {
            countryCodeText.setTextColor(Color.parseColor("#99333333"));
            phoneEdit.setTextColor(Color.parseColor("#99333333"));
            plusText.setTextColor(Color.parseColor("#99333333"));
        }
    }

    public void setPasswordLayoutVisibility(int visibility) {
        ShineUIHelper.setVisibility(passwordLayout, visibility);
        if (visibility != VISIBLE) {
            passwordEmpty = false;
            if (listener == null) {
                return;
            }
            refreshValidity();
        }
    }

    /**
     * setChecked fires the checked-change listener, which switches the input type, so this does
     * more than move the checkbox.
     */
    public void setPasswordVisibility(boolean visible) {
        passwordVisibility.setChecked(visible);
    }

    public void setNeedShowPhoneStatusIcon(boolean need) {
        showStatusIcon = need;
    }

    public void setPasswordHint(String hint) {
        passwordEdit.setHint(hint);
    }

    /**
     * When on, only characters from the register_only_can_input string are accepted.
     * setPasswordInputVisible calls back into setFilter(true) only when filterInput is set, and
     * that branch never calls it again, so the two cannot loop.
     */
    public void setFilter(boolean filter) {
        filterInput = filter;
        if (filter && passwordEdit != null) {
            passwordEdit.setKeyListener(new DigitsKeyListener() {
                @Override
                protected final char[] getAcceptedChars() {
                    return getResources().getString(R.string.register_only_can_input).toCharArray();
                }

                @Override
                public final int getInputType() {
                    return InputType.TYPE_TEXT_VARIATION_PASSWORD;
                }
            });
        } else if (passwordEdit != null) {
            // Setting the input type again restores the default key listener.
            setPasswordInputVisible(passwordVisibility.isChecked());
        }
    }

    public void setOnPhoneListener(OnPhoneListener listener) {
        this.listener = listener;
    }

    /**
     * Empty names are ignored. Phone validity depends on the country, so updateState runs again
     * after the change.
     */
    public void setCountryName (String countryName) {
        if (TextUtils.isEmpty(countryName)) return;
        this.countryName = countryName;
        countryIcon.displayImage(GlobalEnv.getCountryFlagUrl(countryName), 0, null);
        phoneEdit.requestFocus();
        updateState();
    }

    public void setCountryCode(String countryCode) {
        if (TextUtils.isEmpty(countryCode)) return;
        countryCodeText.setText(countryCode);
        phoneEdit.requestFocus();
        updateState();
    }

    /**
     * The account is tried as it is first. If it is not valid but starts with the current country
     * code, that prefix is removed and the rest is tried. For example, with code "44" and an
     * account "44" followed by a national number, only the national number is placed in the field.
     * If neither form is valid, the phone field is left unchanged.
     */
    public void setAccount(String account) {
        if (TextUtils.isEmpty(account)) {
            return;
        }
        String countryName = this.countryName;
        String countryCode = countryCodeText.getText().toString().trim();
        if (UserUtils.isValidPhone(countryName, countryCode, account)) {
            phoneEdit.setText(account);
            if (passwordLayout.getVisibility() == View.VISIBLE) {
                passwordEdit.requestFocus();
            } else {
                phoneEdit.requestFocus();
                phoneEdit.setSelection(account.length());
            }
        } else if (account.startsWith(countryCode)){
            String account2 = account.substring(countryCode.length(), account.length());
            if (UserUtils.isValidPhone(countryName, countryCode, account2)) {
                phoneEdit.setText(account2);
                if (passwordLayout.getVisibility() == View.VISIBLE) {
                    passwordEdit.requestFocus();
                } else {
                    phoneEdit.requestFocus();
                    phoneEdit.setSelection(account2.length());
                }
            }
        }
        updateState();

        // Unlike refreshValidity, this updates the status icon even when the phone field does not
        // have focus.
        if (statusIcon != null && showStatusIcon) {
            String phone = phoneEdit.getText().toString().trim();
            boolean valid = UserUtils.isValidPhone(countryName, countryCode, phone);
            if (TextUtils.isEmpty(phone)) {
                statusIcon.setVisibility(INVISIBLE);
            } else {
                statusIcon.setVisibility(VISIBLE);
                statusIcon.setImageResource(vcodeIcons[valid ? 1 : 0]);
            }
        }
    }

    /**
     * Empty input is ignored, so this cannot be used to clear the password.
     */
    public void setPassword(String password) {
        if (TextUtils.isEmpty(password)) {
            return;
        }
        passwordEdit.setText(password);
        updateState();
    }

    public String getCountryCode() {
        return countryCodeText.getText().toString().trim();
    }

    public String getCountryName() {
        return countryName;
    }

    public String getAccount() {
        return phoneEdit.getText().toString().trim();
    }

    public String getPassword() {
        return passwordEdit.getText().toString().trim();
    }

    /**
     * The && short-circuits. When the phone check fails, checkPassword does not run and the
     * password error bit keeps its earlier value.
     */
    public final boolean isInputValid() {
        return checkPhone() && checkPassword();
    }

    private void initViews(Context context) {
        // Inflating with this as the root attaches the layout, so the findViewById calls below
        // search this view's own children.
        LayoutInflater.from(context).inflate(R.layout.layout_phone_acc_pwd, this);

        phoneLayout = (ViewGroup) findViewById(R.id.layout_phone);
        passwordLayout = (ViewGroup) findViewById(R.id.layout_password);
        countryCodeLayout = (LinearLayout) findViewById(R.id.layout_country_code);

        countryCodeText = (TextView) findViewById(R.id.tv_country_code);
        countryIcon = (FrescoImageWarpper) findViewById(R.id.country_icon);
        phoneUnderline = (TextView) findViewById(R.id.tv_underline_phone);
        plusText = (TextView)findViewById(R.id.tv_plus);
        clearIcon = (ImageView) findViewById(R.id.iv_clear);
        statusIcon = (ImageView) findViewById(R.id.iv_status);
        passwordUnderline = (TextView) findViewById(R.id.tv_underline_password);
        phoneEdit = (EditText) findViewById(R.id.et_phone);
        passwordEdit = (EditText) findViewById(R.id.et_password);
        passwordVisibility = (CheckBox) findViewById(R.id.cb_password_visibility);

        bindListeners();
    }

    private void bindListeners() {
        countryCodeLayout.setOnClickListener(this);

        // password visibility
        passwordVisibility.setOnClickListener(this);

        // phone
        phoneEdit.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public final void onFocusChange(View v, boolean hasFocus) {
                Resources resources = getResources();
                phoneUnderline.setBackgroundColor(resources.getColor(
                        hasFocus ? R.color.common_color_button : R.color.register_line_unselected));
            }
        });
        phoneEdit.addTextChangedListener(new ShineUIHelper.SimpleTextWatcher() {
            @Override
            public final void onTextChanged(CharSequence s, int start, int before, int count) {
                // Each edit also clears any shown error: errorFlags goes to 0 and dispatchErrorTip
                // sends 0 once to hide the tip.
                phoneEmpty = TextUtils.isEmpty(phoneEdit.getText().toString().trim());
                refreshValidity();
                if(phoneEdit.isEnabled()){
                    // The clear icon is updated only while the field is enabled, so a locked phone
                    // field keeps its current icon state.
                    clearIcon.setVisibility(phoneEmpty ? GONE : VISIBLE);
                }
                if(errorFlags != 0){
                    errorFlags = 0;
                    dispatchErrorTip();
                }

            }
        });
        clearIcon.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clearIcon.getVisibility() == View.VISIBLE) {
                    phoneEdit.setText("");
                    passwordEdit.setText("");
                    phoneEdit.requestFocus();
                    // setText("") above has already set both flags to true through the text
                    // watchers. These lines set them back to false for hidden sections, so a
                    // hidden field still does not block validity.
                    phoneEmpty = phoneLayout.getVisibility() == VISIBLE;
                    passwordEmpty = passwordLayout.getVisibility() == VISIBLE;
                    errorFlags = 0;
                    updateState();
                }
            }
        });

        // password
        passwordEdit.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public final void onFocusChange(View v, boolean hasFocus) {
                Resources resources = getResources();
                passwordUnderline.setBackgroundColor(resources.getColor(
                        hasFocus? R.color.common_color_button : R.color.register_line_unselected));
            }
        });
        // If an inserted chunk contains any space, the whole chunk is rejected. For example,
        // pasting "ab c" inserts nothing. Other input is capped at 20 characters.
        passwordEdit.setFilters(new InputFilter[]{ new InputFilter.LengthFilter(20) {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                if (!TextUtils.isEmpty(source)) {
                    char[] charArray = " ".toCharArray();
                    for (int x = start;x < end;x++){
                        char space = charArray[0];
                        if (space == source.charAt(x)) {
                            return "";
                        }
                    }
                }
                return super.filter(source, start, end, dest, dstart, dend);
            }
        }});
        // Android switches password fields to a monospace font, so the font is set back to
        // sans-serif here and again after every input type change.
        passwordEdit.setTypeface(Typeface.SANS_SERIF);
        passwordEdit.addTextChangedListener(new ShineUIHelper.SimpleTextWatcher() {
            @Override
            public final void onTextChanged(CharSequence s, int start, int before, int count) {
                passwordEmpty = TextUtils.isEmpty(passwordEdit.getText().toString().trim());
                refreshValidity();
                // The show-password toggle is hidden while the field is empty.
                passwordVisibility.setVisibility(passwordEmpty ? INVISIBLE : VISIBLE);
                if(errorFlags != 0){
                    errorFlags = 0;
                    dispatchErrorTip();
                }

            }
        });

        // password visibility
        passwordVisibility.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                setPasswordInputVisible(isChecked);
            }
        });
        // Makes the starting input type match the checkbox's initial state.
        setPasswordInputVisible(passwordVisibility.isChecked());
    }

    @Override
    public void onClick(View v) {
        // Clicks on the password checkbox also arrive here but have no branch. Its state is
        // handled by the checked-change listener.
        if (v.getId() == R.id.layout_country_code) {
            if (listener != null) {
                listener.onCountryCodeClick();
            }
        }
    }

    /**
     * Returns true for a hidden section or a valid number. When both fields are empty it clears
     * every error bit and returns false, since no input means not valid but not an error either.
     * The finally block sends the tip on every return path.
     */
    private boolean checkPhone() {
        try {
            if (phoneLayout.getVisibility() != VISIBLE) {
                errorFlags &= ~0b001;
                return true;
            }

            String countryName = this.countryName;
            String countryCode = countryCodeText.getText().toString().trim();
            String phone = phoneEdit.getText().toString().trim();
            String password = passwordEdit.getText().toString().trim();

            if (TextUtils.isEmpty(phone) && TextUtils.isEmpty(password)) {
                errorFlags = 0b000;
                return false;
            }

            if (!UserUtils.isValidPhone(countryName,countryCode,phone)) {
                errorFlags |= 0b001;
                return false;
            }

            errorFlags &= ~0b001;
            return true;
        } finally {
            dispatchErrorTip();
        }
    }

    /**
     * Follows the same rules as checkPhone, but validates the password with
     * UserUtils.isValidPassword and uses bit 0b010.
     */
    private boolean checkPassword() {
        try {
            if (passwordLayout.getVisibility() != VISIBLE) {
                errorFlags &= ~0b010;
                return true;
            }

            String phone = phoneEdit.getText().toString().trim();
            String password = passwordEdit.getText().toString().trim();

            if (TextUtils.isEmpty(phone) && TextUtils.isEmpty(password)) {
                errorFlags = 0b000;
                return false;
            }

            if (!UserUtils.isValidPassword(password)) {
                errorFlags |= 0b010;
                return false;
            }

            errorFlags &= ~0b010;
            return true;
        } finally {
            dispatchErrorTip();
        }
    }

    /**
     * Does nothing until a listener is set. Otherwise it resends the current tip and then
     * recomputes validity.
     */
    private void updateState() {
        if (listener == null) return;
        dispatchErrorTip();
        refreshValidity();
    }

    /**
     * Validity needs both empty flags to be false and a valid phone number. Password content is
     * checked only for emptiness here. For example, a valid phone plus any non-empty password
     * reports true once, and later keystrokes that keep it valid send no further callback.
     */
    private void refreshValidity() {
        if (listener == null) return;
        boolean valid = true;
        if (!phoneEmpty && !passwordEmpty) valid = true;
        else valid = false;

        String countryName = this.countryName;
        String countryCode = countryCodeText.getText().toString().trim();
        String phone = phoneEdit.getText().toString().trim();

        boolean phoneValid = UserUtils.isValidPhone(countryName, countryCode, phone);
        valid = valid & phoneValid;

        // The status icon follows typing only while the phone field has focus.
        if (statusIcon != null && showStatusIcon && phoneEdit.isFocused()) {
            if (TextUtils.isEmpty(phone)) {
                statusIcon.setVisibility(INVISIBLE);
            } else {
                statusIcon.setVisibility(VISIBLE);
                statusIcon.setImageResource(vcodeIcons[phoneValid ? 1 : 0]);
            }
        }

        if (lastValid == valid) return;
        lastValid = valid;
        listener.onValidChanged(lastValid);
    }

    private void dispatchErrorTip() {
        // The phone error wins. With errorFlags 0b011 only the phone tip is sent. With no bits
        // set, 0 is sent only if a tip was showing before.
        if (0b01 == (errorFlags & 0b01)) {
            errorResId = R.string.phone_number_invalid_tip;
            listener.onErrorTip(errorResId);
        } else if (0b10 == (errorFlags & 0b10)) {
            errorResId = R.string.account_password_layout_error_password;
            listener.onErrorTip(errorResId);
        } else if (errorResId != 0) {
            errorResId = 0;
            listener.onErrorTip(errorResId);
        }
    }

    private void setPasswordInputVisible(boolean visible) {
        // Setting the input type replaces the key listener and the font. That is why the filter
        // and the sans-serif font are applied again below, and the cursor is moved back to the
        // end.
        passwordEdit.setInputType(InputType.TYPE_CLASS_TEXT |
                (visible ? InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD : InputType.TYPE_TEXT_VARIATION_PASSWORD));
        if (filterInput) {
            setFilter(true);
        }
        passwordEdit.setTypeface(Typeface.SANS_SERIF);
        passwordEdit.setSelection(passwordEdit.length());
    }

    public interface OnPhoneListener {
        void onValidChanged(boolean valid);

        void onCountryCodeClick();

        void onErrorTip(int messageResId);
    }
}
