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

/**
 * Paged list of gift ranks for one feed. Pages start at 1 and pull-up loads the next page.
 */
public class ShortVideoGiftRankFragment extends BaseFra {
    private static final JoinPoint.StaticPart createViewJoinPoint;
    int page = 1;
    PullToRefreshListView rankList;
    boolean hasMore = true;
    private String feedId = "";
    private String videoId = "";
    private View rootView;
    private View backButton;
    private ProgressBar loadingBar;
    private ShortVideoGiftRankAdapter adapter;
    /**
     * Network results come back through this handler so the list is updated on the main thread.
     */
    private Handler messageHandler = new Handler() {
        @Override
        public final void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1) {
                loadingBar.setVisibility(8);
                ShortVideoGiftRankFragment.this.rankList.i();
                // A failed, empty or wrongly typed result toasts and leaves the list and hasMore
                // as they were.
                if (msg.arg1 != 1 || msg.obj == null || !(msg.obj instanceof ShortGiftRankListMessage.RankListResult)) {
                    ToastUtils.showResId(BloodEyeApplication.getInstance(), R.string.network_unstable, 1);
                    return;
                }
                ShortGiftRankListMessage.RankListResult result = (ShortGiftRankListMessage.RankListResult) msg.obj;
                // The first page replaces the list, later pages are appended without duplicates
                if (msg.arg2 == 1) {
                    ShortVideoGiftRankAdapter shortVideoGiftRankAdapter = ShortVideoGiftRankFragment.this.adapter;
                    List list = result.list;
                    // contains() relies on the item's equals; duplicates inside one page are
                    // dropped too.
                    shortVideoGiftRankAdapter.rankList.clear();
                    for (int i = 0; i < list.size(); i++) {
                        if (!shortVideoGiftRankAdapter.rankList.contains(list.get(i))) {
                            ((List) shortVideoGiftRankAdapter.rankList).add(list.get(i));
                        }
                    }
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
                // The next field decides paging; any value other than 1 stops further pull-up
                // loads.
                ShortVideoGiftRankFragment.this.hasMore = result.next == 1;
            }
        }
    };

    static {
        Factory factory = new Factory("ShortVideoGiftRankFragment.java", ShortVideoGiftRankFragment.class);
        // The join-point metadata names onCreateView, so the analytics aspect reports it as that
        // method.
        createViewJoinPoint = factory.makeSJP("method-execution", factory.makeMethodSig("1", "onCreateView", "com.cmcm.dynamic.view.fragment.ShortVideoGiftRankFragment", "android.view.LayoutInflater:android.view.ViewGroup:android.os.Bundle", "inflater:container:savedInstanceState", "", "android.view.View"), 53);
    }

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
        // Arguments are required; a fragment created without newInstance would get a null Bundle
        // here.
        this.feedId = arguments.getString("feedid");
        this.videoId = arguments.getString("vid");
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        try {
            // View creation is routed through the analytics aspect, which runs createView via the
            // closure.
            return (View) FragmentAspectj.aspectOf().fragmentOnCreateViewMethod(new ShortVideoGiftRankFragment$AjcClosure1(new Object[]{this, inflater, container, savedInstanceState, Factory.makeJP(createViewJoinPoint, this, this, new Object[]{inflater, container, savedInstanceState})}).linkClosureAndJoinPoint());
        } catch (Throwable throwable) {
            // Checked throwables from the aspect are rethrown without being wrapped.
            throw sneakyThrow(throwable);
        }
    }

    /**
     * Inflates only once and reuses rootView afterwards, so the first page loads only on the first
     * creation.
     */
    static final View createView(ShortVideoGiftRankFragment shortVideoGiftRankFragment, LayoutInflater inflater, ViewGroup container) {
        if (shortVideoGiftRankFragment.rootView == null) {
            shortVideoGiftRankFragment.rootView = inflater.inflate(R.layout.fragment_short_gift_rank_list, container, false);
            // The root click listener consumes taps on the background and reports them.
            shortVideoGiftRankFragment.rootView.findViewById(R.id.layout_root).setOnClickListener(new ShortVideoGiftRankFragment$3(shortVideoGiftRankFragment));
            shortVideoGiftRankFragment.backButton = shortVideoGiftRankFragment.rootView.findViewById(R.id.img_back);
            shortVideoGiftRankFragment.backButton.setOnClickListener(new ShortVideoGiftRankFragment$4(shortVideoGiftRankFragment));
            shortVideoGiftRankFragment.rankList = (PullToRefreshListView) shortVideoGiftRankFragment.rootView.findViewById(R.id.gift_rank_list);
            shortVideoGiftRankFragment.adapter = new ShortVideoGiftRankAdapter(shortVideoGiftRankFragment.getActivity(), shortVideoGiftRankFragment.videoId);
            shortVideoGiftRankFragment.rankList.setAdapter(shortVideoGiftRankFragment.adapter);
            // Only pull-from-end is enabled, so there is no pull-down refresh.
            shortVideoGiftRankFragment.rankList.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
            shortVideoGiftRankFragment.rankList.setOnRefreshListener(new ShortVideoGiftRankFragment$5(shortVideoGiftRankFragment));
            shortVideoGiftRankFragment.loadingBar = (ProgressBar) shortVideoGiftRankFragment.rootView.findViewById(R.id.progress_loading);
            shortVideoGiftRankFragment.loadingBar.setVisibility(0);
            shortVideoGiftRankFragment.loadRankList();
        }
        return shortVideoGiftRankFragment.rootView;
    }

    final void loadRankList() {
        HttpManager.getInstance();
        // page is read when the request is sent and again when it returns; arg2 records the value
        // at return time.
        HttpManager.a(new ShortGiftRankListMessage(this.feedId, this.page, new AsyncActionCallback() {
            @Override
            public final void onResult(int result, Object op) {
                Message msg = Message.obtain();
                msg.what = 1;
                msg.obj = op;
                msg.arg1 = result;
                msg.arg2 = ShortVideoGiftRankFragment.this.page;
                ShortVideoGiftRankFragment.this.messageHandler.sendMessage(msg);
            }
        }));
    }

    // Rethrows any throwable without declaring it
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
