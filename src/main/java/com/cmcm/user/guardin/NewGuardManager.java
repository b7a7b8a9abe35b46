/*
 * Starts the guard purchase flow and tracks guard counts. startGuardPurchaseWithFlag checks its
 * inputs, shows a loading view and sends a GuardStageMessage. Its callback moves to the main
 * thread, hides the loading view, and on success opens a GuardPurchaseDialog with the parsed
 * GuardStage and reports a show event. requestGuardInfo asks GuardRequest for guard data. On the
 * main thread it updates guardCount and fansInfo, and it tells the GuardCallback when a level
 * count is positive.
 */
package com.cmcm.user.guardin;

import android.content.Context;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.widget.Toast;

import com.cm.common.common.AsyncActionCallback;
import com.cm.common.http.HttpManager;
import com.cm.common.run.MainThreadHandler;
import com.cm.common.runtime.ApplicationDelegate;
import com.cm.common.util.ToastUtils;
import com.cm.kinfoc.BaseTracer;
import com.cm.kinfoc.BaseTracerImpl;
import com.cmcm.cmlive.activity.BaseActivity;
import com.cmcm.kotlin.message.ResultListener;
import com.cmcm.live.utils.CommonsSDK;
import com.cmcm.livesdk.R;
import com.cmcm.user.account.AccountManager;
import com.cmcm.user.guardin.message.GuardFansInfo;
import com.cmcm.user.guardin.message.GuardInfos;
import com.cmcm.user.guardin.message.GuardRequest;

import org.jetbrains.annotations.Nullable;

public class NewGuardManager {

    /**
     * guardCount and fansInfo are written only on the main thread, by the listener in
     * requestGuardInfo.
     */
    int guardCount;
    public GuardCallback callback;
    public GuardFansInfo fansInfo;

    /**
     * Delegates with flag set to false; the flag reaches the dialog through setSuperOnly.
     */
    public static int startGuardPurchase(final BaseActivity activity, final String liveid, final String userId,
                                         final String videoId, final int kid, GuardPurchaseDialog.GuardPurchaseCallback callback) {
        return startGuardPurchaseWithFlag(activity, liveid, userId, videoId, kid, false, callback);

    }

    /**
     * Loads the guard stages and shows the purchase dialog.
     *
     * @return 0 when the request was sent, a negative value when it was rejected
     */
    public static int startGuardPurchaseWithFlag(final BaseActivity activity, final String liveid, final
    String userId,
                                                 final String videoId, final int kid, boolean flag, GuardPurchaseDialog
                                                         .GuardPurchaseCallback callback) {
        // The checks run in this order, so a double click returns -1 even when the arguments are
        // also bad. Otherwise a null activity gives -2, an empty liveid -3 and an empty userId -4.
        if (CommonsSDK.isDoubleClick()) {
            return -1;
        }
        if (activity == null) {
            return -2;
        }
        if (TextUtils.isEmpty(liveid)) {
            return -3;
        }
        if (TextUtils.isEmpty(userId)) {
            return -4;
        }


        // The loading view shown here is hidden in the posted runnable, for success and failure
        // alike.
        activity.showLoading();

        final AsyncActionCallback guardStageListener = new AsyncActionCallback() {
            @Override
            public final void onResult(final int result, Object object) {


                // The dialog, the toast and the loading view are handled inside a runnable posted
                // to the main thread handler.
                Runnable runnable = new Runnable() {
                    @Override
                    public final void run() {
                        if (activity == null) {
                            return;
                        }
                        activity.hideLoading();
                        // 1 is the success code set by GuardStageMessage. Any other result shows
                        // the server error toast, while a 1 without a GuardStage object shows
                        // nothing.
                        if (result == 1) {
                            if (object != null
                                    && object instanceof GuardStage) {
                                GuardStage guardStage = (GuardStage) object;
                                GuardPurchaseDialog dialog = new GuardPurchaseDialog();
                                dialog.setCallback(callback);

                                FragmentManager manager = activity.getSupportFragmentManager();
                                // The dialog is shown only when the fragment manager has not saved
                                // its state and the activity is neither finishing nor destroyed.
                                // If it is skipped, the show event below is still reported.
                                if (manager != null && !manager.isStateSaved() && !activity.isFinishing()
                                        && !activity.isDestroyed()) {
                                    dialog.setGuardStage(guardStage);
                                    dialog.setLiveId(liveid);
                                    dialog.setAnchorId(userId);
                                    dialog.setOwnerId(videoId);
                                    dialog.setSuperOnly(flag);
                                    dialog.show(manager, "GuardPurchase");
                                }
                                String uid = AccountManager.getInstance().getUserId();
                                BaseTracer tracer = new BaseTracerImpl("kewl_guardian_show").putString("userid2", uid)
                                        .putString("hostid2", liveid);
                                tracer.put("kid", kid);
                                tracer.report();
                            }
                        } else {
                            Context mContext = ApplicationDelegate.getContext();
                            ToastUtils.show(mContext, mContext.getString(R.string.server_exception), Toast.LENGTH_SHORT);
                        }

                    }
                };
                MainThreadHandler.getHandler().post(runnable);

            }
        };
        // liveid is sent as the id of the stage request. The method returns 0 once the message is
        // handed to HttpManager, before any reply arrives.
        GuardStageMessage message = new GuardStageMessage(liveid, guardStageListener);
        HttpManager.getInstance().send(message);
        return 0;
    }


    public void requestGuardInfo(String uid, String liveId, String anchorId) {
        ResultListener listener = new ResultListener() {
            @Override
            public final void onResult(int resultCode, @Nullable Object o) {
                final GuardInfos data = (GuardInfos) o;
                // A failure result or null data is ignored, so guardCount and fansInfo keep their
                // old values.
                if (resultCode == 1 && data != null)
                    MainThreadHandler.runOnMainThread(new Runnable() {
                        @Override
                        public final void run() {
                            guardCount = data.total;
                            GuardFansInfo newFansInfo = null;
                            if (data.hasFansInfo()) {
                                newFansInfo = data.getFansInfo();
                            }
                            // fansInfo becomes null when the reply has no fans info, replacing any
                            // earlier value.
                            fansInfo = newFansInfo;
                            int level1Count = data.level1Count;
                            int level2Count = data.level2Count;
                            // The callback fires only when at least one level count is positive.
                            // For example, counts 0 and 0 skip it, while 0 and 3 call
                            // onGuardCountChanged(0, 3).
                            if (level1Count > 0 || level2Count > 0) {
                                if (callback != null) {
                                    callback.onGuardCountChanged(level1Count, level2Count);
                                }
                            }
                        }
                    });
            }
        };
        GuardRequest request = GuardRequest.INSTANCE;
        // anchorId is passed before liveId, the reverse of this method's own parameter order.
        GuardRequest.requestGuardInfos(uid, anchorId, liveId, 1, 1, listener);
    }

    public interface GuardCallback {

        void onGuardCountChanged(int level1Count, int level2Count);
    }

}
