/*
 * Shows a list of topics. onCreate builds the RecyclerView and posts a one-time fetch through
 * TopicDataController; the result comes back on the main thread, is appended to the adapter's
 * items and supplies the share URL. Scrolling derives an offset from the first visible row and
 * sets the title bar's alpha from it. The share button opens a reusable ShareDialogFragment once a
 * URL exists, and onActivityResult and onDestroy forward results to that dialog or dismiss it.
 * Page actions are reported through TopicUtil with the pageFrom-based value from onClose().
 */
package com.cmcm.user.topic.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cm.common.common.AsyncActionCallback;
import com.cmcm.cmlive.activity.BaseActivity;
import com.cmcm.cmlive.activity.VideoDataInfo;
import com.cmcm.cmlive.activity.fragment.ShareDialogFragment;
import com.cmcm.user.account.MySwipeRefreshLayout;
import com.cmcm.user.topic.adapter.TopicItemListAdapter;
import com.cmcm.user.topic.controller.TopicDataController;
import com.cmcm.user.topic.message.TopicItemListMessage;
import com.cmcm.user.topic.util.TopicUtil;
import com.live.royal.R;

public class TopicItemListActivity extends BaseActivity {
    TopicItemListAdapter adapter;
    SwipeRefreshLayout refreshLayout;
    View titleLayout;
    RecyclerView recyclerView;
    TextView emptyView;
    String shareUrl;
    private ImageView shareIcon;
    ShareDialogFragment shareDialog;

    /**
     * frompage is narrowed to a byte and carried in the intent built by BaseActivity; onClose()
     * later depends on the page-from value.
     */
    public static void start(Context context, int frompage) {
        Intent intent = BaseActivity.createIntentWithPageFrom(context, TopicItemListActivity.class, (byte) frompage);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_topic_item_list);
        // Called before the report at the end of onCreate, which passes onClose()'s pageFrom-based
        // value.
        loadPageFrom();

        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                finishWithBackwardTransition();
            }
        });

        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.layout_refresh);
        // Only the custom subclass gets setRefreshEnable(false), while the view itself is kept
        // enabled; a plain SwipeRefreshLayout is left untouched.
        if (this.refreshLayout instanceof MySwipeRefreshLayout) {
            MySwipeRefreshLayout myswiperefreshlayout = (MySwipeRefreshLayout) this.refreshLayout;
            myswiperefreshlayout.setRefreshEnable(false);
            this.refreshLayout.setEnabled(true);
        }
        // Posting defers the fetch until after onCreate returns, so the adapter and emptyView
        // assigned further down already exist when the callback uses them. Nothing is fetched when
        // ensureNetwork() fails.
        this.refreshLayout.post(new Runnable() {
            @Override
            public final void run() {
                if (ensureNetwork()) {
                    refreshLayout.setRefreshing(true);
                    TopicDataController.fetchTopicItemList(new AsyncActionCallback() {
                        @Override
                        public final void onResult(final int retCode, final Object object) {
                            // UI work is reposted to mainHandler and dropped if the activity is
                            // finishing or destroyed by the time it runs.
                            mainHandler.post(new Runnable() {
                                @Override
                                public final void run() {
                                    if (isFinishing() ||
                                            isDestroyed()) {
                                        return;
                                    }
                                    refreshLayout.setRefreshing(false);
                                    // The spinner has already stopped. A return code other than 1,
                                    // a null object or an object of another type shows the empty
                                    // view and leaves the list and shareUrl unchanged.
                                    if (retCode != 1 || object == null || !(object instanceof TopicItemListMessage.Result)) {
                                        emptyView.setVisibility(View.VISIBLE);
                                        return;
                                    }
                                    final TopicItemListMessage.Result result = (TopicItemListMessage.Result) object;
                                    if (result != null) {
                                        // Items are appended to whatever the adapter holds; it
                                        // renders String entries as the header and TopicVideoInfo
                                        // entries as topic rows.
                                        adapter.items.addAll(result.items);
                                        adapter.notifyDataSetChanged();
                                    }
                                    // Until this runs, shareUrl is null, so share clicks only
                                    // report.
                                    shareUrl = result.shareUrl;
                                }
                            });
                        }
                    });
                }
            }
        });

        recyclerView = (RecyclerView) findViewById(R.id.topic_list_recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setItemAnimator(null);
        adapter = new TopicItemListAdapter(this);
        recyclerView.setAdapter(adapter);

        recyclerView.addOnScrollListener(new android.support.v7.widget.RecyclerView.OnScrollListener() {
            @Override
            public final void onScrollStateChanged(RecyclerView recyclerview, int i) {
                super.onScrollStateChanged(recyclerview, i);
            }

            @Override
            public final void onScrolled(RecyclerView recyclerview, int i, int j) {
                super.onScrolled(recyclerview, i, j);
                // negated scroll offset of the list, used to fade the title bar
                int l = 0;
                if (recyclerView != null) {
                    RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
                    LinearLayoutManager linearlayoutmanager = (LinearLayoutManager) layoutManager;
                    int k = linearlayoutmanager.findFirstVisibleItemPosition();
                    View view = linearlayoutmanager.findViewByPosition(k);
                    int scrollY = 0;
                    if (view != null) {
                        int height = view.getHeight();
                        int top = view.getTop();
                        // Assumes every row has the first visible row's height. For example,
                        // position 2 with height 300 and top -50 gives 2*300+50 = 650, so l is
                        // -650. With no visible view the offset stays 0.
                        scrollY = k * height - top;
                    }
                    l = -scrollY;
                }
                // titleLayout is assigned later in onCreate, but scroll callbacks only come after
                // onCreate returns.
                titleLayout.setVisibility(View.VISIBLE);
                titleLayout.setAlpha(TopicUtil.getProgressRatio(l));
            }
        });

        emptyView = (TextView) findViewById(R.id.topic_empty);

        shareIcon = (ImageView) findViewById(R.id.topic_share_iv);
        shareIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                // An already added dialog is not shown again, and nothing opens without shareUrl.
                // The instance is created once and reused, with sourceType, shareMode and
                // videoInfo reset on each open.
                if (shareDialog == null || !shareDialog.isAdded()) {
                    if (!TextUtils.isEmpty(shareUrl)) {
                        if (shareDialog == null) {
                            shareDialog =
                                    ShareDialogFragment.newInstance(535, null, 21, 0);
                        }
                        shareDialog.sourceType = 536;
                        shareDialog.shareMode = 0;

                        VideoDataInfo videoDataInfo = new VideoDataInfo("");
                        videoDataInfo.infoProxy.access_shareurl(shareUrl, 2);
                        shareDialog.videoInfo = videoDataInfo;
                        shareDialog.show(getSupportFragmentManager(), "ShareDialog");
                    }
                }
                // Reported on every click, whether or not the dialog opened.
                TopicUtil.reportTopicPageAction(3, 302, "0", "0", 0, onClose(), "0");
            }
        });

        titleLayout = findViewById(R.id.title_layout);

        TopicUtil.reportTopicPageAction(3, 301, "0", "0", 0, onClose(), "0");
    }

    /**
     * Returns 302 when pageFrom is 1 and 303 otherwise; the adapter also calls it for its
     * row-click reports.
     */
    public final int onClose() {
        return pageFrom == 1 ? 302 : 303;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwarded only while the fragment holds a Dialog, so an unshown or dismissed fragment
        // gets nothing.
        if (shareDialog != null && shareDialog.getDialog() != null)
            shareDialog.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Skipped when stateSaved is true. The field is cleared only when the fragment still has a
        // manager to dismiss it through.
        if (!stateSaved && shareDialog != null && shareDialog.isAdded()) {
            if (shareDialog.getFragmentManager() != null) {
                shareDialog.dismissAllowingStateLoss();
                shareDialog = null;
            }
        }
    }
}
