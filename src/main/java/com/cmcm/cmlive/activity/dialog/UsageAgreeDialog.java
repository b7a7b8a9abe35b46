/*
 * Shows a full-screen consent dialog that can't be cancelled, with two tappable links in its text,
 * and waits for the user to tap agree or disagree. Agreeing reports result 1 through the callback
 * and closes the dialog. Disagreeing keeps the dialog open and only shows a tip alert. That alert
 * is tracked in tipDialog so that repeated taps never stack alerts.
 */
package com.cmcm.cmlive.activity.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.cm.common.common.AsyncActionCallback;
import com.cmcm.BloodEyeApplication;
import com.cmcm.cmlive.activity.AboutWebViewActivity;
import com.cmcm.live.utils.DimenUtils;
import com.ixvatra.security.util.MemoryDialog;
import com.ixvatra.security.util.MyAlertDialog;
import com.live.royal.R;

public class UsageAgreeDialog extends MemoryDialog implements View.OnClickListener{

    private TextView agreeText;
    private TextView disagreeText;
    private TextView contentText;
    /**
     * Receives onResult(1, null) only when agree is tapped; may be null, in which case agreeing
     * just dismisses.
     */
    private AsyncActionCallback callback;
    /**
     * Kept so the disagree tip alert can be built with the same context the dialog was created
     * with.
     */
    private Context context;

    public UsageAgreeDialog(@NonNull Context context,AsyncActionCallback callback) {
        super(context, R.style.christmasResultDialog);
            this.context = context;
            this.callback = callback;
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before setContentView; Android rejects window feature requests once content has
        // been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_usage_agree);

        agreeText = (TextView) findViewById(R.id.agree_tv);
        disagreeText = (TextView) findViewById(R.id.disagree_tv);
        contentText = (TextView) findViewById(R.id.content);
        agreeText.setOnClickListener(this);
        disagreeText.setOnClickListener(this);

        // With both cancel paths off, neither the back key nor an outside touch can close the
        // dialog, so the user has to pick one of the two buttons.
        setCancelable(false);
        setCanceledOnTouchOutside(false);

        // 设置dialog的宽度充满全屏
        final Window window = this.getWindow();
        if (window != null) {
            // Height is also set to the full screen, and the centre gravity with zero x/y offsets
            // keeps the window from being shifted.
            WindowManager.LayoutParams attributes = window.getAttributes();
            window.setGravity(Gravity.CENTER);
            attributes.x = 0;
            attributes.y = 0;
            attributes.width = DimenUtils.getScreenWidth();
            attributes.height = DimenUtils.getScreenHeight();
            window.setAttributes(attributes);
        }

        if (contentText != null) {
            ForegroundColorSpan mForegroundSpan = new ForegroundColorSpan(Color.parseColor("#666666"));
            String serviceText = BloodEyeApplication.getInstance().getString(R.string.policy_login_term_of_service);
            String policyText = BloodEyeApplication.getInstance().getString(R.string.policy_login_privacy_policy);
            // The two link labels are formatted into the tip string, so indexOf below can find
            // where each one landed.
            String showText = BloodEyeApplication.getInstance().getString(R.string.dialog_usage_tip, serviceText, policyText);
            SpannableString sp = new SpannableString(showText);
            // A fixed color is applied to the whole text first; the clickable spans added on top
            // override it for the two labels in updateDrawState.
            sp.setSpan(mForegroundSpan, 0, showText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            // indexOf gives -1 when a translation of the tip leaves the label out; the link is
            // then skipped instead of getting an invalid range.
            int serviceIndex = showText.indexOf(serviceText);
            if (serviceIndex >= 0) {
                sp.setSpan(new ClickableSpan() {
                    @Override
                    public void updateDrawState(TextPaint ds) {
                        super.updateDrawState(ds);
                        ds.setColor(Color.parseColor("#009EFF"));
                        ds.setUnderlineText(true);
                    }

                    @Override
                    public void onClick(View widget) {
                        // The service link opens the web view with argument 1; the policy link
                        // below passes 3.
                        AboutWebViewActivity.startWebViewActivity(
                                BloodEyeApplication.getInstance(), 1);
                    }
                }, serviceIndex, serviceIndex + serviceText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }

            int policyIndex = showText.indexOf(policyText);
            if (policyIndex >= 0) {
                sp.setSpan(new ClickableSpan() {
                    @Override
                    public void updateDrawState(TextPaint ds) {
                        super.updateDrawState(ds);
                        ds.setColor(Color.parseColor("#009EFF"));
                        ds.setUnderlineText(true);
                    }

                    @Override
                    public void onClick(View widget) {
                        AboutWebViewActivity.startWebViewActivity(
                                BloodEyeApplication.getInstance(), 3);
                    }
                }, policyIndex, policyIndex + policyText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }

            // Without LinkMovementMethod the TextView would not route taps to the ClickableSpans.
            contentText.setMovementMethod(LinkMovementMethod.getInstance());
            // A transparent highlight stops a colored block from flashing behind a link when it is
            // pressed.
            contentText.setHighlightColor(BloodEyeApplication.getInstance().getResources().getColor(R.color.transparent));
            contentText.setText(sp);
        }
    }

    /**
     * Non-null only while the disagree tip is showing; both the button and the dismiss listener
     * reset it to null.
     */
    MyAlertDialog tipDialog;
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.agree_tv:
                if (callback != null) {
                    callback.onResult(1, null);
                }
                // The callback runs before dismiss, so the caller hears the result while the
                // dialog is still attached.
                dismiss();
                break;
            case R.id.disagree_tv:
                // Repeated taps on disagree while the tip is open do nothing, which stops
                // duplicate alerts from stacking.
                if (tipDialog != null && tipDialog.isShowing()) {
                    return;
                }

                MyAlertDialog.Builder builder = new MyAlertDialog.Builder(context);
                builder.setMessage(R.string.policy_tips_dialog_content);
                builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        tipDialog = null;
                    }
                });
                tipDialog = builder.create();
                // The tip can't be cancelled either, so it closes only through the OK button.
                tipDialog.setCancelable(false);
                tipDialog.setCanceledOnTouchOutside(false);
                // The dismiss listener clears the reference on any dismiss path, not only the
                // button path, so the next tap can show the tip again.
                tipDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        tipDialog = null;
                    }
                });
                tipDialog.show();
                break;
        }
    }
}
