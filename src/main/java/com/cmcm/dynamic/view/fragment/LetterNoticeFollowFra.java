/*
 * Shows the new-follower greet messages held by MsgPresenter, loading more on pull-up. The
 * fragment registers greetRefreshListener on the presenter in onViewCreated and removes it in
 * onDestroyView; the presenter's refresh or empty callbacks post a bare message to handler, which
 * reads presenter.greetData directly and copies it into the adapter. loadedCount, copied from
 * presenter.greetLoadedCount after each update, is the offset for the next loadGreetPage call. The
 * first load waits until the view exists and the fragment is visible, and onCreateView,
 * setUserVisibleHint and onHiddenChanged are routed through FragmentAspectj advice.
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
import android.widget.TextView;

import com.cm.crash.ServiceConfigManager;
import com.cmcm.BloodEyeApplication;
import com.cmcm.dynamic.view.adapter.LetterNoticeFollowAdapter;
import com.cmcm.letter.Presenter.MsgPresenter;
import com.cmcm.letter.view.BO.MsgBO;
import com.cmcm.live.utils.CommonConflict;
import com.cmcm.user.fra.BaseFra;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.live.royal.R;
import com.sensorsdata.analytics.android.runtime.FragmentAspectj;

import java.util.List;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.Conversions;
import org.aspectj.runtime.reflect.Factory;
import org.aspectj.runtime.internal.AroundClosure;

public class LetterNoticeFollowFra extends BaseFra {
    private static final JoinPoint.StaticPart ON_CREATE_VIEW_JOIN_POINT;
    private static final JoinPoint.StaticPart SET_USER_VISIBLE_HINT_JOIN_POINT;
    private static final JoinPoint.StaticPart ON_HIDDEN_CHANGED_JOIN_POINT;
    private PullToRefreshListView listView;
    private MsgPresenter presenter;
    private FrameLayout emptyLayout;
    private LetterNoticeFollowAdapter adapter;
    private boolean userVisible;
    private boolean viewCreated;
    private boolean loaded;
    /**
     * Offset already reached in the presenter's greet list; 0 means nothing has been shown yet,
     * which makes the handler clear the adapter and choose between the list and the empty layout.
     */
    private int loadedCount = 0;
    /**
     * Bound to the looper of the thread that constructs the fragment; the message carries no data,
     * since the handler reads the presenter's fields itself.
     */
    private Handler handler = new Handler() {
        @Override
        public final void handleMessage(Message msg) {
            // Replies that arrive after the activity finishes or is destroyed, or after the
            // fragment is detached, are dropped, and only messages with what 51 are handled.
            if (msg != null && LetterNoticeFollowFra.this.getActivity() != null && !LetterNoticeFollowFra.this.getActivity().isFinishing() && !LetterNoticeFollowFra.this.getActivity().isDestroyed() && LetterNoticeFollowFra.this.isAdded() && msg.what == 51) {
                LetterNoticeFollowFra.this.listView.i();
                LetterNoticeFollowFra.this.dismissLoadingDialog();
                // A null or empty greetData shows the empty layout only before anything was
                // loaded; later, the current list stays on screen.
                if (LetterNoticeFollowFra.this.presenter.greetData == null || LetterNoticeFollowFra.this.presenter.greetData.size() <= 0) {
                    if (LetterNoticeFollowFra.this.loadedCount == 0) {
                        LetterNoticeFollowFra.this.listView.setVisibility(View.GONE);
                        LetterNoticeFollowFra.this.emptyLayout.setVisibility(View.VISIBLE);
                    }
                    return;
                }
                if (LetterNoticeFollowFra.this.loadedCount == 0) {
                    LetterNoticeFollowFra.this.adapter.messages.clear();
                    if (LetterNoticeFollowFra.this.presenter.greetData.messages.size() == 0) {
                        LetterNoticeFollowFra.this.listView.setVisibility(View.GONE);
                        LetterNoticeFollowFra.this.emptyLayout.setVisibility(View.VISIBLE);
                    } else {
                        LetterNoticeFollowFra.this.listView.setVisibility(View.VISIBLE);
                        LetterNoticeFollowFra.this.emptyLayout.setVisibility(View.GONE);
                    }
                }
                // The adapter's list is cleared and refilled with the presenter's whole message
                // list rather than appended to, so it mirrors greetData.messages; a null list
                // leaves the adapter as it was.
                LetterNoticeFollowAdapter listAdapter = LetterNoticeFollowFra.this.adapter;
                List<MsgBO> messages = LetterNoticeFollowFra.this.presenter.greetData.messages;
                if (messages != null) {
                    listAdapter.messages.clear();
                    listAdapter.messages.addAll(messages);
                }
                LetterNoticeFollowFra.this.adapter.notifyDataSetChanged();
                // Example: if the presenter reports greetLoadedCount 30 after the first page, the
                // next pull calls loadGreetPage(30, 30), or loadGreetPage(30, 2) when
                // limitPageSize is set.
                LetterNoticeFollowFra.this.loadedCount = LetterNoticeFollowFra.this.presenter.greetLoadedCount;
            }
        }
    };
    /**
     * Both callbacks post the same message, so a refresh and an empty result take the same handler
     * path, which tells them apart only by the presenter's data.
     */
    private MsgPresenter.OnGreetRefreshListener greetRefreshListener = new MsgPresenter.OnGreetRefreshListener() {
        @Override
        public final void onGreetRefresh() {
            Message msg = Message.obtain();
            msg.what = 51;
            LetterNoticeFollowFra.this.handler.sendMessage(msg);
        }

        @Override
        public final void onGreetEmpty() {
            Message msg = Message.obtain();
            msg.what = 51;
            LetterNoticeFollowFra.this.handler.sendMessage(msg);
        }
    };
    private TextView emptyText;

    static {
        // Signatures for the three advised methods, built once per class for the join points
        // passed to FragmentAspectj.
        Factory factory = new Factory("LetterNoticeFollowFra.java", LetterNoticeFollowFra.class);
        ON_CREATE_VIEW_JOIN_POINT = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "onCreateView", "com.cmcm.dynamic.view.fragment.LetterNoticeFollowFra",
                "android.view.LayoutInflater:android.view.ViewGroup:android.os.Bundle",
                "inflater:container:savedInstanceState", "", "android.view.View"), 87);
        SET_USER_VISIBLE_HINT_JOIN_POINT = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "setUserVisibleHint", "com.cmcm.dynamic.view.fragment.LetterNoticeFollowFra", "boolean",
                "isVisibleToUser", "", "void"), 143);
        ON_HIDDEN_CHANGED_JOIN_POINT = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "onHiddenChanged", "com.cmcm.dynamic.view.fragment.LetterNoticeFollowFra", "boolean",
                "hidden", "", "void"), 170);
    }

    // Body of onCreateView, run through the aspect closure.
    static final View createView(LetterNoticeFollowFra fragment, LayoutInflater inflater, ViewGroup container) {
        // Layout, empty text, listener and adapter are set up only when the base fragment holds no
        // rootView, so a reused view keeps its adapter contents.
        if (fragment.rootView == null) {
            fragment.rootView = inflater.inflate(R.layout.fragment_notice_like, container, false);
            fragment.emptyLayout = (FrameLayout) fragment.rootView.findViewById(R.id.notice_no_layout);
            fragment.emptyText = (TextView) fragment.rootView.findViewById(R.id.tv_empty_show);
            fragment.emptyText.setText(fragment.getString(R.string.notice_no_new_fans));
            fragment.listView = (PullToRefreshListView) fragment.rootView.findViewById(R.id.like_list);
            // Only pulling from the end is enabled; callback b loads the next page from the
            // current loadedCount offset.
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
            fragment.adapter = new LetterNoticeFollowAdapter(fragment.getActivity());
            fragment.listView.setAdapter(fragment.adapter);
        }
        return fragment.rootView;
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        try {
            // Arguments are stored in the order CreateViewAroundClosure.run reads them; the view
            // comes from whatever the aspect's around advice returns for the closure.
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
        this.viewCreated = true;
        this.presenter = MsgPresenter.getInstance();
        // The listener set here is cleared in onDestroyView, so the presenter stops posting to
        // this fragment once its view is gone.
        this.presenter.greetRefreshListener = this.greetRefreshListener;
        if (getUserVisibleHint()) {
            loadIfReady();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Each time the view is destroyed, the current time is saved under greet_msg_show_time
        // through ServiceConfigManager before the listener is detached.
        ServiceConfigManager.getInstance(BloodEyeApplication.getInstance()).saveLong("greet_msg_show_time", System.currentTimeMillis());
        this.presenter.greetRefreshListener = null;
    }

    final void loadData() {
        // loadedCount is the offset into the presenter's greet list; the page size is 2 when
        // CommonConflict.limitPageSize is set and 30 otherwise.
        if (CommonConflict.limitPageSize) {
            this.presenter.loadGreetPage(this.loadedCount, 2);
        } else {
            this.presenter.loadGreetPage(this.loadedCount, 30);
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        try {
            JoinPoint makeJP = Factory.makeJP(SET_USER_VISIBLE_HINT_JOIN_POINT, this, this, Conversions.booleanObject(isVisibleToUser));
            try {
                super.setUserVisibleHint(isVisibleToUser);
                // Stored before loadIfReady so that turning visible after the view exists starts
                // the first load; loaded keeps later calls from repeating it.
                this.userVisible = isVisibleToUser;
                loadIfReady();
            } finally {
                // The aspect is notified in finally even if loading throws.
                FragmentAspectj.aspectOf().setUserVisibleHintMethod(makeJP);
            }
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    // Resets the greet data and loads the first page once the view exists and the fragment is visible.
    private void loadIfReady() {
        if (this.viewCreated && this.userVisible && !this.loaded) {
            MsgPresenter msgPresenter = this.presenter;
            // The presenter comes from getInstance, so its greet count and data may hold earlier
            // results; zeroing them while loadedCount is still 0 makes the handler treat the reply
            // as a first page.
            msgPresenter.greetLoadedCount = 0;
            msgPresenter.greetData.clear();
            showLoadingDialog();
            loadData();
            this.loaded = true;
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        try {
            JoinPoint makeJP = Factory.makeJP(ON_HIDDEN_CHANGED_JOIN_POINT, this, this, Conversions.booleanObject(hidden));
            try {
                super.onHiddenChanged(hidden);
                // Becoming visible again redraws the rows from the adapter's current list; adapter
                // is null until createView has run.
                if (!hidden && this.adapter != null) {
                    this.adapter.notifyDataSetChanged();
                }
            } finally {
                FragmentAspectj.aspectOf().onHiddenChangedMethod(makeJP);
            }
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    /**
     * Public hook for redrawing the rows; it does nothing before createView has created the
     * adapter.
     */
    public final void refreshList() {
        if (this.adapter != null) {
            this.adapter.notifyDataSetChanged();
        }
    }

    // Rethrows any throwable without declaring it.
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The cast is unchecked and erased, so the original throwable propagates unchanged; the
        // RuntimeException return type only lets callers write throw rethrow(...).
        throw (T) thrown;
    }

    public static class CreateViewAroundClosure extends AroundClosure {
        public CreateViewAroundClosure(Object[] args) {
            super(args);
        }

        @Override
        public final Object run(Object[] args) {
            // args is ignored; state holds the fragment, inflater and container at indices 0 to 2
            // as packed in onCreateView, with the saved state and join point unused.
            Object[] state = this.state;
            return LetterNoticeFollowFra.createView((LetterNoticeFollowFra) state[0], (LayoutInflater) state[1], (ViewGroup) state[2]);
        }
    }
}
