/*
 * Shows a paged list of "like" notices, with an empty-state layout used when there is nothing to
 * show. The view is built once, inside an analytics aspect that wraps onCreateView and calls
 * createView through a closure. The first request goes out only after the view exists and the
 * fragment is visible to the user. Later pages are requested by pulling from the end of the list.
 * Each result is posted to a handler, which fills the adapter and advances the page counter.
 */
package com.cmcm.dynamic.view.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.cm.common.common.AsyncActionCallback;
import com.cmcm.dynamic.presenter.NoticePresenter;
import com.cmcm.dynamic.view.adapter.LetterNoticeCommentLikeAdapter;
import com.cmcm.user.fra.BaseFra;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.live.royal.R;
import com.sensorsdata.analytics.android.runtime.FragmentAspectj;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.Conversions;
import org.aspectj.runtime.reflect.Factory;
import android.widget.ListView;
import org.aspectj.runtime.internal.AroundClosure;

public class LetterNoticeLikeFra extends BaseFra {
    private static final JoinPoint.StaticPart CREATE_VIEW_PART;
    private static final JoinPoint.StaticPart VISIBLE_HINT_PART;
    /**
     * The 1-based page sent with the next request. It moves on only after a response brings at
     * least one notice, so an empty page is asked for again on the next pull. For example, after
     * pages 1 and 2 both return items, page is 3.
     */
    private int page = 1;
    private NoticePresenter presenter;
    private PullToRefreshListView listView;
    private LetterNoticeCommentLikeAdapter adapter;
    private FrameLayout noticeLayout;
    /**
     * viewCreated and userVisible must both be true before the first load runs, and dataLoaded
     * stops that load from running a second time.
     */
    private boolean viewCreated;
    private boolean userVisible;
    private boolean dataLoaded;

    private Handler handler = new Handler() {
        @Override
        public final void handleMessage(Message msg) {
            // The callback can arrive after the activity is gone or the fragment is detached, so
            // such messages are dropped rather than touching views that are no longer shown.
            if (msg == null || getActivity() == null || getActivity().isFinishing() || getActivity().isDestroyed() || !isAdded()) {
                return;
            }

            // 51 marks a finished notice request
            if (msg.what != 51) {
                return;
            }

            listView.i();
            // The loading dialog is dismissed for every finished request, whether it succeeded or
            // failed.
            dismissLoadingDialog();

            // arg1 holds the callback's result code. Only 1 together with a NoticeResult payload
            // counts as success, and anything else takes the failure branch.
            if (msg.arg1 == 1 && msg.obj != null && msg.obj instanceof NoticePresenter.NoticeResult) {
                NoticePresenter.NoticeResult result = (NoticePresenter.NoticeResult) msg.obj;

                // The first page replaces the list contents. If it comes back empty, the empty
                // layout is shown in place of the list.
                if (page == 1) {
                    adapter.clearFeeds();
                    boolean showNoPage = result.notices.size() == 0;

                    if (showNoPage) {
                        listView.setVisibility(View.GONE);
                        noticeLayout.setVisibility(View.VISIBLE);
                    } else {
                        listView.setVisibility(View.VISIBLE);
                        noticeLayout.setVisibility(View.GONE);
                    }
                }

                adapter.addFeeds(result.notices);
                adapter.notifyDataSetChanged();

                if (result.notices.size() > 0) {
                    page++;
                }
            } else {
                // A failure on the first page shows the empty layout. A failure on a later page
                // leaves the already loaded notices on screen.
                if (page == 1) {
                    listView.setVisibility(View.GONE);
                    noticeLayout.setVisibility(View.VISIBLE);
                }
            }
        }
    };

    // Join points for the analytics aspect woven into onCreateView and setUserVisibleHint
    static {
        Factory factory = new Factory("LetterNoticeLikeFra.java", LetterNoticeLikeFra.class);
        CREATE_VIEW_PART = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "onCreateView", "com.cmcm.dynamic.view.fragment.LetterNoticeLikeFra",
                "android.view.LayoutInflater:android.view.ViewGroup:android.os.Bundle",
                "inflater:container:savedInstanceState", "", "android.view.View"), 71);
        VISIBLE_HINT_PART = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "setUserVisibleHint", "com.cmcm.dynamic.view.fragment.LetterNoticeLikeFra", "boolean",
                "isVisibleToUser", "", "void"), 122);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        try {
            // The closure's array holds the fragment, the three arguments and the join point. The
            // aspect's around advice decides whether to run the closure, and running it ends in
            // createView.
            JoinPoint point = Factory.makeJP(CREATE_VIEW_PART, this, this, new Object[]{inflater, container, savedInstanceState});
            FragmentAspectj aspectj = FragmentAspectj.aspectOf();
            Object[] args = {this, inflater, container, savedInstanceState, point};
            return (View) aspectj.fragmentOnCreateViewMethod(new CreateViewAroundClosure(args).linkClosureAndJoinPoint());
        } catch (Throwable undeclared$) {
            throw rethrow$(undeclared$);
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        viewCreated = true;
        // The presenter is set before loadWhenReady, because requestNotices uses it.
        presenter = NoticePresenter.getInstance();
        // This covers the case where the fragment became visible before its view existed.
        if (getUserVisibleHint()) {
            loadWhenReady();
        }
    }

    static final View createView(LetterNoticeLikeFra fra, LayoutInflater inflater, ViewGroup container) {
        // The root view is kept, so repeated calls return the same list and adapter with their
        // pages intact.
        if (fra.rootView == null) {
            fra.rootView = inflater.inflate(R.layout.fragment_notice_like, container, false);
            fra.noticeLayout = (FrameLayout) fra.rootView.findViewById(R.id.notice_no_layout);

            fra.listView = ((PullToRefreshListView) fra.rootView.findViewById(R.id.like_list));
            // Only the pull from the end is enabled, which matches the only listener method that
            // does any work.
            fra.listView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
            fra.listView.setOnRefreshListener(new LoadMoreRefreshListener(fra));
            fra.adapter = new LetterNoticeCommentLikeAdapter(fra.getActivity());
            fra.listView.setAdapter(fra.adapter);
        }

        return fra.rootView;
    }

    final void requestNotices() {
        presenter.requestFeedNotices("like", page, new AsyncActionCallback() {
            @Override
            public final void onResult(int result, Object info) {
                // The result is wrapped in a message instead of being applied here, so all view
                // changes happen in handleMessage.
                Message msg = Message.obtain();
                msg.obj = info;
                msg.what = 51;
                msg.arg1 = result;
                handler.sendMessage(msg);
            }
        });
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        try {
            // The boolean is boxed so it can be stored as the join point's argument.
            JoinPoint point = Factory.makeJP(VISIBLE_HINT_PART, this, this, Conversions.booleanObject(isVisibleToUser));
            try {
                super.setUserVisibleHint(isVisibleToUser);
                userVisible = isVisibleToUser;
                loadWhenReady();
            } finally {
                // The advice sits in finally, so it runs after the body even if that body throws.
                FragmentAspectj.aspectOf().setUserVisibleHintMethod(point);
            }
        } catch (Throwable undeclared$) {
            throw rethrow$(undeclared$);
        }
    }

    private void loadWhenReady() {
        if (viewCreated && userVisible && !dataLoaded) {
            showLoadingDialog();
            requestNotices();
            // The flag is set once the request has been sent, so later visibility changes do not
            // reload. After that, only pulls fetch more pages.
            dataLoaded = true;
        }
    }

    // Rethrows any throwable without declaring it
    private static <T extends Throwable> RuntimeException rethrow$(Throwable thrown) throws T {
        // The cast is erased, so the original throwable is rethrown unchanged. The
        // RuntimeException return type lets callers write "throw rethrow$(...)".
        throw (T) thrown;
    }

    // Only the pull from the end loads the next page
    static final class LoadMoreRefreshListener implements PullToRefreshBase.OnRefreshListener2<ListView> {
        final LetterNoticeLikeFra fragment;

        LoadMoreRefreshListener(LetterNoticeLikeFra letterNoticeLikeFra) {
            this.fragment = letterNoticeLikeFra;
        }

        /**
         * Left empty, since the list's mode never allows a pull from the start.
         */
        @Override
        public final void a(PullToRefreshBase<ListView> pullToRefreshBase) {
        }

        @Override
        public final void b(PullToRefreshBase<ListView> pullToRefreshBase) {
            // This uses the current page counter and, unlike the first load, shows no loading
            // dialog.
            this.fragment.requestNotices();
        }
    }

    public static class CreateViewAroundClosure extends AroundClosure {
        public CreateViewAroundClosure(Object[] args) {
            super(args);
        }

        @Override
        public final Object run(Object[] args) {
            // The values come from the state array built in onCreateView: index 0 is the fragment,
            // 1 the inflater and 2 the container. The run argument is not used.
            Object[] props = this.state;
            return LetterNoticeLikeFra.createView((LetterNoticeLikeFra) props[0], (LayoutInflater) props[1], (ViewGroup) props[2]);
        }
    }
}
