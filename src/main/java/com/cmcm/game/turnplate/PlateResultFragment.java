/*
 * Shows the outcome of a turnplate spin as a full-width dialog. onViewCreated picks single-spin or
 * ten-spin texts from resultBo.type, then either merges several won gifts into a grid or shows one
 * gift with an optional spinning background. The next button hands resultBo.type back through
 * IDialogCallBack so the host can spin again, while the close button only dismisses. When the
 * result carries a share link, a PlateShareFragment is nested in the dialog and toggles the
 * loading view through its callback. onDestroy empties the adapter list and ends the background
 * rotation.
 */
package com.cmcm.game.turnplate;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.cm.common.runtime.ApplicationDelegate;
import com.cmcm.cmlive.activity.VideoDataInfo;
import com.cmcm.game.turnplate.data.BitWheelInfo;
import com.cmcm.game.turnplate.data.TurnplateResultBo;
import com.cmcm.live.utils.DimenUtils;
import com.cmcm.livesdk.R;
import com.cmcm.view.LowMemImageView;
import com.cmcm.view.RTLDialogFragment;
import com.cmcm.view.ServerImageView;
import com.torrovex.cmvideo.chat.util.LiveCommonReport;

public class PlateResultFragment extends RTLDialogFragment {
	private RecyclerView recyclerView;
	private View closeButton, oneLayout;
	private TextView nextButton, titleText, oneText;
	private LowMemImageView oneImage;
	private ServerImageView bgOneImage;

	private TurnplateResultAdapter adapter;
	IDialogCallBack callBack;
	TurnplateResultBo resultBo;
	private Context context;

	private View rootView;
	/**
	 * Holds the rotation started by startRotation so onDestroy can end it; otherwise the rotation
	 * repeats forever.
	 */
	private ObjectAnimator animator;
	private PlateShareFragment shareFragment;
	View loadingView;
	VideoDataInfo videoInfo;

	/**
	 * Everything is stored in plain fields, not in the arguments bundle, so onViewCreated depends
	 * on resultBo, videoInfo and callBack having been set here.
	 */
	public static PlateResultFragment newInstance(Context context, VideoDataInfo videoInfo,TurnplateResultBo result,
												  IDialogCallBack callBack){
		PlateResultFragment fragment = new PlateResultFragment();
		fragment.context  = context;
		fragment.videoInfo = videoInfo;
		fragment.resultBo = result;
		fragment.callBack = callBack;
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setStyle(STYLE_NO_TITLE, R.style.recordShareDialog);
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.dialog_result_turnplate,container);
		// The dialog window is made screen-wide and full-height with zero decor padding, so the
		// layout is not inset by the default dialog frame.
		Window window = getDialog().getWindow();
		window.setBackgroundDrawableResource(R.color.progress_view_bg_color);
		window.getDecorView().setPaddingRelative(0, 0, 0, 0);
		WindowManager.LayoutParams attr = window.getAttributes();
		attr.gravity = Gravity.CENTER;
		attr.width = DimenUtils.getScreenWidth();
		attr.height = WindowManager.LayoutParams.MATCH_PARENT;
		window.setAttributes(attr);
		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		rootView = view;
		recyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerview_gift);
		closeButton = rootView.findViewById(R.id.img_close);
		nextButton = (TextView) rootView.findViewById(R.id.txt_next);
		titleText = (TextView) rootView.findViewById(R.id.txt_result_plate);
		// Type 1 means a single spin; any other value gets the ten-spin button text and title.
		if(resultBo.type == 1){
			nextButton.setText(ApplicationDelegate.getContext().getString(R.string.time_more_1));
			titleText.setText(R.string.title_result_turnplate_1);
		}else{
			nextButton.setText(ApplicationDelegate.getContext().getString(R.string.time_more_10));
			titleText.setText(R.string.title_result_turnplate_10);
		}

		oneLayout = rootView.findViewById(R.id.layout_one);
		oneText = (TextView) rootView.findViewById(R.id.txt_one);
		oneImage = (LowMemImageView) rootView.findViewById(R.id.img_one);
		bgOneImage = (ServerImageView) rootView.findViewById(R.id.bg_one);

		closeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();

				// Closing reports action 4, the next button reports 2 for a single spin and 3
				// otherwise, and opening the view reports 0.
				LiveCommonReport.reportSingleClick(25,1,videoInfo.vid,4);
			}
		});
		nextButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The callback runs before dismiss and receives resultBo.type as the spin count;
				// the host callback in this package turns 1 into play mode 3 and anything else
				// into mode 4.
				callBack.onDialogResult(resultBo.type);
				LiveCommonReport.reportSingleClick(25,1,videoInfo.vid,(resultBo.type == 1)?2:3);
				dismiss();
			}
		});
		// Only more than one entry uses the grid; otherwise the single-gift layout reads index 0,
		// so the list must hold at least one entry.
		int size = resultBo.gifts.size();
		if(size > 1){
			recyclerView.setVisibility(View.VISIBLE);
			oneLayout.setVisibility(View.GONE);
			adapter = new TurnplateResultAdapter(context);
			recyclerView.setAdapter(adapter);
			// merge equal gifts: coin entries add up their amounts, others count occurrences; "-3" entries are skipped
			for (int i = 0; i < resultBo.gifts.size(); i++) {
				BitWheelInfo info = resultBo.gifts.get(i);
				if (!info.giftId.equals("-3")) {
					TurnplateResultAdapter.GiftItem item = new TurnplateResultAdapter.GiftItem(info);
					// Merging depends on GiftItem equality, which decides which entries count as
					// the same gift. Example: three equal non-coin entries give one item whose
					// count is raised twice from its starting count, while two coin entries give
					// one item whose count is the sum of both counts.
					if (adapter.gifts.contains(item)) {
						int index = adapter.gifts.indexOf(item);
						if (adapter.gifts.get(index).giftId.equals("-2")) {
							adapter.gifts.get(index).count = adapter.gifts.get(index).count + item.count;
						} else {
							adapter.gifts.get(index).count++;
						}
					} else {
						adapter.gifts.add(item);
					}
				}
			}
			int span = 3;
			// The column count is the item count, kept between 1 and 3, so one or two merged gifts
			// do not leave empty columns.
			recyclerView.setLayoutManager(new GridLayoutManager(context,
					Math.max(1, adapter.getItemCount()<span?adapter.getItemCount():span)));
			adapter.notifyDataSetChanged();

		}else{
			// Coin (-2) and -1 entries use bundled drawables; any other gift loads its imageUrl
			// through displayImage together with a bundled gift drawable.
			BitWheelInfo info = resultBo.gifts.get(0);
			recyclerView.setVisibility(View.GONE);
			if (info.giftId.equals("-2")) {
				oneImage.setImageResource(R.drawable.com_coin);
			} else if (info.giftId.equals("-1")){
				oneImage.setImageResource(R.drawable.icon_danmaku_orange);
			} else {
				oneImage.displayImage(info.imageUrl, R.drawable.pkgame_chatbutton_gift);
			}
			oneText.setText(info.name);

			// The top-prize check comes first, so a top prize that is also type 3 gets the
			// top-prize background; both backgrounds spin through startRotation, and any other
			// gift hides the background.
			if(info.isTopPrize()){
				bgOneImage.setVisibility(View.VISIBLE);
				bgOneImage.loadImageTag("bg_turnplate_gift_most.webp");
				startRotation(bgOneImage);
			}else if(info.type == 3){
				bgOneImage.setVisibility(View.VISIBLE);
				bgOneImage.loadImageTag("bg_turnplate_gift_rare.webp");
				startRotation(bgOneImage);
			}else{
				bgOneImage.setVisibility(View.GONE);
			}
		}

		// Looked up before the share fragment is added, so its show callback normally finds the
		// loading view; the null check guards calls that arrive without it.
		loadingView = rootView.findViewById(R.id.layout_loading);

		// The share panel is added only when a share URL exists; commitAllowingStateLoss lets the
		// transaction run even after the state was saved, at the cost of it not being restored.
		if(!TextUtils.isEmpty(resultBo.shareUrl)){
			shareFragment = PlateShareFragment.newInstance(videoInfo, resultBo, new PlateShareFragment.OnShowCallBack() {

				@Override
				public final void onShowChanged(boolean show) {
					if(null != loadingView) {
						loadingView.setVisibility(show ? View.VISIBLE : View.GONE);
					}
				}
			});
			getChildFragmentManager().beginTransaction().add(R.id.container_share, shareFragment, "share").commitAllowingStateLoss();
		}

		LiveCommonReport.reportSingleClick(25,0,videoInfo.vid,0);

	}

	/**
	 * Rotates from the current angle to one full turn further in 1000 ms and restarts forever, so
	 * the background keeps spinning until onDestroy ends it.
	 */
	private void startRotation(View view) {
		animator = ObjectAnimator.ofFloat(view, "rotation",
				view.getRotation(), view.getRotation() + 360);
		animator.setDuration(1000);
		animator.setRepeatCount(ObjectAnimator.INFINITE);
		animator.setRepeatMode(ObjectAnimator.RESTART);
		animator.start();
	}

	@Override
	public void onDestroy() {
		// The adapter list is emptied and the grid notified, and the endless animator is ended and
		// dropped, all before the superclass teardown.
		if(null != adapter) {
			adapter.gifts.clear();
			adapter.notifyDataSetChanged();
		}
		if (null != animator) {
			animator.end();
			animator = null;
		}
		super.onDestroy();
	}

	/**
	 * Implemented by the host to start another spin; times is the resultBo.type passed from the
	 * next button.
	 */
	public interface IDialogCallBack{
		void onDialogResult(int times);
	}
}
