/*
 * Shows a topic's videos in a two-column pull-to-refresh grid and pages in more when the user
 * scrolls to the end. newInstance stores page type, topic id, name and source as arguments;
 * onCreate unpacks them and builds a per-instance cacheKey shared by the download wrapper, the
 * adapter's data listener and the config version. createView builds the views once and starts the
 * first load; loadData hands messageHandler to the download wrapper, whose result message updates
 * the adapter, empty view and activity listener. Recorded video views are reported by flushReport
 * before each refresh clears them, and again on destroy.
 */
package com.cmcm.user.topic.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cm.util.PostALGDataUtil;
import com.cmcm.cmlive.activity.CMVideoPlayerFragment;
import com.cmcm.cmlive.activity.FeatureItemOffsetDecoration;
import com.cmcm.cmlive.activity.VideoDataInfo;
import com.cmcm.cmlive.activity.adapter.AbsRecyclerViewAdapter;
import com.cmcm.homepage.presenter.HomePageDataMgr;
import com.cmcm.live.utils.DimenUtils;
import com.cmcm.search.manager.SearchDataReporter;
import com.cmcm.user.VideoListDownloadWrapper;
import com.cmcm.user.VideoListDownloadWrapperImpl;
import com.cmcm.user.account.MySwipeRefreshLayout;
import com.cmcm.user.fra.PostALGBaseFrag;
import com.cmcm.user.topic.activity.TopicDetailActivity;
import com.cmcm.user.topic.adapter.TopicDetailVideoListAdapter;
import com.cmcm.user.topic.bean.RecordVideoInfo;
import com.cmcm.user.topic.bean.TopicVideoInfo;
import com.cmcm.user.topic.listener.OnTopicDetailResultListener;
import com.cmcm.user.topic.util.TopicUtil;
import com.live.royal.R;
import com.sensorsdata.analytics.android.runtime.FragmentAspectj;

import java.util.Iterator;
import java.util.Map;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.Conversions;
import org.aspectj.runtime.reflect.Factory;
import org.aspectj.runtime.internal.AroundClosure;

public class TopicDetailVideoListFragment extends PostALGBaseFrag{

    //埋点切面织入的连接点
    private static final JoinPoint.StaticPart onCreateViewStaticPart;
    private static final JoinPoint.StaticPart setUserVisibleHintStaticPart;
    private static final JoinPoint.StaticPart onResumeStaticPart;

    static {
        Factory factory = new Factory("TopicDetailVideoListFragment.java", TopicDetailVideoListFragment.class);
        onCreateViewStaticPart = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "onCreateView", "com.cmcm.user.topic.fragment.TopicDetailVideoListFragment",
                "android.view.LayoutInflater:android.view.ViewGroup:android.os.Bundle",
                "inflater:container:savedInstanceState", "", "android.view.View"), 139);
        setUserVisibleHintStaticPart = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "setUserVisibleHint", "com.cmcm.user.topic.fragment.TopicDetailVideoListFragment",
                "boolean", "isVisibleToUser", "", "void"), 281);
        onResumeStaticPart = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "onResume", "com.cmcm.user.topic.fragment.TopicDetailVideoListFragment", "", "", "",
                "void"), 293);
    }

    private RecyclerView recyclerView;
    private SwipeRefreshLayout refreshLayout;
    private TextView emptyView;

    //page参数
    String cacheKey;
    int pageType;
    String topicId;
    byte pageFrom;//页面来源
    byte startPage;

    boolean loading;
    boolean hasMore;

    TopicDetailVideoListAdapter adapter;
    private OnTopicDetailResultListener resultListener;
    private boolean created;
    String topicName;

    /**
     * The arguments written here are the only source onCreate reads; a fragment created another
     * way keeps default fields and a null cacheKey.
     */
    public static TopicDetailVideoListFragment newInstance(int pageType, String topicId,
            String topicName, byte pageFrom
    ) {
        TopicDetailVideoListFragment fragment = new TopicDetailVideoListFragment();
        Bundle bundle = new Bundle();

        bundle.putInt("page_type", pageType);
        bundle.putString("topic_id", topicId);
        bundle.putString("topic_name", topicName);
        bundle.putByte("page_from", pageFrom);

        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * One wrapper per fragment; loadData pages through it and the player launched from
     * onVideoSelected receives the same instance.
     */
    VideoListDownloadWrapper downloadWrapper = new VideoListDownloadWrapperImpl();

    /**
     * Receives the result of each loadData call, since this handler is what onPageEvent gets; it
     * does nothing once the activity is no longer alive.
     */
    public Handler messageHandler = new Handler(){
        @Override
        public final void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg != null && isActivityAlive()) {
                switch (msg.what) {
                    // Code 111 is the only message handled, and its obj is cast to MsgResultInfo
                    // without a check.
                    case 111: {
                        // This is the only place loading is cleared, so loadData stays blocked
                        // until a result message arrives.
                        loading = false;
                        refreshLayout.setRefreshing(false);
                        VideoListDownloadWrapper.MsgResultInfo msgObj = (VideoListDownloadWrapper.MsgResultInfo) msg.obj;
                        if (msgObj.resultCode == 1) {
                            adapter.lastCardCount = 1;
                            // hasMore is updated only when resultCode is 1, so a failed page keeps
                            // the previous value and paging can be retried.
                            hasMore = msgObj.hasMore;
                        }else {
                            adapter.lastCardCount = 2;
                        }
                        adapter.notifyDataSetChanged();
                        if (msgObj.data != null &&
                                (msgObj.data instanceof TopicVideoInfo)) {
                            // The activity listener hears only about refresh results: the
                            // TopicVideoInfo when the data has that type, otherwise null; paged
                            // results are never forwarded.
                            if (resultListener != null && msgObj.refresh) {
                                resultListener.onTopicVideoInfo((TopicVideoInfo) msgObj.data);
                            }
                        }else {
                            if (resultListener != null && msgObj.refresh) {
                                resultListener.onTopicVideoInfo(null);
                            }
                        }
                        // Checked after notifyDataSetChanged so the empty view matches the
                        // adapter's current count.
                        if (adapter.getItemCount() == 0) {
                            emptyView.setVisibility(View.VISIBLE);
                        }else {
                            emptyView.setVisibility(View.GONE);
                        }
                        if(pageType == 1){
                            TopicUtil.reportTopicDetails(
                                    102,
                                    topicId, "0", 0, 0, "0", pageFrom);
                        }
                    }
                    break;
                }
            }
        }
    };

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // If the activity does not implement the listener, resultListener stays null and results
        // are simply not forwarded.
        if (activity instanceof OnTopicDetailResultListener) {
            resultListener = (OnTopicDetailResultListener) activity;
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        created = true;
        Bundle bundle = getArguments();
        if (bundle != null) {
            pageType = bundle.getInt("page_type");
            topicId = bundle.getString("topic_id");
            topicName = bundle.getString("topic_name");
            pageFrom = bundle.getByte("page_from");
            // Adding hashCode keeps two fragments on the same topic apart, for example topic "abc"
            // with hash 12345 gives "abc_12345". With no arguments cacheKey stays null.
            cacheKey = topicId + "_" + hashCode();
        }
        Activity activity = getActivity();
        if (activity != null) {
            // startPage is read only when hosted by TopicDetailActivity and defaults to 0 when the
            // intent has no extra; it is passed on when a video is launched.
            if (activity instanceof TopicDetailActivity) {
                Intent intent = activity.getIntent();
                startPage = intent.getByteExtra("lm_view_start_page", (byte) 0);
            }
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {
        // Builds a join point for this call and lets FragmentAspectj run its advice around
        // CreateViewAroundClosure, which calls createView; any Throwable is rethrown unchanged.
        try {
            JoinPoint joinPoint = Factory.makeJP(onCreateViewStaticPart, this, this,
                    new Object[]{inflater, container, savedInstanceState});
            FragmentAspectj aspectj = FragmentAspectj.aspectOf();
            Object[] state = {this, inflater, container, savedInstanceState, joinPoint};
            return (View) aspectj.fragmentOnCreateViewMethod(new CreateViewAroundClosure(state).linkClosureAndJoinPoint());
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Static so the closure can call it with the fragment from its state. Views are built only
     * while rootView is null, so later calls return the same view without a second adapter,
     * listener or load.
     */
    static final View createView(
            final TopicDetailVideoListFragment fragment,
            final LayoutInflater inflater, final ViewGroup container) {
        if(fragment.rootView == null){
            fragment.rootView = inflater
                    .inflate(R.layout.fragment_topic_video, container, false);
            fragment.recyclerView = (RecyclerView) fragment.rootView.findViewById(R.id.topic_recylerview);
            fragment.adapter = new TopicDetailVideoListAdapter(fragment.activity, fragment.cacheKey);
            fragment.adapter.listener = new AbsRecyclerViewAdapter.VideoAdapterListener() {
                @Override
                public void onVideoSelected(VideoDataInfo dataInfo, Bitmap firstFrame, int position) {
                    // Opens the player for the tapped item with this fragment's downloadWrapper,
                    // cacheKey and startPage.
                    CMVideoPlayerFragment.launch(
                            fragment.activity, null,
                            dataInfo,
                            fragment.downloadWrapper,
                            firstFrame,
                            60, null, -1,
                            fragment.cacheKey, null,
                            fragment.startPage,
                            (byte) 22
                    );
                    int swipeType;
                    int subAction;
                    // pageType 1 reports with swipe type 14 and action 205; any other page type
                    // uses 15 and 207.
                    if (fragment.pageType == 1) {
                        swipeType = 14;
                        subAction = 205;
                    } else {
                        swipeType = 15;
                        subAction = 207;
                    }
                    TopicUtil.reportTopicDetails(
                            subAction,
                            fragment.topicId,
                            dataInfo.vid,
                            position,
                            0,
                            dataInfo.userId, fragment.pageFrom);

                    //搜索话题里的视频时上报
                    if (fragment.pageFrom == 1 && !TextUtils
                            .isEmpty(fragment.topicName)) {
                        SearchDataReporter.reportSearchSource(2,
                                fragment.topicName, dataInfo.vid, dataInfo.userId);
                    }
                    byte bodyState = PostALGDataUtil.resolveItemType(dataInfo, (byte) 0);
                    String id = fragment.cacheKey + "";
                    // The card position is computed from cacheKey and the adapter position, so
                    // identical positions in different fragments are told apart.
                    fragment.dataUtil.addSwipeData("TopicDetailVideoListFra", swipeType,
                            dataInfo.vid, dataInfo.userId, PostALGDataUtil.computeCardPosition(id, position), (byte)2,
                            PostALGDataUtil.getV(dataInfo), PostALGDataUtil.getC(dataInfo),
                            bodyState, (byte) 2);
                }
            };
            // The adapter receives data pushed under this fragment's cacheKey; onDestroy removes
            // it under the same key.
            VideoListDownloadWrapper.addDataListener(fragment.cacheKey + "", fragment.adapter);
            // Two columns; the item animator is turned off so whole-list notifyDataSetChanged
            // calls redraw without animation.
            GridLayoutManager layoutManager = new GridLayoutManager(fragment.activity, 2);
            fragment.recyclerView.setLayoutManager(layoutManager);
            fragment.recyclerView.setItemAnimator(null);
            fragment.recyclerView.addItemDecoration(new FeatureItemOffsetDecoration(DimenUtils.dpToPx(1.0F)));
            fragment.recyclerView.setAdapter(fragment.adapter);

            fragment.refreshLayout = (SwipeRefreshLayout) fragment.rootView.findViewById(R.id.refresh_layout);

            // Only the MySwipeRefreshLayout subclass gets its own refresh switch turned on; a
            // plain layout keeps its default state.
            if (fragment.refreshLayout instanceof MySwipeRefreshLayout) {
                ((MySwipeRefreshLayout)fragment.refreshLayout).setRefreshEnable(true);
                fragment.refreshLayout.setEnabled(true);
            }
            fragment.refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    // Loads before flushing, and flushes before clearing, so records from the old
                    // list are reported before being discarded.
                    fragment.loadData(true);
                    fragment.flushReport();
                    //refresh埋点结束应该清除记录
                    TopicDetailVideoListAdapter adapter = fragment.adapter;
                    if (adapter != null) {
                        // Locks the map itself so the clear does not interleave with other code
                        // synchronizing on it.
                        synchronized (adapter.recordVideoMap) {
                            adapter.recordVideoMap.clear();
                        }
                    }
                }
            });

            // Posted so the first refresh runs after the layout is attached, using the same load,
            // flush and clear sequence as a pull-to-refresh.
            fragment.refreshLayout.post(new Runnable() {
                @Override
                public void run() {
                    fragment.loadData(true);
                    fragment.flushReport();
                    //refresh埋点结束应该清除记录
                    TopicDetailVideoListAdapter adapter = fragment.adapter;
                    if (adapter != null) {
                        synchronized (adapter.recordVideoMap) {
                            adapter.recordVideoMap.clear();
                        }
                    }
                }
            });

            fragment.recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                    super.onScrollStateChanged(recyclerView, newState);
                    // Loads the next page only when scrolling stops with the last item visible, no
                    // load in flight and more available; with 20 items, a last visible index of 19
                    // equals 20 - 1 and triggers it.
                    if (newState == RecyclerView.SCROLL_STATE_IDLE && (((GridLayoutManager)recyclerView.getLayoutManager()).findLastVisibleItemPosition() == recyclerView.getLayoutManager().getItemCount() - 1) && !fragment.loading && fragment.hasMore) {
                        // Reset and redrawn before the request so the list's end changes at once,
                        // before the result sets lastCardCount to 1 or 2.
                        fragment.adapter.lastCardCount = 0;
                        fragment.adapter.notifyDataSetChanged();
                        fragment.loadData(false);
                    }
                }
            });
            fragment.emptyView = (TextView) fragment.rootView.findViewById(R.id.video_empty);
        }
        return fragment.rootView;
    }

    /**
     * refresh true restarts the list; false fetches the next page. Calls made while loading is
     * true are dropped, not queued.
     */
    final void loadData(boolean refresh) {
        if (loading) {
            return;
        }
        loading = true;
        if (refresh) {
            // A refresh resets this cacheKey's config version to 1 before reading it back, so
            // refresh requests always go out with version 1 while paging reuses the stored value.
            HomePageDataMgr.getInstance().setConfigVersion(cacheKey, 1);
        }
        int configVersion = HomePageDataMgr.getInstance().getConfigVersion(cacheKey);
        downloadWrapper.onPageEvent(messageHandler, refresh, topicId, configVersion, pageType, cacheKey);
    }

    /**
     * Ignored before views exist and while a refresh is running, so the enabled state cannot
     * change under an ongoing refresh.
     */
    public final void setRefreshEnabled(boolean enabled) {
        if (refreshLayout != null) {
            if (!refreshLayout.isRefreshing()) {
                refreshLayout.setEnabled(enabled);
            }
        }
    }


    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // The aspect call sits in finally, so it runs even if super or the report throws.
        try {
            JoinPoint joinPoint = Factory.makeJP(setUserVisibleHintStaticPart, this, this,
                    Conversions.booleanObject(isVisibleToUser));
            try {
                super.setUserVisibleHint(isVisibleToUser);
                // created is set in onCreate, so hints delivered before that never report; only
                // pageType 2 reports on becoming visible.
                if(created && isVisibleToUser && pageType == 2){
                    TopicUtil.reportTopicDetails(103,
                            topicId, "0", 0, 0, "0", pageFrom);
                }
            } finally {
                FragmentAspectj.aspectOf().setUserVisibleHintMethod(joinPoint);
            }
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    @Override
    public void onResume() {
        try {
            JoinPoint joinPoint = Factory.makeJP(onResumeStaticPart, this, this);
            try {
                super.onResume();
            } finally {
                // Runs in finally so the aspect sees every resume, even one where super throws.
                FragmentAspectj.aspectOf().onResumeMethod(joinPoint);
            }
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }
    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Reports pending records first, while the adapter and its map still exist.
        flushReport();
        if (downloadWrapper != null) {
            VideoListDownloadWrapper.removeDataListener(cacheKey, adapter);
            // Shared data under adapter.dataKey is cleared only when no listener remains for this
            // cacheKey.
            if (VideoListDownloadWrapper.getDataListeners(cacheKey) == null) {
                if (adapter != null) {
                    HomePageDataMgr.getInstance().clearHomeAndLiveData(adapter.dataKey);
                    adapter.notifyDataSetChanged();
                }
            }
        }
        if (messageHandler != null) {
            // Drops any pending result message so nothing touches the views after destroy.
            messageHandler.removeCallbacksAndMessages(null);
        }
    }


    /**
     * 上报已记录的视频信息
     */
    final void flushReport(){
        TopicDetailVideoListAdapter adapter = this.adapter;
        if(adapter != null){
            Map<Integer, RecordVideoInfo> map = adapter.getRecordVideoMap();
            Iterator<Map.Entry<Integer, RecordVideoInfo>> it = map.entrySet().iterator();
            while (it.hasNext()) {
                Map.Entry<Integer, RecordVideoInfo> entry = it.next();
                Integer position = entry.getKey();
                RecordVideoInfo recordVideo = entry.getValue();
                String vid = recordVideo.title;
                String userId = recordVideo.url;
                int maxPercent = recordVideo.count;
                if (pageType == 1 && !TextUtils.isEmpty(vid)) {
                    TopicUtil.reportTopicDetails(
                            104,
                            topicId, vid,
                            position,
                            maxPercent,
                            userId, pageFrom);
                }
            }
        }

    }


    @Override
    public final void reportData(PostALGDataUtil pageDataUtil){
        if(recyclerView != null && adapter != null){
            // pageType 1 reports as page 14, any other type as 15, matching the swipe types used
            // on tap.
            int pageId = (pageType == 1) ? 14 : 15;

            // Impressions and swipes are both taken from the adapter's current card list and the
            // grid's present scroll state.
            pageDataUtil.addCardImpressions(recyclerView.getScrollState(), recyclerView, adapter.getCardDataList(), "TopicDetailVideoListFra");

            HomePageDataMgr.DataType type = HomePageDataMgr.DataType.HOME_PAGE;
            pageDataUtil.addCardSwipes(
                    "" + cacheKey,
                    recyclerView.getScrollState(), recyclerView, adapter.getCardDataList(),
                    pageId, (byte) 0, "TopicDetailVideoListFra");
        }
    }

    @Override
    public final void refresh() {
        // Only sets pageKey; it does not reload the list, since that is done by loadData.
        pageKey = "TopicDetailVideoListFra";
    }

    /**
     * Declared to return a RuntimeException so callers can write throw, but the erased cast
     * rethrows the original Throwable, checked or not, unchanged.
     */
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    public static class CreateViewAroundClosure extends AroundClosure {
        public CreateViewAroundClosure(Object[] args) {
            super(args);
        }

        @Override
        public final Object run(Object[] args) {
            // The passed args are replaced by the stored state {fragment, inflater, container,
            // savedInstanceState, joinPoint}; only the first three reach createView.
            args = this.state;
            TopicDetailVideoListFragment fragment = (TopicDetailVideoListFragment) args[0];
            LayoutInflater layoutInflater = (LayoutInflater) args[1];
            ViewGroup viewGroup = (ViewGroup) args[2];
            return TopicDetailVideoListFragment.createView(fragment, layoutInflater, viewGroup);
        }
    }
}
