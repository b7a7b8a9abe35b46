/*
 * A full-screen recharge dialog that hosts child fragments supplied by a LiveRechargeManager. The
 * factory methods record the source page and start time. onCreateView inflates the layout and
 * sizes the window, and onViewCreated builds the manager around the inner listener and starts the
 * recharge flow. The manager calls back into that listener to show a web or native recharge
 * fragment, toggle the loading view, and query back and close behaviour, and each shown fragment
 * replaces the last in one container. Coin updates go to the registered result listener.
 */
package com.cmcm.user.ad.view.dialog;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.cmcm.BloodEyeApplication;
import com.cmcm.cmlive.activity.UpLiveActivity;
import com.cmcm.cmlive.activity.fragment.CMVideoPlayerActivity;
import com.cmcm.cmlive.activity.fragment.RechargeFragment;
import com.cmcm.cmlive.activity.fragment.WebViewFragment;
import com.cmcm.cmlive.activity.fragment.WebViewFragmentEventCallback;
import com.cmcm.live.utils.DimenUtils;
import com.cmcm.user.account.AccountManager;
import com.cmcm.util.UaHelper;
import com.torrovex.money.LiveRechargeManager;
import com.live.royal.R;

public class RechargeDialogFragment extends RechargeBaseDialogFragment {
    private OnRechargeResunltListener resultListener;
    private LiveRechargeManager rechargeManager = null;
    private View progressView;
    private View contentView;
    private String pageSource;
    private int pageType;
    private long startTime;
    /**
     * The manager reads this through isReady, and newTransparentInstance sets it to false.
     */
    private boolean allowBack = true;
    /**
     * This flag picks the window background and whether the pre-load placeholder is resized, and
     * shouldShowClose returns it.
     */
    private boolean transparentBackground = true;
    /**
     * Must be set before the view is created, because onViewCreated passes it to setPageState.
     */
    private short rechargeChannel;
    public DialogInterface.OnDismissListener onDismissListener;

    private LiveRechargeManager.RechargeListener rechargeListener = new LiveRechargeManager.RechargeListener() {
        @Override
        public final void showWebFragment(WebViewFragment webViewFragment) {
            showChildFragment(webViewFragment);
        }

        @Override
        public final void showRechargeFragment(RechargeFragment rechargeFragment) {

            // Inside the video player or the up-live activity, the recharge fragment gets
            // layoutMode 1; anywhere else it keeps its own default.
            if (getActivity() instanceof CMVideoPlayerActivity || getActivity() instanceof UpLiveActivity)
                rechargeFragment.layoutMode = 1;
            rechargeFragment.resultListener = new RechargeFragment.RechargeResultListener() {
                @Override
                public final void onDialogDismissed() {
                    // The dismiss is skipped once the activity is null, finishing or destroyed.
                    if (getActivity() == null || getActivity().isFinishing() || getActivity().isDestroyed())
                        return;
                    dismiss();
                }

                @Override
                public final void onCoinsUpdated() {
                    // The result listener is read when the callback fires, so it may be set after
                    // the dialog is shown.
                    if (resultListener != null)
                        resultListener.onRechargeResult();
                }
            };

            showChildFragment(rechargeFragment);
        }

        @Override
        public final void showLoading(boolean show) {
            if (progressView != null)
                progressView.setVisibility(show ? View.VISIBLE : View.GONE);
        }

        @Override
        public final boolean isReady() {
            return allowBack;
        }

        @Override
        public final boolean shouldShowClose() {
            return transparentBackground;
        }
    };

    public static RechargeDialogFragment newInstance(int pageType, String pageSource) {
        RechargeDialogFragment rechargeDialogFragment = new RechargeDialogFragment();
        // The start time is taken at construction and later handed to the manager as launchBegin,
        // so it counts the time before the view exists.
        rechargeDialogFragment.startTime = System.currentTimeMillis();
        rechargeDialogFragment.pageType = pageType;
        rechargeDialogFragment.pageSource = pageSource;
        return rechargeDialogFragment;
    }

    public static RechargeDialogFragment newTransparentInstance(int pageType, String pageSource) {
        RechargeDialogFragment rechargeDialogFragment = new RechargeDialogFragment();
        rechargeDialogFragment.startTime = System.currentTimeMillis();
        rechargeDialogFragment.pageType = pageType;
        rechargeDialogFragment.pageSource = pageSource;
        // With both flags false, isReady and shouldShowClose return false, the window uses the
        // recharge background colour, and the placeholder gets a computed height.
        rechargeDialogFragment.allowBack = false;
        rechargeDialogFragment.transparentBackground = false;
        return rechargeDialogFragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, R.style.recordShareDialog);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The static helper is also the target of RechargeDialogFragment$AjcClosure1, which calls
        // it with the same three arguments.
        View view = inflateRechargeView(this, inflater, container);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The manager is built here, so the channel, page type, source and start time must already
        // be set. startRecharge comes last so the context fields are filled before the flow
        // begins.
        rechargeManager = new LiveRechargeManager(rechargeListener, true, null);
        rechargeManager.setPageState(2, rechargeChannel);
        rechargeManager.uiDataContext.srcType = pageType;
        rechargeManager.uiDataContext.srcName = pageSource;
        rechargeManager.uiDataContext.launchBegin = startTime;
        rechargeManager.startRecharge();
        BloodEyeApplication.getInstance().getApplicationContext();
        UaHelper.getInstance();
        UaHelper.reportEvent("enter_recharge_page");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public final void resetRechargeView() {
        // Does nothing until onViewCreated has built the manager and the manager holds a native
        // recharge fragment.
        if (rechargeManager != null && rechargeManager.rechargeFragment != null) {
            rechargeManager.rechargeFragment.refreshCoinBalance(0);
        }
    }

    static final View inflateRechargeView(RechargeDialogFragment dialogFragment, LayoutInflater inflater, ViewGroup container) {
        // Calls getDialog(), so the dialog must already exist when this runs. The fragment's
        // contentView and progressView fields are assigned here as side effects.
        dialogFragment.getDialog().setCanceledOnTouchOutside(true);
        View contentView = inflater.inflate(R.layout.fragment_dialog_recharge, container, false);
        dialogFragment.contentView = contentView;
        Window window = dialogFragment.getDialog().getWindow();
        window.setBackgroundDrawableResource(dialogFragment.transparentBackground ? R.color.transparent : R.color.recharge_background);
        // Zero decor padding, together with screen width and MATCH_PARENT height, makes the window
        // fill the screen edge to edge.
        window.getDecorView().setPaddingRelative(0, 0, 0, 0);

        WindowManager.LayoutParams params = window.getAttributes();
        params.width = DimenUtils.getScreenWidth();
        params.height = WindowManager.LayoutParams.MATCH_PARENT;
        window.setWindowAnimations(R.style.bonus_dialog_anim);

        window.setAttributes(params);
        dialogFragment.progressView = contentView.findViewById(R.id.layout_recharge_progress);

        View defaultViewBeforeLoad = contentView.findViewById(R.id.default_view_before_load);

        if (!dialogFragment.transparentBackground && defaultViewBeforeLoad.getLayoutParams() != null) {
            ViewGroup.LayoutParams temp = defaultViewBeforeLoad.getLayoutParams();
            // The height is 90 dp plus twice a truncated 0.7 of a third of the screen width. At
            // width 1080 that gives 1080/3 = 360, times 0.7 = 252, times 2 = 504 pixels, plus the
            // 90 dp.
            temp.height = DimenUtils.dpToPx(90.0F) +
                    2 * (int) (0.7 * (DimenUtils.getScreenWidth() / 3.0F));
            // Until the real page loads, the placeholder shows the current account's stored coin
            // count.
            int myCoins = AccountManager.getInstance().getCurrentAccount().gold;
            ((TextView) defaultViewBeforeLoad.findViewById(R.id.mini_top_txt_coins)).setText(String.valueOf(myCoins));
        }
        return contentView;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request codes whose upper 16 bits are zero reach the recharge fragment. For
        // example, 100 >> 16 is 0 and is forwarded, while 65636 (0x10064) >> 16 is 1 and is not.
        if (requestCode >> 16 == 0 && rechargeManager != null && rechargeManager.rechargeFragment != null) {
            rechargeManager.rechargeFragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // The stored listener runs after the framework's own dismissal handling. Nothing is called
        // if none was set.
        if (onDismissListener != null) {
            onDismissListener.onDismiss(dialog);
        }
    }

    @Override
    public final void setOnDismissListener(DialogInterface.OnDismissListener onDismissListener) {
        this.onDismissListener = onDismissListener;
    }

    @Override
    public final void setRechargeChannel(short rechargeChannel) {
        this.rechargeChannel = rechargeChannel;
    }

    @Override
    public final void setRechargeResultListener(OnRechargeResunltListener onRechargeResunltListener) {
        this.resultListener = onRechargeResunltListener;
    }

    private void showChildFragment(Fragment fragment) {
        // Fragments that arrive after the activity or this dialog is gone are dropped, so no
        // transaction runs on a host that no longer exists.
        if (getActivity() == null || getActivity().isFinishing() || getActivity().isDestroyed() || !isAdded())
            return;
        if (fragment instanceof WebViewFragment) {
            ((WebViewFragment) fragment).closeCallback = new WebViewFragmentEventCallback() {
                @Override
                public final void onClose() {
                    dismiss();
                }
            };
        }

        FragmentTransaction transaction = getChildFragmentManager()
                .beginTransaction();
        transaction.replace(R.id.fragment_container, fragment);
        // Each shown fragment goes on the back stack, so back first returns to the previous child.
        // commitAllowingStateLoss commits even after state is saved instead of throwing, at the
        // cost that the transaction may be lost on restore.
        transaction.addToBackStack(null);
        transaction.commitAllowingStateLoss();
    }
}
