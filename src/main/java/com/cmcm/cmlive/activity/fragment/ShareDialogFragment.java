/*
 * Bottom share dialog that lists share channels from a ShareMgr and, when one is tapped, builds a
 * LiveShareData for videoInfo and hands it to that manager. shareMode and shareUrl must be set
 * after newInstance and before onCreate, which copies them into the manager; videoInfo only needs
 * to be set by the time an item is tapped. A tap takes one of three paths: source type 522 first
 * saves the capture image to a file on a background thread, channel 106 either watermarks the
 * video (after a storage permission check) or copies a link behind a confirmation, and anything
 * else shares at once. The watermark path keeps its data in pendingShareData so the permission
 * callback can resume it, and both taps and successful results are reported to the same tracer
 * event.
 */
package com.cmcm.cmlive.activity.fragment;

import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import com.cm.common.run.BackgroundThreadPool;
import com.cm.common.util.NetworkUtil;
import com.cm.common.util.ToastUtils;
import com.cm.kinfoc.BaseTracer;
import com.cm.kinfoc.BaseTracerImpl;
import com.cmcm.BloodEyeApplication;
import com.cmcm.cmlive.activity.OnShareShortVideoListener;
import com.cmcm.cmlive.activity.VideoDataInfo;
import com.cmcm.live.utils.AppInstallUtils;
import com.cmcm.live.utils.Commons;
import com.cmcm.live.utils.FailReason;
import com.cmcm.live.utils.ImageUtils;
import com.cmcm.live.utils.ShareMgr;
import com.cmcm.shortvideo.ShortVidWatermarkManager;
import com.cmcm.user.login.view.util.LoadingDlgManager;
import com.cmcm.util.LanguageUtil;
import com.cmcm.util.PermissionUtil;
import com.cmcm.util.TriviaReportUtil;
import com.cmcm.view.ShareItemView;
import com.ixvatra.security.util.MemoryDialog;
import com.ixvatra.security.util.MyAlertDialog;
import com.ralviria.recordlib.service.util.BaseMediaHelper;
import com.torrovex.cmvideo.chat.util.CaptureShare;
import com.torrovex.cmvideo.chat.util.CustomToast;
import com.live.royal.R;

public class ShareDialogFragment extends DialogFragment implements View.OnClickListener, BaseShareModule.IShareResult {

    public VideoDataInfo videoInfo;
    public int sourceType;
    public int shareTypes;
    public String shareUrl;
    public int shareMode;
    /**
     * Only 532 triggers the trivia share report in onClick; the default 0 adds no report.
     */
    public int reportScene = 0;

    /**
     * A non-empty triviaId selects the trivia layout, passes true to each item's updateTitle,
     * wires the trivia close button and makes the dialog wrap its content.
     */
    private String triviaId = null;
    /**
     * primaryParam becomes each share's roomType and secondaryParam its voiceType.
     */
    private int primaryParam = 0;
    private int secondaryParam = 0;
    private ShortVidWatermarkManager watermarkManager;
    /**
     * 记录申请权限时缓存的分享数据
     */
    private BaseShareModule.LiveShareData pendingShareData;
    /**
     * Created lazily by showLoading from the current activity.
     */
    private LoadingDlgManager loadingManager;

    public ShareMgr shareMgr;

    public static ShareDialogFragment newInstance(int shareType) {
        // Uses no trivia id and zero for both room and voice parameters.
        return newInstance(shareType, null, 0, 0);
    }

    public static ShareDialogFragment newInstance(int shareType, String triviaId, int extraParam, int extraParam2) {
        ShareDialogFragment dialogFragment = new ShareDialogFragment();
        dialogFragment.sourceType = shareType;
        // shareMode is reset to 0 here, so a caller that wants another mode must set it after
        // newInstance and before onCreate copies it into the manager.
        dialogFragment.shareMode = 0;
        dialogFragment.triviaId = triviaId;
        dialogFragment.primaryParam = extraParam;
        dialogFragment.secondaryParam = extraParam2;
        return dialogFragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Every channel array and share call later in the dialog goes through this instance, which
        // is built from sourceType.
        shareMgr = new ShareMgr(this, sourceType);
        shareMgr.shareMode = shareMode;
        shareMgr.shareFrom = shareUrl;
    }


    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new MemoryDialog(getContext(), R.style.recordShareDialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // RTL direction is applied only to the standard layout's horizontal scroller; the trivia
        // layout is used unchanged.
        if (TextUtils.isEmpty(triviaId)) {
            dialog.setContentView(R.layout.layout_share_dialog);
            if (LanguageUtil.isRtlLayout()) {
                HorizontalScrollView shareLayout = dialog.findViewById(R.id.share_layout);
                shareLayout.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
            }
        } else {
            dialog.setContentView(R.layout.layout_trivia_share_dialog);
        }
        dialog.setCanceledOnTouchOutside(true);

        LinearLayout shareItems = dialog.findViewById(R.id.share_items);
        shareItems.removeAllViews();
        // The three arrays are indexed together, so getBadgeTypes and getExtraTypes must be at
        // least as long as getPriorityChannels.
        int[] channels = shareMgr.getPriorityChannels();
        int[] icons = shareMgr.getBadgeTypes();
        int[] titles = shareMgr.getExtraTypes();
        for (int i = 0; i < channels.length; i++) {
            ShareItemView item = new ShareItemView(getContext());
            ViewGroup.LayoutParams layoutParams = new LinearLayout.LayoutParams(getResources().getDimensionPixelSize(R.dimen.size_66), ViewGroup.LayoutParams.WRAP_CONTENT);
            item.setLayoutParams(layoutParams);
            item.setIcon(icons[i]);
            if (!TextUtils.isEmpty(triviaId)) {
                item.updateTitle(titles[i], true);
            } else {
                item.updateTitle(titles[i], false);
            }
            // The channel id is stored as the view tag; onClick casts it back to int to choose the
            // share path and the reported kid.
            item.setTag(channels[i]);
            item.setOnClickListener(this);
            shareItems.addView(item, i);
        }

        if (!TextUtils.isEmpty(triviaId)) {
            //分享页新面板的关闭按钮
            View triviaLaterClose = dialog.findViewById(R.id.trivia_later_close);
            if (triviaLaterClose != null) {
                triviaLaterClose.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dismiss();
                    }
                });
            }
        }


        Window window = dialog.getWindow();
        // An empty BitmapDrawable draws nothing, so only the inflated layout is visible.
        window.setBackgroundDrawable(new BitmapDrawable());
        WindowManager.LayoutParams params = window.getAttributes();
        // The dialog is pinned to the bottom at full width; its height is a fixed dimension for
        // the standard panel and wrap-content for the trivia panel.
        window.setGravity(Gravity.BOTTOM);
        params.x = 0;
        params.y = 0;
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        if (TextUtils.isEmpty(triviaId)) {
            params.height = getResources().getDimensionPixelSize(R.dimen.share_dialog_height);
        } else {
            params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        }
        window.setAttributes(params);
        return dialog;
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, final Intent data) {
        // Results go straight to the manager created in onCreate, without calling super.
        shareMgr.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(final View v) {
        // Without videoInfo nothing is shared or reported; a toast is shown instead.
        if (videoInfo == null) {
            CustomToast.showTextRes(getContext(), R.string.data_null_tip, 2000);
            return;
        }

        final BaseShareModule.LiveShareData data = new BaseShareModule.LiveShareData();
        data.shareMgr = shareMgr;
        data.videoInfo = videoInfo.copy();
        data.shareType = sourceType;
        // This value is replaced a few lines below by the tapped item's tag, so the tag decides
        // the channel.
        data.liveType = shareMgr.getShareTypes()[0];
        data.showWatermark = false;
        data.extraInfo = data.getShareText(getContext());
        data.roomType = primaryParam;
        data.voiceType = secondaryParam;

        int viewTag = (int) v.getTag();
        data.liveType = viewTag;
        // Kept so the watermark path can resume from onRequestPermissionsResult once storage
        // permission is granted; each tap overwrites it.
        pendingShareData = data;
        if (sourceType == 522) {
            // Source 522 shares a saved image: the capture is loaded, written to disk off the main
            // thread, and then its path is passed to infoProxy before sharing.
            Commons.loadImageCached(data.videoInfo.videoCapture, new ImageUtils.LoadImageCallback() {
                @Override
                public void onLoaded(String imageUri, View view, final Bitmap loadedImage) {
                    showLoading(true);
                    BackgroundThreadPool.post(new Runnable() {
                        @Override
                        public void run() {
                            String savedImagePath = CaptureShare.saveBitmap(loadedImage, false);
                            // The loading dialog is hidden and sharing starts from a runnable
                            // posted to the handler returned for this activity, not from the
                            // background thread.
                            Commons.getHandler(ShareDialogFragment.this.getActivity()).post(new Runnable() {
                                @Override
                                public void run() {
                                    showLoading(false);
                                    data.videoInfo.infoProxy.access_videocapture(savedImagePath, 2);
                                    data.videoInfo.refreshFromProxy();
                                    shareMgr.shareVideo(data);
                                }
                            });
                        }
                    });
                }

                @Override
                public void onLoadFailed(String imageUri, View view, FailReason failReason) {
                    // A failed image load only shows a toast; nothing is shared, and the loading
                    // dialog was never shown on this path.
                    CustomToast.showTextRes(getContext(), R.string.data_null_tip, 2000);
                }
            });
        } else if (data.liveType == 106) {
            // For channel 106, videos with hasFlagAd go through the watermark flow and all others
            // get the link-copy prompt.
            if (data.videoInfo.hasFlagAd) {
                FragmentActivity activity = getActivity();
                // The host activity must implement OnShareShortVideoListener; otherwise this path
                // does nothing, though the tap is still reported below.
                if (activity != null && !activity.isFinishing() && !activity.isDestroyed() && activity instanceof OnShareShortVideoListener) {
                    final OnShareShortVideoListener listener = (OnShareShortVideoListener) activity;
                    if (AppInstallUtils.isInstalled("com.instagram.android")) {
                        // Missing storage permission defers the work: request code 2 returns
                        // control to onRequestPermissionsResult, which reads pendingShareData.
                        if (PermissionUtil.hasAnyPermissionMissing(PermissionUtil.storagePermissions)) {
                            PermissionUtil.requestPermissions(getActivity(), PermissionUtil.storagePermissions, 2);
                        } else {
                            shareWithWatermark();
                        }
                    } else {
                        // If the checked package is not installed, a toast is shown and the host's
                        // processing indicator is turned off.
                        ToastUtils.show(BloodEyeApplication.getInstance(), BloodEyeApplication.getInstance().getResources().getString(R.string.share_error_instagram_not_install), 0);
                        listener.showProcessing(false);
                    }
                }
            } else {
                // The link is copied to the clipboard right after the prompt is shown, so it is
                // already there when the user taps OK; closing the prompt another way leaves it
                // copied but shares nothing.
                final MyAlertDialog.Builder builder = new MyAlertDialog.Builder(getContext());
                builder.setMessage(getString(R.string.share_url_tip));
                builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        shareMgr.shareVideo(data);
                    }
                });
                MyAlertDialog dialog = builder.create();
                dialog.setCanceledOnTouchOutside(false);
                dialog.show();
                // The copied link is the channel URL built from the video's share URL, with a kid
                // parameter added from sourceType.
                String link = shareMgr.buildChannelUrl(data.videoInfo.shareUrl, "Instagram");
                link = ShareMgr.addKidParam(link, sourceType);
                ClipboardManager clipboardManager = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData clipData = ClipData.newPlainText("", link);
                clipboardManager.setPrimaryClip(clipData);
            }
        } else {
            shareMgr.shareVideo(data);
        }
        // Report scene 532 logs a trivia share with first argument 2 for the standard panel and 3
        // for the trivia panel, passing the tapped channel tag.
        if (reportScene == 532) {
            if (TextUtils.isEmpty(triviaId)) {
                TriviaReportUtil.reportTriviaShare(2, "0", "0", viewTag);
            } else {
                TriviaReportUtil.reportTriviaShare(3, "0", "0", viewTag);
            }
        }

        {
            // Action 4 records a tap and is sent on every path past the null check, even when
            // sharing is deferred or later fails; onShareResult sends action 5 for successes.
            BaseTracer tracer = new BaseTracerImpl("kewl_video_listshare")
                    .putString("videoid", videoInfo.vid);

            tracer.put("types", shareTypes);
            tracer.put("action", 4);
            int shareChannel = (int) v.getTag();
            tracer.put("kid", ShareMgr.toShareChannel(shareChannel));
            tracer.report();
        }

    }

    @Override
    public void onDestroy() {
        // release and then handleBack run on the manager before the fragment is destroyed.
        if (shareMgr != null) {
            shareMgr.release();
            shareMgr.handleBack();
        }
        super.onDestroy();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
    }

    public final void showLoading(boolean show) {
        // With no activity the call is ignored, including a request to hide.
        if (getActivity() == null) {
            return;
        }
        if (loadingManager == null) {
            loadingManager = new LoadingDlgManager(getActivity());
        }
        if (show) {
            // A show is skipped while a loading dialog is already up, so repeated shows do not
            // stack.
            if (!loadingManager.isLoading) {
                loadingManager.showStringRes(R.string.photostrim_tag_str_loading);
            }
        } else {
            loadingManager.hide();
        }
    }

    /**
     * Releases and clears the watermark manager so the next watermark request builds a new one.
     */
    public final void cancelWatermark() {
        if (watermarkManager != null) {
            watermarkManager.release();
            watermarkManager = null;
        }
    }

    @Override
    public final void onShareResult(boolean success, int shareChannel) {
        // Only successful results with a video are logged, with action 5 and the channel mapped by
        // toShareChannel.
        if (success && videoInfo != null) {
            BaseTracer tracer = new BaseTracerImpl("kewl_video_listshare").putString("videoid", videoInfo.vid);

            tracer.put("types", shareTypes);
            tracer.put("action", 5);
            tracer.put("kid", ShareMgr.toShareChannel(shareChannel));
            tracer.report();
        }
    }

    /**
     * 添加水印后分享短视频
     */
    private void shareWithWatermark() {
        FragmentActivity activity = getActivity();
        // Runs only when share data is pending and the host is a live OnShareShortVideoListener;
        // otherwise a permission grant does nothing.
        if (pendingShareData != null && activity != null && !activity.isFinishing() && !activity.isDestroyed() && activity instanceof OnShareShortVideoListener) {
            final OnShareShortVideoListener listener = (OnShareShortVideoListener) activity;
            // An existing manager is reused; each callback clears the field when it finishes so
            // the next call creates a fresh one.
            if (watermarkManager == null) {
                watermarkManager = new ShortVidWatermarkManager(getActivity(), Commons.getHandler(getActivity()), new ShortVidWatermarkManager.ShortVidWaterMarkCallback() {
                    @Override
                    public void onSuccess(Object result) {
                        listener.showProcessing(false);
                        BaseMediaHelper.EditVideoInfo info = (BaseMediaHelper.EditVideoInfo) result;
                        // The watermarked output path is stored in shopName, and the data is set
                        // to live type 106 and share type 525 before sharing.
                        pendingShareData.videoInfo.shopName = info.mOutputPath;
                        pendingShareData.liveType = 106;
                        pendingShareData.shareType = 525;
                        shareMgr.shareVideo(pendingShareData);
                        watermarkManager = null;
                    }

                    @Override
                    public void onError() {
                        listener.showProcessing(false);
                        // Errors show a network message when offline and a generic share failure
                        // message otherwise.
                        if (!NetworkUtil.isNetworkAvailable(BloodEyeApplication.getInstance())) {
                            CustomToast.showText(BloodEyeApplication.getInstance(), BloodEyeApplication.getInstance().getString(R.string.net_not_available), 1000);
                        } else {
                            CustomToast.showText(BloodEyeApplication.getInstance(), BloodEyeApplication.getInstance().getString(R.string.share_failed), 1000);
                        }

                        watermarkManager = null;
                    }

                    @Override
                    public void onProgress2(int progress) {
                        listener.updateProgress(progress);
                    }
                });
            }
            listener.showProcessing(true);
            // The watermark takes the video id as startTime, the source path as input, a
            // horizontal margin of 3 and uname as its text.
            ShortVidWatermarkManager.VideoWatermarkInfo info = new ShortVidWatermarkManager.VideoWatermarkInfo();
            info.startTime = pendingShareData.videoInfo.vid;
            info.videoPath = pendingShareData.videoInfo.videoSource;
            info.marginX = 3;
            info.watermarkText = pendingShareData.videoInfo.uname;
            watermarkManager.applyWatermark(info);
        }
    }

    @Override
    public void onRequestPermissionsResult(final int requestCode, @NonNull final String[] permissions, @NonNull final int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 2:
                // Permission state is checked again instead of reading grantResults: if every
                // storage permission is granted the watermark share resumes, and otherwise the
                // denied dialog is shown with code 291.
                if (!PermissionUtil.hasAnyPermissionMissing(PermissionUtil.storagePermissions)) {
                    shareWithWatermark();

                } else {
                    PermissionUtil.showPermissionDeniedDialog(getActivity(), permissions, false, 291);
                }
                break;
        }
    }
}
