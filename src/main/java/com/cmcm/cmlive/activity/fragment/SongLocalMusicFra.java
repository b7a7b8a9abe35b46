/*
 * Concrete local-music screen. createView inflates the layout, wires the adapter and the base's
 * listeners, and starts the first MediaStore load. Its clicks either go back through the activity
 * or open the search fragment in whichever host activity is present. onEditFinished2 stops the
 * preview and hands control back to that host. createView is static, so CreateViewAroundClosure
 * can also call it after unpacking the fragment and inflater from its argument array.
 */
package com.cmcm.cmlive.activity.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cmcm.cmlive.activity.ShortVideoRecorderActivity;
import com.cmcm.cmlive.activity.VideoEditActivity;
import com.cmcm.shortvideo.presenter.BgmPresenter;
import com.cmcm.shortvideo.view.adapter.SongAdapter;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.ralviria.recordlib.service.util.ClickBlocker;
import com.ralviria.recordlib.service.util.MediaEditHelper;
import com.live.royal.R;
import org.aspectj.runtime.internal.AroundClosure;

public class SongLocalMusicFra extends SongLocalBaseFra implements View.OnClickListener {

    /**
     * Fills the base's fields in the order later code needs. bgmList takes the presenter's own
     * list, so loadLocalSongs adds rows there. The adapter is built before the first load, because
     * loadLocalSongs notifies songAdapter.
     */
    static final View createView(SongLocalMusicFra mediaClip, LayoutInflater inflater) {
        mediaClip.rootView = inflater.inflate(R.layout.fra_short_vid_bgn_local, null);

        mediaClip.localMusicList = (PullToRefreshListView) mediaClip.rootView.findViewById(R.id.local_music_list);
        mediaClip.localMusicList.setMode(PullToRefreshBase.Mode.DISABLED);
        mediaClip.rootView.findViewById(R.id.local_music_list_back).setOnClickListener(mediaClip);
        mediaClip.rootView.findViewById(R.id.img_back).setOnClickListener(mediaClip);
        mediaClip.rootView.findViewById(R.id.local_music_search_container).setOnClickListener(mediaClip);

        mediaClip.bgmPresenter = new BgmPresenter(mediaClip.getActivity(), new MediaEditHelper(mediaClip.getContext()));
        mediaClip.bgmList = mediaClip.bgmPresenter.bgmList;
        // Resets the selected position on the shared musicInfo object before the adapter receives
        // it.
        mediaClip.musicInfo.position = -1;
        mediaClip.songAdapter = new SongAdapter(mediaClip.activity, mediaClip.mainHandler, mediaClip.bgmPresenter, mediaClip.soundEditListener, mediaClip.musicInfo);
        mediaClip.songAdapter.itemClickListener = mediaClip.itemClickListener;
        mediaClip.localMusicList.setAdapter(mediaClip.songAdapter);
        // Queries only when the presenter's list starts empty. The dialog shown here is dismissed
        // inside loadLocalSongs on every path.
        if (mediaClip.bgmList.size() == 0) {
            mediaClip.showLoadingDialog();
            mediaClip.loadLocalSongs(false, null);
        }

        return mediaClip.rootView;
    }


    /**
     * onCreate reads the MusicInfo back under this same key.
     */
    public static SongLocalMusicFra newInstance(SongSelectFra.MusicInfo musicInfo) {
        SongLocalMusicFra fragment = new SongLocalMusicFra();
        Bundle args = new Bundle();
        args.putParcelable("param_music_info", musicInfo);
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return createView(this, inflater);
    }

    @Override
    public void onClick(View v) {
        // Clicks that ClickBlocker rejects are ignored entirely.
        if (ClickBlocker.shouldBlock()) {
            return;
        }
        switch (v.getId()) {
            case R.id.img_back:
            case R.id.local_music_list_back:
                activity.onBackPressed();
                break;
            case R.id.local_music_search_container:
                // The recorder gets a new search fragment on every click, added over layout_root,
                // with this fragment hidden in a separate transaction. commitAllowingStateLoss
                // lets both commits go through even after state has been saved.
                if (activity instanceof ShortVideoRecorderActivity) {
                    ShortVideoRecorderActivity activity = (ShortVideoRecorderActivity) SongLocalMusicFra.this.activity;
                    activity.selectedMusic.sourceType = 3;
                    activity.songSearchFragment = SongSearchFra.newInstance(activity.selectedMusic);
                    FragmentManager manager = activity.getSupportFragmentManager();
                    manager.beginTransaction().add(R.id.layout_root, activity.songSearchFragment).commitAllowingStateLoss();
                    // Hide local fragment.
                    manager.beginTransaction().hide(activity.songLocalMusicFragment).commitAllowingStateLoss();
                } else if (activity instanceof VideoEditActivity) {
                    VideoEditActivity activity = (VideoEditActivity) SongLocalMusicFra.this.activity;
                    // The editor reuses its search fragment once one exists and switches to it
                    // with no callback. sourceType is set to 3 either way.
                    if (activity.songSearchFragment == null) {
                        activity.musicInfo.sourceType = 3;
                        activity.songSearchFragment = SongSearchFra.newInstance(activity.musicInfo);
                    }
                    activity.musicInfo.sourceType = 3;
                    activity.currentFragment = activity.songSearchFragment;
                    activity.showFragment((VideoEditActivity.CallBack) null);
                }
                // Reached for either host, or for neither, so the preview is reset whenever the
                // search box is tapped.
                songAdapter.reset();
                break;
            default:
                break;
        }
    }

    @Override
    public final void onEditFinished2() {
        super.onEditFinished2();
        if (activity == null) return;
        // Posted so the player stop and host calls run on the main thread. The editor returns to
        // song selection and gets its saved volumes back, while the recorder receives musicInfo.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {

                if (activity instanceof VideoEditActivity) {
                    VideoEditActivity activity = (VideoEditActivity) SongLocalMusicFra.this.activity;
                    songAdapter.stopPlayer();
                    activity.showSongSelect(true);
                    restoreVolumes();
                } else if (activity instanceof ShortVideoRecorderActivity) {
                    ShortVideoRecorderActivity activity = (ShortVideoRecorderActivity) SongLocalMusicFra.this.activity;
                    songAdapter.stopPlayer();
                    activity.applyMusic(musicInfo);
                }
            }
        });
    }


    /**
     * Release the resources of Presenter.
     */
    public final void releasePresenter() {
        if (bgmPresenter != null) {
            bgmPresenter.release();
        }
    }

    /**
     * AspectJ around-closure: state holds the fragment at index 0 and the inflater at index 1, and
     * run passes them to createView.
     */
    public static class CreateViewAroundClosure extends AroundClosure {
        public CreateViewAroundClosure(Object[] args) {
            super(args);
        }

        @Override // org.aspectj.runtime.internal.AroundClosure
        public final Object run(Object[] params) {
            Object[] args = this.state;
            return SongLocalMusicFra.createView((SongLocalMusicFra)args[0], (LayoutInflater)args[1]);
        }
    }
}
