/*
 * Shows a three-column grid of videos for channel key "31", with pull-to-refresh, load-more at the
 * end of the list and a banner card. loadData hands page requests to a VideoListDownloadWrapper,
 * and the outcome comes back as a message to handler10, which clears the loading flag, updates
 * noMoreData, stops the spinner and toggles the empty-result view. The adapter registers as the
 * data listener for "31" and is rebuilt on each onViewCreated. Banner requests store or remove the
 * banner card in HomePageDataMgr under the same key. A static instance counter shared by all
 * instances decides when onDestroy drops the channel config. Card impressions and swipes are
 * reported through reportData.
 */
package com.cmcm.user.global.view;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cm.common.common.AsyncActionCallback;
import com.cm.common.http.HttpManager;
import com.cm.util.PostALGDataUtil;
import com.cmcm.cmlive.activity.NewItemOffsetDecoration;
import com.cmcm.cmlive.activity.VideoDataInfo;
import com.cmcm.cmlive.activity.adapter.AbsRecyclerViewAdapter;
import com.cmcm.homepage.presenter.HomePageDataMgr;
import com.cmcm.homepage.presenter.bo.CardDataBO;
import com.cmcm.search.manager.SearchDataReporter;
import com.cmcm.user.VideoListDownloadWrapper;
import com.cmcm.user.VideoListDownloadWrapperImpl;
import com.cmcm.user.account.MySwipeRefreshLayout;
import com.cmcm.user.fra.PostALGBaseFrag;
import com.cmcm.user.global.adapter.GlobalThreeAdapter;
import com.cmcm.user.message.QueryChannelBannerMessage;
import com.cmcm.widget.banner.RecyclerViewBanner;
import com.torrovex.tasksystem.banner.BannerData;
import com.live.royal.R;

public class GlobalCountryFragment extends PostALGBaseFrag
    implements View.OnClickListener
{

  /**
   * Shared by every instance: incremented in onCreate and decremented in onDestroy, and onDestroy
   * removes the channel config only when it falls back to zero.
   */
  private static int instanceCount = 0;
  SwipeRefreshLayout refreshLayout;
  private RecyclerView recyclerView;
  GlobalThreeAdapter adapter;
  /**
   * Set from setUserVisibleHint; a finished page load schedules a report only while this is true.
   */
  private boolean userVisible = false;
  /**
   * Latest RecyclerView scroll state, passed along to impression and swipe reporting.
   */
  int scrollState;
  /**
   * Comes from newInstance; it is forwarded to the downloader, and the value 1 turns on
   * search-source reporting for clicked videos.
   */
  int source;
  /**
   * Blocks overlapping page requests; set in loadData and cleared only when handler10 receives a
   * result message whose obj is non-null.
   */
  private boolean loading = false;
  /**
   * Set to !hasMore after a successful load and reset at each loadData; while true, reaching the
   * end of the list starts no further load.
   */
  boolean noMoreData = false;
  private TextView noResultView;
  private VideoListDownloadWrapper downloader = new VideoListDownloadWrapperImpl();
  /**
   * Keeps a second banner request from starting while one is in flight; the callback clears it
   * before posting the UI work.
   */
  boolean bannerLoading;

  /**
   * GlobalListNewActivity passes its pageFrom here as the source.
   */
  public static GlobalCountryFragment newInstance(int from) {
    GlobalCountryFragment fragment = new GlobalCountryFragment();
    fragment.source = from;
    return fragment;
  }

  @Override
  public void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    instanceCount++;
  }

  /**
   * Cached across onCreateView calls, so the layout is inflated once and onViewCreated rebinds
   * onto the same root.
   */
  private View rootView;

  @Nullable
  @Override
  public View onCreateView(final LayoutInflater inflater, @Nullable ViewGroup container,
      @Nullable Bundle savedInstanceState) {
    if (rootView == null) {
      rootView = inflater.inflate(R.layout.fra_global_country_2, container, false);
      // consumes clicks on the root view
      rootView.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {

        }
      });
    }

    return rootView;
  }

  @Override
  public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    refreshLayout = (SwipeRefreshLayout)rootView.findViewById(R.id.swipe_refresh);
    // Refresh is explicitly enabled only when the layout is a MySwipeRefreshLayout.
    if (refreshLayout instanceof MySwipeRefreshLayout) {
      ((MySwipeRefreshLayout)refreshLayout).setRefreshEnable(true);
      refreshLayout.setEnabled(true);
    }
    // Pull-to-refresh reloads from page one and, unless a banner request is pending, also requests
    // the banner, the same steps as the initial load below.
    refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
      @Override
      public void onRefresh()
      {
        loadData(true);
        if (!bannerLoading) {
          bannerLoading = true;
          final QueryChannelBannerMessage msg =
              new QueryChannelBannerMessage(2,
                  new AsyncActionCallback() {
                    @Override
                    public void onResult(final int resultCode, final Object result) {
                      // Cleared on the callback's thread before posting to the main thread, so a
                      // new refresh can request again even before the UI update has run.
                      bannerLoading = false;
                      mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                          if (!isActivityAlive()) {
                            return;
                          }
                          // Only a successful BannerData result touches the card: a non-empty list
                          // stores it under "31", a null or empty list removes it, and any other
                          // result leaves the card as it was.
                          if (resultCode == 1 && result != null && result instanceof BannerData) {
                            BannerData data = (BannerData) result;
                            if (data.data != null && !data.data.isEmpty()) {
                              HomePageDataMgr.getInstance().setBannerCard("31", data);
                            } else {
                              HomePageDataMgr.getInstance().removeBannerCard("31");
                            }
                            adapter.notifyDataSetChanged();
                            RecyclerViewBanner.reportBannerEvent(2, 1, "");
                          }
                        }
                      });
                    }
                  });
          HttpManager.getInstance();
          HttpManager.send(msg);
        }
      }
    });

    // True only the first time this method runs on this fragment object, because recyclerView is
    // assigned right after; the decoration and scroll listener are added only then, so a reused
    // root view does not stack them.
    final boolean firstView = recyclerView == null;
    recyclerView = (RecyclerView)rootView.findViewById(R.id.recycler_view);
    recyclerView.setLayoutManager(new GridLayoutManager(activity, 3));
    NewItemOffsetDecoration itemDecoration = new NewItemOffsetDecoration();
    if (firstView) {
      recyclerView.addItemDecoration(itemDecoration);
    }
    recyclerView.setItemAnimator(null);
    // Detaches the previous adapter from "31" before replacing it, so downloads reach only the
    // current adapter.
    if (adapter != null) {
      VideoListDownloadWrapper.removeDataListener("31", adapter);
    }
    adapter = new GlobalThreeAdapter(getActivity());
    // The start page comes from the host intent, default 0; the second style byte is 13 inside
    // GlobalListNewActivity and 0 otherwise.
    byte startFrom = (byte)activity.getIntent().getByteExtra("lm_view_start_page", (byte)0);
    if (activity instanceof GlobalListNewActivity) {
      adapter.setCountryStyle(startFrom, (byte)13);
    } else {
      adapter.setCountryStyle(startFrom, (byte)0);
    }
    // A click records swipe data with a card position computed from the item index, and when
    // source is 1 and both vid and userId are non-empty it also reports the search source.
    adapter.listener = new AbsRecyclerViewAdapter.VideoAdapterListener() {
      @Override
      public void onVideoSelected(final VideoDataInfo videoDataInfo, Bitmap thumb, int index) {
        if (videoDataInfo != null) {
          byte cardType = PostALGDataUtil.resolveItemType(videoDataInfo, (byte) 0);
          dataUtil.addSwipeData("GlobalCountryFragment",
              9, videoDataInfo.vid,
              videoDataInfo.userId, PostALGDataUtil.computeCardPosition("31", index),
              (byte) 3, PostALGDataUtil.getV(videoDataInfo),
              PostALGDataUtil.getC(videoDataInfo), cardType, (byte) 2);
          if (source == 1 && !TextUtils.isEmpty(videoDataInfo.vid)
              && !TextUtils.isEmpty(videoDataInfo.userId)) {
            SearchDataReporter.reportSearchSource(2, "2", videoDataInfo.vid, videoDataInfo.userId);
          }
        }
      }
    };
    recyclerView.setAdapter(adapter);
    // Registered after setAdapter so page results for "31" reach this adapter; onDestroy removes
    // it.
    VideoListDownloadWrapper.addDataListener("31", adapter);
    // Posted so it runs after the view is attached: it shows the spinner and starts the first page
    // and banner load.
    refreshLayout.post(new Runnable() {
      @Override
      public void run() {
        refreshLayout.setRefreshing(true);
        loadData(true);
        if (!bannerLoading) {
          bannerLoading = true;
          final QueryChannelBannerMessage msg =
              new QueryChannelBannerMessage(2,
                  new AsyncActionCallback() {
                    @Override
                    public void onResult(final int resultCode, final Object result) {
                      bannerLoading = false;
                      mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                          if (!isActivityAlive()) {
                            return;
                          }
                          if (resultCode == 1 && result != null && result instanceof BannerData) {
                            BannerData data = (BannerData) result;
                            if (data.data != null && !data.data.isEmpty()) {
                              HomePageDataMgr.getInstance().setBannerCard("31", data);
                            } else {
                              HomePageDataMgr.getInstance().removeBannerCard("31");
                            }
                            adapter.notifyDataSetChanged();
                            RecyclerViewBanner.reportBannerEvent(2, 1, "");
                          }
                        }
                      });
                    }
                  });
          HttpManager.getInstance();
          HttpManager.send(msg);
        }
      }
    });
    // On reaching idle, load-more starts when the last visible position equals itemCount - 1 and
    // noMoreData is false; the cast works because GridLayoutManager extends LinearLayoutManager.
    // Every state change schedules a report, with true only when idle.
    if (firstView) recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
      @Override
      public void onScrollStateChanged(final RecyclerView recyclerView, int newState) {
        super.onScrollStateChanged(recyclerView, newState);
        scrollState = newState;
        if (newState == RecyclerView.SCROLL_STATE_IDLE) {
          boolean scrolledToEnd =
              ((LinearLayoutManager) recyclerView.getLayoutManager())
                  .findLastVisibleItemPosition()
                  == recyclerView.getLayoutManager().getItemCount() - 1;
          if (scrolledToEnd && !noMoreData) {
            // Style 0 is set before the load, and handler10 switches it to 2 if the load fails.
            adapter.styleType = 0;
            adapter.notifyDataSetChanged();
            loadData(false);
          }
          scheduleReport(true);
        } else {
          scheduleReport(false);
        }
      }

      @Override
      public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);
      }
    });
    noResultView = (TextView)rootView.findViewById(R.id.global_no_result);
  }

  /**
   * Does nothing while a load is pending. A refresh first resets the stored config version to 1,
   * so page one is asked for; a load-more reuses whatever version is stored. Example:
   * loadData(true) stores version 1, reads back 1 and calls onPageEvent(handler10, 1, true,
   * source).
   */
  private void loadData(boolean isRefresh) {
    if (loading) {
      return;
    }
    loading = true;
    // Reset here, so it only becomes true again when a later successful result reports hasMore as
    // false.
    noMoreData = false;
    if (isRefresh) {
      HomePageDataMgr.getInstance().setConfigVersion("31", 1);
    }
    final int version = HomePageDataMgr.getInstance().getConfigVersion("31");
    downloader.onPageEvent(handler10, version, isRefresh, source);
  }

  /**
   * Built with the Looper of the thread that constructs the fragment; every result is dropped once
   * the activity is gone.
   */
  Handler handler10 = new Handler() {
    @Override
    public final void handleMessage(Message msg) {
      super.handleMessage(msg);
      if (!isActivityAlive()) {
        return;
      }
      // result of a page download
      if (msg != null && msg.what == 0x863) {
        if (msg != null) {
          if (msg.obj != null) {
            VideoListDownloadWrapper.MsgResultInfo info =
                (VideoListDownloadWrapper.MsgResultInfo)msg.obj;
            // A failure sets style 2 and redraws every item; a success only updates noMoreData. In
            // both cases loading is cleared and the spinner stops.
            if (info.resultCode != 1) {
              adapter.styleType = 2;
              adapter.notifyItemRangeChanged(0, adapter.getItemCount());
            } else {
              noMoreData = !info.hasMore;
            }
            loading = false;
            refreshLayout.setRefreshing(false);
            // The empty view shows when there are no items, or exactly one item whose first card
            // has index 1020; otherwise it is hidden.
            if (adapter.getItemCount() == 0 || (adapter.getItemCount() == 1
                && adapter.getCards().size() > 0
                && ((CardDataBO) adapter.getCards().get(0)).index == 1020)) {
              noResultView.setVisibility(View.VISIBLE);
            } else {
              noResultView.setVisibility(View.GONE);
            }
            if (userVisible) {
              scheduleReport(true);
            }
          }
        }
      }
    }
  };

  @Override
  public void onClick(View v) {
    if(v != null) {
      int id = v.getId();
    }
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
  public final void reportData(PostALGDataUtil dataUtil) {
    // Nothing is reported before the view and adapter exist.
    if (recyclerView == null || adapter == null) {
      return;
    }
    dataUtil.addCardImpressions(scrollState, recyclerView, adapter.getCards(), "GlobalCountryFragment");
    dataUtil.addCardSwipes("31",
        scrollState, recyclerView, adapter.getCards(),
        9, (byte) 0, "VideoNewFra");
  }

  @Override
  public final void refresh() {
    // Only sets the page key; it starts no reload.
    pageKey = "GlobalCountryFragment";
  }

  /**
   * GlobalListNewActivity sets this to itself; the interface declares no methods.
   */
  OnMapClickListener mapClickListener;

  public interface OnMapClickListener {
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    instanceCount--;
    // Once this adapter is detached, if no listener remains for "31" and this was the last live
    // instance, the adapter's channel config is removed from HomePageDataMgr.
    if (downloader != null) {
      VideoListDownloadWrapper.removeDataListener("31", adapter);
      if (VideoListDownloadWrapper.getDataListeners("31") == null && adapter != null) {
        if (instanceCount == 0) {
          HomePageDataMgr.getInstance().removeConfig(adapter.channelId);
          adapter.notifyDataSetChanged();
        }
      }
    }
    if(handler10 != null) {
      // Drops pending results so none is handled after destroy.
      handler10.removeCallbacksAndMessages(null);
    }
  }

  @Override
  public void setUserVisibleHint(boolean isVisibleToUser) {
    super.setUserVisibleHint(isVisibleToUser);
    userVisible = isVisibleToUser;
  }

}
