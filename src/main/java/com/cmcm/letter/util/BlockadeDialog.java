/*
 * Shows a full-screen, non-cancellable dialog that confirms blocking another user, and reports
 * each choice as a "kewl_block" event. The constructor builds the views at once. The description
 * and the button behaviour depend on isBanned, then on type. A TYPE_BE_OTHER dialog becomes a
 * second-stage block confirmation on its first positive click, by switching type to blockedType.
 * When the public confirmListener is set after construction, it takes over the positive button.
 * Without it, the positive button adds targetId through BlacklistManager and runs the result on
 * the main looper. The static removeFromBlacklist does the reverse without any dialog.
 */
package com.cmcm.letter.util;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.cm.common.common.AsyncActionCallback;
import com.cm.common.util.ToastUtils;
import com.cm.kinfoc.BaseTracer;
import com.cm.kinfoc.base.DualTracerImpl;
import com.cmcm.livesdk.R;
import com.ixvatra.security.util.MemoryDialog;

/**
 * 拉黑dialog
 */
public class BlockadeDialog {
    public static int TYPE_DEFAULT = 0;
    public static int TYPE_BE_OTHER = 1;
    public static int TYPE_OTHER = 2;

    /**
     * Selects the text and each button's behaviour; it is changed at runtime from TYPE_BE_OTHER to
     * blockedType.
     */
    int type = TYPE_DEFAULT;
    /**
     * An internal fourth state (3), reached only after a positive click on a TYPE_BE_OTHER dialog;
     * reports made in this state use source 6 instead of source.
     */
    int blockedType = 3;
    private String targetId;
    Context context;
    private Dialog dialog;
    private ImageView rootView, closeView;
    private TextView descView;
    private Button negativeButton, positiveButton;
    /**
     * Runs the add-to-blacklist result on the main looper, where the dialog is dismissed and
     * toasts are shown.
     */
    protected Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * When non-null, a positive click only calls onConfirm and dismisses, skipping the type stages
     * and the blacklist call; the default-type close and every negative click call onCancel.
     */
    public BlockadeConfirmInterface confirmListener;
    /**
     * Called when the user leaves the flow; the close button on the exit types dismisses the
     * dialog only when this is set.
     */
    BlockadeExitInterface exitListener;
    /**
     * Set only by the first constructor, where type stays TYPE_DEFAULT and source stays 0; it
     * selects the ban text and suppresses the default-type cancel report.
     */
    private boolean isBanned;
    /**
     * Sent as the report's "source" field; the type-only constructor fixes it to 5.
     */
    int source;

    public BlockadeDialog(Context context, boolean isBanned) {
        this.context = context;
        this.isBanned = isBanned;
        initView();
    }

    /**
     * No targetId is set, so a block attempt without confirmListener ends in the
     * added_block_failed toast.
     */
    public BlockadeDialog(Context context, int type) {
        this.context = context;
        this.type = type;
        this.source = 5;
        initView();
    }

    public BlockadeDialog(Context context, int type, String id, int source, BlockadeExitInterface listener) {
        this.context = context;
        this.type = type;
        this.targetId = id;
        this.exitListener = listener;
        this.source = source;
        initView();
    }

    /**
     * The dialog cannot be cancelled by back or an outside touch, so only the three clickable
     * views close it.
     */
    private void initView() {
        dialog = new MemoryDialog(context, R.style.PhoneEmailDialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_blockade_layout);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        Window window = dialog.getWindow();
        if (null != window) {
            WindowManager.LayoutParams layoutParams = window.getAttributes();
            window.setGravity(Gravity.CENTER);
            layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
            layoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;
            window.setAttributes(layoutParams);
        }
        closeView = (ImageView) dialog.findViewById(R.id.blockade_close);
        descView = (TextView) dialog.findViewById(R.id.blockade_desc);
        negativeButton = (Button) dialog.findViewById(R.id.blockade_negative);
        positiveButton = (Button) dialog.findViewById(R.id.blockade_positive);
        rootView = (ImageView) dialog.findViewById(R.id.dialog_root);

        // Because isBanned is tested first, a banned dialog shows the ban text whatever the type.
        // TYPE_OTHER hides the negative button, leaving only close and positive.
        if (isBanned) {
            descView.setText(R.string.blockade_ban_desc);
        } else if (type == TYPE_DEFAULT) {
            descView.setText(R.string.blockade_desc);
        } else if (type == TYPE_BE_OTHER) {
            descView.setText(R.string.blockade_be_other_desc);
        } else if (type == TYPE_OTHER) {
            descView.setText(R.string.blockade_other_desc);
            negativeButton.setVisibility(View.GONE);
        }

        // 点X
        closeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Exit types report act 3 with status 1 for TYPE_OTHER, else 0. For example, a
                // TYPE_BE_OTHER dialog from source 2 reports (2,0,3) when closed, and (6,0,3) once
                // it is in blockedType. The early return means onCancel is not called for these
                // types.
                if (type == TYPE_BE_OTHER || type == TYPE_OTHER || type == blockedType) {
                    if (null != exitListener) {
                        exitListener.onExit();
                        dismiss();
                    }
                    reportBlockAction(type == blockedType ? 6 : source, type == TYPE_OTHER ? 1 : 0, 3);
                    return;
                } else if (type == TYPE_DEFAULT) {
                    if (!isBanned) {
                        reportBlockAction(source, 0, 3);
                    }
                }
                if (confirmListener != null) {
                    confirmListener.onCancel();
                }
                dismiss();
            }
        });

        // 确认
        positiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Takes precedence over every type, so no report is sent from this button while a
                // confirmListener is set.
                if (confirmListener != null) {
                    confirmListener.onConfirm();
                    dismiss();
                    return;
                }

                if (type != TYPE_DEFAULT) {
                    if (type == TYPE_BE_OTHER) {
                        // The dialog stays open with the default block text and reports (6,0,1).
                        // The next positive click matches none of these branches and falls through
                        // to the blacklist call.
                        type = blockedType;
                        descView.setText(R.string.blockade_desc);
                        reportBlockAction(6, 0, 1);
                        return;
                    }
                    // TYPE_OTHER leaves through exitListener and reports (source,1,2); without a
                    // listener the click does nothing.
                    if (type == TYPE_OTHER || isBanned) {
                        if (null != exitListener) {
                            exitListener.onExit();
                            if (type == TYPE_OTHER) {
                                reportBlockAction(source, 1, 2);
                            }
                            dismiss();
                        }
                        return;
                    }
                }

                // 拉黑
                if (TextUtils.isEmpty(targetId)) {
                    ToastUtils.showResId(context, R.string.added_block_failed, Toast.LENGTH_SHORT);
                    return;
                }
                BlacklistManager.getInstance().addToBlacklist(targetId, new AsyncActionCallback() {
                    @Override
                    public void onResult(int code, final Object obj) {
                        // A code of 1 counts as success, and any other code as failure; both paths
                        // are posted to mainHandler.
                        if (code == 1) {
                            mainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    // Success dismisses, toasts, notifies and reports act 2 only
                                    // when exitListener is set. The source is 6 if the block came
                                    // from the blockedType stage.
                                    if (null != exitListener) {
                                        dismiss();
                                        ToastUtils.showResId(context, R.string.added_block, Toast.LENGTH_SHORT);
                                        exitListener.onExit();
                                        reportBlockAction(type == blockedType ? 6 : source, 0, 2);

                                    }
                                }
                            });
                        } else {
                            mainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    ToastUtils.showResId(context, R.string.added_block_failed, Toast.LENGTH_SHORT);
                                }
                            });
                        }
                    }
                });
            }
        });

        // 取消
        negativeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unlike close, this always dismisses and then calls onCancel for every type. The
                // steps run in this order: exit listener, report, dismiss, onCancel.
                if (type == TYPE_BE_OTHER || type == TYPE_OTHER || type == blockedType) {
                    if (null != exitListener) {
                        exitListener.onExit();
                    }
                    reportBlockAction(type == blockedType ? 6 : source, type == TYPE_OTHER ? 1 : 0, 3);
                }
                if (type == TYPE_DEFAULT) {
                    if (!isBanned) {
                        reportBlockAction(source, 0, 3);
                    }
                }
                dismiss();
                if (confirmListener != null) {
                    confirmListener.onCancel();
                }
            }
        });
    }

    /**
     * Removes targetId without a dialog. The result is posted to the caller's handler, so handler
     * must be non-null. Code 1 calls onConfirm and shows the removed toast; any other code calls
     * onCancel and shows the failure toast.
     */
    public static void removeFromBlacklist(final Context context, String targetId, final Handler handler, final BlockadeConfirmInterface confirmListener) {
        if (TextUtils.isEmpty(targetId)) {
            ToastUtils.showResId(context, R.string.removed_block_failed, Toast.LENGTH_SHORT);
            return;
        }
        BlacklistManager.getInstance().removeFromBlacklist(targetId, new AsyncActionCallback() {
            @Override
            public void onResult(int code, final Object obj) {
                if (code == 1) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (null != confirmListener) {
                                confirmListener.onConfirm();
                            }
                            ToastUtils.showResId(context, R.string.removed_block, Toast.LENGTH_SHORT);
                        }
                    });
                } else {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (null != confirmListener) {
                                confirmListener.onCancel();
                            }
                            ToastUtils.showResId(context, R.string.removed_block_failed, Toast.LENGTH_SHORT);
                        }
                    });
                }
            }
        });

    }

    public final void show() {
        // Skips the call when the dialog is already showing, so repeated calls are harmless.
        if (dialog != null && !dialog.isShowing()) {
            dialog.show();
        }
    }

    public final void dismiss() {
        if (null != dialog) {
            dialog.dismiss();
        }
    }

    /**
     * kewl_block p0:source p1:status p2:act
     */
    public static void reportBlockAction(int p0, int p1, int p2) {
        // Shown callers use act 1 for a first-stage confirm, 2 for a completed block or exit, and
        // 3 for close or cancel; status is 1 only for TYPE_OTHER.
        BaseTracer tracer = new DualTracerImpl("kewl_block").setForceReport(false).setAutoReport(false).setForceReport(true);
        tracer.put("source", p0);
        tracer.put("status", p1);
        tracer.put("act", p2);
        tracer.report();
    }
}
