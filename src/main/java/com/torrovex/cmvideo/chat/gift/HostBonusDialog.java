/*
 * Drives a host's bonus dialog with two panels: a selection panel and a description panel holding
 * a web page. Click listeners built around the dialog report choices through HostBonusInterface
 * and dismiss it, while ShowDescClickListener and HideDescClickListener slide the two panels
 * across each other over 400 ms. The web view and description layout are looked up on the first
 * show and then reused, and ClearOnDismissListener drops the web view and dialog on dismissal so
 * isDialogShowing reports false afterwards. contentView, selectPanel, backButton, titleLabel and
 * dialog are never assigned here and must be set by the owner before the listeners run.
 */
package com.torrovex.cmvideo.chat.gift;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cm.common.webview.CMWebView;
import com.cmcm.livesdk.JsInterfaceBase;
import com.ixvatra.security.util.MyAlertDialog;
import com.torrovex.cmvideo.chat.bonus.BonusNamedMessages;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import com.cmcm.livesdk.R;
import android.app.Activity;
import com.cmcm.livesdk.CalvaTraClient;

public class HostBonusDialog implements DialogInterface.OnDismissListener, View.OnClickListener {

    public interface HostBonusInterface {
        void onDialogClick();
        void onBonusSelected(int index);
        void onClose();
    }

    public Context context;
    HostBonusInterface callback;

    public BonusNamedMessages.BonusNamedList bonusList;

    public MyAlertDialog dialog;
    public View contentView;
    public View selectPanel;
    View descLayout;
    CMWebView webView;
    JsInterfaceBase jsInterface;
    public ImageView backButton;
    public TextView titleText;
    public TextView actionText;
    public TextView titleLabel;

    /**
     * False while the hide animation runs and true otherwise; only HideDescClickListener changes
     * it.
     */
    boolean idle = true;

    // Clears the web view reference; always returns null.
    static CMWebView clearWebView(HostBonusDialog hostDialog) {
        hostDialog.webView = null;
        return null;
    }

    // Clears the dialog reference; always returns null.
    static MyAlertDialog clearDialog(HostBonusDialog hostDialog) {
        hostDialog.dialog = null;
        return null;
    }

    /**
     * Only stores the arguments; no views are created here. cb must be non-null, since the
     * listeners that report choices call it without a check.
     */
    public HostBonusDialog(Context context,
                           final HostBonusInterface cb, BonusNamedMessages.BonusNamedList bl) {
        this.context = context;
        this.callback = cb;
        this.bonusList = bl;
    }

    public void onDismiss(DialogInterface dialogInterface) {
    }

    @Override
    public void onClick(View view) {
        callback.onDialogClick();
    }

    /**
     * False when dialog was never set or has been cleared by ClearOnDismissListener; otherwise
     * asks the dialog itself.
     */
    public final boolean isDialogShowing() {
        boolean dialogShowing = true;
        if (this.dialog == null) {
            return false;
        }

        dialogShowing = this.dialog.isShowing();
        return dialogShowing;
    }

    public final void dismissDialog() {
        if (this.dialog != null) {
            this.dialog.dismiss();
        }
    }

    /**
     * Slides the description panel out to the right while fading it, and brings the selection
     * panel back from the left. Its width comes from descLayout, so that layout must already
     * exist, which the first ShowDescClickListener click ensures.
     */
    public static class HideDescClickListener implements View.OnClickListener {
        private final HostBonusDialog hostDialog;

        public HideDescClickListener(HostBonusDialog dialog) {
            this.hostDialog = dialog;
        }

        @Override
        public void onClick(View v) {
            final View descLayout = hostDialog.descLayout;
            final HostBonusDialog dialog = hostDialog;
            final int width = descLayout.getWidth();
            hostDialog.backButton.setVisibility(View.INVISIBLE);
            // The value runs from 0 to 1. With width 600 at value 0.25, the description sits at
            // 150 px with alpha 0.75 and the selection panel at -450 px, ending at 600, 0 and 0.
            ValueAnimator animator = ValueAnimator.ofFloat(0.0f, 1.0f);
            animator.setDuration(400);
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public final void onAnimationUpdate(ValueAnimator animation) {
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
                    hostDialog.idle = false;
                }

                @Override
                public final void onAnimationEnd(Animator animation, boolean isReverse) {
                    hostDialog.idle = true;
                    dialog.selectPanel.requestLayout();
                    dialog.backButton.setVisibility(View.INVISIBLE);
                    dialog.titleLabel.setText(R.string.bonus_select_title);
                    descLayout.clearAnimation();
                }

                @Override
                public final void onAnimationCancel(Animator animation) {
                    super.onAnimationCancel(animation);
                    hostDialog.idle = true;
                    dialog.backButton.setVisibility(View.INVISIBLE);
                    dialog.selectPanel.requestLayout();
                    dialog.titleLabel.setText(R.string.bonus_select_title);
                    descLayout.clearAnimation();
                }
            });
            animator.start();
        }
    }

    /**
     * Drops the web view and dialog references on dismissal, so a later show looks the web view up
     * again and isDialogShowing returns false.
     */
    public static final class ClearOnDismissListener implements DialogInterface.OnDismissListener {
        private final HostBonusDialog hostDialog;

        public ClearOnDismissListener(HostBonusDialog dialog) {
            this.hostDialog = dialog;
        }

        @Override
        public final void onDismiss(DialogInterface dialog) {
            HostBonusDialog.HostBonusInterface hostInterface = hostDialog.callback;
            HostBonusDialog.clearWebView(hostDialog);
            HostBonusDialog.clearDialog(hostDialog);
        }
    }

    /**
     * Reports onClose before dismissing, so the callback runs while the dialog is still showing.
     */
    public static class CloseClickListener implements View.OnClickListener {
        private final HostBonusDialog hostDialog;

        public CloseClickListener(HostBonusDialog dialog) {
            this.hostDialog = dialog;
        }

        @Override
        public void onClick(View view) {
            hostDialog.callback.onClose();
            if (hostDialog.dialog != null) {
                hostDialog.dialog.dismiss();
            }
        }
    }

    /**
     * Reports index 0 and then dismisses; SecondBonusClickListener does the same with index 1.
     */
    public static class FirstBonusClickListener implements View.OnClickListener {
        private final HostBonusDialog hostDialog;

        public FirstBonusClickListener(HostBonusDialog dialog) {
            this.hostDialog = dialog;
        }

        @Override
        public void onClick(View view) {
            hostDialog.callback.onBonusSelected(0);
            if (hostDialog.dialog != null) {
                hostDialog.dialog.dismiss();
            }
        }
    }

    public static class SecondBonusClickListener implements View.OnClickListener {
        private final HostBonusDialog hostDialog;

        public SecondBonusClickListener(HostBonusDialog dialog) {
            this.hostDialog = dialog;
        }

        @Override
        public void onClick(View view) {
            hostDialog.callback.onBonusSelected(1);
            if (hostDialog.dialog != null) {
                hostDialog.dialog.dismiss();
            }
        }
    }

    /**
     * Dismisses without notifying the callback.
     */
    public static class DismissClickListener implements View.OnClickListener {
        private final HostBonusDialog hostDialog;

        public DismissClickListener(HostBonusDialog dialog) {
            this.hostDialog = dialog;
        }

        @Override
        public void onClick(View view) {
            if (hostDialog.dialog != null) {
                hostDialog.dialog.dismiss();
            }
        }
    }

    /**
     * Brings in the description panel. On the first click, or after a dismissal cleared webView,
     * it finds desc_layout and bonus_web inside contentView and turns on software layering. When
     * context is an Activity, it also registers a JS interface on the page under the name android.
     */
    public static class ShowDescClickListener implements View.OnClickListener {
        private final HostBonusDialog hostDialog;

        public ShowDescClickListener(HostBonusDialog dialog) {
            this.hostDialog = dialog;
        }


        @Override
        public void onClick(View v) {
            if (hostDialog.webView == null) {
                hostDialog.descLayout = hostDialog.contentView.findViewById(R.id.desc_layout);
                hostDialog.webView = (CMWebView) hostDialog.descLayout.findViewById(R.id.bonus_web);
                hostDialog.webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
                if (hostDialog.context instanceof Activity) {
                    // 获取js网页接口
                    hostDialog.jsInterface = CalvaTraClient.getInstance().liveInterface.createJsInterface((Activity) hostDialog.context, hostDialog.webView);
                    hostDialog.webView.addJavascriptInterface(hostDialog.jsInterface, "android");
                }
            }
            // Reloads the bonus list's link on every click; with no list the web view keeps
            // whatever it showed before.
            if (hostDialog.bonusList !=  null) {
                hostDialog.webView.loadUrl(hostDialog.bonusList.link);
            }

            hostDialog.descLayout.setVisibility(View.VISIBLE);

            final View descLayout = hostDialog.descLayout;
            final HostBonusDialog dialog = hostDialog;
            // Width comes from selectPanel, not from descLayout as in the hide animation.
            final int width = hostDialog.selectPanel.getWidth();
            // Runs from 1 to 0, the reverse of the hide path. With width 600 the description
            // starts at 600 px with alpha 0 and ends at 0 px fully opaque, while the selection
            // panel moves from 0 to -600 px.
            ValueAnimator animator = ValueAnimator.ofFloat(1.0f, 0.0f);
            animator.setDuration(400);
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public final void onAnimationUpdate(ValueAnimator animation) {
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
}
