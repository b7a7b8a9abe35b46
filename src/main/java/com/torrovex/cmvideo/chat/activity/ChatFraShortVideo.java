/*
 * Runs the short-video page of the player: it builds on ChatFraCommon with a layer fed by one feed
 * request, a seek bar driven by a timer, report and share dialogs, a gift panel, a gift rank
 * overlay and play traces. After the view is built, initDataViews asks the feed presenter for the
 * video, and feedCallback stores feedData, fills videoInfo from it, rebuilds the views, styles the
 * title tags and creates the comment fragment and the gift manager. A Timer posts to uiHandler to
 * copy the player position into the seek bar; setBarsVisible, the seek bar callbacks,
 * onPositionUpdated and onDestroy start and stop it. startTime, flags inherited from the base and
 * the CMVideoPlayerActivity host are shared by reportPlayStats and reportVideoAction when they
 * build their trace records.
 */
package com.torrovex.cmvideo.chat.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.text.style.ScaleXSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.cm.common.common.AsyncActionCallback;
import com.cm.common.http.HttpManager;
import com.cm.common.runtime.ApplicationDelegate;
import com.cm.common.util.NetworkUtil;
import com.cm.common.util.StringUtil;
import com.cm.common.util.ToastUtils;
import com.cm.kinfoc.BaseTracer;
import com.cm.kinfoc.BaseTracerImpl;
import com.cm.util.PostALGDataUtil;
import com.cmcm.cmlive.activity.CMVideoPlayerFragment;
import com.cmcm.cmlive.activity.NetVideoStatUtils;
import com.cmcm.cmlive.activity.VideoEndInfo;
import com.cmcm.cmlive.activity.dialog.ShortDownLoadDialog;
import com.cmcm.cmlive.activity.fragment.CMVideoPlayerActivity;
import com.cmcm.debug.DebugInfoGen;
import com.cmcm.dynamic.presenter.LikePresenter;
import com.cmcm.dynamic.presenter.ShortVideoReporter;
import com.cmcm.dynamic.presenter.bo.FeedBO;
import com.cmcm.dynamic.presenter.util.DynamicUtil;
import com.cmcm.dynamic.presenter.util.InsReportSwitcher;
import com.cmcm.dynamic.presenter.util.TimeUtil;
import com.cmcm.dynamic.view.dialog.DeleteDialog;
import com.cmcm.dynamic.view.fragment.ShortVideoCommentFragment;
import com.cmcm.dynamic.view.fragment.ShortVideoGiftRankFragment;
import com.cmcm.dynamic.view.widget.ViewUtils;
import com.cmcm.homepage.presenter.HomePageDataMgr;
import com.cmcm.homepage.presenter.bo.CardDataBO;
import com.cmcm.homepage.view.card.CommentLinearLayout;
import com.cmcm.kewlplayer.KewlPlayerVideoHolder;
import com.cmcm.kewlplayer.KewlPlayerVideoPlayStats;
import com.cmcm.kewlplayer.KewlPlayerVideoSeekBar;
import com.cmcm.letter.message.rong.LetterSysMsgContent;
import com.cmcm.live.utils.Commons;
import com.cmcm.live.utils.UriUtils;
import com.cmcm.shortvideo.gift.ShortGiftViewManager;
import com.cmcm.shortvideo.gift.ShortGiftWorkManager;
import com.cmcm.shortvideo.gift.ShortGiftWorkManagerGiftListCallback;
import com.cmcm.shortvideo.presenter.ShortVidReporter;
import com.cmcm.user.VideoTagActivity;
import com.cmcm.user.account.AccountInfo;
import com.cmcm.user.account.AccountManager;
import com.cmcm.user.dialog.DialogSdkUtil;
import com.cmcm.user.dialog.DialogUtils;
import com.cmcm.user.dialog.LevelUpDialogsManager;
import com.cmcm.user.dialog.ReportDialog;
import com.cmcm.user.view.RoundImageView;
import com.cmcm.util.CMSVideoShotUploader;
import com.cmcm.util.CloudConfigDefine;
import com.cmcm.util.TagMatcher;
import com.cmcm.util.UserUtils;
import com.cmcm.view.FrescoImageWarpper;
import com.cmcm.view.LowMemImageView;
import com.cmcm.view.PressAlphaImageView;
import com.torrovex.cmvideo.chat.gift_v2.QueryAreaGiftListMessageV2;
import com.torrovex.cmvideo.chat.leaderboard.LeaderBoardRankView;
import com.torrovex.cmvideo.chat.msgcontent.ChargePrizeMsgContent;
import com.torrovex.cmvideo.chat.msgcontent.SittingRewardMsgContent;
import com.torrovex.cmvideo.chat.util.CustomToast;
import com.live.royal.R;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import util.VideoTagManager;

/**
 * Short-video page over the player held by the base class and the parent CMVideoPlayerFragment.
 * Its views stay empty until feedCallback has a feed, and most methods return early while
 * videoInfo or feedData is still null.
 */
public class ChatFraShortVideo extends ChatFraCommon {

    /**
     * Group of comment, like and share buttons. It is hidden while the comment panel or the gift
     * rank is open and shown again when they close.
     */
    LinearLayout commentLikeShareGroup;

    /**
     * GONE once initViews2 runs. feedCallback and updateReportButton decide later whether it is
     * shown.
     */
    PressAlphaImageView reportButton;

    /**
     * Bottom button group. setShareIconVisible hides it while the share icon shows, and
     * setControlsVisible hides it while the gift rank is open.
     */
    private View bottomBtnGroup;

    private CommentLinearLayout commentLayout;

    /**
     * Created only after a feed loads while the cloud gift switch is 1, so every use checks it for
     * null. onDestroy clears its lists and sets it to null.
     */
    ShortGiftViewManager giftViewManager;

    /**
     * Created lazily by showGiftRank. handleMotionEvent removes it and sets it to null when a
     * touch closes the rank.
     */
    ShortVideoGiftRankFragment giftRankFragment;

    /**
     * Both views are found again in initViews2. The tag view only carries text for
     * VideoTagActivity, and the title view shows the styled, clickable title.
     */
    TextView tagTextView = null;
    TextView titleTextView = null;
    /**
     * Shown only when the feed reports isHidden.
     */
    private TextView featureTextView = null;
    /**
     * Found in initViews2. onClick has a branch for its id.
     */
    private ImageView giftIcon = null;
    /**
     * Set when an Ins video may be reported; selects the reason list of the report dialog.
     */
    private boolean isInsVideo = false;


    /**
     * tagMatcher is made on the first feed with a title. tags holds the topic matches of that
     * title, and buildTagNames reads them for both traces.
     */
    TagMatcher tagMatcher;
    ArrayList<TagMatcher.Tag> tags;

    /**
     * Copied from the host's replayCount just before reportPlayStats traces it.
     */
    private int swipeCount = 0;
    /**
     * Container of the gift rank fragment. handleMotionEvent treats it as open while it is
     * VISIBLE.
     */
    public FrameLayout giftRankParent;
    /**
     * Copied from the host's lastVideoId, which syncVideoData sets to the feed's replayVid, so the
     * play trace normally carries the current video id.
     */
    public String videoId = "";

    /**
     * Start of the current play span in milliseconds. Null means no span is open, so
     * reportPlayStats sends nothing until onViewCreated or a resume in setBarsVisible sets it
     * again.
     */
    private Long startTime;

    /**
     * Set together by startProgressTimer and cleared together by stopProgressTimer.
     * onPositionUpdated starts a timer only when both are null.
     */
    private Timer progressTimer;
    private TimerTask progressTask;
    /**
     * Last seek-bar value the progress task accepted. The task never shows a value below it, and a
     * drag or a reset moves it.
     */
    private int lastProgress;

    /**
     * Kept so that onDestroy can dismiss a delete dialog still on screen when the fragment goes
     * away.
     */
    Dialog deleteDialog;

    /**
     * Time of the last zero position the progress task accepted. It spaces such readings at least
     * 500 ms apart.
     */
    long lastSeekTime;

    // true while the video has not yet reached its end
    boolean playbackEnded = false;

    /**
     * Receives the feed request sent by initDataViews. On success it rebuilds the page from the
     * feed. On failure it picks an error toast.
     */
    AsyncActionCallback feedCallback = new AsyncActionCallback() {
        @Override
        public final void onResult(int code, final Object result) {
            // Only code 1 takes the success path. Any other code falls through to the error toasts
            // below.
            if (code == 1) {
                // All view work is posted to uiHandler, so it runs on that handler's thread
                // whatever thread delivered the result.
                uiHandler.post(new Runnable() {
                    @Override
                    public final void run() {
                        if (result != null) {
                            // A null result leaves the page as it was and posts nothing else.
                            feedData = (FeedBO) result;
                            // 同步首页第一张卡片里的同一条 feed
                            ArrayList<CardDataBO> cards = HomePageDataMgr.getInstance().getCards(HomePageDataMgr.DataType.HOME_PAGE, "22");
                            if (cards != null && cards.size() > 0) {
                                CardDataBO card = cards.get(0);
                                // Only a first card of type 1026 whose feedId matches is updated.
                                // Its userName, commentCount and expireTime are copied, and a
                                // NotifyEvent is posted so that listeners can redraw.
                                if (card.type == 1026 && card.data != null) {
                                    FeedBO cardFeed = (FeedBO) card.data;
                                    if (feedData.feedId != null && feedData.feedId.equals(cardFeed.feedId)) {
                                        cardFeed.userName = feedData.userName;
                                        cardFeed.commentCount = feedData.commentCount;
                                        cardFeed.expireTime = feedData.expireTime;
                                        EventBus.getDefault().post(new VideoTagActivity.NotifyEvent());
                                    }
                                }
                            }
                            // The order matters here. initViews copies anchor data, and
                            // syncVideoData fills videoInfo from the feed before the parent
                            // fragment reads videoState. Only after that is the gift manager
                            // created, and only when the cloud switch is 1.
                            if (isViewValid() && videoInfo != null) {
                                // Built only from the first feed result. Later results keep the
                                // same presenter.
                                if (likePresenter == null) {
                                    likePresenter = new LikePresenter(feedData);
                                }
                                if (videoInfo != null) {
                                    initViews();
                                    traceFeedLoaded();
                                    syncVideoData();
                                    initViews2();
                                    ChatFraShortVideo video = ChatFraShortVideo.this;
                                    if (video.isViewValid() && video.getActivity() instanceof CMVideoPlayerActivity) {
                                        CMVideoPlayerActivity activity = (CMVideoPlayerActivity) video.getActivity();
                                        // The report button is hidden for the viewer's own video,
                                        // except from source 29 (my moments). There
                                        // showReportDialog offers delete for one's own video.
                                        if (video.feedData.userId.equalsIgnoreCase(AccountManager.getInstance().getUserId())
                                                && activity.sourceType != 29) {
                                            video.reportButton.setVisibility(View.GONE);
                                        } else {
                                            video.reportButton.setVisibility(View.VISIBLE);
                                        }
                                    }
                                    ((CMVideoPlayerFragment) getParentFragment()).updateHostViews();
                                    if (CloudConfigDefine.getShortVideoGiftFlag().intValue() == 1) {
                                        initGiftViewManager();
                                    }
                                }
                                // Writes the feed's expireTime through onShareStateChange and its
                                // sortTime through onFrameChange. Each is cast to int and
                                // formatted into a count view.
                                onShareStateChange((int) feedData.expireTime);
                                onFrameChange((int) feedData.sortTime);
                                ChatFraShortVideo video = ChatFraShortVideo.this;
                                String tagName = feedData.permission;
                                List<FeedBO.FollowNameTag> followNameTags = feedData.followTags;
                                String title = feedData.title;
                                String feedId = feedData.feedId;
                                if (video.isViewValid()) {
                                    if (!StringUtil.isEmpty(tagName)) {
                                        // The permission text is stored with a leading space, so
                                        // "vip" becomes " vip". The view stays INVISIBLE, so it
                                        // keeps its layout space, and its text is what onClick
                                        // passes to VideoTagActivity.
                                        video.tagTextView.setVisibility(View.INVISIBLE);
                                        video.tagTextView.setText(" ".concat(String.valueOf(tagName)));
                                    }
                                    if (!StringUtil.isEmpty(title)) {
                                        video.titleTextView.setVisibility(View.VISIBLE);
                                        if (video.tagMatcher == null) {
                                            video.tagMatcher = new TagMatcher();
                                        }
                                        // The topic matches are stored in the field and not in a
                                        // local, because buildTagNames reads them later for the
                                        // traces.
                                        video.tags = video.tagMatcher.match(title);
                                        CMVideoPlayerActivity activity = video.getActivity() instanceof CMVideoPlayerActivity
                                                ? (CMVideoPlayerActivity) video.getActivity() : null;
                                        // Follow-name matches come from the title and the feed's
                                        // follow tags. If that gives null, the title falls back to
                                        // the atTags of VideoTagManager, but only when its feedId
                                        // equals this feed and the host is the player activity.
                                        List<TagMatcher.Tag> followTags = TagMatcher.matchFollowNames(title, followNameTags);
                                        if (followTags == null && activity != null && !TextUtils.isEmpty(feedId)
                                                && feedId.equals(VideoTagManager.getInstance().feedId)) {
                                            followTags = VideoTagManager.getInstance().atTags;
                                        }
                                        if (followNameTags != null) {
                                            new StringBuilder("followNameTags ").append(followNameTags.toString());
                                        }
                                        // Each topic tag and follow tag gets four spans over start
                                        // to end: a clickable span, a bold style (1), white text
                                        // (-1 is 0xFFFFFFFF) and a 1.15 horizontal scale. Flag 17
                                        // is SPAN_INCLUSIVE_EXCLUSIVE and 18 is
                                        // SPAN_INCLUSIVE_INCLUSIVE.
                                        SpannableString string = new SpannableString(title);
                                        if (video.tags != null) {
                                            for (TagMatcher.Tag tag : video.tags) {
                                                // Topic tags get the tag page listener. Follow tags
                                                // below get the anchor listener instead.
                                                string.setSpan(new ViewUtils.Clickable(new ChatFraShortVideoTagPageClickListener(video,
                                                        tag)), tag.start, tag.end, 17);
                                                string.setSpan(new StyleSpan(1), tag.start, tag.end, 18);
                                                string.setSpan(new ForegroundColorSpan(-1), tag.start, tag.end, 18);
                                                string.setSpan(new ScaleXSpan(1.15F), tag.start, tag.end, 18);
                                            }
                                        }
                                        if (followTags != null) {
                                            for (TagMatcher.Tag tag : followTags) {
                                                string.setSpan(new ViewUtils.Clickable(new ChatFraShortVideoTagAnchorClickListener(video,
                                                        tag)), tag.start, tag.end, 17);
                                                string.setSpan(new StyleSpan(1), tag.start, tag.end, 18);
                                                string.setSpan(new ForegroundColorSpan(-1), tag.start, tag.end, 18);
                                                string.setSpan(new ScaleXSpan(1.15F), tag.start, tag.end, 18);
                                            }
                                        }
                                        video.titleTextView.setText(string);
                                        // Without LinkMovementMethod the clickable spans would not
                                        // receive taps.
                                        video.titleTextView.setMovementMethod(LinkMovementMethod.getInstance());
                                    }
                                }
                                // Runs after the owner check above, so it can show the report
                                // button again for an Ins video.
                                updateReportButton(feedData.type);
                                // The like button and the bottom layout's praise button get the
                                // same drawable, as in setLikedState.
                                if (feedData.liked) {
                                    likeButton.setBackgroundResource(R.drawable.live_shootvideo_detail_like_selected_ico);
                                    bottomLayout.praiseButton.setBackgroundResource(R.drawable.live_shootvideo_detail_like_selected_ico);
                                } else {
                                    likeButton.setBackgroundResource(R.drawable.live_shootvideo_detail_like_ico);
                                    bottomLayout.praiseButton.setBackgroundResource(R.drawable.live_shootvideo_detail_like_ico);
                                }
                                if (feedData.isHidden()) {
                                    featureTextView.setVisibility(View.VISIBLE);
                                } else {
                                    featureTextView.setVisibility(View.GONE);
                                }
                                // The comment fragment is created once per view. dynamicCommentLike 1 and
                                // 2 report entry source 1, 3 reports 2 and any other value reports
                                // 0.
                                if (commentLikeFragment == null && isViewValid()) {
                                    // All four branches build the same fragment. They differ only
                                    // in the last argument reported to reportProfileInsClick.
                                    int action = dynamicCommentLike;
                                    String empty = "";
                                    if (action == 2) {
                                        commentLikeFragment = ShortVideoCommentFragment.newInstance(feedData,
                                                feedData.userId,
                                                videoInfo != null ? videoInfo.recommendTag : empty);
                                        DynamicUtil.reportProfileInsClick(feedData.feedId, 3, 1);
                                    } else if (dynamicCommentLike == 1) {
                                        commentLikeFragment = ShortVideoCommentFragment.newInstance(feedData,
                                                feedData.userId,
                                                videoInfo != null ? videoInfo.recommendTag : empty);
                                        DynamicUtil.reportProfileInsClick(feedData.feedId, 3, 1);
                                    } else if (dynamicCommentLike == 3) {
                                        commentLikeFragment = ShortVideoCommentFragment.newInstance(feedData,
                                                feedData.userId,
                                                videoInfo != null ? videoInfo.recommendTag : empty);
                                        DynamicUtil.reportProfileInsClick(feedData.feedId, 3, 2);
                                    } else {
                                        commentLikeFragment = ShortVideoCommentFragment.newInstance(feedData,
                                                feedData.userId,
                                                videoInfo != null ? videoInfo.recommendTag : empty);
                                        DynamicUtil.reportProfileInsClick(feedData.feedId, 3, 0);
                                    }
                                    // The fragment shares the page's bottomLayout, so both work on
                                    // the same praise button.
                                    commentLikeFragment.setBottomLayout(bottomLayout);
                                    // Any nonzero dynamicCommentLike turns swiping off and then
                                    // opens what was asked for. With 1 it clicks likesCountView,
                                    // with 2 it clicks commentButton, and with 3 it opens comment
                                    // tab 1 with 200. The returns end the runnable, since nothing
                                    // follows.
                                    if (dynamicCommentLike != 0) {
                                        if (isViewValid()) {
                                            allowSwipeFlag = false;
                                        }
                                        if (dynamicCommentLike == 1) {
                                            likesCountView.performClick();
                                            return;
                                        }
                                        if (dynamicCommentLike == 2) {
                                            commentButton.performClick();
                                            return;
                                        }
                                        if (dynamicCommentLike == 3) {
                                            openCommentTab(1, 200);
                                        }
                                    }
                                }
                            }
                        }
                    }
                });
                return;
            }
            // Failure path. It is also posted to uiHandler because it shows a toast.
            uiHandler.post(new Runnable() {
                @Override
                public final void run() {
                    // If the network is up, the failure is shown as cut_video_err. Otherwise the
                    // network error message is shown. Both toasts use duration 0.
                    if (NetworkUtil.isNetworkAvailable(ApplicationDelegate.getAppContext())) {
                        ToastUtils.showResId(ApplicationDelegate.getAppContext(), R.string.cut_video_err, 0);
                        return;
                    }
                    ToastUtils.showResId(ApplicationDelegate.getAppContext(), R.string.message_for_network_error, 0);
                }
            });
        }
    };

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated root is kept across view recreation, so the layout is inflated once per
        // fragment instance.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.chat_fra_short_video, container, false);
            // Runs only on the first inflate. The views it finds belong to the reused rootView and
            // stay valid afterwards.
            initCommonViews();
        }
        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Set before anything plays, so the first pause reports time since the view was created.
        startTime = System.currentTimeMillis();
        initViews2();

        // Action 15 is traced only if videoInfo is already set, because reportVideoAction returns
        // without it.
        reportVideoAction(15);
    }

    /**
     * Finds and wires the short-video views. It runs when the view is created and again after each
     * feed result, so every lookup and listener is set again and a new LevelUpDialogsManager is
     * built each time.
     */
    private void initViews2() {
        liveStatusView.setVisibility(View.GONE);
        // 观看人数
        viewerCountView = (TextView) rootView.findViewById(R.id.viewer_count);
        viewerCountView.setVisibility(View.VISIBLE);

        // 发布时间
        publishTimeView = (TextView) rootView.findViewById(R.id.tv_publish_time);
        publishTimeView.setVisibility(View.GONE);

        bottomBtnGroup = rootView.findViewById(R.id.bottom_btn_group);
        bottomBtnGroup.setVisibility(View.VISIBLE);

        commentLayout = (CommentLinearLayout) rootView.findViewById(R.id.feed_dynamic_comment_layout);
        // 进度条
        progressSeekBar = (KewlPlayerVideoSeekBar) rootView.findViewById(R.id.seek_bar_short_video);
        // Clears the bar's padding so that it spans the full width.
        progressSeekBar.setPaddingRelative(0, 0, 0, 0);

        likesCountView = (TextView) rootView.findViewById(R.id.comment_count_tv);
        commentsCountView = (TextView) rootView.findViewById(R.id.like_count_tv);
        commentButton = (ImageView) rootView.findViewById(R.id.comment_btn);
        likeButton = (ImageView) rootView.findViewById(R.id.like_btn);
        commentLikeShareGroup = (LinearLayout) rootView.findViewById(R.id.comment_like_share_group);
        tagTextView = (TextView) rootView.findViewById(R.id.short_tag_tv);
        titleTextView = (TextView) rootView.findViewById(R.id.short_title_tv);
        giftIcon = (ImageView) rootView.findViewById(R.id.gift_icon);
        likeButton.setOnClickListener(this);
        shareIconView = (ImageView) rootView.findViewById(R.id.share_btn);
        shareIconView.setOnClickListener(this);
        likesCountView.setOnClickListener(this);
        commentsCountView.setOnClickListener(this);
        commentButton.setOnClickListener(this);
        tagTextView.setOnClickListener(this);
        // 观看人数
        viewerCountView = (TextView) rootView.findViewById(R.id.viewer_count);
        // Without a feedId the anchor info is hidden, matching initViews, which also does nothing
        // without a feedId.
        if (videoInfo != null) {
            if (TextUtils.isEmpty(videoInfo.feedId)) {
                anchorInfoView.setVisibility(View.INVISIBLE);
            }
        }
        topShareView.setVisibility(View.INVISIBLE);

        bottomContainer2 = (FrameLayout) rootView.findViewById(R.id.video_follow_root);
        bottomContainer2.setOnClickListener(this);

        // The button ends GONE. feedCallback and updateReportButton run after this and decide
        // whether it shows.
        reportButton = (PressAlphaImageView) rootView.findViewById(R.id.img_report);
        reportButton.setVisibility(View.VISIBLE);
        reportButton.setOnClickListener(this);
        reportButton.setVisibility(View.GONE);

        extraButtonView.setVisibility(View.GONE);
        // coinPraiseView is hidden only when headerLayout was found.
        if(headerLayout!=null)
        {
            coinPraiseView.setVisibility(View.GONE);
        }

        moreShareView.setVisibility(View.INVISIBLE);

        featureTextView = (TextView) rootView.findViewById(R.id.tv_feature);

        giftRankParent = (FrameLayout) rootView.findViewById(R.id.ll_gift_rank_parent);
        // Uses levelUpCallback from the base. A new manager replaces the old one on every call.
        levelUpDialogsManager = new LevelUpDialogsManager(getActivity(), levelUpCallback, null);
    }

    @Override
    public void onClick(View v) {
        // The view id picks the action. Ids with no case here go to the default branch and the
        // base class.
        switch (v.getId()) {
            case R.id.gift_icon: {
                // Only traces action 17, and only when the gift manager exists.
                if (giftViewManager != null) {
                    reportVideoAction(17);
                }
            }
            break;
            case R.id.img_user_head:
                // Passes false and no account to the base's follow dialog.
                showFollowDialog(false, (AccountInfo) null);
                break;
            case R.id.short_tag_tv:
            case R.id.short_title_tv: {
                // Both the tag id and the title id open VideoTagActivity with the tag view's text,
                // whichever was tapped.
                Intent intent = new Intent(getActivity(), VideoTagActivity.class);
                intent.putExtra(VideoTagActivity.titleExtraKey, tagTextView.getText());
                startActivity(intent);
                break;
            }
            default:
                // Opening comments or sharing first hides the gift panel so that the two do not
                // overlap.
                if ((v.getId() == R.id.comment_btn || v.getId() == R.id.share_btn) && giftViewManager != null) {
                    giftViewManager.hideGiftPanel();
                }
                if (v.getId() == R.id.txt_invite) {
                    // Reading videoInfo here assumes it is present whenever the invite view is
                    // clickable.
                    new PostALGDataUtil().postFollow(videoInfo.recommendTag, videoInfo.userId);
                }

                // Every id in the default branch, including the ones handled above, is also passed
                // to the base handler.
                super.onClick(v);
                break;
        }
    }

    /**
     * When the share icon shows, the gift panel and bottom buttons are hidden. When it hides, the
     * gift panel is toggled and the buttons are shown. The buttons change only while videoInfo is
     * set.
     */
    @Override
    public final void setShareIconVisible(boolean isVisible) {
        super.setShareIconVisible(isVisible);
        if (giftViewManager != null) {
            if (isVisible) {
                giftViewManager.hideGiftPanel();
            } else {
                giftViewManager.toggleGiftPanel();
            }
        }
        if (bottomBtnGroup != null) {
            if (videoInfo != null) {
                bottomBtnGroup.setVisibility(isVisible ? View.GONE : View.VISIBLE);
            }
        }
    }

    /**
     * 向 feed 请求当前视频的详情数据。
     */
    @Override
    public final void initDataViews() {
        // Requests nothing when there is no videoInfo or no feedId. The result arrives in
        // feedCallback.
        if (videoInfo != null) {
            if (!TextUtils.isEmpty(videoInfo.feedId)) {
                feedPresenter.loadFeedInfo(AccountManager.getInstance().getUserId(), "", videoInfo.feedId, "SHORT_VIDEO", feedCallback);
            }
        }
    }

    /**
     * Copies the anchor's name, face, id and comment count from the feed into the base fields,
     * then redraws the anchor views. Without a feed, videoInfo or feedId it changes nothing.
     */
    protected final void initViews() {
        if (feedData == null || videoInfo == null) {
            return;
        }
        if (TextUtils.isEmpty(videoInfo.feedId)) {
            return;
        }

        anchorName = feedData.userName;
        anchorFace = feedData.userFace;
        feedCommentCount = feedData.commentCount;
        anchorId = feedData.userId;
        updateAnchorViews();
        refreshAnchorInfo();

        // 发布时间
        publishTimeView.setText(TimeUtil.getTimeAgo(feedData.addTime));
        // Example: updateCounts(updateTime, -1, 0) shows updateTime as the viewer count. The -1
        // skips onShareStateChange, while the 0 passes its check and is written through
        // onFrameChange.
        updateCounts((int) feedData.updateTime, -1, 0);

        // The feed thumbnail becomes the base's cover URL.
        coverUrl = feedData.thumbnail;

    }

    /**
     * Does nothing until a feed has loaded. Otherwise it resumes playback, hides the button group
     * and lets the base open the panel.
     */
    @Override
    protected final void openCommentPanel() {
        if (feedData == null) {
            return;
        }
        // setBarsVisible(true) restarts the player if it was paused.
        setBarsVisible(true);
        if (commentLikeShareGroup != null) {
            commentLikeShareGroup.setVisibility(View.GONE);
        }
        super.openCommentPanel();
    }

    /**
     * Called when the video has been resumed.
     */
    @Override
    public final void onVideoResumed() {
        // Only with videoInfo: resumes playback, clears commentsOpened so that handleMotionEvent
        // stops treating touches as closing the panel, shows the button group again and toggles
        // the gift panel.
        if (videoInfo != null) {
            setBarsVisible(true);
            commentsOpened = false;
            if (commentLikeShareGroup != null) {
                commentLikeShareGroup.setVisibility(View.VISIBLE);
            }
            if (giftViewManager != null) {
                giftViewManager.toggleGiftPanel();
            }
        }
        super.onVideoResumed();
    }

    /**
     * Closes the open comment panel or gift rank on touch, otherwise passes the event to the gesture detector.
     */
    @Override
    protected final void handleMotionEvent(MotionEvent ev) {
        // A touch first closes whichever overlay is open. pendingFlag is set by showGiftRank while
        // the gift rank is shown. The gesture detector sees the touch only when nothing is open,
        // but the base class always sees it.
        if (commentsOpened) {
            onVideoResumed();
        } else if (pendingFlag) {
            // Closing the gift rank: resume playback and show the button group, but only while
            // videoInfo is set.
            if (videoInfo != null) {
                setBarsVisible(true);
                pendingFlag = false;
                if (commentLikeShareGroup != null) {
                    commentLikeShareGroup.setVisibility(View.VISIBLE);
                }
            }

            if (giftViewManager != null) {
                giftViewManager.toggleGiftPanel();
            }

            // The fragment is removed only when the rank container is visible.
            // commitAllowingStateLoss avoids the exception a normal commit throws after state has
            // been saved.
            if (giftRankParent != null && giftRankParent.getVisibility() == View.VISIBLE) {
                setControlsVisible(true);
                giftRankParent.setVisibility(View.GONE);
                getChildFragmentManager().beginTransaction().remove(giftRankFragment).commitAllowingStateLoss();
                giftRankFragment = null;
                if (isViewValid()) {
                    // Gives the host its paging and swipe back, since showGiftRank turned them
                    // off.
                    pendingFlag = false;
                    ((CMVideoPlayerActivity) getActivity()).viewPager.setIsCanScroll(true);
                    ((CMVideoPlayerActivity) getActivity()).currentFragment.setSwipeEnabled(true);
                    CMVideoPlayerFragment fragment = ((CMVideoPlayerActivity) hostActivity).currentFragment;
                    allowSwipeFlag = true;
                    allowScrollFlag = true;
                    // If the parent recorded the video end while the rank was open, its end screen
                    // is shown now, with the stored position and duration.
                    if (fragment.videoEnded) {
                        fragment.showVideoEnd(new VideoEndInfo(fragment.endPosition, fragment.endDuration, 1), 0);
                    }
                }
                // Controls and the button group come back only when restoreOnClose was set.
                if (restoreOnClose) {
                    restoreViews();
                }
            }
        } else {
            // Only a touch that closed nothing reaches the gesture detector.
            gestureDetector.onTouchEvent(ev);
        }
        super.handleMotionEvent(ev);
    }

    /**
     * Keeps the like button and the bottom praise button on the same drawable.
     */
    @Override
    protected final void setLikedState(boolean enabled) {
        if (enabled) {
            // 点赞success
            likeButton.setBackgroundResource(R.drawable.live_shootvideo_detail_like_selected_ico);
            bottomLayout.praiseButton.setBackgroundResource(R.drawable.live_shootvideo_detail_like_selected_ico);
        } else {
            likeButton.setBackgroundResource(R.drawable.live_shootvideo_detail_like_ico);
            bottomLayout.praiseButton.setBackgroundResource(R.drawable.live_shootvideo_detail_like_ico);
        }
    }

    @Override
    protected final void showReportDialog() {
        if (getActivity() instanceof CMVideoPlayerActivity) {
            CMVideoPlayerActivity activity = (CMVideoPlayerActivity) getActivity();
            // From source 29 (my moments), the viewer's own video gets the delete dialog. Anything
            // else gets the report dialog.
            if (activity.sourceType == 29
                    && feedData.userId.equalsIgnoreCase(AccountManager.getInstance().getUserId())) {
                deleteDialog = DeleteDialog.createDialog(activity, feedData, new ChatFraShortVideoDeleteResultCallback(this, activity));
                deleteDialog.show();
            } else {
                // Otherwise the SDK callback dialog is shown. Its show and dismiss listeners are
                // attached before show(), so they fire for this showing.
                Dialog dialog = DialogUtils.showSdkCallbackDialog(getActivity(), new ChatFraShortVideoSdkDialogResultCallback(this));
                dialog.setOnShowListener(new ChatFraShortVideoDialogShowListener(this));
                dialog.setOnDismissListener(new ChatFraShortVideoDialogDismissListener(this));
                dialog.show();
            }
        }
    }

    @Override
    protected final void resetShareState() {
        // Shows the report reason dialog. isInsVideo, set by updateReportButton, picks the
        // REASON_FIREARMS list; otherwise REASON_SEX is used.
        Dialog dialog = ReportDialog.newInstance(getActivity(), isInsVideo ? DialogSdkUtil.REASON_FIREARMS : DialogSdkUtil.REASON_SEX, true, new AsyncActionCallback() {
            @Override
            public void onResult(int result, final Object obj) {
                // Only result 1 with a String reason goes on. Any other result does nothing.
                if (result == 1) {
                    if (obj != null && obj instanceof String) {
                        final String reason = (String) obj;
                        //侵权
                        if (TextUtils.equals(reason, ApplicationDelegate.getAppContext().getString(R.string.infringement))) {
                            // An infringement reason is also traced as action 12, and it is still
                            // sent below like any other reason.
                            reportVideoAction(12);
                        }
                        // A reason containing "@" opens the mail composer. Any other reason is
                        // sent with sendVideoFeedback, type 3, viewer id and the video owner's id.
                        if (reason.contains("@")) {
                            sendFeedbackEmail();
                        } else {
                            NetVideoStatUtils.sendVideoFeedback(videoInfo.feedId, AccountManager.getInstance().getUserId(), videoInfo.userId,
                                    3, reason, new AsyncActionCallback() {
                                        @Override
                                        public void onResult(int result, Object obj) {
                                            if (result == 1) {
                                                // On success the toast and the bad-broadcast post
                                                // run on uiHandler. The reason is turned into a type
                                                // by DialogUtils.
                                                uiHandler.post(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        ToastUtils.showResId(ApplicationDelegate.getAppContext(), R.string.report_submit, 0);
                                                        new PostALGDataUtil().postBadBroadcast(videoInfo.recommendTag, DialogUtils.getReportReasonType(reason));
                                                    }
                                                });
                                            }
                                        }
                                    });
                        }
                        // Runs for every chosen reason, whichever branch above was taken.
                        CMSVideoShotUploader.reportVideoShot(videoInfo.userId, reason);
                    }
                }
            }
        });

        // Both listeners only forward to barsListener, and only when it is set.
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                if (barsListener != null) {
                    barsListener.onDialogShown();
                }
            }
        });
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (barsListener != null) {
                    barsListener.onDialogDismissed();
                }
            }
        });
        dialog.show();
    }

    /**
     * 问题反馈 发邮件
     */
    public final void sendFeedbackEmail() {
        // Recipient list passed as EXTRA_EMAIL.
        String[] value = {"support@feedback.example"};
        String title = getString(R.string.FeedBack_title); // 问题描述 标题

        // Body layout: the tips text, six line breaks, the device debug info with the viewer's
        // uid, then three line breaks.
        String debugInfo = getString(R.string.FeedBack_tips_content) + "\n\n\n\n\n\n" + Commons.getDeviceDebugInfoWithUid(AccountManager.getInstance().getUserId()) + "\n\n\n";

        // generateAll runs first, so getLogZipPath is read after the logs have been generated.
        DebugInfoGen.generateAll();
        String fileZipPath = DebugInfoGen.getLogZipPath();
        File file = null;
        if (!TextUtils.isEmpty(fileZipPath)) {
            file = new File(fileZipPath);
        }

        Intent intent = new Intent(Intent.ACTION_SEND);
        // Plain text type unless a file is attached below, which switches the type to
        // application/octet-stream.
        intent.setType("plain/text");
        intent.putExtra(Intent.EXTRA_EMAIL, value);
        // The subject is "#feedback" followed by the title. String.valueOf turns a null title into
        // "null".
        intent.putExtra(Intent.EXTRA_SUBJECT, "#feedback".concat(String.valueOf(title)));
        intent.putExtra(Intent.EXTRA_TEXT, debugInfo);
        if (file != null) {
            //输出文件
            intent.setType("application/octet-stream");
            intent.putExtra(Intent.EXTRA_STREAM, UriUtils.fromFile(file));
        }
        // A chooser with no title lets the user pick the mail app.
        startActivity(Intent.createChooser(intent, null));
    }

    /**
     * Finds the room views that initViews2 and the base read: live status, anchor info, the share
     * and extra buttons, the header and its coin and praise bar.
     */
    private void initCommonViews() {
        liveStatusView = (TextView) rootView.findViewById(R.id.live_status_tv);
        anchorInfoView = rootView.findViewById(R.id.anchor_info_layout);
        topShareView = rootView.findViewById(R.id.top_share_btn);
        extraButtonView = rootView.findViewById(R.id.extra_btn);
        moreShareView = rootView.findViewById(R.id.more_share_btn);
        headerLayout = rootView.findViewById(R.id.header_layout);
        coinPraiseView = (LeaderBoardRankView) rootView.findViewById(R.id.kcoin_and_praise_container);
    }

    /**
     * Writes the viewer, like and comment counts; a negative count leaves its view as it is.
     */
    private void updateCounts(int viewerCount, int likeCount, int commentCount) {
        if (viewerCount >= 0) {
            viewerCountView.setText(UserUtils.formatCount(viewerCount));
        }
        if (likeCount >= 0) {
            onShareStateChange(likeCount);
        }
        if (commentCount >= 0) {
            onFrameChange(commentCount);
        }
    }

    /**
     * Shows or hides the controls over the video: the bottom buttons, the anchor info and the
     * progress bar.
     */
    final void setControlsVisible(boolean visible) {
        // GONE rather than INVISIBLE, so the layout collapses while the gift rank is open.
        // showGiftRank calls this with false, and handleMotionEvent and restoreViews call it with
        // true.
        int visibility = visible ? View.VISIBLE : View.GONE;
        bottomBtnGroup.setVisibility(visibility);
        anchorInfoView.setVisibility(visibility);
        progressSeekBar.setVisibility(visibility);
    }

    /**
     * Brings back the controls and the comment, like and share group once the overlay closes.
     */
    private void restoreViews() {
        // The flag is cleared first, so a later close does not restore the views again.
        restoreOnClose = false;
        setControlsVisible(true);
        if (commentLikeShareGroup != null) {
            commentLikeShareGroup.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public final void onFrameChange(int frames) {
        // Writes into likesCountView. Once the view is invalid it does nothing.
        if (isViewValid()) {
            likesCountView.setText(UserUtils.formatCount(frames));
        }
    }

    @Override
    public final void onShareStateChange(int newExpire) {
        // Writes into commentsCountView. Once the view is invalid it does nothing.
        if (isViewValid()) {
            commentsCountView.setText(UserUtils.formatCount(newExpire));
        }
    }

    /**
     * Resumes playback, or pauses it and reports the play stats.
     *
     * @param isVisible true to resume playback
     */
    @Override
    public final void setBarsVisible(boolean isVisible) {
        // Nothing happens without videoInfo, without playbackEnabled or without a player. Each
        // branch acts only when the player is not already in the requested state.
        if (videoInfo == null) {
            return;
        }
        if (playbackEnabled) {
            if (mediaPlayer != null) {
                if (isVisible && !mediaPlayer.isPlaying()) {
                    mediaPlayer.start();
                    // Resuming restarts the timer without resetting lastProgress and opens a new
                    // play span at the current time.
                    startProgressTimer(false);
                    startTime = System.currentTimeMillis();
                } else if (!isVisible && mediaPlayer.isPlaying()) {
                    // Pausing happens only when the player allows it. The timer is stopped first,
                    // then the span since the last resume is reported, which clears startTime.
                    if (mediaPlayer.canPause()) {
                        mediaPlayer.pause();
                        stopProgressTimer(false);
                        reportPlayStats();
                    }
                }
            }
        }
    }

    // 进度条
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Only user drags are stored. The timer's own setProgress calls pass fromUser false and
        // leave scrollOffsetX alone.
        if (seekBar.equals(progressSeekBar)) {
            if (fromUser) {
                scrollOffsetX = progress;
            }
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        // Stops the timer so that it does not move the thumb during a drag. lastProgress is kept.
        stopProgressTimer(false);
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        if (seekBar.equals(progressSeekBar)) {
            // A negative offset skips the seek and keeps lastProgress.
            if (scrollOffsetX >= 0) {
                if (playbackEnabled) {
                    if (mediaPlayer != null) {
                        int duration = mediaPlayer.getDuration();
                        if (duration > 0) {
                            // 以视频时长为准计算 seekTo 时间
                            long pos = (long) duration * scrollOffsetX / seekBar.getMax();
                            mediaPlayer.seekTo((int) pos);
                        }
                    }
                }
                // Stores the drop point so that the clamp in the progress task starts from it.
                lastProgress = scrollOffsetX;
            }
        }
        if (videoInfo != null) {
            // Restarts with reset true, which sets lastProgress to scrollOffsetX, so the jump to
            // the new position is accepted. Without videoInfo the timer stays stopped after a
            // drag.
            startProgressTimer(true);
        }
    }

    @Override
    public final void onPositionUpdated(int progress, int total) {
        // The base always sees the update. The rest is skipped while isPlayerVisible() is true.
        super.onPositionUpdated(progress, total);
        if (isPlayerVisible()) {
            return;
        }
        if (progress >= 0 && total >= 0) {
            // Negative values are ignored. Valid ones are stored in scrollOffsetY.
            scrollOffsetY = progress;
            if (progressSeekBar != null) {
                if (videoInfo != null) {
                    // Starts the bar only if no timer is running, so repeated updates do not
                    // restart it.
                    if (progressTimer == null && progressTask == null) {
                        startProgressTimer(false);
                    }
                }
            }
        }
    }

    /**
     * Builds a Timer whose task reads the player position on uiHandler, clamps it into a seek-bar
     * value and handles the end of the video. It loops or hands over to autoplay. With reset true,
     * lastProgress starts at the current drag offset.
     */
    private void startProgressTimer(boolean reset) {
        // Cancels any running timer first, so at most one task feeds the bar.
        stopProgressTimer(false);
        if (reset) {
            lastProgress = scrollOffsetX;
        }
        progressTimer = new Timer();
        progressTask = new TimerTask() {
            @Override
            public void run() {
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The task stops itself, with lastProgress reset, once the view, the bar
                        // or the player is gone.
                        if (!isViewValid() || progressSeekBar == null || mediaPlayer == null) {
                            stopProgressTimer(true);
                            return;
                        }

                        int progress = 0;
                        // Video player update progress
                        int time = mediaPlayer.getCurrentPosition();
                        int total = mediaPlayer.getDuration();

                        // With a duration of 0 or less, no end handling runs and progress stays 0
                        // before the clamp.
                        if (total > 0) {
                            // A zero position is accepted at most once every 500 ms. A tick within
                            // that window returns without touching the bar. An accepted zero
                            // resets lastProgress so the bar can go back to 0.
                            if (time == 0) {
                                long currentTime = System.currentTimeMillis();
                                if (currentTime - lastSeekTime < 500) {
                                    return;
                                }
                                lastSeekTime = currentTime;
                                lastProgress = 0;
                            } else if (time <= total) {
                                // Example: max 1000, position 3000 ms of 60000 ms gives 50. Any
                                // position past the duration shows the full bar.
                                progress = (int) ((long) progressSeekBar.getMax() * time / total);
                            } else {
                                progress = progressSeekBar.getMax();
                            }
                            // 播放完成，如果开启自动播放模式，则为下一个播放源开启播放
                            if (time >= total) {
                                Fragment parentFragment = getParentFragment();
                                if (parentFragment != null && parentFragment instanceof CMVideoPlayerFragment) {
                                    KewlPlayerVideoHolder player = ((CMVideoPlayerFragment) parentFragment).videoHolder;
                                    if (player != null) {
                                        // playbackEnded is set true only by a tick that saw the
                                        // position before the end. The end block therefore runs on
                                        // a tick that follows at least one mid-play tick, and each
                                        // restart clears the flag again.
                                        if (playbackEnded) {
                                            // When the host is alive and in autoplay mode, it
                                            // moves on to the next source and this tick leaves the
                                            // bar as it is.
                                            if (hostActivity != null && !hostActivity.isFinishing() && !hostActivity.isDestroyed()
                                                    && hostActivity instanceof CMVideoPlayerActivity
                                                    && ((CMVideoPlayerActivity) hostActivity).shortVideoAutoPlay) {
                                                ((CMVideoPlayerActivity) hostActivity).autoPlayAndLoop();
                                                return;
                                            } else {
                                                // Otherwise the video loops. A playing player is
                                                // sought to 0, and a stopped one is started again.
                                                if (player.isPlaying()) {
                                                    player.seekTo(0);
                                                    if (!keyboardShown && isViewValid()) {
                                                        CMVideoPlayerFragment fragment = ((CMVideoPlayerActivity) getActivity()).currentFragment;
                                                        if (fragment != null) {
                                                            KewlPlayerVideoPlayStats playStats = player.getStats();
                                                            if (playStats != null) {
                                                                // When the guard passes, the parent's playStats is
                                                                // replaced with a fresh object that keeps only the
                                                                // prepare time and total buffering time of the pass
                                                                // that ended.
                                                                fragment.playStats = new KewlPlayerVideoPlayStats();
                                                                fragment.playStats.prepareTime = playStats.prepareTime;
                                                                fragment.playStats.totalBufferingTime = playStats.getTotalBufferingTime();
                                                            }
                                                        }
                                                    }
                                                } else {
                                                    player.start();
                                                }

                                                // After a loop, keyboardShown is true.
                                                // reportPlayStats then reports complete as 100 and
                                                // passes replayVid as its third reporter argument,
                                                // and the clamp below stops accepting jumps from 0.
                                                playbackEnded = false;
                                                keyboardShown = true;
                                            }
                                        }
                                    }
                                }
                            } else {
                                playbackEnded = true;
                            }
                        }
                        // Clamp: the bar never moves back, and a step of more than 5 is held at
                        // lastProgress. Example: at lastProgress 48, a reading of 50 is accepted.
                        // At 40, a reading of 50 stays at 40 unless lastProgress is 0 and
                        // keyboardShown is false.
                        if (progress < lastProgress) {
                            progress = lastProgress;
                        } else if ((progress - lastProgress > 5)) {
                            if (lastProgress == 0 && !keyboardShown) {
                                lastProgress = progress;
                            } else
                                progress = lastProgress;
                        } else {
                            lastProgress = progress;
                        }
                        progressSeekBar.setProgress(progress);
                    }
                });
            }
        };
        // First run after 100 ms, then every 10 ms on the Timer's own thread. Each run only posts
        // its work to uiHandler.
        progressTimer.scheduleAtFixedRate(progressTask, 100, 10);
    }

    /**
     * Cancels the Timer thread and the task and clears both fields. reset true also sets
     * lastProgress back to 0.
     */
    private void stopProgressTimer(boolean reset) {
        if (progressTimer != null) {
            progressTimer.purge();
            progressTimer.cancel();
            progressTimer = null;
        }
        if (progressTask != null) {
            progressTask.cancel();
            progressTask = null;
        }
        if (reset) {
            lastProgress = 0;
        }
    }

    /**
     * Sends the kewl_video_play trace and the ShortVideoReporter record for the span since
     * startTime, then closes the span. It sends nothing without startTime or without a feed.
     */
    private void reportPlayStats() {
        // Returns here only when both are null. With videoInfo but no feed, the feedData check
        // below still stops the report.
        if (videoInfo == null && feedData == null) {
            return;
        }
        if (startTime == null) {
            return;
        }
        // Play length in milliseconds since the last start or resume.
        int playDuration = (int) (System.currentTimeMillis() - startTime);
        if (getActivity() != null) {
            if (getActivity() instanceof CMVideoPlayerActivity) {
                swipeCount = ((CMVideoPlayerActivity) getActivity()).replayCount;
                videoId = ((CMVideoPlayerActivity) getActivity()).lastVideoId;
            }
        }
        // complete stays 100 after a loop or without a player. Otherwise it is the position as a
        // percent of the duration.
        int complete = 100;
        if (!keyboardShown) {
            if (mediaPlayer != null) {
                int time = mediaPlayer.getCurrentPosition();
                int total = mediaPlayer.getDuration();
                if (time <= total) {
                    // Example: 15000 of 60000 ms gives 25. With both at 0 the float division gives
                    // NaN, and casting NaN to int gives 0.
                    complete = (int) (1.0f * time / total * 100);
                }
            }
        }

        int sourceType = -1;
        if (getActivity() != null) {
            if (getActivity() instanceof CMVideoPlayerActivity) {
                sourceType = ((CMVideoPlayerActivity) getActivity()).sourceType;
            }
        }
        String tagName = buildTagNames();
        if (feedData != null) {
            BaseTracer tracer = new BaseTracerImpl("kewl_video_play");
            tracer.put("length", playDuration);
            tracer.put("swipe", swipeCount);
            BaseTracer videoTracer = tracer.putString("videoid", videoId);
            videoTracer.put("complete", complete);
            // The host's sourceType is mapped by toSourceId. The tag list defaults to "0" when
            // empty.
            videoTracer.put("source", toSourceId(sourceType));
            videoTracer.putString("feedid", feedData.feedId)
                    .putString("tagname", TextUtils.isEmpty(tagName) ? "0" : tagName)
                    .report();
            // replayVid fills the first three slots only when inviteShown, pendingShare and
            // keyboardShown are set, in that order. The last slot joins replayVid and whole
            // seconds: 5300 ms gives "v1#5".
            ShortVideoReporter.reportShortVideo(inviteShown ? feedData.replayVid : "",
                    pendingShare ? feedData.replayVid : "",
                    keyboardShown ? feedData.replayVid : "",
                    "",
                    feedData.replayVid + "#" + playDuration / 1000 // 播放时长拼到最后 xxxx#5
            );
            // Clearing these flags and startTime means the same span is never reported twice. A
            // new one begins at the next resume.
            inviteShown = false;
            pendingShare = false;
            startTime = null;
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // A watch record with "1" and "detail" is sent on every stop while the feed has a
        // replayVid.
        if (feedData != null && !TextUtils.isEmpty(feedData.replayVid)) {
            ShortVidReporter.reportWatch(feedData.replayVid, "1", "detail");
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Dismissed here so that no dialog window outlives the fragment.
        if (deleteDialog != null) {
            deleteDialog.dismiss();
            deleteDialog = null;
        }
        // Stops the gift animations first. The manager's lists, counters and animations are then
        // cleared, and it is unregistered from EventBus before being dropped.
        releaseGiftViews();
        if (giftViewManager != null) {
            if (giftViewManager.workManager != null) {
                ShortGiftWorkManager workManager = giftViewManager.workManager;
                if (workManager.gifts != null) {
                    workManager.gifts.clear();
                    workManager.gifts = null;
                }
                if (workManager.pendingGifts != null) {
                    workManager.pendingGifts.clear();
                    workManager.pendingGifts = null;
                }
                if (workManager.specialGifts != null) {
                    workManager.specialGifts.clear();
                    workManager.specialGifts = null;
                }
                if (workManager.topUsers != null) {
                    workManager.topUsers.clear();
                    workManager.topUsers = null;
                }
                if (workManager.callBack != null) {
                    workManager.callBack = null;
                }
            }
            giftViewManager.topHitCount = 0;
            giftViewManager.sideHitCount = 0;
            giftViewManager.isAnimating = false;
            giftViewManager.rankToast.clearAnimation();
            giftViewManager.comboView.clearAnimation();
            ShortGiftWorkManager workManager = giftViewManager.workManager;
            // The work manager is unregistered only if EventBus has it registered, so this does
            // not fail when it was never registered.
            if (EventBus.getDefault().isRegistered(workManager)) {
                EventBus.getDefault().unregister(workManager);
            }
            giftViewManager = null;
        }
        // The timer is stopped with a reset before the last report. If the video was still
        // playing, the span since the last resume is reported here.
        stopProgressTimer(true);
        reportPlayStats();
    }

    @Override
    public final void reportVideoAction(int action) {
        // Without videoInfo nothing is traced. A missing feed gives an empty videoid, and a
        // missing gift manager gives a boardnum of 0.
        if (videoInfo == null) {
            return;
        }
        int sourceType = -1;
        if (getActivity() != null) {
            if (getActivity() instanceof CMVideoPlayerActivity) {
                sourceType = ((CMVideoPlayerActivity) getActivity()).sourceType;
            }
        }
        String tagName = buildTagNames();
        // One kewl_video_action record. videoid comes from the feed, fuserid and feedid come from
        // videoInfo, and vuserid is always 0.
        BaseTracer tracer = new BaseTracerImpl("kewl_video_action")
                .putString("videoid", feedData == null ? "" : feedData.replayVid);
        tracer.put("action", action);
        tracer.put("vuserid", 0);
        BaseTracer userTracer = tracer.putString("fuserid", videoInfo.userId);
        userTracer.put("source", toSourceId(sourceType));
        BaseTracer feedTracer = userTracer.putString("feedid", videoInfo.feedId);
        // boardnum is the gift manager's topCount, or 0 without a manager.
        feedTracer.put("boardnum", giftViewManager != null ? giftViewManager.topCount : 0);
        feedTracer.putString("tagname", TextUtils.isEmpty(tagName) ? "0" : tagName).report();
    }

    /**
     * Joins the text of the title tags with commas and skips null or empty tags. Example: "a", ""
     * and "b" give "a,b". With no tags it returns "", which the traces turn into "0".
     */
    private String buildTagNames() {
        String tagName;
        StringBuilder tagNameBuilder = new StringBuilder();
        if (tags != null && !tags.isEmpty()) {
            for (int i = 0; i < tags.size(); i++) {
                TagMatcher.Tag tag = tags.get(i);
                if (tag == null || TextUtils.isEmpty(tag.text)) {
                    continue;
                }
                if (tagNameBuilder.length() > 0) {
                    tagNameBuilder.append(",");
                }
                tagNameBuilder.append(tag.text);
            }
        }
        tagName = tagNameBuilder.toString();
        return tagName;
    }

    /**
     * Maps the host's source type for traces: 29→2, 30→3, 10→4, 22→5, 28→6, 36→13. Any other
     * value, including the -1 used when there is no host, maps to 1.
     */
    private static int toSourceId(int type) {
        return type == 29 ? 2
                : type == 30 ? 3
                : type == 10 ? 4
                : type == 22 ? 5
                : type == 28 ? 6
                : type == 36 ? 13 : 1;
    }

    @Override
    protected final void clearPendingState() {
        Context context = ApplicationDelegate.getAppContext().getApplicationContext();

        // The download dialog is closed before the failure toast, whichever toast follows.
        dismissDownloadDialog();
        //分享失败
        if (getActivity() != null && !NetworkUtil.isNetworkAvailable(getActivity())) {
            //没联网
            CustomToast.showText(context, context.getString(R.string.net_not_available), 1000);

            return;
        }
        CustomToast.showText(context, context.getString(R.string.share_failed), 1000);
    }

    @Override
    protected final void onCommentTabChanged(int currentTab) {
        // The tab value is passed straight to the download dialog as its progress, and only while
        // the dialog exists.
        if (downloadDialog != null) {
            downloadDialog.setProgress(currentTab);
        }
    }

    /**
     * Download progress dialog. It is created on the first setCommentsEnabled(true) and set to
     * null only when it is dismissed while showing.
     */
    private ShortDownLoadDialog downloadDialog;

    @Override
    protected final void setCommentsEnabled(boolean enabled) {
        if (enabled) {
            if (downloadDialog == null) {
                // Created once and bound to the activity. Its close callback goes back to this
                // fragment.
                downloadDialog = ShortDownLoadDialog.bindDialogManager(getActivity());
                downloadDialog.callback = new ChatFraShortVideoDownloadCloseCallback(this);
            }
            // Each time the dialog is shown, it starts from progress 0. Showing it again while it
            // is up changes nothing.
            if (!downloadDialog.isShowing()) {
                downloadDialog.setProgress(0);
                downloadDialog.show();
            }

        } else {
            dismissDownloadDialog();
            // Disabling also hides the host's progress indicator, whether or not the dialog was
            // showing.
            hostActivity.hideProgress();
        }
    }

    final void dismissDownloadDialog() {
        // Acts only while the dialog is showing. It closes the share sheet and the dialog, then
        // drops the reference. A dialog that exists but is not showing is kept.
        if (downloadDialog != null) {
            if (downloadDialog.isShowing()) {
                shareFragment.dismissShare();
                downloadDialog.dismiss();
                downloadDialog = null;
            }
        }
    }

    @Override
    public final int onSysMsg(LetterSysMsgContent content) {
        // Only type 3 with status 2 is shown. Its status is set to 1 first, so the same content is
        // not shown again.
        if (content != null && content.type == 3 && content.status == 2) {
            content.status = 1;
            showLetterMessage(content);
        }
        // Returns 2 for every message, shown or not.
        return 2;
    }

    /**
     * Shows the text of a letter system message over the video.
     */
    private void showLetterMessage(LetterSysMsgContent content) {
        // Empty text shows nothing. Otherwise it is shown for 3000 ms.
        if (!TextUtils.isEmpty(content.content)) {
            CustomToast.showText(ApplicationDelegate.getAppContext(), content.content, 3000);
        }
    }

    @Override
    public final void releaseGiftViews() {
        // Only stops the manager's animation. onDestroy calls this before it clears the manager.
        if (this.giftViewManager != null) {
            this.giftViewManager.stopAnimation();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only request code 2 is forwarded to the share fragment, and only when one exists.
        if (requestCode == 2 && this.shareFragment != null) {
            this.shareFragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * Opens the gift rank overlay. It closes comments, any popup and the gift panel, resumes
     * playback, hides the controls, attaches the rank fragment and locks paging until a touch
     * closes it in handleMotionEvent.
     */
    static void showGiftRank(ChatFraShortVideo video) {
        if (video.commentsOpened) {
            video.onVideoResumed();
        }
        if (video.isPopupShowing()) {
            video.dismissPopupDialog();
        }
        ShortGiftViewManager manager = video.giftViewManager;
        if (manager != null) {
            manager.hideGiftPanel();
        }
        // Without a feed, only the closing steps above run and no rank opens.
        if (video.feedData != null) {
            video.setBarsVisible(true);
            LinearLayout group = video.commentLikeShareGroup;
            if (group != null) {
                group.setVisibility(View.GONE);
            }
            video.setControlsVisible(false);
            if (video.giftRankFragment == null) {
                // Reuses an existing fragment. A new one is keyed by the feed's feedId and
                // replayVid.
                video.giftRankFragment = ShortVideoGiftRankFragment.newInstance(video.feedData.feedId, video.feedData.replayVid);
            }
            video.giftRankParent.setVisibility(View.VISIBLE);
            // replace keeps a single rank fragment in the container. commitAllowingStateLoss lets
            // it commit after state has been saved.
            video.getChildFragmentManager().beginTransaction().replace(R.id.fl_gift_rank_container, video.giftRankFragment)
                    .commitAllowingStateLoss();
            // pendingFlag makes the next touch close the rank instead of reaching the gesture
            // detector.
            video.pendingFlag = true;
            if (video.isViewValid()) {
                ((CMVideoPlayerActivity) video.getActivity()).viewPager.setIsCanScroll(false);
                ((CMVideoPlayerActivity) video.getActivity()).currentFragment.setSwipeEnabled(false);
                // Swiping and scrolling stay off until handleMotionEvent sets them back when the
                // rank closes.
                video.allowScrollFlag = false;
                video.getActivity();
            }
        }
    }

    /**
     * Fills videoInfo from the feed and marks it as a short video. It records replayVid as the
     * host's lastVideoId, which reportPlayStats reads back as videoid.
     */
    private void syncVideoData() {
        FeedBO.fillVideoInfo(videoInfo, feedData);
        videoInfo.infoProxy.access_status(1, 2);
        // Runs after the proxy call, so videoInfo takes the proxy's current state.
        videoInfo.refreshFromProxy();
        videoInfo.isShortVideo = true;
        if (isViewValid()) {
            ((CMVideoPlayerActivity) getActivity()).lastVideoId = feedData.replayVid;
        }
    }

    /**
     * Builds the gift manager for this video. It inflates its stubs, hands it the views of three
     * top-rank slots, two gift slots and the combo and count views, then asks the server for the
     * gift list.
     */
    private void initGiftViewManager() {
        giftViewManager = new ShortGiftViewManager(uiHandler, rootView, getActivity(), feedData.replayVid, videoInfo.userId, feedData.feedId,
                new ChatFraShortVideoGiftViewCallback(this));
        ShortGiftViewManager manager = giftViewManager;
        ((ViewStub) manager.rootView.findViewById(R.id.chat_short_gift_message)).inflate();
        ((ViewStub) manager.rootView.findViewById(R.id.chat_short_gift_right)).inflate();
        // The top stub is null-checked. The message and right stubs above are inflated without a
        // check.
        ViewStub stub = (ViewStub) manager.rootView.findViewById(R.id.chat_short_gift_top);
        if (stub != null) {
            stub.inflate();
        }
        // The three top-rank slots use indices 0 to 2 in each array. The manager itself is the
        // click listener for their frames.
        manager.topAvatars[0] = (RoundImageView) manager.rootView.findViewById(R.id.short_gift_top_one_iv);
        manager.topAvatars[1] = (RoundImageView) manager.rootView.findViewById(R.id.short_gift_top_two_iv);
        manager.topAvatars[2] = (RoundImageView) manager.rootView.findViewById(R.id.short_gift_top_three_iv);
        manager.topScores[0] = (TextView) manager.rootView.findViewById(R.id.short_gift_top_one_tv);
        manager.topScores[1] = (TextView) manager.rootView.findViewById(R.id.short_gift_top_two_tv);
        manager.topScores[2] = (TextView) manager.rootView.findViewById(R.id.short_gift_top_three_tv);
        manager.topRankViews[0] = manager.rootView.findViewById(R.id.short_gift_top_one_tv_container);
        manager.topRankViews[1] = manager.rootView.findViewById(R.id.short_gift_top_two_tv_container);
        manager.topRankViews[2] = manager.rootView.findViewById(R.id.short_gift_top_three_tv_container);
        manager.topItemFrames[0] = (FrameLayout) manager.rootView.findViewById(R.id.short_gift_top_one);
        manager.topItemFrames[1] = (FrameLayout) manager.rootView.findViewById(R.id.short_gift_top_two);
        manager.topItemFrames[2] = (FrameLayout) manager.rootView.findViewById(R.id.short_gift_top_three);
        manager.topItemFrames[0].setOnClickListener(manager);
        manager.topItemFrames[1].setOnClickListener(manager);
        manager.topItemFrames[2].setOnClickListener(manager);
        manager.comboView = manager.rootView.findViewById(R.id.short_gift_message_container);
        // The combo view starts shifted right by giftWidth.
        manager.comboView.setTranslationX(ShortGiftViewManager.giftWidth);
        manager.topUserAvatar = (RoundImageView) manager.rootView.findViewById(R.id.short_gift_message_user_ic);
        manager.giftImage = (FrescoImageWarpper) manager.rootView.findViewById(R.id.short_gift_message_gift_ic);
        manager.comboText = (TextView) manager.rootView.findViewById(R.id.short_gift_message_hit_tv);
        manager.rankToast = (TextView) manager.rootView.findViewById(R.id.short_gift_message_content);
        // The two gift slots use indices 0 and 1. Their icons and the total count area all click
        // through to the manager.
        manager.giftIcons[0] = (LowMemImageView) manager.rootView.findViewById(R.id.short_gift_gold_iv);
        manager.giftIcons[1] = (LowMemImageView) manager.rootView.findViewById(R.id.short_gift_start_iv);
        manager.giftIcons[0].setOnClickListener(manager);
        manager.giftIcons[1].setOnClickListener(manager);
        manager.panelView = manager.rootView.findViewById(R.id.short_gift_list_container);
        manager.giftNames[0] = (TextView) manager.rootView.findViewById(R.id.short_gift_gold_tv);
        manager.giftNames[1] = (TextView) manager.rootView.findViewById(R.id.short_gift_start_tv);
        manager.placeholders[0] = manager.rootView.findViewById(R.id.short_gift_gold_container);
        manager.placeholders[1] = manager.rootView.findViewById(R.id.short_gift_start_container);
        manager.giftItems[0] = manager.rootView.findViewById(R.id.short_gift_gold_item);
        manager.giftItems[1] = manager.rootView.findViewById(R.id.short_gift_star_item);
        manager.countLayout = manager.rootView.findViewById(R.id.short_gift_total);
        manager.countText = (TextView) manager.rootView.findViewById(R.id.short_gift_total_tv);
        manager.countLayout.setOnClickListener(manager);
        ShortGiftWorkManager workManager = manager.workManager;
        // The query is keyed by the work manager's liveId and receiverUid. Its reply goes to a
        // callback that holds the work manager.
        QueryAreaGiftListMessageV2 message = new QueryAreaGiftListMessageV2(workManager.liveId, workManager.receiverUid,
                new ShortGiftWorkManagerGiftListCallback(workManager));
        HttpManager.getInstance();
        HttpManager.send(message);
        // The gift panel is toggled once the query is sent, and it keeps the video's recommendTag
        // as its source.
        giftViewManager.toggleGiftPanel();
        giftViewManager.algSource = videoInfo.recommendTag;
    }

    /**
     * Sets isInsVideo and shows the report button for an Ins video when the report switch is off,
     * or when it is not from source 29 and the viewer is not the owner. It never hides the button
     * or clears the flag.
     */
    private void updateReportButton(FeedBO.FeedType type) {
        if (type == FeedBO.FeedType.INS_VIDEO && ((getActivity() != null
                && getActivity() instanceof CMVideoPlayerActivity
                ? ((CMVideoPlayerActivity) getActivity()).sourceType : -1) != 29 && feedData != null && !feedData.isOwner()
                || !InsReportSwitcher.enabled)) {
            isInsVideo = true;
            reportButton.setVisibility(View.VISIBLE);
        }
    }

    private static void traceFeedLoaded() {}

    /**
     * Returns 2 without using the message content.
     */
    @Override
    public final int onChargePrize(ChargePrizeMsgContent content) {
        return 2;
    }

    /**
     * Returns 2 without using the message content, as onChargePrize does.
     */
    @Override
    public final int onSittingReward(SittingRewardMsgContent content) {
        return 2;
    }

}
