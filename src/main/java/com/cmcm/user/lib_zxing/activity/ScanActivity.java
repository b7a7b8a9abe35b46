/*
 * Single-screen scanner. A CaptureFragment placed in the layout's container hands decoded text to
 * analyzeCallback. Profile links on the domain accepted by isAppHost open that user, other http
 * and https links open only after confirmation, and anything else shows a toast and restarts the
 * scan. The scanAllowed flag, shared by the callback, the dialog buttons and onResume, keeps one
 * result in handling at a time. Compared with QRCodeActivity it adds no query parameters, requests
 * no token and reports no tracer events.
 */
package com.cmcm.user.lib_zxing.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.cm.common.util.ToastUtils;
import com.cmcm.BloodEyeApplication;
import com.cmcm.cmlive.activity.BaseActivity;
import com.cmcm.live.utils.URLParser;
import com.cmcm.notification.ActivityAct;
import com.cmcm.user.AnchorAct;
import com.cmcm.user.account.AccountManager;
import com.cmcm.util.PermissionUtil;
import com.live.royal.R;

public class ScanActivity extends BaseActivity implements View.OnClickListener {

    /**
     * A null context is ignored; otherwise the start goes through the permission helper with the
     * camera permissions.
     */
    public static void launch(Context context) {
        if (context == null) {
            return;
        }
        Intent intent = new Intent(context, ScanActivity.class);
        PermissionUtil.startActivityWithPermissions(
                context,
                intent,
                PermissionUtil.cameraPermissions,
                null);
    }

    ImageView backButton = null;
    CaptureFragment captureFragment = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_scan);
        backButton = (ImageView) findViewById(R.id.qr_act_back);
        backButton.setOnClickListener(this);

        captureFragment = new CaptureFragment();

        // Set before the fragment transaction so the fragment's results reach this activity.
        captureFragment.analyzeCallback = analyzeCallback;

        // Allowing state loss lets the commit go through even after state was saved, at the cost
        // of the transaction possibly being lost on restore.
        getSupportFragmentManager().beginTransaction().replace(R.id.fl_scan, captureFragment).commitAllowingStateLoss();
    }

    /**
     * Cleared when a result is taken; set again by onResume, by each cancel button and by each
     * rejection path, but not by the open buttons.
     */
    boolean scanAllowed = true;

    CodeUtils.AnalyzeCallback analyzeCallback = new CodeUtils.AnalyzeCallback() {
        @Override
        public void onAnalyzeSuccess(String result) {
            // Drops results that arrive while an earlier one is still being handled.
            if (!scanAllowed) {
                return;
            }
            scanAllowed = false;

            if (result != null) {
                try {
                    URLParser paser = new URLParser(result.trim());
                    // A null host becomes empty so that isAppHost and the contains checks below
                    // can run.
                    String host = paser.host == null ? "" : paser.host;
                    String http = paser.scheme;

                    if (TextUtils.equals("http", http) || TextUtils.equals("https", http)) {
                        if (isAppHost(host)) {
                            // The query minus every s= must be digits only: s=42 passes, while
                            // s=42&t=1 does not and goes to the dialog branch.
                            String sFlag = TextUtils.isEmpty(paser.query) ? "" : paser.query;
                            if (paser.toString().contains("http://www.videoapp.example/user/index.html?")
                                    && paser.getQueryParameter("s") != null && sFlag.replace("s=", "").matches("[0-9]+")) {
                                String s = paser.getQueryParameter("s");
                                // Scanning one's own code only closes the screen.
                                if (AccountManager.getInstance().getUserId().equals(s)) {
                                    finishWithBackwardTransition();
                                    return;
                                }
                                AnchorAct.startWithVideo(ScanActivity.this, s, null, 0, true);
                                finishWithBackwardTransition();
                                return;
                            } else {
                                AlertDialog.Builder builder = new AlertDialog.Builder(ScanActivity.this);
                                builder.setTitle(getString(R.string.open_calvatra_url));
                                // The dialog can't be cancelled, so scanning resumes only through
                                // the cancel button or onResume.
                                builder.setCancelable(false);
                                builder.setPositiveButton(getString(R.string.open_external_url_open), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // Opens the raw scanned text, with no added query
                                        // parameters.
                                        ActivityAct.launchWithUrl(ScanActivity.this, result, false);
                                        dialog.dismiss();
                                    }
                                });
                                builder.setNegativeButton(getString(R.string.open_external_url_cancel), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        scanAllowed = true;
                                        captureFragment.restartScan();
                                        dialog.dismiss();
                                    }
                                });
                                builder.show();
                            }
                        } else {
                            // A host containing this word in any of these three casings is refused
                            // with a toast and a restarted scan, without a dialog.
                            if (host.contains("bigo") || host.contains("Bigo") || host.contains("BIGO")) {
                                scanAllowed = true;
                                captureFragment.restartScan();
                                ToastUtils.show(BloodEyeApplication.getInstance().getApplicationContext(), getString(R.string.scan_unable),
                                        Toast.LENGTH_SHORT);
                                return;
                            }

                            AlertDialog.Builder builder = new AlertDialog.Builder(ScanActivity.this);
                            builder.setTitle(getString(R.string.open_external_url));
                            builder.setCancelable(false);
                            builder.setPositiveButton(getString(R.string.open_external_url_open), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    ActivityAct.launchWithUrl(ScanActivity.this, result, false);
                                    dialog.dismiss();
                                }
                            });
                            builder.setNegativeButton(getString(R.string.open_external_url_cancel), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    scanAllowed = true;
                                    captureFragment.restartScan();
                                    dialog.dismiss();
                                }
                            });
                            builder.show();
                        }
                    } else {
                        ToastUtils.show(BloodEyeApplication.getInstance().getApplicationContext(), getString(R.string.scan_unable),
                                Toast.LENGTH_SHORT);
                        scanAllowed = true;
                        captureFragment.restartScan();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    ToastUtils.show(BloodEyeApplication.getInstance().getApplicationContext(), getString(R.string.scan_unable),
                            Toast.LENGTH_SHORT);
                    scanAllowed = true;
                    captureFragment.restartScan();
                }
            } else {
                // A null result is handled like an unreadable code.
                ToastUtils.show(BloodEyeApplication.getInstance().getApplicationContext(), getString(R.string.scan_unable),
                        Toast.LENGTH_SHORT);
                scanAllowed = true;
                captureFragment.restartScan();
            }
        }

        @Override
        public void onAnalyzeFailed() {
            ToastUtils.show(BloodEyeApplication.getInstance().getApplicationContext(), getString(R.string.scan_unable),
                    Toast.LENGTH_SHORT);
        }
    };

    /**
     * Accepts the domain itself or any subdomain of it.
     */
    private static boolean isAppHost(String host) {
        return host.equals("videoapp.example") || host.endsWith(".videoapp.example");
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-arms scanning after returning, for example from a page opened by an open button.
        scanAllowed = true;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.qr_act_back) {
            finishWithBackwardTransition();
        }
    }
}
