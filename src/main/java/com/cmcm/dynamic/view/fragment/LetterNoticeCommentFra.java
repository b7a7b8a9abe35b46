/*
 * Shows a pull-up-to-load list of comment notices, fetched page by page from the NoticePresenter.
 * The first request waits until the view exists and the fragment is visible; loadIfReady is
 * reached from both onViewCreated and setUserVisibleHint because either may happen first. Each
 * presenter reply is wrapped in a Message and posted to handler, which updates the adapter, the
 * empty layout and the page counter. onCreateView and setUserVisibleHint are routed through
 * FragmentAspectj advice, with the real inflation kept in createView and run through
 * CreateViewAroundClosure.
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
import android.widget.ListView;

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
import org.aspectj.runtime.internal.AroundClosure;

public class LetterNoticeCommentFra extends BaseFra {
    /**
     * Static join point descriptions, built once in the static block and handed to Factory.makeJP
     * on each advised call.
     */
    private static final JoinPoint.StaticPart ON_CREATE_VIEW_JOIN_POINT;
    private static final JoinPoint.StaticPart SET_USER_VISIBLE_HINT_JOIN_POINT;
    private PullToRefreshListView listView;
    private NoticePresenter presenter;
    private FrameLayout emptyLayout;
    private LetterNoticeCommentLikeAdapter adapter;
    /**
     * userVisible and viewCreated are the two conditions loadIfReady waits for; loaded is never
     * reset, so the first request happens at most once per fragment instance.
     */
    private boolean userVisible;
    private boolean viewCreated;
    private boolean loaded;
    /**
     * Next page to request, starting at 1; the handler advances it only after a non-empty page,
     * and only page 1 may clear the list or show the empty layout.
     */
    private int page = 1;
    /**
     * A Handler made with no looper argument is bound to the looper of the thread that constructs
     * the fragment, so presenter callbacks reach the views on that thread.
     */
    private Handler handler = new Handler() {
        @Override
        public final void handleMessage(Message msg) {
            // Replies that arrive after the activity is finishing or destroyed, or after the
            // fragment is detached, are dropped so no view is touched after teardown; messages
            // other than what 34 are ignored.
            if (msg != null && LetterNoticeCommentFra.this.getActivity() != null && !LetterNoticeCommentFra.this.getActivity().isFinishing() && !LetterNoticeCommentFra.this.getActivity().isDestroyed() && LetterNoticeCommentFra.this.isAdded() && msg.what == 34) {
                LetterNoticeCommentFra.this.listView.i();
                LetterNoticeCommentFra.this.dismissLoadingDialog();
                // Only arg1 (the callback's actionID) equal to 1 with a NoticeResult payload
                // counts as success; any other reply shows the empty layout if nothing has loaded
                // yet, and leaves a filled list as it was.
                if (msg.arg1 != 1 || msg.obj == null || !(msg.obj instanceof NoticePresenter.NoticeResult)) {
                    if (LetterNoticeCommentFra.this.page == 1) {
                        LetterNoticeCommentFra.this.listView.setVisibility(View.GONE);
                        LetterNoticeCommentFra.this.emptyLayout.setVisibility(View.VISIBLE);
                    }
                } else {
                    NoticePresenter.NoticeResult result = (NoticePresenter.NoticeResult) msg.obj;
                    // A first page replaces whatever the adapter held, and an empty first page
                    // swaps the list for the empty layout.
                    if (LetterNoticeCommentFra.this.page == 1) {
                        LetterNoticeCommentFra.this.adapter.clearFeeds();
                        if (result.notices.size() == 0) {
                            LetterNoticeCommentFra.this.listView.setVisibility(View.GONE);
                            LetterNoticeCommentFra.this.emptyLayout.setVisibility(View.VISIBLE);
                        } else {
                            LetterNoticeCommentFra.this.listView.setVisibility(View.VISIBLE);
                            LetterNoticeCommentFra.this.emptyLayout.setVisibility(View.GONE);
                        }
                    }
                    LetterNoticeCommentFra.this.adapter.addFeeds(result.notices);
                    LetterNoticeCommentFra.this.adapter.notifyDataSetChanged();
                    // Example: page 1 returns 20 notices, so page becomes 2; a later pull that
                    // returns none leaves page at 2, so the same page is asked for again.
                    if (result.notices.size() > 0) {
                        LetterNoticeCommentFra.this.page = LetterNoticeCommentFra.this.page + 1;
                    }
                }
            }
        }
    };

    static {
        // The Factory builds signatures for onCreateView and setUserVisibleHint that the aspect
        // receives through each join point.
        Factory factory = new Factory("LetterNoticeCommentFra.java", LetterNoticeCommentFra.class);
        ON_CREATE_VIEW_JOIN_POINT = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "onCreateView", "com.cmcm.dynamic.view.fragment.LetterNoticeCommentFra",
                "android.view.LayoutInflater:android.view.ViewGroup:android.os.Bundle",
                "inflater:container:savedInstanceState", "", "android.view.View"), 72);
        SET_USER_VISIBLE_HINT_JOIN_POINT = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "setUserVisibleHint", "com.cmcm.dynamic.view.fragment.LetterNoticeCommentFra", "boolean",
                "isVisibleToUser", "", "void"), 122);
    }

    // Body of onCreateView, run through the aspect closure.
    static final View createView(LetterNoticeCommentFra fragment, LayoutInflater inflater, ViewGroup container) {
        // rootView lives on the base fragment, so a recreated view reuses the inflated layout,
        // listener and adapter instead of building them again.
        if (fragment.rootView == null) {
            fragment.rootView = inflater.inflate(R.layout.fragment_notice_comment, container, false);
            fragment.emptyLayout = (FrameLayout) fragment.rootView.findViewById(R.id.notice_no_layout);
            fragment.listView = (PullToRefreshListView) fragment.rootView.findViewById(R.id.comment_list);
            // Only pulling from the end is enabled, and callback b then requests the next page
            // through loadData.
            fragment.listView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
            fragment.listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
                @Override
                public final void a(PullToRefreshBase<ListView> refreshView) {
                }

                @Override
                public final void b(PullToRefreshBase<ListView> refreshView) {
                    fragment.loadData();
                }
            });
            fragment.adapter = new LetterNoticeCommentLikeAdapter(fragment.getActivity());
            fragment.listView.setAdapter(fragment.adapter);
        }
        return fragment.rootView;
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        try {
            // Arguments are packed into state in the order CreateViewAroundClosure.run reads them;
            // the view returned is whatever the aspect's around advice returns for the closure.
            JoinPoint joinPoint = Factory.makeJP(ON_CREATE_VIEW_JOIN_POINT, this, this, new Object[]{inflater, container, savedInstanceState});
            FragmentAspectj aspect = FragmentAspectj.aspectOf();
            Object[] state = {this, inflater, container, savedInstanceState, joinPoint};
            return (View) aspect.fragmentOnCreateViewMethod(new CreateViewAroundClosure(state).linkClosureAndJoinPoint());
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        // presenter is assigned together with viewCreated, and loadIfReady checks viewCreated
        // first, so the first load cannot run before presenter is set.
        this.viewCreated = true;
        this.presenter = NoticePresenter.getInstance();
        if (getUserVisibleHint()) {
            loadIfReady();
        }
    }

    final void loadData() {
        // The presenter gets the category "comment" and the current page; the callback only
        // forwards actionID and result to handler, leaving every view change to handleMessage.
        this.presenter.requestFeedNotices("comment", this.page, new AsyncActionCallback() {
            @Override
            public final void onResult(int actionID, Object obj) {
                Message msg = Message.obtain();
                msg.obj = obj;
                msg.what = 34;
                msg.arg1 = actionID;
                LetterNoticeCommentFra.this.handler.sendMessage(msg);
            }
        });
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        try {
            JoinPoint makeJP = Factory.makeJP(SET_USER_VISIBLE_HINT_JOIN_POINT, this, this, Conversions.booleanObject(isVisibleToUser));
            try {
                super.setUserVisibleHint(isVisibleToUser);
                // userVisible is stored before loadIfReady so that becoming visible after the view
                // exists starts the first load.
                this.userVisible = isVisibleToUser;
                loadIfReady();
            } finally {
                // In finally, the aspect is told about the call even when loadIfReady throws.
                FragmentAspectj.aspectOf().setUserVisibleHintMethod(makeJP);
            }
        } catch (Throwable thrown) {
            // rethrow lets checked throwables pass through a method that declares none.
            throw rethrow(thrown);
        }
    }

    // Loads the first page once the view exists and the fragment is visible.
    private void loadIfReady() {
        if (this.viewCreated && this.userVisible && !this.loaded) {
            showLoadingDialog();
            loadData();
            this.loaded = true;
        }
    }

    // Rethrows any throwable without declaring it.
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The cast to T is unchecked and erased, so the original throwable propagates unchanged;
        // the RuntimeException return type only lets callers write throw rethrow(...).
        throw (T) thrown;
    }

    public static class CreateViewAroundClosure extends AroundClosure {
        public CreateViewAroundClosure(Object[] args) {
            super(args);
        }

        @Override
        public final Object run(Object[] args) {
            // The args parameter is ignored; state is the array built in onCreateView, where index
            // 0 is the fragment, 1 the inflater and 2 the container, while the saved state and
            // join point are not used here.
            Object[] state = this.state;
            return LetterNoticeCommentFra.createView((LetterNoticeCommentFra) state[0], (LayoutInflater) state[1], (ViewGroup) state[2]);
        }
    }
}
