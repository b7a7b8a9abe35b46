/*
 * Shows a two-column grid of videos for one channel chosen by the "gender" extra, where 25 and any
 * other value select different titles, source types, card ids and loader calls. Video pages are
 * fetched through the download wrapper, which answers on the handler with message 101; the handler
 * stops the spinner, clears the loading flag, stores hasMore and toggles the empty view. Each
 * pull-down load also requests a banner, stored in HomePageDataMgr under the gender key before the
 * adapter redraws. Scrolling near the bottom fetches the next page, and tapping a video opens the
 * player and records a swipe event. The static instance counter lets only the last destroyed page
 * call refreshData on its adapter.
 */
package com.cmcm.homepage.view.card.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cm.common.common.AsyncActionCallback;
import com.cm.common.http.HttpManager;
import com.cm.util.PostALGDataUtil;
import com.cmcm.cmlive.activity.CMVideoPlayerFragment;
import com.cmcm.cmlive.activity.FeatureItemOffsetDecoration;
import com.cmcm.cmlive.activity.VideoDataInfo;
import com.cmcm.cmlive.activity.adapter.AbsRecyclerViewAdapter;
import com.cmcm.cmlive.activity.fragment.PostALGBaseActivity;
import com.cmcm.homepage.adapter.GenderVideoListAdapter;
import com.cmcm.homepage.presenter.HomePageDataMgr;
import com.cmcm.homepage.presenter.bo.CardDataBO;
import com.cmcm.live.utils.DimenUtils;
import com.cmcm.search.manager.SearchDataReporter;
import com.cmcm.user.VideoListDownloadWrapper;
import com.cmcm.user.VideoListDownloadWrapperImpl;
import com.cmcm.user.account.MySwipeRefreshLayout;
import com.cmcm.user.message.QueryChannelBannerMessage;
import com.cmcm.util.LoaderMoreHelper;
import com.cmcm.util.OSVersionUtils;
import com.cmcm.widget.banner.RecyclerViewBanner;
import com.torrovex.tasksystem.banner.BannerData;
import com.live.royal.R;

public class GenderVideoListActivity extends PostALGBaseActivity {
	/**
	 * Raised in onCreate and lowered in onDestroy; onDestroy reads it to tell whether this is the
	 * last open page.
	 */
	private static int activeInstances = 0; //统计使用了多少个GenderVideoListActivity页面

	private TextView titleView;
	private ImageView backButton;
	private TextView emptyView;

	GenderVideoListAdapter adapter;
	VideoListDownloadWrapper downloadWrapper;
	RecyclerView recyclerView;
	SwipeRefreshLayout refreshLayout;

	/**
	 * Set from each successful load result; while false, scrolling to the bottom requests no
	 * further page.
	 */
	boolean hasMore = true;
	int gender = 1;
	/**
	 * loading blocks overlapping video requests until message 101 arrives; bannerLoading does the
	 * same for banner requests and is cleared when the banner callback runs.
	 */
	boolean loading = false, bannerLoading = false;
	/**
	 * Last scroll state from the listener, passed to the impression and swipe recording in
	 * onDataReady.
	 */
	int scrollState;
	byte sourceType;
	byte startPage;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activeInstances++;
		setContentView(R.layout.activity_gender_videolist_2);
		loadPageFrom();
		downloadWrapper = new VideoListDownloadWrapperImpl();
		// getExtras() is read without a null check, so every launch must put "gender"; the three
		// start methods below all do.
		gender = getIntent().getExtras().getInt("gender");
		// Gender 25 maps to source type 16 and any other value to 14; both are passed to the
		// player when a video is opened.
		if (gender == 25) {
			sourceType = 16;
		}
		else {
			sourceType = 14;
		}
		// Defaults to 0 when absent; startWithLiveView sends 1 and startForPage sends its caller's
		// page value.
		startPage = getIntent().getByteExtra("lm_view_start_page", (byte) 0);

		titleView = (TextView)findViewById(R.id.gender_title);
		titleView.setText(getString(gender == 25 ?R.string.male_gender_title : R.string.female_gender_title));
		recyclerView = (RecyclerView)findViewById(R.id.gender_video_recylerview);;

		backButton = (ImageView)findViewById(R.id.gender_video_back);
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				GenderVideoListActivity.this.finish();
			}
		});

		adapter = new GenderVideoListAdapter(this, gender);
		// On a tap the player opens first, then a swipe event is recorded only for a non-null
		// video, using card id 5 for gender 25 and 6 otherwise, and a position computed from the
		// gender string and the request code.
		adapter.listener = new AbsRecyclerViewAdapter.VideoAdapterListener() {
			@Override
			public void onVideoSelected(VideoDataInfo videoDataInfo, Bitmap bitmap, int requestCode) {
				CMVideoPlayerFragment.launch(GenderVideoListActivity.this, null, videoDataInfo, downloadWrapper, bitmap, gender, null, -1, null, null, startPage, sourceType);
				if (videoDataInfo != null) {
					int cardId = gender == 25 ? 5 : 6;
					byte destType = PostALGDataUtil.resolveItemType(videoDataInfo, (byte)0);
					dataUtil.addSwipeData("GenderVideoListActivity", cardId, videoDataInfo.vid, videoDataInfo.userId, PostALGDataUtil.computeCardPosition(gender + "", requestCode), (byte)2, PostALGDataUtil.getV(videoDataInfo), PostALGDataUtil.getC(videoDataInfo), destType, (byte)2);
					// The search-source event is sent only for pages opened from search (pageFrom
					// 1) and only when both the video id and user id are non-empty.
					if (pageFrom == 1 && !TextUtils.isEmpty(videoDataInfo.vid) && !TextUtils.isEmpty(videoDataInfo.userId)) {
						SearchDataReporter.reportSearchSource(2, "4", videoDataInfo.vid, videoDataInfo.userId);
					}
				}
			}
		};
		// Registers the adapter under the gender string key; onDestroy removes it with the same
		// key, so both must stay in step.
		VideoListDownloadWrapper.addDataListener("" + gender, adapter);
		recyclerView.setLayoutManager(new GridLayoutManager(this, 2));
		recyclerView.setItemAnimator(null);
		recyclerView.addItemDecoration(new FeatureItemOffsetDecoration(DimenUtils.dpToPx(1.0F)));
		recyclerView.setAdapter(adapter);

		refreshLayout = (SwipeRefreshLayout)findViewById(R.id.gender_video_refresh);
		// The enable calls apply only when the layout in the XML is the custom
		// MySwipeRefreshLayout subclass.
		if (refreshLayout instanceof MySwipeRefreshLayout) {
			((MySwipeRefreshLayout) refreshLayout).setEnabled(true);
			((MySwipeRefreshLayout) refreshLayout).setRefreshEnable(true);
		}
		refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// A pull-down reloads the first video page and, unless a banner request is already
				// pending, asks for the channel banner of type 5 or 6.
				loadVideos(true);
				if (!bannerLoading) {
					bannerLoading = true;
					final int type = gender == 25 ? 5 : 6;
					QueryChannelBannerMessage message = new QueryChannelBannerMessage(type, new AsyncActionCallback() {
						@Override
						public void onResult(final int resultCode, final Object data) {
							bannerLoading = false;
							// The result is moved to the main thread through the base class
							// handler and dropped if the page is finishing or destroyed.
							mainHandler.post(new Runnable() {
								@Override
								public void run() {
									if (!isFinishing() && !isDestroyed()) {
										if (resultCode == 1 && data != null && data instanceof BannerData) {
											BannerData bannerData = (BannerData)data;
											// An empty or null banner list removes the stored
											// banner card for this gender, so a stale banner
											// disappears after refresh.
											if (bannerData.data == null || bannerData.data.isEmpty()) {
												HomePageDataMgr.getInstance().removeBannerCard("" + gender);
											} else {
												HomePageDataMgr.getInstance().setBannerCard("" + gender, (BannerData)data);
											}
											adapter.notifyDataSetChanged();
											if (gender == 25) {
												RecyclerViewBanner.reportBannerEvent(5, 1, "");
											} else {
												RecyclerViewBanner.reportBannerEvent(6, 1, "");
											}
										}
									}
								}
							});
						}
					});
					HttpManager.getInstance().send(message);
				}
			}
		});
		// Posted so it runs after the layout is attached; it shows the spinner and starts the
		// first video and banner load the same way a pull-down does.
		refreshLayout.post(new Runnable() {
			@Override
			public void run() {
				refreshLayout.setRefreshing(true);
				loadVideos(true);
				if (!bannerLoading) {
					bannerLoading = true;
					final int type = gender == 25 ? 5 : 6;
					QueryChannelBannerMessage message = new QueryChannelBannerMessage(type, new AsyncActionCallback() {
						@Override
						public void onResult(final int resultCode, final Object data) {
							bannerLoading = false;
							mainHandler.post(new Runnable() {
								@Override
								public void run() {
									if (!isFinishing() && !isDestroyed()) {
										if (resultCode == 1 && data != null && data instanceof BannerData) {
											BannerData bannerData = (BannerData)data;
											if (bannerData.data == null || bannerData.data.isEmpty()) {
												HomePageDataMgr.getInstance().removeBannerCard("" + gender);
											} else {
												HomePageDataMgr.getInstance().setBannerCard("" + gender, (BannerData)data);
											}
											adapter.notifyDataSetChanged();
											if (gender == 25) {
												RecyclerViewBanner.reportBannerEvent(5, 1, "");
											} else {
												RecyclerViewBanner.reportBannerEvent(6, 1, "");
											}
										}
									}
								}
							});
						}
					});
					HttpManager.getInstance().send(message);
				}
			}
		});

		recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
				super.onScrollStateChanged(recyclerView, newState);
				scrollState = newState;
				// Data posting is scheduled only while the list is idle and passed false during
				// drag or fling.
				if (scrollState == RecyclerView.SCROLL_STATE_IDLE) {
					scheduleDataPost(true);
				} else {
					scheduleDataPost(false);
				}
			}

			@Override
			public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
				super.onScrolled(recyclerView, dx, dy);
				// When near the bottom with no load pending and more pages left, cardIndex 0 is
				// set and the adapter redrawn before the next page is requested.
				if (!loading && hasMore && LoaderMoreHelper.isNearBottom(GenderVideoListActivity.this.recyclerView)) {
					adapter.cardIndex = 0;
					adapter.notifyDataSetChanged();
					loadVideos(false);
				}
			}
		});
		emptyView = (TextView)findViewById(R.id.video_empty);

		if (pageFrom == 1) {
			SearchDataReporter.reportSearchSource(1, "4", "", "");
		}
	}

	/**
	 * Runs on the thread that created the activity; results that arrive after finishing or
	 * destruction are ignored.
	 */
	public Handler handler = new Handler(){
		@Override
		public final void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (!isFinishing() && !isDestroyed()) {
				// result of a video list load
				if (msg.what == 101) {
					refreshLayout.setRefreshing(false);
					loading = false;
					VideoListDownloadWrapper.MsgResultInfo info = (VideoListDownloadWrapper.MsgResultInfo) msg.obj;
					// resultCode 1 sets cardIndex 1 and stores hasMore; any other code shows a
					// network toast and sets cardIndex 2, each followed by a redraw.
					if (info.resultCode == 1) {
						adapter.cardIndex = 1;
						hasMore = info.hasMore;
						adapter.notifyDataSetChanged();
						scheduleDataPost(true);
					} else {
						showToastRes(R.string.network_unstable);
						adapter.cardIndex = 2;
						adapter.notifyDataSetChanged();
					}
					// The empty view shows for zero items, or for exactly one item whose first
					// card data has index 1020; any other count hides it.
					if (adapter.getItemCount() == 0 || (adapter.getItemCount() == 1 && adapter.getCardData().size() > 0 && ((CardDataBO) adapter.getCardData().get(0)).index == 1020)) {
						emptyView.setVisibility(View.VISIBLE);
					} else {
						emptyView.setVisibility(View.GONE);
					}
				}
			}
		}
	};

	/**
	 * Does nothing while a load is pending. A pull-down resets the config version to 1 before it
	 * is read back, so a refresh always starts from version 1 while paging uses the stored value.
	 * Gender 25 loads through onPageEvent2 and other values through loadGirlVideos, which also
	 * gets pageFrom and the gender key.
	 */
	final void loadVideos(boolean pullDown) {
		if (loading) {
			return;
		}
		loading = true;
		if (pullDown) {
			HomePageDataMgr.getInstance().setConfigVersion("" + gender, 1);
		}
		int version = HomePageDataMgr.getInstance().getConfigVersion("" + gender);
		if (gender == 25) {
			downloadWrapper.onPageEvent2(handler, pullDown, version);
		} else {
			downloadWrapper.loadGirlVideos(handler, pullDown, version, pageFrom, "" + gender);
		}
	}

	/**
	 * Initialised at construction so onStop has a start time even if onResume did not update it.
	 */
	private long resumeTime = System.currentTimeMillis();

	@Override
	public void onResume() {
		super.onResume();
		if (pageFrom == 1) {
			resumeTime = System.currentTimeMillis();
		}
	}

	@Override
	public void onStop() {
		super.onStop();

		if (pageFrom == 1) {
			long stopTime = System.currentTimeMillis();
			long duration = stopTime - resumeTime;
			// Only positive durations are reported, and only for pages opened from search.
			if(duration > 0) {
				SearchDataReporter.reportSearchTime(5, duration);
			}
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		activeInstances--;
		if (downloadWrapper != null) {
			VideoListDownloadWrapper.removeDataListener("" + gender, adapter);
			// Once no listener remains for this gender key and this was the last live instance,
			// the adapter is refreshed and redrawn.
			if (VideoListDownloadWrapper.getDataListeners("" + gender) == null) {
				StringBuilder sb = new StringBuilder();
				sb.append("GenderVideoListActivity :: onDestroy() params:  hashcode = ").append(hashCode()).append(" sSelfCount = ").append(activeInstances);

				if (adapter != null && activeInstances == 0) {
					adapter.refreshData();
					adapter.notifyDataSetChanged();
				}
			}
		}
		if (handler != null) {
			// Drops any pending load result so the handler does not run after destruction.
			handler.removeCallbacksAndMessages(null);
		}
	}

	@Override
	public final void onDataReady(PostALGDataUtil dataUtil) {
		// Both fields are set in onCreate; the check skips recording if data arrives before then.
		if (recyclerView != null && adapter != null) {
			dataUtil.addCardImpressions(scrollState, recyclerView, adapter.getCardData(), "GenderVideoListActivity");
			int cId = gender == 25 ? 5 : 6;
			HomePageDataMgr.DataType type = HomePageDataMgr.DataType.HOME_PAGE;
			dataUtil.addCardSwipes("" + gender, scrollState, recyclerView, adapter.getCardData(), cId, (byte)0, "GenderVideoListActivity");
		}
	}

	@Override
	public final void onClose() {
		this.pageName = "GenderVideoActivity";
	}

	public static void start(Context context, int gender) {
		Intent intent = new Intent();
		intent.setClass(context, GenderVideoListActivity.class);
		// Starting an activity from a non-Activity context needs FLAG_ACTIVITY_NEW_TASK, added
		// here only when the version check also asks for it.
		if (!(context instanceof Activity) && OSVersionUtils.requiresNewTaskFlag()) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		intent.putExtra("gender", gender);
		context.startActivity(intent);
	}

	public static void startWithLiveView(Context context, int gender) {
		Intent intent = new Intent();
		intent.setClass(context, GenderVideoListActivity.class);
		intent.putExtra("gender", gender);
		intent.putExtra("lm_view_start_page", (byte) 1);
		if (!(context instanceof Activity) && OSVersionUtils.requiresNewTaskFlag()) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
	}

	/**
	 * Always opens gender 26, so the non-25 paths apply, and marks the page as coming from source
	 * 1 through the base class intent helper.
	 */
	public static void startForPage(Context context, byte page) {
		Intent intent = PostALGBaseActivity.createIntentWithPageFrom(context, GenderVideoListActivity.class, (byte) 1);
		intent.putExtra("gender", 26);
		intent.putExtra("lm_view_start_page", page);
		context.startActivity(intent);
	}
}
