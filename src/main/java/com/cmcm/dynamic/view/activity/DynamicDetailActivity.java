/*
 * Shows one feed post (an image, a video, a replay or a short video) with its author header above
 * a comment and like section that sits under a pinned tab strip inside a PinnedScrollView.
 * onCreate first reads the launch intent through loadPageFrom, then inflates only the header stub
 * that matches feedType. It then either binds the FeedBO carried by the intent straight away or
 * loads the post by id through FeedPresenter and binds it when the load returns. bindFeed fills
 * the header, wires gestures (double tap to like, single tap to play) and adds a
 * CommentLikeFragment, which drives scrolling and tab changes back through detailCallback. Share
 * requests travel as ShareEvent over EventBus, which is registered only between onResume and
 * onPause, and each one opens a single reused ShareDialogFragment.
 */
package com.cmcm.dynamic.view.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.ProgressBar;
import android.widget.Toast;
import android.widget.TextView;
import android.widget.VideoView;

import com.cm.common.common.AsyncActionCallback;
import com.cm.common.runtime.ApplicationDelegate;
import com.cm.common.util.StringUtil;
import com.cm.common.util.ToastUtils;
import com.cmcm.BloodEyeApplication;
import com.cmcm.cmlive.activity.BaseActivity;
import com.cmcm.cmlive.activity.CMVideoPlayerFragment;
import com.cmcm.cmlive.activity.MyMomentActivity;
import com.cmcm.cmlive.activity.OnShareShortVideoListener;
import com.cmcm.cmlive.activity.VideoDataInfo;
import com.cmcm.cmlive.activity.dialog.ShortDownLoadDialog;
import com.cmcm.cmlive.activity.event.ShareEvent;
import com.cmcm.cmlive.activity.fragment.CMVideoPlayerActivity;
import com.cmcm.cmlive.activity.fragment.ShareDialogFragment;
import com.cmcm.dynamic.presenter.FeedPresenter;
import com.cmcm.dynamic.presenter.bo.FeedBO;
import com.cmcm.dynamic.presenter.util.DynamicUtil;
import com.cmcm.dynamic.presenter.util.InsReportSwitcher;
import com.cmcm.dynamic.presenter.util.TimeUtil;
import com.cmcm.dynamic.view.dialog.DeleteDialog;
import com.cmcm.dynamic.view.fragment.CommentLikeFragment;
import com.cmcm.dynamic.view.fragment.DynamicDetailCallback;
import com.cmcm.dynamic.view.widget.DynamicBottomLayout;
import com.cmcm.dynamic.view.widget.PinnedScrollView;
import com.cmcm.dynamic.view.widget.PinnedView;
import com.cmcm.homepage.presenter.HomePageDataMgr;
import com.cmcm.homepage.view.card.CustomSimpleOnGestureListener;
import com.cmcm.letter.Gallery.utils.ImageUtils;
import com.cmcm.live.utils.Commons;
import com.cmcm.live.utils.DimenUtils;
import com.cmcm.user.AnchorAct;
import com.cmcm.user.dialog.DialogSdkUtil;
import com.cmcm.user.dialog.DialogUtils;
import com.cmcm.user.dialog.ReportDialog;
import com.cmcm.user.login.view.ui.ActCustomTitleLayout;
import com.cmcm.user.view.LiveFlashTextView;
import com.cmcm.user.view.RoundImageView;
import com.cmcm.view.LowMemImageView;
import com.live.royal.R;

import de.greenrobot.event.EventBus;
import com.cmcm.util.UserUtils;

/**
 * 详情页
 */
public class DynamicDetailActivity extends BaseActivity implements View.OnClickListener, OnShareShortVideoListener, PinnedScrollView.Callback {

    private static final String canonicalClassName = DynamicDetailActivity.class.getCanonicalName();
    /**
     * Read from the "for_result_on_delete" extra. When it is true, a successful delete stores
     * RESULT_OK with "delect_last_data" before finish(), so a caller that used
     * startActivityForResult can refresh its list.
     */
    private boolean forResultOnDelete = false;

    private ViewGroup rootLayout = null;

    private ViewGroup detailLayout = null;
    /**
     * This is the scroll view's header view. Its measured height is the base offset that
     * onScrollPosition scrolls to when it pushes the header out of sight.
     */
    ViewGroup headerLayout = null;

    private ViewGroup userInfoLayout = null;
    private ViewGroup commentLikeLayout = null;
    private ActCustomTitleLayout titleLayout = null;
    DynamicBottomLayout bottomLayout = null;
    /**
     * A floating copy of the comment/like tabs that the scroll view pins once the header scrolls
     * away. onPinnedVisibilityChanged and the PinnedView callback keep its selection in step with
     * the fragment's own tabLayout.
     */
    public PinnedView pinnedTabs = null;

    PinnedScrollView scrollView = null;

    private RoundImageView avatarImage = null;
    private TextView nameText = null;
    private TextView timeText = null;
    private TextView browseCountText = null;
    private ImageView genderImage = null;
    private ImageView levelImage = null;

    /**
     * Only the stub that matches feedType is inflated in onCreate. The view fields for the other
     * three header types stay null for the life of the activity.
     */
    private ViewStub insImageStub = null;
    private LowMemImageView insImage = null;
    private TextView insDescText = null;
    private ImageView insImgAnimation;

    private ViewStub insVideoStub = null;
    private ViewGroup insVideoLayout = null;
    private VideoView insVideoView = null;
    private LowMemImageView insVideoCover = null;
    private ProgressBar videoLoadProgress = null;
    private TextView insVideoDescText = null;
    private MediaController mediaController = null;

    private ViewStub replayStub = null;
    private ViewGroup replayLayout = null;
    private LiveFlashTextView onlineStatusText = null;
    private LowMemImageView replayCoverImage = null;
    private TextView replayNumText = null;
    private TextView replayDescText = null;

    private LowMemImageView deleteButton = null;
    private ViewStub shortVideoStub = null;
    private ViewGroup shortVideoLayout = null;
    private LowMemImageView shortVideoCover = null;
    private TextView shortVideoDescText = null;

    private CommentLikeFragment commentLikeFragment = null;
    private ShareDialogFragment shareFragment = null;

    /**
     * loadPageFrom fills this from the "param_feed" extra and leaves it null when the page was
     * opened by ids. The click, share and gesture paths read this field and not the bound
     * argument.
     */
    FeedBO feed = null;
    private String feedId = null;
    private String userId = null;
    private String resourceId = null;
    /**
     * Chooses the header stub in onCreate and the branch in bindFeed. It comes from feed.type, or
     * from the "param_resource_type" ordinal when no feed was passed.
     */
    FeedBO.FeedType feedType;

    /**
     * onPause saves the playback position here after pausing. onRestart seeks back to it so the
     * video resumes where it stopped.
     */
    private int videoSeekPosition;

    /**
     * Entry source, 3 by default. bindFeed maps it to a report code and also passes it on to
     * CommentLikeFragment.
     */
    private int clickType = 3;

    /**
     * Starts as "", but getStringExtra replaces it with null when the extra is missing. onCreate
     * tests it with StringUtil.isEmpty, and the delete path appends "" to it, so null is sent as
     * the text "null".
     */
    private String feedHomeType = "";
    
    /**
     * Holds the delete dialog while it may be showing, so that onDestroy can dismiss it and no
     * dialog outlives the activity window.
     */
    private Dialog deleteDialog = null;

    /**
     * showProcessing creates this lazily. Both the close button and the dismiss listener set it
     * back to null, so the next show builds a fresh dialog.
     */
    private ShortDownLoadDialog shortDownLoadDialog;

    /**
     * Handed to CommentLikeFragment in bindFeed. The fragment calls back through it to lock,
     * release and position the outer scroll view, to move the pinned tab and to request a share.
     */
    private DynamicDetailCallback detailCallback = new DynamicDetailCallback() {

        @Override
        public final void onScrollPosition(int height, int contentHeight) {
            // The room left for fragment content below the given height. For example, a screen
            // height of 1920, a status bar of 60 and a height of 200 give 1660.
            int maxVisibleHei = (int) (ApplicationDelegate.screenHeight - DimenUtils.getStatusBarHeight() - height);
            final int offset;
            final boolean isNeedScroll;
            if (contentHeight > 0) {
                isNeedScroll = true;
                // When the content is taller than that room, the offset is just the header height,
                // which scrolls the header fully out. Otherwise overHeight is zero or negative and
                // the offset grows: a header of 600 and content of 1500 against 1660 give
                // overHeight -160 and an offset of 760.
                int overHeight = contentHeight - maxVisibleHei;
                offset = overHeight > 0 ? headerLayout.getHeight() : (headerLayout.getHeight() - overHeight);
            } else {
                // With no positive content height nothing is measured, so the view simply jumps to
                // its end.
                offset = 0;
                isNeedScroll = false;
            }
            // fill to full
            if(isNeedScroll) {
                scrollView.scrollTo(0, offset);
            } else {
                scrollView.fullScroll(View.FOCUS_DOWN);
            }
        }

        @Override
        public final void onScrolled() {
            // update scrollview scroll enable state when layout pager
            scrollView.setIsCanScroll(false);
        }

        @Override
        public final void onDetailReady() {
            // release the scroll view
            PinnedScrollView pinnedScrollView = scrollView;
            // Allowing scrolling alone does not move the view. The one-pixel smooth scroll
            // forces a scroll pass so the pinned state is recomputed right away.
            pinnedScrollView.setIsCanScroll(true);
            pinnedScrollView.smoothScrollBy(0, -1);
            // Lets parent views intercept touches again after the detail is ready.
            scrollView.requestDisallowInterceptTouchEvent(false);
        }

        @Override
        public final void onScrollReset() {
            // reset scrollview scroll to end
            scrollView.fullScroll(View.FOCUS_DOWN);
        }

        @Override
        public final void onPageChanged(int newPosition) {
            // update pinned tab position
            pinnedTabs.selectTab(newPosition);
        }

        @Override
        public final void onInputRequested() {
            // post a share event for the feed type
            if(feed!=null) {
                // Reports a moments click with action 6, whichever share branch follows.
                DynamicUtil.reportMomentsClick(feed.feedId, 6);
                final ShareEvent event = new ShareEvent();
                // Types are matched by their label strings. The INS_IMAGE share sends the image
                // URL as shareText with mode 1. INS_VIDEO posts nothing, and its share button is
                // hidden in onCreate.
                if(FeedBO.FeedType.INS_IMAGE.label.equals(feed.type.label)) {
                    event.shareText = feed.videoUrl;
                    event.shareMode = 1;
                    EventBus.getDefault().post(event);
                } else if(FeedBO.FeedType.INS_VIDEO.label.equals(feed.type.label)) {

                } else if(FeedBO.FeedType.REPLAY.label.equals(feed.type.label)) {
                    // Replay and short-video shares both build a VideoDataInfo from the feed and
                    // set status fields through the accessor. refreshFromProxy() is called before the data
                    // is posted with the event.
                    VideoDataInfo data = FeedBO.fillVideoInfo(null, feed);
                    data.infoProxy.access_status(1, 2);
                    data.refreshFromProxy();
                    event.videoInfo = data;
                    event.shareMode = 2;
                    EventBus.getDefault().post(event);
                } else if(FeedBO.FeedType.SHORT_VIDEO.label.equals(feed.type.label)) {
                    VideoDataInfo data = FeedBO.fillVideoInfo(null, feed);
                    data.infoProxy.access_status(1, 2);
                    data.refreshFromProxy();
                    // Marks the data as a short video. Mode 3 makes onEventMainThread use source
                    // type 525 rather than the replay type 518.
                    data.isShortVideo = true;
                    event.videoInfo = data;
                    event.shareMode = 3;
                    EventBus.getDefault().post(event);
                }
            }
        }
    };

    /**
     * A static, package-level way to call the private bindFeed with a FeedBO that was loaded after
     * the page opened.
     */
    static void bindLoadedFeed(DynamicDetailActivity activity, FeedBO bo) {
        activity.bindFeed(bo);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dynamic_detail);
        // Must run before the feedType switch below, because it sets feedType, the ids, clickType
        // and feedHomeType from the intent.
        loadPageFrom();

        // A single listener instance, attached to the pinned tabs further down.
        final DynamicDetailActivityCollapseInputTouchListener touchListener = new DynamicDetailActivityCollapseInputTouchListener(this);

        rootLayout = (ViewGroup)findViewById(R.id.layout_root);

        titleLayout = (ActCustomTitleLayout)findViewById(R.id.layout_title);
        titleLayout.addTitleBack().addTitleText().setTitleText(getString(R.string.join_now));
        titleLayout.setOnComponentClicked(new DynamicDetailActivityTitleClickListener(this));

        headerLayout = (ViewGroup)findViewById(R.id.layout_header);

        userInfoLayout = (ViewGroup)findViewById(R.id.layout_user_info);
        userInfoLayout.setOnClickListener(this);
        deleteButton = (LowMemImageView)findViewById(R.id.img_del);
        deleteButton.setOnClickListener(this);
        avatarImage = (RoundImageView)findViewById(R.id.img_avatar);
        genderImage = (ImageView)findViewById(R.id.img_gender);
        levelImage = (ImageView)findViewById(R.id.img_level);
        nameText = (TextView)findViewById(R.id.txt_name);
        timeText = (TextView)findViewById(R.id.txt_time);
        browseCountText = (TextView)findViewById(R.id.txt_browse_count);

        detailLayout = (ViewGroup)findViewById(R.id.layout_detail);
        bottomLayout = (DynamicBottomLayout) findViewById(R.id.layout_bottom);
        commentLikeLayout = (ViewGroup)findViewById(R.id.layout_comment_like);

        pinnedTabs = (PinnedView) findViewById(R.id.layout_float_tabs);
        pinnedTabs.setColorScheme(0);
        pinnedTabs.setOnTouchListener(touchListener);

        scrollView = (PinnedScrollView) findViewById(R.id.scroll_view_pinned);
        // The scroll view pins pinnedTabs once headerLayout scrolls past. It reports changes in
        // pin visibility to this activity through onPinnedVisibilityChanged.
        scrollView.setHeaderView(headerLayout);
        scrollView.setPinnedView(pinnedTabs);
        scrollView.setCallback(this);

        // Lets the scroll view itself take focus before any of its children.
        scrollView.setDescendantFocusability(ViewGroup.FOCUS_BEFORE_DESCENDANTS);
        scrollView.setFocusable(true);
        scrollView.setFocusableInTouchMode(true);
        scrollView.setOnTouchListener(new DynamicDetailActivityScrollTouchListener(this));

        insImageStub = (ViewStub)findViewById(R.id.view_stub_header_ins_image);
        insVideoStub = (ViewStub)findViewById(R.id.view_stub_header_ins_video);
        replayStub = (ViewStub)findViewById(R.id.view_stub_header_replay);
        shortVideoStub = (ViewStub)findViewById(R.id.view_stub_header_short_vid);

        // inflate the header for the feed type
        switch (feedType) {
            case INS_IMAGE: {
                // Only the image header adds a title menu view.
                titleLayout.addMenuView();
                insImageStub.inflate();
                insImage = (LowMemImageView)findViewById(R.id.img_ins);
                {
                    ViewGroup.LayoutParams layoutParams = insImage.getLayoutParams();
                    // The image is sized as a square whose side is BloodEyeApplication.cachedTime.
                    // The video box, the replay cover and the short video cover use the same
                    // square.
                    layoutParams.width = (int)BloodEyeApplication.cachedTime;
                    layoutParams.height = (int)BloodEyeApplication.cachedTime;
                    insImage.setLayoutParams(layoutParams);
                }
                insDescText = (TextView)findViewById(R.id.txt_ins_desc);
                insImgAnimation = (ImageView)findViewById(R.id.ins_img_animation);
                deleteButton.setVisibility(View.VISIBLE);
            } break;
            case INS_VIDEO: {
                insVideoStub.inflate();
                insVideoLayout = (ViewGroup)findViewById(R.id.layout_ins_video);
                {
                    ViewGroup.LayoutParams layoutParams = insVideoLayout.getLayoutParams();
                    layoutParams.width = (int)BloodEyeApplication.cachedTime;
                    layoutParams.height = (int)BloodEyeApplication.cachedTime;
                    insVideoLayout.setLayoutParams(layoutParams);
                }
                insVideoView = (VideoView)findViewById(R.id.view_ins_video);
                insVideoCover = (LowMemImageView)findViewById(R.id.img_ins_video_cover);
                videoLoadProgress = (ProgressBar)findViewById(R.id.progress_video_load);
                insVideoDescText = (TextView)findViewById(R.id.txt_ins_desc);
                // The share button is hidden for INS_VIDEO, which matches the empty INS_VIDEO
                // branch in onInputRequested.
                bottomLayout.setShareBtnShow(false);
                insImgAnimation = (ImageView)findViewById(R.id.ins_img_animation);
                deleteButton.setVisibility(View.VISIBLE);
            } break;
            case REPLAY: {
                replayStub.inflate();
                replayLayout = (ViewGroup)findViewById(R.id.layout_replay);
                onlineStatusText = (LiveFlashTextView)findViewById(R.id.img_status_online);
                // Starts the online status label without flashing.
                onlineStatusText.setFlashed(false);
                replayCoverImage = (LowMemImageView)findViewById(R.id.img_replay_cover);
                {
                    ViewGroup.LayoutParams layoutParams = replayCoverImage.getLayoutParams();
                    layoutParams.width = (int)BloodEyeApplication.cachedTime;
                    layoutParams.height = (int)BloodEyeApplication.cachedTime;
                    replayCoverImage.setLayoutParams(layoutParams);
                }
                replayNumText = (TextView)findViewById(R.id.txt_replay_num);
                replayDescText = (TextView)findViewById(R.id.txt_replay_desc);
                insImgAnimation = (ImageView)findViewById(R.id.ins_img_animation);
                // Replay and short video headers hide the delete/report button. The image and
                // video headers show it, subject to the rule below.
                deleteButton.setVisibility(View.GONE);
            } break;
            case SHORT_VIDEO: {
                shortVideoStub.inflate();
                shortVideoLayout = (ViewGroup)findViewById(R.id.layout_short_vid);
                shortVideoCover = (LowMemImageView)findViewById(R.id.img_short_vid_cover);
                {
                    ViewGroup.LayoutParams layoutParams = shortVideoCover.getLayoutParams();
                    layoutParams.width = (int)BloodEyeApplication.cachedTime;
                    layoutParams.height = (int)BloodEyeApplication.cachedTime;
                    shortVideoCover.setLayoutParams(layoutParams);
                }
                shortVideoDescText = (TextView)findViewById(R.id.txt_short_vid_desc);
                insImgAnimation = (ImageView)findViewById(R.id.ins_img_animation);
                deleteButton.setVisibility(View.GONE);
            } break;
        }

        // A passed-in INS_IMAGE feed owned by someone else shows the button while
        // InsReportSwitcher is enabled. Otherwise an empty or null feedHomeType hides it,
        // overriding the per-type choice; for example, an owner's INS_VIDEO opened through start()
        // gets no button.
        if (feedType == FeedBO.FeedType.INS_IMAGE && feed!=null && !feed.isOwner() && InsReportSwitcher.enabled) { // 菜单出现在 INS_IMAGE 类型下
            deleteButton.setVisibility(View.VISIBLE);
        } else if (StringUtil.isEmpty(feedHomeType)) {
            deleteButton.setVisibility(View.GONE);
        }

        if (feed != null) {
            // bind data
            feed.likes = null;
            feed.comments = null;
            bindFeed(feed);
        }
        else if (ensureNetwork()) {
            // load remote data
            FeedPresenter.getInstance().loadFeedInfo(userId, resourceId, feedId,
                    feedType.label, new DynamicDetailActivityFeedDetailCallback(this));
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();

        // Only the video header has insVideoView. Showing the cover and spinner first hides the
        // frame while seeking. The seek-complete listener set in onPrepared then restarts playback
        // and hides both 320 ms later.
        if (insVideoView!=null) {
            insVideoCover.setVisibility(View.VISIBLE);
            videoLoadProgress.setVisibility(View.VISIBLE);
            insVideoView.seekTo(videoSeekPosition);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Paired with the unregister in onPause, so ShareEvent posts reach onEventMainThread only
        // while the page is in the foreground.
        EventBus.getDefault().register(this);
    }


    @Override
    public void onPause() {
        super.onPause();
        EventBus.getDefault().unregister(this);
        if (insVideoView!=null) {
            insVideoView.pause();
            // The position is read after pause(), so onRestart seeks to the exact frame where
            // playback stopped.
            videoSeekPosition = insVideoView.getCurrentPosition();
        }
        // Resets the bottom input state to 0 whenever the page leaves the foreground.
        bottomLayout.setInputState(0);
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        // Dismissed before super.onDestroy so that the dialog window closes with the activity.
        if(deleteDialog!=null){
            deleteDialog.dismiss();
            deleteDialog = null;
        }
        super.onDestroy();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Removes the entry stored under BaseActivity's fragments tag from the saved bundle, so
        // that state is not handed back on recreation.
        final String tag = getFragmentsTag();
        if (!TextUtils.isEmpty(tag)) {
            outState.remove(tag);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards the result only while the share dialog exists, because the share flow is what
        // started the other activity.
        if(shareFragment!=null && shareFragment.getDialog()!=null){
            shareFragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * 页面跳转时 传值
     */
    @Override
    public final boolean loadPageFrom() {
        // Supports two launch forms. "param_feed" carries a whole FeedBO, and its type and ids are
        // copied out of it. Without it, the type comes from an ordinal and the ids come from
        // separate string extras.
        Intent intent = getIntent();
        if (intent != null) {
            feed = intent.getParcelableExtra("param_feed");
            clickType = intent.getIntExtra("param_click_type", 3);
            feedHomeType = intent.getStringExtra("param_feed_home_type");
            if (feed != null) {
                feedType = feed.type;
                feedId = feed.feedId;
                userId = feed.userId;
                resourceId = feed.replayVid;
            } else {
                // The ordinal indexes FeedType.values(), so it must be the value startById wrote
                // with type.ordinal(). When the extra is missing, it falls back to the first
                // constant.
                feedType = FeedBO.FeedType.values()[
                        intent.getIntExtra("param_resource_type", 0)];
                feedId = intent.getStringExtra("param_feed_id");
                userId = intent.getStringExtra("param_user_id");
                resourceId = intent.getStringExtra("param_resource_id");
            }
            forResultOnDelete = intent.getBooleanExtra("for_result_on_delete", false);
        }
        return super.loadPageFrom();
    }


    /**
     * Reports the entry by clickType: 3 reports 0, 2 reports 2, and 1 or 0 report 1, while any
     * other value reports nothing. The last argument is 1 for INS_IMAGE and 2 for every other
     * type.
     */
    private void bindFeed(final FeedBO feedBo) {
        //页面来自入口
        if(clickType == 3){
            DynamicUtil.reportProfileInsClick(feedBo.feedId, 0, feedBo.type== FeedBO.FeedType.INS_IMAGE?1:2);
        }else if(clickType == 2){
            DynamicUtil.reportProfileInsClick(feedBo.feedId, 2, feedBo.type== FeedBO.FeedType.INS_IMAGE?1:2);
        }else if(clickType == 1 || clickType == 0){
            DynamicUtil.reportProfileInsClick(feedBo.feedId, 1, feedBo.type== FeedBO.FeedType.INS_IMAGE?1:2);
        }

        userInfoLayout.setVisibility(View.VISIBLE);
        avatarImage.loadImage(feedBo.userFace, R.drawable.default_icon);
        // The verified badge type is taken from commentCount.
        avatarImage.setVirefiedType(feedBo.commentCount);
        nameText.setText(feedBo.userName);
        // 性别
        if (TextUtils.equals("1", feedBo.viewCount + "")) {
            genderImage.setVisibility(View.VISIBLE);
            genderImage.setImageResource(com.cmcm.infoc.R.drawable.ic_dialog_male);
        }
        else if (TextUtils.equals("0", feedBo.viewCount + "")) {
            genderImage.setVisibility(View.VISIBLE);
            genderImage.setImageResource(com.cmcm.infoc.R.drawable.ic_dialog_female);
        }
        else {
            genderImage.setVisibility(View.GONE);
        }
        // 显示等级
        if (feedBo.shareCount > 0 && feedBo.shareCount <= 150) {
            levelImage.setImageBitmap(UserUtils.getLevelBitmap(feedBo.shareCount));
            levelImage.setVisibility(View.VISIBLE);
        }
        else {
            levelImage.setVisibility(View.GONE);
        }
        // time
        final String time = TimeUtil.formatTimeAgo(feedBo.addTime);
        timeText.setText(time);
        // 浏览次数
        browseCountText.setText(feedBo.updateTime + "");

        // Branches on the feedType field rather than feedBo.type, so it always matches the header
        // stub that onCreate inflated.
        switch (feedType) {
            case INS_IMAGE: {
                if (TextUtils.isEmpty(feedBo.title)) {
                    insDescText.setVisibility(View.GONE);
                }
                else {
                    insDescText.setVisibility(View.VISIBLE);
                    insDescText.setText(feedBo.title);
                }
                insImage.loadImage(feedBo.videoUrl, R.drawable.bg_feed_item);
                // Every header type builds a detector over the feed field. A double tap likes the
                // post and plays the heart animation only when it is not yet liked, so a second
                // double tap does not unlike it.
                final GestureDetector gestureDetector = new GestureDetector(DynamicDetailActivity.this,
                        new CustomSimpleOnGestureListener(feed,
                                new CustomSimpleOnGestureListener.EventCalllBack() {
                                    @Override
                                    public final boolean onDoubleTap(final FeedBO feedBo) {
                                        if (!feedBo.liked) {
                                            commentLikeFragment.toggleLike(false);
                                            showAnimation();
                                        }
                                        return false;
                                    }

                                    @Override
                                    public final boolean onSingleTap(final FeedBO feedBo) {
                                        return true;
                                    }
                                }));
                // Returning true consumes every event, so the detector sees the full down/up
                // sequence that it needs to recognise taps.
                insImage.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        gestureDetector.onTouchEvent(event);
                        return true;
                    }
                });
            }
            break;
            case INS_VIDEO: {
                if (TextUtils.isEmpty(feedBo.title)) {
                    insVideoDescText.setVisibility(View.GONE);
                }
                else {
                    insVideoDescText.setVisibility(View.VISIBLE);
                    insVideoDescText.setText(feedBo.title);
                }
                insVideoCover.loadImage(feedBo.videoUrl, R.drawable.bg_feed_item);
                final GestureDetector gestureDetector = new GestureDetector(DynamicDetailActivity.this,
                        new CustomSimpleOnGestureListener(feed,
                                new CustomSimpleOnGestureListener.EventCalllBack() {
                                    @Override
                                    public final boolean onDoubleTap(final FeedBO feedBo) {
                                        if (!feedBo.liked) {
                                            commentLikeFragment.toggleLike(false);
                                            showAnimation();
                                        }
                                        return false;
                                    }

                                    @Override
                                    public final boolean onSingleTap(final FeedBO feedBo) {
                                        return true;
                                    }
                                }));
                insVideoView.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        gestureDetector.onTouchEvent(event);
                        return true;
                    }
                });
                // The controller is attached but kept GONE, so the video plays with no visible
                // controls.
                mediaController = new MediaController(DynamicDetailActivity.this);
                mediaController.setMediaPlayer(insVideoView);
                mediaController.setVisibility(View.GONE);
                insVideoView.setMediaController(mediaController);
                // Loops the video by restarting it each time it completes.
                insVideoView.setOnCompletionListener(new VideoCompletionListener());
                insVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(MediaPlayer mp) {
                        // This seek listener exists only after preparation. onRestart's seekTo
                        // relies on it to start playback again and hide the cover.
                        mp.setOnSeekCompleteListener(new MediaPlayer.OnSeekCompleteListener() {
                            @Override
                            public void onSeekComplete(MediaPlayer arg0) {
                                insVideoView.start();
                                insVideoView.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        // The delayed runnable can fire after the page closes, so
                                        // it returns early instead of touching the views.
                                        if(isFinishing() || isDestroyed()){
                                            return;
                                        }
                                        insVideoCover.setVisibility(View.GONE);
                                        videoLoadProgress.setVisibility(View.GONE);
                                    }
                                }, 320);
                            }
                        });

                        //固定视频宽高
                        insVideoView.post(new Runnable() {
                            @Override
                            public void run() {
                                insVideoView.requestLayout();
                            }
                        });
                        // After 160 ms it reads the measured size and scales the view to cover the
                        // square while keeping the aspect ratio. With a side of 1080, a portrait
                        // size of 720x1280 becomes 1080x1920, and a landscape size of 1280x720
                        // becomes 1920x1080. A zero size skips the change.
                        insVideoView.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                final float videoWidth = insVideoView.getMeasuredWidth();
                                final float videoHeight = insVideoView.getMeasuredHeight();
                                if(videoWidth==0 || videoHeight==0){
                                    return;
                                }
                                ViewGroup.LayoutParams layoutParams = insVideoView.getLayoutParams();
                                if (videoWidth < videoHeight) {
                                    layoutParams.width = (int)BloodEyeApplication.cachedTime;
                                    layoutParams.height = (int)(BloodEyeApplication.cachedTime * (videoHeight / videoWidth));
                                } else {
                                    layoutParams.height = (int)BloodEyeApplication.cachedTime;
                                    layoutParams.width = (int)(BloodEyeApplication.cachedTime * (videoWidth / videoHeight));
                                }
                                insVideoView.setLayoutParams(layoutParams);
                                insVideoView.requestLayout();
                            }
                        }, 160);
                        // Hides the cover and spinner 320 ms after preparation, which gives the
                        // first frame time to draw.
                        insVideoView.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if(isFinishing() || isDestroyed()){
                                    return;
                                }
                                insVideoCover.setVisibility(View.GONE);
                                videoLoadProgress.setVisibility(View.GONE);
                            }
                        }, 320);
                    }
                });
                // Preparation is asynchronous. The onPrepared listener above runs after start()
                // has been requested.
                insVideoView.setVideoURI(Uri.parse(feedBo.videoSource));
                insVideoView.requestFocus();
                insVideoView.start();
            }
            break;
            case REPLAY: {
                if (TextUtils.isEmpty(feedBo.title)) {
                    replayDescText.setVisibility(View.GONE);
                }
                else {
                    replayDescText.setVisibility(View.VISIBLE);
                    replayDescText.setText(feedBo.title);
                }
                // The replay count label shows playCount.
                replayNumText.setText(feedBo.playCount + "");
                replayCoverImage.loadImage(feedBo.videoUrl, R.drawable.bg_feed_item);
                final GestureDetector gestureDetector = new GestureDetector(DynamicDetailActivity.this,
                        new CustomSimpleOnGestureListener(feed,
                                new CustomSimpleOnGestureListener.EventCalllBack() {
                                    @Override
                                    public final boolean onSingleTap(final FeedBO feedBo) {
                                        // A single tap on the replay cover opens
                                        // CMVideoPlayerActivity for the feed's vid, with
                                        // "extra_dynamic_comment_like" set to 0.
                                        VideoDataInfo data = FeedBO.fillVideoInfo(null, feed);
                                        Intent intent = new Intent();
                                        intent.putExtra("extra_dynamic_comment_like", 0);
                                        CMVideoPlayerFragment.putPlayerExtras(intent, data.vid, 19, false);
                                        intent.setClass(DynamicDetailActivity.this, CMVideoPlayerActivity.class);
                                        startActivity(intent);
                                        return true;
                                    }

                                    @Override
                                    public final boolean onDoubleTap(final FeedBO feedBo) {
                                        if (!feedBo.liked) {
                                            commentLikeFragment.toggleLike(false);
                                            showAnimation();
                                        }
                                        return false;
                                    }
                                }));
                replayCoverImage.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        gestureDetector.onTouchEvent(event);
                        return true;
                    }
                });
            }
            break;
            case SHORT_VIDEO: {
                if (TextUtils.isEmpty(feedBo.title)) {
                    shortVideoDescText.setVisibility(View.GONE);
                }
                else {
                    shortVideoDescText.setVisibility(View.VISIBLE);
                    String desc = "";
                    if (!TextUtils.isEmpty(feedBo.title)) {
                        // Flattens line breaks so the description stays on one line; for example,
                        // "a\nb" becomes "a b".
                        desc = feedBo.title.replaceAll("\n", " ");
                    }
                    shortVideoDescText.setText(desc);
                }
                shortVideoCover.loadImage(feedBo.videoUrl, R.drawable.bg_feed_item);
                final GestureDetector gestureDetector = new GestureDetector(DynamicDetailActivity.this,
                        new CustomSimpleOnGestureListener(feed, new CustomSimpleOnGestureListener.EventCalllBack() {
                            @Override
                            public final boolean onDoubleTap(final FeedBO feedBo) {
                                if (!feedBo.liked) {
                                    commentLikeFragment.toggleLike(false);
                                    showAnimation();
                                }
                                return false;
                            }

                            @Override
                            public final boolean onSingleTap(final FeedBO feedBo) {
                                VideoDataInfo data = FeedBO.fillVideoInfo(null, feed);
                                Intent intent = new Intent();
                                intent.putExtra("extra_dynamic_comment_like", 0);
                                // A single tap opens the short video player. The current cover is
                                // passed in as a bitmap.
                                CMVideoPlayerFragment.launch(
                                        DynamicDetailActivity.this, intent, data, null,
                                        ImageUtils.toBitmap(shortVideoCover), 19, "19", -1, null, null, (byte) 0, (byte) 0);
                                return true;
                            }
                        }));
                shortVideoCover.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        gestureDetector.onTouchEvent(event);
                        return true;
                    }
                });
            }
            break;
        }

        // The tab counters take sortTime as the comment number and expireTime as the like number.
        pinnedTabs.setCommentNum(feedBo.sortTime);
        pinnedTabs.setLikeNum(feedBo.expireTime);

        // Selecting a pinned tab mirrors the choice onto the fragment's tabLayout, once that tab
        // layout exists.
        pinnedTabs.setCallback(new PinnedView.Callback() {
            @Override
            public void onTabSelected(int position) {
                PinnedView top = commentLikeFragment.tabLayout;
                if(top!=null){
                    top.selectTab(position);
                }
            }
        });


        // add the comment/like fragment
        FragmentTransaction transaction =
                getSupportFragmentManager().beginTransaction();
        // Each bind adds a new CommentLikeFragment. detailCallback and the bottom layout are set
        // before the transaction, so the fragment has them when it attaches.
        commentLikeFragment = CommentLikeFragment.newInstance(feedBo, 1, this.clickType);
        commentLikeFragment.detailCallback = detailCallback;
        commentLikeFragment.setBottomLayout(bottomLayout);
        transaction.add(R.id.layout_comment_like, commentLikeFragment);
        // commitAllowingStateLoss avoids an IllegalStateException when the bind happens after
        // onSaveInstanceState, which can occur when a remote load finishes while the page is in
        // the background.
        transaction.commitAllowingStateLoss();
    }

    /**
     * Runs a 900 ms pulse on the shared heart image. It grows and fades in from 0 to 200 ms,
     * bounces back between 200 and 500 ms, and fades out between 500 and 900 ms.
     */
    private void showAnimation() {
        insImgAnimation.setVisibility(View.VISIBLE);
        AnimationSet animationSet = new AnimationSet(false);
        //1.0到1.4倍放大，200毫秒完成
        ScaleAnimation scaleAnimation1 = new ScaleAnimation(1.0f, 1.4f, 1.0f, 1.4f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        scaleAnimation1.setDuration(200);
        //透明度从0到1，200毫秒完成
        AlphaAnimation alphaAnimation1 = new AlphaAnimation(0f, 1f);
        alphaAnimation1.setDuration(200);
        //1.4倍放大到1.0倍缩小，100毫秒完成，开始延时为200毫秒
        ScaleAnimation scaleAnimation2 = new ScaleAnimation(1.4f, 1.0f, 1.4f, 1.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        scaleAnimation2.setDuration(100);
        scaleAnimation2.setStartOffset(200);
        //1.0倍放大到1.1倍缩小，100毫秒完成，开始延时为300毫秒
        ScaleAnimation scaleAnimation3 = new ScaleAnimation(1f, 1.1f, 1f, 1.1f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        scaleAnimation3.setDuration(100);
        scaleAnimation3.setStartOffset(300);
        //1.1倍放大到1.0倍缩小，100毫秒完成，开始延时为400毫秒
        ScaleAnimation scaleAnimation4 = new ScaleAnimation(1.1f, 1f, 1.1f, 1f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        scaleAnimation4.setDuration(100);
        scaleAnimation4.setStartOffset(400);
        //透明度从1到0，400毫秒完成，开始延时为500毫秒
        AlphaAnimation alphaAnimation2 = new AlphaAnimation(1f, 0f);
        alphaAnimation2.setDuration(400);
        alphaAnimation2.setStartOffset(500);
        //添加动画
        animationSet.addAnimation(scaleAnimation1);
        animationSet.addAnimation(alphaAnimation1);
        animationSet.addAnimation(scaleAnimation2);
        animationSet.addAnimation(scaleAnimation3);
        animationSet.addAnimation(scaleAnimation4);
        animationSet.addAnimation(alphaAnimation2);
        //开始动画
        insImgAnimation.startAnimation(animationSet);
        // The listener is attached just after startAnimation. The animation only begins on the
        // next drawn frame, so the listener still receives its callbacks.
        animationSet.setAnimationListener(new DynamicDetailActivityHideImageAnimationListener(this, insImgAnimation));
    }

    /**
     * 播放结束后重播
     */
    final class VideoCompletionListener implements MediaPlayer.OnCompletionListener {
        /**
         * Calling start() on the completed VideoView plays it again from the beginning, so the
         * video never stops on its own.
         */
        @Override
        public void onCompletion(MediaPlayer mp) {
            insVideoView.start();
        }
    }

    /**
     * 打开页面入口
     */
    public static void start(Context context, FeedBO feedBo, int clickType) {
        // A null context is ignored. A context that is not an Activity needs
        // FLAG_ACTIVITY_NEW_TASK to start an activity.
        if (context == null) {
            return;
        }

        Intent intent = new Intent(context, DynamicDetailActivity.class);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        intent.putExtra("param_feed", feedBo);
        intent.putExtra("param_click_type", clickType);
        context.startActivity(intent);
    }

    /**
     * Fixes clickType at 3 and requests a result on delete. Only a MyMomentActivity context uses
     * request code 102; any other context starts the page normally and receives no result.
     */
    public static void startForResult(Context context, FeedBO feedBo, String feedHomeType) {
        if (context == null) {
            return;
        }

        Intent intent = new Intent(context, DynamicDetailActivity.class);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }

        intent.putExtra("param_feed", feedBo);
        intent.putExtra("param_click_type", 3);
        intent.putExtra("param_feed_home_type", feedHomeType);
        intent.putExtra("for_result_on_delete", true); // 结果 ture 删除操作
        if (context instanceof MyMomentActivity) {
            ((MyMomentActivity) context).startActivityForResult(intent, 102);
        } else {
            context.startActivity(intent);
        }
    }

    /**
     * Opens the page without a FeedBO, so onCreate loads the post remotely. The type is sent as
     * its ordinal, which loadPageFrom reads back.
     */
    public static void startById(Context context,
                                 String feedId, String userId, String relativeId, FeedBO.FeedType type) {
        if (context == null) {
            return;
        }

        Intent intent = new Intent(context, DynamicDetailActivity.class);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }

        intent.putExtra("param_feed_id", feedId);
        intent.putExtra("param_user_id", userId);
        intent.putExtra("param_resource_id", relativeId);
        intent.putExtra("param_resource_type", type.ordinal());
        context.startActivity(intent);
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // Tapping the author area reports action 1 and opens the author's profile. Nothing
            // happens when the page was opened by id.
            case R.id.layout_user_info:{
                if(feed!=null){
                    //点击头像上的用户名 上报 Analytics Moment
                    DynamicUtil.reportMomentsClick(feed.feedId, 1);
                    AnchorAct.startWithVideo(this, feed.userId, null,9, true);
                }
            } break;

            case R.id.img_del: {
                if (feed != null) {
                    //如果是自己的moment,显示删除；如果不是自己的，只显示举报
                    if(feed.isOwner()){
                        deleteDialog = DeleteDialog.createDialog(this, feed, new AsyncActionCallback() {
                            @Override
                            public final void onResult(final int error_code, Object object) {
                                mainHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (error_code == 1) {
                                            // Drops the feed from the cached home list under
                                            // feedHomeType plus "", then finishes. Any other code
                                            // shows the failure toast and keeps the page open.
                                            HomePageDataMgr.getInstance().removeFeedById(feedHomeType + "", feed.feedId);
                                            if (forResultOnDelete) {
                                                Intent i = new Intent();
                                                i.putExtra("delect_last_data", true);
                                                setResult(RESULT_OK, i);
                                            }
                                            finish();
                                        } else {
                                            ToastUtils.showResId(DynamicDetailActivity.this, R.string.cash_failure, 0);
                                        }
                                    }
                                });
                            }
                        });
                        deleteDialog.show();
                    }else {
                        // For non-owners on an image post, the button only hides itself, and
                        // INVISIBLE keeps its layout space. Other types open the report flow
                        // through onClose.
                        if (feedType == FeedBO.FeedType.INS_IMAGE) {
                            view.setVisibility(View.INVISIBLE);
                        } else {
                            onClose();
                        }
                    }
                }
            } break;

            default: {
                // nothing to do
            } break;
        }
    }

    /**
     * Shows the SDK callback dialog. Only result 1 goes on to open a ReportDialog with the
     * REASON_SUICIDE reason. A null dialog is simply not shown.
     */
    final void onClose() {
        Dialog dialog = null;
            dialog = DialogUtils.showSdkCallbackDialog(this,
                    new AsyncActionCallback() {
                        @Override
                        public final void onResult(final int i, final Object obj) {
                            if (i == 1) {

                                ReportDialog.newInstance(DynamicDetailActivity.this,
                                        DialogSdkUtil.REASON_SUICIDE, false,
                                        new DynamicDetailActivityReportResultCallback(DynamicDetailActivity.this)).show();
                            }
                        }
                    });
        if (dialog!=null) {
            dialog.show();
        }
    }

    /**
     * Keeps the two tab strips in step. When the pinned strip appears it copies the fragment's
     * index after a post, once it is laid out. When it hides, the fragment copies the pinned
     * index.
     */
    @Override
    public final void onPinnedVisibilityChanged(boolean show) {
        PinnedView tabLayout = commentLikeFragment.tabLayout;
        if (tabLayout == null) {
            return;
        }
        if(show) {
            pinnedTabs.post(new Runnable() {
                @Override
                public final void run() {
                    final int index = (tabLayout.getCurrentIndex() == 0) ? tabLayout.getCurrentIndex() : tabLayout.getCurrentIndex();
                    pinnedTabs.selectTab(tabLayout.getCurrentIndex());
                }
            });
        } else {
            final int index = (tabLayout.getCurrentIndex() == 0) ? tabLayout.getCurrentIndex() : tabLayout.getCurrentIndex();
            tabLayout.selectTab(pinnedTabs.getCurrentIndex());
        }
    }

    /**
     * 通过eventBus 回调 来展示分享弹窗
     */
    public void onEventMainThread(ShareEvent event) {
        // Ignores the event while the share dialog is already added. The fragment is created once
        // and then reused, with its fields overwritten by each event.
        if (shareFragment != null && shareFragment.isAdded()) {
            return;
        } else {
            if (shareFragment == null) {
                shareFragment = ShareDialogFragment.newInstance(
                        518, null, 26, 0);
            }
        }
        shareFragment.shareTypes = event.shareFrom;
        switch (event.shareMode) {
            // Mode 1 is an image share. It wraps shareText as the capture image in a VideoDataInfo
            // with an empty id, adds the app's share URL string, and uses source type 522 with
            // shareMode 1.
            case 1: {//Share Image
                shareFragment.sourceType = 522;
                shareFragment.shareMode = 1;
                VideoDataInfo mVideoDataInfo = new VideoDataInfo("");
                mVideoDataInfo.infoProxy.access_videocapture(event.shareText, 2);
                mVideoDataInfo.infoProxy.access_shareurl(getString(R.string.calvatra_url), 2);
                mVideoDataInfo.refreshFromProxy();
                shareFragment.videoInfo = mVideoDataInfo;
                shareFragment.show(getSupportFragmentManager(), "ShareDialog");
            }
            break;
            // Modes 2 and 3 pass the event's video info through with shareMode 0. Only the source
            // type differs: 518 for a replay and 525 for a short video.
            case 2: {// Replay视频
                shareFragment.sourceType = 518;
                shareFragment.shareMode = 0;
                shareFragment.videoInfo = event.videoInfo;
                shareFragment.show(getSupportFragmentManager(), "ShareDialog");
            }
            break;
            case 3: {// 短视频
                shareFragment.sourceType = 525;
                shareFragment.shareMode = 0;
                shareFragment.videoInfo = event.videoInfo;
                shareFragment.show(getSupportFragmentManager(), "ShareDialog");
            }
            break;
            default:
                break;
        }
    }

    /**
     * Uses the application context, so the toast can be shown without an activity instance.
     */
    static void showToast(int resId) {
        ToastUtils.showResId(ApplicationDelegate.getContext(), resId, Toast.LENGTH_SHORT);
    }

    /**
     * Drives the share progress dialog. false dismisses it if it is showing, and true creates it
     * when needed and shows it.
     */
    @Override
    public final void showProcessing(boolean isShow) {
        if (!isShow) {
            if (shortDownLoadDialog != null && shortDownLoadDialog.isShowing()) {
                shortDownLoadDialog.dismiss();
            }
            return;
        }
        if (shortDownLoadDialog == null) {
            shortDownLoadDialog = new ShortDownLoadDialog(this);
            shortDownLoadDialog.callback = new ShortDownLoadDialog.Callback() {
                @Override
                public void onCloseClick() {
                    // Closing cancels the watermark step in the share fragment, resets the
                    // progress and drops the dialog, so a later call builds a new one.
                    if (shareFragment != null) {
                        shareFragment.cancelWatermark();
                    }
                    shortDownLoadDialog.setProgress(0);
                    shortDownLoadDialog.dismiss();
                    shortDownLoadDialog = null;
                }
            };
            shortDownLoadDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    // Clearing the field on any dismiss keeps updateProgress from writing to a
                    // dialog that has closed.
                    shortDownLoadDialog = null;
                }
            });
        }
        shortDownLoadDialog.show();
    }

    @Override
    public final void updateProgress(int progress) {
        // Progress updates are dropped while no dialog is showing.
        if (shortDownLoadDialog != null && shortDownLoadDialog.isShowing()) {
            shortDownLoadDialog.setProgress(progress);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Request code 2 belongs to the share flow, so its grant results are forwarded to the
        // share fragment when one exists.
        switch (requestCode) {
            case 2://分享权限
                if (shareFragment != null) {
                    shareFragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
                }
                break;

        }
    }
}
