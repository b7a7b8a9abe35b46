/*
 * Shows an end-of-session card for a union live video, with up to three share buttons, a close
 * button, and diamond and follower totals. When the view is created, it sends an HTTP request for
 * the video's divide data. The result is posted back on a main-looper handler, which hides the
 * progress view, fills both text fields and reports the figures to a tracer. Share clicks pass the
 * video to ShareMgr with from type 512, and ShareMgr also receives activity results. Both dismiss
 * and onDestroy notify the dismiss listener.
 */
package com.cmcm.cmlive.activity.dialog;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ShapeDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.cm.common.common.AsyncActionCallback;
import com.cm.common.http.HttpManager;
import com.cm.kinfoc.BaseTracer;
import com.cm.kinfoc.BaseTracerImpl;
import com.cmcm.cmlive.activity.VideoDataInfo;
import com.cmcm.cmlive.activity.fragment.BaseShareModule;
import com.cmcm.live.utils.DimenUtils;
import com.cmcm.live.utils.ShareMgr;
import com.cmcm.livesdk.R;
import com.cmcm.user.account.AccountManager;
import com.cmcm.util.UserUtils;
import com.cmcm.view.RTLDialogFragment;
import com.cmcm.view.RoundRectShape;
import com.torrovex.cmvideo.chat.grouplive.message.UnionLiveDivideMessage;

public class UnionLiveEndDialogFragment extends RTLDialogFragment implements View.OnClickListener {
	private View contentView;
	private ImageView firstShareButton;
	private ImageView secondShareButton;
	private ImageView thirdShareButton;

	private ImageView closeButton;
	TextView diamondText;
	TextView fansText;
	View progressView;
	VideoDataInfo videoData;

	private ShareMgr shareMgr = null;

	/**
	 * Bound to the main looper so the network callback can update views on the UI thread;
	 * onDestroy clears anything still queued.
	 */
	Handler handler = new Handler(Looper.getMainLooper());
	/**
	 * Only sets the field, so the caller must pass a non-null video: onCreateView reads its vid
	 * unconditionally.
	 */
	public static UnionLiveEndDialogFragment newInstance(VideoDataInfo videoDataInfo) {
		UnionLiveEndDialogFragment unionLiveEndDialog = new UnionLiveEndDialogFragment();
		unionLiveEndDialog.videoData = videoDataInfo;
		return unionLiveEndDialog;
	}

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@NonNull
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceStat) {
		return super.onCreateDialog(savedInstanceStat);
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		getDialog().setCanceledOnTouchOutside(true);
		contentView = inflater.inflate(R.layout.dialog_union_end, container, false);
		if (shareMgr == null) {
			// ShareMgr is created lazily here, in getShareIcons and in shareVideo, always with
			// from type 512.
			shareMgr = new ShareMgr(this, 512);
		}
		// Each button is shown only when the badge array has an entry at its position. For
		// example, a length of 2 shows the first and second buttons and leaves the third with its
		// layout visibility.
		final int[] shareIcons = this.shareMgr.getBadgeTypes();
		firstShareButton = (ImageView) contentView.findViewById(R.id.dialog_share_first_iv);
		secondShareButton = (ImageView) contentView.findViewById(R.id.dialog_share_second_iv);
		thirdShareButton = (ImageView) contentView.findViewById(R.id.dialog_share_third_iv);
		if (shareIcons.length > 0) {
			firstShareButton.setVisibility(View.VISIBLE);
			firstShareButton.setImageResource(shareIcons[0]);
		}
		if (shareIcons.length > 1) {
			secondShareButton.setVisibility(View.VISIBLE);
			secondShareButton.setImageResource(shareIcons[1]);
		}
		if (shareIcons.length > 2) {
			thirdShareButton.setVisibility(View.VISIBLE);
			thirdShareButton.setImageResource(shareIcons[2]);
		}
		// Listeners are attached to all three buttons, whether or not they were made visible.
		firstShareButton.setOnClickListener(this);
		secondShareButton.setOnClickListener(this);
		thirdShareButton.setOnClickListener(this);

		closeButton = (ImageView) contentView.findViewById(R.id.dialog_close_iv);
		closeButton.setOnClickListener(this);

		diamondText = (TextView) contentView.findViewById(R.id.dialog_diamond_tv);
		fansText = (TextView) contentView.findViewById(R.id.dialog_fans_tv);
		progressView = contentView.findViewById(R.id.dialog_progress);
		View container1 = contentView.findViewById(R.id.dialog_container);
		container1.setBackgroundDrawable(new ShapeDrawable(new RoundRectShape(Color.WHITE, Color.parseColor("#FFFFFFFF"), DimenUtils.dpToPx(10.0f))));
		Window window = getDialog().getWindow();
		if (window != null) {
			window.setBackgroundDrawableResource(R.color.transparent);
			WindowManager.LayoutParams wl = window.getAttributes();
			wl.gravity = Gravity.CENTER;
			// -1 and -2 are MATCH_PARENT and WRAP_CONTENT, so the card spans the window width and
			// wraps its content height.
			wl.width = -1;
			wl.height = -2;
			window.setAttributes(wl);
		}
		UnionLiveDivideMessage msg = new UnionLiveDivideMessage(videoData.vid, new AsyncActionCallback() {
			public final void onResult(final int res, final Object obj) {
				handler.post(new Runnable() {
					public final void run() {
						// The response may arrive after the host activity is gone, so views are
						// touched only while it is alive and the fragment is added.
						if (!(getActivity() != null && isAdded() && !getActivity().isFinishing()
								&& !getActivity().isDestroyed())) return;
						progressView.setVisibility(View.GONE);

						// Only a result code of 1 with a payload fills the fields; any other
						// result just hides the progress view.
						if (res == 1 && obj != null) {
							UnionLiveDivideMessage.DivideData data = (UnionLiveDivideMessage.DivideData) obj;
							if (data != null) {
								if (fansText != null) {
									fansText.setText(data.divideFollowers + "");
								}
								if (diamondText != null) {
									// The diamond count is cast to int for display, while the
									// tracer below receives it as a long.
									diamondText.setText(UserUtils.formatCount((int)data.divideDiamond));
								}
								resultTracer((long) data.divideDiamond, data.divideFollowers);
							} else {
								new StringBuilder("UnionLiveDivideMessage result:").append(res);
							}
						}
					}
				});
			}
		});
		HttpManager.getInstance().send(msg);
		return contentView;
	}

	@Override
	public void onClick(View v) {
		if (v != null && getActivity() != null && !getActivity().isFinishing() && !getActivity().isDestroyed()) {
			if (v == firstShareButton) {
				// The share type is read from getShareTypes at the button's position, while its
				// icon came from getBadgeTypes at that same position.
				this.shareVideo(this.videoData, this.getShareIcons()[0]);
			} else if (v == secondShareButton) {
				this.shareVideo(this.videoData, this.getShareIcons()[1]);
			} else if (v == thirdShareButton) {
				this.shareVideo(this.videoData, this.getShareIcons()[2]);
			} else {
				if (v == closeButton) {
					// Dismissing needs the fragment to be attached to a fragment manager, so a
					// detached fragment ignores the close tap.
					if (!isAdded() || getFragmentManager() == null) {
						return;
					}
					this.dismiss();
					return;
				}

			}
		}
	}

	private int[] getShareIcons() {
		if (this.shareMgr == null) {
			this.shareMgr = new ShareMgr(this, 512);
		}

		return this.shareMgr.getShareTypes();
	}
	private void shareVideo(VideoDataInfo videoDataInfo, int shareId) {
		if (videoDataInfo == null) {
			return;
		}

		if (this.shareMgr == null) {
			this.shareMgr = new ShareMgr(this, 512);
		}

		BaseShareModule.LiveShareData liveShareData = new BaseShareModule.LiveShareData();
		liveShareData.videoInfo = videoDataInfo;
		liveShareData.fromType = 512;
		liveShareData.shareType = shareId;
		liveShareData.showWatermark = false;
		shareMgr.shareVideo(liveShareData);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Forwarded so that share flows started through ShareMgr can handle the result returned to
		// this fragment.
		super.onActivityResult(requestCode, resultCode, data);
		if (this.shareMgr != null) {
			this.shareMgr.onActivityResult(requestCode, resultCode, data);
		}
	}

	public OnDismissListener dismissListener;

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (dismissListener != null) {
			dismissListener.onDismiss();
		}
		if (handler != null) {
			// A null token removes every queued callback, so a late network reply cannot touch
			// views after destroy.
			handler.removeCallbacksAndMessages(null);
		}
	}

	@Override
	public void dismiss() {
		super.dismiss();

		if (dismissListener != null) {
			dismissListener.onDismiss();
		}
	}

	private void resultTracer(long diamondNum, int fansNum) {
		if (videoData != null) {
			// Reports one event with user id, live id, money and fans; kid is fixed at 2, while
			// level and audience are always 0.
			BaseTracer tracer = new BaseTracerImpl("kewl_liveroom_a_t").putString("userid2", AccountManager.getInstance().getUserId());
			tracer.put("kid", 2);
			BaseTracer liveTracer = tracer.putString("liveid2", videoData.vid);
			liveTracer.put("level", 0);
			BaseTracer moneyTracer = liveTracer.putLong("money", diamondNum);
			moneyTracer.put("fans", fansNum);
			moneyTracer.put("audience", 0);
			moneyTracer.report();
		}
	}
	/**
	 * Notified from dismiss and again from onDestroy, so one close can invoke it twice.
	 */
	public interface OnDismissListener {
		void onDismiss();
	}
}
