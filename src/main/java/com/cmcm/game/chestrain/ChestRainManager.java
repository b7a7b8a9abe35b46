/*
 * Drives a full-screen chest-rain particle effect in a live room. onTrigger takes a
 * ChestRainMsgContent, makes sure its frame package is on disk, preloads the result page and
 * passes a JSON configuration to the particle engine. Engine callbacks then dim the container, run
 * a per-second countdown and, at a random moment, fetch the coupon count through
 * MyChestInfoMessage, whose ResultCallback writes it into chestCount. On finish or error the mask
 * and timer are cleared and an H5Dialog opens the result page. The top-fans manager is resumed
 * when a rain is rejected, the network is down or the result dialog closes.
 */
package com.cmcm.game.chestrain;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.cm.common.common.AsyncActionCallback;
import com.cm.common.download.DownloadInfo;
import com.cm.common.download.DownloadUtil;
import com.cm.common.http.HttpManager;
import com.cm.common.run.MainThreadHandler;
import com.cm.common.runtime.ApplicationDelegate;
import com.cm.common.util.NetworkUtil;
import com.cm.common.util.ToastUtils;
import com.cm.common.webview.CMWebViewPreLoad;
import com.cmcm.cmlive.engine.EngineAnimLifecycleListener;
import com.cmcm.cmlive.engine.particle.ChestParticleManager;
import com.cmcm.live.utils.DimenUtils;
import com.cmcm.livesdk.R;
import com.cmcm.notification.H5Dialog;
import com.cmcm.user.account.AccountManager;
import com.cmcm.util.MyCountDownTimer;
import com.cmcm.util.OFDelegate;
import com.torrovex.cmvideo.chat.util.TopFansMgr;

import java.lang.ref.WeakReference;

import org.json.JSONException;
import org.json.JSONObject;

public class ChestRainManager implements TopFansMgr.OnTriggerAnimListener {

    public MyCountDownTimer countDownTimer;
    public long elapsedTime = 0L;
    Activity activity;
    public String liveId;
    public String uid;
    public H5Dialog h5Dialog;
    public Handler mainHandler;
    public TopFansMgr topFansMgr;
    /**
     * Sent as the coupons parameter of the result URL; it starts at -1 and changes only when
     * ResultCallback copies a server result into it.
     */
    int chestCount = -1;
    /**
     * The current rain's message, replaced or set to null on every onTrigger; the engine callbacks
     * read its duration, id and result URL.
     */
    ChestRainMsgContent msgContent = null;
    /**
     * Registered with the particle manager in the constructor. Each callback posts its work to the
     * main-thread handler, so views and shared fields are changed only from that thread's queue.
     */
    EngineAnimLifecycleListener animListener = new EngineAnimLifecycleListener() {
        @Override
        public final void onEngineAnimStart(final String s) {
            mainHandler.post(new Runnable() {
                @Override
                public final void run() {

                    // 增加倒计时
                    if (countdownText != null && msgContent != null) {
                        if (listener != null) {
                            listener.onChestRainStart();
                        }
                        int delaySecond = 1;
                        setMaskShown(true);
                        new StringBuilder("onAnimStart: ").append(msgContent.getDuration());
                        // A timer left over from an earlier rain is cancelled and detached before
                        // the new one starts, so its ticks cannot overwrite the new countdown.
                        if (countDownTimer != null) {
                            countDownTimer.cancel();
                            countDownTimer.listener = null;
                            countDownTimer = null;
                            if (countdownText != null) {
                                countdownText.setText("");
                                countdownText.setVisibility(View.GONE);
                            }
                        }

                        // The countdown runs for the message duration converted to milliseconds
                        // with a one-second interval; for example, a duration of 10 gives 10000
                        // ms.
                        countDownTimer = new MyCountDownTimer(msgContent.getDuration() * 1000, 1000L);
                        countDownTimer.listener = countDownListener;
                        countDownTimer.start();
                        // The coupon request waits a random time below delaySecond seconds. A
                        // duration of 10 gives delaySecond 5 and a delay in [0, 5000) ms, while
                        // any duration of 6 or less gives 1 and a delay under one second.
                        delaySecond = msgContent.getDuration() > 6 ? msgContent.getDuration() - 5 : 1;
                        mainHandler.postDelayed(new Runnable() {
                            @Override
                            public final void run() {
                                // The delayed runnable may run after the activity has gone away,
                                // so the activity's state is checked again before the request is
                                // sent.
                                if (!activity.isDestroyed() && !activity.isFinishing()) {
                                    new StringBuilder("MyChestInfoMessage onAnimStart: ").append(msgContent.getDuration());
                                    ResultCallback resultCallback = new ResultCallback(activity, mainHandler, chestCount);
                                    // managerRef is assigned after construction so the callback
                                    // can write the coupon count back into this manager through a
                                    // weak reference.
                                    resultCallback.managerRef = new WeakReference<ChestRainManager>(ChestRainManager.this);
                                    MyChestInfoMessage infoMessage = new MyChestInfoMessage(msgContent.getId(), resultCallback);
                                    HttpManager.getInstance();
                                    HttpManager.send(infoMessage);
                                    return;
                                } else {
                                    return;
                                }
                            }
                        }, (long) (Math.random() * 1000.0D * (double) delaySecond));

                    }
                }
            });

        }

        @Override
        public final void onEngineAnimExpire(String s) {
            mainHandler.post(new Runnable() {
                @Override
                public final void run() {
                }
            });
        }

        @Override
        public final void onEngineAnimFinished(final String s) {
            mainHandler.post(new Runnable() {
                @Override
                public final void run() {
                    setMaskShown(false);
                    if (countDownTimer != null) {
                        countDownTimer.cancel();
                        countDownTimer.listener = null;
                        countDownTimer = null;
                        if (countdownText != null) {
                            countdownText.setText("");
                            countdownText.setVisibility(View.GONE);
                        }
                    }
                    // If a result page is already showing, it is left alone, so a second finish or
                    // error callback does not open another dialog.
                    if (h5Dialog != null && h5Dialog.isShowing()) {
                        return;
                    }
                    if (msgContent != null && !TextUtils.isEmpty(msgContent.getResultUrl())) {
                        if (activity.isDestroyed() || activity.isFinishing()) {
                            return;
                        }
                        int receiveNum = 0;
                        try {
                            // The engine string is parsed as JSON for its num field, the number of
                            // chests collected; missing or unparsable input leaves receiveNum at
                            // 0.
                            receiveNum = new JSONObject(s).optInt("num", 0);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // Without network the result page is not opened; a toast is shown and top
                        // fans resume instead.
                        if (!NetworkUtil.isNetworkAvailable(ApplicationDelegate.getContext())) {
                            ToastUtils.showResId(ApplicationDelegate.getContext(), R.string.net_not_available, Toast.LENGTH_SHORT);
                            dismissTopFans();
                            return;
                        }

                        // The URL carries the current chestCount, which is still -1 if the coupon
                        // request has not answered yet, and isPreload=0.
                        h5Dialog = H5Dialog.create(activity, buildResultUrl(msgContent.getResultUrl(), msgContent.getId(), chestCount, receiveNum, false));
                        h5Dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                            @Override
                            public final void onDismiss(DialogInterface dialogInterface) {
                                // Clearing the field on dismiss means it never points at a closed
                                // dialog, and top fans resume once the result page is gone.
                                h5Dialog = null;
                                dismissTopFans();

                            }
                        });
                        h5Dialog.setIsClick(true);
                    }
                }
            });

        }

        @Override
        public final void onEngineAnimError(final String s) {
            mainHandler.post(new Runnable() {
                @Override
                public final void run() {
                    // Error handling repeats onEngineAnimFinished step for step: the mask and
                    // countdown are cleared and the result page opens with whatever num the engine
                    // string carries.
                    setMaskShown(false);
                    if (countDownTimer != null) {
                        countDownTimer.cancel();
                        countDownTimer.listener = null;
                        countDownTimer = null;
                        if (countdownText != null) {
                            countdownText.setText("");
                            countdownText.setVisibility(View.GONE);
                        }
                    }
                    if (h5Dialog != null && h5Dialog.isShowing()) {
                        return;
                    }
                    if (msgContent != null && !TextUtils.isEmpty(msgContent.getResultUrl())) {
                        if (activity.isDestroyed() || activity.isFinishing()) {
                            return;
                        }
                        int receiveNum = 0;
                        try {
                            receiveNum = new JSONObject(s).optInt("num", 0);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        if (!NetworkUtil.isNetworkAvailable(ApplicationDelegate.getContext())) {
                            ToastUtils.showResId(ApplicationDelegate.getContext(), R.string.net_not_available, Toast.LENGTH_SHORT);
                            dismissTopFans();
                            return;
                        }

                        h5Dialog = H5Dialog.create(activity, buildResultUrl(msgContent.getResultUrl(), msgContent.getId(), chestCount, receiveNum, false));
                        h5Dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                            @Override
                            public final void onDismiss(DialogInterface dialogInterface) {
                                h5Dialog = null;
                                dismissTopFans();
                            }
                        });
                        h5Dialog.setIsClick(true);
                    }
                }
            });

        }
    };
    /**
     * Timer callbacks that show the remaining time in countdownText and hide it when time runs
     * out.
     */
    public MyCountDownTimer.CountDownLitener countDownListener = new MyCountDownTimer.CountDownLitener() {
        @Override
        public final void onFinish() {
            if (countdownText != null) {
                countdownText.setText("");
                countdownText.setVisibility(View.GONE);
            }

        }

        @Override
        public final void onTick(long millisUntilFinished) {
            if (countdownText != null) {
                // The remaining milliseconds are truncated to whole seconds before formatting; for
                // example, 9500 ms is shown as 9 seconds.
                countdownText.setText(MyCountDownTimer.formatSeconds((int) (millisUntilFinished / 1000)));
                countdownText.setVisibility(View.VISIBLE);
            }

        }
    };
    /**
     * When this is null, setMaskShown returns at once, so neither the background nor touch
     * handling changes.
     */
    private OFDelegate overlayDelegate;
    private ViewGroup container;
    private TextView countdownText;
    private ChestRainListener listener;

    /**
     * Turns the account-wide chestRainEnabled flag on and registers animListener with the shared
     * particle manager, then starts with the countdown hidden and the mask off. countdownText must
     * not be null, because it is dereferenced here.
     */
    public ChestRainManager(Activity activity, OFDelegate delegate, ViewGroup container, TextView countdownText, ChestRainListener listener) {
        this.activity = activity;
        this.overlayDelegate = delegate;
        this.container = container;
        this.countdownText = countdownText;
        this.listener = listener;

        this.mainHandler = MainThreadHandler.getHandler();

        AccountManager.getInstance().chestRainEnabled = true;
        ChestParticleManager.getInstance().setChestAnimListener(animListener);

        this.countdownText.setVisibility(View.GONE);
        setMaskShown(false);
    }

    private void setMaskShown(boolean shown) {
        if (overlayDelegate == null)
            return;
        if (shown) {
            // 0x90000000 is an ARGB value for translucent black. Showing the mask also enables
            // touch on the overlay, and hiding it restores transparency and disables touch.
            this.container.setBackgroundColor(0x90000000);
            overlayDelegate.enableTouch();
        } else {
            container.setBackgroundColor(Color.TRANSPARENT);
            overlayDelegate.disableTouch();
        }
    }

    @Override
    public final void onTrigger(Object msg) {

        // msgContent is cleared first, so a message of any other type leaves it null and the rain
        // is rejected below.
        msgContent = null;
        if (msg != null && (msg instanceof ChestRainMsgContent)) {
            msgContent = (ChestRainMsgContent) msg;
        }
        // A rain needs the global flag on and both the Android frame URL and the result URL;
        // without any of these nothing plays and top fans resume.
        if (!AccountManager.getInstance().chestRainEnabled || msgContent == null || TextUtils.isEmpty(msgContent.getUrlAndorid()) || TextUtils.isEmpty(msgContent.getResultUrl())) {
            dismissTopFans();
        } else {

            // 获取图片资源
            String assetsPath = DownloadUtil.getInstance().fetchPath(msgContent != null ? msgContent.getUrlAndorid() : "", "frameSrc");
            // An empty local path makes the frame package count as missing: it is queued for
            // download with unzip, and this rain is skipped rather than waiting for it.
            if (TextUtils.isEmpty(assetsPath)) {
                if (msgContent != null) {
                    DownloadInfo.Builder builder = new DownloadInfo.Builder(msgContent.getUrlAndorid());
                    builder.type = "frameSrc";
                    builder.unzip = true;
                    DownloadInfo downloadInfo = builder.build();
                    DownloadUtil.getInstance();
                    DownloadUtil.enqueue(downloadInfo);
                }
                dismissTopFans();
            } else {
                new StringBuilder("startShowChest: ").append(msgContent.toString());
                // The result page is preloaded with coupons and num set to 0 and isPreload=1
                // before the animation starts.
                CMWebViewPreLoad.getInstance().preloadUrl(buildResultUrl(msgContent.getResultUrl(), msgContent.getId(), 0, 0, true));
                JSONObject jSONObject = new JSONObject();
                try {
                    jSONObject.put("k_command", 4);
                    jSONObject.put("k_anim_id", "chestRain");
                    jSONObject.put("total", msgContent.getNum());
                    jSONObject.put("duration", msgContent.getDuration());
                    jSONObject.put("radialAccelVariance", 10);
                    // The speed spread is maxV minus minV; for example, minV 3 and maxV 8 give 5.
                    // The duration passed is the same value the countdown multiplies by 1000.
                    jSONObject.put("speedVariance", msgContent.getMaxV() - msgContent.getMinV());
                    JSONObject jSONObject2 = new JSONObject();
                    jSONObject2.put("right", -DimenUtils.dpToPx(10.0F));
                    jSONObject2.put("top", DimenUtils.dpToPx(19 - DimenUtils.pxToDp(36.0F) + 9) );
                    jSONObject2.put("width",  72);
                    jSONObject2.put("height", 72);
                    jSONObject2.put("designWidth", DimenUtils.getScreenWidth());
                    jSONObject2.put("designHeight", DimenUtils.getScreenHeight());
                    jSONObject.put("close_button", jSONObject2);
                    jSONObject.put("k_res_sub_dir", assetsPath);
                } catch (Exception ignored) {

                }

                ChestParticleManager.getInstance().startChestRain(jSONObject.toString());
            }

        }
    }


    /**
     * Resumes the top-fans manager if one has been assigned; a null topFansMgr makes this a no-op.
     */
    final void dismissTopFans() {
        if (topFansMgr != null)
            topFansMgr.resume();
    }


    /**
     * Appends the query with & when baseUrl already contains ?, and with ? otherwise, so base
     * page?a=1 gives page?a=1&country_code=... and base page gives page?country_code=.... An empty
     * baseUrl returns an empty string. Values are inserted as given, without URL encoding.
     */
    private String buildResultUrl(String baseUrl, String id, int couponCount, int currentReceive, boolean fromPreload) {
        if (TextUtils.isEmpty(baseUrl))
            return "";

        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append(baseUrl);
        String params = String.format(
                "country_code=%s&uid=%s&liveID=%s&id=%s&coupons=%s&num=%s&isPreload=%s",
                new Object[]{AccountManager.getInstance().getCurrentAccount().countryCode, this.uid, this.liveId, id, String.valueOf(couponCount), String.valueOf(currentReceive), fromPreload ? "1" : "0"
                });
        if (baseUrl.contains("?")) {
            stringBuilder.append("&");
            stringBuilder.append(params);
        } else {
            stringBuilder.append("?");
            stringBuilder.append(params);
        }
        return stringBuilder.toString();
    }

    public interface ChestRainListener {
        void onChestRainStart();
    }

    /**
     * Receives the coupon-info response. The activity, handler and manager are held through
     * WeakReference, so a pending request does not keep them reachable; if one of them has been
     * cleared, the result is dropped.
     */
    static final class ResultCallback implements AsyncActionCallback {
        private WeakReference<Activity> activityRef;
        private WeakReference<Handler> handlerRef;
        private WeakReference<ChestRainManager> managerRef;
        private int couponCount;

        public ResultCallback(Activity activity, Handler handler, int couponCount) {
            this.activityRef = new WeakReference<Activity>(activity);
            this.handlerRef = new WeakReference<Handler>(handler);
            this.couponCount = couponCount;
        }

        @Override
        public final void onResult(final int code, final Object data) {
            if (this.handlerRef.get() == null) {
                return;
            }
            this.handlerRef.get().post(new Runnable() {
                @Override
                public final void run() {
                    if (ResultCallback.this.activityRef.get() == null) {
                        return;
                    }

                    // Only code 1, the value MyChestInfoMessage returns on success, together with
                    // a Result object updates the count; any other code, or a destroyed or
                    // finishing activity, is ignored.
                    if (!((Activity) ResultCallback.this.activityRef.get()).isDestroyed() && !((Activity) ResultCallback.this.activityRef.get()).isFinishing() && code == 1) {
                        if (data != null && (data instanceof MyChestInfoMessage.Result)) {
                            MyChestInfoMessage.Result result = (MyChestInfoMessage.Result) data;
                            // The count is kept here and copied to the manager's chestCount.
                            ResultCallback.this.couponCount = (result != null) ? result.coupons : -1;
                            ChestRainManager manager = ResultCallback.this.managerRef != null ? ResultCallback.this.managerRef.get() : null;
                            if (manager != null) {
                                manager.chestCount = ResultCallback.this.couponCount;
                            }
                            new StringBuilder("run: ").append(ResultCallback.this.couponCount);
                        }
                        return;
                    }

                }
            });
        }
    }

}
