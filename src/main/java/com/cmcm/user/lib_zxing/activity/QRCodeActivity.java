/*
 * Shows a two-page pager, with a QR image page and a camera scan page, and acts on each decoded
 * scan. CaptureFragment hands decoded text to analyzeCallback, which parses it as a URL. Profile
 * links on the domain accepted by isAppHost open that user's page, most other http and https links
 * open only after the user confirms a dialog, and anything else shows a toast. The scanAllowed
 * flag is shared by the callback, the dialog buttons and onResume so that one result is handled at
 * a time, and each rejection path sets it again and calls restartScan. Page views are reported
 * through a tracer when the pager first scrolls and whenever a page is selected.
 */
package com.cmcm.user.lib_zxing.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.app.infoc.InfoCommonImpl;
import com.cm.common.util.ToastUtils;
import com.cm.kinfoc.BaseTracer;
import com.cm.kinfoc.BaseTracerImpl;
import com.cmcm.BloodEyeApplication;
import com.cmcm.GlobalEnv;
import com.cmcm.LocaleUtil;
import com.cmcm.cmlive.activity.BaseActivity;
import com.cmcm.live.utils.Commons;
import com.cmcm.live.utils.URLParser;
import com.cmcm.notification.ActivityAct;
import com.cmcm.user.AnchorAct;
import com.cmcm.user.account.AccountManager;
import com.cmcm.user.account.SessionManager;
import com.cmcm.user.lib_zxing.adapter.QRCodePagerAdapter;
import com.cmcm.user.lib_zxing.view.QRCodeImageFrg;
import com.cmcm.user.lib_zxing.view.QRCodeUtil;
import com.cmcm.util.PermissionUtil;
import com.ixvatra.security.util.MyAlertDialog;
import com.live.royal.R;

import java.util.ArrayList;
import java.util.List;

public class QRCodeActivity extends BaseActivity {
    /**
     * Pager pages in order: index 0 is the QR image page and index 1 the capture page; the page
     * listener looks pages up here by position.
     */
    List<Fragment> fragments = null;
    /**
     * True until the first onPageScrolled call has reported the initially visible page; nothing
     * sets it back to true.
     */
    boolean pageReportPending = true;
    ViewPager viewPager = null;
    QRCodePagerAdapter pagerAdapter = null;
    CaptureFragment captureFragment = null;
    TabLayout tabLayout = null;

    /**
     * Only the back button uses this listener; clicks from any other view id are ignored.
     */
    View.OnClickListener backClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.qr_act_back) {
                finishWithBackwardTransition();
            }
        }
    };

    ImageView backButton = null;

    /**
     * A null context does nothing; otherwise the activity is started through the permission helper
     * with the camera permissions.
     */
    public static void launch(Context context) {
        if (context == null) {
            return;
        }
        Intent intent = new Intent(context, QRCodeActivity.class);
        PermissionUtil.startActivityWithPermissions(
                context,
                intent,
                PermissionUtil.cameraPermissions,
                null);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Fills the static DisplayUtil screen fields before the layout and fragments are created,
        // so they hold this screen's values.
        ZXingLibrary.applyDisplayMetrics(this);

        setContentView(R.layout.activity_qrcode);

        fragments = new ArrayList<Fragment>();

        fragments.add(new QRCodeImageFrg());

        captureFragment = new CaptureFragment();

        // Wired before the adapter creates the page, so results decoded by this fragment come to
        // analyzeCallback.
        captureFragment.analyzeCallback = analyzeCallback;

        fragments.add(captureFragment);

        pagerAdapter = new QRCodePagerAdapter(getSupportFragmentManager(), this, fragments);

        viewPager = (ViewPager) findViewById(R.id.qr_act_viewpager);

        viewPager.setAdapter(pagerAdapter);

        // ViewPager treats a limit below 1 as 1, so the neighbouring page is still kept alive.
        viewPager.setOffscreenPageLimit(0);

        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // only the first scroll event reports the initially shown page
                if (pageReportPending) {
                    // Each event uses page 1 for the image page and page 2 for the capture page;
                    // showtype 0 marks the initial display, while onPageSelected sends showtype 1.
                    if (fragments.get(position) instanceof QRCodeImageFrg) {
                        BaseTracer tracer = new BaseTracerImpl("kewl_personpage_qrcode").setString(
                                "userid2", AccountManager.getInstance().getUserId());
                        tracer.setInt("data1", InfoCommonImpl.getNetworkType());
                        tracer.setInt("page", 1);
                        tracer.setInt("showtype", 0);
                        tracer.report();
                    }
                    if (fragments.get(position) instanceof CaptureFragment) {
                        BaseTracer tracer = new BaseTracerImpl("kewl_personpage_qrcode").setString(
                                "userid2", AccountManager.getInstance().getUserId());
                        tracer.setInt("data1", InfoCommonImpl.getNetworkType());
                        tracer.setInt("page", 2);
                        tracer.setInt("showtype", 0);
                        tracer.report();
                    }
                    // Cleared after the first event whatever the position, so later scrolls report
                    // nothing.
                    pageReportPending = false;
                }
            }

            @Override
            public void onPageSelected(int position) {
                // Runs on every page change, so each switch between the two tabs sends one event.
                if (fragments.get(position) instanceof QRCodeImageFrg) {
                    BaseTracer tracer = new BaseTracerImpl("kewl_personpage_qrcode").setString(
                            "userid2", AccountManager.getInstance().getUserId());
                    tracer.setInt("data1", InfoCommonImpl.getNetworkType());
                    tracer.setInt("page", 1);
                    tracer.setInt("showtype", 1);
                    tracer.report();
                }
                if (fragments.get(position) instanceof CaptureFragment) {
                    BaseTracer tracer = new BaseTracerImpl("kewl_personpage_qrcode").setString(
                            "userid2", AccountManager.getInstance().getUserId());
                    tracer.setInt("data1", InfoCommonImpl.getNetworkType());
                    tracer.setInt("page", 2);
                    tracer.setInt("showtype", 1);
                    tracer.report();
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        tabLayout = (TabLayout) findViewById(R.id.tabLayout);
        tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);

        // Builds the tabs from the pager adapter's pages and keeps tab and page selection in step.
        tabLayout.setupWithViewPager(viewPager);

        backButton = (ImageView) findViewById(R.id.qr_act_back);
        backButton.setOnClickListener(backClickListener);
    }

    /**
     * Cleared when a result is taken; set again by onResume, by each cancel button and by each
     * rejection path, but not by the open buttons.
     */
    boolean scanAllowed = true;

    /**
     * Only http and https URLs go further. On the isAppHost domain a profile link opens that user
     * and any other link asks before opening. Other hosts ask before opening, except hosts holding
     * one blocked word, which are refused.
     */
    CodeUtils.AnalyzeCallback analyzeCallback = new CodeUtils.AnalyzeCallback() {
        @Override
        public void onAnalyzeSuccess(String result) {
            // A result arriving while another is still being handled is dropped.
            if (!scanAllowed) {
                return;
            }

            scanAllowed = false;

            if (result != null) {
                try {
                    URLParser paser = new URLParser(result.trim());
                    // A null host becomes empty so that isAppHost and the contains checks can run
                    // on it.
                    String host = paser.host == null ? "" : paser.host;
                    String http = paser.scheme;
                    // TextUtils.equals accepts a null scheme, which then falls to the rejection
                    // branch.
                    if (TextUtils.equals("http", http) || TextUtils.equals("https", http)) {
                        if (isAppHost(host)) {
                            // The query with every s= removed must be all digits: s=12345 gives
                            // 12345 and passes, while s=1&x=2 gives 1&x=2 and fails, sending the
                            // link to the dialog branch.
                            String sFlag = TextUtils.isEmpty(paser.query) ? "" : paser.query;
                            // The prefix test uses the plain http scheme, so an https link to the
                            // same profile page fails here and takes the dialog branch.
                            if (paser.toString().contains("http://www.videoapp.example/user/index.html?")
                                    && paser.getQueryParameter("s") != null && sFlag.replace("s=", "").matches("[0-9]+")) {
                                String s = paser.getQueryParameter("s");
                                // Scanning one's own code just closes the screen instead of
                                // opening one's own page.
                                if (AccountManager.getInstance().getUserId().equals(s)) {
                                    finishWithBackwardTransition();
                                    return;
                                }
                                AnchorAct.startWithVideo(QRCodeActivity.this, s, null, 0, true);
                                finishWithBackwardTransition();
                            } else {
                                // Called before getToken is read for the added query parameters
                                // below.
                                SessionManager.getInstance().requestAuthToken();
                                // Only this one page gets the account, device, region and language
                                // parameters; other links are opened in their parsed form.
                                if (paser.toString().contains("http://www.videoapp.example/activity/2017/vippaypal/index.html")) {
                                    paser.addQueryParameter("uid", AccountManager.getInstance().getUserId());
                                    paser.addQueryParameter("token", SessionManager.getInstance().getToken());
                                    paser.addQueryParameter("deviceid", Commons.getSdkValue(QRCodeActivity.this.getApplicationContext()));
                                    paser.addQueryParameter("area", GlobalEnv.getIsoCountryCode());
                                    paser.addQueryParameter("lan", LocaleUtil.getLocale().getLanguage());
                                }
                                final String finalUrl = paser.toString();
                                MyAlertDialog.Builder builder = new MyAlertDialog.Builder(QRCodeActivity.this);
                                builder.setTitle(QRCodeActivity.this.getString(R.string.open_calvatra_url));
                                // The dialog can't be cancelled, so the user must press a button;
                                // only cancel re-enables scanning here.
                                builder.setCancelable(false);
                                builder.setPositiveButton(QRCodeActivity.this.getString(R.string.open_external_url_open), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        ActivityAct.launchWithUrl(QRCodeActivity.this, finalUrl, false);
                                        dialog.dismiss();
                                    }
                                });
                                builder.setNegativeButton(QRCodeActivity.this.getString(R.string.open_external_url_cancel), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // Re-arms both the gate and the camera so the next code
                                        // can be read.
                                        scanAllowed = true;
                                        captureFragment.restartScan();
                                        dialog.dismiss();
                                    }
                                });
                                builder.create().show();
                            }
                        } else {
                            // A host containing this word in any of these three casings is refused
                            // with a toast, and scanning resumes without a dialog.
                            if (host.contains("bigo") || host.contains("Bigo") || host.contains("BIGO")) {
                                scanAllowed = true;
                                captureFragment.restartScan();
                                ToastUtils.show(BloodEyeApplication.getInstance().getApplicationContext(), QRCodeActivity.this.getString(R.string.scan_unable),
                                        Toast.LENGTH_SHORT);
                                return;
                            }

                            MyAlertDialog.Builder builder = new MyAlertDialog.Builder(QRCodeActivity.this);
                            builder.setTitle(QRCodeActivity.this.getString(R.string.open_external_url));
                            builder.setCancelable(false);
                            builder.setPositiveButton(QRCodeActivity.this.getString(R.string.open_external_url_open), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Opens the raw scanned text, not a parsed form.
                                    ActivityAct.launchWithUrl(QRCodeActivity.this, result, false);
                                    dialog.dismiss();
                                }
                            });
                            builder.setNegativeButton(QRCodeActivity.this.getString(R.string.open_external_url_cancel), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    scanAllowed = true;
                                    captureFragment.restartScan();
                                    dialog.dismiss();
                                }
                            });
                            builder.create().show();
                        }
                    } else {
                        ToastUtils.show(BloodEyeApplication.getInstance().getApplicationContext(), QRCodeActivity.this.getString(R.string.scan_unable),
                                Toast.LENGTH_SHORT);
                        scanAllowed = true;
                        captureFragment.restartScan();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    ToastUtils.show(BloodEyeApplication.getInstance().getApplicationContext(), QRCodeActivity.this.getString(R.string.scan_unable),
                            Toast.LENGTH_SHORT);
                    scanAllowed = true;
                    captureFragment.restartScan();
                }
            } else {
                // A null result is handled like an unreadable code.
                ToastUtils.show(BloodEyeApplication.getInstance().getApplicationContext(), QRCodeActivity.this.getString(R.string.scan_unable),
                        Toast.LENGTH_SHORT);
                scanAllowed = true;
                captureFragment.restartScan();
            }
        }

        // Shows only a toast and leaves scanAllowed and the camera as they are.
        @Override
        public void onAnalyzeFailed() {
            ToastUtils.show(BloodEyeApplication.getInstance().getApplicationContext(), QRCodeActivity.this.getString(R.string.scan_unable),
                    Toast.LENGTH_SHORT);
        }
    };

    /**
     * Accepts the domain itself or any subdomain of it; a host that holds the domain only as a
     * prefix does not match.
     */
    private static boolean isAppHost(String host) {
        return host.equals("videoapp.example") || host.endsWith(".videoapp.example");
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reopens the gate when the user comes back, for example after an open button launched a
        // page and left scanAllowed false.
        scanAllowed = true;
    }

    @Override
    public void onPause() {
        super.onPause();
        hideLoading();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        QRCodeUtil.clearCache();
    }
}
