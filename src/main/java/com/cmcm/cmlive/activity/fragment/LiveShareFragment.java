/*
 * Shows a panel of share channels in a four-column grid for a live video and hands the chosen
 * channel to the inherited share logic. onCreate registers the fragment in the host activity's
 * callback list and as an account status listener, and creates the ShareMgr; onDestroy undoes all
 * three. bindVideoInfo stores the video, sets the share mode and rebuilds the channel list. Once
 * the views exist, it shows at most eight channels behind a more icon that expands to the full
 * list. onResume hides the loading dialog and reports the share outcome, and account status code 2
 * refreshes the bound video.
 */
package com.cmcm.cmlive.activity.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cm.common.runtime.ApplicationDelegate;
import com.cmcm.cmlive.activity.UpLiveEventBaseActivity;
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

import java.util.LinkedList;

public class LiveShareFragment extends DirectShareUIFragment implements UpLiveEventBaseActivity
        .IUpLiveEventCallback, AccountManager.StatusChangeListener {

    /**
     * Layout id override: 0 makes getLayoutId fall back to 517, and any other value is used as is.
     * It must be set before onCreate to affect the ShareMgr created there.
     */
    public int shareSource2;

    /** 传递进来的videoInfo */
    private VideoDataInfo videoInfo2;

    @Override
    public final VideoDataInfo getVideoInfo2() {
        return this.videoInfo2;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The cast requires the host to be an UpLiveEventBaseActivity, otherwise it throws
        // ClassCastException. The contains check keeps a recreated fragment from being added
        // twice.
        UpLiveEventBaseActivity activity = (UpLiveEventBaseActivity) getActivity();
        if (!activity.callbacks.contains(this)) {
            activity.callbacks.add(this);
        }
        AccountManager.getInstance().addStatusListener(this);
        // bindVideoInfo may already have created the ShareMgr. Both branches of the ternary yield
        // the same value as getLayoutId.
        if (shareMgr == null) {
            shareMgr = new ShareMgr(this, shareSource2 == 0 ? getLayoutId() : shareSource2);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (shareMgr != null) {
            shareMgr.onActivityResult(requestCode, resultCode, data);
        }
    }

    View rootView;
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable
    Bundle savedInstanceState) {
        // The root view is inflated once without a parent and reused on later onCreateView calls,
        // so the fields found in onViewCreated keep pointing at the same views.
        if (rootView == null) {
            rootView = View.inflate(getActivity(), R.layout.fragment_watch_share, null);
        }

        return rootView;
    }

    View moreIcon;

    private TextView titleText;
    private TextView shareNumText;
    private RecyclerView recyclerView;

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Lookups use rootView, which is the view returned from onCreateView and therefore the
        // same object as view.
        titleText = (TextView) rootView.findViewById(R.id.tv_watch_share_title);
        shareNumText = (TextView) rootView.findViewById(R.id.tv_share_num);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recycler_view);
        moreIcon = rootView.findViewById(R.id.more_icon);

        shareAdapter = new ShareAdapter(getActivity());
        // Four columns per row, matching the division by 4 in shareToInstagram.
        GridLayoutManager manager = new GridLayoutManager(getActivity(), 4);
        recyclerView.setLayoutManager(manager);
        recyclerView.setAdapter(shareAdapter);

        // A tapped channel is stored in shareTo, and then the inherited onClick is invoked with
        // the root view.
        shareAdapter.clickListener = new ShareClickListener() {
            @Override
            public void onShareClick(int sourceType) {
                shareTo = sourceType;
                onClick(rootView);
            }
        };

        // Expanding shows the full list, hides the icon in this view, and regrows the grid height
        // to fit the extra rows.
        moreIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                moreIcon.setVisibility(View.GONE);
                shareAdapter.setShareItems(shareResList);
                shareToInstagram();
            }
        });

        // Uses the configured share text when present, otherwise the bundled string resource.
        String content = CMSShareConfig.getShareConfig(1);
        titleText.setText(TextUtils.isEmpty(content) ? ApplicationDelegate.getContext().getString(R.string.share_dialog_content) : content);
    }


    ShareAdapter shareAdapter;

    @Override
    public void onResume() {
        super.onResume();
        // Returning to the fragment hides any loading dialog, then reports the outcome unless
        // shareTo is 100, 101 or 113. sharing is cleared afterwards, so a later resume passes
        // false unless it is set again.
        notifyShareChanged(false);
        if (shareTo != 100
                && shareTo != 101 && shareTo != 113) {
            reportShareSuccess(sharing);
        }
        sharing = false;

    }

    @Override
    public void onDestroy() {
        // The ShareMgr is released and then handleBack is called on it. The account listener and
        // the activity callback registration from onCreate are removed as well.
        if (shareMgr != null) {
            shareMgr.release();
            shareMgr.handleBack();
        }
        AccountManager.getInstance().removeStatusListener(this);
        super.onDestroy();
        UpLiveEventBaseActivity activity = (UpLiveEventBaseActivity) getActivity();
        if (activity.callbacks.contains(this)) {
            activity.callbacks.remove(this);
        }
    }

    @Override
    public final void onEventUpdated() {
        // An event update forwards the literal "onDestory" JS call to the ShareMgr when one
        // exists.
        if (shareMgr != null) {
            shareMgr.dispatchJsCall("onDestory");
        }
    }

    @Override
    public final void onVideoDataUpdated(VideoDataInfo videoDataInfo) {
        // The host's data update replaces whatever bindVideoInfo stored, so the last writer wins.
        this.videoInfo2 = videoDataInfo;
    }

    public final void bindVideoInfo(VideoDataInfo videoInfo, int sourceType) {
        this.videoInfo2 = videoInfo;

        // bindVideoInfo can run before onCreate, so the ShareMgr may need to be created here too.
        if (shareMgr == null) {
            shareMgr = new ShareMgr(this, getLayoutId());
        }
        shareMgr.shareMode = sourceType;
        refreshShareResList();

        // If the activity is gone, or the views or adapter from onViewCreated are missing, only
        // the list and share mode are updated and the grid is left unchanged.
        if (isActivityAlive() && moreIcon != null && shareAdapter != null) {
            // With more than eight channels, only the first eight slots are shown and null entries
            // are dropped, so fewer than eight may appear. For example, 11 channels show 8 plus
            // the more icon, which expands to all 11.
            if (shareResList.size() > 8) {
                moreIcon.setVisibility(View.VISIBLE);
                LinkedList<ShareResUtil.ShareResData> linkedList = new LinkedList<>();
                for (int k = 0; k < 8; k++) {
                    ShareResUtil.ShareResData resData = shareResList.get(k);
                    if (resData != null) {
                        linkedList.add(resData);
                    }
                }
                if (shareAdapter != null) {
                    shareAdapter.setShareItems(linkedList);
                }
            } else {
                moreIcon.setVisibility(View.GONE);
                if (shareAdapter != null) {
                    shareAdapter.setShareItems(shareResList);
                }
            }

            shareToInstagram();
        }
    }

    // Sizes the grid to four items per row.
    final void shareToInstagram() {
        // The row count is ceiling(total / 4): 9 items give 9 / 4 + 1 = 3 rows, so the height is 3
        // × 76 dp. 8 items give 2 rows, and an empty list gives height 0.
        int total = shareAdapter.shareItems.size();
        int line = (total % 4 == 0) ? total / 4 : total / 4 + 1;
        if (recyclerView != null) {
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout
                    .LayoutParams.MATCH_PARENT, DimenUtils.dpToPx(76.0F) * line);
            recyclerView.setLayoutParams(params);
        }
    }

    public final void setShareNum(int shareNum) {
        // Ignored until the view has been created.
        if (shareNumText != null) {
            shareNumText.setText(String.valueOf(shareNum));
        }
    }

    @Override
    public final void shareToChannel(int shareType) {
        if (videoInfo2 == null) {
            return;
        }
    }

    @Override
    public final int getLayoutId() {
        return shareSource2 == 0 ? 517 : shareSource2;
    }

    /**
     * Showing makes the root visible before the animation starts so it can be seen; hiding sets
     * GONE only in onAnimationEnd so the hide animation can play. show is a boxed Boolean, so a
     * null value throws on unboxing.
     */
    public final void animateVisibility(Boolean show) {
        Animation startAnimation;
        if (show) {
            rootView.setVisibility(View.VISIBLE);
            rootView.requestFocus();

            startAnimation = AnimationUtils.loadAnimation(ApplicationDelegate.getContext(), R.anim.chat_giftbar_show);
            startAnimation.setAnimationListener(new Animation.AnimationListener() {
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
            startAnimation = AnimationUtils.loadAnimation(ApplicationDelegate.getContext(),
                    R.anim.chat_giftbar_hide);
            startAnimation.setAnimationListener(new Animation.AnimationListener() {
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

        rootView.startAnimation(startAnimation);
    }

    private LoadingDlgManager mLoadingDlgManager;

    @Override
    public final void notifyShareChanged(boolean sync) {
        // The dialog manager is created on first use. true shows the loading text unless it is
        // already showing, and false hides it.
        if (mLoadingDlgManager == null) {
            mLoadingDlgManager = new LoadingDlgManager(getActivity());
        }
        if (sync) {
            if (mLoadingDlgManager != null && !mLoadingDlgManager.isLoading) {
                mLoadingDlgManager.showStringRes(R.string.photostrim_tag_str_loading);
            }
        } else {
            mLoadingDlgManager.hide();
        }
    }

    @Override
    public final void onStatusChanged(int errorCode) {
        if (errorCode == 2 && videoInfo2 != null) {
            // Error code 2 triggers a capture-access update for the current user, followed by a
            // refresh. It is skipped when videoInfo2 has not been bound yet.
            videoInfo2.infoProxy.access_videocapture(AccountManager.getInstance().getCurrentAccount().userId, 2);
            videoInfo2.refreshFromProxy();
        }

    }

    /**
     * Both getters return inherited fields unchanged.
     */
    @Override
    public final int getShareType() {
        return sourceType;
    }

    @Override
    public final int getShareScene() {
        return shareSource;
    }
}
