/*
 * Provides the share panel nested inside the turnplate result dialog, built on
 * DirectShareUIFragment. The overrides supply the video, a fixed layout id, share type 28 and
 * scene 1, and onCreate creates the ShareMgr with that same id. Panel visibility changes from the
 * base class are forwarded through OnShowCallBack, and onResume always reports the panel hidden.
 * Clicks are throttled by time before the base class handles them, and choosing a channel only
 * reports the click.
 */
package com.cmcm.game.turnplate;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cmcm.cmlive.activity.VideoDataInfo;
import com.cmcm.cmlive.activity.fragment.DirectShareUIFragment;
import com.cmcm.game.turnplate.data.TurnplateResultBo;
import com.cmcm.live.utils.CommonsSDK;
import com.cmcm.live.utils.ShareMgr;
import com.cmcm.livesdk.R;
import com.torrovex.cmvideo.chat.util.LiveCommonReport;

public class PlateShareFragment extends DirectShareUIFragment {
    public VideoDataInfo videoInfo4;
    public TurnplateResultBo resultBo;
    private View itemsView;
    /**
     * Time in milliseconds of the last click passed on to the base class; onClick updates it.
     */
    long lastClickTime;

    OnShowCallBack showCallBack;

    public static PlateShareFragment newInstance(VideoDataInfo videoInfo,
                                                 TurnplateResultBo bo,
                                                 OnShowCallBack showCallBack) {
        PlateShareFragment fragment = new PlateShareFragment();
        fragment.videoInfo4 = videoInfo;
        fragment.showCallBack = showCallBack;
        fragment.resultBo = bo;
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The same 537 value is returned by getLayoutId.
        this.shareMgr = new ShareMgr(this, 537);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // The root view is inflated once and reused if the view is recreated; its empty click
        // listener consumes taps so they do not reach views behind the panel.
        if (this.rootView == null) {
            rootView = View.inflate(getActivity(), R.layout.fragment_plate_share, null);
            this.rootView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                }
            });
        }
        return this.rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        itemsView = rootView.findViewById(R.id.share_items);
        // The share buttons are set up inside the share_items container once the view exists.
        this.initShareViews(this.itemsView);
    }

    @Override
    public final VideoDataInfo getVideoInfo2() {
        return videoInfo4;
    }

    @Override
    public final void shareToChannel(int type) {
        // Only records action 1 for the video; the base method is not called here.
        LiveCommonReport.reportSingleClick(25,1,videoInfo4.vid,1);
    }

    @Override
    public final int getLayoutId() {
        return 537;
    }

    @Override
    public final int getShareType() {
        return 28;
    }

    @Override
    public final void notifyShareChanged(boolean show) {
        // Forwards to the result dialog, which shows or hides its loading view; showCallBack must
        // be set through newInstance.
        showCallBack.onShowChanged(show);
    }

    /* event handlers */
    @Override
    public void onClick(View v) {
        // A click that isRecentTime judges too close to lastClickTime is dropped without updating
        // the time.
        if (CommonsSDK.isRecentTime(this.lastClickTime)) return;
        this.lastClickTime = System.currentTimeMillis();
        super.onClick(v);
    }

    @Override
    public void onResume() {
        super.onResume();
        this.showCallBack.onShowChanged(false);
    }

    @Override
    public final int getShareScene() {
        return 1;
    }

    public interface OnShowCallBack {
        void onShowChanged(boolean show);
    }
}
