/*
 * Shows the users who liked a feed item in a list, for a given source style. newInstance packs the
 * feed and source into arguments, and onCreate reads them back. onCreateView builds the list with
 * a hidden "load more" header and installs scroll and touch listeners. onViewCreated creates the
 * adapter and starts the first loadLikes call, whose callback updates the empty prompt, the
 * header, the parent tab's count and the parent's scroll position. updateSelfLike edits the
 * presenter's shared like list on the main thread when the current user likes or unlikes the item.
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
import com.cmcm.dynamic.presenter.LikePresenter;
import com.cmcm.dynamic.presenter.bo.FeedBO;
import com.cmcm.dynamic.presenter.bo.LikeBO;
import com.cmcm.dynamic.presenter.bo.LikeConfig;
import com.cmcm.dynamic.view.adapter.ReplayLikeAdapter;
import com.cmcm.livesdk.R;
import com.cmcm.user.account.AccountInfo;
import com.cmcm.user.account.AccountManager;
import com.cmcm.user.fra.BaseFra;

import java.util.List;

public class ReplayLikeFragment extends BaseFra {
    /**
     * Argument keys shared by newInstance, which writes them, and onCreate, which reads them back.
     */
    private static final String PARAM_SOURCE = "param_source";
    private static final String PARAM_FEED = "param_feed";
    private View loadMoreView = null;
    private View loadMoreContainer = null;
    private TextView loadMoreText = null;
    private TextView loadMoreDivider = null;
    private TextView firstLikeText = null;
    private ViewGroup firstLikeLayout = null;

    ListView likesList = null;
    private FeedBO feed = null;
    /**
     * Assigned from outside this class; onViewCreated hands it to the adapter and calls loadLikes,
     * so it must be set before the view is created.
     */
    LikePresenter presenter = null;
    private ReplayLikeAdapter adapter = null;
    /**
     * Assigned from outside; when it is null, the touch listener skips the onDetailReady
     * notification.
     */
    DynamicDetailCallback detailCallback;
    boolean atTop = true;    //滑动到顶部
    /**
     * Makes the one-time work in the load callback run only for the first successful result.
     */
    private boolean firstLoad = true;
    private int source;
    private boolean feedFlag;
    /**
     * Mirrors setUserVisibleHint, so onDetailReady fires only while this page is shown to the
     * user.
     */
    boolean visibleHint = true;

    public static ReplayLikeFragment newInstance(FeedBO feed, int source) {
        ReplayLikeFragment fragment = new ReplayLikeFragment();
        Bundle args = new Bundle();
        args.putParcelable(PARAM_FEED, feed);
        args.putInt(PARAM_SOURCE, source);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // Source defaults to 1 when the argument is absent.
            source = getArguments().getInt(PARAM_SOURCE, 1);
            feed = getArguments().getParcelable(PARAM_FEED);
            // Records the feed's liked state as it was when the fragment was created.
            feedFlag = feed.liked;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_like, container, false);
        firstLikeLayout = (ViewGroup) root.findViewById(R.id.layout_be_first_like);
        firstLikeText = (TextView) root.findViewById(R.id.txt_be_first_like);
        likesList = (ListView) root.findViewById(R.id.list_likes);
        likesList.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // atTop is true only when item 0 is visible and its top edge sits exactly at pixel
                // 0; for example, if item 0 has scrolled up by 5 pixels, its top is -5 and atTop
                // becomes false.
                if (firstVisibleItem == 0) {
                    View firstVisibleItemView = likesList.getChildAt(0);
                    if (firstVisibleItemView != null && firstVisibleItemView.getTop() == 0) {
                        atTop = true;
                    } else {
                        atTop = false;
                    }
                } else {
                    atTop = false;
                }
            }
        });
        likesList.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // When the list is already at its top, by either check, and the page is visible,
                // the callback is told the detail view may take over the gesture.
                if ((atTop || !likesList.canScrollVertically(-1)) && detailCallback != null && visibleHint){
                    detailCallback.onDetailReady();
                }
                // Inside the video player activity, any touch on the list turns off the pager's
                // scroll flag.
                if (activity instanceof CMVideoPlayerActivity && isActivityAlive()) {
                    if (((CMVideoPlayerActivity) getActivity()).videoPager.isCanScroll) {
                        ((CMVideoPlayerActivity) getActivity()).videoPager.setIsCanScroll(false);
                    }
                }
                // Returning false leaves the touch unconsumed, so the list still scrolls normally.
                return false;
            }
        });

        // The header is inflated with the application context and no parent, then attached to the
        // list below.
        loadMoreView = LayoutInflater.from(ApplicationDelegate.getContext()).inflate(R.layout.item_load_more, null);
        loadMoreContainer = loadMoreView.findViewById(R.id.layout_load_more_container);
        loadMoreText = (TextView) loadMoreView.findViewById(R.id.txt_load_more);
        loadMoreDivider = (TextView) loadMoreView.findViewById(R.id.txt_load_more_divider);
        loadMoreText.setText(R.string.load_more_like);
        // Source 2 and source 1 each set their own text and divider colors; any other source keeps
        // the layout's defaults.
        if (source == 2) {
            loadMoreText.setTextColor(Color.WHITE);
            loadMoreDivider.setBackgroundColor(Color.parseColor("#4DFFFFFF"));
        } else if (source == 1) {
            loadMoreText.setTextColor(Color.parseColor("#99333333"));
            loadMoreDivider.setBackgroundColor(Color.parseColor("#FFE0E0E0"));
        }
        loadMoreView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadLikes();
            }
        });

        // The header stays hidden until the first successful load reports more than 10 likes.
        loadMoreContainer.setVisibility(View.GONE);
        // The header is added here, before onViewCreated sets the adapter, which is the order that
        // older ListView versions require.
        likesList.addHeaderView(loadMoreView);

        return root;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        if (source == 2) {
            firstLikeText.setTextColor(Color.WHITE);
        } else if (source == 1) {
            firstLikeText.setTextColor(Color.parseColor("#99333333"));
        }
        adapter = new ReplayLikeAdapter(activity, presenter, source);
        likesList.setAdapter(adapter);
        // This call starts the first page load; later pages are loaded only by tapping the header.
        loadLikes();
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
        visibleHint = isVisibleToUser;
        super.setUserVisibleHint(isVisibleToUser);

    }

    /**
     * The work is posted to the main handler, so callers on any thread can use this method; the
     * list changes and view updates then run on the UI thread.
     */
    public final void updateSelfLike(final boolean liked) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                List<LikeBO> likes = presenter.config.likes;
                // A copy of the current account supplies the fields of the new entry, and its
                // userId is used to match entries to remove.
                AccountInfo info = AccountManager.getInstance().getCurrentAccount().copy();
                if (liked) {
                    LikeBO likeBO = new LikeBO();
                    likeBO.uid = info.userId;
                    likeBO.face = info.bigFace;
                    likeBO.nickname = info.nickname;
                    likeBO.uid = info.userId;
                    likeBO.coins = (int) info.gold;
                    likeBO.verified = info.isVerified;
                    // The new entry is added at the end of the shared list.
                    likes.add(likeBO);
                } else if (likes.size() != 0) {
                    // After a removal the index steps back, so the element that shifts into index i
                    // is checked too and adjacent entries for the same user are all removed.
                    for (int i = 0; i < likes.size(); i++) {
                        if (TextUtils.equals(likes.get(i).uid, info.userId)) {
                            likes.remove(i);
                            i--;
                        }
                    }
                }
                // An empty list shows the "be the first to like" prompt and hides the header,
                // because there is nothing more to load.
                if (likes.size() == 0) {
                    firstLikeLayout.setVisibility(View.VISIBLE);
                    if (loadMoreContainer != null){
                        loadMoreContainer.setVisibility(View.GONE);
                    }
                } else {
                    firstLikeLayout.setVisibility(View.GONE);
                }
                adapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Asks the presenter for the next page. Result code 1 is success, 2 is a connection failure,
     * and 4 means there is no data; any other code is ignored.
     */
    final void loadLikes() {
        presenter.loadLikes(new AsyncActionCallback() {
            @Override
            public void onResult(int errorCode, @Nullable Object object2) {
                if (errorCode == 1) {
                    if (null != object2 && object2 instanceof LikeConfig) {
                        LikeConfig likeConfig = (LikeConfig) object2;
                        // The timestamp field of the result is treated as the total number of
                        // likes. A value of zero shows the empty prompt, and any other value hides
                        // it.
                        if (likeConfig.timestamp != 0) {
                            firstLikeLayout.setVisibility(View.GONE);
                        } else {
                            firstLikeLayout.setVisibility(View.VISIBLE);
                        }
                        Fragment fragment = getParentFragment();
                        if (detailCallback != null){
                            DynamicDetailCallback callback = detailCallback;
                        }
                        if (fragment != null && fragment instanceof CommentLikeFragment) {
                            ((CommentLikeFragment)fragment).tabLayout.setLikeNum(likeConfig.timestamp);
                        }
                        // Only on the first successful load: the header appears when the total is
                        // above 10. For example, a total of 25 shows it, while a total of 8 keeps
                        // it hidden.
                        if (firstLoad) {
                            firstLoad = false;
                            if (likeConfig.timestamp > 10 && loadMoreContainer != null) {
                                loadMoreContainer.setVisibility(View.VISIBLE);
                            }
                            if (fragment != null && fragment instanceof CommentLikeFragment) {
                                CommentLikeFragment f = (CommentLikeFragment) fragment;
                                // On the likes tab, a source type of 1 schedules a scroll to the
                                // end after 160 ms. The reset task is posted without a delay, so
                                // it runs before that delayed scroll.
                                if (f.tabType == 2) {
                                    if (f.sourceType == 1) {
                                        f.viewPager.postDelayed(new CommentLikeFragment.ScrollLikesToEndTask(f),160);
                                    }

                                    f.viewPager.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            new CommentLikeFragment.ScrollResetTask((CommentLikeFragment) f).run();
                                        }
                                    });
                                }
                            }
                        }
                        if (fragment != null && fragment instanceof CommentLikeFragment){    //到达数据总长时，不再显示loadmore
                            // The parent's feed.expireTime, cast to int, is used as the full
                            // count. Once the loaded likes reach it (for example, 30 loaded out of
                            // 30), the header is hidden.
                            int count = (int) ((CommentLikeFragment)fragment).feed.expireTime;
                            if (presenter.config.likes.size() >= count && loadMoreContainer != null){
                                loadMoreContainer.setVisibility(View.GONE);
                            }
                        }
                    }
                    // The adapter is refreshed for every success code, even when the result is not
                    // a LikeConfig.
                    adapter.notifyDataSetChanged();

                } else if (errorCode == 2) {
                    // On a connection failure, only a toast is shown, and the list and header stay
                    // as they were.
                    ToastUtils.showResId(activity, R.string.connect_failure, Toast.LENGTH_SHORT);
                } else if (errorCode == 4) {    //没有数据
                    // The activity is checked before the header is hidden, but the empty prompt
                    // below is shown either way.
                    if (getActivity() != null
                            && !getActivity().isFinishing()
                            && !getActivity().isDestroyed() && loadMoreContainer != null){
                        loadMoreContainer.setVisibility(View.GONE);
                    }
                    firstLikeLayout.setVisibility(View.VISIBLE);
                }
            }
        });
    }

}
