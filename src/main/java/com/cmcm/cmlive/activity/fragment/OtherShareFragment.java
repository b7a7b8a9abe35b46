/*
 * Share sheet fragment that lists share targets in a four-column grid, with a load-more button
 * that reveals all entries. The root view is inflated once and cached; onViewCreated reads the
 * share_url and share_capture arguments into a new VideoDataInfo, creates a ShareMgr and wires the
 * adapter so that a tapped item stores its index in shareTo and calls onClick with the cached
 * view. A loading dialog manager is created on first use and hidden on each resume, while
 * onActivityResult and onDestroy forward to shareMgr.
 */
package com.cmcm.cmlive.activity.fragment;

import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.cm.common.runtime.ApplicationDelegate;
import com.cmcm.cmlive.activity.VideoDataInfo;
import com.cmcm.cmlive.activity.adapter.OtherShareAdapter;
import com.cmcm.live.utils.ShareMgr;
import com.cmcm.live.utils.ShareResUtil;
import com.cmcm.livesdk.R;
import com.cmcm.user.login.view.util.LoadingDlgManager;
import com.cmcm.user.share.CMSShareConfig;
import com.cmcm.user.share.ShareClickListener;

import java.util.LinkedList;

public class OtherShareFragment extends DirectShareUIFragment{
    private static final String SHARE_URL = "share_url";
    private static final String SHARE_CAPTURE = "share_capture";
    private RecyclerView shareListView;
    private OtherShareAdapter shareAdapter;
    private VideoDataInfo videoDataInfo;
    /**
     * Set once load-more has been tapped, so repeat taps do nothing; reset in onViewCreated when
     * the view is set up again.
     */
    private boolean hasLoadedMore = false;
    private ImageView loadMoreButton;
    protected LoadingDlgManager loadingDialogManager;
    private TextView titleText;
    /**
     * Kept across view recreation, so onViewCreated can run more than once on the same view tree.
     */
    private View cachedView;
    /**
     * Remembered so a repeated onViewCreated can remove the old decoration before adding a new
     * one; without this the offsets would stack.
     */
    private GridSpacingDecoration spacingDecoration;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if (cachedView == null) {
            cachedView = View.inflate(getActivity(), R.layout.dialog_share_other, null);
        }
        return cachedView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        titleText = (TextView) view.findViewById(R.id.share_title_tv);
        shareListView = (RecyclerView) view.findViewById(R.id.share_other_list);
        loadMoreButton = (ImageView) view.findViewById(R.id.share_other_load);
        shareListView.setLayoutManager(new GridLayoutManager(getContext(), 4));
        loadMoreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Switches the adapter to show every entry, refreshes it and hides the button for
                // good.
                if (!hasLoadedMore) {
                    hasLoadedMore = true;
                    shareAdapter.showAll = true;
                    shareAdapter.notifyDataSetChanged();
                    loadMoreButton.setVisibility(View.GONE);
                }
            }
        });

        // 544 matches getLayoutId; shareMode is reset to 0 for every new ShareMgr.
        shareMgr = new ShareMgr(this, 544);
        shareMgr.shareMode = 0;
        String videoShareUrl = getArguments().getString(SHARE_URL);
        String videoCapture = getArguments().getString(SHARE_CAPTURE);
        // Builds video info from the arguments; each proxy setter gets 2, then refreshFromProxy is
        // called to apply them.
        videoDataInfo = new VideoDataInfo("");
        videoDataInfo.infoProxy.access_shareurl(videoShareUrl, 2);
        videoDataInfo.infoProxy.access_videocapture(videoCapture, 2);
        videoDataInfo.refreshFromProxy();


        // The list has to be refreshed before it is read.
        refreshShareResList();
        LinkedList<ShareResUtil.ShareResData> shareList = getShareResList();
        // Show the "more" button when the list exceeds two rows
        hasLoadedMore = false;
        // Eight entries fill two rows of four, so a ninth makes the button visible; with 8 or
        // fewer, or a null list, the button keeps its layout visibility.
        if (shareList != null && shareList.size() > 8) {
            loadMoreButton.setVisibility(View.VISIBLE);
        }
        shareAdapter = new OtherShareAdapter(shareList);
        if (spacingDecoration != null) {
            shareListView.removeItemDecoration(spacingDecoration);
        }
        spacingDecoration = new GridSpacingDecoration();
        shareListView.addItemDecoration(spacingDecoration);
        shareListView.setNestedScrollingEnabled(false);
        shareListView.setAdapter(shareAdapter);
        shareAdapter.clickListener = new ShareClickListener() {
            @Override
            public void onShareClick(int pos) {
                // Stores the tapped position in the inherited shareTo, then reuses the parent's
                // onClick with the cached root view to start the share.
                shareTo = pos;
                onClick(cachedView);
            }
        };

        // Config key 4 supplies the title; a null or empty value falls back to the string
        // resource.
        String tittle = CMSShareConfig.getShareConfig(4);
        titleText.setText(TextUtils.isEmpty(tittle)?
                ApplicationDelegate.getAppContext().getString(R.string.other_shareboard_title):tittle);
    }



    @Override
    public final void shareToChannel(int channel) {

    }


    @Override
    public void onResume() {
        super.onResume();
        // Hides the loading dialog each time the fragment returns to the foreground.
        notifyShareChanged(false);
    }

    @Override
    public final VideoDataInfo getVideoInfo2() {
        return this.videoDataInfo;
    }

    @Override
    public final void notifyShareChanged(boolean show) {
        // Created on first call; showing is skipped while it already reports isLoading, so
        // repeated true calls show a single dialog.
        if (this.loadingDialogManager == null) {
            this.loadingDialogManager = new LoadingDlgManager(getActivity());
        }
        if (show) {
            if (!this.loadingDialogManager.isLoading) {
                this.loadingDialogManager.showStringRes(R.string.photostrim_tag_str_loading);
            }
        } else {
            this.loadingDialogManager.hide();
        }
    }

    @Override
    public final int getLayoutId() {
        return 544;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (shareMgr != null) {
            shareMgr.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onDestroy() {
        if (shareMgr != null) {
            shareMgr.release();
            shareMgr.handleBack();
        }
        super.onDestroy();
    }

    @Override
    public int getShareType() {
        return 30;
    }

    @Override
    public int getShareScene() {
        return shareSource;
    }

    /**
     * Adds top spacing to every item outside the first row: with four spans, positions 0 to 3 get
     * 0 and position 4 onward gets 20 converted by dpToPx. Only top is set, so the other sides
     * keep the values the RecyclerView passed in.
     */
    final class GridSpacingDecoration extends RecyclerView.ItemDecoration {
        private int spacing = 20;
        private int spanCount= 4;

        public GridSpacingDecoration() {
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            int position = parent.getChildLayoutPosition(view);
            int childCount = parent.getChildCount();

            boolean firstRaw = position < spanCount;
            if (firstRaw) {
                outRect.top = 0;
            } else {
                outRect.top = dpToPx(getContext(), spacing);
            }
        }
    }
}
