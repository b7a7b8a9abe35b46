package com.cmcm.cmlive.activity.fragment;

import android.os.Bundle;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;

import com.cmcm.live.utils.DimenUtils;
import com.cmcm.cmlive.activity.ShortVideoCutActivity;
import com.cmcm.cmlive.activity.adapter.CutVideoAdapter;
import com.cmcm.shortvideo.ShortCutVideoManager;
import com.cmcm.user.fra.BaseFra;
import com.ralviria.recordlib.service.model.processor.GenerateScreenShots;
import com.ralviria.recordlib.service.util.MediaEditHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * First step of the short video cut: the phone's videos in a grid, a page at a time; the picked
 * one gets its strip of thumbnails made and goes to the cut step (message 2 of the activity).
 */
public class ChooseVidFra extends BaseFra implements AdapterView.OnItemClickListener {
    private CutVideoAdapter adapter;
    private ShortCutVideoManager videoManager;
    private GenerateScreenShots screenShotGenerator;
    private int page = 1;
    private boolean loading = false;
    private boolean hasMore = true;

    public static ChooseVidFra newInstance() {
        return new ChooseVidFra();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        GridView gridView = new GridView(inflater.getContext());
        gridView.setNumColumns(3);
        adapter = new CutVideoAdapter(inflater.getContext());
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(this);
        gridView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // The next page is asked for when the last row comes into view.
                if (totalItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount) {
                    loadPage();
                }
            }
        });
        rootView = gridView;
        videoManager = new ShortCutVideoManager(mainHandler);
        loadPage();
        return gridView;
    }

    private void loadPage() {
        if (loading || !hasMore || getActivity() == null) {
            return;
        }
        loading = true;
        videoManager.loadSdCardVideos(getActivity(), page, new ShortCutVideoManager.ShortCutactionCall() {
            @Override
            public void onDataReady(Object object) {
                loading = false;
                page++;
                adapter.items.addAll((List) object);
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onFinish(boolean hadVideos) {
                loading = false;
                // A page whose videos were all filtered out is skipped; an empty page ends the list.
                if (hadVideos) {
                    page++;
                } else {
                    hasMore = false;
                }
            }
        });
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (position < 0 || position >= adapter.items.size() || !(getActivity() instanceof ShortVideoCutActivity)) {
            return;
        }
        final ViewNewSelectBean bean = adapter.items.get(position);
        final ArrayList<String> segmentPaths = new ArrayList<>();
        if (screenShotGenerator == null) {
            screenShotGenerator = new GenerateScreenShots(new MediaEditHelper(getContext()));
        }
        showLoadingDialog();
        // One thumbnail per piece of the cut strip, as wide as a tenth of the screen.
        int size = DimenUtils.getScreenWidth() / 10;
        screenShotGenerator.generateScreenShotsPicture(getContext(), -1, GenerateScreenShots.FROM_CUT, bean.filePath,
                size, size, segmentPaths, new GenerateScreenShots.GenerateScreenShotsProgressCallback() {
                    @Override
                    public void onProgress(long currentFrame, long totalFrame) {
                    }

                    @Override
                    public void onOneShortCutGen(String pngFilePath) {
                    }

                    @Override
                    public void generateShortCutOver(final boolean success) {
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                dismissLoadingDialog();
                                if (!success || !isActivityAlive() || !(getActivity() instanceof ShortVideoCutActivity)) {
                                    return;
                                }
                                ShortVideoCutActivity.Info info = new ShortVideoCutActivity.Info();
                                info.path = bean.filePath;
                                info.width = bean.width;
                                info.height = bean.height;
                                info.durationMs = bean.timestamp;
                                info.segmentPaths = segmentPaths;
                                ShortVideoCutActivity activity = (ShortVideoCutActivity) getActivity();
                                Message.obtain(activity.recordHandler, 2, info).sendToTarget();
                            }
                        });
                    }
                }, 12);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (videoManager != null) {
            videoManager.cancelled = true;
        }
        if (screenShotGenerator != null) {
            screenShotGenerator.release();
        }
    }
}
