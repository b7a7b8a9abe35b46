package com.cmcm.cmlive.activity.fragment;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;

import com.cmcm.cmlive.activity.VideoChartletMessage;
import com.cmcm.cmlive.activity.VideoEditActivity;
import com.cmcm.live.utils.FailReason;
import com.cmcm.live.utils.ImageUtils;
import com.cmcm.shortvideo.presenter.ChartletPresenter;
import com.cmcm.shortvideo.view.adapter.ChartletListAdapter;
import com.ralviria.recordlib.service.model.base.WrapBitmap;

/**
 * Chartlet panel of the video editor: the chartlets of the edit activity's presenter in a grid,
 * paged as the grid scrolls; a tapped one is loaded and handed to the activity to place on the
 * video.
 */
public class ChartletFragment extends EditBaseFra implements ChartletPresenter.ChartletFragmentCallback,
        AdapterView.OnItemClickListener {
    private ChartletListAdapter adapter;
    private ChartletPresenter presenter;
    private boolean hasMore = true;
    private boolean loading = false;

    public static ChartletFragment newInstance() {
        return new ChartletFragment();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        GridView gridView = new GridView(inflater.getContext());
        gridView.setNumColumns(4);
        adapter = new ChartletListAdapter(inflater.getContext());
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(this);
        gridView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // The next page is asked for when the last row comes into view.
                if (presenter != null && hasMore && !loading && totalItemCount > 0
                        && firstVisibleItem + visibleItemCount >= totalItemCount) {
                    onLoadStart();
                    presenter.loadChartlets(false);
                }
            }
        });
        rootView = gridView;
        if (getActivity() instanceof VideoEditActivity) {
            presenter = ((VideoEditActivity) getActivity()).chartletPresenter;
        }
        if (presenter != null) {
            presenter.fragmentCallback = this;
            presenter.adapter = adapter;
            // A list kept from an earlier opening is shown again; otherwise the first page is asked for.
            if (presenter.chartlets != null && !presenter.chartlets.isEmpty()) {
                adapter.setChartlets(presenter.chartlets);
                adapter.notifyDataSetChanged();
            } else {
                onLoadStart();
                presenter.loadChartlets(true);
            }
        }
        return gridView;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (presenter == null || position >= adapter.getCount()) {
            return;
        }
        final VideoChartletMessage.ChartletInfo info = (VideoChartletMessage.ChartletInfo) adapter.getItem(position);
        final ChartletPresenter.ChartletActivityCallback callback = presenter.activityCallback;
        if (callback == null || info == null) {
            return;
        }
        callback.showLoading2();
        ImageUtils.loadImageDefault2(info.imageUrl, new ImageUtils.LoadImageCallback() {
            @Override
            public void onLoaded(String url, View v, final Bitmap bitmap) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.hideLoading2();
                        if (bitmap == null) {
                            return;
                        }
                        WrapBitmap wrapBitmap = new WrapBitmap(bitmap);
                        wrapBitmap.setUrl(info.imageUrl);
                        callback.onChartletImageLoaded(wrapBitmap);
                        // The panel closes so the chartlet can be placed on the video.
                        goBack();
                    }
                });
            }

            @Override
            public void onLoadFailed(String url, View v, FailReason failReason) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.hideLoading2();
                    }
                });
            }
        });
    }

    @Override
    public void onDataEmpty() {
        hasMore = false;
    }

    @Override
    public void onDataAvailable() {
        hasMore = true;
    }

    @Override
    public void onLoadStart() {
        loading = true;
    }

    @Override
    public void onLoadFinished() {
        loading = false;
    }

    @Override
    public ChartletListAdapter getAdapter() {
        return adapter;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (presenter != null && presenter.fragmentCallback == this) {
            presenter.fragmentCallback = null;
            presenter.adapter = null;
        }
    }
}
