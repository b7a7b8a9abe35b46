/*
 * Reward ranking screen for the video id passed as extra_vid. onCreate reads the id, wires two
 * close buttons, and picks the header or the bottom tips by the account's createTime. It then
 * sends AnchorLevelGrowthMessage and fills duration, watch count, gifter count, gold total and the
 * ranking list from its Result on the main thread. trackAction reports the open as action 1 and
 * each close as action 4.
 */
package com.cmcm.user.anchor.level;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.cm.common.common.AsyncActionCallback;
import com.cm.common.http.HttpManager;
import com.cm.kinfoc.BaseTracer;
import com.cm.kinfoc.BaseTracerImpl;
import com.cmcm.cmlive.activity.BaseActivity;
import com.cmcm.livesdk.R;
import com.cmcm.user.account.AccountManager;
import com.cmcm.util.MyCountDownTimer;
import com.cmcm.util.UserUtils;
import com.cmcm.view.LowMemImageView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

public class BroadcastRewardListAct extends BaseActivity {
	private PullToRefreshListView rankingList;
	
	AnchorLevelPayListAdapter adapter;

	private LowMemImageView closeButton, closeButton2;

	private View headerLayout;
	String vid;
	View emptyView;
	private TextView bottomTipsText;
	TextView payNumText, watchNumText, timeText, kcoinNumText;
	
	public static void launch(Context context, String vid) {
		// launch only starts the screen for a non-null context and a non-empty vid.
		if (context != null && !TextUtils.isEmpty(vid)) {
			Intent intent = createIntentWithPageFrom(context, BroadcastRewardListAct.class, (byte) 0);
			intent.putExtra("extra_vid", vid);
			context.startActivity(intent);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_broadcast_reward);

        // Must run first: it fills vid, which the close listeners, the adapter and the request
        // below all read.
        loadPageFrom();

		headerLayout = findViewById(R.id.live_data_header_layout);
        closeButton = (LowMemImageView) findViewById(R.id.iv_close);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishWithBackwardTransition();
                trackAction(4, vid, "0", 0, 0);

            }
        });

		closeButton2 = (LowMemImageView) findViewById(R.id.iv_close2);
		closeButton2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finishWithBackwardTransition();
				trackAction(4, vid, "0", 0, 0);
			}
		});
        bottomTipsText = (TextView) findViewById(R.id.bottom_tips_tv);
		// A createTime of 30 or more shows the stats header. Below 30, the second close button and
		// the bottom tips show instead. trackAction also reports this createTime as level2.
		if (AccountManager.getInstance().getCurrentAccount().createTime >= 30) {
			headerLayout.setVisibility(View.VISIBLE);
		} else {
			closeButton2.setVisibility(View.VISIBLE);
			bottomTipsText.setVisibility(View.VISIBLE);
		}
		timeText = (TextView) findViewById(R.id.tv_time);
		watchNumText = (TextView) findViewById(R.id.txt_live_end_watch_num);
		payNumText = (TextView) findViewById(R.id.tv_pay_num);
		kcoinNumText = (TextView) findViewById(R.id.txt_live_end_kcoin_num);

		emptyView = findViewById(R.id.ll_empty);
        rankingList = (PullToRefreshListView) findViewById(R.id.ranking_list_data);

        // Pull-to-refresh is off, so the ranking loads once per screen.
        rankingList.setMode(PullToRefreshBase.Mode.DISABLED);

        adapter = new AnchorLevelPayListAdapter(this);
		adapter.anchorId = vid;
        rankingList.setAdapter(adapter);

		showLoading();

		AnchorLevelGrowthMessage alm = new AnchorLevelGrowthMessage(vid, new AsyncActionCallback() {
			@Override
			public void onResult(final int status, final Object obj) {
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						// The reply can arrive after the screen closed, and views are not touched
						// then.
						if (isFinishing() || isDestroyed()) {
							return;
						}

						hideLoading();

						if (status == 1) {
                            if (obj != null && obj instanceof AnchorLevelGrowthMessage.Result) {
                                AnchorLevelGrowthMessage.Result result = (AnchorLevelGrowthMessage.Result) obj;

								// videoLength is cast to int seconds before formatting. The watch
								// count goes through formatNumber, while gifter and gold show as
								// raw numbers.
								timeText.setText(MyCountDownTimer.formatSeconds((int) result.videoLength));
								watchNumText.setText(UserUtils.formatNumber("" + result.watchNumPv));
								payNumText.setText("" + result.gifter);
                                kcoinNumText.setText("" + result.gold);

								// A null or empty ranking shows the empty view but keeps the stats
								// already filled.
								if (result.hotList == null || result.hotList.size() == 0) {
									emptyView.setVisibility(View.VISIBLE);
								} else {
									adapter.addHotList(result.hotList);
									adapter.notifyDataSetChanged();
								}

                                return;
							}
						}

						// Reached for any status other than 1 or an unexpected result type. The
						// empty view is shown and all four stats are cleared.
						emptyView.setVisibility(View.VISIBLE);
						timeText.setText("");
						watchNumText.setText("");
						payNumText.setText("");
						kcoinNumText.setText("");
					}
				});

			}

		});

		HttpManager.getInstance();
		HttpManager.send(alm);

		// Reports the open with action 1. Both close buttons report action 4 with the same other
		// arguments.
		trackAction(1, vid, "0", 0, 0);
	}

    @Override
    public final boolean loadPageFrom() {
        Intent intent = getIntent();
        if (intent != null) {
            vid = intent.getStringExtra("extra_vid");
        }

        return super.loadPageFrom();
	}

	/**
	 * Builds one kewl_endlive_reward event. mode goes into guid, reason into sn and rewardflag
	 * into followstate, plus the current user id and createTime as level2. For example,
	 * trackAction(4, vid, "0", 0, 0) is what each close button sends.
	 */
	public static void trackAction(int act, String videoID, String mode, int reason, int rewardflag) {
		BaseTracer tracer = new BaseTracerImpl("kewl_endlive_reward");
		tracer.put("action", act);
		BaseTracer postTracer=tracer.putString("liveid2", videoID).putString("guid", mode);
		postTracer.put("sn", reason);
		postTracer.put("followstate", rewardflag);
		BaseTracer userTracer = postTracer.putString("userid2", AccountManager.getInstance().getUserId());
		userTracer.put("level2", (int) AccountManager.getInstance().getCurrentAccount().createTime);

		userTracer.report();
	}
}
