/*
 * Base fragment that keeps a main-thread Handler, its host BaseActivity, a lazily created loading
 * dialog, and a StartupController that times how the page starts. onCreate creates the controller
 * and onViewCreated marks startup as ended at the first global layout. Subclasses may bracket a
 * network request with beginStartup and endStartup, and both calls do nothing before onCreate.
 * Subclasses tune behaviour by overriding shouldDelayStartup, shouldCancelHttpOnDestroy and
 * getStartupName. onDestroy drops the Handler's pending work and, when enabled, cancels HTTP
 * messages tagged with getDebugTag.
 */
package com.cmcm.user.fra;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.CallSuper;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import com.cm.common.http.HttpManager;
import com.cm.common.util.BackgroundThread;
import com.cmcm.cmlive.activity.BaseActivity;
import com.cmcm.livesdk.R;
import com.cmcm.user.login.view.util.LoadingDlgManager;
import com.cmcm.util.IStartup;
import com.cmcm.util.StartupController;
import com.cmcm.view.utils.ViewUtil;

public class BaseFra extends Fragment implements IStartup{

     /**
      * Posts to the main looper from any calling thread; tasks still pending when onDestroy runs
      * are dropped.
      */
     public Handler mainHandler = new Handler(Looper.getMainLooper());
    private boolean postDelayScheduled = false;

    public final void postToMainThread(Runnable task) {
        mainHandler.post(task);
    }

    public BaseActivity activity;
    public boolean userVisible;
    public StartupController startupController;
    protected long startTime;
    public View rootView;
    /**
     * 根据可见性切换rootView的显示状态
     * @param isVisibleToUser true表示当前页面的fragment，false表示其他不可见的页面fragment
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            ViewUtil.a((ViewGroup) rootView, View.VISIBLE);
        } else {
            ViewUtil.a((ViewGroup) rootView, View.INVISIBLE);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The cast throws ClassCastException unless the host is a BaseActivity, so every host
        // activity must extend it.
        this.activity = (BaseActivity) activity;
        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!postDelayScheduled) {

                    //统一延迟做的操作
                    mainHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                        }
                    }, 5000);

                    postDelayScheduled = true;
                }
            }
        }, 5000);
    }

    protected boolean shouldCancelHttpOnDestroy() {

        // The default false leaves in-flight requests running after destruction; subclasses return
        // true to have onDestroy cancel them.
        return false;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created here so that it exists before the layout listener and beginStartup/endStartup
        // use it; until then their null checks turn those calls into no-ops.
        startupController = new StartupController(getClass().getSimpleName(), getStartupName(), false);
    }

    @CallSuper
    @Override
    public void onViewCreated(final View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        //首次布局完成时记录启动结束时间
        if (view != null) {
            try {
                view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        // The listener removes itself first, so the end time comes from the first
                        // layout pass only.
                        view.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                        if (startupController != null) {
                            StartupController controller = startupController;
                            boolean delayStartup = shouldDelayStartup();
                            // The reported and ended flags stop a later layout or call from
                            // overwriting the first end mark or reporting twice.
                            if (!controller.reported && !controller.ended) {
                                controller.ended = true;
                                controller.startupEndTime = System.currentTimeMillis();
                                new StringBuilder().append(controller.pageName).append(" startupEndTime : ").append(controller.startupEndTime);
                                // Equivalent to !delayStartup || netRequestEndTime > 0. A page
                                // that delays startup reports here only if its network request has
                                // already ended; otherwise no report is made at this point.
                                if (!delayStartup || delayStartup && controller.netRequestEndTime > 0L) {
                                    controller.report();
                                }
                            }
                        }

                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public final void beginStartup() {
        if (startupController != null) {
            startupController.startNetRequest();
        }
    }

    public final void endStartup() {
        if (startupController != null) {
            startupController.endNetRequest();
        }
    }

    public boolean isUserVisible() {
        return userVisible;
    }

    public final boolean isActivityAlive() {
        // Checks the reference, the attachment, and both the finishing and destroyed states, so
        // callbacks can return early instead of touching a dying activity.
        return activity != null && isAdded() && !activity.isFinishing() && !activity.isDestroyed();
    }

    /**
     * Makes the root view consume clicks, so a page laid over another one does not pass touches
     * to the views underneath.
     */
    protected void initBaseView() {
        if (rootView != null) {
            rootView.setClickable(true);
        }
    }

    public static boolean hasWindowToken(View view) {
        // True only when the view is attached to a window; a null view counts as not attached.
        return view != null && view.getWindowToken() != null;
    }
    LoadingDlgManager loadingDlgManager;

    public final void showLoadingDialog() {
        // Built lazily on first use; if there is no activity yet, nothing is shown and the next
        // call tries again.
        if (loadingDlgManager == null) {
            FragmentActivity activity = getActivity();
            if (activity != null) {
                loadingDlgManager = new LoadingDlgManager(activity);
            }
        }
        // isLoading prevents a second show while the dialog is already visible.
        if (loadingDlgManager != null && !loadingDlgManager.isLoading) {
                loadingDlgManager.showStringRes(R.string.photostrim_tag_str_loading);
        }
    }
    public final void showLoadingDialogRes(int resId) {
        if (loadingDlgManager == null) {
            FragmentActivity activity = getActivity();
            if (activity != null) {
                loadingDlgManager = new LoadingDlgManager(activity);
            }
        }
        if (loadingDlgManager != null && !loadingDlgManager.isLoading) {
            loadingDlgManager.showStringRes(resId);
        }
    }
    public final void dismissLoadingDialog() {
        if (loadingDlgManager != null) {
            loadingDlgManager.hide();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // A null token removes every pending callback and message, including the delayed tasks
        // posted from onAttach.
        mainHandler.removeCallbacksAndMessages(null);
        //取消进行中的请求
        if (this.shouldCancelHttpOnDestroy()) {
            // Cancellation runs on BackgroundThread and matches messages by getDebugTag, so
            // requests must carry that exact tag to be cancelled.
            BackgroundThread.post(new Runnable() {
                @Override
                public void run() {
                    String tag = HttpManager.TAG;
                    new StringBuilder().append(getDebugTag()).append(" CancelHttpMsgWhenPageDestroy");
                    HttpManager.getInstance().cancelMsgsByTag(getDebugTag());
                }
            });
        }
    }

    /**
     * Debug tag.
     *
     * @return the debug tag
     */
    public final String getDebugTag() {
        // Joins the class simple name and hashCode; for example, a subclass HomeFra with hashCode
        // 4711 gives HomeFra_4711, so instances with different hash codes get different tags.
        return this.getClass().getSimpleName() + "_" + hashCode();
    }

    public boolean shouldDelayStartup() {
        // Returning true makes the first-layout handler report only if netRequestEndTime is
        // already set.
        return false;
    }

    public void onStartupFinished() {}

    /**
     * Removes this fragment from its manager; pages that open over a live override it.
     */
    public void closeFragment() {
        if (getFragmentManager() != null) {
            // commitAllowingStateLoss lets the removal go ahead even after the activity has saved
            // its state, where commit would throw IllegalStateException.
            getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
        }
    }

    public String getStartupName() {
        // The returned name is passed to StartupController in onCreate; subclasses override it to
        // label their startup.
        return "";
    }
}
