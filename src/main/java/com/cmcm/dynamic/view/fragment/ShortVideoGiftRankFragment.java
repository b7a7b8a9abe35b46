/*
 * Shows a paged gift ranking for one short-video feed, taking the feed id and video id from the
 * arguments set by newInstance. The view is built once, and that build requests page 1. Each
 * pull-up while hasMore is true raises page and requests the next page. The network callback
 * forwards the result as a Message to messageHandler, which either replaces the list (page 1) or
 * appends to it, then updates hasMore. The fields page and hasMore are shared by the refresh
 * listener, the request and the handler. onCreateView goes through an analytics aspect, whose
 * closure calls createView.
 */
package com.cmcm.dynamic.view.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.cm.common.common.AsyncActionCallback;
import com.cm.common.http.HttpManager;
import com.cm.common.util.ToastUtils;
import com.cmcm.BloodEyeApplication;
import com.cmcm.dynamic.view.adapter.ShortVideoGiftRankAdapter;
import com.cmcm.shortvideo.gift.Message.ShortGiftRankListMessage;
import com.cmcm.user.fra.BaseFra;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.live.royal.R;
import com.sensorsdata.analytics.android.runtime.FragmentAspectj;

import java.util.List;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;
import com.sensorsdata.analytics.android.runtime.ViewOnClickListenerAspectj;
import android.widget.ListView;
import org.aspectj.runtime.internal.AroundClosure;

public class ShortVideoGiftRankFragment extends BaseFra {
    /**
     * Describes the execution of onCreateView for the analytics aspect; it is built once in the
     * static block and reused for every call.
     */
    private static final JoinPoint.StaticPart createViewJoinPoint;
    /**
     * The 1-based page of the latest request. It is raised before each load-more and lowered again
     * on failure, so if page 2 fails it returns to 1 and the next pull-up asks for page 2 again.
     */
    int page = 1;
    PullToRefreshListView rankList;
    /**
     * Copied from result.next == 1 after each successful response; while it is false, a pull-up
     * sends no request.
     */
    boolean hasMore = true;
    private String feedId = "";
    private String videoId = "";
    private View rootView;
    private View backButton;
    private ProgressBar loadingBar;
    private ShortVideoGiftRankAdapter adapter;
    /**
     * Created with the no-argument constructor, so it handles messages on the looper of the thread
     * that built the fragment. The adapter and views are changed only here, not inside the network
     * callback.
     */
    private Handler messageHandler = new Handler() {
        @Override
        public final void handleMessage(Message msg) {
            super.handleMessage(msg);
            // loadRankList sends only messages with what set to 1; arg1 carries the result code,
            // obj the payload and arg2 the page number.
            if (msg.what == 1) {
                loadingBar.setVisibility(View.GONE);
                ShortVideoGiftRankFragment.this.rankList.i();
                // A failed, empty or wrongly typed result toasts and leaves the list and hasMore
                // as they were; the page steps back so the next pull-up asks for the same page.
                if (msg.arg1 != 1 || msg.obj == null || !(msg.obj instanceof ShortGiftRankListMessage.RankListResult)) {
                    ShortVideoGiftRankFragment.this.page--;
                    ToastUtils.showResId(BloodEyeApplication.getInstance(), R.string.network_unstable, 1);
                    return;
                }
                ShortGiftRankListMessage.RankListResult result = (ShortGiftRankListMessage.RankListResult) msg.obj;
                // The first page replaces the list, later pages are appended without duplicates
                if (msg.arg2 == 1) {
                    ShortVideoGiftRankAdapter shortVideoGiftRankAdapter = ShortVideoGiftRankFragment.this.adapter;
                    List list = result.list;
                    shortVideoGiftRankAdapter.rankList.clear();
                    for (int i = 0; i < list.size(); i++) {
                        // The contains check relies on the entries' equals, so an entry repeated
                        // within one response, or one already loaded from an earlier page, is
                        // added only once.
                        if (!shortVideoGiftRankAdapter.rankList.contains(list.get(i))) {
                            ((List) shortVideoGiftRankAdapter.rankList).add(list.get(i));
                        }
                    }
                    // The adapter is notified only after the whole page is copied, so the list
                    // redraws once per response.
                    shortVideoGiftRankAdapter.notifyDataSetChanged();
                } else {
                    ShortVideoGiftRankAdapter shortVideoGiftRankAdapter2 = ShortVideoGiftRankFragment.this.adapter;
                    List list2 = result.list;
                    for (int j = 0; j < list2.size(); j++) {
                        if (!shortVideoGiftRankAdapter2.rankList.contains(list2.get(j))) {
                            ((List) shortVideoGiftRankAdapter2.rankList).add(list2.get(j));
                        }
                    }
                    shortVideoGiftRankAdapter2.notifyDataSetChanged();
                }
                // The list is updated before hasMore, so a pull-up after this point sees both the
                // new entries and the new flag.
                ShortVideoGiftRankFragment.this.hasMore = result.next == 1;
            }
        }
    };

    static {
        // Runs once per class load, so the join point's static part is not rebuilt on each
        // onCreateView call.
        Factory factory = new Factory("ShortVideoGiftRankFragment.java", ShortVideoGiftRankFragment.class);
        createViewJoinPoint = factory.makeSJP("method-execution", factory.makeMethodSig("1", "onCreateView", "com.cmcm.dynamic.view.fragment.ShortVideoGiftRankFragment", "android.view.LayoutInflater:android.view.ViewGroup:android.os.Bundle", "inflater:container:savedInstanceState", "", "android.view.View"), 53);
    }

    /**
     * The keys "feedid" and "vid" must match the ones onCreate reads. A fragment created without
     * this method has no arguments for onCreate to read.
     */
    public static ShortVideoGiftRankFragment newInstance(String feedId2, String vid) {
        ShortVideoGiftRankFragment shortVideoGiftRankFragment = new ShortVideoGiftRankFragment();
        Bundle bundle = new Bundle();
        bundle.putString("feedid", feedId2);
        bundle.putString("vid", vid);
        shortVideoGiftRankFragment.setArguments(bundle);
        return shortVideoGiftRankFragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle arguments = getArguments();
        // Expects the bundle set by newInstance; there is no fallback for a missing bundle.
        this.feedId = arguments.getString("feedid");
        this.videoId = arguments.getString("vid");
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        try {
            // Packs the fragment, the inflater, the container, the saved state and a join point
            // into a closure. The aspect decides when to run it, and running it calls createView.
            // Any throwable is rethrown unchanged and unchecked through sneakyThrow.
            return (View) FragmentAspectj.aspectOf().fragmentOnCreateViewMethod(new CreateViewAroundClosure(new Object[]{this, inflater, container, savedInstanceState, Factory.makeJP(createViewJoinPoint, this, this, new Object[]{inflater, container, savedInstanceState})}).linkClosureAndJoinPoint());
        } catch (Throwable throwable) {
            throw sneakyThrow(throwable);
        }
    }

    /**
     * Builds the view only while rootView is null. A later onCreateView call returns the cached
     * view without a new request, so this is the only place the first page is requested.
     */
    static final View createView(ShortVideoGiftRankFragment shortVideoGiftRankFragment, LayoutInflater inflater, ViewGroup container) {
        if (shortVideoGiftRankFragment.rootView == null) {
            shortVideoGiftRankFragment.rootView = inflater.inflate(R.layout.fragment_short_gift_rank_list, container, false);
            shortVideoGiftRankFragment.rootView.findViewById(R.id.layout_root).setOnClickListener(new RootClickListener(shortVideoGiftRankFragment));
            shortVideoGiftRankFragment.backButton = shortVideoGiftRankFragment.rootView.findViewById(R.id.img_back);
            shortVideoGiftRankFragment.backButton.setOnClickListener(new BackClickListener(shortVideoGiftRankFragment));
            shortVideoGiftRankFragment.rankList = (PullToRefreshListView) shortVideoGiftRankFragment.rootView.findViewById(R.id.gift_rank_list);
            // The adapter receives the video id, while requests use the feed id.
            shortVideoGiftRankFragment.adapter = new ShortVideoGiftRankAdapter(shortVideoGiftRankFragment.getActivity(), shortVideoGiftRankFragment.videoId);
            shortVideoGiftRankFragment.rankList.setAdapter(shortVideoGiftRankFragment.adapter);
            // Only a pull from the end of the list triggers refreshing, which is why
            // onPullDownToRefresh is left empty.
            shortVideoGiftRankFragment.rankList.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
            shortVideoGiftRankFragment.rankList.setOnRefreshListener(new LoadMoreRefreshListener(shortVideoGiftRankFragment));
            shortVideoGiftRankFragment.loadingBar = (ProgressBar) shortVideoGiftRankFragment.rootView.findViewById(R.id.progress_loading);
            // The bar stays visible until the first message reaches the handler, whether that
            // request succeeded or failed.
            shortVideoGiftRankFragment.loadingBar.setVisibility(View.VISIBLE);
            shortVideoGiftRankFragment.loadRankList();
        }
        return shortVideoGiftRankFragment.rootView;
    }

    final void loadRankList() {
        HttpManager.getInstance();
        // Sends a ShortGiftRankListMessage built from the current feed id and page, with a
        // callback that posts the outcome to messageHandler.
        HttpManager.a(new ShortGiftRankListMessage(this.feedId, this.page, new AsyncActionCallback() {
            @Override
            public final void onResult(int result, Object op) {
                Message msg = Message.obtain();
                msg.what = 1;
                msg.obj = op;
                msg.arg1 = result;
                // Records the value of page when the callback runs; the handler compares it with 1
                // to choose between replacing and appending.
                msg.arg2 = ShortVideoGiftRankFragment.this.page;
                ShortVideoGiftRankFragment.this.messageHandler.sendMessage(msg);
            }
        }));
    }

    // Rethrows any throwable without declaring it
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    static class RootClickListener implements View.OnClickListener {

        /**
         * Describes the onClick execution that is reported to the click-tracking aspect.
         */
        private static final JoinPoint.StaticPart clickJoinPoint;
        final ShortVideoGiftRankFragment fragment;

        static {
            Factory factory = new Factory("ShortVideoGiftRankFragment.java", RootClickListener.class);
            clickJoinPoint = factory.makeSJP("method-execution", factory.makeMethodSig("1", "onClick", "com.cmcm.dynamic.view.fragment.ShortVideoGiftRankFragment$3", "android.view.View", "v", "", "void"), 106);
        }

        RootClickListener(ShortVideoGiftRankFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void onClick(View v) {
            try {
                // The click itself does nothing; it is only reported
                ViewOnClickListenerAspectj.aspectOf().onViewClickAOP(Factory.makeJP(clickJoinPoint, this, this, v));
            } catch (Throwable throwable) {
                throw sneakyThrow(throwable);
            }
        }

        // Rethrows any throwable without declaring it
        private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
            throw (T) thrown;
        }
    }

    static class BackClickListener implements View.OnClickListener {

        private static final JoinPoint.StaticPart clickJoinPoint;
        final ShortVideoGiftRankFragment fragment;

        static {
            Factory factory = new Factory("ShortVideoGiftRankFragment.java", BackClickListener.class);
            clickJoinPoint = factory.makeSJP("method-execution", factory.makeMethodSig("1", "onClick", "com.cmcm.dynamic.view.fragment.ShortVideoGiftRankFragment$4", "android.view.View", "v", "", "void"), 112);
        }

        BackClickListener(ShortVideoGiftRankFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void onClick(View v) {
            try {
                // The join point is created before the back press so the report in the finally
                // block can use it.
                JoinPoint joinPoint = Factory.makeJP(clickJoinPoint, this, this, v);
                try {
                    fragment.getActivity().onBackPressed();
                } finally {
                    // Because it sits in finally, the click is reported after onBackPressed, even
                    // if that call throws.
                    ViewOnClickListenerAspectj.aspectOf().onViewClickAOP(joinPoint);
                }
            } catch (Throwable throwable) {
                throw sneakyThrow(throwable);
            }
        }

        // Rethrows any throwable without declaring it
        private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
            throw (T) thrown;
        }
    }

    static final class LoadMoreRefreshListener implements PullToRefreshBase.OnRefreshListener2<ListView> {

        final ShortVideoGiftRankFragment fragment;

        LoadMoreRefreshListener(ShortVideoGiftRankFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public final void onPullDownToRefresh(PullToRefreshBase<ListView> pullToRefreshBase) {
        }

        @Override
        public final void onPullUpToRefresh(PullToRefreshBase<ListView> pullToRefreshBase) {
            // With more pages, page is raised before loadRankList so the request carries the new
            // number; the handler lowers it again if the request fails.
            if (fragment.hasMore) {
                fragment.page++;
                fragment.loadRankList();
                return;
            }
            // When there are no more pages, the call on the list is posted to run later on its
            // thread instead of running inside this refresh callback.
            fragment.rankList.post(new Runnable() {
                @Override
                public final void run() {
                    LoadMoreRefreshListener.this.fragment.rankList.i();
                }
            });
        }
    }

    public static class CreateViewAroundClosure extends AroundClosure {

        public CreateViewAroundClosure(Object[] objArr) {
            super(objArr);
        }

        @Override
        public final Object run(Object[] args) {
            // The state array holds the fragment, the inflater, the container, the saved state and
            // the join point, in that order. Only the first three are used, and the args parameter
            // is ignored.
            Object[] objArr = this.state;
            return ShortVideoGiftRankFragment.createView((ShortVideoGiftRankFragment) objArr[0], (LayoutInflater) objArr[1], (ViewGroup) objArr[2]);
        }
    }
}
