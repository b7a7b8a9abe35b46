/*
 * Loads paged chartlet lists from the server into a list adapter, and scales downloaded chartlet
 * images for the activity. loadChartlets either resets to page 1 or advances the page. fetchPage
 * then sends a VideoChartletMessage whose callback posts a message to the handler, tagged with the
 * requested page. The handler drops replies for any other page, clears the loading flag, rebuilds
 * or extends chartlets, and notifies the fragment callback and the adapter.
 */
package com.cmcm.shortvideo.presenter;

import android.os.Handler;
import android.os.Message;

import com.cm.common.common.AsyncActionCallback;
import com.cm.common.http.HttpManager;
import com.cmcm.cmlive.activity.VideoChartletMessage;
import com.cmcm.shortvideo.view.adapter.ChartletListAdapter;
import com.ralviria.recordlib.service.model.base.WrapBitmap;

import java.util.ArrayList;
import java.util.List;
import android.graphics.Bitmap;
import android.view.View;
import com.cmcm.live.utils.FailReason;
import com.cmcm.live.utils.ImageUtils;

public class ChartletPresenter {

    private static final String logTag = "ChartletPresenter";
    public ChartletFragmentCallback fragmentCallback;
    public ChartletActivityCallback activityCallback;

    public interface ChartletFragmentCallback {
        boolean isDetached();
        void onDataEmpty();
        void onDataAvailable();
        void onLoadStart();
        void onLoadFinished();
        ChartletListAdapter getAdapter();
    }

    public interface ChartletActivityCallback {
        void onChartletImageLoaded(WrapBitmap bitmap);
        void showLoading2();
        void hideLoading2();
    }

    /**
     * Page last requested, reset to 1 by a refresh; every reply carries its page in arg1 and is
     * compared against this value.
     */
    private int page;
    public boolean loading;
    public List<VideoChartletMessage.ChartletInfo> chartlets;
    public ChartletListAdapter adapter;
    public VideoChartletMessage request;

    /**
     * Replies are posted here from the network callback, so list and callback updates run on the
     * Looper thread this Handler was bound to when the presenter was created.
     */
    private Handler handler = new Handler() {
        @Override
        public final void handleMessage(Message data) {
            switch (data.what) {
                default: {
                    break;
                }
                case 1: {
                    // Drops replies to a superseded request: if page 3 was loading when a refresh
                    // reset page to 1, the page-3 reply has arg1 3 and is ignored, leaving loading
                    // set for the page-1 request.
                    if (data.arg1 != page) {
                        break;
                    }
                    loading = false;
                    // Load end is reported before the detached check, so the fragment hears it
                    // even when it will not get the data.
                    if (ChartletPresenter.this.fragmentCallback != null) {
                        ChartletPresenter.this.fragmentCallback.onLoadFinished();
                    }
                    if(data.obj != null) {
                        VideoChartletMessage.ChartletListResult itemList = (VideoChartletMessage.ChartletListResult) data.obj;
                        if (ChartletPresenter.this.fragmentCallback == null ||
                                ChartletPresenter.this.fragmentCallback.isDetached()) {
                            return;
                        }
                        if (chartlets == null) {
                            chartlets = new ArrayList<VideoChartletMessage.ChartletInfo>();
                        }
                        // Page 1 replaces the list instead of appending to it, which is how a
                        // refresh discards earlier pages.
                        if (page == 1) {
                            chartlets.clear();
                        }
                        if (ChartletPresenter.this.fragmentCallback != null) {
                            // A positive hasNext calls onDataAvailable and anything else calls
                            // onDataEmpty, whether or not this reply carried items.
                            if (itemList.hasNext > 0) {
                                ChartletPresenter.this.fragmentCallback.onDataAvailable();
                            } else {
                                ChartletPresenter.this.fragmentCallback.onDataEmpty();
                            }
                        }

                        if(itemList.chartlets != null) {
                            chartlets.addAll(itemList.chartlets);

                            // Uses the presenter's own adapter field; when it is null the items
                            // still accumulate in chartlets but nothing is redrawn.
                            if(adapter != null) {
                                adapter.setChartlets(chartlets);
                                adapter.notifyDataSetChanged();
                            }
                        }
                    }
                    break;
                }
                case 2: {
                    // A failure for the current page only clears loading and leaves the list
                    // unchanged.
                    if (data.arg1 != page) {
                        break;
                    }
                    loading = false;
                    if (ChartletPresenter.this.fragmentCallback != null) {
                        ChartletPresenter.this.fragmentCallback.onLoadFinished();
                    }
                    break;
                }
            }
        }
    };

    public final void loadChartlets(boolean isRefresh) {

        if (isRefresh) {
            refresh();
        } else {
            loadNextPage();
        }
    }

    private void refresh() {
        this.page = 1;
        // Clearing the flag lets fetchPage send even while a request is in flight; the older reply
        // is then dropped by the handler's page check.
        this.loading = false;
        fetchPage();
    }

    private void loadNextPage() {
        // The page only advances when no load is running.
        if (this.loading) {
            return;
        }
        page += 1;
        fetchPage();
    }

    private void fetchPage() {
        // Only one request runs at a time, except that a refresh supersedes a running one; the
        // handler clears the flag on both success and failure.
        if (this.loading) {
            return;
        }
        this.loading = true;
        // Captured at send time so the reply is tagged with the page it was for, not the page
        // current when it arrives.
        final int requestPage = this.page;
        request = new VideoChartletMessage(this.page, new AsyncActionCallback() {
            @Override
            public final void onResult(int resultCode, Object data) {
                // Result code 1 carries a ChartletListResult; any other code reaches the handler
                // as a failure message with what 2.
                if (resultCode == 1) {
                    VideoChartletMessage.ChartletListResult listResult = (VideoChartletMessage.ChartletListResult) data;
                    Message message = Message.obtain();
                    message.obj = listResult;
                    message.what = 1;
                    message.arg1 = requestPage;
                    handler.sendMessage(message);
                } else {
                    handler.sendMessage(Message.obtain(handler, 2, requestPage, 0));
                }
            }
        });
        HttpManager.getInstance();
        HttpManager.send(request);
    }

    /**
     * Per-image download callback that remembers which chartlet URL and list index it was created
     * for.
     */
    public static final class ChartletImageLoadCallback implements ImageUtils.LoadImageCallback {

        final ChartletPresenter presenter;
        final String url;
        final int index;

        public ChartletImageLoadCallback(ChartletPresenter presenter, String url, int index) {
            this.presenter = presenter;
            this.url = url;
            this.index = index;
        }

        @Override
        public final void onLoaded(String imagePath, View view, Bitmap bitmap) {
            if(presenter.activityCallback != null) {
                if (bitmap != null) { //download succesful

                    //resize the image to a fixed width, keeping the aspect ratio
                    int new_width = 400;
                    // Scales to 400 pixels wide with the same aspect ratio: an 800x600 bitmap
                    // gives 600 * 400 / 800 = 300, so 400x300; fractional heights are truncated.
                    int height = (int) (bitmap.getHeight() * (new_width * 1.0f) / bitmap.getWidth());
                    Bitmap output = Bitmap.createScaledBitmap(bitmap, new_width, height, true);

                    //wrap to keep the url and index with the bitmap

                    WrapBitmap wrapBitmap = new WrapBitmap(output);
                    wrapBitmap.setUrl(url);
                    wrapBitmap.setIndex(index);

                    presenter.activityCallback.onChartletImageLoaded(wrapBitmap);

                }
                // Loading is hidden even when the bitmap is null, and nothing is called when no
                // activity callback is set.
                presenter.activityCallback.hideLoading2();
            }
        }

        @Override
        public final void onLoadFailed(String s, View view, FailReason failReason) {
            if (presenter.activityCallback != null) {
                presenter.activityCallback.hideLoading2();
            }
        }
    }
}
