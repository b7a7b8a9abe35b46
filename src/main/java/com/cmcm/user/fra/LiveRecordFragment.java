/*
 * Shows a paged, pull-to-refresh list of a user's recorded live videos and, on the user's own
 * page, a VIP header whose text depends on the user's saving level. Loads go through refresh or
 * loadPage, which set the loading flag and ask AccountActionUtil for pages of 10. The query
 * callback posts its result to ResultHandler, which replaces or extends the adapter's items,
 * advances the page counter, and switches between the list rows, the empty layout and the header.
 * onViewCreated creates the handler before its first refresh, and onDestroyView clears the items
 * and the state for the next view.
 */
package com.cmcm.user.fra;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.cm.common.common.AsyncActionCallback;
import com.cm.common.util.ToastUtils;
import com.cmcm.cmlive.activity.VideoDataInfo;
import com.cmcm.user.account.AccountActionUtil;
import com.cmcm.user.account.AccountInfo;
import com.cmcm.user.adapter.LiveRecordAdapter;
import com.cmcm.user.adapter.LiveRecordAdapterNewestFirstComparator;
import com.cmcm.user.vip.VipActivity;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.live.royal.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class LiveRecordFragment extends BaseFra {
    /**
     * Handed to the adapter only in onCreateView, so it must be set before the view is created to
     * reach the rows.
     */
    public LiveRecordFragment.LiveRecordCallBack callBack;
    LiveRecordAdapter adapter;
    /**
     * True while a query is in flight; it blocks both a new refresh and a load-more until the
     * result handler or onDestroyView clears it.
     */
    boolean loading;
    /**
     * Next page to request, starting at 1; it advances only when a page comes back non-empty, so a
     * load-more after an empty page asks for the same page again.
     */
    int page = 1;
    private View rootView = null;
    private PullToRefreshListView listView = null;
    private FrameLayout noRecordLayout = null;
    private ProgressBar progressBar = null;
    private AccountInfo accountInfo;
    private String userId;
    private LiveRecordFragment.ResultHandler handler = null;
    /**
     * 1 selects the user's own records, the only page type that shows the VIP header, and 2 an
     * anchor's; it is read from the arguments under key_page_type.
     */
    private int pageType = 1;
    /**
     * Saving level taken from the last successful result's saveUserType; values 0 to 3 each pick a
     * header text in ResultHandler.
     */
    private int vipType = 0;
    private View vipHeadView;
    private TextView recordTipView;
    private FrameLayout vipItemLayout;

    public LiveRecordFragment() {
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.rootView = inflater.inflate(R.layout.fragment_live_record, container, false);
        this.listView = (PullToRefreshListView) this.rootView.findViewById(R.id.list_live_record);
        // Both pull directions are enabled: the first listener method restarts from page 1, and
        // the second requests the current page counter.
        this.listView.setMode(PullToRefreshBase.Mode.BOTH);
        this.listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public final void a(PullToRefreshBase<ListView> refreshView) {
                refresh();
            }

            @Override
            public final void b(PullToRefreshBase<ListView> refreshView) {
                // load the next page
                if (!loading) {
                    loadPage(page);
                }
            }
        });
        this.adapter = new LiveRecordAdapter(this.activity);
        this.adapter.deleteListener = new LiveRecordAdapter.OnDeleteItemListener() {
            @Override
            public final void onItemDeleted() {
                // Deleting the last visible row reloads from page 1, so the empty state then
                // follows the server result rather than the local list.
                if (adapter.getCount() == 0) {
                    refresh();
                }
            }
        };
        if(this.callBack != null) {
            this.adapter.callBack = this.callBack;
        }
        this.listView.setAdapter(this.adapter);
        this.progressBar = (ProgressBar) this.rootView.findViewById(R.id.progress_live_record);
        // Stays visible until the first result is handled, whatever its outcome.
        this.progressBar.setVisibility(View.VISIBLE);
        this.noRecordLayout = (FrameLayout) this.rootView.findViewById(R.id.layout_no_record);
        return this.rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // getArguments returns null when no arguments were set, so the fragment must be created
        // with a bundle; a missing key falls back to page type 1 or a null account, which leaves
        // userId null.
        Bundle bundle = this.getArguments();
        this.pageType = bundle.getInt("key_page_type", 1);
        this.accountInfo = bundle.getParcelable("key_account");
        if(this.accountInfo != null) {
            this.userId = this.accountInfo.userId;
        }

        // Any other page type leaves the adapter's own default page type.
        if(this.pageType == 1) {
            this.adapter.pageType = LiveRecordAdapter.PageType.ME;
        } else if(this.pageType == 2) {
            this.adapter.pageType = LiveRecordAdapter.PageType.ANCHOR;
        }

        // Created before refresh so the query's result message has a target; because it is built
        // here on the main thread, the list updates also run there.
        this.handler = new LiveRecordFragment.ResultHandler();
        this.refresh();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroyView() {
        // Emptying the items lets a recreated view start blank; vipHeadView is dropped so the next
        // view inflates a fresh header, and loading is reset so that view's refresh is not
        // blocked.
        if(this.adapter != null) {
            if(this.adapter.items != null) {
                this.adapter.items.clear();
            }

            this.adapter.notifyDataSetChanged();
        }

        this.vipHeadView = null;
        this.loading = false;
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    final void refresh() {
        // A load already in flight blocks a new refresh; loading is cleared in the result
        // handler or when the view is destroyed.
        if(this.loading) {
            return;
        }

        // Resetting to 1 makes the result handler treat the answer as a first page and replace the
        // items.
        this.page = 1;
        this.loadPage(this.page);
    }

    private void loadPage(final int pageNumber) {
        // Set before the query starts, so a second pull during the request is ignored.
        this.loading = true;
        AccountActionUtil.queryReplayVideos(this.userId, pageNumber, 10, new AsyncActionCallback() {
            @Override
            public final void onResult(int errCode, Object object) {
                // The requested page travels in arg2 and the result code in arg1, so the handler
                // can tell a first page from a later one without reading the shared page field.
                Message.obtain(LiveRecordFragment.this.handler, 0, errCode, pageNumber, object).sendToTarget();
            }
        });
    }

    public interface QueryVideoListCallBack {
    }

    final class ResultHandler extends Handler {
        ResultHandler() {
        }

        @Override
        public final void handleMessage(Message msg) {
            // Results that arrive after the activity is gone or the fragment is detached are
            // dropped without touching the views.
            if(!LiveRecordFragment.this.isActivityAlive()) {
                return;
            }

            if(LiveRecordFragment.this.isAdded() && msg.what == 0) {
                LiveRecordFragment.this.loading = false;
                LiveRecordFragment.this.listView.i();
                // Only result code 1 counts as success; any other code goes to the error branch
                // below.
                if(msg.arg1 == 1) {
                    // A null or differently typed object skips the merge but still runs the
                    // empty-state and header logic that follows.
                    if(msg.obj != null && msg.obj instanceof AccountActionUtil.QueryReplayVideoListMessage.Result) {
                        AccountActionUtil.QueryReplayVideoListMessage.Result videoList = (AccountActionUtil.QueryReplayVideoListMessage.Result) msg.obj;
                        if(videoList != null){
                            LiveRecordFragment.this.vipType = videoList.saveUserType;
                        }
                        List saverEndList;
                        if(videoList != null && videoList.videos != null) {
                            saverEndList = videoList.videos;
                        } else {
                            saverEndList = new ArrayList();
                        }

                        List preUsersInfo = new ArrayList();
                        // Example: refresh requests page 1 and gets 10 videos, so page becomes 2;
                        // a pull-up then sends page 2, its message carries arg2 2, and those rows
                        // are added to the existing ones.
                        if(!saverEndList.isEmpty()) {
                            ++LiveRecordFragment.this.page;
                            for(Object iter : saverEndList) {
                                VideoDataInfo video = (VideoDataInfo) iter;
                                if(video != null) {
                                    // Idle videos are left out of the list.
                                    if(!video.isStatusIdle()) {
                                        preUsersInfo.add(video);
                                    } else if(LiveRecordFragment.this.callBack != null) {
                                        LiveRecordFragment.LiveRecordCallBack back = LiveRecordFragment.this.callBack;
                                    }
                                }
                            }

                            // A first-page result replaces the current items; later pages are
                            // appended. An empty first page also clears the old rows.
                            if(msg.arg2 == 1) {
                                LiveRecordAdapter itr = LiveRecordFragment.this.adapter;
                                if(itr.items != null) {
                                    itr.items.clear();
                                }
                            }

                            LiveRecordAdapter itr = LiveRecordFragment.this.adapter;
                            if(preUsersInfo.size() > 0) {
                                // The account is passed to the adapter only when rows are added.
                                itr.accountInfo = LiveRecordFragment.this.accountInfo;
                                itr.items.addAll(preUsersInfo);
                            }

                            itr = LiveRecordFragment.this.adapter;
                            if(itr.items != null && itr.items.size() > 0) {
                                // The whole list is re-sorted after every merge, so appended pages
                                // do not simply stay at the bottom; order follows
                                // LiveRecordAdapterNewestFirstComparator.
                                Collections.sort(itr.items, new LiveRecordAdapterNewestFirstComparator(itr));
                            }

                            LiveRecordFragment.this.adapter.notifyDataSetChanged();
                        } else if(msg.arg2 == 1 && LiveRecordFragment.this.adapter.items != null) {
                            LiveRecordFragment.this.adapter.items.clear();
                            LiveRecordFragment.this.adapter.notifyDataSetChanged();
                        }
                    }

                    if(LiveRecordFragment.this.callBack != null) {
                        LiveRecordFragment.LiveRecordCallBack back = LiveRecordFragment.this.callBack;
                    }

                    // The adapter's count is checked rather than the server result, so a later
                    // page that comes back empty keeps the rows already shown.
                    boolean isEmpty = LiveRecordFragment.this.adapter.getCount() == 0;
                    if(isEmpty) {
                        LiveRecordFragment.this.noRecordLayout.setVisibility(View.VISIBLE);
                        // With no rows left, the VIP header is taken off the own-records page if
                        // it was added.
                        if (LiveRecordFragment.this.listView != null && LiveRecordFragment.this.pageType == 1 && LiveRecordFragment.this.vipHeadView != null) {
                            ((ListView)LiveRecordFragment.this.listView.getRefreshableView()).removeHeaderView(LiveRecordFragment.this.vipHeadView);
                        }
                    } else {
                        LiveRecordFragment.this.noRecordLayout.setVisibility(View.GONE);
                        if (LiveRecordFragment.this.listView != null && LiveRecordFragment.this.pageType == 1) {
                            if (LiveRecordFragment.this.vipHeadView == null) {
                                // Inflated once per view and wired to its buy button;
                                // recordTipView and vipItemLayout point into this header for the
                                // switch below.
                                LiveRecordFragment.this.vipHeadView = View.inflate(LiveRecordFragment.this.getActivity(), R.layout.record_vip_head, null);
                                LiveRecordFragment.this.recordTipView = (TextView) LiveRecordFragment.this.vipHeadView.findViewById(R.id.record_tip);
                                LiveRecordFragment.this.vipItemLayout = (FrameLayout) LiveRecordFragment.this.vipHeadView.findViewById(R.id.vip_item);
                                LiveRecordFragment.this.vipItemLayout.findViewById(R.id.record_vip_buy)
                                        .setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                // Opens the VIP screen with 1003 and then closes the
                                                // hosting activity.
                                                VipActivity.start(getContext(), 1003);
                                                getActivity().finish();
                                            }
                                        });
                            }
                            // The header is added only while the list holds exactly one
                            // header, which keeps the VIP header from being added twice; it is
                            // built once per view and reused.
                            if (((ListView)LiveRecordFragment.this.listView.getRefreshableView()).getHeaderViewsCount() == 1) {
                                ((ListView) LiveRecordFragment.this.listView.getRefreshableView()).
                                        addHeaderView(LiveRecordFragment.this.vipHeadView);
                            }
                            // the tip text and the buy entry depend on the user's record saving level
                            switch(LiveRecordFragment.this.vipType) {
                                case 0:
                                    LiveRecordFragment.this.recordTipView.setVisibility(View.VISIBLE);
                                    LiveRecordFragment.this.vipItemLayout.setVisibility(View.VISIBLE);
                                    LiveRecordFragment.this.recordTipView.setText(R.string.record_user_normal);
                                    break;
                                case 1:
                                    LiveRecordFragment.this.recordTipView.setVisibility(View.VISIBLE);
                                    LiveRecordFragment.this.vipItemLayout.setVisibility(View.VISIBLE);
                                    LiveRecordFragment.this.recordTipView.setText(LiveRecordFragment.this
                                            .getString(R.string.record_user_days, 30));
                                    break;
                                // Example: vipType 2 formats record_user_days with 90 and hides
                                // the buy entry, while levels 0 and 1 keep it visible; a value
                                // outside 0 to 3 leaves the header as it was.
                                case 2:
                                    LiveRecordFragment.this.recordTipView.setVisibility(View.VISIBLE);
                                    LiveRecordFragment.this.vipItemLayout.setVisibility(View.GONE);
                                    LiveRecordFragment.this.recordTipView.setText(LiveRecordFragment.this
                                            .getString(R.string.record_user_days, 90));
                                    break;
                                case 3:
                                    LiveRecordFragment.this.recordTipView.setVisibility(View.VISIBLE);
                                    LiveRecordFragment.this.vipItemLayout.setVisibility(View.GONE);
                                    LiveRecordFragment.this.recordTipView.setText(R.string.record_user_white);
                                    break;
                            }
                        }
                    }
                } else {
                    // Any result code other than 1 keeps the list visible so it can be pulled
                    // again, and shows a network error toast.
                    LiveRecordFragment.this.listView.setVisibility(View.VISIBLE);
                    ToastUtils.showResId(LiveRecordFragment.this.activity, R.string.tips_network_error, Toast.LENGTH_SHORT);
                }

                // The spinner is hidden after success and failure alike.
                LiveRecordFragment.this.progressBar.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Implemented by the host and reaches the adapter through callBack; onVideoSelected receives
     * the chosen VideoDataInfo.
     */
    public interface LiveRecordCallBack {
        void onVideoSelected(VideoDataInfo video);
    }
}
