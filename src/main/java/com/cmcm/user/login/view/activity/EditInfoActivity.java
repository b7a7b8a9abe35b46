/*
 * Lets a signed-in user fill in a nickname, gender, birthday and avatar, save them to the server,
 * and then move on to the video list. onCreate prefills the views from the current AccountInfo,
 * and onReplay2 enables Save only when a nickname and a birthday are present. Save validates
 * locally, writes the fields into accountInfo, checks the nickname remotely and, on status 200,
 * sends the edit; its result reaches uiHandler as message 1, which copies the server's user fields
 * into the current account and closes. Avatar picks flow through the CropHandler callbacks into
 * UploadAvatarPresenter, whose result comes back as message 101. Skip, back and a finished save
 * all end in onClose.
 */
package com.cmcm.user.login.view.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.cm.common.common.AsyncActionCallback;
import com.cm.common.util.ToastUtils;
import com.cm.crash.ServiceConfigManager;
import com.cm.imageloader.AsyncCircleImageView;
import com.cmcm.BloodEyeApplication;
import com.cmcm.cmlive.activity.BaseActivity;
import com.cmcm.cmlive.activity.VideoListActivity;
import com.cmcm.user.account.AccountInfo;
import com.cmcm.user.account.AccountManager;
import com.cmcm.user.account.AccountUtil;
import com.cmcm.user.account.AttribEditHelper;
import com.cmcm.user.dialog.DialogUtils;
import com.cmcm.user.login.presenter.AbstractLoginRunner;
import com.cmcm.user.login.presenter.UploadAvatarPresenter;
import com.cmcm.user.login.presenter.util.StringUtil;
import com.cmcm.user.login.presenter.util.UploadAvatarAsyncTask;
import com.cmcm.user.login.view.ui.GenderSelectLayout;
import com.cmcm.util.ActTaskListManager;
import com.cmcm.util.UIUtil;
import com.cmcm.util.UserUtils;
import com.torrovex.cmvideo.chat.util.MyDatePickDialog;
import com.live.royal.R;

import org.hybridsquad.android.library.BitmapUtil;
import org.hybridsquad.android.library.CropHandler;
import org.hybridsquad.android.library.CropHelper;
import org.hybridsquad.android.library.CropParams;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One activity serves as click listener for every tappable view, as avatar-upload listener, as
 * date-picker listener and as crop handler, so all these callbacks read and write the same fields
 * below.
 */
public class EditInfoActivity extends BaseActivity implements View.OnClickListener, UploadAvatarPresenter.OnUpdateAvatarListener, MyDatePickDialog.DatePickerListener, CropHandler {

    private static final String TAG = EditInfoActivity.class.getCanonicalName();

    EditText nickNameInput = null;
    private TextView skipText = null;
    private TextView birthdayText = null;
    private TextView saveText = null;
    private ImageView skipImage = null;
    ImageView clearNameImage = null;
    private AsyncCircleImageView avatarView = null;
    View nickNameLine = null;

    private GenderSelectLayout genderLayout = null;

    private MyDatePickDialog datePickDialog = null;

    private Dialog avatarDialog = null;

    /**
     * Snapshots taken in onPause and onDateSelected; savedBirthday is also one of the inputs of
     * the birthday check on Save.
     */
    private String savedNickname = "";
    /**
     * Set to "1" or "0" in onCreate only when the stored sex is exactly one of those values,
     * otherwise it stays empty; Save copies it into accountInfo.sex.
     */
    private String genderCode = "";
    private String savedBirthday = "";
    // 2 until the edit result has come back, then 1
    int saveState = 2;

    /**
     * These two flags are the whole input of onReplay2, so every path that changes the nickname or
     * birthday must update them and call it.
     */
    private Boolean birthdaySet = false;
    Boolean nickNameEmpty = true;

    private CropParams cropParams = null;
    private UploadAvatarPresenter uploadPresenter = null;

    AccountInfo accountInfo = null;
    /**
     * Static, so the value outlives this instance; loadPageFrom sets it from the intent extra and
     * onClose passes it to reportAccountInfo.
     */
    private static int fromSource = 1;

    /**
     * Filled only by onDateSelected, so they stay 0 when the birthday merely came prefilled from
     * the account.
     */
    private int birthYear;
    private int birthMonth;
    private int birthDay;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_info);

        // Registering here lets ActTaskListManager.finishAll in onClose finish this activity
        // together with the others it tracks.
        ActTaskListManager.getInstance().addActivity(this);

        // Must run before onClose can be reached, because it decides the fromSource value that
        // gets reported.
        loadPageFrom();

        AccountManager accountManager = AccountManager.getInstance();
        accountInfo = accountManager.getCurrentAccount();

        cropParams = new CropParams(this);
        if (cropParams != null) {
            // The avatar dialog is built once, up front, from the same cropParams that c()
            // returns; tapping the avatar only shows it, and this callback ignores its result.
            avatarDialog = DialogUtils.showChangeHeadDialog(this, cropParams, new AsyncActionCallback(){
                @Override
                public void onResult(int resultStat, Object bundle) {

                }
            });
        }

        uploadPresenter = new UploadAvatarPresenter(this, this);

        avatarView = (AsyncCircleImageView) findViewById(R.id.img_avatar);
        avatarView.setOnClickListener(this);
        // For a valid login type the configured default head URL is loaded; type 110 with an empty
        // URL falls back to the account face. Otherwise the account face is loaded with
        // add_avatar_old as placeholder.
        if(accountInfo.loginType.valid){
            String defaultUrl = ServiceConfigManager.getInstance(BloodEyeApplication.getInstance()).getThirdRegHead();
            avatarView.loadImage(defaultUrl,0);
            if(accountInfo.loginType.type == 110 && defaultUrl.isEmpty()){
                avatarView.loadImage(accountInfo.face,R.drawable.add_avatar_old);
            }
        }else {
            avatarView.loadImage(accountInfo.face,R.drawable.add_avatar_old);
        }

        clearNameImage = (ImageView) findViewById(R.id.img_user_name_clear);
        clearNameImage.setVisibility(View.INVISIBLE);
        clearNameImage.setOnClickListener(this);

        nickNameLine = findViewById(R.id.view_nick_name_input_line);
        nickNameInput = (EditText) findViewById(R.id.edit_user_name);
        // Keeps nickNameEmpty and the clear icon in step with the text and re-evaluates the Save
        // button on each edit, including programmatic setText calls.
        nickNameInput.addTextChangedListener(new UIUtil.SimpleTextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                nickNameEmpty = TextUtils.isEmpty(nickNameInput.getText());

                if(nickNameEmpty){
                    UIUtil.setVisibility(clearNameImage, View.GONE);
                }else{
                    UIUtil.setVisibility(clearNameImage, View.VISIBLE);
                }

                onReplay2();
            }
        });
        // Registered second, so it trims over-long input after the watcher above has already seen
        // the change.
        nickNameInput.addTextChangedListener(new MagicTextLengthWatcher());
        nickNameInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // The hint is cleared on the first focus and not restored; the underline colour
                // follows focus in both directions.
                if (hasFocus) {
                    if (nickNameInput.getHint() != null
                            && nickNameInput.getHint().length() != 0) {
                        nickNameInput.setHint("");
                    }
                }
                Resources resources = getResources();
                nickNameLine.setBackgroundColor(resources.getColor(hasFocus ? R.color.register_line_selected : R.color.white));

            }

        });
        nickNameInput.setOnEditorActionListener(new TextView.OnEditorActionListener(){
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Done or Enter only hides the keyboard and consumes the event; any other action
                // returns false so the default handling still applies.
                if (actionId == EditorInfo.IME_ACTION_DONE
                        || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                    InputMethodManager imm = (InputMethodManager) getSystemService(
                            Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(nickNameInput.getWindowToken(), 0);
                    return true;
                }
                return false;
            }
        });

        genderLayout = (GenderSelectLayout)findViewById(R.id.layout_select_gender);
        genderLayout.setStyle(GenderSelectLayout.STYLE.WHITE);

        birthdayText = (TextView) findViewById(R.id.edit_birthday);
        birthdayText.setText(getString(R.string.hint_choose_birthday));
        birthdayText.setOnClickListener(this);

        saveText = (TextView) findViewById(R.id.txt_save);
        saveText.setOnClickListener(this);

        skipText = (TextView) findViewById(R.id.txt_skip_edit);
        skipText.setOnClickListener(this);

        skipImage = (ImageView) findViewById(R.id.img_skip_edit);
        skipImage.setOnClickListener(this);

        // For a valid login type the stored nickname is used as it is. Otherwise a "GUEST"
        // nickname is skipped, and a non-empty suggestName overwrites whatever was set just
        // before, because it is applied second.
        if(accountInfo.loginType.valid){
            if (!TextUtils.isEmpty(accountInfo.nickname) )  {
                nickNameInput.setText(accountInfo.nickname);
                nickNameEmpty = false;
            }
        }else {
            if (!TextUtils.isEmpty(accountInfo.nickname) && !accountInfo.nickname.equals("GUEST")) {
                nickNameInput.setText(accountInfo.nickname);
                nickNameEmpty = false;
            }

            if (!TextUtils.isEmpty(accountInfo.suggestName)) {
                nickNameInput.setText(accountInfo.suggestName);
                nickNameEmpty = false;
            }
        }

        // A stored birthday counts as set and is shown in white, but it does not fill birthYear,
        // birthMonth or birthDay.
        if (!TextUtils.isEmpty(accountInfo.birthday)) {
            birthdayText.setTextColor(0xFFFFFFFF);    //Color.WHITE
            birthdayText.setText(accountInfo.birthday);

            birthdaySet = true;
        }

        if (!TextUtils.isEmpty(accountInfo.sex)) {
            if (accountInfo.sex.equals("1")) {
                genderLayout.setGender(GenderSelectLayout.GENDER.MALE);
                genderCode = "1";

            } else if (accountInfo.sex.equals("0")) {
                genderLayout.setGender(GenderSelectLayout.GENDER.FEMALE);
                genderCode = "0";
            }
        }

        // Run once after prefilling so that Save starts enabled when the account already had a
        // nickname and a birthday.
        onReplay2();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();

        // While no edit result has arrived, the current inputs are copied out, and genderCode is
        // written straight into the shared accountInfo.
        if (saveState == 2) {
            savedNickname = nickNameInput.getText().toString();
            savedBirthday = birthdayText.getText().toString();
            accountInfo.sex = genderCode;
        }
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == Activity.RESULT_OK) {
            // Only successful results for request codes 127 and 128 are forwarded; 127 is the code
            // that a(Intent) below starts activities with.
            if (requestCode == 127 || requestCode == 128) {
                CropHelper.a(this,requestCode, resultCode, data);
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Back does nothing while the loading overlay is shown, so the user cannot leave while a
        // save or upload is still pending.
        if (isLoadingShowing()) {
            return;
        }

        onClose();
        super.onBackPressed();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // With a view focused, a touch that reaches the activity only hides the keyboard and
        // returns that call's result; otherwise the default handling runs.
        if (getCurrentFocus() != null) {
            InputMethodManager manager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            return manager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        }
        return super.onTouchEvent(event);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.edit_birthday:
                // The keyboard is hidden before the picker opens; any failure is only printed, and
                // the dialog is still shown.
                try {
                    InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(nickNameInput.getWindowToken(), 0);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }

                // The picker is created lazily once and reused; its listener is this activity, so
                // a chosen date arrives in onDateSelected.
                if (datePickDialog == null) {
                    datePickDialog = new MyDatePickDialog(this);
                    datePickDialog.listener = this;
                }

                datePickDialog.show();
                break;

            case R.id.txt_skip_edit:
            case R.id.img_skip_edit:
                onClose();
                break;

            case R.id.img_user_name_clear:
                // setText("") also fires the nickname watcher, which hides the icon and disables
                // Save through onReplay2.
                if(!TextUtils.isEmpty(nickNameInput.getText().toString())){
                    nickNameInput.setText("");
                    clearNameImage.setVisibility(View.GONE);
                }
                break;

            case R.id.txt_save:
                // Checks run in order: nickname codes 1 and 2 give the length toast and 3 the
                // sensitive-word toast, any other code goes on to gender, then to birthday. Each
                // failure returns before any network call.
                int validCode = AccountUtil.validateNickname(nickNameInput.getText().toString());

                switch (validCode) {
                    case 1:
                        ToastUtils.showResId(this, R.string.hint_username_length_invalid, Toast.LENGTH_SHORT);
                        return;

                    case 2:
                        ToastUtils.showResId(this, R.string.hint_username_length_invalid, Toast.LENGTH_SHORT);
                        return;

                    case 3:
                        ToastUtils.showResId(this, R.string.hint_username_sensitive_word_invalid, Toast.LENGTH_SHORT);
                        return;

                    default:
                        if (!AccountUtil.isValidGender(genderLayout.getGender(), genderCode)) {
                            ToastUtils.showResId(this, R.string.gender_empty, Toast.LENGTH_SHORT);
                            return;
                        }

                        // Fails when no birthday has been marked as set or when hasDatePassed
                        // rejects savedBirthday together with the picked year, month and day.
                        if (!UserUtils.hasDatePassed(savedBirthday, birthYear, birthMonth, birthDay) || birthdaySet == false) {
                            ToastUtils.showResId(this, R.string.birthday_empty, Toast.LENGTH_SHORT);
                            return;
                        }
                        break;
                }

                if (ensureNetwork()) {
                    // The name is trimmed and normalized first, then each newline is turned into a
                    // space, so filterText never receives a line break.
                    accountInfo.nickname = StringUtil.filterText(StringUtil.normalize(nickNameInput.getText().toString().trim()).replace('\n', ' '));
                    if(accountInfo.nickname == null){
                        AccountInfo.reset();
                    }
                    // Taken from the label, which holds either the prefilled account string or the
                    // date formatted by onDateSelected.
                    accountInfo.birthday = birthdayText.getText().toString();
                    accountInfo.sex = genderCode;

                    // Controls stay locked until one of the branches below, or uiHandler, calls
                    // setLoading(false).
                    setLoading(true);

                    // Every UI change made in this callback is posted through uiHandler rather
                    // than touching the views directly.
                    AbstractLoginRunner.checkNickNameExists(accountInfo, new AsyncActionCallback() {
                        @Override
                        public void onResult(int resultStat, Object bundle) {
                            int rcode = -1;

                            // rcode stays -1 for a null bundle and falls into the network-error
                            // branch. A JSON failure posts its own error toast and returns.
                            if (bundle != null) {
                                try {
                                    JSONObject jsonObject = new JSONObject((String) bundle);
                                    // The response must be a JSON string whose "status" field is
                                    // itself a string holding a number.
                                    rcode = Integer.parseInt(jsonObject.getString("status"));
                                } catch (JSONException e) {
                                    e.printStackTrace();

                                    uiHandler.post(new Runnable(){
                                        @Override
                                        public void run() {
                                            setLoading(false);
                                            ToastUtils.showResId(EditInfoActivity.this, R.string.message_for_network_error, Toast.LENGTH_SHORT);
                                        }
                                    });
                                    return;
                                }
                            }

                            // A status other than 200, 400, 602 or 603 clears the loading state
                            // and shows the network error toast.
                            if (rcode != -1) {
                                if (rcode == 200) {
                                    // Only status 200 sends the edit. Its result becomes a message
                                    // whose what is resultStat and whose obj is the bundle, so
                                    // handleMessage's case 1 runs only when resultStat is 1;
                                    // setting saveState to 1 stops onPause from snapshotting
                                    // again.
                                    AttribEditHelper.modifyText(accountInfo, null, new AsyncActionCallback() {
                                        @Override
                                        public void onResult(int resultStat, Object bundle) {
                                            saveState = 1;
                                            pendingMessage = Message.obtain(uiHandler, resultStat, bundle);
                                            if (pendingMessage != null) {
                                                pendingMessage.sendToTarget();
                                            }
                                        }
                                    });
                                } else if (rcode == 400) {
                                    uiHandler.post(new Runnable(){
                                        @Override
                                        public void run() {
                                            setLoading(false);
                                            ToastUtils.showResId(EditInfoActivity.this, R.string.nickname_empty, Toast.LENGTH_SHORT);
                                        }
                                    });
                                } else if (rcode == 602) {
                                    uiHandler.post(new Runnable(){
                                        @Override
                                        public void run() {
                                            setLoading(false);
                                            ToastUtils.showResId(EditInfoActivity.this, R.string.nickname_sensitive, Toast.LENGTH_SHORT);
                                        }
                                    });
                                } else if (rcode == 603) {
                                    uiHandler.post(new Runnable(){
                                        @Override
                                        public void run() {
                                            setLoading(false);
                                            ToastUtils.showResId(EditInfoActivity.this, R.string.nickname_exist, Toast.LENGTH_SHORT);
                                        }
                                    });
                                } else {
                                    uiHandler.post(new Runnable(){
                                        @Override
                                        public void run() {
                                            setLoading(false);
                                            ToastUtils.showResId(EditInfoActivity.this, R.string.message_for_network_error, Toast.LENGTH_SHORT);
                                        }
                                    });
                                }
                            } else {
                                uiHandler.post(new Runnable(){
                                    @Override
                                    public void run() {
                                        setLoading(false);
                                        ToastUtils.showResId(EditInfoActivity.this, R.string.message_for_network_error, Toast.LENGTH_SHORT);
                                    }
                                });
                            }
                        }
                    });
                }
                break;

            case R.id.img_avatar:
                if(ensureNetwork())
                    avatarDialog.show();
                break;

            default:
                break;
        }
    }

    /**
     * Holds the last message built from the modifyText result before it is sent to uiHandler.
     */
    Message pendingMessage = null;

    /**
     * Every message clears the loading state first. Message 1 applies the server's copy of the
     * user and then closes even when parsing fails or obj is null; message 101 shows the avatar
     * toast chosen by arg1; any other what value only clears loading.
     */
    Handler uiHandler = new Handler() {
        @Override
        public final void handleMessage(Message msg) {
            setLoading(false);

            switch (msg.what) {
                case 1:
                    if (msg.obj != null) {
                        try {
                            JSONObject jsonObject = new JSONObject((String) msg.obj);
                            JSONObject dataObj = jsonObject.getJSONObject("data");
                            JSONObject userObj = dataObj.getJSONObject("user");

                            String nickname = userObj.getString("nickname");
                            String birthday = userObj.getString("birthday");
                            String sex = userObj.getString("sex");

                            // The account is fetched again from AccountManager, updated with the
                            // data.user fields, and stored back through setCurrentAccount.
                            AccountInfo fresh = AccountManager.getInstance().getCurrentAccount();

                            fresh.nickname = nickname;
                            if(fresh.nickname == null){
                                AccountInfo.reset();
                            }
                            fresh.birthday = birthday;
                            fresh.setSex(sex);
                            AccountManager.getInstance().setCurrentAccount(fresh);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    onClose();
                    break;

                case 101:
                    if (msg.arg1 == 1) {
                        showToastRes(R.string.change_image_success);
                    } else if (msg.arg1 == 2) {
                        showToastRes(R.string.change_image_failed);
                    }
                    break;
            }
        }
    };

    @Override
    public final boolean loadPageFrom() {
        // Only when the base class accepts the page is key_from read, defaulting to 1.
        boolean rst = super.loadPageFrom();
        if (rst) {
            fromSource = getIntent().getIntExtra("key_from", 1);
            return true;
        }
        return false;
    }


    /**
     * Reports the account with fromSource, opens the video list with source 1, and then finishes
     * every activity registered with ActTaskListManager, this one included.
     */
    private void onClose() {
        AccountInfo.reportAccountInfo(accountInfo, fromSource);

        VideoListActivity.openWithSource(this, 1);

        ActTaskListManager.getInstance().finishAll();
    }

    /**
     * Pairs the overlay with the click lock so both are always switched together.
     */
    private void setLoading(boolean loading) {
        if (loading) {
            showLoading();
            setControlsClickable(false);
        } else {
            hideLoading();
            setControlsClickable(true);
        }
    }

    /**
     * Gender plays no part here; it is checked only when Save is pressed.
     */
    void onReplay2() {
        if (!nickNameEmpty && birthdaySet) {
            saveText.setEnabled(true);
            setSaveEnabled(true);
        }
        else {
            saveText.setEnabled(false);
            setSaveEnabled(false);
        }
    }

    @Override
    public final void a(Uri imageUri) {
        if (cropParams != null && !cropParams.l) {
            updateAvatar(imageUri);
        }
    }

    @Override
    public final void a(String error) {
    }

    @Override
    public final void b(Uri resultUri) {
        updateAvatar(resultUri);
    }

    /**
     * The decoded bitmap is shown at once, before the upload runs; for a valid login type
     * UploadAvatarAsyncTask.sCancelled is set to true first.
     */
    private void updateAvatar(Uri resultUri) {
        Bitmap bitmap = BitmapUtil.a(BloodEyeApplication.getInstance(), resultUri);
        avatarView.setImageBitmap(bitmap);
        if(accountInfo.loginType.valid) {
            UploadAvatarAsyncTask.sCancelled = true;
        }
        uploadPresenter.uploadAvatar(bitmap);
    }

    @Override
    public final void b() {

    }

    @Override
    public final void a(Intent intent) {
        startActivityForResult(intent , 127);
    }

    @Override
    public final CropParams c() {
        return cropParams;
    }

    @Override
    public final void onUpdateFinished() {
        showLoading();
        setControlsClickable(false);
    }

    @Override
    public final void onAvatarResult(int status, Object data) {
        Message msg = uiHandler.obtainMessage();
        msg.what = 101;
        if (status == 1) {
            String url = (String)data;
            accountInfo.bigFace = url;

            msg.arg1 = 1;
            msg.obj = data;

            uiHandler.sendMessage(msg);
        } else {
            msg.arg1 = 2;
            uiHandler.sendMessage(msg);
        }
    }

    @Override
    public final void onDateSelected(String datetime) {
        String[] values = datetime.split("-");
        if (values.length == 3) {
            birthdaySet = true;
            int year = Integer.parseInt(values[0]);
            int month = Integer.parseInt(values[1]);
            int day = Integer.parseInt(values[2]);

            savedBirthday = String.format("%d-%d-%d", year, month, day);

            birthdayText.setTextColor(0xFFFFFFFF);    //Color.WHITE
            birthdayText.setText(savedBirthday);

            birthYear = year;
            birthMonth = month;
            birthDay = day;

            onReplay2();
        }
    }

    private void setSaveEnabled(boolean enabled) {
        saveText.setEnabled(enabled);
    }

    /**
     * Only these four views are toggled; the avatar, the name field and the skip image keep their
     * clickability.
     */
    private void setControlsClickable(boolean clickable) {
        skipText.setClickable(clickable);
        birthdayText.setClickable(clickable);
        genderLayout.setClickable(clickable);
        saveText.setClickable(clickable);
    }

    /**
     * Caps the nickname at maxLength display units, counting printable ASCII as one unit and any
     * other char as two. changeEnd remembers where the last inserted span ends, so trimming
     * removes the newest input first.
     */
    public static class MagicTextLengthWatcher implements TextWatcher {
        private int maxLength = 20;
        private int changeEnd = 0;

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // For example, pasting 5 chars at index 10 sets changeEnd to 15; a deletion at index
            // 20 sets it to 20.
            changeEnd = start + count;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        // printable ASCII counts as 1, everything else as 2
        private static int calcDisplayLength(CharSequence s) {
            // For example, "ab" followed by one non-ASCII char gives 1 + 1 + 2 = 4.
            int len = 0;
            int len2 = s.length();

            for (int i = 0; i < len2; i++) {
                char ch = s.charAt(i);
                if (ch >= 0x20 && ch <= 0x7e) {
                    len += 1;
                } else {
                    len += 2;
                }
            }

            return len;
        }

        @Override
        public void afterTextChanged(Editable s) {
            int len = calcDisplayLength(s);
            // Up to 30 units nothing is cut in bulk. Above that, when changeEnd lies beyond index
            // 20, chars 20 to changeEnd are removed in one delete before the loop trims the rest.
            if (len <= (maxLength + 10)) {
                ;
            } else if (maxLength >= 0 && changeEnd >= 0 && maxLength < changeEnd && changeEnd <= s.length()) {
                s.delete(maxLength, changeEnd);
            }

            // For example, with 18 ASCII chars and "abc" typed at the end, changeEnd is 21 and the
            // length is 21. One pass deletes index 20, leaving 20 chars, and the loop stops. Each
            // delete re-enters this watcher, which recomputes changeEnd from the deletion.
            while (calcDisplayLength(s) > maxLength) {
                if (changeEnd > 0) {
                    // The pre-decrement happens before changeEnd + 1 is evaluated, so exactly the
                    // one char just before the old changeEnd is removed.
                    s.delete(--changeEnd, changeEnd + 1);
                } else {
                    break;
                }
            }
        }
    }
}
