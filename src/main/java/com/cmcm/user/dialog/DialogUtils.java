/*
 * Builds the app's modal dialogs. Each static factory inflates a layout into a MemoryDialog or a
 * MyAlertDialog, sets the window's position and size, wires the click listeners and returns the
 * dialog. The dialogs built here are returned without being shown, so the caller must call show().
 * A choice reaches the caller through AsyncActionCallback.onResult(code, data), where the code and
 * the data tell which control was pressed. Several factories return null for a finishing activity,
 * and a few delegate to DialogSdkUtil or UploadPhotoDialog. getReportReasonType maps a localized
 * report reason back to a number.
 */
package com.cmcm.user.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cm.common.common.AsyncActionCallback;
import com.cm.common.util.ToastUtils;
import com.cm.crash.Env;
import com.cm.kinfoc.BaseTracer;
import com.cm.kinfoc.BaseTracerImpl;
import com.cmcm.BloodEyeApplication;
import com.cmcm.cmlive.activity.BaseActivity;
import com.cmcm.live.utils.Commons;
import com.cmcm.live.utils.DimenUtils;
import com.cmcm.user.LevelActivity;
import com.cmcm.user.account.AccountManager;
import com.cmcm.user.login.presenter.util.LoginReportUtil;
import com.cmcm.user.login.view.ui.RegisterBottomButton;
import com.cmcm.util.CloudConfigDefine;
import com.cmcm.util.PermissionUtil;
import com.cmcm.view.PressAlphaImageView;
import com.ixvatra.security.util.MemoryDialog;
import com.ixvatra.security.util.MyAlertDialog;
import com.live.royal.R;

import java.util.List;

import org.hybridsquad.android.library.CompressImageUtils;
import org.hybridsquad.android.library.CropHelper;
import org.hybridsquad.android.library.CropParams;

/**
 * Has no fields. Each dialog built in this class is a fresh instance whose listeners capture only
 * that call's arguments, so nothing carries over from one call to the next.
 */
public class DialogUtils {

    /**
     * 登录失败提示
     */
    public static Dialog showLoginFailedDialog(Activity activity, String failMsg) {
        // The builder gets the Activity the dialog belongs to. The message view is inflated with a
        // null parent because the builder, not a parent layout, hosts it through setView.
        MyAlertDialog.Builder dialog = new MyAlertDialog.Builder(activity);
        View rootView = View.inflate(activity, R.layout.dialog_login_failed, null);
        dialog.setView(rootView);
        // The listener body is empty, so pressing OK runs no code of this class. Whatever the
        // button does beyond that comes from MyAlertDialog itself.
        dialog.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        // failMsg is shown as given. A null value leaves the text empty, because TextView.setText
        // treats null as an empty string.
        TextView text = (TextView) rootView.findViewById(R.id.id_text);
        text.setText(failMsg);
        // create() builds the dialog without showing it, which leaves the timing of show() to the
        // caller.
        return dialog.create();
    }

    /**
     * 升级弹窗
     */
    public static Dialog showAppUpdateDialog(final Activity activity) {
        MyAlertDialog.Builder dialog = new MyAlertDialog.Builder(activity);
        dialog.setView(View.inflate(activity, R.layout.dialog_app_update, null));
        // One click does two things in order. It stores the package name of the given activity
        // through Commons.saveSdkString, then reports event kewl_30011 with kid 2.
        dialog.setPositiveButton(R.string.app_update, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                Commons.saveSdkString(BloodEyeApplication.getInstance(), Env.getPackageName(activity));
                BaseTracer tracer = new BaseTracerImpl("kewl_30011");
                tracer.put("kid", 2);
                tracer.report();
            }
        });
        return dialog.create();
    }

    /**
     * 选择拍照或者本地照片
     */
    public static Dialog showChangeHeadDialog(final Activity activity, final CropParams param, final AsyncActionCallback callback) {
        // Bottom sheet offering camera or gallery for a new head image. The callback is called
        // from the dismiss listener, not from the buttons, so every way the dialog closes reports
        // through that one path.
        final Dialog dialog = new MemoryDialog(activity, R.style.PhoneEmailDialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_change_head);

        // Anchors the window to the bottom edge with zero offset, at full width, with a height
        // that follows the content. The attributes object is edited and then written back with
        // setAttributes, and that write is what applies the changes.
        Window window = dialog.getWindow();
        WindowManager.LayoutParams wl = window.getAttributes();
        window.setGravity(Gravity.BOTTOM);
        wl.x = 0;
        wl.y = 0;
        wl.width = ViewGroup.LayoutParams.MATCH_PARENT;
        wl.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        window.setAttributes(wl);
        // paramObject starts with source 3 and is shared by the dismiss listener and the three
        // button listeners. A button that changes source before dismissing decides what the
        // callback receives. Closing by back or an outside touch leaves 3.
        final DialogSdkUtil.ParamObject paramObject = new DialogSdkUtil.ParamObject();
        paramObject.source = 3;

        // Runs on every dismissal, so the callback always gets code 1 and the shared paramObject.
        // callback is used without a null check here, so it must be non-null.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface dialog) {
                callback.onResult(1, paramObject);
            }
        });

        dialog.findViewById(R.id.id_take_photo).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // These assignments must come before CropHelper.b(param) below, because that call
                // reads param after they are made.
                param.b = CropHelper.a();
                param.k = true;
                param.l = CompressImageUtils.a();
                // Setting source to 1 before the dismiss at the end of this handler makes the
                // dismiss listener report 1 for the camera path.
                paramObject.source = 1;
                // The tracking event is sent only when the host activity's local class name equals
                // this exact string. Opening the dialog from any other screen reports nothing. kid
                // carries source, which is 1 at this point.
                if (activity.getLocalClassName().equals("com.cmcm.user.account.EditAttribActivity")) {
                    BaseTracer tracer = new BaseTracerImpl("kewl_headp_editor");
                    tracer.put("kid", paramObject.source);
                    // putString returns the tracer that gets the remaining field and is then
                    // reported. Later calls must go to that returned object.
                    BaseTracer uidTracer = tracer.putString("uid", AccountManager.getInstance().getUserId());
                    uidTracer.put("resource", 0);
                    uidTracer.report();
                }
                Intent intent = CropHelper.b(param);
                // A non-null intent is handed to PermissionUtil together with the camera and
                // storage permission group. When CropHelper.b returns null, nothing is launched
                // and a try-later toast is posted through the activity's handler. The dialog is
                // dismissed in both cases.
                if (intent != null) {
                    PermissionUtil.startActivityForResultWithPermissions(activity, intent, PermissionUtil.cameraStorageGroupPermissions, 128);
                } else {
                    Commons.getHandler(activity).post(new Runnable() {
                        @Override
                        public void run() {
                            ToastUtils.show(activity, activity.getString(R.string.try_later), Toast.LENGTH_SHORT);
                        }
                    });
                }
                // Dismissing last, after source and the launch are settled, makes the dismiss
                // listener see the final source value.
                dialog.dismiss();
            }
        });

        // Gallery and cancel use separate listener classes that get the same paramObject and
        // dialog. What they do to source and to dismissal is defined in those classes.
        dialog.findViewById(R.id.id_local_photo).setOnClickListener(new DialogUtilsLocalPhotoClickListener(param, paramObject, activity, dialog));

        dialog.findViewById(R.id.id_cancel).setOnClickListener(new DialogUtilsChangeHeadCancelClickListener(paramObject, activity, dialog));

        return dialog;
    }

    /**
     * 上传图片
     */
    public static Dialog showUploadPhotoDialog(final Activity activity, final CropParams param, final AsyncActionCallback callback, int albumCount) {
        // Delegates entirely to UploadPhotoDialog and passes albumCount through unchanged. There
        // is no finishing check in this factory.
        return new UploadPhotoDialog(activity, param, callback, albumCount);
    }

    /**
     * 重置密码提示弹窗
     *
     * @param isSuccess true 成功， false 失败
     */
    public static Dialog showEmailResetPasswordDialog(@NonNull final BaseActivity activity, String message,
                                                      boolean isSuccess) {
        // Returns null for a null or finishing activity, so the caller must check the result
        // before calling show().
        if (activity == null || activity.isFinishing()) {
            return null;
        }
        // With theme 0 the Dialog falls back to the context's default dialog theme. The window
        // background is then replaced with a dedicated drawable.
        final Dialog dialog = new MemoryDialog(activity, 0);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_email_reset_password);
        Window window = dialog.getWindow();
        WindowManager.LayoutParams wl = window.getAttributes();
        window.setGravity(Gravity.CENTER);
        window.setBackgroundDrawableResource(R.drawable.bg_dialog_email_reset_password);
        wl.x = 0;
        wl.y = 0;
        // Fixed box of 288 by 200, passed through DimenUtils.dpToPx and centred by the CENTER
        // gravity. Unlike the bottom sheets, the height does not follow the content.
        wl.width = DimenUtils.dpToPx(288.0F);
        wl.height = DimenUtils.dpToPx(200.0F);
        window.setAttributes(wl);

        final TextView textView = (TextView) dialog.findViewById(R.id.txt_email_reset_password_hint);
        textView.setText(message);
        ImageView imgStatus = (ImageView) dialog.findViewById(R.id.img_status);

        // isSuccess picks only the status icon. The message text is whatever the caller passed.
        if (isSuccess) {
            imgStatus.setImageResource(R.drawable.ic_success_send_email);
        } else {
            imgStatus.setImageResource(R.drawable.ic_failure_send_email);
        }

        RegisterBottomButton btn = (RegisterBottomButton) dialog.findViewById(R.id.btn_ok_reset_password_email);
        btn.setBtnText(R.string.ok);
        // OK dismisses the dialog and then finishes the hosting activity with its backward
        // transition. Confirming therefore also leaves the screen the dialog was shown on.
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                if (activity != null) {
                    activity.finishWithBackwardTransition();
                }
            }
        });
        return dialog;
    }

    /**
     * 清除消息记录弹窗
     */
    public static Dialog showClearMessageDialog(@NonNull Activity activity, final AsyncActionCallback callback) {
        // activity must be non-null, because it is used without a check. For a finishing activity
        // nothing is built and null is returned.
        if (activity.isFinishing()) {
            return null;
        }

        final Dialog dialog = new MemoryDialog(activity, R.style.PhoneEmailDialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_msg_clear);
        // Same bottom-edge, full-width, content-height placement as the head-image sheet.
        Window window = dialog.getWindow();
        WindowManager.LayoutParams wl = window.getAttributes();
        window.setGravity(Gravity.BOTTOM);
        wl.x = 0;
        wl.y = 0;
        wl.width = ViewGroup.LayoutParams.MATCH_PARENT;
        wl.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        window.setAttributes(wl);

        LinearLayout select = (LinearLayout) dialog.findViewById(R.id.id_select_clear);
        select.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismisses first, then reports code 1 with null data. If callback is null, the
                // choice is dropped.
                if (dialog != null) {
                    dialog.dismiss();
                    if (callback != null) {
                        callback.onResult(1, null);
                    }
                }
            }
        });

        LinearLayout cancel = (LinearLayout) dialog.findViewById(R.id.id_clear_cancel);
        // Cancel uses a separate listener class that receives only the dialog and no callback.
        cancel.setOnClickListener(new DialogUtilsClearMessageCancelClickListener(dialog));

        return dialog;
    }

    /**
     * Bottom sheet to add a user to the block list or remove one from it. inBlackList decides both
     * the row label and the tracking. kewl_block_sh at build time and kewl_block_cl on confirm are
     * sent only when the user is not yet blocked, and each carries uid as kid.
     */
    public static Dialog showBlackListDialog(@NonNull Activity activity, final int uid, final boolean inBlackList,
                                             final AsyncActionCallback callback) {
        if (activity.isFinishing()) {
            return null;
        }
        if(!inBlackList) {
            BaseTracer tracer = new BaseTracerImpl("kewl_block_sh");
            tracer.put("kid", uid);
            tracer.report();
        }
        final Dialog dialog = new MemoryDialog(activity, R.style.PhoneEmailDialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_msg_black);
        Window window = dialog.getWindow();
        WindowManager.LayoutParams wl = window.getAttributes();
        window.setGravity(Gravity.BOTTOM);
        wl.x = 0;
        wl.y = 0;
        wl.width = WindowManager.LayoutParams.MATCH_PARENT;
        wl.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(wl);
        LinearLayout select = (LinearLayout) dialog.findViewById(R.id.id_select_black);
        select.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dialog != null) {
                    dialog.dismiss();
                    // Tracking runs after the dismiss and before the callback, and only for the
                    // add path. The callback still fires for both paths.
                    if(!inBlackList) {
                        BaseTracer tracer1 = new BaseTracerImpl("kewl_block_cl");
                        tracer1.put("kid", uid);
                        tracer1.put("click", 1);
                        tracer1.report();
                    }
                    if (callback != null) {
                        callback.onResult(1, null);
                    }
                }
            }
        });
        // When the user is already blocked, the confirm row reads remove_block_list instead of its
        // layout text. The callback code is 1 either way, so the caller must use its own
        // inBlackList value to tell add from remove.
        if (inBlackList) {
            TextView selectTv = (TextView) dialog.findViewById(R.id.id_select_black_tv);
            selectTv.setText(R.string.remove_block_list);
        }
        LinearLayout cancel = (LinearLayout) dialog.findViewById(R.id.id_black_cancel);
        // Cancel receives the dialog, inBlackList and uid. Its behaviour is defined in that
        // listener class.
        cancel.setOnClickListener(new DialogUtilsBlackListCancelClickListener(dialog, inBlackList, uid));
        return dialog;
    }

    /**
     * 举报弹窗
     */
    public static Dialog showSdkDialog(@NonNull Activity activity, int uid, AsyncActionCallback callback) {
        // Pass-through to DialogSdkUtil.createMsgReportDialog with no checks of its own.
        return DialogSdkUtil.createMsgReportDialog(activity, uid, callback);
    }

    /**
     * 拉黑/举报选择弹窗
     */
    @SuppressWarnings("deprecation")
    public static Dialog showAnchorChoiceDialog(Activity activity, boolean inBlackList, boolean showPushDialog, boolean isPushSwithOpen, AsyncActionCallback callback) {
        // activity is used without a null check. For a finishing activity null is returned and
        // nothing is built.
        if (activity.isFinishing()) {
            return null;
        }


        final Dialog dialog = new MemoryDialog(activity, R.style.PhoneEmailDialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_anchor_chose);
        Window window = dialog.getWindow();
        WindowManager.LayoutParams wl = window.getAttributes();
        window.setGravity(Gravity.BOTTOM);
        wl.x = 0;
        wl.y = 0;
        wl.width = WindowManager.LayoutParams.MATCH_PARENT;
        wl.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(wl);

        // The view tags tell the callback which row was pressed: 3 for push, 1 for block, 2 for
        // report. The shared listener below forwards the tag as the callback data.
        LinearLayout pushLayout = (LinearLayout) dialog.findViewById(R.id.id_anchor_push);
        View lineView1 = dialog.findViewById(R.id.push_and_block_line);

        TextView pushTextView = (TextView) dialog.findViewById(R.id.id_anchor_push_text);
        pushLayout.setTag(3);

        // The push row and its divider are made visible only when showPushDialog is true;
        // otherwise their layout setting applies. isPushSwithOpen chooses which of the two push
        // texts is shown.
        if (showPushDialog){
            pushLayout.setVisibility(View.VISIBLE);
            lineView1.setVisibility(View.VISIBLE);
            pushLayout.setTag(3);
            if (isPushSwithOpen)
                pushTextView.setText(R.string.open_live_push_swith);
            else
                pushTextView.setText(R.string.close_live_push_swith);
        }

        LinearLayout block = (LinearLayout) dialog.findViewById(R.id.id_anchor_chose_block);
        block.setTag(1);

        LinearLayout report = (LinearLayout) dialog.findViewById(R.id.id_anchor_chose_report);
        report.setTag(2);

        // When the anchor is already blocked, the block row's text becomes remove_block_list. Its
        // tag stays 1, so the caller must use its own inBlackList value to tell the two meanings
        // apart.
        if (inBlackList) {
            TextView selectTv = (TextView) dialog.findViewById(R.id.id_anchor_block_tv);
            selectTv.setText(R.string.remove_block_list);
        }


        // Serves all three choice rows. It reads the tag, dismisses, and then calls back with code
        // 1. For example, tapping the report row gives onResult(1, 2).
        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Object tag = v.getTag();
                dialog.dismiss();
                if (callback != null) {
                    callback.onResult(1, tag);
                }
            }
        };

        pushLayout.setOnClickListener(onClickListener);
        block.setOnClickListener(onClickListener);
        report.setOnClickListener(onClickListener);

        LinearLayout cancel = (LinearLayout) dialog.findViewById(R.id.id_anchor_chose_cancel);
        cancel.setOnClickListener(new DialogUtilsAnchorChoiceCancelClickListener(dialog));

        return dialog;
    }

    /**
     * 消息菜单
     */
    public static Dialog showMessageMenuDialog(@NonNull Activity activity, final AsyncActionCallback callback) {

        // Returns null for a null or finishing activity.
        if (activity == null || activity.isFinishing()) {
            return null;
        }
        final Dialog dialog = new MemoryDialog(activity, R.style.PhoneEmailDialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_message_menu);
        Window window = dialog.getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        window.setGravity(Gravity.BOTTOM);
        params.x = 0;
        params.y = 0;
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        window.setAttributes(params);

        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // One listener serves both rows, so it dispatches on view id. Mark-read calls the
                // callback before dismissing, the reverse of most factories here. callback is used
                // there without a check, so it must be non-null.
                switch (view.getId()) {
                    case R.id.layout_cancel: {
                        dialog.dismiss();
                    }
                    break;
                    case R.id.layout_mark_read: {
                        callback.onResult(1, null);
                        dialog.dismiss();
                    }
                    break;
                }
            }
        };
        View markReadView = dialog.findViewById(R.id.layout_mark_read);
        View cancelView = dialog.findViewById(R.id.layout_cancel);
        markReadView.setOnClickListener(clickListener);
        cancelView.setOnClickListener(clickListener);

        return dialog;
    }

    //Level click to message tips
    public static Dialog showLevelWarningDialog(@NonNull final Activity activity, int reason, final String name, int result) {

        if (activity == null || activity.isFinishing()) {
            return null;
        }

        // The inbox level threshold is read from cloud config and turned into text once, at build
        // time. A config change made later does not update a dialog that is already built.
        final String level = String.valueOf(CloudConfigDefine.getInboxLevel());

        final Dialog dialog = new MemoryDialog(activity, R.style.PhoneEmailDialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_message_warning);
        Window window = dialog.getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        window.setGravity(Gravity.CENTER);
        params.x = 0;
        params.y = 0;
        // 288 dp wide through DimenUtils.dpToPx with content height, centred. The other centred
        // notices below use the same sizing.
        params.width = DimenUtils.dpToPx(288.0F);
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(params);
        View okView = dialog.findViewById(R.id.dialog_warning_ok);
        View closeView = dialog.findViewById(R.id.img_dismiss);
        View moreView = dialog.findViewById(R.id.dialog_warning_more);
        TextView textView = (TextView) dialog.findViewById(R.id.text_warning);

        // reason 19 selects the message that names the other user as well as the level. Any other
        // reason uses the level-only message, and then name is not shown.
        if(reason == 19) {
            textView.setText(activity.getString(R.string.other_level_unable_to_message, name, level));
        } else {
            textView.setText(activity.getString(R.string.level_unable_to_message, level));
        }

        // More opens the level page and does not dismiss the dialog.
        moreView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int pageSource = DialogSdkUtil.levelPageSource;
                LevelActivity.openLevelPage(activity);
            }
        });

        // OK and close use separate listener classes that are given only the dialog.
        okView.setOnClickListener(new DialogUtilsLevelWarningOkClickListener(dialog));

        closeView.setOnClickListener(new DialogUtilsLevelWarningCloseClickListener(dialog));

        return dialog;
    }

    public static Dialog showFamilyFrozenDialog(final Activity activity,String frozenTime){
        // There is no finishing check. setCancelable(false) stops the back key and outside touches
        // from closing the dialog, so OK is the only way out, and it also finishes the activity.
        final Dialog dia = new MemoryDialog(activity, R.style.PhoneEmailDialog);
        dia.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dia.setContentView(R.layout.dialog_family_frezen);
        dia.setCancelable(false);
        Window window = dia.getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        window.setGravity(Gravity.CENTER);
        params.x = 0;
        params.y = 0;
        params.width = DimenUtils.dpToPx(288.0F);
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(params);
        TextView ok = (TextView)dia.findViewById(R.id.admin_btn_ok);
        TextView tvTips = (TextView)dia.findViewById(R.id.tv_tips);
        // frozenTime is shown as given, so the caller must format it.
        tvTips.setText(frozenTime);
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dia.dismiss();
                activity.finish();
            }
        });
        return dia;
    }

    /**
     * Bottom sheet of member actions. identity 1 hides the admin row, and admin_status 1 switches
     * its text from set-admin to unset-admin. The admin row reports data 1 and the delete row data
     * 2, both with code 1. Both call the callback before dismissing and without a null check, so
     * callback must be non-null.
     */
    public static Dialog showGroupMemberDialog(@NonNull Activity activity, final int identity, final int admin_status, final AsyncActionCallback callback) {
        final Dialog dialog = new MemoryDialog(activity, R.style.PhoneEmailDialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_group_member);
        Window window = dialog.getWindow();
        WindowManager.LayoutParams wl = window.getAttributes();
        window.setGravity(Gravity.BOTTOM);
        wl.x = 0;
        wl.y = 0;
        wl.width = WindowManager.LayoutParams.MATCH_PARENT;
        wl.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(wl);

        TextView mAdminTextView = (TextView) dialog.findViewById(R.id.manage_admin);
        TextView mDeleteTextView = (TextView) dialog.findViewById(R.id.manage_delete);
        LinearLayout mCancelLayout = (LinearLayout) dialog.findViewById(R.id.manage_cancel);
        if(identity == 1) {
            mAdminTextView.setVisibility(View.GONE);
        }
        if(admin_status == 1)
            mAdminTextView.setText(R.string.group_unset_admin);
        else
            mAdminTextView.setText(R.string.group_set_admin);
        mAdminTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callback.onResult(1,1);
                dialog.dismiss();
            }
        });
        mDeleteTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callback.onResult(1,2);
                dialog.dismiss();
            }
        });
        mCancelLayout.setOnClickListener(new DialogUtilsGroupMemberCancelClickListener(dialog));
        return dialog;
    }

    public static Dialog showSdkCallbackDialog(@NonNull Activity activity, AsyncActionCallback callback) {
        // Thin wrapper over DialogSdkUtil.createReportTipDialog.
        return DialogSdkUtil.createReportTipDialog(activity, callback);
    }

    /**
     * Bottom sheet mapping the gender rows to string codes, each sent with result code 1: female
     * "0", male "1", secret "-1". The dismiss row closes without a callback. Returns null for a
     * null or finishing activity.
     */
    public static Dialog showGenderSelectDialog(Activity activity, final AsyncActionCallback callback) {
        Dialog dialog = null;
        if (activity == null || activity.isFinishing()) {
            return null;
        }

        dialog = new MemoryDialog(activity, R.style.PhoneEmailDialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_gender_select);
        Window window = dialog.getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        window.setGravity(Gravity.BOTTOM);
        params.x = 0;
        params.y = 0;
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        window.setAttributes(params);

        // dialog is assigned after its declaration, so a final copy is what the anonymous listener
        // captures.
        final Dialog finalDialog = dialog;
        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                switch (view.getId()) {
                    case R.id.gender_select_dismiss: {
                        finalDialog.dismiss();
                    } break;
                    case R.id.gender_select_female: {
                        callback.onResult(1, "0");
                        finalDialog.dismiss();
                    } break;
                    case R.id.gender_select_male: {
                        callback.onResult(1, "1");
                        finalDialog.dismiss();
                    } break;
                    case R.id.gender_select_secret: {
                        callback.onResult(1, "-1");
                        finalDialog.dismiss();
                    } break;
                    // Only the four rows are wired to this listener, so the default branch is
                    // reached only by an unexpected id, and it does nothing.
                    default: {
                    }break;
                }
            }
        };

        dialog.findViewById(R.id.gender_select_dismiss).setOnClickListener(clickListener);
        dialog.findViewById(R.id.gender_select_secret).setOnClickListener(clickListener);
        dialog.findViewById(R.id.gender_select_male).setOnClickListener(clickListener);
        dialog.findViewById(R.id.gender_select_female).setOnClickListener(clickListener);

        return dialog;
    }


    public static Dialog showSdkFlagDialog(Activity activity, boolean isToLook, AsyncActionCallback callback) {
        // Forwards isToLook and fixes the third argument of createImageSelectDialog to true.
        return DialogSdkUtil.createImageSelectDialog(activity, isToLook, true, callback);
    }

    /**
     * The record row reports data 4 with code 1, and the dismiss row just closes. Returns null for
     * a null or finishing activity.
     */
    public static Dialog showVideoSelectDialog(Activity activity, final AsyncActionCallback callback) {
        Dialog dialog = null;
        if (activity == null || activity.isFinishing()) {
            return null;
        }

        dialog = new MemoryDialog(activity, R.style.PhoneEmailDialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_video_select);
        Window window = dialog.getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        window.setGravity(Gravity.BOTTOM);
        params.x = 0;
        params.y = 0;
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        window.setAttributes(params);

        final Dialog finalDialog = dialog;
        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                switch (view.getId()) {
                    case R.id.video_select_dismiss: {
                        finalDialog.dismiss();
                    } break;
                    case R.id.video_select_record: {
                        callback.onResult(1, 4);
                        finalDialog.dismiss();
                    } break;
                    default: {
                    }break;
                }
            }
        };
        dialog.findViewById(R.id.video_select_dismiss).setOnClickListener(clickListener);
        dialog.findViewById(R.id.video_select_record).setOnClickListener(clickListener);

        return dialog;
    }



    /**
     * Delete reports data 3 and upload data 4, both with code 1. Upload's 4 is the same value the
     * record row of showVideoSelectDialog sends.
     */
    public static Dialog showVideoChangeDialog(Activity activity, final AsyncActionCallback callback) {
        Dialog dialog = null;
        if (activity == null || activity.isFinishing()) {
            return null;
        }

        dialog = new MemoryDialog(activity, R.style.PhoneEmailDialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_video_change);
        Window window = dialog.getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        window.setGravity(Gravity.BOTTOM);
        params.x = 0;
        params.y = 0;
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        window.setAttributes(params);
        final Dialog finalDialog = dialog;
        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                switch (view.getId()) {
                    case R.id.video_change_dismiss: {
                        finalDialog.dismiss();
                    } break;
                    case R.id.video_change_delete: {
                        callback.onResult(1, 3);
                        finalDialog.dismiss();
                    } break;
                    case R.id.video_change_upload: {
                        callback.onResult(1, 4);
                        finalDialog.dismiss();
                    } break;
                    default: {
                    }break;
                }
            }
        };
        dialog.findViewById(R.id.video_change_dismiss).setOnClickListener(clickListener);
        dialog.findViewById(R.id.video_change_upload).setOnClickListener(clickListener);
        dialog.findViewById(R.id.video_change_delete).setOnClickListener(clickListener);

        return dialog;
    }

    /**
     * Update reports data 1 with code 1, and the dismiss row closes without a callback. Returns
     * null for a null or finishing activity.
     */
    public static Dialog showFbUpdateDialog(Activity activity, final AsyncActionCallback callback) {
        Dialog dialog = null;
        if (activity == null || activity.isFinishing()) {
            return null;
        }

        dialog = new MemoryDialog(activity, R.style.PhoneEmailDialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_fb_update);
        Window window = dialog.getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        window.setGravity(Gravity.BOTTOM);
        params.x = 0;
        params.y = 0;
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        window.setAttributes(params);
        final Dialog finalDialog = dialog;
        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                switch (view.getId()) {
                    case R.id.fb_dismiss: {
                        finalDialog.dismiss();
                    } break;
                    case R.id.fb_update: {
                        callback.onResult(1, 1);
                        finalDialog.dismiss();
                    } break;
                    default: {
                    }break;
                }
            }
        };
        dialog.findViewById(R.id.fb_dismiss).setOnClickListener(clickListener);
        dialog.findViewById(R.id.fb_update).setOnClickListener(clickListener);

        return dialog;
    }

    /**
     * Shows up to three entries from workList, plus a none row and an update row. An entry returns
     * code 1 with its string, none returns code 1 with an empty string, and update returns code 2
     * with an empty string. A caller therefore tells update apart by the code, not the data.
     */
    public static Dialog showWorkSelectDialog(Activity activity, final List<String> workList, final AsyncActionCallback callback) {
        if (activity == null || activity.isFinishing()) {
            return null;
        }

        final Dialog dialog = new MemoryDialog(activity, R.style.PhoneEmailDialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_work_select);
        Window window = dialog.getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        window.setGravity(Gravity.BOTTOM);
        params.x = 0;
        params.y = 0;
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        window.setAttributes(params);

        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                switch (view.getId()) {
                    case R.id.select_dismiss: {
                        dialog.dismiss();
                    } break;
                    case R.id.layout_select_one: {
                        callback.onResult(1, workList.get(0));
                        dialog.dismiss();
                    } break;
                    case R.id.layout_select_second: {
                        callback.onResult(1, workList.get(1));
                        dialog.dismiss();
                    } break;
                    case R.id.layout_select_third: {
                        callback.onResult(1, workList.get(2));
                        dialog.dismiss();
                    } break;
                    case R.id.layout_select_update: {
                        callback.onResult(2, "");
                        dialog.dismiss();
                    } break;
                    case R.id.layout_select_none: {
                        callback.onResult(1, "");
                        dialog.dismiss();
                    } break;
                    default: {
                    }break;
                }
            }
        };

        dialog.findViewById(R.id.select_dismiss).setOnClickListener(clickListener);
        View layoutSelectOne = dialog.findViewById(R.id.layout_select_one);
        layoutSelectOne.setOnClickListener(clickListener);
        View layoutSelectSecond = dialog.findViewById(R.id.layout_select_second);
        layoutSelectSecond.setOnClickListener(clickListener);
        View layoutSelectThird = dialog.findViewById(R.id.layout_select_third);
        layoutSelectThird.setOnClickListener(clickListener);
        dialog.findViewById(R.id.layout_select_none).setOnClickListener(clickListener);
        dialog.findViewById(R.id.layout_select_update).setOnClickListener(clickListener);
        TextView tvSelectOne = (TextView) dialog.findViewById(R.id.tv_select_one);
        // Rows past the end of workList are set GONE, so they cannot be clicked and their
        // workList.get calls are never reached. For example, a list of size 2 shows rows one and
        // two and hides the third. Entries after the third are never shown, and workList must be
        // non-null.
        if (workList.size() > 0) {
            tvSelectOne.setText(workList.get(0));
        } else {
            layoutSelectOne.setVisibility(View.GONE);
        }
        TextView tvSelectSecond = (TextView) dialog.findViewById(R.id.tv_select_second);
        if (workList.size() > 1) {
            tvSelectSecond.setText(workList.get(1));
        } else {
            layoutSelectSecond.setVisibility(View.GONE);
        }
        TextView tvSelectThird = (TextView) dialog.findViewById(R.id.tv_select_third);
        if (workList.size() > 2) {
            tvSelectThird.setText(workList.get(2));
        } else {
            layoutSelectThird.setVisibility(View.GONE);
        }

        return dialog;
    }

    /**
     * Centred notice with name inserted into the fam_expansion_hint text. Both close controls only
     * dismiss, and there is no callback.
     */
    public static Dialog showFamilyExpansionDialog(Activity activity, String name) {
        final Dialog dialog = new MemoryDialog(activity, R.style.PhoneEmailDialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_fam_expansion);
        dialog.setCancelable(true);
        Window window = dialog.getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        window.setGravity(Gravity.CENTER);
        params.x = 0;
        params.y = 0;
        params.width = DimenUtils.dpToPx(288.0F);
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(params);

        TextView tvClose = (TextView) dialog.findViewById(R.id.tv_close);
        View imgClose = dialog.findViewById(R.id.img_close);

        TextView tvHint = (TextView) dialog.findViewById(R.id.tv_hint);
        tvHint.setText(activity.getString(R.string.fam_expansion_hint, name));

        imgClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        tvClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        return dialog;
    }

    /**
     * Maps a report reason back to a type by comparing it with each localized reason string in
     * turn, and the first match wins. For example, the current text of R.string.scam gives 8.
     * Null, or text that matches none of them, gives 0. The strings are resolved at call time, so
     * a reason captured under another locale yields 0.
     */
    public static int getReportReasonType(String reason) {
        int reportType = 0;
        if (reason == null) {
            return reportType;
        }
        if (TextUtils.equals(reason, BloodEyeApplication.getInstance().getString(R.string.pornography))) {
            reportType = 1;
        } else if (TextUtils.equals(reason, BloodEyeApplication.getInstance().getString(R.string.harassment))) {
            reportType = 2;
        } else if (TextUtils.equals(reason, BloodEyeApplication.getInstance().getString(R.string.report_firearms))) {
            reportType = 3;
        } else if (TextUtils.equals(reason, BloodEyeApplication.getInstance().getString(R.string.report_suicide))) {
            reportType = 4;
        } else if (TextUtils.equals(reason, BloodEyeApplication.getInstance().getString(R.string.report_child_bullying))) {
            reportType = 5;
        } else if (TextUtils.equals(reason, BloodEyeApplication.getInstance().getString(R.string.report_severe_violence))) {
            reportType = 6;
        } else if (TextUtils.equals(reason, BloodEyeApplication.getInstance().getString(R.string.advertisement))) {
            reportType = 7;
        } else if (TextUtils.equals(reason, BloodEyeApplication.getInstance().getString(R.string.scam))) {
            reportType = 8;
        } else if (TextUtils.equals(reason, BloodEyeApplication.getInstance().getString(R.string.infringement))) {
            reportType = 9;
        }
        return reportType;
    }

    public static Dialog showSdkListenerDialog(Activity activity, View.OnClickListener onClickListener) {
        // Always passes 1 as the first argument of createNotificationTipDialog and forwards the
        // listener unchanged.
        return DialogSdkUtil.createNotificationTipDialog(1, activity, onClickListener);
    }

    //直播确认弹窗
    public static Dialog showLiveConfirmDialog(Context context,final AsyncActionCallback callback) {
        // Takes a Context instead of an Activity and does no finishing check. Close and cancel use
        // their own listener classes. Only OK calls back, with code 1 after dismissing and without
        // a null check, so callback must be non-null.
        final Dialog dialog = new MemoryDialog(context, R.style.PhoneEmailDialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_scroll_live_confirm);
        dialog.setCancelable(true);
        Window window = dialog.getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        window.setGravity(Gravity.CENTER);
        params.x = 0;
        params.y = 0;
        params.width = DimenUtils.dpToPx(288.0F);
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(params);

        TextView okTextView = (TextView) dialog.findViewById(R.id.ok_tv);
        TextView cancelTextView = (TextView) dialog.findViewById(R.id.cancel_tv);
        ImageView closeImage = (ImageView)dialog.findViewById(R.id.img_close);
        closeImage.setOnClickListener(new DialogUtilsLiveConfirmCloseClickListener(dialog));
        cancelTextView.setOnClickListener(new DialogUtilsLiveConfirmCancelClickListener(dialog));

        okTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                callback.onResult(1,null);
            }
        });
        return dialog;
    }


    /**
     * 生日弹窗
     */
    public static Dialog showBirthdayWarnDialog(Context context,final AsyncActionCallback callback) {
        // Same shape as showLiveConfirmDialog, except that OK skips the callback when it is null.
        final Dialog dialog = new MemoryDialog(context, R.style.PhoneEmailDialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_birthday_warn);
        dialog.setCancelable(true);
        Window window = dialog.getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        window.setGravity(Gravity.CENTER);
        params.x = 0;
        params.y = 0;
        params.width = DimenUtils.dpToPx(288.0F);
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(params);

        TextView okTextView = (TextView) dialog.findViewById(R.id.ok_tv);
        TextView cancelTextView = (TextView) dialog.findViewById(R.id.cancel_tv);
        ImageView closeImage = (ImageView)dialog.findViewById(R.id.img_close);
        closeImage.setOnClickListener(new DialogUtilsBirthdayWarnCloseClickListener(dialog));
        cancelTextView.setOnClickListener(new DialogUtilsBirthdayWarnCancelClickListener(dialog));

        okTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if(callback != null)callback.onResult(1,null);
            }
        });
        return dialog;
    }

    /**
     * 粉丝卡使用确认
     */
    public static Dialog showFansCardConfirmDialog(Context context,int position,final AsyncActionCallback callback) {
        // position 1 shows the usage tips, and any other value shows the no-position failure text.
        // Each control dismisses and then reports its own code with null data, skipping a null
        // callback: close 2, cancel 5, OK 1.
        final Dialog dialog = new MemoryDialog(context, R.style.PhoneEmailDialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_fans_card_confirm);
        dialog.setCancelable(true);
        Window window = dialog.getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        window.setGravity(Gravity.CENTER);
        params.x = 0;
        params.y = 0;
        params.width = DimenUtils.dpToPx(288.0F);
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(params);

        TextView okTextView = (TextView) dialog.findViewById(R.id.ok_tv);
        TextView contentTextView = (TextView) dialog.findViewById(R.id.content_tv);
        TextView cancelTextView = (TextView) dialog.findViewById(R.id.cancel_tv);
        ImageView closeImage = (ImageView)dialog.findViewById(R.id.img_close);
        if(position == 1) {
            contentTextView.setText(R.string.fans_card_use_tips);
        } else {
            contentTextView.setText(R.string.fans_card_use_failed_no_position);
        }

        closeImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if(callback != null)callback.onResult(2,null);
            }
        });
        cancelTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if(callback != null)callback.onResult(5,null);
            }
        });

        okTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if(callback != null)callback.onResult(1,null);
            }
        });
        return dialog;
    }

    /**
     * 显示粉丝卡使用说明
     */
    public static Dialog showFansCardUsingTipsDialog(Context context, final AsyncActionCallback callback) {
        // Only OK reports (code 1 after dismissing). Close uses its own listener class.
        final Dialog dialog = new MemoryDialog(context, R.style.PhoneEmailDialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_fans_card_using_tips);
        dialog.setCancelable(true);
        Window window = dialog.getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        window.setGravity(Gravity.CENTER);
        params.x = 0;
        params.y = 0;
        params.width = DimenUtils.dpToPx(288.0F);
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(params);

        TextView okTextView = (TextView) dialog.findViewById(R.id.ok_tv);
        ImageView closeImage = (ImageView)dialog.findViewById(R.id.img_close);
        closeImage.setOnClickListener(new DialogUtilsFansCardTipsCloseClickListener(dialog));

        okTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if(callback != null)callback.onResult(1,null);
            }
        });
        return dialog;
    }

    /**
     * 登录中断
     */
    @SuppressWarnings("deprecation")
    public static Dialog showPhoneLoginBreakDialog(Context context, final AsyncActionCallback callback) {
        // Offers three alternative login buttons. Each dismisses and reports
        // DialogSdkUtil.RESULT_CODE_FIRST, RESULT_CODE_SECOND or RESULT_CODE_THIRD. Cancel reports
        // code 1 and then logs LoginReportUtil.report(1, 5). Close and OK use their own listener
        // classes.
        final Dialog dialog = new MemoryDialog(context, R.style.PhoneEmailDialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_phone_login_break);
        dialog.setCancelable(true);
        Window window = dialog.getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        window.setGravity(Gravity.CENTER);
        params.x = 0;
        params.y = 0;
        params.width = DimenUtils.dpToPx(288.0F);
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(params);
        TextView okTextView = (TextView) dialog.findViewById(R.id.ok_tv);
        TextView cancelTextView = (TextView) dialog.findViewById(R.id.cancel_tv);
        final ImageView closeImage = (ImageView)dialog.findViewById(R.id.img_close);
        final LinearLayout loginLayout = (LinearLayout) dialog.findViewById(R.id.layout_login_area_for_back_dialog);
        PressAlphaImageView layoutFacebook = (PressAlphaImageView) dialog.findViewById(R.id.layout_login_first_for_back_dialog);
        PressAlphaImageView layoutTwitter = (PressAlphaImageView) dialog.findViewById(R.id.layout_login_second_for_back_dialog);
        PressAlphaImageView layoutPhoneCode = (PressAlphaImageView) dialog.findViewById(R.id.layout_login_third_for_back_dialog);
        // The divider between the login buttons comes from the application's resources. The
        // getDrawable(int) overload used here is deprecated, and the method's deprecation
        // suppression covers this call.
        loginLayout.setDividerDrawable(BloodEyeApplication.getInstance().getResources().getDrawable(R.drawable.divider_login_btn_40));
        layoutFacebook.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                if(callback != null)callback.onResult(DialogSdkUtil.RESULT_CODE_FIRST,null);
            }
        });
        layoutTwitter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                if(callback != null)callback.onResult(DialogSdkUtil.RESULT_CODE_SECOND,null);
            }
        });
        layoutPhoneCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                if(callback != null)callback.onResult(DialogSdkUtil.RESULT_CODE_THIRD,null);
            }
        });
        closeImage.setOnClickListener(new DialogUtilsPhoneLoginBreakCloseClickListener(dialog));
        cancelTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if(callback != null)callback.onResult(1,null);
                LoginReportUtil.report(1,5);
            }
        });

        okTextView.setOnClickListener(new DialogUtilsPhoneLoginBreakOkClickListener(dialog));
        return dialog;
    }

    /**
     * 显示七鱼服务
     */
    public static Dialog showQiyuServiceDialog(Context context) {

        // Built with the DialogRight style and placed at the top-right corner with content-sized
        // width and height. It has no listeners, so only the cancelable setting lets it close.
        // Unlike the other factories here, it checks the window for null before use.
        final Dialog dialog = new MemoryDialog(context, R.style.DialogRight);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_qiyu_service);
        dialog.setCancelable(true);

        Window window = dialog.getWindow();
        if (window != null) {
            WindowManager.LayoutParams params = window.getAttributes();
            window.setGravity(Gravity.TOP | Gravity.RIGHT);
            params.x = 0;
            params.y = 0;
            params.width = WindowManager.LayoutParams.WRAP_CONTENT;
            params.height = WindowManager.LayoutParams.WRAP_CONTENT;
            window.setAttributes(params);
        }

        return dialog;
    }
}
