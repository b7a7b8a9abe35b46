/*
 * Builds the screen shown when a replay video ends: the anchor's avatar and name, watch, fan, heat
 * and coin counts, three share buttons ordered by the account's country code, and a three-column
 * grid of more replays. It overrides hooks of WatchVideoEndFragment: getLayoutId supplies the
 * layout, initViews finds and wires the views, updateViews binds the end state and requests the
 * replay list, and updateCounts fills in the numbers. The list request's callback holds
 * downloadWrapper and messageHandler, and message 234 sets the adapter's view style from the
 * result code. The adapter is registered under key "67" in initViews and removed in onDestroy.
 * Selecting a replay launches the player with the same downloadWrapper.
 */
package com.cmcm.cmlive.activity.fragment;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.LayoutRes;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.cm.common.http.HttpManager;
import com.cm.common.runtime.ApplicationDelegate;
import com.cm.kinfoc.BaseTracerImpl;
import com.cmcm.GlobalEnv;
import com.cmcm.cmlive.activity.CMVideoPlayerFragment;
import com.cmcm.cmlive.activity.ReplayVideoListMessage;
import com.cmcm.cmlive.activity.VideoDataInfo;
import com.cmcm.cmlive.activity.adapter.AbsRecyclerViewAdapter;
import com.cmcm.cmlive.activity.adapter.WatchReplayEndAdapter;
import com.cmcm.cmlive.activity.decoration.ReplayItemOffsetDecoration;
import com.cmcm.homepage.presenter.HomePageDataMgr;
import com.cmcm.live.utils.ShareMgr;
import com.cmcm.livesdk.R;
import com.cmcm.user.VideoListDownloadWrapper;
import com.cmcm.user.VideoListDownloadWrapperReplayListCallback;
import com.cmcm.user.account.AccountManager;
import com.cmcm.user.share.CMSShareConfig;
import com.cmcm.user.view.RoundImageView;
import com.cmcm.util.UserUtils;

public class WatchReplayEndFragment extends WatchVideoEndFragment {

    private ImageView shareThirdIv;
    private ImageView shareFirstIv;
    private View hotLayout;
    private RoundImageView anchorAvatar;
    private View shareArea;
    private TextView userNameTv;
    private ImageView shareSecondIv;
    private TextView fansNumTv;
    private TextView endDescTv;
    private TextView watchNumTv;
    private TextView hotNumTv;
    private RecyclerView replayList;
    private TextView shareTitleTv;
    private View dividerView;
    private WatchReplayEndAdapter replayAdapter;
    private View closeBtn;
    /**
     * The same wrapper is given to the HTTP callback in updateViews and to the player launched
     * from adapterListener.
     */
    private VideoListDownloadWrapper downloadWrapper = new VideoListDownloadWrapper();

    /**
     * Left empty, so this screen never checks follow state.
     */
    @Override
    protected final void checkFollowState() {
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    @LayoutRes
    protected final int getLayoutId() {
        return R.layout.layout_watch_replay_end;
    }

    @Override
    protected final void initViews() {
        this.endDescTv = (TextView) this.findView(R.id.txt_end_watch_desc);
        this.closeBtn = this.findView(R.id.img_close);
        this.bgImage = (ImageView) this.findView(R.id.video_end_bg);
        this.anchorAvatar = (RoundImageView) this.findView(R.id.anchor_avatar_iv);
        this.userNameTv = (TextView) this.findView(R.id.live_end_user_name_tv);
        this.coinText = (TextView) this.findView(R.id.txt_live_end_watch_coin);
        this.watchNumTv = (TextView) this.findView(R.id.txt_live_end_watch_num);
        this.fansNumTv = (TextView) this.findView(R.id.txt_live_end_fans_num);
        this.hotNumTv = (TextView) this.findView(R.id.txt_live_end_hot_num);
        this.hotLayout = this.findView(R.id.hot_layout);
        this.dividerView = this.findView(R.id.divider_end);
        this.shareArea = this.findView(R.id.share_area);
        this.shareFirstIv = (ImageView) this.findView(R.id.img_share_first);
        this.shareSecondIv = (ImageView) this.findView(R.id.img_share_second);
        this.shareThirdIv = (ImageView) this.findView(R.id.img_share_third);
        this.shareTitleTv = (TextView) this.findView(R.id.share_title_tv);
        this.replayList = (RecyclerView) this.findView(R.id.recycler_view);
        // Three columns. Nested scrolling is turned off and auto-measure on so the grid takes its
        // full height and scrolls with its parent instead of on its own.
        this.replayList.setLayoutManager(new GridLayoutManager(this.getActivity(), 3));
        this.replayList.setNestedScrollingEnabled(false);
        this.replayList.getLayoutManager().setAutoMeasureEnabled(true);
        this.replayList.addItemDecoration(new ReplayItemOffsetDecoration());
        this.replayAdapter = new WatchReplayEndAdapter(this.getActivity());
        // adapterListener is a field initializer, so it is already non-null when initViews runs.
        this.replayAdapter.listener = this.adapterListener;
        this.replayList.setAdapter(this.replayAdapter);
        // Key "67" must match the key in onDestroy, or the adapter stays registered after the
        // fragment is gone.
        VideoListDownloadWrapper.addDataListener("67", this.replayAdapter);
        // Action 0 is MotionEvent.ACTION_DOWN, so the close button reacts on touch-down: it
        // reports "kewl_100002" and finishes the player activity. Returning true for every event
        // consumes the gesture, so no click follows.
        this.closeBtn.setOnTouchListener(new View.OnTouchListener() {
            public final boolean onTouch(View v, MotionEvent event) {
                if (v == null || event == null) {
                    return true;
                }
                if (event.getAction() == 0) {
                    new BaseTracerImpl("kewl_100002").report();
                    if (playerActivity != null) {
                        playerActivity.finish();
                    }
                }
                return true;
            }
        });
        // Root clicks reach the empty onClick, so taps on the background are taken here and do
        // nothing.
        this.rootView.setOnClickListener(this);
        // getCurrentAccount() is dereferenced directly, so a current account must exist when views
        // are built.
        String language = AccountManager.getInstance().getCurrentAccount().countryCode;
        // Each share button keeps its icon resource id as tag to pick the share channel.
        if (GlobalEnv.isUnitedStates(language) || GlobalEnv.isGermany(language) || GlobalEnv.isBrazil(language) || GlobalEnv.isAnglophoneCountry(language)) {
            this.shareFirstIv.setImageResource(R.drawable.ic_sns_fb_connected);
            this.shareFirstIv.setTag(R.drawable.ic_sns_fb_connected);
            this.shareSecondIv.setImageResource(R.drawable.share_twitter_press);
            this.shareSecondIv.setTag(R.drawable.share_twitter_press);
            this.shareThirdIv.setImageResource(R.drawable.ic_sns_instagram_connected);
            this.shareThirdIv.setTag(R.drawable.ic_sns_instagram_connected);
        } else if (GlobalEnv.isJapan(language)) {
            this.shareFirstIv.setImageResource(R.drawable.share_twitter_press);
            this.shareFirstIv.setTag(R.drawable.share_twitter_press);
            this.shareSecondIv.setImageResource(R.drawable.login_icon_big_line);
            this.shareSecondIv.setTag(R.drawable.login_icon_big_line);
            this.shareThirdIv.setImageResource(R.drawable.ic_sns_fb_connected);
            this.shareThirdIv.setTag(R.drawable.ic_sns_fb_connected);
        } else if (GlobalEnv.isTaiwan(language)) {
            this.shareFirstIv.setImageResource(R.drawable.ic_sns_fb_connected);
            this.shareFirstIv.setTag(R.drawable.ic_sns_fb_connected);
            this.shareSecondIv.setImageResource(R.drawable.login_icon_big_line);
            this.shareSecondIv.setTag(R.drawable.login_icon_big_line);
            this.shareThirdIv.setImageResource(R.drawable.share_twitter_press);
            this.shareThirdIv.setTag(R.drawable.share_twitter_press);
        } else if (GlobalEnv.isIndonesia(language) || GlobalEnv.isIndia(language) || GlobalEnv.isVietnam(language)) {
            this.shareFirstIv.setImageResource(R.drawable.ic_sns_fb_connected);
            this.shareFirstIv.setTag(R.drawable.ic_sns_fb_connected);
            this.shareSecondIv.setImageResource(R.drawable.login_icon_big_line);
            this.shareSecondIv.setTag(R.drawable.login_icon_big_line);
            this.shareThirdIv.setImageResource(R.drawable.ic_sns_instagram_connected);
            this.shareThirdIv.setTag(R.drawable.ic_sns_instagram_connected);
        } else if (GlobalEnv.isMiddleEastCountry(language)) {
            this.shareFirstIv.setImageResource(R.drawable.ic_sns_fb_connected);
            this.shareFirstIv.setTag(R.drawable.ic_sns_fb_connected);
            this.shareSecondIv.setImageResource(R.drawable.share_icon_whatsapp);
            this.shareSecondIv.setTag(R.drawable.share_icon_whatsapp);
            this.shareThirdIv.setImageResource(R.drawable.share_twitter_press);
            this.shareThirdIv.setTag(R.drawable.share_twitter_press);
        } else {
            this.shareFirstIv.setImageResource(R.drawable.ic_sns_fb_connected);
            this.shareFirstIv.setTag(R.drawable.ic_sns_fb_connected);
            this.shareSecondIv.setImageResource(R.drawable.share_twitter_press);
            this.shareSecondIv.setTag(R.drawable.share_twitter_press);
            this.shareThirdIv.setImageResource(R.drawable.ic_sns_instagram_connected);
            this.shareThirdIv.setTag(R.drawable.ic_sns_instagram_connected);
        }
        // The three button listeners are identical and map by tag, not by position:
        // ic_sns_fb_connected to 100, ic_sns_instagram_connected to 106, share_twitter_press to
        // 101, login_icon_big_line to 104, share_icon_whatsapp to 111, always with 516. Example:
        // the first button under Japan has tag share_twitter_press, so the call is
        // shareVideo(videoInfo, 101, 516). A missing videoInfo or a non-Integer tag shares
        // nothing.
        this.shareFirstIv.setOnTouchListener(new View.OnTouchListener() {
            public final boolean onTouch(View v, MotionEvent event) {
                if (v == null || event == null) {
                    return true;
                }
                if (event.getAction() == 0) {
                    Object tag = v.getTag();
                    if (videoInfo != null && (tag instanceof Integer)) {
                        int iconId = ((Integer) tag).intValue();
                        if (iconId == R.drawable.ic_sns_fb_connected) {
                            shareVideo(videoInfo, 100, 516);
                        } else if (iconId == R.drawable.ic_sns_instagram_connected) {
                            shareVideo(videoInfo, 106, 516);
                        } else if (iconId == R.drawable.share_twitter_press) {
                            shareVideo(videoInfo, 101, 516);
                        } else if (iconId == R.drawable.login_icon_big_line) {
                            shareVideo(videoInfo, 104, 516);
                        } else if (iconId == R.drawable.share_icon_whatsapp) {
                            shareVideo(videoInfo, 111, 516);
                        }
                    }
                }
                return true;
            }
        });
        // Same mapping as the first button; only the tag set in the country branch above decides
        // the channel.
        this.shareSecondIv.setOnTouchListener(new View.OnTouchListener() {
            public final boolean onTouch(View v, MotionEvent event) {
                if (v == null || event == null) {
                    return true;
                }
                if (event.getAction() == 0) {
                    Object tag = v.getTag();
                    if (videoInfo != null && (tag instanceof Integer)) {
                        int iconId = ((Integer) tag).intValue();
                        if (iconId == R.drawable.ic_sns_fb_connected) {
                            shareVideo(videoInfo, 100, 516);
                        } else if (iconId == R.drawable.ic_sns_instagram_connected) {
                            shareVideo(videoInfo, 106, 516);
                        } else if (iconId == R.drawable.share_twitter_press) {
                            shareVideo(videoInfo, 101, 516);
                        } else if (iconId == R.drawable.login_icon_big_line) {
                            shareVideo(videoInfo, 104, 516);
                        } else if (iconId == R.drawable.share_icon_whatsapp) {
                            shareVideo(videoInfo, 111, 516);
                        }
                    }
                }
                return true;
            }
        });
        // Same mapping again, so reordering icons in the country branches needs no change here.
        this.shareThirdIv.setOnTouchListener(new View.OnTouchListener() {
            public final boolean onTouch(View v, MotionEvent event) {
                if (v == null || event == null) {
                    return true;
                }
                if (event.getAction() == 0) {
                    Object tag = v.getTag();
                    if (videoInfo != null && (tag instanceof Integer)) {
                        int iconId = ((Integer) tag).intValue();
                        if (iconId == R.drawable.ic_sns_fb_connected) {
                            shareVideo(videoInfo, 100, 516);
                        } else if (iconId == R.drawable.ic_sns_instagram_connected) {
                            shareVideo(videoInfo, 106, 516);
                        } else if (iconId == R.drawable.share_twitter_press) {
                            shareVideo(videoInfo, 101, 516);
                        } else if (iconId == R.drawable.login_icon_big_line) {
                            shareVideo(videoInfo, 104, 516);
                        } else if (iconId == R.drawable.share_icon_whatsapp) {
                            shareVideo(videoInfo, 111, 516);
                        }
                    }
                }
                return true;
            }
        });
        // Share title from CMSShareConfig entry 5; TextUtils.isEmpty also covers null, and either
        // case falls back to the share_desc_replay_end string.
        String native_change = CMSShareConfig.getShareConfig(5);
        TextView textView = this.shareTitleTv;
        if (TextUtils.isEmpty(native_change)) {
            native_change = ApplicationDelegate.getContext().getString(R.string.share_desc_replay_end);
        }
        textView.setText(native_change);
    }

    @Override
    protected final void updateViews() {
        // Must come first: bindEndState sets playerActivity and videoInfo, which the coin count
        // and later counts read.
        bindEndState(this.pageState, this.watchCount, this.videoData2);
        showContent();
        loadBlurBackground();
        // Reads the coin count from the player's current fragment, not from this fragment's own
        // data.
        this.coinText.setText(UserUtils.formatCount(this.playerActivity.currentFragment.coinCount));
        if (this.accountInfo != null) {
            this.anchorAvatar.displayImage(this.accountInfo.face, R.drawable.default_icon);
        }
        loadCoinInfo();
        // Dismissed in messageHandler when message 234 arrives while the activity is alive.
        showLoadingDialog();
        VideoListDownloadWrapper wrapper = this.downloadWrapper;
        Handler handler = this.messageHandler;
        // The callback holds downloadWrapper and messageHandler, so the list result reaches this
        // fragment as a Message on messageHandler.
        ReplayVideoListMessage message = new ReplayVideoListMessage(new VideoListDownloadWrapperReplayListCallback(wrapper, handler));
        HttpManager.getInstance();
        HttpManager.send(message);
    }

    @Override
    public final void bindEndState(int i, int i2, VideoDataInfo videoDataInfo) {
        FragmentActivity activity = this.getActivity();
        if (activity != null) {
            // The host is cast directly, so a host of any other type throws ClassCastException
            // here.
            this.playerActivity = (CMVideoPlayerActivity) activity;
            this.videoInfo = this.playerActivity.currentFragment.videoInfo;
        }
        if (this.videoInfo != null) {
            if (this.shareMgr == null) {
                // Created at most once per fragment, with the same 516 the share buttons pass to
                // shareVideo.
                this.shareMgr = new ShareMgr(this, 516);
            }
            if (i == 0) {
                this.endDescTv.setText(R.string.replay_end_desc);
            } else if (i == 1) {
                this.shareArea.setVisibility(View.INVISIBLE);
                this.endDescTv.setText(R.string.tips_connection_error);
            } else if (i == 2) {
                this.endDescTv.setText(R.string.watch_end_desc_error_deleted);
                this.shareArea.setVisibility(View.INVISIBLE);
            } else if (i == 3) {
                this.endDescTv.setText(R.string.watch_end_desc_error_crowded);
                this.shareArea.setVisibility(View.INVISIBLE);
            } else if (i == 4) {
                this.endDescTv.setText(R.string.video_end_block_desp);
                this.shareArea.setVisibility(View.INVISIBLE);
            }
            // The live info request and the "kewl_100001" report happen on every bind that has a
            // videoInfo.
            requestLiveInfo(this.videoInfo.vid);
            new BaseTracerImpl("kewl_100001").report();
        }
    }

    @Override
    protected final void updateCounts() {

        // With no videoInfo nothing is updated. The heat layout and its divider are shown or
        // hidden together depending on hasHeat(), and the fan count is set only once accountInfo
        // is known.
        if (this.videoInfo != null) {
            this.userNameTv.setText(this.videoInfo.uname);
            this.watchNumTv.setText(UserUtils.formatCount(this.videoInfo.watchNumber));
            if (this.videoInfo.hasHeat()) {
                this.hotLayout.setVisibility(View.VISIBLE);
                this.dividerView.setVisibility(View.VISIBLE);
                this.hotNumTv.setText(UserUtils.formatCount(this.videoInfo.heat));
            } else {
                this.hotLayout.setVisibility(View.GONE);
                this.dividerView.setVisibility(View.GONE);
            }
            if (this.accountInfo != null) {
                this.fansNumTv.setText(UserUtils.formatCount(this.accountInfo.followerCount));
            }
        }
    }

    /**
     * Empty on purpose so root clicks registered in initViews are absorbed.
     */
    public void onClick(View v) {
    }

    public void onDestroy() {
        super.onDestroy();
        // downloadWrapper is assigned only by its initializer, so this check holds for every
        // instance of this class.
        if (this.downloadWrapper != null) {
            VideoListDownloadWrapper.removeDataListener("67", this.replayAdapter);
            // A null listener list for "67" is taken to mean no screen still uses the list, so the
            // adapter's cached config is dropped from HomePageDataMgr.
            if (VideoListDownloadWrapper.getDataListeners("67") == null && this.replayAdapter != null) {
                HomePageDataMgr.getInstance().removeConfig(this.replayAdapter.listKey);
                this.replayAdapter.notifyDataSetChanged();
                this.replayAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Only message 234 is handled, and only while the activity is alive; other messages, and
     * messages after the activity ends, change nothing and leave the loading dialog up.
     */
    Handler messageHandler = new Handler() {
        public final void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (isActivityAlive()) {
                if (msg.what == 234) {
                    dismissLoadingDialog();
                    if (msg != null && msg.obj != null) {
                        VideoListDownloadWrapper.MsgResultInfo msgResult = (VideoListDownloadWrapper.MsgResultInfo) msg.obj;
                        // A resultCode of 1 selects adapter view style 1, and any other code
                        // selects style 2. A message without obj leaves the style unchanged.
                        if (msgResult.resultCode == 1) {
                            WatchReplayEndFragment.this.replayAdapter.viewStyle = 1;
                            WatchReplayEndFragment.this.replayAdapter.notifyDataSetChanged();
                            return;
                        }
                        WatchReplayEndFragment.this.replayAdapter.viewStyle = 2;
                        WatchReplayEndFragment.this.replayAdapter.notifyDataSetChanged();
                    }
                }
            }
        }
    };


    /**
     * Launches the player for a tapped replay only when its videoSource is non-empty. It passes
     * the thumbnail bitmap, the shared downloadWrapper and 67, the key the adapter is registered
     * under.
     */
    AbsRecyclerViewAdapter.VideoAdapterListener adapterListener = new AbsRecyclerViewAdapter.VideoAdapterListener() {
        public final void onVideoSelected(VideoDataInfo video, Bitmap bmp, int position) {
            if (!TextUtils.isEmpty(video.videoSource)) {
                CMVideoPlayerFragment.launch(WatchReplayEndFragment.this.activity, null, video, WatchReplayEndFragment.this.downloadWrapper, bmp, 67, null, -1, null, null, (byte) 25, (byte) 25);
            }
        }
    };

}
