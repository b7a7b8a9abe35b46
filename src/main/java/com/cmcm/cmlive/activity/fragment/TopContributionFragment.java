/*
 * Shows a ranked list of a user's top contributors, with the top entry drawn in a header, the
 * viewer's own rank and gap, and paged loading through pull-to-refresh. Creation values are saved
 * in an arguments Bundle and read back in onViewCreated, which wires the views and calls reload.
 * reload and pull-up both go through loadPage, which asks AccountActionUtil for a page at a
 * type-chosen URL and posts the answer to handler as message 201. The handler fills the rank
 * panel, merges rows into TopFansAdapter and redraws the header from the first item. When no more
 * data is expected or the page limit is passed, a pull-up posts message 202, which settles the
 * list footer.
 */
package com.cmcm.cmlive.activity.fragment;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.cm.common.common.AsyncActionCallback;
import com.cm.kinfoc.BaseTracer;
import com.cm.kinfoc.BaseTracerImpl;
import com.cmcm.cmlive.activity.UpLiveActivity;
import com.cmcm.live.utils.CommonsSDK;
import com.cmcm.live.utils.FailReason;
import com.cmcm.live.utils.ImageSize;
import com.cmcm.live.utils.ImageUtils;
import com.cmcm.live.utils.ServerAddressUtils;
import com.cmcm.livesdk.CalvaTraClient;
import com.cmcm.livesdk.R;
import com.cmcm.user.account.AccountActionUtil;
import com.cmcm.user.account.AccountInfo;
import com.cmcm.user.account.AccountManager;
import com.cmcm.user.fra.BaseFra;
import com.cmcm.user.view.RoundImageView;
import com.cmcm.util.UserUtils;
import com.cmcm.view.FlashNameLayout;
import com.cmcm.view.LowMemImageView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.torrovex.cmvideo.chat.request.param.RequestTopContributeList;
import com.torrovex.cmvideo.chat.request.result.IconListResult;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Loading state lives in plain fields read and written by the pull-to-refresh listener, loadPage
 * and handler; the query callback touches none of them and only posts a message to handler.
 */
public class TopContributionFragment extends BaseFra {

    /**
     * newInstance sets these directly and also copies them into the arguments Bundle, and
     * onViewCreated overwrites them from that Bundle, so they come back when the framework
     * recreates the fragment without newInstance.
     */
    String userId, url;
    private String userName;
    boolean online;
    boolean isVcall;
    private int type;

    private View rootView, progressView, footerView, headerView;
    private TextView titleLeftView, noTipView, footerDivider;
    private ListView list;
    TopFansAdapter adapter;
    Activity activity;
    private PullToRefreshListView listView;

    /**
     * Given the reward icon and link of every successful result, when it is set.
     */
    TopContributionFragmentNew.OnRewardListener callback;

    /**
     * The viewer's own standing from the last successful result; myRank stays -1 until then, and a
     * value of 0 or less is shown as unranked.
     */
    private int myRank = -1, myContribute, myGap;
    private View diamondLayout, myRankLayout, myGapLayout;
    private TextView myRankView, myNameView, myContributeView, myGapView, myNoRankView;
    private RoundImageView myIcon;
    private LowMemImageView myLevel;


    private LowMemImageView topFanLevel;
    RoundImageView topFanAvatar;
    private TextView topFanContribute;
    private FlashNameLayout topFanName;
    private ImageView topFanDiamond;


    /**
     * Mirrors the last value passed to setPanelVisible and is read back by isPanelVisible.
     */
    private boolean panelVisible = false;

    /**
     * Set by loadPage and cleared by message 201, so at most one query is outstanding at a time.
     */
    private boolean loading = false;

    /**
     * Starts true so the first loadPage fetches page 1; reload sets it and a pull-up clears it.
     */
    boolean refreshing = true;
    /**
     * Last requested page, counted from 1. Pull-up loads stop once it reaches 10, and a pull-up at
     * that point pushes it to 11 to trigger the footer message.
     */
    int pageIndex = 1;

    /**
     * Set when the last handled page was empty or added nothing new; a pull-up then also posts
     * message 202.
     */
    boolean noMoreData = false;

    /**
     * Cleared by an empty page, which stops pull-up loads until reload sets it again.
     */
    boolean hasMorePages = true;

    /**
     * The entry currently drawn in the header, compared by uid to decide when the header must be
     * redrawn.
     */
    private IconListResult.Data topFan;

    public static TopContributionFragment newInstance(String userId, String userName, String url, int type, boolean online, boolean vcall) {
        TopContributionFragment fragment = new TopContributionFragment();
        fragment.userId = userId;
        fragment.userName = userName;
        fragment.url = url;
        fragment.type = type;
        fragment.online = online;
        fragment.isVcall = vcall;

        Bundle bundle = new Bundle();
        bundle.putString("fragment_userid", userId);
        bundle.putString("fragment_username", userName);
        bundle.putString("fragment_url", url);
        bundle.putInt("fragment_type", type);
        bundle.putBoolean("fragment_online", online);
        bundle.putBoolean("fragment_vcall", vcall);
        fragment.setArguments(bundle);

        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is kept until onDestroyView, so a recreated view gets a fresh view
        // tree.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.act_top_contribution, container, false);
            // Swallow clicks so they do not reach the views underneath
            rootView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                }
            });
        }
        return rootView;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        // getArguments must be non-null here, so the fragment has to be created through
        // newInstance or with the same keys.
        Bundle args = getArguments();
        userId = args.getString("fragment_userid");
        userName = args.getString("fragment_username");
        url = args.getString("fragment_url");
        type = args.getInt("fragment_type");
        online = args.getBoolean("fragment_online");
        isVcall = args.getBoolean("fragment_vcall");

        View titleLayout = rootView.findViewById(R.id.title);
        titleLayout.setBackgroundResource(R.color.transparent);
        // Closing the panel through the left area hands the controls back to the host activity.
        rootView.findViewById(R.id.left_area).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setPanelVisible(false);
            }
        });

        ((TextView) rootView.findViewById(R.id.title_text)).setVisibility(View.GONE);
        titleLeftView = (TextView) rootView.findViewById(R.id.title_left);
        titleLeftView.setText(getString(R.string.top_contribution_title, userName));
        titleLeftView.setVisibility(View.VISIBLE);
        rootView.findViewById(R.id.title_right).setVisibility(View.GONE);
        // The title bar is filled in and then hidden as a whole, so its texts are set but not
        // shown.
        titleLayout.setVisibility(View.GONE);

        progressView = rootView.findViewById(R.id.progress_wait);
        noTipView = (TextView) rootView.findViewById(R.id.no_tip);


        listView = (PullToRefreshListView) rootView.findViewById(R.id.top_fan_list);
        // BOTH enables pull-down for reload and pull-up for the next page.
        listView.setMode(PullToRefreshBase.Mode.BOTH);
        // headerView shows the top entry, items[0] in the adapter, which the adapter's own rows
        // skip.
        headerView = LayoutInflater.from(activity).inflate(R.layout.top_fan_no_01, null);
        footerView = LayoutInflater.from(activity).inflate(R.layout.top_fan_footer, null);
        footerDivider = (TextView) footerView.findViewById(R.id.foot_divider);
        topFanAvatar = (RoundImageView) headerView.findViewById(R.id.top_fan_01);
        topFanName = (FlashNameLayout) headerView.findViewById(R.id.top_fan_no1_name);
        topFanName.getTextView().setTextSize(14);
        topFanContribute = (TextView) headerView.findViewById(R.id.top_fan_no1_contri_num);
        topFanLevel = (LowMemImageView) headerView.findViewById(R.id.top_fan_no1_level_image);
        topFanDiamond = (ImageView) headerView.findViewById(R.id.top_fan_no1_diamond);

        list = listView.getRefreshableView();
        list.addHeaderView(headerView);

        adapter = new TopFansAdapter(activity, type);
        listView.setAdapter(adapter);
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public final void onPullDownToRefresh(PullToRefreshBase<ListView> pullToRefreshBase) {
                reload();
            }

            @Override
            public final void onPullUpToRefresh(PullToRefreshBase<ListView> pullToRefreshBase) {
                // A pull-up loads the next page only while fewer than 10 pages were requested and
                // the last page was not empty; otherwise pageIndex is bumped so the check below
                // posts 202. Example: at pageIndex 10 a pull-up makes it 11, and 11 > 10 posts the
                // footer message.
                if (pageIndex < 10 && hasMorePages) {
                    // Cleared before loadPage so it advances the page instead of restarting at 1.
                    refreshing = false;
                    loadPage();
                }else{
                    pageIndex++;
                }
                // noMoreData reflects the last handled result, since loadPage answers
                // asynchronously; message 202 also ends the pull indicator when this pull-up
                // started no query.
                if (noMoreData || pageIndex > 10) {
                    Message message = new Message();
                    message.what = 202;
                    handler.sendMessage(message);
                }
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public final void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Clicks do nothing when the viewer owns this list and is online, or when in a
                // video call.
                boolean fromSelf = TextUtils.equals(AccountManager.getInstance().getUserId(), userId) && online;
                if (fromSelf || isVcall) {
                    return;
                }
                // Subtracting 2 converts the ListView position to the adapter position getItem
                // expects; getItem then adds 1, so the opened entry is items[i - 1], the same
                // index reported as order below.
                IconListResult.Data data = (IconListResult.Data) adapter.getItem(i - 2);
                if (data != null) {
                    CalvaTraClient.getInstance().liveInterface.showUserInfo(activity, data.uid, 5, true);
                    BaseTracer tracer = new BaseTracerImpl("kewl_topfans_click");
                    tracer.set("order", i - 1);
                    tracer.report();
                }
            }
        });

        myRankLayout = rootView.findViewById(R.id.myrank_layout);
        myRankView = (TextView) rootView.findViewById(R.id.my_rank);
        myIcon = (RoundImageView) rootView.findViewById(R.id.my_icon);
        myNameView = (TextView) rootView.findViewById(R.id.my_name);
        myLevel = (LowMemImageView) rootView.findViewById(R.id.my_level);
        diamondLayout = rootView.findViewById(R.id.diamond_layout);


        myGapLayout = rootView.findViewById(R.id.mygap_layout);
        myContributeView = (TextView) rootView.findViewById(R.id.my_contribute);
        myGapView = (TextView) rootView.findViewById(R.id.my_gap);
        myNoRankView = (TextView) rootView.findViewById(R.id.my_norank);

        // The panel is shown and the first page requested before the account check, so both happen
        // even when that check returns early.
        setPanelVisible(true);
        reload();
        AccountInfo accountInfo = AccountManager.getInstance().getCurrentAccount();
        if (accountInfo != null) {
            // For type 4 the own-rank row is hidden and left unfilled; this branch is only reached
            // when an account is present.
            if(type==4){
                myRankLayout.setVisibility(View.GONE);
                return;
            }
            myIcon.displayImage(accountInfo.face, R.drawable.default_icon);
            myNameView.setText(accountInfo.nickname);
            myLevel.setImageBitmap(UserUtils.getLevelBitmap((int) accountInfo.createTime));
        }
    }

    /**
     * Shows or hides the whole panel and switches the host's own controls the opposite way, so
     * only one of them takes input; on hide each known host type also restores its normal state.
     * Any other activity gets only the view change and the stored flag.
     */
    public final void setPanelVisible(boolean visible) {
        // rootView is null after onDestroyView, so only the view step is skipped then while the
        // host and the flag are still updated.
        if (rootView != null) {
            rootView.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
        if (activity != null) {
            if (activity instanceof CMVideoPlayerActivity) {
                ((CMVideoPlayerActivity) activity).currentFragment.setControlsVisible(!visible);
                ((CMVideoPlayerActivity) activity).currentFragment.setGestureEnabled(!visible);
                if (!visible) {
                    ((CMVideoPlayerActivity) activity).currentFragment.restoreFocus();
                }
            } else if (activity instanceof UpLiveActivity) {
                ((UpLiveActivity) activity).setChatControlsVisible(!visible);
                if (!visible) {
                    ((UpLiveActivity) activity).onReplay();
                }
            }
        }
        panelVisible = visible;
    }

    public final boolean isPanelVisible() {
        return panelVisible;
    }


    /**
     * Starts over from page 1 and takes the footer out, so message 202 can add it again once the
     * new data reaches its end.
     */
    final void reload() {
        refreshing = true;
        hasMorePages = true;
        if (footerView != null)
            list.removeFooterView(footerView);
        // If a query is still in flight, loadPage drops this call.
        loadPage();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Resets the header's name layout, whose animator state was set from the last result.
        if (topFanName != null) topFanName.reset();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        rootView = null;
    }

    /**
     * The loading flag drops calls while a request is in flight. It is cleared on the handler's
     * thread when the result is handled.
     */
    final void loadPage() {
        if (loading)
            return;


        // A refresh restarts at page 1, and any other call moves to the next page. The index moves
        // before the request; a failed page moves it back so the next pull-up asks for it again.
        if (refreshing)
            pageIndex = 1;
        else
            pageIndex++;
        loading = true;
        new StringBuilder("pageIndex = ").append(pageIndex);
        // The URL depends only on type, so every page of one fragment goes to the same endpoint.
        String grup_url = buildUrl(type);
        // Captured for the callback because refreshing can change before the answer arrives;
        // message 201 restores it from arg2.
        final boolean isRefresh = refreshing;
        AccountActionUtil.queryContributors(userId, pageIndex, grup_url, new
                AsyncActionCallback() {
                    @Override
                    public final void onResult(int errorCode, Object result) {
                        // The callback only packs the error code, mode and result into message
                        // 201, so all view work runs on handler's thread.
                        Message message = handler.obtainMessage();
                        message.what = 201;
                        message.arg1 = errorCode;
                        message.arg2 = isRefresh ? 1 : 0;
                        message.obj = result;
                        handler.sendMessage(message);
                    }
                });
    }

    /**
     * Created without a Looper, so it runs on the looper of the thread that constructs the
     * fragment.
     */
    Handler handler = new Handler() {
        @Override
        public final void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 201: {
                    // Cleared first, so a new load can start whichever branch follows.
                    loading = false;
                    refreshing = msg.arg2 == 1;
                    // The pull indicator and the spinner are ended on success and failure alike.
                    listView.onRefreshComplete();
                    progressView.setVisibility(View.GONE);
                    if (msg.arg1 == 1) { // 获取数据成功
                        RequestTopContributeList.Result result = (RequestTopContributeList
                                .Result) msg.obj;
                        if (result != null) {
                            TopContributionFragmentNew.RewardBean rewardBean = new TopContributionFragmentNew.RewardBean();
                            rewardBean.iconUrl = result.topRewardIcon;
                            rewardBean.linkUrl = result.topRewardInfo;
                            myRank = result.myRank;
                            myContribute = result.myContribute;
                            myGap = result.myGap;
                            if (callback != null) {
                                callback.onReward(type, rewardBean);
                            }

                            // A rank of 0 or less means the viewer is not on the list, so the
                            // unranked text replaces the rank and diamond rows.
                            if(myRank<=0){
                                myRankView.setVisibility(View.GONE);
                                diamondLayout.setVisibility(View.GONE);
                                myNoRankView.setVisibility(View.VISIBLE);
                            }else{
                                myRankView.setVisibility(View.VISIBLE);
                                diamondLayout.setVisibility(View.VISIBLE);
                                myNoRankView.setVisibility(View.GONE);
                                // Ranks above 200 are capped in the text: 350 gives "200+" while 5
                                // gives "5".
                                String showRank = myRank <= 0 ? "" : myRank > 200 ? "200+" : String.valueOf(myRank) + "";
                                myRankView.setText(showRank);
                                myContributeView.setText(myContribute + "");
                                myGapView.setText(myGap + "");
                                // Rank 1 has nobody ahead, so the gap row is hidden.
                                myGapLayout.setVisibility(myRank == 1 ? View.GONE : View.VISIBLE);
                            }

                            // An empty or missing page ends paging: hasMorePages stops further
                            // pull-up loads and noMoreData makes the next pull-up post 202.
                            List<IconListResult.Data> tempAry = result.data;
                            if (tempAry == null || tempAry.size() <= 0) {
                                hasMorePages = false;
                                noMoreData = true;

                                // The tip appears only when the adapter holds nothing usable,
                                // judged by the uid of items[0] or of a fresh Data when items is
                                // empty, and only while the fragment is attached; the constant
                                // condition picks the no-data text.
                                final boolean empty = TextUtils.isEmpty((adapter
                                        .items.size() > 0 ?
                                        adapter.items
                                                .get(0) :
                                        new IconListResult
                                                .Data()).uid);
                                if (empty && getActivity() != null && isAdded()) {
                                    noTipView.setVisibility(View.VISIBLE);
                                    noTipView.setText(getString(false ? R.string
                                            .top_fan_loading_fail : R.string.top_fan_no_data));
                                }
                            } else {
                                listView.setVisibility(View.VISIBLE);
                                noTipView.setVisibility(View.GONE);

                                // The mode stored at request time decides between replacing and
                                // appending.
                                boolean nomore = adapter.refreshData(tempAry, refreshing);
                                noMoreData = nomore;

                                // After the sort items[0] has the highest contribute, and it
                                // becomes the header entry.
                                IconListResult.Data defaultData = adapter
                                        .items.size() > 0 ? adapter.items
                                        .get(0) : new IconListResult.Data();

                                // The header is redrawn when there was none, when the leader
                                // changed, or on every refresh; an append that keeps the same
                                // leader leaves it as is.
                                if (topFan == null || !TextUtils.equals(defaultData.uid,
                                        topFan.uid)
                                        || refreshing) {
                                    topFan = defaultData;
                                    if (topFan != null && isActivityAlive()) {
                                        headerView.setVisibility(View.VISIBLE);
                                        topFanName.getTextView().setText(defaultData.nickname);
                                        topFanName.setAnimatorState(defaultData.mOptionalRight != null && defaultData.mOptionalRight.isFlashNameEnabled(), -1);
                                        topFanContribute.setText(defaultData.contribute + "");
                                        // level must be a decimal integer string; Integer.parseInt
                                        // throws NumberFormatException otherwise.
                                        int level = Integer.parseInt(defaultData.level);
                                        getActivity().getResources();
                                        UserUtils.setLevelImage(topFanLevel, level);

                                        // Type 4 lists use the star icon instead of the diamond,
                                        // matching the adapter rows.
                                        if (type == 4)
                                            topFanDiamond.setImageResource(R.drawable.task_star_icon);
                                        else
                                            topFanDiamond.setImageResource(R.drawable.k_diamond);

                                        String face = defaultData.face;
                                        // The measured height is 0 before the header's first
                                        // layout, and that size is then passed to the loader as
                                        // is.
                                        int size = topFanAvatar.getMeasuredHeight();
                                        CommonsSDK.loadImageWithSize(face, new ImageSize
                                                (size, size), new ImageUtils
                                                .LoadImageCallback() {
                                            @Override
                                            public void onLoaded(String imageUri, View view,
                                                                 final Bitmap bitmap) {
                                                // Only a non-null bitmap is posted, and it is
                                                // applied through mainHandler rather than inside the
                                                // loader callback.
                                                if (bitmap != null) {
                                                    mainHandler.post(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            if (bitmap != null)
                                                                topFanAvatar.setImageBitmap
                                                                        (bitmap);
                                                        }
                                                    });
                                                }
                                            }

                                            @Override
                                            public void onLoadFailed(String imageUri, View
                                                    view, FailReason
                                                                             failReason) {
                                                // A failed load leaves whatever avatar the header
                                                // already shows.
                                                mainHandler.post(new Runnable() {
                                                    @Override
                                                    public void run() {

                                                    }
                                                });
                                            }
                                        });
                                    }
                                }

                            }
                        } else {
                            // A success code with a null result is treated like an empty page for
                            // the tip, but the paging flags are left unchanged.
                            final boolean empty = TextUtils.isEmpty((adapter
                                    .items.size() > 0 ?
                                    adapter.items
                                            .get(0) :
                                    new IconListResult
                                            .Data()).uid);
                            if (empty && getActivity() != null && isAdded()) {
                                noTipView.setVisibility(View.VISIBLE);
                                noTipView.setText(getString(false ? R.string
                                        .top_fan_loading_fail : R.string.top_fan_no_data));
                            }
                        }
                    } else {
                        if (!refreshing)
                            pageIndex--;
                        // The constant condition here picks the loading-failed text, shown only
                        // when nothing is listed.
                        final boolean empty = TextUtils.isEmpty((adapter
                                .items.size() > 0 ?
                                adapter.items
                                        .get(0) :
                                new IconListResult
                                        .Data()).uid);
                        if (empty && getActivity() != null && isAdded()) {
                            noTipView.setVisibility(View.VISIBLE);
                            noTipView.setText(getString(true ? R.string
                                    .top_fan_loading_fail : R.string.top_fan_no_data));
                        }
                    }
                    break;
                }
                case 202: {
                    // Ends the pull indicator even when the pull-up that posted this message
                    // started no query.
                    listView.onRefreshComplete();
                    progressView.setVisibility(View.GONE);
                    int count = adapter.items.size();
                    // With no items the footer is hidden. Otherwise it is shown once the list
                    // cannot grow: a count that is not a multiple of 20, no more pages, or more
                    // than 10 pages. Example: 37 items give 37 % 20 = 17, so the footer shows; 40
                    // items with more pages and pageIndex 4 leave it unchanged.
                    if (count == 0) {
                        footerView.setVisibility(View.GONE);
                    } else if ((count % 20 != 0 || !hasMorePages || pageIndex > 10)
                            && footerView != null) {
                        footerView.setVisibility(View.VISIBLE);
                        // A count of 1 means only the header entry exists and no adapter row sits
                        // above the footer, so the divider is hidden.
                        if (count == 1) {
                            footerDivider.setVisibility(View.GONE);
                        } else {
                            footerDivider.setVisibility(View.VISIBLE);
                        }
                        // Removing before adding keeps a single footer however often message 202
                        // arrives.
                        list.removeFooterView(footerView);
                        list.addFooterView(footerView);
                    }

                    break;
                }
            }
        }
    };

    /**
     * Maps type to an endpoint under the API base URL: 1, 2, 3 and 4 each have a path, and any
     * other value falls back to the path of type 1.
     */
    private static String buildUrl(int type) {
        if (type == 1)
            return ServerAddressUtils.getApiBaseUrl()
                    + "/contribution/getTopDayContribute";
        else if (type == 2)
            return ServerAddressUtils.getApiBaseUrl()
                    + "/contribution/getTopWeekContribute";
        else if (type == 3)
            return ServerAddressUtils.getApiBaseUrl()
                    + "/contribution/getTopContribute";
        else if (type == 4)
            return ServerAddressUtils.getApiBaseUrl()
                    + "/contribution/getStarContribute";
        else
            return ServerAddressUtils.getApiBaseUrl()
                    + "/contribution/getTopDayContribute";
    }

    /**
     * Every row position p is shifted by one into items, so row 0 shows items[1] and the entry at
     * items[0] is left to the fragment's header.
     */
    public static class TopFansAdapter extends BaseAdapter {
        //依然包含NO1的数据
        List<IconListResult.Data> items = new ArrayList<IconListResult
                .Data>();
        private Context context;
        private int type;

        private TopFansAdapter(Context context, int type) {
            this.context = context;

            this.type = type;
        }

        @Override
        public int getCount() {
            // Example: 5 items give 4 rows; an empty list gives 0.
            return items != null && items.size() > 0 ? items.size() - 1 : 0;
        }

        @Override
        public Object getItem(int position) {
            // Positions past the end return null instead of throwing.
            if (items == null || items.size() == 0)
                return null;
            else if (items.size() > (position + 1))
                return items.get(position + 1);
            else
                return null;
        }

        @Override
        public long getItemId(int position) {
            // Row ids come from the uid's hashCode, using the same one-step shift as getItem.
            return items.get(position + 1).uid.hashCode();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;

            // Unlike getItem, this reads items directly, so position must be below getCount.
            IconListResult.Data data = items.get(position + 1);

            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.top_fans_item, null);
                viewHolder = new ViewHolder();
                viewHolder.rankImage = (ImageView) convertView.findViewById(R
                        .id.top_fan_item_num_img);
                viewHolder.diamondImage = (ImageView) convertView.findViewById(R
                        .id.top_fan_diamond);
                viewHolder.rankText = (TextView) convertView.findViewById(R.id
                        .top_fan_item_num_text);
                viewHolder.avatar = (RoundImageView) convertView.findViewById(R.id
                        .top_fan_item_image);
                viewHolder.levelImage = (LowMemImageView) convertView.findViewById(R.id
                        .top_fan_item_level_image);
                viewHolder.nameLayout = (FlashNameLayout) convertView.findViewById(R.id
                        .top_fan_item_name);
                viewHolder.nameLayout.getTextView().setTextSize(14);
                viewHolder.contributeText = (TextView) convertView.findViewById(R.id
                        .top_fan_item_no1_contri_num);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            if (data != null) {
                // Row ranks are position + 2: row 0 is rank 2 and row 1 rank 3, both shown as
                // images, while row 2 shows the text "4".
                if (position + 1 == 1 || position + 1 == 2) {
                    viewHolder.rankImage.setVisibility(View.VISIBLE);
                    viewHolder.rankText.setVisibility(View.GONE);
                    viewHolder.rankImage.setImageResource((position + 1 == 1) ? R.drawable
                            .top_fan_no2_40 : R.drawable.top_fan_no3_40);
                } else {
                    viewHolder.rankImage.setVisibility(View.GONE);
                    viewHolder.rankText.setVisibility(View.VISIBLE);
                    viewHolder.rankText.setText("" + (position + 1 + 1));
                }
                // level must be a decimal integer string, as in the header; Integer.parseInt
                // throws otherwise.
                int level = Integer.parseInt(data.level);
                context.getResources();
                UserUtils.setLevelImage(viewHolder.levelImage, level);
                viewHolder.nameLayout.getTextView().setText(data.nickname);
                viewHolder.nameLayout.setAnimatorState(data.mOptionalRight != null && data
                        .mOptionalRight.isFlashNameEnabled(), -1);
                viewHolder.avatar.setVirefiedImg(data.badgeUrl);
                viewHolder.avatar.displayImage(data.face, R.drawable.default_icon);
                viewHolder.contributeText.setText(data.contribute + "");

                if (type == 4)
                    viewHolder.diamondImage.setImageResource(R.drawable.task_star_icon);
                else
                    viewHolder.diamondImage.setImageResource(R.drawable.k_diamond);
            }
            return convertView;
        }

        /**
         * Appends (isRefresh false) skip entries whose uid is already present. The return is true
         * only when nothing new was added, and the caller stores it as noMoreData. A refresh
         * replaces everything and returns false.
         */
        final boolean refreshData(List<IconListResult.Data> list, boolean isRefresh) {
            boolean hasNew;
            if (!isRefresh) {
                hasNew = true;

                // Each candidate is checked against the whole current list; a null candidate is
                // never matched and so is always appended.
                for (IconListResult.Data data : list) {
                    boolean hasItem = false;
                    if (data != null) {
                        for (IconListResult.Data origin : items) {
                            if (TextUtils.equals(data.uid, origin.uid)) {
                                hasItem = true;
                                break;
                            }
                        }
                    }
                    if (!hasItem) {
                        items.add(data);
                        hasNew = false;
                    }
                }
            } else {
                hasNew = false;
                items.clear();
                items.addAll(list);
            }

            // Sorts descending by contribute; Collections.sort is stable, so entries with equal
            // contribute keep their order.
            Collections.sort(items, new Comparator<IconListResult.Data>() {
                @Override
                public final int compare(IconListResult.Data lhs, IconListResult.Data rhs) {
                    if (lhs != null && rhs != null) {
                        if (lhs.contribute > rhs.contribute) {
                            return -1;
                        } else if (lhs.contribute < rhs.contribute) {
                            return 1;
                        }
                    }
                    return 0;
                }
            });

            // Runs after both the merge and the sort, so the list redraws once per call.
            notifyDataSetChanged();
            return hasNew;
        }

        /**
         * Caches a recycled row's views, so getView looks them up only when inflating a new row.
         */
        static final class ViewHolder {
            public ImageView rankImage;
            public TextView rankText;
            public RoundImageView avatar;
            public FlashNameLayout nameLayout;
            public TextView contributeText;
            public LowMemImageView levelImage;
            public ImageView diamondImage;
        }
    }
}
