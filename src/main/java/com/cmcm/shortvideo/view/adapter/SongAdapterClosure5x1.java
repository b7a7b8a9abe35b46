package com.cmcm.shortvideo.view.adapter;

import android.view.View;

import com.cmcm.shortvideo.presenter.BgmPresenter;

import java.io.File;

/**
 * Download callbacks for one song row; downloadState 2 means downloading, 1 done, 3 failed.
 */
final class SongAdapterClosure5x1 implements BgmPresenter.OnBgmDownloadListener {
    final SongAdapterClosure5 closure;

    SongAdapterClosure5x1(SongAdapterClosure5 closure) {
        this.closure = closure;
    }

    @Override
    public void onDownloadStart() {
        closure.bgm.downloadState = 2;
        if (closure.adapter.soundEditListener != null) {
            closure.adapter.soundEditListener.onEditCancelled();
        }
    }

    @Override
    public void onDownloadSuccess() {
        // Exceptions are swallowed so a failing listener or tracker cannot break the download
        // callback.
        try {
            closure.bgm.downloadState = 1;
            SongAdapter.access$7300(closure.adapter, closure.bgm);
            if (closure.adapter.player != null && closure.adapter.player.player != null && !closure.adapter.player.player.isPlaying()) {
                closure.adapter.wasPaused = true;
            }
        } catch (Exception e) {

        }


    }

    @Override
    public void onDownloadError(String error) {
        // View changes are posted to uiHandler because this callback may run off the UI thread.
        closure.adapter.uiHandler.post(new Runnable() {
            @Override
            public void run() {

                closure.adapter.pausePlayer();
                closure.holder.retryView.setVisibility(View.VISIBLE);
                closure.holder.pauseView.setVisibility(View.GONE);
                closure.holder.userButton.setVisibility(View.GONE);
            }
        });

        closure.bgm.downloadState = 3;
        //删除已下载的文件
        File downloadFile = new File(closure.bgm.author);
        if (downloadFile.exists()) {
            downloadFile.delete();
        }
        // Cleared so the player streams key again rather than opening the deleted file.
        closure.bgm.author = "";
        if (closure.adapter.soundEditListener != null) {
            closure.adapter.soundEditListener.onEditFinished();
        }
    }

    @Override
    public void onDownloadExists() {
        closure.bgm.downloadState = 1;
    }
}
