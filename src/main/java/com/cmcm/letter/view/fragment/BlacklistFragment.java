/*
 * Shows a list from requestBlacklist (mode 1) or requestBanner (mode 3) in a pull-to-refresh list
 * and lets the user remove entries. onCreateView runs through the analytics aspect, which inflates
 * the layout; if pendingLoad is set, it also calls initOnce to bind views, build the adapter and
 * start the first load, and onResume reloads page 1. loadPage and onItemDelete send their
 * callbacks to one handler as messages carrying the error code, the page or row position and the
 * result. The handler then updates the adapter, the footer, page and requesting on its own thread.
 * onDestroy clears the adapter and queued messages and resets the flags so initOnce can run again.
 */
package com.cmcm.letter.view.fragment;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.cm.common.common.AsyncActionCallback;
import com.cmcm.BloodEyeApplication;
import com.cmcm.cmlive.activity.BaseActivity;
import com.cmcm.letter.util.BlacklistManager;
import com.cmcm.letter.view.adapter.BlacklistAdapter;
import com.cmcm.live.utils.DimenUtils;
import com.cmcm.user.admin.AdminManager;
import com.cmcm.user.fra.BaseFra;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.live.royal.R;
import com.sensorsdata.analytics.android.runtime.FragmentAspectj;

import java.util.List;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;
import org.aspectj.runtime.internal.AroundClosure;

public class BlacklistFragment extends BaseFra implements BlacklistAdapter.OnBlacklistChangeListener, BlacklistAdapter.OnDialogChangeListener {
    private PullToRefreshListView listView;
    private ListView refreshableListView;
    private BlacklistAdapter adapter;
    /**
     * True while a page request runs. loadPage refuses to start another until the handler clears
     * it.
     */
    private boolean requesting = false;
    /**
     * Page of the latest load started by loadPage. It starts at 0, so setupAdapter first asks for
     * page 0, and both 0 and 1 count as a first page for the loading dialog.
     */
    private int page = 0;

    private View rootView;
    /**
     * Set by initOnce once the views and adapter exist. onResume loads only when it is true, and
     * onDestroy resets it.
     */
    private boolean initialized = false;
    /**
     * Read when the layout is inflated: if true, initOnce runs at once; otherwise the views and
     * adapter stay unset until initOnce is called.
     */
    public boolean pendingLoad = false;
    private View footerView;
    /**
     * Must be set before initOnce, because it is copied into the adapter and picks the description
     * text and the requests. Only 1 and 3 start any request.
     */
    public int mode = 0;

    private Handler handler = new Handler() {
        @Override
        public final void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {

                // Result of a requestBlacklist load: arg1 is the error code, arg2 the page asked
                // for, and obj the list.
                case 291: {

                    requesting = false;
                    if (page == 1 || page == 0) {
                        dismissLoadingDialog();
                    }

                    listView.i();
                    // The page steps back only when the failed reply is for the page still current
                    // and that page is past 1. Example: page 4 failing while page is 4 sets page
                    // to 3, but a late failure for page 2 after page 1 was reloaded changes
                    // nothing.
                    if (msg.arg1 != 1 && msg.arg2 == page && page > 1) {
                        page--;
                    }
                    if (msg.arg1 == 1) {
                        if (msg.obj != null && msg.obj instanceof List) {
                            List list = (List) msg.obj;
                            if (list != null) {
                                // A reply for page 1 replaces the rows; any other page, including
                                // 0, is appended.
                                if (msg.arg2 == 1) {
                                    adapter.clearItems();
                                }
                                adapter.addItems(list);
                                updateFooter();
                            }
                        }
                    }
                }
                break;
                // Result of a requestBanner load, handled the same way as a blacklist load.
                case 294:

                    requesting = false;
                    if (page == 1 || page == 0) {
                        dismissLoadingDialog();
                    }

                    listView.i();
                    if (msg.arg1 != 1 && msg.arg2 == page && page > 1) {
                        page--;
                    }
                    if (msg.arg1 == 1) {
                        if (msg.obj != null && msg.obj instanceof List) {
                            List list = (List) msg.obj;
                            if (msg.arg2 == 1) {//refresh
                                adapter.clearItems();
                            }
                            adapter.addItems(list);
                            updateFooter();
                        }
                    }

                    break;
                // Result of removeFromBlacklist; arg2 is the row position saved from the clicked
                // item.
                case 292:
                    // The dialog is dismissed whatever the outcome. On success, only the row at
                    // that position is removed and the footer updated.
                    dismissLoadingDialog();
                    if (msg.arg1 == 1) {
                        int pos = msg.arg2;
                        if (adapter != null) {
                            adapter.removeItem(pos);
                            updateFooter();
                        }
                    }
                    break;
                // Result of forbidSpeak in mode 3, handled like a blacklist removal.
                case 293:
                    dismissLoadingDialog();
                    if (msg.arg1 == 1) {
                        int pos = msg.arg2;
                        if (adapter != null) {
                            adapter.removeItem(pos);
                            updateFooter();
                        }
                    }
                    break;

            }
        }
    };

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        try {
            // Builds the join point for this call and hands the aspect a closure whose run calls
            // inflateLayout. The view the aspect returns is this method's result.
            JoinPoint joinPoint = Factory.makeJP(onCreateViewJoinPoint, this,
                    this, new Object[]{inflater, container, savedInstanceState});
            FragmentAspectj aspect = FragmentAspectj.aspectOf();
            Object[] closureState = {this, inflater, container, savedInstanceState, joinPoint};
            return (View) aspect.fragmentOnCreateViewMethod(new CreateViewAroundClosure(closureState).linkClosureAndJoinPoint());
        } catch (Throwable thrown) {
            // Any throwable from the aspect is rethrown unchanged through sneakyThrow.
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Runs bindViews, then setupAdapter, at most once until onDestroy resets the flag. bindViews
     * must come first because setupAdapter uses refreshableListView.
     */
    public final void initOnce() {
        if (initialized) {
            return;
        }
        bindViews();
        setupAdapter();
        initialized = true;
    }

    private void bindViews() {
        // overlayView stays null until this line, which is why the dialog callbacks check it.
        overlayView = rootView.findViewById(R.id.overlay);
        // set up refresh list view
        listView = (PullToRefreshListView) rootView.findViewById(R.id.listView);
        // BOTH allows pulling from the top and the bottom. The listener's a handles the first by
        // reloading page 1, and b handles the second by asking for the next page.
        listView.setMode(PullToRefreshBase.Mode.BOTH);
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public final void a(PullToRefreshBase<ListView> refreshView) {
                loadPage(1);
            }

            @Override
            public final void b(PullToRefreshBase<ListView> refreshView) {
                // The page goes up only once loadPage starts the request for the next page.
                loadPage(page + 1);
            }
        });
        refreshableListView = listView.getRefreshableView();
        // A 1dp grey line added below the rows; updateFooter hides it while the list is empty.
        footerView = new View(getActivity());
        footerView.setLayoutParams(
                new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, DimenUtils.dpToPx(1.0F)));
        footerView.setBackgroundColor(Color.parseColor("#FFE0E0E0"));
        refreshableListView.addFooterView(footerView);

        // remove default selector
        refreshableListView.setSelector(new ColorDrawable(0));

        // set desc text
        TextView descText = (TextView) rootView.findViewById(R.id.desc);

        // Only modes 1 and 3 set a description; other modes keep the layout's text.
        if (mode == 1) {
            descText.setText(R.string.blacklist_desc);
        } else if (mode == 3) {
            descText.setText(R.string.banner_desc);
        }
    }

    private void setupAdapter() {
        // The adapter reports deletes and dialog changes back to this fragment through the two
        // listener fields.
        adapter = new BlacklistAdapter(getActivity());
        adapter.mode = mode;

        adapter.changeListener = this;
        adapter.dialogListener = this;
        refreshableListView.setAdapter(adapter);
        updateFooter();
        // Starts the first load with the current page, which is 0 on a fresh fragment.
        loadPage(page);
    }

    // //////////////////////////
    // methods
    // //////////////////////////

    private void loadPage(final int page) {

        // The network check runs only while the activity is alive, and that activity must be a
        // BaseActivity. Without network the refresh is stopped and nothing is requested, so
        // requesting and page keep their values.
        if (getActivity() != null && !getActivity().isFinishing()) {
            boolean bOK = ((BaseActivity) getActivity()).ensureNetwork();
            if (!bOK) {
                stopRefreshing();
                return;
            }
        }

        // Only one request runs at a time. The flag is cleared on the main thread when the
        // result is handled.
        if (requesting) {
            return;
        }

        requesting = true;
        // page is set here, before the reply, so the page + 1 in b advances only when a request
        // really starts. The handler steps it back on failure.
        this.page = page;
        if (page == 1 || page == 0) {
            showLoadingDialog();
        }
        // Each reply carries the page asked for in arg2, so the handler can tell a stale reply
        // from the current one.
        if (mode == 1) {
            BlacklistManager.getInstance().requestBlacklist(page, new AsyncActionCallback() {
                @Override
                public final void onResult(int err, Object ret) {
                    Message msg = handler.obtainMessage(291);
                    msg.arg1 = err;
                    msg.arg2 = page;
                    msg.obj = ret;
                    handler.sendMessage(msg);
                }
            });
        } else if (mode == 3) {
            BlacklistManager.getInstance().requestBanner(page, new AsyncActionCallback() {
                @Override
                public final void onResult(int err, Object ret) {
                    Message msg = handler.obtainMessage(294);
                    msg.arg1 = err;
                    msg.arg2 = page;
                    msg.obj = ret;
                    handler.sendMessage(msg);
                }
            });
        }
    }

    /**
     * Only when listView.h() returns true is listView.i() called, one second later.
     */
    private void stopRefreshing() {
        if (listView.h()) {
            listView.postDelayed(new Runnable() {
                @Override
                public final void run() {
                    listView.i();
                }
            }, 1000);
        }
    }

    /**
     * Shows the footer only while the adapter has at least one row. It does nothing while the
     * adapter or footer is not set yet.
     */
    private void updateFooter() {
        if (adapter != null) {
            int count = adapter.getCount();
            if (footerView != null) {
                footerView.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
            }
        }
    }

    /**
     * Static join point parts for onCreateView and onResume, built once in the static block below
     * and used to make each call's join point.
     */
    private static final org.aspectj.lang.JoinPoint.StaticPart onCreateViewJoinPoint;
    private static final org.aspectj.lang.JoinPoint.StaticPart onResumeJoinPoint;

    static {
        Factory factory = new Factory("BlacklistFragment.java", BlacklistFragment.class);
        onCreateViewJoinPoint = factory.makeSJP(
                "method-execution",
                factory.makeMethodSig(
                        "1",
                        "onCreateView",
                        "com.cmcm.letter.view.fragment.BlacklistFragment",
                        "android.view.LayoutInflater:android.view.ViewGroup:android.os.Bundle",
                        "inflater:container:savedInstanceState",
                        "",
                        "android.view.View"),
                66);
        onResumeJoinPoint = factory.makeSJP(
                "method-execution",
                factory.makeMethodSig(
                        "1",
                        "onResume",
                        "com.cmcm.letter.view.fragment.BlacklistFragment",
                        "",
                        "",
                        "",
                        "void"),
                250);
    }

    // Body of onCreateView, run through the analytics aspect closure.
    static final View inflateLayout(BlacklistFragment blacklistFragment) {
        // The layout is inflated with the application context and no parent.
        blacklistFragment.rootView = View.inflate(BloodEyeApplication.getInstance().getApplicationContext(),
                R.layout.fragment_blacklist, null);
        if (blacklistFragment.pendingLoad) {
            blacklistFragment.initOnce();
        }
        return blacklistFragment.rootView;
    }

    @Override
    public void onResume() {
        try {
            // The aspect's onResumeMethod runs in finally, so it is called even when the reload
            // throws.
            JoinPoint joinPoint = Factory.makeJP(onResumeJoinPoint, this, this);
            try {
                super.onResume();
                // Each resume sets the page to 1 and reloads it, replacing the list.
                page = 1;
                // While the fragment is not initialized, a resume only resets page.
                if (initialized) {
                    loadPage(page);
                }
            } finally {
                FragmentAspectj.aspectOf().onResumeMethod(joinPoint);
            }
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (adapter != null) {
            adapter.clearItems();
        }
        if (handler != null) {
            // Drops queued result messages so none reaches the cleared adapter. Resetting
            // initialized and requesting then lets initOnce and loadPage run again on a new view.
            handler.removeCallbacksAndMessages(null);
        }
        initialized = false;
        requesting = false;
    }

    /////////////Admin Operation////////////////////////////

    @Override
    public final void onItemDelete(final BlacklistAdapter.ClickItem item) {

        // Items without user info are ignored, and no dialog is shown.
        if (item == null || item.userInfo == null) {
            return;
        }

        if (getActivity() != null && !getActivity().isFinishing()) {
            boolean bOK = ((BaseActivity) getActivity()).ensureNetwork();
            if (!bOK) {
                return;
            }
        }
        // The handler dismisses this dialog when the removal reply arrives.
        showLoadingDialog();

        if (mode == 1) {
            BlacklistManager.getInstance().removeFromBlacklist(item.userInfo.userId, new AsyncActionCallback() {
                @Override
                public final void onResult(int err, Object ret) {
                    Message msg = handler.obtainMessage(292);
                    msg.arg1 = err;
                    // The position is captured now, so the handler removes whatever row sits at
                    // that position when the reply arrives.
                    msg.arg2 = item.position;
                    handler.sendMessage(msg);
                }
            });
        } else if (mode == 3) {
            // The ban is lifted with an empty owner id and the value 2.
            AdminManager.getInstance().forbidSpeak(item.userInfo.userId, "", 2, new AsyncActionCallback() {
                @Override
                public final void onResult(int err, Object ret) {
                    Message msg = handler.obtainMessage(293);
                    msg.arg1 = err;
                    msg.arg2 = item.position;
                    handler.sendMessage(msg);
                }
            });
        }
    }

    /**
     * Shows or hides the overlay while an adapter dialog is visible.
     */
    @Override
    public final void onDialogShow() {
        if (overlayView != null) {
            overlayView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public final void onDialogDismiss() {
        if (overlayView != null) {
            overlayView.setVisibility(View.GONE);
        }
    }

    // Rethrows a checked throwable without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The unchecked cast lets the original throwable pass unchanged. The RuntimeException
        // return type only lets callers write throw sneakyThrow(...), which never completes
        // normally.
        throw (T) thrown;
    }

    /**
     * Covers the screen while an adapter dialog is visible; set in bindViews.
     */
    private View overlayView;

    /**
     * Around closure holding this fragment, the inflater, the container, the saved state and the
     * join point. Only the fragment in state[0] is used.
     */
    public static class CreateViewAroundClosure extends AroundClosure {

        public CreateViewAroundClosure (Object[] args) {
            super(args);
        }

        @Override
        public final Object run(Object[] args) {
            // Calls inflateLayout for the stored fragment and ignores the args passed in.
            return BlacklistFragment.inflateLayout((BlacklistFragment) this.state[0]);
        }

    }
}
