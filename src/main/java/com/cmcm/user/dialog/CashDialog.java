/*
 * Wraps a MemoryDialog in a shared frame: inflateContent puts a shell with a close button and a
 * confirm button around a caller's layout, and showDialog displays it centered at wrap-content
 * size. The owner's CashDialogCallBack hears every dismissal and, when set, takes over the confirm
 * button. Call inflateContent before showDialog. After the close button is used the dialog
 * reference is null: showDialog and dismissDialog then do nothing, isDialogShowing returns false,
 * and inflateContent and findDialogView return null.
 */
package com.cmcm.user.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.cmcm.livesdk.R;
import com.ixvatra.security.util.MemoryDialog;

public class CashDialog {
	protected Context context;

	protected Dialog dialog;

    public CashDialogCallBack callBack;
    public CashDialog(Context context) {
        this.context = context;
        dialog = new MemoryDialog(context, R.style.cashDialogStyle);
        // Outside taps dismiss the dialog, which reaches callBack.onDismissed through the listener
        // below.
        dialog.setCanceledOnTouchOutside(true);
        // Requested here, before inflateContent sets any content, as window features require.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(final DialogInterface dialog) {
                if (CashDialog.this.callBack != null) {
                    CashDialog.this.callBack.onDismissed();
                }
            }
        });
    }

    public interface CashDialogCallBack {

        void onConfirm();

        void onDismissed();
    }

    /**
     * 填充对话框布局
     *
     * @return 对话框对象
     */
    public final Dialog inflateContent(final int contentLayout) {
        // 弹出框
        if (this.dialog != null) {
            // The shell replaces any earlier content; the caller's layout is then added into its
            // cash_dialog_content frame.
            this.dialog.setContentView(R.layout.cash_dialog_common);
        }
        // 内容布局
        View contentView = LayoutInflater.from(this.context).inflate(contentLayout, null);
        if (this.dialog != null) {
            FrameLayout contentLayoutView = (FrameLayout) this.dialog.findViewById(R.id.cash_dialog_content);
            if (contentLayoutView != null) {
                contentLayoutView.addView(contentView);
            }
        }

        if (this.dialog != null) {
            // 为对话框关闭按钮设置监听
            this.dialog.findViewById(R.id.cash_dialog_title_close).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    if (CashDialog.this.dialog == null) {
                        return;
                    }
                    // Nulling the reference after dismiss leaves this wrapper unable to show
                    // again; dismissDialog, by contrast, keeps it.
                    CashDialog.this.dialog.dismiss();
                    CashDialog.this.dialog = null;
                }
            });
        }
        if (this.dialog != null) {
            this.dialog.findViewById(R.id.cash_dialog_bottom_confirm).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    if (CashDialog.this.dialog == null) {
                        return;
                    }

                    // With a callback set, confirming does not dismiss; the callback has to close
                    // the dialog itself, for example through dismissDialog.
                    if (CashDialog.this.callBack != null) {
                        CashDialog.this.callBack.onConfirm();
                    } else {
                        CashDialog.this.dialog.dismiss();
                    }
                }
            });
        }

        return this.dialog;
    }

    /**
     * 展示对话框
     */
    public final void showDialog() {
        if (this.dialog != null) {
            this.dialog.show();
            // Layout attributes are applied after show(), centering the window and sizing it to
            // its content.
            Window window = this.dialog.getWindow();
            WindowManager.LayoutParams lp = window.getAttributes();

            window.setGravity(Gravity.CENTER);
            lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;

            window.setAttributes(lp);
        }
    }

    public void dismissDialog() {
        if (this.dialog != null) {
            this.dialog.dismiss();
        }
    }

    /**
     * 当前对话框是否展示
     *
     * @return 对话框是否展示
     */
    public final boolean isDialogShowing() {
        return this.dialog != null && this.dialog.isShowing();
    }

    /**
     * 查找对话框中对应ID的View
     *
     * @param id 对应ID
     * @return 通过上面ID查询到的对应View
     */
    public final View findDialogView(final int id) {
        if (this.dialog != null) {
            return this.dialog.findViewById(id);
        }

        return null;
    }




}
