/*
 * Collects a nickname, gender, birthday and avatar after login and submits them. onCreate fills
 * the form from the account returned by copy() of the current account and wires the listeners.
 * onReplay enables the next button only when nameValid, genderValid and birthdayValid are all
 * true, and the click handlers and the date callback update these flags. The next button validates
 * locally, then submitInfo checks the nickname with AbstractLoginRunner.checkNickNameExists and,
 * for from 2 with status 200, hands accountInfo to AttribEditHelper.modifyText. The next, avatar,
 * gender and birthday handlers share elapsedTime: each returns early when
 * Commons.checkValue(elapsedTime) is true and otherwise stamps it with the current time.
 */
package com.cmcm.user.login.view.activity.bindphone;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.cm.common.common.AsyncActionCallback;
import com.cm.common.runtime.ApplicationDelegate;
import com.cm.common.util.ToastUtils;
import com.cm.crash.ServiceConfigManager;
import com.cm.kinfoc.BaseTracerImpl;
import com.cm.kinfoc.base.SensorsTracerUtils;
import com.cmcm.BloodEyeApplication;
import com.cmcm.GlobalEnv;
import com.cmcm.cmlive.activity.BaseActivity;
import com.cmcm.live.utils.Commons;
import com.cmcm.user.GenderSelectDialog;
import com.cmcm.user.account.AccountInfo;
import com.cmcm.user.account.AccountManager;
import com.cmcm.user.account.AccountUtil;
import com.cmcm.user.account.AttribEditHelper;
import com.cmcm.user.dialog.DialogUtils;
import com.cmcm.user.login.presenter.AbstractLoginRunner;
import com.cmcm.user.login.presenter.LoginTransferUtil;
import com.cmcm.user.login.presenter.UploadAvatarPresenter;
import com.cmcm.user.login.presenter.util.LoginReportUtil;
import com.cmcm.user.login.presenter.util.StringUtil;
import com.cmcm.user.login.presenter.util.UploadAvatarAsyncTask;
import com.cmcm.user.login.view.activity.EditInfoActivity;
import com.cmcm.user.login.view.activity.LoginBaseAct;
import com.cmcm.user.login.view.ui.GenderSelectLayout;
import com.cmcm.user.login.view.ui.NicknameExistDialog;
import com.cmcm.user.login.view.ui.RegisterBottomButton;
import com.cmcm.user.login.view.ui.RegisterInvalidTipView;
import com.cmcm.user.view.RoundImageView;
import com.cmcm.util.ABTestUtil;
import com.cmcm.util.CloudConfigDefine;
import com.cmcm.util.UserUtils;
import com.ralviria.recordlib.service.util.LogHelper;
import com.torrovex.cmvideo.chat.util.MyDatePickDialog;
import com.live.royal.R;

import org.hybridsquad.android.library.BitmapUtil;
import org.hybridsquad.android.library.CropHandler;
import org.hybridsquad.android.library.CropHelper;
import org.hybridsquad.android.library.CropParams;
import org.json.JSONException;
import org.json.JSONObject;

public class FillInfoAct extends LoginBaseAct {
    /**
     * Placeholder labels (optional or required) are drawn in hintColor and accepted values in
     * normalColor. errorColor marks the nickname after a 603 response.
     */
    private static int hintColor = Color.parseColor("#C1C1C1");
    static int normalColor = Color.parseColor("#333333");
    private static int errorColor = Color.parseColor("#FF2266");
    /**
     * avatarChanged, genderChanged and birthdayChanged only feed the 1-or-2 arguments of
     * LoginReportUtil.reportFillInfo. The three *Valid flags decide, through onReplay, whether
     * nextButton is enabled.
     */
    boolean avatarChanged;
    boolean birthdayChanged;
    boolean birthdayValid;
    boolean nameValid;
    /**
     * cropParams and avatarPresenter start null and are created once, on the first avatar click,
     * then reused. onActivityResult reads both.
     */
    CropParams cropParams;
    UploadAvatarPresenter avatarPresenter;
    /**
     * Holds what copy() returns for the current account; submitInfo writes nickname, birthday and
     * sex into it before sending.
     */
    AccountInfo accountInfo;
    boolean genderValid;
    private RegisterInvalidTipView tipView;
    View recommendNameLayout;
    /**
     * Guards only from-0 submissions: it is set before the request and cleared when that request's
     * response is handled.
     */
    private boolean submitting;
    GenderSelectDialog genderDialog;
    RoundImageView avatarView;
    ImageView avatarPlus;
    EditText nameEdit;
    TextView genderText;
    TextView birthdayView;
    private View codeLayout;
    private EditText codeEdit;
    RegisterBottomButton nextButton;
    NicknameExistDialog nicknameExistDialog;
    boolean genderChanged;

    /**
     * Seed the date picker with 1990-1-1 until a date is picked. onDateSelected then stores the
     * picked values, so the next dialog reopens on them.
     */
    int birthYear = 1990;
    int birthMonth = 1;
    int birthDay = 1;
    String birthdayText = "";
    String pendingHint = "";
    String gender = "";
    /**
     * Set in onCreate only when the account has both a suggestName and a nickname. If the field
     * still equals it, next shows NicknameExistDialog instead of submitting.
     */
    String originalNickname = "";
    /**
     * Initial selection handed to GenderSelectDialog when it is built.
     */
    GenderSelectDialog.GENDER selectedGender = GenderSelectDialog.GENDER.ALL;

    /**
     * These static helpers set one field on the given activity and return the value they stored
     * (true, or null for clearGenderDialog).
     */
    static boolean markAvatarChanged(FillInfoAct act) {
        act.avatarChanged = true;
        return true;
    }

    static boolean markGenderValid(FillInfoAct act) {
        act.genderValid = true;
        return true;
    }

    /**
     * Clearing genderDialog is what lets onGenderClick open a new dialog; while it is set, gender
     * clicks show nothing.
     */
    static GenderSelectDialog clearGenderDialog(FillInfoAct act) {
        act.genderDialog = null;
        return null;
    }

    static boolean markGenderChanged(FillInfoAct act) {
        act.genderChanged = true;
        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.act_fill_info);
        loadPageFrom();

        TextView tipTv = (TextView) findViewById(R.id.birthday_tip);
        tipTv.setText("(" + getString(R.string.edit_info_birthday_tip) + ")");

        // Shown by submitInfo on a 603 response outside from 1, and hidden on 200 for from values
        // other than 2 or on 603 for from 1.
        recommendNameLayout = findViewById(R.id.recommend_name_layout);
        recommendNameLayout.setOnClickListener(new FillInfoActRecommendNameClickListener(this));

        tipView = (RegisterInvalidTipView) findViewById(R.id.view_invalid_tip);

        avatarView = (RoundImageView) findViewById(R.id.add_avatar);
        avatarView.setOnClickListener(new FillInfoActAvatarClickListener(this));
        avatarPlus = (ImageView) findViewById(R.id.add_avatar_plus);

        nameEdit = (EditText) findViewById(R.id.txt_name);
        nameEdit.setOnClickListener(new FillInfoActNameEditClickListener(this));
        nameEdit.addTextChangedListener(new FillInfoActNameTextWatcher(this));
        // Two watchers are attached to the same field. FillInfoActNameTextWatcher sees every edit, and
        // the length watcher is separate from it.
        nameEdit.addTextChangedListener(new EditInfoActivity.MagicTextLengthWatcher());
        nameEdit.setOnFocusChangeListener(new FillInfoActNameFocusListener(this));
        nameEdit.setOnEditorActionListener(new FillInfoActNameEditorActionListener(this));
        genderText = (TextView) findViewById(R.id.txt_gender);
        findViewById(R.id.layout_gender).setOnClickListener(new FillInfoActGenderClickListener(this));

        birthdayView = (TextView) findViewById(R.id.txt_birthday);
        birthdayView.setOnClickListener(new FillInfoActBirthdayClickListener(this));

        nextButton = (RegisterBottomButton) findViewById(R.id.btn_next);
        nextButton.setBtnText(R.string.next);
        // Stays disabled until onReplay, at the end of onCreate, recomputes the state from the
        // three flags.
        nextButton.setEnabled(false);
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (nextButton.isEnabled()) {
                    // The tracking event is sent on every enabled click before the elapsedTime
                    // check, so a click that then returns early is still tracked.
                    SensorsTracerUtils.trackLoginBasic((byte) 72,
                            SensorsTracerUtils.toLoginTypeCode(AccountManager.getInstance().getCurrentAccount().loginType.type), (byte) (ServiceConfigManager.getInstance(ApplicationDelegate.getContext()).getBoolean("is_new_user", false) ? 1 : 2));

                    // Returns when Commons.checkValue(elapsedTime) is true. Otherwise the click
                    // stamps elapsedTime, which is the same stamp the avatar, gender and birthday
                    // handlers check.
                    if (Commons.checkValue(elapsedTime)) {
                        return;
                    }
                    elapsedTime = System.currentTimeMillis();
                    // Only the first failing check produces a toast. Nickname codes 1 or 2 map to
                    // tip 1 (length message) and 3 to tip 3 (sensitive word); gender is checked
                    // next, then birthday. For example, validate 0 with an invalid gender gives
                    // tip 4 even if birthdayValid is also false.
                    int validate = AccountUtil.validateNickname(nameEdit.getText().toString());
                    int tip = 0;
                    if (validate == 1 || validate == 2) {
                        tip = 1;
                    } else if (validate == 3) {
                        tip = 3;
                    } else if (!AccountUtil.isValidGender(GenderSelectLayout.GENDER.MALE, gender)) {
                        tip = 4;
                    } else if (!birthdayValid) {
                        tip = 5;
                    }
                    if (tip == 1 || tip == 2) {
                        ToastUtils.showResId(FillInfoAct.this, R.string.hint_username_length_invalid, 0);
                    } else if (tip == 3) {
                        ToastUtils.showResId(FillInfoAct.this, R.string.hint_username_sensitive_word_invalid, 0);
                    } else if (tip == 4) {
                        ToastUtils.showResId(FillInfoAct.this, R.string.gender_empty, 0);
                    } else if (tip == 5) {
                        ToastUtils.showResId(FillInfoAct.this, R.string.birthday_empty, 0);
                    } else if (ensureNetwork()) {
                        // A name identical to originalNickname is not re-checked; the dialog is
                        // offered instead. With account nickname "Ann" and a non-empty
                        // suggestName, leaving the field as "Ann" opens the dialog, while "Anna"
                        // goes to submitInfo(2).
                        if (!TextUtils.equals(nameEdit.getText().toString(), originalNickname)) {
                            showLoading();
                            submitInfo(2);
                        } else {
                            // Any earlier dialog is dismissed and dropped first, so
                            // nicknameExistDialog holds only the one now shown.
                            if (nicknameExistDialog != null) {
                                nicknameExistDialog.dismiss();
                                nicknameExistDialog = null;
                            }

                            nicknameExistDialog = new NicknameExistDialog(FillInfoAct.this, new NicknameDialogListener(""));
                            nicknameExistDialog.show();
                        }
                    }
                }
            }
        });

        codeLayout = findViewById(R.id.layout_code);
        codeEdit = (EditText) findViewById(R.id.txt_code);

        // accountInfo must be set before the nickname and sex are read from it below.
        accountInfo = AccountManager.getInstance().getCurrentAccount().copy();
        if (!TextUtils.isEmpty(accountInfo.suggestName) && !TextUtils.isEmpty(accountInfo.nickname)) {
            originalNickname = accountInfo.nickname;
        }
        // Both branches set nameValid true, so the name never blocks onReplay at start; an empty
        // nickname only changes the hint.
        if (!TextUtils.isEmpty(accountInfo.nickname)) {
            nameEdit.setText(accountInfo.nickname);
            nameValid = true;
        } else {
            nameEdit.setHint(R.string.login_edit_profile_optional);
            nameEdit.setHintTextColor(hintColor);
            nameValid = true;
        }

        // birthdayValid is computed from the placeholder text just written. The next button's
        // initial state therefore rests on how UserUtils.isBirthdayStringValid judges that label.
        birthdayView.setText(R.string.login_edit_profile_required);
        birthdayView.setTextColor(hintColor);
        birthdayValid = UserUtils.isBirthdayStringValid(birthdayView.getText().toString().trim());

        genderText.setText(R.string.login_edit_profile_optional);
        genderText.setTextColor(hintColor);

        // gender starts as the account's sex value, while the label keeps the optional
        // placeholder. genderValid is set true regardless of that value.
        gender = accountInfo.sex;
        genderValid = true;

        // The invite-code row is made visible only when the account language is "US" and
        // CloudConfigDefine.isOfflineInviteShown() is true; otherwise it keeps its layout
        // visibility.
        boolean isOfflineShow = TextUtils.equals(accountInfo.language, "US") && CloudConfigDefine.isOfflineInviteShown();
        if (isOfflineShow) {
            codeLayout.setVisibility(View.VISIBLE);
        }

        // Runs after all three flags are set, so nextButton reflects them.
        onReplay();

        if (accountInfo != null) {
            LoginReportUtil.reportFillInfo(2, accountInfo.loginType.valid ? 1 : 3, LoginReportUtil.getLoginTypeValue(accountInfo.loginType), 0, 0, 0, 0, 0);
        }

        addNotHideSoftInputView(nameEdit);

        // Maps the is_new_user preference to 1 when true and to 2 when false, the same mapping the
        // next button uses.
        byte loginType = (byte) (!ServiceConfigManager.getInstance(ApplicationDelegate.getContext()).getBoolean("is_new_user", false) ? 2 : 1);
        SensorsTracerUtils.trackLoginBasic((byte) 71,
                SensorsTracerUtils.toLoginTypeCode(AccountManager.getInstance().getCurrentAccount().loginType.type), loginType);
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
        // Cancelled or failed picks are ignored. Only RESULT_OK with one of these two request
        // codes reaches CropHelper.
        if (resultCode == RESULT_OK) {
            // 127 and 128 are the crop and camera request codes
            if (requestCode == 127
                    || requestCode == 128) {
                CropHelper.a(new CropHandler() {
                    @Override
                    public void b() {
                    }

                    @Override
                    public void b(final Uri outputUri) {
                        // The bitmap is decoded from outputUri. When the account's loginType is
                        // valid, UploadAvatarAsyncTask.sCancelled is set true before the bitmap
                        // goes to avatarPresenter.
                        Bitmap bitmap = BitmapUtil.a(BloodEyeApplication.getInstance(), outputUri);
                        if (accountInfo.loginType.valid) {
                            UploadAvatarAsyncTask.sCancelled = true;
                        }
                        avatarPresenter.uploadAvatar(bitmap);
                    }

                    @Override
                    public void a(String name) {

                    }

                    @Override
                    public CropParams c() {
                        return cropParams;
                    }

                    @Override
                    public void a(Intent intent) {
                        // Relaunches with request code 127, so that result comes back through this
                        // same method.
                        startActivityForResult(intent, 127);
                    }

                    @Override
                    public void a(Uri outputUri) {
                        // Unlike b(Uri), this variant uploads only when cropParams exists and its
                        // l field is false.
                        if (cropParams != null && !cropParams.l) {
                            Bitmap bitmap = BitmapUtil.a(BloodEyeApplication.getInstance(), outputUri);
                            if (accountInfo.loginType.valid) {
                                UploadAvatarAsyncTask.sCancelled = true;
                            }
                            avatarPresenter.uploadAvatar(bitmap);
                        }
                    }
                }, requestCode, resultCode, data);
            }
        }
    }

    /**
     * Enables nextButton only when all three flags are true. For example, genderValid and
     * nameValid true with birthdayValid false keeps it disabled. It must be called again after any
     * flag changes.
     */
    void onReplay() {
        if (genderValid && birthdayValid && nameValid) {
            nextButton.setEnabled(true);
        } else {
            nextButton.setEnabled(false);
        }
    }

    /**
     * The tip text gets LinkMovementMethod so links in it respond to taps, and a transparent
     * highlight so a tap leaves no colored selection.
     */
    private void showInvalidTip(String tip){
        TextView tipTv = tipView.getTipTv();
        tipTv.setText(tip);
        tipTv.setMovementMethod(LinkMovementMethod.getInstance());
        tipTv.setHighlightColor(getResources().getColor(R.color.transparent));
        tipView.show(RegisterInvalidTipView.TipType.NORMAL);
    }

    /**
     * from selects the path. 0 is guarded by submitting; 1 takes the suggested name on 603; 2,
     * used by the next button, proceeds to AttribEditHelper.modifyText on 200. Other from values
     * hide the recommend layout on 200.
     */
    void submitInfo(final int from) {
        if (from == 0) {
            // 已经在加载了
            if (submitting) {
                return;
            }

            submitting = true;
        }
        // The nickname is trimmed, filtered by StringUtil.filterText, has newlines turned into
        // spaces, and is then passed through StringUtil.normalize. So "Ann\nLee " becomes the
        // normalized form of "Ann Lee", assuming filterText keeps those characters.
        String nickname = nameEdit.getText().toString().trim();
        accountInfo.nickname = StringUtil.normalize(StringUtil.filterText(nickname).replace('\n', ' '));
        // The birthday comes from the view text, which holds the picked date in year-month-day
        // form once a date has been chosen.
        accountInfo.birthday = birthdayView.getText().toString();
        accountInfo.sex = gender;
        if (accountInfo.nickname == null) {
            AccountInfo.reset();
        }

        AbstractLoginRunner.checkNickNameExists(accountInfo, new AsyncActionCallback() {
            @Override
            public void onResult(final int errCode, final Object obj) {
                // The result is handled through mainHandler and dropped if the activity is
                // finishing or destroyed, so no view is touched after that.
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (isFinishing() || isDestroyed()) {
                            return;
                        }

                        // code stays -1 when obj is null or is not valid JSON. That case, and a
                        // code other than 200, 400, 602 or 603, shows the network error.
                        int code = -1;
                        String suggestName = "";
                        if (obj != null) {
                            try {
                                JSONObject json = new JSONObject((String) obj);
                                code = json.optInt("status");
                                JSONObject data = json.optJSONObject("data");
                                if (data != null) {
                                    suggestName = data.optString("suggest_nickname");
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                        LogHelper.d("FillInfoAct", "checkNicknameIsExist result = " + errCode + " obj = " + obj + " suggestName = " + suggestName);

                        // Cleared before the status is examined, so a from-0 retry is allowed
                        // again whatever the outcome.
                        if (from == 0) {
                            submitting = false;
                        }

                        if (code == -1) {
                            hideLoading();
                            ToastUtils.showResId(FillInfoAct.this, R.string.message_for_network_error, 0);
                        } else {
                            if (code == 200) {
                                if (from == 2) {
                                    String attrib = "";
                                    // The invite code is sent only when codeEdit itself is
                                    // visible; otherwise modifyText receives an empty string.
                                    if (codeEdit.getVisibility() == View.VISIBLE) {
                                        attrib = codeEdit.getText().toString();
                                    }
                                    // This branch leaves the loading view up. Every other outcome
                                    // calls hideLoading here.
                                    AttribEditHelper.modifyText(accountInfo, attrib, new FillInfoActModifyInfoCallback(FillInfoAct.this));
                                } else {
                                    recommendNameLayout.setVisibility(View.GONE);
                                    hideLoading();
                                }
                            } else if (code == 400) {
                                hideLoading();
                                ToastUtils.showResId(FillInfoAct.this, R.string.nickname_empty, 0);
                            } else if (code == 602) {
                                hideLoading();
                                ToastUtils.showResId(FillInfoAct.this, R.string.nickname_sensitive, 0);
                            } else if (code == 603) {
                                // For from 1, a non-empty suggest_nickname replaces the typed name
                                // and the error styling is cleared. Other callers get the red
                                // name, the recommend layout and the taken-name tip, and the event
                                // is reported.
                                hideLoading();
                                if (from == 1) {
                                    if (!TextUtils.isEmpty(suggestName)) {
                                        nameEdit.setText(suggestName);
                                    }
                                    nameEdit.setTextColor(normalColor);
                                    recommendNameLayout.setVisibility(View.GONE);
                                } else {
                                    recommendNameLayout.setVisibility(View.VISIBLE);
                                    nameEdit.setTextColor(errorColor);
                                    String nameTakenTip = getString(R.string.nickname_exist_hint);
                                    showInvalidTip(nameTakenTip);
                                    if (accountInfo != null) {
                                        LoginReportUtil.reportFillInfo(4, accountInfo.loginType.valid ? 1 : 3, LoginReportUtil.getLoginTypeValue(accountInfo.loginType),
                                                2, genderChanged ? 1 : 2, avatarChanged ? 1 : 2, LoginReportUtil.getGenderType(accountInfo.sex), birthdayChanged ? 1 : 2);
                                    }
                                }
                            } else {
                                hideLoading();
                                ToastUtils.showResId(FillInfoAct.this, R.string.message_for_network_error, 0);
                            }
                        }
                    }
                });
            }
        });
    }

    public static void start(Context context, int from) {
        // A null context is ignored. The from value travels as the LOGIN_PARAM_FROM extra.
        if (context == null) {
            return;
        }
        Intent intent = BaseActivity.createIntentWithPageFrom(context, FillInfoAct.class, (byte) 0);
        intent.putExtra("LOGIN_PARAM_FROM", from);
        context.startActivity(intent);
    }

    /**
     * Reports the click first, then stamps elapsedTime, hides the keyboard and lazily creates the
     * presenter and crop parameters that onActivityResult later uses.
     */
    static void onAvatarClick(FillInfoAct act) {
        if (!Commons.checkValue(act.elapsedTime)) {
            AccountInfo info = act.accountInfo;
            if (info != null) {
                LoginReportUtil.reportFillInfo(5, info.loginType.valid ? 1 : 3, LoginReportUtil.getLoginTypeValue(act.accountInfo.loginType), 0,
                        act.genderChanged ? 1 : 2, act.avatarChanged ? 1 : 2,
                        LoginReportUtil.getGenderType(act.accountInfo.sex), act.birthdayChanged ? 1 : 2);
            }
            act.elapsedTime = System.currentTimeMillis();
            act.hideSoftInput();
            if (act.avatarPresenter == null) {
                act.avatarPresenter = new UploadAvatarPresenter(act, new FillInfoActAvatarUploadListener(act));
            }
            if (act.cropParams == null) {
                act.cropParams = new CropParams(act);
            }
            // The upload-photo dialog is used when the AB test is off and the region is enabled;
            // otherwise the change-head dialog is used. Both get empty callbacks, so neither
            // dialog's result is handled here.
            if (!ABTestUtil.isTestEnabled() && GlobalEnv.isRegionEnabled(ApplicationDelegate.getContext())) {
                DialogUtils.showUploadPhotoDialog(act, act.cropParams, new AsyncActionCallback() {
                    @Override
                    public void onResult(int result, Object data) {
                    }
                }, 1).show();
                return;
            }
            DialogUtils.showChangeHeadDialog(act, act.cropParams, new AsyncActionCallback() {
                @Override
                public void onResult(int result, Object data) {
                }
            }).show();
        }
    }

    static void onGenderClick(FillInfoAct act) {
        if (!Commons.checkValue(act.elapsedTime)) {
            act.elapsedTime = System.currentTimeMillis();
            // A dialog is built and shown only when genderDialog is null.
            if (act.genderDialog == null) {
                act.genderDialog = new GenderSelectDialog(act, act.selectedGender);
                act.genderDialog.listener = new FillInfoActGenderSelectListener(act);
                act.genderDialog.setOnDismissListener(new FillInfoActGenderDialogDismissListener(act));
                GenderSelectDialog dialog = act.genderDialog;
                // A non-empty R.string.secret replaces the dialog title and the label of the
                // all-gender option.
                String secret = act.getString(R.string.secret);
                if (!TextUtils.isEmpty(secret)) {
                    dialog.title = secret;
                    if (dialog.allGenderText != null) {
                        dialog.allGenderText.setText(secret);
                    }
                }
                act.genderDialog.show();
            }
        }
    }

    static void onBirthdayClick(final FillInfoAct act) {
        if (!Commons.checkValue(act.elapsedTime)) {
            act.elapsedTime = System.currentTimeMillis();
            // birthdayChanged is set as soon as the picker opens, before any date is chosen.
            act.birthdayChanged = true;
            act.hideSoftInput();
            MyDatePickDialog dialog = new MyDatePickDialog(act, act.birthYear, act.birthMonth, act.birthDay);
            dialog.listener = new MyDatePickDialog.DatePickerListener() {
                @Override
                public void onDateSelected(String value) {
                    // Expects year, month and day separated by '-'; any other part count leaves
                    // all state unchanged. A part that is not an integer makes Integer.parseInt
                    // throw.
                    String[] d = value.split("-");
                    if (d.length == 3) {
                        int selectedYear = Integer.parseInt(d[0]);
                        int selectedMonth = Integer.parseInt(d[1]);
                        int selectedDay = Integer.parseInt(d[2]);
                        // An underage date still fills the view and the fields, but sets
                        // birthdayValid false, shows the age tip and reports an event, so onReplay
                        // disables next.
                        if (UserUtils.isAdult(selectedYear, selectedMonth, selectedDay)) {
                            act.birthdayValid = true;
                        } else {
                            act.birthdayValid = false;
                            act.showInvalidTip(act.getString(R.string.dialog_age_limit_desc));
                            BaseTracerImpl tracer = new BaseTracerImpl("kewl_brithday_caveats");
                            tracer.put("source", "1")
                                    .put("userid2", AccountManager.getInstance().getUserId())
                                    .report();
                        }

                        // %d drops leading zeros: "2000-03-07" is shown and later submitted as
                        // "2000-3-7".
                        act.birthdayText = String.format("%d-%d-%d", selectedYear, selectedMonth, selectedDay);
                        act.birthdayView.setText(act.birthdayText);
                        act.birthdayView.setTextColor(normalColor);

                        act.birthYear = selectedYear;
                        act.birthMonth = selectedMonth;
                        act.birthDay = selectedDay;

                        act.onReplay();
                    }
                }
            };
            dialog.show();
        }
    }

    /**
     * Back is consumed without calling super, so pressing back leaves this screen as it is.
     */
    @Override
    public void onBackPressed() {
    }

    /**
     * Handles NicknameExistDialog choices, dismissing and dropping nicknameExistDialog before
     * acting.
     */
    final class NicknameDialogListener implements NicknameExistDialog.OnNicknameDialogListener {
        private String defaultNickname = "";
        private boolean fromTransfer = false;

        public NicknameDialogListener(String nickname) {
            defaultNickname = nickname;
        }

        /**
         * Dismisses the dialog and returns focus to the name field so the user can type a
         * different name.
         */
        @Override
        public void onFirstLoad() {
            if (nicknameExistDialog != null && nicknameExistDialog.isShowing()) {
                nicknameExistDialog.dismiss();
                nicknameExistDialog = null;
            }
            nameEdit.requestFocus();
        }

        /**
         * Fills the name with the given info's suggestName when present, else with
         * defaultNickname, which is the empty string when the next button creates this listener.
         * When fromTransfer is set, it navigates on through LoginTransferUtil instead.
         */
        @Override
        public void onUseAllocatedNickname(AccountInfo sociaInfo) {
            if (nicknameExistDialog != null && nicknameExistDialog.isShowing()) {
                nicknameExistDialog.dismiss();
                nicknameExistDialog = null;
            }
            if (fromTransfer) {
                LoginTransferUtil.navigateAfterLogin(FillInfoAct.this);
            } else {
                if (!TextUtils.isEmpty(sociaInfo.suggestName)) {
                    nameEdit.setText(sociaInfo.suggestName);
                } else {
                    nameEdit.setText(defaultNickname);
                }
            }
        }
    }
}
