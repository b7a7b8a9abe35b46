/*
 * A share panel fragment that shows a grid of share targets for a bound video and forwards share
 * events to a registered callback. Callers normally set a scene and callback, then call bindVideo
 * or bindVideoAndRefresh. That creates a ShareMgr once, refreshes the inherited share resource
 * list and fills the grid. bindVideo needs onViewCreated to have run first, because refreshing the
 * grid touches moreIcon and titleView. On resume the loading dialog is hidden and a share success
 * may be reported, then the inherited sharing flag is cleared.
 */
package com.cmcm.cmlive.activity.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cm.common.runtime.ApplicationDelegate;
import com.cm.util.PostALGDataUtil;
import com.cmcm.cmlive.activity.VideoDataInfo;
import com.cmcm.live.utils.DimenUtils;
import com.cmcm.live.utils.ShareMgr;
import com.cmcm.live.utils.ShareResUtil;
import com.cmcm.livesdk.R;
import com.cmcm.user.account.AccountManager;
import com.cmcm.user.login.view.util.LoadingDlgManager;
import com.cmcm.user.share.CMSShareConfig;
import com.cmcm.user.share.ShareAdapter;
import com.cmcm.user.share.ShareClickListener;
import com.cmcm.util.TriviaReportUtil;

import java.util.LinkedList;

public class WatchShareFragment extends DirectShareUIFragment {
    private TextView shareCountView;
    protected TextView titleView;
    protected View rootView;
    View moreIcon;

    protected OnShareCallback callback;
    /**
     * Zero means no explicit scene; a nonzero value overrides getLayoutId and the scene given to
     * ShareMgr.
     */
    protected int sceneCode;

    ShareAdapter shareAdapter;
    private RecyclerView recyclerView;
    /**
     * Set by the last refreshShareList: true gives 8 columns, false gives 4.
     */
    private boolean gridMode;
    protected LoadingDlgManager loadingDialog;
    /**
     * The bound video; null until bindVideo or bindVideoAndRefresh runs.
     */
    protected VideoDataInfo videoInfo3;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // lazy init
        if (rootView == null) {
            // Inflated once and reused, so a recreated view returns the same instance that
            // onViewCreated looks up children in.
            rootView = View.inflate(getActivity(), R.layout.fragment_watch_share, null);
        }
        return rootView;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Passes activity results on so ShareMgr can complete shares it started from this
        // fragment.
        if (shareMgr != null) shareMgr.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        titleView = (TextView) rootView.findViewById(R.id.tv_watch_share_title);
        shareCountView = (TextView) rootView.findViewById(R.id.tv_share_num);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recycler_view);
        moreIcon = rootView.findViewById(R.id.more_icon);
        shareAdapter = new ShareAdapter(getActivity());
        // A tapped grid item stores its position in shareTo, then reuses the fragment's onClick
        // path with rootView.
        shareAdapter.clickListener = new ShareClickListener() {
            @Override
            public void onShareClick(int position) {
                shareTo = position;
                onClick(rootView);
            }
        };
        moreIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Expanding hides the icon and swaps the truncated list for the full one;
                // updateGridLayout then recomputes the row count.
                moreIcon.setVisibility(View.GONE);
                shareAdapter.setShareItems(shareResList);
                updateGridLayout();
            }
        });

        String shareConfig = CMSShareConfig.getShareConfig(1);
        // TextUtils.isEmpty treats both null and "" as empty, so either falls back to the string
        // resource.
        titleView.setText(TextUtils.isEmpty(shareConfig) ? ApplicationDelegate.getContext().getString(R.string.share_dialog_content) : shareConfig);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Hides any loading dialog left from a share started before leaving the screen.
        notifyShareChanged(false);
        // these share targets are not reported as a success here
        if (shareTo != 100
                && shareTo != 101
                && shareTo != 113) {
            // Reports only when a video is bound and it is not flagged as an ad, passing whether a
            // share was in progress.
            if (videoInfo3 != null && !videoInfo3.hasFlagAd)
                reportShareSuccess(sharing);
        }
        // Cleared so a later resume does not report the same share again.
        sharing = false;
    }

    @Override
    public final VideoDataInfo getVideoInfo2() {
        return videoInfo3;
    }

    @Override
    public final int getLayoutId() {
        // an explicitly set scene takes precedence
        if (sceneCode != 0) return sceneCode;
        // Without a scene, the ad flag wins, then idle status; otherwise owner versus viewer
        // decides. For example, a non-ad, non-idle video whose userId equals the logged-in account
        // gives 514, and any other user gives 518.
        if (videoInfo3.hasFlagAd) return 525;
        if (videoInfo3.isStatusIdle()) return 513;
        return TextUtils.equals(videoInfo3.userId, AccountManager.getInstance().getUserId()) ? 514 : 518;
    }

    @Override
    public final void shareToChannel(int channel) {
        if (videoInfo3 == null) return;
        int shareChannel = ShareMgr.toShareChannel(channel);
        // The channel is converted to ShareMgr's channel value before it is posted with the
        // video's text.
        new PostALGDataUtil().postShare(videoInfo3.cTextDefault, shareChannel);
        if (callback != null) callback.onShared();
        if (sceneCode == 532) {
            TriviaReportUtil.reportTriviaShare(1, videoInfo3 == null ? "" : videoInfo3.userId, videoInfo3 == null ? "" : videoInfo3.vid, channel);
        }
    }

    public final void bindVideo(VideoDataInfo video, int type) {
        videoInfo3 = video;
        // Only the first bind creates ShareMgr, so a scene set after that bind does not reach
        // ShareMgr.
        if (shareMgr == null)
            shareMgr = new ShareMgr(this,
                    sceneCode == 0 ? getLayoutId() : sceneCode);
        shareMgr.shareMode = type;
        refreshShareResList();
        refreshShareList(false);
    }

    /**
     * Same as bindVideo except that the caller picks the grid mode; bindVideo always uses the
     * 4-column mode.
     */
    public final void bindVideoAndRefresh(boolean b,VideoDataInfo video, int type) {
        videoInfo3 = video;
        if (shareMgr == null)
            shareMgr = new ShareMgr(this,
                    sceneCode == 0 ? getLayoutId() : sceneCode);
        shareMgr.shareMode = type;
        refreshShareResList();
        refreshShareList(b);
    }

    /**
     * @param exe true for 8 items per row and a centered title, false for 4 items per row
     */

    private void refreshShareList(boolean exe) {
        // When the activity is gone, nothing changes, including gridMode.
        if (!isActivityAlive()) return;
        gridMode = exe;
        // For example, 11 resources show the first 8 plus the more icon; null entries among those
        // 8 are skipped, so fewer than 8 can appear.
        if (shareResList.size() > 8) {
            // more than 8 items: show the first 8 and the more icon
            moreIcon.setVisibility(View.VISIBLE);
            LinkedList<ShareResUtil.ShareResData> shareItems = new LinkedList<>();

            for (int i = 0; i < 8; i++) {
                ShareResUtil.ShareResData res = shareResList.get(i);
                if (res != null) shareItems.add(res);
            }
            if (shareAdapter != null) shareAdapter.setShareItems(shareItems);
        } else {
            moreIcon.setVisibility(View.GONE);
            if (shareAdapter != null) shareAdapter.setShareItems(shareResList);
        }
        // The wide 8-column mode centers the title; the 4-column mode only centers it vertically.
        if (exe) titleView.setGravity(Gravity.CENTER);
        else titleView.setGravity(Gravity.CENTER_VERTICAL);
        updateGridLayout();
    }

    final void updateGridLayout() {
        final int sitems_per_line = gridMode ? 8 : 4;
        int size = shareAdapter.shareItems.size();
        // Ceiling division, for example 11 items at 4 per line gives 2 + 1 = 3 lines, and 8 items
        // at 8 per line gives 1.
        int lines = (size / sitems_per_line) + (size % sitems_per_line == 0 ? 0 : 1);
        if (recyclerView != null && shareAdapter != null) {
            // A new GridLayoutManager is set on each call so the column count follows gridMode.
            recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), sitems_per_line));
            recyclerView.setAdapter(shareAdapter);
            LinearLayout.LayoutParams layoutParams = new
                    LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, lines * DimenUtils.dpToPx(76f));
            recyclerView.setLayoutParams(layoutParams);
        }
    }

    public final void setShareCount(int c) {
        if (shareCountView != null) shareCountView.setText(String.valueOf(c));
    }

    public final void shareToInstagram() {
        // Only the title text changes; the grid is left as it is.
        if (titleView != null)  titleView.setText(getString(R.string.short_video_share));
    }

    // Share Bar
    public final void animateBar(Boolean opt) {
        Animation animation;
        // Showing makes the bar visible and focused before the slide-in animation. Hiding sets
        // GONE only when the animation ends, so the bar stays visible while it animates out.
        if (opt) {
            rootView.setVisibility(View.VISIBLE);
            rootView.requestFocus();
            animation = AnimationUtils.loadAnimation(ApplicationDelegate.getContext(), R.anim.chat_giftbar_show);
            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    rootView.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
        } else {
            animation = AnimationUtils.loadAnimation(ApplicationDelegate.getContext(), R.anim.chat_giftbar_hide);
            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    rootView.setVisibility(View.GONE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
        }
        rootView.startAnimation(animation);
    }

    public final boolean isBarVisible() {
        return rootView.getVisibility() == View.VISIBLE;
    }


    @Override
    public final void notifyShareChanged(boolean show) {
        // Created lazily; the first call usually comes from onResume with false.
        if (loadingDialog == null) {
            loadingDialog = new LoadingDlgManager(getActivity());
        }
        if (show) {
            // Skipped while a dialog is already loading, so two are never stacked.
            if (!loadingDialog.isLoading) {
                loadingDialog.showStringRes(R.string.photostrim_tag_str_loading);
            }
        } else {
            loadingDialog.hide();
        }
    }

    @Override
    public void onDestroy() {
        if (shareMgr != null) {
            // ShareMgr is released and its back handling runs before the fragment's own teardown.
            shareMgr.release();
            shareMgr.handleBack();
        }
        super.onDestroy();
    }

    @Override
    public final void onWatermarkProgress(int p) {
        // Watermark progress, watermark errors and panel open state are mapped to onSharedTo,
        // onShareCancelled and onPanelToggled, and only when a callback is set.
        if (callback != null) callback.onSharedTo(p);
    }

    @Override
    public final void onWatermarkError() {
        if (callback != null) callback.onShareCancelled();
    }

    @Override
    public final void onSharingChanged(boolean open) {
        if (callback != null) callback.onPanelToggled(open);
    }

    public final void dismissShare()  {
        // Releases only the watermark manager; the bar's visibility is unchanged.
        if (watermarkManager != null)
            watermarkManager.release();
    }

    public final void setShareCallback(OnShareCallback c) {
        callback = c;
    }

    /**
     * Read by getLayoutId on every call, but it reaches ShareMgr only if set before the first
     * bind.
     */
    public final void setShareScene(int s) {
        sceneCode = s;
    }


    @Override
    public final int getShareType() {
        return sourceType;
    }

    @Override
    public final int getShareScene() {
        return shareSource;
    }

    /**
     * Receiver for share outcomes; each method is invoked only when a callback has been
     * registered.
     */
    public interface OnShareCallback {
        void onShared();
        void onSharedTo(int type);
        void onPanelToggled(boolean open);
        void onShareCancelled();
    }
}
