/*
 * Runs an application screen for one of two anchor designations, chosen by the int field from: 1
 * for the talent flow and 2 for the verification flow. onCreate reads from out of the launch
 * intent, sets the title and sends an ApplyStatusMsg. showApplyStatus takes a status result and
 * either shows a hint dialog that leaves the screen or reveals and prefills the form. The submit
 * path is isApplyInfoComplete then submitApply, and handleApplyResult turns the reply code into a
 * dialog or toast. A recorded video arrives as a VidInfo EventBus event and is shown and uploaded
 * by showTalentVideo; a cropped image arrives through handleCropUri.
 */
package com.cmcm.user.anchor.level;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.cm.common.http.HttpManager;
import com.cmcm.BloodEyeApplication;
import com.cmcm.GlobalEnv;
import com.cmcm.cmlive.activity.BaseActivity;
import com.cmcm.live.utils.CommonConflict;
import com.cmcm.live.utils.Commons;
import com.cmcm.live.utils.DimenUtils;
import com.cmcm.shortvideo.presenter.VidInfo;
import com.cmcm.user.account.AccountManager;
import com.cmcm.user.account.social.presenter.util.SocialConst;
import com.cmcm.user.account.social.view.BO.SnsAccountBO;
import com.cmcm.view.RoundRectImageView;
import com.ixvatra.security.util.MemoryDialog;
import com.live.royal.R;

import de.greenrobot.event.EventBus;

import java.util.List;

import org.hybridsquad.android.library.BitmapUtil;

/**
 * The static helpers take the activity as an explicit argument, so code outside the class can
 * drive the screen through them.
 */
public class AnchorApplyAct extends ApplyBaseAct {
    String talentVideoUrl = "";
    /**
     * Holds the cropped image URI as a string after handleCropUri runs, and is reset to "" when
     * the image is removed.
     */
    String captureUrl = "";
    /**
     * Value 1 selects the talent flow and 2 the verification flow. It defaults to 1, is
     * overwritten by loadPageFrom and is saved and restored under "PARAM_FROM".
     */
    int from = 1;
    /**
     * Set by showApplyStatus from the status result and then read to prefill the name and contact
     * fields.
     */
    ApplyBO applyBO;

    /**
     * Lets code outside the class run the private uploadVideo again for a given VidInfo.
     */
    static void retryVideoUpload(AnchorApplyAct act, VidInfo info) {
        act.uploadVideo(info);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_talent_apply);
        // loadPageFrom must run before from is copied; otherwise the local copy would hold the
        // default 1 instead of the intent extra.
        loadPageFrom();
        final int from = this.from;
        ImageView ivBack = (ImageView) findViewById(R.id.iv_back);
        ivBack.setOnClickListener(new AnchorApplyActBackClickListener(this));

        TextView tvTitle = (TextView) findViewById(R.id.iv_title);
        // Any value other than 1 or 2 leaves the title text that the layout provides.
        if (from == 1) {
            tvTitle.setText(R.string.apply_talent);
        } else if (from == 2) {
            tvTitle.setText(R.string.apply_verify);
        }
        // The status request is sent only when ensureNetwork returns true; without a network,
        // neither the loading indicator nor the request is started.
        if (ensureNetwork()) {
            showLoading();
            ApplyStatusMsg applyStatusMsg = new ApplyStatusMsg(new AnchorApplyActApplyStatusCallback(this));
            HttpManager.getInstance().send(applyStatusMsg);
        }

        // Registration lets onEventMainThread receive VidInfo events; onDestroy unregisters, so
        // each registration is paired.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }


    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        if (savedInstanceState != null) {
            // Android calls this after onCreate, so the title and status request in onCreate have
            // already used the intent value; only later reads of from see the restored one.
            from = savedInstanceState.getInt("PARAM_FROM");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (outState != null) {
            outState.putInt("PARAM_FROM", from);
        }
    }

    @Override
    public final boolean loadPageFrom() {
        Intent starter = getIntent();
        if (starter != null) {
            // A missing extra yields 1, the talent flow.
            from = starter.getIntExtra("PARAM_FROM", 1);
        }
        return super.loadPageFrom();
    }

    /**
     * The body is posted to mainHandler, so it runs on a later pass of the main loop. Only a
     * non-null VidInfo whose uploadType is 6 is shown and uploaded; all others are ignored.
     */
    public void onEventMainThread(final VidInfo vidInfo) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (vidInfo == null) {
                    return;
                }
                if (vidInfo.uploadType != 6) {
                    return;
                }
                AnchorApplyAct.showTalentVideo(AnchorApplyAct.this, vidInfo);
            }
        });
    }

    /**
     * A null VidInfo does nothing. Otherwise loading is shown first, and the listener receives the
     * activity, the VidInfo and the retry icon view.
     */
    private void uploadVideo(final VidInfo vidInfo) {
        if (vidInfo == null) {
            return;
        }
        showLoading();
        final ImageView ivRetryTalentVideo = (ImageView) findViewById(R.id.iv_retry_talent_video);
        vidInfo.upload(new AnchorApplyActVideoUploadListener(this, vidInfo, ivRetryTalentVideo));
    }

    /**
     * The work is posted to mainHandler because it changes views. It decodes the cropped image
     * into the capture view, records the URI in captureUrl and arms a close button that undoes
     * both.
     */
    @Override
    protected final void handleCropUri(final Uri tempCropImageUri) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                Bitmap bitmap = BitmapUtil.a(BloodEyeApplication.getInstance(), tempCropImageUri);
                final RoundRectImageView ivCapture = (RoundRectImageView) findViewById(R.id.iv_capture);
                ivCapture.setImageBitmap(bitmap);
                captureUrl = tempCropImageUri.toString();


                final ImageView ivCaptureClose = (ImageView) findViewById(R.id.iv_capture_close);
                ivCaptureClose.setVisibility(View.VISIBLE);
                ivCaptureClose.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A click is ignored while Commons.checkValue accepts the stored
                        // elapsedTime; each click that is handled stores the current time there.
                        if (Commons.checkValue(elapsedTime)) {
                            return;
                        }
                        elapsedTime = System.currentTimeMillis();
                        ivCaptureClose.setVisibility(View.GONE);
                        // Restores the add icon and empties captureUrl, so a removed image no
                        // longer counts as captured.
                        ivCapture.setImageResource(R.drawable.ic_add);
                        captureUrl = "";
                    }
                });

            }
        });
    }

    /**
     * Reads the server status for the current flow (t_status for 1, v_status for 2) and maps it to
     * a local code that selects the hint text. For example, from 1 with t_status "1" gives
     * statusInt 2, which shows the processing text.
     */
    private void showStatusDialog(int from, final ApplyStatusMsg.Result result) {
        if (result == null) {
            return;
        }
        if (result.applyInfo == null) {
            return;
        }
        String status = "-1";
        ApplyBO bo = result.applyInfo;
        if (from == 1) {
            status = bo.access_t_status("-1", 1);
        } else if (from == 2) {
            status = bo.access_v_status("-1", 1);
        }
        // "-1" is both the default for a missing value and the result for a from other than 1 or
        // 2; either case shows no dialog.
        if (TextUtils.equals(status, "-1")) {
            return;
        }
        final int statusInt;
        // Mapping: "0" to 0, "1" to 2, "2" to 3, "3" to 1, and any other string to -1.
        switch (status) {
            case "0":
                statusInt = 0;
                break;
            case "1":
                statusInt = 2;
                break;
            case "2":
                statusInt = 3;
                break;
            case "3":
                statusInt = 1;
                break;
            default:
                statusInt = -1;
        }

        // With statusInt -1, or with case 3 and a from other than 1 or 2, hintStr stays "" and the
        // dialog still shows with empty text.
        String hintStr = "";
        switch (statusInt) {
            // Case 0 falls through to case 1, so server statuses "0" and "3" both show the low
            // level text.
            case 0:
                //低等级提示
            case 1:
                hintStr = getString(R.string.low_level);
                break;
            case 2:
                //处理中
                hintStr = getString(R.string.processing);
                break;
            // Case 3 falls into the empty default, so it ends the switch without changing hintStr.
            case 3://已经是认证用户
                if (from == 1) {
                    hintStr = getString(R.string.talent_already);
                } else if (from == 2) {
                    hintStr = getString(R.string.verified_already);
                }
            default:
        }

        // However the dialog closes, the dismiss listener calls onBackPressed, so this path always
        // leaves the screen.
        HintDialog hintDialog = new HintDialog(this, hintStr);
        hintDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                onBackPressed();
            }
        });
        hintDialog.show();
    }

    /**
     * Builds the intent with page-from byte 0 and stores type under "PARAM_FROM", which
     * loadPageFrom reads back.
     */
    public static void start(Context context, int type) {
        Intent intent = BaseActivity.createIntentWithPageFrom(context, AnchorApplyAct.class, (byte) 0);
        intent.putExtra("PARAM_FROM", type);
        context.startActivity(intent);
    }

    // Checks that the stored application data is complete before submitting
    static boolean isApplyInfoComplete(AnchorApplyAct act, int from, ApplyBO bo) {
        // A null bo fails without a toast.
        if (bo == null) {
            return false;
        }
        // These three reads are made, but their results are not used.
        bo.access_tuid("", 1);
        String fullName = bo.access_full_name("", 1);
        String email = bo.access_email("", 1);
        String phone = bo.access_phone("", 1);
        String address = bo.access_address("", 1);
        bo.access_remark("", 1);
        bo.access_t_video_url("", 1);
        String socialPic = bo.access_social_pic("", 1);
        boolean hasName = !TextUtils.isEmpty(fullName);
        // An email only needs to be non-empty and contain "@"; for example, "a@" passes.
        boolean hasEmail = !TextUtils.isEmpty(email) && email.contains("@");
        boolean hasPhone = !TextUtils.isEmpty(phone);
        boolean hasAddress = !TextUtils.isEmpty(address);
        boolean hasSocialPic = !TextUtils.isEmpty(socialPic);
        // snsList comes from the base class.
        List<SnsAccountBO> snsAccounts = act.snsList;
        // at least one social account other than phone or email is needed
        boolean hasSns = false;
        // An account counts only if it is not phone or email and its status is "1". A null snsName
        // or bindStatus would throw here.
        if (snsAccounts != null && snsAccounts.size() != 0) {
            for (int index = 0; index < snsAccounts.size(); index++) {
                SnsAccountBO account = snsAccounts.get(index);
                if (!account.snsName.equals(SocialConst.SnsName.Phone.displayName)
                        && !account.snsName.equals(SocialConst.SnsName.Email.displayName)
                        && account.bindStatus.equals("1")) {
                    hasSns = true;
                    break;
                }
            }
        }
        // The checks run in a fixed order and stop at the first failure, so only one toast
        // appears. For example, a missing name and a missing email produce only the name message.
        if (!hasName) {
            showToastRes(R.string.enter_valid_full_name);
            return false;
        }
        if (!hasEmail) {
            showToastRes(R.string.enter_valid_email);
            return false;
        }
        if (!hasPhone) {
            showToastRes(R.string.enter_valid_phone);
            return false;
        }
        if (!hasAddress) {
            showToastRes(R.string.enter_valid_mail_address);
            return false;
        }
        if (!hasSns) {
            showToastRes(R.string.enter_valid_sns);
            return false;
        }
        // The social picture is required only in the verification flow.
        if (from == 2 && !hasSocialPic) {
            showToastRes(R.string.enter_valid_capture);
            return false;
        }
        return true;
    }

    // Sends the application to the server
    static void submitApply(AnchorApplyAct act, int from, ApplyBO bo) {
        // A null bo or a missing network sends nothing and shows no message. apply_type is set to
        // "t" or "v"; for any other from, bo is sent with its existing apply_type.
        if (bo != null && act.ensureNetwork()) {
            act.showLoading();
            if (from == 1) {
                bo.access_apply_type("t", 2);
            } else if (from == 2) {
                bo.access_apply_type("v", 2);
            }
            AnchorApplyMsg anchorApplyMsg = new AnchorApplyMsg(bo, new AnchorApplyActSubmitCallback(act));
            HttpManager.getInstance().send(anchorApplyMsg);
        }
    }

    // Shows the application form or the status hint for the loaded application state
    static void showApplyStatus(AnchorApplyAct act, int from, ApplyStatusMsg.Result result) {
        // A null result or null applyInfo leaves both the form and the hint layouts in their
        // current state.
        if (result == null) {
            return;
        }
        ApplyBO applyInfo = result.applyInfo;
        if (applyInfo == null) {
            return;
        }
        // applyBO is stored before the status checks, so it is set even when a hint is shown
        // instead of the form.
        act.applyBO = applyInfo;
        View fillInfo = act.findViewById(R.id.layout_fill_info);
        View statusHint = act.findViewById(R.id.layout_status_hint);
        // In debug builds getInnerJSONObject is called and its result is discarded.
        if (CommonConflict.DEBUG) {
            applyInfo.getInnerJSONObject();
        }
        // The level compared below is the current account's createTime cast to int.
        int userLevel = (int) AccountManager.getInstance().getCurrentAccount().createTime;
        String status;
        int levelLimit;
        if (from == 1) {
            status = applyInfo.access_t_status("-1", 1);
            // The level limit is parsed from a string that defaults to "0"; a non-numeric value
            // makes Integer.parseInt throw NumberFormatException.
            levelLimit = Integer.parseInt(applyInfo.access_talent_anchor_level("0", 1));
        } else if (from == 2) {
            status = applyInfo.access_v_status("-1", 1);
            levelLimit = Integer.parseInt(applyInfo.access_verified_anchor_level("0", 1));
        } else {
            status = "-1";
            levelLimit = 0;
        }
        if (TextUtils.equals(status, "-1")) {
            return;
        }
        // Only statuses "0" and "3" can open the form. For example, "1" shows the hint layout and
        // the processing dialog, and "2" shows the already-approved text.
        if (!TextUtils.equals(status, "0") && !TextUtils.equals(status, "3")) {
            statusHint.setVisibility(View.VISIBLE);
            act.showStatusDialog(from, result);
            return;
        }
        // With status "0" or "3" but a level below the limit, for example 10 against 15, the hint
        // is shown; both statuses map to the low level text in showStatusDialog.
        if (userLevel < levelLimit) {
            statusHint.setVisibility(View.VISIBLE);
            act.showStatusDialog(from, result);
            return;
        }
        fillInfo.setVisibility(View.VISIBLE);
        ApplyInfoView applyInfoView = (ApplyInfoView) act.findViewById(R.id.view_apply_info);
        ApplyContactView applyContactView = (ApplyContactView) act.findViewById(R.id.view_apply_contact);
        TextView tvHint = (TextView) act.findViewById(R.id.tv_hint);
        // The layout is chosen from act.from, not from the from argument.
        int pageFrom = act.from;
        // The talent flow shows the video and additional-info sections; the verification flow
        // shows the capture section. Each uses a US-specific hint when the ISO country code is the
        // United States.
        if (pageFrom == 1) {
            tvHint.setText(GlobalEnv.isUnitedStates(GlobalEnv.getIsoCountryCode()) ? R.string.talent_hint_for_us
                    : R.string.talent_hint);
            act.findViewById(R.id.layout_video).setVisibility(View.VISIBLE);
            ((RoundRectImageView) act.findViewById(R.id.iv_talent_video))
                    .setOnClickListener(new AnchorApplyActRecordVideoClickListener(act));
            act.findViewById(R.id.layout_additional_info).setVisibility(View.VISIBLE);
        } else if (pageFrom == 2) {
            tvHint.setText(GlobalEnv.isUnitedStates(GlobalEnv.getIsoCountryCode()) ? R.string.verify_hint_for_us
                    : R.string.verify_hint);
            act.findViewById(R.id.layout_capture).setVisibility(View.VISIBLE);
            ((RoundRectImageView) act.findViewById(R.id.iv_capture))
                    .setOnClickListener(new AnchorApplyActCaptureClickListener(act));
        }
        TextView tvSnsHint = (TextView) act.findViewById(R.id.tv_sns_hint);
        String snsHint = tvSnsHint.getText().toString();
        // Strips at most one leading "(" and one trailing ")"; for example, "(a, b)" becomes "a,
        // b".
        if (snsHint.startsWith("(") && snsHint.length() > 0) {
            snsHint = snsHint.substring(1);
        }
        if (snsHint.endsWith(")") && snsHint.length() > 0) {
            snsHint = snsHint.substring(0, snsHint.length() - 1);
        }
        tvSnsHint.setText(snsHint);
        if (act.applyBO != null) {
            String fullName = act.applyBO.access_full_name("", 1);
            String phone = act.applyBO.access_phone("", 1);
            String email = act.applyBO.access_email("", 1);
            String address = act.applyBO.access_address("", 1);
            // A known name is written in and locked. The contact fields are always filled, but
            // they are hidden and locked only when phone, email and address are all non-empty.
            if (!TextUtils.isEmpty(fullName)) {
                EditText etName = applyInfoView.getNameEdit();
                etName.setText(fullName);
                etName.setEnabled(false);
                etName.setFocusable(false);
            }
            applyContactView.getPhoneEdit().setText(phone);
            applyContactView.getEmailEdit().setText(email);
            applyContactView.getAddressEdit().setText(address);
            if (!TextUtils.isEmpty(phone) && !TextUtils.isEmpty(email) && !TextUtils.isEmpty(address)) {
                applyContactView.setVisibility(View.GONE);
                applyContactView.getPhoneEdit().setEnabled(false);
                applyContactView.getPhoneEdit().setFocusable(false);
                applyContactView.getEmailEdit().setEnabled(false);
                applyContactView.getEmailEdit().setFocusable(false);
                applyContactView.getAddressEdit().setEnabled(false);
                applyContactView.getAddressEdit().setFocusable(false);
            }
        }
        EditText etAdditionalInfo = (EditText) act.findViewById(R.id.et_additional_info);
        // The hint states the 1000-character limit, and the watcher is given the same EditText it
        // watches.
        etAdditionalInfo.setHint(BloodEyeApplication.getInstance()
                .getString(R.string.bulletin_input_max_len, Integer.valueOf(1000)));
        etAdditionalInfo.addTextChangedListener(new AnchorApplyActRemarkLengthWatcher(act, etAdditionalInfo));
        // A touch outside a view hides the keyboard, except when the touch is on the views
        // registered below.
        act.hideInputOnTouchOutside = true;
        act.addNotHideSoftInputView(etAdditionalInfo);
        act.addNotHideSoftInputView(applyInfoView.getNameEdit());
        act.addNotHideSoftInputView(applyContactView.getEmailEdit());
        act.addNotHideSoftInputView(applyContactView.getPhoneEdit());
        act.addNotHideSoftInputView(applyContactView.getAddressEdit());
        ((TextView) act.findViewById(R.id.next_talent_apply))
                .setOnClickListener(new AnchorApplyActSubmitClickListener(act, applyInfoView, applyContactView, etAdditionalInfo));
        act.onClose();
    }

    // Shows the recorded talent video cover and starts its upload
    static void showTalentVideo(AnchorApplyAct act, VidInfo vidInfo) {
        // A null VidInfo does nothing. The cover image is decoded from coverPath, and the close
        // button's listener receives the retry, close and video views, which lets it undo this
        // display. The upload starts last.
        if (vidInfo != null) {
            Bitmap bitmap = BitmapFactory.decodeFile(vidInfo.coverPath);
            RoundRectImageView ivTalentVideo = (RoundRectImageView) act.findViewById(R.id.iv_talent_video);
            ivTalentVideo.setImageBitmap(bitmap);

            ImageView ivRetryTalentVideo = (ImageView) act.findViewById(R.id.iv_retry_talent_video);
            ImageView ivVideoClose = (ImageView) act.findViewById(R.id.iv_video_close);
            ivVideoClose.setVisibility(View.VISIBLE);
            ivVideoClose.setOnClickListener(
                    new AnchorApplyActDeleteVideoClickListener(act, ivRetryTalentVideo, ivVideoClose, ivTalentVideo));
            act.uploadVideo(vidInfo);
        }
    }

    // Handles the server answer to a submitted application
    static void handleApplyResult(AnchorApplyAct act, int from, AnchorApplyMsg.Result result) {
        // Reply codes: 0 shows the success dialog, 1 the low level toast, 2 the already-approved
        // toast for the current flow, and 3 a server data toast; any other code shows nothing.
        if (result == null) {
            return;
        }
        int code = result.status;
        if (code == 0) {
            SubmitSuccessDialog submitSuccessDialog = new SubmitSuccessDialog(act);
            submitSuccessDialog.setOnDismissListener(new AnchorApplyActSubmitSuccessDismissListener(act));
            submitSuccessDialog.show();
        } else if (code == 1) {
            showToastRes(R.string.low_level);
        } else if (code == 2) {
            if (from == 1) {
                showToastRes(R.string.talent_already);
            } else if (from == 2) {
                showToastRes(R.string.verified_already);
            }
        } else if (code == 3) {
            showToastRes(R.string.server_data_exception);
        }
    }

    /**
     * A titleless dialog centered on screen, 288dp wide and as tall as its content. Its got-it
     * button calls onBackPressed when the context is an Activity, apart from the dismiss listener
     * set in handleApplyResult.
     */
    static final class SubmitSuccessDialog extends MemoryDialog {
        public SubmitSuccessDialog(@NonNull final Context context) {
            super(context, R.style.PhoneEmailDialog);
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            setContentView(R.layout.dialog_commit_success);
            final Window window = this.getWindow();
            WindowManager.LayoutParams lp = window.getAttributes();
            window.setGravity(Gravity.CENTER);
            lp.x = 0;
            lp.y = 0;
            lp.width = DimenUtils.dpToPx(288.0F);
            lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            window.setAttributes(lp);
            TextView tvGotIt = (TextView) findViewById(R.id.tv_got_it);
            tvGotIt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (context instanceof Activity) {
                        ((Activity) context).onBackPressed();
                    }
                }
            });
        }
    }
    /**
     * Uses the same window layout as SubmitSuccessDialog and shows the given hint text. Its OK
     * button calls onBackPressed on an Activity context; the dismiss listener added in
     * showStatusDialog calls onBackPressed as well.
     */
    static final class HintDialog extends MemoryDialog {
        public HintDialog(@NonNull final Context context, String hint) {
            super(context, R.style.PhoneEmailDialog);
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            setContentView(R.layout.dialog_anchor_auth_hint);
            final Window window = this.getWindow();
            WindowManager.LayoutParams lp = window.getAttributes();
            window.setGravity(Gravity.CENTER);
            lp.x = 0;
            lp.y = 0;
            lp.width = DimenUtils.dpToPx(288.0F);
            lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            window.setAttributes(lp);
            ((TextView) findViewById(R.id.tv_hint)).setText(hint);
            TextView tvOk = (TextView) findViewById(R.id.tv_ok);
            tvOk.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (context instanceof Activity) {
                        ((Activity) context).onBackPressed();
                    }
                }
            });
        }
    }
}
