/*
 * Drives the official-channel live screen from HTTP results and EventBus chat messages, pushing
 * every result to a weakly held view. Channel list loads and subscribe results update a shared
 * channelList. Ready, next-video and delay messages arrive through the onEventMainThread overloads
 * and schedule delayed work on a main-looper handler. The shared fields currentVideo,
 * readyCountdown and lastVid keep repeated messages from restarting countdowns. detachView must be
 * called to unregister from EventBus and cancel all pending runnables.
 */
package com.torrovex.cmvideo.chat.official.live;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.cm.common.common.AsyncActionCallback;
import com.cm.common.http.HttpManager;
import com.cm.common.runtime.ApplicationDelegate;
import com.cmcm.cmlive.activity.VideoDataInfo;
import com.cmcm.livesdk.R;
import com.cmcm.util.UIUtil;
import com.torrovex.cmvideo.chat.official.live.bo.OfficialChannelInfo;
import com.torrovex.cmvideo.chat.official.live.bo.OfficialChannelListInfo;
import com.torrovex.cmvideo.chat.official.live.msg.OfficialChannelListMessage;
import com.torrovex.cmvideo.chat.official.live.msg.OfficialChannelSubcribeMessage;
import com.torrovex.cmvideo.chat.util.LiveCommonReport;

import de.greenrobot.event.EventBus;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class OfficialChannelPresenter implements OfficialChannelContract.Presenter {
    private boolean isHost;
    private String channelId;
    /**
     * Weak so the presenter does not keep a finished view alive. Every use goes through getView,
     * which returns null once the view is gone.
     */
    public WeakReference<OfficialChannelContract.View> viewRef;
    /**
     * The vid for which the audience last got the one-minute countdown. It starts empty so the
     * first vid always qualifies.
     */
    private String lastVid = "";
    private OfficialChannelListInfo channelList;
    /**
     * The video most recently scheduled by scheduleNextVideo. A next-video message with the same
     * vid is ignored after the audience countdown check.
     */
    private VideoDataInfo currentVideo;
    /**
     * Main-looper handler that runs all delayed UI work, so detachView can cancel it in one call.
     */
    public Handler handler;

    public OfficialChannelPresenter(OfficialChannelContract.View view, boolean isHost, String channelId) {
        viewRef = new WeakReference<>(view);
        handler = new Handler(Looper.getMainLooper());
        this.isHost = isHost;
        this.channelId = channelId;
        // The check prevents a second registration, which EventBus rejects.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

    }

    /**
     * When showPlaceholder is true and follow is false, eight empty entries are shown at once with
     * flag false. On a result code of 1 with non-null data, the response replaces channelList and
     * is shown on the main thread. If showPlaceholder is true, the view first gets
     * showChannelListWithFlag with the follow argument, then showChannelList. Any other result
     * leaves the placeholder on screen.
     */
    public final void loadChannelList(final String channelId, final boolean showPlaceholder, final boolean follow) {

        if (getView() != null) {
            if (showPlaceholder && !follow) {
                channelList = new OfficialChannelListInfo();

                // Empty entries shown while the real list is loading
                ArrayList<OfficialChannelInfo> ph = new ArrayList<>();
                for (int i = 0; i < 8; i++) {
                    ph.add(new OfficialChannelInfo());
                }
                channelList.channels = ph;

                getView().showChannelListWithFlag(channelList, false);
            }
        }

        OfficialChannelListMessage message = new OfficialChannelListMessage(channelId, new AsyncActionCallback() {
            @Override
            public void onResult(int code, Object data) {
                if (code == 1 && data != null) {
                    channelList = (OfficialChannelListInfo) data;

                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (getView() != null) {
                                if (showPlaceholder) {
                                    getView().showChannelListWithFlag(channelList, follow);
                                }
                                getView().showChannelList(channelList);
                            }
                        }
                    });
                }
            }
        });
        HttpManager.getInstance().send(message);
    }

    /**
     * Only the follow field of the already loaded list changes. If no list has loaded yet, the
     * result is dropped and nothing is shown.
     */
    public final void subscribeChannel(String channelId, int operate) {
        OfficialChannelSubcribeMessage message = new OfficialChannelSubcribeMessage(channelId, operate, new AsyncActionCallback() {
            @Override
            public void onResult(int code, final Object data) {
                if (code == 1 && data != null && data instanceof OfficialChannelSubcribeMessage.Result) {

                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (channelList != null) {
                                OfficialChannelSubcribeMessage.Result result = (OfficialChannelSubcribeMessage.Result) data;
                                channelList.follow = result.follow;
                                if (getView() != null) {
                                    getView().showChannelList(channelList);
                                }
                            }
                        }
                    });
                }
            }
        });
        HttpManager.getInstance().send(message);
    }

    /**
     * Integer division makes the audience countdown fire only for 60 to 119 seconds left, and only
     * once per vid. For example, 90 gives 1 and shows it, while 45 gives 0 and does not. A vid
     * equal to currentVideo stops processing here. Otherwise the host gets a countdown and the
     * audience a notice, and showNextVideo is scheduled after the left time.
     */
    public void onEventMainThread(OfficialNextVideoMsgContent msg) {
        if (msg == null) {
            return;
        }

        if (!isHost) {
            if (getView() != null && msg.getLeftTime() / 60 == 1) {
                if (TextUtils.isEmpty(lastVid) || !lastVid.equals(msg.getVid())) {
                    getView().showNextVideoCountdown(msg.getVid(), msg.getLeftTime());
                    lastVid = msg.getVid();
                }
            }
        }

        if (currentVideo != null && TextUtils.equals(currentVideo.vid, msg.getVid())) {
            return;
        }


        if (getView() == null) {
            return;
        }

        if (isHost) {
            getView().showNextVideoCountdown(msg.getVid(), msg.getLeftTime());
        } else {
            getView().showNotice(ApplicationDelegate.getContext().getString(R.string.live_official_left_time_msg), true);
        }

        scheduleNextVideo(msg.getVid(), "0", "", msg.getCover(), msg.getLeftTime());

        if (isHost) {
            final String vid = msg.getVid();
            // Open the next video shortly before the countdown ends
            long time = msg.getLeftTime() - 4;
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (getView() != null) {
                        getView().openVideo(vid);
                    }
                }
            }, time * 1000);
        }
        LiveCommonReport.reportMessage(msg);
    }


    /**
     * Non-zero while a ready countdown runs. Further ready messages are ignored until it is reset
     * by the host's programme runnable or by nextVideoRunnable.
     */
    int readyCountdown;

    /**
     * A left time of 0 leaves readyCountdown at 0, so the next ready message is not blocked. For
     * the audience the scheduled next video uses channelId as its vid, together with the programme
     * id and name.
     */
    public void onEventMainThread(OfficialReadyMsgContent msg) {
        if (msg == null || readyCountdown != 0) {
            new StringBuilder("onEventMainThread: OfficialReadyMsgContent, msg == null time : ").append(readyCountdown);
            return;
        }

        readyCountdown = msg.getLeftTime();
        new StringBuilder("onEventMainThread: OfficialReadyMsgContent , time : ").append(readyCountdown).append(" isHost: ").append(isHost);
        String notice = ApplicationDelegate.getContext().getString(R.string.live_official_audience_ready);
        if (isHost) {
            String name = ApplicationDelegate.getContext().getString(R.string.live_official_host_ready);
            notice = name;
        }
        if (getView() != null) {
            getView().showNotice(notice, false);
        }
        scheduleReadyTick(notice);

        if (isHost) {
            final String programmeId = msg.getProgramme_id();
            final String programmeName = msg.getProgramme_name();
            long time = msg.getLeftTime();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (getView() != null) {
                        getView().showProgramme(programmeId, programmeName);
                    }
                    readyCountdown = 0;
                }
            }, time * 1000);
        } else {
            scheduleNextVideo(channelId, msg.getProgramme_id(), msg.getProgramme_name(), "", msg.getLeftTime());
        }
        LiveCommonReport.reportMessage(msg);

    }

    public void onEventMainThread(OfficialDelayRequestMsgContent msg) {
        if (msg == null) {
            return;
        }

        if (isHost) {
            if (getView() != null) {
                // Whole minutes by integer division: 150 seconds shows 2, and anything under 60
                // shows 0. Only the host reacts.
                getView().showDelayMinutes(msg.getDelay_length() / 60);
            }
            LiveCommonReport.reportMessage(msg);
        }
    }


    // Repeats the notice every 20 seconds while more than 20 seconds remain
    private void scheduleReadyTick(final String notice) {
        // With 65 seconds left, ticks run at 20, 40 and 60 s, taking the count to 45, 25 and 5,
        // and the notice appears four times including the first one.
        if (readyCountdown > 20) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (getView() != null) {
                        getView().showNotice(notice, false);
                    }
                    readyCountdown -= 20;
                    scheduleReadyTick(notice);
                }
            }, 20000);
        }
    }

    /**
     * A single shared instance, so removeCallbacks in scheduleNextVideo can cancel an earlier
     * pending show. It reads currentVideo when it fires, not when it was posted.
     */
    private Runnable nextVideoRunnable = new Runnable() {
        @Override
        public void run() {
            if (getView() != null) {
                getView().showNextVideo(currentVideo);
                readyCountdown = 0;
                new StringBuilder("mNextVideoRunnable: ").append(currentVideo.vid);
            }
        }
    };

    /**
     * Cancels any pending next-video show and then replaces currentVideo immediately, before the
     * delay elapses. Only the latest schedule ever fires.
     */
    private void scheduleNextVideo(String vid, String programmeId, String programmeName, String cover, long seconds) {
        handler.removeCallbacks(nextVideoRunnable);

        VideoDataInfo nextVideo = new VideoDataInfo("");
        nextVideo.infoProxy.access_vid(vid, 2);
        nextVideo.infoProxy.access_videocapture(cover, 2);
        nextVideo.infoProxy.access_programme_id(UIUtil.Digital.parseInt(programmeId), 2);
        nextVideo.infoProxy.access_programme_name(programmeName, 2);
        nextVideo.refreshFromProxy();
        currentVideo = nextVideo;

        handler.postDelayed(nextVideoRunnable, seconds * 1000);
    }


    /**
     * Returns null when no reference exists or the view has been collected. Each caller checks for
     * this before any call.
     */
    final OfficialChannelContract.View getView() {
        if (viewRef != null && viewRef.get() != null) {
            return viewRef.get();
        }
        return null;
    }

    /**
     * Empty; the view comes only from the constructor.
     */
    @Override
    public final void attachView(OfficialChannelContract.View view) {

    }

    @Override
    public final void detachView() {
        EventBus.getDefault().unregister(this);
        // A null token removes every pending runnable on this handler, including tick, open-video
        // and next-video runnables.
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * onResult ignores every result. The presenter is only held as a field.
     */
    public static final class IgnoreResultCallback implements AsyncActionCallback {
        final OfficialChannelPresenter presenter;

        public IgnoreResultCallback(OfficialChannelPresenter presenter) {
            this.presenter = presenter;
        }

        @Override
        public void onResult(int resultCode, Object data) {
        }
    }
}
