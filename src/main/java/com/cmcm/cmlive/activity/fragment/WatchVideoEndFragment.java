/*
 * Shows the screen that appears when playback in CMVideoPlayerActivity ends: a blurred frame as
 * background, the host's name and picture, viewer or heat, like and coin counts, share buttons and
 * a follow toggle. Values given to setArgs are read by updateViews, so they must be set before
 * onCreateView runs for that pass. updateViews calls bindEndState, which takes the player activity
 * and its current fragment's video info and sets the message for the end type. It also starts
 * network requests for follow state, room info and coin info, and their callbacks post UI changes
 * to mainHandler. Clicks share, move to a neighbouring room, toggle follow, or finish the
 * activity.
 */
package com.cmcm.cmlive.activity.fragment;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.LayoutRes;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.cm.common.common.AsyncActionCallback;
import com.cm.common.http.HttpManager;
import com.cm.common.runtime.ApplicationDelegate;
import com.cm.common.util.ToastUtils;
import com.cm.kinfoc.BaseTracer;
import com.cm.kinfoc.BaseTracerImpl;
import com.cmcm.cmlive.activity.LiveQueryMessage;
import com.cmcm.cmlive.activity.VideoDataInfo;
import com.cmcm.live.utils.BitmapUtils;
import com.cmcm.live.utils.Blur;
import com.cmcm.live.utils.CommonsSDK;
import com.cmcm.live.utils.ShareMgr;
import com.cmcm.live.utils.cloudconfig.RemoteConfig;
import com.cmcm.livesdk.R;
import com.cmcm.user.account.AccountInfo;
import com.cmcm.user.account.AccountManager;
import com.cmcm.user.account.AccountReportUtil;
import com.cmcm.user.account.AnchorFriend;
import com.cmcm.user.dialog.AnchorDialogQueryManager;
import com.cmcm.user.dialog.FollowCommonManager;
import com.cmcm.view.RoundRectImageView;
import com.torrovex.cmvideo.chat.request.ChatRequestManager;
import com.torrovex.money.util.KCoinInfo;
import com.torrovex.tasksystem.TaskShareCallBack;

import org.json.JSONException;
import org.json.JSONObject;

public class WatchVideoEndFragment extends ShareBaseFragment implements View.OnClickListener {
    /**
     * Set through setArgs; the idle-video tracer in bindEndState reports it plus one as the
     * reason.
     */
    protected int pageState = 0;
    protected CMVideoPlayerActivity playerActivity;
    protected TextView coinText;
    /**
     * Compared with RemoteConfig.getPeopleMaximum() to decide whether to fetch room counts or show
     * the end-video name and picture.
     */
    protected int watchCount;
    protected View rootView;
    protected VideoDataInfo videoInfo;
    protected AccountInfo accountInfo;
    protected ImageView bgImage;
    private ImageView shareFirstBtn;
    private ImageView shareSecondBtn;
    private ImageView shareThirdBtn;
    private TextView likeNumText;
    private TextView watchNumText;
    private TextView watchDescText;
    private TextView descText;
    private View closeView;
    private View watchNumArea;
    private View shareArea;
    /**
     * Local follow state: flipped before the follow request is sent and flipped back if the
     * request fails.
     */
    boolean following;
    private View luckyView;
    private TextView followText;
    /**
     * Lower bound for the like count shown in updateCounts; it stays 0 in this class.
     */
    private long minLikeCount = 0;
    public KCoinInfo coinInfo = null;

    private Handler handler = new Handler();
    /**
     * Blurred background shown in bgImage; the reference is dropped shortly after onDestroy.
     */
    private Bitmap blurredBitmap;
    private boolean isLive = false;
    /**
     * Last end type given to bindEndState; checkFollowState skips its lookup when it is 1.
     */
    private int endType;
    private Bitmap sourceBitmap;
    private TextView userNameText;
    private RoundRectImageView userImage;
    /**
     * End-video data from setArgs, used for the name and picture when the watch count reaches the
     * remote maximum.
     */
    protected VideoDataInfo videoData2 = null;


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflation and view lookup happen once; later calls reuse rootView, but updateViews still
        // runs every time so the contents are refreshed.
        if (rootView == null) {
            rootView = inflater.inflate(getLayoutId(), container, false);
            initViews();
        }

        updateViews();
        return rootView;
    }

    @LayoutRes
    protected int getLayoutId() {
        return R.layout.layout_watch_video_end;
    }

    /**
     * Must run after rootView is inflated, since findView searches it. The share buttons get their
     * listeners later, in bindEndState. A tap on rootView reaches onClick, which matches no branch
     * for it.
     */
    protected void initViews() {
        shareFirstBtn = (ImageView) findView(R.id.img_share_first);
        shareSecondBtn = (ImageView) findView(R.id.img_share_second);
        shareThirdBtn = (ImageView) findView(R.id.img_share_third);
        likeNumText = (TextView) findView(R.id.txt_live_end_like_num);
        watchNumText = (TextView) findView(R.id.txt_live_end_watch_num);
        watchDescText = (TextView) findView(R.id.txt_live_end_watch_num_des);
        luckyView = findView(R.id.txt_lucky);
        descText = (TextView) findView(R.id.txt_end_watch_desc);
        watchNumArea = findView(R.id.area_live_end_num);
        followText = (TextView) findView(R.id.txt_watch_end_follow);
        shareArea = findView(R.id.share_area);
        coinText = (TextView) findView(R.id.txt_live_end_watch_coin);
        userImage = (RoundRectImageView) findView(R.id.live_end_user_image);
        userNameText = (TextView) findView(R.id.live_end_user_name_tv);
        userImage.setImageResource(R.drawable.video_shot_default);
        closeView = findView(R.id.img_close);
        bgImage = (ImageView) findView(R.id.video_end_bg);

        luckyView.setOnClickListener(this);
        followText.setOnClickListener(this);
        closeView.setOnClickListener(this);
        rootView.setOnClickListener(this);
    }

    protected void updateViews() {
        // On a fresh fragment this first check usually returns early, because playerActivity and
        // videoInfo are only assigned inside bindEndState; showContent repeats the check once they
        // are set.
        checkFollowState();
        bindEndState(pageState, watchCount, videoData2);
        showContent();
        loadBlurBackground();
        // Shows the coin count held by the player's current fragment until loadCoinInfo replaces
        // it with the fetched value.
        coinText.setText("" + playerActivity.currentFragment.coinNum);
        loadCoinInfo();
    }

    protected void checkFollowState() {
        if(endType == 1){
            return;
        }

        // No lookup when the logged-in user is the video's own host.
        if (videoInfo == null || playerActivity == null || playerActivity.destroyed || AccountManager.getInstance().getUserId().equals(videoInfo.userId)) {
            return;
        }

        AnchorDialogQueryManager dialogQueryManager = new AnchorDialogQueryManager();
        dialogQueryManager.requestTag = videoInfo.vid;
        dialogQueryManager.sourceTag = getDebugTag();
        dialogQueryManager.fetchUserInfo(videoInfo.userId, new AnchorDialogQueryManager.UserInfoCallBack() {
            @Override
            public final void onSuccess(Object data) {
                // Only a ship value of exactly 1 counts as following; the state and button are
                // updated either way.
                if (data != null && data instanceof AnchorFriend) {
                    boolean result = ((AnchorFriend) data).ship == 1;
                    setFollowing(result);
                    updateFollowButton();
                }
            }

            @Override
            public final void onFailure() {
                // The follow state is left as it was; only a toast is shown.
                ToastUtils.showResId(playerActivity, R.string.operate_failed, 0);
            }
        });
    }

    protected final void setFollowing(boolean value) {
        if (following != value) {
            following = value;
        }
    }

    protected final View findView(int id) {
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

    /**
     * Runs the follow check again, now with playerActivity and videoInfo set by bindEndState.
     */
    public final void showContent() {
        if (rootView != null) {
            rootView.setVisibility(View.VISIBLE);
        }

        checkFollowState();
    }

    public final boolean isViewVisible() {
        return rootView != null && rootView.getVisibility() == View.VISIBLE;
    }

    /**
     * Prefers the frame currently shown by the player fragment and falls back to a bitmap loaded
     * from the cover URL. A null or recycled bitmap gives a plain black background instead of a
     * blurred one.
     */
    protected final void loadBlurBackground() {
        if (playerActivity != null) {
            sourceBitmap = playerActivity.currentFragment.getCurrentFrame();
            Bitmap bitmap = sourceBitmap != null ? sourceBitmap : CommonsSDK.loadBitmap(playerActivity.currentFragment.getCoverUrl());
            if (bitmap == null || bitmap.isRecycled()) {
                bgImage.setVisibility(View.VISIBLE);
                bgImage.setBackgroundColor(0xFF000000);
            } else {
                // The blur with radius 3 runs on the bitmap after scaleBitmap has shrunk it.
                blurredBitmap = Blur.fastBlur(scaleBitmap(bitmap), 3);
                bgImage.setVisibility(View.VISIBLE);
                bgImage.setImageBitmap(blurredBitmap);
            }
            // Only the field reference is dropped here; the bitmap itself is not recycled.
            if (sourceBitmap != null && !sourceBitmap.isRecycled()) {
                sourceBitmap = null;
            }
        }
    }


    // Shrinks the bitmap to at most 50px per side, keeping its aspect ratio, before blurring.
    private static Bitmap scaleBitmap(Bitmap source) {
        int width = source.getWidth();
        int height = source.getHeight();
        // A zero side returns null before any division by it.
        if (width == 0 || height == 0) {
            return null;
        }
        // Example: 200x100 gives scaleWidth 0.25 and scaleHeight 0.5; the smaller, 0.25, is used
        // for both, giving 50x25. A 40x30 source keeps factor 1 and its size.
        float scaleWidth = 1, scaleHeight = 1;
        if (width > 50) {
            scaleWidth = (float) 50 / width;
        }
        if (height > 50) {
            scaleHeight = (float) 50 / height;
        }
        // scaleHeight is reused to hold the single factor applied to both axes.
        scaleHeight = Math.min(scaleWidth, scaleHeight);
        return BitmapUtils.scale(source, scaleHeight, scaleHeight);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // After 200 ms the blurred bitmap reference is cleared on this handler's thread.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (blurredBitmap != null && !blurredBitmap.isRecycled()) {
                    blurredBitmap = null;
                }
            }
        }, 200);
    }

    /**
     * endType 0 is a normal end; 1 to 4 show their own text and hide sharing. If getPeopleMaximum
     * returned 1000, a personCount of 20 shows the counts area and requests room info, while 1000
     * or more hides it and fills name and picture from endVideoInfo instead.
     */
    public void bindEndState(final int endType, int personCount, final VideoDataInfo endVideoInfo) {
        final FragmentActivity activty = getActivity();

        this.endType = endType;

        if (activty != null) {
            playerActivity = (CMVideoPlayerActivity) activty;
            videoInfo = playerActivity.currentFragment.videoInfo;
        }

        // Without video info nothing else is bound: no share manager, description, counts or
        // tracer report.
        if (videoInfo == null) {
            return;
        }

        // isStatusIdle decides both isLive and the share type passed to ShareMgr; onClick computes
        // the same type again from isLive.
        isLive = videoInfo.isStatusIdle();
        // The share manager is created on the first bind that has video info and reused after
        // that.
        if (shareMgr == null) {
            int shareType = isLive ? 515 : 516;
            shareMgr = new ShareMgr(this, shareType);
        }

        // Only the first button takes its image from the manager's badge types; the other two keep
        // the images from the layout.
        int[] badges = shareMgr.getBadgeTypes();
        shareFirstBtn.setImageResource(badges[0]);
        shareFirstBtn.setOnClickListener(this);

        shareSecondBtn.setOnClickListener(this);
        shareThirdBtn.setOnClickListener(this);


        // Values other than 0 to 4 leave the description text and share area unchanged.
        if (endType == 0) {
            descText.setText(isLive ? R.string.live_end_desc : R.string.replay_end_desc);
        } else if (endType == 1) {
            descText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
            shareArea.setVisibility(View.INVISIBLE);
            descText.setText(R.string.tips_connection_error);
        } else if (endType == 2) {
            descText.setText(R.string.watch_end_desc_error_deleted);
            descText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
            shareArea.setVisibility(View.INVISIBLE);
        } else if (endType == 3) {
            descText.setText(R.string.watch_end_desc_error_crowded);
            descText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
            shareArea.setVisibility(View.INVISIBLE);
        } else if (endType == 4) {
            descText.setText(R.string.video_end_block_desp);
            descText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
            shareArea.setVisibility(View.INVISIBLE);
        }

        if (personCount < RemoteConfig.getPeopleMaximum()) {
            watchNumArea.setVisibility(View.VISIBLE);
            requestLiveInfo(videoInfo.vid);
        } else {
            watchNumArea.setVisibility(View.INVISIBLE);
            if (endVideoInfo != null) {
                // Name and picture are set in a task posted to mainHandler, and each only when its
                // string is non-empty.
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (!TextUtils.isEmpty(endVideoInfo.uname)) {
                            userNameText.setText(endVideoInfo.uname);
                        }

                        if (!TextUtils.isEmpty(endVideoInfo.videoCapture)) {
                            loadUserImage(endVideoInfo.videoCapture);
                        }
                    }
                });
            }
        }

        // A non-idle video reports one event with no fields; an idle one reports the video id, the
        // user id and the page state.
        if (!videoInfo.isStatusIdle()) {
            BaseTracer tracer = new BaseTracerImpl("kewl_100001");
            tracer.report();
        } else {
            BaseTracer tracer = new BaseTracerImpl("kewl_80001");
            tracer.put("kid", 2);
            tracer.putString("liveid2", videoInfo.vid);
            tracer.putString("action", "1");
            tracer.putString("button", "" + 0);
            tracer.putString("userid2", AccountManager.getInstance().getUserId());
            tracer.put("reason", pageState + 1);
            tracer.report();
        }
    }

    /**
     * Skips the update when no player activity, button or host activity is present; otherwise
     * text, background and colour all follow the current value of following.
     */
    public final void updateFollowButton() {
        if (playerActivity == null || followText == null) {
            return;
        }
        if (getActivity() == null) {
            return;
        }
        followText.setVisibility(View.VISIBLE);
        followText.setText(following ? R.string.live_end_following : R.string.live_end_follow);
        followText.setBackgroundResource(following ? R.drawable.following_btn_bg : R.drawable.dark_red_btn_bg_selector);
        followText.setTextColor(following ? 0x99FFFFFF : 0xFF9D1DFF);
    }

    @Override
    public void onClick(View v) {
        int shareType = isLive ? 515 : 516;
        if (v == shareFirstBtn) {
            // Only the first share option passes a TaskShareCallBack.
            shareVideo(videoInfo, getShareOptions(shareType)[0], shareType, new TaskShareCallBack(getActivity(), shareType));
        } else if (v == shareSecondBtn) {
            if (videoInfo != null) {
                shareVideo(videoInfo, getShareOptions(shareType)[1], shareType);
            }
        } else if (v == shareThirdBtn) {
            if (videoInfo != null) {
                shareVideo(videoInfo, getShareOptions(shareType)[2], shareType);
            }
        } else if (v == luckyView) {
            // Example: with 5 items, currentPage 4 is the last page, so the pager moves to 3. With
            // 1 item, lastPage and currentPage are both 0, nothing moves, and the close branch
            // runs. It also runs when scrolling is disabled.
            boolean handled = false;
            if (getActivity() instanceof CMVideoPlayerActivity) {
                CMVideoPlayerActivity cmVideoPlayerActivity = (CMVideoPlayerActivity) getActivity();
                // Move to the next room, or back one when already on the last page.
                if (cmVideoPlayerActivity.viewPager.isCanScroll) {
                    int lastPage = cmVideoPlayerActivity.homePageDataMgr.getDataCount(cmVideoPlayerActivity.dataKey) - 1;
                    if (cmVideoPlayerActivity.currentPage == lastPage) {
                        if (cmVideoPlayerActivity.currentPage != 0) {
                            cmVideoPlayerActivity.viewPager.setCurrentItem(cmVideoPlayerActivity.currentPage - 1);
                            handled = true;
                        }
                    } else {
                        cmVideoPlayerActivity.viewPager.setCurrentItem(cmVideoPlayerActivity.currentPage + 1);
                        handled = true;
                    }
                }
            }

            if (!handled) {
                // Reuses the close branch, which reports the close tracer and finishes the
                // activity.
                closeView.performClick();
            }
        } else if (v == followText) {
            // The tracer records kid 2 when the user was following and 1 when not; only a new
            // follow also sends the follow report with its source.
            if (following) {
                BaseTracer bt = new BaseTracerImpl("kewl_80002");
                bt.put("kid", 2);
                bt.report();
            } else {
                BaseTracer bt = new BaseTracerImpl("kewl_80002");
                bt.put("kid", 1);
                bt.report();

                if (videoInfo != null) {
                    AccountReportUtil.reportFollowWithSource(2, 10, videoInfo.userId, AccountManager.getInstance().getUserId());
                }
            }
            // A logged-out user is sent to login and the follow state does not change.
            if (!AccountManager.getInstance().isLoggedIn()) {
                ApplicationDelegate.getInstance().openLogin(getActivity(), 2, 4);
            } else {
                // The button changes at once, and the request carries the new value of following.
                // Only onError undoes it, by flipping the state back on mainHandler.
                setFollowing(!following);
                updateFollowButton();
                FollowCommonManager.followUserWithCategory(videoInfo.userId, following, 10, new FollowCommonManager.FollowCommonCallBack() {
                    @Override
                    public void onSuccess(Object data, boolean isSuccess) {
                    }

                    @Override
                    public void onError() {
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                setFollowing(!following);
                                updateFollowButton();
                            }
                        });
                    }
                });
            }
        } else if (v == closeView) {
            // The close tracer is reported only for a non-idle video.
            if (videoInfo != null && !videoInfo.isStatusIdle()) {
                BaseTracer tracer = new BaseTracerImpl("kewl_100002");
                tracer.report();
            }

            if (playerActivity != null) {
                playerActivity.finish();
            }
        }
    }

    /**
     * An empty vid sends no request. A reply counts only with result code 1, a JSONObject and a
     * successful parse; updateCounts is then posted to mainHandler.
     */
    protected final void requestLiveInfo(String vid) {
        if (TextUtils.isEmpty(vid)) {
            return;
        }
        LiveQueryMessage liveQueryMessage = new LiveQueryMessage(AccountManager.getInstance().getUserId(), vid, 0, new AsyncActionCallback() {
            @Override
            public void onResult(int resultCode, Object data) {
                if (resultCode == 1 && data != null && data instanceof JSONObject) {
                    JSONObject json = (JSONObject) data;
                    if (parseVideoInfo(json)) {
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                updateCounts();
                            }
                        });
                    }
                }
            }
        });
        HttpManager.getInstance().send(liveQueryMessage);
    }

    protected void updateCounts() {
        if (videoInfo == null) {
            return;
        }
        // Heat replaces the viewer count whenever the video has one, and the label changes to
        // match.
        if (videoInfo.hasHeat()) {
            watchNumText.setText("" + videoInfo.heat);
            watchDescText.setText(R.string.live_video_heat);
        } else {
            watchNumText.setText("" + videoInfo.watchNumber);
            watchDescText.setText(R.string.live_end_watch_people);
        }
        // Shows the larger of likeNum and minLikeCount: with the floor at 0, 35 likes show 35 and
        // 0 likes show 0.
        likeNumText.setText("" + (videoInfo.likeNum > minLikeCount ? videoInfo.likeNum : minLikeCount));
        userNameText.setText(videoInfo.uname);
        String userImageUrl = videoInfo.videoCapture;

        loadUserImage(userImageUrl);
    }

    /**
     * Nothing is fetched without video info. Once the activity is no longer alive the reply is
     * ignored, and a result other than 1 leaves the earlier coin text in place.
     */
    protected final void loadCoinInfo() {
        if (videoInfo == null) {
            return;
        }

        ChatRequestManager.getInstance().fetchKCoinInfo(videoInfo.userId, videoInfo.vid, new AsyncActionCallback() {
            @Override
            public void onResult(final int result, final Object data) {
                if (!isActivityAlive()) {
                    return;
                }
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (result == 1) {
                            // With result 1 the data is cast straight to KCoinInfo, and its host
                            // currency number is shown.
                            KCoinInfo coinInfo = (KCoinInfo) data;
                            coinText.setText(coinInfo.hostCurrencyNum + "");
                        }
                    }
                });
            }
        });
    }

    /**
     * Needs status 200 and a data.video_info object; a missing key throws JSONException and
     * returns false. videoInfo is replaced only when fromJson gives a value, but true is returned
     * either way, so counts may refresh from the previous info.
     */
    private boolean parseVideoInfo(JSONObject json) {
        try {
            int status = json.getInt("status");
            if (status != 200) {
                return false;
            }
            JSONObject data = (JSONObject) json.get("data");
            JSONObject videoData = data.getJSONObject("video_info");
            VideoDataInfo videoInfo = VideoDataInfo.fromJson(videoData);
            if (videoInfo != null) {
                this.videoInfo = videoInfo;
            }
            return true;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Stores values read by the next updateViews; they are not applied to the views here.
     */
    public final void setArgs(int pageState, int watchCount, VideoDataInfo videoData2, AccountInfo accountInfo) {
        this.pageState = pageState;
        this.watchCount = watchCount;
        this.videoData2 = videoData2;
        this.accountInfo = accountInfo;
    }

    private void loadUserImage(String userImageUrl) {
        // The default video shot drawable is passed along with the URL to loadImage.
        userImage.loadImage(userImageUrl, R.drawable.video_shot_default);
    }
}
