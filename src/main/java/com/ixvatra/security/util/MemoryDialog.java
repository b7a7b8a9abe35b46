/*
 * A Dialog that, after each dismissal, recycles the Message objects Android's Dialog keeps for its
 * show, dismiss and cancel callbacks, and clears those fields unless CommonConflict.a is set. The
 * constructors register an internal dismiss listener on Dialog itself. The public
 * setOnDismissListener only stores the caller's listener, which the internal one calls before the
 * cleanup. If the context wraps a live context that provides a dialog manager, show and dismiss
 * hand the dialog to that manager, while showDirect and dismissDirect always go straight to
 * Dialog. Every setContentView overload also forces left-to-right layout on the window.
 */
package com.ixvatra.security.util;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StyleRes;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.cmcm.live.utils.CommonConflict;
import com.torrovex.cmvideo.chat.manager.ILiveContext;
import com.torrovex.cmvideo.chat.manager.ILiveContextWrapper;
import com.torrovex.cmvideo.chat.manager.dialog.IDialogManager;

import java.lang.reflect.Field;

public class MemoryDialog extends Dialog {

    /**
     * Set only when the context chain yields a manager; while it is null, show and dismiss fall
     * through to Dialog.
     */
    private IDialogManager dialogManager;

    /**
     * Caller's listener, kept here instead of on Dialog; when it is null, a dismissal runs only
     * the cleanup.
     */
    private OnDismissListener dismissListener = null;
    /**
     * Runs on every dismissal that goes through Dialog. For each of the three message fields it
     * reads the field by reflection, recycles the Message if one is present, and nulls the field
     * when CommonConflict.a is false. A reflection failure in one block is printed and skips only
     * that block.
     */
    private OnDismissListener internalDismissListener = new OnDismissListener() {
        @Override
        public void onDismiss(DialogInterface d) {
            if (dismissListener != null) {
                dismissListener.onDismiss(d);
            }
            /** Clear dismiss message memory. */
            try {
                Field f = Dialog.class.getDeclaredField("mDismissMessage");
                f.setAccessible(true);
                Message mDismissMessage = (Message) f.get(MemoryDialog.this);
                if (mDismissMessage != null) {
                    try {
                        // A failed recycle is only printed, and the field is still handled below.
                        mDismissMessage.recycle();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                if (!CommonConflict.a) {
                    f.set(MemoryDialog.this, null);
                }
                // Registering again through the superclass makes Dialog obtain a new dismiss
                // message, so a later show and dismiss of this same instance still reaches this
                // listener after the old message was recycled. It sits inside this try, so a
                // failed field lookup skips it.
                MemoryDialog.super.setOnDismissListener(internalDismissListener);
            } catch (NoSuchFieldException e1) {
                e1.printStackTrace();
            } catch (IllegalArgumentException e2) {
                e2.printStackTrace();
            } catch (IllegalAccessException e3) {
                e3.printStackTrace();
            }

            /** Clear show message memory. */
            try {
                Field f1 = Dialog.class.getDeclaredField("mShowMessage");
                f1.setAccessible(true);
                // Same steps for the show message. Nothing registers a show listener again here,
                // so once this field is cleared, a later show sends no show message until
                // setOnShowListener is called again.
                Message mDismissMessage = (Message) f1.get(MemoryDialog.this);
                if (mDismissMessage != null) {
                    try {
                        mDismissMessage.recycle();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                if (!CommonConflict.a) {
                    f1.set(MemoryDialog.this, null);
                }
            } catch (NoSuchFieldException e1) {
                e1.printStackTrace();
            } catch (IllegalArgumentException e2) {
                e2.printStackTrace();
            } catch (IllegalAccessException e3) {
                e3.printStackTrace();
            }

            /** Clear cancel message memory. */
            try {
                Field f2 = Dialog.class.getDeclaredField("mCancelMessage");
                f2.setAccessible(true);
                // Same for the cancel message: once it is cleared, a later cancel sends no cancel
                // message unless setOnCancelListener is called again.
                Message mDismissMessage = (Message) f2.get(MemoryDialog.this);
                if (mDismissMessage != null) {
                    try {
                        mDismissMessage.recycle();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                if (!CommonConflict.a) {
                    f2.set(MemoryDialog.this, null);
                }
            } catch (NoSuchFieldException e1) {
                e1.printStackTrace();
            } catch (IllegalArgumentException e2) {
                e2.printStackTrace();
            } catch (IllegalAccessException e3) {
                e3.printStackTrace();
            }
        }
    };

    /**
     * Within this class only markDismissed writes this flag, and only to true; subclasses can also
     * read or set it directly.
     */
    protected boolean dismissed = false;

    public MemoryDialog(@NonNull Context context) {
        super(context);
        // Goes through super because the override below would only store the listener. It runs
        // before any show, so the very first dismissal already triggers the cleanup.
        super.setOnDismissListener(internalDismissListener);
        bindDialogManager(context);
    }

    public MemoryDialog(@NonNull Context context, @StyleRes int themeResId) {
        super(context, themeResId);
        // Themed variant with the same listener registration and manager lookup.
        super.setOnDismissListener(internalDismissListener);
        bindDialogManager(context);
    }

    /**
     * Each setContentView overload installs the content first and then applies left-to-right
     * direction to the window's decor view.
     */
    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        applyLtrLayout();
    }

    @Override
    public void setContentView(@NonNull View view) {
        super.setContentView(view);
        applyLtrLayout();
    }

    @Override
    public void setContentView(@NonNull View view, @Nullable ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        applyLtrLayout();
    }

    // Ensure dialog window is always left-to-right layout
    private void applyLtrLayout() {
        Window window = getWindow();
        // Leaves layout direction untouched when the dialog has no window.
        if (window == null) return;
        window.getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
    }

    /**
     * Dialog's own listener is left alone, so the internal cleanup listener stays registered. A
     * later call replaces the stored listener, and null removes it.
     */
    @Override
    public void setOnDismissListener(OnDismissListener listener) {
        // 不能直接覆盖OnDismissListener, 因为Dialog中还使用了, 只能保存起来先.
        dismissListener = listener;
    }

    /**
     * Only an ILiveContextWrapper context is used. onReplay2 may return null, and the manager is
     * looked up under the key "MANAGER_DIALOG" and cast to IDialogManager.
     */
    private void bindDialogManager(Context context) {
        if (context instanceof ILiveContextWrapper) {
            ILiveContext liveContext = ((ILiveContextWrapper) context).onReplay2();
            if (liveContext != null) {
                dialogManager = (IDialogManager) liveContext
                        .getManager("MANAGER_DIALOG");
            }
        }
    }

    /**
     * With a manager bound, the dialog is only added to it and is not shown here; without one it
     * shows at once.
     */
    @Override
    public void show() {
        if (dialogManager != null) {
            dialogManager.addDialog(this);
            return;
        }
        super.show();
    }

    /**
     * Shows through Dialog whatever dialogManager holds; being final, subclasses cannot reroute
     * it.
     */
    public final void showDirect() {
        super.show();
    }

    /**
     * With a manager bound, only removeDialog is called, so the caller's listener and the message
     * cleanup run only once Dialog's own dismiss runs.
     */
    @Override
    public void dismiss() {
        if (dialogManager != null) {
            dialogManager.removeDialog(this);
            return;
        }
        super.dismiss();
    }

    /**
     * Dismisses through Dialog, which triggers internalDismissListener, whatever dialogManager
     * holds.
     */
    public final void dismissDirect() {
        super.dismiss();
    }

    public final boolean isDismissed() {
        return dismissed;
    }

    public final void markDismissed() {
        dismissed = true;
    }


    public interface OpenH5BtnCallBack {
        void onButtonClick(String url);
    }

}
