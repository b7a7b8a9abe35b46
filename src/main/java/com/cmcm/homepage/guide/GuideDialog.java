/*
 * Shows the new-user guide as a full-screen, bottom-anchored dialog whose video plays on a
 * SurfaceView. The surface callback creates the guide manager on the first surface creation,
 * reattaches or pauses it as the surface comes and goes, and dismissal destroys it. Taps on the
 * skip text or the surface are debounced through one shared timestamp and logged with a kid value
 * derived from the manager's current index. While the guide is unfinished, each logged tap ends it
 * through the shared listener, which dismisses the dialog and may hand navigation to the ad-skip
 * check.
 */
package com.cmcm.homepage.guide;

import com.cmcm.util.AppsFlyerHelper;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.support.annotation.NonNull;
import android.support.annotation.StyleRes;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.cm.common.runtime.ApplicationDelegate;
import com.cm.kinfoc.BaseTracer;
import com.cm.kinfoc.BaseTracerImpl;
import com.cmcm.cmlive.activity.CMVideoPlayerFragment;
import com.cmcm.cmlive.activity.VideoDataInfo;
import com.cmcm.cms_cloud_config.CloudConfigExtra;
import com.cmcm.homepage.presenter.HomePageDataMgr;
import com.cmcm.homepage.presenter.bo.CardDataBO;
import com.cmcm.live.utils.CommonsSDK;
import com.cmcm.livesdk.R;
import com.cmcm.user.VideoListDownloadWrapper;
import com.cmcm.user.account.AccountManager;
import com.ixvatra.security.util.MemoryDialog;

import java.util.ArrayList;

public class GuideDialog extends MemoryDialog {

    /**
     * Null until the surface is first created, so every handler checks it before use.
     */
    private IGuideManager guideManager;
    /**
     * The constructor sets this to 2; both click trackers send 1 only when it is 1, and 2
     * otherwise.
     */
    private int source = 1;

    /**
     * Shared by the skip and surface handlers, so a tap on either one blocks the other within
     * CommonsSDK's recent-time window.
     */
    private long lastClickTime;
    private VideoListDownloadWrapper videoListWrapper;

    public GuideDialog(@NonNull Context context, @StyleRes int themeResId) {
        super(context, themeResId);
        // Field initializers run before this body, so the listener sees a null context until this
        // line; the listener dismisses only when the context is a non-finishing Activity.
        this.context = context;
        this.source = 2;

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_new_user_guide);
        Window window = getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        window.setGravity(Gravity.BOTTOM);
        window.setType(WindowManager.LayoutParams.LAST_APPLICATION_WINDOW);
        lp.x = 0;
        lp.y = 0;
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(lp);

        TextView tvSkip = (TextView) this.findViewById(R.id.tv_skip);
        int FROM_NEW_USER_GUIDE_SHOW = 2;
        // Skip is offered only when the cloud switch is 1, which is also the default; otherwise
        // the skip text is hidden.
        if (CloudConfigExtra.getInt("newuserguide", "shipinguide", 1) == 1) {
            tvSkip.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    // Only finger-up acts, and returning true for every event makes the text
                    // consume the whole gesture.
                    if (motionEvent != null && motionEvent.getAction() == MotionEvent.ACTION_UP) {
                        if (CommonsSDK.isRecentTime(lastClickTime)) {
                            return true;
                        }
                        lastClickTime = System.currentTimeMillis();

                        if (guideManager != null) {
                            BaseTracer tracer = new BaseTracerImpl("kewl_newuserguide_click")
                                    .putString("userid2", AccountManager.getInstance().getUserId());
                            tracer.put("source", source == 1 ? 1 : 2);
                            // Skip taps report odd kids: at index 3 this sends 3*2-1 = 5, while a
                            // surface tap at the same index sends 6.
                            tracer.put("kid", guideManager.getCurrentIndex() * 2 - 1);
                            tracer.report();

                            // Completion fires only while the guide is still running, so taps
                            // after it ends are only logged.
                            if (!guideManager.isFinished()) {
                                guideListener.onGuideCompleted();
                            }
                        }
                    }
                    return true;
                }
            });
        } else {
            tvSkip.setVisibility(View.GONE);
        }

        final SurfaceView surfaceView = (SurfaceView) this.findViewById(R.id.surface_video);
        surfaceView.setClickable(false);
        surfaceView.getHolder().addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                // The first creation builds the manager with this surface and the shared listener;
                // later creations attach the new holder to the existing manager.
                if (guideManager == null) {
                    guideManager = new DefaultGuideManager(surfaceView, guideListener);
                    guideManager.isFinished();
                } else {
                    guideManager.attachSurface(holder);
                }
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
                // Pausing here pairs with attachSurface on the next surfaceCreated.
                if (guideManager != null) {
                    guideManager.pause();
                }
            }
        });

        surfaceView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if (motionEvent != null && motionEvent.getAction() == MotionEvent.ACTION_UP) {
                    if (CommonsSDK.isRecentTime(lastClickTime)) {
                        return true;
                    }
                    lastClickTime = System.currentTimeMillis();

                    if (guideManager != null) {
                        BaseTracer tracer = new BaseTracerImpl("kewl_newuserguide_click")
                                .putString("userid2", AccountManager.getInstance().getUserId());
                        tracer.put("source", source == 1 ? 1 : 2);
                        // Surface taps report even kids, the current index times two.
                        tracer.put("kid", guideManager.getCurrentIndex() * 2);
                        tracer.report();

                        if (!guideManager.isFinished()) {
                            guideListener.onGuideCompleted();
                        }
                    }
                }
                return true;
            }
        });

        setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                if (guideManager != null) {
                    // Destroyed on every dismissal, whether it comes from completion, an error or
                    // back.
                    guideManager.destroy();
                }
            }
        });

        // The show event is reported once per dialog construction.
        new BaseTracerImpl("kewl_newuserguide_show")
                .putString("userid2", AccountManager.getInstance().getUserId())
                .report();
    }

    private Context context;
    /**
     * Shared by the manager and both tap handlers; as a field initializer it exists before the
     * constructor hands it to the manager.
     */
    private DefaultGuideManager.OnGuideListener guideListener = new DefaultGuideManager.OnGuideListener() {
        @Override
        public void onGuideCompleted() {

            // Dismiss only while the host activity is alive; if checkSkipFromAd returns true it
            // has taken over navigation and nothing more happens here.
            if (context != null && context instanceof Activity && !((Activity) context).isFinishing()) {
                GuideDialog.this.dismiss();
                if (AppsFlyerHelper.getInstance().checkSkipFromAd((Activity) context)) {
                    return;
                }
            }

            // The player launch needs source 1 and a wrapper; it takes the first video of the
            // first live-room card for page "1" and returns quietly when either list is null or
            // empty.
            if (source == 1 && videoListWrapper != null) {

                ArrayList<CardDataBO> cards = HomePageDataMgr.getInstance().getCards(HomePageDataMgr.DataType.LIVE_ROOM, String.valueOf(1));
                if (cards == null || cards.size() == 0) {
                    return;
                }
                ArrayList<VideoDataInfo> videos = cards.get(0).videos;
                if (videos == null || videos.size() == 0) {
                    return;
                }
                VideoDataInfo firstVideoData = videos.get(0);
                String videoCapture = firstVideoData.videoCapture;
                // The first video's capture is loaded as the bitmap handed to the player together
                // with the wrapper.
                CMVideoPlayerFragment.launch(context, null, firstVideoData, videoListWrapper,
                        CommonsSDK.loadBitmap(videoCapture), 1, null, -1, null, null, (byte) 0, (byte) 0);
            }
        }

        @Override
        public void onGuideError() {
            // Errors only dismiss; they skip the ad-skip check and the video launch.
            if (context != null && context instanceof Activity && !((Activity) context).isFinishing()) {
                GuideDialog.this.dismiss();
            }
        }
    };

    @Override
    public void onBackPressed() {
        // The base dialog handles back first; the ad-skip check then runs, and its result is not
        // used.
        super.onBackPressed();

        if (context != null && context instanceof Activity && !((Activity) context).isFinishing()) {
            AppsFlyerHelper.getInstance().checkSkipFromAd((Activity) context);
        }
    }
}
