/*
 * Static helpers for sharing outside the app: copying text to the clipboard, checking whether a
 * chat app's package is installed, sending plain text to that app, and opening SMS or email
 * composers. The SMS and email helpers turn null or empty arguments into "" through nullToEmpty
 * and build a SENDTO intent. They start it from the application context obtained from
 * ApplicationDelegate, and if the start fails they log the error instead of throwing.
 */
package com.cmcm.user.snsUtils;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.TextUtils;

import com.cm.common.runtime.ApplicationDelegate;
import com.ralviria.recordlib.service.util.LogHelper;

public class SnsUtils {
    /**
     * The text is trimmed before it is stored, and a null code throws NullPointerException at
     * trim.
     */
    public static void copyToClipboard(String code, Context ctx) {
        ((ClipboardManager) ctx.getSystemService("clipboard")).setText(code.trim());
    }

    public static boolean isLineInstalled(Context context) {
        return isPackageInstalled(context, "jp.naver.line.android");
    }

    /**
     * Returns true when the package manager knows the package. An unknown package throws
     * NameNotFoundException, which is turned into false.
     */
    private static boolean isPackageInstalled(Context context, String packageName) {
        try {
            if (context.getPackageManager().getPackageInfo(packageName, 0) != null) {
                return true;
            }
            return false;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Targets one package with an ACTION_SEND text intent. Any failure, for example when no
     * activity can handle it, is caught and printed, so the caller gets no signal.
     */
    public static void shareToLine(String share, Activity mActivity) {
        try {
            Intent intent = new Intent("android.intent.action.SEND");
            intent.setType("text/plain");
            intent.setPackage("jp.naver.line.android");
            intent.putExtra("android.intent.extra.TEXT", share);
            mActivity.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void openSms2(String smsTo, String body) {
        LogHelper.d("SnsUtils", "SnsUtils :: openSms() params: smsTo = [" + smsTo + "], body = [" + body + "]");
        // A null or empty smsTo gives "smsto:" with no recipient, so the composer opens with the
        // recipient left blank.
        String smsUri = "smsto:" + nullToEmpty(smsTo);
        String smsBody = nullToEmpty(body);
        Uri uri = Uri.parse(smsUri);
        Intent intent = new Intent("android.intent.action.SENDTO", uri);
        intent.putExtra("sms_body", smsBody);
        intent.addFlags(268435456);
        try {
            // The application context is used rather than an activity, so the caller needs no
            // Activity reference.
            ApplicationDelegate.getContext().startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
            LogHelper.d("SnsUtils", "openSms failed exception = " + e.toString());
        }
    }

    public static void openEmail2(String emailTo, String subject) {
        LogHelper.d("SnsUtils", "SnsUtils :: openEmail() params: emailTo = [" + emailTo + "], body = [" + subject + "]");
        String address = nullToEmpty(emailTo);
        String subjectText = nullToEmpty(subject);
        Intent intent = new Intent("android.intent.action.SENDTO");
        intent.setData(Uri.parse(String.format("mailto:%s", new Object[]{address})));
        intent.putExtra("android.intent.extra.EMAIL", new String[]{address});
        intent.putExtra("android.intent.extra.SUBJECT", subjectText);
        intent.addFlags(268435456);
        try {
            ApplicationDelegate.getContext().startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
            LogHelper.d("SnsUtils", "openEmail failed exception = " + e.toString());
        }
    }

    /**
     * Null and "" both map to "", and any other string is returned unchanged.
     */
    private static String nullToEmpty(String str) {
        return TextUtils.isEmpty(str) ? "" : str;
    }
}
