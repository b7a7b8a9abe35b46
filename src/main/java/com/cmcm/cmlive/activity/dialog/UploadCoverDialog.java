/*
 * Shows a centred modal that counts down from the message's seconds value, lets the user pick and
 * crop a new cover image, and flips to an in-dialog web page of rules. setData must run before the
 * dialog is shown, because onCreate reads the message to fill the texts, load the rule page and
 * start the timer. A cropped image goes from the crop callbacks through handleCroppedImage to the
 * presenter. A successful result stops the timer, dismisses the dialog on the main thread and
 * sends a follow-up request. User actions and the upload outcome are logged through
 * UploadCoverReport, and results reach the owner through clickListener.
 */
package com.cmcm.cmlive.activity.dialog;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.constraint.ConstraintLayout;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cm.common.http.HttpManager;
import com.cm.common.run.MainThreadHandler;
import com.cm.common.runtime.ApplicationDelegate;
import com.cm.common.util.ToastUtils;
import com.cmcm.cmlive.activity.UploadCoverInLiveMsg;
import com.cmcm.cmlive.activity.UploadCoverLiveMessage;
import com.cmcm.live.utils.DimenUtils;
import com.cmcm.livesdk.JsInterfaceBase;
import com.cmcm.livesdk.CalvaTraClient;
import com.cmcm.livesdk.R;
import com.cmcm.user.login.presenter.UploadAvatarPresenter;
import com.cmcm.util.MyCountDownTimer;
import com.cmcm.util.PermissionUtil;
import com.cmcm.util.YRotationAnimator;
import com.cmcm.view.RoundRectImageView;
import com.cmcm.view.RoundRectWebView;
import com.ixvatra.security.util.MemoryDialog;
import com.ralviria.recordlib.service.util.LogHelper;

import org.hybridsquad.android.library.BitmapUtil;
import org.hybridsquad.android.library.CompressImageUtils;
import org.hybridsquad.android.library.CropHandler;
import org.hybridsquad.android.library.CropHelper;
import org.hybridsquad.android.library.CropParams;
import org.json.JSONException;
import org.json.JSONObject;

public class UploadCoverDialog extends MemoryDialog implements UploadAvatarPresenter.OnUpdateAvatarListener, CropHandler {
    protected UploadAvatarPresenter presenter = null;
    /**
     * Passed unchanged to uploadAvatarWithType; it stays 1 unless setData replaces it.
     */
    protected int type = 1;
    private Activity activity;

    private Button confirmButton;
    private RoundRectImageView coverImage;
    private TextView descText;
    private TextView ruleText;
    private Button closeButton;
    private TextView titleText;
    private RoundRectWebView webView;
    ImageView webBackButton;
    TextView minuteText;
    TextView secondText;
    ConstraintLayout rootLayout;
    private ConstraintLayout contentLayout;
    /**
     * Holds at most one running timer; resetCountDown detaches and clears it, so null means no
     * countdown is active.
     */
    private MyCountDownTimer countDownTimer;
    ProgressBar progressBar;//加载进度
    RelativeLayout ruleLayout;
    private String videoId;
    /**
     * Built on the first rule click and reused for later clicks, as ruleHideAnimator is on the
     * first back click.
     */
    private YRotationAnimator ruleShowAnimator;
    private YRotationAnimator ruleHideAnimator;
    private UploadCoverLiveMessage liveMessage;
    private JsInterfaceBase jsInterface;

    private UploadCoverDialog(@NonNull Activity activity) {
        super(activity, R.style.christmasResultDialog);
        this.activity = activity;
    }

    /**
     * The constructor is private, so instances come only from here; neither back press nor a touch
     * outside closes the dialog, and the title bar is dropped before any content is set.
     */
    public static UploadCoverDialog createDialog(Activity activity){
        UploadCoverDialog dialog = new UploadCoverDialog(activity);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_upload_cover);

        // Must exist before any crop callback runs; c() returns this same instance and a(Uri)
        // reads its flag l.
        cropParams = new CropParams(ApplicationDelegate.getContext());
        presenter = new UploadAvatarPresenter(activity, this);

        Window window = getWindow();
        if (null != window) {
            WindowManager.LayoutParams layoutParams = window.getAttributes();
            layoutParams.gravity = Gravity.CENTER;

            layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
            // Width follows the content while height is pinned at 479 dp, converted to pixels for
            // the current screen density.
            layoutParams.height = DimenUtils.dp2px(479.0f);

            window.setWindowAnimations(R.style.anchor_dialog_anim);
            window.setAttributes(layoutParams);
        }

        confirmButton = (Button)findViewById(R.id.upload_confirm);
        confirmButton.setOnClickListener(this::onEditCoverClick);

        coverImage = (RoundRectImageView)findViewById(R.id.upload_cover);
        descText = (TextView)findViewById(R.id.upload_desc);
        minuteText = (TextView)findViewById(R.id.upload_time_min);
        secondText = (TextView)findViewById(R.id.upload_time_sec);
        ruleText = (TextView)findViewById(R.id.upload_rule);
        rootLayout = (ConstraintLayout) findViewById(R.id.upload_root);
        titleText = (TextView)findViewById(R.id.upload_title);
        contentLayout = (ConstraintLayout) findViewById(R.id.root_view);
        closeButton = (Button)findViewById(R.id.upload_close);
        ruleLayout = (RelativeLayout) findViewById(R.id.upload_rule_layout);
        ruleLayout.setBackgroundResource(R.drawable.transparent_drawable);
        webView = (RoundRectWebView) findViewById(R.id.upload_web);
        progressBar = (ProgressBar) findViewById(R.id.upload_progress);
        webBackButton = (ImageView) findViewById(R.id.web_back);

        float radius = DimenUtils.dp2px(10.0f);
        // All eight entries get the same 10 dp value, so every corner of the web view is rounded
        // alike.
        float[] outterRadius = new float[]{radius, radius, radius, radius, radius, radius, radius, radius};
        webView.setRadiusArray(outterRadius);

        // The page gets the bridge under the name "android" only when an activity is present;
        // without one the web view has no bridge.
        if (activity != null) {
            jsInterface = CalvaTraClient.getInstance().liveInterface.createJsInterface(activity, webView);
            webView.addJavascriptInterface(jsInterface, "android");
        }
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public final void onPageStarted(WebView webView, String s, Bitmap bitmap) {
                super.onPageStarted(webView, s, bitmap);
            }

            @Override
            public final void onReceivedError(WebView webView, int i, String s, String s1) {
                super.onReceivedError(webView, i, s, s1);
            }

            @Override
            public final void onPageFinished(WebView webView, String s) {
                super.onPageFinished(webView, s);
                // Hides the spinner once the rule page has loaded; the other overrides only
                // delegate to the base class.
                if (progressBar != null) {
                    progressBar.setVisibility(View.GONE);
                }
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public final boolean onJsAlert(WebView webView, String s, String s1, JsResult jsResult) {
                return super.onJsAlert(webView, s, s1, jsResult);
            }
        });
        // Starts loading the rule page at creation; onRuleClick loads the same link again on each
        // flip.
        if (liveMessage != null && !TextUtils.isEmpty(liveMessage.getRule_link())) {
            webView.loadUrl(liveMessage.getRule_link());
        }
        webBackButton.setOnClickListener(this::onWebBackClick);
        ruleText.setOnClickListener(this::onRuleClick);
        // The close button is routed to onConfirmClick, while confirmButton above opens the image
        // picker.
        closeButton.setOnClickListener(this::onConfirmClick);

        if (null != liveMessage) {
            titleText.setText(liveMessage.getTitle());
            ruleText.setText(liveMessage.getRule_text());
            descText.setText(liveMessage.getContent());
            coverImage.displayImage(liveMessage.getImage(), 0);

            // The countdown arrives in seconds; for 90 it becomes a 90000 ms timer ticking every
            // 1000 ms.
            long time = liveMessage.getCountdown();

            MyCountDownTimer.CountDownLitener timeListener = new MyCountDownTimer.CountDownLitener() {
                @Override
                public void onTick(long millisUntilFinished) {
                    if (minuteText == null || secondText == null) {
                        return;
                    }

                    // The formatted time is split at the colon: the first part goes to the minute
                    // view and the second part to the second view.
                    String[] times = MyCountDownTimer.formatMinutesSeconds(millisUntilFinished).split(":");
                    minuteText.setText(times[0]);
                    secondText.setText(times[1]);
                }

                @Override
                public void onFinish() {
                    // On expiry the timer is dropped, both views are forced to 00 and the owner
                    // gets false, the same channel onConfirmClick uses with true.
                    resetCountDown();
                    if (minuteText != null && secondText != null) {
                        minuteText.setText("00");
                        secondText.setText("00");
                    }
                    if (clickListener != null) {
                        clickListener.onDialogResult(false);
                    }
                }
            };

            // Clears any earlier timer first, so two timers never update the same views.
            resetCountDown();
            countDownTimer = new MyCountDownTimer(time * 1000, 1000);
            countDownTimer.listener = timeListener;
            countDownTimer.start();
        }
    }

    /**
     * Logs the edit-cover click and asks for storage permissions before launching the picker
     * intent with request code 127, the same code that a(Intent) uses. A successful launch returns
     * early; if no intent comes back or the launch throws, control falls through to
     * CropHelper.c().
     */
    private void onEditCoverClick(View view) {
        UploadCoverReport.reportCoverEvent(videoId, 2, 2, 0);
        cropParams.b = CropHelper.a();
        cropParams.k = true;
        // The value stored in l is read again by a(Uri): when it is true, only b(Uri) passes the
        // image on to the upload.
        cropParams.l = CompressImageUtils.a();
        Intent intent = CropHelper.a(cropParams);
        if (null != intent) {
            try {
                PermissionUtil.startActivityForResultWithPermissions(activity, intent,
                        PermissionUtil.storagePermissions, 127);
                return;
            } catch (Exception e) {
                e.printStackTrace();
                LogHelper.d("IMG_PICK", "UpLivePrepareFragment onEditCoverClick e = " + e.toString());
            }
        }
        CropHelper.c();
    }

    // 点击规则
    private void onRuleClick(View view) {
        // Reloads the rule link, then flips contentLayout for 500 ms; the click is still logged as
        // act 2, button 1 when ruleLayout is null and nothing animates.
        if (ruleLayout != null) {
            if (liveMessage != null && !TextUtils.isEmpty(liveMessage.getRule_link())) {
                webView.loadUrl(liveMessage.getRule_link());
            }

            ruleLayout.setVisibility(View.GONE);
            if (ruleShowAnimator == null) {
                ruleShowAnimator = new YRotationAnimator();
                ruleShowAnimator.setDuration(500);
                ruleShowAnimator.setInterpolator(new LinearInterpolator());
                ruleShowAnimator.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                        // At the flip's start ruleLayout fades out over 250 ms and back in over
                        // another 250 ms, so the swap between content and rules lands about
                        // halfway through the 500 ms rotation.
                        ObjectAnimator alphaAnimOut = ObjectAnimator.ofFloat(ruleLayout, View.ALPHA, 1f, 0f);
                        alphaAnimOut.setDuration(250);
                        alphaAnimOut.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                            @Override
                            public void onAnimationUpdate(ValueAnimator animation) {
                                float alphaValue = ((Float) animation.getAnimatedValue()).floatValue();
                                // The exact comparison holds because the animator's last frame
                                // delivers the end value 0; that frame hides the main content and
                                // shows the rules and the back button.
                                if (alphaValue == 0f && rootLayout != null && ruleLayout != null) {
                                    rootLayout.setVisibility(View.GONE);
                                    ruleLayout.setVisibility(View.VISIBLE);
                                    webBackButton.setVisibility(View.VISIBLE);
                                }

                            }
                        });

                        ObjectAnimator alphaAnimIn = ObjectAnimator.ofFloat(ruleLayout, View.ALPHA, 0f, 1f);
                        alphaAnimIn.setDuration(250);

                        AnimatorSet s = new AnimatorSet();
                        s.playSequentially(alphaAnimOut, alphaAnimIn);
                        s.start();
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });
            }

            contentLayout.startAnimation(ruleShowAnimator);
        }


        UploadCoverReport.reportCoverEvent(videoId, 2, 1, 0);

    }

    /**
     * Reports act 2, button 3, status 2 only when a listener is set; this method does not dismiss,
     * so the owner decides what follows true.
     */
    private void onConfirmClick(View view) {
        if (clickListener != null) {
            clickListener.onDialogResult(true);
            UploadCoverReport.reportCoverEvent(videoId, 2, 3, 2);
        }
    }

    /**
     * Must be called before show, since onCreate copies the message into the views and starts the
     * timer from it. Later calls only affect later uploads, reports and rule clicks.
     */
    public final void setData(int type, String videoId, UploadCoverLiveMessage msg) {
        this.type = type;
        this.videoId = videoId;
        this.liveMessage = msg;
    }

    /**
     * Serves as the callback of UploadCoverInLiveMsg and does nothing with the response.
     */
    private static void ignoreResult(int resultCode, Object result) {

    }

    @Override
    public final void onUpdateFinished() {
    }

    @Override
    public final void onAvatarResult(int resultCode, Object result) {
        // Only resultCode 1 with a non-null result counts as success, and anything else leaves the
        // dialog and timer untouched. The cover is read from data.user.cover; a missing object
        // skips the listener.
        if (resultCode == 1 && result != null) {
            try {
                JSONObject object = new JSONObject(result.toString());
                JSONObject jsonData = object.optJSONObject("data");
                if (jsonData != null) {
                    JSONObject jsonUser = jsonData.optJSONObject("user");
                    if (jsonUser != null) {
                        String cover = jsonUser.optString("cover");
                        if (clickListener != null) {
                            clickListener.onCoverUrlChanged(cover);
                        }
                    }
                }
            } catch (JSONException e) {
                // A parse error is only printed; the dismiss and the follow-up request below still
                // run.
                e.printStackTrace();
            }

            // Stopping the timer, the toast, the act 3 report and the dismiss are posted to the
            // main thread because they touch views and the dialog.
            MainThreadHandler.post(new Runnable() {
                @Override
                public void run() {
                    resetCountDown();

                    ToastUtils.showResId(activity,
                            R.string.rating_feedback_success, 0);

                    UploadCoverReport.reportCoverEvent(videoId, 3, 0, 1);
                    UploadCoverDialog.this.dismiss();
                }
            });


            // Sent right after posting, so it can go out before the dialog is actually dismissed.
            UploadCoverInLiveMsg msg = new UploadCoverInLiveMsg(UploadCoverDialog::ignoreResult, videoId);
            HttpManager.getInstance().send(msg);
        }
    }

    private CropParams cropParams;
    @Override
    public final void a(Uri mDestinationUri) {
        // Passes the image on only when flag l is false, whereas b(Uri) always does, so with l
        // true only b(Uri) starts an upload.
        if (!cropParams.l) {
            handleCroppedImage(mDestinationUri);
        }
    }
    @Override
    public final void b(Uri mDestinationUri) {
        handleCroppedImage(mDestinationUri);
    }

    /**
     * Decodes the Uri into a bitmap and uploads it under the current type; the outcome returns
     * through onAvatarResult.
     */
    private void handleCroppedImage(Uri uri) {
        Bitmap bitmap = BitmapUtil.a(ApplicationDelegate.getContext(), uri);
        presenter.uploadAvatarWithType(bitmap, type);
    }

    @Override
    public final void b() {
        ToastUtils.show(ApplicationDelegate.getContext(), "Crop canceled!", Toast.LENGTH_LONG);
    }
    @Override
    public final void a(String s) {
        ToastUtils.show(ApplicationDelegate.getContext(), "Crop failed: " + s, Toast.LENGTH_LONG);
    }
    @Override
    public final void a(Intent intent) {
        // Uses request code 127 like onEditCoverClick, so the activity receives both routes under
        // one code.
        activity.startActivityForResult(intent, 127);
    }
    @Override
    public final CropParams c() {
        return cropParams;
    }

    /**
     * 重置倒计时
     */
    final void resetCountDown() {
        // Detaching the listener before cancelling keeps the old timer from touching the views or
        // reporting false; setting null makes repeated calls harmless.
        if (countDownTimer != null) {
            countDownTimer.listener = null;
            countDownTimer.cancel();
            countDownTimer = null;
        }
    }

    private void onWebBackClick(View view) {
        // Reverse flip: ruleLayout fades out over 250 ms, then at its end the content becomes
        // visible and the rules hidden, and rootLayout fades in over another 250 ms.
        if (ruleHideAnimator == null) {
            ruleHideAnimator = new YRotationAnimator();
            ruleHideAnimator.setDuration(500);
            ruleHideAnimator.setInterpolator(new LinearInterpolator());
            ruleHideAnimator.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    // Despite its name, this animator fades rootLayout in, and it runs second.
                    ObjectAnimator alphaAnimOut = ObjectAnimator.ofFloat(rootLayout, View.ALPHA, 0f, 1f);
                    alphaAnimOut.setDuration(250);
                    alphaAnimOut.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                        @Override
                        public void onAnimationUpdate(ValueAnimator animation) {

                        }
                    });

                    ObjectAnimator alphaAnimIn = ObjectAnimator.ofFloat(ruleLayout, View.ALPHA, 1f, 0f);
                    alphaAnimIn.setDuration(250);
                    alphaAnimIn.addListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            if (rootLayout != null && ruleLayout != null) {
                                rootLayout.setVisibility(View.VISIBLE);
                                ruleLayout.setVisibility(View.GONE);
                            }
                        }
                    });

                    AnimatorSet s = new AnimatorSet();
                    s.playSequentially(alphaAnimIn, alphaAnimOut);
                    s.start();
                }

                @Override
                public void onAnimationEnd(Animation animation) {

                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
        }

        contentLayout.startAnimation(ruleHideAnimator);
    }

    /**
     * UploadCoverManager sets this before show; each dialog result and cover URL goes through it,
     * and a null value drops them.
     */
    UploadCoverManager.onUploadCoverDialogClickListener clickListener;
}
