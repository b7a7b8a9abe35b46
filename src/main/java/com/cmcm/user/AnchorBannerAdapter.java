/*
 * Pages a list of anchor posters in a PagerAdapter: each page shows the big poster image, and
 * items with a caption also get a VideoView that plays the caption path when the image is tapped.
 * setPosters fills two lists: posters, which sets the page order and count, and imageUrls, the
 * plain images that a tap on an uncaptioned page opens in ShowImageActivity. The public video
 * fields point at one captioned page at a time; progressRunnable polls that page every 500 ms
 * through handler, and resetVideo rewinds it. The MediaPlayer given to the prepared listener is
 * kept with its page root so destroyItem can release it.
 */
package com.cmcm.user;

import android.app.Activity;
import android.content.Context;
import android.media.MediaPlayer;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.MediaController;
import android.widget.VideoView;

import com.cm.common.util.NetworkUtil;
import com.cm.common.util.ToastUtils;
import com.cmcm.BloodEyeApplication;
import com.cmcm.user.account.AccountInfo;
import com.cmcm.view.LowMemImageView;
import com.live.royal.R;
import com.sensorsdata.analytics.android.runtime.ViewOnClickListenerAspectj;

import java.util.ArrayList;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

public class AnchorBannerAdapter extends PagerAdapter {
    /**
     * Static part of the click join point; each tap on a page image builds a JoinPoint from it and
     * passes it to the click analytics aspect after the handler body has run.
     */
    private static final JoinPoint.StaticPart itemClickJoinPoint;

    static {
        Factory factory = new Factory("AnchorBannerAdapter.java", AnchorBannerAdapter.class);
        itemClickJoinPoint = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "onClick", "com.cmcm.user.AnchorBannerAdapter$4", "android.view.View", "v", "",
                "void"), 131);
    }

    /**
     * Set in a captioned page's prepared listener, then released and cleared in destroyItem; null
     * until some video has prepared.
     */
    MediaPlayer mediaPlayer = null;
    /**
     * Root view of the page whose video produced mediaPlayer, compared by reference with the
     * object destroyItem receives.
     */
    private View mediaPlayerPage = null;
    /**
     * These four fields point at the views of the last captioned item instantiated or started, and
     * resetVideo acts only on that item.
     */
    public VideoView videoView;
    public View playButton;
    public View progressView;
    public View videoBackLayout;
    public Handler handler = new Handler();
    public Runnable progressRunnable = new Runnable() {
        public final void run() {
            // Reschedules itself before checking anything, so the 500 ms polling keeps running,
            // even after a caught exception, until completion, error or resetVideo removes it.
            AnchorBannerAdapter.this.handler.postDelayed(AnchorBannerAdapter.this.progressRunnable, 500);
            try {
                if (AnchorBannerAdapter.this.videoView != null && AnchorBannerAdapter.this.videoView.isPlaying()) {
                    int currentPosition = AnchorBannerAdapter.this.videoView.getCurrentPosition();
                    // Position 0 still counts as loading; only once playback moves past it is the
                    // spinner hidden and the video container shown.
                    if (currentPosition > 0) {
                        AnchorBannerAdapter.this.progressView.setVisibility(View.GONE);
                        AnchorBannerAdapter.this.videoBackLayout.setVisibility(View.VISIBLE);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };
    public ArrayList<AccountInfo.PosterItem> posters = new ArrayList<>();
    private Context context;
    private int placeholderResId = R.drawable.transparent_drawable;
    /**
     * Big poster URLs of uncaptioned items only, in poster order, so the image viewer pages
     * through plain images and skips videos.
     */
    private ArrayList<String> imageUrls = new ArrayList<>();
    private MediaController mediaController = null;

    public AnchorBannerAdapter(Context context) {
        this.context = context;
    }

    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View)object);
        // Only leaving position 0 releases the shared player, and only when that page prepared it.
        if (position == 0 && this.mediaPlayer != null && this.mediaPlayerPage == object) {
            this.mediaPlayer.release();
            this.mediaPlayer = null;
            this.mediaPlayerPage = null;
        }
    }

    /**
     * Builds one page and adds its root view to the container; that root view is also the key
     * object the pager passes back to isViewFromObject and destroyItem. Every page gets a
     * full-size VideoView, but only captioned ones get a path, a controller and listeners.
     */
    public Object instantiateItem(ViewGroup container, int position) {
        final AccountInfo.PosterItem item = this.posters.get(position);
        final View rootView = LayoutInflater.from(this.context).inflate(R.layout.anchor_header_image_item, null);
        LowMemImageView imageView = (LowMemImageView)rootView.findViewById(R.id.iv_image_item);
        imageView.loadImage(item.bigPoster, this.placeholderResId);
        final VideoView video = new VideoView(BloodEyeApplication.getInstance());
        FrameLayout.LayoutParams fp = new FrameLayout.LayoutParams(-1, -1);
        fp.gravity = 17;
        video.setLayoutParams(fp);
        final FrameLayout videoBack = (FrameLayout)rootView.findViewById(R.id.video_player_back);
        videoBack.addView(video);
        final View playIcon = rootView.findViewById(R.id.img_video_play);
        final View progressIcon = rootView.findViewById(R.id.img_video_progress);
        if (!item.noCaption) {
            playIcon.setVisibility(View.VISIBLE);
            this.mediaController = new MediaController(this.context);
            this.mediaController.setMediaPlayer(video);
            // The controller is attached but kept hidden, so no playback controls appear over the
            // banner.
            this.mediaController.setVisibility(View.GONE);
            video.setMediaController(this.mediaController);
            video.setVideoPath(item.caption);
            video.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                public final void onCompletion(MediaPlayer mp) {
                    videoBack.setVisibility(View.GONE);
                    playIcon.setVisibility(View.VISIBLE);
                    // Playback reached the end: the poster and play icon come back and polling
                    // stops.
                    AnchorBannerAdapter.this.handler.removeCallbacks(AnchorBannerAdapter.this.progressRunnable);
                }
            });
            video.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                // Returning true marks the error as handled, so VideoView does not go on to call
                // the completion listener as well.
                public final boolean onError(MediaPlayer mp, int what, int extra) {
                    video.stopPlayback();
                    videoBack.setVisibility(View.GONE);
                    playIcon.setVisibility(View.VISIBLE);
                    progressIcon.setVisibility(View.GONE);
                    AnchorBannerAdapter.this.handler.removeCallbacks(AnchorBannerAdapter.this.progressRunnable);
                    ToastUtils.showResId(BloodEyeApplication.getInstance(), R.string.net_err, 0);
                    return true;
                }
            });
            video.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                public final void onPrepared(MediaPlayer mp) {
                    // Keeps the player together with this page's root, so destroyItem releases it
                    // only when this same page is removed.
                    AnchorBannerAdapter.this.mediaPlayer = mp;
                    AnchorBannerAdapter.this.mediaPlayerPage = rootView;
                }
            });
            // Each captioned page overwrites these, so after the pager builds neighbouring pages
            // they point at the last page built, not necessarily the one on screen; a tap
            // re-points them to the tapped page.
            this.videoView = video;
            this.videoBackLayout = videoBack;
            this.playButton = playIcon;
            this.progressView = progressIcon;
        }
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    JoinPoint point = Factory.makeJP(itemClickJoinPoint, this, this, v);
                    try {
                        if (item.noCaption) {
                            // Opens at this poster's index among imageUrls; e.g. posters [video A,
                            // image B, image C] give imageUrls [B, C], so tapping C opens at 1. A
                            // repeated URL opens at its first occurrence.
                            ShowImageActivity.start((Activity) AnchorBannerAdapter.this.context, AnchorBannerAdapter.this.imageUrls, AnchorBannerAdapter.this.imageUrls.indexOf(item.bigPoster));
                        } else if (!NetworkUtil.isNetworkAvailable(BloodEyeApplication.getInstance())) {
                            ToastUtils.showResId(BloodEyeApplication.getInstance(),  R.string.net_err, 0);
                        } else if (!video.isPlaying()) {
                            AnchorBannerAdapter.this.videoView = video;
                            AnchorBannerAdapter.this.videoBackLayout = videoBack;
                            AnchorBannerAdapter.this.playButton = playIcon;
                            AnchorBannerAdapter.this.progressView = progressIcon;
                            // Polling starts before start, so the spinner shown below gives way to
                            // the video as soon as playback moves past position 0.
                            AnchorBannerAdapter.this.handler.post(AnchorBannerAdapter.this.progressRunnable);
                            video.requestFocus();
                            video.start();
                            playIcon.setVisibility(View.GONE);
                            progressIcon.setVisibility(View.VISIBLE);
                        }
                    } finally {
                        ViewOnClickListenerAspectj.aspectOf().onViewClickAOP(point);
                    }
                } catch (Throwable throwable) {
                    throw rethrowUnchecked(throwable);
                }
            }

            // Rethrows any throwable without declaring it.
            private <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
                // The cast to the type parameter is unchecked, so the original throwable is thrown
                // unwrapped even when it is a checked exception.
                throw (T) thrown;
            }
        });
        container.addView(rootView);
        return rootView;
    }

    public boolean isViewFromObject(View arg0, Object arg1) {
        return arg0 == arg1;
    }

    public int getCount() {
        return this.posters.size();
    }

    /**
     * Pauses and rewinds the page the video fields point at, restores its poster and play icon,
     * and stops polling; it does nothing until some captioned page has been built. Only videoView
     * is null-checked because the other three are set together with it.
     */
    public final void resetVideo() {
        if (this.videoView != null) {
            this.videoView.pause();
            this.videoView.seekTo(0);
            this.videoBackLayout.setVisibility(View.GONE);
            this.playButton.setVisibility(View.VISIBLE);
            this.progressView.setVisibility(View.GONE);
            this.handler.removeCallbacks(this.progressRunnable);
        }
    }

    /**
     * Clears and refills both lists from list, then tells the pager to rebuild its pages; e.g.
     * [image X, video Y, image Z] gives three posters and imageUrls [X, Z].
     */
    public final void setPosters(ArrayList<AccountInfo.PosterItem> list) {
        this.posters.clear();
        this.imageUrls.clear();
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).noCaption) {
                this.imageUrls.add(list.get(i).bigPoster);
            }
            this.posters.add(list.get(i));
        }
        notifyDataSetChanged();
    }
}
