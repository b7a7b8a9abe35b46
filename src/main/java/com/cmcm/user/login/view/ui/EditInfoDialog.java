/*
 * Shows a fixed-size dialog where the current account enters a nickname, gender and birthday, can
 * change its avatar, and saves the result. The constructor builds the window and wires one shared
 * click listener plus text, focus and editor listeners. It then shows the dialog when its context
 * is a live Activity and prefills the fields from the current AccountInfo. Saving checks the
 * fields locally, asks the server whether the nickname is free, and on status 200 writes the
 * account through AttribEditHelper. Replies return to the inner handler as Messages or Runnables,
 * which hide the loading state, restore clickability, and dismiss on success.
 */
package com.cmcm.user.login.view.ui;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.cm.common.common.AsyncActionCallback;
import com.cm.common.util.ToastUtils;
import com.cm.imageloader.AsyncCircleImageView;
import com.cmcm.BloodEyeApplication;
import com.cmcm.live.utils.DimenUtils;
import com.cmcm.user.account.AccountInfo;
import com.cmcm.user.account.AccountManager;
import com.cmcm.user.account.AccountUtil;
import com.cmcm.user.account.AttribEditHelper;
import com.cmcm.user.login.presenter.AbstractLoginRunner;
import com.cmcm.user.login.presenter.util.StringUtil;
import com.cmcm.util.UIUtil;
import com.cmcm.util.UserUtils;
import com.live.royal.R;

import java.util.Calendar;

import org.hybridsquad.android.library.CropParams;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registers itself as the GeneralDialog.ResultCallback in the constructor, so results from the
 * superclass arrive in the overrides near the end of this class.
 */
public class EditInfoDialog extends GeneralDialog implements GeneralDialog.ResultCallback {
    private EditText userNameInput = null;
    TextView birthdayText = null;
    private TextView saveButton = null;
    private ImageView closeButton = null;
    private ImageView clearNameButton = null;
    private AsyncCircleImageView avatarView = null;
    private View nickNameInputLine = null;
    private GenderSelectLayout genderLayout = null;
    private DatePickerDialog birthdayPicker = null;
    /**
     * True once a birthday is picked or prefilled from the account; together with nameEmpty it
     * gates the save button, and the save check needs it too.
     */
    Boolean birthdaySet = Boolean.FALSE;
    /**
     * Whether the filtered, trimmed nickname is empty; it starts true, so save stays disabled
     * until a name appears.
     */
    private Boolean nameEmpty = Boolean.TRUE;
    private String savedName = "";
    private String gender = "";
    /**
     * Birthday text passed to UserUtils.hasDatePassed on save; the constructor sets 1990-01-01 and
     * only the picker replaces it.
     */
    String birthday = "";
    /**
     * Starts at 2 and becomes 1 once the profile write reports back; the dismiss listener copies
     * the field values only while it is still 2.
     */
    int actionState = 2;
    AccountInfo accountInfo = null;
    /**
     * Holds the last message built from the profile write reply before it is sent to the handler.
     */
    Message pendingMessage = null;

    /**
     * 通过内部handler处理dialog操作
     */
    Handler handler = new Handler() {
        @Override
        public final void handleMessage(Message msg) {
            // Codes 1 and 2 are the result of the profile write, passed as what; 101 comes from
            // onAvatarResult. All three hide the loading state and make the controls clickable
            // again, but only 1 dismisses and only 2 shows the upload failure toast. The handler
            // was created without a looper argument, so it runs on the thread that built the
            // dialog.
            switch (msg.what) {
                case 1:
                    hideLoading();
                    setViewsClickable(true);
                    EditInfoDialog dialog = EditInfoDialog.this;
                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                    }
                    break;
                case 2:
                    ToastUtils.showResId(context, R.string.upload_failed, Toast.LENGTH_SHORT);
                    hideLoading();
                    setViewsClickable(true);
                    break;
                case 101:
                    hideLoading();
                    setViewsClickable(true);
                default:
                    break;
            }
        }
    };

    /**
     * Month is zero-based, as in Calendar and DatePicker; the constructor sets these to 1990,
     * January, 1, and only the picker changes them.
     */
    int birthYear;
    int birthMonth;
    int birthDay;

    public EditInfoDialog(Context context, CropParams cropParams) {
        super(context, cropParams);
        accountInfo = AccountManager.getInstance().getCurrentAccount();
        callback = this;
        birthday = "1990-01-01";
        birthYear = 1990;
        birthMonth = 0;
        birthDay = 1;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_edit_info);
        setCanceledOnTouchOutside(false);
        Window window = getWindow();
        window.setGravity(Gravity.CENTER);
        window.setBackgroundDrawableResource(R.drawable.bg_dialog_alert);
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        // Fixes the window at 288 x 396 dp, converted to pixels for the current screen density.
        layoutParams.width = DimenUtils.dpToPx(288f);
        layoutParams.height = DimenUtils.dpToPx(396f);
        window.setAttributes(layoutParams);
        setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public final void onDismiss(DialogInterface dialog) {
                // A dismiss before any save reply keeps the typed name, the birthday label and the
                // current gender; after a reply actionState is 1 and nothing is copied.
                if (actionState == 2) {
                    savedName = userNameInput.getText().toString();
                    birthday = birthdayText.getText().toString();
                    accountInfo.sex = gender;
                }
            }
        });
        // A single listener shared by the birthday label, avatar, close, clear and save views,
        // dispatching on the view id.
        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                switch (view.getId()) {
                    case R.id.edit_birthday:
                        try {
                            // Hides the keyboard before the picker opens; any exception is only
                            // printed, so the picker still appears.
                            InputMethodManager inputMethodManager = (InputMethodManager) EditInfoDialog.this.context
                                    .getSystemService(Context.INPUT_METHOD_SERVICE);
                            inputMethodManager.hideSoftInputFromWindow(
                                    userNameInput.getWindowToken(), 0);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // The picker is built once and then reused, so its 1990-01-01 starting
                        // date applies only to the first opening.
                        if (birthdayPicker == null) {
                            int year, monthOfYear, dayOfMonth;
                            try {
                                Calendar calendar = Calendar.getInstance();
                                calendar.set(1990, 0, 1);
                                year = calendar.get(Calendar.YEAR);
                                monthOfYear = calendar.get(Calendar.MONTH);
                                dayOfMonth = calendar.get(Calendar.DAY_OF_MONTH);
                            } catch (Exception e) {
                                year = 1989;
                                monthOfYear = 3;
                                dayOfMonth = 6;
                            }

                            Context dialogContext = EditInfoDialog.this.context;
                            // Samsung devices on API 21 and 22 get the picker wrapped in a Holo
                            // Light dialog theme; all other devices use the dialog's own context.
                            boolean lollipopThree = Build.MANUFACTURER.equalsIgnoreCase("samsung")
                                    && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP
                                    && Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP_MR1;
                            if (lollipopThree) {
                                dialogContext = new ContextThemeWrapper(EditInfoDialog.this.context, android.R.style.Theme_Holo_Light_Dialog);
                            }

                            birthdayPicker = new DatePickerDialog(dialogContext, new DatePickerDialog.OnDateSetListener() {
                                @Override
                                public final void onDateSet(DatePicker datePicker, int year,
                                                            int month, int dayOfMonth) {
                                    birthdaySet = Boolean.TRUE;
                                    // The month arrives zero-based, so picking 7 May 1995 gives
                                    // month 4 and stores "1995-5-7"; unlike the default, the parts
                                    // are not zero-padded.
                                    birthday = String.format("%d-%d-%d", year, month + 1, dayOfMonth);
                                    birthdayText.setText(birthday);
                                    birthdayText.setTextColor(EditInfoDialog.this.context.getResources().getColor(R.color.gender_normal));
                                    birthYear = year;
                                    birthMonth = month;
                                    birthDay = dayOfMonth;
                                    // A picked date sets birthdaySet, so the save button is
                                    // re-evaluated here.
                                    initLoadingManager();
                                }
                            }, year, monthOfYear, dayOfMonth);
                            // Limits the picker to today or earlier.
                            birthdayPicker.getDatePicker().setMaxDate(System.currentTimeMillis());
                        }
                        birthdayPicker.show();
                        break;
                    case R.id.img_avatar:
                        // 选择头像
                        showCropDialog();
                        break;

                    case R.id.img_close:
                        // 关闭dialog
                        EditInfoDialog dialog = EditInfoDialog.this;
                        if (dialog != null && dialog.isShowing()) {
                            dialog.dismiss();
                        }
                        break;
                    case R.id.img_user_name_clear:
                        // Clearing fires the text watcher, which also recomputes nameEmpty and
                        // disables save.
                        if (!TextUtils.isEmpty(userNameInput.getText().toString())) {
                            userNameInput.setText("");
                            clearNameButton.setVisibility(View.GONE);
                        }
                        break;
                    case R.id.txt_save:
                        //点击保存时，校验用户名、性别和生日
                        int validState = AccountUtil.validateNickname(userNameInput.getText().toString());
                        if (validState != 1) {
                            if (validState != 2) {
                                if (validState != 3) {
                                    if (!AccountUtil.isValidGender(genderLayout.getGender(), gender)) {
                                        // 没选性别
                                        validState = 4;
                                    } else if (UserUtils.hasDatePassed(birthday, birthYear, birthMonth, birthDay) && birthdaySet)
                                        validState = 0;
                                    else validState = 5;
                                } else {
                                    validState = 3;
                                }
                            } else {
                                validState = 2;
                            }
                        } else {
                            validState = 1;
                        }

                        // 1 and 2 share the length hint; 0 goes on to the network check instead of
                        // a toast.
                        if (validState != 0) {
                            if (validState == 1 || validState == 2) {
                                ToastUtils.showResId(EditInfoDialog.this.context, R.string.hint_username_length_invalid, Toast.LENGTH_SHORT);
                            } else if (validState == 3) {
                                ToastUtils.showResId(EditInfoDialog.this.context, R.string.hint_username_sensitive_word_invalid, Toast.LENGTH_SHORT);
                            } else if (validState == 4) {
                                ToastUtils.showResId(EditInfoDialog.this.context, R.string.gender_empty, Toast.LENGTH_SHORT);
                            } else if (validState == 5) {
                                ToastUtils.showResId(EditInfoDialog.this.context, R.string.birthday_empty, Toast.LENGTH_SHORT);
                            }
                        } else if (checkNetwork()) {
                            // The account is changed only when checkNetwork() returns true. The
                            // nickname is filtered, trimmed, and has line breaks turned into
                            // spaces before it is stored.
                            accountInfo.nickname = StringUtil.filterText(userNameInput.getText().toString().trim()).replace('\n', ' ');
                            if (accountInfo.nickname == null) {
                                AccountInfo.reset();
                            }
                            // Because save needs birthdaySet, the label holds either the prefilled
                            // account birthday or a picked date here.
                            accountInfo.birthday = birthdayText.getText().toString();
                            // A gender chosen in the layout is saved: "1" male, "0" female; with
                            // neither checked the stored one stays.
                            GenderSelectLayout.GENDER chosen = genderLayout.getGender();
                            if (chosen != GenderSelectLayout.GENDER.SECRET) {
                                gender = chosen == GenderSelectLayout.GENDER.MALE ? "1" : "0";
                            }
                            accountInfo.sex = gender;
                            // The loading state is hidden later by the handler or by one of the
                            // posted Runnables below.
                            showLoading();
                            // The reply is a JSON string whose status field picks the outcome;
                            // each non-200 outcome is posted to the handler, so hideLoading and
                            // the toast run on its thread.
                            AbstractLoginRunner.checkNickNameExists(accountInfo, new AsyncActionCallback() {
                                @Override
                                public final void onResult(int result, Object obj) {
                                    // -1 stands for "no usable reply": a JSON error or a missing
                                    // status leaves it at -1 and shows the network error toast,
                                    // as does any status other than 200, 400, 602 or 603.
                                    int status = -1;
                                    //判断是否被占用
                                    try {
                                        JSONObject object = new JSONObject((String) obj);
                                        status = Integer.parseInt(object.getString("status"));
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                    if (status != -1) {
                                        // 200 means the nickname is free; the account is then
                                        // written, and the write's result code becomes the
                                        // Message's what.
                                        if (status == 200) {
                                            //未占用
                                            AttribEditHelper.modifyText(accountInfo, null, new AsyncActionCallback() {
                                                @Override
                                                public final void onResult(int result, Object obj) {
                                                    // Set before the message is sent, so a dismiss
                                                    // caused by code 1 skips the copy in the dismiss
                                                    // listener; it is set whatever the result.
                                                    actionState = 1;
                                                    // The message targets the handler and carries the
                                                    // reply object; sending it runs handleMessage with
                                                    // what equal to the result.
                                                    pendingMessage = Message.obtain(handler, result,
                                                            obj);
                                                    if (pendingMessage != null) {
                                                        pendingMessage.sendToTarget();
                                                    }
                                                }
                                            });
                                        } else if (status == 400) {
                                            handler.post(new Runnable() {
                                                @Override
                                                public final void run() {
                                                    hideLoading();
                                                    ToastUtils.showResId(EditInfoDialog.this.context,
                                                            R.string.nickname_empty, Toast.LENGTH_SHORT);
                                                }
                                            });
                                        } else if (status == 602) {
                                            handler.post(new Runnable() {
                                                @Override
                                                public final void run() {
                                                    hideLoading();
                                                    ToastUtils.showResId(EditInfoDialog.this.context,
                                                            R.string.nickname_sensitive, Toast.LENGTH_SHORT);
                                                }
                                            });
                                        } else if (status == 603) {
                                            handler.post(new Runnable() {
                                                @Override
                                                public final void run() {
                                                    hideLoading();
                                                    ToastUtils.showResId(EditInfoDialog.this.context,
                                                            R.string.nickname_exist, Toast.LENGTH_SHORT);
                                                }
                                            });
                                        } else {
                                            handler.post(new Runnable() {
                                                @Override
                                                public final void run() {
                                                    hideLoading();
                                                    ToastUtils.showResId(EditInfoDialog.this.context,
                                                            R.string.message_for_network_error, Toast.LENGTH_SHORT);
                                                }
                                            });
                                        }
                                    } else {
                                        handler.post(new Runnable() {
                                            @Override
                                            public final void run() {
                                                hideLoading();
                                                ToastUtils.showResId(EditInfoDialog.this.context,
                                                        R.string.message_for_network_error, Toast.LENGTH_SHORT);
                                            }
                                        });
                                    }
                                }
                            });
                        }
                        break;
                    default:
                        break;
                }
            }
        };
        avatarView = findViewById(R.id.img_avatar);
        // Loads the account's face into the avatar, with the default icon as the placeholder.
        avatarView.loadImage(accountInfo.face, R.drawable.default_icon);
        avatarView.setOnClickListener(onClickListener);

        clearNameButton = findViewById(R.id.img_user_name_clear);
        // Hidden at first; the text watcher later switches it between VISIBLE and GONE.
        clearNameButton.setVisibility(View.INVISIBLE);
        clearNameButton.setOnClickListener(onClickListener);
        nickNameInputLine = findViewById(R.id.view_nick_name_input_line);

        userNameInput = findViewById(R.id.edit_user_name);
        userNameInput.addTextChangedListener(new UIUtil.SimpleTextWatcher() {
            @Override
            public final void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                // The clear button and nameEmpty follow the filtered, trimmed text, so a name of
                // only spaces counts as empty.
                nameEmpty = TextUtils.isEmpty(StringUtil.filterText(userNameInput.getText().toString().trim()));
                int i = View.GONE;
                View view = clearNameButton;
                if (!nameEmpty.booleanValue()) i = View.VISIBLE;
                UIUtil.setVisibility(view, i);
                initLoadingManager();
            }
        });
        // The second watcher caps the weighted length. Both watchers are added before prefilling,
        // so a prefilled name is capped and checked as well.
        userNameInput.addTextChangedListener(new MagicTextLengthWatcher());
        userNameInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public final void onFocusChange(View view, boolean focused) {
                // The hint is cleared the first time the field gains focus, and the underline
                // color follows the focus state.
                if (focused && userNameInput.getHint() != null && userNameInput.getHint().length() != 0) {
                    userNameInput.setHint("");
                }
                Resources resources = EditInfoDialog.this.context.getResources();
                nickNameInputLine.setBackgroundColor(resources.getColor(focused ?
                        R.color.register_line_selected : R.color.register_line_unselected));
            }
        });
        userNameInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public final boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                // Done, or an Enter key event, hides the keyboard and consumes the event; any
                // other action returns false so the default handling applies.
                if (actionId == EditorInfo.IME_ACTION_DONE
                        || (keyEvent != null && keyEvent.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                    ((InputMethodManager) EditInfoDialog.this.context
                            .getSystemService(Context.INPUT_METHOD_SERVICE))
                            .hideSoftInputFromWindow(userNameInput.getWindowToken(), 0);
                    return true;
                }
                return false;
            }
        });
        genderLayout = findViewById(R.id.layout_select_gender);
        birthdayText = findViewById(R.id.edit_birthday);
        birthdayText.setText(birthday);
        birthdayText.setOnClickListener(onClickListener);
        saveButton = findViewById(R.id.txt_save);
        saveButton.setOnClickListener(onClickListener);
        closeButton = findViewById(R.id.img_close);
        closeButton.setVisibility(View.VISIBLE);
        closeButton.setOnClickListener(onClickListener);
        // Shows the dialog only for an Activity context that is not finishing, and only if it
        // isn't already showing.
        if (this.context != null && this.context instanceof Activity && !((Activity) this.context).isFinishing() && !isShowing()) {
            show();
        }
        // setText fires both watchers, so nameEmpty is already recomputed before the explicit
        // assignment that follows.
        if (accountInfo.loginType.valid) {
            if (!TextUtils.isEmpty(accountInfo.nickname)) {
                userNameInput.setText(accountInfo.nickname);
                nameEmpty = Boolean.FALSE;
            }
        } else {
            // On this branch nameEmpty becomes true or stays true. Only a non-empty suggestName
            // fills the field, and it fills it with suggestName.
            if (!TextUtils.isEmpty(accountInfo.nickname) && !accountInfo.nickname.equals("GUEST")) {
                nameEmpty = Boolean.TRUE;
            }
            if (!TextUtils.isEmpty(accountInfo.suggestName)) {
                userNameInput.setText(accountInfo.suggestName);
                nameEmpty = Boolean.FALSE;
            }
        }
        // A prefilled birthday only changes the label and birthdaySet; the birthday field and
        // birthYear/birthMonth/birthDay keep their defaults until the picker is used.
        if (!TextUtils.isEmpty(accountInfo.birthday)) {
            birthdayText.setText(accountInfo.birthday);
            birthdaySet = Boolean.TRUE;
        }
        // A sex value other than "1" or "0" leaves the layout unselected and gender empty.
        if (!TextUtils.isEmpty(accountInfo.sex)) {
            if (accountInfo.sex.equals("1")) {
                genderLayout.setGender(GenderSelectLayout.GENDER.MALE);
                gender = "1";
            } else if (accountInfo.sex.equals("0")) {
                genderLayout.setGender(GenderSelectLayout.GENDER.FEMALE);
                gender = "0";
            }
        }
        // Sets the save button's first state from the prefilled values.
        initLoadingManager();
    }

    //根据用户名和生日是否已填写，更新保存按钮的可用状态
    final void initLoadingManager() {
        // For example, a typed name with no birthday leaves save disabled, and so does a birthday
        // with an empty name.
        if (nameEmpty || !birthdaySet) {
            saveButton.setEnabled(false);
        } else {
            saveButton.setEnabled(true);
        }
    }

    //设置关闭、生日、性别和保存控件是否可点击
    private void setViewsClickable(boolean clickable) {
        // The avatar and the name field are not affected, so they stay clickable while loading.
        closeButton.setClickable(clickable);
        birthdayText.setClickable(clickable);
        genderLayout.setClickable(clickable);
        saveButton.setClickable(clickable);
    }

    @Override
    public final void a(Uri uri) {
        super.a(uri);
        // After the superclass step, passes the uri with the application instance to BitmapUtil.a
        // and shows the returned bitmap in the avatar view.
        Bitmap bitmap = org.hybridsquad.android.library.BitmapUtil.a(
                BloodEyeApplication.getInstance(), uri);
        avatarView.setImageBitmap(bitmap);
    }

    @Override
    public final void b(Uri originalUri) {
        super.b(originalUri);
        // Same as a: after the superclass step, the bitmap from BitmapUtil.a for this uri replaces
        // the avatar image.
        Bitmap b = org.hybridsquad.android.library.BitmapUtil.a(
                BloodEyeApplication.getInstance(), originalUri);
        avatarView.setImageBitmap(b);
    }

    @Override
    public final void onUpdateFinished() {
        // Shows loading and blocks close, birthday, gender and save until the handler reports
        // back.
        showLoading();
        setViewsClickable(false);
    }

    @Override
    public final void onAvatarResult(int result, Object obj) {
        // arg1 is 1 for result 1 and 2 otherwise, but handleMessage reads only what, so any result
        // just ends the loading state.
        Message message = handler.obtainMessage();
        message.what = 101;
        if (result == 1) {
            message.arg1 = 1;
        } else {
            message.arg1 = 2;
        }
        handler.sendMessage(message);
    }

    /**
     * Caps the nickname at a weight of 20, trimming the text just inserted rather than the end of
     * the field.
     */
    public class MagicTextLengthWatcher implements TextWatcher {
        private int changeEnd = 0;
        private int maxLength = 20;

        @Override
        public void beforeTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // changeEnd marks the end of the newly inserted text; deletions report count 0, so it
            // points at the edit position.
            changeEnd = start + count;
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Printable ASCII from space to tilde weighs 1 and every other char weighs 2, so a
            // surrogate-pair emoji weighs 4. Example: 18 ASCII chars followed by two pasted CJK
            // chars weigh 22, so one char before changeEnd 20 is removed, leaving 20.
            while (true) {
                // 可见ASCII字符计1，其他字符计2
                int realLength = 0;
                for (int index = 0; index < s.length(); index++) {
                    char ch = s.charAt(index);
                    if (ch >= ' ' && ch <= '~') {
                        realLength++;
                    } else {
                        realLength += 2;
                    }
                }
                if (realLength <= maxLength) {
                    return;
                }
                // Removes one char just before changeEnd and rechecks; once changeEnd reaches 0
                // the loop stops and leaves the text as it is, even if it is still over the limit.
                if (changeEnd > 0) {
                    s.delete(--changeEnd, changeEnd + 1);
                } else {
                    break;
                }
            }
        }
    }
}
