/*
 * Checks, requests and explains Android runtime permissions. Permission sets are kept as static
 * arrays and tested through isPermissionGranted, which is backed by PermissionChecker and counts a
 * checker error as granted. On API 23 and above, these checks decide whether an activity starts
 * directly or through PermissionsActivity. When permissions stay denied,
 * showPermissionDeniedDialog lists their group labels from getPermissionLabels and offers to open
 * the app's system settings page for a result with the caller's request code.
 */
package com.cmcm.util;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.NotificationManagerCompat;
import android.support.v4.content.PermissionChecker;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager.LayoutParams;
import android.widget.TextView;

import com.cm.common.runtime.ApplicationDelegate;
import com.cm.crash.Env;
import com.cmcm.cmlive.activity.PermissionsActivity;
import com.cmcm.live.utils.DimenUtils;
import com.cmcm.livesdk.R;
import com.ixvatra.security.util.MemoryDialog;

import java.util.ArrayList;
import java.util.List;

public class PermissionUtil {

    /**
     * These arrays are public and mutable. The constants further down point at the same instances,
     * so changing an element through either name changes both.
     */
    public static String[] accountPermissions = new String[]{Manifest.permission.GET_ACCOUNTS};
    public static String[] locationPermissions = new String[]{Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION};
    public static String[] storagePermissions = new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
    public static String[] microphonePermissions = new String[]{Manifest.permission.RECORD_AUDIO};
    public static String[] cameraPermissions = new String[]{Manifest.permission.CAMERA};

    /**
     * cameraStoragePermissions and cameraStorageGroupPermissions hold the same three permissions,
     * in separate arrays.
     */
    public static String[] cameraStoragePermissions = new String[]{Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
    public static String[] cameraStorageGroupPermissions = new String[]{Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
    public static String[] cameraMicStoragePermissions = new String[]{Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
    public static String[] cameraMicrophonePermissions = new String[]{Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO};

    public static String[] calendarPermissions = new String[]{Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR};

    public static String[] cameraMicPhonePermissions = new String[]{Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_PHONE_STATE};

    // The same permission groups under the names other code uses.
    public static final String[] RECORD_PERMISSIONS = microphonePermissions;
    public static final String[] STORAGE_PERMISSIONS = storagePermissions;
    public static final String[] PERMISSION_STORAGE = storagePermissions;
    public static final String[] CAMERA_PERMISSIONS = cameraPermissions;
    public static final String[] PERMISSION_CAMERA = cameraPermissions;
    public static final String[] PERMISSION_REQUEST_ACCOUNTS = accountPermissions;
    public static final String[] LIVE_PERMISSIONS = cameraMicrophonePermissions;
    public static final String[] requiredPermissions = storagePermissions;


    /**
     * Builds a slash-separated list of localized group names, one per distinct group, in the order
     * first seen; permissions outside the switch are skipped. Example: {CAMERA, RECORD_AUDIO,
     * READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE} gives the camera, microphone and storage
     * labels joined by slashes, and the WRITE entry adds nothing because its label repeats. An
     * empty array returns an empty string.
     */
    public static String getPermissionLabels(String[] permissions) {
        StringBuilder msg = new StringBuilder("");
        List<String> labels = new ArrayList<String>();
        for (int i = 0; i < permissions.length; i++) {
            String permission = permissions[i];
            int permGroupResId = -1;
            switch (permission) {
                case Manifest.permission.GET_ACCOUNTS:
                    permGroupResId = R.string.permgrouplab_contacts;
                    break;
                case Manifest.permission.ACCESS_COARSE_LOCATION:
                case Manifest.permission.ACCESS_FINE_LOCATION:
                    permGroupResId = R.string.permgrouplab_location;
                    break;
                case Manifest.permission.READ_EXTERNAL_STORAGE:
                case Manifest.permission.WRITE_EXTERNAL_STORAGE:
                    permGroupResId = R.string.permgrouplab_storage;
                    break;
                case Manifest.permission.CAMERA:
                    permGroupResId = R.string.permgrouplab_camera;
                    break;
                case Manifest.permission.RECORD_AUDIO:
                    permGroupResId = R.string.permgrouplab_microphone;
                    break;
                case Manifest.permission.READ_PHONE_STATE:
                    permGroupResId = R.string.permgrouplab_phone;
                    break;
                case Manifest.permission.WRITE_CALENDAR:
                case Manifest.permission.READ_CALENDAR:
                    permGroupResId = R.string.permgrouplab_calendar;
                    break;
            }
            // An unknown permission adds neither a label nor a separator.
            if (permGroupResId == -1) {
                continue;
            }
            String label = ApplicationDelegate.getContext().getResources().getString(permGroupResId);
            // Duplicates are found by comparing label text, so two permissions from one group
            // appear once. A separator follows each new label unless it came from the last
            // element, which can leave a trailing slash: {ACCESS_COARSE_LOCATION,
            // ACCESS_FINE_LOCATION} gives the location label plus a slash before the trim below.
            if (!labels.contains(label)) {
                msg.append(ApplicationDelegate.getContext().getResources().getString(permGroupResId));
                labels.add(label);
                if (i != permissions.length - 1) {
                    msg.append("/");
                }
            }
        }
        String s = msg.toString();
        // Each new label adds at most one slash, so trimming a single character is enough.
        if (s.endsWith("/")) {
            s = s.substring(0, s.length() - 1);
        }
        return s;
    }

    /**
     * Returns true as soon as one permission is denied; an empty array returns false.
     */
    public static boolean hasAnyPermissionMissing(String[] permissions) {
        for (String permission : permissions) {
            if (isPermissionDenied(permission)) {
                return true;
            }
        }
        return false;
    }

    /**
     * When mustRequired is not null, it is read by index and needs at least as many entries as
     * permissions; a denied permission counts only if its flag is true. A null mustRequired makes
     * every permission required, matching hasAnyPermissionMissing.
     */
    public static boolean hasMissingPermission(String[] permissions, boolean[] mustRequired) {
        boolean isMustRequired;
        for (int i = 0; i < permissions.length; i++) {
            String permission = permissions[i];
            isMustRequired = mustRequired == null ? true : mustRequired[i];
            if (isPermissionDenied(permission) && isMustRequired) {
                return true;
            }
        }
        return false;
    }

    public static boolean isPermissionDenied(String permission) {
        return !isPermissionGranted(permission);
    }

    /**
     * Checks against the application context. Any Throwable from the check is reported as bug
     * 2007, and the permission is then treated as granted, so callers go ahead instead of asking.
     */
    public static boolean isPermissionGranted(String permission) {
        try {
            return PermissionChecker.checkSelfPermission(ApplicationDelegate.getContext().getApplicationContext(), permission) == PermissionChecker.PERMISSION_GRANTED;
        } catch (Throwable e) {
            e.printStackTrace();
            BugReportUtil.reportBug(2007, 0, "Exception : " + e.getMessage());
            return true;
        }
    }

    /**
     * Opens this app's details page in system settings. The result comes back to the activity's
     * onActivityResult with requestCode.
     */
    public static void openAppSettingsForResult(Activity activity, int requestCode) {
        Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        Uri uri = Uri.parse("package:" + Env.getAppPackageName());
        intent.setData(uri);
        activity.startActivityForResult(intent, requestCode);
    }

    public static void openAppSettings(Activity activity) {
        Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        Uri uri = Uri.parse("package:" + Env.getAppPackageName());
        intent.setData(uri);
        activity.startActivity(intent);
    }

    /**
     * Returns false both when notifications are off and when the query throws.
     */
    public static boolean isNotificationEnabled() {
        try {
            NotificationManagerCompat notificationManagerCompat = NotificationManagerCompat.from(ApplicationDelegate.getContext());
            return notificationManagerCompat.areNotificationsEnabled();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }


    public static void requestPermissions(Activity activity, String[] permissions, int requestCode) {
        ActivityCompat.requestPermissions(activity, permissions, requestCode);
    }

    public static void requestPermissions(Fragment fragment, String[] permissions) {
        // Always uses request code 2, so the fragment's onRequestPermissionsResult receives 2
        // whatever permissions were asked for.
        fragment.requestPermissions(permissions, 2);
    }


    /**
     * 会判断权限，如果权限没有给，会先弹一个PermissionsActivity
     */
    public static void startActivityWithPermissions(Context context, Intent intent, String[] permissions, boolean[] mustRequired) {
        if (context == null) {
            return;
        }
        // A non-Activity context gets FLAG_ACTIVITY_NEW_TASK only when isApiAbove26 holds. That
        // method compares strictly greater than O, so this means API 27 and up.
        if (!(context instanceof Activity)) {
            if (OSVersionUtils.isApiAbove26()) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
        }
        // Runtime permissions exist from API 23; below that, the activity starts directly. From
        // API 23, the start goes through PermissionsActivity only if a permission flagged in
        // mustRequired is missing, or any permission when mustRequired is null.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (hasMissingPermission(permissions, mustRequired)) {
                PermissionsActivity.start(context, intent, permissions, mustRequired);
            } else {
                context.startActivity(intent);
            }
        } else {
            context.startActivity(intent);
        }
    }

    /**
     * Returns quietly for a null, finishing or destroyed activity, or for a null intent. Unlike
     * startActivityWithPermissions, any missing permission routes the start through
     * PermissionsActivity, and the request code goes with it.
     */
    public static void startActivityForResultWithPermissions(Activity activity, Intent intent, String[] permissions, int requestCode) {
        if (activity == null ||
                activity.isFinishing() ||
                activity.isDestroyed() ||
                intent == null) {
            return;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (hasAnyPermissionMissing(permissions)) {
                PermissionsActivity.startForResult(activity, intent, requestCode, permissions);
            } else {
                activity.startActivityForResult(intent, requestCode);
            }
        } else {
            activity.startActivityForResult(intent, requestCode);
        }
    }

    /**
     * Adds no methods beyond the support library's permission-result callback.
     */
    public interface PermissionCallbacks extends ActivityCompat.OnRequestPermissionsResultCallback {

    }

    public interface OnPermissionDialogCallback {

    }

    /**
     * Shows a centred, 288dp-wide dialog naming the denied permission groups. Back presses and
     * outside taps are disabled, so only its buttons close it.
     */
    public static void showPermissionDeniedDialog(final Activity activity, String[] permissions, boolean finishWhileCancel, final int requestCode) {
        Dialog dialog = new MemoryDialog(activity, R.style.PhoneEmailDialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_permission_denied);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);

        Window dialogWindow = dialog.getWindow();
        LayoutParams lp = dialogWindow.getAttributes();
        dialogWindow.setGravity(Gravity.CENTER);
        lp.x = 0;
        lp.y = 0;
        int width = DimenUtils.dpToPx(288);
        lp.width = width;
        lp.height = LayoutParams.WRAP_CONTENT;
        dialogWindow.setAttributes(lp);
        TextView contentText = (TextView) dialog.findViewById(R.id.permission_desc);
        TextView settingBtn = (TextView) dialog.findViewById(R.id.permission_btn_setting);
        dialog.findViewById(R.id.permission_btn_layout);
        TextView cancelBtn = (TextView) dialog.findViewById(R.id.permission_btn_cancel);
        TextView retryBtn = (TextView) dialog.findViewById(R.id.permission_btn_retry);
        final Dialog finalDialog = dialog;
        Resources appResource = ApplicationDelegate.getContext().getResources();

        contentText.setText(appResource.getString(R.string.permission_denied_desc, getPermissionLabels(permissions)));
        // The settings button and the retry button both dismiss the dialog and open the app's
        // settings page for a result with the same requestCode.
        settingBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finalDialog.dismiss();
                openAppSettingsForResult(activity, requestCode);
            }
        });

        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finalDialog.dismiss();
                // Only the cancel button can finish the activity, and only when finishWhileCancel
                // is true.
                if (finishWhileCancel) {
                    activity.finish();
                }
            }
        });
        retryBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finalDialog.dismiss();
                openAppSettingsForResult(activity, requestCode);
            }
        });

        // Skipped when the activity is finishing. An exception from show is printed, and the
        // dialog is then not shown.
        if (!activity.isFinishing()) {
            try {
                dialog.show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * An empty array returns true.
     */
    public static boolean hasPermissions(String[] permissions) {
        return !hasAnyPermissionMissing(permissions);
    }


}
