package com.torrovex.cmvideo.chat.gift;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.view.View;

import com.cm.common.webview.CMWebView;
import com.cmcm.livesdk.CalvaTraClient;
import com.cmcm.livesdk.R;

/**
 * Opens the description page and slides it in over the selection panel.
 */
public class HostBonusDialogClosure implements View.OnClickListener {
    private final HostBonusDialog hostDialog;

    public HostBonusDialogClosure(HostBonusDialog dialog) {
        this.hostDialog = dialog;
    }


    @Override
    public void onClick(View v) {
        // The web view is built lazily on first click and kept until dismiss clears it.
        if (hostDialog.webView == null) {
            hostDialog.descLayout = hostDialog.contentView.findViewById(R.id.desc_layout);
            hostDialog.webView = (CMWebView) hostDialog.descLayout.findViewById(R.id.bonus_web);
            hostDialog.webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
            // The JS bridge needs an Activity; from another context the page loads without the
            // "android" interface.
            if (hostDialog.context instanceof Activity) {
                // 获取js网页接口
                hostDialog.jsInterface = CalvaTraClient.getInstance().liveInterface.createJsInterface((Activity) hostDialog.context, hostDialog.webView);
                hostDialog.webView.addJavascriptInterface(hostDialog.jsInterface, "android");
            }
        }
        // With no bonus list the page keeps whatever it showed before.
        if (hostDialog.bonusList !=  null) {
            hostDialog.webView.loadUrl(hostDialog.bonusList.link);
        }

        hostDialog.descLayout.setVisibility(View.VISIBLE);

        final View descLayout = hostDialog.descLayout;
        final HostBonusDialog dialog = hostDialog;
        // Width is read at click time, so the panel must already be laid out or the slide distance
        // is 0.
        final int width = hostDialog.selectPanel.getWidth();
        ValueAnimator animator = ValueAnimator.ofFloat(1.0f, 0.0f);
        animator.setDuration(400);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public final void onAnimationUpdate(ValueAnimator animation) {
                // value runs 1 to 0: at 0.5 with width 600 the page sits at 300px, half visible,
                // and the panel is shifted -300px.
                float value = (Float) animation.getAnimatedValue();
                descLayout.setTranslationX(width * value);
                descLayout.setAlpha(1.0f - value);
                dialog.selectPanel.setTranslationX(-width * (1.0f - value));
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public final void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                descLayout.setVisibility(View.VISIBLE);
            }

            @Override
            public final void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                dialog.backButton.setVisibility(View.VISIBLE);
                dialog.titleLabel.setText(R.string.bonus_name_record_title);
                descLayout.clearAnimation();
            }
        });
        animator.start();
    }
}
