/*
 * Shows the comment list for one feed as a child fragment. Pages are loaded through a
 * CommentPresenter and drawn by ReplayCommentAdapter, with a tappable load-more header row at the
 * top. newInstance packs the feed and a source flag into arguments; onCreate reads them back, and
 * the flag picks light or dark text colours. presenter, detailCallback and bottomLayout are not
 * assigned in this class, so they must be set from outside before the view is created, the list is
 * touched or a comment is clicked. Successful publishes and deletions are copied into a parent
 * CommentLikeFragment and, when present, a ChatFraReplay grandparent through updateParentComments.
 */
package com.cmcm.dynamic.view.fragment;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.cm.common.common.AsyncActionCallback;
import com.cm.common.runtime.ApplicationDelegate;
import com.cm.common.util.ToastUtils;
import com.cmcm.cmlive.activity.fragment.CMVideoPlayerActivity;
import com.cmcm.dynamic.presenter.CommentPresenter;
import com.cmcm.dynamic.presenter.bo.CommentBO;
import com.cmcm.dynamic.presenter.bo.CommentConfig;
import com.cmcm.dynamic.presenter.bo.FeedBO;
import com.cmcm.dynamic.presenter.util.DynamicUtil;
import com.cmcm.dynamic.view.adapter.ReplayCommentAdapter;
import com.cmcm.dynamic.view.widget.DynamicBottomLayout;
import com.cmcm.dynamic.view.widget.OperationDialog;
import com.cmcm.livesdk.CalvaTraClient;
import com.cmcm.livesdk.R;
import com.cmcm.user.account.AccountInfo;
import com.cmcm.user.account.AccountManager;
import com.cmcm.user.fra.BaseFra;
import com.torrovex.cmvideo.chat.activity.ChatFraReplay;

import java.util.ArrayList;
import java.util.List;

public class ReplayCommentFragment extends BaseFra implements ReplayCommentAdapter.Callback, OperationDialog.Callback {
    /**
     * Told when the list is touched while already at its top and the fragment is visible to the
     * user.
     */
    DynamicDetailCallback detailCallback;
    /**
     * Read in onCreate, defaulting to 1. Value 2 selects white text, 1 selects dark grey, and any
     * other value keeps the layout's own colours.
     */
    private int source;
    private boolean isSelfFeed;
    private View loadMoreView = null;
    View loadMoreContainer = null;
    private TextView loadMoreText = null;
    private TextView loadMoreDivider = null;
    ListView commentList = null;
    private TextView firstCommentText = null;
    ViewGroup firstCommentLayout = null;
    DynamicBottomLayout bottomLayout = null;
    /**
     * Kept current by the scroll listener. It is true only while row 0 (the load-more header) is
     * shown with its top edge at 0.
     */
    boolean scrolledToTop = true;
    /**
     * Stays true until the first successful load, so the header and input-focus steps in
     * loadComments run once.
     */
    private boolean firstPage = true;
    boolean userVisible = true;

    private boolean pendingFlag = false;

    AccountInfo currentAccount = null;
    FeedBO feed = null;
    ReplayCommentAdapter adapter = null;
    CommentPresenter presenter = null;

    /**
     * The argument keys must match the ones onCreate reads.
     */
    public static ReplayCommentFragment newInstance(final FeedBO feed, int source) {
        ReplayCommentFragment fragment = new ReplayCommentFragment();
        Bundle args = new Bundle();
        args.putParcelable("param_feed", feed);
        args.putInt("param_source", source);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if(getArguments() != null) {
            source = getArguments().getInt("param_source", 1);
            feed = getArguments().getParcelable("param_feed");
            // Needs the feed argument to be present, because feed.userId is read without a null
            // check.
            isSelfFeed = TextUtils.equals(feed.userId, AccountManager.getInstance().getUserId());
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_comment, container, false);
        firstCommentLayout = (ViewGroup) view.findViewById(R.id.layout_be_first_comment);
        firstCommentText = (TextView) view.findViewById(R.id.txt_be_first_comment);
        commentList = (ListView) view.findViewById(R.id.list_comments);
        commentList.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // do nothing
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Example: if row 0 is visible but scrolled up so its top is -12, the flag becomes
                // false.
                if (firstVisibleItem == 0) {
                    View firstVisibleItemView = commentList.getChildAt(0);
                    if (firstVisibleItemView != null && firstVisibleItemView.getTop() == 0) {
                        scrolledToTop = true;
                    } else {
                        scrolledToTop = false;
                    }
                } else {
                    scrolledToTop = false;
                }
            }
        });
        commentList.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // canScrollVertically(-1) is false when nothing lies above, which covers touches
                // that come before any scroll callback has set the flag.
                if (scrolledToTop || !commentList.canScrollVertically(-1)) {
                    if (detailCallback != null && userVisible) {
                        detailCallback.onDetailReady();
                    }
                }

                // While the list is being touched inside the video player activity, swiping on the
                // activity's pager is switched off.
                if (activity instanceof CMVideoPlayerActivity) {
                    if (isActivityAlive()) {
                        if (((CMVideoPlayerActivity)getActivity()).viewPager.canScroll) {
                            (((CMVideoPlayerActivity) getActivity()).viewPager).setIsCanScroll(false);
                        }
                    }
                }

                if (event.getAction() == MotionEvent.ACTION_UP) {
                    bottomLayout.setInputState(0);
                }
                // Returning false leaves the touch to the ListView, so normal scrolling still
                // works.
                return false;
            }
        });
        // The header is inflated with the application context and no parent, and it is attached as
        // a list header below.
        loadMoreView = LayoutInflater.from(ApplicationDelegate.getContext()).inflate(R.layout.item_load_more, null);
        loadMoreContainer = loadMoreView.findViewById(R.id.layout_load_more_container);
        loadMoreText = (TextView) loadMoreView.findViewById(R.id.txt_load_more);
        loadMoreDivider = (TextView) loadMoreView.findViewById(R.id.txt_load_more_divider);
        loadMoreText.setText(R.string.load_more_moment);
        if(source == 2) {
            loadMoreText.setTextColor(Color.WHITE);
            loadMoreDivider.setBackgroundColor(Color.parseColor("#4DFFFFFF"));
        } else if(source == 1) {
            loadMoreText.setTextColor(Color.parseColor("#99333333"));
            loadMoreDivider.setBackgroundColor(Color.parseColor("#FFE0E0E0"));
        }
        loadMoreView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadComments();
            }
        });
        // The container starts hidden; loadComments shows it only when the first page reports more
        // than 10 comments.
        loadMoreContainer.setVisibility(View.GONE);
        // The header is added here, before onViewCreated calls setAdapter, which is the order
        // older ListView versions require.
        commentList.addHeaderView(loadMoreView);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        currentAccount = AccountManager.getInstance().getCurrentAccount();
        if(source == 2) {
            firstCommentText.setTextColor(Color.WHITE);
        } else if(source == 1) {
            firstCommentText.setTextColor(Color.parseColor("#99333333"));
        }
        // The adapter receives presenter as it is at this moment, so presenter has to be set
        // before the view is created.
        adapter = new ReplayCommentAdapter(presenter, source, this);
        commentList.setAdapter(adapter);
        loadComments();

        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        userVisible = isVisibleToUser;
        super.setUserVisibleHint(isVisibleToUser);
    }

    /**
     * Asks the presenter for the next page. Result code 1 with a CommentConfig updates the views,
     * code 2 shows a connection toast, and any other code does nothing.
     */
    final void loadComments() {
        presenter.loadComments(new AsyncActionCallback() {
            @Override
            public final void onResult(int resultCode, Object result) {
                if (resultCode == 1) {
                    if (result != null && result instanceof CommentConfig) {
                        CommentConfig config = (CommentConfig) result;
                        // config.timestamp is used here as the total comment count: 0 shows the
                        // be-first prompt, and the same value goes to the parent tab's counter.
                        if (config.timestamp == 0) {
                            firstCommentLayout.setVisibility(View.VISIBLE);
                        } else {
                            firstCommentLayout.setVisibility(View.GONE);
                        }

                        Fragment parenFra = getParentFragment();


                        if (detailCallback != null) {
                            DynamicDetailCallback callback = detailCallback;
                        }
                        if (parenFra != null && parenFra instanceof CommentLikeFragment) {
                            CommentLikeFragment fra = (CommentLikeFragment) parenFra;
                            fra.tabLayout.setCommentNum(config.timestamp);
                        }

                        // Example: a first page reporting 25 shows the load-more header.
                        if (firstPage && config.timestamp > 10 && loadMoreContainer != null) {
                            loadMoreContainer.setVisibility(View.VISIBLE);
                        }


                        // The header is hidden again once the loaded list has reached the parent
                        // feed's sortTime. For example, 25 comments loaded against a sortTime of
                        // 25 hides it.
                        if (parenFra != null && parenFra instanceof CommentLikeFragment) {
                            long size = presenter.config.comments.size();
                            CommentLikeFragment fra = (CommentLikeFragment) parenFra;
                            if (size >= fra.feed.sortTime) {
                                if (loadMoreContainer != null) {
                                    loadMoreContainer.setVisibility(View.GONE);
                                }
                            }

                            fra.updateBottomMode(config.displayLimit, firstPage);
                        }

                        adapter.notifyDataSetChanged();

                        // Clearing the flag after the first success means input focus is requested
                        // only once.
                        if (firstPage) {
                            firstPage = false;

                            if (parenFra != null && parenFra instanceof CommentLikeFragment) {
                                CommentLikeFragment fra = (CommentLikeFragment) parenFra;
                                fra.focusCommentInput();
                            }
                        }
                    }
                } else if (resultCode == 2) {
                    ToastUtils.showResId(activity, R.string.connect_failure, Toast.LENGTH_SHORT);
                }
            }
        });
    }

    /**
     * getCount includes the header row, so count - 1 is the last comment. The null check covers
     * calls made before onCreateView.
     */
    public final void scrollToBottom() {
        if (commentList != null) {
            // Jumps to the last row of the list.
            commentList.setSelection(commentList.getCount() - 1);
        }
    }

    /**
     * Removes the comment on the server through presenter.deleteComment, keyed by comment.userId.
     * On code 1 it marks the comment deleted, lowers the parent counts, then drops it from the
     * presenter's list. Codes 2 and 4 clear the flag and show a toast.
     */
    final void sendComment(final CommentBO comment) {
        presenter.deleteComment(comment.userId, new AsyncActionCallback() {
            @Override
            public final void onResult(int resultCode, Object result) {
                if (resultCode == 1) {
                    comment.deleted = true;
                    updateParentComments(ReplayCommentFragment.this, comment, false);
                    presenter.config.comments.remove(comment);
                } else if (resultCode == 2) {
                    comment.deleted = false;
                    ToastUtils.showResId(activity, R.string.connect_failure, Toast.LENGTH_SHORT);
                } else if (resultCode == 4) {
                    comment.deleted = false;
                    ToastUtils.showResId(activity, R.string.connect_failure, Toast.LENGTH_SHORT);
                }
                adapter.notifyDataSetChanged();
                // The be-first prompt appears only when no comments remain and the load-more
                // header is hidden, since a visible header means older comments exist.
                if (presenter.config.comments.size() == 0 && loadMoreContainer.getVisibility() != View.VISIBLE) {
                    firstCommentLayout.setVisibility(View.VISIBLE);

                } else {
                    firstCommentLayout.setVisibility(View.GONE);
                }
            }
        });
    }

    @Override
    public final void onAvatarClick(String userId) {
        CalvaTraClient.getInstance().uiDelegate.openUserPage(activity, userId, 9, true);
    }

    /**
     * Chooses the dialog mode. It is 1 when the comment's authorName equals the current user id,
     * else 3 when the feed belongs to the current user, else 2. Because of this order, the user's
     * own comment gets mode 1 even on their own feed.
     */
    @Override
    public final void onCommentClick(CommentBO comment) {
        DynamicUtil.reportMomentsClick(feed.feedId, 7);
        bottomLayout.setInputState(0);
        if (TextUtils.equals(comment.authorName, currentAccount.userId)) {
            new OperationDialog(activity, 1, comment, this);
        } else if (TextUtils.equals(feed.userId, currentAccount.userId)) {
            new OperationDialog(activity, 3, comment, this);
        } else {
            new OperationDialog(activity, 2, comment, this);
        }
    }

    /**
     * Readies the input bar to reply: it sets the hint to "@" plus authorFace, sets input state 2
     * and stores the target for the later publish.
     */
    @Override
    public final void onReply(CommentBO comment) {
        if (bottomLayout != null) {
            bottomLayout.setInputTxtHint("@" + comment.authorFace);
            bottomLayout.setInputState(2);

            bottomLayout.replyComment = comment;

            final Fragment parenFra = getParentFragment();
            if (parenFra != null && parenFra instanceof CommentLikeFragment) {
                // After 300 ms the parent's pager switches to page 0.
                bottomLayout.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        final CommentLikeFragment fra = (CommentLikeFragment) parenFra;
                        fra.viewPager.setCurrentItem(0);
                    }
                }, 300);
            }
        }
    }

    @Override
    public final void onResendClick(final CommentBO comment) {
        // An empty atUserName is sent as "0". On success the returned string becomes
        // comment.userId, which later deletes match on.
        presenter.publishComment(TextUtils.isEmpty(comment.atUserName) ? "0" : comment.atUserName, comment.atUserUid, new AsyncActionCallback() {
            @Override
            public final void onResult(int resultCode, Object result) {
                if (resultCode == 1) {
                    if (result != null && result instanceof String) {
                        comment.userId = (String) result;
                        comment.visible = true;
                        updateParentComments(ReplayCommentFragment.this, comment, true);
                    }
                } else if (resultCode == 2) {
                    comment.visible = false;
                    ToastUtils.showResId(activity, R.string.connect_failure, Toast.LENGTH_SHORT);
                } else if (resultCode == 4) {
                    comment.visible = false;
                    ToastUtils.showResId(activity, R.string.connect_failure, Toast.LENGTH_SHORT);
                }
                // The sending flag is cleared whatever the result code, so the adapter stops
                // showing the comment as in progress.
                comment.sending = false;
                adapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    public final void onDelete(final CommentBO comment) {
        // a comment posted less than 5 seconds ago is deleted after a delay
        if (comment.updateTime == 0 || System.currentTimeMillis() - comment.updateTime >= 5000) {
            sendComment(comment);
        } else {
            mainHandler.postDelayed(new Runnable() {
                @Override
                public final void run() {
                    sendComment(comment);
                }
            }, 5000);
        }
    }

    // Mirrors an added or removed comment into the parent fragment's feed and the replay screen.
    private static void updateParentComments(ReplayCommentFragment fragment, CommentBO comment, boolean added) {
        Fragment parenFra = fragment.getParentFragment();
        if (parenFra != null && parenFra instanceof CommentLikeFragment) {
            CommentLikeFragment fra = (CommentLikeFragment) parenFra;

            List<CommentBO> comments = fra.feed.comments;
            // A null list is replaced by a new one, which is written back to the feed below.
            if (comments == null)
                comments = new ArrayList<CommentBO>();

            if (added) {
                // On add, the feed's list is cleared so it keeps only the newest comment, and
                // sortTime is raised by one. For example, 7 becomes 8 and both counters then show
                // 8.
                comments.clear();
                comments.add(comment);

                fra.feed.followed = true;
                fra.feed.sortTime = fra.feed.sortTime + 1;
            } else {
                // Walking backwards lets remove(i) run without skipping the next element. Every
                // entry with a matching userId is removed.
                for (int i = comments.size() - 1; i >= 0; i--) {
                    if (TextUtils.equals(comments.get(i).userId, comment.userId)) {
                        comments.remove(i);
                    }
                }

                fra.feed.followed = false;
                fra.feed.sortTime = fra.feed.sortTime - 1;
            }
            fra.tabLayout.setCommentNum(fra.feed.sortTime);
            fra.feed.comments = comments;

            // Runs after the feed fields are updated, so the posted event carries the new count
            // and list.
            fra.postFeedEvent();

            Fragment grandFra = parenFra.getParentFragment();
            // The grandparent only exists when the fragment is nested inside the replay chat
            // screen. Its feed reference is replaced and its label is rewritten from sortTime.
            if (grandFra != null && grandFra instanceof ChatFraReplay) {
                ChatFraReplay controlFra = (ChatFraReplay) grandFra;
                controlFra.feedData = fra.feed;

                controlFra.likesCountView.setText("Comments " + fra.feed.sortTime);
            }
        }
    }

    /**
     * Package-level bridge so PublishCommentCallback can reach the private
     * updateParentComments.
     */
    static void applyParentCommentUpdate(ReplayCommentFragment fragment, CommentBO comment, boolean added) {
        updateParentComments(fragment, comment, added);
    }

    /**
     * Receives the result of a new publish. It builds a CommentBO from the result and the current
     * account, then adds it to the presenter's list even when the publish failed.
     */
    static final class PublishCommentCallback implements AsyncActionCallback {
        final ReplayCommentFragment fragment;
        final String atUserUid;
        final CommentBO replyTo;

        PublishCommentCallback(ReplayCommentFragment fragment, String atUserUid, CommentBO replyTo) {
            this.fragment = fragment;
            this.atUserUid = atUserUid;
            this.replyTo = replyTo;
        }

        @Override
        public final void onResult(int resultCode, Object result) {
            // A new comment is built for every result code. For codes other than 1, 2 and 4,
            // visible keeps the CommentBO default.
            CommentBO comment = new CommentBO();
            if (resultCode == 1) {
                if (result != null && result instanceof String) {
                    String id = (String) result;
                    comment.userId = id;
                    comment.visible = true;
                }
            } else if (resultCode == 2) {
                comment.visible = false;
                ToastUtils.showResId(fragment.activity, R.string.connect_failure, Toast.LENGTH_SHORT);
            } else if (resultCode == 4) {
                comment.visible = false;
                ToastUtils.showResId(fragment.activity, R.string.connect_failure, Toast.LENGTH_SHORT);
            }

            // Copies account fields using the field mapping this class relies on elsewhere. For
            // example, authorName holds the user id that onCommentClick compares.
            comment.authorName = fragment.currentAccount.userId;
            comment.content = fragment.currentAccount.bigFace;
            comment.authorFace = fragment.currentAccount.nickname;
            comment.likeCount = (int) fragment.currentAccount.createTime;
            comment.replyCount = fragment.currentAccount.isVerified;
            // The current time lets onDelete hold back deletion of this comment for its first 5
            // seconds.
            comment.updateTime = System.currentTimeMillis();
            comment.atUserUid = atUserUid;

            // A reply copies the target's identity fields and is typed AT_SOMEONE. Without a
            // target the comment is typed AT_CONTENT.
            if (replyTo != null) {
                comment.type = CommentBO.CommentType.AT_SOMEONE;
                comment.replyToUid = replyTo.authorName;
                comment.replyToName = replyTo.authorFace;
                comment.status = replyTo.likeCount;
                comment.atUserName = replyTo.userId;
            } else {
                comment.type = CommentBO.CommentType.AT_CONTENT;
            }

            // Only a comment the server accepted raises the parent's count and replaces its
            // comment list.
            if (comment.visible) {
                ReplayCommentFragment.applyParentCommentUpdate(fragment, comment, true);
            }

            fragment.presenter.addComment(comment);

            fragment.adapter.notifyDataSetChanged();
            fragment.scrollToBottom();
            // The be-first prompt follows the presenter's list size after the new comment has been
            // added.
            if (fragment.presenter.config.comments.size() != 0) {
                fragment.firstCommentLayout.setVisibility(View.GONE);
            }else {
                fragment.firstCommentLayout.setVisibility(View.VISIBLE);

            }
        }
    }
}
