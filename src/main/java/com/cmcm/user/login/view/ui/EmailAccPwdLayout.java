/*
 * Wraps an inflated account-and-password form in a FrameLayout. It tracks whether each field is
 * empty and keeps one error bit per field. Text watchers, the clear icon and the public setters
 * all feed two reporting methods: updateStatus reports a combined validity to the OnEmailListener
 * only when it changes, and dispatchError reports one error string resource at a time, account
 * before password. isValid runs the two validators, which set or clear the bits and dispatch
 * through a finally block. Nothing is reported until a listener is set, because both reporting
 * methods return early on a null listener.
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
import android.widget.TextView;

import com.cmcm.util.ShineUIHelper;
import com.cmcm.util.UIUtil;
import com.cmcm.util.UserUtils;
import com.live.royal.R;

public class EmailAccPwdLayout extends FrameLayout {
    /**
     * Index 1 is shown when UserUtils.a accepts the trimmed account and index 0 when it rejects
     * it; the icon is hidden while the account is empty.
     */
    private static final int[] statusIcons = new int[]{
            R.drawable.vcode_fault,
            R.drawable.vcode_correct
    };
    private ImageView statusIcon;
    private ImageView clearIcon;
    /**
     * Public, but edits made through it still pass through the text watcher added in
     * setupListeners.
     */
    public EmailAutoCompleteTextView accountInput;
    private EditText passwordInput;
    private CheckBox passwordVisibilityBox;
    private OnEmailListener listener;
    private ViewGroup emailLayout;
    private TextView emailUnderline;
    private ViewGroup passwordLayout;
    private TextView passwordUnderline;
    /**
     * Last validity sent to onValidChanged; it starts false, so the first callback fires only when
     * the form first becomes valid.
     */
    private boolean lastValid;
    /**
     * Bit 1 marks an account error and bit 2 a password error; the validators set them, and any
     * edit in either field clears both.
     */
    private byte errorFlags = 0;
    /**
     * Error resource last passed to onError, or 0; it lets dispatchError send the 0 "no error"
     * report once after an error clears instead of on every call.
     */
    private int errorResId;
    /**
     * Both start true so an untouched form is not valid; a hidden section is marked non-empty so
     * it cannot keep the form invalid.
     */
    private boolean emailEmpty = true;
    private boolean passwordEmpty = true;
    /**
     * When true, setPasswordMasked re-installs the character-restricting key listener after each
     * input type change.
     */
    private boolean filterInput;

    public EmailAccPwdLayout(@NonNull Context context) {
        super(context);
        initViews(context);
    }

    public EmailAccPwdLayout(@NonNull Context context,
                             @Nullable AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public EmailAccPwdLayout(@NonNull Context context,
                             @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    /**
     * Enables or disables the account field and the clear icon together, and dims the account text
     * color while disabled.
     */
    public void setEmailLayoutClickable(boolean clickable){
        accountInput.setEnabled(clickable);
        clearIcon.setEnabled(clickable);
        if (clickable){
            accountInput.setTextColor(Color.parseColor("#333333"));
        }else {
            accountInput.setTextColor(Color.parseColor("#99333333"));
        }
    }

    public void setOnEmailListener(OnEmailListener listener) {
        this.listener = listener;
    }

    /**
     * Visibility 0 is View.VISIBLE, so showing the section changes no state. Any other value marks
     * the email as non-empty so that a hidden field cannot block validity, then re-evaluates
     * validity if a listener is set.
     */
    public void setEmailLayoutVisibility(int visibility) {
        ShineUIHelper.a(emailLayout, visibility);
        if (0 == visibility) {
            return;
        }
        emailEmpty = false;
        if (null == listener) {
            return;
        }
        updateStatus();
    }

    /**
     * Same rule as setEmailLayoutVisibility, applied to the password section and passwordEmpty.
     */
    public void setPasswordLayoutVisibility(int visibility) {
        ShineUIHelper.a(passwordLayout, visibility);
        if (0 == visibility) {
            return;
        }
        passwordEmpty = false;
        if (null == listener) {
            return;
        }
        updateStatus();
    }

    public void setPasswordVisibility(boolean visibility) {
        passwordVisibilityBox.setChecked(visibility);
    }

    public void setPasswordHint(String hint) {
        passwordInput.setHint(hint);
    }

    /**
     * Empty input is ignored, so an existing account is not wiped. Focus moves on to the password
     * field when that section is shown.
     */
    public void setAccount(String account) {
        if (TextUtils.isEmpty(account)) {
            return;
        }
        accountInput.setText(account);
        if (passwordLayout.getVisibility() == View.VISIBLE) {
            passwordInput.requestFocus();
        } else {
            accountInput.requestFocus();
        }
        // refreshState reports errors and validity but updateStatus only touches the status icon
        // while the account has focus, so the icon is set explicitly below regardless of focus.
        refreshState();

        if (statusIcon != null) {
            String accountString = accountInput.getText().toString().trim();
            boolean accountValid = UserUtils.a(accountString);
            if (TextUtils.isEmpty(accountString)) {
                statusIcon.setVisibility(INVISIBLE);
            } else {
                statusIcon.setVisibility(VISIBLE);
                statusIcon.setImageResource(accountValid ? statusIcons[1] : statusIcons[0]);
            }
        }
    }

    public void setAccountHint(String hint) {
        accountInput.setHint(hint);
    }

    /**
     * Empty input is ignored; otherwise the text watcher updates passwordEmpty before refreshState
     * reports the new state.
     */
    public void setPassword(String password) {
        if (TextUtils.isEmpty(password)) {
            return;
        }
        passwordInput.setText(password);
        passwordInput.requestFocus();
        refreshState();
    }

    /**
     * 密码输入过滤器: true 时只允许输入指定字符
     */
    public void setFilter(boolean enable) {
        filterInput = enable;
        if (enable) {
            if (passwordInput != null) {
                // Accepts only the characters of the register_only_can_input string resource while
                // still reporting a password input type.
                DigitsKeyListener digitsKeyListener = new DigitsKeyListener() {
                    @Override
                    public int getInputType() {
                        return InputType.TYPE_TEXT_VARIATION_PASSWORD;
                    }

                    @Override
                    protected char[] getAcceptedChars() {
                        return getResources().getString(R.string.register_only_can_input).toCharArray();
                    }
                };
                passwordInput.setKeyListener(digitsKeyListener);
            }
        } else {
            if (passwordInput != null) {
                // Re-applying the input type for the current checkbox state brings back the
                // default key listener; filterInput is now false, so the restriction is not
                // re-installed.
                setPasswordMasked(passwordVisibilityBox.isChecked());
            }
        }
    }

    /**
     * Both getters trim, so surrounding spaces never reach the caller.
     */
    public String getAccount() {
        return accountInput.getText().toString().trim();
    }

    public String getPassword() {
        return passwordInput.getText().toString().trim();
    }


    /**
     * The && short-circuits: when the account fails, validatePassword does not run and the
     * password bit keeps its last value.
     */
    public final boolean isValid() {
        return validateEmail() && validatePassword();
    }

    /**
     * inflate with this as root attaches the layout to this view and returns this, so all children
     * are found here; setupListeners must run after every reference is assigned.
     */
    private void initViews(Context ctx) {
        View rootView = LayoutInflater.from(ctx)
                .inflate(R.layout.layout_email_acc_pwd, this);
        emailLayout = (ViewGroup) rootView.findViewById(R.id.layout_email);
        passwordLayout = (ViewGroup) rootView.findViewById(R.id.layout_password);
        accountInput = (EmailAutoCompleteTextView) rootView.findViewById(R.id.et_email);
        emailUnderline = (TextView) rootView.findViewById(R.id.tv_underline_email);
        passwordUnderline = (TextView) rootView.findViewById(R.id.tv_underline_password);
        statusIcon = (ImageView) rootView.findViewById(R.id.iv_status);

        passwordInput = (EditText) rootView.findViewById(R.id.et_password);
        passwordVisibilityBox = (CheckBox) rootView.findViewById(R.id.cb_password_visibility);
        clearIcon = (ImageView) rootView.findViewById(R.id.iv_clear);

        setupListeners();
    }

    private void setupListeners() {

        //邮箱上的线变法
        accountInput.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean focused) {
                Resources resources = EmailAccPwdLayout.this.getResources();
                emailUnderline.setBackgroundColor(
                        focused ? resources.getColor(R.color.register_line_selected)
                                : resources.getColor(R.color.register_line_unselected)
                );
            }
        });
        // Clears the error bits on every account edit and toggles the clear icon.
        accountInput.addTextChangedListener(new UIUtil.SimpleTextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Emptiness uses trimmed text, so a field holding only spaces counts as empty.
                emailEmpty = TextUtils.isEmpty(accountInput.getText().toString().trim());
                updateStatus();
                // The clear icon is toggled only while the field is enabled, so a disabled account
                // keeps its current icon state.
                if (accountInput.isEnabled()){
                    clearIcon.setVisibility(emailEmpty ? View.GONE : View.VISIBLE);
                }
                // Any edit drops both error bits; dispatchError then reports 0 once if an error
                // had been shown.
                if (0 == errorFlags) {
                    return;
                }
                errorFlags = 0;
                dispatchError();
            }
        });

        passwordInput.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean focused) {
                Resources resources = EmailAccPwdLayout.this.getResources();
                passwordUnderline.setBackgroundColor(
                        focused ? resources.getColor(R.color.register_line_selected)
                                : resources.getColor(R.color.register_line_unselected)
                );
            }
        });
        // Caps the password at 20 characters. Any inserted chunk that contains a space is dropped
        // whole: pasting "ab cd" inserts nothing, while "abcd" goes on to the length check.
        passwordInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(20) {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                if (!TextUtils.isEmpty(source)) {
                    char space;
                    space = ' ';   //空格符  char类型为 32
                    for (int i = start; i < end; i++) {
                        if (space == source.charAt(i)) { return ""; }  //不能输入空格
                    }
                }
                return super.filter(source, start, end, dest, dstart, dend);
            }
        }});

        passwordInput.setTypeface(Typeface.SANS_SERIF);
        passwordInput.addTextChangedListener(new UIUtil.SimpleTextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                passwordEmpty = TextUtils.isEmpty(passwordInput.getText().toString().trim());
                updateStatus();

                // The eye checkbox becomes INVISIBLE rather than GONE when the password is empty,
                // so it keeps its space in the layout.
                boolean visible = !passwordEmpty;
                passwordVisibilityBox.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
                if (0 == errorFlags) {
                    return;
                }
                errorFlags = 0;
                dispatchError();
            }
        });

        clearIcon.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clicks are ignored while the icon is hidden.
                if (clearIcon.getVisibility() != View.VISIBLE) {
                    return;
                }


                // Clearing both texts fires the watchers, which mark both fields empty. The flags
                // are then overwritten so a hidden section counts as non-empty; for example, with
                // the password section hidden, passwordEmpty becomes false.
                accountInput.setText("");
                passwordInput.setText("");
                accountInput.requestFocus();

                emailEmpty = emailLayout.getVisibility() == View.VISIBLE;
                passwordEmpty = passwordLayout.getVisibility() == View.VISIBLE;
                // Errors are reset after the watchers have run, and refreshState then sends the
                // cleared error and the new validity.
                errorFlags = 0;
                refreshState();
            }
        });


        passwordVisibilityBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
                setPasswordMasked(checked);
            }
        });

        // Applies the input type once for the checkbox's starting state.
        setPasswordMasked(passwordVisibilityBox.isChecked());
    }

    /**
     * With true, the OR of the two variations equals TYPE_TEXT_VARIATION_VISIBLE_PASSWORD, so the
     * text shows; with false it stays the hidden password variation.
     */
    private void setPasswordMasked(boolean masked) {
        int mask = masked ?
                InputType.TYPE_TEXT_VARIATION_PASSWORD
                        | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD
                : InputType.TYPE_TEXT_VARIATION_PASSWORD;
        passwordInput.setInputType(InputType.TYPE_CLASS_TEXT | mask);
        // setInputType restores the default key listener, so the filter is set again.
        if (filterInput) {
            setFilter(true);
        }
        passwordInput.setTypeface(Typeface.SANS_SERIF);
        // Puts the cursor back at the end of the text after the input type change.
        passwordInput.setSelection(passwordInput.length());
    }

    /**
     * Returns true and clears bit 1 when the email section is hidden, and clears all bits when
     * both fields are empty. Otherwise bit 1 follows the result of UserUtils.a on the trimmed
     * account. The finally block dispatches on every path.
     */
    private boolean validateEmail() {
        try {

            if (View.VISIBLE != emailLayout.getVisibility()) {
                errorFlags = (byte) (errorFlags & ~1);
                return true;
            }
            //邮箱等错误, 优先提示
            String account = accountInput.getText().toString().trim();
            String password = passwordInput.getText().toString().trim();
            if (TextUtils.isEmpty(account) && TextUtils.isEmpty(password)) {
                errorFlags = 0;
                return true;
            }
            //账号错误
            if (!UserUtils.a(account)) {
                errorFlags = (byte) (errorFlags | 1);
                return false;
            }
            //账号没有错误
            errorFlags = (byte) (errorFlags & ~1);
            return true;
        } finally {
            dispatchError();
        }
    }

    /**
     * Mirror of validateEmail for bit 2, deciding with UserUtils.b on the trimmed password.
     */
    private boolean validatePassword() {
        try {
            if (View.VISIBLE != passwordLayout.getVisibility()) {
                errorFlags = (byte) (errorFlags & ~2);
                return true;
            }
            //邮箱等错误, 优先提示
            String account = accountInput.getText().toString().trim();
            String password = passwordInput.getText().toString().trim();
            if (TextUtils.isEmpty(account) && TextUtils.isEmpty(password)) {
                errorFlags = 0;
                return true;
            }
            //密码错误
            if (!UserUtils.b(password)) {
                errorFlags = (byte) (errorFlags | 2);
                return false;
            }
            //密码未错误
            errorFlags = (byte) (errorFlags & ~2);
            return true;
        } finally {
            dispatchError();
        }
    }

    /**
     * Sends the current error first and then the validity; it does nothing without a listener.
     */
    private void refreshState() {
        if (null == listener) {
            return;
        }
        dispatchError();
        updateStatus();
    }

    /**
     * The account error wins: with errorFlags 3 only the account message is sent. With no bits
     * set, onError(0) goes out only if a non-zero resource was the last one sent.
     */
    private void dispatchError() {
        OnEmailListener listener = this.listener;
        if (null == listener) {
            return;
        }
        if (1 == (errorFlags & 1)) {
            errorResId = R.string.account_password_layout_error_account;
            listener.onError(errorResId);
        } else if (2 == (errorFlags & 2)) {
            errorResId = R.string.account_password_layout_error_password;
            listener.onError(errorResId);
        } else if (0 != errorResId) {
            errorResId = 0;
            listener.onError(errorResId);
        }
    }

    /**
     * valid needs both fields non-empty and the account accepted by UserUtils.a. The listener
     * hears only changes: typing more after the form is valid keeps lastValid true and sends
     * nothing.
     */
    private void updateStatus() {
        if (null == listener) {
            return;
        }
        boolean valid = !emailEmpty && !passwordEmpty;
        //控制头部图标显示和隐藏
        String account = accountInput.getText().toString().trim();
        boolean accountValid = UserUtils.a(account);
        valid = valid && accountValid;
        if (null != statusIcon && accountInput.isFocused()) {
            if (TextUtils.isEmpty(account)) {
                statusIcon.setVisibility(INVISIBLE);
            } else {
                statusIcon.setVisibility(VISIBLE);
                statusIcon.setImageResource(accountValid ? statusIcons[1] : statusIcons[0]);
            }
        }
        if (lastValid == valid) {
            return;
        }
        lastValid = valid;
        listener.onValidChanged(lastValid);
    }

    /**
     * Called synchronously from the text watchers, setters, clear icon and validators of this
     * layout.
     */
    public interface OnEmailListener {

        /**
         * 数据是否有效
         *
         * @param valid true 数据有效, false 数据无效
         */
        void onValidChanged(boolean valid);

        /**
         * 发生错误了
         *
         * @param errorResId 具体错误的类型参考{@link R.string}, 0 时表示没有错误
         */
        void onError(int errorResId);
    }
}
