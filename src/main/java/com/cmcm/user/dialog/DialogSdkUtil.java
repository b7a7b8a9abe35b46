/*
 * Builds and returns configured Android dialogs for live-streaming, profile, report, trivia and
 * admin screens, each from its own static factory method that the caller then shows. Every factory
 * follows the same order: it constructs a MemoryDialog with the PhoneEmailDialog style, drops the
 * title bar before setting the layout, sizes and places the window, then looks up views and wires
 * click listeners. Results go back to the caller through an AsyncActionCallback, whose first
 * argument is a numeric outcome code chosen per button, or through a plain click listener. Several
 * dialogs also send analytics events through BaseTracer. No method keeps state between calls; the
 * public static ints only hold values that callers and the report dialog share.
 */
package com.cmcm.user.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.text.Html;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cm.common.common.AsyncActionCallback;
import com.cm.common.runtime.ApplicationDelegate;
import com.cm.common.util.ToastUtils;
import com.cm.kinfoc.BaseTracer;
import com.cm.kinfoc.BaseTracerImpl;
import com.cm.kinfoc.base.InfocUtil;
import com.cmcm.live.utils.DimenUtils;
import com.cmcm.livesdk.R;
import com.cmcm.user.account.AccountManager;
import com.cmcm.util.HandlerUtils;
import com.cmcm.util.PermissionUtil;
import com.ixvatra.security.util.MemoryDialog;
import com.ralviria.recordlib.service.util.LogHelper;

import org.hybridsquad.android.library.CompressImageUtils;
import org.hybridsquad.android.library.CropHelper;
import org.hybridsquad.android.library.CropParams;

/**
 * Dialog相关在sdk版本
 */
public class DialogSdkUtil {

    /**
     * Centered information card with a close icon and an OK label, both of which only dismiss it.
     * Nothing is reported back, so a caller that needs to know when it closes must attach its own
     * dismiss listener.
     */
    public static Dialog createDiamondPlateDialog(Context context) {
        final Dialog dialog = new MemoryDialog(context, R.style.PhoneEmailDialog);
        // The no-title feature must be requested before setContentView, because Android rejects
        // window feature requests once content has been added. Every factory in this class keeps
        // this order.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_diamond_plate_first);
        dialog.setCancelable(true);

        // Changing the attributes object has no effect until setAttributes is called, so the edits
        // below are pushed back in one call. The 288dp width is converted to pixels for the
        // current screen density; on a 3x screen, for example, the window is 864 pixels wide,
        // while its height follows the content.
        Window window = dialog.getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        window.setGravity(Gravity.CENTER);
        params.x = 0;
        params.y = 0;
        params.width = DimenUtils.dpToPx(288.0F);
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(params);

        TextView tvOk = (TextView) dialog.findViewById(R.id.ok_tv);
        ImageView tvClose = (ImageView) dialog.findViewById(R.id.img_close);
        tvClose.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        tvOk.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        return dialog;
    }

    /**
     * Same centered card as the diamond plate dialog, except that the caller's text is placed in
     * the message view. The buttons are held as plain View because they only need click listeners.
     */
    public static Dialog createMsgLiveDialog(Context context, String msg) {
        final Dialog dialog = new MemoryDialog(context, R.style.PhoneEmailDialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_msg_live);
        dialog.setCancelable(true);

        Window window = dialog.getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        window.setGravity(Gravity.CENTER);
        params.x = 0;
        params.y = 0;
        params.width = DimenUtils.dpToPx(288.0F);
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(params);

        View tvOk = dialog.findViewById(R.id.ok_tv);
        View tvClose = dialog.findViewById(R.id.img_close);
        TextView textView = (TextView) dialog.findViewById(R.id.txt_msg);
        textView.setText(msg);
        tvClose.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        tvOk.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        return dialog;
    }

    /**
     * Age-limit notice with a single OK button that dismisses it. Because the dialog stays
     * cancelable, a back press also closes it, with no callback in either case.
     */
    public static Dialog createAgeLimitDialog(Context context) {
        final Dialog dialog = new MemoryDialog(context, R.style.PhoneEmailDialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_age_limit_eu);
        dialog.setCancelable(true);

        Window window = dialog.getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        window.setGravity(Gravity.CENTER);
        params.x = 0;
        params.y = 0;
        params.width = DimenUtils.dpToPx(288.0F);
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(params);

        TextView tvOk = (TextView) dialog.findViewById(R.id.ok_tv);

        tvOk.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        return dialog;
    }

    /*
    * 提示QA需要上传截图提示的弹窗
    * */
    public static Dialog createAppealUploadTipsDialog(Context context, final AsyncActionCallback callback) {
        // Upload-tip dialog that reports each choice through the callback. The close icon and the
        // negative button both send 2, the positive button sends 1, and a tap on the description
        // sends 3 while leaving the dialog open. If the callback is null, the buttons only
        // dismiss.
        final Dialog dialog = new MemoryDialog(context, R.style.PhoneEmailDialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_appeal_upload_image_tips);
        dialog.setCancelable(true);

        Window window = dialog.getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        window.setGravity(Gravity.CENTER);
        params.x = 0;
        params.y = 0;
        // Only the width is changed to full screen; the height stays as the window attributes
        // already held it.
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        window.setAttributes(params);

        ImageView tvClose = (ImageView) dialog.findViewById(R.id.appeal_tips_close);
        dialog.findViewById(R.id.appeal_tips_title);
        final TextView tvDesc = (TextView) dialog.findViewById(R.id.appeal_tips_desc);
        Button tvNegetive = (Button) dialog.findViewById(R.id.appeal_tips_negative);
        Button tvPositive = (Button) dialog.findViewById(R.id.appeal_tips_positive);

        // The description's layout text is read back and rebuilt as HTML, with the forbidden-image
        // rule appended inside a blue font tag. Whatever the layout text contains is therefore
        // parsed as HTML too, so angle brackets in it would be taken as markup. The rule string
        // comes from the application context, not from the passed context.
        String forbit = ApplicationDelegate.getContext().getString(R.string.forbid_image_rule);
        String url = new StringBuilder().append(tvDesc.getText().toString()).append("<font color = \"#00A9FF\">")
                    .append(forbit).append("</font>").toString();
        tvDesc.setText(Html.fromHtml(url));

        tvClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is dismissed before the callback runs, so the callback already sees
                // it closing.
                dialog.dismiss();
                if (null != callback) {
                    callback.onResult(2, null);
                }
            }
        });
        tvNegetive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (null != callback) {
                    callback.onResult(2, null);
                }
            }
        });
        tvPositive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (null != callback) {
                    callback.onResult(1, null);
                }
            }
        });
        // Unlike the buttons, a tap on the description does not dismiss, so the tip stays visible
        // while the caller handles outcome 3.
        tvDesc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != callback) {
                    callback.onResult(3, null);
                }
            }
        });

        return dialog;
    }

    /**
     * Full-width bottom sheet offering poster, view, delete and dismiss rows. It returns null when
     * the activity is null or finishing, or when the callback is null, so callers must check the
     * result before calling show(). selectDelete and selectPoster decide whether those two rows
     * appear.
     */
    public static Dialog createImageSelectDialog(Activity activity, boolean selectDelete, boolean selectPoster, AsyncActionCallback callback) {
        if ((null == activity) || (activity.isFinishing()) || (null == callback)) {
            return null;
        }
        // The parameter is not final, so it is copied into a final local that the anonymous
        // listener can capture.
        final AsyncActionCallback cb = callback;
        final Dialog dialog = new MemoryDialog(activity, R.style.PhoneEmailDialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_img_select);

        Window window = dialog.getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        // Bottom gravity, combined with a MATCH_PARENT width and a WRAP_CONTENT height, turns the
        // window into a sheet pinned to the bottom edge of the screen.
        window.setGravity(Gravity.BOTTOM);
        params.x = 0;
        params.y = 0;
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        window.setAttributes(params);

        // One listener serves all four rows and branches on the view id: poster sends (1,1), view
        // sends (1,2), delete sends (1,3), and the dismiss row only closes the dialog. Here the
        // callback runs before dismiss, the reverse of the appeal dialog. A back press closes the
        // dialog with no callback, because it keeps the default cancelable setting.
        View.OnClickListener mListener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                int id = v.getId();
                if (id == R.id.img_select_poster) {
                    cb.onResult(1, 1);
                    dialog.dismiss();
                } else if (id == R.id.img_select_view) {
                    cb.onResult(1, 2);
                    dialog.dismiss();
                } else if (id == R.id.img_select_delete) {
                    cb.onResult(1, 3);
                    dialog.dismiss();
                } else if (id == R.id.img_select_dismiss) {
                    dialog.dismiss();
                }
            }
        };

        View viewDismiss = dialog.findViewById(R.id.img_select_dismiss);
        viewDismiss.setOnClickListener(mListener);

        View viewView = dialog.findViewById(R.id.img_select_view);
        viewView.setOnClickListener(mListener);

        View viewDelete = dialog.findViewById(R.id.img_select_delete);
        viewDelete.setOnClickListener(mListener);

        View viewPoster = dialog.findViewById(R.id.img_select_poster);
        viewPoster.setOnClickListener(mListener);

        // Hidden rows keep their listener, but a GONE view takes no space and receives no clicks.
        // For example, passing selectDelete as false removes outcome 3 entirely.
        viewDelete.setVisibility(selectDelete ? View.VISIBLE : View.GONE);
        viewPoster.setVisibility(selectPoster ? View.VISIBLE : View.GONE);

        return dialog;
    }

    /**
     * Mutable holder for the chosen avatar source. The change-head listeners capture it as a final
     * reference and update its field, which a captured local int would not allow.
     */
    public static class ParamObject {
        public int source;
    }

    /**
     * Bottom sheet for changing the avatar, with take-photo, local-photo and cancel rows. The
     * dismiss listener is the single exit: however the dialog closes, the callback receives 1
     * together with paramObject. Its source is 1 for camera, 2 for a local photo, and 3 for cancel
     * or any other dismissal such as a back press. The callback must be non-null, because the
     * dismiss listener calls it without a check.
     */
    public static Dialog createChangeHeadDialog(final Activity activity, final CropParams params, final AsyncActionCallback callback) {
        final Dialog dialog = new MemoryDialog(activity, R.style.PhoneEmailDialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_change_head);

        Window window = dialog.getWindow();
        WindowManager.LayoutParams resultParam = window.getAttributes();
        window.setGravity(Gravity.BOTTOM);
        resultParam.x = 0;
        resultParam.y = 0;
        resultParam.width = ViewGroup.LayoutParams.MATCH_PARENT;
        resultParam.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        window.setAttributes(resultParam);

        final ParamObject paramObject = new ParamObject();
        // Starting at 3 means a dismissal that bypasses all three rows still reports the cancel
        // source.
        paramObject.source = 3;

        // onDismiss fires after each row click calls dismiss, so the source each row sets
        // beforehand is the value the callback receives.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                callback.onResult(1, paramObject);
            }
        });

        dialog.findViewById(R.id.id_take_photo).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The crop params are filled through CropHelper and CompressImageUtils before the
                // capture intent is built. Source is written before the tracer and before dismiss,
                // so both the analytics event and the dismiss callback see 1.
                params.b = CropHelper.a();
                params.k = true;
                params.l = CompressImageUtils.a();
                paramObject.source = 1;
                // Analytics fire only when the host activity's local class name equals this exact
                // string, so moving or renaming that activity stops the kewl_headp_editor events
                // without any error. kid carries the source, and resource is always 0.
                if (activity.getLocalClassName().equals("com.cmcm.user.account.EditAttribActivity")) {
                    BaseTracer tracer = new BaseTracerImpl("kewl_headp_editor");
                    tracer.put("kid", paramObject.source);
                    BaseTracer baseTracer = tracer.putString("uid", AccountManager.getInstance().getUserId());
                    baseTracer.put("resource", 0);
                    baseTracer.report();
                }
                //权限判断
                Intent intent = CropHelper.b(params);
                // A null intent means no capture intent was built, and a try-later toast is posted
                // to the activity's handler instead. Otherwise the intent is started behind the
                // camera permission with request code 128, which the activity's result handling
                // must match.
                if (null != intent) {
                    PermissionUtil.startActivityForResultWithPermissions(activity, intent, PermissionUtil.PERMISSION_CAMERA, 128);
                } else {
                    HandlerUtils.getHandler(activity).post(new Runnable() {
                        @Override
                        public void run() {
                            ToastUtils.show(activity, activity.getString(R.string.try_later), Toast.LENGTH_SHORT);
                        }
                    });
                }
                // Dismiss comes last, so onDismiss sends the callback after the intent has been
                // launched or the toast has been queued.
                dialog.dismiss();
            }
        });

        dialog.findViewById(R.id.id_local_photo).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                params.b = CropHelper.a();

                // Set before the tracer and before dismiss, as in the camera branch, so both
                // report source 2.
                paramObject.source = 2;
                if (activity.getLocalClassName().equals("com.cmcm.user.account.EditAttribActivity")) {
                    BaseTracer tracer = new BaseTracerImpl("kewl_headp_editor");
                    tracer.put("kid", paramObject.source);
                    BaseTracer baseTracer = tracer.putString("uid", AccountManager.getInstance().getUserId());
                    baseTracer.put("resource", 0);
                    baseTracer.report();
                }
                //压缩处理
                params.k = true;
                params.l = CompressImageUtils.a();
                // The picker intent is started behind the storage permission with request code
                // 127. Any exception while launching it is logged under IMG_PICK and swallowed, so
                // the dialog still dismisses and the callback still reports source 2. When no
                // intent is built, CropHelper.c() is posted to the activity handler instead.
                Intent choosePictureIntent = CropHelper.a(params);
                if (choosePictureIntent != null) {
                    try {
                // 权限判断
                        PermissionUtil.startActivityForResultWithPermissions(activity, choosePictureIntent, PermissionUtil.PERMISSION_STORAGE, 127);
                    } catch (Exception ex) {
                        LogHelper.d("IMG_PICK", "getChangeHeadImageDialog e = " + ex.toString());
                    }
                } else {
                    HandlerUtils.getHandler(activity).post(new Runnable() {
                        @Override
                        public void run() {
                            CropHelper.c();
                        }
                    });
                }
                dialog.dismiss();
            }
        });

        dialog.findViewById(R.id.id_cancel).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Source is written again here, so a cancel tap logs kid 3 and reports 3 on
                // dismiss.
                paramObject.source = 3;
                if (activity.getLocalClassName().equals("com.cmcm.user.account.EditAttribActivity")) {
                    BaseTracer tracer = new BaseTracerImpl("kewl_headp_editor");
                    tracer.put("kid", paramObject.source);
                    BaseTracer baseTracer = tracer.putString("uid", AccountManager.getInstance().getUserId());
                    baseTracer.put("resource", 0);
                    baseTracer.report();
                }
                dialog.dismiss();
            }
        });

        return dialog;
    }

    public static Dialog createNotificationTipDialog(int type, Activity activity, final View.OnClickListener clickListener) {
        // Non-cancelable tip about missing notification permission. A type of 1 selects the
        // general strings; any other value selects the follow strings. Both the button and the
        // close icon forward the click to clickListener before dismissing, so the listener has to
        // tell them apart by v.getId(). Back press and outside touches are disabled, so these two
        // views are the only way to close the dialog.
        final Dialog mTipsDialog = new MemoryDialog(activity, R.style.PhoneEmailDialog);
        mTipsDialog.setCancelable(false);
        mTipsDialog.setCanceledOnTouchOutside(false);
        mTipsDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mTipsDialog.setContentView(R.layout.dialog_notification_tip);

        Window window = mTipsDialog.getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        window.setGravity(Gravity.CENTER);
        params.x = 0;
        params.y = 0;
        params.width = DimenUtils.dpToPx(288.0F);
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(params);

        TextView tvTips = (TextView) mTipsDialog
                .findViewById(R.id.content_tips);
        TextView mTipsBtn = (TextView) mTipsDialog
                .findViewById(R.id.dialog_btn_ok);
        if (type == 1) {
            mTipsBtn.setText(ApplicationDelegate.getContext().getString(R.string.dialog_no_notification_permission_btn));
            tvTips.setText(ApplicationDelegate.getContext().getString(R.string.dialog_no_notification_permission_content));
        } else {
            mTipsBtn.setText(ApplicationDelegate.getContext().getString(R.string.dialog_no_notification_permission_btn_for_follow));
            tvTips.setText(ApplicationDelegate.getContext().getString(R.string.dialog_no_notification_permission_content_for_follow));
        }

        mTipsBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (clickListener != null) {
                    clickListener.onClick(v);
                }
                mTipsDialog.dismiss();
            }
        });
        ImageView mIvClose = (ImageView) mTipsDialog
                .findViewById(R.id.dialog_close_iv);
        mIvClose.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (clickListener != null) {
                    clickListener.onClick(v);
                }
                mTipsDialog.dismiss();
            }
        });

        return mTipsDialog;
    }

    /**
     * Reason codes that equal the tags set on the report dialog's rows, from language at 1 to
     * infringement at 9. They are also the Click values in kewl_report_cl events. They are public
     * and not final, and the report dialog writes the same numbers as literals instead of reading
     * these fields.
     */
    public static int REASON_LANGUAGE = 1;
    public static int REASON_SEX = 2;
    public static int REASON_SPAM = 3;
    public static int REASON_OTHERS = 4;
    public static int REASON_FIREARMS = 5;
    public static int REASON_SUICIDE = 6;
    public static int REASON_CHILD_BULLYING = 7;
    public static int REASON_SEVERE_VIOLENCE = 8;
    public static int REASON_INFRINGEMENT = 9;

    public static int DEFAULT_TYPE;
    public static int levelPageSource;

    /**
     * Report kinds of a group for ReportDialog, which picks its reason list by these values:
     * group, group seen by an admin, special (kingdom) group, special group seen by an admin.
     */
    public static int REPORT_GROUP = 4;
    public static int REPORT_GROUP_ADMIN = 7;
    public static int REPORT_SPECIAL_GROUP = 8;
    public static int REPORT_SPECIAL_GROUP_ADMIN = 9;


    /**
     * 视频、直播举报
     */
    public static Dialog createMsgReportDialog(@NonNull final Activity activity, final int reportType, final AsyncActionCallback callback) {
        // Bottom-sheet report dialog for videos and lives. An InfocUtil event carrying reportType
        // is sent as soon as the dialog is built, not when it is shown. Choosing a reason sends
        // callback 1 with the row's displayed text rather than its numeric tag; cancel sends 5
        // with null.
        final Dialog dialog = new MemoryDialog(activity, R.style.PhoneEmailDialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_msg_report);
        InfocUtil.report(reportType, 1, 0);

        Window window = dialog.getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        window.setGravity(Gravity.BOTTOM);
        params.x = 0;
        params.y = 0;
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        window.setAttributes(params);

        TextView tvLanguage = (TextView) dialog.findViewById(R.id.id_select_language);
        // Each tag holds a boxed Integer. The shared listener casts it back and logs it as the
        // Click field.
        tvLanguage.setTag(1);

        TextView tvSex = (TextView) dialog.findViewById(R.id.id_select_sex);
        tvSex.setTag(2);

        TextView tvSpam = (TextView) dialog.findViewById(R.id.id_select_spam);
        tvSpam.setTag(3);

        TextView tvOthers = (TextView) dialog.findViewById(R.id.id_select_others);
        tvOthers.setTag(4);

        TextView tvFirearms = (TextView) dialog.findViewById(R.id.id_select_firearms);
        tvFirearms.setTag(5);

        TextView tvSuicide = (TextView) dialog.findViewById(R.id.id_select_suicide);
        tvSuicide.setTag(6);

        TextView tvChildBullying = (TextView) dialog.findViewById(R.id.id_select_child_bullying);
        tvChildBullying.setTag(7);

        TextView tvSevereViolence = (TextView) dialog.findViewById(R.id.id_select_severe_violence);
        tvSevereViolence.setTag(8);

        TextView tvInfringement = (TextView) dialog.findViewById(R.id.id_select_infringement);
        // The infringement row gets a tag but is hidden and gets no listener, so it can never be
        // chosen.
        tvInfringement.setTag(9);
        tvInfringement.setVisibility(View.GONE);

        // The shared listener dismisses first, then logs kewl_report_cl with kid set to reportType
        // and Click set to the row's tag; the suicide row, for example, logs Click 6. The callback
        // receives the localized label, so any caller that compares it must use the same string
        // resources.
        View.OnClickListener listener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
                BaseTracer baseTracer = new BaseTracerImpl("kewl_report_cl");
                baseTracer.put("kid", reportType);
                baseTracer.put("Click", (Integer) v.getTag());
                baseTracer.report();

                if (null != callback) {
                    callback.onResult(1, ((TextView) v).getText().toString());
                }
            }
        };

        tvLanguage.setOnClickListener(listener);
        tvSex.setOnClickListener(listener);
        tvSpam.setOnClickListener(listener);
        tvOthers.setOnClickListener(listener);
        tvFirearms.setOnClickListener(listener);
        tvSuicide.setOnClickListener(listener);
        tvChildBullying.setOnClickListener(listener);
        tvSevereViolence.setOnClickListener(listener);

        LinearLayout tvCancel = (LinearLayout) dialog.findViewById(R.id.id_report_cancel);
        tvCancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
                BaseTracer baseTracer = new BaseTracerImpl("kewl_report_cl");
                baseTracer.put("kid", reportType);
                // Click 0 marks a cancel in the same event, kept apart from the reasons 1 to 9.
                baseTracer.put("Click", 0);
                baseTracer.report();
                if (null != callback) {
                    callback.onResult(5, null);
                }
            }
        });
        return dialog;
    }

    public static int RESULT_CODE_FIRST = 1001;
    public static int RESULT_CODE_SECOND = 1002;
    public static int RESULT_CODE_THIRD = 1003;

    /**
     * 输入邀请码对话框
     */
    public static Dialog createTriviaInviteCodeDialog(Context context, String inviteCode, final AsyncActionCallback callback) {

        // Non-cancelable dialog for entering an invite code, prefilled with inviteCode. Both
        // inviteCode and callback must be non-null, because both are used without checks. OK sends
        // 1 with the current text but leaves the dialog open, so the caller must dismiss it after
        // handling the code. Close sends 2 with the current text, then dismisses.
        final Dialog dialog = new MemoryDialog(context, R.style.PhoneEmailDialog);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_trivia_invite_code);

        Window window = dialog.getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        window.setGravity(Gravity.CENTER);
        params.x = 0;
        params.y = 0;
        params.width = DimenUtils.dpToPx(288.0F);
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(params);

        final TextView tvOk = (TextView) dialog.findViewById(R.id.tv_ok);

        final ImageView tvClose = (ImageView) dialog.findViewById(R.id.img_close);
        final EditText editText = (EditText) dialog.findViewById(R.id.trivia_code);
        editText.setText(inviteCode);
        // Setting the selection to the text length puts the cursor after the last character. For
        // "AB12" the position is 4, so new typing is appended.
        editText.setSelection(inviteCode.length());

        tvClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callback.onResult(2, editText.getText().toString());
                dialog.dismiss();

            }
        });
        //对外提示成功
        tvOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callback.onResult(1, editText.getText().toString());
            }
        });
        return dialog;
    }
    /**
     * 签到对话框
     */
    public static Dialog createTriviaCheckDialog(Context context, int checkInTime) {

        // Non-cancelable check-in dialog; both the close icon and OK only dismiss it. When
        // checkInTime is 1, the second image and its background become INVISIBLE, keeping their
        // space so the layout does not shift, and tips 1 and 2 are shown. Any other value,
        // including 0 or a negative number, shows both views and uses tips 3 and 4.
        final Dialog dialog = new MemoryDialog(context, R.style.PhoneEmailDialog);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_trivia_check);

        Window window = dialog.getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        window.setGravity(Gravity.CENTER);
        params.x = 0;
        params.y = 0;
        params.width = DimenUtils.dpToPx(288.0F);
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(params);

        final TextView tvOk = (TextView) dialog.findViewById(R.id.tv_ok);
        final ImageView tvClose = (ImageView) dialog.findViewById(R.id.img_close);

        final TextView tvDay = (TextView) dialog.findViewById(R.id.tv_day);
        final TextView tvTop = (TextView) dialog.findViewById(R.id.tv_top);
        final TextView tvBottom = (TextView) dialog.findViewById(R.id.tv_bottom);

        final View backTwo = dialog.findViewById(R.id.back_two);
        final View imgTwo = dialog.findViewById(R.id.img_two);
        imgTwo.setVisibility(checkInTime==1? View.INVISIBLE :View.VISIBLE);
        backTwo.setVisibility(checkInTime==1? View.INVISIBLE :View.VISIBLE);
        tvTop.setText(ApplicationDelegate.getContext().getString(checkInTime==1? R.string.extra_chance_tip1: R.string.extra_chance_tip3));
        tvBottom.setText(ApplicationDelegate.getContext().getString(checkInTime==1? R.string.extra_chance_tip2: R.string.extra_chance_tip4));
        // The day_number string is formatted with checkInTime as a string, so a value of 5 fills
        // its placeholder with "5".
        tvDay.setText(ApplicationDelegate.getContext().getString(R.string.day_number,String.valueOf(checkInTime)));
        tvClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                dialog.dismiss();

            }
        });
        tvOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();

            }
        });
        return dialog;
    }


    /**
     * 签到成功此时dialog
     */
    public static Dialog createTriviaCheckGetDialog(Context context) {

        // Check-in result dialog sized to its content rather than to 288dp. A back press does not
        // close it, but a touch outside the window or a tap anywhere on the root view does.
        final Dialog dialog = new MemoryDialog(context, R.style.PhoneEmailDialog);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(true);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_trivia_check_get);

        Window window = dialog.getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        window.setGravity(Gravity.CENTER);
        params.x = 0;
        params.y = 0;
        params.width = WindowManager.LayoutParams.WRAP_CONTENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(params);

        dialog.findViewById(R.id.rootview).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                dialog.dismiss();

            }
        });

        return dialog;
    }

    /**
     * 后台操作-管理员弹框
     */
    public static Dialog createAdminFullDialog(final Activity activity) {
        // Centered admin notice whose OK button only dismisses it; a back press also closes it.
        // The activity is used only as the dialog's context.
        final Dialog dialog = new MemoryDialog(activity, R.style.PhoneEmailDialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_admin_full);

        Window window = dialog.getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        window.setGravity(Gravity.CENTER);
        params.x = 0;
        params.y = 0;
        params.width = DimenUtils.dpToPx(288.0F);
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(params);

        TextView tvOk = (TextView) dialog.findViewById(R.id.admin_btn_ok);

        tvOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        return dialog;
    }


    /**
     * 管理员设置说明
     * 管理设置说明弹框
     * @param isSetAdmin 是否设置管理员，false表示取消管理员
     */
    public static Dialog createAdminHintDialog(final Activity activity, boolean isSetAdmin) {
        // When isSetAdmin is true, the title is shown together with the set-admin texts. When it
        // is false, the title is set to GONE so the description moves up, and the cancel-admin tip
        // is shown instead.
        final Dialog dialog = new MemoryDialog(activity, R.style.PhoneEmailDialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_admin_hint);

        Window window = dialog.getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        window.setGravity(Gravity.CENTER);
        params.x = 0;
        params.y = 0;
        params.width = DimenUtils.dpToPx(288.0F);
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(params);

        TextView contentTytle = (TextView) dialog.findViewById(R.id.admin_hint_title);
        TextView contentDes = (TextView) dialog.findViewById(R.id.admin_hint_desc);
        TextView priTv = (TextView) dialog.findViewById(R.id.admin_hint_ok);

        if(isSetAdmin){
            contentTytle.setVisibility(View.VISIBLE);
            contentTytle.setText(R.string.admin_set_dialog_tip_title);
            contentDes.setText(R.string.admin_set_dialog_tip_desc);
        }else{
            contentTytle.setVisibility(View.GONE);
            contentDes.setText(R.string.admin_cancel_dialog_tip);
        }

        priTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        return dialog;
    }


    public static Dialog createReportTipDialog(@NonNull Activity activity, final AsyncActionCallback callback) {
        // Bottom sheet asking whether to report. It returns null when the activity is null,
        // finishing or destroyed, or when the callback is null; Activity.isDestroyed needs API
        // level 17 or higher. Report dismisses and then sends (1, null), cancel only dismisses,
        // and a back press closes the sheet with no callback.
        if((null == activity) || (activity.isFinishing()) || (activity.isDestroyed()) || (null == callback)) {
            return null;
        }
        final Dialog dialog = new MemoryDialog(activity, R.style.PhoneEmailDialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_report_tip);

        Window window = dialog.getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        window.setGravity(Gravity.BOTTOM);
        params.x = 0;
        params.y = 0;
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        window.setAttributes(params);

        View.OnClickListener mListener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                int id = v.getId();
                if(id == R.id.report_tv) {
                    dialog.dismiss();
                    callback.onResult(1, null);
                } else if (id == R.id.cancel_tv) {
                    dialog.dismiss();
                }
            }
        };

        View viewCancel = dialog.findViewById(R.id.cancel_tv);
        viewCancel.setOnClickListener(mListener);

        View viewReport = dialog.findViewById(R.id.report_tv);
        viewReport.setOnClickListener(mListener);

        return dialog;
    }
    /**
     * 直播家族冻结提示框
     */
    public static Dialog createFamilyFrozenDialog(final Activity activity, final AsyncActionCallback callback) {
        // Non-cancelable frozen-family notice. Only OK closes it and then calls the callback with
        // 1, so the callback must be non-null. The tips view's layout text is replaced with the
        // comment_block_failed string.
        final Dialog dialog = new MemoryDialog(activity, R.style.PhoneEmailDialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_family_frezen);
        dialog.setCancelable(false);

        Window window = dialog.getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        window.setGravity(Gravity.CENTER);
        params.x = 0;
        params.y = 0;
        params.width = DimenUtils.dpToPx(288.0F);
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(params);

        TextView tvOk = (TextView) dialog.findViewById(R.id.admin_btn_ok);

        TextView tvTips = (TextView) dialog.findViewById(R.id.tv_tips);
        tvTips.setText(R.string.comment_block_failed);
        tvOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                callback.onResult(1,null);
            }
        });

        return dialog;
    }
}
