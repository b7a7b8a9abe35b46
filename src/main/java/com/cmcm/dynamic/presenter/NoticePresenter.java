/*
 * Holds the app-wide unread-notice state for the moments feed and pushes every change to its
 * Observable subscribers on the main thread. scheduleRefresh posts a refresh task that sends a
 * notice-count request; a successful reply replaces momentEntryMsg, notifies observers and stores
 * likes plus comments as the unread count for the current user. Once a caller has passed
 * checkEntry, each reply schedules the next refresh, so fetches keep repeating at least 180
 * seconds apart. requestFeedNotices loads one page of a notice list and zeroes the matching
 * counter before it hands the result back to its caller.
 */
package com.cmcm.dynamic.presenter;

import com.cm.common.common.AsyncActionCallback;
import com.cm.common.http.HttpManager;
import com.cm.common.run.MainThreadHandler;
import com.cm.common.runtime.ApplicationDelegate;
import com.cm.crash.ServiceConfigManager;
import com.cmcm.dynamic.model.DynamicNoticeMessage;
import com.cmcm.dynamic.presenter.bo.FeedNoticeBo;
import com.cmcm.dynamic.presenter.bo.NoticeGiftBo;
import com.cmcm.letter.view.BO.MomentEntryMsgBO;
import com.cmcm.user.account.AccountManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;

/**
 * Shared through getInstance, so every screen observes the same counters and the same pending
 * refresh.
 */
public class NoticePresenter extends Observable {

    /**
     * Wall-clock milliseconds at which the refresh task last started; zero means no fetch yet,
     * which makes the next scheduleRefresh run at once.
     */
    private long lastFetchTime;
    /**
     * Latest counters; starts as an empty object so observers and requestFeedNotices never find it
     * null before the first reply.
     */
    public MomentEntryMsgBO momentEntryMsg = new MomentEntryMsgBO();
    private List<FeedNoticeBo> feedNotices = new ArrayList<>();
    private String[] feedTypes = {"IMG", "REPLAY", "VIDEO"};

    public static class NoticeResult {
        public int code;
        public List<FeedNoticeBo> notices;
        public List<NoticeGiftBo> gifts;
    }

    static final class SingletonHolder {
        private static final NoticePresenter instance = new NoticePresenter();
    }

    public static NoticePresenter getInstance() {
        return SingletonHolder.instance;
    }

    private NoticePresenter() {
    }

    /**
     * Single shared instance, so removeCallbacks in scheduleRefresh can always cancel an earlier
     * post of it.
     */
    private Runnable refreshTask = new Runnable() {
        @Override
        public final void run() {
            new StringBuilder().append(System.currentTimeMillis());
            // Stamped before the request is sent, so the 180-second spacing is measured from send
            // time, not from reply time.
            NoticePresenter.this.lastFetchTime = System.currentTimeMillis();
            final DynamicNoticeMessage.DynamicNoticeMsg2 msg = new DynamicNoticeMessage.DynamicNoticeMsg2(new AsyncActionCallback() {
                @Override
                public final void onResult(final int resultCode, final Object result) {
                    // The counter update and observer notification are moved onto the main thread,
                    // so observers can touch views directly.
                    MainThreadHandler.post(new Runnable() {
                        @Override
                        public final void run() {
                            // Only result code 1 with a MomentEntryMsgBO payload changes state;
                            // other replies leave the old counters in place.
                            if (resultCode == 1 && result != null && (result instanceof MomentEntryMsgBO)) {
                                NoticePresenter.this.momentEntryMsg = (MomentEntryMsgBO) result;
                                NoticePresenter.this.setChanged();
                                NoticePresenter.this.notifyObservers(NoticePresenter.this.momentEntryMsg);
                                NoticePresenter.this.clearChanged();
                                // The stored unread count is newLikeCount + newCommentCount, so
                                // newViewCount does not add to it.
                                ServiceConfigManager.getInstance(ApplicationDelegate.getContext().getApplicationContext()).setUnreadNoticeCount(AccountManager.getInstance().getUserId(), momentEntryMsg.newLikeCount + momentEntryMsg.newCommentCount);
                            }
                        }
                    });
                    // Re-arms polling whatever the result code, so a failed fetch still leads to
                    // another try; with lastFetchTime already set, this is a delayed post.
                    if (refreshPending) {
                        NoticePresenter.this.scheduleRefresh(false, false);
                    }
                }
            });
            HttpManager.getInstance();
            HttpManager.send(msg);
        }
    };

    /**
     * Set by scheduleRefresh(true, ...) and not cleared in this class, so once set, polling
     * continues for the life of the process.
     */
    boolean refreshPending = false;

    // Runs the refresh now on first use or when forced, otherwise no sooner than 180 seconds after the last one.
    public final void scheduleRefresh(boolean checkEntry, boolean refreshNow) {
        if (checkEntry) {
            refreshPending = true;
        }

        long diff = 0L;

        // Dropping any queued run first keeps at most one refresh waiting, so repeated calls reset
        // the timer instead of stacking requests.
        MainThreadHandler.removeCallbacks(this.refreshTask);
        if (this.lastFetchTime == 0 || refreshNow) {
            MainThreadHandler.post(this.refreshTask);
        } else {
            // Example: a last fetch 60000 ms ago gives a delay of 180000 - 60000 = 120000 ms; a
            // fetch 200000 ms ago gives 0, so it runs at once.
            diff = System.currentTimeMillis() - this.lastFetchTime;

            long DELAY_MILLIS = 180000;
            if (diff < DELAY_MILLIS) {
                diff = (DELAY_MILLIS - diff);
            } else {
                diff = 0L;
            }
            MainThreadHandler.postDelayed(this.refreshTask, diff);
        }
    }

    /**
     * cursor is passed through unchanged to the request for paging; callback receives only codes 1
     * and 2, on the main thread, and is never called for any other code.
     */
    public final void requestFeedNotices(final String feedType, int cursor, final AsyncActionCallback callback) {
        DynamicNoticeMessage.FeedNoticeListMessage2 msg = new DynamicNoticeMessage.FeedNoticeListMessage2(feedType, cursor, new AsyncActionCallback() {
            @Override
            public final void onResult(final int resultCode, final Object result) {
                MainThreadHandler.post(new Runnable() {
                    @Override
                    public final void run() {
                        if (resultCode == 1) {
                            // Only "comment" is matched ignoring case; "like" and
                            // "short_video_gift" must match exactly, and any other type zeroes
                            // nothing but still notifies observers.
                            if ("comment".equalsIgnoreCase(feedType)) {
                                NoticePresenter.this.momentEntryMsg.newCommentCount = 0L;
                            } else if ("like".equals(feedType)) {
                                NoticePresenter.this.momentEntryMsg.newLikeCount = 0L;
                            } else if ("short_video_gift".equals(feedType)) {
                                NoticePresenter.this.momentEntryMsg.newViewCount = 0L;
                            }
                            NoticePresenter.this.setChanged();
                            NoticePresenter.this.notifyObservers(NoticePresenter.this.momentEntryMsg);
                            NoticePresenter.this.clearChanged();
                            callback.onResult(1, result);
                        } else if (resultCode == 2) {
                            callback.onResult(2, result);
                        }
                    }
                });
            }
        });
        HttpManager.getInstance();
        HttpManager.send(msg);
    }

    /**
     * Observers receive the current momentEntryMsg field, while the stored unread count is
     * computed from the item argument.
     */
    public final void saveMomentEntry(MomentEntryMsgBO item) {
        this.setChanged();
        this.notifyObservers(momentEntryMsg);
        this.clearChanged();
        ServiceConfigManager.getInstance(ApplicationDelegate.getContext().getApplicationContext()).setUnreadNoticeCount(AccountManager.getInstance().getUserId(), item.newLikeCount + item.newCommentCount);
    }
}
