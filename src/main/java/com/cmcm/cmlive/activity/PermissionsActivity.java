package com.cmcm.cmlive.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;

import com.cmcm.util.PermissionUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Asks for the permissions a screen needs and then opens that screen. Without the required
 * permissions (all of them when no list of required ones is given) the screen is not opened.
 */
public class PermissionsActivity extends Activity {

    private static final String EXTRA_TARGET = "extra_target_intent";
    private static final String EXTRA_PERMISSIONS = "extra_permissions";
    private static final String EXTRA_MUST_REQUIRED = "extra_must_required";
    private static final String EXTRA_FOR_RESULT = "extra_for_result";
    private static final int REQUEST_CODE = 1;

    private Intent target;
    private String[] permissions;
    private boolean[] mustRequired;
    private boolean forResult;

    public static void start(Context context, Intent intent, String[] permissions, boolean[] mustRequired) {
        Intent start = new Intent(context, PermissionsActivity.class);
        start.putExtra(EXTRA_TARGET, intent);
        start.putExtra(EXTRA_PERMISSIONS, permissions);
        start.putExtra(EXTRA_MUST_REQUIRED, mustRequired);
        if (!(context instanceof Activity)) {
            start.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(start);
    }

    /** The target's result goes back to activity under requestCode; a refusal returns RESULT_CANCELED. */
    public static void startForResult(Activity activity, Intent intent, int requestCode, String[] permissions) {
        Intent start = new Intent(activity, PermissionsActivity.class);
        start.putExtra(EXTRA_TARGET, intent);
        start.putExtra(EXTRA_PERMISSIONS, permissions);
        start.putExtra(EXTRA_FOR_RESULT, true);
        activity.startActivityForResult(start, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        target = intent.getParcelableExtra(EXTRA_TARGET);
        permissions = intent.getStringArrayExtra(EXTRA_PERMISSIONS);
        mustRequired = intent.getBooleanArrayExtra(EXTRA_MUST_REQUIRED);
        forResult = intent.getBooleanExtra(EXTRA_FOR_RESULT, false);
        if (target == null || permissions == null) {
            finishRefused();
            return;
        }
        if (savedInstanceState != null) {
            return;
        }
        List<String> missing = new ArrayList<>();
        for (String permission : permissions) {
            if (!PermissionUtil.isPermissionGranted(permission)) {
                missing.add(permission);
            }
        }
        if (missing.isEmpty() || Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            openTarget();
        } else {
            requestPermissions(missing.toArray(new String[missing.size()]), REQUEST_CODE);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] requested, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, requested, grantResults);
        if (requestCode != REQUEST_CODE) {
            return;
        }
        for (int i = 0; i < permissions.length; i++) {
            boolean required = mustRequired == null || (i < mustRequired.length && mustRequired[i]);
            if (required && !isGranted(permissions[i], requested, grantResults)) {
                finishRefused();
                return;
            }
        }
        openTarget();
    }

    private static boolean isGranted(String permission, String[] requested, int[] grantResults) {
        for (int i = 0; i < requested.length && i < grantResults.length; i++) {
            if (requested[i].equals(permission)) {
                return grantResults[i] == PackageManager.PERMISSION_GRANTED;
            }
        }
        // not asked for: it was granted before
        return PermissionUtil.isPermissionGranted(permission);
    }

    private void openTarget() {
        if (forResult) {
            target.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
        }
        startActivity(target);
        finish();
    }

    private void finishRefused() {
        setResult(RESULT_CANCELED);
        finish();
    }
}
