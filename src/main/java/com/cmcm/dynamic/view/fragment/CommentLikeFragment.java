/*
 * Shows one feed item's comments on page 0 and its likes on page 1 of a pager, with a pinned tab
 * strip and a shared bottom input bar driving it. newInstance stores the arguments, onCreate reads
 * them, and onCreateView finds the views. onViewCreated then builds the child fragments,
 * presenters and adapter, so bottomLayout and detailCallback must be assigned before it runs for
 * the children to receive them. A global layout listener tracks the visible window height so
 * ScrollCheckTask can tell whether the soft keyboard is up before it scrolls to the comments and
 * focuses the input. toggleLike updates the icon and count at once, then confirms or rolls back
 * when the like presenter answers.
 */
package com.cmcm.dynamic.view.fragment;

import android.content.Context;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Toast;

import com.cm.common.common.AsyncActionCallback;
import com.cm.common.runtime.ApplicationDelegate;
import com.cm.common.util.ToastUtils;
import com.cmcm.cmlive.activity.CMVideoPlayerFragment;
import com.cmcm.cmlive.activity.fragment.CMVideoPlayerActivity;
import com.cmcm.dynamic.presenter.CommentPresenter;
import com.cmcm.dynamic.presenter.LikePresenter;
import com.cmcm.dynamic.presenter.bo.CommentBO;
import com.cmcm.dynamic.presenter.bo.FeedBO;
import com.cmcm.dynamic.presenter.bo.LikeBO;
import com.cmcm.dynamic.presenter.util.DynamicUtil;
import com.cmcm.dynamic.view.adapter.DynamicFragmentPagerAdapter;
import com.cmcm.dynamic.view.widget.DynamicBottomLayout;
import com.cmcm.dynamic.view.widget.PinnedView;
import com.cmcm.dynamic.view.widget.ViewUtils;
import com.cmcm.live.utils.DimenUtils;
import com.cmcm.livesdk.R;
import com.cmcm.user.VideoFollowFra;
import com.cmcm.user.account.AccountInfo;
import com.cmcm.user.account.AccountManager;
import com.cmcm.user.fra.BaseFra;
import com.ralviria.recordlib.service.util.LogHelper;
import com.torrovex.cmvideo.chat.activity.ChatFraReplay;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class CommentLikeFragment extends BaseCommentLikeFragment implements ViewPager.OnPageChangeListener,
                                                                            DynamicBottomLayout.ClickCallback,
                                                                            PinnedView.Callback {
    /**
     * Inflated in onCreateView; the layout listener measures its window frame, and the listener is
     * removed from it in onDestroyView.
     */
    private View rootView = null;
    /**
     * 评论Tab与赞Tab
     */
    public PinnedView tabLayout = null;
    /**
     * Page 0 is the comment fragment and page 1 the like fragment, matching the order in which
     * they are added to fragments.
     */
    public ViewPager viewPager = null;
    private LikePresenter likePresenter = null;
    private CommentPresenter commentPresenter = null;
    private ReplayCommentFragment commentFragment = null;
    public ReplayLikeFragment likeFragment = null;
    /**
     * The order of this list fixes the pager indices that onPageSelected, onTabSelected and the
     * scroll task rely on.
     */
    private List<BaseFra> fragments = null;
    private FragmentPagerAdapter pagerAdapter = null;
    /**
     * 等待软键盘弹出的剩余重试次数
     */
    private int retryCount = 3;
    /**
     * Read from "param_tab_type" with default 3; 0 and 1 open the comments page, 2 opens likes,
     * and 3 opens comments with the tab selection posted for later; only 0 and 1 let
     * focusCommentInput open the input.
     */
    public int tabType = 3;
    // 当前用户
    private AccountInfo accountInfo = null;

    // 当前你看的dynamic
    public FeedBO feed = null;
    /**
     * 当前正在显示的界面内来自哪里
     */
    int sourceType;
    // 当前fragment所嵌入的Fragment
    public Fragment parentFragment;
    /**
     * Handed to the child fragments only when sourceType is 1; every other use here checks it for
     * null first.
     */
    public DynamicDetailCallback detailCallback;
    // 当前可见界面高度
    private int visibleHeight;
    // 整个界面高度
    private int fullHeight;
    // 当前是否正在滑动以显示评论输入框
    private boolean scrolling;
    // 延迟执行的滚动检测任务
    private ScrollCheckTask scrollTask = null;
    /**
     * 获取软键盘的弹起与隐藏,view height变化
     */
    ViewTreeObserver.OnGlobalLayoutListener layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public final void onGlobalLayout() {
            final Rect r = new Rect();
            rootView.getWindowVisibleDisplayFrame(r);
            // A frame from 0 to 1800 gives 1800; if the keyboard shrinks the frame to 1100,
            // visibleHeight drops below fullHeight, which is how ScrollCheckTask knows the
            // keyboard is showing.
            visibleHeight = r.bottom - r.top;
            // fullHeight keeps the tallest frame seen, which is the height without the keyboard.
            if (visibleHeight > fullHeight) {
                fullHeight = visibleHeight;
            }
        }
    };

    /**
     * Uses source 2 and sets no tab type, so onCreate falls back to tab type 3.
     */
    public static CommentLikeFragment newInstance(FeedBO f) {
        CommentLikeFragment fragment = new CommentLikeFragment();
        Bundle args = new Bundle();
        args.putParcelable("param_feed", f);
        args.putInt("param_source", 0x2);
        fragment.setArguments(args);
        return fragment;
    }

    public static CommentLikeFragment newInstance(FeedBO f, int sourceType, int tabType) {
        CommentLikeFragment fragment = new CommentLikeFragment();
        Bundle args = new Bundle();
        args.putParcelable("param_feed", f);
        args.putInt("param_source", sourceType);
        args.putInt("param_tab_type", tabType);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        // onViewCreated dereferences feed, so the fragment must be created through one of the
        // newInstance methods.
        if (getArguments() != null) {
            feed = (FeedBO) getArguments().getParcelable("param_feed");
            sourceType = getArguments().getInt("param_source");
            tabType = getArguments().getInt("param_tab_type", 3);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_comment_like, container, false);
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(this.layoutListener);
        // Seeds both heights with the navigation bar height; the listener then raises fullHeight
        // to the tallest frame it measures.
        fullHeight = visibleHeight = DimenUtils.getNavigationBarHeight();
        tabLayout = (PinnedView)rootView.findViewById(R.id.layout_tabs);
        viewPager = (ViewPager)rootView.findViewById(R.id.view_pager_detail);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        accountInfo = AccountManager.getInstance().getCurrentAccount();
        // The praise icon shows the liked state, or for an unliked feed the personal icon when
        // sourceType is 1 and the follow icon otherwise, the same choice toggleLike makes.
        if (bottomLayout != null) {	bottomLayout.setCallback(this);
            if (feed.liked) {
                bottomLayout.praiseButton.setBackgroundResource(R.drawable.feed_liked_personal_icon);
            } else {
                if (sourceType == 1) {
                    bottomLayout.praiseButton.setBackgroundResource(R.drawable.feed_like_personal_icon);
                } else {
                    bottomLayout.praiseButton.setBackgroundResource(R.drawable.feed_like_follow_icon);
                }
            }
        }
        tabLayout.setCallback(this);
        tabLayout.setCommentNum(feed.commentCount);
        // The like count is kept in feed.expireTime, which toggleLike increments and decrements.
        tabLayout.setLikeNum(feed.expireTime);

        // Source 1 uses scheme 0, source 2 uses scheme 1, and any other source keeps the tab
        // strip's default.
        if (sourceType == 1) {
            tabLayout.setColorScheme(0);
        } else if (sourceType == 2) {
            tabLayout.setColorScheme(1);
        }
        commentFragment = ReplayCommentFragment.newInstance(feed, sourceType);
        commentPresenter = new CommentPresenter(feed);
        // Presenters and the bottom bar are put straight into the children's fields before the
        // adapter is built, so they are in place when the children start.
        commentFragment.presenter = commentPresenter;
        commentFragment.bottomLayout = bottomLayout;
        likeFragment = ReplayLikeFragment.newInstance(feed, sourceType);
        likePresenter = new LikePresenter(feed);
        likeFragment.presenter = likePresenter;
        fragments = new ArrayList<>();
        fragments.add(commentFragment);
        fragments.add(likeFragment);
        pagerAdapter = new DynamicFragmentPagerAdapter(getChildFragmentManager(), fragments);
        ViewGroup.LayoutParams params = viewPager.getLayoutParams();
        if (sourceType == 1) {
            // For source 1 the pager gets a fixed height of screen height minus status bar minus
            // 152dp; ScrollCheckTask repeats this expression to work out the space left below the
            // comments.
            params.height = (int)(ApplicationDelegate.screenHeight - DimenUtils.getStatusBarHeight() - DimenUtils.dpToPx(152f));
            likeFragment.detailCallback = detailCallback;
            commentFragment.detailCallback = detailCallback;
        }
        viewPager.setLayoutParams(params);
        viewPager.setAdapter(pagerAdapter);
        viewPager.addOnPageChangeListener(this);
        // Tab types 0 and 1 both land on comments; 2 lands on likes.
        if (tabType == 0) {
            viewPager.setCurrentItem(0);
            tabLayout.selectTab(0);
        } else if (tabType == 1) {
            viewPager.setCurrentItem(0);
            tabLayout.selectTab(0);
        } else if (tabType == 2) {
            viewPager.setCurrentItem(1);
            tabLayout.selectTab(1);
        } else if (tabType == 3) {
            viewPager.setCurrentItem(0);
            // For type 3 the tab selection is posted so it runs after the tab strip has been laid
            // out.
            tabLayout.post(new Runnable() {
                @Override
                public void run() {
                    tabLayout.selectTab(0);
                }
            });
        }
        // Cached for toggleLike and focusCommentInput, which update the parent's like button,
        // counter and comment panel.
        parentFragment = getParentFragment();
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clearing the tab callback and the layout listener stops the view tree from calling into
        // this fragment after its views are gone.
        if (tabLayout != null) {
            tabLayout.setCallback(null);
        }
        if (rootView != null) {
            rootView.getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    // ------------------------------------ Override Interface ---------------------------------------------------
    @Override
    public final void setBottomLayout(DynamicBottomLayout layout) {
        this.bottomLayout = layout;
    }

    /**
     * Stores the input mode; the bar is switched to input state 2 only when refresh is requested
     * and tabType is 0.
     */
    public final void updateBottomMode(int mode, boolean refresh) {
        bottomLayout.inputType = mode;
        if (refresh && tabType == 0) {
            bottomLayout.setInputState(2);
        }
    }

    @Override
    public void onPageScrollStateChanged(int i) {
    }

    /**
     * Every scroll step of the pager is forwarded to the detail callback.
     */
    @Override
    public void onPageScrolled(int index, float offset, int position) {
        if (detailCallback != null) {
            detailCallback.onScrolled();
        }
    }

    /**
     * Keeps the tab strip in step with swipes; moving to likes reports code 3 and puts the input
     * bar in state 0, while moving to comments reports code 10.
     */
    @Override
    public void onPageSelected(int index) {
        tabLayout.selectTab(index);
        if (detailCallback != null) {
            detailCallback.onPageChanged(index);
        }
        if (index == 1) {
            DynamicUtil.reportMomentsClick(feed.feedId, 3);
            bottomLayout.setInputState(0);
        } else if (index == 0) {
            DynamicUtil.reportMomentsClick(feed.feedId, 10);
        }
    }

    /**
     * When the index changes, setCurrentItem also fires onPageSelected, so one tap reports both
     * the tab code here and the page code there.
     */
    @Override
    public void onTabSelected(int index) {
        if (index == 0) {
            DynamicUtil.reportMomentsClick(feed.feedId, 7);
        } else if (index == 1) {
            DynamicUtil.reportMomentsClick(feed.feedId, 3);
        }
        viewPager.setCurrentItem(index);
    }

    @Override
    public final void onInputTouch() {
        // Touching the input always brings the comments page forward.
        DynamicUtil.reportMomentsClick(feed.feedId, 5);
        viewPager.setCurrentItem(0);
    }

    @Override
    public final void onPraiseClick() {
        toggleLike(feed.liked);
    }

    @Override
    public final void onShareClick() {
        // With a detail callback the request goes to it; otherwise the parent, cast to
        // ChatFraReplay, toggles its share panel.
        if (detailCallback != null) {
            detailCallback.onInputRequested();
        } else {
            Fragment fragment = getParentFragment();
            if (fragment != null) {
                ((ChatFraReplay)fragment).toggleSharePanel();
            }
        }
    }

    @Override
    public final void onCommentSubmit(String content, CommentBO replyTo) {
        // Switches to the comments page first so the new comment is seen where it is added.
        if (viewPager.getCurrentItem() != 0) {
            viewPager.setCurrentItem(0);
        }
        if (commentFragment.feed != null) {
            // Maps the feed type to a tracking byte: image 1, video 2, replay 3, short video 4,
            // any other type 0.
            int type = 0;
            switch (commentFragment.feed.type) {
                case INS_IMAGE :
                    type = 1;
                    break;
                case INS_VIDEO :
                    type = 2;
                    break;
                case REPLAY :
                    type = 3;
                    break;
                case SHORT_VIDEO :
                    type = 4;
                    break;
            }
            VideoFollowFra.trackComment(2, (byte) type);
        }
        commentFragment.scrollToBottom();
        // A null replyTo sends "0" as the reply target's user id; the callback gets the content
        // and replyTo to handle the result.
        commentFragment.presenter.publishComment(replyTo == null ? "0" : replyTo.userId, content,
                new ReplayCommentFragment.PublishCommentCallback(commentFragment, content, replyTo));
    }

    public final void focusCommentInput() {
        // Does nothing while the player fragment is in full screen.
        if (activity instanceof CMVideoPlayerActivity && ((CMVideoPlayerActivity) activity).currentFragment != null) {
            CMVideoPlayerFragment fragment = ((CMVideoPlayerActivity)activity).currentFragment;
            if (fragment != null && fragment.isFullScreen) {
                return;
            }
        }
        // Only tab types 0 and 1 go on; both schedule a scroll check, and only type 0 opens the
        // input (state 1) and requests focus.
        if (tabType == 0
            || tabType == 1) {
            if (tabType == 0) {
                // Inside the player activity the input opens only when the parent's comments
                // container is visible; in any other activity it opens directly.
                if (activity instanceof CMVideoPlayerActivity && ((CMVideoPlayerActivity) activity).currentFragment != null) {
                    if (!((CMVideoPlayerActivity) getActivity()).currentFragment.isFullScreen &&
                        parentFragment != null) {
                        if (((ChatFraReplay)parentFragment).commentsContainer != null &&
                            ((ChatFraReplay)parentFragment).commentsContainer.getVisibility() == View.VISIBLE) {
                            bottomLayout.setInputState(1);
                        }
                    }
                } else {
                    bottomLayout.setInputState(1);
                }
            }
            scheduleScrollCheck(true);
            if (tabType == 0) {
                bottomLayout.inputEdit.requestFocus();
            }
        }
    }

    /**
     * 等待软键盘弹出后，滚动到评论页并聚焦输入框
     */
    final class ScrollCheckTask implements Runnable {
        /**
         * When true and tabType is 1, the task neither waits for the keyboard nor reports a scroll
         * position, and goes straight to showing the comments page.
         */
        boolean onlyIfNotLikeTab;
        public ScrollCheckTask(boolean onlyIfNotLikeTab) {
            this.onlyIfNotLikeTab = onlyIfNotLikeTab;
        }
        @Override
        public final void run() {
            // Does nothing if the fragment is no longer visible.
            if (isVisible()) {
                // The keyboard is not up yet, so the task reschedules itself; starting from 3,
                // retryCount allows four runs 500 ms apart, after which it is reset to 3 and the
                // task stops without scrolling.
                if (visibleHeight >= fullHeight && (!onlyIfNotLikeTab || CommentLikeFragment.this.tabType != 1)) {
                    if (retryCount > 0) {
                        retryCount --;
                        scheduleScrollCheck(onlyIfNotLikeTab);
                    } else {
                        retryCount = 3;
                    }
                } else {
                    // scrolling blocks a second scroll while the delayed steps below are pending;
                    // it is set right after posting them and cleared when they run.
                    if (!scrolling) {
                        viewPager.setCurrentItem(0);
                        viewPager.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (sourceType == 1
                                    && detailCallback != null && (!onlyIfNotLikeTab || CommentLikeFragment.this.tabType != 1)) {
                                    // Passes the visible height as the input bar position and the
                                    // space below the list: pager height minus list height minus
                                    // the load-more footer if shown; e.g. 1920 − 60 − 456 (152dp
                                    // at density 3) − 1000 = 404 px.
                                    detailCallback.onScrollPosition(
                                            visibleHeight,
                                            (int)(ApplicationDelegate.screenHeight - DimenUtils.getStatusBarHeight() - DimenUtils.dpToPx(152f) -
                                                ViewUtils.getListViewHeight(commentFragment.commentList) -
                                                (commentFragment.loadMoreContainer != null
                                                    && commentFragment.loadMoreContainer.getVisibility() == View.VISIBLE
                                                    ? commentFragment.loadMoreContainer.getHeight() : 0)));
                                }
                                scrolling = false;
                                // Focus is requested 300 ms after the position report, about 600
                                // ms after the scroll starts.
                                bottomLayout.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        bottomLayout.inputEdit.requestFocus();
                                    }
                                }, 300);
                            }
                        }, 300);
                        // The comment list scrolls to the bottom at once, while the position
                        // report waits 300 ms for the scroll to settle.
                        commentFragment.scrollToBottom();
                        scrolling = true;
                    }
                }
            }
        }
    }

    /**
     * 延迟500ms执行滚动检测
     */
    public final void scheduleScrollCheck(boolean onlyIfNotLikeTab) {
        // Cancels any pending check so only one runs at a time, then posts a new one 500 ms later.
        if (scrollTask != null) {
            mainHandler.removeCallbacks(scrollTask);
            scrollTask = null;
        }
        scrollTask = new ScrollCheckTask(onlyIfNotLikeTab);
        mainHandler.postDelayed(scrollTask, 500);
    }

    /**
     * 点赞和取消点赞
     * isLike - 当前是否已赞，true表示取消赞操作
     */
    public final void toggleLike(final boolean isLike) {
        // isLike true means the feed is currently liked and this call removes the like.
        if (isLike) {
            if (feed != null) {
                int type = 0;
                switch (feed.type) {
                    case REPLAY :
                        type = 3;
                        break;
                    case INS_IMAGE :
                        type = 1;
                        break;
                    case INS_VIDEO :
                        type = 2;
                        break;
                    case SHORT_VIDEO :
                        type = 4;
                        break;
                }
                // Uses the same type-to-byte mapping as onCommentSubmit.
                VideoFollowFra.trackLike(2, (byte) type);
            }

            if (sourceType == 1) {
                bottomLayout.praiseButton.setBackgroundResource(R.drawable.feed_like_personal_icon);
            } else {
                bottomLayout.praiseButton.setBackgroundResource(R.drawable.feed_like_follow_icon);
                if (parentFragment != null) {
                    if (parentFragment instanceof ChatFraReplay) {
                        ((ChatFraReplay) parentFragment).likeButton.setBackgroundResource(R.drawable.feed_like_follow_icon);
                    }
                }
            }
            // Decrement clamped at zero: 5 becomes 4, 0 stays 0.
            feed.expireTime = (feed.expireTime - 1 >= 0 ? feed.expireTime - 1 : 0);
        } else {
            bottomLayout.praiseButton.setBackgroundResource(R.drawable.feed_liked_personal_icon);
            if (parentFragment != null) {
                if (parentFragment instanceof ChatFraReplay) {
                    ((ChatFraReplay) parentFragment).likeButton.setBackgroundResource(R.drawable.feed_liked_personal_icon);
                }
            }
            feed.expireTime = feed.expireTime + 1;
        }
        // The liked flag flips before the request is sent; the failure branch below restores it.
        feed.liked = !isLike;
        likePresenter.addLike(isLike, new AsyncActionCallback() {
            @Override
            public final void onResult(final int resultCode, final Object objParam) {
                // The result is handled on the main handler because it touches views.
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Code 1 confirms the change, codes 2 and 4 roll it back, and any other
                        // code leaves the state set before the request untouched.
                        if (resultCode == 1) {
                            DynamicUtil.reportMomentsClick(feed.feedId, 4);
                            if (tabLayout != null) {
                                tabLayout.setLikeNum(feed.expireTime);
                            }
                            likeFragment.updateSelfLike(feed.liked);
                            // With a parent fragment the parent gets the feed and an updated
                            // "Likes" label; without one, the local like list is updated with an
                            // entry built from the current account.
                            if (parentFragment != null) {
                                ((ChatFraReplay)parentFragment).feedData = feed;
                                ((ChatFraReplay)parentFragment).commentsCountView.setText("Likes " +  feed.expireTime);
                            } else {
                                // 更新赞列表
                                LikeBO likeBO = new LikeBO();
                                likeBO.uid = accountInfo.userId;
                                likeBO.nickname = accountInfo.nickname;
                                likeBO.face = accountInfo.face;
                                likeBO.level = (int)accountInfo.createTime;
                                likeBO.uid = accountInfo.userId;
                                likeBO.sex = accountInfo.sex;
                                if (feed.likes == null) {
                                    feed.likes = new ArrayList<>();
                                }

                                // Unliking removes the user's entry; liking removes any existing
                                // entry and appends a new one, so the user appears at most once
                                // and last.
                                if (isLike) {
                                    feed.likes = removeExistingLike(feed.likes,likeBO);
                                } else {
                                    if(containsLike(feed.likes,likeBO)){
                                        feed.likes = removeExistingLike(feed.likes,likeBO);
                                    }
                                    feed.likes.add(likeBO);

                                }
                            }
                            postFeedEvent();
                        } else if (resultCode == 2
                                || resultCode	== 4) {
                            // Undoes the earlier change: a failed unlike restores the liked icon
                            // and adds the count back, a failed like subtracts it again with the
                            // clamp.
                            if (isLike) {
                                bottomLayout.praiseButton.setBackgroundResource(R.drawable.feed_liked_personal_icon);
                                if (parentFragment != null) {
                                    if (parentFragment instanceof ChatFraReplay) {
                                        ((ChatFraReplay) parentFragment).likeButton.setBackgroundResource(R.drawable.feed_liked_personal_icon);
                                    }
                                }
                                feed.expireTime = feed.expireTime + 1;
                            } else {
                                feed.expireTime = (feed.expireTime - 1 >= 0 ? feed.expireTime - 1 : 0);
                                if (sourceType == 1) {
                                    bottomLayout.praiseButton.setBackgroundResource(R.drawable.feed_like_personal_icon);
                                } else {
                                    bottomLayout.praiseButton.setBackgroundResource(R.drawable.feed_like_follow_icon);
                                    if (parentFragment != null) {
                                        if (parentFragment instanceof ChatFraReplay) {
                                            ((ChatFraReplay) parentFragment).likeButton.setBackgroundResource(R.drawable.feed_like_follow_icon);
                                        }
                                    }
                                }
                            }
                            // Restores the flag to the state before the call, matching the icon
                            // and count just rolled back.
                            feed.liked = isLike;
                            ToastUtils.showResId(ApplicationDelegate.getContext(), R.string.connect_failure, Toast.LENGTH_LONG);
                            LogHelper.d("CommentLikeFragment", "addOrCancelLike" +
                                            " isLike = " + isLike +
                                            ", result = " + resultCode +
                                            ", objParam = " + objParam);
                        }
                    }
                });
            }
        });
    }

    /**
     * 点赞或取消赞时，通知其它页面Feed已经更新
     */
    public final void postFeedEvent() {
        // Posts the FeedBO object itself on the default EventBus, so subscribers receive the
        // updated feed.
        EventBus.getDefault().post(feed);
    }

    /**
     * Matches by uid and keeps the last match found, so at most one entry is removed; the same
     * list is changed and returned.
     */
    public static List<LikeBO> removeExistingLike(List<LikeBO> likes, LikeBO likeBO) {
        LikeBO toBeRemoved = null;
        for (LikeBO item : likes) {
            if (item.uid.equals(likeBO.uid)) {
                toBeRemoved = item;
            }
        }
        if (toBeRemoved != null) {
            likes.remove(toBeRemoved);
        }
        return likes;
    }

    /**
     * Scans the whole list and returns true if any entry has the same uid as likeBO.
     */
    public static boolean containsLike(List<LikeBO> likes, LikeBO likeBO) {
        boolean flag = false;
        for (LikeBO item : likes) {
            if (item.uid.equals(likeBO.uid)) {
                flag = true;
            }
        }
        return flag;
    }

    /**
     * Asks the owner's detail callback to reset the list position, doing nothing if no callback is
     * set.
     */
    static final class ScrollResetTask implements Runnable {
        final CommentLikeFragment owner;
        ScrollResetTask(CommentLikeFragment owner) {
            this.owner = owner;
        }
        @Override
        public final void run() {
            if (owner.detailCallback != null) {
                owner.detailCallback.onScrollReset();
            }
        }
    }

    /**
     * Selects the last row of the owner's like list when that list exists.
     */
    static final class ScrollLikesToEndTask implements Runnable {
        final CommentLikeFragment owner;
        ScrollLikesToEndTask(CommentLikeFragment owner) {
            this.owner = owner;
        }

        @Override
        public final void run() {
            ReplayLikeFragment fragment = owner.likeFragment;
            if (fragment.likesList != null) {
                // Jumps to the last item of the list.
                fragment.likesList.setSelection(fragment.likesList.getCount() - 1);
            }
        }
    }
}
