/*
 * Shows Android toasts, and below Android P first swaps the handler inside each Toast's internal
 * TN object for a wrapper that drops exceptions thrown while that handler processes messages. The
 * reflective fields are looked up once in the static initializer. If that lookup fails, at least
 * one field stays null and hookHandler throws, which every public method catches.
 */
package com.cm.common.util;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.StringRes;
import android.widget.Toast;

import com.ralviria.recordlib.service.util.LogHelper;

import java.lang.reflect.Field;

public class ToastUtils {

    private static Field toastTnField = null;
    private static Field handlerField = null;
    private static int sdkVersion = android.os.Build.VERSION.SDK_INT;

    static {
        if (isHookSupported()) {
            try {
                toastTnField = Toast.class.getDeclaredField("mTN");
                toastTnField.setAccessible(true);
                Field targetTNFiled = toastTnField.getType().getDeclaredField("mHandler");
                handlerField = targetTNFiled;
                targetTNFiled.setAccessible(true);
            } catch (Exception e) {
                LogHelper.d("ToastUtils", e.getMessage());
                e.printStackTrace();
            }
        }
    }

    /**
     * On P and above this does nothing, so the toast keeps its own handler.
     */
    private static void hookHandler(Toast toast) throws Exception {
        if (isHookSupported()) {
            Object tn = toastTnField.get(toast);
            Handler targetHandler = (Handler) handlerField.get(tn);
            handlerField.set(tn, new SafelyHandlerWarpper(targetHandler));
        }
    }

    public static class SafelyHandlerWarpper extends Handler {

        private Handler target;

        /**
         * The no-argument Handler constructor binds the wrapper to the calling thread's Looper, so
         * hooking must happen on a thread that has one.
         */
        public SafelyHandlerWarpper(Handler target) {
            this.target = target;
        }

        @Override
        public void dispatchMessage(Message msg) {
            try {
                // For messages without a callback, super.dispatchMessage reaches handleMessage
                // below, which passes them to the original handler; exceptions from either step
                // are dropped.
                super.dispatchMessage(msg);
            } catch (Exception e) {
            }
        }

        @Override
        public void handleMessage(Message msg) {
            try {
                target.handleMessage(msg);  //需要委托给原Handler执行
            } catch (Exception e) {
            }
        }
    }



    public static void show(Context context, CharSequence text, int duration) {
        try {
            Toast toast = Toast.makeText(context, text, duration);
            // If hooking throws, toast.show() is skipped and nothing appears, unlike makeText and
            // showToast, which return or show the toast regardless.
            hookHandler(toast);
            toast.show();
        } catch (Exception e) {
        }

    }

    public static void showResId(Context context, @StringRes int resId, int duration) {
        try {
            Toast toast = Toast.makeText(context, resId, duration);
            hookHandler(toast);
            toast.show();
        } catch (Exception e) {
            LogHelper.d("ToastUtils", e.getMessage());
            e.printStackTrace();
        }
    }

    public static Toast makeText(Context context, CharSequence text, int duration) {
        Toast toast = Toast.makeText(context, text, duration);
        try {
            hookHandler(toast);
        } catch (Exception e) {
        }
        return toast;
    }

    public static Toast makeTextResId(Context context, @StringRes int resId) {
        Toast toast = Toast.makeText(context, resId, Toast.LENGTH_LONG);
        try {
            hookHandler(toast);
        } catch (Exception e) {
        }
        return toast;
    }

    public static void showToast(Toast toast) {
        try {
            hookHandler(toast);
        } catch (Exception ignored) {
        }
        toast.show();
    }

    private static boolean isHookSupported() {
        return sdkVersion < Build.VERSION_CODES.P;
    }
}
