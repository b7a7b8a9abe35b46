/*
 * Shows a finished screen recording in a dialog with a muted looping preview, a row of
 * share-channel icons and a keep-video checkbox. bindVideo must run before the dialog is shown,
 * because onShow plays videoPath and onClick shares the bound videoInfo. onCreateDialog builds the
 * views, onShow starts playback and slides the icons in, onClick hands a LiveShareData to shareMgr
 * and reports it, and onDismiss tears everything down. shareClicked decides whether closing asks
 * for confirmation. On dismiss, the checkbox decides whether both recorded files are queued for
 * deletion, and its state is stored per user.
 */
package com.torrovex.cmvideo.chat.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.VideoView;

import com.cm.common.runtime.ApplicationDelegate;
import com.cm.crash.ServiceConfigManager;
import com.cmcm.cmlive.activity.VideoDataInfo;
import com.cmcm.cmlive.activity.fragment.BaseShareModule;
import com.cmcm.live.utils.ShareMgr;
import com.cmcm.livesdk.R;
import com.cmcm.shortvideo.presenter.VidInfo;
import com.cmcm.user.account.AccountManager;
import com.cmcm.view.RTLDialogFragment;
import com.ixvatra.security.util.MemoryDialog;
import com.ixvatra.security.util.MyAlertDialog;
import com.torrovex.cmvideo.chat.util.ScreenRecorder;

public class RecordShareFragment extends RTLDialogFragment implements
        DialogInterface.OnShowListener, View.OnClickListener, BaseShareModule.IShareResult {
    /**
     * Notified first in onDismiss, before playback stops and the recorded files are queued for
     * deletion.
     */
    public DismissListener dismissListener;
    public ShareMgr shareMgr = null;
    private Dialog shareDialog;
    private Dialog discardDialog;
    /**
     * Set once any share icon is tapped, which lets requestClose skip the discard prompt.
     * onDismiss clears it again.
     */
    private boolean shareClicked = false;
    /**
     * Both paths come from bindVideo and are queued for deletion on dismiss unless the keep box is
     * checked.
     */
    private String videoPath;
    private String backupPath;
    private VideoDataInfo videoInfo;

    private VideoView videoView;
    private View loadingView;
    private HorizontalScrollView scrollView;
    private LinearLayout playerContainer;
    private ImageView saveCheck;
    private View closeView;

    public RecordShareFragment() {
        // The same 521 share type is written into each LiveShareData that onClick builds.
        shareMgr = new ShareMgr(this, 521);
    }

    /**
     * Must be called before the dialog shows, since onShow plays videoPath and onClick shares
     * videoInfo. All edits go to the object returned by info.copy(), not to info itself.
     */
    public final void bindVideo(VideoDataInfo info, VidInfo vidInfo) {
        videoInfo = info.copy();
        videoPath = vidInfo.videoPath;
        backupPath = vidInfo.coverPath;

        // Hands the video path to the proxy, then pulls the proxy's values back into the info's
        // fields. shopUrl is written after that refresh, so it is the last write to that field.
        videoInfo.infoProxy.access_videocapture(vidInfo.videoPath, 2);
        videoInfo.refreshFromProxy();

        videoInfo.shopUrl = vidInfo.coverPath;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        shareDialog = new MemoryDialog(getActivity(), R.style.recordShareDialog);
        shareDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        shareDialog.setContentView(R.layout.record_share_dialog);
        shareDialog.setOnShowListener(this);
        shareDialog.setCanceledOnTouchOutside(false);
        shareDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public final boolean onKey(DialogInterface dialogInterface,
                                       final int keyCode, final KeyEvent event) {
                // Only the release of the back key is handled, so one press or holding the key
                // does not stack discard prompts. Back goes through the same confirmation as the
                // close button.
                if (keyCode == KeyEvent.KEYCODE_BACK
                        && event.getAction() == KeyEvent.ACTION_UP
                        && event.getRepeatCount() == 0) {
                    requestClose();
                    return true;
                }
                return false;
            }
        });

        Dialog dialog = shareDialog;
        // One icon is made per priority channel. The badge array is indexed with the same i, so it
        // must be at least as long as the channel array.
        final int[] shareChannels = shareMgr.getPriorityChannels();
        LinearLayout shareItemLayout = (LinearLayout) dialog.findViewById(R.id.share_item_layout);
        shareItemLayout.removeAllViews();
        for (int i = 0; i < shareChannels.length; i++) {
            ImageView imageView = new ImageView(getContext());
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(getResources().
                    getDimensionPixelSize(R.dimen.size_64), getResources().
                    getDimensionPixelSize(R.dimen.size_40));
            lp.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
            lp.bottomMargin = getResources().
                    getDimensionPixelSize(R.dimen.size_9);
            imageView.setImageResource(shareMgr.getBadgeTypes()[i]);
            imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            // The channel id travels in the tag and is read back by onClick. Only these icons use
            // this fragment as their click listener.
            imageView.setTag(shareChannels[i]);
            imageView.setOnClickListener(this);
            imageView.setLayoutParams(lp);
            shareItemLayout.addView(imageView);
        }
        playerContainer = (LinearLayout) dialog.findViewById(R.id.player_container);
        scrollView = (HorizontalScrollView) dialog.findViewById(R.id.scroll_view);
        // Stays invisible until onShow slides it in, and onShow only does so for a valid
        // recording.
        scrollView.setVisibility(View.INVISIBLE);

        // A fresh VideoView is added for each dialog and removed again in onDismiss.
        videoView = new VideoView(ApplicationDelegate.getContext());
        LinearLayout.LayoutParams videoParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        videoView.setLayoutParams(videoParams);
        playerContainer.addView(videoView);
        videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                // Returning true marks the error as handled, so VideoView shows no error dialog
                // and runs no completion callback.
                return true;
            }
        });

        closeView = dialog.findViewById(R.id.close);
        loadingView = dialog.findViewById(R.id.loading_view);
        // The empty listener makes the loading overlay consume taps, so the icons underneath
        // cannot be pressed while it is visible.
        loadingView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // do nothing
            }
        });

        saveCheck = (ImageView) dialog.findViewById(R.id.save_check);
        // The keep box starts from a per-user setting. Tapping it only flips the selection, and
        // the value is stored on dismiss.
        final boolean save = ServiceConfigManager.getInstance(getActivity()).isRecordShareSaveVideo(AccountManager.getInstance().getUserId());
        saveCheck.setSelected(save);
        saveCheck.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveCheck.setSelected(!saveCheck.isSelected());
            }
        });

        closeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestClose();
            }
        });

        Window window = shareDialog.getWindow();
        // An empty drawable leaves the window background transparent, and the centered
        // wrap-content attributes size the window to its layout.
        window.setBackgroundDrawable(new BitmapDrawable());
        WindowManager.LayoutParams attr = window.getAttributes();
        window.setGravity(Gravity.CENTER);
        attr.x = 0;
        attr.y = 0;
        attr.width = WindowManager.LayoutParams.WRAP_CONTENT;
        attr.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(attr);

        return shareDialog;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        if (dismissListener != null) {
            dismissListener.onDismissed();
        }

        if (videoView.canPause()) {
            videoView.stopPlayback();
        }

        // Unchecked means discard, so both the video path and the cover path go onto
        // ScreenRecorder's pending-delete list.
        if (!saveCheck.isSelected()) {
            ScreenRecorder.addPendingDelete(videoPath);
            ScreenRecorder.addPendingDelete(backupPath);
        }

        Activity activity = getActivity();
        // The choice is stored only while the activity is alive, under a key made of the fixed
        // prefix plus the user id. A null id becomes the text "null" through String.valueOf.
        if (activity != null && !activity.isFinishing() && !activity.isDestroyed()) {
            boolean b = saveCheck.isSelected();
            ServiceConfigManager instance = ServiceConfigManager.getInstance(getActivity());
            String s = AccountManager.getInstance().getUserId();
            instance.saveBoolean("record_share_save_video".concat(String.valueOf(s)), b);
        }

        // Clearing the prepared listener and detaching the player lets a later onCreateDialog add
        // a new VideoView without a stale one left in the container.
        videoView.setOnPreparedListener(null);
        playerContainer.removeView(videoView);
        shareClicked = false;

        setLoadingVisible(false);
        shareMgr.release();
        // Clearing the reference makes isDialogShowing return false, and it turns the Yes button
        // of a still-open discard prompt into a no-op.
        shareDialog = null;
    }

    @Override
    public void onClick(View v) {
        // Only share icons call this method, so the tag is always the Integer channel id set in
        // onCreateDialog.
        int shareId = (Integer) v.getTag();
        final BaseShareModule.LiveShareData shareData = new BaseShareModule.LiveShareData();
        shareData.videoInfo = videoInfo;
        shareData.shareType = 521;
        // liveType holds the first share type while getShareText builds extraInfo. It is then
        // replaced by the tapped channel id.
        shareData.liveType = shareMgr.getShareTypes()[0];
        shareData.showWatermark = false;
        shareData.extraInfo = shareData.getShareText(getActivity());
        shareData.liveType = shareId;
        shareData.roomType = 9;
        // Set before the share runs, so closing afterwards skips confirmation even if the share
        // itself does not complete.
        shareClicked = true;

        // These are report codes. Role is 1 when the current user owns the video and 2 otherwise;
        // save is 1 when the keep box is checked and 2 otherwise.
        int authorRole = TextUtils.equals(videoInfo.userId, AccountManager.getInstance().getUserId()) ? 1 : 2;
        int saveVideo = saveCheck.isSelected() ? 1 : 2;

        final int finalShareType = ShareMgr.toShareChannel(shareId);

        if (shareId == 100) {
            // This class hides the overlay again only in onShow and onDismiss.
            setLoadingVisible(true);
        }

        // For this channel the share URL is copied to the clipboard at once. Sharing and reporting
        // wait for OK on the tip dialog, so if OK is never pressed nothing is shared or reported.
        if (shareId == 106) {
            MyAlertDialog.Builder builder = new MyAlertDialog.Builder(getContext());
            builder.setMessage(getString(R.string.share_url_tip));
            final int finalAuthorRole = authorRole;
            final int finalSaveVideo = saveVideo;
            builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public final void onClick(DialogInterface dialog,
                                          final int which) {
                    shareMgr.shareVideo(shareData);

                    RecordDialog.reportRecord(finalShareType, videoInfo.vid, AccountManager.getInstance().getUserId(), 0, finalAuthorRole, finalSaveVideo);
                }
            });

            MyAlertDialog dialog = builder.create();
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();


            String url = shareData.videoInfo.shareUrl;
            ClipboardManager clip = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
            ClipData cd = ClipData.newPlainText("", url);
            clip.setPrimaryClip(cd);

        } else {
            if (shareId == 114) {
                // shareData holds the same videoInfo object as the fragment, so this status update
                // also carries over to later shares from this dialog.
                shareData.videoInfo.infoProxy.access_status(7, 2);
                shareData.videoInfo.refreshFromProxy();
            }
            shareMgr.shareVideo(shareData);
            RecordDialog.reportRecord(finalShareType, videoInfo.vid, AccountManager.getInstance().getUserId(), 0, authorRole, saveVideo);

        }
    }

    @Override
    public final void onShareResult(boolean shareSuccess, int shareType) {
        //not used.
    }

    @Override
    public void onActivityResult(int req, int resp, Intent data) {
        // The share manager receives activity results only through this forwarding.
        shareMgr.onActivityResult(req, resp, data);
    }

    @Override
    public void onShow(DialogInterface dialog) {
        // With an invalid recording nothing plays, the icon row stays invisible, and the loading
        // state is left as it is.
        if (ScreenRecorder.isRecordValid(videoPath)) {
            videoView.setVideoPath(videoPath);
            videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mediaPlayer) {
                    // mute the video
                    mediaPlayer.setVolume(0, 0);
                    mediaPlayer.setLooping(true);
                    mediaPlayer.start();
                }
            });

            // Slides the icon row in from record_share_width pixels to the right, ending at its
            // laid-out position, over 450 ms.
            TranslateAnimation anim = new TranslateAnimation(
                    Animation.ABSOLUTE, getResources().getDimensionPixelSize(R.dimen.record_share_width),
                    Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
                    Animation.RELATIVE_TO_SELF, 0);
            anim.setDuration(450);
            scrollView.startAnimation(anim);
            scrollView.setVisibility(View.VISIBLE);
            setLoadingVisible(false);
        }
    }

    public final boolean isDialogShowing() {
        Dialog dialog = shareDialog;
        if (dialog != null) {
            return dialog.isShowing();
        } else {
            return false;
        }
    }

    public final void requestClose() {
        // The back key and the close button both arrive here. Without a share, Yes dismisses the
        // share dialog, which runs onDismiss and its cleanup, while No leaves everything open.
        if (shareClicked) {
            // if user has shared recording, close immediately
            dismissAllowingStateLoss();
        } else {
            // additionally ask for confirmation
            MyAlertDialog.Builder builder = new MyAlertDialog.Builder(getActivity());
            builder.setMessage(R.string.discard_record);
            builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                @Override
                public final void onClick(final DialogInterface dialog,
                                          final int whichButton) {
                    if (shareDialog != null) {
                        shareDialog.dismiss();
                    }
                }
            }
            );
            builder.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                @Override
                public final void onClick(final DialogInterface dialog,
                                          final int whichButton) {
                    // do nothing.
                }
            });
            discardDialog = builder.create();
            discardDialog.setCanceledOnTouchOutside(false);
            discardDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    // Clears the field however the prompt closes, whether by Yes, No or otherwise.
                    discardDialog = null;
                }
            });
            discardDialog.show();
        }
    }

    /**
     * GONE rather than INVISIBLE, so the hidden overlay takes no space and receives no touches.
     */
    public final void setLoadingVisible(boolean visible) {
        if (visible) {
            loadingView.setVisibility(View.VISIBLE);
        } else {
            loadingView.setVisibility(View.GONE);
        }
    }

    public interface DismissListener {
        void onDismissed();
    }
}
