/*
 * Shows the comment list for one feed inside a pull-to-refresh list, with a bottom input bar for
 * posting, replying to and liking. After the view is built, a hot-comments request runs first, and
 * its callback starts the paged comment load. Each later pull from the end loads one more page
 * through the same presenter. Publishing, resending and deleting update the adapter's list at
 * once, then push the new count and latest comment to the parent CommentLikeFragment, its
 * ChatFraShortVideo parent and EventBus. The feed like toggles the UI and count before the request
 * and undoes both if the request fails, and keyboard events resize the list.
 */
package com.cmcm.dynamic.view.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.cm.common.common.AsyncActionCallback;
import com.cm.common.http.HttpManager;
import com.cm.common.util.ToastUtils;
import com.cm.kinfoc.BaseTracer;
import com.cm.kinfoc.BaseTracerImpl;
import com.cm.util.PostALGDataUtil;
import com.cmcm.dynamic.model.CommentMessage;
import com.cmcm.dynamic.model.LikeMessage;
import com.cmcm.dynamic.presenter.CommentPresenter;
import com.cmcm.dynamic.presenter.CommentPresenterHotCommentsCallback;
import com.cmcm.dynamic.presenter.LikePresenter;
import com.cmcm.dynamic.presenter.LikePresenterCommentLikeCallback;
import com.cmcm.dynamic.presenter.bo.CommentBO;
import com.cmcm.dynamic.presenter.bo.FeedBO;
import com.cmcm.dynamic.presenter.bo.LikeBO;
import com.cmcm.dynamic.presenter.util.DynamicUtil;
import com.cmcm.dynamic.view.activity.DynamicDetailActivity;
import com.cmcm.dynamic.view.adapter.ShortVideoCommentAdapter;
import com.cmcm.dynamic.view.widget.DynamicBottomLayout;
import com.cmcm.dynamic.view.widget.OperationDialog;
import com.cmcm.live.utils.DimenUtils;
import com.cmcm.user.AnchorAct;
import com.cmcm.user.VideoFollowFra;
import com.cmcm.user.account.AccountInfo;
import com.cmcm.user.account.AccountManager;
import com.cmcm.view.SoftKeyBoardListener;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.torrovex.cmvideo.chat.activity.ChatFraShortVideo;
import com.live.royal.R;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;
import com.cmcm.BloodEyeApplication;
import com.ralviria.recordlib.service.util.LogHelper;
import org.aspectj.runtime.internal.AroundClosure;
import com.cmcm.dynamic.presenter.bo.CommentConfig;
import java.util.Collections;

/**
 * Desc 评论列表面板Fragment
 */
public class ShortVideoCommentFragment extends BaseCommentLikeFragment implements ShortVideoCommentAdapter.Callback, DynamicBottomLayout.ClickCallback, OperationDialog.Callback, SoftKeyBoardListener.OnSoftKeyBoardChangeListener {
    private static final String simpleName = ShortVideoCommentFragment.class.getSimpleName();
    public String authorUid;
    public Fragment parentFragment;
    PullToRefreshListView listView;
    ProgressBar loadingBar;
    ViewGroup firstCommentLayout;
    CommentPresenter commentPresenter;
    private LikePresenter likePresenter;
    ShortVideoCommentAdapter adapter;
    AccountInfo accountInfo;
    public FeedBO feed = null;
    /**
     * Read from the "param_tab_type" argument, which newInstance never puts, so fragments built
     * there keep the default of 3.
     */
    public int tabType = 3;
    String shortVideoCid;
    /**
     * True until the first successful page load, which then focuses the parent's comment input
     * once; onDestroy sets it back to true.
     */
    boolean firstLoad = true;
    /**
     * A separate presenter built from the same feed, used only for the hot-comments request in
     * onViewCreated.
     */
    private CommentPresenter hotCommentPresenter;
    private int source;
    private TextView firstCommentText;
    private View rootView = null;
    /**
     * Row index that the keyboard handler scrolls into view; -1 means no row is tracked. Only
     * onItemClick sets a real index, and submit and resetBottom clear it.
     */
    private int selectedPosition = -1;

    /**
     * Always returns false, and its one caller ignores the result.
     */
    static boolean clearFirstLoad(ShortVideoCommentFragment fragment) {
        fragment.firstLoad = false;
        return false;
    }

    /**
     * Updates the parent feed's comment count and latest comment after a publish or delete.
     */
    static void updateFeedAfterComment(ShortVideoCommentFragment fragment, CommentBO comment, boolean added) {
        fragment.updateFeedAfterCommentAction(comment, added);
    }

    /**
     * The source argument is fixed at 2, which makes onViewCreated draw the empty-list hint in
     * white.
     */
    public static ShortVideoCommentFragment newInstance(FeedBO feed, String authorId, String shortVideoCid) {
        ShortVideoCommentFragment fragment = new ShortVideoCommentFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable("param_feed", feed);
        bundle.putInt("param_source", 2);
        bundle.putString("param_author_uid", authorId);
        bundle.putString("param_short_video_c", shortVideoCid);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments every field keeps its default, including a null feed, which
        // onViewCreated dereferences.
        if (getArguments() != null) {
            feed = getArguments().getParcelable("param_feed");
            source = getArguments().getInt("param_source");
            tabType = getArguments().getInt("param_tab_type", 3);
            authorUid = getArguments().getString("param_author_uid");
            shortVideoCid = getArguments().getString("param_short_video_c");
        }
        commentPresenter = new CommentPresenter(feed);
        hotCommentPresenter = new CommentPresenter(feed);
        likePresenter = new LikePresenter(feed);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Delegates to inflateView, which keeps the first inflated root view and returns the same
        // one on later calls.
        return inflateView(this, inflater, container);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Stays visible until FirstCommentsCallback hides it after the first page load returns.
        loadingBar.setVisibility(View.VISIBLE);
        parentFragment = getParentFragment();
        accountInfo = AccountManager.getInstance().getCurrentAccount();
        if (bottomLayout != null) {
            bottomLayout.setCallback(this);
            // The icon is chosen from feed.liked. The unliked icon also depends on the host
            // activity, a choice repeated in onPraiseClick and LikeResultTask.
            if (feed.liked) {
                bottomLayout.praiseButton.setBackgroundResource(R.drawable.feed_liked_personal_icon);
            } else {
                if (activity instanceof DynamicDetailActivity) {
                    bottomLayout.praiseButton.setBackgroundResource(R.drawable.feed_like_personal_icon);
                } else {
                    bottomLayout.praiseButton.setBackgroundResource(R.drawable.feed_like_follow_icon);
                }
            }
        }

        // Source 2 gives white text and source 1 gives semi-transparent grey; any other source
        // keeps the layout's color.
        if (source == 2) {
            firstCommentText.setTextColor(0xffffffff);
        } else if (source == 1) {
            firstCommentText.setTextColor(Color.parseColor("#99333333"));
        }
        // Passing this as the adapter callback routes row clicks, replies, likes, deletes and
        // resends to the methods below.
        adapter = new ShortVideoCommentAdapter(activity, commentPresenter, likePresenter, source, authorUid, this);
        listView.setAdapter(adapter);
        // Only pulling from the end is enabled, so b calls loadMoreComments and a is left empty.
        listView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);

        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public final void b(PullToRefreshBase<ListView> refreshView) {
                loadMoreComments();
            }

            @Override
            public final void a(PullToRefreshBase<ListView> refreshView) {
            }
        });

        // request the hot comment list
        MoreCommentsCallback hotCallback = new MoreCommentsCallback(this);
        // The hot-comments request goes first; its MoreCommentsCallback adds the hot comments and
        // then calls loadMoreComments. The first regular page is therefore requested only after
        // the hot response arrives, whether it succeeded or not.
        CommentMessage.CommentHotListMsg hotListMsg = new CommentMessage.CommentHotListMsg(hotCommentPresenter.feed.feedId,
                new CommentPresenterHotCommentsCallback(hotCommentPresenter, hotCallback));
        HttpManager.getInstance();
        HttpManager.send(hotListMsg);

        // Registers this fragment so onKeyboardShown and onKeyboardHidden run when the soft
        // keyboard opens or closes.
        SoftKeyBoardListener.create(activity, this);
    }

    void loadMoreComments() {
        // Every page goes through commentPresenter with a new FirstCommentsCallback, so that
        // callback handles every page, not just the first.
        commentPresenter.loadComments(new FirstCommentsCallback(this));
    }

    public final void scrollToTop() {
        // smooth scroll to top comment
        if (listView != null) {
            ((ListView)listView.getRefreshableView()).smoothScrollToPosition(0);
        }
    }

    public void postFeedEvent() {
        // Posts the feed object itself, so subscribers see its current like and comment fields.
        EventBus.getDefault().post(feed);
    }

    @Override
    public void onUserClick(String userId) {
        AnchorAct.startWithVideo(activity, userId, null, 9, false);
    }

    @Override
    public void onItemClick(final CommentBO comment, int position) {
        DynamicUtil.reportMomentsClick(feed.feedId, 7);
        bottomLayout.setInputState(0);
        // Three cases pick the dialog. If the comment's authorName equals the current user's id,
        // type 1 is shown and no row is tracked. If the current user owns the feed, type 3 is
        // shown. Otherwise type 2 is shown. In the last two cases the row is tracked so the
        // keyboard handler scrolls to it.
        if (TextUtils.equals(comment.authorName, accountInfo.userId)) {
            new OperationDialog(activity, 1, comment, this);
            selectedPosition = -1;
            bottomLayout.resetHint();
        } else if (TextUtils.equals(feed.userId, accountInfo.userId)) {
            new OperationDialog(activity, 3, comment, this);
            selectedPosition = position;
            bottomLayout.resetHint();
        } else {
            new OperationDialog(activity, 2, comment, this);
            selectedPosition = position;
        }
    }

    @Override
    public void onReply(final CommentBO comment) {
        if (bottomLayout != null) {
            // Switches the input bar to reply mode with an "@" hint and stores the target comment
            // on the bar.
            bottomLayout.setInputTxtHint("@" + comment.authorFace);
            bottomLayout.setInputState(2);
            bottomLayout.replyComment = comment;
            final Fragment parent = getParentFragment();
            if (parent != null && parent instanceof CommentLikeFragment) {
                // The parent's pager moves to page 0 after a 300 ms delay, and only when the
                // parent is a CommentLikeFragment.
                bottomLayout.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        ((CommentLikeFragment)parent).viewPager.setCurrentItem(0);
                    }
                }, 300);
            }
        }
    }

    @Override
    public void onLikeClick(final CommentBO comment) {
        // Captures the comment's selected state before the request. On any result other than 1,
        // the callback writes this value back and resyncs the adapter.
        final boolean selected = comment.selected;
        AsyncActionCallback callback = new AsyncActionCallback() {
            @Override
            public final void onResult(final int result, Object data) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        switch (result) {
                            case 1:
                                break;
                            default:
                                comment.selected = selected;
                                // sync state
                                adapter.updateLikeState(comment);
                                adapter.notifyDataSetChanged();
                                break;
                        }
                    }
                });
            }
        };
        // A comment that is not selected sends like type 1, and a selected one sends type 2.
        int likeType = !selected ? 1 : 2;
        LikeMessage.AddLikeMessage message = new LikeMessage.AddLikeMessage(comment.userId, comment.userId,
                FeedBO.FeedType.COMMENT, likeType, new LikePresenterCommentLikeCallback(likePresenter, callback));
        HttpManager.getInstance();
        HttpManager.send(message);
    }

    @Override
    public void onDelete(final CommentBO comment) {
        // A comment whose updateTime is under 5000 ms old is deleted after a further 5 s delay;
        // updateTime is set when onCommentSubmit builds the comment. Example: a comment posted 2 s
        // ago is deleted about 7 s after posting. A zero updateTime or an older comment is deleted
        // at once.
        if (comment.updateTime != 0) {
            if (((System.currentTimeMillis() - comment.updateTime) < 5000)) {
                mainHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        deleteComment(comment);
                    }
                }, 5000);
            } else {
                deleteComment(comment);
            }
        } else {
            deleteComment(comment);
        }
    }

    @Override
    public void onResend(CommentBO bo) {
        // resend comment
        commentPresenter.publishComment(TextUtils.isEmpty(bo.atUserName) ? "0" : bo.atUserName, bo.atUserUid, new PostCommentCallback(this, bo));
    }

    void deleteComment(final CommentBO comment) {
        // On result 1 the comment is marked deleted, the parent feed count is lowered, and every
        // adapter entry with the same userId is removed. The loop walks backwards so that removals
        // do not shift the indexes still to be checked. Results 2 and 4 clear the deleted flag and
        // show a toast.
        commentPresenter.deleteComment(comment.userId, new AsyncActionCallback() {
            @Override
            public void onResult(int result, Object data) {
                switch (result) {
                    case 1:
                        comment.deleted = true;
                        updateFeedAfterCommentAction(comment, false);
                        if (comment != null && !adapter.comments.isEmpty()) {
                            for (int index = adapter.comments.size() - 1; index >= 0; index--) {
                                if (TextUtils.equals(adapter.comments.get(index).userId, comment.userId)) {
                                    adapter.comments.remove(index);
                                }
                            }
                        }
                        break;
                    case 2:
                        comment.deleted = false;
                        ToastUtils.showResId(activity, R.string.connect_failure, 0);
                        break;
                    case 4:
                        comment.deleted = false;
                        ToastUtils.showResId(activity, R.string.connect_failure, 0);
                        break;
                }

                // Runs for every result. The first-comment placeholder appears only when the
                // adapter list is empty.
                adapter.notifyDataSetChanged();
                if (adapter.comments.size() == 0) {
                    firstCommentLayout.setVisibility(View.VISIBLE);
                } else {
                    firstCommentLayout.setVisibility(View.GONE);
                }
            }
        });
    }

    @Override
    public void onPraiseClick() {
        // The toggle happens before the request: the icons and count change first, and
        // LikeResultTask undoes them if the request fails. When liked is true, this click is an
        // unlike.
        final boolean liked = feed.liked;
        if (liked) {
            if (feed != null) {
                int feedType = 0;
                // Feed types map to INS_IMAGE 1, INS_VIDEO 2, REPLAY 3 and SHORT_VIDEO 4, and any
                // other type to 0.
                switch (feed.type) {
                    case INS_IMAGE:
                        feedType = 1;
                        break;
                    case INS_VIDEO:
                        feedType = 2;
                        break;
                    case REPLAY:
                        feedType = 3;
                        break;
                    case SHORT_VIDEO:
                        feedType = 4;
                        break;
                    default:
                        break;
                }
                VideoFollowFra.trackLike(2, (byte) feedType);
            }
            if (activity instanceof DynamicDetailActivity) {
                bottomLayout.praiseButton.setBackgroundResource(R.drawable.feed_like_personal_icon);
            } else {
                bottomLayout.praiseButton.setBackgroundResource(R.drawable.feed_like_follow_icon);
                if (parentFragment != null && parentFragment instanceof ChatFraShortVideo) {
                    ((ChatFraShortVideo)parentFragment).likeButton.setBackgroundResource(R.drawable.feed_like_follow_icon);
                }
            }
            // expireTime acts as the like counter passed to setLikeNum. It is lowered by one with
            // a floor of zero: 5 becomes 4, and 0 stays 0.
            feed.expireTime = ((feed.expireTime - 1) >= 0) ? (feed.expireTime - 1) : 0;
        } else {
            bottomLayout.praiseButton.setBackgroundResource(R.drawable.feed_liked_personal_icon);
            if (parentFragment != null && parentFragment instanceof ChatFraShortVideo) {
                ((ChatFraShortVideo)parentFragment).likeButton.setBackgroundResource(R.drawable.feed_liked_personal_icon);
            }
            feed.expireTime = feed.expireTime + 1;
        }
        feed.liked = !liked;
        // The state from before the toggle is passed on, so LikeCallback.isLike records whether
        // the feed was liked when the click began.
        likePresenter.addLike(liked, new LikeCallback(this, liked));
    }

    @Override
    public void onCommentSubmit(final String content, final CommentBO replyToCmt) {
        selectedPosition = -1;
        if (feed != null) {
            int feedType = 0;
            switch (feed.type) {
                case INS_IMAGE:
                    feedType = 1;
                    break;
                case INS_VIDEO:
                    feedType = 2;
                    break;
                case REPLAY:
                    feedType = 3;
                    break;
                case SHORT_VIDEO:
                    feedType = 4;
                    break;
                default:
                    break;
            }
            VideoFollowFra.trackComment(2, (byte) feedType);
        }
        scrollToTop();
        // A top-level comment sends "0" as the reply target, and a reply sends the replied-to
        // comment's userId.
        commentPresenter.publishComment(replyToCmt == null ? "0" : replyToCmt.userId, content, new AsyncActionCallback() {
            @Override
            public void onResult(int result, Object data) {
                // A new CommentBO is built for every result. On success, visible is true and the
                // returned String becomes its id. On results 2 and 4 it is still inserted, with
                // visible false, so it stays in the list and can be resent.
                CommentBO commentBO = new CommentBO();
                switch (result) {
                    case 1:
                        if (data != null && data instanceof String) {
                            String feedId = (String) data;
                            commentBO.userId = feedId;
                            commentBO.visible = true;
                            new PostALGDataUtil().postCommit(shortVideoCid, feedId);
                        }
                        String uid = AccountManager.getInstance().getUserId();
                        BaseTracer tracer = new BaseTracerImpl("kewl_video_comment").putString("reuserid ", uid);
                        tracer.put("action", 3);
                        tracer.report();
                        break;
                    case 2:
                        commentBO.visible = false;
                        ToastUtils.showResId(activity, R.string.connect_failure, 0);
                        break;
                    case 4:
                        commentBO.visible = false;
                        ToastUtils.showResId(activity, R.string.connect_failure, 0);
                        break;
                }

                // The author fields are copied from the current account.
                commentBO.authorName = accountInfo.userId;
                commentBO.content = accountInfo.bigFace;
                commentBO.authorFace = accountInfo.nickname;
                commentBO.likeCount = (int) accountInfo.createTime;
                commentBO.replyCount = accountInfo.isVerified;
                // This timestamp is what onDelete checks for its 5-second delay window.
                commentBO.updateTime = System.currentTimeMillis();
                commentBO.atUserUid = content;
                // The reply fields are copied from the comment being replied to. atUserName holds
                // that comment's id, which onResend sends again as the reply target.
                if (replyToCmt != null) {
                    commentBO.type = CommentBO.CommentType.AT_SOMEONE;
                    commentBO.replyToUid = replyToCmt.authorName;
                    commentBO.replyToName = replyToCmt.authorFace;
                    commentBO.status = replyToCmt.likeCount;
                    commentBO.atUserName = replyToCmt.userId;
                } else {
                    commentBO.type = CommentBO.CommentType.AT_CONTENT;
                }

                // Only a comment that posted successfully raises the parent feed's comment count.
                if (commentBO.visible) {
                    updateFeedAfterCommentAction(commentBO, true);
                }

                // The new comment goes to the top of both the presenter and the adapter list.
                // After the insert the list has at least one item, so the placeholder is hidden.
                commentPresenter.addComment(commentBO);
                adapter.comments.add(0, commentBO);
                adapter.notifyDataSetChanged();
                scrollToTop();
                if (adapter.comments.size() == 0) {
                    firstCommentLayout.setVisibility(View.VISIBLE);
                } else {
                    firstCommentLayout.setVisibility(View.GONE);
                }
            }
        });

        // The video action is reported as soon as the comment is submitted, before the publish
        // result arrives.
        if (parentFragment != null && parentFragment instanceof ChatFraShortVideo) {
            ((ChatFraShortVideo)parentFragment).reportVideoAction(8);
        }
    }

    // updates the parent feed's comment count and latest comment after a publish or delete
    void updateFeedAfterCommentAction(CommentBO comment, boolean added) {
        // Works on the parent CommentLikeFragment's feed rather than this fragment's feed, and
        // does nothing when the parent is another type.
        Fragment parent = getParentFragment();
        if (parent != null && parent instanceof CommentLikeFragment) {
            CommentLikeFragment commentLikeFragment = (CommentLikeFragment) parent;
            List<CommentBO> latestComments = commentLikeFragment.feed.comments;
            // If the feed has no list of latest comments, a new list is made and then assigned
            // back below. The add path replaces the list with just this one comment, and the
            // delete path removes this comment from the list.
            if (latestComments == null) {
                latestComments = new ArrayList<>();
            }
            if (added) {
                latestComments.clear();
                latestComments.add(comment);
                commentLikeFragment.feed.commented = true;
                // Example: a count of 3 goes to 4 on add. On delete it goes to 2 with commented
                // still true, and a count of 1 goes to 0 with commented set to false.
                commentLikeFragment.feed.commentCount = commentLikeFragment.feed.commentCount + 1;
            } else {
                for (int index = latestComments.size() - 1; index >= 0; index--) {
                    if (TextUtils.equals(latestComments.get(index).userId, comment.userId)) {
                        latestComments.remove(index);
                    }
                }
                // On delete, the count is lowered by 1 with no floor, and commented stays true
                // while other comments remain.
                commentLikeFragment.feed.commentCount = commentLikeFragment.feed.commentCount - 1;
                commentLikeFragment.feed.commented = commentLikeFragment.feed.commentCount > 0;
            }
            // The new count goes to the pinned tabs, only when the host is DynamicDetailActivity,
            // and to the parent's tab layout. The list is then written back to the feed and the
            // parent posts the feed on EventBus.
            if (activity instanceof DynamicDetailActivity) {
                ((DynamicDetailActivity) activity).pinnedTabs.setCommentNum(commentLikeFragment.feed.commentCount);
            }
            commentLikeFragment.tabLayout.setCommentNum(commentLikeFragment.feed.commentCount);
            commentLikeFragment.feed.comments = latestComments;
            commentLikeFragment.postFeedEvent();
            Fragment grandParent = parent.getParentFragment();
            // The grandparent video fragment receives the whole feed object and the count, cast to
            // int.
            if (grandParent != null && grandParent instanceof ChatFraShortVideo) {
                ChatFraShortVideo video = (ChatFraShortVideo) grandParent;
                video.feedData = commentLikeFragment.feed;
                video.updateCommentCount((int) commentLikeFragment.feed.commentCount);
            }
        }
    }

    /**
     * Matches entries by uid and removes at most one entry per call. The list passed in is changed
     * in place and returned.
     */
    public static List<LikeBO> removeLike(List<LikeBO> userList, LikeBO newestUser) {
        LikeBO toRemoveUser = null;
        for (LikeBO user : userList) {
            if (user.uid.equals(newestUser.uid)) {
                toRemoveUser = user;
            }
        }
        if (toRemoveUser != null) {
            userList.remove(toRemoveUser);
        }
        return userList;
    }

    /**
     * Stops at the first entry whose uid matches.
     */
    public static boolean containsLike(List<LikeBO> userList, LikeBO newestUser) {
        boolean contains = false;
        for (LikeBO user : userList) {
            if (user.uid.equals(newestUser.uid)) {
                contains = true;
                break;
            }
        }
        return contains;
    }

    static final View inflateView(ShortVideoCommentFragment fragment, LayoutInflater inflater, ViewGroup container) {
        if (fragment.rootView == null) {
            // The root view is inflated only once. Later calls reuse it and look up the child
            // views again.
            fragment.rootView = inflater.inflate(R.layout.fragment_short_video_comment, container, false);
        }
        fragment.listView = (PullToRefreshListView) fragment.rootView.findViewById(R.id.comment_list);
        ViewGroup.LayoutParams tmpL = fragment.listView.getLayoutParams();
        // The list height is the screen height minus 245 dp. Example: a 1920 px screen at density
        // 3 loses 735 px, giving 1185 px. The keyboard handlers use the same formula.
        tmpL.height = DimenUtils.getScreenHeight() - DimenUtils.dpToPx(245.0f);
        fragment.listView.setLayoutParams(tmpL);

        fragment.firstCommentLayout = (ViewGroup) fragment.rootView.findViewById(R.id.layout_be_first_comment);
        fragment.firstCommentText = (TextView) fragment.rootView.findViewById(R.id.txt_be_first_comment);
        fragment.loadingBar = (ProgressBar) fragment.rootView.findViewById(R.id.progress_loading);
        // bottomLayout may still be null when this runs. When it is set, the share button is
        // hidden, which is why onShareClick is empty.
        if (fragment.bottomLayout != null) {
            fragment.bottomLayout.setShareBtnShow(false);
            fragment.bottomLayout.setSource(1);
        }
        return fragment.rootView;
    }

    @Override
    public void onShareClick() {
    }

    @Override
    public final void resetBottom() {
        // Puts back the default comment hint and stops tracking the selected row.
        super.resetBottom();
        if (bottomLayout != null) {
            bottomLayout.setInputTxtHint(getResources().getString(R.string.comment_hint));
            selectedPosition = -1;
        }
    }

    @Override
    public void onInputTouch() {
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Resets the flag so the next first page load focuses the comment input again.
        firstLoad = true;
    }

    @Override
    public void onKeyboardShown(int keyboardHeight) {
        // Acts only when onItemClick tracked a row. The list shrinks by the keyboard height and
        // gets a matching bottom margin. Example: 1185 px minus an 800 px keyboard leaves 385 px.
        if (selectedPosition != -1) {
            FrameLayout.LayoutParams tmpL = (FrameLayout.LayoutParams) listView.getLayoutParams();
            tmpL.height = DimenUtils.getScreenHeight() - DimenUtils.dpToPx(245.0f) - keyboardHeight;
            tmpL.bottomMargin = keyboardHeight;
            listView.setLayoutParams(tmpL);
            // After 300 ms, a tracked index above 0 scrolls the list to selectedPosition + 1.
            mainHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (selectedPosition > 0 && selectedPosition != listView.getBottom()) {
                        ((ListView)listView.getRefreshableView()).smoothScrollToPosition(selectedPosition + 1);
                    } else if (selectedPosition == listView.getBottom()) {
                        ((ListView)listView.getRefreshableView()).smoothScrollToPosition(listView.getBottom());
                    }
                }
            }, 300);
        }

        new StringBuilder("  keyBoardShow position:").append(selectedPosition).append("   listView.height:").append(listView.getHeight());
    }

    @Override
    public void onKeyboardHidden() {
        new StringBuilder("  keyBoardHide position:").append(selectedPosition).append("   listView.height:").append(listView.getHeight());
        // Restores the full height and removes the bottom margin whether or not a row was tracked.
        FrameLayout.LayoutParams tmpL = (FrameLayout.LayoutParams) listView.getLayoutParams();
        tmpL.height = DimenUtils.getScreenHeight() - DimenUtils.dpToPx(245.0f);
        tmpL.bottomMargin = 0;
        listView.setLayoutParams(tmpL);
    }

    /**
     * Runs a like result on mainHandler. Result 1 commits the change, results 2 and 4 undo the
     * toggle from onPraiseClick, and any other result does nothing.
     */
    static final class LikeResultTask implements Runnable {

        final LikeCallback callback;
        int result;
        Object data;

        LikeResultTask(LikeCallback callback, int n, Object object) {
            this.callback = callback;
            result = n;
            data = object;
        }

        @Override
        public final void run() {
            if (result != 2 && result != 4) {
                if (result == 1) {
                    DynamicUtil.reportMomentsClick(callback.fragment.feed.feedId, 4);
                    if (callback.fragment.activity instanceof DynamicDetailActivity) {
                        ((DynamicDetailActivity) callback.fragment.activity).pinnedTabs.setLikeNum(callback.fragment.feed.expireTime);
                    }
                    // A non-null parent is cast to ChatFraShortVideo without a check, so this path
                    // expects that parent type. It receives the feed and the new like count.
                    if (callback.fragment.parentFragment != null) {
                        ChatFraShortVideo fra = (ChatFraShortVideo) callback.fragment.parentFragment;
                        fra.feedData = callback.fragment.feed;
                        ((ChatFraShortVideo) callback.fragment.parentFragment).onShareStateChange((int) callback.fragment.feed.expireTime);
                    } else {
                        // Without a parent, the current user's like entry is built from the
                        // account. An unlike removes the entry, and a like replaces any existing
                        // entry with the same uid and adds it at the end.
                        LikeBO bo = new LikeBO();
                        bo.uid = callback.fragment.accountInfo.userId;
                        bo.face = callback.fragment.accountInfo.face;
                        bo.nickname = callback.fragment.accountInfo.nickname;
                        bo.level = (int) callback.fragment.accountInfo.createTime;
                        bo.uid = callback.fragment.accountInfo.userId;
                        bo.sex = callback.fragment.accountInfo.sex;
                        if (callback.fragment.feed.likes == null) {
                            callback.fragment.feed.likes = new ArrayList<>();
                        }
                        if (callback.isLike) {
                            callback.fragment.feed.likes = ShortVideoCommentFragment.removeLike(callback.fragment.feed.likes, bo);
                        } else {
                            if (ShortVideoCommentFragment.containsLike(callback.fragment.feed.likes, bo)) {
                                callback.fragment.feed.likes = ShortVideoCommentFragment.removeLike(callback.fragment.feed.likes, bo);
                            }
                            callback.fragment.feed.likes.add(bo);
                        }

                    }
                    callback.fragment.postFeedEvent();
                }
            } else {
                // The request failed: restore the like state shown before it
                if (callback.isLike) {
                    (callback.fragment.bottomLayout.praiseButton).setBackgroundResource(R.drawable.feed_liked_personal_icon);
                    if (callback.fragment.parentFragment != null && callback.fragment.parentFragment instanceof ChatFraShortVideo) {
                        ((ChatFraShortVideo) callback.fragment.parentFragment).likeButton.setBackgroundResource(R.drawable.feed_liked_personal_icon);
                    }
                    callback.fragment.feed.expireTime++;
                } else {
                    callback.fragment.feed.expireTime = ((callback.fragment.feed.expireTime - 1L >= 0L) ? callback.fragment.feed.expireTime - 1L : 0L);
                    if (callback.fragment.activity instanceof DynamicDetailActivity) {
                        (callback.fragment.bottomLayout.praiseButton).setBackgroundResource(R.drawable.feed_like_personal_icon);
                    } else {
                        (callback.fragment.bottomLayout.praiseButton).setBackgroundResource(R.drawable.feed_like_follow_icon);
                        if (callback.fragment.parentFragment != null && callback.fragment.parentFragment instanceof ChatFraShortVideo) {
                            ((ChatFraShortVideo) callback.fragment.parentFragment).likeButton.setBackgroundResource(R.drawable.feed_like_follow_icon);
                        }
                    }
                }
                // isLike is the state from before the click, so writing it back undoes the toggle.
                callback.fragment.feed.liked = callback.isLike;
                ToastUtils.showResId(BloodEyeApplication.getInstance(), R.string.connect_failure, 1);
                LogHelper.d("ShortVideoCommentFra", "addOrCancelLike isLike = " + callback.isLike + ", result = " + result + ", objParam = " + data);
            }
        }
    }

    /**
     * isLike holds the feed's liked state from before the click. onResult moves the result onto
     * mainHandler through LikeResultTask.
     */
    static final class LikeCallback implements AsyncActionCallback {

        final ShortVideoCommentFragment fragment;
        boolean isLike;

        LikeCallback(ShortVideoCommentFragment fragment, boolean isLike) {
            this.fragment = fragment;
            this.isLike = isLike;
        }

        @Override
        public final void onResult(int result, Object op) {
            fragment.mainHandler.post(new LikeResultTask(this, result, op));
        }
    }

    /**
     * An AspectJ around-closure whose state array holds the fragment, inflater and container at
     * indexes 0 to 2. run passes them to inflateView.
     */
    public static class CreateViewAroundClosure extends AroundClosure {

        public CreateViewAroundClosure(Object[] objArr) {
            super(objArr);
        }

        @Override
        public final Object run(Object[] args) {
            Object[] objArr = this.state;
            return ShortVideoCommentFragment.inflateView((ShortVideoCommentFragment) objArr[0], (LayoutInflater) objArr[1], (ViewGroup) objArr[2]);
        }
    }

    /**
     * Handles the hot-comments response. On success with a CommentConfig it adds the comments to
     * the adapter, and on every result it then starts the first paged load.
     */
    static final class MoreCommentsCallback implements AsyncActionCallback {

        final ShortVideoCommentFragment fragment;

        MoreCommentsCallback(ShortVideoCommentFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public final void onResult(int result, Object op) {
            // The comments list inside the config is used without a null check, so it must be
            // non-null when the result is 1.
            if (result == 1 && op != null && op instanceof CommentConfig) {
                List<CommentBO> comments = ((CommentConfig) op).comments;
                if (!comments.isEmpty()) {
                    fragment.adapter.addComments(comments);
                    fragment.adapter.notifyDataSetChanged();
                }
            }
            fragment.loadMoreComments();
        }
    }

    /**
     * Handles every paged load. On every result the loading bar is hidden and listView.i() is
     * called before the result code is checked.
     */
    static final class FirstCommentsCallback implements AsyncActionCallback {

        final ShortVideoCommentFragment fragment;

        FirstCommentsCallback(ShortVideoCommentFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public final void onResult(int result, Object op) {
            fragment.listView.i();
            fragment.loadingBar.setVisibility(View.GONE);
            CommentConfig commentConfig;
            Fragment parent;
            if (result == 1) {
                if (op != null && op instanceof CommentConfig) {
                    commentConfig = (CommentConfig) op;
                    // commentConfig.timestamp is used as the total comment count. Zero shows the
                    // placeholder, and the value is passed to both setCommentNum calls.
                    if (commentConfig.timestamp == 0L) {
                        fragment.firstCommentLayout.setVisibility(View.VISIBLE);
                    } else {
                        fragment.firstCommentLayout.setVisibility(View.GONE);
                    }
                    parent = fragment.getParentFragment();
                    if (fragment.activity instanceof DynamicDetailActivity) {
                        ((DynamicDetailActivity) fragment.activity).pinnedTabs.setCommentNum(commentConfig.timestamp);
                    }
                    if (parent != null && parent instanceof CommentLikeFragment) {
                        ((CommentLikeFragment) parent).tabLayout.setCommentNum(commentConfig.timestamp);
                    }
                    List<CommentBO> comments = commentConfig.comments;
                    if (!comments.isEmpty()) {
                        // Each page is reversed into a copy before it is added, so [a, b, c] is
                        // added as [c, b, a] and the config's own list is left unchanged.
                        List<CommentBO> tempList = new ArrayList<CommentBO>();
                        tempList.addAll(comments);
                        Collections.reverse(tempList);
                        fragment.adapter.addComments(tempList);
                    }
                    fragment.adapter.notifyDataSetChanged();
                    // Runs only on the first successful load, then clears the flag so later pages
                    // do not focus the input again.
                    if (fragment.firstLoad) {
                        ShortVideoCommentFragment.clearFirstLoad(fragment);
                        if ((parent != null) && (parent instanceof CommentLikeFragment)) {
                            ((CommentLikeFragment) parent).focusCommentInput();
                        }
                    }
                } else {
                    return;
                }
            } else if (result == 2) {
                ToastUtils.showResId(fragment.activity, R.string.connect_failure, 0);
            }

        }
    }

    /**
     * Handles the result of onResend for an existing comment object, changing it in place instead
     * of adding a new row.
     */
    static final class PostCommentCallback implements AsyncActionCallback {

        final ShortVideoCommentFragment fragment;
        CommentBO comment = null;

        PostCommentCallback(ShortVideoCommentFragment commentFragment, CommentBO comment) {
            this.fragment = commentFragment;
            this.comment = comment;
        }

        @Override
        public final void onResult(int result, Object op) {
            // On success with a String id, the comment takes the new id, becomes visible, raises
            // the parent feed count and is reported with the short-video id. Results 2 and 4 hide
            // it and show a toast.
            if (result == 1) {
                if (op != null && op instanceof String) {
                    String commentId = (String) op;
                    comment.userId = commentId;
                    comment.visible = true;
                    ShortVideoCommentFragment.updateFeedAfterComment(fragment, comment, true);
                    new PostALGDataUtil().postCommit(fragment.shortVideoCid, commentId);
                }
            } else if (result == 2 || result == 4) {
                comment.visible = false;
                ToastUtils.showResId(fragment.activity, R.string.connect_failure, 0);
            }
            // Runs for every result: the comment's liked flag is cleared and the list is redrawn.
            comment.liked = false;
            fragment.adapter.notifyDataSetChanged();
        }

    }
}
