/*
 * Shows a centered dialog with one broadcast's statistics and a list of paying users. onCreate
 * binds the views and immediately sends an AnchorLevelGrowthMessage for the video id. The callback
 * posts onto the given Handler, where the text views are filled and an AnchorLevelPayListAdapter
 * built from the hot list is set on the list. On failure, or when the list is empty, the empty
 * view is shown, and a click on the close button dismisses the dialog.
 */
package com.cmcm.user.anchor.level;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.cm.common.common.AsyncActionCallback;
import com.cm.common.http.HttpManager;
import com.cmcm.livesdk.R;
import com.cmcm.util.MyCountDownTimer;
import com.cmcm.util.UserUtils;
import com.cmcm.view.ServerFrescoImage;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.ixvatra.security.util.MemoryDialog;

public class AnchorLevelLiveDataDialog extends MemoryDialog
		implements View.OnClickListener {
    PullToRefreshListView rankingList;
	private ServerFrescoImage closeButton;

	TextView timeView;
	TextView watchNumView;
	TextView payNumView;
	TextView kcoinNumView;
	View emptyView;
	Context context;

	/**
	 * videoId and handler are given to the constructor. onCreate uses them at once.
	 */
	private String videoId;
	AnchorLevelGrowthMessage.Result result;
    Handler handler;

	public AnchorLevelLiveDataDialog(Context context, String videoId, Handler handler) {
		super(context);
		this.context = context;
		this.videoId = videoId;
		this.handler = handler;
	}

	protected AnchorLevelLiveDataDialog() {
		super(null);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_anchor_level_live_data);

		Window window = getWindow();
		WindowManager.LayoutParams lp = window.getAttributes();
		lp.gravity = Gravity.CENTER;
		window.setWindowAnimations(R.style.anchor_dialog_anim);
		window.setAttributes(lp);

		closeButton = (ServerFrescoImage) findViewById(R.id.iv_close);
		closeButton.setOnClickListener(this);
		timeView = (TextView) findViewById(R.id.tv_time);
		watchNumView = (TextView) findViewById(R.id.txt_live_end_watch_num);
		payNumView = (TextView) findViewById(R.id.tv_pay_num);
		kcoinNumView = (TextView) findViewById(R.id.txt_live_end_kcoin_num);

		emptyView = findViewById(R.id.ll_empty);
		rankingList = (PullToRefreshListView) findViewById(R.id.ranking_list_data);

        // Pull-to-refresh is disabled, so the single request sent below is the only load.
        rankingList.setMode(PullToRefreshBase.Mode.DISABLED);

		AnchorLevelGrowthMessage msg = new AnchorLevelGrowthMessage(videoId,
				new AsyncActionCallback() {

					@Override
					public void onResult(final int code, final Object obj) {
                        // Without a handler the response is discarded, and the views keep their
                        // layout defaults.
                        if (handler == null) {
                            return;
                        }
						// Views are touched only inside the posted Runnable, on the handler's
						// thread.
						handler.post(new Runnable() {

							@Override
							public void run() {
								// Any code other than 1, or a result of another type, shows the
								// empty view and blanks all four statistic texts.
								if (code != 1 || obj == null || !(obj instanceof
										AnchorLevelGrowthMessage.Result)) {
									emptyView.setVisibility(View.VISIBLE);
									timeView.setText("");
									watchNumView.setText("");
									payNumView.setText("");
									kcoinNumView.setText(
											"");
									return;
								}
								result = (AnchorLevelGrowthMessage.Result) obj;
								// videoLength is narrowed from long to int and passed to
								// formatSeconds, and the watch count goes through
								// formatLargeCount, while gifter and gold are shown as plain
								// decimal numbers.
								timeView.setText(MyCountDownTimer
										.formatSeconds((int)
												result.videoLength));
								watchNumView.setText(UserUtils
										.formatLargeCount("" +
												result.watchNumPv));
								payNumView.setText("" + result.gifter);
								kcoinNumView.setText("" + result.gold);
								
								// The statistics stay filled in when the hot list is empty; the
								// empty view is shown alongside them, and no adapter is set.
								if (result.hotList == null || result.hotList.size() == 0) {
									emptyView.setVisibility(View.VISIBLE);
									return;
								}

								AnchorLevelPayListAdapter adapter = new AnchorLevelPayListAdapter(context);
								adapter.addHotList(result.hotList);
								rankingList.setAdapter(adapter);
							}
						});

					}

				});

		HttpManager.getInstance().send(msg);
	}

	@Override
	public void onClick(View v) {
		// Only the close button registers this listener, so it is the only view here that
		// dismisses the dialog.
		dismiss();
	}

}
