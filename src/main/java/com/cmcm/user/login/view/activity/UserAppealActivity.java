/*
 * Collects an email address, a description of at most 400 characters and, optionally, pictures for
 * an appeal against the ban described by the forbid_data extra, then posts them and hands the
 * appeal id back to the caller. onCreate reads the launch extras, maps appeal_from to appealType
 * and wires the text watchers, the validator and the picture grid. Picture results come back
 * through onActivityResult and the CropHandler callbacks into handleCroppedUri, which appends to
 * imagePaths; imagePaths and the adapter's items must be changed together. onClick checks the
 * email, encodes the pictures and sends the request, and the result code is 1 on success and -1 on
 * close or back. Each stage reports a kewl_forbidden trace with its own act value.
 */
package com.cmcm.user.login.view.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.cm.common.common.AsyncActionCallback;
import com.cm.common.http.HttpManager;
import com.cm.common.run.MainThreadHandler;
import com.cm.common.runtime.ApplicationDelegate;
import com.cm.common.util.ToastUtils;
import com.cm.kinfoc.BaseTracer;
import com.cm.kinfoc.BaseTracerImpl;
import com.cm.kinfoc.base.DualTracerImpl;
import com.cmcm.cmlive.activity.BaseActivity;
import com.cmcm.letter.view.chat.BigPictureActivity;
import com.cmcm.live.utils.ServerAddressUtils;
import com.cmcm.livesdk.R;
import com.cmcm.notification.ActivityAct;
import com.cmcm.user.account.AccountActionUtil;
import com.cmcm.user.account.UserForbidBO;
import com.cmcm.user.dialog.DialogSdkUtil;
import com.cmcm.user.login.view.adapter.AppealUploadImageAdapter;
import com.cmcm.user.login.view.ui.EmailAutoCompleteTextView;
import com.cmcm.util.UserUtils;
import com.ralviria.recordlib.service.util.LogHelper;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.hybridsquad.android.library.BitmapUtil;
import org.hybridsquad.android.library.CropHandler;
import org.hybridsquad.android.library.CropHelper;
import org.hybridsquad.android.library.CropParams;

/**
 * 输入邮箱申诉界面
 */
public class UserAppealActivity extends BaseActivity implements View.OnClickListener, CropHandler {

    private EmailAutoCompleteTextView emailInput; // 邮箱输入框
    private EditText appealDescInput; // 邮箱申诉描述输入框
    private TextView okButton; // 邮箱申诉提交按钮
    private ImageView closeImage; // 关闭按钮
    private TextView lengthText; // 字数显示
    ProgressBar progressBar; // 进度条
    private ScrollView  scrollView; // 滚动视图
    private TextView legalTitleView, legalContentView;
    TextView imageCountView; // 已上传图片数量
    private TextView uploadDescView; // 上传说明
    private TextView emailTitleView; // 邮箱地址标题

    /**
     * Does nothing when activity is null; otherwise opens this screen for a result under request
     * code 100, passing type as appeal_from and showImage as the switch for the upload section.
     */
    public static void start(Activity activity, UserForbidBO forbid, int type, Boolean showImage) {
        if (activity != null) {
            Intent i = new Intent(activity, UserAppealActivity.class);
            i.putExtra("appeal_from", type);
            i.putExtra("forbid_data", forbid);
            i.putExtra("show_image", showImage);
            activity.startActivityForResult(i, 100);
        }
    }

    /**
     * The same cap drives the counter colour and the trimming in descWatcher.
     */
    private int maxDescLength = 400;
    /**
     * descContent and emailContent hold the latest text the watchers saw; they stay null until the
     * first edit, and the validator counts null as empty.
     */
    private String appealDesc;
    private String descContent;
    private String emailContent;
    /**
     * Blocks a second picture-source dialog while one is open; it is cleared only when that
     * dialog's callback fires.
     */
    Boolean dialogShowing = false;
    /**
     * Becomes true only after the user answers the upload tips dialog with result 1, and stays
     * true for this activity instance; until then tapping add shows the tips instead of the
     * picker.
     */
    boolean imageAllowed = false;
    private String appealEmail;
    /**
     * Picture URIs as strings, in the order added and without duplicates; these are what onClick
     * encodes and uploads, so deletes must remove from here as well as from the adapter.
     */
    private List<String> imagePaths = new ArrayList();
    private int appealFrom;
    private boolean showImage = false;
    /**
     * Derived from appealFrom in onCreate and sent both with the request and in every trace.
     */
    int appealType = 0;

    /**
     * Keeps descContent current, refreshes the submit button, updates the counter and cuts text
     * beyond maxDescLength.
     */
    private TextWatcher descWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            descContent = s.toString();
            validator.updateSubmitState();
            int len = s.length();
            // Below the cap the counter shows the real length in dark grey; at or above it, it
            // shows 400 in red, so 400 characters already turn it red.
            if (len < maxDescLength) {
                lengthText.setTextColor(Color.parseColor("#FF333333"));
                lengthText.setText(String.valueOf(len));
            } else {
                lengthText.setTextColor(Color.parseColor("#FFFF0000"));
                lengthText.setText(maxDescLength + "");
            }

            int overflow = s.length() - maxDescLength;
            // Text longer than 400 means the last edit overflowed the limit, so the excess is
            // removed from the end of the inserted characters. setText runs this watcher again,
            // and on that pass the text is within the limit, so the recursion stops.
            if (overflow > 0) {
                // Example: 10 characters pasted at offset 395 into 395 characters give length 405
                // and overflow 5, so insertEnd is 405 and removeStart is max(395, 400) = 400,
                // keeping the first 5 pasted characters; Math.max keeps the cut inside the
                // inserted range.
                int insertEnd = start + count;
                int removeStart = Math.max(start, insertEnd - overflow);
                Editable editable = appealDescInput.getText();
                editable.delete(removeStart, insertEnd);
                appealDescInput.setText(editable);
                // setText installs a new Editable, so the text is read again before placing the
                // cursor at the cut point, clamped to the new length.
                editable = appealDescInput.getText();
                appealDescInput.setSelection(Math.min(removeStart, editable.length()));
            }
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    /**
     * Keeps emailContent current and refreshes the submit button; the email format is checked only
     * on submit.
     */
    private TextWatcher emailWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            emailContent = s.toString();
            validator.updateSubmitState();
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(1);
        setContentView(R.layout.dialog_user_appeal);

        this.cropParams = new CropParams(ApplicationDelegate.getContext());

        Intent intent = getIntent();
        this.appealFrom = intent.getIntExtra("appeal_from", 0);
        this.forbidData = (UserForbidBO) intent.getParcelableExtra("forbid_data");
        this.showImage = intent.getBooleanExtra("show_image", false);
        // appeal_from 2 gives appealType 2, 1 gives 3, and anything else, including a missing
        // extra read as 0, gives 1.
        if (appealFrom == 2) {
            appealType = 2;
        } else if (appealFrom == 1) {
            appealType = 3;
        } else {
            appealType = 1;
        }

        emailInput = findViewById(R.id.edit_email_account_input);
        emailInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        appealDescInput = findViewById(R.id.edit_user_appeal_dis);
        okButton = findViewById(R.id.appeal_ok_button);
        lengthText = findViewById(R.id.appeal_text_length);
        progressBar = findViewById(R.id.progress);
        closeImage = findViewById(R.id.close_img);
        scrollView = findViewById(R.id.scroll_view);
        legalTitleView = findViewById(R.id.legal_title_tv);
        legalContentView = findViewById(R.id.legal_content_tv);
        emailTitleView = findViewById(R.id.appeal_email_title);
        imageCountView = findViewById(R.id.appeal_image_count);
        uploadDescView = findViewById(R.id.appeal_upload_desc);
        uploadImageRoot = findViewById(R.id.upload_image_root);
        posterListView = findViewById(R.id.appeal_poster_listview);

        // Picture slots are laid out four to a row.
        posterListView.setLayoutManager(new GridLayoutManager(this,4));
        // 来源不为 1 时隐藏法律声明
        if (appealFrom != 1) {
            legalTitleView.setVisibility(View.GONE);
            legalContentView.setVisibility(View.GONE);
        }

        // The heading reads "<email title> (<required label>)", built from two string resources.
        String emailTitle = String.format("%s (%s)", getResources().getString(R.string.appeal_dia_emailtitle), getResources()
                .getString(R.string.login_edit_profile_required));
        emailTitleView.setText(emailTitle);

        okButton.setOnClickListener(this);
        closeImage.setOnClickListener(this);
        appealDescInput.addTextChangedListener(descWatcher);
        emailInput.addTextChangedListener(emailWatcher);

        // The section's visibility is the only thing showImage changes; act 4 is reported only
        // when it is shown, and the adapter below is set up either way.
        if (showImage) {
            uploadImageRoot.setVisibility(View.VISIBLE);
            BaseTracer showTracer = new DualTracerImpl("kewl_forbidden").setPrimaryEnabled(true).setSecondaryEnabled(false)
                    .setSecondaryEnabled(true).with("uid", forbidData.getUserId());
            showTracer.put("types", appealType);
            showTracer.put("act", 4);
            showTracer.put("reasons", forbidData.duration);
            showTracer.report();
        } else {
            uploadImageRoot.setVisibility(View.GONE);
        }
        uploadAdapter = new AppealUploadImageAdapter(this, new AppealUploadImageAdapter.ItemClickListener() {
            @Override
            public void onAddClicked() {
                // The first taps only show the tips dialog and report act 5; the method returns,
                // so even after acceptance the user must tap add again to reach the picker.
                if(!imageAllowed){
                    DialogSdkUtil.createAppealUploadTipsDialog(UserAppealActivity.this, new AsyncActionCallback() {
                        @Override
                        public void onResult(int result, Object obj) {
                            // Result 1 unlocks uploads and reports act 6, result 2 reports act 7,
                            // and any other result opens the terms page.
                            if(result == 1){
                                imageAllowed = true;
                                BaseTracer tracer = new DualTracerImpl("kewl_forbidden").setPrimaryEnabled(true).setSecondaryEnabled(false)
                                        .setSecondaryEnabled(true).with("uid", forbidData.getUserId());
                                tracer.put("types", appealType);
                                tracer.put("act", 6);
                                tracer.put("reasons", forbidData.duration);
                                tracer.report();
                            }else if(result == 2){
                                BaseTracer tracer = new DualTracerImpl("kewl_forbidden").setPrimaryEnabled(true).setSecondaryEnabled(false)
                                        .setSecondaryEnabled(true).with("uid", forbidData.getUserId());
                                tracer.put("types", appealType);
                                tracer.put("act", 7);
                                tracer.put("reasons", forbidData.duration);
                                tracer.report();
                            }else{
                                ActivityAct.launchWithUrl(UserAppealActivity.this, ServerAddressUtils.getTermsUrl(), false);
                            }
                        }
                    }).show();
                    BaseTracer tracer = new DualTracerImpl("kewl_forbidden").setPrimaryEnabled(true).setSecondaryEnabled(false)
                            .setSecondaryEnabled(true).with("uid", forbidData.getUserId());
                    tracer.put("types", appealType);
                    tracer.put("act", 5);
                    tracer.put("reasons", forbidData.duration);
                    tracer.report();
                    return;
                }
                if (UserAppealActivity.this.dialogShowing) {
                    return;
                }
                UserAppealActivity.this.dialogShowing = true;
                new BaseTracerImpl("kewl_addavatar").report();

                // The picker shares cropParams with this activity; the chosen picture comes back
                // through onActivityResult and the CropHandler callbacks to handleCroppedUri, not
                // through this callback, which only clears the guard.
                DialogSdkUtil.createChangeHeadDialog(UserAppealActivity.this, cropParams, new AsyncActionCallback() {
                    @Override
                    public void onResult(int result, Object data) {
                        UserAppealActivity.this.dialogShowing = false;
                    }
                }).show();
            }

            @Override
            public void onImageClicked(final String url) {
                // Result 2 opens the picture full size and result 3 deletes it; other results are
                // ignored. data is unboxed as an Integer.
                Dialog dialog = DialogSdkUtil.createImageSelectDialog(UserAppealActivity.this, true, false, new AsyncActionCallback() {
                    @Override
                    public void onResult(int result, Object data) {
                        int idata = (Integer) data;
                        switch (idata) {
                            case 2: {
                                BigPictureActivity.start(UserAppealActivity.this, url);
                            }
                            break;
                            case 3: {
                                if (!TextUtils.isEmpty(url)) {
                                    AppealUploadImageAdapter adapter = uploadAdapter;
                                    // adapter.items mixes URI strings with the Integer 2
                                    // placeholder; the URI is removed from both the adapter and
                                    // imagePaths so the upload list matches the grid.
                                    if (adapter.items.contains(url)) {
                                        adapter.items.remove(url);
                                        imagePaths.remove(url);
                                        // 删除后补回占位项 2
                                        if (adapter.items.size() == 2 && !adapter.items.contains(2)) {
                                            adapter.items.add(Integer.valueOf(2));
                                        }
                                        adapter.notifyDataSetChanged();
                                    }
                                    // An item count of 3 is shown as 3, any other count n as n -
                                    // 1; for example 2 items show 1.
                                    int num = uploadAdapter.getItemCount() != 3 ? uploadAdapter.getItemCount() - 1 : 3;
                                    imageCountView.setText(String.valueOf(num));
                                }
                            }
                            break;
                        }
                    }
                });
                if (dialog != null) {
                    dialog.show();
                }
            }
        });
        // After clear and adding an empty list the items are empty, so the size check always
        // passes here and the grid starts with one placeholder.
        AppealUploadImageAdapter adapter = uploadAdapter;
        // 清空列表，不足 3 项时追加占位项 2
        adapter.items.clear();
        adapter.items.addAll(new ArrayList());
        if (adapter.items.size() < 3) {
            adapter.items.add(Integer.valueOf(2));
        }
        adapter.notifyDataSetChanged();
        posterListView.setAdapter(uploadAdapter);
        // Act 3 is reported on every open of the screen.
        BaseTracer tracer = new DualTracerImpl("kewl_forbidden").setPrimaryEnabled(true).setSecondaryEnabled(false)
                .setSecondaryEnabled(true).with("uid", forbidData.getUserId());
        tracer.put("types", appealType);
        tracer.put("act", 3);
        tracer.put("reasons", forbidData.duration);
        tracer.report();
    }

    @Override
    public void onBackPressed() {
        // -1 is the value of Activity.RESULT_OK, sent with no data; a successful submit uses 1
        // instead.
        setResult(-1, null);
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.appeal_ok_button) { // 确认提交
            // 申诉邮箱
            appealEmail = emailInput.getText().toString();
            // A bad address stops here with a toast, before any encoding or the progress bar.
            if (!UserUtils.isValidEmail(appealEmail)) {
                ToastUtils.showResId(ApplicationDelegate.getContext(), R.string.account_password_layout_error_account, Toast.LENGTH_SHORT);
                return;
            }
            List<byte[]> imagesbyte = new ArrayList();
            if (imagePaths != null && imagePaths.size() > 0) {
                // Each URI goes to BitmapUtil.a; a non-null Bitmap is JPEG-encoded at quality 100
                // and a null one becomes an empty array, so imagesbyte keeps one entry per path in
                // the same order.
                for (int i = 0; i < imagePaths.size(); i++) {
                    String uri = imagePaths.get(i);
                    Bitmap imageBitmap = BitmapUtil.a(ApplicationDelegate.getContext(), Uri.parse(uri));
                    byte[] dataByte;
                    if (imageBitmap == null) {
                        dataByte = new byte[0];
                    } else {
                        ByteArrayOutputStream os = new ByteArrayOutputStream();
                        imageBitmap.compress(Bitmap.CompressFormat.JPEG, 100, os);
                        dataByte = os.toByteArray();
                    }
                    imagesbyte.add(dataByte);
                }
            }
            // The progress bar stays visible until the request callback hides it.
            progressBar.setVisibility(View.VISIBLE);

            appealDesc = appealDescInput.getText().toString();
            appealEmail = emailInput.getText().toString();
            AccountActionUtil.PostUserAppealInfo requestor = new AccountActionUtil.PostUserAppealInfo(new AsyncActionCallback() {
                @Override
                public void onResult(final int result, final Object obj) {
                    // The callback is posted to the main thread because it changes views and may
                    // finish the activity.
                    MainThreadHandler.post(new Runnable() {
                        public void run() {
                            progressBar.setVisibility(View.GONE);
                            // Any result other than 1, or a null payload, shows an error toast and
                            // leaves the screen open so the user can submit again.
                            if (result != 1 || obj == null) {
                                ToastUtils.showResId(ApplicationDelegate.getContext(), R.string.err_feedback_msg, Toast.LENGTH_SHORT);
                            } else {
                                // On success the caller receives result code 1 with the new appeal
                                // id and the ban reason from forbidData.
                                AccountActionUtil.UserAppealBo appealBo = (AccountActionUtil.UserAppealBo) obj;
                                Intent i = new Intent();
                                i.putExtra("appeal_id", appealBo.appealId);
                                i.putExtra("forbid_reason", forbidData.reason);
                                setResult(1, i);
                                finish();
                            }
                        }
                    });
                }
            }, appealEmail, appealDesc, forbidData.reason, forbidData.getUserId(), appealType, imagesbyte);
            HttpManager.getInstance().send(requestor);
            // Act 8 is reported as soon as the request is sent, whatever its outcome.
            BaseTracer tracer = new DualTracerImpl("kewl_forbidden").setPrimaryEnabled(true).setSecondaryEnabled(false)
                    .setSecondaryEnabled(true).with("uid", forbidData.getUserId());
            tracer.put("types", appealType);
            tracer.put("act", 8);
            tracer.put("reasons", forbidData.duration);
            tracer.report();

        } else if (id == R.id.close_img) {
            setResult(-1, null);
            finish();
        }
    }

    /**
     * Every exit, whether by close, success or back, plays the appeal hide animation.
     */
    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(0, R.anim.act_appeal_hide);
    }

    /**
     * The URI is handled only when the l flag of cropParams is false; b(Uri) below handles it
     * unconditionally.
     */
    @Override
    public final void a(Uri uri) {
        if (!this.cropParams.l) {
            handleCroppedUri(uri);
        }
    }

    @Override
    public final void b(Uri uri) {
        handleCroppedUri(uri);
    }

    /**
     * Records a returned picture: the string is added to imagePaths only if new, is always passed
     * to the adapter, and the counter is recomputed with the same rule as on delete. A null URI
     * only clears the loading state.
     */
    private void handleCroppedUri(Uri uri) {
        showLoading();
        if (uri != null) {
            if (! (imagePaths.contains(uri.toString()))) {
                imagePaths.add(uri.toString());
            }
            this.uploadAdapter.addImage(uri.toString());
            hideLoading();
            int num = uploadAdapter.getItemCount() != 3 ? uploadAdapter.getItemCount() - 1 : 3;
            imageCountView.setText(String.valueOf(num));
        } else {
            hideLoading();
        }
    }
    UserForbidBO forbidData;
    private ConstraintLayout uploadImageRoot;
    private RecyclerView posterListView;
    AppealUploadImageAdapter uploadAdapter;
    CropParams cropParams;

    /**
     * Shows a long toast saying the crop was canceled; nothing else changes.
     */
    @Override
    public final void b() {
        ToastUtils.show(ApplicationDelegate.getContext(), "Crop canceled!", Toast.LENGTH_LONG);
    }

    /**
     * Shows a long toast with the failure message appended.
     */
    @Override
    public final void a(String message) {
        ToastUtils.show(ApplicationDelegate.getContext(), "Crop failed: " + message, Toast.LENGTH_LONG);
    }

    /**
     * Launches the given intent under request code 127, one of the codes onActivityResult hands
     * back to CropHelper.
     */
    @Override
    public final void a(Intent intent) {
        startActivityForResult(intent, 127);
    }

    /**
     * Returns the single CropParams created in onCreate, the same one the picture-source dialog
     * receives.
     */
    @Override
    public final CropParams c() {
        return this.cropParams;
    }

    /**
     * On a finger-down outside the focused EditText the soft keyboard is hidden; the bounds test
     * is strict, so a touch exactly on an edge also hides it.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            boolean needHidden;
            View v = getCurrentFocus();
            // With no focused EditText there is nothing to hide, so needHidden stays false and v
            // is never dereferenced below.
            if (v != null && v instanceof EditText ) {
                int[] l = {0, 0};
                v.getLocationInWindow(l);
                int left = l[0],
                        top = l[1],
                        bottom = top + v.getHeight(),
                        right = left + v.getWidth();
                if (ev.getX() > left && ev.getX() < right
                        && ev.getY() > top && ev.getY() < bottom) {
                    // 点击的是输入框区域，保留点击EditText的事件
                    needHidden = false;
                } else {
                    needHidden = true;
                }
            } else {
                needHidden = false;
            }

            if (needHidden) {
                InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
                if (inputMethodManager != null) {
                    inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
                }
            }
            // Down events are always passed on normally after the keyboard check, so taps still
            // reach their targets.
            return super.dispatchTouchEvent(ev);
        }
        // 必不可少，否则所有的组件都不会有TouchEvent了
        if (getWindow().superDispatchTouchEvent(ev)) {
            return true;
        }
        return onTouchEvent(ev);
    }
    /**
     * Only RESULT_OK results are handled; request codes 127, 128 and 129 are passed to
     * CropHelper.a with this activity as the handler, and any other code is ignored.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        LogHelper.d("UserAppealActivity", "onActivityResult requestCode=" + requestCode + " resultCode=" + resultCode);

        if (resultCode == RESULT_OK) {
            if (requestCode == 128) {
                CropHelper.a(this, requestCode, resultCode, data);
            }
            if (requestCode == 127) {
                CropHelper.a(this, requestCode, resultCode, data);
            }
            if (requestCode == 129) {
                CropHelper.a(this, requestCode, resultCode, data);
            }
        }
    }
    /**
     * The single callback both text watchers use to recompute the submit button state.
     */
    interface ValidationListener {
        void updateSubmitState();
    }
    private ValidationListener validator = new ValidationListener() {
        @Override
        public void updateSubmitState() {
            // The button is enabled only when both texts are non-null and non-empty; whitespace
            // counts as content here.
            if (descContent != null && emailContent != null && descContent.length() > 0 && emailContent.length() > 0) {
                okButton.setEnabled(true);
            } else {
                okButton.setEnabled(false);
            }
        }
    };
}
