/*
 * Shows the sharing panel in the invite flow, built on DirectShareUIFragment, with a line that
 * shows how many shares remain. It overrides the base class with a fixed share type, scene and
 * layout id, and returns the video passed in. onCreate builds the ShareMgr from getLayoutId, so
 * isLive must already be set through newInstance. The view is inflated once and reused, and
 * onViewCreated passes it to initShareViewsWithLimit. notifyShareChanged toggles a loading
 * overlay, and onResume hides it.
 */
package com.torrovex.cmvideo.chat.vcall.sevencontrol.ui;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cm.common.runtime.ApplicationDelegate;
import com.cmcm.cmlive.activity.VideoDataInfo;
import com.cmcm.cmlive.activity.fragment.DirectShareUIFragment;
import com.cmcm.live.utils.ShareMgr;
import com.cmcm.livesdk.R;

public class VcallInviteSocialFra extends DirectShareUIFragment {
	private VideoDataInfo videoInfo6;
	private View loadingView;
	private TextView shareCountText;
	private int shareCount;
	private boolean isLive;

	/**
	 * Fields are assigned directly, so they are only set on instances made here.
	 */
	public static VcallInviteSocialFra newInstance(VideoDataInfo videoDataInfo, int shareCount, boolean isLive) {
		VcallInviteSocialFra shareUIFragment = new VcallInviteSocialFra();
		shareUIFragment.videoInfo6 = videoDataInfo;
		shareUIFragment.isLive = isLive;
		shareUIFragment.shareCount = shareCount;
		return shareUIFragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// getLayoutId reads isLive, which newInstance has already set.
		shareMgr = new ShareMgr(this, getLayoutId());
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		if (rootView == null) {
			// Inflated with no parent and kept, so later onCreateView calls return the same view.
			rootView = View.inflate(getActivity(), R.layout.fra_vcall_invite_social, null);
			// Consume clicks so they do not pass through to the views behind
			rootView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

				}
			});

			loadingView = rootView.findViewById(R.id.layout_loading);

			shareCountText = (TextView) rootView.findViewById(R.id.txt_num);
			// shareCount is formatted into the string as text.
			shareCountText.setText(ApplicationDelegate.getContext().getString(R.string.share_times, "" + shareCount));
		}
		return rootView;
	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle bundle) {
		super.onViewCreated(view, bundle);
		initShareViewsWithLimit(this.rootView);
	}

	@Override
	public final int getShareType() {
		return 31;
	}

	@Override
	public final int getShareScene() {
		return 5;
	}

	@Override
	public final VideoDataInfo getVideoInfo2() {
		return this.videoInfo6;
	}

	@Override
	public final void notifyShareChanged(boolean show) {
		// Skips the update when called before the view, and with it loadingView, exists.
		if (this.loadingView != null) {
			this.loadingView.setVisibility(show ? View.VISIBLE : View.GONE);
		}

	}

	@Override
	public final int getLayoutId() {
		// Chooses between two layout ids according to isLive.
		return this.isLive ? 517 : 513;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Clears any loading overlay left showing from before the pause.
		this.notifyShareChanged(false);
	}

	@Override
	public final void shareToChannel(int channel) {
	}
}
