/*
 * Abstract share panel that fills up to fourteen fixed item views from the channel list ranked by
 * shareMgr, and on a click turns the current video info into a LiveShareData handed to
 * shareMgr.shareVideo and the subclass's shareToChannel. Subclasses supply the video, share type,
 * scene and channel hooks, and must set shareMgr before the init methods or onClick run, since
 * both read it without a null check. For channel 106 in watch or live subclasses, a click either
 * requests storage permission and watermarks the video before sharing, or shows a confirm dialog
 * and copies a channel link to the clipboard. Plate subclasses may first fetch a missing capture
 * or share URL. The watermark callback finishes a deferred share, and onShareResult records
 * success and may consume task 6.
 */
package com.cmcm.cmlive.activity.fragment;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cm.common.runtime.ApplicationDelegate;
import com.cm.common.util.ToastUtils;
import com.cm.crash.ServiceConfigManager;
import com.cmcm.cmlive.activity.VideoDataInfo;
import com.cmcm.game.turnplate.PlateShareFragment;
import com.cmcm.game.turnplate.PlateShareFragmentVideoInfoRetryCallback;
import com.cmcm.game.turnplate.TurnplatePresenter;
import com.cmcm.live.utils.AppInstallUtils;
import com.cmcm.live.utils.ShareMgr;
import com.cmcm.live.utils.ShareResUtil;
import com.cmcm.livesdk.R;
import com.cmcm.shortvideo.ShortVidWatermarkManager;
import com.cmcm.user.account.AccountManager;
import com.cmcm.user.snsUtils.SnsBaseFragment;
import com.cmcm.util.PermissionUtil;
import com.ixvatra.security.util.MyAlertDialog;
import com.ralviria.recordlib.service.util.BaseMediaHelper;
import com.ralviria.recordlib.service.util.LogHelper;
import com.torrovex.tasksystem.TaskManager;
import com.torrovex.tasksystem.TaskRequestManager;

import java.util.HashMap;
import java.util.LinkedList;

public abstract class DirectShareUIFragment extends SnsBaseFragment implements View.OnClickListener,
        BaseShareModule.IShareResult {
    private static final String TAG = DirectShareUIFragment.class.getName();
    /**
     * Public and null by default; subclasses assign it, and onDestroy is the only place that
     * checks it for null.
     */
    public ShareMgr shareMgr = null;
    public int shareSource;
    public int sourceType;
    private Activity activity2;
    /**
     * Fourteen item container ids in display order; index i pairs with shareIconIds[i],
     * shareTitleIds[i] and shareResList.get(i), so all three arrays must keep the same length and
     * order.
     */
    private final int[] shareItemIds = new int[]{R.id.dlg_uplive_share_first, R.id.dlg_uplive_share_second, R.id.dlg_uplive_share_third, R.id.dlg_uplive_share_fourth, R.id.dlg_uplive_share_fifth, R.id.dlg_uplive_share_sixth, R.id.dlg_uplive_share_seventh, R.id.dlg_uplive_share_eighth, R.id.dlg_uplive_share_ninth, R.id.dlg_uplive_share_tenth, R.id.dlg_uplive_share_eleventh, R.id.dlg_uplive_share_twelfth, R.id.dlg_uplive_share_thirteenth, R.id.dlg_uplive_share_fourteenth};
    private final int[] shareIconIds = new int[]{R.id.dlg_uplive_share_first_icon, R.id.dlg_uplive_share_second_icon, R.id.dlg_uplive_share_third_icon, R.id.dlg_uplive_share_fourth_icon, R.id.dlg_uplive_share_fifth_icon, R.id.dlg_uplive_share_sixth_icon, R.id.dlg_uplive_share_seventh_icon, R.id.dlg_uplive_share_eighth_icon, R.id.dlg_uplive_share_ninth_icon, R.id.dlg_uplive_share_tenth_icon, R.id.dlg_uplive_share_eleventh_icon, R.id.dlg_uplive_share_twelfth_icon, R.id.dlg_uplive_share_thirteenth_icon, R.id.dlg_uplive_share_fourteenth_icon};
    private final int[] shareTitleIds = new int[]{R.id.dlg_uplive_share_first_title, R.id.dlg_uplive_share_second_title, R.id.dlg_uplive_share_third_title, R.id.dlg_uplive_share_fourth_title, R.id.dlg_uplive_share_fifth_title, R.id.dlg_uplive_share_sixth_title, R.id.dlg_uplive_share_seventh_title, R.id.dlg_uplive_share_eighth_title, R.id.dlg_uplive_share_ninth_title, R.id.dlg_uplive_share_tenth_title, R.id.dlg_uplive_share_eleventh_title, R.id.dlg_uplive_share_twelfth_title, R.id.dlg_uplive_share_thirteenth_title, R.id.dlg_uplive_share_fourteenth_title};
    /**
     * Built fresh on each click and read later by the dialog listener and the watermark callback,
     * so those always act on the data from the most recent click.
     */
    private BaseShareModule.LiveShareData shareData;
    private View[] shareViews;
    private ImageView[] shareIcons;
    private TextView[] shareTitles;
    /**
     * Created in onCreate and rebuilt by refreshShareResList; the position of each entry matches
     * the item view it fills and the button index used in onClick.
     */
    protected LinkedList<ShareResUtil.ShareResData> shareResList;
    protected boolean sharing = false;
    /**
     * Channel type of the chosen item. For WatchShareFragment, LiveShareFragment and
     * OtherShareFragment, onClick does not set it, so it keeps whatever value the subclass gave
     * it, 0 by default.
     */
    protected int shareTo = 0;
    private VideoDataInfo videoInfo;
    protected ShortVidWatermarkManager watermarkManager;
    /**
     * Finishes a share deferred by shareToInstagram; progress and errors are passed on to the
     * overridable hooks.
     */
    private ShortVidWatermarkManager.ShortVidWaterMarkCallback watermarkCallback = new ShortVidWatermarkManager.ShortVidWaterMarkCallback() {
        @Override
        public final void onProgress2(int progress) {
            DirectShareUIFragment.this.onWatermarkProgress(progress);
        }

        @Override
        public final void onSuccess(Object result) {
            // The result is cast to EditVideoInfo, and its output path replaces the capture so the
            // shared data points at the watermarked file.
            BaseMediaHelper.EditVideoInfo mappedVideoInfo = (BaseMediaHelper.EditVideoInfo) result;
            DirectShareUIFragment.this.shareData.videoInfo.videoCapture = mappedVideoInfo.mOutputPath;
            DirectShareUIFragment.this.shareData.liveType = DirectShareUIFragment.this.shareTo;
            DirectShareUIFragment.this.shareMgr.shareVideo(DirectShareUIFragment.this.shareData);
            DirectShareUIFragment.this.shareToChannel(DirectShareUIFragment.this.shareTo);
            // Sharing is reported off only after the share has been handed to the manager and the
            // subclass.
            DirectShareUIFragment.this.onSharingChanged(false);
        }

        @Override
        public final void onError() {
            DirectShareUIFragment.this.onWatermarkError();
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.activity2 = getActivity();
        this.shareResList = new LinkedList<>();
    }

    @Override
    public void onDestroy() {
        if (this.shareMgr != null) {
            this.shareMgr.release();
            this.shareMgr.handleBack();
        }
        super.onDestroy();
    }

    public abstract int getShareType();

    public abstract int getShareScene();

    public abstract VideoDataInfo getVideoInfo2();

    public abstract void notifyShareChanged(boolean z);

    public abstract void shareToChannel(int i);

    /**
     * Empty hooks that subclasses override to react to watermark failure, sharing state changes
     * and watermark progress.
     */
    public void onWatermarkError() {
    }

    public void onSharingChanged(boolean sharing) {
    }

    public void onWatermarkProgress(int pos) {
    }

    @Override
    public void onClick(View v) {
        // Without video info a toast is shown and the click stops before any share state changes.
        if (getVideoInfo2() == null) {
            ToastUtils.showResId(this.activity2, R.string.data_null_tip, 0);
            LogHelper.d("share", "onClick getVideoInfo() == null");
            return;
        }
        this.videoInfo = getVideoInfo2().copy();
        // For layout id 531 the manager's share key is pushed into the proxy and the info re-read
        // from it before the share data is built.
        if (getLayoutId() == 531) {
            this.videoInfo.infoProxy.access_shareurl(this.shareMgr.shareKey, 2);
            this.videoInfo.refreshFromProxy();
        }
        this.sharing = true;
        this.shareData = new BaseShareModule.LiveShareData();
        this.shareData.videoInfo = this.videoInfo;
        this.shareData.shareType = getLayoutId();
        // liveType starts as the first of the manager's share types and is overwritten with
        // shareTo just before each shareVideo call.
        this.shareData.liveType = this.shareMgr.getShareTypes()[0];
        this.shareData.showWatermark = false;
        this.shareData.fromType = this.shareMgr.channelIndex;
        this.shareData.voiceType = getShareScene();
        this.shareData.roomType = getShareType();
        // Computed from shareData itself after the fields above are filled in.
        this.shareData.extraInfo = this.shareData.getShareText(this.activity2);
        boolean isWatchShare = this instanceof WatchShareFragment;
        // Other fragments pick the channel from the clicked share item
        if (!isWatchShare && !(this instanceof LiveShareFragment) && !(this instanceof OtherShareFragment)) {
            // All fourteen item ids are mapped here.
            int id = v.getId();
            // Each button maps to the same index in shareResList, e.g. the third item takes
            // shareResList.get(2).type; a click on an id outside this chain leaves shareTo
            // unchanged.
            if (id == R.id.dlg_uplive_share_first) {
                this.shareTo = this.shareResList.get(0).type;
            } else if (id == R.id.dlg_uplive_share_second) {
                this.shareTo = this.shareResList.get(1).type;
            } else if (id == R.id.dlg_uplive_share_third) {
                this.shareTo = this.shareResList.get(2).type;
            } else if (id == R.id.dlg_uplive_share_fourth) {
                this.shareTo = this.shareResList.get(3).type;
            } else if (id == R.id.dlg_uplive_share_fifth) {
                this.shareTo = this.shareResList.get(4).type;
            } else if (id == R.id.dlg_uplive_share_sixth) {
                this.shareTo = this.shareResList.get(5).type;
            } else if (id == R.id.dlg_uplive_share_seventh) {
                this.shareTo = this.shareResList.get(6).type;
            } else if (id == R.id.dlg_uplive_share_eighth) {
                this.shareTo = this.shareResList.get(7).type;
            } else if (id == R.id.dlg_uplive_share_ninth) {
                this.shareTo = this.shareResList.get(8).type;
            } else if (id == R.id.dlg_uplive_share_tenth) {
                this.shareTo = this.shareResList.get(9).type;
            } else if (id == R.id.dlg_uplive_share_eleventh) {
                this.shareTo = this.shareResList.get(10).type;
            } else if (id == R.id.dlg_uplive_share_twelfth) {
                this.shareTo = this.shareResList.get(11).type;
            } else if (id == R.id.dlg_uplive_share_thirteenth) {
                this.shareTo = this.shareResList.get(12).type;
            } else if (id == R.id.dlg_uplive_share_fourteenth) {
                this.shareTo = this.shareResList.get(13).type;
            }
        }
        // Saved under last_share_channel before any branch, so it is stored even when a permission
        // request or dialog ends this call early.
        ServiceConfigManager.getInstance(ApplicationDelegate.getContext()).saveInt("last_share_channel", this.shareTo);
        LogHelper.d("share", "onClick mShareTo = " + this.shareTo + " class = " + getClass().getSimpleName());
        // Channel 106 from a watch or live fragment never reaches the common share at the end; it
        // returns from one of the two branches below.
        if (this.shareTo == 106 && (isWatchShare || (this instanceof LiveShareFragment))) {
            // With layout id 525 the video is watermarked first; if storage permission is missing
            // the request uses code 2 and onRequestPermissionsResult resumes the share.
            if (getLayoutId() == 525) {
                if (PermissionUtil.hasAnyPermissionMissing(PermissionUtil.storagePermissions)) {
                    PermissionUtil.requestPermissions(this.activity2, PermissionUtil.storagePermissions, 2);
                    return;
                }
                shareToInstagram();
                return;
            }
            // shareMode is read now and written back in the OK listener, so the share uses the
            // mode from the time of the click even if the manager's mode changes while the dialog
            // is open.
            final int shareMode = this.shareMgr.shareMode;
            MyAlertDialog.Builder builder = new MyAlertDialog.Builder(getContext());
            builder.setMessage(getString(R.string.share_url_tip));
            builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public final void onClick(DialogInterface dialog, int which) {
                    DirectShareUIFragment.this.shareData.liveType = DirectShareUIFragment.this.shareTo;
                    DirectShareUIFragment.this.shareMgr.shareMode = shareMode;
                    DirectShareUIFragment.this.shareMgr.shareVideo(DirectShareUIFragment.this.shareData);
                    DirectShareUIFragment.this.shareToChannel(DirectShareUIFragment.this.shareTo);
                }
            });
            MyAlertDialog dialog = builder.create();
            // An outside tap does not dismiss the dialog; only the positive button starts the
            // share.
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();

            // The link is copied right after show(), so it is on the clipboard before OK is
            // pressed; it is the channel URL from buildChannelUrl passed with the layout id to
            // addKidParam.
            String shareUrl = ShareMgr.addKidParam(this.shareMgr.buildChannelUrl(this.videoInfo.shareUrl, "Instagram"), getLayoutId());
            ((ClipboardManager) getContext().getSystemService("clipboard")).setPrimaryClip(ClipData.newPlainText("", shareUrl));
            return;
        }
        // A plate fragment with an empty capture or share URL queries the share image and returns;
        // the retry callback receives this fragment and the clicked view.
        if (this instanceof PlateShareFragment) {
            PlateShareFragment plateShare = (PlateShareFragment) this;
            if (TextUtils.isEmpty(plateShare.videoInfo4.videoCapture) || TextUtils.isEmpty(plateShare.videoInfo4.shareUrl)) {
                TurnplatePresenter.queryShareImage(plateShare.resultBo.shareGiftIds, plateShare.resultBo.tid, plateShare.videoInfo4, new PlateShareFragmentVideoInfoRetryCallback(plateShare, v));
                return;
            }
        } else if (this.shareTo == 114 && (this instanceof LiveShareFragment)) {
            this.videoInfo.infoProxy.access_status(3, 2);
            this.videoInfo.refreshFromProxy();
        }
        this.shareData.liveType = this.shareTo;
        this.shareMgr.shareVideo(this.shareData);
        shareToChannel(this.shareTo);
    }

    /**
     * Fills the first len item slots from shareResList and makes them visible; slots past len keep
     * their layout visibility. Expects at most fourteen channels, since index i reads
     * shareItemIds[i].
     */
    protected final void initShareViews(View root) {
        refreshShareResList();
        int len = this.shareResList.size();
        this.shareViews = new View[len];
        this.shareIcons = new ImageView[len];
        this.shareTitles = new TextView[len];
        for (int i = 0; i < len; i++) {
            ShareResUtil.ShareResData data = this.shareResList.get(i);
            this.shareViews[i] = root.findViewById(this.shareItemIds[i]);
            this.shareViews[i].setOnClickListener(this);
            this.shareViews[i].setVisibility(View.VISIBLE);
            this.shareIcons[i] = (ImageView) root.findViewById(this.shareIconIds[i]);
            this.shareIcons[i].setImageResource(data.iconRes);
            this.shareTitles[i] = (TextView) root.findViewById(this.shareTitleIds[i]);
            this.shareTitles[i].setText(data.titleRes);
        }
    }

    /**
     * Same as initShareViews, but the loop also stops at fourteen items; the arrays are still
     * sized to the full list, so entries past fourteen stay null.
     */
    protected final void initShareViewsWithLimit(View root) {
        refreshShareResList();
        int len = this.shareResList.size();
        this.shareViews = new View[len];
        this.shareIcons = new ImageView[len];
        this.shareTitles = new TextView[len];
        for (int i = 0; i < len && i < this.shareItemIds.length; i++) {
            ShareResUtil.ShareResData data = this.shareResList.get(i);
            this.shareViews[i] = root.findViewById(this.shareItemIds[i]);
            this.shareViews[i].setOnClickListener(this);
            this.shareViews[i].setVisibility(View.VISIBLE);
            this.shareIcons[i] = (ImageView) root.findViewById(this.shareIconIds[i]);
            this.shareIcons[i].setImageResource(data.iconRes);
            this.shareTitles[i] = (TextView) root.findViewById(this.shareTitleIds[i]);
            this.shareTitles[i].setText(data.titleRes);
        }
    }

    /**
     * Icon-only variant: no titles are looked up, so shareTitles is left as it was.
     */
    protected final void initShareIconViews(View root) {
        refreshShareResList();
        int len = this.shareResList.size();
        this.shareViews = new View[len];
        this.shareIcons = new ImageView[len];
        for (int i = 0; i < len; i++) {
            ShareResUtil.ShareResData data = this.shareResList.get(i);
            this.shareViews[i] = root.findViewById(this.shareItemIds[i]);
            this.shareViews[i].setOnClickListener(this);
            this.shareViews[i].setVisibility(View.VISIBLE);
            this.shareIcons[i] = (ImageView) root.findViewById(this.shareIconIds[i]);
            this.shareIcons[i].setImageResource(data.iconRes);
        }
    }

    public final LinkedList<ShareResUtil.ShareResData> getShareResList() {
        return this.shareResList;
    }

    @Override
    public void onShareResult(boolean success, int channel) {
        reportShareSuccess(success);
    }

    /**
     * Rebuilds the list in the manager's priority order, dropping channel types that have no entry
     * in ShareResUtil's map; e.g. priorities a, b, c with no resource for b give the list a, c, so
     * b gets no button.
     */
    public void refreshShareResList() {
        this.shareResList.clear();
        HashMap<Integer, ShareResUtil.ShareResData> allResMap = ShareResUtil.buildShareResources();
        int[] shareChannels = this.shareMgr.getPriorityChannels();
        for (int shareType : shareChannels) {
            ShareResUtil.ShareResData data = allResMap.get(shareType);
            if (data != null) {
                this.shareResList.add(data);
            }
        }
    }

    /**
     * On success, stores weather_shared as true and, if task broadcast 6 is enabled, consumes task
     * "6" for the current user keyed by the activity's hash code; a failed share does nothing.
     */
    public void reportShareSuccess(boolean success) {
        if (success) {
            ServiceConfigManager.getInstance(this.activity2).saveBoolean("weather_shared", true);
        }
        if (success) {
            TaskManager.getInstance();
            if (TaskManager.isBroadcastEnabled(6)) {
                TaskRequestManager.getInstance().consumeTask(AccountManager.getInstance().getUserId(), "6", getActivity().hashCode(), null);
            }
        }
    }

    /**
     * Rounds to the nearest pixel by adding 0.5 before truncating: 3dp at density 1.5 gives 4.5,
     * plus 0.5 is 5.0, cast to 5.
     */
    public static int dpToPx(Context context, float dp) {
        return (int) ((dp * context.getResources().getDisplayMetrics().density) + 0.5f);
    }

    /**
     * Does nothing once the activity is gone. A new watermark manager is made per call with the
     * main handler and the shared callback; when the app package is not installed, a toast is
     * shown and the error hook and onSharingChanged(false) run.
     */
    private void shareToInstagram() {
        if (isActivityAlive()) {
            this.watermarkManager = new ShortVidWatermarkManager(this.activity2, mainHandler, this.watermarkCallback);
            if (AppInstallUtils.isInstalled("com.instagram.android")) {
                onSharingChanged(true);
                ShortVidWatermarkManager.VideoWatermarkInfo video = new ShortVidWatermarkManager.VideoWatermarkInfo();
                video.startTime = this.videoInfo.vid;
                video.videoPath = this.videoInfo.videoSource;
                video.marginX = 1;
                video.watermarkText = this.videoInfo.uname;
                this.watermarkManager.applyWatermark(video);
                return;
            }
            ToastUtils.show(this.activity2, this.activity2.getResources().getString(R.string.share_error_instagram_not_install), 0);
            this.watermarkCallback.onError();
            onSharingChanged(false);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode != 2) {
            return;
        }
        if (PermissionUtil.hasAnyPermissionMissing(PermissionUtil.storagePermissions)) {
            PermissionUtil.showPermissionDeniedDialog(this.activity2, permissions, false, 291);
        } else {
            shareToInstagram();
        }
    }
}
