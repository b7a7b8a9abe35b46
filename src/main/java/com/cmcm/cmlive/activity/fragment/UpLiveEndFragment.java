/*
 * Shows the broadcaster's end-of-live summary: a blurred still of the last frame, viewer, share,
 * fan and coin counts, and either an error message or a growth panel with experience, level and
 * rating. The host must be UpLiveActivity, whose imStateMachine, hostCurrency, startFansCount and
 * video id feed the counters and the reports. On a normal end, onViewCreated starts a background
 * HandlerThread that begins polling the end-of-live experience request after one second, while a
 * looping counter animation fills the wait. A successful reply is applied through the main
 * handler, which stops that counter, fills the level and progress texts, and chains the rating,
 * experience and share-area animations. A parallel video-info query must succeed before any click
 * is acted on, and onDestroy stops the poller and posts the rating on the EventBus.
 */
package com.cmcm.cmlive.activity.fragment;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.widget.TextViewCompat;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cm.common.common.AsyncActionCallback;
import com.cm.common.http.HttpManager;
import com.cm.common.runtime.ApplicationDelegate;
import com.cm.crash.ServiceConfigManager;
import com.cm.kinfoc.BaseTracer;
import com.cm.kinfoc.BaseTracerImpl;
import com.cmcm.cmlive.activity.NetVideoStatUtils;
import com.cmcm.cmlive.activity.UpLiveActivity;
import com.cmcm.cmlive.activity.VideoDataInfo;
import com.cmcm.cmlive.activity.event.RatingMsgEvent;
import com.cmcm.live.utils.BitmapUtils;
import com.cmcm.live.utils.Blur;
import com.cmcm.live.utils.CommonConflict;
import com.cmcm.live.utils.DimenUtils;
import com.cmcm.live.utils.ShareMgr;
import com.cmcm.livesdk.CalvaTraClient;
import com.cmcm.livesdk.R;
import com.cmcm.notification.ActivityAct;
import com.cmcm.user.account.AccountActionUtil;
import com.cmcm.user.account.AccountInfo;
import com.cmcm.user.account.AccountManager;
import com.cmcm.user.account.AccountReportUtil;
import com.cmcm.user.account.UserForbidBO;
import com.cmcm.user.account.social.presenter.UpTo9Event;
import com.cmcm.user.anchor.level.BroadcastRewardListAct;
import com.cmcm.user.login.view.ui.ForbidUserDialog;
import com.cmcm.user.personal.request.GetEndLiveExpMessage;
import com.cmcm.user.view.LevelView;
import com.cmcm.util.LanguageUtil;
import com.cmcm.util.LiveDataUtil;
import com.cmcm.util.UserUtils;
import com.cmcm.view.CountView;
import com.cmcm.view.LowMemImageView;
import com.cmcm.view.ServerFrescoImage;
import com.torrovex.cmvideo.chat.activity.IMStateMachine;
import com.torrovex.tasksystem.TaskShareCallBack;

import de.greenrobot.event.EventBus;

/**
 * Also serves as the click listener for the share icons, the withdrawal button, the fans and data
 * rows, the record check box and the VIP buy button. All of these go through onClick, which acts
 * only once video info has loaded.
 */
public class UpLiveEndFragment extends ShareBaseFragment implements View.OnClickListener {
    /**
     * Level at which an upgrade in fetchEndLiveExp sets the level-nine flags and posts UpTo9Event.
     * Debug builds use 2 and other builds use 9.
     */
    public static int levelNineTarget;
    
    static {
        levelNineTarget = (CommonConflict.isDebug) ? 2 : 9;
    }

    /**
     * Copied from the fragment arguments in onCreate. errorCode selects the error text or the
     * normal summary in onViewCreated, and these values, with errorMsg, are passed to
     * LiveResultStat.reportByErrorCode.
     */
    private int errorCode;
    private String errorMsg;
    private int sdkType;
    private int serverCode;
    private int liveTime;
    /**
     * Followers gained during the live. updateFansText sets it and clamps it to zero or more, and
     * the coin and live-end reports send it.
     */
    private int fansCount;

    private ImageView shareFirstImage;
    private ImageView shareSecondImage;
    private ImageView shareThirdImage;

    private ImageView videoEndBg;

    TextView watchNumText;
    TextView watchNumDesText;
    private TextView errorDescText;
    private View closeButton;
    private View withdrawalButton;
    UpLiveActivity activity;
    VideoDataInfo videoInfo;
    private TextView kcoinNumText;
    private UserForbidBO forbidInfo;
    /**
     * True only when errorCode is 0. Even then, the share icons become clickable only after
     * experience data has arrived.
     */
    private boolean shareEnabled = false;

    private TextView academyText;
    private View shareArea;
    private View rootView;
    /**
     * Set when experience data arrives, and also on timeout. Either way, it means the waiting
     * phase is over.
     */
    boolean expLoaded = false;
    /**
     * Once set, any experience reply that arrives later is dropped at the top of the callback.
     */
    boolean requestTimedOut = false;
    /**
     * Toggled by the check image and set to true when video info loads. showContent(false) resets
     * it. updateRecordCheck turns it into the check image.
     */
    public boolean recordChecked = false;
    /**
     * Experience reply. It stays null until a reply with a non-empty nextLevelName arrives, and it
     * is never reset afterwards. getRatingDrawable, onDestroy and the record section all read it.
     */
    private GetEndLiveExpMessage.EndLiveExpInfo expInfo;

    /**
     * Background thread and its handler that run the experience request and its retries. They are
     * created only on the normal end path, so both stay null after an error end.
     */
    private HandlerThread handlerThread;
    Handler threadHandler;
    private ValueAnimator expAnimator;
    private ObjectAnimator countAnimator;
    private View contentLayout;
    /**
     * Bound to the looper of the thread that constructs the fragment. It moves experience results
     * onto the UI and clears the bitmap after destroy.
     */
    private Handler mainHandler = new Handler();
    /**
     * Experience already earned at the current level, used as the end value of expAnimator.
     */
    private long expCurrent;
    /**
     * Letter grade written as a side effect of getRatingDrawable. It is empty until a rating is
     * computed, and the academy reports, the coin report and showSecondRate all read it.
     */
    private String ratingText = "";
    /**
     * Defaults to 1 when no argument is given. Type 4 shows the fan gain without a leading plus
     * sign.
     */
    private int videoType = 1;

    /**
     * Read only in onCreateView, so it must be set before the view is created. It is also sent
     * with the live-end report.
     */
    public boolean birthdayMode = false;
    private View backgroundView;
    private ServerFrescoImage birthdayBackgroundImage;

    LevelView levelView;
    private TextView shareNumText;
    private TextView fansNumText;
    private LowMemImageView rateImageFirst;
    private LowMemImageView rateImageSecond;
    View rateLayoutFirst;
    View rateLayoutSecond;
    View rateTipLayout;
    /**
     * Experience span of the current level, computed as exp plus nextExp from the reply.
     */
    long expTotal;
    private Bitmap blurredBitmap;
    private TextView currentLevelText;
    private TextView liveDataText;
    private TextView nextLevelText;
    private View fansLayout;
    private View moreDataLayout;
    private TextView expProgressText;
    CountView pointView;
    private RelativeLayout expProgressLayout;

    private View growthLayout;

    /**
     * Latest value from expAnimator. The animator writes it and the UI does not read it.
     */
    float progress;
    /**
     * Start of the 10 second polling window. It is set once by startFetchEndLiveExp; retries do
     * not reset it.
     */
    long requestStartTime;
    int pendingCount;
    private TextView recordTipText;
    private View recordCheckLayout;
    private ImageView recordCheckImage;
    private TextView recordCheckTipText;
    private FrameLayout vipItemLayout;

    /**
     * Packs the values into arguments under the keys that onCreate reads, so they are restored
     * when the framework recreates the fragment.
     */
    public static UpLiveEndFragment newInstance(int videoType, int errorCode, int sdkType, int serverCode, int liveTime, String errorMsg, UserForbidBO forbidInfo) {
        UpLiveEndFragment fragment = new UpLiveEndFragment();
        Bundle args = new Bundle();
        args.putInt("args_vtype", videoType);
        args.putInt("args_error", errorCode);
        args.putInt("args_sdk_type", sdkType);
        args.putInt("args_server_code", serverCode);
        args.putInt("args_live_time", liveTime);
        args.putString("args_error_msg", errorMsg);
        args.putParcelable("args_forbid_msg", forbidInfo);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The host must be UpLiveActivity, or this cast throws ClassCastException. Most of the
        // fragment dereferences this field without further checks.
        activity = (UpLiveActivity) getActivity();
        Bundle args = getArguments();
        if (args != null) {
            // Each default applies only when the key is missing. Without arguments at all, the
            // fields keep their initial values, so videoType stays 1 and errorCode stays 0.
            videoType = args.getInt("args_vtype", 1);
            errorCode = args.getInt("args_error", 0);
            errorMsg = args.getString("args_error_msg", "");
            sdkType = args.getInt("args_sdk_type", 0);
            serverCode = args.getInt("args_server_code", 0);
            liveTime = args.getInt("args_live_time", 0);
            forbidInfo = args.getParcelable("args_forbid_msg");
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is cached. A second onCreateView returns the same tree without looking
        // up views or binding listeners again.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.layout_up_live_end_record, container, false);
            if (shareMgr == null) {
                // Flag 512 is the same value passed to getShareOptions and TaskShareCallBack in
                // onClick, so icons and share actions come from the same set.
                shareMgr = new ShareMgr(this, 512);
            }
            // Icon resources supplied by the share manager; index 0 belongs to the first share
            // icon.
            int[] shareIcons = shareMgr.getBadgeTypes();
            shareFirstImage = (ImageView) findView(R.id.img_share_first);
            shareFirstImage.setImageResource(shareIcons[0]);
            shareSecondImage = (ImageView) findView(R.id.img_share_second);
            shareThirdImage = (ImageView) findView(R.id.img_share_third);
            shareFirstImage.setImageResource(shareIcons[0]);

            watchNumText = (TextView) findView(R.id.txt_live_end_watch_num);
            watchNumDesText = (TextView) findView(R.id.txt_live_end_watch_num_des);
            errorDescText = (TextView) findView(R.id.txt_error_desc);
            academyText = (TextView) findView(R.id.broadcaster_academy);
            shareArea = findView(R.id.share_area);
            kcoinNumText = (TextView) findView(R.id.txt_live_end_kcoin_num);
            withdrawalButton = findView(R.id.uplive_end_to_withdrawal);
            closeButton = findView(R.id.img_close);
            videoEndBg = (ImageView) findView(R.id.video_end_bg);

            withdrawalButton.setOnClickListener(this);
            closeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Finishing with overridePendingTransition(0, 0) right after finish()
                    // suppresses the default exit animation.
                    if (isActivityAlive()) {
                        getActivity().finish();
                        getActivity().overridePendingTransition(0, 0);
                    }
                }
            });
            academyText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens the academy page with the language parameter and client=2, then
                    // reports the click.
                    ActivityAct.launchWithLoading(getContext(),
                            UserUtils.getLanguageParamWithUrlParam(UserUtils.SCHOOL_URL_PREFIX,
                                    "?client=2"));

                    AccountInfo userInfo = AccountManager.getInstance().getCurrentAccount();
                    // Maps the account's sex string to a number: "0" becomes 0, "1" becomes 1, and
                    // "-1" or any other value stays at -1.
                    int intSex = -1;
                    if ("0".equals(userInfo.sex)) {
                        intSex = 0;
                    } else if ("1".equals(userInfo.sex)) {
                        intSex = 1;
                    } else if ("-1".equals(userInfo.sex)) {
                        intSex = -1;
                    }
                    // The fraction field carries ratingText. It is empty if no rating has been
                    // computed yet.
                    BaseTracer stat = new BaseTracerImpl("kewl_zbxy_client_click")
                            .putString("userid2", userInfo.userId)
                            .putString("level", String.valueOf(userInfo.anchorLevel))
                            .putString("fraction", ratingText)
                            .putShort("sex", (short) intSex);
                    stat.put("source", 2);
                    stat.report();
                }
            });

            shareFirstImage.setOnClickListener(this);
            shareSecondImage.setOnClickListener(this);
            shareThirdImage.setOnClickListener(this);
            rootView.setOnClickListener(this);
            // Shown by showContent(true) on the normal path, and hidden by showContent(false) on
            // error ends.
            contentLayout = findView(R.id.content_layout);

            backgroundView = findView(R.id.view_background);
            birthdayBackgroundImage = (ServerFrescoImage) findView(R.id.view_birthday_background);

            growthLayout = findView(R.id.layout_growth);
            rateImageFirst = (LowMemImageView) findView(R.id.iv_rate_first);
            rateImageSecond = (LowMemImageView) findView(R.id.iv_rate_second);
            pointView = (CountView) findView(R.id.tv_point);
            levelView = (LevelView) findView(R.id.level_view);
            expProgressLayout = (RelativeLayout) findView(R.id.layout_ek_progress);
            shareNumText = (TextView) findView(R.id.tv_share_num);
            fansNumText = (TextView) findView(R.id.tv_fans_num);

            fansLayout = findView(R.id.ll_fans);
            fansLayout.setOnClickListener(this);

            moreDataLayout = findView(R.id.ll_more_data);
            liveDataText = (TextView) findView(R.id.tv_live_data);
            liveDataText.setOnClickListener(this);

            currentLevelText = (TextView) findView(R.id.tv_current_level);
            nextLevelText = (TextView) findView(R.id.tv_next_level);
            expProgressText = (TextView) findView(R.id.tv_exp_progress);

            LiveDataUtil.isEnabled();
            // The data row is visible but dimmed to half alpha and not clickable. The experience
            // reply later raises it to full alpha and makes it clickable.
            moreDataLayout.setVisibility(View.VISIBLE);
            moreDataLayout.setOnClickListener(this);
            moreDataLayout.setAlpha(0.5f);
            moreDataLayout.setClickable(false);

            recordTipText = (TextView) findView(R.id.record_tip);
            recordCheckLayout = findView(R.id.record_check_layout);
            recordCheckImage = (ImageView) findView(R.id.record_check);
            recordCheckTipText = (TextView) findView(R.id.record_check_tip);
            vipItemLayout = (FrameLayout) findView(R.id.vip_item);
            // The record tip, check row and VIP item start hidden. Only the record section of the
            // experience reply, or the paid-live case, reveals them.
            recordTipText.setVisibility(View.GONE);
            recordCheckLayout.setVisibility(View.GONE);
            vipItemLayout.setVisibility(View.GONE);
            recordCheckImage.setOnClickListener(this);
            vipItemLayout.findViewById(R.id.record_vip_buy).setOnClickListener(this);

            rateLayoutFirst = findView(R.id.rate_layout_first);
            rateLayoutSecond = findView(R.id.rate_layout_second);
            rateTipLayout = findView(R.id.rate_c_tip_layout);

            // In right-to-left layouts the progress row follows RTL and the level view is flipped
            // around the Y axis by the locale_mirror_flip integer resource.
            if (LanguageUtil.isRtlLayout()) {
                expProgressLayout.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
                levelView.setRotationY(getResources().getInteger(R.integer.locale_mirror_flip));
            }

            if (birthdayMode) {
                backgroundView.setBackgroundResource(R.drawable.bg_uplive_end_brithday);
                birthdayBackgroundImage.setVisibility(View.VISIBLE);
                // The birthday image is loaded with 3 as the retry argument and then sized as a
                // square with the screen's width.
                birthdayBackgroundImage.loadWithRetry("bg_uplive_end_birthday.png", 3);

                ViewGroup.LayoutParams lp = birthdayBackgroundImage.getLayoutParams();
                // When the view has no layout params yet, new RelativeLayout params are created at
                // the same square size.
                if (lp == null) {
                    lp = new RelativeLayout.LayoutParams(DimenUtils.getScreenWidth(), DimenUtils.getScreenWidth());
                } else {
                    lp.width = DimenUtils.getScreenWidth();
                    lp.height = DimenUtils.getScreenWidth();
                }
                birthdayBackgroundImage.setLayoutParams(lp);
            } else {
                backgroundView.setBackgroundResource(R.drawable.color_uplive_end_back);
                birthdayBackgroundImage.setVisibility(View.GONE);
            }
        }
        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Local copy used by all the branching below.
        int errorCode = this.errorCode;
        IMStateMachine m = activity.imStateMachine;
        // When the IM state machine is null, the count texts keep whatever the layout provides.
        if (m != null) {
            watchNumText.setText("" + m.guestCount);
            shareNumText.setText("" + m.shareCount);
        }
        shareEnabled = errorCode == 0;

        // The share area is shown at half alpha with its icons unclickable until the experience
        // reply unlocks them, or it is hidden on timeout.
        shareArea.setVisibility(View.VISIBLE);
        shareArea.setAlpha(0.5f);
        shareFirstImage.setClickable(false);
        shareSecondImage.setClickable(false);
        shareThirdImage.setClickable(false);

        // The captured frame is shrunk so that its larger side fits 50 px, then blurred. For
        // example, 1080x1920 gives scale = min(50/1080, 50/1920) ≈ 0.026, which is about 28x50 px.
        Bitmap bitmap = activity.captureScreenBitmap();
        if (bitmap != null) {
            Bitmap smallBitmap = null;
            int width = bitmap.getWidth();
            int height = bitmap.getHeight();
            // For a zero-sized bitmap the scale step is skipped and smallBitmap stays null.
            if (width != 0 && height != 0) {
                float scale = 1.f;
                if (width > 50) {
                    scale = 50 / (float) width;
                }
                if (height > 50) {
                    scale = Math.min(scale, 50 / (float) height);
                }
                smallBitmap = BitmapUtils.scale(bitmap, scale, scale);
            }
            // The blur runs with radius argument 3 on the small bitmap. The blurred image then
            // fades in over 200 ms.
            blurredBitmap = Blur.blur(smallBitmap, 3);
            videoEndBg.setVisibility(View.VISIBLE);
            videoEndBg.setImageBitmap(blurredBitmap);
            videoEndBg.setAlpha(0.f);
            videoEndBg.animate().alpha(1.f).setDuration(200).start();
        } else {
            // Without a captured frame, a black background fades in over the same 200 ms.
            videoEndBg.setVisibility(View.VISIBLE);
            videoEndBg.setBackgroundColor(0xff000000);
            videoEndBg.setAlpha(0.f);
            videoEndBg.animate().alpha(1.f).setDuration(200).start();

        }

        // Both results are reported for every end, before the error branches run.
        LiveResultStat.reportLiveCode(errorCode, activity.getVideoId());
        LiveResultStat.reportByErrorCode(activity.getVideoId(), liveTime, videoType, sdkType,
                errorCode, serverCode, errorMsg);
        // Codes 6, 2 and 15 share the network-error text. Every error branch uses
        // showContent(false), which also sends the live-end report.
        if (errorCode == 6 || errorCode == 2 || errorCode == 15) {
            errorDescText.setText(R.string.live_end_desc_error_net_error);
            errorDescText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
            showContent(false);
        } else if (errorCode == 7) {
            errorDescText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
            errorDescText.setText(R.string.live_end_desc_error_camera_error);
            showContent(false);
        } else if (errorCode == 13) {
            errorDescText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
            errorDescText.setText(R.string.live_end_desc_error_device_low);
            showContent(false);
        } else if (errorCode == 3) {
            // Code 3 sets no text. It opens the forbid dialog instead, but only while the activity
            // is alive and forbid info was passed in.
            showContent(false);
            if (isActivityAlive() && forbidInfo != null) {
                // An empty server message falls back to the uplive_end_desc_error_deleted string.
                String reason = TextUtils.isEmpty(errorMsg)
                        ? ApplicationDelegate.getContext().getString(R.string.uplive_end_desc_error_deleted) : errorMsg;

                forbidInfo.reason = reason;
                int action;
                // A positive status is used as the dialog action; zero or a negative status falls
                // back to action 3.
                if (forbidInfo.status > 0) {
                    action = forbidInfo.status;
                } else {
                    action = 3;
                }
                new ForbidUserDialog(activity, forbidInfo, action)
                        .show();
            }
        } else if (errorCode == 8) {
            errorDescText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
            errorDescText.setText(R.string.live_end_desc_error_audio_error);
            showContent(false);
        } else {
            // Any other code, including 0, takes the normal path. Only this path starts the
            // experience polling, the video-info query and the counter animation.
            showContent(true);

            handlerThread = new HandlerThread("UpLiveEndFragment.Thread");
            handlerThread.start();
            // The handler runs on the background thread. Message 1 starts the 10 second polling
            // window.
            threadHandler = new Handler(handlerThread.getLooper()) {
                @Override
                public void handleMessage(Message msg) {
                    switch (msg.what) {
                        case 1:
                            startFetchEndLiveExp();
                            break;
                    }
                }
            };

            // The first experience request is sent 1000 ms after the view is created.
            threadHandler.sendEmptyMessageDelayed(1, 1000);
            // Success stores the video info, which enables onClick, and marks the record as
            // checked. A failure is ignored, so clicks then stay disabled.
            NetVideoStatUtils.queryVideoInfo(activity.getVideoId(), 0,
                    new NetVideoStatUtils.IQueryVideoCallback() {
                        @Override
                        public void onVideoInfoLoaded(VideoDataInfo videoInfo) {
                            if (videoInfo != null) {
                                UpLiveEndFragment.this.videoInfo = videoInfo;
                                recordChecked = true;
                                updateRecordCheck();
                            }
                        }

                        @Override
                        public void onQueryFailed() {

                        }
                    }, null);

            // Result 1 shows the academy link and any other result hides it. The experience reply
            // also sets this visibility from isShow, and whichever callback runs later wins.
            AccountActionUtil.queryAccountSdk(new AsyncActionCallback() {
                @Override
                public void onResult(int resultCode, Object data) {
                    if (resultCode == 1) {
                        academyText.setVisibility(View.VISIBLE);
                    } else {
                        academyText.setVisibility(View.GONE);
                    }
                }
            });
            // The coin stat inside updateKcoin is skipped here if video info has not loaded yet.
            updateKcoin(activity.hostCurrency);
            // Placeholder count from 0 to 99 and back over 2000 ms per pass. With 10 reversing
            // repeats it runs up to 11 passes, about 22 s, unless the reply or the timeout cancels
            // it first.
            countAnimator = ObjectAnimator.ofInt(pointView, "number", new int[]{0, 99}).setDuration(2000);
            countAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
            countAnimator.setRepeatCount(10);
            countAnimator.setRepeatMode(ObjectAnimator.REVERSE);
            countAnimator.start();
        }

        // Sent for every end. In this report reason is 0, action is "1" and button is "0".
        int errorReason = 0;
        BaseTracer baseTracer = new BaseTracerImpl("kewl_80001");
        baseTracer.put("kid", 1);
        BaseTracer tracer = baseTracer
                .putString("liveid2", activity.getVideoId())
                .putString("action", "1")
                .putString("button", "0")
                .putString("userid2", AccountManager.getInstance().getUserId());
        tracer.put("reason", errorReason);
        tracer.report();

        updateFansText();
    }

    /**
     * Gain is the current followerCount minus the count the activity recorded at start, clamped at
     * zero. For example, 105 - 100 shows "+ 5" (or "5" for type 4), and 98 - 100 shows "+ 0".
     */
    final void updateFansText() {
        fansCount = AccountManager.getInstance().getCurrentAccount().followerCount - activity.startFansCount;
        fansCount = fansCount < 0 ? 0 : fansCount;
        if (videoType == 4) {
            fansNumText.setText("" + fansCount);
        } else {
            fansNumText.setText("+ " + fansCount);
        }
    }

    /**
     * Safe to call before the animator exists. Cancelling an animator that has already ended does
     * nothing.
     */
    final void cancelCountAnimation() {
        if (countAnimator != null) {
            countAnimator.cancel();
        }
    }

    /**
     * Maps expInfo.rate to a badge drawable and sets ratingText to the matching letter. With no
     * reply it returns the C badge and leaves ratingText unchanged.
     */
    final int getRatingDrawable() {
        int d;
        if (expInfo == null) {
            return R.drawable.rating_c;
        }
        switch (expInfo.rate) {
            case 1:
                d = R.drawable.rating_s;
                ratingText = "S";
                break;
            case 2:
                d = R.drawable.rating_aplus;
                ratingText = "A+";
                break;
            case 3:
                d = R.drawable.rating_a;
                ratingText = "A";
                break;
            case 4:
                d = R.drawable.rating_bplus;
                ratingText = "B+";
                break;
            case 5:
                d = R.drawable.rating_b;
                ratingText = "B";
                break;
            case 6:
                // Rate 6 depends on the experience gained: addExp 5 or more gives B, while 4 or
                // less gives C.
                if (expInfo.addExp > 4) {
                    d = R.drawable.rating_b;
                    ratingText = "B";
                } else {
                    d = R.drawable.rating_c;
                    ratingText = "C";
                }
                break;
            // Unknown rate codes, including 0, fall back to C.
            default:
                d = R.drawable.rating_c;
                ratingText = "C";
                break;
        }
        return d;
    }

    /**
     * Lookups go through rootView, so this works only after the inflation in onCreateView.
     */
    private View findView(int id) {
        return rootView.findViewById(id);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The bitmap reference is dropped 200 ms after destroy, and only if the bitmap has not
        // been recycled.
        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (blurredBitmap != null && !blurredBitmap.isRecycled()) {
                    blurredBitmap = null;
                }
            }
        }, 200);
        // threadHandler is created together with handlerThread, so it is non-null here. Removing
        // its callbacks cancels a pending first fetch or retry, and quitSafely lets a request that
        // is already running finish.
        if (handlerThread != null) {
            threadHandler.removeCallbacksAndMessages(null);
            handlerThread.quitSafely();
        }
        handlerThread = null;

        if (countAnimator != null && countAnimator.isRunning()) {
            cancelCountAnimation();
        }
        // The rating goes out only if experience data arrived; after a timeout or an error end
        // nothing is posted.
        if (expInfo != null) {
            EventBus.getDefault().post(new RatingMsgEvent(expInfo.rate));
        }
    }

    /**
     * true shows the summary content; false turns the screen into the error layout.
     */
    private void showContent(boolean showContent) {
        if (showContent) {
            withdrawalButton.setVisibility(View.GONE);
            contentLayout.setVisibility(View.VISIBLE);
        } else {
            // Error ends send the live-end report here with reason 2 and the host's current coin
            // value.
            reportLiveEnd((short) 2, activity.hostCurrency);

            errorDescText.setVisibility(View.VISIBLE);
            withdrawalButton.setVisibility(View.GONE);
            shareArea.setVisibility(View.INVISIBLE);
            growthLayout.setVisibility(View.INVISIBLE);
            moreDataLayout.setVisibility(View.INVISIBLE);
            contentLayout.setVisibility(View.INVISIBLE);
            // Error ends clear the record check.
            recordChecked = false;
        }
    }

    @Override
    public void onClick(View v) {
        // Clicks are ignored once the activity is gone.
        if (!isActivityAlive()) {
            return;
        }
        // Every branch below needs video info, so all clicks are dropped until the video-info
        // query succeeds.
        if (videoInfo == null) {
            return;
        }
        if (v == shareFirstImage) {
            // Each icon uses the option at the same index in the 512 set. Only the first option
            // gets a TaskShareCallBack.
            shareVideo(videoInfo, getShareOptions(512)[0], 512,
                    new TaskShareCallBack(getActivity(), 512));
        } else if (v == shareSecondImage) {
            shareVideo(videoInfo, getShareOptions(512)[1], 512);
        } else if (v == shareThirdImage) {
            shareVideo(videoInfo, getShareOptions(512)[2], 512);
        } else if (v == withdrawalButton) {
            // Whether the uid is even picks the withdrawal URL, and its negation is passed as the
            // third launch argument.
            boolean even = UserUtils.isEvenUid();
            ActivityAct.launchWithUrl(activity,
                    UserUtils.getWithdrawUrl(even),
                    !even);
        } else if (v == moreDataLayout) {
            ActivityAct.launchWithTitle(activity, UserUtils.getDashboardUrl(), "");
        } else if (v.getId() == R.id.tv_live_data) {
            BroadcastRewardListAct.launch(activity, activity.getVideoId());

            int error = 0;
            BaseTracer baseTracer = new BaseTracerImpl("kewl_80001");
            baseTracer.put("kid", 1);
            BaseTracer tracer = baseTracer
                    .putString("liveid2", videoInfo.vid)
                    .putString("action", "2")
                    .putString("button", "1")
                    .putString("userid2", AccountManager.getInstance().getUserId());
            tracer.put("reason", error);
            tracer.report();
        } else if (v == recordCheckImage) {
            // Flips the check and redraws it immediately.
            recordChecked = !recordChecked;
            updateRecordCheck();
        } else if (v.getId() == R.id.record_vip_buy) {
            // Starts the VIP purchase with code 1005 and then finishes the host activity.
            CalvaTraClient.getInstance().liveInterface.buyVip(getContext(), 1005);
            activity.finish();
        } else if (v == fansLayout) {
            // Opens the fans list and reports action "2", button "2".
            CalvaTraClient.getInstance().liveInterface.openFansList((Activity) activity);

            int error = 0;
            BaseTracer baseTracer = new BaseTracerImpl("kewl_80001");
            baseTracer.put("kid", 1);
            BaseTracer tracer = baseTracer
                    .putString("liveid2", videoInfo.vid)
                    .putString("action", "2")
                    .putString("button", "2")
                    .putString("userid2", AccountManager.getInstance().getUserId());
            tracer.put("reason", error);
            tracer.report();
        }
    }

    /**
     * Marks the start of the 10 second window before the first attempt. Retries call
     * fetchEndLiveExp directly, so they do not extend it.
     */
    private void startFetchEndLiveExp() {
        requestStartTime = System.currentTimeMillis();
        fetchEndLiveExp();
    }

    /**
     * Sends one experience request. A usable reply is applied on the main handler; an unusable
     * reply or a failure schedules a retry on threadHandler until 10 s have passed since the
     * window opened, and then the growth UI is hidden.
     */
    final void fetchEndLiveExp() {
        String uid = AccountManager.getInstance().getUserId();
        GetEndLiveExpMessage msg = new GetEndLiveExpMessage(uid,
                activity.getVideoId(),
                new AsyncActionCallback() {
                    @Override
                    public void onResult(int retCode, Object object) {
                        // Replies are dropped once the activity is gone or after the timeout has
                        // fired, so a late success cannot repaint a screen that has already given
                        // up.
                        if (!isActivityAlive() || requestTimedOut) {
                            return;
                        }

                        // A reply counts only when retCode is 1, the object is a Result, and its
                        // expInfo has a non-empty nextLevelName. Anything else falls through to
                        // the retry or timeout logic.
                        if (retCode == 1
                                && object != null && object instanceof GetEndLiveExpMessage.Result) {
                            GetEndLiveExpMessage.Result result = (GetEndLiveExpMessage.Result) object;
                            if (result.expInfo != null && !TextUtils.isEmpty(result.expInfo.nextLevelName)) {
                                expLoaded = true;
                                expInfo = result.expInfo;
                                new StringBuilder("newLevel = ").append(expInfo.level);
                                // Reaching levelNineTarget through an upgrade sets
                                // UserUtils.allowDevMode, saves two level-nine flags in
                                // ServiceConfigManager and posts UpTo9Event. This happens on the
                                // callback's thread, before the UI update.
                                if (expInfo.upgrade == 1
                                        && expInfo.level == UpLiveEndFragment.levelNineTarget) {
                                    UserUtils.allowDevMode = true;
                                    ServiceConfigManager.getInstance(ApplicationDelegate.getContext()).saveBoolean(
                                            "up_to_level_nine_redpoint", true);
                                    ServiceConfigManager.getInstance(ApplicationDelegate.getContext()).saveBoolean(
                                            "myatrri_up_to_level_nine", true);
                                    EventBus.getDefault().post(new UpTo9Event());
                                }
                                // All view work happens on the main handler. The lines below read
                                // the expInfo field, which has just been set.
                                mainHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (!isActivityAlive()) {
                                            return;
                                        }
                                        // Stops the placeholder count and shows the experience
                                        // gained in this live.
                                        cancelCountAnimation();
                                        pointView.setText(expInfo.addExp + "");
                                        // For example, exp 120 and nextExp 80 give expTotal 200
                                        // and expCurrent 120.
                                        expTotal = expInfo.exp + expInfo.nextExp;
                                        expCurrent = expInfo.exp;
                                        currentLevelText.setText("BLv." + expInfo.level);
                                        nextLevelText.setText("BLv." + expInfo.nextLevel);

                                        SpannableStringBuilder f;
                                        // In right-to-left layouts the numbers are written
                                        // reversed. With the values above the text is "XE 200\120"
                                        // (a single backslash), and the span from index 7 to 10
                                        // colours "120".
                                        if (LanguageUtil.isRtlLayout()) {
                                            String str = "XE " + expTotal + "\\" + expInfo.exp;
                                            f = new SpannableStringBuilder(str);
                                            String str2 = "XE " + expTotal + "\\";
                                            ForegroundColorSpan ss = new
                                                    ForegroundColorSpan(0xffffca09);
                                            f.setSpan(ss, str2.length(), str.length(), Spannable
                                                    .SPAN_INCLUSIVE_INCLUSIVE);
                                        } else {
                                            // In left-to-right layouts the text is "120/200 EX",
                                            // and the span from 0 to 3 colours the current
                                            // experience "120".
                                            String str = expInfo.exp + "/" + expTotal + " EX";
                                            f = new SpannableStringBuilder(str);
                                            ForegroundColorSpan ss = new ForegroundColorSpan(0xffffca09);
                                            f.setSpan(ss, 0, ("" + expInfo.exp).length(), Spannable
                                                    .SPAN_INCLUSIVE_INCLUSIVE);
                                        }
                                        expProgressText.setText(f);

                                        liveDataText.setVisibility(View.VISIBLE);

                                        // Both rating images get the same badge. This call also
                                        // sets ratingText, which the reports below read.
                                        int rate = getRatingDrawable();
                                        rateImageFirst.setImageResource(rate);
                                        rateImageSecond.setImageResource(rate);

                                        // The first rating image fades in over 500 ms, and only
                                        // while the fragment is visible.
                                        if (isActivityAlive() && isVisible()) {
                                            PropertyValuesHolder ppHolder = PropertyValuesHolder.ofFloat("alpha", 0f, 1f);
                                            ObjectAnimator rateAnim = ObjectAnimator.ofPropertyValuesHolder(rateImageFirst, ppHolder);
                                            rateAnim.setInterpolator(new DecelerateInterpolator());
                                            rateAnim.setDuration(500);
                                            rateAnim.addListener(new Animator.AnimatorListener() {
                                                @Override
                                                public void onAnimationStart(Animator animation) {
                                                    if (rateImageSecond != null) {
                                                        rateImageSecond.setAlpha(1.f);
                                                        rateImageSecond.setVisibility(View.VISIBLE);
                                                    }
                                                }

                                                @Override
                                                public void onAnimationEnd(Animator animation) {
                                                    int rate = getRatingDrawable();
                                                    if (rateImageFirst != null) {
                                                        rateImageFirst.setImageResource(rate);
                                                        rateImageFirst.setVisibility(View.VISIBLE);
                                                        rateImageFirst.setAlpha(1.f);
                                                    }

                                                    if (rateImageSecond != null) {
                                                        rateImageSecond.setVisibility(View.INVISIBLE);
                                                    }
                                                    if (isActivityAlive()) {
                                                        fadeOutFirstRate();
                                                    }
                                                }

                                                @Override
                                                public void onAnimationCancel(Animator animation) {

                                                }

                                                @Override
                                                public void onAnimationRepeat(Animator animation) {

                                                }
                                            });
                                            rateAnim.start();
                                        }

                                        UpLiveActivity a = activity;
                                        // The experience animation runs only while the activity is
                                        // not finishing and the fragment is visible. It goes from
                                        // 0 to expCurrent over 500 ms, after a 200 ms delay.
                                        if (a != null && !a.isFinishing() && isVisible()) {
                                            expAnimator = ValueAnimator.ofFloat(0f, (float) expCurrent);
                                            expAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                                                @Override
                                                public void onAnimationUpdate(ValueAnimator animation) {
                                                    progress = (float) animation.getAnimatedValue();
                                                }
                                            });
                                            expAnimator.setInterpolator(new LinearInterpolator());
                                            expAnimator.addListener(new Animator.AnimatorListener() {
                                                @Override
                                                public void onAnimationStart(Animator animation) {
                                                }

                                                @Override
                                                public void onAnimationEnd(Animator animation) {
                                                    // When it ends, two text appearances are applied to
                                                    // the point view one after the other before the view
                                                    // is hidden.
                                                    TextViewCompat.setTextAppearance(pointView, R.style.fadeInBlueFadeOutYellowTintTextView);

                                                    // Only an upgrade reply triggers
                                                    // showLevelUpAnimation.
                                                    if (expInfo.upgrade == 1) {
                                                        showLevelUpAnimation();
                                                    }
                                                    if (isActivityAlive()) {
                                                        TextViewCompat.setTextAppearance(pointView, R.style.fadeOutTextView);
                                                        pointView.setVisibility(View.GONE);
                                                    }
                                                }

                                                @Override
                                                public void onAnimationCancel(Animator animation) {

                                                }

                                                @Override
                                                public void onAnimationRepeat(Animator animation) {

                                                }
                                            });
                                            expAnimator.setDuration(500);
                                            expAnimator.setStartDelay(200);
                                            expAnimator.start();

                                            // Share icons unlock only on an error-free end; the
                                            // data row unlocks regardless.
                                            if (shareEnabled) {
                                                shareArea.setVisibility(View.VISIBLE);
                                                shareArea.setAlpha(0.5f);
                                                shareArea.animate().alpha(1).start();
                                                shareFirstImage.setClickable(true);
                                                shareSecondImage.setClickable(true);
                                                shareThirdImage.setClickable(true);
                                            }
                                            LiveDataUtil.isEnabled();
                                            moreDataLayout.setVisibility(View.VISIBLE);
                                            moreDataLayout.setAlpha(0.5f);
                                            moreDataLayout.animate().alpha(1).start();
                                            moreDataLayout.setClickable(true);
                                        }

                                        // isShow 1 shows the academy link and reports the view
                                        // with the current ratingText; any other value hides the
                                        // link.
                                        if (expInfo != null) {
                                            if (expInfo.isShow == 1) {
                                                academyText.setVisibility(View.VISIBLE);
                                                AccountInfo userInfo = AccountManager.getInstance().getCurrentAccount();
                                                BaseTracer baseTracer = new BaseTracerImpl(
                                                        "kewl_zbxy_client_view")
                                                        .putString("userid2", userInfo.userId)
                                                        .putString("level", String.valueOf(userInfo
                                                                .anchorLevel))
                                                        .putString("fraction", ratingText);
                                                // Uses the same sex mapping as the academy click
                                                // report.
                                                int intSex = -1;
                                                if ("0".equals(userInfo.sex)) {
                                                    intSex = 0;
                                                } else if ("1".equals(userInfo.sex)) {
                                                    intSex = 1;
                                                } else if ("-1".equals(userInfo.sex)) {
                                                    intSex = -1;
                                                }
                                                BaseTracer stat = baseTracer
                                                        .putShort("sex", (short) intSex);
                                                stat.put("source", 2);
                                                stat.report();
                                            } else {
                                                academyText.setVisibility(View.GONE);
                                            }
                                        }

                                        UpLiveActivity a2 = activity;

                                        // The record section runs only while the activity is
                                        // neither finishing nor destroyed and the fragment is
                                        // still added. Otherwise it returns after the animations
                                        // have been set up.
                                        if (a2 == null) {
                                            return;
                                        }

                                        if (a2.isFinishing()) {
                                            return;
                                        }

                                        if (a2.isDestroyed()) {
                                            return;
                                        }

                                        if (!isAdded()) {
                                            return;
                                        }

                                        if (expInfo == null) {
                                            recordTipText.setVisibility(View.GONE);
                                            recordCheckLayout.setVisibility(View.GONE);
                                            vipItemLayout.setVisibility(View.GONE);
                                            return;
                                        }

                                        // record save user type: 0 normal, 1 vip, 2 super vip, 3 white list
                                        switch (expInfo.recordSaveUserType) {
                                            // Normal users get the plain tip and the VIP offer,
                                            // without a check box.
                                            case 0:
                                                recordTipText.setVisibility(View.VISIBLE);
                                                recordCheckLayout.setVisibility(View.GONE);
                                                vipItemLayout.setVisibility(View.VISIBLE);

                                                recordTipText.setText(R.string.record_user_normal);
                                                break;
                                            // VIP users get the check box with a 30-day text, and
                                            // the VIP item is still shown.
                                            case 1:
                                                recordTipText.setVisibility(View.GONE);
                                                recordCheckLayout.setVisibility(View.VISIBLE);
                                                vipItemLayout.setVisibility(View.VISIBLE);

                                                recordCheckTipText.setText(getString(R.string.record_user_days, 30));
                                                updateRecordCheck();
                                                break;
                                            // Super VIP users get the check box with a 90-day text
                                            // and no VIP item.
                                            case 2:
                                                recordTipText.setVisibility(View.GONE);
                                                recordCheckLayout.setVisibility(View.VISIBLE);
                                                vipItemLayout.setVisibility(View.GONE);

                                                recordCheckTipText.setText(getString(R.string.record_user_days, 90));
                                                updateRecordCheck();
                                                break;
                                            // White-listed users get only the white-list tip. Any
                                            // other type value leaves the section as hidden as
                                            // onCreateView set it.
                                            case 3:
                                                recordTipText.setVisibility(View.VISIBLE);
                                                recordCheckLayout.setVisibility(View.GONE);
                                                vipItemLayout.setVisibility(View.GONE);

                                                recordTipText.setText(R.string.record_user_white);
                                                break;
                                        }

                                        // For a paid live, the check row is shown with the
                                        // paid-replay text whatever the user type, overriding the
                                        // text set above.
                                        if (videoInfo != null &&
                                                videoInfo.infoProxy.access_ispvt(0, 1) == 1) {
                                            recordCheckLayout.setVisibility(View.VISIBLE);
                                            recordCheckTipText.setText(R.string.paid_live_replay_store);
                                            updateRecordCheck();
                                        }
                                    }
                                });
                                return;
                            }
                        }

                        // Retries wait 2000 ms plus the request time. For example, attempts at
                        // about 0, 2, 4, 6 and 8 s that all fail quickly lead to a final attempt;
                        // once a failure comes back 10,000 ms or more after the start, polling
                        // stops.
                        if (System.currentTimeMillis() - requestStartTime < 10_000L) {
                            // After onDestroy the thread has quit, so a retry posted now is not
                            // run.
                            if (threadHandler != null) {
                                threadHandler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        fetchEndLiveExp();
                                    }
                                }, 2000);
                            }
                            return;
                        }

                        // The timeout marks the data phase as over and blocks any late reply at
                        // the top of the callback.
                        expLoaded = true;
                        requestTimedOut = true;
                        // On timeout the growth panel, the blurred background, the counter, the
                        // progress row, the share area, the data row and the record controls are
                        // hidden. The description then shows the go_rate_tips text.
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                UpLiveEndFragment.this.growthLayout.setVisibility(View.GONE);
                                UpLiveEndFragment.this.videoEndBg.setVisibility(View.GONE);
                                TextViewCompat.setTextAppearance(pointView,
                                        R.style.fadeInBlueFadeOutYellowTintTextView);
                                TextViewCompat.setTextAppearance(pointView, R.style.fadeOutTextView);
                                pointView.setVisibility(View.GONE);
                                expProgressLayout.setVisibility(View.GONE);
                                recordTipText.setVisibility(View.GONE);
                                shareFirstImage.setClickable(false);
                                shareSecondImage.setClickable(false);
                                shareThirdImage.setClickable(false);

                                shareArea.setVisibility(View.GONE);
                                moreDataLayout.setVisibility(View.GONE);
                                recordCheckLayout.setVisibility(View.GONE);

                                cancelCountAnimation();
                                watchNumDesText.setText(R.string.go_rate_tips);
                                watchNumDesText.setAlpha(1.f);
                            }
                        });
                    }
                });

        HttpManager.getInstance();
        HttpManager.send(msg);
    }

    /**
     * Only hides the point view, and does so only while the activity is alive.
     */
    void showLevelUpAnimation() {
        if (!isActivityAlive()) {
            return;
        }

        pointView.setVisibility(View.GONE);
    }

    /**
     * Fades the first rating layout to transparent over 500 ms. When the fade ends, showSecondRate
     * starts.
     */
    private void fadeOutFirstRate() {
        rateLayoutFirst.animate().alpha(1.0f).alpha(0.0f).setDuration(500).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                showSecondRate();
            }
        }).start();
    }

    /**
     * Fades the second rating layout in over 1000 ms by setting its alpha on every frame.
     */
    private void showSecondRate() {
        rateLayoutSecond.setVisibility(View.VISIBLE);
        ValueAnimator animator = ValueAnimator.ofFloat(0.0f, 1.0f);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                rateLayoutSecond.setAlpha((float) animation.getAnimatedValue());
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // the tip layout belongs to the "C" rating
                if ("C".equals(ratingText)) {
                    rateTipLayout.setVisibility(View.VISIBLE);
                }
            }
        });
        animator.setDuration(1000);
        animator.start();
    }

    /**
     * Redraws the check image from recordChecked, with group_pic_unselected when set and
     * recommended_following when clear. Calls made before the view exists do nothing.
     */
    private void updateRecordCheck() {
        if (recordCheckImage != null) {
            recordCheckImage.setImageResource(recordChecked ? R.drawable
                    .group_pic_unselected : R.drawable.recommended_following);
        }
    }

    /**
     * True only when the view has been inflated and its root is visible.
     */
    public final boolean isShowingContent() {
        return rootView != null && rootView.getVisibility() == View.VISIBLE;
    }

    /**
     * Sets the coin text if the view exists, then always tries the coin report, which itself needs
     * video info.
     */
    public final void updateKcoin(int value) {
        if (kcoinNumText != null) {
            kcoinNumText.setText(String.valueOf(value));
        }
        reportKcoinStat(value);
    }

    /**
     * Reports coins, fans, audience and ratingText for this video. It returns without reporting
     * while video info is unknown.
     */
    private void reportKcoinStat(int kcoin) {
        if (videoInfo == null) {
            return;
        }
        int audience = activity.imStateMachine.guestCount;
        BaseTracer baseTracer = new BaseTracerImpl("kewl_liveroom_a_t")
                .putString("userid2", AccountManager.getInstance().getUserId());
        baseTracer.put("kid", 1);
        BaseTracer tracer = baseTracer
                .putString("liveid2", videoInfo.vid)
                .putString("level", ratingText);
        tracer.put("money", kcoin);
        tracer.put("fans", fansCount);
        tracer.put("audience", audience);
        tracer.report();
    }

    /**
     * Builds the broadcast-end report from the host's state and does nothing without a host.
     */
    final void reportLiveEnd(short reason, int kcoin) {
        UpLiveActivity upLiveActivity = activity;

        if (upLiveActivity == null) {
            return;
        }

        // The user type in the report comes from the host's video type, screen type and whether it
        // is a PC live.
        byte user = AccountReportUtil.mapUserType(activity.videoType,
                activity.screenType,
                activity.isPcLive());
        // If there is no IM state machine, guest and share counts are reported as 0.
        long guestCount = 0;
        int shareCount = 0;
        IMStateMachine m = activity.imStateMachine;
        if (m != null) {
            guestCount = m.guestCount;
            shareCount = m.shareCount;
        }
        // The smooth value is 2 when the host reports a face and 1 otherwise.
        byte smooth = 1;
        if (activity.hasFace()) {
            smooth = 2;
        }

        // The report carries the host's liveDuration and foregroundDuration as given, plus the
        // time elapsed since liveBeginTime measured at this call.
        AccountReportUtil.reportBroadcastEnd(reason,
                user,
                activity.getVideoId(),
                smooth,
                (int) activity.liveDuration,
                activity.getLiveUrlOrEmpty(),
                guestCount,
                fansCount,
                kcoin,
                shareCount,
                activity.foregroundDuration,
                System.currentTimeMillis() - activity.liveBeginTime,
                birthdayMode);
    }
}
