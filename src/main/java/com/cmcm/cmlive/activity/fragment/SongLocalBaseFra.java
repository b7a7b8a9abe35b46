/*
 * Shared base for the local-music picker: it queries the device's audio store into bgmList,
 * previews a song with a trim bar, and when onBgmAdded fires it cuts the chosen range into a file
 * and hands it to whichever host activity is showing it. Subclasses must set rootView,
 * localMusicList, songAdapter, bgmPresenter and bgmList before loadLocalSongs or the lifecycle
 * callbacks run, since they are used here without null checks. In the editor activity, onCreate
 * saves and lowers the track volumes, and restoreVolumes writes the saved values back. A single
 * timer field is shared by every preview, so only one trim-bar task ticks at a time.
 */
package com.cmcm.cmlive.activity.fragment;

import android.content.ContentResolver;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.SeekBar;

import com.cm.common.util.ToastUtils;
import com.cmcm.cmlive.activity.ShortVideoRecorderActivity;
import com.cmcm.cmlive.activity.VideoEditActivity;
import com.cmcm.shortvideo.presenter.BgmPresenter;
import com.cmcm.shortvideo.presenter.bo.BgmBO;
import com.cmcm.shortvideo.view.adapter.SongAdapter;
import com.cmcm.shortvideo.view.ui.TailorBar;
import com.cmcm.shortvideo.view.ui.TailorBarSeekTouchListener;
import com.cmcm.shortvideo.view.ui.TailorBarLoopTimerTask;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.live.royal.R;

import java.io.File;
import java.util.List;
import java.util.Timer;

public class SongLocalBaseFra extends EditBaseFra {

    protected List<BgmBO> bgmList;
    protected BgmPresenter bgmPresenter;
    /**
     * One timer for the current preview's trim bar. It is replaced on each onPlayerReady because a
     * cancelled java.util.Timer cannot schedule new tasks.
     */
    protected Timer timer;
    /**
     * Trim bar of the most recently readied preview. Its progress is the cut start read by
     * onBgmAdded, which returns early while this is still null.
     */
    protected SeekBar tailorSeekBar;
    protected SongSelectFra.MusicInfo musicInfo;
    protected SongAdapter songAdapter;
    protected PullToRefreshListView localMusicList;
    protected View rootView;

    /**
     * These are the values restoreVolumes writes back. onCreate replaces them with the live
     * volumes only in the branch it takes.
     */
    private float savedBgmVolume = 0.5f;
    private float savedOriginalVolume = 1f;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // Arguments carrying param_music_info are a precondition, because the editor branch
            // below dereferences musicInfo.
            musicInfo = getArguments().getParcelable("param_music_info");
        }
        suppressed = true;
        // In the editor, preview audio is kept apart from the project's tracks. Original-only
        // projects mute the original; projects with BGM mute the BGM and set the original to 0.5.
        // Other projects keep their volumes.
        if (activity instanceof VideoEditActivity) {
            if (musicInfo.originalOnly) {
                savedOriginalVolume = getMediaEditHelper().getOriginalVolume();
                getMediaEditHelper().setOriginalVolume(0f);
            } else if (musicInfo.hasBgm) {
                savedBgmVolume = getMediaEditHelper().getBgmVolume();
                savedOriginalVolume = getMediaEditHelper().getOriginalVolume();
                getMediaEditHelper().setBgmVolume(0f);
                getMediaEditHelper().setOriginalVolume(0.5f);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // songAdapter is created in onCreateView, which runs before onResume.
        songAdapter.resumePlayer();
    }

    @Override
    public void onPause() {
        super.onPause();
        songAdapter.pausePlayer();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the periodic trim-bar task so it no longer runs once the fragment is destroyed.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    /**
     * Adapter callbacks. Selection clears the old trim bar, and onPlayerReady builds a new one
     * once the preview player can report its duration.
     */
    protected SongAdapter.OnItemClickListener itemClickListener = new SongAdapter.OnItemClickListener() {

        @Override
        public final void onItemSelected(SongAdapter.ViewHolder holder) {
            if (holder != null) {
                holder.tailorContainer.removeAllViews();
                holder.tailorContainer.setVisibility(View.GONE);
            }
            onPreviewStop();
        }

        @Override
        public final void onItemDeselected(SongAdapter.ViewHolder holder) {
            if (holder != null) {
                holder.tailorContainer.setVisibility(View.GONE);
                holder.tailorContainer.removeAllViews();
            }
            // The timer is cancelled but kept. onPlayerReady cancels it again, which is harmless,
            // and then replaces it.
            if (timer != null) {
                timer.cancel();
            }
        }

        @Override
        public final void onPlayerReady(SongAdapter.ViewHolder viewHolder, SongAdapter.PlayerWrapper playerWrapper) {
            //是否使用原声
            if (musicInfo.sourceType != 1) {
                // For any source type other than 1, the video input is sought from 0 over its
                // whole range. The preview then plays at full volume for original-only projects
                // and at half volume otherwise.
                if (getMp4InputProcessor() != null) {
                    getMp4InputProcessor().seek(0, Integer.MAX_VALUE, true);
                }
                if (songAdapter.getPlayer() != null) {
                    if (musicInfo.originalOnly) {
                        songAdapter.getPlayer().setVolume(1, 1);
                    } else {
                        songAdapter.getPlayer().setVolume(0.5f, 0.5f);
                    }
                }
            }
            TailorBar tailorBar = (TailorBar) LayoutInflater.from(getContext()).inflate(R.layout.fra_short_vid_bgm_tailor_bar, null);
            tailorBar.tailorBar.setOnTouchListener(new TailorBarSeekTouchListener(tailorBar, playerWrapper));
            // The player's duration sizes every bar. For example, a duration of 180000 sets both
            // maxima to 180000, and the end label shows that value through formatTime.
            int duration = playerWrapper.player.getDuration();
            tailorBar.endTimeView.setText(TailorBar.formatTime(duration));
            tailorBar.musicProgressBar.setMax(duration);
            tailorBar.tailorBar.setMax(duration);
            tailorBar.timerTask = new TailorBarLoopTimerTask(tailorBar, playerWrapper, duration);
            // Kept in the field so onBgmAdded can read the chosen start after this callback
            // returns.
            tailorSeekBar = tailorBar.getTailor();
            tailorSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                    if (playerWrapper != null && playerWrapper.player != null) {
                        // The preview seeks only when the drag ends, to the bar's progress, and
                        // the video input is rewound at the same time.
                        playerWrapper.player.seekTo(seekBar.getProgress());
                    }
                    if (getMp4InputProcessor() != null) {
                        getMp4InputProcessor().seek(0, Integer.MAX_VALUE, true);
                    }
                }
            });
            // Cancelling stops the previous song's task. A fresh Timer is needed after that,
            // because a cancelled one rejects new tasks.
            if (timer != null) {
                timer.cancel();
            }
            timer = new Timer();
            // Runs the trim bar's task at once and then every 500 ms on the timer's own thread.
            timer.schedule(tailorBar.getTimerTask(), 0, 500);

            viewHolder.tailorContainer.addView(tailorBar);
            viewHolder.tailorContainer.setVisibility(View.VISIBLE);
        }
    };

    /**
     * Called after a selection clears the trim bar; a no-op unless overridden.
     */
    protected void onPreviewStop() {

    }

    /**
     * Called right after onBgmAdded queues its cut job, before that job finishes; a no-op unless
     * overridden.
     */
    protected void onSongEdited() {

    }

    /**
     * Queries external audio sorted by title key and appends one BgmBO per row to bgmList. With
     * isLoadMore false, the selection keeps only .mp3 paths and the list is not cleared, so
     * createView calls it only when the list is empty. With isLoadMore true, the list is cleared
     * and filterValue replaces the selection entirely. The loading dialog is dismissed on every
     * path, including a null or empty cursor.
     */
    protected final void loadLocalSongs(boolean isLoadMore, String filterValue) {
        String[] projection = { MediaStore.Audio.Media.TITLE,
                MediaStore.Audio.Media.DATA,
                MediaStore.Audio.Media.ARTIST,
                MediaStore.Audio.Media.ALBUM_ID,
                MediaStore.Audio.Media.DURATION
        };

        // Filter data by file extension.
        String selection = "(" + MediaStore.Audio.Media.DATA
                + " like'%.mp3' )";
        // set those data as where condition of database.
        if (isLoadMore) {
            // Drops the previous results before the filtered rows are added.
            bgmList.clear();
            selection = filterValue;
        }
        ContentResolver resolver = activity.getContentResolver();
        // The query runs synchronously on the calling thread, so the rows are ready when the loop
        // below starts.
        Cursor cursor = resolver.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                projection, selection, null, MediaStore.Audio.Media.TITLE_KEY);

        if (cursor != null && cursor.moveToFirst()) {
            int titleColumn = cursor
                    .getColumnIndex(MediaStore.Audio.Media.TITLE);
            int pathColumn = cursor.getColumnIndex(MediaStore.Audio.Media.DATA);
            int artistColumn = cursor.getColumnIndex(MediaStore.Audio.Media.ARTIST);
            int albumColumn = cursor.getColumnIndex(MediaStore.Audio.Media.ALBUM_ID);
            int durationColumn = cursor.getColumnIndex(MediaStore.Audio.Media.DURATION);
            do {
                BgmBO bgm = new BgmBO();
                // Every row gets downloadState 1 and sortOrder -2. The remaining fields take the
                // column values exactly as assigned below.
                bgm.downloadState = 1;
                bgm.name = cursor.getString(titleColumn);
                bgm.key = cursor.getString(pathColumn);
                bgm.author = cursor.getString(pathColumn);
                bgm.duration = cursor.getString(artistColumn);
                bgm.filePath = "";
                bgm.sortOrder = -2;
                // The duration column is read as a long and stored already formatted by
                // TailorBar.formatTime.
                bgm.localPath = TailorBar.formatTime(cursor.getLong(durationColumn));
                bgmList.add(bgm);
            } while (cursor.moveToNext());

            cursor.close();
            songAdapter.notifyDataSetChanged();
            dismissLoadingDialog();

            // Only the initial load switches between the list and the empty-state view. A filtered
            // reload leaves visibility as it was.
            if (!isLoadMore) {
                if (bgmList.isEmpty()) {
                    rootView.findViewById(R.id.local_music_no_music).setVisibility(View.VISIBLE);
                    localMusicList.setVisibility(View.GONE);
                } else {
                    rootView.findViewById(R.id.local_music_no_music).setVisibility(View.GONE);
                    localMusicList.setVisibility(View.VISIBLE);
                }
            }
        } else {
            // A null or empty cursor skips the empty-state switch, so whatever view was visible
            // stays visible.
            if (cursor != null) {
                cursor.close();
            }
            dismissLoadingDialog();
        }
    }

    /**
     * Undoes onCreate's volume changes, choosing the branch from musicInfo's flags as they are at
     * call time. Outside the editor it does nothing.
     */
    protected final void restoreVolumes() {
        if (!(activity instanceof VideoEditActivity)) {
            return;
        }
        if (musicInfo.originalOnly) {
            getMediaEditHelper().setOriginalVolume(savedOriginalVolume);
        } else if (musicInfo.hasBgm) {
            getMediaEditHelper().setBgmVolume(savedBgmVolume);
            getMediaEditHelper().setOriginalVolume(savedOriginalVolume);
        }
    }

    /**
     * Handles a confirmed song. It shows the dialog, runs generateWavFile through
     * bgmPresenter.execute, and then returns to the host, with UI steps posted to mainHandler.
     */
    protected BgmPresenter.OnSoundEditListener soundEditListener = new BgmPresenter.OnSoundEditListener() {
        @Override
        public final void onBgmAdded(BgmBO bgm) {
            // Without a prepared preview there is no duration or start point to cut from, so the
            // request is dropped.
            if (songAdapter == null || songAdapter.getPlayer() == null || tailorSeekBar == null) {
                return;
            }
            BgmBO bo = bgm;
            // The cut runs from the trim start to the end, capped at 17000. For example, duration
            // 60000 with progress 50000 gives 10000. With progress 10000 it gives 50000, which is
            // capped to 17000.
            int tailorLen = songAdapter.getPlayer().getDuration() - tailorSeekBar.getProgress();
            if (tailorLen > 17000) {
                tailorLen = 17000;
            }
            int finalTailorLen = tailorLen;
            // Loading is posted before the job is queued, so any dismiss posted by its callbacks
            // runs after it.
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    showLoadingDialog();
                }
            });
            bgmPresenter.execute(new Runnable() {
                @Override
                public void run() {
                    // The start and length are both multiplied by 1000 before they are passed.
                    // tailorSeekBar is read again inside this job, so the start is the bar's
                    // progress when the job runs, not when onBgmAdded fired.
                    bgmPresenter.generateWavFile(bo, new BgmPresenter.OnSelectBgmListener() {
                        @Override
                        public final void onBgmReady() {
                            // Success is judged by whether the file at bo.coverUrl exists and is
                            // non-empty.
                            File file = new File(bo.coverUrl);
                            if (!file.exists() || file.length() <= 0) {
                                mainHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (activity != null) {
                                            ToastUtils.show(activity, activity.getString(R.string.short_video_tailor_fail), 0);
                                        }
                                        dismissLoadingDialog();
                                    }
                                });
                            } else {
                                mainHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        dismissLoadingDialog();
                                        songAdapter.release();
                                    }
                                });
                                // These musicInfo writes happen on the callback's thread, before
                                // the posted UI steps that read musicInfo.
                                musicInfo.coverUrl = songAdapter.getSelectedUrl();
                                musicInfo.name = songAdapter.getSelectedTitle();
                                musicInfo.position = songAdapter.getSelectedBgmId();
                                musicInfo.hasBgm = true;
                                // The editor gets the BGM applied directly. Its song-select
                                // fragment is then refreshed with the new info, and
                                // updateMusicInfo receives 1.0 for original-only projects and 0.5
                                // otherwise.
                                if (activity != null && activity instanceof VideoEditActivity) {
                                    final VideoEditActivity activity = ((VideoEditActivity) SongLocalBaseFra.this.activity);
                                    activity.applyBgm(bo);
                                    mainHandler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            SongSelectFra fragment = activity.songSelectFragment;
                                            fragment.setMusicInfo(musicInfo);
                                            fragment.setupViews();
                                            activity.updateMusicInfo(musicInfo, musicInfo.originalOnly ? 1.0f : 0.5f);
                                            activity.showSongSelect(false);
                                        }
                                    });
                                } else if (activity != null && activity instanceof ShortVideoRecorderActivity) {
                                    final ShortVideoRecorderActivity activity = ((ShortVideoRecorderActivity) SongLocalBaseFra.this.activity);
                                    activity.shortVidFragment.selectBgm(true, bo);
                                    mainHandler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            activity.applyMusic(musicInfo);
                                            // Like the other steps in this branch, this call is
                                            // posted and runs on the main thread.
                                            activity.backToPreviousFragment(false);
                                        }
                                    });
                                }
                            }
                        }

                        @Override
                        public final void onBgmError() {
                            // Failure shows the same toast as a missing output file and dismisses
                            // the dialog on the main thread.
                            mainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    mainHandler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (activity != null) {
                                                ToastUtils.show(activity, activity.getString(R.string.short_video_tailor_fail), 0);
                                            }
                                            dismissLoadingDialog();
                                        }
                                    });
                                }
                            });
                        }
                    }, tailorSeekBar.getProgress() * 1000, finalTailorLen * 1000, true);
                }
            });
            onSongEdited();
        }

        // The remaining edit events need no handling in this base.
        @Override
        public final void onEditFinished() {

        }

        @Override
        public final void onEditCancelled() {

        }

        @Override
        public final void onBgmRemoved(BgmBO bgmBO) {

        }
    };
}
